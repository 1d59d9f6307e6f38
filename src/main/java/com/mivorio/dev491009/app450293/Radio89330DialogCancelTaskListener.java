/*
 * Cancel listener for Radio89330's waiting dialog that abandons an in-flight track-info lookup
 * when the user backs out.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class Radio89330DialogCancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio89330 activity;

    Radio89330DialogCancelTaskListener(Radio89330 radioActivity) {
        this.activity = radioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Does nothing when no loader exists. Otherwise the loader is interrupted if it is
        // running, the task and pending track are cleared and dialog 3 is removed.
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.infoTask = null;
            // The result callbacks clear these same two fields, so either path leaves them null.
            this.activity.pendingTrack = null;
            this.activity.removeDialog(3);
        }
    }
}
