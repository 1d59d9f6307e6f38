/*
 * Reconciles cached track entries with the playlist on a background thread and redraws the list
 * when anything was written. For every playlist item with a cache entry it drops pins whose file
 * is not available and restarts queued downloads. Entries left as playing or streaming become
 * stopped unless they are the current item, and the current item then gets the service's live
 * state. Without an audio service, only pins are checked.
 */
package com.mivorio.dev491009.app450293;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache service's pin flags and per-item states in line with the playlist and the audio
 * service. The result is true when any write was made, and the list is then redrawn. radio must be
 * assigned before execute().
 */
final class Radio89326CacheRefreshTask extends AsyncTask {
    /**
     * The activity whose playlist, services and list adapter are read. No code here assigns it.
     */
    Radio89326 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean found = false;

        // Without a playlist or a cache service, nothing is written and false is returned.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Both storage checks are read once per run, so a change during the loop is only seen
            // on the next run.
            boolean externalReady = FileUtils.isExternalStorageReady();
            boolean externalMounted = FileUtils.isExternalStorageMounted();
            int count;
            AudioItem playing;
            if (radio.audioService != null) {
                // If the service is playing another playlist, the empty item stands in as current,
                // so no entry matches.
                boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                if (samePlaylist) {
                    playing = radio.audioService.getCurrentItem();
                } else {
                    playing = AudioItem.empty();
                }
                count = radio.playlist.size();
                // Cancellation is checked between items, so a cancelled run stops partway and its
                // writes so far remain.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        // The match is computed even for items without a cache record, because the
                        // current-item update below does not require one.
                        boolean isCurrent = item.matches(playing);
                        if (radio.audioCacheService.hasItem(key)) {
                            CacheItem ci = radio.audioCacheService.getItem(key);
                            // A pinned entry keeps its pin only while external storage is ready
                            // and its cached file exists. Otherwise the flag is cleared.
                            if (ci.isFlagged()) {
                                boolean nowPlaying = false;
                                // Example: a pinned entry while storage is ready but isTrackCached
                                // returns false is unpinned, and found becomes true.
                                if (externalReady && radio.isTrackCached(key)) {
                                    nowPlaying = true;
                                }
                                if (!nowPlaying) {
                                    radio.audioCacheService.setItemFlag(key, false);
                                    found = true;
                                }
                            }
                            CacheState state = ci.getState();
                            // A queued item that is still cacheable and not yet cached has its
                            // download started again. This applies only while external storage is
                            // mounted.
                            if (externalMounted && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !radio.audioCacheService.isCached(key)) {
                                    // Starting a download does not set found, so restarting
                                    // downloads alone never causes a redraw.
                                    radio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Example: the service plays another playlist, so samePlaylist is
                                // false and every playing or streaming entry here is set to
                                // stopped.
                                if (!samePlaylist || !isCurrent) {
                                    radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    found = true;
                                }
                            }
                        }
                        // This runs after the reset above, so the current item always ends with
                        // the service's live state. A stopped service leaves it unchanged.
                        if (samePlaylist && isCurrent) {
                            // Streaming takes precedence when the service reports both playing and
                            // streaming.
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    found = true;
                                } else {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    found = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                found = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service, only the pin pass runs and states are left alone.
                count = radio.playlist.size();
                // This loop repeats only the pin check of the branch above.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (radio.audioCacheService.hasItem(key)) {
                            CacheItem ci = radio.audioCacheService.getItem(key);
                            if (ci.isFlagged()) {
                                boolean nowPlaying = false;
                                if (externalReady && radio.isTrackCached(key)) {
                                    nowPlaying = true;
                                }
                                if (!nowPlaying) {
                                    radio.audioCacheService.setItemFlag(key, false);
                                    found = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // found records that a write happened, even if the written value was already stored.
        return new Boolean(found);
    }

    /**
     * A cancelled run discards its result and the list is not refreshed.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast relies on doInBackground always returning a Boolean, which every path does.
        Boolean modified = (Boolean) result;
        // Redraws only for an uncancelled run that changed something.
        if (!isCancelled() && modified.booleanValue()) {
            // The adapter must be a BaseAdapter or the cast throws. A missing adapter simply skips
            // the redraw.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
