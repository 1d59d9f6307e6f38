/*
 * Cancel listener for Radio89330's info dialog. Its effect matches the OK button listener, which
 * also resets showingTrackInfo.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class Radio89330DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio89330 activity;

    Radio89330DialogCancelListener(Radio89330 radioActivity) {
        this.activity = radioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Backing out of the dialog clears the flag that the result handlers set to true.
        this.activity.showingTrackInfo = false;
    }
}
