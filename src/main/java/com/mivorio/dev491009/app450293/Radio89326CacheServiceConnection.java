/*
 * Service connection for the audio cache service. On connect it stores the service, marks it bound
 * and asks it to load this activity's cache file. On disconnect it lowers the flag and drops the
 * reference, so later code sees no service.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Referenced classes of package com.mivorio.dev491009.app450293:
//            Radio89326, AudioCacheService, ServiceBinder

final class Radio89326CacheServiceConnection
    implements ServiceConnection
{

    Radio89326CacheServiceConnection(Radio89326 activity)
    {
        radio = activity;
    }

    /**
     * The binder must be a ServiceBinder around an AudioCacheService. serviceBound is set before
     * the cache file is requested.
     */
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getTarget();
        radio.serviceBound = true;
        // The file name is fixed, so every connection of this activity loads the same cache file.
        radio.audioCacheService.requestCache("Radio89326_cache.dat");
    }

    /**
     * Clears serviceBound before dropping the service.
     */
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.serviceBound = false;
        radio.audioCacheService = null;
    }

    private final Radio89326 radio;
}
