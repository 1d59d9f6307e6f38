/*
 * BroadcastReceiver holding a Radio89322 activity field; onReceive only reads that field and
 * changes no state.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89322$AudioCacheServiceReceiver extends
		BroadcastReceiver {
	Radio89322 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio89322 activity = this.activity;
	}
}
