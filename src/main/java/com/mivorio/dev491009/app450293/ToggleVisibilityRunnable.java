/*
 * Makes the current-time view blink. Each run flips it between View.VISIBLE (0) and View.INVISIBLE
 * (4).
 */
package com.mivorio.dev491009.app450293;

final class ToggleVisibilityRunnable implements Runnable
{
  final Radio89313 radio;
  
  ToggleVisibilityRunnable(Radio89313 paramRadio)
  {
    radio = paramRadio;
  }
  
  @Override
  public final void run()
  {
    // The flag flips only while the view exists, so a null view leaves the state unchanged.
    if (radio.timeCurrentView != null)
    {
      if (radio.displayRotation) {
          radio.timeCurrentView.setVisibility(0);
      } else {
          radio.timeCurrentView.setVisibility(4);
      }
      radio.displayRotation = (!radio.displayRotation);
    }
  }
}
