/*
 * Drives a list screen of tracks and streams that the user plays, pauses, stops and steps through
 * via a bound audio service, with per-row context actions for sharing, ringtones, caching and
 * track info. onCreate builds the playlist from resource arrays or asks the playlist manager
 * service to load or expand it. onStart binds the audio service and registers three receivers that
 * push state, position, title and playlist results back into this activity's fields, and onStop
 * undoes both. Playlist and repeat modes are written to shared preferences, and the list scroll
 * position and track-info dialog contents are carried over in preferences and the saved-instance
 * bundle.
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

public class Radio89330 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Context-menu group ids: onCreateContextMenu adds each action with one of these as group id
	 * and the list row as item id, and onContextItemSelected switches on the group id.
	 */
	private static final int MENU_ITEM_RINGTONE = 1;
	private static final int MENU_ITEM_NOTIFICATION_SOUND = 2;
	private static final int MENU_ITEM_ALARM_SOUND = 3;
	private static final int MENU_ITEM_SHARE = 4;
	private static final int MENU_ITEM_TRACK_INFO = 6;
	private static final int MENU_ITEM_ASYNCCACHE_START = 11;
	private static final int MENU_ITEM_ASYNCCACHE_RESUME = 12;
	private static final int MENU_ITEM_ASYNCCACHE_CANCEL = 13;
	private static final int MENU_ITEM_PLAY = 14;
	private static final int MENU_ITEM_SYNCCACHE_START = 15;
	private static final int MENU_ITEM_DOWNLOAD_PAUSE = 16;
	private static final int MENU_ITEM_DOWNLOAD_STOP = 17;
	private static final int MENU_ITEM_DOWNLOAD_REFRESH = 18;
	private static final int MENU_ITEM_ASYNCCACHE_DELETE = 19;
	/**
	 * Ids for showDialog; onCreateDialog builds each dialog and onPrepareDialog fills the two
	 * track-info ones.
	 */
	private static final int DIALOG_WELCOME = 0;
	private static final int DIALOG_TRACK_INFO_AUDIO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Keys for the first visible row and its pixel offset, written by savePosition and read back
	 * by refreshList.
	 */
	private static final String PREF_PLAYLIST_LIST_INDEX = "listIndex";
	private static final String PREF_PLAYLIST_LIST_TOP = "listTop";

	/**
	 * Keys in the shared AudioActivity preferences file, holding the name of a PlaylistMode or
	 * RepeatMode constant.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

	private static final String REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Used in onCreate to look up a resource id by name for the action bar setup.
	 */
	private static ResourceLookup sResourceHelper = new ResourceLookup();

	private static boolean sEnabled = true;

	private View trackInfoView;

	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper and later calls pass it
	 * back.
	 */
	int themeStyle = -1;

	private PlayerType playerMode = PlayerType.STREAM;

	private Toast toast = null;

	/**
	 * Null until assigned and again after onDestroy; most uses check for null first.
	 */
	AudioService audioService;

	/**
	 * Set as soon as a bind is issued so a second onStart does not bind again before the
	 * connection completes; onStop clears it together with serviceBound.
	 */
	private boolean bindRequested = false;

	/**
	 * Stopped by the audio receiver on Preparing, Playing and Stopped, and started on Paused.
	 */
	ProgressTicker ticker = new ProgressTicker(new Radio89330BlinkRunnable(this));

	/**
	 * Posted on the time view one second ahead by updateNowPlaying while the player is playing.
	 */
	Runnable progressUpdater = new Radio89330ProgressUpdateRunnable(this);

	private ServiceConnection playerConnection = new ActivityServiceConnection(this);

	private ServiceConnection cacheConnection = new Radio89330CacheServiceConnection(this);

	/**
	 * Read by playTrack to decide whether to bind and by onStop to decide whether to unbind;
	 * onStop clears it.
	 */
	boolean serviceBound = false;

	/**
	 * The list shown on screen; isPlaybackActive compares it with the service's playlist to decide
	 * whether service broadcasts and controls apply here.
	 */
	Playlist playlist;

	/**
	 * Last text given to setTrackTitle, saved in the instance bundle and compared with the
	 * no-track string by the audio receiver.
	 */
	String statusText;

	/**
	 * These menu switches start with only share enabled, and nothing in this class changes them,
	 * so the context menu offers track info and share.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;

	private boolean shareProviderEnabled = false;

	boolean autoPlayPending = false;

	private Radio89330$AudioServiceReceiver audioReceiver;

	private Radio89330$SetRingtoneReceiver ringtoneReceiver;

	private Radio89330$PlaylistManagerReceiver playlistReceiver;

	/**
	 * True when the track resource arrays need the playlist manager; such lists are then loaded or
	 * expanded asynchronously, saved in onStop and re-synced in onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * Added to a list row position to get the playlist index.
	 */
	private int listOffset;

	@SuppressWarnings("unused")
	private boolean configChanging;

	TrackInfoTask infoTask;

	TrackInfoTask trackListTask;

	/**
	 * Kept in the instance bundle; onPrepareDialog fills the info view only while it is true.
	 */
	boolean showingTrackInfo;

	/**
	 * Track whose info is being fetched; set before the loading dialog is shown and saved in the
	 * bundle when non-null.
	 */
	AudioItem pendingTrack;

	/**
	 * Results of the last track-info fetch, shown by onPrepareDialog and saved in the bundle; a
	 * null or empty value hides its row.
	 */
	String trackInfoTitle;

	String trackInfoArtist;

	String trackInfoAlbum;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	int trackInfoScrollY;

	private TextView trackTitleView;

	TextView timeView;

	SeekBar seekBar;

	private ImageView backgroundView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	private TrackInfoTask resolveTask;

	/**
	 * When set, the next refreshList may start track 0 on the player; onCreate clears it.
	 */
	boolean needsSync;

	/**
	 * The refresh menu item, or null before the options menu exists or when the menu has no
	 * refresh action.
	 */
	private MenuItem refreshItem;

	/**
	 * Records a spinner request made while refreshItem was null so onCreateOptionsMenu can show it
	 * once the item exists.
	 */
	private boolean progressWhenReady;

	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
	 * onResume.
	 */
	private Parcelable listState;

	AudioCacheService cacheService;

	boolean cacheServiceBound;

	boolean hasTrackInfo;

	/**
	 * Created during construction, so it posts to the activity's main thread.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * Display rotation recorded at the end of onCreate; -1 if the display was unavailable.
	 */
	private int rotation = -1;

	/**
	 * Builds the "listening to" text for an item. Without a title it uses the URI, or an empty
	 * string. With a title it appends, when present, a bracketed list of year, album and artist,
	 * then the URI if the item shows it. Example: title "Song", no year, album "A", artist "B",
	 * URI hidden gives "Song (A, B)". A null item gives the formatted string for an empty title.
	 */
	private String describeItem(AudioItem item) {
		String title = "";
		if (item != null) {
			title = item.getTitle();
			if (title == null || title.length() <= 0) {
				title = item.getUri();
				if (title != null && title.length() > 0) {
					title = item.getUri();
				} else {
					title = "";
				}
			} else {
				// The variable named trackTitle holds the year, which leads the bracketed list.
				String trackTitle = item.getYear();
				String trackAlbum = item.getAlbum();
				String trackArtist = item.getArtist();
				boolean hasTitle = trackTitle != null && trackTitle.length() > 0;
				boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
				boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
				if (hasTitle || hasAlbum || hasArtist) {
					title += " (";
					if (hasTitle) {
						title += trackTitle;
						if (hasAlbum)
							title += ", " + trackAlbum;
						if (hasArtist)
							title += ", " + trackArtist;
					} else if (hasAlbum) {
						title += trackAlbum;
						if (hasArtist)
							title += ", " + trackArtist;
					} else if (hasArtist) {
						title += trackArtist;
					}
					title += ")";
				}
				if (item.isUriShown()) {
					if (title.length() > 0)
						title += " ";
					title += item.getUri();
				}
			}
		}
		// The result is never empty because the resource string wraps the title, so callers'
		// empty-text fallbacks do not fire for it.
		return getString(R.string.listening_to, title);
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * names an item, and that the item is not a live stream. A phone ringtone is also refused when
	 * isCellularUnavailable returns false, which happens only when the device reports
	 * PHONE_TYPE_NONE. Each failure shows a toast; on success the item, the playlist folder and
	 * the type go to SetRingtoneService. ringtoneTypeName throws for a type other than the three
	 * RingtoneManager ones.
	 */
	private void setRingtone(int pos, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast
					.makeText(this,
							getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG)
					.show();
		} else {
			int position = pos;
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast
								.makeText(
										this,
										getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
										Toast.LENGTH_LONG)
								.show();
					} else if (!isCellularUnavailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						String audioFolder = playlist.getFolder();
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER", audioFolder);
						intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Asks the playlist manager service to read the saved JSON playlist, passing the largest age
	 * in milliseconds the saved copy may have; onCreate and onRestart pass 86400000 (24 hours),
	 * and onCreate passes 0 while track info is being restored. The playlist receiver handles the
	 * loaded and not-loaded broadcasts.
	 */
	private void loadPlaylist(long maxAgeMilliSecs) {
		Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.action.LOAD", null, this,
				Radio89330_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89330_playlist.json");
		intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and otherwise swaps in the current playlist, then
	 * restores the scroll position saved by savePosition. If needsSync is set and both playlist
	 * and player exist, it starts track 0 when the player is idle, or when it may auto-play and
	 * holds a different list, and then clears the flag. A null listView does nothing.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89330));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences pref = getPreferences(MODE_PRIVATE);
			if (pref != null) {
				int listIndex = pref.getInt(PREF_PLAYLIST_LIST_INDEX, 0);
				int listTop = pref.getInt(PREF_PLAYLIST_LIST_TOP, 0);
				// Uses getListView rather than the argument; every call in this class passes the
				// activity's own list view.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (needsSync && playlist != null && audioService != null) {
				boolean playerHasList = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.canAutoPlay() && !playerHasList)) {
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}

	/** Hands the given playlist to the player, keeping the player's current track selected. */
	void syncPlayerPlaylist(Playlist newPlaylist) {
		// A null service or list does nothing; a player with no list just receives the new one
		// below.
		if (audioService != null && newPlaylist != null) {
			Playlist playerList = audioService.getPlaylist();
			if (playerList != null) {
				Playlist.prepareComparison();
				// When the player already holds the activity's own list object, only the player
				// state is copied. Otherwise the new list must match the player's list, or the
				// method returns without handing it over.
				if (!playerList.isIdenticalTo(playlist)) {
					if (!playerList.matches(newPlaylist)) {
						return;
					}
					// The player's index is kept only if it points at the item the player is on;
					// otherwise the current item is looked up in the new list, first as an item,
					// then by URI. Example: player index 3, but its current item sits at 5 in the
					// new list, so index 5 is selected.
					int pos = playerList.getCurrentIndex();
					if (pos == -1 || !AudioItem.isSameItem(playerList.getItem(pos), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							pos = newPlaylist.indexOf(item);
							if (pos == -1)
								pos = newPlaylist.indexOfUri(item.getUri());
						} else {
							pos = -1;
						}
					}
					// A lookup that found nothing (-1) leaves the new list's own index unchanged.
					if (newPlaylist.isValidIndex(pos))
						newPlaylist.setCurrentIndex(pos);
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI, and an existing file at the local
	 * path the service gives for it.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Applies the mode to the activity's list and to the player's list, which may be separate
	 * objects, then stores the mode name so currentPlaylistMode and later playlist builds use it.
	 * A null or empty message skips the toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		Playlist playerList = null;
		if (audioService != null) {
			playerList = audioService.getPlaylist();
		}
		if (playerList != null)
			playerList.setPlaylistMode(mode);
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the mode on the player through the service and on the activity's list, then stores its
	 * name under REPEAT_MODE; a null or empty message skips the toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
			playlist.setRepeatMode(mode);
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Creates one Toast on first use and afterwards only changes its text and shows it again.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Shows pause and hides play only when the caller reports playing and the player holds this
	 * screen's list; otherwise play is shown and pause hidden. Each button is looked up on first
	 * use and skipped if the layout lacks it.
	 */
	void updatePlayButtons(boolean isPlaying) {

		boolean isPlayer = isPlaying && isPlaybackActive();
		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayer) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayer) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Selects the track, hands the list to the player, turns its auto-play off and sends a play
	 * intent carrying the index. Nothing is sent without a service. A list adapter must already be
	 * set, since its item is read before anything else.
	 */
	void playTrack(int pos) {
		if (playlist != null)
			playlist.setCurrentIndex(pos);
		AudioItem item = (AudioItem) getListAdapter().getItem(pos);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", pos);
				startService(intent);
				// Clearing the title view makes updateNowPlaying set the title again, now for the
				// new track.
				trackTitleView = null;
				// Binding is requested here only when no connection exists yet; otherwise the
				// display is refreshed at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Looks up the time view on first use; with no such view in the layout the text is dropped.
	 */
	void setTimeText(String time) {
		if (timeView == null) {
			timeView = (TextView) this.findViewById(R.id.time_current);
		}
		if (timeView != null)
			timeView.setText(time);
	}

	/**
	 * Maps the three RingtoneManager types to display labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String result = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return result;
	}

	/**
	 * Stores the text in statusText even when the view is missing, so it can still be saved and
	 * compared by the receivers.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) this.findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Builds a named playlist with the current mode and repeat OFF and publishes it as the
	 * manager's current playlist. It then asks the manager service to fill it from the four track
	 * resource arrays and save it to the same JSON file, showing the refresh spinner meanwhile.
	 * The playlist receiver adopts the result on PLAYLIST_EXPANDED and hides the spinner. A null
	 * build shows a toast and redraws the existing list.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio89330_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
				.setName("Radio89330/radio_playlist_450293_491009_89330")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(currentPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName())
				.build();
		if (playlist != null) {
			Radio89330_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio89330_track_files);
			intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio89330_track_titles);
			intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio89330_track_descriptions);
			intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio89330_track_types);
			intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
					"Radio89330_playlist.json");
			intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Prefers the stored mode name, then the activity's list, then the player, and finally
	 * SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	final PlaylistMode currentPlaylistMode() {
		String savedMode = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", MODE_PRIVATE)
				.getString(PLAYLIST_MODE, null);
		PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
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

	private void savePosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View cur = getListView().getChildAt(0);
		// An empty list has no child, so the offset falls back to 0 and the index to the list's
		// first position.
		int listTop = cur == null ? 0 : cur.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(PREF_PLAYLIST_LIST_INDEX, listIndex);
				editor.putInt(PREF_PLAYLIST_LIST_TOP, listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service exists, the activity has a playlist, and the two playlists match.
	 */
	final boolean isPlaybackActive() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Returns true when no TelephonyManager is available or the device reports any phone type
	 * other than PHONE_TYPE_NONE.
	 */
	private boolean isCellularUnavailable() {
		boolean result = false;
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			result = true;
		}
		return result;
	}

	/**
	 * Takes the share text from the service's now-playing text, unless that is empty or the
	 * no-track string, then adds the item's URI if it is shown. Without a current service track it
	 * uses the playlist's current item through describeItem, and if still empty the action bar
	 * title. Returns a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShown()) {
				if (shareText.length() > 0)
					shareText += " ";
				shareText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = describeItem(playlist.getCurrentItem());
		}
		if (shareText.length() == 0)
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, shareText);
		return share;
	}

	/**
	 * Replaces the refresh item with an indeterminate progress view; before the menu exists, it
	 * only sets progressWhenReady so onCreateOptionsMenu can replay the request.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Also clears any pending request, so a menu built later shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Acts only when the player holds this screen's list. It sets the title only when the title
	 * view was cleared by playTrack or onStop. It shows the formatted position, or 0:00 when the
	 * position is -1 or there is no current track. While playing it schedules progressUpdater one
	 * second ahead, then syncs the play and pause buttons.
	 */
	final void updateNowPlaying() {
		if (audioService != null) {
			if (isPlaybackActive()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int pos = audioService.getPosition();
					if (pos != -1)
						setTimeText(TimeFormatter.format(pos));
					else
						setTimeText("0:00");
					if (audioService.isPlaying()) {
						if (timeView != null)
							timeView.postDelayed(progressUpdater, 1000);
					}
				} else {
					setTimeText("0:00");
				}
				updatePlayButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Publishes the current playlist as the manager's current one and asks the service to write it
	 * to the JSON file that loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.action.SAVE", null, this,
				Radio89330_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89330_playlist.json");
		Radio89330_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the control buttons to the audio service by intent; prev and next also work on the
	 * local list when the player is on another one.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int vid = v.getId();
			// Play restarts from the list's current index, or 0 without a list, with player type
			// 3; it does nothing until the service exists.
			if (vid == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (vid == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (vid == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (vid == R.id.prev) {
				// When the player holds another list, prev and next only move this list's
				// selection and redraw it, without starting playback.
				if (isPlaybackActive()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (vid == R.id.next) {
				if (isPlaybackActive()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (vid == R.id.indicator_shuffle_box) {
				// The toggle reads the stored or derived mode from currentPlaylistMode rather than
				// the list's own value.
				if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (vid == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, treating a missing
				// playlist as OFF.
				switch ((playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF) {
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
				}
			}
		}
	}

	/**
	 * Each item was added with an action as group id and the list row as item id, so the row plus
	 * listOffset gives the playlist index; for example row 2 with offset 0 gives index 2. Every
	 * listed action marks the item handled, even if its flag or a null check stopped it; unknown
	 * groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int pos = item.getItemId();
		if (pos != -1) {
			pos = listOffset + pos;
			int itemId = item.getGroupId();
			switch (itemId) {
			case MENU_ITEM_PLAY:
				playTrack(pos);
				handled = true;
				break;
			case MENU_ITEM_SHARE:
				// The share text for a row comes from describeItem, with the action bar title as
				// fallback for empty text.
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(pos);
						if (audioItem != null) {
							String shareText = describeItem(audioItem);
							if (shareText.length() == 0)
								shareText = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeStyle));

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				handled = true;
				break;
			case MENU_ITEM_RINGTONE:
				if (ringtoneEnabled) {
					setRingtone(pos, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case MENU_ITEM_NOTIFICATION_SOUND:
				if (notificationEnabled) {
					setRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case MENU_ITEM_ALARM_SOUND:
				if (alarmEnabled) {
					setRingtone(pos, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case MENU_ITEM_ASYNCCACHE_START:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					// Only cacheable, non-live items are downloaded, by a direct call when the
					// cache service is bound and otherwise by a DOWNLOAD intent. Start passes true
					// as the last argument and AUTOPLAY true; resume passes false for both.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						if (cacheService != null)
							cacheService.startDownload(audioItem.getUri(), false, true);
						else {
							Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case MENU_ITEM_ASYNCCACHE_RESUME:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						if (cacheService != null)
							cacheService.startDownload(audioItem.getUri(), false, false);
						else {
							Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case MENU_ITEM_ASYNCCACHE_CANCEL:
				// Cancelling needs a bound cache service; without one the action is silently
				// skipped.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null)
						cacheService.cancelDownload(audioItem.getUri());
				}
				handled = true;
				break;
			case MENU_ITEM_ASYNCCACHE_DELETE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(pos);
					if (audioItem != null) {
						if (cacheService != null)
							cacheService.deleteFile(audioItem.getUri());
						else {
							Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			case MENU_ITEM_SYNCCACHE_START:
				playTrack(pos);
				handled = true;
				break;
			case MENU_ITEM_TRACK_INFO:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(pos);
					if (ai != null) {
						ai.getSource().isLiveStream();
						// onPrepareDialog for the loading dialog starts the fetch for the stored
						// track.
						pendingTrack = ai;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				handled = true;
				break;
			case MENU_ITEM_DOWNLOAD_STOP:
				if (audioService != null && playlist != null) {
					// Stop, refresh and pause act on the player only when it holds this list and
					// the row is its current track.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case MENU_ITEM_DOWNLOAD_REFRESH:
				if (audioService != null && playlist != null) {
					boolean refreshing = false;
					// For the current track the player position and the cached progress are both
					// reset to 0. For any other row only the cached progress is reset, and only
					// with a bound cache service. The list is redrawn only if something was reset.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (cacheService != null)
							cacheService.setProgress(playlist.getItemUri(pos), 0);
						refreshing = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(pos), 0);
						refreshing = true;
					}
					if (refreshing) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				handled = true;
				break;
			case MENU_ITEM_DOWNLOAD_PAUSE:
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			}
		}
		if (!handled)
			handled = super.onContextItemSelected(item);
		return handled;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the list layout and radio controls, wires the play, pause and stop buttons,
		// applies the theme, and registers the context menu. It restores track-info and UI state
		// from the bundle, then gets the playlist: from the manager service when it is expandable,
		// or built directly from the resource arrays. If the manager is already loading or
		// expanding, it waits for that job's broadcast instead. Finally it routes volume keys to
		// the music stream and records the display rotation.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID the inflated controls keep the id from their own layout.
			controlsStub.setInflatedId(View.NO_ID);
			View controls = controlsStub.inflate();
			if (controls == null)
				controlsStub.setVisibility(View.GONE);
			else {
				TextView tv = (TextView) controls.findViewById(R.id.track_title);
				if (tv != null) {
					// parseColor throws IllegalArgumentException for a string it cannot parse; the
					// exception is swallowed and the view keeps its layout colour.
					try {
						tv.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null) {
			stopButton = (ImageButton) this.findViewById(R.id.stop);
		}
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		if (themeStyle == -1)
			themeStyle = ActionBarHelper.getThemeId((Context) this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, sResourceHelper.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}
		ListView lv = getListView();
		// Long presses on rows then call onCreateContextMenu.
		registerForContextMenu(lv);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(0x7f333333);  // translucent dark grey

		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as being restored when a fetch was pending or the info dialog was
			// showing.
			restoringTrackInfo = pendingTrack != null ? true : showingTrackInfo;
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
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		needsSync = false;
		// The expandability test runs only when the manager is idle; the restored flag is used
		// while a job is running.
		if (!Radio89330_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio89330_track_types,
					R.array.Radio89330_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				boolean getPlaylistFromCache = !showingTrackInfo && !restoringTrackInfo;
				// Restoring track info forces a max age of 0; otherwise a saved copy up to
				// 86400000 ms (24 hours) old is requested.
				loadPlaylist(getPlaylistFromCache ? 86400000L : 0);
			} else {
				// Non-expandable lists are built directly from the four track resource arrays and
				// shown at once.
				playlist = new PlaylistBuilder(this)
						.setName("Radio89330/radio_playlist_450293_491009_89330")
						.setTracks(this, R.array.Radio89330_track_files, R.array.Radio89330_track_titles,
								R.array.Radio89330_track_descriptions, R.array.Radio89330_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(currentPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName())
						.build();
				refreshList(lv);
			}
		} else {
			// A running manager job supplies the playlist through the playlist receiver; only a
			// fresh start recomputes the flags, and an expansion still running shows the spinner.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio89330_track_types,
						R.array.Radio89330_track_files);
			}
			if (Radio89330_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ActivityInitializer.initialize(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			rotation = display.getRotation();
	}

	/**
	 * ai.position is the list row; listOffset turns it into the playlist index, and rows outside
	 * the playlist get no menu. Items are added with the action as group id and the row, not the
	 * index, as item id. Track info is offered only when the row has an item, and the ringtone
	 * entry also needs isCellularUnavailable to return true.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo ai = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = ai.position + listOffset;
		if (playlist != null && playlist.isValidIndex(pos)) {

			AudioItem trackAtPos = playlist.getItem(pos);
			if (trackAtPos != null) {
				menu.setHeaderTitle(trackAtPos.getTitle());
				menu.add(MENU_ITEM_TRACK_INFO, ai.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isCellularUnavailable()) {
				menu.add(MENU_ITEM_RINGTONE, ai.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(MENU_ITEM_NOTIFICATION_SOUND, ai.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(MENU_ITEM_ALARM_SOUND, ai.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(MENU_ITEM_SHARE, ai.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The info dialog keeps its inflated view in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState; the loading dialog is indeterminate, with a listener set for cancel.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_WELCOME:
			dialog = DialogFactory.create(this);
			break;

		case DIALOG_TRACK_INFO_AUDIO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Radio89330DialogOkListener(this))
					.setOnCancelListener(new Radio89330DialogCancelListener(this))
					.create();
			break;

		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog loadingDialog = new ProgressDialog(this);
			dialog = loadingDialog;
			loadingDialog.setMessage(getString(R.string.getting_track_info));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setOnCancelListener(new Radio89330DialogCancelTaskListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * With the share provider disabled the share item is removed; otherwise its provider is
	 * configured with a history file name and the share intent. needRefreshAction decides whether
	 * the refresh item stays.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				provider.a("share_history.xml");
				provider.a(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Inflate the menu from xml.
		inflater.inflate(R.menu.default_options_menu, menu);

		// A spinner request made before the menu existed is shown now that refreshItem is set.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info task, drops the pending track and the service reference, and clears
	 * the background view's drawables; unbinding and receiver removal happen in onStop.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService player = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrack = null;
		audioService = null;
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	/**
	 * A negative playlist index, possible only with a negative listOffset, starts nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items this method does not mark handled go first to ActionBarHelper and then to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so refreshList can restore it when the expanded
			// list arrives.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// The shuffle items leave handled false, so after the mode is set they still reach
		// ActionBarHelper and the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// The repeat items count as handled only when a playlist exists; otherwise they are
			// passed on.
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
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService player = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled)
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Saves the scroll position and current track on every pause, so refreshList can restore the
	 * position later.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		savePosition();
		configChanging = false;
	}

	/**
	 * For the info dialog, fills the view from the trackInfo fields while showingTrackInfo is set.
	 * An empty title shows the no-title string, and each of artist, album, year, shoutcast and
	 * description shows heading, divider and text only when non-empty and hides all three
	 * otherwise. For the loading dialog, it starts the fetch that matches the pending track's
	 * source.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO_AUDIO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						tv.setText(trackInfoTitle);
					else
						tv.setText(getString(R.string.track_has_no_title));
				}

				View h = trackInfoView.findViewById(R.id.artist_heading);
				View l = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (h != null)
						h.setVisibility(View.VISIBLE);
					if (l != null)
						l.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (h != null)
						h.setVisibility(View.GONE);
					if (l != null)
						l.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}

				h = trackInfoView.findViewById(R.id.album_heading);
				l = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (h != null)
						h.setVisibility(View.VISIBLE);
					if (l != null)
						l.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (h != null)
						h.setVisibility(View.GONE);
					if (l != null)
						l.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}

				h = trackInfoView.findViewById(R.id.year_heading);
				l = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (h != null)
						h.setVisibility(View.VISIBLE);
					if (l != null)
						l.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (h != null)
						h.setVisibility(View.GONE);
					if (l != null)
						l.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}

				h = trackInfoView.findViewById(R.id.shoutcast_heading);
				l = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (h != null)
						h.setVisibility(View.VISIBLE);
					if (l != null)
						l.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (h != null)
						h.setVisibility(View.GONE);
					if (l != null)
						l.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}

				h = trackInfoView.findViewById(R.id.description_heading);
				l = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (h != null)
						h.setVisibility(View.VISIBLE);
					if (l != null)
						l.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// The runnable is posted rather than run, so it runs on the UI thread
							// after this preparation returns.
							sv.post(new StationScrollRunnable(this, sv));
						}
					}
				} else {
					if (h != null)
						h.setVisibility(View.GONE);
					if (l != null)
						l.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			if (pendingTrack != null) {
				// Live streams are queried with RemoteInfoTask on the URI; the task is kept in
				// infoTask so onDestroy can cancel it.
				if (pendingTrack.getSource().isLiveStream()) {
					final AudioItem ai = pendingTrack;
					pendingTrack = ai;
					Radio89330RadioMetadataCallback callback = new Radio89330RadioMetadataCallback(this, ai);
					RemoteInfoTask task = new RemoteInfoTask(callback);
					infoTask = task;
					task.execute(new String[] { ai.getUri() });
				} else {
					final AudioItem ai = pendingTrack;
					pendingTrack = ai;
					Radio89330RadioInfoCallback callback = new Radio89330RadioInfoCallback(this, ai);
					// Assets are opened under the playlist folder when one is set; for example
					// folder "music" and URI "a.mp3" open "music/a.mp3". Other items use
					// StreamLoadTask on the URI.
					if (ai.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						infoTask = task;
						try {
							String audioFilename = ai.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder))
								audioFilename = folder + "/" + audioFilename;
							task.execute(getAssets().openFd(audioFilename));
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingTrack = null;
							if (mainHandler != null)
								mainHandler.post(new Radio89330RadioTrackRunnable(this, ai));
						}
					} else {
						StreamLoadTask task = new StreamLoadTask(callback);
						infoTask = task;
						task.execute(new String[] { ai.getUri() });
					}
				}
			} else {
				// With no pending track, for example after a restore without one, an error
				// runnable is posted instead of a fetch.
				if (mainHandler != null) {
					mainHandler.post(new Radio89330TrackInfoErrorRunnable(this));
				}
			}

		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, re-syncs on return from the stopped state using the manager's
	 * stored status: EXPANDED starts a new expansion, SAVED a reload accepting a copy up to 24
	 * hours old, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio89330_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * The scroll state is only kept here; onResume applies it to the list.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	/**
	 * Sets configChanging, which onPause resets.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Stores the list scroll state, the pending track (only when set), the info fields, the
	 * dialog's scroll offset while it is showing, the UI flags and the title under the keys
	 * onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingTrack != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service at most once per start, using a START action with player type 3 and
	 * the bind guards. It then registers the audio, ringtone and playlist receivers unless already
	 * registered, and refreshes the now-playing display. Each registration here has a matching
	 * unregister in onStop, so the receivers only get broadcasts between onStart and onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);
		playerMode = PodcastPreferences.getPlayMode(this);

		// Always initialize the service
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startServiceIntent = new Intent("com.mivorio.dev491009.app450293.audio.action.START", null, this,
					AudioService.class);
			startServiceIntent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
			bindService(startServiceIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio89330$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, audioFilter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio89330$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, ringtoneFilter);
		}
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction(
					"com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction(
					"com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction(
					"com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio89330$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, playlistFilter);
		}
		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
	 * the resolve task. It unbinds the service and unregisters every receiver onStart registered,
	 * clearing the references so the next onStart registers them afresh.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio89330_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (resolveTask != null) {
			resolveTask.cancel(true);
			resolveTask = null;
		}
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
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
		// Clearing the cached views makes setTrackTitle, updateNowPlaying and the Stopped handler
		// look them up again after restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService player = audioService;
	}

}
