/*
 * Binds the cache service to Radio89314. On connect it stores the service in audioCacheService,
 * sets hasAudioService and requests this activity's cache file. On disconnect both are cleared, so
 * later code sees the service as gone.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound cache service and requests this activity's cache file from it.
 */
final class Radio89314CacheServiceConnection implements ServiceConnection {
    final Radio89314 radio;

    Radio89314CacheServiceConnection(Radio89314 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder)binder).getTarget();
        radio.hasAudioService = true;
        // The file name is fixed per activity class, so Radio89315 keeps a separate cache.
        radio.audioCacheService.requestCache("Radio89314_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.hasAudioService = false;
        // With the reference set to null, the null check in Radio89314CacheRefreshTask skips its
        // whole scan.
        radio.audioCacheService = null;
    }
}
