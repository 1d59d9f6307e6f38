/*
 * Stores the AudioCacheService on connect and drops both the reference and cacheBound on
 * disconnect.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio89321's connection to AudioCacheService; the station's cache file is requested on connect.
 */
final class Radio89321CacheServiceConnection implements ServiceConnection {
    final Radio89321 radio;

    Radio89321CacheServiceConnection(Radio89321 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder, or the cast throws.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getTarget();
        radio.cacheBound = true;
        // cacheBound is set before the request, and the file name is fixed per activity.
        radio.cacheService.requestCache("Radio89321_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.cacheBound = false;
        radio.cacheService = null;
    }
}
