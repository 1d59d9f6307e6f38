/*
 * Each run flips the current-time view between visible (0) and invisible (4), so repeated runs
 * make it blink.
 */
package com.mivorio.dev491009.app450293;

final class VisibilityBlinkTask implements Runnable {
    final Radio89314 radio;

    VisibilityBlinkTask(Radio89314 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            // True shows the view. The flag is then inverted for the next run.
            if (radio.unusedFlag) {
                radio.currentTimeView.setVisibility(0);
            } else {
                radio.currentTimeView.setVisibility(4);
            }
            radio.unusedFlag = !radio.unusedFlag;
        }
    }
}
