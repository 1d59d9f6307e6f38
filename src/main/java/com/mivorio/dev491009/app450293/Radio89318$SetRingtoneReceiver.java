/*
 * Broadcast receiver the radio activity registers for the ringtone service's RINGTONE_SET and
 * ERROR actions. Both branches are empty, so receiving either action changes nothing.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89318$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio89318 activity;
	
	public Radio89318$SetRingtoneReceiver(Radio89318 activityInstance) {
		activity = activityInstance;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do
		} else if ("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}
}
