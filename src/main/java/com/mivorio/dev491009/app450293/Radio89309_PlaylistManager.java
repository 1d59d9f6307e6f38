/*
 * Runs playlist jobs in sequence on the IntentService worker thread: LOAD reads a stored playlist
 * and accepts it only if it is not too old, EXPAND appends tracks from string-array resources to
 * the current playlist, and SAVE writes the current playlist out. The resulting playlist is kept
 * in a static field read through getCurrentPlaylist, and outcomes are broadcast with a file name,
 * playlist id or status. Every status change is committed to this class's own preferences file and
 * action names under Radio89309, keeping its state apart from Radio89308_PlaylistManager. CANCEL
 * is handled on the main thread in onStartCommand, which sets a flag and cancels the active
 * storage or builder task.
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

public class Radio89309_PlaylistManager extends IntentService {
	
	/**
	 * Static and shared across instances; LOAD and EXPAND replace it, while EXPAND and SAVE read
	 * it.
	 */
	private static Playlist			currentPlaylist;

	/**
	 * Volatile because the main thread, in onStartCommand and onDestroy, reads it while the worker
	 * thread replaces it.
	 */
	private volatile PlaylistStorage	playlistStorage;
	
	private volatile PlaylistBuilder	playlistExpander;
	
	/**
	 * Holds the last status given to setStatus; getStatus reads the persisted copy instead.
	 */
	private volatile PlaylistStatus	status						= PlaylistStatus.UNKNOWN;
	
	/**
	 * Only CANCEL sets this and nothing clears it, so it stays true for the rest of this
	 * instance's life.
	 */
	private volatile boolean			cancelled					= false;
	
	public Radio89309_PlaylistManager() {
		super( "Radio89309_PlaylistManager" );
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns a playlist only when loading succeeded and the data is fresh. Example: maxAge
	 * 86400000 and a timestamp 100000000 ms old give an age above maxAge, so the status becomes
	 * STALE and the result is null. A negative age, from a future timestamp, is also stale, and
	 * maxAge of zero or less skips the check. A cancelled or failed load keeps the caller's
	 * LOADING status.
	 */
	private Playlist loadPlaylist( String fileName, long maxAge ) {
		Playlist	playlist = null;
		playlistStorage = new PlaylistStorage();
		if ( playlistStorage != null ) {
			try {
				// The time is taken before loading, so load time is not added to the age.
				long	nowMillis = System.currentTimeMillis();
				playlistStorage.load( this, fileName );
				if ( playlistStorage.isCancelled() || playlistStorage.hasFailed() ) {
					// Loading was cancelled or failed, nothing to use
				} else {
					long	age = ( nowMillis - playlistStorage.timestamp );
					if ( ( maxAge > 0L ) && ( ( age < 0L ) || ( age > maxAge ) ) ) {
						setStatus( PlaylistStatus.STALE );
					} else {
						playlist = playlistStorage.toPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
					}
				}
			} catch ( FileNotFoundException fnfe ) {
				// Expected when the file is simply not there
				setStatus( PlaylistStatus.NOT_FOUND );
			} catch ( IOException ioe ) {
				ioe.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		return playlist;
	}

	/**
	 * Returns the committed status, or UNKNOWN if none was ever stored; a stored name that matches
	 * no PlaylistStatus constant makes valueOf throw.
	 */
	static PlaylistStatus getStatus( ContextWrapper context ) {
		PlaylistStatus	status = PlaylistStatus.UNKNOWN;
		
		// Read in status
		SharedPreferences	prefs = context.getSharedPreferences( "com.mivorio.dev491009.app450293.Radio89309.PlaylistManager", Context.MODE_PRIVATE );
		if ( ( prefs != null ) && prefs.contains( "STATUS" ) )
			status = PlaylistStatus.valueOf( prefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
		
		return status;
	}
	
	static void setCurrentPlaylist( Playlist playlist ) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Needs a playlist and a non-empty file name. When either is missing, or the write throws
	 * IOException, the status becomes ERROR_SAVING and an error broadcast goes out with the file
	 * name, which may be null.
	 */
	private void savePlaylist( Playlist playlist, String fileName ) {
		if ( ( playlist != null ) && ( fileName != null ) && ( ! "".equals( fileName ) ) ) {
			setStatus( PlaylistStatus.SAVING );
			// With the status at SAVING, CANCEL and onDestroy do not mark this storage cancelled,
			// so the write finishes.
			playlistStorage = new PlaylistStorage( playlist );
			if ( playlistStorage == null )
				return;
			try {
				playlistStorage.save( this, fileName );
				setStatus( PlaylistStatus.SAVED );

				// Broadcast successful save
				Intent	broadcastIntent = new Intent();
				broadcastIntent.setAction( "com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.broadcast.PLAYLIST_SAVED" );
				broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
				broadcastIntent.putExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", fileName );
				sendBroadcast( broadcastIntent );
				// Done with success
				return;
			} catch ( IOException ioe ) {
				// This is really not expected
				ioe.printStackTrace();
			}
		}
		setStatus( PlaylistStatus.ERROR_SAVING );
		broadcastError( fileName, null );
	}
	
	/**
	 * commit is synchronous, so getStatus called immediately afterwards sees the new status.
	 */
	private void setStatus( PlaylistStatus status ) {
		this.status = status;
		SharedPreferences	prefs = getSharedPreferences( "com.mivorio.dev491009.app450293.Radio89309.PlaylistManager", Context.MODE_PRIVATE );
		if ( prefs != null ) {
			SharedPreferences.Editor	editor = prefs.edit();
			if ( editor != null ) {
				editor.putString( "STATUS", status.name() );
				editor.commit();
			}
		}
	}

	/**
	 * The status name is always included; the file name and playlist id extras are added only when
	 * non-null.
	 */
	private void broadcastError( String fileName, String currentPartId ) {
		Intent	broadcastIntent = new Intent();
		broadcastIntent.setAction( "com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.broadcast.ERROR" );
		broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
		broadcastIntent.putExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS", status.name() );
		if ( fileName != null )
			broadcastIntent.putExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", fileName );
		if ( currentPartId != null )
			broadcastIntent.putExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID", currentPartId );
		sendBroadcast( broadcastIntent );
	}

	static boolean isExpanding( ContextWrapper context ) {
		return ( getStatus( context ) == PlaylistStatus.EXPANDING );
	}

	/**
	 * True only for LOADING or EXPANDING as stored in preferences, so it reflects the last
	 * committed status of any instance.
	 */
	static boolean isLoadingOrExpanding( ContextWrapper context ) {
		PlaylistStatus status = getStatus( context );
		return ( ( status == PlaylistStatus.LOADING ) || ( status == PlaylistStatus.EXPANDING ) );
	}

	static boolean isSavingOrExpanding( ContextWrapper context ) {
		PlaylistStatus status = getStatus( context );
		return ( ( status == PlaylistStatus.SAVING ) || ( status == PlaylistStatus.EXPANDING ) );
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is never marked cancelled here, so a file is not left half-written.
		if ( status != PlaylistStatus.SAVING ) {
			// Interrupt asynchronous tasks to hasten stop of service
			if ( ( playlistStorage != null ) && ( playlistStorage.isPending() || playlistStorage.isRunning() ) )
				playlistStorage.state = TaskState.CANCELLED;
		}
		if ( ( playlistExpander != null ) && ( playlistExpander.isPending() || playlistExpander.isRunning() ) )
			playlistExpander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent( Intent intent ) {
		if ( intent != null ) {
			final String	action = intent.getAction();
			// LOAD: the maximum age falls back to 86400000 ms, which is 24 hours, when no extra is
			// given.
			if ( "com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.action.LOAD".equals( action ) ) {
				// Load Playlist
				setStatus( PlaylistStatus.LOADING );

				// Which playlist?
				String			fileName = intent.getStringExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME" );
				// How old is too old?
				long			maxAge = intent.getLongExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L );
			
				// Check we've got one
				if ( ( fileName != null ) && ( ! "".equals( fileName ) ) ) {
					// Load it
					Playlist	playlist = loadPlaylist( fileName, maxAge );
					/**
					 * Broadcast results if loading wasn't cancelled.
					 * (might have happened between loadPlaylist and checking if
					 * yet again loaded)
					 */
					if ( cancelled || ( ( playlistStorage != null ) && playlistStorage.isCancelled() )
							|| ( ( playlistExpander != null ) && playlistExpander.isCancelled() ) ) {
						// CANCEL may arrive on the main thread during the load, so cancellation is
						// checked afterwards and wins over any playlist that did load.
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( fileName, null );
					} else if ( playlist != null ) {
						if ( playlist != null ) {
							// The static playlist is updated before broadcasting, so receivers
							// calling getCurrentPlaylist see the loaded list.
							Intent	broadcastIntent = new Intent();
							broadcastIntent.setAction( "com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.broadcast.PLAYLIST_LOADED" );
							broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
							// Stash total playlist
							currentPlaylist = playlist;
							// Tell broadcast receivers they can load it by giving them the file name
							broadcastIntent.putExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", fileName );
							sendBroadcast( broadcastIntent );
						}
					} else {
						// Reached when loadPlaylist returned null; the status extra is STALE,
						// NOT_FOUND, ERROR_LOADING, or still LOADING if storage failed without
						// throwing.
						Intent	broadcastIntent = new Intent();
						broadcastIntent.setAction( "com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
						broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
						broadcastIntent.putExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS", status.name() );
						broadcastIntent.putExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", fileName );
						sendBroadcast( broadcastIntent );
					}
				} else {
					// A null or empty file name is reported as a load error.
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( fileName, null );
				}
			} else if ( "com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.action.EXPAND".equals( action ) ) {
				// Expand the playlist
				setStatus( PlaylistStatus.EXPANDING );
				
				// Which playlist?
				Playlist		curList = currentPlaylist;
				// EXPAND starts from the static current playlist. With none set, it reports
				// ERROR_EXPANDING with neither file name nor id.
				Playlist		newList = null;
				String			currentPartId = null;
				if ( curList != null ) {
					currentPartId = curList.getId();
					// A missing extra yields resource id 0, and getStringArray needs a real array
					// id, so all four ids have to be supplied.
					int			filesResId = intent.getIntExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", 0 );
					int			titleResId = intent.getIntExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", 0 );
					int			describResId = intent.getIntExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
					int			typesResId = intent.getIntExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
					String		fileName = intent.getStringExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME" );
					// Saving follows only when the flag is true and the name is non-empty. A null
					// name gets past this test, but savePlaylist then turns it into ERROR_SAVING.
					boolean		saveAfterwards = ( ( ! "".equals( fileName ) )
							&& intent.getBooleanExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false ) );

					// A CANCEL received earlier skips the build entirely.
					if ( cancelled ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, curList.getId() );
					} else if ( curList != null ) {
						Resources	resources = getResources();
						if ( resources != null ) {
							// The builder is stored in the field so that CANCEL or onDestroy can
							// cancel it during the build.
							playlistExpander = new PlaylistBuilder( curList.getId(), curList.getName() );
							if ( playlistExpander != null ) {
								String[]	fileExtensions = resources.getStringArray( filesResId );
								String[]	titles = resources.getStringArray( titleResId );
								String[]	descriptions = resources.getStringArray( describResId );
								String[]	trackTypes = resources.getStringArray( typesResId );
								// Expand this
								newList = playlistExpander.setTracks( curList.getTracks() )
									.setCategory( curList.getCategory() ).setDescription( curList.getDescription() ).setImageUrl( curList.getImageUrl() )
									.addTracks( fileExtensions, titles, descriptions, trackTypes )
									.build();
							}
						}
					}

					// A cancelled builder is reported as cancelled even if it returned a list.
					if ( ( playlistExpander != null ) && playlistExpander.isCancelled() ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, currentPartId );
					} else if ( newList != null ) {
						setStatus( PlaylistStatus.EXPANDED );
						if ( newList != null ) {
							Intent	broadcastIntent = new Intent();
							broadcastIntent.setAction( "com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
							broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
							// Stash total playlist
							currentPlaylist = newList;
							// Give the expanded playlist Id to any broadcast listeners who want to use it
							broadcastIntent.putExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID", newList.getId() );
							sendBroadcast( broadcastIntent );
						}
						// The save follows the expanded broadcast, so the status goes from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if ( saveAfterwards ) {
							savePlaylist( newList, fileName );
						}
					} else {
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, currentPartId );
					}
				} else {
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}
			} else if ( "com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.action.SAVE".equals( action ) ) {
				// SAVE writes the static current playlist; if it is null, savePlaylist reports
				// ERROR_SAVING.
				setStatus( PlaylistStatus.SAVING );
				String		fileName = intent.getStringExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME" );
				savePlaylist( currentPlaylist, fileName );
			} else if ( "com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.action.CANCEL".equals( action ) ) {
				// Handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		// This runs on the main thread before queuing, so CANCEL acts immediately rather than
		// waiting for the current job. The intent still goes to super, which queues it to reach
		// the empty CANCEL branch.
		if ( intent != null ) {
			final String	action = intent.getAction();
			if ( "com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.action.CANCEL".equals( action ) ) {
				cancelled = true;
				// Storage is not cancelled during a save, the same rule onDestroy applies.
				if ( playlistStorage != null && status != PlaylistStatus.SAVING )
					playlistStorage.state = TaskState.CANCELLED;
				if ( playlistExpander != null )
					playlistExpander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand( intent, flags, startId );
	}

}
