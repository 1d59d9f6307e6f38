package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class StationCancelLoadListener
  implements DialogInterface.OnCancelListener
{
	final Radio89331 radio;
	
	StationCancelLoadListener(Radio89331 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Nothing is reset when no task exists. Otherwise cancel(true) may interrupt the task, the
		// task and pending item are cleared, and dialog 3 is removed.
		if(radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
