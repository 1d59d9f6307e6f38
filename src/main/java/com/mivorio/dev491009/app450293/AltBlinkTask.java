/*
 * Toggles currentTimeView between visible and invisible on each run, using radio.cancelOnStop as
 * the phase flag; if there is no view, it does nothing.
 */
package com.mivorio.dev491009.app450293;

import android.view.View;

final class AltBlinkTask implements Runnable {
  final Radio89309 radio;

  AltBlinkTask(Radio89309 a) { radio = a; }

  @Override
  public final void run() {
    if (radio.currentTimeView == null) return;
    if (radio.cancelOnStop) radio.currentTimeView.setVisibility(View.VISIBLE);
    else radio.currentTimeView.setVisibility(View.INVISIBLE);
    radio.cancelOnStop = !radio.cancelOnStop;
  }
}
