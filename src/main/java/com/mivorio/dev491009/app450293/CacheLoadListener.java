/*
 * Forwards every state change of a loaded cache map to the owning service, which sends it out as a
 * status broadcast; the listener holds no state beyond its receiver.
 */
package com.mivorio.dev491009.app450293;

/**
 * Listener for a cache map that came back from AudioCacheLoader: reports its state changes as the
 * service's STATUS_CHANGE broadcast.
 */
final class CacheLoadListener implements CacheListener {
	final AudioCacheService$AudioCacheLoaderReceiver receiver;

	CacheLoadListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String url, CacheState state) {
		receiver.service.broadcastStatusChange(url, state);
	}
}
