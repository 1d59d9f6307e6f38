/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the intent's action and reporting each outcome by broadcast. A single
 * static Playlist links the requests: a successful load or expand replaces it, while expand and
 * save read it, so those two need a prior load or a call to setCurrentPlaylist. Each step records
 * a PlaylistStatus in the volatile field and in private shared preferences under "STATUS", which
 * the static query helpers read back from any component. A CANCEL intent is acted on in
 * onStartCommand on the main thread, which marks the live PlaylistStorage or PlaylistBuilder as
 * cancelled and stops the service. The worker checks those marks after each step.
 */
package com.mivorio.dev491009.app450293;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio89310_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives each service instance: a SAVE or EXPAND handled by a later instance
	 * in the same process still finds the playlist an earlier LOAD stored.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Written on the main thread in onStartCommand and read on the worker thread, hence volatile.
	 * It is only ever set to true, so after a cancel every later request handled by this instance
	 * takes its cancelled path.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last value given to setStatus. The cancel and destroy paths test it for SAVING
	 * so that a save in progress is not interrupted, and broadcastError sends its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the storage object of the latest load or save, so the main-thread cancel path can
	 * reach the one the worker is using.
	 */
	private volatile PlaylistStorage fileStore;
	/**
	 * Keeps the builder of the latest expand so that a cancel or onDestroy can call cancel() on it
	 * while build() runs.
	 */
	private volatile PlaylistBuilder expander;
	
	// Name the Intent Service
	public Radio89310_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Radio89310_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		// The playlist last loaded or expanded by the service
		// is kept in this static field.
		return currentPlaylist;
	}

    /**
     * Returns a playlist only when the load is neither cancelled nor failed and the file is fresh
     * enough; otherwise it returns null. On cancel or a non-throwing failure it sets no status, so
     * the caller's LOADING stays in place.
     */
    private Playlist loadPlaylist(String filePath, long maxAgeMilliSecs) {
    	// Attempt to load the named playlist.
    	Playlist ret = null;
        // Assigned to the field before load starts so a CANCEL arriving mid-load can set its
        // state.
        fileStore = new PlaylistStorage();
        
        if (fileStore != null) {
        	try {
	    		// Taken before the load, so the time spent reading the file does not count toward
	    		// the playlist's age.
	    		long currentTime = System.currentTimeMillis();
	    		
	    		fileStore.load(this, filePath);
	        	
	        	if (!fileStore.isCancelled()) {
	        		if (!fileStore.hasFailed()) {
	    	    		long playlistAge = currentTime - fileStore.timestamp;
	    	    		// A max age of zero or less turns the age check off. With the default of
	    	    		// 86,400,000 ms, a file stamped 90,000,000 ms ago is STALE and null is
	    	    		// returned. A timestamp in the future gives a negative age, which is also
	    	    		// STALE.
	    	    		if (maxAgeMilliSecs <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMilliSecs)) {
	    					ret = fileStore.toPlaylist(this);
	    					setStatus(PlaylistStatus.FRESH);
	    	    		} else {
	    	    			setStatus(PlaylistStatus.STALE);
	    	    		}
	        		}
	        	}

        	} catch (FileNotFoundException nfEx) {
    			// This handler must stay ahead of the IOException one, because
    			// FileNotFoundException is a subclass and would otherwise be reported as
    			// ERROR_LOADING.
    			setStatus(PlaylistStatus.NOT_FOUND);
        	} catch (IOException ioEx) {
    			ioEx.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
        	}
        }

        return ret;
    }

	
	/**
	 * Needs no running service, because it reads the same preference file and key that setStatus
	 * writes. The stored string must be a PlaylistStatus constant name, since valueOf throws
	 * IllegalArgumentException otherwise.
	 */
	static PlaylistStatus readStoredStatus(ContextWrapper context) {
		// Examines shared preferences and returns the status of the
		// activity performed by the Radio89310_PlaylistManager service,
		// whether that be loading, saving or expanding.
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;

		// This file name must match the one in setStatus, or the status read here would stay
		// UNKNOWN.
		SharedPreferences pref = context.getSharedPreferences("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager", Context.MODE_PRIVATE);
		if (null != pref && pref.contains("STATUS")) {
			ret = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return ret;
	}

	static void setCurrentPlaylist(Playlist newPlaylist) {
		// Stores the playlist loaded or expanded by the service
		// in this static field.
		currentPlaylist = newPlaylist;
	}
	
	/**
	 * A null playlist or a null or empty destination goes straight to ERROR_SAVING. So does an
	 * IOException. Only a completed save returns early with SAVED and a PLAYLIST_SAVED broadcast.
	 */
	private void savePlaylist(Playlist playlist, String destination) {
		if (null != playlist && null != destination && !"".equals(destination)) {
			setStatus(PlaylistStatus.SAVING);

			// Replaces the field while status is SAVING, so a cancel arriving during the write
			// leaves this storage alone.
			fileStore = new PlaylistStorage(playlist);
			if (null != fileStore) {
	    		try {
	    			fileStore.save(this, destination);
	        		setStatus(PlaylistStatus.SAVED);

	        		Intent broadcastIntent = new Intent();
	    			broadcastIntent.setAction("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        		broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", destination);
	        		sendBroadcast(broadcastIntent);
	        		
	        		return;
	        		
            	} catch (IOException ioex) {
        			ioex.printStackTrace();
            	}
            }
		}

		// Reached for invalid input or a failed write. The destination, which may be null, is
		// passed on as the FILENAME extra.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(destination, null);
	}

	/**
	 * The field is updated before the preferences, so a broadcastError that follows reads the new
	 * status. commit() writes synchronously, so the stored value is already in place when the next
	 * broadcast goes out.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// Stores the last status of the activity performed by the
		// Radio89310_PlaylistManager service, whether that be loading,
		// saving or expanding.
    	status = newStatus;
    	SharedPreferences pref = getSharedPreferences("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager", Context.MODE_PRIVATE); 
    	if (null != pref) {
    		SharedPreferences.Editor prefWriter = pref.edit();
    		if (null != prefWriter) {
    			prefWriter.putString("STATUS", newStatus.name());
        		prefWriter.commit();
    		}
    	}
    }

	/**
	 * The STATUS extra comes from the current status field, so callers set the error status before
	 * calling. FILENAME and PLAYLIST_ID are added only when they are non-null.
	 */
	private void broadcastError(String filePath, String playlistId) {
		// Broadcasts an error when the playlist manager encounters an error
		// while loading, saving or expanding a playlist.
		Intent broadcastErrorIntent = new Intent();
		broadcastErrorIntent.setAction("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.broadcast.ERROR");
		broadcastErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastErrorIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS", status.name());
		if (null != filePath) {
			broadcastErrorIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filePath);
		}
		if (null != playlistId) {
			broadcastErrorIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastErrorIntent);
	}

	/**
	 * readStoredStatus returns UNKNOWN rather than null when nothing is stored, so equals here
	 * does not need a null check.
	 */
	static boolean isExpanding(ContextWrapper context) {
		// Examines shared preferences and returns true if the last
		// stored status of the Radio89310_PlaylistManager service is expanding.
		return readStoredStatus(context).equals(PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Reflects the last persisted value, not whether a request is running now.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		// Examines shared preferences and returns true if the last
		// stored status of the Radio89310_PlaylistManager service is
		// loading or expanding.
		PlaylistStatus state = readStoredStatus(context);
		return state == PlaylistStatus.LOADING || state == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		// Examines shared preferences and returns true if the last
		// stored status of the Radio89310_PlaylistManager service is
		// saving or expanding.
		PlaylistStatus state = readStoredStatus(context);
		return state == PlaylistStatus.SAVING || state == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Runs after the queue empties or after stopSelf from a CANCEL. The builder is cancelled
	 * whatever the status, but the storage only when no save is under way.
	 */
	@Override
	public void onDestroy() {
		// Cancel unfinished loading and expanding; saving is left to finish
		if (status != PlaylistStatus.SAVING) {
			if (null != fileStore && (fileStore.isRunning() || fileStore.isPending())) {
				fileStore.state = TaskState.CANCELLED;
			}
		}
		if (null != expander && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Called on the worker thread, one intent at a time, in the order the intents arrived.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
	        String action = intent.getAction();

	        if ("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.action.LOAD".equals(action)) {
	    		setStatus(PlaylistStatus.LOADING);
	        	
		        String filePath = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME");
		        // The default is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. That fits in int
		        // arithmetic before it is widened to long.
		        long maxAgeMilliSecs = intent.getLongExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);

		        if (null != filePath && !"".equals(filePath)) {
		        	Playlist newPlaylist = loadPlaylist(filePath, maxAgeMilliSecs);
	
		    		// Cancellation is checked after the load. A builder left cancelled by an
		    		// earlier EXPAND in this instance also routes the result to CANCELLED_LOADING.
		    		if (!cancelled && (null == fileStore || !fileStore.isCancelled()) && (null == expander || !expander.isCancelled()) ) {
		    			if (newPlaylist != null) {
		        			if (null != newPlaylist) {
		        				Intent broadcastIntent = new Intent();
		            			broadcastIntent.setAction("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.broadcast.PLAYLIST_LOADED");
		            			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            			// The shared playlist is replaced before the broadcast, so
		            			// receivers that call getCurrentPlaylist see the new one.
		            			Radio89310_PlaylistManager.setCurrentPlaylist(newPlaylist);
		            			broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filePath);
		            			sendBroadcast(broadcastIntent);
		        			}
		        		} else {
		        			Intent broadcastIntent = new Intent();
		        			broadcastIntent.setAction("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		        			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        			// The status here is NOT_FOUND, STALE or ERROR_LOADING, or still
		        			// LOADING when the storage failed without throwing.
		        			broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS", status.name());
		        			broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filePath);
		        			sendBroadcast(broadcastIntent);
		        		}
		
		    		} else {
		    			setStatus(PlaylistStatus.CANCELLED_LOADING);
			    		broadcastError(filePath, null);
		    		}

				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
		    		broadcastError(filePath, null);
				}
	        	
	        	
	        } else if ("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.action.EXPAND".equals(action)) {
	    		setStatus(PlaylistStatus.EXPANDING);
	    		Playlist newPlaylist = null;
	    		// Expansion starts from the shared playlist. Without one, the request ends as
	    		// ERROR_EXPANDING with no extras.
	    		Playlist thisPlaylist = Radio89310_PlaylistManager.getCurrentPlaylist();
	    		
	    		if (thisPlaylist != null) {
	    			String playlistId = thisPlaylist.getId();
	    			
		    		int inPlFileResId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", 0);
		    		int inPlTitleResId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", 0);
					int inPlDescResId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int inPlTtyResId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					boolean savePlaylist = false;
					String saveFile = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME");
					// Saving after expanding depends on the SAVE_AFTER_EXPANDING flag.
					// savePlaylist repeats the null and empty checks on the file name.
					if (!"".equals(saveFile)) {
						savePlaylist = intent.getBooleanExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					Resources resources;
			
		    		if (cancelled) {
		    			newPlaylist = null;
			    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    		broadcastError(null, thisPlaylist.getId());
		    		} else {
		    			if (null != thisPlaylist && null != (resources = this.getResources())) {
		    				// The new builder keeps the id and name, then copies the description,
		    				// category, image and existing tracks before appending tracks from
		    				// four string-array resources, read as parallel arrays.
		    				expander = new PlaylistBuilder(thisPlaylist.getId(), thisPlaylist.getName());
		    				if (null != expander) {
		    					String[] inPlFiles = resources.getStringArray(inPlFileResId);
		    					String[] inPlTitles = resources.getStringArray(inPlTitleResId);
				    			String[] inPlDescriptions = resources.getStringArray(inPlDescResId);
				    			String[] inPlTrackTypes = resources.getStringArray(inPlTtyResId);
				    			
				    			newPlaylist = expander
				    					.setDescription(thisPlaylist.getDescription())
				    					.setCategory(thisPlaylist.getCategory())
				    					.setImageUrl(thisPlaylist.getImageUrl())
				    					.setTracks(thisPlaylist.getTracks())
				    					.addTracks(inPlFiles, inPlTitles, inPlDescriptions, inPlTrackTypes)
				    					.build();
		    				}
		    			}
		    		}
		    		
    				// A cancel that reached the builder during build() takes precedence over any
    				// result it returned.
    				if (null != expander && expander.isCancelled()) {
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    		broadcastError(null, playlistId);
    				} else {
		        		if (newPlaylist != null) {
		            		setStatus(PlaylistStatus.EXPANDED);
	
		        			if (newPlaylist != null) {
		        				Intent broadcastIntent = new Intent();
		            			broadcastIntent.setAction("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		            			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            			Radio89310_PlaylistManager.setCurrentPlaylist(newPlaylist);
		            			broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
		            			sendBroadcast(broadcastIntent);
		        			}
	
		            		// Runs on the same worker thread after the EXPANDED broadcast, so the
		            		// stored status moves on to SAVING and then SAVED or ERROR_SAVING.
		            		if (savePlaylist) {
		            			savePlaylist(newPlaylist, saveFile);
		            		}
	
		        		} else {
		            		setStatus(PlaylistStatus.ERROR_EXPANDING);
		            		broadcastError(null, playlistId);
		        		}
    				}
		    		
	    		} else {
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		broadcastError(null, null);
	    		}
	    		
	    		
	        } else if ("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.action.SAVE".equals(action)) {
        		// Set here as well, so SAVING is stored even when savePlaylist rejects its input
        		// straight away.
        		setStatus(PlaylistStatus.SAVING);
        		String saveFile = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME");
				// Saves the playlist held in the static field
        		savePlaylist(Radio89310_PlaylistManager.getCurrentPlaylist(), saveFile);

        	} else if ("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.action.CANCEL".equals(action)) {
        		// Cancelling is handled in onStartCommand()
        	}
		}
	}
	
	/**
	 * Called on the main thread before the intent is queued, so a CANCEL takes effect while the
	 * worker is still busy with an earlier request.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (null != fileStore && status != PlaylistStatus.SAVING) {
					fileStore.state = TaskState.CANCELLED;
				}
				if (null != expander) {
					expander.cancel();
				}
				// stopSelf() without a start id asks the service to stop whatever requests are
				// still pending.
				stopSelf();
			}
		}

		// The CANCEL intent is still queued by super. onHandleIntent then finds nothing to do for
		// it.
		return super.onStartCommand(intent, flags, startId);
	}
}
