/*
 * Background pass that matches the cache entries of the Radio89322 playlist against storage and
 * the playback service, returning whether anything changed. Every item with a cache entry loses
 * its cached flag when media is not ready or isCachedFile rejects its key. When audioService is
 * set, stale PLAYING or STREAMING entries become STOPPED, QUEUED remote items start downloading
 * and the current item gets its live state. onPostExecute notifies the list adapter only for a
 * true result on an uncancelled task. The radio field has to be assigned before execute, since it
 * is dereferenced without a check.
 */
package com.mivorio.dev491009.app450293;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioStationSyncTask extends AsyncTask {
    Radio89322 radio;

    @Override
    protected final Object doInBackground(Object[] pParams) {
        boolean cacheChanged = false;
        if ((radio.playlist != null) && (radio.audioCacheService != null)) {
            boolean mediaReady = FileUtils.isExternalStorageReady();
            boolean storageReady = FileUtils.isExternalStorageMounted();
            // Verify status on cached items
            if (radio.audioService != null) {
                Playlist serviceList = radio.audioService.getPlaylist();
                boolean sameList = radio.playlist.matches(serviceList);
                // For a different service playlist, AudioItem.empty() is used as the current item;
                // together with the sameList checks below, no item is then treated as active.
                AudioItem currentItem = sameList ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();

                for (int i = 0; i < count; i++) {
                    // A cancel stops the loop at the next item; entries already updated keep their
                    // new values.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean active = item.matches(currentItem);
                        // If the item has been removed or is no longer available, remove from cache
                        if (radio.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            // Clears the cached flag when media is not ready or isCachedFile
                            // rejects the key.
                            if (cacheItem.isFlagged() && !(mediaReady && radio.isCachedFile(key))) {
                                radio.audioCacheService.setItemFlag(key, false);
                                cacheChanged = true;
                            }
                            // Verify cache item status
                            CacheState cacheState = cacheItem.getState();
                            // With storage unmounted or a non-QUEUED state, only stale PLAYING or
                            // STREAMING entries change, becoming STOPPED unless they are the
                            // service's current item in this same list. Example: a PLAYING entry
                            // after the user switched stations has active false and is stopped.
                            if (!storageReady || cacheState != CacheState.QUEUED) {
                                if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && !(sameList && active)) {
                                    radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    cacheChanged = true;
                                }
                            } else {
                                // Local or non-cacheable items are never queued for download.
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    radio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            }
                        }
                        // Applies even to items with no cache entry. A service that is neither
                        // playing nor paused leaves the status unchanged.
                        if (sameList && active) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                } else {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                }
                                cacheChanged = true;
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                cacheChanged = true;
                            }
                        }
                    }
                }
            } else {
                // No audio service means no play state to compare, so only the cached flags are
                // checked.
                int count = radio.playlist.size();

                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        // If the item has been removed or is no longer available, remove from cache
                        if (radio.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            if (cacheItem.isFlagged() && !(mediaReady && radio.isCachedFile(key))) {
                                radio.audioCacheService.setItemFlag(key, false);
                                cacheChanged = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed because the task's result type is Object.
        return new Boolean(cacheChanged);
    }

    @Override
    protected final void onCancelled() {

    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean cacheChanged = (Boolean) result;
        // The adapter is notified only when a change was recorded, which avoids needless list
        // redraws.
        if (!isCancelled() && cacheChanged) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
