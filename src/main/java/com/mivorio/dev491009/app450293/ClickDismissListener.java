/*
 * Clears the track-info showing flag when any dialog button is clicked, whichever button it is.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener
{
    public final void onClick(DialogInterface dialoginterface, int which) {
        this.radio.showingTrackInfo = false;
    }

    ClickDismissListener(Radio89311 radioplayer) {
        this.radio = radioplayer;
    }

    final Radio89311     radio;
}
