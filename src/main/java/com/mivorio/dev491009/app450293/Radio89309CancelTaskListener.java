/*
 * Cancel handler for Radio89309's progress dialog that aborts the running track lookup.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * On cancel, calls loadTask.cancel(true) and removes dialog 3. Does nothing while loadTask is
 * null.
 */
final class Radio89309CancelTaskListener implements DialogInterface.OnCancelListener {
	private final Radio89309 radio;

	Radio89309CancelTaskListener(final Radio89309 r) {
		radio = r;
	}

	@Override
	public final void onCancel(final DialogInterface aiDialog) {
		// Acts only while loadTask is set; clearing pendingTrackItem as well drops the pending
		// lookup entirely.
		if (radio.loadTask != null) {
			radio.loadTask.cancel(true);
			radio.loadTask = null;
			radio.pendingTrackItem = null;
			radio.removeDialog(Radio89309.DIALOG_GETTING_TRACK_INFO);
		}
	}
}
