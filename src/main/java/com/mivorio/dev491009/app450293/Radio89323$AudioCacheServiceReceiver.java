/*
 * Broadcast receiver with a field for the radio activity; its onReceive takes no action on any
 * intent.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89323$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio89323 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
