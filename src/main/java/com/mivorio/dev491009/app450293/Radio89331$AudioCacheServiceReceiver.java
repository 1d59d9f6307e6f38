/*
 * A BroadcastReceiver that keeps a package-visible reference to the Radio89331 activity, which has
 * to be assigned from outside because no constructor takes one.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89331$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio89331 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio89331 radio89331 = activity;
    }
}
