/*
 * Runs in the background to bring the cache entry of each playlist item in line with storage and
 * playback, and returns whether the list needs redrawing. doInBackground reads the activity's
 * playlist, cache service and audio service. It clears flags on entries that are no longer cached,
 * restarts queued downloads, and sets the PLAYING, STREAMING, PAUSED or STOPPED state.
 * onPostExecute then runs on the UI thread and notifies the list adapter only when something
 * changed. radio must be assigned before execute().
 */
package com.mivorio.dev491009.app450293;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Read without a null check in both callbacks, so it has to be set before the task starts.
	 */
	Radio89309 radio;

	@Override
	protected final Boolean doInBackground(final Void... aaiParams) {
		boolean bAdapterDirty = false;
		final boolean bStorageAvailable;
		final boolean bStorageActive;

		// Without a playlist or a cache service, nothing is touched and the result is false.
		if ((radio.playlist != null) && (radio.cacheService != null)) {

			// Both storage checks are read once per run, so a change in storage partway through a
			// run is not seen until the next run.
			bStorageAvailable = FileUtils.isExternalStorageReady();
			bStorageActive = FileUtils.isExternalStorageMounted();
			if (radio.audioService != null) {
				final boolean bPlaylistMatches;
				final AudioItem audioCurrent;

				// When the service plays another playlist, the current item is AudioItem.empty().
				// The reset branch below also tests !bPlaylistMatches, so every PLAYING or
				// STREAMING entry in this list becomes STOPPED.
				bPlaylistMatches = radio.playlist.matches(radio.audioService.getPlaylist());
				if (bPlaylistMatches) {
					audioCurrent = radio.audioService.getCurrentItem();
				} else {
					audioCurrent = AudioItem.empty();
				}

				final int iCount = radio.playlist.size();
				// Cancellation is checked before each item, so a cancelled run stops partway and
				// leaves the later entries as they were.
				for (int iLoop = 0; (iLoop < iCount) && !isCancelled(); ++iLoop) {
					final AudioItem audioCur;

					audioCur = radio.playlist.getItem(iLoop);
					if (audioCur != null) {
						final String szKey;
						final boolean bItemMatches;
						final CacheItem cacheItem;

						szKey = audioCur.getUri();
						bItemMatches = audioCur.matches(audioCurrent);

						if (radio.cacheService.hasItem(szKey)) {
							cacheItem = radio.cacheService.getItem(szKey);
							if (cacheItem.isFlagged()) {
								// A flagged entry is unflagged when storage is not ready or the
								// activity no longer reports the uri as cached.
								if (!bStorageAvailable || !radio.isCached(szKey)) {
									radio.cacheService.setItemFlag(szKey, false);
									bAdapterDirty = true;
								}
							}

							final CacheState cacheState;

							cacheState = cacheItem.getState();
							// Queued items that are cacheable but not fully downloaded have their
							// download started again. This does not mark the adapter dirty.
							if (bStorageActive && (cacheState == CacheState.QUEUED)) {
								if (audioCur.isCacheable()
										&& !radio.cacheService.isCached(szKey)) {
									radio.cacheService
											.startDownload(audioCur.getUri(), false, false);
								}
							} else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
									&& (!bPlaylistMatches || !bItemMatches)) {
								// Only entries that are not the service's current item are reset
								// here, so the current item keeps or gets its live state below.
								radio.cacheService.setStatus(szKey, CacheState.STOPPED);
								bAdapterDirty = true;
							}
						}

						// The status is written again on every run while something plays or is
						// paused, so in that case the adapter is always marked dirty.
						if (bPlaylistMatches && bItemMatches) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.cacheService.setStatus(szKey, CacheState.STREAMING);
									bAdapterDirty = true;
								} else {
									radio.cacheService.setStatus(szKey, CacheState.PLAYING);
									bAdapterDirty = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.cacheService.setStatus(szKey, CacheState.PAUSED);
								bAdapterDirty = true;
							}
						}
					}
				}
			} else {
				// With no audio service bound, only the flag check runs and playback states are
				// left unchanged.
				final int iCount = radio.playlist.size();
				for (int iLoop = 0; (iLoop < iCount) && !isCancelled(); ++iLoop) {
					final AudioItem audioCur;

					audioCur = radio.playlist.getItem(iLoop);
					if (audioCur != null) {
						final String szKey;

						szKey = audioCur.getUri();
						if (radio.cacheService.hasItem(szKey)) {
							if (radio.cacheService.getItem(szKey).isFlagged()) {
								if (!bStorageAvailable || !radio.isCached(szKey)) {
									radio.cacheService.setItemFlag(szKey, false);
									bAdapterDirty = true;
								}
							}
						}
					}
				}
			}
		}

		return new Boolean(bAdapterDirty);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(final Boolean bAdapterDirty) {
		// A cancelled run never redraws, even if it changed entries before it stopped.
		if (!isCancelled() && bAdapterDirty) {
			final BaseAdapter adapter;

			adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
