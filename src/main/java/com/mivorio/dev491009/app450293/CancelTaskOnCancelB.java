package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class CancelTaskOnCancelB implements DialogInterface.OnCancelListener {
    final Radio89319 radio;

    CancelTaskOnCancelB(final Radio89319 parent) {
        radio = parent;
    }

    @Override
    public final void onCancel(final DialogInterface unused) {
        // Does nothing when no task exists. cancel(true) may interrupt the running fetch before
        // dialog 3 is removed.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.saveTrackInfoState();
            radio.clearTrackInfoState();
            radio.removeDialog(3);
        }
    }
}
