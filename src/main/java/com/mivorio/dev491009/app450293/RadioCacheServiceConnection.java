/*
 * Tracks the audio cache service for Radio89322. On connection it unwraps the service from its
 * binder, sets cacheBound and asks the service for the named cache. On disconnection it clears
 * both fields, so later null checks see no service.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection implements ServiceConnection {
    final Radio89322 radio;

    RadioCacheServiceConnection(Radio89322 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getTarget();
        radio.cacheBound = true;
        radio.audioCacheService.requestCache("Radio89322_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.cacheBound = false;
        radio.audioCacheService = null;
    }
}
