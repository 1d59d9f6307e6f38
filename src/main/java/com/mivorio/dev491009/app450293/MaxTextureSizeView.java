/*
 * Learns the canvas's bitmap size limits by being drawn, and writes them into BitmapSampler's
 * static fields.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * An empty view that, when first drawn, records the canvas's maximum bitmap size in
 * BitmapSampler.
 */
final class MaxTextureSizeView extends View {

    MaxTextureSizeView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Once both values are positive they stay; while either is 0 or less, both are read again
        // on every draw.
        if (BitmapSampler.maxTextureWidth <= 0 || BitmapSampler.maxTextureHeight <= 0) {
            BitmapSampler.maxTextureWidth = canvas.getMaximumBitmapWidth();
            BitmapSampler.maxTextureHeight = canvas.getMaximumBitmapHeight();
        }
    }
}
