/*
 * Restores the track-info scroll view to the saved vertical offset, trackInfoScrollY, at the left
 * edge.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable
{
    final Radio89312 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable(final Radio89312 radio, final ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
