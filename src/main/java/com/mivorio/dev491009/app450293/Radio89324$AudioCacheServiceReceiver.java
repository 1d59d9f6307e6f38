/*
 * Broadcast receiver whose onReceive reads its activity field and then queries the activity
 * class's static usesAudioCache flag.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89324$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Radio89324 activity;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Radio89324 radio89324 = this.activity;
    Radio89324.usesAudioCache();
  }
}
