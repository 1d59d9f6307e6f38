/*
 * Holds the service and forwards each URL and state change to it unchanged. It does no filtering,
 * so every reported change becomes a broadcast.
 */
package com.mivorio.dev491009.app450293;

/**
 * Reports the cache's state changes as the service's STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements CacheListener {
	final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String url, CacheState state) {
		service.broadcastStatusChange(url, state);
	}
}
