package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener {
    final Radio89329 activity;

    DialogCancelListener5(Radio89329 radioActivity) {
        this.activity = radioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Backing out of the dialog clears the flag that the result handlers set to true.
        this.activity.showingTrackInfo = false;
    }
}
