/*
 * Clears showingTrackInfo when a dialog button is clicked, the same as on cancel.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener
{
    final Radio89312 radio;

    ResetFlagOnClickListener(final Radio89312 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.radio.showingTrackInfo = false;
    }
}
