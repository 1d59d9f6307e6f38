/*
 * Clears Radio89311's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class Radio89311CancelDismissListener implements DialogInterface.OnCancelListener
{
    public final void onCancel(DialogInterface dialoginterface) {
        // Cancelling the dialog clears the flag that was set when track info was shown.
        this.radio.showingTrackInfo = false;
    }

    Radio89311CancelDismissListener(Radio89311 radioplayer) {
        this.radio = radioplayer;
    }

    /**
     * Activity whose flag this listener resets.
     */
    final Radio89311     radio;
}
