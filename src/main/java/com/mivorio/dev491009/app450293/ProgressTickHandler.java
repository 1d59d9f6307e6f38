/*
 * Blink step for Radio89318's elapsed-time view, meant to be run repeatedly by a ProgressTicker.
 */
package com.mivorio.dev491009.app450293;

import android.view.View;

/**
 * Each run flips the elapsed-time view between visible and invisible, so the ticker makes it
 * blink.
 */
final class ProgressTickHandler implements Runnable {
    final Radio89318 radio;
    /**
     * Starts false, so the first run hides the view and the second shows it; a null view leaves
     * the flag unflipped.
     */
    boolean shown;

    ProgressTickHandler(final Radio89318 parent) {
        radio = parent;
    }

    @Override
    public final void run() {
        if (radio.elapsedView != null) {
            radio.elapsedView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
            shown = !shown;
        }
    }
}
