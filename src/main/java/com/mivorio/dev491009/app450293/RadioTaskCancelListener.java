/*
 * When its dialog is cancelled, this cancels the running trackInfoTask of Radio89321, clears it
 * and trackInfoItem, and removes dialog 3. It does nothing when no task is running.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class RadioTaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio89321 radio;

    RadioTaskCancelListener(Radio89321 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
