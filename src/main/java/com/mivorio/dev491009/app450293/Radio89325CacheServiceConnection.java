/*
 * Hands Radio89325 its AudioCacheService and requests the activity's cache file. When the service
 * disconnects, it clears the reference and the flag.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Referenced classes of package com.mivorio.dev491009.app450293:
//            Radio89325, AudioCacheService, ServiceBinder

final class Radio89325CacheServiceConnection
    implements ServiceConnection
{

    Radio89325CacheServiceConnection(Radio89325 activity)
    {
        radio = activity;
    }

    /**
     * The binder must be a ServiceBinder around an AudioCacheService. cacheServiceConnected is set before the
     * cache file is requested.
     */
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        radio.cacheService = (AudioCacheService)((ServiceBinder)binder).getTarget();
        radio.cacheServiceConnected = true;
        // The cache file name is fixed for this activity.
        radio.cacheService.requestCache("Radio89325_cache.dat");
    }

    /**
     * Clears cacheServiceConnected before dropping the service.
     */
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.cacheServiceConnected = false;
        // Nulling cacheService makes the playlist cache sync task, which checks it for null, do
        // nothing after a disconnect.
        radio.cacheService = null;
    }

    private final Radio89325 radio;
}
