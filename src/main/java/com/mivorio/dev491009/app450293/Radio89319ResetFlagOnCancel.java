/*
 * Cancel listener that lowers Radio89319's showingTrackInfo flag. It matches the button listener,
 * so every way out of the dialog clears the flag.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, for example by back press.
 */
final class Radio89319ResetFlagOnCancel implements DialogInterface.OnCancelListener {
    final Radio89319 radio;

    Radio89319ResetFlagOnCancel(final Radio89319 parent) {
        radio = parent;
    }

    @Override
    public final void onCancel(final DialogInterface unused) {
        radio.showingTrackInfo = false;
    }
}
