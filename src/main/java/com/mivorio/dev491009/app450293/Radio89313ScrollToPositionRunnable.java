/*
 * Deferred scroll restore. The offset is read from the activity when the runnable runs, not when
 * it is built, so a later change to trackInfoScrollY still takes effect.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset trackInfoScrollY. The horizontal offset is always 0.
 */
final class Radio89313ScrollToPositionRunnable implements Runnable
{
    final Radio89313 radio;
    /**
     * The view to scroll, captured when the runnable is created.
     */
    final ScrollView scrollView;

    Radio89313ScrollToPositionRunnable(final Radio89313 radio, final ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
