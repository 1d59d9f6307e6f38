/*
 * Radio89317 is a list screen for a radio playlist that is built from resource arrays or loaded
 * and expanded by Radio89317_PlaylistManager. User actions become intents to AudioService,
 * AudioCacheService and SetRingtoneService: play, pause, stop, previous, next, ringtone, share,
 * cache download and track info. onStart binds the audio service and registers three receivers,
 * and onStop undoes both. The receivers write back into the shared playlist, audioService,
 * seekBar, ticker and statusText fields. Track info is shown with dialog 3 as a progress dialog
 * whose onPrepareDialog starts a fetch task. Dialog 2 shows the trackInfo fields, which are kept
 * across recreation through the instance state.
 */
package com.mivorio.dev491009.app450293;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio89317 extends SherlockListActivity 
		implements View.OnClickListener 
{
	/**
	 * Load, save and expand all pass this same name to the playlist manager, so they refer to the
	 * same stored file.
	 */
	private static final String PLAYLIST_FILENAME = "Radio89317_playlist.json";

	private static boolean playlistEnabled = true;
	
	/**
	 * -1 means not yet resolved; onCreate replaces it with the theme from ActionBarHelper.
	 */
	int actionBarTheme = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private static ResourceLookup buttonGridLookup = new ResourceLookup();
	
	/**
	 * One toast is created lazily and reused, so a new message replaces the text of the previous
	 * one.
	 */
	private Toast statusToast = null;
	
	/**
	 * serviceBound together with bindPending prevents a second bindService call while a bind is in
	 * progress; onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	/**
	 * These flags decide which context-menu entries are offered and acted on; the ringtone entry
	 * also needs telephony.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	
    boolean pendingSave = false;
	/**
	 * The trackInfo fields hold what dialog 2 displays. onSaveInstanceState saves them and
	 * onCreate restores them under the same keys.
	 */
	boolean showingTrackInfo;
	AudioItem pendingTrackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	
	/**
	 * This is the activity's own playlist. It is compared with the service's playlist by content
	 * through matches, not by reference.
	 */
	Playlist playlist;
	private View trackInfoView;
	private boolean playlistExpandable;
	/**
	 * needsRefreshAction decides whether the refresh menu item is kept. refreshInProgress records
	 * a spinner request made before that item existed.
	 */
	private boolean needsRefreshAction;
	private boolean refreshInProgress;
	/**
	 * The saved list scroll state is held from onRestoreInstanceState until onResume applies it
	 * once.
	 */
	private Parcelable listState;
	/**
	 * It is null until the options menu is built, and it stays null when the refresh item is
	 * removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * It is added to every list position, in onCreateContextMenu, onContextItemSelected and
	 * onListItemClick, to get a playlist index.
	 */
	private int positionOffset;
	

    /**
     * onPrepareDialog uses it to post error runnables so they run after preparation returns.
     */
    private final Handler mainHandler = new Handler();
    
	private Radio89317$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio89317$AudioServiceReceiver audioServiceReceiver;
	private Radio89317$SetRingtoneReceiver setRingtoneReceiver;
	private ServiceConnection audioConnection = new Radio89317AudioServiceConnection( this );
    private ServiceConnection cacheConnection = new Radio89317CacheServiceConnection( this );
	
    
	private TrackInfoTask loadTask;

	TrackInfoTask trackInfoTask;
	
	/**
	 * It is null until bound and is cleared in onDestroy; the code checks it for null, directly or
	 * through isPlayingThisPlaylist, before every use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	
	String statusText;
	TextView currentTimeView;
    SeekBar seekBar;
    /**
     * The ticker runs while playback is paused to blink the time label; the Preparing, Playing and
     * Stopped states stop it.
     */
    ProgressTicker ticker = new ProgressTicker( new TimeUpdateCallback( this ) );
    /**
     * updateNowPlaying posts it one second ahead while the service is playing.
     */
    Runnable positionUpdater = new PositionUpdateRunnable( this );
    TrackInfoTask preloadTask;
    
    
    /**
     * playTrack and onStop set it to null, which lets updateNowPlaying set the title again on its
     * next call.
     */
    private TextView trackTitleView;
	private ImageView artworkView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * When true, the next refreshList may start track 0; onCreate sets it false, and refreshList
	 * clears it after one check.
	 */
	boolean needsPlaylistSync;
	private boolean configRetained;
	boolean serviceAvailable;
	private int lastRotation = -1;
	
	
	/**
	 * Builds share text from an item's title, a parenthesised list of its non-empty artist, album
	 * and year joined by ", ", and its URI when isUriShown. For example, title "Song", no artist,
	 * album "A" and year "1999" give "Song (A, 1999)". With an empty title the URI alone is used,
	 * without badges. A null item yields empty text. The text is always wrapped in the
	 * listening_to format string.
	 */
	private String buildTrackLabel( AudioItem item ) 
	{
		String text = "";
		if ( item != null ) 
		{
			text = item.getTitle();
			if ( ( text == null ) || ( text.length() == 0 ) )
			{
				text = item.getUri();
				if ( ( text != null ) && ( text.length() > 0 ) )
				{
					text = item.getUri();
				}
				else
				{
					text = "";
				}
			}
			else 
			{
				String badge1 = item.getArtist();
				String badge2 = item.getAlbum();
				String badge3 = item.getYear();
				boolean showBadge1 = ( badge1 != null ) && ( badge1.length() > 0 );
				boolean showBadge2 = ( badge2 != null ) && ( badge2.length() > 0 );
				boolean showBadge3 = ( badge3 != null ) && ( badge3.length() > 0 );
				if ( showBadge1 || showBadge2 || showBadge3 )
				{
					text += " (";
					if ( showBadge1 ) 
					{
						text += badge1;
						if ( showBadge2 )
						{
							text += ", " + badge2;
						}
						if ( showBadge3 )
						{
							text += ", " + badge3;
						}
					}
					else if ( showBadge2 )
					{
						text += badge2;
						if ( showBadge3 )
						{
							text += ", " + badge3;
						}
					}
					else if ( showBadge3 )
					{
						text += badge3;
					}
					text += ")";
				}
				if ( item.isUriShown() ) 
				{
					if ( text.length() > 0 ) 
					{
						text += " ";
					}
					text += item.getUri();
				}
			}
		}
		return getString( R.string.listening_to, text );
	}

    /**
     * Builds a fresh playlist description with no tracks of its own and makes it the manager's
     * current playlist. It then starts the EXPAND action, passing the resource arrays for files,
     * titles, descriptions and track types, plus the file name and a request to save afterwards.
     * The result arrives as a PLAYLIST_EXPANDED or ERROR broadcast, and the receiver hides the
     * spinner shown here.
     */
    final void expandPlaylist() 
    {
	    Intent intent = new Intent( "com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio89317_PlaylistManager.class );
	    Playlist playlist = new PlaylistBuilder( this )
	    	.setName( "Radio89317/radio_playlist_450293_491009_89317" )
	    	.setLoadMode( PlaylistLoadMode.AUTOMATIC )
	    	.setPlaylistMode( getPlaylistMode() )
	    	.setRepeatMode( RepeatMode.OFF )
	    	.setOwner( getClass().getName() )
	    	.build();
	    if ( playlist != null )
		{
	    	Radio89317_PlaylistManager.setCurrentPlaylist( playlist );
			
	    	intent.putExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89317_track_files );
			intent.putExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89317_track_titles );
			intent.putExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89317_track_descriptions );
			intent.putExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89317_track_types );
			intent.putExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME );
			intent.putExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
			startService( intent );
			showRefreshProgress();
		}
	    else
	    {
	    	// When the builder returns null, the current list is redisplayed unchanged.
	    	Toast.makeText( this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG ).show();
	    	refreshList( getListView() );
	    }
    }
    
    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the
     * position is valid and holds an item, and that the item is not a live stream. A ringtone
     * additionally needs a telephony device, but notification and alarm sounds do not. Each failed
     * check shows its own toast. On success the item, the playlist folder and the type go to
     * SetRingtoneService.
     */
    private void setRingtone( int position, int ringtoneType ) 
    {
    	String state = Environment.getExternalStorageState();
    	if ( Environment.MEDIA_MOUNTED.equals( state ) )
    	{
    		if ( playlist != null ) 
    		{
				AudioItem item = null;
				if ( playlist.isValidIndex( position ) ) 
				{
					item = playlist.getItem( position );
				}
				if ( item != null )
				{
					if ( item.getSource().isLiveStream() )
					{					
						String tone = getRingtoneTypeLabel( ringtoneType );
						Toast.makeText( this, getString( R.string.unable_to_set_live_stream, tone ), Toast.LENGTH_LONG ).show();
					}
					else if ( hasTelephony() || ( ringtoneType != RingtoneManager.TYPE_RINGTONE ) )
					{
						Intent intent = new Intent( this, SetRingtoneService.class );
						intent.putExtra( "com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", item );
						intent.putExtra( "com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder() );
						intent.putExtra( "com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE", ringtoneType );
						startService( intent );
					}
					else
					{
						Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG ).show();
					}
				}
				else
				{
					Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
    			}
    		}
    		else
    		{
				Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
    		}
    	}
    	else
    	{
			String tone = getRingtoneTypeLabel( ringtoneType );
			Toast.makeText( this, getString( R.string.unable_to_set_no_external_storage, tone ), Toast.LENGTH_LONG ).show();
    	}
    }
    
	final void savePlaylist() 
	{
	    Intent intent = new Intent( "com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.action.SAVE", null, this, Radio89317_PlaylistManager.class );
	    intent.putExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME );
	    // The manager saves whatever is its current playlist, so this activity's playlist is
	    // registered before the service starts.
	    Radio89317_PlaylistManager.setCurrentPlaylist( playlist );
		startService( intent );
	}
	
	/**
	 * maxAge is passed on as MAX_AGE_MILLISECS. onCreate passes 0 when track info was showing and
	 * one day otherwise, 24*60*60*1000 = 86,400,000 ms; onRestart passes one day.
	 */
	private void loadPlaylist( long maxAge ) 
	{
		Intent intent = new Intent( "com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.action.LOAD", null, this, Radio89317_PlaylistManager.class );
		intent.putExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME );
	    intent.putExtra( "com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge );
	    startService( intent );
	}
	
	/**
	 * The index is both the playlist index and the adapter position, because the item is read from
	 * the adapter. The playlist is pushed to the service with auto-play off before the play action
	 * names the track.
	 */
	private void playTrack( int index ) 
	{
		if ( playlist != null ) 
		{
			playlist.setCurrentIndex( index );
		}
		AudioItem item = (AudioItem)getListAdapter().getItem( index );
		if ( item != null )
		{
			if ( audioService != null )
			{
				audioService.setPlaylist( playlist );
				audioService.refreshPlaylist();
				audioService.setAutoPlay( false );
				Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
				intent.putExtra( "com.mivorio.dev491009.app450293.extra.TRACK_INDEX", index );
				startService( intent );
				// Reset now playing
				trackTitleView = null;
			    // If the service is not yet bound, the play intent also serves as the bind intent.
			    // Otherwise the controls are refreshed straight away.
			    if ( ! serviceBound )
			    {
			    	bindPending = true;
			    	bindService( intent, audioConnection , BIND_AUTO_CREATE );
			    } 
			    else 
			    {
			    	updateNowPlaying();
			    }
			}
		}
	}
	
	/**
	 * The pause button shows only when the caller reports playing and the service is playing this
	 * playlist; in every other case the play button shows. Both views are looked up lazily.
	 */
	void updatePlayPauseButtons( boolean playing )
	{
		boolean playPauseEnabled = ( playing && isPlayingThisPlaylist() ); 
		if ( playButton == null )
		{
			playButton = (ImageButton)findViewById( R.id.play );
		}
		if ( playButton != null )
		{
			if ( playPauseEnabled ) 
			{
				playButton.setVisibility( View.GONE );
			}
			else
			{
				playButton.setVisibility( View.VISIBLE );
			}
		}
		if ( pauseButton == null ) 
		{
			pauseButton = (ImageButton)findViewById( R.id.pause );
		}
		if ( pauseButton != null )
		{
			if ( playPauseEnabled ) 
			{
				pauseButton.setVisibility( View.VISIBLE );
			}
			else
			{
				pauseButton.setVisibility( View.GONE );
			}
		}
	}

	/**
	 * A null list view is ignored. The first call creates the adapter and later calls swap in the
	 * current playlist.
	 */
	void refreshList( ListView listView ) 
	{
		if ( listView == null ) 
		{
			return;
		}
		if ( getListAdapter() == null )
		{
			setListAdapter( new PlaylistAdapter( this, playlist, R.layout.audio_list_row_radio89317 ) );
		}
		else
		{
			PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
			if ( playlistAdapter != null ) 
			{
				playlistAdapter.setPlaylist( playlist );
			}
		}
		
		// Scroll position comes from the values savePlaybackState wrote, with 0 and 0 (the top)
		// when none are saved.
		SharedPreferences saveState = getPreferences( MODE_PRIVATE );
		if ( saveState != null ) 
		{
			int listIndex = saveState.getInt( "listIndex", 0 );
			int listTop = saveState.getInt( "listTop", 0 );
			getListView().setSelectionFromTop( listIndex, listTop );
		}
		
		// Track 0 starts when the service is idle, or stopped on a different playlist. The flag is
		// cleared only when both a playlist and a service were available for the check.
		if ( needsPlaylistSync && ( playlist != null ) && ( audioService != null ) )
		{
			boolean playlistIsCurrent = playlist.matches( audioService.getPlaylist() );
			if ( audioService.isIdle() || ( audioService.isStopped() && ! playlistIsCurrent ) ) 
			{
				playTrack( 0 );
			}
		
			needsPlaylistSync = false;
		}
	}
	
	/**
	 * When the service already has a playlist whose content differs from newPlaylist, and which is
	 * not the same object as the activity's playlist, the method returns and the service keeps its
	 * playlist. Otherwise newPlaylist receives the service's current track index and player state
	 * and is installed in the service.
	 */
	void updateServicePlaylist( Playlist newPlaylist )
	{
		if ( ( audioService != null ) && ( newPlaylist != null ) ) 
		{
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if ( audioServicePlaylist != null ) 
			{
				Playlist.prepareComparison();
				// The identity check is against the activity's playlist field, not newPlaylist.
				// When the two are the same object, index syncing is skipped but the player state
				// is still copied.
				if ( !( audioServicePlaylist.isIdenticalTo( playlist ) ) ) // Check references 
				{
					if ( ! audioServicePlaylist.matches( newPlaylist ) )   // Check contents
					{
						return;
					}
					// The audio service is currently playing the 
					// same playlist in the same order.
					
					// We need to set the current track in the 
					// updated playlist to the current track in the
					// audio service.
					int trackIndex = audioServicePlaylist.getCurrentIndex();
					// The service's index is kept only if it still points at the service's current
					// item. Otherwise the item is looked up in newPlaylist by indexOf and then by
					// URI, and the result is -1 when the service has no current item. For example,
					// if the service plays the item at index 2 and that index still holds it,
					// newPlaylist is set to index 2.
					if ( ( trackIndex == -1 ) || !AudioItem.isSameItem( audioServicePlaylist.getItem( trackIndex ), audioService.getCurrentItem() ) )
					{
						AudioItem item = audioService.getCurrentItem();
						if ( item != null ) 
						{
							trackIndex = newPlaylist.indexOf( item );
							if ( trackIndex == -1 ) 
							{
								trackIndex = newPlaylist.indexOfUri( item.getUri() );
							}
						}
						else
						{
							trackIndex = -1;
						}
					}
					// An index of -1 or one out of range is not applied, so newPlaylist keeps its
					// own index.
					if ( newPlaylist.isValidIndex( trackIndex ) )
					{
						newPlaylist.setCurrentIndex( trackIndex );
					}
				}
				newPlaylist.setPlayerState( audioService.getState() );
			}
			audioService.setPlaylist( newPlaylist );
			audioService.refreshPlaylist();
		}
	}
	
	// True if the cache service holds a downloaded file for the given URI.
	boolean isCached( String uri )
	{
		return ( audioCacheService != null ) && ( uri != null ) && ( uri.length() > 0 ) && new File( audioCacheService.getLocalPath( uri ) ).exists();
	}
	
	/**
	 * Applies the mode to the activity's playlist and the service's playlist, and saves it as
	 * PLAYLIST_MODE. getPlaylistMode reads that key when neither playlist exists. A toast shows
	 * only for a non-empty message, and the menu paths pass null.
	 */
	private void setPlaylistMode( PlaylistMode playlistMode, String toastMessage ) 
	{
		if ( playlist != null )
		{
			playlist.setPlaylistMode( playlistMode );
		}
		// From here on, the name playlist is this local holding the service's playlist, which
		// shadows the field.
		Playlist playlist = null;
		if ( audioService != null )
		{
			playlist = audioService.getPlaylist();
		}
		if ( playlist != null )
		{
			playlist.setPlaylistMode( playlistMode );
		}
		SharedPreferences prefs = getSharedPreferences( "com.mivorio.dev491009.app450293.AudioActivity", Context.MODE_PRIVATE );
		if ( prefs != null )
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if ( prefsEditor != null )
			{
				prefsEditor.putString( "PLAYLIST_MODE", playlistMode.name() );
				prefsEditor.commit();
			}
		}
		if ( ( toastMessage != null ) && ( toastMessage.length() > 0 ) ) 
		{
			showToast( toastMessage );
		}
	}
	
	/**
	 * The service, the activity playlist and the REPEAT_MODE preference all receive the same mode,
	 * and the toast follows the same rule as setPlaylistMode.
	 */
	private void setRepeatMode( RepeatMode repeatMode, String toastMessage ) 
	{
		if ( audioService != null ) 
		{
			audioService.setRepeatMode( repeatMode );
		}
		if ( playlist != null ) 
		{
			playlist.setRepeatMode( repeatMode );			
		}
		SharedPreferences prefs = getSharedPreferences( "com.mivorio.dev491009.app450293.AudioActivity", Context.MODE_PRIVATE );
		if ( prefs != null )
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if ( prefsEditor != null )
			{
				prefsEditor.putString( "REPEAT_MODE", repeatMode.name() );
				prefsEditor.commit();
			}
		}
		if ( ( toastMessage != null ) && ( toastMessage.length() > 0 ) ) 
		{
			showToast( toastMessage );
		}
	}
	
	private void showToast( String message ) 
	{
		if ( ( message != null ) && ( message.length() > 0 ) ) 
		{
			if ( statusToast == null ) 
			{
				statusToast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
			}
			if ( statusToast != null ) 
			{
				statusToast.setText( message );
				statusToast.show();
			}
		}
	}
	
	/**
	 * The time view is looked up lazily, and nothing is shown if the layout lacks it.
	 */
	void setCurrentTimeText( String text ) 
	{
		if ( currentTimeView == null )
		{
			currentTimeView = (TextView)findViewById( R.id.time_current );
		}
		if ( currentTimeView != null) 
		{
			currentTimeView.setText( text );
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to labels and throws for any other value; setRingtone
	 * passes only those three.
	 */
	private String getRingtoneTypeLabel( int ringtoneTypes ) 
	{
		String tone = "";
		switch( ringtoneTypes )
		{
		case RingtoneManager.TYPE_RINGTONE:
			tone = getString( R.string.ringtone );
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			tone = getString( R.string.notification_sound );
			break;

		case RingtoneManager.TYPE_ALARM:
			tone = getString( R.string.alarm_sound );
			break;

		default: 
			throw new IllegalArgumentException( "Invalid type: " + ringtoneTypes );
		}
		return tone;
	}

    
	/**
	 * Acts only when the service is playing this playlist. The title is set only after
	 * trackTitleView was cleared, by playTrack or onStop. A position of -1 shows 0:00. While
	 * playing, positionUpdater is posted on the time view after 1000 ms.
	 */
	final void updateNowPlaying() 
	{
		if ( ( audioService != null ) && isPlayingThisPlaylist() ) 
		{
			if ( ( audioService == null ) || !audioService.hasCurrentTrack() ) 			
			{
				setCurrentTimeText( "0:00" );
			}
			else
			{
				if ( trackTitleView == null ) 
				{
					setTrackTitle( audioService.getNowPlayingText() );
				}
				int trackPosition = audioService.getPosition();
				if ( trackPosition != -1 )
				{
					setCurrentTimeText( TimeFormatter.format( trackPosition ) );
				}
				else
				{
					setCurrentTimeText( "0:00" );
				}
				if ( audioService.isPlaying() ) 
				{
					if ( currentTimeView != null ) 
					{
						currentTimeView.postDelayed( positionUpdater, 1000 );
					}
				}
			}
			
			updatePlayPauseButtons( audioService.isPlaying() );
		}
	}
	
	/*** onBackPressed *************************************************************************************************************************************/
	@Override
	public void onBackPressed() 
	{
		// The tracker is told before super, because super may finish the activity.
		ActivityTracker.onBackPressed( this );
		super.onBackPressed();
	}
	
	/*** onActivityResult **********************************************************************************************************************************/
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {
		
		super.onActivityResult( requestCode, resultCode, intent );
	}
	
	/*** onCreate ******************************************************************************************************************************************/
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.audio_list );
		// The controls stub is inflated with the radio_controls layout; if inflation gives no
		// view, the stub is hidden.
		ViewStub viewStub = (ViewStub)findViewById( R.id.music_controls );
		if ( viewStub != null )
		{
			viewStub.setLayoutResource( R.layout.radio_controls );
			viewStub.setInflatedId( -1 );
			View controlsView = viewStub.inflate();
			if ( controlsView == null ) 
			{
				viewStub.setVisibility( View.GONE );
			}
			else	
			{
				TextView statusText = (TextView)controlsView.findViewById( R.id.track_title );
				if ( statusText != null ) 
				{
					try
					{
						statusText.setTextColor( Color.parseColor( "#bebebe" ) );
					} catch( IllegalArgumentException iae )
					{
					}
				}
			}
		}
		if ( playButton == null ) 
		{
			playButton = (ImageButton)findViewById( R.id.play );
		}
		if ( playButton != null ) 
		{
			playButton.setOnClickListener( this );
		}
		if ( pauseButton == null ) 
		{
			pauseButton = (ImageButton)findViewById( R.id.pause );
		}
		if ( pauseButton != null ) 
		{
			pauseButton.setOnClickListener( this );
		}
		if ( stopButton == null )
		{
			stopButton = (ImageButton)findViewById( R.id.stop );
		}
		if ( stopButton != null )
		{
			stopButton.setOnClickListener( this );
		}
		
		// This happens after the buttons are wired and before the action bar is configured,
		// because applyTheme needs the resolved theme.
		if ( actionBarTheme == -1 ) 
		{
			actionBarTheme = ActionBarHelper.getThemeId( this );
		}
		ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null )
		{
			ActionBarHelper.setupActionBar( actionBar, false, Radio89317.buttonGridLookup.getResourceId( this, "button_grid" ) );
			ActionBarHelper.applyTheme( this, actionBar, actionBarTheme );
		}

	    ListView listView = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu( listView );
		
		View background = findViewById( R.id.background_frosting );
		if ( background != null )
		{
			background.setBackgroundColor( 0x7f333333 );
		}
		
		boolean wasShowingTrackInfo = false;
		if ( savedInstanceState != null )
		{
			// A pending track-info item means a fetch was running at recreation, so it counts as
			// showing info.
			wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable( "GettingTrackInfo" );
			if ( pendingTrackInfoItem != null ) 
			{
				wasShowingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
			trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
			trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
			trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
			trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
			trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
			trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );
			statusText = savedInstanceState.getString( "StatusText" );
			if ( statusText != null ) 
			{
				setTrackTitle( statusText );
			}
			refreshInProgress = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
			needsRefreshAction = savedInstanceState.getBoolean( "NeedRefreshAction" );
			playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
		}
		
		needsPlaylistSync = false;
		// When the manager is already loading or expanding, no new load starts; its broadcast
		// installs the playlist. On a fresh start expandability is still computed, and the spinner
		// shows only for an expansion.
		if ( Radio89317_PlaylistManager.isLoadingOrExpanding( this ) ) 
		{
			if ( savedInstanceState == null )
			{
				playlistExpandable = Playlist.isExpandable( this, R.array.Radio89317_track_types, R.array.Radio89317_track_files );
				needsRefreshAction = playlistExpandable;
			}
			if ( Radio89317_PlaylistManager.isExpanding( this ) )
			{
				showRefreshProgress();
			}
		}
		else 
		{
			playlistExpandable = Playlist.isExpandable( this, R.array.Radio89317_track_types, R.array.Radio89317_track_files );
			if ( playlistExpandable )
			{
				needsRefreshAction = true;
				// After recreation with track info open, maxAge 0 is passed; otherwise a stored
				// playlist up to one day old is asked for.
				loadPlaylist( ( showingTrackInfo || wasShowingTrackInfo ) ? 0 : ( 24 * 60 * 60 * 1000L ) );
			}
			else 
			{
				// A non-expandable playlist is built directly from the four resource arrays and
				// shown at once, with no manager round trip.
				playlist = new PlaylistBuilder( this )
			    	.setName( "Radio89317/radio_playlist_450293_491009_89317" )
					.setTracks( this, R.array.Radio89317_track_files, R.array.Radio89317_track_titles, R.array.Radio89317_track_descriptions, R.array.Radio89317_track_types )
					.setLoadMode( PlaylistLoadMode.AUTOMATIC )
					.setPlaylistMode( getPlaylistMode() )
					.setRepeatMode( RepeatMode.OFF )
					.setOwner( getClass().getName() )
					.build();
				refreshList( listView );
			}
		}
		
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );
		
		ActivityTracker.onCreate( this );
		ActivityInitializer.initialize( this );
		
		Display display = ( (WindowManager)getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
		if ( display != null )
		{
			lastRotation = display.getRotation();
		}
	}

	/*** onClick *******************************************************************************************************************************************/
	@Override
	public void onClick( View view )
	{
		if ( view != null ) 
		{
	        // Play, pause and stop become service intents. Previous and next are sent to the
	        // service only while it plays this playlist; otherwise they move the local current
	        // index and redraw the list.
	        int viewId = view.getId();
	        if ( viewId == R.id.play )
	        {
	    		if ( audioService != null )
	    		{
					audioService.setPlaylist( playlist );
					audioService.refreshPlaylist();
	    			Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
					// The current index is resent, and 0 is used when there is no playlist.
					intent.putExtra( "com.mivorio.dev491009.app450293.extra.TRACK_INDEX", ( playlist != null ) ? playlist.getCurrentIndex() : 0 );
					intent.putExtra( "com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3 );
					startService( intent );
	    		}
	        }
	        else if ( viewId == R.id.pause )
	        {
	    		if ( audioService != null )
	    		{
	    			Intent intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
	    			startService( intent );
	    		}
	        }
	        else if ( viewId == R.id.stop )
	        {
	    		if ( audioService != null )
	    		{
	    			Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
	    			startService( intent );
	    		}
	        }
	        else if ( viewId == R.id.prev )
	        {
	        	boolean playing = isPlayingThisPlaylist();
	            if ( playing )
	            {
	            	Intent intent = new Intent( audioService.getPreviousAction(), null, this, audioService.getClass() );
	            	startService( intent );
	            }
	            else
	            {
	        		if ( playlist != null ) 
	        		{
	        			playlist.moveToPrevious();
	        			BaseAdapter adapter = (BaseAdapter)getListAdapter();
	        			if ( adapter != null ) 
	        			{
	        				adapter.notifyDataSetChanged();
	        			}
	        		}
	        		else
	        		{
	    				Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
	        		}
	            }
	        }
	        else if ( viewId == R.id.next )
	        {
	        	boolean playing = isPlayingThisPlaylist();
	            if ( playing )
	            {
	            	Intent intent = new Intent( audioService.getNextAction(), null, this, audioService.getClass() );
	            	startService( intent );
	            }
	            else
	            {
	        		if ( playlist != null ) 
	        		{
	        			playlist.moveToNext( AdvanceReason.MANUAL );
	        			BaseAdapter adapter = (BaseAdapter)getListAdapter();
	        			if ( adapter != null )
	        			{
	        				adapter.notifyDataSetChanged();
	        			}
	        		}
	        		else
	        		{
	    				Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
	        		}
	            }
	        }
	        else if ( viewId == R.id.indicator_shuffle_box ) 
	        {
	        	// Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the button toggles
	        	// between the two.
	        	if ( getPlaylistMode() == PlaylistMode.SEQUENTIAL )
	        	{
	        		setPlaylistMode( PlaylistMode.SHUFFLE, getString( R.string.audio_shuffle_is_on ) );
	            } 
	        	else
	            {
	        		setPlaylistMode( PlaylistMode.SEQUENTIAL, getString( R.string.audio_shuffle_is_off ) );
	            }
	        }
	        else if ( viewId == R.id.indicator_repeat_box ) 
	        {
	        	// The mode cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from
	        	// OFF when there is no playlist.
	        	RepeatMode repeatMode = ( playlist != null ) ? playlist.getRepeatMode() : RepeatMode.OFF;
	        	switch ( repeatMode )
	        	{
	        	case OFF:
	        		setRepeatMode( RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ) );
	        		break;
	        		
	        	case ONE_TRACK:
	        		setRepeatMode( RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ) );
	        		break;
	        		
	        	case ALL_TRACKS:
	        		setRepeatMode( RepeatMode.OFF, getString( R.string.repeat_is_off ) );
	        		break;
	        		
	        	default:
	        		break;
	        	}
	        }
		}
	}
	

	
	/*** onContextItemSelected *****************************************************************************************************************************/
	@Override
	public boolean onContextItemSelected( android.view.MenuItem item )
	{
		// onCreateContextMenu stores the list position as the item id and the action as the group
		// id, so the position is recovered here by adding the offset.
		int index = item.getItemId();
		boolean handled = true;
		if ( index != -1 )
		{
			int position = positionOffset + index;
			switch ( item.getGroupId() )
			{
			case 1: 
				if ( ringtoneEnabled ) 
				{
					setRingtone( position, RingtoneManager.TYPE_RINGTONE );
				}
				break;

			case 2:
				if ( notificationSoundEnabled )
				{
					setRingtone( position, RingtoneManager.TYPE_NOTIFICATION );
				}
				break;
				
			case 3: 
				if ( alarmSoundEnabled ) 
				{
					setRingtone( position, RingtoneManager.TYPE_ALARM );
				}
				break;
				
			// Sharing uses the same label as createShareIntent's fallback and needs an item at the
			// position.
			case 4:
				if ( shareEnabled ) 
				{
					Intent sendIntent = null;
					if ( playlist != null )
					{
						AudioItem trackItem = playlist.getItem( position );
						if ( trackItem != null ) 
						{
							String text = buildTrackLabel( trackItem );
							if ( text.length() == 0 )
							{
								text = getString( R.string.listening_to, ActionBarHelper.getTitle( this, actionBarTheme ) );
							}
							sendIntent = new Intent( Intent.ACTION_SEND );
							sendIntent.setType( "text/plain" );
							sendIntent.putExtra( Intent.EXTRA_TEXT, text );
						}
						else
						{
							Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
						}
					}
					else
					{
						Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
					}
					if ( sendIntent != null ) 
					{
						startActivity( sendIntent );
					}
				}
				break;
				
			// The item is stored before showDialog(3), because onPrepareDialog for that progress
			// dialog reads pendingTrackInfoItem to choose and start the fetch task.
			case 6:
				{
					if ( playlist != null )
					{
						AudioItem trackItem = playlist.getItem( position );
						if ( trackItem != null ) 
						{
							trackItem.getSource().isLiveStream();
							pendingTrackInfoItem = trackItem;
							showDialog( 3 );
						}
					}
				}
				break;
			
			// Groups 11 and 12 differ only in the auto-play flag, true and false. Items that are
			// not cacheable, or are live streams, are skipped. A bound cache service is called
			// directly; otherwise a DOWNLOAD intent starts it.
			case 11:
				{
					if ( playlist != null )
					{
						AudioItem trackItem = playlist.getItem( position );
						if ( trackItem != null ) 
						{
							if ( ( ! trackItem.isCacheable() ) || trackItem.getSource().isLiveStream() )
							{
							}
							else if ( audioCacheService != null ) 
							{
								audioCacheService.startDownload( trackItem.getUri(), false, true );
							}
							else 
							{
								Intent intent = new Intent( "com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
								intent.putExtra( "com.mivorio.dev491009.app450293.extra.FROM_URI", trackItem.getUri() );
								intent.putExtra( "com.mivorio.dev491009.app450293.extra.AUTOPLAY", true );
								startService( intent );
							}
						}
					}
				}
				break;
			
			case 12:
				{
					if ( playlist != null )
					{
						AudioItem trackItem = playlist.getItem( position );
						if ( trackItem != null ) 
						{
							if ( ( ! trackItem.isCacheable() ) || trackItem.getSource().isLiveStream() )
							{
							}
							else if ( audioCacheService != null ) 
							{
								audioCacheService.startDownload( trackItem.getUri(), false, false );
							}
							else 
							{
								Intent intent = new Intent( "com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
								intent.putExtra( "com.mivorio.dev491009.app450293.extra.FROM_URI", trackItem.getUri() );
								intent.putExtra( "com.mivorio.dev491009.app450293.extra.AUTOPLAY", false );
								startService( intent );
							}
						}
					}
				}
				break;
				
			// Cancelling needs a bound cache service; without one nothing happens.
			case 13:
				if ( playlist != null ) 
				{
					if ( audioCacheService != null ) 
					{
						AudioItem trackItem = playlist.getItem( position );
						if ( trackItem != null ) 
						{
							audioCacheService.cancelDownload( trackItem.getUri() );
						}
					}
				}
				break;
				
			case 14:
				playTrack( position );
				break;
			
			case 15: 
				playTrack( position );
				break;
				
			// Groups 16 and 17 act only when the position is the current track of the playlist the
			// service is playing. They turn off auto-play and send a pause or stop action
			// respectively.
			case 16: 
				{
					if ( audioService != null ) 
					{
						boolean deleteActiveTrack = false;
						if ( playlist != null ) 
						{
							if ( playlist.matches( audioService.getPlaylist() ) ) 
							{
								if ( playlist.isCurrentIndex( position ) ) 
								{
									deleteActiveTrack = true;
								}
							}
						}
						if ( deleteActiveTrack ) 
						{
							audioService.refreshPlaylist();
							audioService.setAutoPlay( false );
							Intent intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
							startService( intent );
						}
					}
				}
				break;
				
			case 17: 
				{
					if ( audioService != null ) 
					{
						boolean deleteActiveTrack = false;
						if ( playlist != null ) 
						{
							if ( playlist.matches( audioService.getPlaylist() ) ) 
							{
								if ( playlist.isCurrentIndex( position ) ) 
								{
									deleteActiveTrack = true;
								}
							}
						}
						if ( deleteActiveTrack ) 
						{
							audioService.refreshPlaylist();
							audioService.setAutoPlay( false );
							Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
							startService( intent );
						}
					}
				}
				break;
			
			// For the active track, the service position and the cached progress are both reset to
			// 0; for any other track only the cached progress is. The list is redrawn only if
			// something changed.
			case 18: 
				{
					if ( ( audioService != null ) && ( playlist != null ) )
					{
						boolean update = false;
						boolean deleteActiveTrack = false;
						if ( playlist.matches( audioService.getPlaylist() ) ) 
						{
							if ( playlist.isCurrentIndex( position ) ) 
							{
								deleteActiveTrack = true;
							}
						}
						if ( deleteActiveTrack ) 
						{
							audioService.refreshPlaylist();
							audioService.setAutoPlay( false );
							audioService.resetPosition();
						    if ( audioCacheService != null ) 
							{
								audioCacheService.setProgress( playlist.getItemUri( position ), 0 );
							}
							update = true;
						}
						else if ( audioCacheService != null ) 
						{
							audioCacheService.setProgress( playlist.getItemUri( position ), 0 );
							update = true;
						}
						if ( update ) 
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if ( adapter != null )
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
				
			// A bound cache service deletes the file directly; otherwise a DELETE intent with the
			// URI starts it.
			case 19:
				{
					if ( playlist != null ) 
					{
						AudioItem trackItem = playlist.getItem( position );
						if ( trackItem != null ) 
						{
							if ( audioCacheService != null ) 
							{
								audioCacheService.deleteCachedFile( trackItem.getUri() );
							}
							else 
							{
								Intent intent = new Intent( "com.mivorio.dev491009.app450293.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class );
								intent.putExtra( "com.mivorio.dev491009.app450293.extra.FROM_URI", trackItem.getUri() );
								startService( intent );
							}
						}
					}
				}
				break;
				
			default:
				handled = false;	
			}
		}
		else 
		{
			handled = false;
		}
		
		// An id of -1 or an unknown group falls through to the superclass.
		if ( !handled )
		{
			handled = super.onContextItemSelected( item );
		}
		
		return handled;
	}
	
	/*** onCreateContextMenu *******************************************************************************************************************************/
	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
	{
		super.onCreateContextMenu( menu, v, menuInfo );

		AdapterView.AdapterContextMenuInfo listMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// An invalid position leaves the menu empty, with no header, so a long press on it shows
		// nothing.
		int position = listMenuInfo.position + positionOffset;
		if ( ( playlist != null ) && playlist.isValidIndex( position ) )
		{
			AudioItem item = playlist.getItem( position );
			if ( item != null ) 
			{
				menu.setHeaderTitle( item.getTitle() );
				menu.add( 6, listMenuInfo.position, 0, R.string.audio_context_menu_track_info );
			}
			else
			{
				menu.setHeaderTitle( R.string.audio_context_menu_title );
			}
			// The ringtone entry also requires telephony, which matches the check setRingtone
			// repeats later.
			if ( ringtoneEnabled && hasTelephony() ) 
			{
				menu.add( 1, listMenuInfo.position, 0, R.string.audio_context_menu_ringtone );
			}
			if ( notificationSoundEnabled )
			{
				menu.add( 2, listMenuInfo.position, 0, R.string.audio_context_menu_notification_sound );
			}
			if ( alarmSoundEnabled )
			{
				menu.add( 3, listMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound );
			}
			if ( shareEnabled ) 
			{
				menu.add( 4, listMenuInfo.position, 0, R.string.audio_context_menu_share );
			}
		}
	}
	
	/*** onCreateDialog ************************************************************************************************************************************/
	@Override
	protected Dialog onCreateDialog( int id ) 
	{
		Dialog dialog = null;
		switch ( id ) 
		{
		case 0:
			dialog = DialogFactory.create( this );
			break;
			
		case 2:
			LayoutInflater inflater = LayoutInflater.from( this );    	
			// The inflated view is kept because onPrepareDialog fills it and onSaveInstanceState
			// reads its scroll offset.
			trackInfoView = inflater.inflate( R.layout.audio_track_info, null );
			dialog = new AlertDialog.Builder( this )
			.setTitle( R.string.track_info_dialog_title )
			.setView( trackInfoView )
			.setPositiveButton( android.R.string.ok, new Radio89317OkClickListener( this ) )
			.setOnCancelListener( new InfoCancelListener( this ) )
			.create();
			break;
			
		case 3:
			// The dialog only shows a spinner; onPrepareDialog starts the actual fetch each time
			// it is shown.
			ProgressDialog progressDialog = new ProgressDialog( this );
			dialog = progressDialog;
			progressDialog.setMessage( getString( R.string.getting_track_info ) );
			progressDialog.setIndeterminate( true );
			progressDialog.setOnCancelListener( new ProgressCancelListener( this ) );
			break;
			
		default:
			dialog = super.onCreateDialog( id );
		}
		
		return dialog;
	}
	
	
	/*** onCreateOptionsMenu *******************************************************************************************************************************/
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate( R.menu.radio_list_options_menu, menu );
		// When sharing from the menu is off, the share item is removed before the default menu is
		// added.
		if ( shareMenuEnabled ) 
		{
			MenuItem shareMenuItem = menu.findItem( R.id.share );
			if ( shareMenuItem != null ) 
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				shareActionProvider.a( "share_history.xml" );
				shareActionProvider.a( createShareIntent() );
			}
		}
		else 
		{
			// Remove share menu item
			menu.removeItem( R.id.share );
		}
		menuInflater.inflate( R.menu.default_options_menu, menu );
		// The refresh item is kept only when refresh is needed. A spinner requested before the
		// menu existed is applied now.
		if ( needsRefreshAction )
		{
			refreshMenuItem = menu.findItem( R.id.refresh );
			if ( refreshInProgress ) 
			{
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			// Remove refresh menu item
			menu.removeItem( R.id.refresh );
		}
	    return super.onCreateOptionsMenu( menu );
	}
	
	@Override
	protected void onDestroy() 
	{
		ActivityTracker.onDestroy(  this );
		super.onDestroy();
		AudioService stoppingService = audioService;
	
		// A running info task is cancelled and the pending item dropped, so late results have
		// nothing to attach to.
		if ( trackInfoTask != null ) 
		{
			trackInfoTask.cancel( true );
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		
	    audioService = null;
	
		// Drawables are detached from the artwork view before its reference is dropped.
		if ( artworkView != null ) 
		{
			artworkView.setImageDrawable( null );
			artworkView.setBackgroundDrawable( null );
			artworkView = null;
		}
	}
	
	
	/*** onListItemClick ***********************************************************************************************************************************/
	@Override
	protected void onListItemClick( ListView listView, View view, int index, long id )
	{
		int position = positionOffset + index;
		// Negative positions are ignored; a click still reaches super.
		if ( position >= 0 )
		{
			playTrack( position );
		}
		super.onListItemClick( listView, view, index, id );
	}
	

	/*** onOptionsItemSelected *****************************************************************************************************************************/
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) 
	{
		boolean handled = false;
	    switch ( item.getItemId() )
	    {
		case R.id.stop:	
	    	if ( audioService != null ) 
	    	{
    			Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
    			startService( intent );
	    	}
			handled = true;
			break;

		case R.id.refresh:
			// The scroll position is saved first, so the refreshed list can return to the same
			// place through refreshList.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
			
		case R.id.share:
			startActivity( createShareIntent() );
			handled = true;
			break;
			
		// The shuffle items leave handled false, so ActionBarHelper.handleOptionsItem and super
		// still receive them.
		case R.id.shuffle_mode_on:
			setPlaylistMode( PlaylistMode.SHUFFLE, null );
			// Not handled
			break;
		
		case R.id.shuffle_mode_off:
			setPlaylistMode( PlaylistMode.SEQUENTIAL, null );
			// Not handled
			break;
		
		// The repeat items count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
			if ( playlist != null )
			{
				setRepeatMode( RepeatMode.OFF, null );
				handled = true;
			}
			break;
		
		case R.id.repeat_mode_single:
			if ( playlist != null )
			{
				setRepeatMode( RepeatMode.ONE_TRACK, null );
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if ( playlist != null )
			{
				setRepeatMode( RepeatMode.ALL_TRACKS, null );
				handled = true;
			}
			break;
		
		case R.id.goto_current_track:
			if ( playlist != null )
			{
				AudioService service = audioService;
			}
			Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
			handled = true;
			break;
	    }
	
	    if ( ( handled ) || ActionBarHelper.handleOptionsItem( this, item ) )
	    {
	    	return true;
	    }
		return super.onOptionsItemSelected( item );
	}
	
	
	/*** onPause ***************************************************************************************************************************************/
	@Override
	protected void onPause()
	{
		ActivityTracker.onPause( this );
		super.onPause();
		// Scroll position, player state and current index are saved each time the screen leaves
		// the foreground.
		savePlaybackState();
		// This clears the flag that onRetainNonConfigurationInstance sets.
		configRetained = false;
	}
	
	@Override
	protected void onPrepareDialog( int id, Dialog dialog ) 
	{
		super.onPrepareDialog( id, dialog );
		// Each optional field (artist, album, year, shoutcast, description) shows its heading,
		// divider and text only when non-empty; otherwise all three are hidden. A missing title
		// shows the track_has_no_title text instead.
		if ( id == 2 ) 
		{
			if ( showingTrackInfo && ( trackInfoView != null ) )
			{
				TextView textView = (TextView)trackInfoView.findViewById( R.id.title_text );
				if ( textView != null ) 
				{
					if ( ( trackInfoTitle != null ) && ( trackInfoTitle.length() > 0 ) )
					{
						textView.setText( trackInfoTitle );
					}
					else
					{
						textView.setText( getString( R.string.track_has_no_title  ) );
					}
				}

				View headingView = trackInfoView.findViewById( R.id.artist_heading ); 
				View lineView = trackInfoView.findViewById( R.id.artist_line );
				textView = (TextView)trackInfoView.findViewById( R.id.artist_text );
				if ( ( trackInfoArtist != null ) && ( trackInfoArtist.length() > 0 ) )
				{
					if ( headingView != null ) 
					{
						headingView.setVisibility( View.VISIBLE );
					}
					if ( lineView != null )
					{
						lineView.setVisibility( View.VISIBLE );
					}
					if ( textView != null )
					{
						textView.setText( trackInfoArtist );
						textView.setVisibility( View.VISIBLE );
					}
				} 
				else
				{
					if ( headingView != null ) 
					{
						headingView.setVisibility( View.GONE );
					}
					if ( lineView != null )
					{
						lineView.setVisibility( View.GONE );
					}
					if ( textView != null )
					{
						textView.setVisibility( View.GONE );
					}
				}
				headingView = trackInfoView.findViewById( R.id.album_heading ); 
				lineView = trackInfoView.findViewById( R.id.album_line );
				textView = (TextView)trackInfoView.findViewById( R.id.album_text );
				if ( ( trackInfoAlbum != null ) && ( trackInfoAlbum.length() > 0 ) ) 
				{
					if ( headingView != null ) 
					{
						headingView.setVisibility( View.VISIBLE );
					}
					if ( lineView != null ) 
					{
						lineView.setVisibility( View.VISIBLE );
					}
					if ( textView != null ) 
					{
						textView.setText( trackInfoAlbum );
						textView.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if ( headingView != null ) 
					{
						headingView.setVisibility( View.GONE );
					}
					if ( lineView != null ) 
					{
						lineView.setVisibility( View.GONE );
					}
					if ( textView != null ) 
					{
						textView.setVisibility( View.GONE );
					}
				}
				headingView = trackInfoView.findViewById( R.id.year_heading ); 
				lineView = trackInfoView.findViewById( R.id.year_line );
				textView = (TextView)trackInfoView.findViewById( R.id.year_text );
				if ( ( trackInfoYear != null ) && ( trackInfoYear.length() > 0 ) )
				{
					if ( headingView != null ) 
					{
						headingView.setVisibility( View.VISIBLE );
					}
					if ( lineView != null )
					{
						lineView.setVisibility( View.VISIBLE );
					}
					if ( textView != null )
					{
						textView.setText( trackInfoYear );
						textView.setVisibility( View.VISIBLE );
					}
				} 
				else
				{
					if ( headingView != null ) 
					{
						headingView.setVisibility( View.GONE );
					}
					if ( lineView != null )
					{
						lineView.setVisibility( View.GONE );
					}
					if ( textView != null )
					{
						textView.setVisibility( View.GONE );
					}
				}
				headingView = trackInfoView.findViewById( R.id.shoutcast_heading ); 
				lineView = trackInfoView.findViewById( R.id.shoutcast_line );
				textView = (TextView)trackInfoView.findViewById( R.id.shoutcast_text );
				if ( ( trackInfoShoutcast != null ) && ( trackInfoShoutcast.length() > 0 ) )
				{
					if ( headingView != null ) 
					{
						headingView.setVisibility( View.VISIBLE );
					}
					if ( lineView != null )
					{
						lineView.setVisibility( View.VISIBLE );
					}
					if ( textView != null )
					{
						textView.setText( trackInfoShoutcast );
						textView.setVisibility( View.VISIBLE );
					}
				} 
				else
				{
					if ( headingView != null ) 
					{
						headingView.setVisibility( View.GONE );
					}
					if ( lineView != null )
					{
						lineView.setVisibility( View.GONE );
					}
					if ( textView != null )
					{
						textView.setVisibility( View.GONE );
					}
				}
				headingView = trackInfoView.findViewById( R.id.description_heading ); 
				lineView = trackInfoView.findViewById( R.id.description_line );
				textView = (TextView)trackInfoView.findViewById( R.id.description_text );
				if ( ( trackInfoDescription != null ) && ( trackInfoDescription.length() > 0 ) )
				{
					if ( headingView != null ) 
					{
						headingView.setVisibility( View.VISIBLE );
					}
					if ( lineView != null )
					{
						lineView.setVisibility( View.VISIBLE );
					}
					if ( textView != null )
					{
						textView.setText( trackInfoDescription );
						textView.setVisibility( View.VISIBLE );
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById( R.id.scrollview );
						if ( scrollView != null )
						{
							// The scroll is posted so it runs after the new description has been
							// laid out.
							scrollView.post( new Radio89317ScrollToEndRunnable( this, scrollView ) );
						}
					}
				} 
				else
				{
					if ( headingView != null ) 
					{
						headingView.setVisibility( View.GONE );
					}
					if ( lineView != null )
					{
						lineView.setVisibility( View.GONE );
					}
					if ( textView != null )
					{
						textView.setVisibility( View.GONE );
					}
				}
			}
		}
		else if ( id == 3 ) 
		{
			AudioItem trackItem = pendingTrackInfoItem;
			if ( trackItem != null )
			{
				// Live streams are queried remotely by URI. Assets are read through a file
				// descriptor, and any other item is loaded as a stream from its URI. The chosen
				// task is stored in trackInfoTask so onDestroy can cancel it.
				if ( trackItem.getSource().isLiveStream() )
				{
					pendingTrackInfoItem = trackItem;
					Radio89317StreamInfoCallback callback = new Radio89317StreamInfoCallback( this, trackItem );
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask( callback );
					trackInfoTask = remoteInfoTask;
					remoteInfoTask.execute( trackItem.getUri() );
				}
				else
				{
					pendingTrackInfoItem = trackItem;
					Radio89317TrackInfoCallback trackInfoCallback = new Radio89317TrackInfoCallback( this, trackItem );
					if ( trackItem.isAsset() )
					{
						AssetInfoTask assetLoadTask = new AssetInfoTask( trackInfoCallback );
						trackInfoTask = assetLoadTask;
						try 
						{
							String trackFilename = trackItem.getUri();
							// Asset paths are prefixed with the playlist folder when it is
							// non-empty; for example folder "music" and URI "a.mp3" give
							// "music/a.mp3".
							String filePath = ( playlist != null ) ? playlist.getFolder() : null;
							if ( ( filePath != null ) && ! "".equals( filePath ) )
							{
								trackFilename = filePath + "/" + trackFilename;
							}
							AssetFileDescriptor afd = getAssets().openFd( trackFilename );
							assetLoadTask.execute( afd );
						} catch (IOException ioe) 
						{
							// If the asset cannot be opened, the task and pending item are cleared
							// and the error runnable is posted to run after preparation.
							ioe.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if ( mainHandler != null ) 
							{
								mainHandler.post( new ItemErrorRunnable( this, trackItem ) );
							}
						}
					}
					else 
					{
						StreamLoadTask streamLoadTask = new StreamLoadTask( trackInfoCallback );
						trackInfoTask = streamLoadTask;
						streamLoadTask.execute( trackItem.getUri() );
					}
				}
			}
			else 
			{
				// With no pending item, for example after recreation without one, a runnable is
				// posted instead of starting a task.
				if ( mainHandler != null )
				{
					mainHandler.post( new NoItemRunnable( this ) );
				}
			}
		}
	}
	
	
	/*** onPrepareOptionsMenu ******************************************************************************************************************************/
	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		return super.onPrepareOptionsMenu( menu );
	}
	
	
	/*** onRestart *****************************************************************************************************************************************/
	@Override
	protected void onRestart() 
	{
		super.onRestart();
		// Only expandable playlists are rechecked. An EXPANDED status triggers a new expansion, a
		// SAVED status reloads with a one-day maximum age, and any other status leaves the
		// playlist as is.
		if ( playlistExpandable ) 
		{
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio89317_PlaylistManager.readStatus( this );
			if ( status == PlaylistStatus.EXPANDED )
			{
				expandPlaylist();
			}
			else if ( status == PlaylistStatus.SAVED )
			{
				loadPlaylist( 24 * 60 * 60 * 1000L );
			}
		}
	}
	
	
	/*** onRestoreInstanceState ****************************************************************************************************************************/
	@Override
	protected void onRestoreInstanceState( Bundle state )
	{
		super.onRestoreInstanceState( state );
		listState = state.getParcelable( "listState" );
	}
	
	
	/*** onResume ******************************************************************************************************************************************/
	@Override
	protected void onResume() 
	{
		super.onResume();
		// The saved list state is applied once and then cleared, so later resumes keep the user's
		// scrolling.
		if ( listState != null )
		{
			getListView().onRestoreInstanceState( listState );
			listState = null;
		}
		ActivityTracker.onResume( this );
	}
	
	
	/*** onRetainNonConfigurationInstance ******************************************************************************************************************/
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	
	/*** onSaveInstanceState *******************************************************************************************************************************/
	@Override
	public void onSaveInstanceState( Bundle state )
	{
		super.onSaveInstanceState( state );
		// The keys written here are the same ones onCreate reads. The dialog scroll offset is
		// saved only while track info is showing and its view exists.
		listState = getListView().onSaveInstanceState();
		state.putParcelable( "listState", listState );
		if ( pendingTrackInfoItem != null ) 
		{
			state.putParcelable( "GettingTrackInfo", pendingTrackInfoItem );
		}
		state.putBoolean( "ShowingTrackInfo", showingTrackInfo );
		if ( showingTrackInfo && ( trackInfoView != null ) )
		{
			View trackInfoScrollView = trackInfoView.findViewById( R.id.scrollview );
			if ( trackInfoScrollView != null )
			{
				trackInfoScrollY = trackInfoScrollView.getScrollY();
				state.putInt( "TrackInfoScrollY", trackInfoScrollY );
			}
		}
		state.putString( "TrackInfoTitle", trackInfoTitle );
		state.putString( "TrackInfoAlbum", trackInfoAlbum );
		state.putString( "TrackInfoArtist", trackInfoArtist );
		state.putString( "TrackInfoYear", trackInfoYear );
		state.putString( "TrackInfoShoutcast", trackInfoShoutcast );
		state.putString( "TrackInfoDescription", trackInfoDescription );

		state.putBoolean( "StartProgressWhenActionReady", refreshInProgress );
		state.putBoolean( "NeedRefreshAction", needsRefreshAction );
		state.putBoolean( "PlaylistIsExpandable", playlistExpandable );
		state.putString( "StatusText", statusText );
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		ActivityTracker.onStart(  this );
		
		ActionBarHelper.updateActionBar( getSupportActionBar(), actionBarTheme );


		//*** Get play mode for foreground playback ********************************************************************************************************
		{
			// The play mode is read again on each start, so preference changes take effect.
			playerType = PodcastPreferences.getPlayMode( this );
		} // end getting play mode for foreground playback


		//*** Bind to the audio service ********************************************************************************************************************
		{
		    // A bind is requested only if none is in place and none is in progress; onStop resets
		    // both flags.
		    if ( ( ! serviceBound ) && ( ! bindPending ) )
		    {
		    	bindPending = true;
		    	Intent audioServiceIntent = new Intent( "com.mivorio.dev491009.app450293.audio.action.START", null, this, AudioService.class );
				audioServiceIntent.putExtra( "com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3 );
		    	bindService( audioServiceIntent, audioConnection, BIND_AUTO_CREATE );
		    }
		} // end binding to the audio service

		
		//*** Register for broadcasts from the audio service ***********************************************************************************************
		if ( audioServiceReceiver == null )
		{
			IntentFilter audioServiceIntentFilter = new IntentFilter( "com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED" );
			audioServiceIntentFilter.addAction( "com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED" );
			audioServiceIntentFilter.addAction( "com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED" );
			audioServiceIntentFilter.addAction( "com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED" );
			audioServiceIntentFilter.addAction( "com.mivorio.dev491009.app450293.broadcast.ERROR" );
			audioServiceIntentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			audioServiceReceiver = new Radio89317$AudioServiceReceiver( this );
			if ( audioServiceReceiver != null )
			{
				registerReceiver( audioServiceReceiver, audioServiceIntentFilter );		
			}
		} // end registering for broadcasts from the audio service


		//*** Register for broadcasts from the set ringtone service *****************************************************************************************
		if ( setRingtoneReceiver == null )
		{
			IntentFilter setRingtoneIntentFilter = new IntentFilter( "com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET" );
			setRingtoneIntentFilter.addAction( "com.mivorio.dev491009.app450293.SetRingtoneService.ERROR" );
			setRingtoneIntentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			setRingtoneReceiver = new Radio89317$SetRingtoneReceiver( this );
			if ( setRingtoneReceiver != null )
			{
				registerReceiver( setRingtoneReceiver, setRingtoneIntentFilter );		
			}
		} // end registering for broadcasts from the set ringtone service
		
		
		//*** Register for broadcasts from the playlist manager ********************************************************************************************
		if ( playlistManagerReceiver == null )
		{
			IntentFilter playlistManagerIntentFilter = new IntentFilter( "com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.broadcast.PLAYLIST_LOADED" );
			playlistManagerIntentFilter.addAction( "com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
			playlistManagerIntentFilter.addAction( "com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.broadcast.PLAYLIST_SAVED" );
			playlistManagerIntentFilter.addAction( "com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			playlistManagerIntentFilter.addAction( "com.mivorio.dev491009.app450293.Radio89317.PlaylistManager.broadcast.ERROR" );
			playlistManagerIntentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			playlistManagerReceiver = new Radio89317$PlaylistManagerReceiver( this );
			if ( playlistManagerReceiver != null )
			{
				registerReceiver( playlistManagerReceiver, playlistManagerIntentFilter );		
			}
		} // end registering for broadcasts from the playlist manager

		// Controls are refreshed if audioService is already set; otherwise the receivers and the
		// connection update them later.
		updateNowPlaying();
	}
	
	/*** onStop ********************************************************************************************************************************************/
	@Override
	protected void onStop()
	{
		super.onStop();

	    // The playlist is saved unless the manager is already saving or expanding, so the two
	    // requests do not overlap.
	    if ( playlistExpandable && ! Radio89317_PlaylistManager.isSavingOrExpanding( this ) )
	    {
	    	savePlaylist();
	    }
		
	    if ( loadTask != null ) 
	    {
	    	loadTask.cancel( true );
	    	loadTask = null;
	    }
		
		// After unbinding, both flags are reset so the next onStart binds again.
		if ( serviceBound )
		{
			unbindService( audioConnection );
			serviceBound = false;
			bindPending = false;
		}

	    if ( audioServiceReceiver != null ) 
	    {
	    	unregisterReceiver( audioServiceReceiver );
	    	audioServiceReceiver = null;
	    }
	    
	    if ( setRingtoneReceiver != null ) 
	    {
	    	unregisterReceiver( setRingtoneReceiver );
	    	setRingtoneReceiver = null;
	    }
	    
	    if ( playlistManagerReceiver != null ) 
	    {
	    	unregisterReceiver( playlistManagerReceiver );
	    	playlistManagerReceiver = null;
	    }
	    
	    // The cached views are cleared so they are looked up again after restart and the title is
	    // set again.
	    trackTitleView = null;
	    seekBar = null;
	    
	    hideRefreshProgress();

		ActivityTracker.onStop( this );
	}

	@Override
	protected void onUserLeaveHint() 
	{
		AudioService service = audioService;
	}

	
	/*** savePlaybackState *********************************************************************************************************************************/
	private void savePlaybackState() 
	{
		// Records the first visible row and its top pixel offset. For example, row 5 with its top
		// 30 px above the list edge gives listIndex 5 and listTop -30, which refreshList passes to
		// setSelectionFromTop.
		int listIndex = getListView().getFirstVisiblePosition();
		View childView = getListView().getChildAt( 0 );
		int listTop = ( childView == null ) ? 0 : childView.getTop();
		SharedPreferences prefs = getPreferences( MODE_PRIVATE );
		if ( prefs != null )
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if ( prefsEditor != null )
			{
				prefsEditor.putInt( "listIndex", listIndex );
				prefsEditor.putInt( "listTop", listTop );
				if ( playlist != null )
				{
					prefsEditor.putString( "playerState", playlist.getPlayerState().name() );
					prefsEditor.putInt( "currentTrack", playlist.getCurrentIndex() );
				}
				prefsEditor.commit();
			}
		}
	}

	final boolean isPlayingThisPlaylist() 
	{
		// Playlists are compared by content through matches, so a reloaded copy of the same
		// playlist still counts.
		return ( ( audioService != null ) && ( playlist != null ) && playlist.matches( audioService.getPlaylist() ) ); 
	}
	
	private boolean hasTelephony() 
	{
	    TelephonyManager telephonyManager = (TelephonyManager)getSystemService( Context.TELEPHONY_SERVICE );
	    // A missing TelephonyManager is treated as telephony being present.
	    return ( ( telephonyManager == null ) || ( telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE ) );
	}

	private Intent createShareIntent() 
	{
		Intent shareIntent = null;
	
		String text = "";
		// The service's now-playing text is used unless it is empty or the no-track placeholder,
		// and the URI is appended when the item shows it. Without a current service track, the
		// playlist's current item label is used. The last fallback is listening_to with the action
		// bar title.
		if ( ( audioService != null ) && audioService.hasCurrentTrack() )
		{
			String title = audioService.getNowPlayingText();
			if ( ( title != null ) && ( title.length() > 0 ) && ! title.equals( getString( R.string.no_track ) ) )
			{
				text = getString( R.string.listening_to, title );
			}
			AudioItem item = audioService.getCurrentItem();
			if ( ( item != null ) && item.isUriShown() )
			{
				if ( text.length() > 0 )
				{
					text += " ";
				}
				text += item.getUri();
			}
		}
		else if ( ( playlist != null ) && playlist.getCurrentIndex() != -1 )
		{
			text = buildTrackLabel( playlist.getCurrentItem() );
		}
		if ( text.length() == 0 )
		{
			text = getString( R.string.listening_to, ActionBarHelper.getTitle( this, actionBarTheme ) );
		}
		shareIntent = new Intent( android.content.Intent.ACTION_SEND );
		shareIntent.setType( "text/plain" );
		shareIntent.putExtra( android.content.Intent.EXTRA_TEXT, text );
		
		return shareIntent;
	}

	/**
	 * The mode comes from the first source that exists: the activity playlist, then the service,
	 * then the PLAYLIST_MODE preference, then SEQUENTIAL. valueOf throws if the saved name is not
	 * a PlaylistMode.
	 */
	final PlaylistMode getPlaylistMode() 
	{
		PlaylistMode playlistMode = null;
		if ( playlistMode == null )
		{
			if ( playlist != null ) 
			{
				playlistMode = playlist.getPlaylistMode();
			}
			else if ( audioService != null ) 
			{
				playlistMode = audioService.getPlaylistMode();
			}
			else
			{
				playlistMode = PlaylistMode.SEQUENTIAL;
				String modeName = getSharedPreferences( "com.mivorio.dev491009.app450293.AudioActivity", Context.MODE_PRIVATE ).getString( "PLAYLIST_MODE", null );
				if ( modeName != null )
				{
					playlistMode = PlaylistMode.valueOf( modeName );
				}
			}
		}
		return playlistMode;
	}

	/**
	 * With a menu item, the spinner shows now and the flag is cleared. Without one, the flag is
	 * set so onCreateOptionsMenu applies the spinner later.
	 */
	private void showRefreshProgress() 
	{
		if ( refreshMenuItem != null ) 
		{
			refreshMenuItem.setActionView( R.layout.actionbar_indeterminate_progress );
			refreshInProgress = false;
		}
		else
		{
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress() 
	{
		if ( refreshMenuItem != null ) 
		{
			refreshMenuItem.setActionView( null );
		}
		// The flag is cleared even without a menu item, so a menu created later does not show a
		// stale spinner.
		refreshInProgress = false;
	}

	void setTrackTitle( String title ) 
	{
		// statusText is also saved in the instance state, and the receivers compare it with the
		// no-track placeholder.
		statusText = title;
		if ( trackTitleView == null ) 
		{
			trackTitleView = (TextView)findViewById( R.id.track_title );
		}
		if ( trackTitleView != null ) 
		{
			trackTitleView.setText( title );
		}
	}

}
