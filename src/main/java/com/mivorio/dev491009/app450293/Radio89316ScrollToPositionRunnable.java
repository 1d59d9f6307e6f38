/*
 * Tied to one ScrollView. Each run applies the activity's stored track info offset to that view.
 * The stream info callback sets the offset to 0 when new info loads, so new info opens at the top.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

/**
 * Scrolls to the saved vertical offset, read when the runnable runs. The horizontal position is
 * always 0.
 */
final class Radio89316ScrollToPositionRunnable implements Runnable 
{
	final Radio89316 radio;
	final ScrollView view;

	Radio89316ScrollToPositionRunnable(Radio89316 radio, ScrollView view) 
    {
		this.radio = radio;
		this.view = view;
	}
	@Override
    public final void run() 
    {
		view.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
