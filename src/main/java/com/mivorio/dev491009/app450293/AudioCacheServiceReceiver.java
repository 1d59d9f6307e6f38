/*
 * Broadcast receiver that keeps a package-visible reference to the Radio89329 activity and reads
 * it when a broadcast arrives.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio89329 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Radio89329 specificActivity = activity;


    }
}
