/*
 * Scrolls the given view to the vertical offset stored in radio.trackInfoScrollY, with the
 * horizontal offset kept at zero.
 */
package com.mivorio.dev491009.app450293;

import android.widget.ScrollView;

final class ScrollTask implements Runnable {
  final Radio89308 radio;
  final ScrollView scrollView;

  ScrollTask(Radio89308 a, ScrollView view) {
    radio = a;
    scrollView = view;
  }

  @Override
  public final void run() { scrollView.scrollTo(0, radio.trackInfoScrollY); }
}
