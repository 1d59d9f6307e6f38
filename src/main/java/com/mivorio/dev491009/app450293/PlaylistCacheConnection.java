/*
 * Connects Radio89332 to the audio cache service. On connect it stores the service, marks it bound
 * and asks it for this activity's own cache file. On disconnect it clears both the flag and the
 * reference.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheConnection
    implements ServiceConnection
{
	final Radio89332 radio;
	
	PlaylistCacheConnection(Radio89332 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getTarget();
		radio.serviceBound = true;
		radio.audioCacheService.requestCache("Radio89332_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
		radio.audioCacheService = null;
	}
}
