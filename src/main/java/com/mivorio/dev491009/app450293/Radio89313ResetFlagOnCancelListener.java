/*
 * Cancel handler for the track-info dialog that marks the dialog as no longer showing.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, for example by the back key.
 */
final class Radio89313ResetFlagOnCancelListener implements DialogInterface.OnCancelListener
{
    /**
     * The activity that owns the showingTrackInfo flag. It is fixed at construction.
     */
    final Radio89313 radio;

    Radio89313ResetFlagOnCancelListener(final Radio89313 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
