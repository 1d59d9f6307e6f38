/*
 * A list screen for one radio playlist. The playlist is built from resource arrays, either
 * directly or through the Radio89321_PlaylistManager service when it is expandable, and shown
 * through PlaylistAdapter. It drives a bound AudioService by sending start-service intents for
 * play, pause, stop, previous and next. onStart binds the service and registers three receivers,
 * which write service and manager results back into fields here such as playlist, seekBar and
 * statusText. onStop undoes this and saves the playlist. Context menu items map list rows to
 * playlist indexes through listOffset. Shuffle and repeat modes go to both playlists and to shared
 * preferences.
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
import android.content.res.AssetManager;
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

public class Radio89321 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Equals 86,400,000 ms. This is the normal maximum age for a saved playlist; onCreate passes 0
	 * instead to force a reload.
	 */
	private static final long ONE_DAY_MILLIS = 24L * 60L * 60L * 1000L;
	/**
	 * The saved playlist file that the manager reads and writes; it is passed on load, expand and
	 * save.
	 */
	private static final String PLAYLIST_FILENAME = "Radio89321_playlist.json";
	/**
	 * Name given to the playlist by both builders, the direct one in onCreate and the empty one in
	 * expandPlaylist.
	 */
	private static final String CACHE_KEY = "Radio89321/radio_playlist_450293_491009_89321";
	/**
	 * These bundle keys are written in onSaveInstanceState. onCreate reads them back, except
	 * LIST_STATE_KEY, which onRestoreInstanceState reads.
	 */
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String TRACK_INFO_SCROLL_KEY = "TrackInfoScrollY";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String LIST_STATE_KEY = "listState";
	private static final String PROGRESS_ACTION_READY_KEY = "StartProgressWhenActionReady";
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_KEY = "StatusText";
	private static boolean autoStartEnabled = true;
	/**
	 * Shared lookup that onCreate uses to resolve the "button_grid" resource id for the action
	 * bar.
	 */
	private static ResourceLookup resourceLookup = new ResourceLookup();
	private Radio89321$PlaylistManagerReceiver playlistReceiver;
	private RadioCacheSyncTask cacheSyncTask;
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info dialog. It is saved only while that dialog is showing.
	 */
	int scrollY;
	/**
	 * These track fields fill the dialog in onPrepareDialog(2); a null or empty value hides that
	 * row, its heading and its line.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * The item whose info is being fetched. A non-null value is saved, and on recreation it makes
	 * onCreate reload the playlist at once.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * True when the resource arrays must go through the manager. It decides between requesting and
	 * building the playlist, and whether onStop and onRestart talk to the manager.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, refreshList starts track 0 once a playlist and a service exist, then clears it;
	 * onCreate starts it false.
	 */
	boolean pendingStart;
	private boolean retainingConfig;
	private Parcelable listState;
	/**
	 * The refresh menu item, null before the menu exists or when no refresh action is shown.
	 * Spinner requests made meanwhile are parked in progressWhenReady.
	 */
	private MenuItem refreshItem;
	private boolean progressWhenReady;
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to adapter positions to get playlist indexes; it defaults to 0, so row n is playlist
	 * item n.
	 */
	private int listOffset;
	/**
	 * Shared with the playlist receiver, which replaces it with each loaded or expanded list.
	 */
	Playlist playlist;
	TrackInfoTask playlistLoadTask;
	/**
	 * Found lazily by resetSeekBar and dropped in onStop, so views are looked up again after a
	 * restart.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * The last text passed to setTrackTitle, kept even when the view is missing. The receivers
	 * compare it with the no_track string, and it is saved in the bundle.
	 */
	String statusText;
	/**
	 * Null whenever no service is connected and after onDestroy, so nearly every use checks it
	 * first.
	 */
	AudioService audioService;
	private Radio89321$AudioServiceReceiver audioReceiver;
	boolean cacheBound;
	AudioCacheService cacheService;
	private Radio89321$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One toast is reused so quick successive messages replace each other instead of queueing.
	 */
	private Toast toast = null;
	/**
	 * onStart binds only while both flags are false, which keeps a second bind from starting while
	 * the first is still pending. onStop clears both only if bound.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean canShare = true;
	private boolean showShareAction = false;
	boolean loaded = false;
	/**
	 * Created during construction on the main thread, so posted track-info results run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	private ServiceConnection audioConnection = new Radio89321AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio89321CacheServiceConnection(this);
	ProgressTicker progressTicker = new ProgressTicker(new ProgressTickListener(this));
	Runnable positionUpdater = new Radio89321ProgressUpdater(this);

	/**
	 * Builds "title (artist, album, year)", skipping empty parts and the brackets when all three
	 * are empty, and appends the URI when the item shows it. For example, title "Song", no artist,
	 * album "LP" and year "1999" give "Song (LP, 1999)". With no title it uses the URI alone, and
	 * a null item gives an empty string. The result is always wrapped in the listening_to format
	 * string.
	 */
	private String buildListeningText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			nowPlaying = item.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying += " (";
					if (hasArtist) {
						nowPlaying += artist;
						if (hasAlbum) {
							nowPlaying += ", " + album;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasAlbum) {
						nowPlaying += album;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				if (item.isUriShown()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			} else {
				// An empty or null URI becomes "", so the format never receives null.
				nowPlaying = item.getUri();
				if (nowPlaying == null || nowPlaying.length() <= 0) {
					nowPlaying = "";
				} else {
					nowPlaying = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Checks run in order: external storage mounted, playlist present, valid index, item not a
	 * live stream, and phone service for ringtones. Only then does SetRingtoneService get the
	 * item, the playlist folder and the type. Each failed check shows its own long toast.
	 */
	private void setAsSound(int position, int type) {
		String storageState = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem selected = null;
				if (playlist.isValidIndex(position)) {
					selected = playlist.getItem(position);
				}
				if (selected != null) {
					if (selected.getSource().isLiveStream()) {
						// Live streams cannot be set as sound.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						// Only ringtones need telephony; notification and alarm sounds pass on a
						// device without it.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent ringtoneDownload = new Intent(Radio89321.this, SetRingtoneService.class);
						ringtoneDownload.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", selected);
						ringtoneDownload.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneDownload.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE", type);
						Radio89321.this.startService(ringtoneDownload);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the manager's LOAD action for the saved file. A cached file older than maxAge is not
	 * meant to be reused, and 0 asks for a fresh load. The receiver registered in onStart handles
	 * the LOADED or NOT_LOADED reply.
	 */
	private void requestPlaylist(long maxAge) {
		Intent loadService = new Intent("com.mivorio.dev491009.app450293.Radio89321.PlaylistManager.action.LOAD", null, this,
				Radio89321_PlaylistManager.class);
		loadService.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		loadService.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadService);
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist. It restores the
	 * scroll position written by saveScrollPosition and then consumes pendingStart. A null list
	 * does nothing at all.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(Radio89321.this, playlist, R.layout.audio_list_row_radio89321);
				Radio89321.this.setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) Radio89321.this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				// With nothing saved, both values default to 0 and the list shows from the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (pendingStart && playlist != null && audioService != null) {
				boolean currentMatched = playlist.matches(audioService.getPlaylist());

				// A service stopped, or paused on a different playlist, starts track 0. A service
				// paused on this same playlist is left paused at its place.
				if (audioService.isStopped() || (audioService.isPaused() && !currentMatched)) {
					playTrack(0);
				}
				pendingStart = false;
			}
		}
	}

	/**
	 * The mode goes to the activity's playlist and to the service's playlist separately, since the
	 * two can be different objects. It is then persisted by enum name under PLAYLIST_MODE. A null
	 * or empty message skips the toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}

		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Repeat goes to the service and the activity playlist, then is stored by enum name under
	 * REPEAT_MODE in the same preference file used for shuffle.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * The pause button shows only when playing is true and the service's playlist matches this
	 * one; otherwise play shows. So a service busy with another list still shows play here.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean thisPlaylist = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (thisPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (thisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is connected, the URI is non-empty and the cache's local
	 * path for it exists on disk.
	 */
	static boolean hasCachedFile(Radio89321 audioActivity, String uri) {
		return audioActivity.cacheService != null && uri != null && uri.length() > 0
				&& new File(audioActivity.cacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Sets the current index, hands the playlist to the service with autoplay off and sends the
	 * play action with TRACK_INDEX. If the service is not bound yet, it binds with that same
	 * intent; otherwise it refreshes the UI right away.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// The item is read from the adapter only to check that the row exists. Nothing is sent
		// when the row is missing or the service is absent.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent playService = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playService.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", position);
			this.startService(playService);

			// updatePlaybackUi writes the title only while this view is null. Clearing it makes
			// the next refresh show the service's text for the new track.
			trackTitleView = null;

			if (!serviceBound) {
				serviceBinding = true;
				bindService(playService, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Hands source to the service, aligning its current index with what the service is playing. If
	 * the service's list is not identical to the activity's but matches source, the service's
	 * current item is found in source, first by item and then by URI. For example, a service on
	 * item X at index 3 with X at 5 in source sets source to 5. A non-matching service list
	 * returns early without any handover. A service with no playlist gets source directly.
	 */
	static void syncPlaylist(Radio89321 audioActivity, Playlist source) {
		if (audioActivity.audioService != null && source != null) {
			Playlist serviceList = audioActivity.audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.prepareComparison();

				if (!serviceList.isIdenticalTo(audioActivity.playlist)) {
					if (!serviceList.matches(source)) {
						return;
					}

					int serviceIndex = serviceList.getCurrentIndex();
					// The search runs when the service has no index or its index no longer points
					// at the item it is playing.
					if (serviceIndex == -1
							|| !AudioItem.isSameItem(serviceList.getItem(serviceIndex), audioActivity.audioService.getCurrentItem())) {
						// Find the service's current item in the new playlist.
						AudioItem serviceItem = audioActivity.audioService.getCurrentItem();
						if (serviceItem != null) {
							serviceIndex = source.indexOf(serviceItem);
							if (serviceIndex == -1) {
								serviceIndex = source.indexOfUri(serviceItem.getUri());
							}
						} else {
							serviceIndex = -1;
						}
					}
					// An index not found (-1) leaves source's own current index unchanged.
					if (source.isValidIndex(serviceIndex)) {
						source.setCurrentIndex(serviceIndex);
					}
				}

				// Copy playback state.
				source.setPlayerState(audioActivity.audioService.getState());
			}
			audioActivity.audioService.setPlaylist(source);
			audioActivity.audioService.refreshPlaylist();
		}
	}

	void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Only the three RingtoneManager types are named; any other value throws, and setAsSound calls
	 * this on its error paths.
	 */
	private String getSoundTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * statusText is recorded even if the view cannot be found, so the title survives into the
	 * bundle and into later comparisons.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds an empty playlist with the current shuffle mode and repeat OFF, and puts it in the
	 * manager's static slot. It then asks the manager to fill it from the four resource arrays and
	 * save it afterwards, and shows the spinner. The reply arrives as PLAYLIST_EXPANDED or ERROR.
	 */
	final void expandPlaylist() {
		Intent loadService = new Intent("com.mivorio.dev491009.app450293.Radio89321.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Radio89321_PlaylistManager.class);
		Playlist expanded = new PlaylistBuilder(this).setName(CACHE_KEY).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();

		if (expanded != null) {
			Radio89321_PlaylistManager.setCurrentPlaylist(expanded);
			loadService.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89321_track_files);
			loadService.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89321_track_titles);
			loadService.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio89321_track_descriptions);
			loadService.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89321_track_types);
			loadService.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			loadService.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(loadService);
			showRefreshProgress();
		} else {
			// If the builder gives nothing, the existing playlist is shown again through
			// refreshList.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Priority: the activity's playlist, then the service, then SEQUENTIAL when neither exists.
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
	 * Stores the first visible row and the pixel top of its view, which is negative when that row
	 * is partly scrolled off and 0 when the list is empty. It also stores the player state name
	 * and current index when there is a playlist. refreshList reads the first two back.
	 */
	private void saveScrollPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View listView = getListView().getChildAt(0);
		int listTop = listView == null ? 0 : listView.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * This compares only the lists; it is true even while the service is paused or stopped on this
	 * playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * Stops the ticker and shows the time text, but only once the time view has been found; before
	 * that it does nothing.
	 */
	static void showTimeView(Radio89321 audioActivity) {
		if (audioActivity.progressTicker != null && audioActivity.timeCurrentView != null) {
			audioActivity.progressTicker.stop();
			audioActivity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasPhoneService() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having phone service, so ringtones are not blocked
		// then.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Share text comes from the service's now-playing text when it is not the placeholder, plus
	 * the URI if the current item shows it. Failing that, it comes from the playlist's current
	 * item. If both give nothing, it falls back to the screen's title in the listening_to format.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0
					&& !nowPlayingText.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.isUriShown()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = buildListeningText(playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return share;
	}

	/**
	 * Before the menu exists, the request is remembered and onCreateOptionsMenu applies it.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Only acts when the service plays this playlist. It shows position or "0:00" (also when the
	 * position is -1) and, while playing, posts positionUpdater one second later on the time view.
	 * It finishes by setting the buttons from the service's real playing state.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setCurrentTime(TimeFormatter.format(position));
				} else {
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						// The post needs the view; setCurrentTime above has just tried to find it.
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The playlist is published to the manager's static slot before SAVE starts, so that slot
	 * holds this list when the manager runs.
	 */
	final void savePlaylistFile() {
		Intent saveService = new Intent("com.mivorio.dev491009.app450293.Radio89321.PlaylistManager.action.SAVE", null, this,
				Radio89321_PlaylistManager.class);
		saveService.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Radio89321_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveService);
	}

	/**
	 * The seek bar is found on first use. The time resets to "0:00" even when no seek bar exists.
	 */
	static void resetSeekBar(Radio89321 audioActivity) {
		if (audioActivity.seekBar == null) {
			audioActivity.seekBar = (SeekBar) audioActivity.findViewById(R.id.seekbar);
		}
		if (audioActivity.seekBar != null) {
			audioActivity.seekBar.setProgress(0);
		}
		audioActivity.setCurrentTime("0:00");
	}

	static void stopProgressTicker(Radio89321 audioActivity) {
		if (audioActivity.progressTicker != null) {
			audioActivity.progressTicker.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The tracker is told before super, which can finish the activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play, pause and stop send the matching service action. Previous and next go through the
	 * service when it plays this list, and otherwise only move the local cursor and redraw. The
	 * indicator boxes toggle shuffle and cycle repeat, with a toast.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent startService = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play resumes from the playlist's current index, or 0 with no playlist, and
					// sends PLAYER_TYPE 3, the same value onStart binds with.
					startService.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					startService.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
					startService(startService);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent startService = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					this.startService(startService);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent startService = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(startService);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent startService = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					this.startService(startService);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) Radio89321.this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent startService = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					this.startService(startService);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) Radio89321.this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL turns shuffle off on the next tap.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode existingMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				RepeatMode newMode = null;
				String message = null;
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist the mode
				// counts as OFF, so the first tap gives ONE_TRACK.
				switch (existingMode) {
				case OFF:
					newMode = RepeatMode.ONE_TRACK;
					message = getString(R.string.repeating_current_song);
					break;
				case ONE_TRACK:
					newMode = RepeatMode.ALL_TRACKS;
					message = getString(R.string.repeating_all_songs);
					break;
				case ALL_TRACKS:
					newMode = RepeatMode.OFF;
					message = getString(R.string.repeat_is_off);
					break;
				default:
					newMode = null;
					break;
				}
				if (newMode != null) {
					setRepeatMode(newMode, message);
				}
			}
		}
	}

	/**
	 * The item id carries the adapter row and the group id picks the action. onCreateContextMenu
	 * here adds groups 1, 2, 3, 4 and 6. The row is shifted by listOffset, so with offset 0 row 2
	 * is playlist index 2.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;

		int position = item.getItemId();
		// An item id of -1 has no row, so it is passed to super untouched.
		if (position != -1) {
			int mappedPosition = listOffset + position;
			switch (item.getGroupId()) {
			case 1:
				// Each sound action checks its capability flag again; a false flag consumes the
				// item without doing anything.
				if (canSetRingtone) {
					setAsSound(mappedPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (canSetNotification) {
					setAsSound(mappedPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (canSetAlarm) {
					setAsSound(mappedPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (canShare) {
					Intent shareIntent;
					if (playlist != null) {
						AudioItem shared = playlist.getItem(mappedPosition);
						if (shared != null) {
							String shareText = buildListeningText(shared);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(mappedPosition);
					if (selected != null) {
						selected.getSource().isLiveStream();
						// Storing the item before showDialog(3) matters: onPrepareDialog reads
						// trackInfoItem to start the fetch.
						trackInfoItem = selected;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem download = playlist.getItem(mappedPosition);
					// Only cacheable, non-live items download. A connected cache is called
					// directly; otherwise an intent starts AudioCacheService. Group 11 passes true
					// with AUTOPLAY true, and group 12 passes false with AUTOPLAY false.
					if (download != null && download.isCacheable() && !download.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(download.getUri(), false, true);
						} else {
							Intent downloadIntent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", download.getUri());
							downloadIntent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem download = playlist.getItem(mappedPosition);
					if (download != null && download.isCacheable() && !download.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(download.getUri(), false, false);
						} else {
							Intent downloadIntent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", download.getUri());
							downloadIntent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs a connected cache service; there is no intent fallback.
				if (playlist != null && cacheService != null) {
					AudioItem download = playlist.getItem(mappedPosition);
					if (download != null) {
						cacheService.cancelDownload(download.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the row.
			case 14:
				playTrack(mappedPosition);
				break;
			case 15:
				playTrack(mappedPosition);
				break;
			case 16:
				// Pause and stop act only when the service plays this list and the row is valid;
				// the row index itself is not sent.
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(mappedPosition)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent startService = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					this.startService(startService);
				}
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(mappedPosition)) {
					audioService.refreshPlaylist();
					audioService.setAutoPlay(false);
					Intent startService = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(startService);
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean updated;
					// Group 18 resets the service position when the service plays this list, and
					// zeroes the cached progress for the row's URI when the cache is connected.
					// The list redraws only if either change happened.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(mappedPosition)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(mappedPosition), 0);
						}
						updated = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(mappedPosition), 0);
						updated = true;
					} else {
						updated = false;
					}
					if (updated) {
						BaseAdapter adapter = (BaseAdapter) Radio89321.this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem download = playlist.getItem(mappedPosition);
					if (download != null) {
						if (cacheService != null) {
							cacheService.deleteFile(download.getUri());
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", download.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			// An unknown group returns super's result directly and skips marking the item handled.
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the views and wires play, pause and stop to onClick. It restores state from the
	 * bundle and then gets a playlist: it requests one from the manager when the arrays are
	 * expandable, builds it directly otherwise, and only shows progress when the manager is
	 * already busy.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.audio_list);

		View musicControlsStub = findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			ViewStub stub = (ViewStub) musicControlsStub;
			stub.setLayoutResource(R.layout.radio_controls);
			// An inflated id of -1 keeps the stub's layout root without a replacement id.
			stub.setInflatedId(-1);
			View musicControlsView = stub.inflate();
			if (musicControlsView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleText = (TextView) musicControlsView.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						titleText.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// Keep the default text color.
					}
				}
			}
		}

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
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, resourceLookup.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}
		ListView list = getListView();
		// Long-pressing a row now reaches onCreateContextMenu.
		this.registerForContextMenu(list);

		View frostingBackground = findViewById(R.id.background_frosting);
		if (frostingBackground != null) {
			// ARGB 0x7F333333 is a dark gray at about half opacity.
			frostingBackground.setBackgroundColor(0x7F333333);
		}

		boolean hasTrackInfo = false;
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean(SHOWING_TRACK_INFO_KEY);
			trackInfoItem = (AudioItem) icicle.getParcelable(GETTING_TRACK_INFO_KEY);
			// Either an info fetch in progress or an open info dialog before recreation counts as
			// track info in use.
			hasTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackTitle = icicle.getString(TRACK_INFO_TITLE_KEY);
			trackAlbum = icicle.getString(TRACK_INFO_ALBUM_KEY);
			trackArtist = icicle.getString(TRACK_INFO_ARTIST_KEY);
			trackYear = icicle.getString(TRACK_INFO_YEAR_KEY);
			trackShoutcast = icicle.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackDescription = icicle.getString(TRACK_INFO_DESCRIPTION_KEY);
			scrollY = icicle.getInt(TRACK_INFO_SCROLL_KEY, 0);

			statusText = icicle.getString(STATUS_TEXT_KEY);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = icicle.getBoolean(PROGRESS_ACTION_READY_KEY);
			needRefreshAction = icicle.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = icicle.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		}

		pendingStart = false;

		// When the manager is idle, an expandable list is requested with max age 0 if track info
		// was in use and one day otherwise. A plain list is built from the four arrays and shown
		// at once.
		if (!Radio89321_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio89321_track_types, R.array.Radio89321_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long checkInterval;
				if (showingTrackInfo || hasTrackInfo) {
					// Reload right away when the track info was in use before a config change.
					checkInterval = 0L;
				} else {
					checkInterval = ONE_DAY_MILLIS;
				}
				requestPlaylist(checkInterval);
			} else {
				playlist = new PlaylistBuilder(this).setName(CACHE_KEY).setTracks(this, R.array.Radio89321_track_files, R.array.Radio89321_track_titles,
						R.array.Radio89321_track_descriptions, R.array.Radio89321_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
				refreshList(list);
			}
		} else {
			// With the manager busy, a fresh launch recomputes expandability, while a recreation
			// keeps the bundle's values. The spinner shows only for an expand, not for a load.
			if (icicle == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio89321_track_types, R.array.Radio89321_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio89321_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ActivityInitializer.initialize(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Each item's id is the raw adapter row, and onContextItemSelected adds listOffset back. The
	 * track info item appears only for a non-null item, and the ringtone item also needs phone
	 * service. An invalid row adds nothing.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = (info.position + listOffset);
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (canSetRingtone && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (canSetNotification) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarm) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (canShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs: 0 comes from DialogFactory, 2 is the track info box, and 3 is the
	 * indeterminate progress shown while info loads. They are created once, so onPrepareDialog
	 * refills them on each show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			// trackInfoView is kept because onPrepareDialog fills it and onSaveInstanceState reads
			// its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new RadioDialogClickListener(this)).setOnCancelListener(new RadioDialogCancelListener(this))
					.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new RadioTaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// showShareAction starts false, so the share item is removed unless that field changes.
		if (showShareAction) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) share.getActionProvider();
				shareActionProvider.a("share_history.xml");
				shareActionProvider.a(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);

		// A spinner requested before the menu existed is shown now that refreshItem is set.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return (super.onCreateOptionsMenu(menu));
	}

	/**
	 * Cancels any info fetch and drops references to the item, the service and the frosting images
	 * once the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		final int index = listOffset + position;
		// A negative index, possible only with a negative offset, is ignored.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Actions fall through a chain: this switch, then ActionBarHelper, then super. The shuffle
	 * items change the mode but leave handled false, so they still reach the later handlers. The
	 * repeat items count as handled only with a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent startService = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				this.startService(startService);
			}
			handled = true;
			break;
		case R.id.refresh:
			saveScrollPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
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
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return (handled);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// The scroll position is saved on every pause, so refreshList can restore it after
		// recreation.
		saveScrollPosition();
		retainingConfig = false;
	}

	/**
	 * Dialog 2 is filled from the track fields only while showingTrackInfo is set. Dialog 3 starts
	 * the fetch that matches the item: a remote task for live streams, an asset task for bundled
	 * files and a stream task otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// A missing title shows the track_has_no_title text instead of an empty line.
					if (trackTitle != null && trackTitle.length() > 0) {
						titleText.setText(trackTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistsHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistsLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistsText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0) {
					if (artistsHeading != null) {
						artistsHeading.setVisibility(View.VISIBLE);
					}
					if (artistsLine != null) {
						artistsLine.setVisibility(View.VISIBLE);
					}
					if (artistsText != null) {
						artistsText.setText(trackArtist);
						artistsText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistsHeading != null) {
						artistsHeading.setVisibility(View.GONE);
					}
					if (artistsLine != null) {
						artistsLine.setVisibility(View.GONE);
					}
					if (artistsText != null) {
						artistsText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackAlbum);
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
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackYear);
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
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackShoutcast);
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
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posting defers the scroll to the next pass of the UI thread, after
							// the text just set is in place.
							scroller.post(new RadioScrollToRunnable(this, scroller));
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
		} else if (id == 3) {
			AudioItem needInfo = trackInfoItem;
			if (needInfo != null) {
				if (needInfo.getSource().isLiveStream()) {
					trackInfoItem = needInfo;
					RemoteTrackInfoCallback callback = new RemoteTrackInfoCallback(this, needInfo);
					RemoteInfoTask trackInfo = new RemoteInfoTask(callback);
					trackInfoTask = trackInfo;
					trackInfo.execute(needInfo.getUri());
				} else {
					trackInfoItem = needInfo;
					RadioTrackInfoCallback callback = new RadioTrackInfoCallback(this, needInfo);
					if (needInfo.isAsset()) {
						AssetInfoTask assetTrackInfo = new AssetInfoTask(callback);
						trackInfoTask = assetTrackInfo;
						try {
							String path = needInfo.getUri();
							AssetManager assets = Radio89321.this.getAssets();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							String assetPath;
							// An empty or missing folder uses the URI as the asset path; otherwise
							// they are joined, so folder "tracks" and URI "a.mp3" give
							// "tracks/a.mp3".
							if (folder == null || "".equals(folder)) {
								assetPath = path;
							} else {
								assetPath = folder + "/" + path;
							}
							AssetFileDescriptor afd = assets.openFd(assetPath);
							assetTrackInfo.execute(afd);
						} catch (IOException ex) {
							ex.printStackTrace();
							// When the asset cannot be opened, the task and item are cleared so no
							// stale fetch is saved, and an updater is posted for the item.
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new RadioTrackInfoUpdater(this, needInfo));
							}
						}
					} else {
						StreamLoadTask streamTrackInfo = new StreamLoadTask(callback);
						trackInfoTask = streamTrackInfo;
						streamTrackInfo.execute(needInfo.getUri());
					}
				}
			} else {
				// Showing dialog 3 with no item posts an error toast instead of starting a task.
				if (handler != null) {
					handler.post(new RadioTrackInfoErrorToast(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists re-check the manager. An EXPANDED status expands again, SAVED
		// reloads with a one-day max age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio89321_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylist(ONE_DAY_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The list state is held until onResume applies it once and clears it.
		listState = state.getParcelable(LIST_STATE_KEY);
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

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause clears it again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable(LIST_STATE_KEY, listState);
		if (trackInfoItem != null) {
			bundle.putParcelable(GETTING_TRACK_INFO_KEY, trackInfoItem);
		}
		bundle.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		// The dialog's scroll position is read only while it is showing; otherwise the previous
		// scrollY is not re-saved.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				scrollY = scrollView.getScrollY();
				bundle.putInt(TRACK_INFO_SCROLL_KEY, scrollY);
			}
		}
		bundle.putString(TRACK_INFO_TITLE_KEY, trackTitle);
		bundle.putString(TRACK_INFO_ALBUM_KEY, trackAlbum);
		bundle.putString(TRACK_INFO_ARTIST_KEY, trackArtist);
		bundle.putString(TRACK_INFO_YEAR_KEY, trackYear);
		bundle.putString(TRACK_INFO_SHOUTCAST_KEY, trackShoutcast);
		bundle.putString(TRACK_INFO_DESCRIPTION_KEY, trackDescription);

		bundle.putBoolean(PROGRESS_ACTION_READY_KEY, progressWhenReady);
		bundle.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
		bundle.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
		bundle.putString(STATUS_TEXT_KEY, statusText);
	}

	/**
	 * Binds the audio service and registers the three receivers, each only when not already done,
	 * then refreshes the playback views. onStop reverses every step.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayMode(this);

		// The binding flag keeps a second bind from starting while the first is still pending.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent bindService = new Intent("com.mivorio.dev491009.app450293.audio.action.START", null, this, AudioService.class);
			bindService.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
			bindService(bindService, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
			// Only broadcasts marked with the default category reach these receivers.
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Radio89321$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio89321$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.Radio89321.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev491009.app450293.Radio89321.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev491009.app450293.Radio89321.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev491009.app450293.Radio89321.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev491009.app450293.Radio89321.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Radio89321$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved only when the manager is neither saving nor expanding, so this
		// save does not overlap one already in progress.
		if (playlistExpandable && !Radio89321_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Only a completed bind is undone here.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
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
		// Cached views are dropped so they are looked up again after a restart, and any refresh
		// spinner is cleared.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
