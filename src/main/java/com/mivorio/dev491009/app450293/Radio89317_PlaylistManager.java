package com.mivorio.dev491009.app450293;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles LOAD, EXPAND and SAVE intents one at a time on the IntentService worker thread. CANCEL
 * is acted on in onStartCommand on the main thread, so it reaches a task that is already running
 * instead of waiting in the queue behind it.
 */
public class Radio89317_PlaylistManager extends IntentService {
	/**
	 * Playlist most recently loaded, expanded or set
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Needed to be able to cancel the loading/expanding by an API call
	 */
	private volatile PlaylistStorage store = null;
	/**
	 * These fields are written on the worker thread and read by onStartCommand and onDestroy on
	 * the main thread, hence volatile.
	 */
	private volatile PlaylistBuilder expander = null;
	
	/**
	 * This is the in-memory copy of the status that setStatus also persists. broadcastError and
	 * onDestroy read this copy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	//Set when a cancel request arrives.
	private volatile boolean cancelled = false;


	public Radio89317_PlaylistManager() {
		super("Radio89317_PlaylistManager");		
	}

	/**
	 * currentPlaylist is static, so it outlives each service instance and is shared by all callers
	 * in the process. It changes only on a successful load, a successful expansion or
	 * setCurrentPlaylist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Use this function to load a playlist from file. If "maxAgeMillisecs" is <= 0 than no check on "freshness" is executed.
	 * Otherwise a playlist older than maxAgeMillisecs is reported as stale and a null-value is returned.
	 * This procedure also updates the status to show what happened.
	 * 
	 * @param filename       Filename to open and load from.
	 * @param maxAgeMillisecs  Maximum age (in milliseconds) since creation of playlist.
	 * @return               Return the loaded Playlist or null if not loaded.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		Playlist result = null;
		
		store = new PlaylistStorage();

		if (store != null) {
			try {
				// The time is taken before loading, so the load duration does not count toward the
				// playlist's age.
				long now  = System.currentTimeMillis();

				store.load(this, filename);

				// If the store reports cancelled or failed without throwing, the status stays as
				// the caller set it (LOADING) and null is returned.
				if (!store.isCancelled() && !store.hasFailed()) {
					// Example: with maxAgeMillisecs 86400000 (one day), a timestamp 25 hours old
					// gives 90000000, which is stale and returns null. With maxAgeMillisecs 0, any
					// age is accepted.
					long lifeSpanMillisecs = now - store.timestamp;
					/*
					 * Check if prescribed maximum lifespan is obeyed. A negative age
					 * (timestamp in the future) is treated as stale as well.
					 */
					if ((maxAgeMillisecs > 0) && ((lifeSpanMillisecs < 0) || (lifeSpanMillisecs > maxAgeMillisecs))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						
						result = store.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so its handler must stay
				// listed first.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}


	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		// Each manager class keeps its status in its own preference file. The static queries below
		// can therefore run from any component without a service instance.
		SharedPreferences pref = context.getSharedPreferences("com.mivorio.dev491009.app450293.Radio89317.PlaylistManager", Context.MODE_PRIVATE);

		if ((pref != null) && (pref.contains("STATUS"))) {
			// The stored text must be a PlaylistStatus name; valueOf throws
			// IllegalArgumentException for anything else.
			result = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}


	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

    
	private void savePlaylist(Playlist p, String filename) {
		// A null playlist, or a null or empty filename, skips saving and ends in ERROR_SAVING with
		// an error broadcast.
		if ((p != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);

			// Reassigned so that cancel requests and onDestroy act on this save's store.
			store = new PlaylistStorage(p);

			if (store != null) {
				try {
					
					store.save(this, filename);						
					setStatus(PlaylistStatus.SAVED);

					Intent resultIntent = new Intent();
					resultIntent.setAction("com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.broadcast.PLAYLIST_SAVED");
					resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
					resultIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(resultIntent);
					
					return; /* return here to prevent broadcasting an error */
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		
		SharedPreferences pref = this.getSharedPreferences("com.mivorio.dev491009.app450293.Radio89317.PlaylistManager", Context.MODE_PRIVATE);

		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();

			if (edit != null) {
				edit.putString("STATUS", newStatus.name());
				// commit writes synchronously, so the new status is stored before any broadcast
				// that follows, and a receiver calling readStatus sees it.
				edit.commit();
			}
		}
	}


	private void broadcastError(String filename, String playlistId) {

		//Notify listeners about the results of the action
		Intent resultIntent = new Intent();
		resultIntent.setAction("com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.broadcast.ERROR");
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the current status, so callers must call setStatus before this method.
		resultIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS", status.name());

		if (filename != null) {
			resultIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);
		}

		if (playlistId != null) {
			resultIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(resultIntent);
	}

	
	static boolean isExpanding(final ContextWrapper context) {
		return (Radio89317_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING);
	}


	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus sts = Radio89317_PlaylistManager.readStatus(context);
		return ((sts == PlaylistStatus.LOADING) || (sts == PlaylistStatus.EXPANDING));
	}


	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus sts = Radio89317_PlaylistManager.readStatus(context);
		return ((sts == PlaylistStatus.SAVING) || (sts == PlaylistStatus.EXPANDING));
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	public void onDestroy() {

		//Cancel pending or running loading, unless a save is in progress.
		if (status != PlaylistStatus.SAVING) {
			// Skipped while SAVING so that stopping the service does not abort a write in
			// progress.
			if ((store != null) && (store.isPending() || store.isRunning())) {
				store.state = TaskState.CANCELLED;
			}
		}

		//Cancel pending or running expanding.
		if ((expander != null) && (expander.isPending() || expander.isRunning())) { 
			expander.cancel();
		}

		super.onDestroy();         
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			//Are we loading/opening a playlist from file?
			if ("com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				//Get filename of playlist file 
				String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME");
				//Get maximum age of playlist, one day by default
				long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if ((filename != null) && (!"".equals(filename))) {
					//loadPlaylist sets the status to FRESH, STALE, NOT_FOUND or ERROR_LOADING.
					final Playlist newPlaylist = loadPlaylist(filename, maxAgeMillisecs);

					// A cancel that arrives during loading wins even when the file was read, and
					// currentPlaylist keeps its previous value. cancelled is never cleared, so
					// every later LOAD or EXPAND on this instance also ends as cancelled.
					if ((cancelled) || ((store != null) && store.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						//Cancelled: ignore the loaded data
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (newPlaylist != null) {
							//Store result and broadcast it to listeners
							if (newPlaylist != null) {
								Intent resultIntent = new Intent();
								resultIntent.setAction("com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.broadcast.PLAYLIST_LOADED");
								resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = newPlaylist;		
								resultIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(resultIntent);
							}
						} else {
							//Broadcast fail to listeners
							Intent resultIntent = new Intent();
							resultIntent.setAction("com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// This is the status loadPlaylist left: STALE, NOT_FOUND,
							// ERROR_LOADING, or LOADING when the store failed without an
							// exception.
							resultIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS", status.name());
							resultIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(resultIntent);
						}
					}					
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				//Is expanding needed?
			} else if ("com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist newPlaylist = null;

				// The playlist id is taken before expansion so that the error broadcasts below
				// name the playlist that was being expanded.
				if (currentPlaylist != null) {
					//Load sources for expansion.
					String playlistId = currentPlaylist.getId();

					// All four resource ids are required. With the default 0, getStringArray
					// throws Resources.NotFoundException.
					int filesResId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descrsResId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, but savePlaylist then rejects it and
					// reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					//Check cancel-request
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
					} else {
						if (currentPlaylist != null) {
							Resources resources = getResources();

							if (resources != null) {

								//Create new instance of playlist-builder to handle the actual expanding
								expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());

								// The builder is stored in the field before build runs, so
								// onStartCommand or onDestroy can cancel it mid-build.
								if (expander != null) {
									String[] exFiles = resources.getStringArray(filesResId);
									String[] exTtls = resources.getStringArray(titlesResId);
									String[] exDescrs = resources.getStringArray(descrsResId);
									String[] exTypes = resources.getStringArray(trackTypesResId);

									//The builder calls are chained.
									newPlaylist = expander.setTracks(currentPlaylist.getTracks())
											.setDescription(currentPlaylist.getDescription())
											.setCategory(currentPlaylist.getCategory())
											.setLink(currentPlaylist.getLink())
											.addTracks(exFiles, exTtls, exDescrs, exTypes)
											.build();
								}
							}
						}
					}

					// Checked even when build returned a playlist. A cancelled result is discarded
					// and currentPlaylist stays unchanged.
					if ((expander != null) && expander.isCancelled()) {
						//If expander is cancelled, don't use result.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);			   
					} else {
						//If not cancelled, check if newPlaylist is created, otherwise broadcast with regard to failed expanding.
						if (newPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);

							//Store the new list in this class
							if (newPlaylist != null) {
								currentPlaylist = newPlaylist;

								Intent resultIntent = new Intent();
								resultIntent.setAction("com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
								resultIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
								sendBroadcast(resultIntent);
							}

							//The playlist may be saved immediately after expanding it.
							if (saveAfterExpanding) {
								// Runs after the expansion broadcast, so listeners receive
								// PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
								savePlaylist(newPlaylist, filename);
							}
						} else { 
							//else, broadcast failed result.
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					//No current playlist to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				//Is saving needed?
			} else if ("com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is set before the filename is checked, which keeps onDestroy from
				// cancelling the store during the save.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
				//Is cancel needed?
			} else if ("com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.action.CANCEL".equals(action)) {
				//cancel executes at onStartCommand
			}
		}
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			if ("com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.action.CANCEL".equals(action)) {
				// Set before the store and builder are told to stop, so the worker's cancel checks
				// see it even when neither exists yet.
				cancelled = true;

				if (store != null && status != PlaylistStatus.SAVING) {
					store.state = TaskState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				stopSelf();
			}
		}

		// The CANCEL intent is still queued by this call; onHandleIntent treats it as a no-op.
		return super.onStartCommand(intent, flags, startId);
	}	
}
