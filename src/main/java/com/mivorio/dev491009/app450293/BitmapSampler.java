/*
 * Computes a power-of-two sample size for decoding a bitmap, so that both sides fit a limit built
 * from the requested size and the GPU texture size kept in the static fields.
 */
package com.mivorio.dev491009.app450293;

import android.graphics.BitmapFactory;

public final class BitmapSampler {

    static int maxTextureWidth = 0;
    static int maxTextureHeight = 0;

    static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        final int defaultVal = 1024;
        int gpuMaxWidth = maxTextureWidth > 0 ? maxTextureWidth : defaultVal;
        // A known texture width below 1024 sets the limit; otherwise the requested width does, and
        // the height is handled the same way.
        gpuMaxWidth = defaultVal > gpuMaxWidth ? gpuMaxWidth : reqWidth;
        int gpuMaxHeight = maxTextureHeight > 0 ? maxTextureHeight : defaultVal;
        gpuMaxHeight = defaultVal > gpuMaxHeight ? gpuMaxHeight : reqHeight;

        String msg = "requested max: " + defaultVal + " x " + defaultVal + "\r\n" +
                     "max texture size: " + (maxTextureWidth > 0 ? maxTextureWidth : defaultVal) + " x " + (maxTextureHeight > 0 ? maxTextureHeight : defaultVal);

        String msg2 = "image is: " + width + " x " + height;

        if (width > gpuMaxWidth || height > gpuMaxHeight) {
            // Example: a 5000 x 3000 image, a 2048 x 2048 request and no texture size give limits
            // of 2048, so the size doubles to 4, giving 1250 x 750.
            while ((height / inSampleSize) > gpuMaxHeight
                    || (width / inSampleSize) > gpuMaxWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
