/*
 * When a dialog is cancelled, stops the parent's pending track-info task and clears the state tied
 * to it.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
    final Radio89318 radio;

    CancelTaskOnCancel(final Radio89318 parent) {
        radio = parent;
    }

    @Override
    public final void onCancel(final DialogInterface unused) {
        // A second cancel, or one after the task has already been cleared, finds null and does
        // nothing.
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
