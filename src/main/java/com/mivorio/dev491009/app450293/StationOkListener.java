/*
 * Clears showingTrackInfo when any button of its dialog is pressed, whichever it is, the same as
 * cancelling through StationCancelListener.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class StationOkListener
  implements DialogInterface.OnClickListener
{
	final Radio89331 radio;
	
	StationOkListener(Radio89331 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
