/*
 * Scrolls the given view to x 0 and Radio89330's saved trackInfoScrollY whenever it runs.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

final class StationScrollRunnable
  implements Runnable
{
	final Radio89330 radio;	final ScrollView scrollView;
	
	StationScrollRunnable(Radio89330 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
