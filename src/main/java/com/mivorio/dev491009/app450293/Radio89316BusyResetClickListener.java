/*
 * Dialog button listener that does the same reset as the cancel listener, so closing the track
 * info by button or by cancelling leaves one state.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * A click on any button, whatever its index, marks the track info as no longer shown.
 */
final class Radio89316BusyResetClickListener implements DialogInterface.OnClickListener
{
	final Radio89316 radio;

	Radio89316BusyResetClickListener(Radio89316 radio) 
    {
		this.radio = radio;
	}
	@Override
    public final void onClick(DialogInterface dialog, int which) 
    {
		radio.showingTrackInfo = false;
	}
}
