/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts. It checks the action, but
 * both branches are empty, so no broadcast changes the activity.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89327$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio89327 radio;

    public Radio89327$SetRingtoneReceiver(Radio89327 mainActivity) {
        radio = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}
