/*
 * Reports a failed track-info lookup: it closes the waiting dialog 3 on Radio89328 and shows a
 * long toast with a fixed error message.
 */
package com.mivorio.dev491009.app450293;

import android.widget.Toast;

final class Radio89328TrackInfoErrorRunnable
implements Runnable {
    final Radio89328 radio;

    Radio89328TrackInfoErrorRunnable(Radio89328 radio89328) {
        this.radio = radio89328;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        // Dismisses dialog 3 first; a duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
