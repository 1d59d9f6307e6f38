/*
 * Blinks Radio89330's time view by flipping its visibility once per run and storing the next state
 * in hasTrackInfo. It never reposts itself, so whatever posts it sets the blink rate.
 */
package com.mivorio.dev491009.app450293;

final class Radio89330BlinkRunnable implements Runnable {
    final Radio89330 activity;

    Radio89330BlinkRunnable(Radio89330 radioActivity) {
        this.activity = radioActivity;
    }

    @Override
    public final void run() {
        if (this.activity.timeView != null) {
            if (this.activity.hasTrackInfo) {
                this.activity.timeView.setVisibility(0);
            } else {
                this.activity.timeView.setVisibility(4);
            }
            // Shows the view (VISIBLE) when the flag is true and hides it (INVISIBLE, keeping its
            // space) otherwise. The flag is then flipped, so successive runs alternate.
            this.activity.hasTrackInfo = !this.activity.hasTrackInfo;
        }
    }
}
