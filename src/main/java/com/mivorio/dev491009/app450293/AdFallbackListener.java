/*
 * Callback for ad helpers to restart or advance the fallback through ad networks.
 */
package com.mivorio.dev491009.app450293;

import android.app.Activity;
import android.view.View;

public interface AdFallbackListener {
    void resetFallbackIndex();

    void fallbackToNextNetwork(Activity activity, View view);
}
