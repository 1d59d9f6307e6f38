/*
 * Binds Radio89310 to the audio cache service. Connecting stores the service object and loads the
 * screen's cache file; disconnecting drops both the flag and the reference.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding through cacheReady. On connect it requests the cache file
 * "Radio89310_cache.dat".
 */
final class Radio89310CacheServiceConnection implements ServiceConnection {
	private final Radio89310 radio;

	Radio89310CacheServiceConnection(final Radio89310 r) {
		radio = r;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder boundService) {
		// The binder must be a ServiceBinder; getTarget gives the service object, and any other
		// binder type throws ClassCastException.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) boundService).getTarget();
		radio.cacheServiceBound = true;
		radio.audioCacheService.requestCache("Radio89310_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// With audioCacheService null, Radio89310CacheRefreshTask skips its pass and reports no
		// change.
		radio.cacheServiceBound = false;
		radio.audioCacheService = null;
	}
}
