/*
 * Restores the track-info dialog's scroll offset on the given ScrollView. It scrolls only
 * vertically, keeping x at 0, to the activity's stored trackInfoScrollY.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

final class Radio89329ScrollToPositionRunnable implements Runnable {
    final Radio89329 activity;
    final ScrollView scrollView;

    Radio89329ScrollToPositionRunnable(Radio89329 radioActivity, ScrollView scrollView) {
        this.activity = radioActivity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // trackInfoScrollY is read when this runs, not when it is built, so a posted instance uses
        // the latest value.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
