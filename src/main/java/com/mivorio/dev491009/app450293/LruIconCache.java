/*
 * IconCache backed by Picasso's LruCache, storing bitmaps under the decimal string of each id, so
 * id 42 is kept as "42". Drawables go in as bitmaps and come back as new BitmapDrawables built
 * with the context's resources.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruIconCache implements IconCache {
    private final LruCache cache;
    private WeakReference contextRef = null;

    public LruIconCache(Context context) {
        this.cache = new LruCache(context);
        this.contextRef = new WeakReference(context);
    }

    @Override
    public final Drawable get(int keyId) {
        Bitmap bitmap = this.cache.get(Integer.toString(keyId));

        Resources resources = null;
        Context context;
        if (this.contextRef != null && (context = (Context) this.contextRef.get()) != null) {
            resources = context.getResources();
        }

        // A new wrapper is made on each call, and a collected context gives null even when the
        // bitmap is cached.
        return bitmap != null && resources != null ? new BitmapDrawable(resources, bitmap) : null;
    }

    @Override
    public final void put(int keyId, Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null) {
                this.cache.set(Integer.toString(keyId), bitmap);
            }
        } else {
            // Other drawables are drawn into a new ARGB bitmap at their intrinsic size, with sizes
            // of 0 or less raised to 1, so a drawable reporting -1 by -1 is stored as 1x1. The
            // drawable must not be null here.
            int width = drawable.getIntrinsicWidth();
            if (width <= 0) {
                width = 1;
            }
            int height = drawable.getIntrinsicHeight();
            if (height <= 0) {
                height = 1;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (bitmap != null) {
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                this.cache.set(Integer.toString(keyId), bitmap);
            }
        }
    }

    @Override
    public final boolean contains(int keyId) {
        // This checks only the stored bitmap, not the context, so get can still return null after
        // contains is true.
        return this.cache.get(Integer.toString(keyId)) != null;
    }
}
