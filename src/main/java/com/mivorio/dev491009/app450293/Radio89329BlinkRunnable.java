/*
 * Blinks Radio89329's elapsed-time view by flipping its visibility once per run, using the
 * activity's extraFlag as the toggle shared between runs.
 */
package com.mivorio.dev491009.app450293;

import android.view.View;

// Toggles the visibility of the current time view
final class Radio89329BlinkRunnable implements Runnable {
	final Radio89329 radio;

	Radio89329BlinkRunnable(Radio89329 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Each run flips the view once and does nothing while the view is absent. Blinking needs
		// repeated posting.
		if (radio.timeCurrentView != null) {
			if (radio.extraFlag) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the view's layout space, so the surrounding controls do not
				// shift while it blinks.
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// The flag holds the next visibility to apply: true shows the view, false hides it.
			radio.extraFlag = radio.extraFlag ? false : true;
		}
	}
}
