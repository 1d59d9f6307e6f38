/*
 * Binds Radio89313 to the cache service. On connect it stores the service, sets cacheServiceBound
 * and requests the activity's cache file; on disconnect it clears the flag and the reference. Both
 * paths then call currentOrderMode, which runs after the service field has been updated.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio89313CacheServiceConnection
  implements ServiceConnection
{
  final Radio89313 radio;
  
  Radio89313CacheServiceConnection(Radio89313 paramRadio)
  {
    radio = paramRadio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
    // The binder must be a ServiceBinder, or the cast throws ClassCastException.
    radio.cacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getTarget());
    radio.cacheServiceBound = true;
    // Requests the cache stored under Radio89313_cache.dat once the cache service is bound.
    radio.cacheService.requestCache("Radio89313_cache.dat");
    // Called after the service is stored and the cache requested.
    radio.currentOrderMode();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName) {
    radio.cacheServiceBound = false;
    // Losing the cache service also stops the time updates.
    radio.cacheService = null;
    // Called after the field is nulled, so this call sees no cache service.
    radio.currentOrderMode();
  }
}
