/*
 * Resets Radio89310's showingTrackInfo when the user cancels the track-info dialog rather than
 * pressing a button.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog it listens on is cancelled.
 */
final class Radio89310DialogCancelListener implements DialogInterface.OnCancelListener {
	private final Radio89310 radio;

	Radio89310DialogCancelListener(final Radio89310 r) {
		radio = r;
	}

	@Override
	public final void onCancel(final DialogInterface aiDialog) {
		radio.showingTrackInfo = false;
	}
}
