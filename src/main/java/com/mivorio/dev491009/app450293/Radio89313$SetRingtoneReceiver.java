/*
 * Listens for the ringtone service's set and error broadcasts for the Radio89313 screen; onReceive
 * reads and compares the action but changes no screen state.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89313$SetRingtoneReceiver extends BroadcastReceiver
{
  final Radio89313 activity;

  public Radio89313$SetRingtoneReceiver(Radio89313 radio89313)
  {
    this.activity = radio89313;
  }

  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (!"com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals(action))
    {
      "com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals(action);
    }
  }
}
