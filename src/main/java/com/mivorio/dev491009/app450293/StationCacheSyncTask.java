/*
 * Runs a background pass that reconciles the cache entries of Radio89330's playlist with storage
 * and the audio service. When anything changed, it then refreshes the list on the main thread.
 * Flags are cleared for items not confirmed in local storage. With a bound service, playing or
 * streaming entries that aren't the service's current item are stopped, and the current item's
 * entry takes the live state.
 */
package com.mivorio.dev491009.app450293;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class StationCacheSyncTask extends AsyncTask
{
    /**
     * There is no constructor to set this field. Assign it before execute, since doInBackground
     * reads it first thing.
     */
    Radio89330 radio;

    @Override
    protected final Object doInBackground(final Object[] params)
    {
        boolean changed = false;
        // Both nested branches return false, so a missing playlist or cache service always yields
        // no change.
        if(radio.playlist == null || radio.cacheService == null) {
            if(radio.playlist != null) {
                if(radio.cacheService == null) {
                	changed = false;
                    return new Boolean(changed);
                }
            }
            changed = false;
            return new Boolean(changed);
        }
        
        final boolean storageReady = FileUtils.isExternalStorageReady();
        final boolean storageMounted = FileUtils.isExternalStorageMounted();
        
        if(radio.audioService == null) {
            final int count = radio.playlist.size();
            for (int index = 0; index < count && !isCancelled(); index++) {
                final AudioItem item = radio.playlist.getItem(index);
                if (item != null) {
                    final String key = item.getUri();
                    // Example: a flagged entry with storage ready but isCached false is unflagged.
                    // With storage not ready, it is unflagged whatever isCached says.
                    if (radio.cacheService.hasItem(key) && radio.cacheService.getItem(key).isFlagged() && (!storageReady || !radio.isCached(key))) {
                        radio.cacheService.setItemFlag(key, false);
                        changed = true;
                    }
                }
            }
            return new Boolean(changed);
        }

        // When the service holds a different playlist, currentItem is the empty item. The
        // samePlaylist checks then stop every playing or streaming entry without setting any live
        // state.
        final boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
        AudioItem currentItem;
        if(samePlaylist) {
            currentItem = radio.audioService.getCurrentItem();
        } else {
        	currentItem = AudioItem.empty();
        }
        final int count = radio.playlist.size();
        int index = 0;
        // isCancelled is checked before each item, so cancelling ends the pass early and keeps the
        // changes already made.
        while(index < count && !isCancelled()) {
            final AudioItem item = radio.playlist.getItem(index);
            if(item != null) {
                final String key = item.getUri();
                final boolean isCurrent = item.matches(currentItem);
                if(radio.cacheService.hasItem(key)) {
                    final CacheItem cacheItem = radio.cacheService.getItem(key);
                    if(cacheItem.isFlagged() && (!storageReady || !radio.isCached(key))) {
                        radio.cacheService.setItemFlag(key, false);
                        changed = true;
                    }
                    final CacheState state = cacheItem.getState();
                    // On mounted storage, queued remote items that need a download have it started
                    // again. This does not count as a change.
                    if(storageMounted && state == CacheState.QUEUED) {
                        if(item.isCacheable() && !item.getSource().isLocal()) {
                            radio.cacheService.startDownload(item.getUri(), false, false);
                        }
                    } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        radio.cacheService.setStatus(key, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // This runs even when the cache has no entry for key, and setStatus is still
                // called for it.
                if(samePlaylist && isCurrent) {
                    // A paused service gives PAUSED; other states leave the entry as set above.
                    // Any marking counts as a change, so the list is refreshed on every pass while
                    // playing.
                    if(radio.audioService.isPlaying()) {
                        if(radio.audioService.isStreaming()) {
                            radio.cacheService.setStatus(key, CacheState.STREAMING);
                            changed = true;
                        } else {
                            radio.cacheService.setStatus(key, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if(radio.audioService.isPaused()) {
                        radio.cacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
            index += 1;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(final Object result)
    {
        final Boolean changed = (Boolean)result;
        // A cancelled or unchanged result does nothing; otherwise the adapter, if present,
        // redraws.
        if(isCancelled() || !changed.booleanValue()) {
        	return;
        }
        final BaseAdapter adapter = ((BaseAdapter)radio.getListAdapter());
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
