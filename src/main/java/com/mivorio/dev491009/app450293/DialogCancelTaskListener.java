/*
 * Ends the pending track-info load when the user cancels a dialog, and resets the related fields
 * on the radio; if no loader is set, canceling does nothing.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio89314 radio;

    DialogCancelTaskListener(Radio89314 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoLoader != null) {
            // Cancels with interruption, then drops the loader and pending track so a later
            // request starts from a clean state.
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.pendingTrack = null;
            radio.removeDialog(3);
        }
    }
}
