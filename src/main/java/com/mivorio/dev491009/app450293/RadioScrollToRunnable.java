/*
 * Scrolls the given ScrollView to the vertical offset in Radio89321.scrollY, always with
 * horizontal offset 0. The offset is read when the runnable runs, not when it is built.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

final class RadioScrollToRunnable implements Runnable {
    final Radio89321 radio;
    final ScrollView scrollView;

    RadioScrollToRunnable(Radio89321 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.scrollY);
    }
}
