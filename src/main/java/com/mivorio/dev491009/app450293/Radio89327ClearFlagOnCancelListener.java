/*
 * Sets Radio89327.showingTrackInfo to false on cancel; together with
 * Radio89327ClearFlagOnClickListener it covers both cancel and button closes.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled rather than closed by a button.
 */
final class Radio89327ClearFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio89327 radio;

    Radio89327ClearFlagOnCancelListener(Radio89327 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
