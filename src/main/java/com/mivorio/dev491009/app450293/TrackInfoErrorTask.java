/*
 * Removes dialog 3 and shows a long toast saying track info could not be retrieved.
 */
package com.mivorio.dev491009.app450293;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
  final Radio89308 radio;

  TrackInfoErrorTask(Radio89308 a) { radio = a; }

  @Override
  public final void run() {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
  }
}
