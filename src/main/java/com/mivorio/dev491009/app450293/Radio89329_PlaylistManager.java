/*
 * Runs playlist loading, expanding and saving as queued requests on a background worker and
 * reports each outcome by broadcast. LOAD reads a file through PlaylistStorage and, when the data
 * is recent enough, stores it as the static current playlist. EXPAND rebuilds that playlist with
 * tracks taken from four string-array resources via PlaylistBuilder and can save the result, while
 * SAVE writes the current playlist to a file. Every step records a PlaylistStatus in a field and
 * in private SharedPreferences, which the static helpers read so other components can check
 * progress, and a CANCEL request is handled on arrival by flagging whichever storage task or
 * builder is active.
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

public class Radio89329_PlaylistManager 
		extends IntentService {

	// The current playlist currently loaded into memory for 'global' access
	private static Playlist currentPlaylist = null;
	
	/**
	 * Static and shared by all instances: successful LOAD and EXPAND requests replace it, EXPAND
	 * and SAVE read it, and it is null until a load succeeds or setCurrentPlaylist is called.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	// Last status recorded.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	public Radio89329_PlaylistManager() {		
		super("Radio89329_PlaylistManager");
	}

	// Helper IntentService variables
	private volatile PlaylistStorage storage;
	/**
	 * Both helper fields are volatile since onStartCommand and onDestroy on the main thread touch
	 * them while onHandleIntent assigns and uses them on the worker thread.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Only onStartCommand sets this, and nothing in the class clears it, so after a CANCEL every
	 * LOAD in this instance ends as CANCELLED_LOADING and every EXPAND skips building.
	 */
	private volatile boolean cancelled = false;
	
	// This does the actual loading.
	private Playlist loadPlaylist(String file, long maxAge) {
		// A playlist comes back only if the file loads, storage is neither cancelled nor failed,
		// and the age check passes; otherwise null comes back, with status STALE, NOT_FOUND or
		// ERROR_LOADING, or still LOADING after a cancelled or failed storage task.
		Playlist result = null;
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				// Retrieve data from persistent storage into 'storage'
				long now = System.currentTimeMillis();
				// Time is taken before loading, so the age below is measured from the saved
				// timestamp to when this request began.
				storage.load(this, file);
				// For example, with maxAge 86,400,000 ms a file saved 30 hours ago gives
				// 108,000,000 > maxAge and is STALE; a future timestamp is STALE as well, and
				// maxAge of 0 or below disables the check.
				if (storage.isCancelled() || storage.hasFailed()) {
					// Cancelled or interrupted. In any case stop.
				} else if (maxAge > 0 && (now - storage.timestamp < 0 || now - storage.timestamp > maxAge)) {
					// Not cancelled, but too long from last save. In this case set status.
					setStatus(PlaylistStatus.STALE);
				} else {
					// Everything went fine, and we retrieved file's content.
					// Build a playlist object from such content and return it.
					result = storage.toPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} catch (FileNotFoundException e) {
				// Handled ahead of IOException, its superclass, so a missing file is reported as
				// NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_FILENAME = "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS";

	// Actions on which the IntentService can act upon.
	static final String ACTION_LOAD = "com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.action.CANCEL";
	
	// Broadcast actions (results)
	static final String BROADCAST_ERROR = "com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.broadcast.ERROR";
	static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	static private final String SHARED_PREFS_NAME = "com.mivorio.dev491009.app450293.Radio89329.PlaylistManager";
	static private final String SHARED_PREFS_KEY_STATUS = "STATUS";

	// Save the status to SharedPreferences
	private void setStatus(PlaylistStatus status) {
		// The field changes first because broadcastError and the NOT_LOADED broadcast read it;
		// callers therefore set the status and then broadcast.
		this.status = status;
		SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
			if (sharedPrefsEditor != null) {
				sharedPrefsEditor.putString(SHARED_PREFS_KEY_STATUS, status.name());
				// commit is synchronous, so the new status is visible to readStatus as soon as
				// this returns.
				sharedPrefsEditor.commit();
			}
		}
	}
	
	// Read the status from SharedPreferences
	static PlaylistStatus readStatus(ContextWrapper context) {
		// UNKNOWN is the answer when nothing is stored; otherwise the name written by setStatus is
		// mapped back to its enum constant.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			if (sharedPrefs.contains(SHARED_PREFS_KEY_STATUS)) {
				result = PlaylistStatus.valueOf(sharedPrefs.getString(SHARED_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}
	
	// Save current playlist to disk
	private void savePlaylist(Playlist playlist, String file)  {

		// Rejects a null playlist and a null or empty filename with ERROR_SAVING before creating
		// any storage.
		if (playlist == null || file == null || "".equals(file)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(file, null);
		} else {
			// SAVING is recorded before the write so that neither onStartCommand nor onDestroy
			// marks this storage cancelled during the save.
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStorage(playlist);
			if (storage != null) {
				try {
					storage.save(this, file);
					setStatus(PlaylistStatus.SAVED);
					// Broadcast an intent with outcomes
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, file);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();				
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(file, null);
				}			
			}
		}
	}
	
	// Broadcast an error carrying the current status
	private void broadcastError(String file, String playlistId) {
		// Reports the status field as it currently is, so each caller sets the error status
		// beforehand; file and playlistId go in only when not null.
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (file != null) {
			intent.putExtra(EXTRA_FILENAME, file);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Read the persisted status instead of the field, so they work from any component with a
	 * context; with no stored status they see UNKNOWN and return false.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel while saving must not be allowed.
		if (status != PlaylistStatus.SAVING && storage != null &&
				(storage.isPending() || storage.isRunning())) {
			storage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The worker thread handles one queued intent at a time, so LOAD, EXPAND and SAVE do not
		// overlap; only onStartCommand and onDestroy can run alongside.
		if (intent != null) {
			Playlist playlist = null;
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String file = intent.getStringExtra(EXTRA_FILENAME);
				// The default age limit is 24 hours: 24·60·60·1000 = 86,400,000 ms.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L*60L*60L*1000L);
				if (file == null || "".equals(file)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(file, null);
				} else {
					playlist = loadPlaylist(file, maxAge);
					// A set CANCEL flag, a cancelled storage task or a cancelled builder each
					// turns the result into CANCELLED_LOADING.
					if (!cancelled && (storage == null || !storage.isCancelled()) &&
							(expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								// Broadcast the loaded playlist
								Intent i = new Intent();
								i.setAction(BROADCAST_PLAYLIST_LOADED);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// Updated before broadcasting so receivers calling
								// getCurrentPlaylist get the newly loaded playlist.
								setCurrentPlaylist(playlist);
								i.putExtra(EXTRA_FILENAME, file);    
								sendBroadcast(i);
							}
						} else {
							// Playlist error
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Explains the missing result to receivers, such as STALE, NOT_FOUND
							// or ERROR_LOADING, or LOADING when storage failed without an
							// exception.
							i.putExtra(EXTRA_STATUS, status.name());
							i.putExtra(EXTRA_FILENAME, file);
							sendBroadcast(i);
						}
					} else {
						// Loading was cancelled.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(file, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist source = getCurrentPlaylist();
				if (source == null) {
					// We try to expand a null playlist, which is an error.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					// Saved so the error broadcasts can still name the playlist when nothing new
					// is built.
					String playlistId = source.getId();
					// Absent extras become 0, so all four ids must refer to string-array resources
					// for getStringArray to succeed.
					int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String file = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// A null filename passes this test as well; savePlaylist then reports
					// ERROR_SAVING.
					if (!"".equals(file) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
						saveAfterExpanding = true;
					}
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.getId());
						playlist = null;
					} else if (source != null) {
						Resources res = getResources();
						if (res != null) {
							// The rebuilt playlist takes over the source's id, name, description,
							// category, image URL and link, and gets its tracks from the four
							// arrays.
							expander = new PlaylistBuilder(source.getId(), source.getName());
							if (expander != null) {
								String[] files = res.getStringArray(filesArrayResId);
								String[] titles = res.getStringArray(titlesArrayResId);
								String[] descriptions = res.getStringArray(descriptionsArrayResId);
								String[] trackTypes = res.getStringArray(trackTypesArrayResId);
								playlist = expander
										.setDescription(source.getDescription())
										.setCategory(source.getCategory())
										.setImageUrl(source.getImageUrl())
										.setLink(source.getLink())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// Checking builder cancellation first makes a build stopped by CANCEL report
					// CANCELLED_EXPANDING instead of ERROR_EXPANDING.
					if (expander != null && expander.isCancelled()) {
						// Expanding was cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist == null) {
						// Playlist error
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);						
						if (playlist != null) {
							// Broadcast the expanded playlist
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Updated before the broadcast so receivers see the expanded playlist.
							setCurrentPlaylist(playlist);
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());    
							sendBroadcast(i);
						}
						// Saving follows the EXPANDED broadcast, so receivers hear about the
						// expansion before the save outcome.
						if (saveAfterExpanding) {
							savePlaylist(playlist, file);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVE uses the current static playlist; when none has been loaded or expanded,
				// savePlaylist ends with ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				playlist = getCurrentPlaylist();
				savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Called on the main thread for each intent as it arrives, so CANCEL acts while an earlier
	 * request is still being handled on the worker.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				// If any request we can cancel, do it
				if (storage != null && status != PlaylistStatus.SAVING) {
					// Storage is flagged only when no save is in progress, so a write is never
					// interrupted.
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stop the service as well.
				stopSelf();
			}
		}
		// Passing the intent on queues it, so CANCEL also reaches onHandleIntent afterwards, where
		// it is ignored.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
