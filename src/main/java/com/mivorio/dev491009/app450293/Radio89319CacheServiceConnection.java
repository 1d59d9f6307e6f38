/*
 * Binds Radio89319 to AudioCacheService. Connecting stores the service, sets cacheServiceBound and
 * requests the activity's cache file, and disconnecting clears both the flag and the reference.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio89319CacheServiceConnection implements ServiceConnection {
    final Radio89319 radio;

    Radio89319CacheServiceConnection(final Radio89319 parent) {
        radio = parent;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder obj) {
        // Throws ClassCastException unless the binder is a ServiceBinder.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) obj).getTarget();
        radio.cacheServiceBound = true;
        // Asks the cache service to load its cache under this activity's file name.
        radio.audioCacheService.requestCache("Radio89319_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Clearing the reference as well as the flag matters because code that checks
        // audioCacheService for null, such as the cache sync task, then skips all cache work after
        // a disconnect.
        radio.cacheServiceBound = false;
        // Cache state is cleared as soon as the service goes away.
        radio.audioCacheService = null;
    }
}
