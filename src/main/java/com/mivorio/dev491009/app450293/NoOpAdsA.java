/*
 * AdHelper that never provides an ad: show, prepare, attachView and isReady all return false, and
 * the reported ad size is 0 by 0, so a caller checking these results always sees no ad available.
 */
package com.mivorio.dev491009.app450293;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdsA extends AdHelper {
    @Override
    public final boolean show(Activity activity, ViewGroup adContainer, AdConfig adConfig) {
        return false;
    }

    @Override
    protected final boolean attachView(Activity activity, View adContainer) {
        return false;
    }

    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    public final boolean prepare(Activity activity) {
        return false;
    }

    @Override
    protected final int getAdWidth() {
        return 0;
    }

    @Override
    protected final int getAdHeight() {
        return 0;
    }
}
