/*
 * BroadcastReceiver that Radio89331 registers in onStart and unregisters in onStop for the
 * ringtone service's RINGTONE_SET and ERROR actions, holding the activity it was built for.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89331$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio89331 activity;

    public Radio89331$SetRingtoneReceiver(Radio89331 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
