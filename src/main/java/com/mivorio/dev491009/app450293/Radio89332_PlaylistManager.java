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
 * Handles one intent at a time on a worker thread. The status is also kept in shared preferences
 * so the static checks can read it from other components. CANCEL is acted on in onStartCommand,
 * which runs on the main thread while the worker is busy.
 */
public class Radio89332_PlaylistManager extends IntentService {
	/**
	 * Static, so the playlist outlives each service instance and is shared by LOAD, EXPAND and
	 * SAVE. Only a successful load or expansion replaces it.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * These fields are volatile because onStartCommand and onDestroy touch them from the main
	 * thread while onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStorage playlistFile;
	private volatile PlaylistBuilder expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	/**
	 * Creates the service with its worker thread name.
	 */
	public Radio89332_PlaylistManager() {
		super("Radio89332_PlaylistManager");
	}

	/**
	 * Gets the current playlist.
	 * 
	 * @return the current playlist (may be null).
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Loads a playlist file.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		// Returns null when the file is stale, not found, unreadable, failed or cancelled; the
		// status tells which. On failure or cancel without an exception, the status stays at the
		// caller's LOADING.
		Playlist result = null;

		// Load playlist file
		playlistFile = new PlaylistStorage();
		if (playlistFile != null) {
			try {
				// Taken before loading, so time spent reading the file is not added to the
				// playlist's age.
				long timeNow = System.currentTimeMillis();

				playlistFile.load(this, filename);

				// Check we didn't get cancelled whilst loading
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					// Check playlist age, if we should
					long age = timeNow - playlistFile.timestamp;
					// A maxAge of zero or less turns the check off. A negative age (timestamp in
					// the future) counts as stale. Example: with maxAge 86400000 and a file
					// written 25 hours ago, age is 90000000, so the result is STALE and null.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Build the playlist
						result = playlistFile.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * Reads the stored status of the playlist manager.
	 * 
	 * @param context the context used to read the preferences
	 * @return the stored status, or UNKNOWN if none is stored
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = 
				context.getSharedPreferences("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains("STATUS")) {
				// The stored text must match a PlaylistStatus name exactly, since valueOf accepts
				// nothing else.
				result = PlaylistStatus.valueOf(
						settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	/**
	 * Sets the current playlist.
	 */
	static void setCurrentPlaylist(Playlist value) {
		currentPlaylist = value;
	}

	/**
	 * Saves a playlist.
	 * @param playlist
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename falls through to ERROR_SAVING and an error
		// broadcast.
		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStorage(playlist);
			if(playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				// Broadcast file saved action
				setStatus(PlaylistStatus.SAVED);

				// Compose the intent for broadcasting
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);

				// Add filename
				intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);

				// Broadcast intent
				sendBroadcast(intent);
				// Returning here keeps a successful save from reaching the error path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Sets the status of the loader service.
	 * @param status
	 */
	private void setStatus(PlaylistStatus status) {
		// The field feeds the status extras in broadcasts, and the preference feeds readStatus.
		// commit writes synchronously, so readers see the new value once this returns.
		this.status = status;
		SharedPreferences settings = 
			getSharedPreferences("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts an error message.
	 * @param filename a filename.
	 * @param playlistId a playlist id.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Compose the intent for broadcasting
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Add the status
		intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS", status.name());

		// Add filename
		if (filename != null) {
			intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);
		}

		// Add current playlist ID
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		// Broadcast intent
		sendBroadcast(intent);
	}

	/**
	 * Checks the stored status of the playlist manager.
	 * 
	 * @param context the context used to read the preferences
	 * @return true if the given loader service is expanding, otherwise false
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks the stored status of the playlist manager.
	 * 
	 * @param context the context used to read the preferences
	 * @return true if the given loader service is loading or expanding, otherwise false
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING 
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks the stored status of the playlist manager.
	 * 
	 * @param context the context used to read the preferences
	 * @return true if the given loader service is saving or expanding, otherwise false
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING 
				|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Check the playlist loader
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null) {
				if (playlistFile.isPending() || playlistFile.isRunning()) {
					// Cancel the operation.
					playlistFile.state = TaskState.CANCELLED;
				}
			}
		}

		// Check the playlist expander
		if (expander != null) {
			if (expander.isPending() 
					|| expander.isRunning()) {
				// Cancel the operation.
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME");
				// When the extra is absent, a file older than 86400000 ms (24 hours) is treated as
				// stale.
				final long maxAge = intent.getLongExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (filename != null && !"".equals(filename)) {
					// Load playlist file
					Playlist playlist = loadPlaylist(filename, maxAge);

					// Check if cancelled
					if (cancelled
							|| (playlistFile != null && playlistFile.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						// Any cancel, whether from the service flag or either task's own state,
						// wins over a loaded playlist. The playlist is dropped and not made
						// current.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								// Compose the intent for broadcasting
								Intent broadcast = new Intent();
								broadcast.setAction("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);

								// Set current playlist
								Radio89332_PlaylistManager.setCurrentPlaylist(playlist);

								// Add filename
								broadcast.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);

								// Broadcast intent
								sendBroadcast(broadcast);
							}
						} else {
							// Compose the intent for broadcasting
							Intent broadcast = new Intent();
							// The STATUS extra says why nothing loaded: STALE, NOT_FOUND,
							// ERROR_LOADING, or still LOADING if the loader failed without an
							// exception.
							broadcast.setAction("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);

							// Add status and filename
							broadcast.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS", status.name());
							broadcast.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);

							// Broadcast intent
							sendBroadcast(broadcast);
						}
					}
				} else {
					// Reached when the FILENAME extra is missing or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = Radio89332_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					final String playlistId = playlist.getId();
					// All four array ids must be supplied; the default of 0 is not a valid
					// resource id.
					final int filesResId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME");
					// A null filename passes this check, but savePlaylist then rejects it and
					// reports ERROR_SAVING.
					final boolean save = !"".equals(filename) 
							&& intent.getBooleanExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// Expand playlist
					if (cancelled) {
						// A cancel seen before building skips the expansion entirely and leaves
						// the current playlist unchanged.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else {
						if (playlist != null) {
							Resources res = getResources(); 
							if (res != null) {
								// Kept in a field so a CANCEL handled on the main thread can call
								// cancel() on it mid-build.
								expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
								if (expander != null) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									// Keeps the current playlist's id, title and metadata, and
									// adds tracks from the four parallel string arrays.
									playlist = expander
											.setDescription(playlist.getDescription())
											.setLink(playlist.getLink())
											.setImageUrl(playlist.getImageUrl())
											.setCategory(playlist.getCategory())
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
								} else {
									playlist = null;
								}
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}

					// Check we didn't get cancelled whilst expanding
					if ((expander != null && expander.isCancelled())) {
						// Update status
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// A cancel during the build wins even if build() returned a playlist; the
						// current playlist is not replaced.
						broadcastError(null, playlistId);
					} else {
						// Broadcast expanded playlist
						if (playlist != null) {
							// Update status
							setStatus(PlaylistStatus.EXPANDED);

							if (playlist != null) {
								// Compose the intent for broadcasting
								Intent broadcast = new Intent();
								broadcast.setAction("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);

								// Set current playlist
								Radio89332_PlaylistManager.setCurrentPlaylist(playlist);

								// Add playlist ID
								broadcast.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

								// Broadcast intent
								sendBroadcast(broadcast);
							}

							// Saving runs only after EXPANDED is broadcast and the playlist is
							// made current. It then overwrites the status with SAVING, and then
							// SAVED or ERROR_SAVING.
							if (save) {
								savePlaylist(playlist, filename);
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
			} else if ("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever playlist is current; if there is none, the result is
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				// Save playlist
				savePlaylist(Radio89332_PlaylistManager.getCurrentPlaylist(),
						intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancel is handled in the onStartCommand method.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			// Handled here rather than in onHandleIntent so the flag is set at once instead of
			// after queued work. It stays set for the rest of this instance's life.
			if ("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.action.CANCEL".equals(action)) {
				// Set cancelled flag
				cancelled = true;

				// Attempt to cancel the loader
				if (playlistFile != null && status != PlaylistStatus.SAVING) {
					playlistFile.state = TaskState.CANCELLED;
				}

				// Attempt to cancel the expander
				if (expander != null) {
					expander.cancel();
				}

				// Stop this service
				stopSelf();
			}
		}

		// The CANCEL intent is still queued by the superclass, and onHandleIntent does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
