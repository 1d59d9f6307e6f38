/*
 * Receiver that Radio89321 registers in onStart for ringtone-set and ringtone-error broadcasts;
 * its onReceive is empty, so both broadcasts are ignored.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89321$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio89321 radio;

	public Radio89321$SetRingtoneReceiver(Radio89321 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
