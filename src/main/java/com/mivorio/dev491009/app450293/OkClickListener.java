/*
 * Clears Radio89308's showingTrackInfo flag whenever any button of the attached dialog is clicked,
 * whatever its index.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
  final Radio89308 radio;

  OkClickListener(Radio89308 a) { radio = a; }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) { radio.showingTrackInfo = false; }
}
