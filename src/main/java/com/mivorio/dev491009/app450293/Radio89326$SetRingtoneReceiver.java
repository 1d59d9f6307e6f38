/*
 * Listens for the ringtone service's set and error broadcasts on behalf of the radio activity and
 * takes no action for either.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89326$SetRingtoneReceiver extends BroadcastReceiver
{
  final Radio89326 radio;

  public Radio89326$SetRingtoneReceiver(Radio89326 radio)
  {
    this.radio = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals(action))
    {
    } else if ("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals(action))
    {
    }
  }
}
