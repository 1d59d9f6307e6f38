/*
 * Walks every row of radio.playlist on a background thread and updates the cache service's per-URL
 * flag and play state to match the player. onPostExecute then redraws the list on the UI thread if
 * any counted change happened. It reads radio.playlist, radio.audioCacheService and
 * radio.audioService, and calls radio.isFileCached for flagged entries. radio must be set before
 * execute, since it is dereferenced without a check.
 */
package com.mivorio.dev491009.app450293;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cache service's per-item flags and states into line with the
 * playlist and the player. It returns a Boolean that tells onPostExecute whether the list needs
 * redrawing.
 */
final class Radio89310CacheRefreshTask extends AsyncTask
{
    /**
     * params is ignored. Returns true only when at least one setItemFlag or setStatus call marked
     * changed.
     */
    protected final Object doInBackground(Object params[]) {
        boolean    changed;
        String    key;
        AudioItem    item, playlistItem;
        CacheItem    cacheItem;
        boolean    itemAdded, playlistMounted, playlistCurrent, itemCurrent;
        CacheState    cacheState;
        int    childCount;
        int    index;

        changed = false;
        // Both the playlist and the cache service are required. Without either, nothing is touched
        // and the result stays false.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            // itemAdded holds storage readiness and playlistMounted holds mount state. Both are
            // read once per pass, not once per item.
            itemAdded = FileUtils.isExternalStorageReady();
            playlistMounted = FileUtils.isExternalStorageMounted();

            // With a player, one pass handles both flags and play states; without one, the else
            // branch handles flags only.
            if (this.radio.audioService != null) {
                // The player's current item is used only when the service is playing this same
                // playlist. Otherwise an empty item is used, so no row counts as current.
                playlistCurrent = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                if (playlistCurrent) {
                    item = this.radio.audioService.getCurrentItem();
                }
                else {
                    item = AudioItem.empty();
                }

                childCount = this.radio.playlist.size();
                // Cancellation is checked before each item, so a cancelled pass stops early but
                // keeps the updates already made.
                for (index = 0; index < childCount && !isCancelled(); ++index) {
                    playlistItem = this.radio.playlist.getItem(index);
                    if (playlistItem != null) {
                        key = playlistItem.getUri();
                        // Computed before the cache lookup, because the current-row update below
                        // uses it even for URLs with no cache entry.
                        itemCurrent = playlistItem.matches(item);
                        if (this.radio.audioCacheService.hasItem(key)) {
                            cacheItem = this.radio.audioCacheService.getItem(key);
                            // A flag is cleared when storage is not ready or when the key is no
                            // longer active.
                            if (cacheItem.isFlagged() && (!itemAdded || !this.radio.isFileCached(key))) {
                                // Example: with isExternalStorageReady false, a flagged entry is
                                // cleared without calling isFileCached, because || stops at the
                                // first true term.
                                this.radio.audioCacheService.setItemFlag(key, false);
                                changed = true;
                            }

                            // The state comes from the cacheItem fetched before the flag change
                            // above.
                            cacheState = cacheItem.getState();
                            // QUEUED entries on mounted storage take the else branch. Any other
                            // entry marked PLAYING or STREAMING is stopped unless it is the
                            // current row of the current playlist.
                            if (!playlistMounted || cacheState != CacheState.QUEUED) {
                                // When storage is not mounted, a QUEUED entry also lands here and
                                // keeps QUEUED, since only PLAYING and STREAMING are rewritten.
                                if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) &&
                                    (!playlistCurrent || !itemCurrent)) {
                                    // A row left PLAYING from an earlier track or another playlist
                                    // gets STOPPED. The current row is excluded so it is not
                                    // stopped here and then set again below.
                                    this.radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            else if (playlistItem.isCacheable()) {
                                // A cacheable queued item whose source is unavailable has both
                                // flags cleared. This does not set changed.
                                if (!this.radio.audioCacheService.isCached(key)) {
                                    // Only the flag changes; the QUEUED state stays as it is.
                                    this.radio.audioCacheService.setItemFlag(playlistItem.getUri(), false);
                                }
                            }
                        }

                        // This runs whether or not the key is cached. The current row gets
                        // STREAMING, PLAYING or PAUSED from the live player; a stopped player
                        // leaves the stored state alone.
                        if (playlistCurrent && itemCurrent) {
                            // changed is set on every pass while the current row plays or is
                            // paused, even when the stored state already matches, so the list is
                            // redrawn after each such pass.
                            if (this.radio.audioService.isPlaying()) {
                                // STREAMING wins over PLAYING. Each service call is a fresh read,
                                // so the state written reflects the player at that moment.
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
                // With no audio service only flags are cleared, and play states are left as they
                // are.
                childCount = this.radio.playlist.size();
                // Same row walk and cancellation check as above; isFileCached is the only other
                // input.
                for (index = 0; index < childCount && !isCancelled(); ++index) {
                    playlistItem = this.radio.playlist.getItem(index);
                    if (playlistItem != null) {
                        key = playlistItem.getUri();
                        if (this.radio.audioCacheService.hasItem(key)) {
                            cacheItem = this.radio.audioCacheService.getItem(key);
                            if (cacheItem.isFlagged() && (!itemAdded || !this.radio.isFileCached(key))) {
                                this.radio.audioCacheService.setItemFlag(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        else if (this.radio.playlist != null || this.radio.audioCacheService == null) {
            changed = false;
        }
        return new Boolean(changed);
    }

    /**
     * Nothing is undone on cancel; updates already sent to the cache service stay.
     */
    protected final void onCancelled() {
    }

    /**
     * The list is redrawn only when the pass was not cancelled and reported a change. A missing
     * adapter is skipped.
     */
    protected final void onPostExecute(Object changed) {
        Boolean    postResult;
        BaseAdapter    adapter;

        postResult = (Boolean)changed;
        // postResult is unboxed for the comparison; doInBackground always returns a Boolean, so it
        // is never null.
        if (!isCancelled() && postResult != false) {
            // The cast to BaseAdapter is needed because notifyDataSetChanged is declared there,
            // not on ListAdapter.
            adapter = (BaseAdapter)this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The owning screen; every field read above goes through it, from both the background thread
     * and the UI thread.
     */
    Radio89310     radio;
}
