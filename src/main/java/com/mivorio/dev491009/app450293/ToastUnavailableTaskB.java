package com.mivorio.dev491009.app450293;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure in a long toast. No info fields are touched.
 */
final class ToastUnavailableTaskB implements Runnable {
    final Radio89327 radio;

    ToastUnavailableTaskB(Radio89327 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
