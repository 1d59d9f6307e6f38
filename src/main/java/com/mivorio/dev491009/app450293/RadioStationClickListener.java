/*
 * Clears showingTrackInfo on Radio89322 when any button of the dialog it is attached to is
 * clicked; which button it was is ignored.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class RadioStationClickListener implements DialogInterface.OnClickListener {
    final Radio89322 radio;

   RadioStationClickListener(Radio89322 radio) {
       this.radio = radio;
   }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        radio.showingTrackInfo = false;
    }
}
