/*
 * Binds the cache service to Radio89315, storing it in cacheService and using sessionActive as the
 * bound flag. On disconnect both are reset, so any check of cacheService against null sees the
 * service as gone.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound cache service and requests this activity's cache file from it.
 */
final class Radio89315CacheServiceConnection implements ServiceConnection {
    final Radio89315 radio;

    Radio89315CacheServiceConnection(Radio89315 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        radio.cacheService = (AudioCacheService)((ServiceBinder)binder).getTarget();
        radio.sessionActive = true;
        // The file name is fixed per activity class, so Radio89314 keeps a separate cache.
        radio.cacheService.requestCache("Radio89315_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.sessionActive = false;
        radio.cacheService = null;
    }
}
