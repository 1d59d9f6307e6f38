/*
 * Brings the cache service's per-item state in line with storage and the audio service for each
 * item in Radio89308's playlist, off the UI thread, and reports whether anything changed so the
 * list is redrawn. Without a playlist or a cache service it reports no change. With an audio
 * service it also marks the current item as streaming, playing or paused and stops other items
 * left active; without one it only clears stale downloaded flags. The radio field must be set
 * before the task is executed.
 */
package com.mivorio.dev491009.app450293;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistRefreshTask extends AsyncTask {
  Radio89308 radio;

  @Override
  protected final Object doInBackground(Object[] params) {
    // Becomes true whenever any cache entry is changed, which tells onPostExecute to redraw.
    boolean forceEmpty;
    if (radio.playlist == null || radio.audioCacheService == null) {
      if (radio.playlist != null) {
        final AudioCacheService audioCacheService = radio.audioCacheService;
      }
      forceEmpty = false;
    } else {
      // Storage is checked once before the loop, so changes in storage state during the scan are
      // not seen.
      boolean emptyReady = FileUtils.isExternalStorageReady();
      boolean emptyMounted = FileUtils.isExternalStorageMounted();
      forceEmpty = false;

      Playlist playlist;
      AudioItem current;
      if (radio.audioService != null) {
        playlist = radio.audioService.getPlaylist();
        // isPlaying here means the service holds this playlist, not that audio is running;
        // otherwise current is the empty item.
        final boolean isPlaying = radio.playlist.matches(playlist);
        if (isPlaying) {
          current = radio.audioService.getCurrentItem();
        } else {
          AudioItem emptyItem = AudioItem.empty();
          current = emptyItem;
        }
        int itemCount = radio.playlist.size();
        // isCancelled is checked before each item, so a cancel ends the scan early while keeping
        // the changes already made.
        for (int ai = 0; ai < itemCount && !isCancelled(); ai++) {
          AudioItem audioItem = radio.playlist.getItem(ai);
          if (audioItem != null) {
            String locator = audioItem.getUri();
            boolean isCurrent = audioItem.matches(current);
            if (radio.audioCacheService.hasItem(locator)) {
              CacheItem cacheItem = radio.audioCacheService.getItem(locator);
              boolean forceRefreshed = cacheItem.isFlagged();
              // A downloaded entry loses its downloaded flag unless storage is ready and
              // its cached file exists.
              if (forceRefreshed && !(emptyReady && radio.isCached(locator))) {
                radio.audioCacheService.setItemFlag(locator, false);
                forceEmpty = true;
              }
              CacheState cacheState = cacheItem.getState();
              // Queued items on mounted storage go to the download branch; all others are checked
              // for a stale active state. Example: an item marked PLAYING while another item is
              // current becomes STOPPED.
              if (!emptyMounted || cacheState != CacheState.QUEUED) {
                if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                    && (!isPlaying || !isCurrent)) {
                  radio.audioCacheService.setStatus(locator, CacheState.STOPPED);
                  forceEmpty = true;
                }
              } else if (audioItem.isCacheable()) {
                // Live streams are not downloaded; other cacheable queued items start a download
                // with both options false.
                boolean queuedReady = audioItem.getSource().isLiveStream();
                if (!queuedReady) {
                  radio.audioCacheService.startDownload(audioItem.getUri(), false, false);
                }
              }
            }
            // Runs whether or not the cache has an entry for this uri.
            if (isPlaying && isCurrent) {
              boolean serviceStarted = radio.audioService.isPlaying();
              if (serviceStarted) {
                boolean serviceStreaming = radio.audioService.isStreaming();
                if (serviceStreaming) {
                  radio.audioCacheService.setStatus(locator, CacheState.STREAMING);
                  forceEmpty = true;
                } else {
                  radio.audioCacheService.setStatus(locator, CacheState.PLAYING);
                  forceEmpty = true;
                }
              } else {
                // Neither playing nor paused leaves the status unchanged.
                boolean servicePaused = radio.audioService.isPaused();
                if (servicePaused) {
                  radio.audioCacheService.setStatus(locator, CacheState.PAUSED);
                  forceEmpty = true;
                }
              }
            }
          }
        }
      } else {
        // Without an audio service only the downloaded flags are checked.
        int itemCount = radio.playlist.size();
        for (int ai = 0; ai < itemCount && !isCancelled(); ai++) {
          AudioItem audioItem = radio.playlist.getItem(ai);
          if (audioItem != null) {
            String locator = audioItem.getUri();
            if (radio.audioCacheService.hasItem(locator)) {
              CacheItem cacheItem = radio.audioCacheService.getItem(locator);
              boolean forceRefreshed = cacheItem.isFlagged();
              if (forceRefreshed && !(emptyReady && radio.isCached(locator))) {
                radio.audioCacheService.setItemFlag(locator, false);
                forceEmpty = true;
              }
            }
          }
        }
      }
    }
    Boolean result = new Boolean(forceEmpty);
    return result;
  }

  @Override
  protected final void onCancelled() {}

  @Override
  protected final void onPostExecute(Object result) {
    Boolean refreshed = (Boolean) result;
    // A cancelled task, or a result of no change, skips the redraw.
    if (isCancelled()) return;
    if (!refreshed.booleanValue()) return;
    final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
    if (adapter != null) adapter.notifyDataSetChanged();
  }
}
