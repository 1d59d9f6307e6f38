/*
 * Stops a running info task when its dialog is cancelled, and clears the pending item and dialog
 * 3.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener
{
    final Radio89312 radio;

    CancelTaskOnCancelListener(final Radio89312 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // If no task is running, nothing is touched, so a second cancel has no effect.
        if (this.radio.infoTask != null) {
            this.radio.infoTask.cancel(true);
            this.radio.infoTask = null;
            this.radio.pendingTrackItem = null;
            this.radio.removeDialog(3);
        }
    }
}
