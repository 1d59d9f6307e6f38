package com.mivorio.dev491009.app450293;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in: ad services are not rebuilt. Every member returns zero or false. This network never
 * supplies a view or layout id, never counts as loaded and never shows an ad.
 */
public final class SamsungAdHubHelper extends AdHelper {

    @Override
    protected final int getViewId() {
        return 0;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    protected final boolean isLoaded() {
        return false;
    }

    @Override
    protected final boolean load(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean show(Activity activity) {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup adsView,
                              AdCallback callback) {
        return false;
    }
}
