/*
 * Receiver built with the activity and registered in its onStart for the ringtone service's
 * RINGTONE_SET and ERROR broadcasts; onReceive reads the action and compares it against those two
 * names.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89324$SetRingtoneReceiver extends BroadcastReceiver
{
  final Radio89324 activity;

  public Radio89324$SetRingtoneReceiver(Radio89324 radio)
  {
    this.activity = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!"com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals(action);
    }
  }
}
