/*
 * BroadcastReceiver built with the Radio89322 activity and registered by it in onStart; onReceive
 * tells apart the RINGTONE_SET and ERROR actions from SetRingtoneService but changes no state for
 * either.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89322$SetRingtoneReceiver extends BroadcastReceiver {
	
	public Radio89322$SetRingtoneReceiver(Radio89322 activity) {
		this.activity = activity;
	}
	final Radio89322 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
