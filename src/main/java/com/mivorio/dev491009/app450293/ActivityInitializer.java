/*
 * A single static hook that every screen passes itself to; its body is empty, so the call changes
 * nothing.
 */
package com.mivorio.dev491009.app450293;

import android.app.Activity;

/**
 * Called by every screen at the end of onCreate, right after ActivityTracker.
 */
public final class ActivityInitializer {

    private ActivityInitializer() {
    }

    public static void initialize(Activity activity) {
    }
}
