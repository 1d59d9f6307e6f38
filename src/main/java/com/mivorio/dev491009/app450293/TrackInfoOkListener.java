/*
 * Resets the showingTrackInfo flag of Radio89332 on any button click, since the which argument is
 * ignored.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener
{
	final Radio89332 radio;

	TrackInfoOkListener(Radio89332 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
