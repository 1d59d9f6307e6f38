package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * A cancel by back press or an outside touch clears showingTrackInfo, just as a button press does.
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio89314 radio;

    DialogCancelListener2(Radio89314 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
