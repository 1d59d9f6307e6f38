/*
 * Scrolls the given view vertically to trackInfoScrollY with x at 0. The field is read when the
 * runnable runs, not when it is built, so the latest saved value is used.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

final class Radio89323ScrollRunnable implements Runnable
{
    final Radio89323 radio;
    final ScrollView view;

    Radio89323ScrollRunnable(Radio89323 radio, ScrollView view)
    {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
