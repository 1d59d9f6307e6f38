/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome through broadcasts carrying a file name, a playlist ID or a
 * status name. LOAD reads a stored playlist through PlaylistStorage and rejects it once it is
 * older than a maximum age. EXPAND rebuilds the current playlist with tracks from four
 * string-array resources through PlaylistBuilder, and SAVE writes the current playlist to a file.
 * The static currentPlaylist is shared across requests, so EXPAND and SAVE only have work to do
 * after a LOAD or setCurrentPlaylist has set it. Every status change is persisted in a private
 * SharedPreferences file that the static helpers read from any context, and CANCEL is caught in
 * onStartCommand so it acts during a running request.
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

public class Radio89323_PlaylistManager extends IntentService {
 
	/**
	 * Volatile because the main thread reads it in onStartCommand and onDestroy while the worker
	 * thread writes it through setStatus; error broadcasts also send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;	// initially
	
	/**
	 * Replaced by each load or save and kept afterwards, so a cancel from the main thread can
	 * reach the task in progress.
	 */
	private volatile PlaylistStorage playlistStore;
	/**
	 * Created by each EXPAND request; onStartCommand and onDestroy may cancel it from the main
	 * thread while build() runs.
	 */
	private volatile PlaylistBuilder expander;
	
	/**
	 * Set only by a CANCEL command; LOAD checks it after loading and EXPAND checks it before
	 * reading resources.
	 */
	private volatile boolean cancelled;
	
	// The playlist to be worked with
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Lets callers supply the playlist that a later EXPAND or SAVE request works on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Radio89323_PlaylistManager.currentPlaylist = playlist;
	}

	//---------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public Radio89323_PlaylistManager() {
		// The name labels the IntentService worker thread.
		super("Radio89323_PlaylistManager");
	}
	//---------------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate() {
		super.onCreate();
	}
	//---------------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if ("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.action.LOAD".equals(action)) {
				// Recorded first so isLoadingOrExpanding reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);

				final String playlistFileName = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME");

				// Zero or a negative value turns off the age check in loadPlaylist.
				final long PLAYLIST_STALE_MILLISECS = intent.getLongExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);	// 1 day

				// An absent or empty file name fails at once; when it is null the error broadcast
				// carries no FILENAME extra.
				if (playlistFileName == null || "".equals(playlistFileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);

					broadcastError(playlistFileName, null);
				} else {
					final Playlist builtPlaylist = loadPlaylist(playlistFileName, PLAYLIST_STALE_MILLISECS);

					// Cancellation is checked before the result, so a load cancelled late reports
					// CANCELLED_LOADING and leaves currentPlaylist unchanged even if a playlist
					// was built.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						// cancelled while loading
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						broadcastError(playlistFileName, null);
					} else if (builtPlaylist == null) {
						// A null result without cancellation carries the status loadPlaylist left,
						// such as STALE, NOT_FOUND or ERROR_LOADING, or LOADING when the store
						// reported failure.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", playlistFileName);
						sendBroadcast(broadcastIntent);
					} else {

						if (builtPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced before the broadcast goes out, so
							// receivers calling getCurrentPlaylist see the loaded one.
							Radio89323_PlaylistManager.currentPlaylist = builtPlaylist;
							broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", playlistFileName);
							sendBroadcast(broadcastIntent);
						}
					}
				}

			} else if ("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Read once into a local so the whole request works on one playlist even if
				// setCurrentPlaylist runs meanwhile.
				Playlist pl = currentPlaylist;

				if (pl != null) {
					Playlist builtPlaylist = null;

					final String id = pl.getId();

					// Resource IDs of parallel string arrays for track files, titles, descriptions
					// and types, passed in that order to addTracks.
					final int mediaFilesArrayId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", 0);
					final int mediaTitlesArrayId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int mediaDescriptionsArrayId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int mediaFormatsArrayId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					final String fileName = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME");
					// Saving is requested only when FILENAME is not empty and SAVE_AFTER_EXPANDING
					// is true.
					final boolean saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					// A CANCEL that arrived before this request began stops it before any
					// resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, (pl != null ? pl.getId() : null));		// only the ID when expanding
						
					} else if (pl != null) {

						final Resources resources = getResources();
						if (resources != null) {
							// Held in the field rather than a local so onStartCommand can cancel
							// it while the tracks are added and built.
							expander = new PlaylistBuilder(pl.getId(), pl.getName());
							if (expander != null) {
								
								String[] playlistFiles = resources.getStringArray(mediaFilesArrayId);
								String[] playlistTitles = resources.getStringArray(mediaTitlesArrayId);
								String[] playlistDescriptions = resources.getStringArray(mediaDescriptionsArrayId);
								String[] playlistFormats = resources.getStringArray(mediaFormatsArrayId);

								// Copies the current playlist's ID, name, description, category,
								// image URL and link, then adds the resource tracks before
								// building.
								builtPlaylist = expander.setDescription(pl.getDescription()).setCategory(pl.getCategory()).setImageUrl(pl.getImageUrl()).setLink(pl.getLink()).addTracks(playlistFiles, playlistTitles, playlistDescriptions, playlistFormats).build();
							}
						}
					}

					// Checked after building, so a cancel that lands during build() reports
					// CANCELLED_EXPANDING and discards any result.
					if (expander != null && expander.isCancelled()) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, id);		// only the ID when expanding

					} else if (builtPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (builtPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Only a successful expansion replaces the shared playlist; the
							// broadcast carries its ID.
							Radio89323_PlaylistManager.currentPlaylist = builtPlaylist;
							broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID", builtPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}

						// Runs after the EXPANDED broadcast, so the status then moves on to SAVING
						// and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(builtPlaylist, fileName);

					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, id);		// only the ID when expanding
					}
				} else {
					// Nothing to expand because no playlist was loaded or set, so the error
					// carries neither file name nor ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);
				}

			} else if ("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.action.SAVE".equals(action)) {
				// Set before savePlaylist checks its arguments, so onStartCommand and onDestroy
				// leave the store alone for the whole request.
				setStatus(PlaylistStatus.SAVING);
				
				Playlist pl = currentPlaylist;
				final String fileName = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME");
				
				savePlaylist(pl, fileName);

			} else if ("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}

	}
	//---------------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {

			final String action = intent.getAction();

			// Runs on the main thread as soon as the command arrives, not after the request being
			// handled.
			if ("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.action.CANCEL".equals(action)) {
				// cancel immediately instead of queuing behind the request being handled
				cancelled = true;
				// A store is not cancelled while the status is SAVING; otherwise its state is set
				// to CANCELLED, which loadPlaylist and onHandleIntent check.
				if (playlistStore != null && status != PlaylistStatus.SAVING) playlistStore.state = TaskState.CANCELLED;
				if (expander != null) expander.cancel();
				// Asks the service to stop; onDestroy then repeats the cancellation for tasks
				// still pending or running.
				stopSelf();
			}
			
		}
		
		// The superclass still queues the intent, so onHandleIntent later receives CANCEL and does
		// nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
	//---------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {

    	// As in onStartCommand, a store is never cancelled during SAVING.
    	if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
        	playlistStore.state = TaskState.CANCELLED;
    	if (expander != null && (expander.isPending() || expander.isRunning()))
    		expander.cancel();
    	
    	super.onDestroy();
    }
	//---------------------------------------------------------------------------------------------------------------------------------------------------------------------
	//										U T I L S
	//---------------------------------------------------------------------------------------------------------------------------------------------------------------------
	static PlaylistStatus readStatus(ContextWrapper context) {
		// UNKNOWN is returned when nothing has been stored yet, such as before the first request.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences ap = context.getSharedPreferences("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager", Context.MODE_PRIVATE);
		if (ap != null && ap.contains("STATUS")) {
			// The stored name must match a PlaylistStatus constant, since valueOf throws for any
			// other.
			status = PlaylistStatus.valueOf(ap.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	//---------------------------------------------------------------------------------------------------------------------------------------------------------------------
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		// Same preferences file and STATUS key that readStatus reads.
		SharedPreferences ap = getSharedPreferences("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager", Context.MODE_PRIVATE);
		if (ap != null) {
			SharedPreferences.Editor apEditor = ap.edit();
			if (apEditor != null) {
				apEditor.putString("STATUS", status.name());
				// commit() writes synchronously, so readStatus sees the new status as soon as this
				// returns.
				apEditor.commit();
			}
		}
	}
	//---------------------------------------------------------------------------------------------------------------------------------------------------------------------
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		// Reads the persisted status, not the field, so it works without a service instance.
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	//---------------------------------------------------------------------------------------------------------------------------------------------------------------------
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	//---------------------------------------------------------------------------------------------------------------------------------------------------------------------
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	//---------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Load a playlist from the given file unless it is older than the given age
	private Playlist loadPlaylist(String fileName, long staleMilliseconds) {
		Playlist playlist = null;
		
		// Stored in the field before loading so onStartCommand can cancel this store while load()
		// runs.
		playlistStore = new PlaylistStorage();

		if (playlistStore != null) {

    		try {
	    		// Taken before load(), so the time spent loading does not add to the age.
	    		long now = System.currentTimeMillis();
	    		playlistStore.load(Radio89323_PlaylistManager.this, fileName);
	    		
	    		// A cancelled or failed load returns null without changing the status here;
	    		// onHandleIntent reports the cancelled case.
	    		if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
	
		    		long playlistAgeMilliseconds = now - playlistStore.timestamp;

		    		// With the default 86400000 (one day) and a timestamp 90000000 ms before now,
		    		// the age exceeds the limit, so STALE is set and null returned; a timestamp in
		    		// the future gives a negative age and also counts as stale.
		    		if (staleMilliseconds > 0 && (playlistAgeMilliseconds < 0 || playlistAgeMilliseconds > staleMilliseconds)) {
		    			setStatus(PlaylistStatus.STALE);		// a refresh is needed

		    		} else {
		    			playlist = playlistStore.toPlaylist(Radio89323_PlaylistManager.this);
		    			setStatus(PlaylistStatus.FRESH);
		    		}
	    		}
	
    		} catch (FileNotFoundException e) {
    			// Caught before IOException, of which it is a subclass, so a missing file is
    			// reported as NOT_FOUND instead of ERROR_LOADING.
    			setStatus(PlaylistStatus.NOT_FOUND);
    		} catch (IOException e) {
    			e.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}   	
		}
		
		return playlist;		
	}
	//---------------------------------------------------------------------------------------------------------------------------------------------------------------------
	private void savePlaylist(Playlist playlist, String fileName) {

		// A null playlist or a null or empty name skips straight to the ERROR_SAVING broadcast
		// below.
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Kept in the field so onDestroy can see it, though the SAVING status keeps both
			// cancel paths from touching it.
			playlistStore = new PlaylistStorage(playlist);
			if (playlistStore == null) return;

			try {
				playlistStore.save(Radio89323_PlaylistManager.this, fileName);
				setStatus(PlaylistStatus.SAVED);

				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", fileName);
				sendBroadcast(broadcastIntent);

				// Returning here skips the error reporting below, which every other path reaches.
				return;
			} catch (IOException e) {
				// The exception falls through to ERROR_SAVING and the error broadcast.
				e.printStackTrace();
			}

		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
	
		broadcastError(fileName, null);
	}
	//---------------------------------------------------------------------------------------------------------------------------------------------------------------------
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The name comes from the field, so it reflects the setStatus call made just before.
		broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename); 
		if (playlistId != null) broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		sendBroadcast(broadcastIntent);
	}
	//---------------------------------------------------------------------------------------------------------------------------------------------------------------------
}
