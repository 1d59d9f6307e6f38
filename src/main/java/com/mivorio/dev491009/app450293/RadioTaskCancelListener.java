package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class RadioTaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio89321 radio;

    RadioTaskCancelListener(Radio89321 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Does nothing when no loader task exists. Otherwise the task is cancelled before dialog 3
        // is removed.
        if (radio.trackInfoLoaderTask != null) {
            radio.trackInfoLoaderTask.cancel(true);
            Radio89321.access$5000(radio);
            Radio89321.access$4200(radio);
            radio.removeDialog(3);
        }
    }
}
