/*
 * Sets Radio89327.showingTrackInfo to false on any click; the dialog argument and button index are
 * unused, so one instance can serve every button.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when any dialog button is pressed, whatever its index.
 */
final class Radio89327ClearFlagOnClickListener implements DialogInterface.OnClickListener {
    final Radio89327 radio;

    Radio89327ClearFlagOnClickListener(Radio89327 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
