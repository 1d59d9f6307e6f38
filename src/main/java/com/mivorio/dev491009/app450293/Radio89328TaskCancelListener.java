/*
 * Cancel listener from Radio89328.newFetchCancelListener. It aborts the running lookup and clears
 * trackInfoTask, gettingTrackInfoItem and dialog 3.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

// Cancel Task when progress dialog is canceled
final class Radio89328TaskCancelListener
implements DialogInterface.OnCancelListener {
    final Radio89328 radio;

    Radio89328TaskCancelListener(Radio89328 radio89328) {
        this.radio = radio89328;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Does nothing when no lookup task exists. cancel(true) may interrupt the running lookup
        // before the views and state are reset.
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            // Nulling the task makes a repeated cancel a no-op.
            this.radio.trackInfoTask = null;
            this.radio.gettingTrackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }
}
