/*
 * Receives the ringtone service's success and error broadcasts for Radio89315 and takes no action
 * on either.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89315$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio89315 radio;

    public Radio89315$SetRingtoneReceiver(Radio89315 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The activity registers this receiver in onStart for exactly these two actions and
        // unregisters it in onStop.
        String action = intent.getAction();

        // Both outcomes are currently ignored
        if ("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
