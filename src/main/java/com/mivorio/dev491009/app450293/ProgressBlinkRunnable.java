/*
 * Each run flips timeCurrent between visible and invisible, using radio.redrawList as the toggle,
 * so posting it repeatedly makes the time text blink.
 */
package com.mivorio.dev491009.app450293;

import android.view.View;

final class ProgressBlinkRunnable implements Runnable {
	private final Radio89310 radio;

	ProgressBlinkRunnable(final Radio89310 r) {
		radio = r;
	}

	@Override
	public final void run() {
		if (radio.timeCurrent != null) {
			if (radio.redrawList) {
				radio.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrent.setVisibility(View.INVISIBLE);
			}
			radio.redrawList = !radio.redrawList;
		}
	}
}
