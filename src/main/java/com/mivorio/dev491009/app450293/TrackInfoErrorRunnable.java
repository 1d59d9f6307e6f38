/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev491009.app450293;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }

    TrackInfoErrorRunnable(Radio89311 radioplayer) {
        this.radio = radioplayer;
    }

    final Radio89311     radio;
}
