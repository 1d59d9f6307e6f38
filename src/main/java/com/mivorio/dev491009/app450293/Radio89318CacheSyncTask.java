/*
 * Reconciles each playlist item's cache entry with storage and the player, and reports through a
 * Boolean whether anything changed. Each item is checked in order: its cached flag against
 * radio.isTrackCached, a QUEUED state that may start a download, a PLAYING or STREAMING mark on an
 * item that is not current, and finally the current item's state from the player. Because the
 * queued and playing checks form one if-else chain, a QUEUED item never reaches the STOPPED reset.
 * Without an audio service, only the flag check runs.
 */
package com.mivorio.dev491009.app450293;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * radio must be assigned before execute, because doInBackground reads it without a null check. The
 * list is refreshed only in onPostExecute, on the UI thread.
 */
final class Radio89318CacheSyncTask extends AsyncTask<Object, Void, Object> {
    Radio89318 radio;

    // Brings the cache flags and play states of the playlist items in line with the stored files and the player.
    @Override
    protected final Object doInBackground(final Object... params) {
        // Set by every flag or state write. Download starts leave it false. It becomes the task's
        // result.
        boolean updateUi = false;

        if (radio.playlist != null && radio.cacheService != null) {
            // When storage cannot be used, no file check is made, so every item flagged cached
            // loses its flag.
            final boolean canUseStorage = FileUtils.isExternalStorageReady();
            // useCacheFiles gates only queued downloads. canUseStorage gates only the file check.
            final boolean useCacheFiles = FileUtils.isExternalStorageMounted();
            if (radio.audioService != null) {
                // Example: the service plays another playlist, so playlistMatch is false and
                // current becomes AudioItem.empty(). Every PLAYING or STREAMING item in this list
                // is then reset to STOPPED.
                final boolean playlistMatch = radio.playlist.matches(radio.audioService.getPlaylist());
                // When the service holds another playlist, items are compared with
                // AudioItem.empty() instead of the service's current item.
                final AudioItem current = playlistMatch ? radio.audioService.getCurrentItem() : AudioItem.empty();
                final int count = radio.playlist.size();
                for (int i = 0; i < count; i++) {
                    // Cancellation is checked once per item. Changes already made to the cache
                    // service are kept.
                    if (isCancelled()) {
                        break;
                    }

                    final AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        final String id = item.getUri();
                        // Decides, together with playlistMatch, whether this item gets its state
                        // from the player.
                        final boolean itemMatch = item.matches(current);
                        if (radio.cacheService.hasItem(id)) {
                            // Reached only for ids that hasItem accepted.
                            final CacheItem itemCache = radio.cacheService.getItem(id);
                            final boolean markedCached = itemCache.isFlagged();
                            if (markedCached) {
                                // isTrackCached runs only when storage is ready. A false result
                                // from it, or unready storage, clears the flag and asks for a
                                // redraw.
                                final boolean cacheFileExists = canUseStorage ? radio.isTrackCached(id) : false;
                                if (!cacheFileExists) {
                                    radio.cacheService.setItemFlag(id, false);
                                    updateUi = true;
                                }
                            }

                            // Taken from the CacheItem that was read before the flag write, so
                            // clearing the flag does not change which branch runs.
                            final CacheState itemCacheState = itemCache.getState();
                            // A queued item starts caching only when cache files are in use, the
                            // item is cacheable and its source is not local.
                            if (useCacheFiles && itemCacheState == CacheState.QUEUED) {
                                if (item.isCacheable()) {
                                    if (!item.getSource().isLocal()) {
                                        // Passes the item's URI, the same value as id. The QUEUED
                                        // state is not changed here, and updateUi is not set, so a
                                        // download start alone causes no redraw.
                                        radio.cacheService.startDownload(item.getUri(), false, false);
                                    }
                                }
                            } else if (itemCacheState == CacheState.PLAYING || itemCacheState == CacheState.STREAMING) {
                                // A playing or streaming mark on anything other than the service's
                                // current item is reset to STOPPED.
                                if (!playlistMatch || !itemMatch) {
                                    // Example: a STREAMING item whose URI is not the service's
                                    // current item becomes STOPPED.
                                    radio.cacheService.setStatus(id, CacheState.STOPPED);
                                    updateUi = true;
                                }
                            }
                        }

                        // The current item becomes STREAMING, PLAYING or PAUSED. If the player is
                        // in none of these states, the item keeps its old state. updateUi is set
                        // even when the state is unchanged, so the list redraws on every run while
                        // playing.
                        if (playlistMatch && itemMatch) {
                            // Also reached for current items that hasItem rejected, so setStatus
                            // can be called for an id the cache service did not hold.
                            if (radio.audioService.isPlaying()) {

                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setStatus(id, CacheState.STREAMING);
                                    updateUi = true;
                                } else {
                                    radio.cacheService.setStatus(id, CacheState.PLAYING);
                                    updateUi = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                // A player that is neither playing nor paused leaves the current
                                // item's state as it was.
                                radio.cacheService.setStatus(id, CacheState.PAUSED);
                                updateUi = true;
                            }
                        }
                    }
                }
            } else {
                // Without the audio service, only the cached flags are checked and play states are
                // left alone.
                final int count = radio.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }

                    final AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        final String id = item.getUri();
                        // hasItem is checked first, so getItem is called only for known ids.
                        if (radio.cacheService.hasItem(id) && radio.cacheService.getItem(id).isFlagged()) {
                            // Same flag rule as the main loop. Play states are not consulted.
                            final boolean cacheFileExists = canUseStorage ? radio.isTrackCached(id) : false;
                            if (!cacheFileExists) {
                                radio.cacheService.setItemFlag(id, false);
                                updateUi = true;
                            }
                        }
                    }
                }
            }
        }

        // Boxed so onPostExecute can cast it back.
        return new Boolean(updateUi);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // A cancelled task skips the redraw even when it changed entries before stopping.
        if (!isCancelled()) {
            final Boolean updateUi = (Boolean) result;
            // Unboxing cannot hit null here, because doInBackground always returns a Boolean.
            if (updateUi) {
                // A null adapter skips the redraw.
                final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
