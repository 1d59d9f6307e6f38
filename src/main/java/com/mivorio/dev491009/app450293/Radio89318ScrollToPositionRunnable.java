/*
 * Tied to one ScrollView. The offset is read from radio at run time, so a value stored after
 * posting is still used. The track info listener sets the offset to 0 when new details load.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY. The horizontal offset is always set to 0.
 */
final class Radio89318ScrollToPositionRunnable implements Runnable {
    final Radio89318 radio;
    final ScrollView view;

    Radio89318ScrollToPositionRunnable(final Radio89318 parent, final ScrollView scrollView) {
        radio = parent;
        view = scrollView;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
