/*
 * Each run sets currentTimeView visible or invisible according to trackInfoLoading, then inverts
 * that flag; Radio89328 hands it to its ProgressTicker.
 */
package com.mivorio.dev491009.app450293;

import android.view.View;

// Toggles the visibility of the current time view
final class Radio89328BlinkRunnable implements Runnable {
	final Radio89328 radio;

	Radio89328BlinkRunnable(Radio89328 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Each run flips the view once and does nothing while the view is absent. Blinking needs
		// repeated posting.
		if (radio.currentTimeView != null) {
			if (radio.trackInfoLoading) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// The flag holds the next visibility to apply: true shows the view, false hides it.
			radio.trackInfoLoading = radio.trackInfoLoading ? false : true;
		}
	}
}
