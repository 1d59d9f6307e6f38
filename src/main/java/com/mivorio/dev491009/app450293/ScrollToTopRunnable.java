/*
 * Scrolls the given view to the vertical offset stored in the radio's trackInfoScrollY, with
 * horizontal position zero.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

final class ScrollToTopRunnable
implements Runnable {
    final Radio89328 radio;
    final ScrollView scrollView;

    ScrollToTopRunnable(Radio89328 radio89328, ScrollView scrollView) {
        this.radio = radio89328;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
