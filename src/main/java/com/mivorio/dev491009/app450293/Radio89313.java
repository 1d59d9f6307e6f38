/*
 * Runs the radio playlist screen: a list of tracks, play/pause/stop controls, a track title and
 * elapsed time, driving an audio service and an audio cache service through intents and bound
 * connections. The playlist is either built in place from resource arrays or, when expandable,
 * loaded or expanded by a playlist manager service whose results return through the playlist
 * receiver, while the audio receiver feeds playback state into the same fields. onStart binds the
 * audio service and registers the three receivers, and onStop unbinds, unregisters and saves the
 * playlist, so receiver callbacks only run between those two calls. Order and repeat modes and the
 * list position persist in SharedPreferences, and track info and title text survive recreation
 * through the saved-instance Bundle.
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
import android.widget.ListAdapter;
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

public class Radio89313 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * Gates the alarm-sound context-menu entry and its handler; the constructor sets it false.
	 */
	private boolean alarmMenuEnabled;
	/**
	 * Refresh item of the options menu, or null when the menu has no refresh action;
	 * showProgressAction and hideProgressAction swap its action view.
	 */
	private MenuItem refreshMenuItem;
	TrackInfoTask ringtoneTask;
	/**
	 * Resolves a style resource id by name for the action bar setup in onCreate.
	 */
	private static ResourceLookup styleResolver;
    /**
     * -1 until onCreate asks ActionBarHelper for the screen's theme; also used for the action bar
     * title in share text.
     */
    int themeId;
	private boolean notificationMenuEnabled;

    private boolean ringtoneMenuEnabled;
	/**
	 * Whether the options menu keeps the refresh item; set when the playlist is expandable and
	 * carried across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the track resource arrays describe a playlist the manager service must load or
	 * expand, rather than one built in place.
	 */
	private boolean playlistExpandable;

	/**
	 * List scroll state written in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume.
	 */
	private Parcelable listState;
	private boolean retainingConfig;
	/**
	 * Added to list positions to turn them into playlist indices in clicks and context menus.
	 */
	private int listOffset;
	/**
	 * Set when a progress indicator is requested before the refresh menu item exists;
	 * onCreateOptionsMenu shows it once the item is there.
	 */
	private boolean progressPending;
	boolean displayRotation;
	private boolean shareMenuEnabled;
	private boolean shareActionVisible;
	/**
	 * Track-info dialog contents and its scroll offset, written to and read from the instance
	 * Bundle so the dialog survives recreation.
	 */
	int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
	/**
	 * True while the track-info dialog should be filled; onPrepareDialog skips filling when it is
	 * false.
	 */
	boolean showingTrackInfo;
	/**
	 * Track whose information is being fetched for the progress dialog; saved in the Bundle so a
	 * recreated screen fetches it again.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Running metadata task, kept so onDestroy can cancel it.
	 */
	TrackInfoTask activeTask;
	private View trackInfoView;
	/**
	 * Display rotation read at the end of onCreate; -1 before that.
	 */
	private int displayRotationValue;
	/**
	 * One toast reused by showStatus so repeated status messages update the same toast.
	 */
	private Toast statusToast;
	private ImageView backgroundView;
	/**
	 * Set when the service should start this playlist once the list is bound; refreshListAdapter
	 * acts on it and clears it.
	 */
	boolean syncPending;
    /**
     * Bound audio service, or null before connection and after onDestroy; uses are guarded by null
     * checks or by isPlayingCurrentPlaylist, which requires it.
     */
    AudioService audioService;
    /**
     * True while connected; together with serviceBindPending it stops onStart and playTrack from
     * binding twice while a bind is in flight.
     */
    boolean serviceBound;
	private boolean serviceBindPending;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	/**
	 * Looked up lazily; onStop clears it so the Stopped broadcast handler finds the view again.
	 */
	SeekBar seekBar;
	/**
	 * Both connections are created once in the constructor and reused for every bind and unbind.
	 */
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	private Radio89313CacheRefreshTask trackInfoTask;
    /**
     * Last text put in the title, kept even without a title view; saved across recreation and
     * compared with the no-track string by the audio receiver.
     */
    String statusText;
	boolean cacheServiceBound;
	AudioCacheService cacheService;
	/**
	 * Created with the activity on the thread that constructs it; posts the metadata result and
	 * error runnables from onPrepareDialog.
	 */
	private final Handler handler;
	/**
	 * Time label and its two drivers: timeUpdater is posted one second ahead while playing, and
	 * progressTicker is started while paused and stopped in the other states.
	 */
	TextView timeCurrentView;
	Runnable timeUpdater;
    ProgressTicker progressTicker;

    private static boolean keepScreenOn;

	/**
	 * Each receiver exists only between onStart and onStop; null means it is not registered.
	 */
	private Radio89313$PlaylistManagerReceiver playlistReceiver;
	private Radio89313$AudioServiceReceiver audioReceiver;
    private Radio89313$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Playlist shown in the list; replaced by the playlist receiver after a load or expansion, or
	 * built in onCreate for a fixed playlist.
	 */
	Playlist playlist;
	/**
	 * Play mode read from preferences on every onStart.
	 */
	private PlayerType sourceType;

	static {
		keepScreenOn = true;
		styleResolver = new ResourceLookup();
	}

	/**
	 * Sets field defaults and creates the connections, handler and time runnables; views and
	 * services are only touched from onCreate and onStart onwards.
	 */
	public Radio89313() {		
		themeId = -1;				
		sourceType = PlayerType.STREAM;		
		statusToast = null;
		serviceBound = false;
		serviceBindPending = false;
		ringtoneMenuEnabled = false;
		notificationMenuEnabled = false;
		alarmMenuEnabled = false;
		shareMenuEnabled = true;
		shareActionVisible = false;
		displayRotation = false;		
		handler = new Handler();		
		displayRotationValue = -1;
		audioConnection = new Radio89313PlaybackServiceConnection(this);
		cacheConnection = new Radio89313CacheServiceConnection(this);
        progressTicker = new ProgressTicker(new ToggleVisibilityRunnable(this));
        timeUpdater = new ProgressUpdateRunnable(this);
	}

	// Builds the "listening to" text for a track, used when sharing it.
	private String describeNowPlaying(AudioItem track) {
		// The result is always the listening_to string with a description formatted in; a null
		// track formats an empty description.
		String description = "";
		if (track != null) {
			description = track.getTitle();
			if (description != null && description.length() > 0) {
				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getYear();

				boolean gotArtist = artist != null && artist.length() > 0;
				boolean gotAlbum = album != null && album.length() > 0;
				boolean gotYear = year != null && year.length() > 0;
				// Details go in parentheses, comma-separated in artist, album, year order: title
				// Song, artist Band, no album and year 1999 give Song (Band, 1999).
				if (gotArtist || gotAlbum || gotYear) {
					description += " (";
					if (gotArtist) {
						description += artist;
						if (gotAlbum)
							description += ", " + album;
						if (gotYear)
							description += ", " + year;
					} else if (gotAlbum) {
						description += album;
						if (gotYear)
							description += ", " + year;
					} else if (gotYear)
						description += year;

					description += ")";
				}
				// When the item shows its URI, the URI follows the title after a space.
				if (track.isUriShown()) {
					if (description.length() > 0)
						description += " ";
					String uri = track.getUri();
					description += uri;
				}
			} else {
				// Without a title the URI alone describes the track, or an empty string when it
				// has none.
				description = track.getUri();
				if (description != null && description.length() > 0)
					description = track.getUri();
				else
					description = "";
			}
		}
		return getString(R.string.listening_to, description);
	}

	// Set a track as the device's alarm, notification or ringtone.
	private void setTrackAsSound(int trackId, int type) {
		Playlist playlist = null;
		AudioItem item = null;
		// An unmounted external storage stops here with a message naming the sound type.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			playlist = this.playlist;
			if (playlist != null) {
				if (playlist.isValidIndex(trackId))
					item = playlist.getItem(trackId);
				if (item != null) {
					// Live streams cannot be set; the long toast names the sound type through
					// ringtoneTypeLabel.
					if (item.getSource().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										ringtoneTypeLabel(type)), 1).show();
					} else if ((hasTelephony()) || (type != 1)) {
						// The sound is set by SetRingtoneService from the item, the playlist
						// folder and the type; its outcome is broadcast as RINGTONE_SET or ERROR.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra(
                                "com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
                                "com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
                                "com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
					} else {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi, 1)
								.show();
					}
				}
				else {
					Toast.makeText(
						this,
						R.string.error_could_not_get_selected_item, 1)
						.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, 1).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeLabel(type)), 1).show();
		}
	}

    /**
     * Asks the playlist manager to load the saved JSON playlist no older than maxAge milliseconds;
     * the result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes 0 when track
     * info is showing or pending and 86400000, one day, otherwise.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.action.LOAD",
                null, this, Radio89313_PlaylistManager.class);
        intent.putExtra(
				"com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
				"Radio89313_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Binds the displayed playlist to the list, restores the saved scroll position, and when a
     * sync is pending starts the first track if the service is stopped or paused on another
     * playlist.
     */
    void refreshListAdapter(ListView list) {
		// Without a list view nothing is bound and a pending sync stays pending.
		if (list == null)
			return;

		ListAdapter adapter = getListAdapter();
		if (adapter == null)
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89313));
		else {
			// An existing adapter is taken to be a PlaylistAdapter and only receives the new
			// playlist, so the list keeps its adapter instance.
			PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
			if (playlistAdapter != null)
				playlistAdapter.setPlaylist(playlist);
		}

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// Position written by savePlaybackPosition; with nothing saved the list starts at its
			// top.
			int index = prefs.getInt("listIndex", 0);
			int top = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(index, top);
		}
		
		if (syncPending && (playlist != null) && (audioService != null)) {
			boolean sameList = playlist.matches(audioService.getPlaylist());
			// Example: a service paused on a different playlist gives sameList false, so track 0
			// of this playlist plays; paused on this playlist, it stays paused.
			if (audioService.isStopped() || (audioService.isPaused() && !sameList))
				playTrack(0);
			// Cleared whether or not playback started, so each request is acted on once.
			syncPending = false;
		}
	}

	// Sets the playlist mode (e.g. sequential or shuffle). This sets both the
	// playlist being displayed and
	// playlist being played in the service (if any) to the same mode.
	private void setPlaylistOrder(PlaylistMode mode, String statusText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
        Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null)
			currentPlaylist.setPlaylistMode(mode);
		// The mode is stored by enum name in the AudioActivity preferences, next to REPEAT_MODE,
		// and committed at once.
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev491009.app450293.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		// Menu callers pass null and get no toast; the shuffle indicator passes a message to show.
		if ((statusText != null) && (statusText.length() > 0))
			showStatus(statusText);
	}

	// Sets the repeat mode.
	private void setRepeatMode(RepeatMode mode, String statusText) {
		// The service and the displayed playlist are updated separately, so either may be null;
		// the mode is then persisted by name like PLAYLIST_MODE.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev491009.app450293.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((statusText != null) && (statusText.length() > 0))
			showStatus(statusText);
	}

    /**
     * Shows text in one reused short toast created on first use; null or empty text shows nothing.
     */
    private void showStatus(String text) {
		if ((text != null) && (text.length() > 0)) {
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", 0);
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/**
	 * Pause replaces play only when playing is true and the service is on this screen's playlist;
	 * otherwise play is visible and pause is gone. Both buttons are looked up lazily, since
	 * callers may run before they are cached.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean isPlayingCurrentPlaylist = playing && (isPlayingCurrentPlaylist());
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		// The play button disappears when we are playing.
		if (playButton != null) {
			if (isPlayingCurrentPlaylist)
				playButton.setVisibility(View.GONE);	
			else
				playButton.setVisibility(View.VISIBLE);			
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		// The pause button appears when we are playing.
		if (pauseButton != null) {
			if (isPlayingCurrentPlaylist)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);			
		}
	}

	// Whether a cached copy of the given URI exists on the device.
	boolean isCached(String uri) {
		// Short-circuits on a missing cache service or an empty URI, so getLocalPath is only asked
		// about a non-empty URI.
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getLocalPath(uri)).exists();
	}

    /**
     * Makes trackId current, hands the playlist to the service and starts that track through a
     * play intent carrying TRACK_INDEX. The adapter is asked for the item before the service is
     * checked, so a list adapter must already be set. If the service is not bound yet it binds
     * with the same intent and marks the bind pending; otherwise the controls refresh at once.
     */
    private void playTrack(int trackId) {
        if (playlist != null)
            playlist.setCurrentIndex(trackId);
		AudioItem item = (AudioItem) getListAdapter().getItem(trackId);
		if (item != null && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent playbackIntent = new Intent(
                    audioService.getPlayAction(), null, this,
                    audioService.getClass());			
			playbackIntent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", trackId);
			startService(playbackIntent);
			// Clearing the cached view makes refreshPlaybackUi, which only writes the title while
			// this is null, show the new now-playing text.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBindPending = true;
				bindService(playbackIntent, audioConnection,
						BIND_AUTO_CREATE);
			}
			else {
				refreshPlaybackUi();
			}
		}
	}

    /**
     * Writes the elapsed-time label, finding the view on first use; does nothing when the layout
     * has no such view.
     */
    void setTimeText(String label) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(label);
    }

	/**
	 * Maps the sound type code used by setTrackAsSound to its label: 1 ringtone, 2 notification, 4
	 * alarm; any other value throws IllegalArgumentException.
	 */
	private String ringtoneTypeLabel(int type) {
		switch (type) {
		case 1:
			return getString(R.string.ringtone);
		case 2:
			return getString(R.string.notification_sound);
		case 4:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	void setTrackTitle(String statusText) {
        // Stored first so the text is kept for the Bundle and the receivers even when no title
        // view exists.
        this.statusText = statusText;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
			trackTitleView.setText(statusText);
	}

	// Carries the service's current track and state over to a newly loaded
	// playlist and hands that playlist to the service.
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// When the service already holds the displayed playlist nothing is carried over;
				// otherwise the new list must match the service's list or the method returns
				// without handing it over.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.matches(newPlaylist))
						return;
					// The service list's current index is trusted only if its item is the
					// service's current item; otherwise the track is looked up in the new list by
					// item, then by URI, giving -1 when absent or when the service has no current
					// item.
					int listIndex = servicePlaylist.getCurrentIndex();
					if ((listIndex == -1) || (!AudioItem.isSameItem(servicePlaylist
							.getItem(listIndex), audioService.getCurrentItem()))) {
						AudioItem serviceTrack = audioService.getCurrentItem();
						if (serviceTrack != null) {
							listIndex = newPlaylist.indexOf(serviceTrack);
							if (listIndex == -1)
								listIndex = newPlaylist.indexOfUri(serviceTrack.getUri());
						}
						else {
							listIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's current index as it
					// was.
					if (newPlaylist.isValidIndex(listIndex))
						newPlaylist.setCurrentIndex(listIndex);
				}
				// The player state is copied whenever the service has a playlist, including one
				// identical to the displayed list.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service has no playlist, so a fresh service receives the new
			// list.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Seeds the manager's current playlist with a playlist built from name, modes and owner, then
	 * asks the manager to fill it from the four track resource arrays and save it to the same JSON
	 * file. The result arrives as PLAYLIST_EXPANDED or ERROR, and the refresh item shows progress
	 * until the receiver hides it.
	 */
	void expandPlaylist() {
		Intent intent = new Intent(
                "com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio89313_PlaylistManager.class);
		Playlist playlist = null;
        playlist = new PlaylistBuilder(this).setName("Radio89313/radio_playlist_450293_491009_89313").setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(currentOrderMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		// If the builder gives no playlist, no request is sent and the current list is rebound
		// instead.
		if (playlist != null) {
            Radio89313_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra(
                    "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio89313_track_files);
			intent.putExtra(
                    "com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio89313_track_titles);
			intent.putExtra(
                    "com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio89313_track_descriptions);
			intent.putExtra(
                    "com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio89313_track_types);
			intent.putExtra(
                    "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
					"Radio89313_playlist.json");
			intent.putExtra(
                    "com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
			refreshListAdapter(getListView());
		}
	}	

	// Gets the playlist mode (e.g. sequential or shuffle). The playlist being displayed and
	// playlist being played in the service (if any) should be set to the same mode.
	PlaylistMode currentOrderMode() {
        PlaylistMode order = null;
		if (order == null) {
			// Prefers the displayed playlist's mode, then the service's, and falls back to
			// SEQUENTIAL when neither exists.
			if (playlist != null)
				order = playlist.getPlaylistMode();
			else if (audioService != null)
				order = audioService.getPlaylistMode();
			else
				order = PlaylistMode.SEQUENTIAL;
		}
		return order;
	}

	/**
	 * Stores the first visible row and its pixel offset from the list top so refreshListAdapter
	 * can restore the scroll with setSelectionFromTop, plus the playlist's player state and
	 * current index. With no visible child the offset is stored as 0.
	 */
	private void savePlaybackPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		int childIndex = 0;
		View child = getListView().getChildAt(childIndex);
		int listTop = 0;
		if (child != null)
			listTop = child.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

    /**
     * True only when a service is bound, a playlist is shown and it matches the service's
     * playlist; the receivers and controls use it to tell whether the service is playing this
     * screen's list.
     */
    final boolean isPlayingCurrentPlaylist() {
		if ((audioService != null) && (playlist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (playlist.matches(servicePlaylist))
				return true;
		}
		return false;
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE gives false.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	/**
	 * Builds plain-text share text from the service's now-playing text and, when shown, its URI;
	 * failing that from the displayed playlist's current track; and as a last resort from the
	 * action bar title.
	 */
	private Intent buildShareIntent() {
		String trackDescription = "";
		if ((this.audioService != null) && (this.audioService.hasCurrentTrack())) {
			String titleText = this.audioService.getNowPlayingText();
			// The no-track placeholder is never shared as a title.
			if ((titleText != null) && (titleText.length() > 0)
					&& (!titleText.equals(getString(R.string.no_track)))) {
				trackDescription += getString(R.string.listening_to, titleText);
			}
			AudioItem currentItem = this.audioService.getCurrentItem();
			if ((currentItem != null) && (currentItem.isUriShown())) {
				if (trackDescription.length() > 0)
					trackDescription += " ";
				trackDescription += currentItem.getUri();
			}
		} else if ((this.playlist != null)
				&& (this.playlist.getCurrentIndex() != -1)) {
			AudioItem currentTrack = this.playlist.getCurrentItem();
			trackDescription = describeNowPlaying(currentTrack);
		}
		// Example: a service with a current track whose text is the no-track string and whose URI
		// is hidden leaves the text empty, so the screen title is used.
		if (trackDescription.length() == 0) {
			trackDescription = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this,
							themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackDescription);

		return intent;
	}

    /**
     * Puts an indeterminate progress view on the refresh item, or, before the menu is built, sets
     * progressPending so onCreateOptionsMenu shows it later.
     */
    private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
			return;
		}

		progressPending = true;
	}

	/**
	 * Also clears progressPending so a later menu build does not bring the indicator back.
	 */
	void hideProgressAction() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressPending = false;
	}

	/**
	 * Pulls title, position and play state from the service, but only when the service is playing
	 * this screen's playlist.
	 */
	void refreshPlaybackUi() {
		if ((audioService == null) || !isPlayingCurrentPlaylist())
			return;
		
		if (audioService != null && audioService.hasCurrentTrack()) {
			// The title is written only while the cached view is null: on first use and after
			// playTrack or onStop clear it.
			if (trackTitleView == null) {
				setTrackTitle(audioService.getNowPlayingText());
			}
			int elapsed = audioService.getPosition();
			// A position of -1 shows 0:00.
			if (elapsed != -1) {
				setTimeText(TimeFormatter.format(elapsed));				
			}
			else {
				setTimeText("0:00");				
			}			
			if (audioService.isPlaying()) {
				if (timeCurrentView != null) {
					// Schedules timeUpdater one second ahead on the time view, and only while the
					// service is playing.
					timeCurrentView.postDelayed(timeUpdater, 1000L);
				}
			}
		}
		else {
			setTimeText("0:00");
		}
		boolean isPlaying = audioService.isPlaying();
		updatePlayPauseButtons(isPlaying);
	}

    /**
     * Publishes the displayed playlist through the manager's static current playlist before the
     * SAVE request, which carries only the file name.
     */
    void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.action.SAVE",
                null, this, Radio89313_PlaylistManager.class);
        intent.putExtra(
				"com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
				"Radio89313_playlist.json");
        Radio89313_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
	}

	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	public void onClick(View view) {
		if (view == null)
			return;
		
		boolean isPlayingCurrentTrackList;
        int viewId = view.getId();
        // Play hands the displayed playlist to the service and starts its current index, or 0 with
        // no playlist; play, pause and stop do nothing while the service is unbound.
        if (viewId == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				Intent playbackIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playbackIntent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                playbackIntent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
				startService(playbackIntent);
			}
		}
        else if (viewId == R.id.pause) {
			if (audioService != null) {
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(pauseIntent);
			}
		}
        else if (viewId == R.id.stop) {
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
		}
        else if (viewId == R.id.prev) {
			// When the service is on this playlist, previous and next go through the service;
			// otherwise only the displayed playlist's current index moves and the list redraws.
			isPlayingCurrentTrackList = this.isPlayingCurrentPlaylist();
			if (isPlayingCurrentTrackList) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			} else {
                if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter list = (BaseAdapter) getListAdapter();
                    if (list != null) {
                        list.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            }
		}
        else if (viewId == R.id.next) {
			if (this.isPlayingCurrentPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			} else {
                if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter list = (BaseAdapter) getListAdapter();
                    if (list != null) {
                        list.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
			}
		}
        else if (viewId == R.id.indicator_shuffle_box) {
			// The shuffle indicator toggles between SEQUENTIAL and SHUFFLE and shows a toast for
			// the new state.
			if (currentOrderMode() == PlaylistMode.SEQUENTIAL)
				setPlaylistOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setPlaylistOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		}
        else if (viewId == R.id.indicator_repeat_box) {
            RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
			// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist the
			// cycle starts from OFF.
			switch (repeatMode) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
				break;
            case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF,
						getString(R.string.repeat_is_off));
				break;
            case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Dispatches context-menu picks by group id; the item id carries the list position, shifted by
	 * listOffset into a playlist index. Handled groups return true, while unknown groups and id -1
	 * go to the superclass.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item) {
        int trackId = item.getItemId();
        if (trackId != -1) {
			trackId += listOffset;
			int groupId = item.getGroupId();           
            switch (groupId) {
            case 1:
                // Groups 1 to 3 set a ringtone, notification or alarm sound, each only when its
                // feature switch is on.
                if (ringtoneMenuEnabled)
                    setTrackAsSound(trackId, 1);
                break;
            case 2:
                if (notificationMenuEnabled)
                    setTrackAsSound(trackId, 2);
                break;
            case 3:
                if (alarmMenuEnabled)
                    setTrackAsSound(trackId, 4);
                break;
            // Shares the chosen track's description as plain text; a missing playlist or item
            // shows an error toast and nothing is shared.
            case 4:
                if (shareMenuEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackId);
                        if (track != null) {
                            String trackInfo = describeNowPlaying(track);
                            if (trackInfo.length() == 0) {
                                trackInfo = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this,
                                                themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
                        }
                        else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item, 1).show();
                        }
                    } else
                        Toast.makeText(this, R.string.error_no_playlist, 1)
                                .show();
                    if (intent != null)
                        startActivity(intent);
                }
                break;
            // Stores the track and opens dialog 3, whose onPrepareDialog starts the metadata fetch
            // for pendingTrackItem.
            case 6:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackId);
                    if (track != null) {
                        track.getSource().isLiveStream();
                        pendingTrackItem = track;
                        showDialog(3);
                    }
                }
                break;
            // Groups 11 and 12 download a cacheable, non-stream track with and without autoplay,
            // through the bound cache service when there is one and otherwise with a DOWNLOAD
            // intent to AudioCacheService.
            case 11:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackId);
                    if ((track != null) && track.isCacheable() && !track.getSource().isLiveStream()) {
                        if (cacheService != null)
                            cacheService.startDownload(track.getUri(), false, true);
                        else {
                            Intent cacheIntent = new Intent(
                                    "com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI",
                                    track.getUri());
                            cacheIntent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackId);
                    if ((track != null) && track.isCacheable() && !track.getSource().isLiveStream()) {
                        if (cacheService != null)
                            cacheService.startDownload(track.getUri(), false, false);
                        else {
                            Intent cacheIntent = new Intent(
                                    "com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI",
                                    track.getUri());
                            cacheIntent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; without it the pick is ignored.
            case 13:
                if (playlist != null) {
                    if (cacheService != null) {
                        AudioItem track = playlist.getItem(trackId);
                        if (track != null)
                            cacheService.cancelDownload(track.getUri());
                    }
                }
                break;
            // Groups 14 and 15 both start the chosen track.
            case 14:
                playTrack(trackId);
                break;
            case 15:
                playTrack(trackId);
                break;
            // Pause and stop (16 and 17) apply only when this playlist is the service's and
            // isCurrentIndex accepts the chosen index.
            case 16:
                if ((audioService != null)  && (playlist != null)) {
                    boolean isMatchingAndPlayable = false;
                    boolean isCurrentTrackList = playlist.matches(audioService.getPlaylist());
                    boolean isPlayableTrack = isCurrentTrackList && playlist.isCurrentIndex(trackId);
                    isMatchingAndPlayable = isCurrentTrackList && isPlayableTrack;
                    if (isMatchingAndPlayable) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(
                                audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                if ((audioService != null) && (playlist != null)) {
                    boolean isCurrentTrackList = playlist.matches(audioService.getPlaylist());
                    boolean isPlayableTrack = isCurrentTrackList && playlist.isCurrentIndex(trackId);
                    boolean isMatchingAndPlayable = isCurrentTrackList && isPlayableTrack;
                    if (isMatchingAndPlayable) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(
                                audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // Resets progress: for the service's current track the service position is reset too,
            // a bound cache service's stored progress for the URI is zeroed in either case, and
            // the list redraws whenever something changed.
            case 18:
                if ((audioService != null) && (playlist != null)) {
                    boolean dataChanged = false;
                    boolean isCurrentTrackList = playlist.matches(audioService.getPlaylist());
                    boolean isPlayableTrack = isCurrentTrackList && playlist.isCurrentIndex(trackId);
                    boolean isMatchingAndPlayable = isCurrentTrackList && isPlayableTrack;
                    if (isMatchingAndPlayable) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(trackId), 0);
                        }
                        dataChanged = true;
                    }
                    else {
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(trackId), 0);
                            dataChanged = true;
                        }
                    }
                    if (dataChanged) {
                        BaseAdapter list = (BaseAdapter)getListAdapter();
                        if (list != null)
                            list.notifyDataSetChanged();
                    }
                }
                break;
            // Deletes the cached copy through the bound cache service, or with a DELETE intent
            // when it is unbound.
            case 19:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackId);
                    if (track != null) {
                        if (cacheService != null)
                            cacheService.deleteCachedFile(track.getUri());
                        else {
                            final Intent intent = new Intent(
                                    "com.mivorio.dev491009.app450293.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", track.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);	
		// Inflates the radio controls into the stub; when inflation yields no view the stub is
		// hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // An inflated id of -1 keeps the inflated layout's own id.
            int id = -1;
            stub.setInflatedId(id);
            View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
                TextView title = (TextView)view.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        title.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Keep the default text color.
                    }
                }
            }
		}
        // Buttons are cached and wired to onClick here; updatePlayPauseButtons relies on the same
        // lookups later.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
            playButton.setOnClickListener(this);
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
        if (stopButton != null)
			stopButton.setOnClickListener(this);
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			int viewStyleId = styleResolver.getResourceId(this, "button_grid");
			ActionBarHelper.setupActionBar(bar, false, viewStyleId);
			ActionBarHelper.applyTheme(this, bar, themeId);
		}
		ListView list = getListView();
        registerForContextMenu(list);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(2134061875);
        boolean needRefresh = false;
        // Restores the track-info, title and progress flags written by onSaveInstanceState; a
        // pending track-info item forces a load with no age limit below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            if ((pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo")) != null)
                needRefresh = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }		
		syncPending = false;
		// When the manager is idle, an expandable playlist is loaded through it, while a fixed
		// playlist is built in place from the resource arrays and bound at once.
		if (!Radio89313_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio89313_track_types, R.array.Radio89313_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // maxAge is 0 while track info is showing or pending, otherwise 86400000
                // milliseconds, one day.
                long maxAge = 0L;
                if (!showingTrackInfo && !needRefresh)
                    maxAge = 86400000L;
                loadPlaylist(maxAge);
            }
            else {
                playlist = new PlaylistBuilder(this).setName("Radio89313/radio_playlist_450293_491009_89313").setTracks(this, R.array.Radio89313_track_files, R.array.Radio89313_track_titles,
                        R.array.Radio89313_track_descriptions, R.array.Radio89313_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(currentOrderMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshListAdapter(list);
            }
        }
        else {
            // While a load or expansion is running its result arrives through the receiver; only a
            // fresh start recomputes the flags, and an ongoing expansion shows progress.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio89313_track_types, R.array.Radio89313_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio89313_PlaylistManager.isExpanding(this))
                showProgressAction();
        }
		// The volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ActivityInitializer.initialize(this);
		WindowManager manager = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		if (display != null)
			displayRotationValue = display.getRotation();
	}

	/**
	 * Only valid playlist rows get a menu. Each item id is the raw list position, which
	 * onContextItemSelected shifts by listOffset again, and the group id selects the action.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;		
		int index = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info (group 6) is offered only when the item exists.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			// The ringtone entry also requires telephony, matching the check in setTrackAsSound.
			if (ringtoneMenuEnabled && hasTelephony())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationMenuEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareMenuEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}	

	/**
	 * Dialog 2 shows track info in an inflated view that onPrepareDialog fills, dialog 3 is an
	 * indeterminate progress dialog with a cancel listener, and dialog 0 comes from DialogFactory.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
                            new Radio89313ResetFlagOnClickListener(this))
					.setOnCancelListener(
                            new Radio89313ResetFlagOnCancelListener(this)).create();
			break;
		case 3:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog)dialog).setIndeterminate(true);
			dialog.setOnCancelListener(new Radio89313CancelTaskOnCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share item stays only when shareActionVisible is set, which the constructor sets
		// false; its provider gets a history file and the current share intent.
		if (shareActionVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				provider.a("share_history.xml");
				provider.a(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept when the playlist can be refreshed, and a progress request made
		// before the menu existed is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showProgressAction();
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running metadata task and drops references to the service, the pending item and
	 * the background image drawables.
	 */
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (activeTask != null) {
			activeTask.cancel(true);
			activeTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	/**
	 * Tapping any row plays that track, after shifting the position by listOffset.
	 */
	protected void onListItemClick(ListView list, View view, int index, long id) {
		int position = index + listOffset;		
		if (position >= 0)
			playTrack(position);
		super.onListItemClick(list, view, index, id);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {			
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// Refresh saves the scroll position first, then expands the playlist again; the
			// receiver rebinds the list, which restores that position.
			savePlaybackPosition();
			expandPlaylist();	
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		// The shuffle items change the mode without a toast and leave handled false, so
		// ActionBarHelper and the superclass still see them.
		case R.id.shuffle_mode_on:
			setPlaylistOrder(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (this.playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, 1).show();
			handled = true;
			break;	
		}
		// Items not handled here go to ActionBarHelper, then to the superclass.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}	

	/**
	 * Saves the list position and player state every time the screen leaves the foreground, and
	 * clears the configuration-change flag.
	 */
	protected void onPause() {		
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaybackPosition();
		retainingConfig = false;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// The track-info view is filled only while showingTrackInfo is set and the dialog view
			// exists.
			if ((!showingTrackInfo) || (trackInfoView == null))
				return;
			
			TextView text;
			View heading;
			View line;
            // A missing title shows the no-title text; every other field shows its heading,
            // divider and text only when non-empty, and hides all three otherwise.
            TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
			if (titleText != null) {
				if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					titleText.setText(trackInfoTitle);				
				else
					titleText.setText(getString(R.string.track_has_no_title));				
			}
            heading = trackInfoView.findViewById(R.id.artist_heading);
            line = trackInfoView.findViewById(R.id.artist_line);
            text = (TextView)trackInfoView.findViewById(R.id.artist_text);
			if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
				if (heading != null)
					heading.setVisibility(View.VISIBLE);
				if (line != null)
					line.setVisibility(View.VISIBLE);
				if (text != null) {
					text.setText(trackInfoArtist);
					text.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (heading != null)
					heading.setVisibility(View.GONE);
				if (line != null)
					line.setVisibility(View.GONE);
				if (text != null) {
					text.setVisibility(View.GONE);					
				}				
			}
            heading = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            text = (TextView)trackInfoView.findViewById(R.id.album_text);
			if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
				if (heading != null)
					heading.setVisibility(View.VISIBLE);
				if (line != null)
					line.setVisibility(View.VISIBLE);
				if (text != null) {
					text.setText(trackInfoAlbum);
					text.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (heading != null)
					heading.setVisibility(View.GONE);
				if (line != null)
					line.setVisibility(View.GONE);
				if (text != null) {
					text.setVisibility(View.GONE);					
				}				
			}
            heading = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            text = (TextView)trackInfoView.findViewById(R.id.year_text);
			if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
				if (heading != null)
					heading.setVisibility(View.VISIBLE);
				if (line != null)
					line.setVisibility(View.VISIBLE);
				if (text != null) {
					text.setText(trackInfoYear);
					text.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (heading != null)
					heading.setVisibility(View.GONE);
				if (line != null)
					line.setVisibility(View.GONE);
				if (text != null) {
					text.setVisibility(View.GONE);					
				}				
			}
            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
				if (heading != null)
					heading.setVisibility(View.VISIBLE);
				if (line != null)
					line.setVisibility(View.VISIBLE);
				if (text != null) {
					text.setText(trackInfoShoutcast);
					text.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (heading != null)
					heading.setVisibility(View.GONE);
				if (line != null)
					line.setVisibility(View.GONE);
				if (text != null) {
					text.setVisibility(View.GONE);					
				}				
			}
            heading = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            text = (TextView)trackInfoView.findViewById(R.id.description_text);
			if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
				if (heading != null)
					heading.setVisibility(View.VISIBLE);
				if (line != null)
					line.setVisibility(View.VISIBLE);
				if (text != null) {
					text.setText(trackInfoDescription);
					text.setVisibility(View.VISIBLE);
                    // The scroll is posted so it runs after the current message, once the dialog
                    // view is laid out.
                    final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null)
                        scrollView.post(new Radio89313ScrollToPositionRunnable(this, scrollView));
                }
			}
			else {
				if (heading != null)
					heading.setVisibility(View.GONE);
				if (line != null)
					line.setVisibility(View.GONE);
				if (text != null) {
					text.setVisibility(View.GONE);					
				}				
			}
		} else if (id == 3) {
			// Live streams are queried remotely, assets are read through an AssetFileDescriptor
			// with the playlist folder prefixed when set, and other tracks go through a stream
			// task; each task is kept in activeTask so onDestroy can cancel it. Without a pending
			// item an error runnable is posted instead.
			if (pendingTrackItem != null) {
				AudioItem item = pendingTrackItem;
				if (item.getSource().isLiveStream()) {
					pendingTrackItem = item;
					ShowMetadataCallback callback = new ShowMetadataCallback(this, item);
					RemoteInfoTask task = new RemoteInfoTask(callback);
					activeTask = task;
					task.execute(new String[] { item.getUri() });
				} else {					
					pendingTrackItem = item;
					RadioTrackInfoListener listener = new RadioTrackInfoListener(this, item);

                    if (item.isAsset()) {
                        AssetInfoTask fileTask = new AssetInfoTask(listener);
                        activeTask = fileTask;
						try {
							String trackFilename = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if ((folder != null) && (!"".equals(folder)))
								trackFilename = folder + "/" + trackFilename;
							AssetFileDescriptor afd = getAssets().openFd(trackFilename);
							fileTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							activeTask = null;
							pendingTrackItem = null;
							if (handler != null)
								handler.post(new ApplyMetadataRunnable(this, item));
						}
					}
                    else {
                        StreamLoadTask streamTask = new StreamLoadTask(listener);
                        activeTask = streamTask;
                        streamTask.execute(new String[] { item.getUri() });
                    }
				}
			}
			else if (handler != null)				
				handler.post(new ShowMetadataErrorRunnable(this));
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, picks up the manager's last status: an expanded playlist is
	 * expanded again, and a saved one is reloaded if it is under one day old.
	 */
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();			
			PlaylistStatus status = Radio89313_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();			
			else if (status == PlaylistStatus.SAVED) {
                final long maxAge = 86400000L; 
                loadPlaylist(maxAge);
            }
		}		
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The scroll state waits in listState until onResume, when it is applied to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}		
		ActivityTracker.onResume(this);		
	}

	public Object onRetainNonConfigurationInstance() {
		// Marks a recreation for a configuration change; onPause sets it back to false.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here are the ones onCreate and onRestoreInstanceState read back; the
	 * track-info scroll is read from the live view only while the dialog shows.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);			
		if (pendingTrackItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if ((showingTrackInfo) && (trackInfoView != null)) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}			
		}
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);		
	}

    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        sourceType = PodcastPreferences.getPlayMode(this);
        // Binds once per start; serviceBindPending stops a second bind before the connection
        // reports back.
        if ((!serviceBound) && (!serviceBindPending)) {
            serviceBindPending = true;
            Intent intent = new Intent(
                    "com.mivorio.dev491009.app450293.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is registered only if not already registered, for the actions its
        // onReceive tests.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio89313$AudioServiceReceiver(this);
            if (audioReceiver != null)
                registerReceiver(audioReceiver, filter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio89313$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio89313$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
        }
        // Updates the controls from an already bound service; with no service it returns at once.
        refreshPlaybackUi();
    }

    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if ((playlistExpandable) && (!Radio89313_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylist();
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // Unbinding clears both bind flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindPending = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so the next lookups find the current views.
        trackTitleView = null;
        seekBar = null;
        hideProgressAction();
        ActivityTracker.onStop(this);
    }

	protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
