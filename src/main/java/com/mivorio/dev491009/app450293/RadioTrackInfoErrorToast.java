/*
 * Removes dialog 3 from Radio89321 and shows a long toast with the unable_to_get_track_info
 * message.
 */
package com.mivorio.dev491009.app450293;

import android.widget.Toast;

final class RadioTrackInfoErrorToast implements Runnable {
    final Radio89321 radio;

    RadioTrackInfoErrorToast(Radio89321 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
