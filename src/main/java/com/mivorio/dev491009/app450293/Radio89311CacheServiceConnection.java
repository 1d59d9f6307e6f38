/*
 * Keeps Radio89311's cache service reference and its pendingBind flag in step with the binding. On
 * connect it takes the service from the binder and asks it for this activity's cache file; on
 * disconnect it clears both.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding for this activity.
 */
final class Radio89311CacheServiceConnection implements ServiceConnection
{
    /**
     * The binder must be a ServiceBinder, or the cast throws ClassCastException. The service field
     * is set before requestCache is called on it.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getTarget();
        this.radio.pendingBind = true;
        // This file name ties the activity to its own stored cache data.
        this.radio.audioCacheService.requestCache("Radio89311_cache.dat");
    }

    /**
     * Runs when the binding is lost; the activity stops holding the service from here on.
     */
    public final void onServiceDisconnected(ComponentName componentname) {
        this.radio.pendingBind = false;
        // The bound flag is cleared before handleCacheDisconnect runs.
        this.radio.audioCacheService = null;
    }

    Radio89311CacheServiceConnection(Radio89311 radioplayer) {
        this.radio = radioplayer;
    }

    /**
     * Activity whose service field and flag these callbacks write.
     */
    final Radio89311     radio;
}
