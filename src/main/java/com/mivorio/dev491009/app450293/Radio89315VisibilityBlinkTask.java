/*
 * Toggle runnable for Radio89315. The ready field holds the state that the next run applies.
 */
package com.mivorio.dev491009.app450293;

/**
 * Each run flips the current-time view's visibility, so reposting it makes the view blink.
 */
final class Radio89315VisibilityBlinkTask implements Runnable {
    final Radio89315 radio;

    Radio89315VisibilityBlinkTask(Radio89315 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without a view, ready is not flipped, so the blinking resumes in the same phase.
        if (radio.timeCurrentView != null) {
            // Example: starting with ready false, successive runs make the view invisible, then
            // visible, then invisible again.
            if (radio.ready) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the layout space.
                radio.timeCurrentView.setVisibility(0);
            } else {
                radio.timeCurrentView.setVisibility(4);
            }
            radio.ready = !radio.ready;
        }
    }
}
