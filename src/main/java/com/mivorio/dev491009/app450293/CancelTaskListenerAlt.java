package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * On cancel, calls loadTask.cancel(true) and removes dialog 3. Does nothing while loadTask is
 * null.
 */
final class CancelTaskListenerAlt implements DialogInterface.OnCancelListener {
	private final Radio89310 radio;

	CancelTaskListenerAlt(final Radio89310 r) {
		radio = r;
	}

	@Override
	public final void onCancel(final DialogInterface aiDialog) {
		if (radio.loadTask != null) {
			radio.loadTask.cancel(true);
			Radio89310.prepareTrackInfoDialog(radio);
			Radio89310.resetTrackInfoState(radio);
			radio.removeDialog(3);
		}
	}
}
