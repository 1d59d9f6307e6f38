/*
 * Restores a ScrollView to the stored track-info offset; after the track-info callbacks reset that
 * offset to 0, running it scrolls to the top.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

/**
 * Scrolls the view to the vertical position in trackInfoScrollY, with x always 0.
 */
final class Radio89310ScrollToEndRunnable implements Runnable {
	private final Radio89310 radio;
	private final ScrollView view;

	Radio89310ScrollToEndRunnable(final Radio89310 r, final ScrollView s) {
		radio = r;
		view = s;
	}

	@Override
	public final void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
