/*
 * Receives the ringtone service's success and error broadcasts while the activity is started;
 * onReceive matches both actions and takes no further step for either.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89309$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * The activity that registers this receiver in onStart and unregisters it in onStop.
     */
    final Radio89309 radio;
    
    public Radio89309$SetRingtoneReceiver(Radio89309 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
