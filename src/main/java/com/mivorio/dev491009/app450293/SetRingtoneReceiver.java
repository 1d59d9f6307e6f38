/*
 * Receiver registered by Radio89329 in onStart for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts and unregistered in onStop.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio89329 activity;

    public SetRingtoneReceiver(Radio89329 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // onReceive compares the intent action with both action strings in turn.
        String action = intent.getAction();

        if ("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else
        {
            if ("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }
}
