/*
 * Broadcast receiver holding a reference to the radio activity; its onReceive takes no action for
 * any intent it gets.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89326$AudioCacheServiceReceiver extends BroadcastReceiver {
  Radio89326 radio;

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
