/*
 * Broadcast receiver whose onReceive body is empty, so every broadcast delivered to it is ignored.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89308$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio89308 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
