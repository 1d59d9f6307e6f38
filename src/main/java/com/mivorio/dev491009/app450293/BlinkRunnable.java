/*
 * Each run flips the current-time view between visible and invisible, with headerShown as the
 * phase flag, and does nothing while the view is null.
 */
package com.mivorio.dev491009.app450293;

final class BlinkRunnable implements Runnable
{
    BlinkRunnable(Radio89311 radioplayer) {
        this.radio = radioplayer;
    }

    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.headerShown) {
                this.radio.currentTimeView.setVisibility(0);
            } else {
                this.radio.currentTimeView.setVisibility(4);
            }
            this.radio.headerShown = !this.radio.headerShown;
        }
    }

    final Radio89311 radio;
}
