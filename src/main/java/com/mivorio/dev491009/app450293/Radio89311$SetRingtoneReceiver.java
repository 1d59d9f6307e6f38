/*
 * Listens for the ringtone service's success and error broadcasts for the Radio89311 screen.
 * Neither action changes any state in the receiver or the activity.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89311$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio89311 activity;

    public Radio89311$SetRingtoneReceiver(Radio89311 radio) {
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals(action);
        }
    }
}
