/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 * pendingTrackItem and metadataTask are left as they are.
 */
package com.mivorio.dev491009.app450293;

import android.widget.Toast;

final class Radio89323TrackInfoErrorTask implements Runnable
{
    final Radio89323 radio;

    Radio89323TrackInfoErrorTask(Radio89323 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
