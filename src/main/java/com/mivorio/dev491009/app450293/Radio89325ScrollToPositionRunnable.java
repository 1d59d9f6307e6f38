/*
 * Restores the track info scroll position when posted. It keeps the activity and the scroll view,
 * and reads the saved offset only when it runs, so the latest value is used.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

// Referenced classes of package com.mivorio.dev491009.app450293:
//            Radio89325

final class Radio89325ScrollToPositionRunnable
    implements Runnable
{

    Radio89325ScrollToPositionRunnable(Radio89325 activity, ScrollView view)
    {
        radio = activity;
        scrollView = view;
    }

    /**
     * Restores the saved vertical offset trackInfoScrollY; the horizontal position is always reset
     * to 0.
     */
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    private final Radio89325 radio;
    private final ScrollView scrollView;
}
