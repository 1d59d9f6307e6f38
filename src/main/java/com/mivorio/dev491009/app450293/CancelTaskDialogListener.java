/*
 * On dialog cancel, stops the radio's track-info task with cancel(true), refreshes the playback
 * UI, hides the spinner and removes dialog 3; it does nothing when no task is set.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener 
{
	final Radio89315 radio;

	CancelTaskDialogListener(Radio89315 radio) 
    {
		this.radio = radio;
	}

	@Override
    public final void onCancel(DialogInterface dialog) 
    {
		if (radio.trackInfoTask != null) 
        {
			radio.trackInfoTask.cancel(true);
			radio.refreshPlaybackUi();
			radio.hideRefreshSpinner();
			radio.removeDialog(3);
		}
	}
}
