/*
 * Runnable that scrolls a given ScrollView to Radio89319's saved track-info offset. It reads
 * trackInfoScrollY when it runs, not when it is created.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY. The horizontal offset is always set to 0.
 */
final class Radio89319ScrollToPositionRunnable implements Runnable {
    final Radio89319 radio;
    final ScrollView view;

    Radio89319ScrollToPositionRunnable(final Radio89319 parent, final ScrollView scrollView) {
        radio = parent;
        view = scrollView;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
