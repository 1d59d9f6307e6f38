/*
 * Connects Radio89308 to the cache service: on connect it stores the service, enables caching and
 * requests this activity's cache file, and on disconnect it clears both.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
  final Radio89308 radio;

  CacheServiceConnection(Radio89308 a) { radio = a; }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    // The binder must be a ServiceBinder, or this cast throws ClassCastException.
    radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getTarget();
    radio.cacheEnabled = true;
    radio.audioCacheService.requestCache("Radio89308_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.cacheEnabled = false;
    radio.audioCacheService = null;
  }
}
