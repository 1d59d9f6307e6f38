/*
 * Walks Radio89328's playlist in the background and updates the cache service for each item. It
 * clears flags on entries that are no longer cached, starts downloads for queued cacheable items,
 * and sets PLAYING, STREAMING, PAUSED or STOPPED from the audio service. The boolean result
 * reaches onPostExecute, which tells the list adapter to redraw.
 */
package com.mivorio.dev491009.app450293;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings each playlist item's cache entry in line with the audio service's
 * playback state. It returns true when anything changed, so the list is redrawn on the UI thread.
 */
final class Radio89328CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Must be assigned before execute(), since doInBackground reads it without a check and no
	 * constructor sets it.
	 */
	Radio89328 parent;

	// Synchronize cache state with playlist and playback state.
	// Runs even if player not ready to clear expired items and update the UI.
	@Override
	protected final Boolean doInBackground(Void... v) {
		boolean changed = false;
		// Without both a playlist and a cache service there is nothing to reconcile, so the task
		// reports no change.
		if (parent.playlist == null || parent.audioCacheService == null) {
			if (parent.playlist != null) {
				AudioCacheService service = parent.audioCacheService;
			}
			return changed;
		}
		// Storage state is read once per pass, so a mount change during the loop is seen only on
		// the next run.
		boolean extReady = FileUtils.isExternalStorageReady();
		boolean extAvailable = FileUtils.isExternalStorageMounted();
		if (parent.audioService != null) {
			// The current item is taken from the service only when it plays this same playlist.
			// Otherwise the empty item matches no row, so no row is marked as playing.
			boolean currentInList = parent.playlist.matches(parent.audioService.getPlaylist());
			AudioItem currentItem = currentInList
					? parent.audioService.getCurrentItem() : AudioItem.empty();
			final int size = parent.playlist.size();
			for (int i = 0; i < size; ++i) {
				// Checked for every item so a cancel stops the loop early; changes already made
				// stay in place.
				if (isCancelled()) break;
				AudioItem item = parent.playlist.getItem(i);
				if (item != null) {
					String path = item.getUri();
					// Computed once per item so that the stop step and the status step below
					// agree.
					boolean matchesCurrent = item.matches(currentItem);
					if (parent.audioCacheService.hasItem(path)) {
						CacheItem ci = parent.audioCacheService.getItem(path);
						// Expired entries are uncached unless pinned. While external storage is
						// not ready, pinning is not checked and they are uncached anyway.
						if (ci.isFlagged() && (!extReady || !parent.isCached(path))) {
							parent.audioCacheService.setItemFlag(path, false);
							changed = true;
						}
						CacheState cs = ci.getState();
						// Queued items are touched only while external storage is mounted, and
						// only when they are cacheable and their cache entry is incomplete.
						if (extAvailable && cs == CacheState.QUEUED) {
							if (item.isCacheable() && !parent.audioCacheService.isCached(path)) {
								parent.audioCacheService.startDownload(item.getUri(), false, false);
							}
						} else if (cs == CacheState.PLAYING || cs == CacheState.STREAMING) {
							// Trace: item B's entry is PLAYING while the service plays A from this
							// playlist, so B goes to STOPPED here, and the status step below skips
							// B because it does not match.
							if (!currentInList || !matchesCurrent) {
								// The item is no longer the one being played
								parent.audioCacheService.setStatus(path, CacheState.STOPPED);
								changed = true;
							}
						}
					}
					// This runs whether or not the path has a cache entry. A player that is
					// neither playing nor paused leaves the state untouched.
					if (currentInList && matchesCurrent) {
						// The stop step above needs the item not to be current, and this step
						// needs it to be current, so one pass never gives an item both STOPPED and
						// a playing state.
						if (parent.audioService.isPlaying()) {
							if (parent.audioService.isStreaming()) {
								parent.audioCacheService.setStatus(path, CacheState.STREAMING);
								changed = true;
							} else {
								parent.audioCacheService.setStatus(path, CacheState.PLAYING);
								changed = true;
							}
						} else if (parent.audioService.isPaused()) {
							parent.audioCacheService.setStatus(path, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			}
		}
		else {
			// Without an audio service only expiry is handled; playback states are left as they
			// are.
			final int size = parent.playlist.size();
			// The same expiry rule as the branch above, applied without any playback comparison.
			for (int i = 0; i < size; ++i) {
				if (isCancelled()) break;
				AudioItem item = parent.playlist.getItem(i);
				if (item != null) {
					String path = item.getUri();
					if (parent.audioCacheService.hasItem(path)) {
						CacheItem ci = parent.audioCacheService.getItem(path);
						if (ci.isFlagged() && (!extReady || !parent.isCached(path))) {
							parent.audioCacheService.setItemFlag(path, false);
							changed = true;
						}
						// Not looking at the extended item state here
					}
				}
			}
		}
		return changed;
	}

	@Override
	protected final void onPostExecute(Boolean b) {
		// Runs on the UI thread, and only when the pass changed something and was not cancelled.
		if (!isCancelled() && b) {
			// The adapter must extend BaseAdapter, or this cast throws.
			BaseAdapter adapter = (BaseAdapter)parent.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * A cancelled run skips onPostExecute, so the list is not redrawn even if flags were already
	 * changed.
	 */
	@Override
	protected final void onCancelled() {
	}
}
