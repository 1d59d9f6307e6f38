/*
 * Runs off the UI thread to reconcile each playlist item's entry in the cache service with storage
 * and with the audio service's playback. The activity field must be set before execute, since
 * doInBackground dereferences it at once. The pass clears flags on entries whose file is no longer
 * usable, marks playing or streaming entries that are not current as STOPPED, and writes the
 * current item's live state. onPostExecute then redraws the list on the UI thread only when the
 * pass reported a change.
 */
package com.mivorio.dev491009.app450293;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache flags and states in line with the playlist and the player. It
 * returns whether anything changed, so the list redraws only then.
 */
final class Radio89329CacheSyncTask extends AsyncTask {
    /**
     * Set by the creator after construction; the no-argument constructor leaves it null.
     */
    Radio89329 activity;

    Radio89329CacheSyncTask() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed;
        // With no playlist or no cache service nothing is touched and the result is false.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.audioCacheService;
            }
            changed = false;
        } else {
            // Storage state is sampled once per pass, so every item in the loop is judged against
            // the same readings.
            boolean isExternalStorageReady = FileUtils.isExternalStorageReady();
            boolean isExternalStorageMounted = FileUtils.isExternalStorageMounted();
            if (this.activity.audioService != null) {
                // samePlaylist gates every state write for the current item further down.
                boolean samePlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                // When the service holds another playlist, its current item is not used; an empty
                // item is compared instead.
                AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;
                // isCancelled is checked on every step so a cancelled task stops early. Null items
                // are skipped.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        // The item's URI is the key for every cache-service call on this item.
                        String key = item.getUri();
                        boolean isCurrent = item.matches(currentItem);
                        if (this.activity.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                            // The flag is cleared when storage is not ready or the item is no
                            // longer active.
                            if (cacheItem.isFlagged() && !(isExternalStorageReady && this.activity.isCachedFileAvailable(key))) {
                                this.activity.audioCacheService.setItemFlag(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued item on mounted storage stays queued, and its flags are
                            // reset if it is cacheable and incomplete. Otherwise a playing or
                            // streaming item that is not the service's current one becomes
                            // STOPPED.
                            if (!isExternalStorageMounted || state != CacheState.QUEUED) {
                                // Example: the service is on another playlist and the entry is
                                // PLAYING, so samePlaylist is false and the entry becomes STOPPED.
                                // On the same playlist, a current PLAYING entry is left here and
                                // rewritten below.
                                if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                    this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            } else if (item.isCacheable() && !this.activity.audioCacheService.isCached(key)) {
                                // This branch does not set changed, so clearing this flag alone
                                // does not redraw the list.
                                this.activity.audioCacheService.setItemFlag(item.getUri(), false);
                            }
                        }
                        // Runs even when the item has no cache entry. Paused maps to PAUSED, and
                        // any other player state leaves the entry alone.
                        if (samePlaylist && isCurrent) {
                            // Every write here sets changed even when the state was already the
                            // same. A playing or paused current item therefore makes every pass
                            // redraw the list.
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without the player service only stale flags are cleared; states are not changed.
                changed = false;
                // Uses the same URI keying and per-item cancellation check as the loop above.
                int count = this.activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.activity.audioCacheService.hasItem(key) && this.activity.audioCacheService.getItem(key).isFlagged() && !(isExternalStorageReady && this.activity.isCachedFileAvailable(key))) {
                            this.activity.audioCacheService.setItemFlag(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // Boxed because the untyped AsyncTask returns an Object.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast holds because doInBackground always returns a Boolean, never null.
        Boolean changed = (Boolean) result;
        // The redraw is skipped when the task was cancelled or nothing changed, and also when
        // there is no adapter.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
