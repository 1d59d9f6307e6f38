/*
 * Restores the saved track-info scroll offset by scrolling the given view to it, with the
 * horizontal offset always 0.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

final class ScrollPositionRunnable implements Runnable
{
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }

    ScrollPositionRunnable(Radio89311 radioplayer, ScrollView scrollview) {
        this.radio = radioplayer;
        this.scrollView = scrollview;
    }

    final ScrollView     scrollView;
    final Radio89311      radio;
}
