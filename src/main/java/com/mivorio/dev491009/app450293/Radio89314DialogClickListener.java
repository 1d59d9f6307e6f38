/*
 * Button handler for the Radio89314 info dialog, handed out by newInfoClickListener.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * Any button clears showingTrackInfo; the which argument is ignored.
 */
final class Radio89314DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * The activity whose flag is cleared. It is fixed at construction.
     */
    final Radio89314 radio;

    Radio89314DialogClickListener(Radio89314 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
