/*
 * Marks the track-info dialog as no longer showing when it is cancelled.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener
{
    final Radio89312 radio;

    ResetFlagOnCancelListener(final Radio89312 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
