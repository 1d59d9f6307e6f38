/*
 * Shows a fixed radio playlist as a list with play, pause and stop controls, and drives the bound
 * AudioService by starting it with action intents that carry a track index. The playlist is either
 * built directly from resource arrays or, when expandable, loaded and expanded by
 * Radio89318_PlaylistManager. Its broadcasts reach the playlist manager receiver, which, like the
 * audio service receiver, writes straight into package-visible fields such as playlist, seekBar
 * and progressTimer. onStart binds the service and registers the three receivers, and onStop saves
 * the playlist, unbinds and unregisters them, so broadcasts are handled only between the two.
 * Context menu entries encode the action in their group id and the list position in their item id.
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

public class Radio89318 extends SherlockListActivity implements View.OnClickListener {
	
    /**
     * Shared across instances and used in onCreate to resolve the button_grid resource for the
     * action bar.
     */
    private static ResourceLookup styleHelper = new ResourceLookup();
    
    private static boolean showDebug = true;
    
    /**
     * A value of -1 means not yet resolved. onCreate fills it from ActionBarHelper, and it is then
     * reused for styling and for the share fallback title.
     */
    int themeId = -1;
    
	/**
	 * Package-visible so the audio receiver can look it up lazily and reset it; onStop drops the
	 * reference.
	 */
	SeekBar seekBar;
	
	TextView elapsedView;
	private TextView titleView;
	private ImageView albumArtView;
	
	/**
	 * Started while the player is paused and stopped while it is playing or preparing, by both the
	 * audio receiver and the playlist receiver.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new ProgressTickHandler(this));
	
	private Radio89318$AudioServiceReceiver audioServiceReceiver;
	private Radio89318$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio89318$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Posted on the elapsed view one second after updatePlaybackUi runs while the service is
	 * playing.
	 */
	Runnable progressUpdater = new ElapsedUpdateRunnable(this);

	TrackInfoTask trackInfoLoader;
	
	/**
	 * Cancelled and dropped in onStop.
	 */
	private TrackInfoTask loadTask;
	
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType sourceType = PlayerType.STREAM;
	
	/**
	 * May stay null until the manager reports a loaded or expanded list, and the playlist receiver
	 * replaces it wholesale.
	 */
	Playlist playlist;

    /**
     * Shared-preferences file that holds the shuffle and repeat modes; the scroll position goes to
     * the activity's own preferences instead.
     */
    private static final String PREFS_NAME = "com.mivorio.dev491009.app450293.AudioActivity";
    private static final String PLAYLIST_NAME = "Radio89318/radio_playlist_450293_491009_89318";
    /**
     * Handed to the manager for every load, expand and save, so all three work on the same stored
     * list.
     */
    private static final String PLAYLIST_FILE = "Radio89318_playlist.json";
    
	/**
	 * Null while unbound and cleared in onDestroy. Most callers check it first, and prev/next
	 * reach it only after isPlayingOurPlaylist has checked it.
	 */
	AudioService audioService;
	boolean serviceStarted;
	private Toast toast = null;
	AudioCacheService cacheService;
	/**
	 * bindRequested stops onStart from binding again while a bind is pending, and playTrack binds
	 * only while serviceBound is false. onStop resets both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	/**
	 * All three stay false in this class, so the ringtone, notification and alarm menu entries are
	 * never added and their handlers do nothing.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	
	/**
	 * Context-menu sharing is on; the toolbar share provider is wired only when shareVisible is
	 * true, which this class never sets.
	 */
	private boolean shareAllowed = true;
	private boolean shareVisible = false;
	
	boolean loggingEnabled = false;
	
	/**
	 * refreshNeeded decides whether the refresh menu item is kept. refreshInProgress remembers a
	 * spinner request made before that item existed.
	 */
	private boolean refreshNeeded;
	private MenuItem refreshItem;
	private boolean refreshInProgress;
	
	/**
	 * True when the resource arrays describe a list that must go through the manager's load/expand
	 * cycle; it gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	
	private boolean retainingConfig;
	
	/**
	 * Added to list positions to get playlist indexes. It is never assigned in this class, so it
	 * stays 0 and positions map one to one.
	 */
	private int listOffset;
	
    // Audio track and dialog info
    private Parcelable listState;
    
	/**
	 * True while the track info dialog (id 2) should be showing; it is saved and restored across
	 * recreation.
	 */
	boolean showingTrackInfo;

	private View trackInfoView;
	
	/**
	 * Scroll offset of the track info dialog's content, saved in onSaveInstanceState only while
	 * that dialog is showing.
	 */
	int trackInfoScrollY;
	
	/**
	 * Mirrors the title text even when the view is missing, so it can be saved in the bundle and
	 * compared with the no-track placeholder by the audio receiver.
	 */
	String statusText;
	
	/**
	 * Shown by onPrepareDialog for dialog 2, where null or empty values hide their section. Each
	 * one survives recreation through the bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * The item whose details dialog 3 is fetching. A non-null value restored in onCreate makes the
	 * playlist load ask for a max age of 0.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask infoTask;
	
	/**
	 * When set, the next refreshList may autoplay the first track; onCreate clears it.
	 */
	boolean listNeedsRefresh;
	
    /**
     * Created together with the activity, so runnables posted here run on the activity's main
     * thread.
     */
    private final Handler handler = new Handler();
	
	/**
	 * Display rotation captured at the end of onCreate.
	 */
	private int rotation = -1;
	
    /**
     * Both connections receive this activity. playerConnection is the one bound in onStart and
     * playTrack and unbound in onStop.
     */
    private ServiceConnection playerConnection = new Radio89318AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio89318CacheServiceConnection(this);

    /**
     * Builds the share text for an item: the title, then the non-empty album, artist and year in
     * brackets, then the uri if the item shows it. Without a title only the uri is used. For
     * example, title "Song", no album, artist "Band" and year "1999" give "Song (Band, 1999)". The
     * result is always passed through the listening_to format, even the empty text for a null
     * item.
     */
    private String describeItem(AudioItem item) {
		String result;
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				
				if (haveAlbum || haveArtist || haveYear) {
					result = title + " (";
					if (haveAlbum) {
						result = result + album;
						if (haveArtist) {
							result = result + ", " + artist;
						}
						if (haveYear) {
							result = result + ", " + year;
						}
					} else if (haveArtist) {
						result = result + artist;
						if (haveYear) {
							result = result + ", " + year;
						}
					} else if (haveYear) {
						result = result + year;
					}
					result = result + ")";
				} else {
					result = title;
				}
				if (item.isUriShown()) {
					if (result.length() > 0) {
						result = result + " ";
					}
					result = result + item.getUri();
				}
			} else {
				String fileName = item.getUri();
				if (fileName != null && fileName.length() > 0) {
					result = item.getUri();
				} else {
					result = "";
				}
			}
		} else {
			result = "";
		}
		result = this.getString(R.string.listening_to, result);
		return result;
	}
	
	/**
	 * Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm sound. It
	 * checks in turn that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for ringtones, that the device has telephony; each failed
	 * check ends in a toast instead. soundType must be one of the three RingtoneManager types, or
	 * getSoundTypeName throws on the error paths.
	 */
	private void setAsSound(int index, int soundType) {
		String state = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
        } else {
            mExternalStorageAvailable = false;
        }
		if (mExternalStorageAvailable) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						// Can't set live streams as ringtones
			    		String error = this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(soundType));
						Toast.makeText(this, error, Toast.LENGTH_LONG).show();
					} else if (!this.hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
						// Devices without telephony can't use ringtones
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent detail = new Intent(this, SetRingtoneService.class);
						detail.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", item);
						detail.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						detail.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE", soundType);
						this.startService(detail);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// No external storage available
    		String error = this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(soundType));
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved playlist file, and the reply arrives as PLAYLIST_LOADED
	 * or PLAYLIST_NOT_LOADED. Callers pass 86400000 ms (one day), or 0 when track info is pending.
	 */
	private void startPlaylistLoad(long maxAgeMillis) {

		Intent warmup = new Intent("com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.action.LOAD", null, this, Radio89318_PlaylistManager.class);
		warmup.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		warmup.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(warmup);
	}
	
	/**
	 * Shows the current playlist, creating the adapter on first use and otherwise swapping its
	 * list, then restores the scroll position stored by savePreferences. A null list view makes it
	 * do nothing. When listNeedsRefresh is set and both playlist and service exist, it plays track
	 * 0 if the service allows autoplay or is paused on another playlist, and it clears the flag
	 * either way.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (this.getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89318);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
			if (pref != null) {
				int firstVisible = pref.getInt("listIndex", 0);
				int topOffset = pref.getInt(LAUNCHER_PREF_LIST_OFFSET, 0);
			    // For example, a stored index of 5 with offset -30 puts row 5 thirty pixels above
			    // the list's top edge.
			    getListView().setSelectionFromTop(firstVisible, topOffset);
			}
			if (listNeedsRefresh && playlist != null && audioService != null) {
				
				boolean isOurPlaylist = false;
				Playlist serviceList = audioService.getPlaylist();
				isOurPlaylist = playlist.matches(serviceList);
				
				if (audioService.canAutoPlay() || (audioService.isPaused() && !isOurPlaylist)) {
					playTrack(0);
				}
				listNeedsRefresh = false;
			}
		}
	}
	
	//Managing Playmode
	private void applyPlaylistMode(PlaylistMode playlistMode, String message) {
		// Sets the mode on both the activity's and the service's playlist and persists it under
		// PLAYLIST_MODE_KEY with a synchronous commit. It toasts the message only when one is
		// given, and the options menu passes null to stay silent.
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}
    	SharedPreferences applicationPrefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	if (applicationPrefs != null) {
    		SharedPreferences.Editor editor = applicationPrefs.edit();
    		if (editor != null) {
    			editor.putString(PLAYLIST_MODE_KEY, playlistMode.name());
    			editor.commit();
    		}
    	}
		
    	if (message != null && message.length() > 0) {
    		this.showToast(message);
    	}
	}

	//Managing Repeat Mode
	private void applyRepeatMode(RepeatMode repeatMode, String message) {
		// Same pattern as applyPlaylistMode, except that the repeat mode goes to the service
		// itself rather than to its playlist.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
    	SharedPreferences applicationPrefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	if (applicationPrefs != null) {
    		SharedPreferences.Editor editor = applicationPrefs.edit();
    		if (editor != null) {
    			editor.putString(REPEAT_MODE_KEY, repeatMode.name());
    			editor.commit();
    		}
    	}

    	if (message != null && message.length() > 0) {
    		this.showToast(message);
    	}
	}
	
	/**
	 * A single toast is created lazily and reused, so repeated toggles update the same toast's
	 * text.
	 */
	private void showToast(String RepeatCaption){
		
		if (RepeatCaption != null && RepeatCaption.length() > 0){
			if (toast == null) {
				toast = Toast.makeText(this,"", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(RepeatCaption);
				toast.show();
			}
		}
	}
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * Pause is shown only when the caller reports playing and the service's playlist is ours; in
	 * every other case play is shown. Buttons missing from the layout are skipped.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isCurrent = isPlaying && this.isPlayingOurPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isCurrent) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isCurrent) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
    
    //playlist related functions
	private void playTrack(int position) {
		
		// Moves the playlist cursor to position, hands the whole playlist to the service with
		// autoplay off, and starts the service with the play action and TRACK_INDEX.
		// getListAdapter must already be set, because its item decides whether anything is sent; a
		// null item leaves only the cursor moved.
		boolean startedPlaylist;
		
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null) {
			startedPlaylist = true;
		} else {
			startedPlaylist = false;
		}
		
		if (startedPlaylist && audioService != null) {
			
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			play.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", position);
			this.startService(play);
			// Clearing the cached title view makes the next updatePlaybackUi fetch the service's
			// now-playing text, which it does only while titleView is null.
			titleView = null;
			
			// Without a binding the play intent doubles as the bind intent; with one, the UI is
			// refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				this.bindService(play, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	// Whether the cache service already holds a downloaded file for the given uri
	boolean isTrackCached(String uri) {
		// False when the cache service is not bound or the uri is null or empty; otherwise it
		// checks for the file at the cache's local path for that uri.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Starts a full rebuild of the playlist from the four resource arrays. An empty playlist with
	 * the current playlist mode and repeat OFF becomes the manager's current playlist, and the
	 * manager is asked to expand into it and save the result to PLAYLIST_FILE. The refresh spinner
	 * stays up until the playlist receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If
	 * the builder returns null, the existing list is redrawn after a toast.
	 */
	final void expandPlaylist() {
		Intent expand = new Intent("com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio89318_PlaylistManager.class);
		
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setName(PLAYLIST_NAME)
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(this.getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(this.getClass().getName())
			.build();

		if (newPlaylist != null) {
			Radio89318_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expand.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89318_track_files);
			expand.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89318_track_titles);
			expand.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89318_track_descriptions);
			expand.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89318_track_types);
			expand.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			expand.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expand);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(this.getListView());
		}
	}
	
	/**
	 * Prefers the activity's playlist, then the service's mode, and defaults to SEQUENTIAL. The
	 * local starts null, so the outer check always passes.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
	
	// Preferences
    static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    /**
     * The player state and current track keys are written by savePreferences, and the list offset
     * key pairs with the raw "listIndex" key to restore scrolling.
     */
    static final String LAUNCHER_PREF_PLAYER_STATE = "playerState";
    static final String LAUNCHER_PREF_CURRENT_TRACK = "currentTrack";
    static final String LAUNCHER_PREF_LIST_OFFSET = "listTop";
    
    /**
     * Records the first visible row and its pixel offset so refreshList can restore scrolling
     * exactly, plus the playlist's player state name and current index. A missing first child
     * counts as offset 0, and the list view is used without a null check.
     */
    private void savePreferences() {
		int firstVisible = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int topOffset = topView == null ? 0 : topView.getTop();

		SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisible);
				editor.putInt(LAUNCHER_PREF_LIST_OFFSET, topOffset);
				if (playlist != null) {
					editor.putString(LAUNCHER_PREF_PLAYER_STATE, playlist.getPlayerState().name());
					int currentTrack = playlist.getCurrentIndex();
					editor.putInt(LAUNCHER_PREF_CURRENT_TRACK, currentTrack);
				}
				editor.commit();
			}
		}
    }
    
	/**
	 * True only when the service is bound, a playlist exists and Playlist.matches accepts the
	 * service's playlist; the receivers use it to ignore other playlists.
	 */
	final boolean isPlayingOurPlaylist() {
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}
	
	 /**
	  * A telephony manager that reports no phone type means no telephony. A missing manager is
	  * treated as having telephony, which keeps the ringtone entry available.
	  */
	 private boolean hasTelephony() {
    	boolean hasTelephony = false;
    	TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    	if (telephonyManager != null) {
    		if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
    			hasTelephony = true;
    		}
    	} else {
    		hasTelephony = true;
    	}
    	return hasTelephony;
    }
	 
	 void setElapsedText(String text) {
		if (elapsedView == null) {
			elapsedView = (TextView)findViewById(R.id.time_current);
		}
		if (elapsedView != null) {
			elapsedView.setText(text);
		}
	}
	 
    /**
     * Maps a RingtoneManager type to its display name for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
    	String result;
    	switch (soundType) {
    	case RingtoneManager.TYPE_RINGTONE:
    		result = this.getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		result = this.getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		result = this.getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: "+soundType);
    	}
    	return result;
    }
    
	/**
	 * Refreshes the title, elapsed time and buttons only when the service is bound and playing
	 * this activity's playlist. While the service plays, progressUpdater is scheduled one second
	 * later to keep the time moving. The title is re-fetched only when titleView is null, which
	 * happens after playTrack and onStop.
	 */
	final void updatePlaybackUi() {
		boolean playingOurPlaylist;
		if (audioService != null) {
			playingOurPlaylist = this.isPlayingOurPlaylist();
			if (playingOurPlaylist) {
				if (audioService.hasCurrentTrack()) {
					if (titleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// This holds the playback position from getPosition, not a track length, and
					// -1 falls back to 0:00.
					int duration = audioService.getPosition();
					if (duration != -1) {
						setElapsedText(TimeFormatter.format(duration));
					} else {
						setElapsedText("0:00");
					}
					if (audioService.isPlaying() && elapsedView != null) {
						elapsedView.postDelayed(progressUpdater, 1000);
					}

				} else {
					setElapsedText("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
	
	/**
	 * statusText is stored before the view lookup, so it stays current even when the layout has no
	 * title view.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (titleView == null) {
			titleView = (TextView)findViewById(R.id.track_title);
		} 

		if (titleView != null) {
			titleView.setText(text);
		}
	}
	/**
	 * Installs ours as the manager's current playlist before the SAVE intent for PLAYLIST_FILE is
	 * sent.
	 */
	final void savePlaylist() {
		Intent save = new Intent("com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.action.SAVE", null, this, Radio89318_PlaylistManager.class);
		save.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		Radio89318_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);
	}
	
	// Refresh related functions
	private void showRefreshProgress() {
		// With the refresh item present, the spinner action view is shown and nothing is left
		// pending. Without the item, refreshInProgress records the request so onCreateOptionsMenu
		// can show the spinner once the item exists.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Removes the spinner if the item exists and always drops any pending request.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before super finishes the activity.
		ActivityTracker.onBackPressed(Radio89318.this);
		super.onBackPressed();
	}
	/**
	 * Play resends the playlist and starts the service at the playlist's current index (0 without
	 * a playlist) with PLAYER_TYPE 3, while pause and stop only forward their action. Prev and
	 * next go to the service when it is playing our list; otherwise they move the local cursor and
	 * redraw the rows.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int currentTrack = 0;
					if (playlist != null) {
						currentTrack = playlist.getCurrentIndex();
					}
					play.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", currentTrack);
					play.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
					this.startService(play);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					this.startService(pause);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(stop);
				}
			} else if (viewId == R.id.prev) {
				boolean isPlayingOurPlaylist = this.isPlayingOurPlaylist();
				if (isPlayingOurPlaylist) {
					Intent prev = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					this.startService(prev);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else  if (viewId == R.id.next) {
				if (this.isPlayingOurPlaylist()) {
					Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					this.startService(next);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				
				PlaylistMode playlistMode = this.getPlaylistMode();
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, and any mode other than
				// SEQUENTIAL counts as shuffled.
				boolean isSequential = playlistMode == PlaylistMode.SEQUENTIAL;
				if (isSequential) {
					applyPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				} else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF when
				// there is no playlist.
				RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;

				switch (repeatMode) {
					case OFF:
						applyRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						applyRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						applyRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}
	/**
	 * The item id is the list position the menu was opened on, and the group id selects the
	 * action. An id of -1 and any unknown group go to super. Handled groups return true whether or
	 * not their action ran.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean done;
		int index = item.getItemId();
		if (index != -1) {
			index = this.listOffset+index;
			int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				if (ringtoneAllowed) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationAllowed) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmAllowed) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Share builds plain text from describeItem and uses the title fallback only if
				// that text is empty.
				if (shareAllowed) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							String prefix = describeItem(selectedItem);
					    	if (prefix.length() == 0) {
					    		prefix = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
					    	}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, prefix);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// Group 6 stores the item and opens wait dialog 3, whose onPrepareDialog starts the
			// matching info task.
			case 6:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						selectedItem.getSource().isLiveStream();
						trackInfoItem = selectedItem;
						showDialog(3);
					}
				}
				break;
			// Groups 14 and 15 both start the chosen track.
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			// Group 16 pauses and group 17 stops, but only when the service is playing our list
			// and the index is valid; autoplay is turned off first.
			case 16:
				if (audioService != null && playlist != null) {
					boolean isOurPlaylist = playlist.matches(audioService.getPlaylist());
					boolean isPlayable = playlist.isValidIndex(index);
					if (isOurPlaylist && isPlayable) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent back= new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						this.startService(back);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean isOurPlaylist = playlist.matches(audioService.getPlaylist());
					boolean isPlayable = playlist.isValidIndex(index);
					if (isOurPlaylist && isPlayable) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						this.startService(stop);
					}
				}
				break;
			// Group 18 resets the cache progress for the item's uri to 0 when the cache service is
			// bound, and then redraws the rows. If the service is playing our list at a valid
			// index, it is also refreshed with autoplay off.
			case 18:
				if (audioService != null && playlist != null) {
					boolean isOurPlaylist = playlist.matches(audioService.getPlaylist());
					boolean isPlayable = playlist.isValidIndex(index);
					boolean needsAdaptering = false;
					if (isOurPlaylist && isPlayable) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.setAutoPlay(false);
						if (cacheService != null) {
							String uri=playlist.getItemUri(index);
							cacheService.setProgress(uri, 0);
						}
						needsAdaptering = true;
					} else {
						if (cacheService != null) {
							String uri=playlist.getItemUri(index);
							cacheService.setProgress(uri, 0);
							needsAdaptering = true;
						}
					}
					if (needsAdaptering) {
						BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Group 12 downloads a cacheable, non-live item, through the bound cache service or
			// else with a DOWNLOAD intent. Group 11 below differs only in passing true both as the
			// last startDownload argument and as AUTOPLAY.
			case 12:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						if (selectedItem.isCacheable()) {
							if (!selectedItem.getSource().isLiveStream()) {
								if (cacheService != null) {
									cacheService.startDownload(selectedItem.getUri(), false, false);
								} else {
									Intent download = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									download.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", selectedItem.getUri());
									download.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
									this.startService(download);
								}
							}
						} // else item is not cacheable
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						if (selectedItem.isCacheable()) {
							if (!selectedItem.getSource().isLiveStream()) {
								if (cacheService != null) {
									cacheService.startDownload(selectedItem.getUri(), false, true);
								} else {
									Intent download = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									download.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", selectedItem.getUri());
									download.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
									this.startService(download);
								}
							}
						} // else item is not cacheable
					}
				}
				break;
			// Group 13 cancels a download and needs the bound cache service. Group 19 deletes the
			// cached file and falls back to a DELETE intent when the service is unbound.
			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						cacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						if (cacheService != null) {
							cacheService.deleteFile(selectedItem.getUri());
						} else {
							Intent delete = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							delete.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", selectedItem.getUri());
							this.startService(delete);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			done = true;	
		} else {
			done = super.onContextItemSelected(item);
		}
		return done;
	}
	
	/**
	 * Builds the screen, restores saved state and chooses how the playlist arrives. The controls
	 * layout is inflated into the stub, the buttons are wired to onClick and the list gets a
	 * context menu. If the manager is already loading or expanding, no new request is sent and
	 * only the spinner is restored. Otherwise an expandable list is requested from the manager,
	 * and a fixed list is built from the resource arrays and shown at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View stubView = stub.inflate();
			if (stubView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView text = (TextView)stubView.findViewById(R.id.track_title);
				if (text != null) {
					try {
						// parseColor throws IllegalArgumentException only for a malformed string,
						// and that case keeps the layout's colour.
						int textColor = Color.parseColor("#bebebe");
						text.setTextColor(textColor);
					} catch (IllegalArgumentException error) {
						// Ignore error
					}
				}
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
        	ActionBarHelper.setupActionBar(actionbar, false, styleHelper.getResourceId(this, "button_grid"));
        	ActionBarHelper.applyTheme(this, actionbar, themeId);
        }
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		
        // Set when the saved bundle carries an item whose info was still being fetched.
        boolean getTrackInfo = false;
        if (savedInstanceState != null) {

	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

	    	trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
	    	if (trackInfoItem != null) {
	    		getTrackInfo = true;
	    	}
	    	
	    	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	    	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	    	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	    	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	    	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	    	trackInfoDescription= savedInstanceState.getString("TrackInfoDescription");
	    	
	    	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	    	
	        statusText = savedInstanceState.getString("StatusText");
	        if (statusText != null) {
	        	setTrackTitle(statusText);
	        }
	        refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	        refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
	        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared on every creation, so refreshList's autoplay runs only if something sets the
        // flag afterwards.
        listNeedsRefresh = false;
        
        boolean managerBusy = Radio89318_PlaylistManager.isLoadingOrExpanding(this);
        if (managerBusy) {
        	// Only a fresh start recomputes expandability here; a recreated activity keeps the
        	// restored flags.
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this,
    				R.array.Radio89318_track_types,
    				R.array.Radio89318_track_files);
        		refreshNeeded = playlistExpandable;
        	}
			boolean isExpanding = Radio89318_PlaylistManager.isExpanding(this);
			if (isExpanding) {
				showRefreshProgress();
			} 
		} else {
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Radio89318_track_types,
				R.array.Radio89318_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// Warm it up
				long pingAge;
				// Pending track info asks for a max age of 0. Otherwise a saved list up to
				// 86400000 ms (one day) old is requested.
				if (showingTrackInfo || getTrackInfo) {
					pingAge = 0;
				} else {
					pingAge = 86400000L;
				}
				startPlaylistLoad(pingAge);
			} else {
				// A fixed list is built synchronously and shown right away, with no manager round
				// trip.
				playlist = new PlaylistBuilder(this)
	        	.setName(PLAYLIST_NAME)
       			.setTracks(this, R.array.Radio89318_track_files, R.array.Radio89318_track_titles, R.array.Radio89318_track_descriptions, R.array.Radio89318_track_types)
	    		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	    		.setPlaylistMode(this.getPlaylistMode())
	    		.setRepeatMode(RepeatMode.OFF)
	    		.setOwner(this.getClass().getName())
	    	 	.build();

				refreshList(listView);
			} 
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
    	ActivityTracker.onCreate(this);
    	
    	ActivityInitializer.initialize(this);
    	
        final WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        final Display dp = wm.getDefaultDisplay();
        if (dp != null) {
        	rotation = dp.getRotation();
        }
	}		
	
	/**
	 * Offers actions only for a valid playlist index. The header shows the item's title and adds a
	 * track info entry, and the optional entries follow their flags, with ringtones also requiring
	 * telephony. menuInfo must be an AdapterContextMenuInfo, as it is for the list registered in
	 * onCreate, and every entry's item id is the raw list position.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position+listOffset;
		
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem selectedItem = playlist.getItem(index);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony()) {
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
	 * Dialog 0 comes from DialogFactory. Dialog 2 is the track info dialog, whose view is kept for
	 * onPrepareDialog. Dialog 3 is an indeterminate wait dialog whose cancel listener receives
	 * this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
	        LayoutInflater infoInflater = LayoutInflater.from(this);
	        trackInfoView = infoInflater.inflate(R.layout.audio_track_info, null);
	        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new ResetFlagOnClick(this))
                .setOnCancelListener(new ResetFlagOnCancel(this))
                .create();
            break;
		case 3:
			{
				ProgressDialog wait = new ProgressDialog(this);
				wait.setMessage(this.getString(R.string.getting_track_info));
				wait.setIndeterminate(true);
				wait.setOnCancelListener(new CancelTaskOnCancel(this));
				dialog = wait;
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Inflates the radio menu and then the default menu. The share item gets a provider only when
	 * shareVisible and is removed otherwise. The refresh item is kept only when refreshNeeded, and
	 * a spinner requested earlier is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = this.getSupportMenuInflater();
		
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null){
		        
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
		        shareProvider.a("share_history.xml");
		        Intent intent = createShareIntent();
		        shareProvider.a(intent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		menuInflater.inflate(R.menu.default_options_menu, menu);

		
		if (refreshNeeded) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Builds share text from the service's now-playing text, ignored when it equals the no-track
	 * placeholder, plus the uri if the item shows it. Without a current service track it describes
	 * the playlist's current item, and the last fallback is the action bar title.
	 */
	private Intent createShareIntent(){
	
		String prefix = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(this.getString(R.string.no_track))) {
				prefix = this.getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShown()) {
				if (prefix.length() > 0) {
					prefix = prefix + " ";
				}
				prefix = prefix + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			prefix = describeItem(item);
		}
		if (prefix.length() == 0) {
    		prefix = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, prefix);
	    
		return shareIntent;
	}
	
	/**
	 * The tracker is notified before super. Afterwards the running info task is cancelled, the
	 * service reference dropped and the album art drawables released; unbinding is left to onStop.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();		
		
		AudioService service = audioService;
		
		if (infoTask!= null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
        if (albumArtView != null) {
        	albumArtView.setImageDrawable(null);
        	albumArtView.setBackgroundDrawable(null);
        	albumArtView = null;
        }
	}

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
    	// Negative indexes, which only a negative listOffset could produce, are ignored.
    	int index = this.listOffset+position;
    	if (index >= 0) {
    		playTrack(index);
    	}
    	super.onListItemClick(listView, view, position, id);
    }
    
	/**
	 * The shuffle items leave result false, so after the mode is applied the item still reaches
	 * ActionBarHelper and super. Repeat items count as handled only when a playlist exists, and
	 * goto_current_track shows the no-current-track toast in every case.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(stop);
				}
				result = true;
				break;
			// Refresh saves the scroll position first, so the rebuilt list reopens at the same
			// place.
			case R.id.refresh:
				this.savePreferences();
				expandPlaylist();
				result = true;
				break;
			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				result = true;
				break;
			case R.id.shuffle_mode_on:
				applyPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;

				}
				Toast.makeText(this,R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
		}
		if (!result) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				result = true;
			}
			if (!result && super.onOptionsItemSelected(item)) {
				result = true;
			}
		}
		return result;
	}
		
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Scroll and player state are saved on every pause, not only when stopping.
		savePreferences();
		
		retainingConfig = false;
	}
	
	/**
	 * Fills dialog 2 from the trackInfo fields, hiding each heading, line and text trio whose
	 * value is null or empty, and for dialog 3 starts the info task that fits the item. Live
	 * streams use RemoteInfoTask on the uri, assets use AssetInfoTask on an asset descriptor, and
	 * other items use StreamLoadTask. The task is kept in infoTask so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView headingText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (headingText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							headingText.setText(trackInfoTitle);
						} else {
							// Unlike the other fields, a missing title still shows a placeholder
							// instead of hiding its section.
							headingText.setText(this.getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								final ScrollView thisScrollView = scrollView;
								// Restoring the scroll is posted so it runs later on the UI
								// thread, after the description text has been set.
								scrollView.post(new Radio89318ScrollToPositionRunnable(this, thisScrollView));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			if (trackInfoItem != null) {
				AudioItem item = trackInfoItem;
				
				if (trackInfoItem.getSource().isLiveStream()) {
					String url = trackInfoItem.getUri();
					LiveTrackInfoListener itemInfoListener = new LiveTrackInfoListener(this, trackInfoItem);
					RemoteInfoTask task = new RemoteInfoTask(itemInfoListener);
					infoTask = task;
					task.execute(url);
				} else {
					Radio89318TrackInfoListener itemInfoListener = new Radio89318TrackInfoListener(this, trackInfoItem);
					if (trackInfoItem.isAsset()) {
						
						AssetInfoTask assetInfoTask = new AssetInfoTask(itemInfoListener);
						infoTask = assetInfoTask;
						try {
							String filename = trackInfoItem.getUri();
							// Asset names are relative to the playlist folder; for example, folder
							// "radio" and file "a.mp3" open "radio/a.mp3".
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								filename = folder+"/"+filename;
							}
							AssetFileDescriptor afd = this.getAssets().openFd(filename);
							assetInfoTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							// On failure the pending state is cleared and the local copy of the
							// item goes to TrackInfoRunnable, since the field is already null.
							infoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable(this, item));
							}
						}
					} else {
						String url = trackInfoItem.getUri();
						StreamLoadTask fileInfoTask = new StreamLoadTask(itemInfoListener);
						infoTask = fileInfoTask;
						fileInfoTask.execute(url);
					}
				}
			} else {
				// Without an item the dialog has nothing to load, so an error toast is posted.
				if (handler != null) {
					handler.post(new ToastErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For an expandable list, the manager's stored status decides what happens on return. EXPANDED
	 * reruns the expand, SAVED reloads the file with a one-day max age, and other statuses do
	 * nothing.
	 */
	@Override
    protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			ActivityTracker.onRestart();
		}
		if (playlistExpandable) {
			PlaylistStatus readyState = Radio89318_PlaylistManager.readStatus(this);
			if (readyState == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (readyState == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000L);
			}
		}
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	    // The list's own scroll state is held here until onResume applies it once.
	    listState = state.getParcelable("listState");
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
		if (listState != null) {
		    getListView().onRestoreInstanceState(listState);
		    listState = null;
		}

    	ActivityTracker.onResume(Radio89318.this);
    	
	}
	
	/**
	 * Flags a configuration-change restart, and onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
    public void onSaveInstanceState(Bundle retainState) {
		// Each key here pairs with a read in onCreate or onRestoreInstanceState. The info scroll
		// offset is saved only while the dialog is showing, and the pending item only when one
		// exists.
		super.onSaveInstanceState(retainState);
		listState = getListView().onSaveInstanceState();
		retainState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			retainState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		retainState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					retainState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		retainState.putString("TrackInfoTitle", trackInfoTitle);
		retainState.putString("TrackInfoAlbum", trackInfoAlbum);
    	retainState.putString("TrackInfoArtist", trackInfoArtist);
    	retainState.putString("TrackInfoYear", trackInfoYear);
    	retainState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	retainState.putString("TrackInfoDescription", trackInfoDescription);
        retainState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        retainState.putBoolean("NeedRefreshAction", refreshNeeded);
        retainState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        retainState.putString("StatusText", this.statusText);
	}

	/**
	 * Binds the audio service once per start with the START action and PLAYER_TYPE 3, and
	 * registers any of the three receivers that are not yet registered. It then refreshes the
	 * playback UI from whatever service state is already known.
	 */
	@Override
    protected void onStart() {
        super.onStart();

    	ActivityTracker.onStart(Radio89318.this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        
        sourceType = PodcastPreferences.getPlayMode(this);
        
        if (!serviceBound && !bindRequested) {
			bindRequested = true;
        	Intent startEvent = new Intent("com.mivorio.dev491009.app450293.audio.action.START", null, this, AudioService.class);
        	startEvent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
        	bindService(startEvent, playerConnection, Context.BIND_AUTO_CREATE);
        }
       
        // A null receiver field marks an unregistered receiver. onStop unregisters and nulls each
        // one, so a start/stop pair registers each receiver once.
        if (audioServiceReceiver == null) {
        	IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
        	audioServiceFilter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	audioServiceFilter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
        	audioServiceFilter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
        	audioServiceFilter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
        	audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioServiceReceiver = new Radio89318$AudioServiceReceiver(this);
        	if (audioServiceReceiver != null) {
        		registerReceiver(audioServiceReceiver, audioServiceFilter);
        	}
        }
        if (ringtoneReceiver == null) {
        	IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
        	ringtoneFilter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
        	ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	ringtoneReceiver = new Radio89318$SetRingtoneReceiver(this);
        	if (ringtoneReceiver != null) {
        		registerReceiver(ringtoneReceiver, ringtoneFilter);
        	}
        }
        if (playlistManagerReceiver == null) {
        	IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	playlistManagerFilter.addAction("com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	playlistManagerFilter.addAction("com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	playlistManagerFilter.addAction("com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	playlistManagerFilter.addAction("com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.broadcast.ERROR");
        	playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new Radio89318$PlaylistManagerReceiver(this);
        	if (playlistManagerReceiver != null) {
        		registerReceiver(playlistManagerReceiver, playlistManagerFilter);
        	}
        }
        
        updatePlaybackUi();
    }
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
	 * loading, unbinds and unregisters every receiver. Cached views are dropped so the next start
	 * looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable) {
			boolean saving = Radio89318_PlaylistManager.isSavingOrExpanding(this);
			if (!saving) {
				savePlaylist();
			}
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		titleView = null;
		seekBar = null;
		hideRefreshProgress();
    	
    	ActivityTracker.onStop(Radio89318.this);
	}

	@Override
    protected void onUserLeaveHint() {
		AudioService service = audioService;
	}  	
}
