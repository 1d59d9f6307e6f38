/*
 * Scrolls the given ScrollView to Radio89322.trackInfoScrollY, read at run time. The info
 * callbacks reset that value to 0, so fresh info opens at the top.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

final class RadioStationScrollRunnable implements Runnable {
    final Radio89322 radio;
    final ScrollView scrollView;

    RadioStationScrollRunnable(Radio89322 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
