/*
 * Removes dialog 3 and shows unable_to_get_track_info as a long toast, leaving trackInfoTask and
 * trackInfoItem unchanged.
 */
package com.mivorio.dev491009.app450293;

import android.widget.Toast;

final class StationTrackInfoErrorRunnable
  implements Runnable
{
	final Radio89331 radio;
	
	StationTrackInfoErrorRunnable(Radio89331 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
	}
}
