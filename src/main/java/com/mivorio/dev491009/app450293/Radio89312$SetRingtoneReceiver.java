/*
 * Receives the ringtone service's broadcasts for a Radio89312 activity; it matches both the
 * RINGTONE_SET and ERROR actions, and neither branch changes anything.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89312$SetRingtoneReceiver
extends BroadcastReceiver 
{
    /**
     * The activity's onStart registers this receiver for both actions, and its onStop unregisters
     * it.
     */
    final Radio89312 radio;

    public Radio89312$SetRingtoneReceiver(Radio89312 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
