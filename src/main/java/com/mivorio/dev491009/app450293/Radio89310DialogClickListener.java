/*
 * Button counterpart of Radio89310DialogCancelListener: pressing a dialog button resets
 * showingTrackInfo on Radio89310 the same way a cancel does.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any click, regardless of which button was pressed.
 */
final class Radio89310DialogClickListener implements DialogInterface.OnClickListener {
	private final Radio89310 radio;

	Radio89310DialogClickListener(final Radio89310 r) {
		radio = r;
	}

	@Override
	public final void onClick(final DialogInterface aiDialog, final int aiWhich) {
		radio.showingTrackInfo = false;
	}
}
