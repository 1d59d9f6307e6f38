package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class DialogCancelTaskListenerAlt implements DialogInterface.OnCancelListener {
    final Radio89330 activity;

    DialogCancelTaskListenerAlt(Radio89330 radioActivity) {
        this.activity = radioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Does nothing when no loader exists. Otherwise the loader is interrupted if it is
        // running, track info is reset and dialog 3 is removed.
        if (this.activity.trackInfoLoader != null) {
            this.activity.trackInfoLoader.cancel(true);
            Radio89330.updateTrackInfoDialog(this.activity);
            Radio89330.resetTrackInfo(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
