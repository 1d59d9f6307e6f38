/*
 * Keeps radio.audioCacheService and radio.serviceAvailable paired with the cache binding, and on
 * connect asks for this activity's cache file.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio89317CacheServiceConnection implements ServiceConnection
{
	final Radio89317 radio;

	Radio89317CacheServiceConnection(Radio89317 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The cast requires a ServiceBinder whose target is an AudioCacheService. Any other binder
		// throws ClassCastException.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getTarget();
		radio.serviceAvailable = true;
		radio.audioCacheService.requestCache("Radio89317_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.serviceAvailable = false;
		// Nulled so later calls cannot use a disconnected service.
		radio.audioCacheService = null;
	}
}
