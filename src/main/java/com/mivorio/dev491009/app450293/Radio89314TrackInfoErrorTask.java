/*
 * Error path of the track-info fetch. It ends the wait dialog and tells the user, and leaves the
 * trackInfo fields untouched.
 */
package com.mivorio.dev491009.app450293;

import android.widget.Toast;

/**
 * Closes dialog 3 when track info cannot be fetched and shows a toast; 1 is Toast.LENGTH_LONG.
 */
final class Radio89314TrackInfoErrorTask implements Runnable {
    final Radio89314 radio;

    Radio89314TrackInfoErrorTask(Radio89314 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // removeDialog also drops the saved dialog, so the next fetch builds a new one.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }
}
