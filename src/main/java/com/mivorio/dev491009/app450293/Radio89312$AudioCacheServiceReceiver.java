/*
 * A broadcast receiver tied to a Radio89312 activity; its onReceive reads the radio field and does
 * nothing else.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89312$AudioCacheServiceReceiver
        extends BroadcastReceiver 
{
    Radio89312 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Radio89312 localActivity = radio;
    }
}
