/*
 * Stores the cache service taken from its binder, sets hasAudioCache and asks the service to load
 * this screen's own cache file. On disconnect both the flag and the reference are cleared, so
 * later null checks see no cache service.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio89323CacheServiceConnection implements ServiceConnection
{
    final Radio89323 radio;

    Radio89323CacheServiceConnection(Radio89323 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getTarget();
        radio.hasAudioCache = true;
        radio.audioCacheService.requestCache("Radio89323_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.hasAudioCache = false;
        radio.audioCacheService = null;
    }
}
