/*
 * Runnable that scrolls the track info view back to the offset saved in the activity. The offset
 * is read when it runs, not when it is built.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY. The horizontal offset is always set to 0.
 */
final class Radio89326ScrollToPositionTask implements Runnable {
    final Radio89326 radio;
    final ScrollView scrollView;

    Radio89326ScrollToPositionTask(Radio89326 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
