/*
 * Keyed store of per-URL download state, used through the PlaylistLoader interface. Reads go
 * through getItem, which returns CacheItem.empty() for an unknown URL and never adds an entry.
 * Writes go through entry, which creates the CacheItem on first use. Only setStatus notifies the
 * CacheListener. Parceling writes just the items map as a Serializable, so a map rebuilt from a
 * parcel has no listener.
 */
package com.mivorio.dev491009.app450293;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;

/**
 * The audio cache itself: source URL to CacheItem. It travels whole in intents to AudioCacheSaver
 * and back from AudioCacheLoader; the listener stays behind.
 */
public class AudioCacheMap implements PlaylistLoader, Parcelable {
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Entries are created on demand, so any setter called with an unknown URL adds it, and hasItem
	 * turns true from then on.
	 */
	private CacheItem entry(String url) {
		CacheItem item = items.get(url);
		if (item == null) {
			item = new CacheItem();
			items.put(url, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(String url) {
		CacheItem item = items.get(url);
		// An unknown URL reads the shared empty item, so isCached, getLocalPath and getStatus need
		// no null check.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public boolean isCached(String url) {
		return getItem(url).flag;
	}

	@Override
	public String getLocalPath(String url) {
		return getItem(url).localPath;
	}

	@Override
	public String getDisplayName(String url) {
		// The name is derived from the URL alone, whether or not the URL is cached.
		return URLUtil.guessFileName(url, null, null);
	}

	@Override
	public CacheState getStatus(String url) {
		return getItem(url).state;
	}

	@Override
	public boolean hasItem(String url) {
		return items.containsKey(url);
	}

	@Override
	public String getCachePath() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev491009.app450293/cache/audio").getAbsolutePath();
	}

	@Override
	public String createTempPath(String url) {
		// A fresh name for every download, so a new download never finds an older file in place.
		String name = URLUtil.guessFileName(url, null, null);
		long stamp = System.currentTimeMillis();
		File file;
		do {
			// stamp++ moves on to later millisecond stamps: if 1000_a.mp3 exists, 1001_a.mp3 is
			// tried next.
			file = new File(getCachePath(), stamp++ + "_" + name);
		} while (file.exists());
		return file.getAbsolutePath();
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setItemFlag(String url, boolean flag) {
		entry(url).flag = flag;
	}

	@Override
	public void setProgress(String url, int progress) {
		entry(url).progress = progress;
	}

	@Override
	public void setProgressStatus(String url, int progress, CacheState status) {
		// Progress is stored before setStatus, so a listener reacting to the status already finds
		// the new progress.
		entry(url).progress = progress;
		setStatus(url, status);
	}

	@Override
	public void setStatus(String url, CacheState status) {
		entry(url).state = status;
		if (listener != null)
			listener.onStatusChanged(url, status);
	}

	@Override
	public void setLocalPath(String url, String localPath) {
		entry(url).localPath = localPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the map is written; the listener is a live object and stays with the sender.
		dest.writeSerializable(items);
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		@SuppressWarnings("unchecked")
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			map.items = (HashMap<String, CacheItem>) in.readSerializable();
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
