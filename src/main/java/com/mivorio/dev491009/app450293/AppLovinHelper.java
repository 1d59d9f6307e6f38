/*
 * AdHelper whose overrides are all constants: load, isLoaded and both show methods return false,
 * and the view and layout ids are 0.
 */
package com.mivorio.dev491009.app450293;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class AppLovinHelper extends AdHelper {

    @Override
    protected final boolean load(Activity activity, View viewAds) {
        return false;
    }

    @Override
    protected final boolean isLoaded() {
        return false;
    }

    @Override
    public final boolean show(Activity activity) {
        return false;
    }

    /**
     * The callback is never invoked, and the ads view is left as it is.
     */
    @Override
    public final boolean show(Activity activity, ViewGroup adsView, AdCallback callback) {
        return false;
    }

    @Override
    protected final int getViewId() {
        return 0;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }
}
