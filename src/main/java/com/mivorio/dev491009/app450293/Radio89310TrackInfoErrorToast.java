/*
 * Failure counterpart of Radio89310TrackInfoUpdater: instead of opening dialog 2, it closes the
 * progress dialog and shows an error text from the resources.
 */
package com.mivorio.dev491009.app450293;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports the failed track-info lookup in a long toast.
 */
final class Radio89310TrackInfoErrorToast implements Runnable {
	private final Radio89310 radio;

	Radio89310TrackInfoErrorToast(final Radio89310 r) {
		radio = r;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
