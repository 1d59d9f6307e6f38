/*
 * Clears showingTrackInfo when any button of the attached dialog is pressed; the which index is
 * ignored.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class Radio89323DialogClickListener implements DialogInterface.OnClickListener
{
    final Radio89323 radio;

    Radio89323DialogClickListener(Radio89323 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
}
