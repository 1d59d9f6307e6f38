/*
 * Runs a background pass that brings the cache entries of Radio89331's playlist in line with
 * storage and playback. Each item's flag is cleared when its file cannot be confirmed locally.
 * When the audio service is bound, stale playing or streaming states are stopped and the current
 * item gets its live state. The Boolean result tells onPostExecute whether to refresh the list.
 */
package com.mivorio.dev491009.app450293;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio89331PlaylistCacheSyncTask
  extends AsyncTask
{
	/**
	 * The constructor does not set this field. It must be assigned before execute, because
	 * doInBackground dereferences it at once.
	 */
	Radio89331 radio;
	
	Radio89331PlaylistCacheSyncTask() {
	
	}
	
	@Override
	protected final Object doInBackground(Object params[])
	{
	    final boolean unchanged = false;
	    final boolean changed;
	    // With no playlist or no cache service there is nothing to sync, and every such path
	    // returns false.
	    if(radio.playlist == null || radio.audioCacheService == null) {
	        if(radio.playlist != null) {
	            if(radio.audioCacheService == null) {
	            	changed = unchanged;
	                return new Boolean(changed);
	            }
	        }
	        changed = unchanged;
	        return new Boolean(changed);
	    }

	    final boolean storageReady = FileUtils.isExternalStorageReady();
	    final boolean storageMounted = FileUtils.isExternalStorageMounted();
	    // Without the audio service only flags are reconciled and no playback state is touched.
	    if(radio.audioService == null) {
	        boolean updated = unchanged;
	        final int count = radio.playlist.size();
	        for (int index = 0; index < count && !isCancelled(); index++) {
	            final AudioItem item = radio.playlist.getItem(index);
	            if (item != null) {
	                final String key = item.getUri();
	                // Only the else branch acts. A cached, flagged item loses its flag when
	                // storage isn't ready or the file isn't cached locally.
	                if (!radio.audioCacheService.hasItem(key) || !radio.audioCacheService.getItem(key).isFlagged() || (storageReady && radio.isCachedLocally(key))) {
	                }
	                else {
	                	radio.audioCacheService.setItemFlag(key, false);
	                	updated = true;
	                }
	            }
	        }
	        
	        changed = updated;
	        return new Boolean(changed);
	    } else {
	    	boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
	    	
	    	AudioItem currentItem;
	    	// If the service is playing another playlist, the empty item is used. The
	    	// !samePlaylist checks below then stop every playing or streaming entry and skip the
	    	// live-state step.
	    	if(samePlaylist) {
	    		currentItem = radio.audioService.getCurrentItem();
	    	} else {
	    		currentItem = AudioItem.empty();
	    	}
	    	
	    	final int count = radio.playlist.size();
	    	int index = 0;
	    	boolean updated = unchanged;
	    	
	    	while(index < count && !isCancelled()) {
	    		final AudioItem item = radio.playlist.getItem(index);
	    		if(item != null) {
	    			final String key = item.getUri();
	    			final boolean isCurrent = item.matches(currentItem);
	    			if(radio.audioCacheService.hasItem(key)) {
	    				final CacheItem cacheItem = radio.audioCacheService.getItem(key);
	    				if(cacheItem.isFlagged() && (!storageReady || !radio.isCachedLocally(key))) {
	    					radio.audioCacheService.setItemFlag(key, false);
	    					updated = true;
	    				}
	    				final CacheState state = cacheItem.getState();
	    				// On mounted storage, queued remote items that need a download have it
	    				// started again. This does not count as a change.
	    				if(storageMounted && state == CacheState.QUEUED) {
	    					if(item.isCacheable() && !item.getSource().isLocal()) {
	    						radio.audioCacheService.startDownload(item.getUri(), false, false);
	    					}
	    				} else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
	    					radio.audioCacheService.setStatus(key, CacheState.STOPPED);
	    					updated = true;
	    				}
	    			}
	    			// This runs even when the cache has no entry for key. Each marking counts as a
	    			// change, so while the service plays, every pass refreshes the list.
	    			if(samePlaylist && isCurrent) {
	    				if(radio.audioService.isPlaying()) {
	    					if(radio.audioService.isStreaming()) {
	    						radio.audioCacheService.setStatus(key, CacheState.STREAMING);
	    						updated = true;
	    					} else {
	    						radio.audioCacheService.setStatus(key, CacheState.PLAYING);
	    						updated = true;
	    					}
	    				} else if(radio.audioService.isPaused()) {
	    					radio.audioCacheService.setStatus(key, CacheState.PAUSED);
	    					updated = true;
	    				}
	    			}
	    		}
	            index += 1;
	    	}
	    	
	    	changed = updated;
	    	return new Boolean(changed);
	    }
    }

	@Override
	protected final void onCancelled()
	{
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		
        final Boolean changed = (Boolean)result;
	    // A cancelled task skips the refresh even if entries changed.
	    if(!isCancelled()) {
	    } else {
	    	return ;
	    }
	    if(changed) {
	    	final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
	    	if(adapter != null) {
	    		adapter.notifyDataSetChanged();
	    		return ;
	    	}
	    }
	}
}
