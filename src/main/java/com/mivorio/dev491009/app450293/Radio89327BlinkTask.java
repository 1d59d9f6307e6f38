/*
 * Runnable for one step of the elapsed-time blink. It never reposts itself, so each step has to be
 * scheduled by the caller.
 */
package com.mivorio.dev491009.app450293;

import android.view.View;

/**
 * Each run flips timeCurrentView's visibility. promptPending serves as the blink phase, and true
 * makes the view visible.
 */
final class Radio89327BlinkTask implements Runnable {
    final Radio89327 radio;

    Radio89327BlinkTask(Radio89327 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no view, the flag is left alone.
        if (radio.timeCurrentView != null) {
            if (radio.promptPending) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipping after the update makes runs alternate. For example, true shows the view and
            // becomes false, so the next run hides it.
            radio.promptPending = !radio.promptPending;
        }
    }
}
