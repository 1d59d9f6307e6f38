/*
 * Cancel listener that abandons an in-flight track-info lookup on Radio89329 when the user backs
 * out of the waiting dialog.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class Radio89329DialogCancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio89329 activity;

    Radio89329DialogCancelTaskListener(Radio89329 radioActivity) {
        this.activity = radioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Does nothing when no loader task exists. Otherwise the task is interrupted if it is
        // running, track info is reset and dialog 3 is removed.
        if (this.activity.trackInfoLoaderTask != null) {
            this.activity.trackInfoLoaderTask.cancel(true);
            // Both references are cleared, so the activity keeps no record of the abandoned
            // lookup.
            this.activity.trackInfoLoaderTask = null;
            this.activity.gettingTrackInfoItem = null;
            this.activity.removeDialog(3);
        }
    }
}
