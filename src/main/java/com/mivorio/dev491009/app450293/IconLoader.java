/*
 * Shared state for loading icons from a typed array resource: a request queue, a cache, a handler
 * for posting results, and a worker with its thread. IconWorker drains the queue and posts
 * deliveries to the handler. The typed array is held weakly and is recycled or obtained again
 * through recycle and reload.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
    final Handler handler;
    final IconWorker worker;
    final IconCache cache;
    final ArrayList queue;
    WeakReference contextRef;
    WeakReference iconsRef;
    private int iconsResId;

    Thread thread;

    IconLoader(IconCache cache, Context context) {
        // new Handler() binds to the Looper of the constructing thread, so deliveries run on that
        // thread; the constructor must therefore run on a thread that has a Looper.
        this.handler = new Handler();
        this.worker = new IconWorker(this, (byte) 0);
        this.contextRef = null;
        this.iconsRef = null;
        this.iconsResId = 0;
        // The thread is created here but not started.
        this.thread = new Thread(this.worker);
        this.cache = cache;
        this.queue = new ArrayList();
        this.iconsResId = R.array.activity_000_icons;

        this.contextRef = new WeakReference(context);

        Resources res = context.getResources();
        if (res != null) {
            // noinspection Convert2Diamond
            this.iconsRef = new WeakReference(res.obtainTypedArray(R.array.activity_000_icons));
        }
    }

    public final void recycle() {
        if (this.iconsRef != null) {
            TypedArray icons = (TypedArray) this.iconsRef.get();
            if (icons != null) {
                icons.recycle();
                // noinspection Convert2Diamond
                this.iconsRef = new WeakReference(null);
            }
        }
    }

    public final void reload(Resources res) {
        // The old array is recycled before a new one is obtained. With null resources the
        // reference is left empty.
        this.recycle();
        if (res != null) {
            // noinspection Convert2Diamond
            this.iconsRef = new WeakReference(res.obtainTypedArray(this.iconsResId));
        }
    }
}
