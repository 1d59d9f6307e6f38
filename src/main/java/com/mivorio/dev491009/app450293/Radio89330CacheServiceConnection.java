/*
 * Binds Radio89330 to the audio cache service. Connecting stores the service, marks it bound and
 * requests this activity's own cache file; disconnecting clears both fields.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio89330CacheServiceConnection implements ServiceConnection {
    final Radio89330 activity;

    Radio89330CacheServiceConnection(Radio89330 radioActivity) {
        this.activity = radioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or this cast throws.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getTarget();
        this.activity.cacheServiceBound = true;
        // The cache is requested from this file name as soon as the service is bound.
        this.activity.cacheService.requestCache("Radio89330_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // The bound flag is cleared before the cache service is reset.
        this.activity.cacheServiceBound = false;
        this.activity.cacheService = null;
    }
}
