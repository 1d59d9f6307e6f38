/*
 * Per-URL interface to the audio cache. It offers lookups (entry, cached flag, local path, display
 * name, state) and per-entry updates for flag, progress, state and local path, plus a listener and
 * a way to make a download path. Every method takes the source URL as its key, so one URL maps to
 * exactly one entry.
 */
package com.mivorio.dev491009.app450293;

/**
 * Access to the audio cache: one entry per source URL. Implemented by AudioCacheMap and by
 * AudioCacheService, which hands every call on to its map.
 */
public interface PlaylistLoader {
	CacheItem getItem(String url);

	boolean isCached(String url);

	String getLocalPath(String url);

	String getDisplayName(String url);

	CacheState getStatus(String url);

	/**
	 * The refresh tasks call this before getItem and read an entry only after it reports true.
	 */
	boolean hasItem(String url);

	/** The folder the cached files are written to. */
	String getCachePath();

	/** A new file path in the cache folder for a download of url. */
	String createTempPath(String url);

	void setListener(CacheListener listener);

	void setItemFlag(String url, boolean flag);

	void setProgress(String url, int progress);

	void setProgressStatus(String url, int progress, CacheState status);

	void setStatus(String url, CacheState status);

	void setLocalPath(String url, String localPath);
}
