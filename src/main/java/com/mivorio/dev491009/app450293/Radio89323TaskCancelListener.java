/*
 * When the attached dialog is cancelled and a metadata lookup is in flight, cancels it with
 * interruption allowed. It then clears the task and the pending item and removes dialog 3. With no
 * task it does nothing.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class Radio89323TaskCancelListener implements DialogInterface.OnCancelListener
{
    final Radio89323 radio;

    Radio89323TaskCancelListener(Radio89323 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (radio.metadataTask != null)
        {
            radio.metadataTask.cancel(true);
            radio.metadataTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
