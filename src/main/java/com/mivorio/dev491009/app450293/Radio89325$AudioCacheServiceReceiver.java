/*
 * Broadcast receiver whose onReceive, for any intent, calls the static Radio89325.usesAudioCache
 * and discards the false it returns.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89325$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio89325 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio89325.usesAudioCache();
    }

    }
