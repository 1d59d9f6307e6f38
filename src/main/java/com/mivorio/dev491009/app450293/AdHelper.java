/*
 * Base for the ad network helpers, where every hook returns a neutral value: zero for ids and
 * sizes, false for load, show, isReady and prepare, and nothing for the lifecycle methods. loadAd
 * is the one fixed step. It records the result of load and, when that result is false, hands the
 * activity and view to fallbackListener so that the manager can try its next network.
 */
package com.mivorio.dev491009.app450293;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in base of the ad network helpers: ad services are not rebuilt. A network reports no ad
 * by handing its view on to the manager's fallback, and every network here has none.
 */
public abstract class AdHelper {
    /**
     * The manager that picked this helper; set before each load.
     */
    AdFallbackListener fallbackListener;
    /**
     * Written by loadAd; isLoaded does not read it and returns false regardless.
     */
    boolean loaded;
    boolean enabled;

    void onCreate(Activity activity) {
    }

    void onStart(Activity activity) {
    }

    void onResume(Activity activity) {
    }

    void onPause(Activity activity) {
    }

    /**
     * Loads this network's ad into view; when there is none, the manager moves to its next slot.
     */
    final void loadAd(Activity activity, View view) {
        loaded = load(activity, view);
        // Without a listener, a failed load just leaves loaded false; with these defaults, every
        // load fails and falls back.
        if (!loaded && fallbackListener != null) {
            fallbackListener.fallbackToNextNetwork(activity, view);
        }
    }

    protected int getViewId() {
        return 0;
    }

    protected int getLayoutId() {
        return 0;
    }

    protected boolean isLoaded() {
        return false;
    }

    protected boolean load(Activity activity, View view) {
        return false;
    }

    public boolean show(Activity activity) {
        return false;
    }

    public boolean show(Activity activity, ViewGroup adsView, AdCallback callback) {
        return false;
    }

    public boolean show(Activity activity, ViewGroup adContainer, AdConfig adConfig) {
        return false;
    }

    protected boolean attachView(Activity activity, View adContainer) {
        return false;
    }

    protected boolean isReady() {
        return false;
    }

    public boolean prepare(Activity activity) {
        return false;
    }

    protected int getAdWidth() {
        return 0;
    }

    protected int getAdHeight() {
        return 0;
    }
}
