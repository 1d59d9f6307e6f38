/*
 * Wraps Resources.getIdentifier for the drawable type in the app's own package. hasResource treats
 * the id 0 as absent, so a screen can test for an optional drawable before using it.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;

/**
 * Looks up the app's drawables by name, so that a screen can use one that may not be there.
 */
public final class ResourceLookup {

    /**
     * Returns the drawable's id, or 0 when the app has no drawable of that name.
     */
    public int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public boolean hasResource(Context context, String name) {
        return getResourceId(context, name) != 0;
    }
}
