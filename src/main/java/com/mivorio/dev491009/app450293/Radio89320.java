/*
 * Shows a playlist of audio tracks in a list and controls their playback by binding to
 * AudioService and sending it play, pause, stop, previous and next intents. The playlist is either
 * built at once from four resource arrays or, when it is expandable, loaded or expanded by
 * Radio89320_PlaylistManager, which hands the result back through its static current playlist and
 * a broadcast. onStart binds the service and registers three broadcast receivers, and onStop
 * unbinds and unregisters them, so UI updates from the services only arrive between those calls.
 * Track details flow from the context menu into pendingTrackInfo, then through a progress dialog
 * that runs a lookup task, and end in an info dialog. List scroll, dialog contents and playback
 * modes are kept across recreation in the instance bundle and in preferences.
 */
package com.mivorio.dev491009.app450293;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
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

/**
 * Lists the tracks of a playlist and controls their playback through {@link AudioService}.
 */
public class Radio89320 extends SherlockListActivity implements OnClickListener {   	

	private	static boolean 					enableLogging = true; 
	/**
	 * Resolves resource ids by name; used to find the action bar's "button_grid" icon.
	 */
	private static ResourceLookup 			resources = new ResourceLookup();

	/**
	 * Blinks the elapsed time while paused: AudioServiceReceiver starts it on Paused and stops it
	 * on Playing, Preparing and Stopped, and stopProgressTicker makes the view visible again
	 * because the ticker can stop mid-blink.
	 */
	ProgressTicker									progressAnimator = new ProgressTicker(new Runnable() {
		public void run() {
			// blinks the elapsed time while playback is paused
			if (timeCurrentView != null) {
				timeCurrentView.setVisibility(timeCurrentView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
			}
		}
	});
	/**
	 * Looked up lazily by setCurrentTime and stays null until the first time update; the blink
	 * runnable and positionUpdater skip their work while it is null.
	 */
	TextView											timeCurrentView;
	/**
	 * Cleared in onStop and looked up again by resetProgress; POSITION_CHANGED broadcasts move it
	 * only while it is non-null.
	 */
	SeekBar											seekBar;
	/**
	 * The activity's own playlist. It is replaced when PlaylistManagerReceiver gets a loaded or
	 * expanded playlist, and it is compared with the service's playlist through matches() to
	 * decide whether the controls reflect what the service plays.
	 */
	Playlist											playlist;
	/**
	 * List scroll state saved in the bundle, read back in onRestoreInstanceState and applied once
	 * in onResume, then cleared so later resumes do not jump back.
	 */
	private Parcelable								listState;
	/**
	 * These three flags are only set here and are not changed anywhere in this class, so the
	 * ringtone, notification and alarm entries are not offered in the context menu and their
	 * handlers do nothing.
	 */
	private boolean									notificationAllowed			= false;
	private boolean			 						alarmAllowed				= false;
	private boolean			 						ringtoneAllowed				= false;
	/**
	 * Gates both the share context menu entry and its handler.
	 */
	private boolean			 						shareAllowed				= true;
	/**
	 * Decides in onCreateOptionsMenu whether the share action item is kept or removed.
	 */
	private boolean									shareEnabled = false;
	/**
	 * Added to a list position to get the playlist index. It is never assigned in this class, so
	 * it stays 0 and list positions equal playlist indices.
	 */
	private int										listOffset;
	/**
	 * Scroll offset of the track info dialog; written in onSaveInstanceState, reapplied in
	 * onPrepareDialog and reset to 0 when new info arrives.
	 */
	int trackInfoScrollY;
	/**
	 * When set, the next refreshList with a bound service may start track 0; refreshList clears it
	 * afterwards and onCreate clears it on every creation.
	 */
	boolean				 							needsListRefresh;
	private PlaylistManagerReceiver					playlistManagerReceiver;
	/**
	 * True when the playlist is managed by Radio89320_PlaylistManager; it drives saving in onStop,
	 * reloading in onRestart and the refresh menu item.
	 */
	private boolean 									playlistExpandable;
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing so it survives
	 * recreation through the bundle.
	 */
	String										statusText;
	private TextView									trackTitleView;
	private View											trackInfoView;
	private ImageView									frostingView;
	private ImageButton								playButton;
	private ImageButton								pauseButton;
	private ImageButton								stopButton;
	/**
	 * Refresh item of the options menu, or null when the menu is not yet built or the item was
	 * removed; showProgress and hideProgress swap its action view.
	 */
	private MenuItem									refreshMenuItem;
	/**
	 * Used to defer removeDialog(3) until after onPrepareDialog returns.
	 */
	private final Handler							uiHandler = new Handler();
	private TrackInfoTask 						loadTask;
	/**
	 * Remembers that a spinner was requested before the refresh menu item existed, so
	 * onCreateOptionsMenu can show it later.
	 */
	private boolean									progressVisible;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists.
	 */
	private boolean									refreshActionNeeded;
	TrackInfoTask listTask;
	/**
	 * -1 until onCreate resolves the theme through ActionBarHelper.
	 */
	int themeStyle = -1;
	private int										displayRotation = -1;

	/**
	 * Values shown by the track info dialog (id 2). showTrackInfo fills them and the bundle keeps
	 * them across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The running info lookup; cancelled when the progress dialog is cancelled or the activity is
	 * destroyed.
	 */
	TrackInfoTask infoTask;
	/**
	 * Item whose info is being fetched. Lookup results are used only while it still refers to the
	 * same item, so clearing it drops late results.
	 */
	AudioItem pendingTrackInfo;
	/**
	 * True while the info dialog is open; onPrepareDialog fills the dialog only when it is set,
	 * and OK or cancel clears it.
	 */
	boolean showingTrackInfo;

	/**
	 * One toast reused by showToast so quick messages replace each other instead of queueing.
	 */
	private Toast										toast = null;
	/**
	 * Set when a configuration change retains the instance and reset in onPause.
	 */
	private boolean									retainingInstance = false;
	/**
	 * serviceConnected and serviceBinding together keep onStart from binding twice: binding is set
	 * before bindService and both are reset on connect, disconnect and unbind.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	boolean									phoneStateChanged = false;
	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType								playerType = PlayerType.STREAM;
	private AudioServiceReceiver					audioServiceReceiver;
	private SetRingtoneReceiver					setRingtoneReceiver;
	/**
	 * Null until the service connects and again after disconnect or onDestroy; each control path
	 * checks it before use.
	 */
	AudioService									audioService;
	/**
	 * When bound, cache actions call it directly; otherwise the context menu sends intents to
	 * AudioCacheService instead.
	 */
	AudioCacheService									audioCacheService;
	boolean cacheServiceConnected;
	/**
	 * The binder from AudioService is a ServiceBinder holding the service. The playlist
	 * is pushed on connect because it may have been built or loaded before binding finished.
	 */
	private ServiceConnection playerConnection= new ServiceConnection() {
		// Pushes the playlist only when one exists; updatePlaybackUi needs audioService assigned
		// first because it reads state from it.
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioService = (AudioService) ((ServiceBinder) service).getTarget();
			if (audioService != null && playlist != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				updatePlaybackUi();
			}
			// The flags are set even when getTarget returned null, so onStart will not try to bind
			// again until a disconnect or onStop resets them.
			serviceConnected = true;
			serviceBinding = false;
		}
		// Resetting both flags lets the next onStart bind again.
		public void onServiceDisconnected(ComponentName className) {
			audioService = null;
			serviceConnected = false;
			serviceBinding = false;
		}
	};
	/**
	 * Keeps the AudioCacheService from its binder so cache actions can call it directly instead of
	 * sending intents.
	 */
	private ServiceConnection cacheConnection= new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).getTarget();
			cacheServiceConnected = true;
		}
		public void onServiceDisconnected(ComponentName className) {
			audioCacheService = null;
			cacheServiceConnected = false;
		}
	};

   	/**
   	 * Builds the screen in a fixed order: inflate the controls into the stub, wire the buttons,
   	 * set up the action bar and list context menu, restore bundle state, then pick the playlist
   	 * source. Three paths follow: when the manager is already busy only a spinner may be shown, an
   	 * expandable playlist is loaded from its saved file, and any other playlist is built at once
   	 * from resource arrays.
   	 */
   	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub  stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated view keeps the id given in its own layout.
			stub.setInflatedId(-1);
			View trackInfo = stub.inflate();
			// When inflation yields nothing the stub is hidden so the list fills the screen.
			if (trackInfo == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView title = (TextView) trackInfo.findViewById(R.id.track_title);
				if (title != null) {
					try {
						title.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// No parsable color attribute
					}
				}
			}
		}
		// Each button is looked up only if not already known and routed to onClick.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		// The theme is resolved once and then reused by onStart and the share text.
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, resources.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}
		ListView list = getListView();
		registerForContextMenu(list);
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}
   		boolean infoSet = false;
   		// The keys read here mirror those written in onSaveInstanceState; getBoolean returns false
   		// for any key that was not stored.
   		if (savedInstanceState != null) {
   			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
   			this.pendingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
   			// True when the info dialog was open or its lookup was pending before recreation.
   			infoSet = pendingTrackInfo != null || showingTrackInfo;
   			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
   			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
   			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
   			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
   			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
   			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
   			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
   			this.statusText = savedInstanceState.getString("StatusText");
   			// setTrackTitle also reassigns statusText to the same value and looks up the title
   			// view.
   			if (statusText != null) {
   				setTrackTitle(statusText);
   			}
   			this.progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
   			this.refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
   			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		this.needsListRefresh = false;
   		// While the manager is loading or expanding, no new load is started; its broadcast will
   		// deliver the playlist to PlaylistManagerReceiver.
   		if (!Radio89320_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio89320_track_types, R.array.Radio89320_track_files);
   			if (this.playlistExpandable) {
   				this.refreshActionNeeded = true;
   				// reload the saved playlist only if it is older than 24 hours
   				this.loadPlaylist(!showingTrackInfo && !infoSet ? (long) (24 * 60 * 60 * 1000) : 0);
   			} else {
				// A fixed playlist is built synchronously from the files, titles, descriptions and
				// types arrays and shown at once, without the manager.
				playlist = new PlaylistBuilder(this).setName("Radio89320/radio_playlist_450293_491009_89320").
						setTracks(this, R.array.Radio89320_track_files, R.array.Radio89320_track_titles, R.array.Radio89320_track_descriptions, R.array.Radio89320_track_types).
						setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).
						setOwner(this.getClass().getName()).build();
   				this.refreshList(list);
   			}
   		} else {
   			// With no saved state nothing restored these flags, so they are recomputed from the
   			// resource arrays.
   			if (savedInstanceState == null) {
   				this.playlistExpandable = this.refreshActionNeeded = Playlist.isExpandable(this, R.array.Radio89320_track_types, R.array.Radio89320_track_files);
   			}
   			// Only expanding shows the spinner; a plain load does not.
   			if (Radio89320_PlaylistManager.isExpanding(this)) {
   				this.showProgress();
   			}
   		}
		// Makes the volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ActivityInitializer.initialize(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.displayRotation = display.getRotation();
		}
	}
   	private void loadPlaylist(long maxAge) {
        // The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes
        // PlaylistManagerReceiver call expandPlaylist.
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.action.LOAD", null, this, Radio89320_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89320_playlist.json");
		intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
   	}

	/**
	 * Installs a PlaylistAdapter on first use and afterwards only swaps its playlist, then
	 * restores the scroll saved by savePlaybackPosition (index and top both default to 0).
	 */
	private void refreshList(ListView list) {
		if (list == null) {
			return;
		}
		if (this.getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89320));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
		        adapter.setPlaylist(this.playlist);
			}
		}
	    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    if (prefs != null) {
	    	int index = prefs.getInt("listIndex", 0);
		    int top = prefs.getInt("listTop", 0);
			ListView lv = getListView();
			lv.setSelectionFromTop(index, top);
	    }
		// Starts track 0 only when the service is idle, or stopped while holding a different
		// playlist; needsListRefresh is cleared after the check whether or not playback starts.
		if (this.needsListRefresh && this.playlist != null && this.audioService != null) {
			boolean isPlaying = playlist.matches(this.audioService.getPlaylist());
			if (this.audioService.isIdle() || (this.audioService.isStopped() && !isPlaying)) {
				this.playTrack(0);
			}
			this.needsListRefresh = false;
		}
	}
	
    @Override protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Example: with listOffset 0, tapping row 3 plays playlist index 3; negative results are
    	// ignored.
    	int offset = position + this.listOffset;
    	if (offset >= 0) {
    		this.playTrack(offset);
    	}
    	super.onListItemClick(l, v, position, id);
    }

    /**
     * Each entry's item id carries the list position and its group id names the action;
     * onContextItemSelected decodes both. Example: share on row 2 is added as group 4, id 2.
     */
    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
    	int offset = info.position + listOffset;
    	// No menu is shown for a position outside the playlist.
    	if (playlist != null && playlist.isValidIndex(offset)) {
    		AudioItem item = playlist.getItem(offset);
    		if (item != null) {
    			menu.setHeaderTitle(item.getTitle());
    			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
    		} else {
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
    		// The ringtone entry also requires telephony, checked through isPhoneCapable.
    		if (ringtoneAllowed && isPhoneCapable()) {
        		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
    		}
    		if (notificationAllowed) {
        		menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
    		}
    		if (alarmAllowed) {
    			menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
    		}
    		if (shareAllowed) {
    			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    		}

    	}
    }

    /**
     * The item id is the list position plus listOffset, and the group id selects the action;
     * unknown groups fall through to the superclass.
     */
    @Override public boolean onContextItemSelected(android.view.MenuItem item) {
    	int position = item.getItemId();
		if (position != -1) {
    		position = position +  this.listOffset;
    		switch (item.getGroupId()) {
    		case 11:	// download and play
    			if (playlist != null) {
    				AudioItem audioItem = playlist.getItem(position);
    				// Downloads are only started for cacheable items that are not live streams.
    				if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
    					String fromUri = audioItem.getUri();
    					// Uses the bound cache service when available, otherwise starts
    					// AudioCacheService with the URI and autoplay flag as extras.
    					if (audioCacheService != null) {
    						audioCacheService.startDownload(fromUri, false, true);
    					} else {
    				        Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    						intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", fromUri);
    						intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
    						startService(intent);
    					}
    				}
    			}
    			break;
    		case 12:	// download only
    			if (playlist != null) {
    				AudioItem audioItem = playlist.getItem(position);
    				if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
    					String fromUri = audioItem.getUri();
    					if (audioCacheService != null) {
    						audioCacheService.startDownload(fromUri, false, false);
    					} else {
    				        Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    						intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", fromUri);
    						intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
    						startService(intent);
    					}
    				}
    			}
    			break;
    		case 13:	// cancel download
    			// Cancelling needs a bound cache service; no intent is sent otherwise.
    			if (playlist != null && audioCacheService != null) {
    				AudioItem audioItem = playlist.getItem(position);
    				if (audioItem != null) {
    					audioCacheService.cancelDownload(audioItem.getUri());
    				}
    			}
    			break;
    		case 19:	// delete cached file
    			if (playlist != null) {
    				AudioItem audioItem = playlist.getItem(position);
    				if (audioItem != null) {
    					String fromUri = audioItem.getUri();
    					if (audioCacheService != null) {
    						audioCacheService.deleteCachedFile(fromUri);
    					} else {
    				        Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
    						intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", fromUri);
    						startService(intent);
    					}
    				}
    			}
    			break;
    		case 4:	// share
    			if (shareAllowed) {
    				Intent shareIntent = null;
    				if (playlist != null) {
    					AudioItem audioItem = playlist.getItem(position);
    					if (audioItem != null) {
    						String nowPlayingText = getNowPlayingText(audioItem);
							// An empty text falls back to the app title in the same listening_to
							// format.
							if (nowPlayingText.length() == 0) {
								nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
    					} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    					}
    				} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				}
    				if (shareIntent != null) {
    					this.startActivity(shareIntent);
    				}
    			}
    			break;
    		case 1:
    			if (ringtoneAllowed) {
    				setAsSound(position, RingtoneManager.TYPE_RINGTONE);
    			}
    			break;
    		case 2:
    			if (notificationAllowed) {
    				setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
    			}
    			break;
    		case 3:
    			if (alarmAllowed) {
    				setAsSound(position, RingtoneManager.TYPE_ALARM);
    			}
    			break;
    		case 6:	// track info
    			if (playlist != null) {
    				AudioItem audioItem = playlist.getItem(position);
    				if (audioItem != null) {
    					audioItem.getSource().isLiveStream();
    					// Storing the item before showDialog(3) matters: onPrepareDialog for id 3
    					// reads pendingTrackInfo to start the lookup.
    					pendingTrackInfo = audioItem;
    					showDialog(3);
    				}
    			}
    			break;
    		case 14:
    		case 15:
    			this.playTrack(position);
    			break;
    		case 16:	// pause the current track
    			// Pause and stop act only when the service holds this playlist and the chosen row
    			// is its current track, so other rows cannot interrupt playback.
    			if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
    				audioService.refreshPlaylist();
    				audioService.setAutoPlay(false);
    				this.startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
    			}
    			break;
    		case 17:	// stop the current track
    			if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
    				audioService.refreshPlaylist();
    				audioService.setAutoPlay(false);
    				this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    			}
    			break;
    		case 18:	// reset the cache progress
    			if (audioService != null && playlist != null) {
    				boolean changed;
    				// For the service's current track the playback position is also reset;
    				// otherwise only the cache progress is cleared, and the list is redrawn only
    				// when something changed.
    				if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
    					audioService.refreshPlaylist();
    					audioService.setAutoPlay(false);
    					audioService.resetPosition();
    					if (audioCacheService != null) {
    						audioCacheService.setProgress(playlist.getItemUri(position), 0);
    					}
    					changed = true;
    				} else if (audioCacheService != null) {
    					audioCacheService.setProgress(playlist.getItemUri(position), 0);
    					changed = true;
    				} else {
    					changed = false;
    				}
    				if (changed) {
	   					BaseAdapter adapter = (BaseAdapter) getListAdapter();
	    				if (adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}
    				}
    			}
    			break;
    		default:
    			return super.onContextItemSelected(item);
    		}
    		return true;
    	}
    	return super.onContextItemSelected(item);
    }

    /**
     * Writes the state that onCreate reads back, under the same keys; list scroll goes separately
     * under "listState".
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
    	this.listState = getListView().onSaveInstanceState();
    	savedInstanceState.putParcelable("listState", this.listState);

   		if (pendingTrackInfo != null) {
   			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfo);
   		}
   		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
   		// The scroll offset is read from the live dialog only while it is shown; otherwise no
   		// value is written and onCreate falls back to 0.
   		if (showingTrackInfo && trackInfoView != null) {
   			View rootView = trackInfoView.findViewById(R.id.scrollview);
   			if (rootView != null) {
   				this.trackInfoScrollY = rootView.getScrollY();
   				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
   			}
   		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressVisible);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	this.listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Applied once and cleared so a later resume keeps the user's current scroll.
    	if (listState != null) {
			ListView lv = getListView();
    		lv.onRestoreInstanceState(listState);
			listState = null;
    	}
		ActivityTracker.onResume(this);
    }
		
	@Override
	protected void onPause() {
		// Each pause writes the list scroll and playlist state to preferences through
		// savePlaybackPosition.
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaybackPosition();
		this.retainingInstance = false;
	}

    @Override
    protected void onRestart() {
    	super.onRestart();
    	// On return to an expandable playlist, an EXPANDED status triggers a fresh expansion and a
    	// SAVED status reloads the file if it is under 86,400,000 ms (24 hours) old.
    	if (playlistExpandable) {
    		ActivityTracker.onRestart();
    		PlaylistStatus status = Radio89320_PlaylistManager.readStatus(this);
    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		} else if (status == PlaylistStatus.SAVED) {
    			loadPlaylist(86400000L);
    		}
    	}
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
    	this.retainingInstance = true;
    	return super.onRetainNonConfigurationInstance();
    }
	@Override
	protected void onDestroy() {
	    // Cancels a pending info lookup and drops references to the service and the frosting
	    // view's drawables.
	    ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService audioStuff = this.audioService;
    	if (infoTask != null) {
    		infoTask.cancel(true);
    		infoTask = null;
    	}
    	pendingTrackInfo = null;
    	this.audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

   	/**
   	 * Binds the audio service unless already bound or binding, and registers the three receivers
   	 * only when they are not already registered, so repeated starts do not register twice; onStop
   	 * undoes each step.
   	 */
   	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);
		this.playerType = PodcastPreferences.getPlayMode(this);
		// Bind to audio service
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
	        Intent intent = new Intent("com.mivorio.dev491009.app450293.audio.action.START", null, this, AudioService.class);
			// The same player type value is sent with the play button's intent in onClick.
			intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				this.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
	        IntentFilter plFilter = new IntentFilter("com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        plFilter.addAction("com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        plFilter.addAction("com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        plFilter.addAction("com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        plFilter.addAction("com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.broadcast.ERROR");
	        plFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
	        	this.registerReceiver(playlistManagerReceiver, plFilter);
	        }
		}
		// Does nothing until the service is bound with a matching playlist; onServiceConnected
		// calls it again then.
		updatePlaybackUi();
    }
   	@Override
   	protected void onStop() {
   		// An expandable playlist is saved on stop unless the manager is already saving or
   		// expanding it.
   		super.onStop();
   		if (playlistExpandable && !Radio89320_PlaylistManager.isSavingOrExpanding(this)) {
   			savePlaylist();
   		}
   		if (loadTask != null) {
   			loadTask.cancel(true);
   			loadTask = null;
   		}
   		// Unbinds only when connected; a bind still in progress is left alone.
   		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
			serviceBinding = false;
   		}
   		if (audioServiceReceiver != null) {
   			unregisterReceiver(audioServiceReceiver);
   			audioServiceReceiver = null;
   		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
	   		unregisterReceiver(playlistManagerReceiver);
	   		playlistManagerReceiver = null;
		}
		// Clearing the cached views makes updatePlaybackUi reset the title from the service after
		// the next start.
		trackTitleView = null;
		seekBar = null;
		hideProgress();
   		ActivityTracker.onStop(this);
	}
   	///////////////////////////////////////////////////////////////////////////
   	// Play control
   	///////////////////////////////////////////////////////////////////////////

	final boolean isPlaylistActive() {
		// True only when the service is bound and its playlist matches this one;
		// AudioServiceReceiver ignores broadcasts otherwise.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * Sets a track as ringtone, notification sound or alarm sound.
	 * 
	 * @param position index of the track in the playlist.
	 * @param type {@link RingtoneManager#TYPE_RINGTONE}, {@link RingtoneManager#TYPE_NOTIFICATION}
	 * 			   or {@link RingtoneManager#TYPE_ALARM}.
	 */
	private void setAsSound(final int position, final int type) {
        // Checks run in order: external storage mounted, playlist present, valid index, not a live
        // stream, and telephony for ringtones; each failure shows its own toast, and success hands
        // the item, folder and type to SetRingtoneService.
        boolean mExternalStorageAvailable;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
        } else {
        	mExternalStorageAvailable = false;
		}
        if (mExternalStorageAvailable) {
    		if (playlist != null) {
    			AudioItem item = null;
    			if (playlist.isValidIndex(position)) {
    				item = playlist.getItem(position);
    			}
    			if (item != null) {
    				if (item.getSource().isLiveStream()) {
    					Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    				} else if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
    					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    				} else {
    					Intent intent = new Intent(this, SetRingtoneService.class);
    					intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", item);
    					intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
    					intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE", type);
    					this.startService(intent);
    				}
    			} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    			}
    		} else {
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
		} else {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	final void savePlaylist() {
        // The playlist must be published through setCurrentPlaylist before startService so the
        // manager can read it when the SAVE action runs.
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.action.SAVE", null, this, Radio89320_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89320_playlist.json");
		Radio89320_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}
	/**
	 * Publishes a playlist with name and modes but no tracks, then sends the resource ids of the
	 * four track arrays so the manager can fill it and save it afterwards. The spinner stays until
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
	 */
	final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio89320_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setName("Radio89320/radio_playlist_450293_491009_89320").
        		setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).
        		setOwner(this.getClass().getName()).build();
        if (newPlaylist != null) {
        	Radio89320_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89320_track_files);
			intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89320_track_titles);
			intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89320_track_descriptions);
			intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89320_track_types);
	        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89320_playlist.json");
	        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);
	    	showProgress();
        } else {
			// When no playlist could be built the list is refreshed with the current one.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.refreshList(getListView());
        }
	}

   	/**
   	 * Mode precedence: the activity's playlist, then the service, then SEQUENTIAL. The local
   	 * starts as null, so the first branch is always taken.
   	 */
   	final PlaylistMode getPlaylistMode() {
   		PlaylistMode mode = null;
   		if (mode == null) {
   			if (playlist != null) {
   				mode = playlist.getPlaylistMode();
   			} else if (audioService != null) {
   				mode = audioService.getPlaylistMode();
   			} else {
   	 			mode = PlaylistMode.SEQUENTIAL;
   			}
   		}
   		return mode;
   	}
   	/**
   	 * Applies the mode to the activity's playlist and to the service's playlist (they may be the
   	 * same object) and stores its name under PLAYLIST_MODE; callers pass constants, so name() has
   	 * a value.
   	 */
   	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
   		if (this.playlist != null) {
   			this.playlist.setPlaylistMode(mode);
   		}
   		Playlist audioPlaylist = null;
    	if (audioService != null) {
    		audioPlaylist = audioService.getPlaylist();
    	}
   		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
   		}
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
	    if (toastMessage != null && toastMessage.length() > 0) {
	    	showToast(toastMessage);
	    }
   	}
   	/**
   	 * Same pattern as setPlaylistMode, stored under REPEAT_MODE; the toast appears only for a
   	 * non-empty message.
   	 */
   	private void setRepeatMode(RepeatMode mode, String toastMessage) {
   		if (audioService != null) {
   			audioService.setRepeatMode(mode);
   		}
   		if (this.playlist != null) {
   			this.playlist.setRepeatMode(mode);
   		}
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
	    if (toastMessage != null && toastMessage.length() > 0) {
	    	showToast(toastMessage);
	    }
   	}
   	/**
   	 * Marks the index as current, reads the item through the adapter, and stops if there is none.
   	 * With a bound service it pushes the playlist and sends PLAY with the index; otherwise only
   	 * the local index changes.
   	 */
   	private void playTrack(int index) {
    	if (playlist != null) {
        	playlist.setCurrentIndex(index);
    	}
		AudioItem item = (AudioItem) this.getListAdapter().getItem(index);
		if (item == null) return;
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
	        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", index);
			this.startService(intent);
			// Clearing the cached title view makes updatePlaybackUi refresh the title from the
			// service.
			trackTitleView = null;
			// Binds again when not marked connected; otherwise the UI is updated directly.
			if (!serviceConnected) {
				serviceBinding = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
			
    }
   	private void setTrackTitle(String titleText) {
   		// Stored first so the text survives even when the view cannot be found.
   		statusText = titleText;
   		if (this.trackTitleView == null) {
   			this.trackTitleView = (TextView) findViewById(R.id.track_title);
   		}
   		if (this.trackTitleView != null) {
   	    	this.trackTitleView.setText(titleText);
   		}
   	}

   	private void setCurrentTime(String timeText) {
   		if (this.timeCurrentView == null) {
   			this.timeCurrentView = (TextView) findViewById(R.id.time_current);
   		}
   		if (this.timeCurrentView != null) {
   	    	this.timeCurrentView.setText(timeText);
   		}
   	}

    /**
	 * Returns the localized name of the given sound type.
	 * @param type - either {@link RingtoneManager#TYPE_NOTIFICATION} or
	 * 				  {@link RingtoneManager#TYPE_RINGTONE} or
	 * 				  {@link RingtoneManager#TYPE_ALARM}
	 * @return the localized String as defined under values/strings.xml
	 * @throws IllegalArgumentException if an invalid type was passed in.
	 */
    private String getSoundTypeName(int type) {
    	// Used to fill the sound type into the error toasts of setAsSound.
    	String text;
		switch (type) {
		case RingtoneManager.TYPE_NOTIFICATION:
			text = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			text = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			text = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return text;
	}
    
    /**
     * Removes the spinner and cancels any pending request for it.
     */
    final void hideProgress() {
   		if (refreshMenuItem != null) {
   			refreshMenuItem.setActionView(null);
   		}
		progressVisible = false;
    }

   	/**
   	 * Shows the spinner now if the refresh item exists; otherwise it records the request, and
   	 * onCreateOptionsMenu calls back here once the item is created. Example: expanding in onCreate
   	 * before the menu exists sets progressVisible, and menu creation then shows the spinner.
   	 */
   	private void showProgress() {
   		if (refreshMenuItem != null) {
   			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress); 
   			progressVisible = false;
   		} else {
   			progressVisible = true;
   		}
   	}
   	/**
   	 * Acts only when the service plays this playlist. The title is set only when no title view is
   	 * cached, a position of -1 shows "0:00", and while playing positionUpdater is scheduled one
   	 * second later.
   	 */
   	final void updatePlaybackUi() {
   		if (this.audioService != null && this.isPlaylistActive()) {
   	   		if (this.audioService.hasCurrentTrack()) {
   	   			if (this.trackTitleView == null) {
   	   				this.setTrackTitle(this.audioService.getNowPlayingText());
   	   			}
   	   			int currentPosition = this.audioService.getPosition();
   	   			if (currentPosition != -1) {
	   	   	    	this.setCurrentTime(TimeFormatter.format(currentPosition));
   	   			} else {
   	   				this.setCurrentTime("0:00");
   	   			}
   	   			if (this.audioService.isPlaying()) {
   	   				if (this.timeCurrentView != null) {
   	   					this.timeCurrentView.postDelayed(this.positionUpdater, 1000);
   	   				}
   	   			}
			} else {
   				this.setCurrentTime("0:00");
			}
   	   		this.updatePlayButtons(this.audioService.isPlaying());
		}
   	}
   	/**
   	 * Shows the position and reposts itself every 1000 ms while the service plays this playlist;
   	 * the loop ends once playback stops, the playlist no longer matches, or the position is -1.
   	 */
   	Runnable positionUpdater =  new Runnable() {
   		public void run() {
   			if (Radio89320.this.audioService != null && Radio89320.this.isPlaylistActive() &&
   					Radio89320.this.audioService.isPlaying()) {
					int currentPosition = Radio89320.this.audioService.getPosition();
					if (currentPosition != -1) {
		   	    		String timeText = TimeFormatter.format(currentPosition);
		   	    		Radio89320.this.setCurrentTime(timeText);
		   	   			if (Radio89320.this.audioService.isPlaying()) {
		   	   				if (Radio89320.this.timeCurrentView != null) {
		   	   					Radio89320.this.timeCurrentView.postDelayed(this, 1000);
		   	   				}
		   	   			}
					}
   			}
   		}
   	};
   	
   	/**
   	 * Shows either play or pause, never both; playing counts only when the service's playlist
   	 * matches this one. The stop button is not touched.
   	 */
   	private void updatePlayButtons(boolean playing) {
   		boolean isPlaying = false;
   		if (playing && this.isPlaylistActive()) {
   			isPlaying = true;
   		}
   		if (this.playButton == null) {
   			this.playButton = (ImageButton) findViewById(R.id.play);
   		}
   		if (this.playButton != null) {
   			if (isPlaying) {
   				this.playButton.setVisibility(View.GONE);
   			} else {
   				this.playButton.setVisibility(View.VISIBLE);
   			}
   		}
   		if (this.pauseButton == null) {
   			this.pauseButton = (ImageButton) findViewById(R.id.pause);
   		}
   		if (this.pauseButton != null) {
   			if (isPlaying) {
   				this.pauseButton.setVisibility(View.VISIBLE);
   			} else {
   				this.pauseButton.setVisibility(View.GONE);
   			}
   		}
   	}

   	/**
   	 * Makes the time visible again, since the ticker may have stopped mid-blink.
   	 */
   	private void stopProgressTicker() {
   		if (this.progressAnimator != null && this.timeCurrentView != null) {
   			this.progressAnimator.stop();
   			this.timeCurrentView.setVisibility(View.VISIBLE);
   		}
   	}

   	private void startProgressTicker() {
   		if (this.progressAnimator != null) {
   			this.progressAnimator.start();
   		}
   	}

   	private void resetProgress() {
   		if (this.seekBar == null) {
   			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
   		}
   		if (this.seekBar != null) {
   			this.seekBar.setProgress(0);
   		}
   		this.setCurrentTime("0:00");
   	}

   	/**
   	 * True only when the cache service is bound, the URI is non-empty and the local file exists.
   	 */
   	private boolean isCached(String uri) {
   		return this.audioCacheService != null && uri != null && uri.length() > 0
   				&& new File(this.audioCacheService.getLocalPath(uri)).exists();
   	}

   	/**
   	 * Hands the given playlist to the audio service, keeping the track that the service is playing selected.
   	 */
   	private void updateServicePlaylist(Playlist newPlaylist) {
   		// When the service plays another version of this playlist, finds the playing track in the
   		// new one before handing it over. A service playlist that does not match the new one is
   		// left in place.
   		if (this.audioService != null && newPlaylist != null) {
   			Playlist currentPlaylist = this.audioService.getPlaylist();
   			if (currentPlaylist != null) {
   				Playlist.prepareComparison();
   				// If the service already holds this very playlist, no index remapping is needed.
   				if (!currentPlaylist.isIdenticalTo(this.playlist)) {
   					if (!currentPlaylist.matches(newPlaylist)) {
   						return;
   					}
   					int currentTrack = currentPlaylist.getCurrentIndex();
   					// The service's current index is used only when its item still equals the
   					// service's current item; otherwise the item is searched by identity, then by
   					// URI. Example: the playing item was index 5 but sits at index 7 in the new
   					// list, so index 7 becomes current.
   					if (currentTrack == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(currentTrack), this.audioService.getCurrentItem())) {
   						AudioItem currentItem = this.audioService.getCurrentItem();
   						if (currentItem != null) {
   							currentTrack = newPlaylist.indexOf(currentItem);
   							if (currentTrack == -1) {
   								currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
   							}
   						} else {
   							currentTrack = -1;
   						}
   					}
   					if (newPlaylist.isValidIndex(currentTrack)) {
   						newPlaylist.setCurrentIndex(currentTrack);
   					}
   				}
   				// The new playlist also takes over the service's player state.
   				newPlaylist.setPlayerState(this.audioService.getState());
   			}
   			this.audioService.setPlaylist(newPlaylist);
   			this.audioService.refreshPlaylist();
   		}
   	}

   	///////////////////////////////////////////////////////////////////////////
   	// Preference handling
   	///////////////////////////////////////////////////////////////////////////
   	
	private void savePlaybackPosition() {
	    // Stores the first visible row and its top pixel offset, which refreshList reads back with
	    // setSelectionFromTop. Example: row 4 first and shifted up 20 px gives listIndex 4 and top
	    // -20.
	    int listIndex = getListView().getFirstVisiblePosition();
	    View v = getListView().getChildAt(0);
	    int top = (v == null) ? 0 : v.getTop();
	    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    if (prefs != null) {
		    Editor editor = prefs.edit();
		    if (editor != null) {
		    	editor.putInt("listIndex", listIndex);
			    editor.putInt("listTop", top);
			    // Player state and current track are stored only when a playlist exists.
			    if (playlist != null) {
			        editor.putString("playerState", playlist.getPlayerState().name());
			    	editor.putInt("currentTrack", playlist.getCurrentIndex());
			    }
			    editor.commit();
		    }
	    }
	}
    private boolean isPhoneCapable() {
        // A missing TelephonyManager counts as capable; only PHONE_TYPE_NONE returns false.
        TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
	
    ///////////////////////////////////////////////////////////////////////////
    // Menu handling
    ///////////////////////////////////////////////////////////////////////////
   @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider  shareActionProvider = (ShareActionProvider) item.getActionProvider();
				shareActionProvider.a("share_history.xml");
				shareActionProvider.a(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);	   	
		if (this.refreshActionNeeded) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressVisible) {
				this.showProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
   /**
    * Prepare the share intent
    */
   private Intent createShareIntent() {
	    // Text precedence: the service's now-playing text (skipped if it equals no_track) plus the
	    // URI when the item allows it; else the playlist's current item; else the app title.
	    // Example: title "Song" with a shown URI gives the listening_to text for "Song" followed
	    // by a space and the URI.
	    String shareText = "";
		if (this.audioService != null && this.audioService.hasCurrentTrack()) {
			String trackTitle = this.audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioTrack = this.audioService.getCurrentItem();
			if (audioTrack != null) {
				if (audioTrack.isUriShown()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += audioTrack.getUri();
				}
			}
	    } else if (this.playlist != null && playlist.getCurrentIndex() != -1) {
	    	shareText = getNowPlayingText(this.playlist.getCurrentItem());
	    }
	    if (shareText.length() == 0) {
	    	shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
	    }
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	    return shareIntent;
   }
   
   /**
    * Builds "title (artist, album, year)", leaving out empty parts and adding the URI when the
    * item allows it; with no title the URI alone is used. Example: title "Song", no artist, album
    * "A", year "1999" gives "Song (A, 1999)". The result is wrapped in listening_to, and a null
    * item gives listening_to with an empty name.
    */
   private String getNowPlayingText(AudioItem audioItem) {
		String songName = "";
		if (audioItem != null) {
			songName = audioItem.getTitle();
			if (songName != null && songName.length() > 0) {
				String bandName = audioItem.getArtist();
				String albumName = audioItem.getAlbum();
				String trackNumber = audioItem.getYear();
				boolean hasBandName = bandName != null && bandName.length() > 0;
				boolean hasAlbumName = albumName != null && albumName.length() > 0;
				boolean hasTrackNumber = trackNumber != null && trackNumber.length() > 0;
				if (hasBandName || hasAlbumName || hasTrackNumber) {
					songName += " (";
					if(hasBandName) {
						songName += bandName;
						if (hasAlbumName) {
							songName += ", " + albumName;
						}
						if (hasTrackNumber) {
							songName += ", " + trackNumber;
						}
					} else if (hasAlbumName) {
						songName += albumName;
						if (hasTrackNumber) {
							songName += ", " + trackNumber;
						}
					} else if (hasTrackNumber) {
						songName += trackNumber;
					}
					songName += ")";
				}
				if (audioItem.isUriShown()) {
					if (songName.length() > 0) {
						songName += " ";
					}
					songName += audioItem.getUri();
				}
			} else {
				songName = audioItem.getUri();
				if (songName == null || songName.length() <= 0) {
					songName = "";
				} else {
					songName = audioItem.getUri();
				}
			}
		}
		String nowPlayingText = getString(R.string.listening_to, songName);
		return nowPlayingText;
	}

   @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Items not marked handled go to ActionBarHelper and then to the superclass. The shuffle items
	 * leave handled false, so they also pass through that chain; repeat items count as handled
	 * only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService currentService = this.audioService;
			}
			// This entry always shows the no_current_track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
			case R.id.refresh:
	    		// The scroll is saved first so refreshList can restore it after the expanded
	    		// playlist arrives.
	    		this.savePlaybackPosition();
	   			expandPlaylist();
	   			handled = true;
				break;
	       case R.id.share:
				this.startActivity(createShareIntent());
		    	handled = true;
		    	break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.stop:
				if (this.audioService != null) {
			    	Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
			    	this.startService(intent);
				}
				handled = true;
				break;
		}
		if (!handled && !ActionBarHelper.handleOptionsItem(this, item)) {
			return super.onOptionsItemSelected(item);
		} else {
			return true;
		}
	}

    ///////////////////////////////////////////////////////////////////////////
    // Dialogs
    ///////////////////////////////////////////////////////////////////////////
    
   @Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			return DialogFactory.create(this);
		case 2:	// track info
        	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			AlertDialog infoDialog = new AlertDialog.Builder(this).
				setTitle(R.string.track_info_dialog_title).
				setView(trackInfoView).
				setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showingTrackInfo = false;
					}
				}).
				setOnCancelListener(new OnCancelListener() {
	        		public void onCancel(DialogInterface arg0) {
						showingTrackInfo = false;	        			
	        		}
	        	}).
				create();
			return infoDialog;
		case 3:	// loading track info
			ProgressDialog infoProgressDialog = new ProgressDialog(this);
			infoProgressDialog.setMessage(getString(R.string.getting_track_info));
			infoProgressDialog.setIndeterminate(true);
			// Cancelling stops the lookup and clears pendingTrackInfo, so a result arriving later
			// fails the listener's check and is dropped.
			infoProgressDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (infoTask != null) {
						infoTask.cancel(true);
					}
					pendingTrackInfo = null;
					infoTask = null;
				}});
			return infoProgressDialog;
		default:
			break;
		}
		return super.onCreateDialog(id);
	}
	/**
	 * For dialog 2, fills the title (with a fallback text) and shows the artist, album, year,
	 * shoutcast and description sections only when their value is non-empty, hiding heading, line
	 * and text otherwise. For dialog 3, starts the lookup for pendingTrackInfo.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
	    		TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
	    		if (titleText != null) {
	    			if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	    				titleText.setText(trackInfoTitle);
	    			} else {
	    				titleText.setText(getString(R.string.track_has_no_title));
	    			}
	    		}
	    		View headerView = trackInfoView.findViewById(R.id.artist_heading);
	    		View lineView = trackInfoView.findViewById(R.id.artist_line);
	    		TextView infoText = (TextView) trackInfoView.findViewById(R.id.artist_text);
	    		if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	    			if (headerView != null) {
	    				headerView.setVisibility(View.VISIBLE);
	    			}
	    			if (lineView != null) {
	    				lineView.setVisibility(View.VISIBLE);
	    			}
	    			if (infoText != null) {
	    				infoText.setText(trackInfoArtist);
	    				infoText.setVisibility(View.VISIBLE);
	    			}
	    		} else {
	    			if (headerView != null) {
	    				headerView.setVisibility(View.GONE);
	    			}
	    			if (lineView != null) {
	    				lineView.setVisibility(View.GONE);
	    			}
	    			if (infoText != null) {
	    				infoText.setVisibility(View.GONE);
	    			}
	    		}
	    		headerView = trackInfoView.findViewById(R.id.album_heading);
	    		lineView = trackInfoView.findViewById(R.id.album_line);
	    		infoText = (TextView) trackInfoView.findViewById(R.id.album_text);
	    		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	    			if (headerView != null) {
	    				headerView.setVisibility(View.VISIBLE);
	    			}
	    			if (lineView != null) {
	    				lineView.setVisibility(View.VISIBLE);
	    			}
	    			if (infoText != null) {
	    				infoText.setText(trackInfoAlbum);
	    				infoText.setVisibility(View.VISIBLE);
	    			}
	    		} else {
	    			if (headerView != null) {
	    				headerView.setVisibility(View.GONE);
	    			}
	    			if (lineView != null) {
	    				lineView.setVisibility(View.GONE);
	    			}
	    			if (infoText != null) {
	    				infoText.setVisibility(View.GONE);
	    			}
	    		}
	    		headerView = trackInfoView.findViewById(R.id.year_heading);
	    		lineView = trackInfoView.findViewById(R.id.year_line);
	    		infoText = (TextView) trackInfoView.findViewById(R.id.year_text);
	    		if (trackInfoYear != null && trackInfoYear.length() > 0) {
	    			if (headerView != null) {
	    				headerView.setVisibility(View.VISIBLE);
	    			}
	    			if (lineView != null) {
	    				lineView.setVisibility(View.VISIBLE);
	    			}
	    			if (infoText != null) {
	    				infoText.setText(trackInfoYear);
	    				infoText.setVisibility(View.VISIBLE);
	    			}
	    		} else {
	    			if (headerView != null) {
	    				headerView.setVisibility(View.GONE);
	    			}
	    			if (lineView != null) {
	    				lineView.setVisibility(View.GONE);
	    			}
	    			if (infoText != null) {
	    				infoText.setVisibility(View.GONE);
	    			}
	    		}
	    		headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
	    		lineView = trackInfoView.findViewById(R.id.shoutcast_line);
	    		infoText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	    		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	    			if (headerView != null) {
	    				headerView.setVisibility(View.VISIBLE);
	    			}
	    			if (lineView != null) {
	    				lineView.setVisibility(View.VISIBLE);
	    			}
	    			if (infoText != null) {
	    				infoText.setText(trackInfoShoutcast);
	    				infoText.setVisibility(View.VISIBLE);
	    			}
	    		} else {
	    			if (headerView != null) {
	    				headerView.setVisibility(View.GONE);
	    			}
	    			if (lineView != null) {
	    				lineView.setVisibility(View.GONE);
	    			}
	    			if (infoText != null) {
	    				infoText.setVisibility(View.GONE);
	    			}
	    		}
	    		headerView = trackInfoView.findViewById(R.id.description_heading);
	    		lineView = trackInfoView.findViewById(R.id.description_line);
	    		infoText = (TextView) trackInfoView.findViewById(R.id.description_text);
	    		if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	    			if (headerView != null) {
	    				headerView.setVisibility(View.VISIBLE);
	    			}
	    			if (lineView != null) {
	    				lineView.setVisibility(View.VISIBLE);
	    			}
	    			if (infoText != null) {
	    				infoText.setText(trackInfoDescription);
	    				infoText.setVisibility(View.VISIBLE);
	    				final ScrollView rootView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
	    				if (rootView != null) {
	    					// The scroll is posted so it runs after the new text has been laid
	    					// out; it is only restored when a description is present.
	    					rootView.post(new Runnable() {
	    						public void run() {
	    		       				rootView.scrollTo(0, Radio89320.this.trackInfoScrollY);
	    						}
	    					});
	    				}
	    			}
	    		} else {
	    			if (headerView != null) {
	    				headerView.setVisibility(View.GONE);
	    			}
	    			if (lineView != null) {
	    				lineView.setVisibility(View.GONE);
	    			}
	    			if (infoText != null) {
	    				infoText.setVisibility(View.GONE);
	    			}
	    		}
			}
		} else if (id == 3) {
			// Starts the info lookup for the pending item. Streams use RemoteInfoTask, bundled
			// assets use AssetInfoTask, and other files use StreamLoadTask. Results are dropped if
			// pendingTrackInfo was cleared or replaced in the meantime.
			if (pendingTrackInfo != null) {
				if (pendingTrackInfo.getSource().isLiveStream()) {	// stream
					final AudioItem trackInfoRecord = pendingTrackInfo;
		       		OnInfoLoadedListener listener = new OnInfoLoadedListener(Radio89320.this, trackInfoRecord) {
		            	public void onInfoLoaded(AudioInfo info) {
		            		if (pendingTrackInfo != null && AudioItem.isSameItem(trackInfoRecord, pendingTrackInfo)) {
		            			showTrackInfo(info);
		            			pendingTrackInfo = null;
		        				infoTask = null;
		            		}
		                }
		            };
		    		RemoteInfoTask infoTask = new RemoteInfoTask(listener);
			        Radio89320.this.infoTask = infoTask;
			        infoTask.execute(trackInfoRecord.getUri());
				} else {
					final AudioItem trackInfoRecord = pendingTrackInfo;
		       		OnInfoLoadedListener listener = new OnInfoLoadedListener(Radio89320.this, trackInfoRecord) {
		            	public void onInfoLoaded(AudioInfo info) {
		            		if (pendingTrackInfo != null && AudioItem.isSameItem(trackInfoRecord, pendingTrackInfo)) {
		            			showTrackInfo(info);
		            			pendingTrackInfo = null;
		        				infoTask = null;
		            		}
		                }
		            };
		            if (trackInfoRecord.isAsset()) {		// bundled asset
		                final AssetInfoTask loadTask = new AssetInfoTask(listener);
				        Radio89320.this.infoTask = loadTask;
				        AssetFileDescriptor assetFD = null;
						try {
							String filename = trackInfoRecord.getUri();
							// Example: folder "music" and URI "a.mp3" open the asset
							// "music/a.mp3"; without a folder the URI is used as it is.
							String audioFolder = (playlist != null) ? playlist.getFolder() : null;
							if (audioFolder != null && !"".equals(audioFolder)) {
								filename = audioFolder + "/" + filename;
							}
				        	assetFD = this.getAssets().openFd(filename);
							loadTask.execute(assetFD);
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingTrackInfo = null;
							if (uiHandler != null) {
								// Removal is posted so it happens after onPrepareDialog returns.
								uiHandler.post(new Runnable() {
									public void run() {
										removeDialog(3);
									}
								});
							}
						}
					} else {
			            final StreamLoadTask loadTask = new StreamLoadTask(listener);
				        Radio89320.this.infoTask = loadTask;
				        loadTask.execute(trackInfoRecord.getUri());
					}
				}
			} else {
				// With no pending item, for example after a cancel, the progress dialog is removed
				// on the next message.
				if (uiHandler != null) {
					uiHandler.post(new Runnable() {
						public void run() {
							removeDialog(3);
							infoTask = null;
						}
						
					});
				}
			}
		}
		
	}

	/**
	 * Copies the result, resets the scroll, swaps the progress dialog for the info dialog.
	 * showingTrackInfo must be set before showDialog(2) because onPrepareDialog only fills the
	 * view when it is set.
	 */
	private void showTrackInfo(final AudioInfo info) {
		this.trackInfoTitle = info.getTitle();
		this.trackInfoArtist = info.getArtist();
		this.trackInfoAlbum = info.getAlbum();
		this.trackInfoYear = info.getYear();
		this.trackInfoShoutcast = info.getShoutcast();
		this.trackInfoDescription = info.getDescription();
		this.trackInfoScrollY = 0;
		removeDialog(3);
		this.showingTrackInfo = true;
		showDialog(2);
	}

    private void showToast(String text) {
        // Empty or null text shows nothing.
        if (text != null && text.length() > 0) {
        	if (toast == null) {
        		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Receivers
    ///////////////////////////////////////////////////////////////////////////
	/*
	 * Updates the UI while the audio is playing or when its state changes.
	 */
	protected static class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Acts only while isPlaylistActive is true. The STATE extra must name a PlayerState
		 * constant; the list is redrawn after each state change.
		 */
		final Radio89320	 activity;
		public AudioServiceReceiver(Radio89320 activity) {
			this.activity = activity;
		}
		@Override public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); 
			if (this.activity.isPlaylistActive()) {
				if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action)) {
					String playerState = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
					intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);
					switch (PlayerState.valueOf(playerState)) {
					case Stopped:
						this.activity.resetProgress();
						this.activity.updatePlayButtons(false);
						this.activity.stopProgressTicker();
						// Stopped clears the title unless it is null or already shows the no_track
						// text.
						if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							this.activity.setTrackTitle("");
						}
						break;
					case Paused:
			    		this.activity.updatePlayButtons(false);
			    		this.activity.startProgressTicker();
						break;
					case Playing:
						this.activity.updatePlaybackUi();
			    		this.activity.updatePlayButtons(true);
			    		this.activity.stopProgressTicker();
						break;
					case Preparing:
			    		if (this.activity.audioService != null) {
			    			this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
			    		}
			    		this.activity.updatePlayButtons(true);
			    		this.activity.stopProgressTicker();
	    				if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
	    				}
						this.activity.setCurrentTime("0:00");
						break;
					default:
						break;
					}
					BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action)) {
					// The time text is updated even when the seek bar is not available.
					if (this.activity.seekBar != null) {
						int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
						this.activity.seekBar.setProgress(seekPosition);
						String timeText = TimeFormatter.format(seekPosition);
						this.activity.setCurrentTime(timeText);
			    	} else {
						int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
						String timeText = TimeFormatter.format(seekPosition);
			    		this.activity.setCurrentTime(timeText);
					}
				} else if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
					// Empty text becomes no_track; while stopped with a real title shown, new text
					// is blanked instead.
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = this.activity.getString(R.string.no_track);
					} else {
						if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped &&
								this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
		    		this.activity.setTrackTitle(nowPlayingText);
				} else if (!"com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals(action)
						&& "com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action)) {
					// Errors replace the title with their message; TRACK_CHANGED is received but
					// changes nothing.
					String statusMessage = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
					if (statusMessage != null) {
						this.activity.setTrackTitle(statusMessage);
					} 
				}
			}
		}
	}

	protected static class SetRingtoneReceiver extends BroadcastReceiver {
		/**
		 * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService
		 * and unregistered in onStop.
		 */
		final Radio89320 activity;
		public SetRingtoneReceiver(Radio89320 activity) {
			this.activity = activity;
		}
		@Override public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); 
			if (!"com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	protected static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio89320	 activity;
		public PlaylistManagerReceiver(Radio89320 activity) {
			this.activity = activity;
		}

		/**
		 * Handles the manager's results: LOADED installs the playlist and saves it, NOT_LOADED
		 * starts an expansion, EXPANDED installs the playlist and hides the spinner, and an ERROR
		 * with status ERROR_EXPANDING also hides it.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before the playlist is replaced, so the service is updated only if it
				// has no playlist or holds the old version of this one.
				boolean updateService = false;
				if (this.activity.audioService != null) {
					if (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
						updateService = true;
					}
				}
		   		// Repeat mode comes from getRepeatMode, which returns OFF; playlist mode is read
		   		// from the old playlist, so the user's shuffle choice carries over.
		   		RepeatMode repeatMode = getRepeatMode();
	   			PlaylistMode playlistMode = this.activity.getPlaylistMode();
				Playlist newPlaylist = Radio89320_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					this.activity.playlist = newPlaylist;
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setPlaylistMode(playlistMode);
					this.activity.updateServicePlaylist(this.activity.playlist);
					this.activity.refreshList(this.activity.getListView());
					this.activity.savePlaylist();
					if (updateService) {
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.refreshPlaylist();
					}
			   		this.activity.updatePlaybackUi();
					// A paused service resumes the blinking time once the new playlist is in
					// place.
					if (this.activity.audioService != null && this.activity.isPlaylistActive()) {
						if (this.activity.audioService.getState() == PlayerState.Paused) {
							this.activity.startProgressTicker();
						}
					}
				}
			} else if ("com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				this.activity.expandPlaylist();
			} else if ("com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean updateService = false;
				if (this.activity.audioService != null) {
					if (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
						updateService = true;
					}
				}
		   		RepeatMode repeatMode = getRepeatMode();
	   			PlaylistMode playlistMode = this.activity.getPlaylistMode();
				Playlist newPlaylist = Radio89320_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					// Same steps as for LOADED but without saving, since the expansion request
					// asked the manager to save afterwards.
					this.activity.playlist = newPlaylist;
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setPlaylistMode(playlistMode);
					this.activity.updateServicePlaylist(this.activity.playlist);
					this.activity.refreshList(this.activity.getListView());
					if (updateService) {
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.refreshPlaylist();
					}
				}
				this.activity.hideProgress();
			} else if (!"com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.broadcast.ERROR".equals(action)) {
		        String status = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
		        if (status != null) {
		        	// The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
		        	// changes the UI.
		        	PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
		        	switch (playlistStatus) {
		        	case ERROR_EXPANDING:
						this.activity.hideProgress();
		        		break;
		        	default:
		        		break;
		        	}
		        }
			}
	    }
	}
	protected static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio89320 activity;
		@Override public void onReceive(Context context, Intent intent) {
			// nothing to update
		}
	}

    ///////////////////////////////////////////////////////////////////////////
    // Miscellaneous methods
    ///////////////////////////////////////////////////////////////////////////

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
	}
	@Override
	public void onBackPressed() {
		// The tracker is notified before the superclass handles the key.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = this.audioService;
	}
	/**
	 * Play pushes the playlist and starts its current index, or 0 without a playlist. Previous and
	 * next go through the service while it plays this playlist; otherwise they only move the local
	 * index and redraw the list. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, each
	 * with a toast.
	 */
	@Override public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.play:
				if (this.audioService != null) {
					this.audioService.setPlaylist(playlist);
					this.audioService.refreshPlaylist();
			        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
				break;
			case R.id.pause:
				if (this.audioService != null) {
			        Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
				break;
			case R.id.stop:
				if (this.audioService != null) {
			        Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
				break;
			case R.id.prev:
				if (this.isPlaylistActive()) {
					Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				} else if (this.playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (this.isPlaylistActive()) {
					Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				} else if (this.playlist != null) {
					this.playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box:
		   		// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
		   		PlaylistMode playlistMode = this.getPlaylistMode();
		   		if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
		   		} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		   		}
				break;
			case R.id.indicator_repeat_box:
		   		RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
	    		switch (repeatMode) {
	    		case OFF:
	    			setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
	    			break;
	    		case ONE_TRACK:
	    			setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
	    			break;
	    		case ALL_TRACKS:
	    			setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
	    			break;
	    		default:
	    			break;
	    		}
				break;
			}
		}
	}
   	/**
   	 * Returns OFF in every case, so loaded and expanded playlists start with repeat off whatever
   	 * REPEAT_MODE holds in preferences.
   	 */
   	private static RepeatMode getRepeatMode() {
    	return RepeatMode.OFF;
   	}
	   
}
