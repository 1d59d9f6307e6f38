/*
 * When the dialog it is attached to is cancelled, clears showingTrackInfo so the screen no longer
 * treats that dialog as shown.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class Radio89323DialogCancelListener implements DialogInterface.OnCancelListener
{
    final Radio89323 radio;

    Radio89323DialogCancelListener(Radio89323 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}
