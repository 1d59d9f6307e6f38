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
        // The binder must be a ServiceBinder, or the cast throws.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getTarget();
        radio.cacheBound = true;
        // The cache is requested right after binding, under the fixed file name shown.
        radio.audioCacheService.requestCache("Radio89322_cache.dat");
        Radio89322.access$4400();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only cacheBound is cleared before access$7100 runs; audioCacheService is not reset here.
        radio.cacheBound = false;
        Radio89322.access$7100(radio);
        Radio89322.access$4400();
    }
}
