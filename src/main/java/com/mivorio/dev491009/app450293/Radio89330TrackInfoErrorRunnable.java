/*
 * Closes Radio89330's waiting dialog 3 and shows a long error toast. Unlike the cancel listener,
 * it leaves infoTask and pendingTrack as they are.
 */
package com.mivorio.dev491009.app450293;

import android.widget.Toast;

final class Radio89330TrackInfoErrorRunnable implements Runnable {
    final Radio89330 activity;

    Radio89330TrackInfoErrorRunnable(Radio89330 radioActivity) {
        this.activity = radioActivity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed before the message appears.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
