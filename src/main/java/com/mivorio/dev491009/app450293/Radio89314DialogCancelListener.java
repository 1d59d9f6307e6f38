/*
 * Cancel handler for the Radio89314 track-info dialog, handed out by newInfoCancelListener next to
 * the click listener.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * A cancel by back press or an outside touch clears showingTrackInfo, just as a button press does.
 */
final class Radio89314DialogCancelListener implements DialogInterface.OnCancelListener {
    /**
     * The owner of showingTrackInfo, set once.
     */
    final Radio89314 radio;

    Radio89314DialogCancelListener(Radio89314 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
