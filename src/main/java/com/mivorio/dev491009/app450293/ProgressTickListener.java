/*
 * Blink step for Radio89321's current-time view, meant to be run repeatedly by a ProgressTicker.
 */
package com.mivorio.dev491009.app450293;

import android.view.View;

/**
 * Each run flips Radio89321's elapsed time between visible and invisible, so it blinks while paused.
 */
final class ProgressTickListener implements Runnable {
    final Radio89321 radio;
    /**
     * Starts false, so the first run hides the view; the flag only flips while the view exists.
     */
    private boolean visible;

    ProgressTickListener(Radio89321 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            radio.timeCurrentView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            visible = !visible;
        }
    }
}
