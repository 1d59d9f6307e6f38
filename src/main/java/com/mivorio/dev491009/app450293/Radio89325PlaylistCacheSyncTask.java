/*
 * Worker-thread pass over a Radio89325 playlist that brings each item's cache entry in line with
 * storage and with what the audio service is doing. The Boolean returned by doInBackground says
 * whether any entry was changed. onPostExecute uses it on the UI thread to call
 * notifyDataSetChanged, but only if the task was not cancelled. The radio field is not set by the
 * constructor and must be filled in before the task starts.
 */
package com.mivorio.dev491009.app450293;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Referenced classes of package com.mivorio.dev491009.app450293:
//            Radio89325

final class Radio89325PlaylistCacheSyncTask extends AsyncTask
{

    Radio89325PlaylistCacheSyncTask()
    {
    }

    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        // With no playlist or no cache service the task reports no change.
        if (radio.playlist == null || radio.cacheService == null)
        {
            if (radio.playlist != null)
            {
                AudioCacheService cacheService = radio.cacheService;
            }
            changed = false;
        } else
        {
            // Both storage checks are taken once per run, not once per item, so every entry is
            // judged against the same snapshot.
            boolean storageAvailable = FileUtils.isExternalStorageReady();
            boolean storageWritable = FileUtils.isExternalStorageMounted();
            if (radio.audioService != null)
            {
                AudioItem currentItem;
                // When the service is playing a different playlist, currentItem becomes
                // AudioItem.empty(), and each entry's match is tested against that.
                boolean inCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                if (inCurrentPlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int j = radio.playlist.size();
                changed = false;
                int i = 0;
                // The loop stops at the first cancellation check that succeeds; entries updated
                // before that point stay updated.
                while (i < j && !isCancelled()) 
                {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null)
                    {
                        String id = item.getUri();
                        boolean isCurrentItem = item.matches(currentItem);
                        if (radio.cacheService.hasItem(id))
                        {
                            CacheItem cacheItem = radio.cacheService.getItem(id);
                            // The cached flag is dropped when storage is unavailable or
                            // the cached file for this id is missing.
                            if (cacheItem.isFlagged() && (!storageAvailable || !Radio89325.isTrackCached(radio, id)))
                            {
                                radio.cacheService.setItemFlag(id, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Queued entries have their download started again while storage is
                            // writable, but only for cacheable, non-local items; this does not mark
                            // the list changed.
                            if (storageWritable && state == CacheState.QUEUED)
                            {
                                if (item.isCacheable() && !item.getSource().isLocal())
                                    radio.cacheService.startDownload(item.getUri(), false, false);
                            } else
                            if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!inCurrentPlaylist || !isCurrentItem))
                            {
                                // Entries left as PLAYING or STREAMING that the service is not
                                // currently on are moved to STOPPED.
                                radio.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs whether or not the current item has a cache entry. A playing
                        // service sets STREAMING or PLAYING and a paused one sets PAUSED, each
                        // marking the list changed. A playing service therefore causes an adapter
                        // refresh on every run.
                        if (inCurrentPlaylist && isCurrentItem)
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.cacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.cacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (radio.audioService.isPaused())
                            {
                                radio.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                    i++;
                }
            } else
            {
                // No audio service is bound, so only cached flags are checked; no statuses change
                // and no downloads start.
                int k = radio.playlist.size();
                changed = false;
                int l = 0;
                while (l < k && !isCancelled()) 
                {
                    AudioItem item = radio.playlist.getItem(l);
                    if (item != null)
                    {
                        String id = item.getUri();
                        if (radio.cacheService.hasItem(id))
                        {
                            CacheItem cacheItem = radio.cacheService.getItem(id);
                            if (cacheItem.isFlagged() && (!storageAvailable || !Radio89325.isTrackCached(radio, id)))
                            {
                                radio.cacheService.setItemFlag(id, false);
                                changed = true;
                            }
                        }
                    }
                    l++;
                }
            }
        }
        return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // After a cancellation, changed entries do not trigger a refresh.
        if (!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Filled in by whoever creates the task; used by both doInBackground and onPostExecute.
     */
    Radio89325 radio;
}
