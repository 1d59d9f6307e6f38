/*
 * Receives broadcasts for the Radio89313 screen; onReceive reads the activity field and takes no
 * other action.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89313$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Radio89313 activity;

  public void onReceive(Context context, Intent intent) {
    Radio89313 radio89313 = this.activity;

  }
}
