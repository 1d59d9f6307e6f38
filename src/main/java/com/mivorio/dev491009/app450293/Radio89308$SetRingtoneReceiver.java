/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is started;
 * neither action changes any state or gives feedback.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89308$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio89308 activity;

    public Radio89308$SetRingtoneReceiver(Radio89308 activity1) {
        super();
        activity = activity1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;

        action = intent.getAction();
        // Both listed actions fall into empty branches, and any other action falls through as
        // well.
        if ("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do
        }
    }
}
