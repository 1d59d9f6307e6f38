package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; it holds the activity but reacts to none.
 */
public class Radio89311$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio89311 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts cause no change in this screen.
    }
}
