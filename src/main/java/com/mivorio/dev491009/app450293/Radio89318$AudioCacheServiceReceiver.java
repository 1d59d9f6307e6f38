/*
 * Broadcast receiver holding a radio activity field; on each broadcast it only copies that field
 * into a local and does nothing else.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89318$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio89318 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio89318 radio = activity;
	}
}
