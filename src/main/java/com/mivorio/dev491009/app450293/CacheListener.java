/*
 * Callback for cache entry state changes, keyed by the entry's URL.
 */
package com.mivorio.dev491009.app450293;

/**
 * Told by the cache map whenever an entry's state changes.
 */
public interface CacheListener {
	void onStatusChanged(String url, CacheState state);
}
