/*
 * Ties radio.cacheService and radio.serviceStarted to the cache binding: both are set on connect
 * and both are cleared on disconnect. Once the reference is stored, the service is asked for this
 * activity's cache file.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio89318CacheServiceConnection implements ServiceConnection {
    final Radio89318 radio;

    Radio89318CacheServiceConnection(final Radio89318 parent) {
        radio = parent;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder obj) {
        // A binder that is not a ServiceBinder with an AudioCacheService target makes this cast
        // throw.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) obj).getTarget();
        radio.serviceStarted = true;
        // Runs after both fields are assigned.
        radio.cacheService.requestCache("Radio89318_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        radio.serviceStarted = false;
        radio.cacheService = null;
    }
}
