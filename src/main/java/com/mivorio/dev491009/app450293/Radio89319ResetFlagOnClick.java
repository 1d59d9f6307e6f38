/*
 * Button listener for Radio89319's track-info dialog. Together with the cancel listener, it keeps
 * showingTrackInfo false once the dialog closes.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo whichever button is clicked, because whichButton is ignored.
 */
final class Radio89319ResetFlagOnClick implements DialogInterface.OnClickListener {
    final Radio89319 radio;

    Radio89319ResetFlagOnClick(final Radio89319 parent) {
        radio = parent;
    }

    @Override
    public final void onClick(final DialogInterface unused, final int whichButton) {
        radio.showingTrackInfo = false;
    }
}
