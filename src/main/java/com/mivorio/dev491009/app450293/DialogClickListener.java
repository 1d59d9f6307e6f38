/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog it listens to is
 * clicked, whichever button it is.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	private final Radio89309 radio;

	DialogClickListener(final Radio89309 r) {
		radio = r;
	}

	@Override
	public final void onClick(final DialogInterface aiDialog, final int aiWhich) {
		radio.showingTrackInfo = false;
	}
}
