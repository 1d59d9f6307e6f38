/*
 * Sets radio.showingTrackInfo to false whenever the dialog it is attached to is cancelled, so the
 * activity no longer counts the track info as on screen.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * Cancelling the dialog marks the track info as no longer shown.
 */
final class Radio89316BusyResetCancelListener implements DialogInterface.OnCancelListener 
{
    final Radio89316 radio;

    Radio89316BusyResetCancelListener(Radio89316 radio) 
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) 
    {
        radio.showingTrackInfo = false;
    }
}
