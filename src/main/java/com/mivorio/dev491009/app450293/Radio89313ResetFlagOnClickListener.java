/*
 * Button handler for the track-info dialog. With the cancel listener, it makes every way of
 * closing the dialog clear the same flag.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button press. The button index is ignored.
 */
final class Radio89313ResetFlagOnClickListener implements DialogInterface.OnClickListener
{
    /**
     * The activity whose flag is cleared. It is fixed at construction.
     */
    final Radio89313 radio;

    Radio89313ResetFlagOnClickListener(final Radio89313 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.radio.showingTrackInfo = false;
    }
}
