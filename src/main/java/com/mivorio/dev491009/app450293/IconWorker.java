/*
 * Takes queued IconRequests in order. Cache hits are served through CachedDelivery; otherwise the
 * drawable is loaded from the loader's typed array, cached, and sent as a FreshDelivery. Both
 * kinds of result go through the loader's handler, never straight to the callback.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconWorker implements Runnable {
    final IconLoader loader;

    private IconWorker(IconLoader loader) {
        this.loader = loader;
    }

    IconWorker(IconLoader loader, byte b) {
        this(loader);
    }

    @Override
    public final void run() {
        synchronized (this) {
            // The queue is drained from the front, and run returns once it is empty, so requests
            // queued after that need another run.
            while (this.loader.queue.size() > 0) {

                IconRequest request = (IconRequest) this.loader.queue.remove(0);
                if (request != null) {
                    Drawable drawable = null;

                    // contains and get are separate lookups; if the entry disappears between them,
                    // the request falls through to a fresh load instead of being dropped.
                    if (this.loader.cache.contains(request.id)) {
                        drawable = this.loader.cache.get(request.id);
                        if (drawable != null) {
                            this.loader.handler.post(new CachedDelivery(this, request));
                            continue;
                        }
                    }

                    Context context = null;
                    if (this.loader.contextRef != null) {
                        context = (Context) this.loader.contextRef.get();
                    }

                    TypedArray icons = null;
                    if (this.loader.iconsRef != null) {
                        icons = (TypedArray) this.loader.iconsRef.get();
                    }

                    // the typed array may have been collected; obtain it again
                    if (icons == null && context != null) {
                        this.loader.reload(context.getResources());
                        if (this.loader.iconsRef != null) {
                            icons = (TypedArray) this.loader.iconsRef.get();
                        }
                    }

                    if (context != null && icons != null && request != null) {
                        int id = request.id;
                        // Valid ids run from 0 up to one less than the smaller of the array length
                        // and the fixed bound. With 10 icons, id 9 loads, and id 10 is skipped
                        // with no callback.
                        if (id >= 0 && id < 16777215 && id < icons.length()) {
                            try {
                                drawable = icons.getDrawable(id);
                            } catch (Resources.NotFoundException ignore) {
                                drawable = null;
                            }
                            if (drawable != null) {
                                this.loader.cache.put(request.id, drawable);
                                this.loader.handler.post(new FreshDelivery(this, request, drawable));
                            }
                        }
                    }
                }
            }
        }
    }
}
