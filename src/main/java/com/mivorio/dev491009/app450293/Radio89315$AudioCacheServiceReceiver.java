package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache service broadcasts
 */
public class Radio89315$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio89315 radio;

    /**
     * Every broadcast is ignored; neither the activity nor the intent is touched.
     */
    @Override
    public void onReceive(Context context, final Intent intent) {
        // Cache broadcasts need no handling here
    }
}
