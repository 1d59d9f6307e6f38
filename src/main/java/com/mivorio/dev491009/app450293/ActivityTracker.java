/*
 * A static hub for screen lifecycle calls. Create, resume and pause are passed to AdManager's
 * dispatch methods, and the other callbacks, onRestart and reset included, have empty bodies.
 * execute defers to runOnUiThread. setupRootView asks a new AdManager to choose a network and,
 * when one comes back, shows it inside the given root layout with no callback.
 */
package com.mivorio.dev491009.app450293;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Receives the lifecycle calls of every screen. The screens call it from their own lifecycle
 * methods; ActivityLauncher runs its start tasks through it.
 */
public final class ActivityTracker {

    private ActivityTracker() {
    }

    public static void onCreate(Activity activity) {
        AdManager.dispatchCreate(activity);
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
        AdManager.dispatchResume(activity);
    }

    public static void onPause(Activity activity) {
        AdManager.dispatchPause(activity);
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }

    /**
     * Called when a screen comes back and reloads its playlist.
     */
    public static void onRestart() {
    }

    /**
     * Called before each launch.
     */
    public static void reset() {
    }

    /**
     * Runs the task on the activity's UI thread: at once when called from it, else posted.
     */
    public static void execute(Activity activity, Runnable task) {
        activity.runOnUiThread(task);
    }

    /**
     * The dashboard hands in its root layout here, for the ad network picked by AdManager to show
     * its ad in.
     */
    public static void setupRootView(Activity activity, View rootView) {
        AdHelper helper = new AdManager().chooseAdNetwork();
        if (helper != null) {
            // The cast needs the root view to be a ViewGroup; any other view makes it throw
            // ClassCastException.
            helper.show(activity, (ViewGroup) rootView, (AdCallback) null);
        }
    }
}
