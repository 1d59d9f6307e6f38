/*
 * Runnable for the failed track-info case of Radio89319. Removing dialog 3 before the toast keeps
 * that dialog from staying open over the message.
 */
package com.mivorio.dev491009.app450293;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast saying track info was unavailable.
 */
final class Radio89319ToastErrorRunnable implements Runnable {
    final Radio89319 radio;

    Radio89319ToastErrorRunnable(final Radio89319 parent) {
        radio = parent;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
