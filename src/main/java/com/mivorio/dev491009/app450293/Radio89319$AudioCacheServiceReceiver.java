/*
 * Receives broadcasts meant for the radio screen's cache service and checks Radio89319's static
 * cache switch on each one.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89319$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio89319 activity;

    @Override
    public void onReceive(Context context, Intent data) {
        Radio89319.isCacheEnabled();
    }
}
