/*
 * Clears showingTrackInfo on Radio89322 when the dialog it is attached to is cancelled, for
 * example with the back button.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class RadioStationCancelListener implements DialogInterface.OnCancelListener {
    final Radio89322 radio;

   RadioStationCancelListener(Radio89322 radio) {
       this.radio = radio;
   }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
