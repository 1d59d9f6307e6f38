/*
 * Closes the getting-track-info dialog and shows a long toast saying the track info could not be
 * obtained.
 */
package com.mivorio.dev491009.app450293;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
	private final Radio89309 radio;

	TrackInfoErrorToast(final Radio89309 r) {
		radio = r;
	}

	@Override
	public final void run() {
		radio.removeDialog(Radio89309.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
