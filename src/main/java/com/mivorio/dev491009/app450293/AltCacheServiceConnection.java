/*
 * Connects Radio89309 to the cache service: on connect it stores the service, marks the cache as
 * ready and requests this activity's cache file, and on disconnect it clears both.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection implements ServiceConnection {
  final Radio89309 radio;

  AltCacheServiceConnection(Radio89309 a) { radio = a; }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    // The binder must be a ServiceBinder; any other binder type throws ClassCastException.
    radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getTarget();
    radio.cacheReady = true;
    radio.cacheService.requestCache("Radio89309_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.cacheReady = false;
    radio.cacheService = null;
  }
}
