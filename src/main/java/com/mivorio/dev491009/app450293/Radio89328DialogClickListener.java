/*
 * Click listener from Radio89328.newInfoClickListener. The stream callback sets showingTrackInfo
 * before showing dialog 2, and this listener resets it on a button press.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

// Catch the button click and clear the showingTrackInfo flag
final class Radio89328DialogClickListener
implements DialogInterface.OnClickListener {
    final Radio89328 radio;

    Radio89328DialogClickListener(Radio89328 radio89328) {
        this.radio = radio89328;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Any button clears the flag; which one was pressed is ignored.
        this.radio.showingTrackInfo = false;
    }
}
