/*
 * Receiver that the radio activity registers for the ringtone service's success and error
 * broadcasts. It keeps the activity it was created with and reads the action of each intent it
 * receives.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89323$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio89323 radio;

    public Radio89323$SetRingtoneReceiver(Radio89323 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals(action);
        }
    }
}
