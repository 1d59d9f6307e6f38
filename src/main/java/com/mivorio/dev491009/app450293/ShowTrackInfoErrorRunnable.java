/*
 * Does the same as ShowMetadataErrorRunnable for Radio89312: it removes dialog 3 and shows a long
 * error toast.
 */
package com.mivorio.dev491009.app450293;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable
{
    final Radio89312 radio;

    ShowTrackInfoErrorRunnable(final Radio89312 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
