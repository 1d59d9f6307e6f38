/*
 * Flips the time view between visible and invisible on each run, using expandOnStart as the
 * toggle, so repeated runs make the time blink; nothing happens while currentTimeView is null.
 */
package com.mivorio.dev491009.app450293;

import android.view.View;

final class RadioBlinkRunnable implements Runnable {
    final Radio89322 radio;

    RadioBlinkRunnable(Radio89322 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.expandOnStart) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.expandOnStart =  radio.expandOnStart ? false : true;
        }
    }
}
