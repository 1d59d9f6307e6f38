/*
 * Runnable that reports a failed Radio89324 track-info lookup, closing dialog 3 before showing the
 * toast.
 */
package com.mivorio.dev491009.app450293;

import android.widget.Toast;

final class Radio89324TrackInfoErrorRunnable implements Runnable
{
   Radio89324TrackInfoErrorRunnable(Radio89324 activity)
   {
      radio = activity;
   }

   /**
    * Removes dialog 3 first, then shows a long toast saying the track info could not be loaded.
    */
   public final void run()
   {
      radio.removeDialog(3);
      // The duration argument 1 is Toast.LENGTH_LONG.
      Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
   }

   private final Radio89324 radio;
}
