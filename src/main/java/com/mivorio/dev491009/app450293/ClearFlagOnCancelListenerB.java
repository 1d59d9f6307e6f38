package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled rather than closed by a button.
 */
final class ClearFlagOnCancelListenerB implements DialogInterface.OnCancelListener {
    final Radio89327 radio;

    ClearFlagOnCancelListenerB(Radio89327 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
