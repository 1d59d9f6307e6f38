/*
 * Scrolls the given ScrollView back to a saved offset. trackInfoScrollY is read when the task
 * runs, not when it is built, so a value changed after construction still applies.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY. The horizontal offset is always set to 0.
 */
final class Radio89327ScrollToPositionTask implements Runnable {
    final Radio89327 radio;
    final ScrollView scrollView;

    Radio89327ScrollToPositionTask(Radio89327 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
