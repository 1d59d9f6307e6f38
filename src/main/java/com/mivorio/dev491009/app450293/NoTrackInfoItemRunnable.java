/*
 * Does the same as NoItemRunnable but for Radio89332; removing the dialog and showing the toast
 * need the UI thread, so post it there.
 */
package com.mivorio.dev491009.app450293;

import android.widget.Toast;

/**
 * Removes dialog 3 of Radio89332, then shows a long toast saying track info could not be loaded.
 */
final class NoTrackInfoItemRunnable implements Runnable
{
	final Radio89332 radio;

	NoTrackInfoItemRunnable(Radio89332 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
