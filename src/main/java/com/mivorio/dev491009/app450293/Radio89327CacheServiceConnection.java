/*
 * Service connection for the audio cache service. Connect stores the service, sets cacheEnabled
 * and requests this activity's cache file. Disconnect clears both, so code checking either one
 * sees no service.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding through cacheEnabled.
 */
final class Radio89327CacheServiceConnection implements ServiceConnection {
    final Radio89327 radio;

    Radio89327CacheServiceConnection(Radio89327 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder bnd = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) bnd.getTarget();
        // The flag is set before the cache file is requested.
        radio.cacheEnabled = true;
        // The cache file name is fixed, so every connection of this activity uses the same file.
        radio.audioCacheService.requestCache("Radio89327_cache.dat");
        Radio89327.getRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Clearing the cache state after the flag means nothing depends on a service that is gone.
        radio.cacheEnabled = false;
        radio.audioCacheService = null;
        Radio89327.getRepeatMode();
    }
}
