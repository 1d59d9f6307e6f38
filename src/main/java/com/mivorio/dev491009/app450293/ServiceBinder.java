package com.mivorio.dev491009.app450293;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder that hands out a weakly held target object.
 */
public final class ServiceBinder extends Binder {

    private String tag = "LocalBinder";

    /**
     * Held weakly, so getTarget returns null once the target has been garbage collected.
     */
    private WeakReference reference;

    public ServiceBinder(Object binder) {
        super();
        reference = new WeakReference(binder);
    }

    public final Object getTarget() {
        return reference.get();
    }
}
