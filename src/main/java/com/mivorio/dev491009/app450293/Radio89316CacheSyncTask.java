/*
 * Reconciles every playlist item that radio.cacheService knows with storage and, when it is bound,
 * radio.audioService. The pass drops stale cached flags, restarts downloads for queued cacheable
 * items, resets playing or streaming marks on items that are not current to STOPPED, and sets the
 * current item's state from the player. Without an audio service, only the flag step runs. The
 * result goes to onPostExecute, which runs on the UI thread and is the only place that touches the
 * adapter.
 */
package com.mivorio.dev491009.app450293;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache flags and states in line with the playlist and player. Its
 * Boolean result tells onPostExecute whether the list needs redrawing.
 */
final class Radio89316CacheSyncTask extends AsyncTask
{
	/**
	 * Not passed through execute. It must be assigned before the task runs, because doInBackground
	 * dereferences it without a null check.
	 */
	Radio89316 radio;
	
	@Override
	protected final Object doInBackground(Object[] unused) 
    {
		// Set by every flag or state write. Download starts leave it unchanged. It becomes the
		// task's result.
		boolean updatedAny = false;
		
		// Without a playlist or a cache service the pass does nothing and returns false.
		if (	radio.playlist != null && 
				radio.cacheService != null) 
        {
			// Both values are read once per pass, so a storage change during the loop is not seen.
			// extReady decides whether a flag may stay set, and extStorage decides whether queued
			// downloads start.
			boolean extReady = FileUtils.isExternalStorageReady();
			boolean extStorage = FileUtils.isExternalStorageMounted();
			if (radio.audioService != null) 
            {		
				// True only when the service holds this playlist. When it is false, every PLAYING
				// or STREAMING item here is reset to STOPPED below.
				boolean playlistPlaying = radio.playlist.matches(radio.audioService.getPlaylist());
				
				// If the service is on another playlist, items are matched against the empty item
				// instead of a real current track.
				AudioItem currentItem = playlistPlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();
				
				int plSize = radio.playlist.size();
				// Cancellation ends the loop early. Changes made so far still count toward the
				// result.
				for (int i = 0; i < plSize && !isCancelled(); i++) 
                {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) 
                    {
						String file = item.getUri();
						boolean isCurrent = item.matches(currentItem);
						
						if (radio.cacheService.hasItem(file)) 
                        {		
							// Only reached for URIs that hasItem accepted, so getItem is never
							// called for an unknown file.
							CacheItem ci = radio.cacheService.getItem(file);
								
							// Clear the item's flag unless external storage is ready and the item is in use.
							if (ci.isFlagged() && !(extReady && radio.isCached(file))) 
                            {
								// Example: with extReady false the && short-circuits,
								// radio.isCached is never called, and a flagged item loses its
								// flag whatever is on disk.
								radio.cacheService.setItemFlag(file, false);
								updatedAny = true;
							}
							
							// Taken from the same CacheItem that was read before the flag write,
							// so clearing the flag does not change which state branch runs.
							CacheState status = ci.getState();
							
							// Requests are sent only with external storage mounted, and they never
							// set updatedAny.
							if (extStorage && status == CacheState.QUEUED) 
                            {
								// Queue maintenance for items still marked as queued.
                                if ( item.isCacheable() && !radio.cacheService.isCached(file) ) { 
									// The item's QUEUED state is not changed here, and updatedAny
									// stays false, so starting a download alone causes no redraw.
									radio.cacheService .startDownload(item.getUri(), false, false);
								}
							}
							
							// If it's playing or streaming, but isn't the current track, mark it stopped.
							if ( (status == CacheState.PLAYING ||
								 status == CacheState.STREAMING) && 
									(!playlistPlaying || !isCurrent) ) 
							{
								
								// Example: an item marked STREAMING while the service plays
								// another playlist has playlistPlaying false, so it becomes
								// STOPPED even if its URI equals the service's current track.
								radio.cacheService.setStatus(file, CacheState.STOPPED);
								updatedAny = true;
							}
						}
						
						// If it's current, make the status match the current audio state.
						if (playlistPlaying && isCurrent) 
                        { 
							// This block also runs for current items that hasItem rejected, so
							// setStatus can be called with a URI the cache service did not hold.
							if (radio.audioService.isPlaying()) 
                            {
								// Streaming overrides playing
								if (radio.audioService.isStreaming()) 
                                {
									radio.cacheService.setStatus(file, CacheState.STREAMING);
									updatedAny = true;
								} 
                                else 
                                {
									radio.cacheService.setStatus(file, CacheState.PLAYING);
									updatedAny = true;
								}
							} 
                            else if (radio.audioService.isPaused()) 
                            {
								// A player that is neither playing nor paused leaves the current
								// item's state untouched.
								radio.cacheService.setStatus(file, CacheState.PAUSED);
								updatedAny = true;
							}						
						}
					}
				}
			} 
            else 
            {
				// Without an audio service only flags are cleared. States stay as they are.
				int psiPlSize = radio.playlist.size();
				for (int i = 0; i < psiPlSize && !isCancelled(); i++) 
                {
					// Same flag rule as the main loop, applied without consulting any player
					// state.
					AudioItem psiItem = radio.playlist.getItem(i);
					if (psiItem != null) 
                    {
						String file = psiItem.getUri();
							
						if (radio.cacheService.hasItem(file)) 
                        {		
							CacheItem ci = radio.cacheService.getItem(file);
					
							if (ci.isFlagged() && !(extReady && radio.isCached(file))) 
                            {
								radio.cacheService.setItemFlag(file, false);
								updatedAny = true;
							}	
						}
					}
				}
			}
		}
        
		// Boxed so that onPostExecute can cast it back.
		return new Boolean(updatedAny);
	}
	
	@Override
    protected final void onCancelled() 
    {
    	
	}
	
	@Override
    protected final void onPostExecute(Object result)
    {
    	// doInBackground always returns a non-null Boolean, so this unboxing always has a value.
    	boolean clearedAny = (Boolean)result;
		
		// Nothing is redrawn if the task was cancelled or nothing changed.
		if (!isCancelled() && clearedAny) 
        {
			// A null adapter skips the redraw without error.
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) 
            {
				adapter.notifyDataSetChanged();
			}
		}
		
	}
}
