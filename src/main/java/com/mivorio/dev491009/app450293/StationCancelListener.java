/*
 * Clears showingTrackInfo when its dialog is cancelled, matching StationOkListener, so both ways
 * out leave the same state.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class StationCancelListener
  implements DialogInterface.OnCancelListener
{
	final Radio89331 radio;
	
	StationCancelListener(Radio89331 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
