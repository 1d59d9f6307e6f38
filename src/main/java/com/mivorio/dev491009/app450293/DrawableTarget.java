/*
 * Callback that puts a loaded drawable on an ImageView only while the view's Integer tag still
 * equals the requested id.
 */
package com.mivorio.dev491009.app450293;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class DrawableTarget implements DrawableCallback {
    private final SoftReference imageRef;
    private final int tagId;

    public DrawableTarget(ImageView imageView, int tagId) {
        this.imageRef = new SoftReference(imageView);
        this.tagId = tagId;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        ImageView imageView = (ImageView) this.imageRef.get();
        if (imageView != null) {
            Object tag = imageView.getTag();
            if (tag != null && tag instanceof Integer) {
                // A changed tag means the view now wants another icon, so the drawable is dropped;
                // clearing the tag makes any later delivery for this id do nothing.
                if ((Integer) tag == this.tagId) {
                    imageView.setTag(null);
                    imageView.setImageDrawable(drawable);
                }
            }
        }
    }
}
