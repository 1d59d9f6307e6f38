package com.mivorio.dev491009.app450293;

import android.graphics.drawable.Drawable;

/**
 * Receives a loaded icon. IconWorker's deliveries call it through the loader's handler.
 */
public interface DrawableCallback {
    void onDrawableLoaded(Drawable drawable);
}
