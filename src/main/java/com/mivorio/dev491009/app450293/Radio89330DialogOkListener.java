/*
 * Click listener for Radio89330's info dialog. The button index is ignored, so any button given
 * this listener has the same effect.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class Radio89330DialogOkListener implements DialogInterface.OnClickListener {
    final Radio89330 activity;

    Radio89330DialogOkListener(Radio89330 radioActivity) {
        this.activity = radioActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button clears the same flag as cancelling, so both ways out leave the same state.
        this.activity.showingTrackInfo = false;
    }
}
