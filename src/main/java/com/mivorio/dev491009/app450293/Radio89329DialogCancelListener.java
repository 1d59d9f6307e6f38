/*
 * Cancel listener for a Radio89329 dialog. Cancelling only resets showingTrackInfo; no lookup or
 * task state changes here.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class Radio89329DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio89329 activity;

    Radio89329DialogCancelListener(Radio89329 radioActivity) {
        this.activity = radioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Backing out of the dialog clears the flag that the result handlers set to true.
        this.activity.showingTrackInfo = false;
    }
}
