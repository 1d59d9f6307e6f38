/*
 * Runnable posted by IconWorker for a cache hit. It reads the cache again when it runs, so an
 * entry evicted in the meantime produces no callback.
 */
package com.mivorio.dev491009.app450293;

import android.graphics.drawable.Drawable;

final class CachedDelivery implements Runnable {
    final IconWorker worker;
    final IconRequest request;

    CachedDelivery(IconWorker worker, IconRequest request) {
        this.worker = worker;
        this.request = request;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            Drawable drawable = this.worker.loader.cache.get(this.request.id);
            if (drawable != null) {
                this.request.callback.onDrawableLoaded(drawable);
            }
        }
    }
}
