/*
 * When its dialog is cancelled, this cancels the running track-info loader of Radio89322, forgets
 * both it and the pending item, and removes dialog 3. With no loader running, it does nothing.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class RadioStationTaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio89322 radio;

   RadioStationTaskCancelListener(Radio89322 radio) {
       this.radio = radio;
   }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (radio.trackInfoLoaderTask != null) {
            radio.trackInfoLoaderTask.cancel(true);
            radio.trackInfoLoaderTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
