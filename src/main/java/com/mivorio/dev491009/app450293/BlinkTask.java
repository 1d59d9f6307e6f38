/*
 * Toggles timeText between visible and invisible on each run, flipping radio.pendingRestore as the
 * phase flag; if there is no view, it does nothing.
 */
package com.mivorio.dev491009.app450293;

import android.view.View;

final class BlinkTask implements Runnable {
  final Radio89308 radio;

  BlinkTask(Radio89308 a) { radio = a; }

  @Override
  public final void run() {
    if (radio.timeText == null) return;
    if (radio.pendingRestore) radio.timeText.setVisibility(View.VISIBLE);
    else radio.timeText.setVisibility(View.INVISIBLE);
    radio.pendingRestore = !radio.pendingRestore;
  }
}
