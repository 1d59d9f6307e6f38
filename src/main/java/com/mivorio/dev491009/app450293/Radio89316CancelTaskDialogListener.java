/*
 * Cancel listener that tears down the running track info fetch when its dialog is cancelled.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class Radio89316CancelTaskDialogListener implements DialogInterface.OnCancelListener
{
	final Radio89316 radio;

	Radio89316CancelTaskDialogListener(Radio89316 radio) 
    {
		this.radio = radio;
	}
	@Override
    public final void onCancel(DialogInterface dialog) 
    {
		// Nothing happens without a task. Otherwise the task is cancelled with interruption, the
		// task and pending item are cleared and dialog 3 is removed.
		if (radio.trackInfoTask != null) 
        {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null; 
			// Cleared together with the task, matching what the info callbacks do when a fetch
			// completes, so both endings leave the same state.
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
