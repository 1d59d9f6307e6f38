/*
 * Keeps radio.cacheService and radio.serviceAvailable paired with the cache service binding: both
 * are set on connect and both are cleared on disconnect. Once the reference is stored, the service
 * is asked for the cache file named for this activity.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio89316CacheServiceConnection implements ServiceConnection 
{
	final Radio89316 radio;

	Radio89316CacheServiceConnection(Radio89316 radio) 
    {
		this.radio = radio;
	}	
	@Override
    public final void onServiceConnected(ComponentName name, IBinder service) 
    {
		// The binder must be a ServiceBinder targeting an AudioCacheService. The cache is then
		// requested under a fixed file name.
		radio.cacheService = (AudioCacheService) ((ServiceBinder)service).getTarget();
		radio.serviceAvailable = true;
			
		// Runs last, after cacheService and serviceAvailable have both been assigned.
		radio.cacheService.requestCache("Radio89316_cache.dat");
	}

	@Override
    public final void onServiceDisconnected(ComponentName name) 
    {
    	radio.serviceAvailable = false;
		// On disconnect the availability flag drops and the cache state is cleared.
		radio.cacheService = null;
	}
}
