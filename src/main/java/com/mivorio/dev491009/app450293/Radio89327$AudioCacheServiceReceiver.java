/*
 * Broadcast receiver that keeps a field for the activity but does nothing with any intent it
 * receives.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89327$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio89327 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
