/*
 * Runnable posted by IconWorker that hands a freshly loaded drawable to the request's callback on
 * the loader's handler thread; a null callback receives nothing.
 */
package com.mivorio.dev491009.app450293;

import android.graphics.drawable.Drawable;

final class FreshDelivery implements Runnable {
    final IconWorker worker;
    final IconRequest request;
    final Drawable drawable;

    FreshDelivery(IconWorker worker, IconRequest request, Drawable drawable) {
        this.worker = worker;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            this.request.callback.onDrawableLoaded(this.drawable);
        }
    }
}
