/*
 * Error path for track info: it takes down dialog 3 and shows the unable_to_get_track_info
 * message, leaving trackInfoTask and trackInfoItem as they are.
 */
package com.mivorio.dev491009.app450293;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure in a long toast. No info fields are touched.
 */
final class Radio89327ToastUnavailableTask implements Runnable {
    final Radio89327 radio;

    Radio89327ToastUnavailableTask(Radio89327 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
