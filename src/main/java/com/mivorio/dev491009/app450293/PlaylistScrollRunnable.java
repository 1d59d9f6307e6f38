/*
 * Scrolls the given view to x 0 and Radio89331's saved trackInfoScrollY whenever it runs.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

final class PlaylistScrollRunnable
    implements Runnable
{
	final Radio89331 radio;	final ScrollView scrollView;
	
	PlaylistScrollRunnable(Radio89331 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
