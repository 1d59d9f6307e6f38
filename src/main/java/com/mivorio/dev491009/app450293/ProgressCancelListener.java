/*
 * Cancel handler for Radio89317's track-info progress dialog that aborts the running lookup.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 cancels the track info task, forgets the pending item and removes the
 * dialog.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener
{
	final Radio89317 radio;

	ProgressCancelListener(Radio89317 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Acts only while a task is pending; a second cancel after the fields are cleared does
		// nothing.
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.pendingTrackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
