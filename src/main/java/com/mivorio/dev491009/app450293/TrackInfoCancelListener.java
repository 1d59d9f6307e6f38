/*
 * Resets the showingTrackInfo flag of Radio89332 when the dialog it is attached to is cancelled,
 * matching what TrackInfoOkListener does on a click.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
	final Radio89332 radio;

	TrackInfoCancelListener(Radio89332 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
