/*
 * Every state a cache entry can hold; NONE is the state of a fresh CacheItem.
 */
package com.mivorio.dev491009.app450293;

/**
 * State of one cache entry. The download states are set by AudioCacheService, the playback states
 * by the station screens' cache sync tasks.
 */
public enum CacheState {
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
