/*
 * Binds Radio89329 to the audio cache service. On connect it stores the service, sets
 * playbackRequested and asks the service to load this activity's cache file. On disconnect it
 * clears both fields.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio89329CacheServiceConnection implements ServiceConnection {
	final Radio89329 radio;

	Radio89329CacheServiceConnection(Radio89329 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		// The binder must be a ServiceBinder wrapping an AudioCacheService.
		radio.audioCacheService =
				(AudioCacheService) ((ServiceBinder) binder).getTarget();

		// playbackRequested is already true by the time the cache request runs.
		radio.playbackRequested = true;
		// Each activity class passes its own cache file name, so their caches stay separate.
		radio.audioCacheService.requestCache("Radio89329_cache.dat");

	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		// The flag is cleared before the cache service is dropped.
		radio.playbackRequested = false;
		radio.audioCacheService = null;
	}
}
