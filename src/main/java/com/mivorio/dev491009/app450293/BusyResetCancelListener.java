/*
 * Clears the radio's showingTrackInfo flag when the attached dialog is cancelled, so track info is
 * no longer marked as shown.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class BusyResetCancelListener implements DialogInterface.OnCancelListener 
{
    final Radio89315 radio;

    BusyResetCancelListener(Radio89315 radio) 
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}
