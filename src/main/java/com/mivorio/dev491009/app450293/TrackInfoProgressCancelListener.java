/*
 * Dialog cancel hook that ends the pending track info lookup of Radio89332.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog of Radio89332 cancels its task, clears the task and
 * the pending item, and removes dialog 3.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener
{
	final Radio89332 radio;

	TrackInfoProgressCancelListener(Radio89332 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// With no pending task nothing happens, so a second cancel has no effect and dialog 3 is
		// left alone.
		if(radio.pendingInfoTask != null)
		{
			// true lets the running lookup be interrupted, not just flagged.
			radio.pendingInfoTask.cancel(true);
			radio.pendingInfoTask = null;
			radio.gettingTrackInfo = null;
			radio.removeDialog(3);
		}
	}
}
