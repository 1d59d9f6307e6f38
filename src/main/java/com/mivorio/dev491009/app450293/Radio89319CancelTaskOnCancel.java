/*
 * Cancelling the dialog stops Radio89319's running track-info task, clears the task and pending
 * item references, and removes dialog 3.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class Radio89319CancelTaskOnCancel implements DialogInterface.OnCancelListener {
    final Radio89319 radio;

    Radio89319CancelTaskOnCancel(final Radio89319 parent) {
        radio = parent;
    }

    @Override
    public final void onCancel(final DialogInterface unused) {
        // Does nothing when no task exists. cancel(true) may interrupt the running fetch before
        // dialog 3 is removed.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            // Clearing the task reference means the null check above makes a second cancel do
            // nothing.
            Radio89319.clearTrackInfoTask(radio);
            Radio89319.clearPendingTrackItem(radio);
            radio.removeDialog(3);
        }
    }
}
