/*
 * Reconciles the cache service's records with Radio89312's playlist and playback state on a
 * background thread. doInBackground walks the playlist in order. It clears flags on tracks that
 * are no longer cached or whose storage is not ready, restarts downloads for queued tracks, stops
 * stale playing states and copies the live service state onto the current entry. Its Boolean
 * result goes to onPostExecute, which redraws the list on the UI thread when something changed.
 */
package com.mivorio.dev491009.app450293;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings cache flags and states in line with the playlist and the playback service, away from the
 * UI thread. It returns true when anything changed so that the list redraws.
 */
final class Radio89312CacheRefreshTask extends AsyncTask
{
    /**
     * Must be set before execute, because doInBackground reads it without a null check.
     */
    Radio89312 radio;

    @Override
    protected final Object doInBackground(final Object[] array) {
        // Stays false unless a flag or status is written; a restarted download does not set it.
        boolean changed;
        // Both the playlist and the cache service are needed; if either is missing, the result is
        // false and nothing is touched.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            // Storage is checked once before the walk, so every entry is judged against the same
            // values.
            final boolean externalStorageReady = FileUtils.isExternalStorageReady();
            final boolean externalStorageMounted = FileUtils.isExternalStorageMounted();
            if (this.radio.audioService != null) {
                // samePlaylist decides whether any entry can count as current.
                final boolean samePlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                // The current item is taken only when the service plays this same playlist.
                // Otherwise AudioItem.empty() is used for the comparison.
                final AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                // count is read once, so entries added during the walk are not visited.
                final int count = this.radio.playlist.size();
                changed = false;
                // Cancellation is checked on every pass, so a cancelled task stops partway through
                // the list.
                for (int n = 0; n < count && !this.isCancelled(); n++) {
                    final AudioItem entry = this.radio.playlist.getItem(n);
                    if (entry != null) {
                        // The entry's URI is the key for every cache service call below.
                        final String key = entry.getUri();
                        // When the playlists differ, currentItem is AudioItem.empty() and the
                        // checks below also require samePlaylist, so no entry counts as current.
                        final boolean isCurrent = entry.matches(currentItem);
                        if (this.radio.audioCacheService.hasItem(key)) {
                            // getItem is called only after hasItem confirmed the key.
                            final CacheItem item = this.radio.audioCacheService.getItem(key);
                            // The flag is cleared unless storage is ready and the item is still in
                            // use.
                            if (item.isFlagged() && !(externalStorageReady && this.radio.isTrackCached(key))) {
                                this.radio.audioCacheService.setItemFlag(key, false);
                                changed = true;
                            }
                            final CacheState state = item.getState();
                            // A queued item restarts caching only when storage is mounted and its
                            // download is unfinished. This does not mark the list as changed.
                            if (externalStorageMounted && state == CacheState.QUEUED) {
                                if (entry.isCacheable() && !this.radio.audioCacheService.isCached(key)) {
                                    this.radio.audioCacheService.startDownload(entry.getUri(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                // An entry that is not current cannot still be playing or
                                // streaming, so it is set to STOPPED.
                                this.radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current entry copies the service state: streaming, playing or
                        // paused. Any other service state leaves its status as it is.
                        if (samePlaylist && isCurrent) {
                            // This runs even when the cache service has no record for the key, and
                            // while the service plays or is paused it sets changed on every run,
                            // so the list redraws each time.
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without a playback service, only stale flags are cleared.
                final int count = this.radio.playlist.size();
                changed = false;
                for (int n = 0; n < count && !this.isCancelled(); n++) {
                    final AudioItem entry = this.radio.playlist.getItem(n);
                    if (entry != null) {
                        final String key = entry.getUri();
                        // hasItem comes first in the condition, so getItem is never called for an
                        // unknown key.
                        if (this.radio.audioCacheService.hasItem(key) && this.radio.audioCacheService.getItem(key).isFlagged()
                                && !(externalStorageReady && this.radio.isTrackCached(key))) {
                            this.radio.audioCacheService.setItemFlag(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else {
            if (this.radio.playlist != null) {
                AudioCacheService service = this.radio.audioCacheService;
            }
            // Missing playlist or cache service gives no change and no redraw.
            changed = false;
        }
        // Boxed because the raw AsyncTask passes its result to onPostExecute as an Object.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object o) {
        // doInBackground always returns a non-null Boolean, so the unboxing below does not fail.
        final Boolean b = (Boolean)o;
        if (!this.isCancelled() && b) {
            // Redraws the whole list once per run, not once per changed entry; a null adapter is
            // skipped.
            final BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
