/*
 * Cancel listener from Radio89328.newInfoCancelListener; it only sets showingTrackInfo to false,
 * as Radio89328DialogClickListener does for button presses.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

// Catch the cancel and clear the showingTrackInfo flag
final class Radio89328DialogCancelListener
implements DialogInterface.OnCancelListener {
    final Radio89328 radio;

    Radio89328DialogCancelListener(Radio89328 radio89328) {
        this.radio = radio89328;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancelling, not only a button click, must clear the flag, or the dialog would still
        // count as showing.
        this.radio.showingTrackInfo = false;
    }
}
