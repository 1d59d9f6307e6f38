/*
 * Clears Radio89308's showingTrackInfo flag whenever the attached dialog is cancelled, for example
 * with the back key.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
  final Radio89308 radio;

  CancelDismissListener(Radio89308 a) { radio = a; }

  @Override
  public final void onCancel(DialogInterface dialogInterface) { radio.showingTrackInfo = false; }
}
