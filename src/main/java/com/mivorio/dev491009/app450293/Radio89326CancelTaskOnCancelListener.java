/*
 * Dialog cancel listener that stops a track info lookup in progress and clears the lookup state.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * Cancelling while a lookup is running stops it and resets the info state.
 */
final class Radio89326CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio89326 radio;

    Radio89326CancelTaskOnCancelListener(Radio89326 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task held, cancelling changes nothing.
        if (radio.trackInfoTask != null) {
            // cancel(true) lets the running task's thread be interrupted. The references are
            // dropped afterwards, so a second cancel does nothing.
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
