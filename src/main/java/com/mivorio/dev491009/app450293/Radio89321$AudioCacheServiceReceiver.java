/*
 * Broadcast receiver whose onReceive has an empty body, so every broadcast delivered to it is
 * ignored.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89321$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio89321 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
