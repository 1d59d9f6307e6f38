/*
 * Cancel listener that clears the parent's showingTrackInfo flag; the dialog passed in is never
 * read.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class ResetFlagOnCancel implements DialogInterface.OnCancelListener {
    final Radio89318 radio;

    ResetFlagOnCancel(final Radio89318 parent) {
        radio = parent;
    }

    @Override
    public final void onCancel(final DialogInterface unused) {
        radio.showingTrackInfo = false;
    }
}
