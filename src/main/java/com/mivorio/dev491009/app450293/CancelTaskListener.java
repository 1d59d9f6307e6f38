/*
 * On cancel, stops a running track info task with interruption allowed, clears the task and its
 * pending item, and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
  final Radio89308 radio;

  CancelTaskListener(Radio89308 a) { radio = a; }

  @Override
  public final void onCancel(DialogInterface dialogInterface) {
    if (radio.trackInfoTask != null) {
      radio.trackInfoTask.cancel(true);
      radio.trackInfoTask = null;
      radio.pendingTrackInfoItem = null;
      radio.removeDialog(3);
    }
  }
}
