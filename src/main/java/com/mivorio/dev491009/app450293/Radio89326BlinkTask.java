/*
 * Blinks the elapsed-time display by toggling its visibility once per run. The phase is kept in
 * the activity's flagH field, so it survives between runs.
 */
package com.mivorio.dev491009.app450293;

import android.view.View;

/**
 * Each run flips timeCurrentView between visible and invisible. It does not post itself again, so
 * the caller must schedule every blink.
 */
final class Radio89326BlinkTask implements Runnable {
    final Radio89326 radio;

    Radio89326BlinkTask(Radio89326 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no view, the flag is left alone, so the phase resumes where it stopped.
        if (radio.timeCurrentView != null) {
            // flagH true means this run shows the view. Starting from false, successive runs give
            // invisible, visible, invisible.
            if (radio.flagH) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag always ends opposite to the state just applied. The next run reverses it.
            radio.flagH = !radio.flagH;
        }
    }
}
