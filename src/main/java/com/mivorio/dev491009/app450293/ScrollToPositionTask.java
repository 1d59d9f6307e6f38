/*
 * Applies the saved vertical offset trackInfoScrollY to a ScrollView, with the horizontal position
 * fixed at 0.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final Radio89314 radio;
    final ScrollView view;

    ScrollToPositionTask(Radio89314 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
