/*
 * Keeps Radio89312's cache service reference and its cacheBound flag in step with the binding. On
 * connect it takes the service from the binder and asks for this activity's cache file; on
 * disconnect it clears both.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding for this activity.
 */
final class Radio89312CacheServiceConnection implements ServiceConnection
{
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder, or the cast throws ClassCastException. The service
        // is stored before requestCache uses it.
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getTarget();
        this.radio.cacheBound = true;
        // This file name ties the activity to its own stored cache data.
        this.radio.audioCacheService.requestCache("Radio89312_cache.dat");
    }

    /**
     * Runs when the binding is lost; the activity stops holding the service from here on.
     */
    public final void onServiceDisconnected(ComponentName componentname) {
        this.radio.cacheBound = false;
        // The bound flag is cleared before handleCacheDisconnect runs.
        this.radio.audioCacheService = null;
    }

    Radio89312CacheServiceConnection(Radio89312 radioplaylist) {
        this.radio = radioplaylist;
    }

    /**
     * Activity whose cache field and flag these callbacks write.
     */
    final Radio89312     radio;
}
