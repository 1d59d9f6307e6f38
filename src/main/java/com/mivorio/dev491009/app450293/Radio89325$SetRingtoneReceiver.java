/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while Radio89325 is started.
 * onReceive compares the action against both names but updates no state and shows nothing, so the
 * results of setAsSound requests have no visible effect here.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89325$SetRingtoneReceiver extends
        BroadcastReceiver
{
    final Radio89325 radio;

    public Radio89325$SetRingtoneReceiver(Radio89325 radio)
    {
        this.radio = radio;


    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals(action);
        }
        }
    }
