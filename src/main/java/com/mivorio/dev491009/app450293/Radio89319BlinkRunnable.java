/*
 * Flips the Radio89319 current-time view between visible and invisible, one toggle per run.
 */
package com.mivorio.dev491009.app450293;

import android.view.View;

/**
 * Toggles the current-time view once per run and does not repost itself. While the view is null,
 * nothing changes, the flag included.
 */
final class Radio89319BlinkRunnable implements Runnable {
    final Radio89319 radio;

    Radio89319BlinkRunnable(final Radio89319 parent) {
        radio = parent;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            // A true flag makes the view visible and a false one hides it. The flip afterwards
            // alternates them, so true, false, true gives visible, invisible, visible.
            if (radio.blinkShown) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.blinkShown = !radio.blinkShown;
        }
    }
}
