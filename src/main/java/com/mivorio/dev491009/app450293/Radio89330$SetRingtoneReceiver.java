/*
 * Holds the activity and compares each broadcast's action with the ringtone service's set and
 * error actions; neither match changes any state.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89330$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio89330 activity;

	public Radio89330$SetRingtoneReceiver(Radio89330 activity) {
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
