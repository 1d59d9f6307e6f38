/*
 * When the dialog is cancelled, stops Radio89311's running track info task and clears the task,
 * its item and dialog 3 together.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class Radio89311CancelTaskListener implements DialogInterface.OnCancelListener
{
    public final void onCancel(DialogInterface dialoginterface) {
        // Acts only when a task exists. The task is cancelled with interruption and dialog 3 is
        // removed, but the reference stays set.
        if (this.radio.trackInfoTask != null) {
            // cancel(true) allows the task's thread to be interrupted if it is still running.
            this.radio.trackInfoTask.cancel(true);
            // With the field null, a second cancel finds no task and does nothing.
            this.radio.trackInfoTask = null;
            this.radio.trackInfoItem = null;
            this.radio.removeDialog(3);
        }
    }

    Radio89311CancelTaskListener(Radio89311 radioplayer) {
        this.radio = radioplayer;
    }

    final Radio89311     radio;
}
