/*
 * Background pass over the activity's playlist that brings each cache entry in line with storage
 * and player state. For every item, doInBackground drops cached flags that storage no longer
 * backs, starts queued downloads, stops play states that are out of date and copies the current
 * item's state from the player. Without a player service it checks only the flags. onPostExecute
 * then redraws the list on the UI thread when anything changed. The task reads the activity's
 * fields directly, so radio must be set before execute is called.
 */
package com.mivorio.dev491009.app450293;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries with the playlist and player state off the UI thread. Returns true if
 * any entry changed, so the list is redrawn.
 */
final class Radio89314CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * No constructor sets this field. It must be assigned before execute, or doInBackground throws
     * NullPointerException.
     */
    Radio89314 radio;

    @Override
    protected final Boolean doInBackground(Void[] params) {
        // Becomes true on the first changed entry and stays true. This value is the task's result.
        boolean response1 = false;
        // With no playlist or no cache service, nothing is checked and false is returned.
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist != null) {
                AudioCacheService audioService = radio.audioCacheService;
            }
            return new Boolean(response1);
        } else {
            // Storage state is read once, so a change during the scan goes unseen.
            boolean externalStorageReady = FileUtils.isExternalStorageReady();
            boolean externalStorageMounted = FileUtils.isExternalStorageMounted();
            if (radio.audioService != null) {
                // The current item counts only when the service plays this same playlist;
                // otherwise AudioItem.empty() stands in.
                boolean isPlayingList = radio.playlist.matches(radio.audioService.getPlaylist());
                // Example: if the service plays a different playlist, isPlayingList is false and
                // playingItem is the empty item, so every PLAYING or STREAMING entry in this list
                // is set to STOPPED below.
                AudioItem playingItem = isPlayingList ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int listSize = radio.playlist.size();
                response1 = false;

                for(int index = 0; index < listSize; ++index) {
                    // Checked once per item. A cancelled run returns what it found so far, and
                    // onPostExecute discards it.
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String trackId = item.getUri();
                        boolean isPlaying = item.matches(playingItem);
                        if (radio.audioCacheService.hasItem(trackId)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(trackId);
                            // A cached flag is dropped when storage is not ready or isCached
                            // rejects the id.
                            if (cacheItem.isFlagged() && !(externalStorageReady && radio.isCached(trackId))) {
                                radio.audioCacheService.setItemFlag(trackId, false);
                                response1 = true;
                            }

                            CacheState cacheState = cacheItem.getState();
                            // Queued downloads start only with storage mounted, and only for
                            // cacheable, non-local items.
                            if (externalStorageMounted && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    radio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isPlayingList || !isPlaying)) {
                                // PAUSED entries are not handled here, so a pause left on another
                                // item survives the pass.
                                radio.audioCacheService.setStatus(trackId, CacheState.STOPPED);
                                response1 = true;
                            }
                        }

                        // The current item's state is set from the player even without a cache
                        // entry; a player neither playing nor paused leaves it as is.
                        if (isPlayingList && isPlaying) {
                            // Streaming is tested only inside isPlaying, so a paused stream gets
                            // PAUSED, not STREAMING.
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(trackId, CacheState.STREAMING);
                                    response1 = true;
                                } else {
                                    radio.audioCacheService.setStatus(trackId, CacheState.PLAYING);
                                    response1 = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(trackId, CacheState.PAUSED);
                                response1 = true;
                            }
                        }
                    }
                }
            } else {
                // Without the player service only cached flags are checked, and play states stay
                // untouched.
                int listSize = radio.playlist.size();
                response1 = false;

                for(int index = 0; index < listSize; ++index) {
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String itemId = item.getUri();
                        if (radio.audioCacheService.hasItem(itemId)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
                            if (cacheItem.isFlagged() && !(externalStorageReady && radio.isCached(itemId))) {
                                radio.audioCacheService.setItemFlag(itemId, false);
                                response1 = true;
                            }
                        }
                    }
                }
            }

            return new Boolean(response1);
        }
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Boolean response) {
        // The list is redrawn only for an uncancelled run that changed something.
        if (!isCancelled() && response) {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            // A null adapter skips the redraw, but the entry changes still stand.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
