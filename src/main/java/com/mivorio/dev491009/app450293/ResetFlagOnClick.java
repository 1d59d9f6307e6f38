/*
 * Click listener that clears the parent's showingTrackInfo flag for any button; neither the dialog
 * nor the button index is read.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class ResetFlagOnClick implements DialogInterface.OnClickListener {
    final Radio89318 radio;

    ResetFlagOnClick(final Radio89318 parent) {
        radio = parent;
    }

    @Override
    public final void onClick(final DialogInterface unused, final int whichButton) {
        radio.showingTrackInfo = false;
    }
}
