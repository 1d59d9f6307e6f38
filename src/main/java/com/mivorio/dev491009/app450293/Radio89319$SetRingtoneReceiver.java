/*
 * Receives the ringtone service's result broadcasts for the radio screen. It keeps the activity
 * passed to its constructor, and onReceive compares the action with the set and error actions
 * without changing the activity.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89319$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio89319 activity;

    public Radio89319$SetRingtoneReceiver(Radio89319 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent data) {
        String action = data.getAction();
        if (!"com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals(action);
        }
    }
}
