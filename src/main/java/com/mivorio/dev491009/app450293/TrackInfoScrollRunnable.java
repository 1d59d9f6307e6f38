/*
 * Posted runnable that moves a given ScrollView back to the scroll offset stored in Radio89332.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of the track info dialog of Radio89332.
 */
final class TrackInfoScrollRunnable implements Runnable
{
	final Radio89332 radio;
	final ScrollView scrollView;

	TrackInfoScrollRunnable(Radio89332 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		// Reads trackInfoScrollY when it runs, not when it is made, so a value changed after
		// posting still applies.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
