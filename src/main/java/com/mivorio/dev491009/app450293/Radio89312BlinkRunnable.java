/*
 * Makes Radio89312's current-time view blink, using the activity's shared refreshing flag as the
 * phase.
 */
package com.mivorio.dev491009.app450293;

/**
 * Each run toggles the time view between VISIBLE (0) and INVISIBLE (4). It never reschedules
 * itself.
 */
final class Radio89312BlinkRunnable implements Runnable
{
    Radio89312BlinkRunnable(Radio89312 radioplayer) {
        this.radio = radioplayer;
    }

    public final void run() {
        // With no view the flag is not flipped, so the phase resumes where it stopped.
        if (this.radio.timeCurrentView != null) {
            if (this.radio.refreshing) {
                this.radio.timeCurrentView.setVisibility(0);
            } else {
                this.radio.timeCurrentView.setVisibility(4);
            }
            // Flipped after being applied, so the next run shows the opposite state.
            this.radio.refreshing = !this.radio.refreshing;
        }
    }

    /**
     * Activity that holds the view and the phase flag.
     */
    final Radio89312 radio;
}
