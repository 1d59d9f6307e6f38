/*
 * Reconciles the cache service's per-item records with the playlist on a background thread, then
 * refreshes the list if anything changed. Without an audio service it only unflags entries that
 * local storage no longer backs. With a service it also starts downloads for queued items, stops
 * stale playing or streaming marks, and sets the current item's status from the player state.
 * doInBackground returns a Boolean that onPostExecute reads to decide on notifyDataSetChanged.
 * radio must be assigned before execute, because the constructor leaves it null.
 */
package com.mivorio.dev491009.app450293;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio89323CacheSyncTask extends AsyncTask
{

    /**
     * Assigned by whoever creates the task. It is read on the worker thread and again in
     * onPostExecute on the UI thread.
     */
    Radio89323 radio;

    Radio89323CacheSyncTask()
    {
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        // With no playlist or no cache service there is nothing to reconcile, and false skips the
        // list refresh.
        if (radio.playlist == null || radio.audioCacheService == null)
        {
            return new Boolean(false);
        }
        // Storage state is read once per run, so a change during the loop is only seen on the next
        // run.
        boolean storageAvailable = FileUtils.isExternalStorageReady();
        boolean storageWritable = FileUtils.isExternalStorageMounted();
        boolean changed = false;
        if (radio.audioService == null)
        {
            int count = radio.playlist.size();
            // Cancellation is checked before each item, which stops the loop between items;
            // updates already made stay made.
            for (int i = 0; i < count && !isCancelled(); i++)
            {
                AudioItem item = radio.playlist.getItem(i);
                if (item != null)
                {
                    String itemKey = item.getUri();
                    if (radio.audioCacheService.hasItem(itemKey))
                    {
                        // A cached entry is unmarked when storage is not ready or isCachedLocally
                        // fails for its URL.
                        if (radio.audioCacheService.getItem(itemKey).isFlagged() && !(storageAvailable && radio.isCachedLocally(itemKey)))
                        {
                            radio.audioCacheService.setItemFlag(itemKey, false);
                            changed = true;
                        }
                    }
                }
            }

        } else
        {
            // If the service is on another playlist, current is the empty item. No item then
            // counts as current, and any playing or streaming mark in this list is set to stopped.
            boolean serviceMatches = radio.playlist.matches(radio.audioService.getPlaylist());
            AudioItem current = serviceMatches ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = radio.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++)
            {
                AudioItem item = radio.playlist.getItem(i);
                if (item != null)
                {
                    String itemKey = item.getUri();
                    boolean sameItem = item.matches(current);

                    if (radio.audioCacheService.hasItem(itemKey))
                    {
                        CacheItem cacheItem = radio.audioCacheService.getItem(itemKey);
                        if (cacheItem.isFlagged() && !(storageAvailable && radio.isCachedLocally(itemKey)))
                        {
                            radio.audioCacheService.setItemFlag(itemKey, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // A download starts only for a queued item when storage is mounted, the
                        // item is cacheable and its source is not local.
                        if (storageWritable && state == CacheState.QUEUED)
                        {
                            if (item.isCacheable() && !item.getSource().isLocal())
                            {
                                radio.audioCacheService.startDownload(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
                        {
                            if (!serviceMatches || !sameItem)
                            {
                                radio.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // Only the item the service is on gets a live status. If that item is neither
                    // playing nor paused, it keeps whatever status it had.
                    if (!serviceMatches || !sameItem)
                    {
                        // not the item the service is currently on
                    } else if (radio.audioService.isPlaying())
                    {
                        if (radio.audioService.isStreaming())
                        {
                            // The status is written and changed is set on every pass, even when
                            // the value is unchanged, so a playing item refreshes the list each
                            // run.
                            radio.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
                            changed = true;
                        } else
                        {
                            radio.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (radio.audioService.isPaused())
                    {
                        radio.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // A cancelled task skips the refresh even when records were changed.
        if (!isCancelled() && result.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
