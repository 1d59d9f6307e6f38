/*
 * A broadcast receiver that holds an activity field; its receive callback has an empty body and
 * changes no state.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89330$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio89330 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
