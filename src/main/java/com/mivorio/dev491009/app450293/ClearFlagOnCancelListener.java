/*
 * Sets the activity's showingTrackInfo flag back to false when the dialog this listener is
 * attached to is cancelled.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio89326 radio;

    ClearFlagOnCancelListener(Radio89326 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
