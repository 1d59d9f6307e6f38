package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver tied to a Radio89309 activity through its radio field.
 */
public class Radio89309$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio89309 radio;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling in this activity.
    }
}
