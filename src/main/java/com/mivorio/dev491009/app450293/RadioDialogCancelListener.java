/*
 * Clears showingTrackInfo on Radio89321 when the dialog it is attached to is cancelled, for
 * example with the back button.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class RadioDialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio89321 radio;

    RadioDialogCancelListener(Radio89321 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
