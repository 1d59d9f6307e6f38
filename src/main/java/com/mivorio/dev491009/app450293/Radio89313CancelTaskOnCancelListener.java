/*
 * Cancel handler for the dialog shown while a track lookup runs. It stops the task held in
 * activeTask and clears the state that the lookup would otherwise have filled.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class Radio89313CancelTaskOnCancelListener implements DialogInterface.OnCancelListener
{
    /**
     * The activity whose task fields are reset. It is set once in the constructor.
     */
    final Radio89313 radio;

    Radio89313CancelTaskOnCancelListener(final Radio89313 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // Does nothing when there is no active task. cancel(true) lets AsyncTask interrupt the
        // running lookup before the state is reset.
        if (this.radio.activeTask != null) {
            this.radio.activeTask.cancel(true);
            // Clearing activeTask and pendingTrackItem lets a later request start fresh.
            // removeDialog(3) also drops the saved dialog, so it is built again the next time it
            // is shown.
            this.radio.activeTask = null;
            this.radio.pendingTrackItem = null;
            this.radio.removeDialog(3);
        }
    }
}
