/*
 * Connects Radio89331 to the audio cache service. On connect it stores the service, sets
 * cacheServiceBound and asks for the activity's own cache file. On disconnect it clears the flag
 * and the reference.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StationCacheConnection
  implements ServiceConnection
{
	final Radio89331 radio;
	
	StationCacheConnection(Radio89331 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getTarget();
		radio.cacheServiceBound = true;
		radio.audioCacheService.requestCache("Radio89331_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.cacheServiceBound = false;
		radio.audioCacheService = null;
	}
}
