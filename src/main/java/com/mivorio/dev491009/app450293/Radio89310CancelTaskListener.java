/*
 * Cancel handler for Radio89310's progress dialog that aborts the running track-info lookup.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * On cancel, calls loadTask.cancel(true) and removes dialog 3. Does nothing while loadTask is
 * null.
 */
final class Radio89310CancelTaskListener implements DialogInterface.OnCancelListener {
	private final Radio89310 radio;

	Radio89310CancelTaskListener(final Radio89310 r) {
		radio = r;
	}

	@Override
	public final void onCancel(final DialogInterface aiDialog) {
		// Clearing trackInfoItem along with the task drops the pending lookup, and a repeated
		// cancel finds the task null and does nothing.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
