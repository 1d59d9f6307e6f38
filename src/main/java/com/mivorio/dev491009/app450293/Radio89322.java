/*
 * Activity that lists one radio playlist and drives playback through AudioService, mostly by
 * starting the service with intents carrying its play, pause, stop, previous and next actions. The
 * playlist is either built directly from resource arrays or loaded, expanded and saved by
 * Radio89322_PlaylistManager, whose results arrive as broadcasts to PlaylistManagerReceiver.
 * onStart binds AudioService and registers the three receivers, and onStop saves, unbinds and
 * unregisters them. The receivers update the UI through package-visible fields such as playlist,
 * seekBar, currentTimeView, timeUpdater and statusText. isPlayingPlaylist() decides whether the
 * service is playing this activity's playlist, which settles whether service broadcasts and
 * prev/next go to the service. Track info is fetched while progress dialog 3 is shown and is
 * displayed in dialog 2.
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

public class Radio89322 extends SherlockListActivity implements View.OnClickListener  {
	private static boolean enabled = true;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	TextView currentTimeView;
	SeekBar seekBar;
	/**
	 * -1 means the theme is not resolved yet; onCreate asks ActionBarHelper only in that case.
	 */
	int themeIndex = -1;
	/**
	 * Static, so one lookup helper is shared by every instance; onCreate uses it to find the
	 * "button_grid" resource id.
	 */
	private static ResourceLookup buttonGridResolver = new ResourceLookup();
	/**
	 * True while the track info dialog is up; it is saved across recreation, decides whether
	 * onPrepareDialog fills dialog 2, and makes onCreate request the playlist with a zero age
	 * limit.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * The playlist this activity shows. PlaylistManagerReceiver replaces it after a load or
	 * expand, and isPlayingPlaylist compares it with the service's playlist through matches.
	 */
	Playlist playlist;
	TrackInfoTask listTask;

	private final static String KEY_PREFERENCE_FILENAME = "com.mivorio.dev491009.app450293.AudioActivity";
	/**
	 * Added to list positions to get playlist indices in onListItemClick, onCreateContextMenu and
	 * onContextItemSelected; at its default of 0 the two are equal.
	 */
	private int listOffset;
	private PlayerType sourceType = PlayerType.STREAM;
	private boolean retainingConfiguration;
	/**
	 * List scroll state held from onRestoreInstanceState until onResume applies it once and clears
	 * it.
	 */
	private Parcelable savedListState;
	private TextView statusTextView;
	/**
	 * One reused toast, so quick successive shuffle or repeat messages replace each other instead
	 * of queueing.
	 */
	private Toast statusToast = null;
	/**
	 * Null until a service connection supplies it and again after onDestroy, so playback paths
	 * test it before use.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Set when bindService is called and cleared by onStop; together with serviceBound it stops
	 * onStart from binding twice while a bind is pending.
	 */
	private boolean bindRequested = false;
	/**
	 * These flags decide which entries onCreateContextMenu offers and which ones
	 * onContextItemSelected acts on; the ringtone entry also needs telephony.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareMenuEnabled = false;
	boolean expandOnStart = false;
	/**
	 * The last text given to setTrackTitle, kept even when no title view exists. It is saved in
	 * instance state, and the service receiver compares it with no_track before blanking the
	 * title.
	 */
	String statusText;
	private Radio89322$PlaylistManagerReceiver playlistManagerReceiver;
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	/**
	 * True when the resource arrays describe a playlist that must be expanded through the manager;
	 * it drives the load in onCreate, the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The task loading info for dialog 3; onPrepareDialog sets it, and onDestroy cancels it.
	 */
	TrackInfoTask trackInfoLoaderTask;
	int trackInfoScrollY;
	private RadioStationSyncTask loadTrackInfoTask;
	private Radio89322$AudioServiceReceiver audioServiceReceiver;
	/**
	 * When true, the next refreshListAdapter call with a bound service may start track 0 and then
	 * clears the flag.
	 */
	boolean needsSelectionRestore;
	private Radio89322$SetRingtoneReceiver setRingtoneReceiver;
	private ServiceConnection cacheServiceConnection = new RadioCacheServiceConnection(this);
	boolean cacheBound;
	AudioCacheService audioCacheService;
	/**
	 * The item whose info dialog 3 is loading; it is parcelled into instance state and read by
	 * onPrepareDialog.
	 */
	AudioItem pendingTrackInfoItem;
	private ServiceConnection audioServiceConnection = new RadioPlayerServiceConnection(this);
	String trackInfoTitle;
	private MenuItem refreshMenuItem;
	/**
	 * Means a spinner is owed: it is set when a refresh starts before the refresh menu item
	 * exists, and cleared once the spinner is shown or hidden.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean refreshActionNeeded;
	/**
	 * Started only when playback is paused, and stopped by the service receiver on other state
	 * changes.
	 */
	ProgressTicker timeUpdater = new ProgressTicker(new RadioBlinkRunnable(this));
	/**
	 * Posted on currentTimeView one second after updatePlaybackUi runs while the service is
	 * playing.
	 */
	Runnable positionUpdater = new RadioProgressRunnable(this);
	
	/**
	 * Builds a "listening to" line for one item. The title comes first, then the non-empty fields
	 * among artist, album and year in parentheses, then the URI when the item shows it. For
	 * example, title "Song", artist "A", no album and year "1999" give "Song (A, 1999)". A missing
	 * title falls back to the URI, and a null item gives an empty name. The name is always passed
	 * through the listening_to format string.
	 */
	private String buildTrackLabel(AudioItem item) {
		String trackName = "";
		if (item != null) {
			trackName = item.getTitle();
			if (trackName != null && trackName.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The parenthesis is added only when at least one of the three fields is
				// non-empty, so a bare title stays without "()".
				if (hasArtist || hasAlbum || hasYear) {
					trackName = trackName + " (";
					if (hasArtist) {
						trackName += artist;
						if (hasAlbum) {
							trackName += ", " + album;
						}
						if (hasYear) {
							trackName += ", " + year;
						}
					}
					else if (hasAlbum) {
						trackName += album;
						if (hasYear) {
							trackName += ", " + year;
						}
					}
					else if (hasYear) {
						trackName += year;
					}
					trackName = trackName + ")";
				}
				if (item.isUriShown()) {
					if (trackName.length() > 0) {
						trackName = trackName + " ";
					}
					trackName = trackName + item.getUri();
				}
			} // title is valid
			else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					trackName = item.getUri();
				}
				else {
					trackName = "";
				}
			}
		} // item is valid
		String message = getString(R.string.listening_to, trackName);
		return message;
	}
	
	/**
	 * The type must be one of the three RingtoneManager types; the live-stream and no-storage
	 * messages call getSoundTypeName, which throws for any other value. On success the work is
	 * handed to SetRingtoneService, whose result comes back as a broadcast to SetRingtoneReceiver.
	 */
	private void setAsSound(int position, int type) {
		String state = Environment.getExternalStorageState();
		// External storage must be mounted before a track can be set as a sound.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams are refused because they cannot be set as a sound.
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), 
								Toast.LENGTH_LONG).show();
					}
					else {
						// A ringtone needs a phone; notification and alarm sounds are allowed on
						// any device.
						boolean allowed = hasTelephony() || type != RingtoneManager.TYPE_RINGTONE;
						if (allowed) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
						else {
							Toast.makeText(Radio89322.this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				else {
					Toast.makeText(this, 
							R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
					
				}
			}
			else {
				Toast.makeText(this, 
						R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			}
		}
		else {
			// external storage not available
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), 
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved JSON playlist, passing the age limit. The answer comes
	 * back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to PlaylistManagerReceiver, and
	 * PLAYLIST_NOT_LOADED makes the activity expand the playlist instead.
	 */
	private void loadPlaylistIfStale(long maxAgeMilliseconds) {
		Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89322.PlaylistManager.action.LOAD", null,
				this, Radio89322_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89322_playlist.json");
		intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}
	
	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, so the same adapter
	 * instance stays bound to the list.
	 */
	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89322));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll position that savePlaybackPosition stored as listIndex and
			// listTop, which default to 0 and 0, the top of the list.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex , listTop);
			}
			// This one-shot restore starts track 0 only when the service is idle, or when it is
			// paused on a different playlist; a service playing, or paused on this same playlist,
			// is left alone.
			if (this.needsSelectionRestore && this.playlist != null && this.audioService != null) {
				boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
				if (this.audioService.isIdle() || (this.audioService.isPaused() && !samePlaylist)) {
					this.playTrackAt(0);
				}
				this.needsSelectionRestore = false;
			}
		} // listView is valid
	}
	
	/**
	 * Reconciles a newly obtained playlist with the one AudioService holds before handing it over.
	 * If the service holds a different playlist that does not match the new one, the method
	 * returns without touching the service. If the service has no playlist, the new one is passed
	 * on directly. With a null playlist or no service, nothing happens.
	 */
	static void syncWithPlaylist(Radio89322 activity, Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// The callers in PlaylistManagerReceiver assign activity.playlist before calling,
				// so in that path this identity test and the match test below concern the same new
				// playlist.
				if (!servicePlaylist.isIdenticalTo(activity.playlist)) {
					// it isn't the one the service has. make sure
					// they match
					if (servicePlaylist.matches(playlist)) {
						// it's the same as the new one we were given
						// apply the current index of the service's playlist
						// to the new one
						int currentIndex = servicePlaylist.getCurrentIndex();
						AudioItem currentItem = null;
						// The service's index is trusted only if the item at that index is the
						// item the service is actually playing. For example, if index 4 holds X
						// but the service plays Y, Y is searched for in the new playlist, by item
						// first and then by URI.
						boolean sameAsCurrentTrack = currentIndex != -1;
						if (sameAsCurrentTrack) {
							AudioItem item1 = servicePlaylist.getItem(currentIndex);
							AudioItem item2 = activity.audioService.getCurrentItem();
							sameAsCurrentTrack = AudioItem.isSameItem(item1, item2);
						}
						if (!sameAsCurrentTrack) {
							currentItem = activity.audioService.getCurrentItem();
							currentIndex = -1;
							if (currentItem != null) {
								// current track is not empty, find it in new playlist
								currentIndex = playlist.indexOf(currentItem);
								if (currentIndex == -1) {
									// not found, look for a track with the same uri
									currentIndex =  playlist.indexOfUri(currentItem.getUri());
								}
							}
						}
						// isValidIndex rejects -1 and out-of-range values, so a track that cannot be
						// found leaves the new playlist's index unchanged.
						if (playlist.isValidIndex(currentIndex)) {
							playlist.setCurrentIndex(currentIndex);
						}
					}
					else {
						// the service's playlist is not the old one or the new one
						return;
					}
				}
				// The new playlist takes the service's current state, so the list can show which
				// row is playing or paused.
				playlist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refreshPlaylist();
		}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, because the two
	 * may be different objects. It then persists the mode under PLAYLIST_MODE in the shared
	 * preferences file and shows the message when it is non-empty.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences preferences = getSharedPreferences(
				KEY_PREFERENCE_FILENAME, 
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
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
	 * Sets the mode on the service and the activity playlist, persists it under REPEAT_MODE and
	 * shows the message when it is non-empty; a null message keeps it silent, as the menu callers
	 * use.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences preferences = getSharedPreferences(
				KEY_PREFERENCE_FILENAME, 
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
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
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
	
	/**
	 * Exactly one of play and pause ends up visible. Pause shows only when the caller reports
	 * playing and the service is playing this activity's playlist, so playback of another playlist
	 * still shows the play button.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = isPlaying && isPlayingPlaylist();
		// The buttons are looked up lazily because this can be called before onCreate has cached
		// them.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// true when the cache service has a local file for the given uri
	boolean isCachedFile(String uri) {
		// The short-circuit order means getLocalPath is called only with a bound cache service and
		// a non-empty URI.
		return this.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(this.audioCacheService.getLocalPath(uri)).exists();
	}
	
	/**
	 * The list adapter must already be set, since the item is read from it. The playlist is handed
	 * to the service with autoplay off, and then a play intent carrying the index starts the
	 * track.
	 */
	void playTrackAt(int position) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)this.getListAdapter().getItem(position);
		if (item != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refreshPlaylist();
			this.audioService.setAutoPlay(false);
			Intent intent = new Intent(
					this.audioService.getPlayAction(), 
					null, 
					Radio89322.this, 
					this.audioService.getClass());
			intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", position);
			this.startService(intent);
			// Clearing the cached title view makes the next updatePlaybackUi reload the
			// now-playing text, because it sets the title only when this reference is null.
			this.trackTitleView = null;
			// With no bound service, binding is requested and the UI update waits; otherwise the
			// UI is refreshed at once.
			if (!this.serviceBound) {
				this.bindRequested = true;
				this.bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
			}
			else {
				this.updatePlaybackUi();
			}
		}
	}

	void setTimeText(String text) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(text);
		}
	}

	/**
	 * Throws IllegalArgumentException for anything other than the ringtone, notification or alarm
	 * types.
	 */
	private String getSoundTypeName(int type) {
		String soundName;
		switch(type) {
			case RingtoneManager.TYPE_RINGTONE:
				soundName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				soundName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				soundName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return soundName;
	}

	void setTrackTitle(String title) {
		// statusText is recorded even when the view is missing, so saved state and the receivers
		// still see the latest title.
		this.statusText = title;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}
	}

	/**
	 * Publishes a named playlist with no tracks as the manager's current playlist, and asks the
	 * manager to fill it from the four resource arrays and save the result to the JSON file. The
	 * spinner it starts is ended when PLAYLIST_EXPANDED or ERROR_EXPANDING reaches
	 * PlaylistManagerReceiver.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev491009.app450293.Radio89322.PlaylistManager.action.EXPAND", 
				null, 
				this.getApplicationContext(), 
				Radio89322_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
			.setName("Radio89322/radio_playlist_450293_491009_89322")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(this.getClass().getName())
			.build();
		if (playlist != null) {
			Radio89322_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra(
					"com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Radio89322_track_files);
			intent.putExtra(
					"com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Radio89322_track_titles);
			intent.putExtra(
					"com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Radio89322_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Radio89322_track_types);
			intent.putExtra(
					"com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
					"Radio89322_playlist.json");
			intent.putExtra(
					"com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					true);
			startService(intent);
			this.showRefreshProgress();
		}
		else {
			Toast.makeText(
					this, 
					R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			// If no playlist could be built, the list is rebound to whatever playlist the activity
			// already has.
			this.refreshListAdapter(this.getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			// The mode is taken from the activity's playlist first, then from the service, and is
			// SEQUENTIAL when neither exists.
			if (this.playlist != null) {
				playlistMode = this.playlist.getPlaylistMode();
			}
			else if (this.audioService != null) {
				playlistMode = this.audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset so refreshListAdapter can restore the same
	 * scroll position. For example, row 7 scrolled up by 20 pixels gives listIndex 7 and listTop
	 * -20. The playlist's player state and current track are stored when a playlist exists.
	 */
	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor edit = preferences.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				if (this.playlist != null) {
					edit.putString("playerState", this.playlist.getPlayerState().name());
					edit.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and its playlist matches this activity's playlist.
	 */
	final boolean isPlayingPlaylist() {
		return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// A null TelephonyManager counts as having telephony, so a ringtone is then allowed.
		boolean hasTelephony = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasTelephony;
	}

	/**
	 * The share text is chosen in order. It is first the service's now-playing text, unless that
	 * reads no_track, plus the URI when shown. Next comes the label of the activity playlist's
	 * current item. Last is a line naming the action bar title.
	 */
	private Intent buildShareIntent() {
		String shareMessage = "";
		if (this.audioService != null && this.audioService.hasCurrentTrack()) {
			String trackName = this.audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 && !trackName.equals(this.getString(R.string.no_track))) {
				shareMessage = this.getString(R.string.listening_to, trackName);
			}
			AudioItem item = this.audioService.getCurrentItem();
			if (item != null && item.isUriShown()) {
				if (shareMessage.length() > 0) {
					shareMessage += " ";
				}
				shareMessage += item.getUri();
			}
		}
		else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			shareMessage = this.buildTrackLabel(this.playlist.getCurrentItem());
		}
		if (shareMessage.length() == 0) {
			shareMessage = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		return shareIntent;
	}

	/**
	 * If the refresh menu item exists, the spinner replaces it now; otherwise refreshInProgress
	 * records the debt for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshInProgress = false;
		}
		else {
			this.refreshInProgress = true;
		}
	}

	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		this.refreshInProgress = false;
	}

	/**
	 * Runs only when the service is playing this activity's playlist. The title is set only when
	 * the cached title view is null, a position of -1 shows "0:00", and while playing the position
	 * updater is posted one second ahead.
	 */
	final void updatePlaybackUi() {
		if (this.audioService != null && this.isPlayingPlaylist()) {
			if (this.audioService.hasCurrentTrack()) {
				if (this.trackTitleView == null) {
					this.setTrackTitle(this.audioService.getNowPlayingText());
				}
				int position = this.audioService.getPosition();
				if (position != -1) {
					this.setTimeText(TimeFormatter.format(position));
				}
				else {
					this.setTimeText("0:00");
				}
				if (this.audioService.isPlaying()) {
					if (this.currentTimeView != null) {
						final int delay = 1 * 1000;
						this.currentTimeView.postDelayed(this.positionUpdater, delay);
					}
				}
			}
			else {
				this.setTimeText("0:00");
			}
			this.updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}
	
	/**
	 * The manager reads the playlist from its static current slot, so that slot is set before the
	 * SAVE intent is sent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev491009.app450293.Radio89322.PlaylistManager.action.SAVE", 
				null, 
				this, 
				Radio89322_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89322_playlist.json");
		Radio89322_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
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

	@Override
	public void onClick(View view) {
		// Play hands the current playlist to the service and starts it at the playlist's current
		// index, or at 0 when there is no playlist.
		if (view != null) {
			final int buttonId = view.getId();
			if (buttonId == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.refreshPlaylist();
					Intent intent = new Intent(
							this.audioService.getPlayAction(), 
							null, 
							Radio89322.this, 
							this.audioService.getClass());
					int index = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", index);
					intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
					this.startService(intent);
				}
			}
			else if (buttonId == R.id.pause) {
				if (this.audioService != null) {
					Intent intent = new Intent(
							this.audioService.getPauseAction(), 
							null, 
							Radio89322.this, 
							this.audioService.getClass());
					this.startService(intent);
				}
			}
			else if (buttonId == R.id.stop) {
				if (this.audioService != null) {
					Intent intent = new Intent(
							this.audioService.getStopAction(), 
							null, 
							Radio89322.this, 
							this.audioService.getClass());
					this.startService(intent);
				}
			}
			else if (buttonId == R.id.prev) {
				// When the service is playing this playlist, the service moves to the previous
				// track. Otherwise only the playlist's index moves and the list is redrawn so the
				// marked row changes.
				if (this.isPlayingPlaylist()) {
					Intent intent = new Intent(
							this.audioService.getPreviousAction(), 
							null, 
							Radio89322.this, 
							this.audioService.getClass());
					this.startService(intent);
				}
				else if (this.playlist != null) {
					this.playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, 
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
				}
			}
			else if (buttonId == R.id.next) {
				if (this.isPlayingPlaylist()) {
					Intent intent = new Intent(
							this.audioService.getNextAction(), 
							null, 
							Radio89322.this, 
							this.audioService.getClass());
					this.startService(intent);
				}
				else if (this.playlist != null) {
					this.playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, 
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
				}
			}
			else if (buttonId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				}
				else {
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (buttonId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the
				// cycle always starts from OFF.
				RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch(repeatMode) {
					case OFF:
						this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
						break;
					default:
						break;
				} // repeatMode
			} // indicator_repeat_box
		} // view is valid
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the list position set in onCreateContextMenu, so listOffset is added to
		// get the playlist index. The group id picks the action. Every handled group returns true,
		// even when its guard skipped the work.
		int index = item.getItemId();
		if (index != -1) {
			index += this.listOffset;
			switch (item.getGroupId()) {
				case 1:
					if (this.ringtoneAllowed) {
						this.setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (this.notificationAllowed) {
						this.setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (this.alarmAllowed) {
						this.setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					// Shares a single row's label. Errors for a missing playlist or item are shown
					// as toasts and leave intent null, so no activity starts.
					if (this.shareAllowed) {
						Intent intent = null;
						if (this.playlist != null) {
							AudioItem audioItem = this.playlist.getItem(index);
							if (audioItem != null) {
								String shareMessage = this.buildTrackLabel(audioItem);
								if (shareMessage.length() == 0) {
									shareMessage = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
							} // item is valid
							else {
								Toast.makeText(
										this, 
										R.string.error_could_not_get_selected_item, 
										Toast.LENGTH_LONG).show();
							}
						} // playlist is valid
						else {
							Toast.makeText(
									this, 
									R.string.error_no_playlist, 
									Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							this.startActivity(intent);
						}
					}
					break;
				case 6:
					{
						if (this.playlist != null) {
							final AudioItem item2 = this.playlist.getItem(index);
							if (item2 != null) {
								item2.getSource().isLiveStream();
								// Dialog 3's onPrepareDialog reads this item and starts the loader
								// for it.
								this.pendingTrackInfoItem = item2;
								// dialog that loads the track info
								this.showDialog(3);
							}
						} // playlist is valid
					}
					break;
				case 11:
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null) {
							// Only cacheable items that are not live streams are downloaded. A
							// bound cache service is called directly; otherwise the same request
							// goes to AudioCacheService as an intent, here with autoplay on.
							if (audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
								if (this.audioCacheService != null) {
									this.audioCacheService.startDownload(audioItem.getUri(), false, true);
								}
								else {
									Intent intent =  new Intent(
											"com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", 
											null, 
											this.getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
									this.startService(intent);
								}
							}
						}
					} // playlist is valid
					break;
				case 12:
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null) {
							// The same as the previous group, but with autoplay off.
							if (audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
								if (this.audioCacheService != null) {
									this.audioCacheService.startDownload(audioItem.getUri(), false, false);
								}
								else {
									Intent intent =  new Intent(
											"com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", 
											null, 
											this.getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
									this.startService(intent);
								}
							}
						}
					} // playlist is valid
					break;
				case 13:
					if (this.playlist != null) {
						// A download is cancelled only through a bound cache service; there is no
						// intent fallback.
						if (this.audioCacheService != null) {
							AudioItem audioItem = this.playlist.getItem(index);
							if (audioItem != null) {
								this.audioCacheService.cancelDownload(audioItem.getUri());
							}
						}
					}
					break;
				case 14:
					this.playTrackAt(index);
					break;
				case 15:
					this.playTrackAt(index);
					break;
				case 16:
					// Pause and stop apply only when the service is playing this playlist and the
					// index is valid.
					if (this.audioService != null && 
							this.playlist != null && 
							this.playlist.matches(this.audioService.getPlaylist()) && 
							this.playlist.isValidIndex(index)) {
						this.audioService.refreshPlaylist();
						this.audioService.setAutoPlay(false);
						Intent intent = new Intent(
								this.audioService.getPauseAction(), 
								null, 
								Radio89322.this, 
								this.audioService.getClass());
						this.startService(intent);
					} // audio service is running
					break;
				case 17:
					if (this.audioService != null && 
							this.playlist != null && 
							this.playlist.matches(this.audioService.getPlaylist()) && 
							this.playlist.isValidIndex(index)) {
						this.audioService.refreshPlaylist();
						this.audioService.setAutoPlay(false);
						Intent intent = new Intent(
								this.audioService.getStopAction(), 
								null, 
								Radio89322.this, 
								this.audioService.getClass());
						this.startService(intent);
					} // audio service is running
					break;
				case 18:
					if (this.audioService != null && this.playlist != null) {
						boolean changed = false;
						// Resets the saved position. If the service is playing this playlist, its
						// position and the cached progress are both reset; otherwise only the
						// cache service's progress is. The list is redrawn only when something
						// changed.
						if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isValidIndex(index)) {
							this.audioService.refreshPlaylist();
							this.audioService.setAutoPlay(false);
							this.audioService.resetPosition();
							if (this.audioCacheService != null) {
								this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
							}
							changed = true;
						}
						else if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
							changed = true;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null) {
							// A bound cache service deletes the file directly; otherwise a DELETE
							// intent asks AudioCacheService to do it.
							if (this.audioCacheService != null) {
								this.audioCacheService.deleteFile(audioItem.getUri());
							}
							else {
								Intent intent =  new Intent(
										"com.mivorio.dev491009.app450293.AudioCache.action.DELETE", 
										null, 
										this.getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					} // playlist is valid
					break;
				default:
					return super.onContextItemSelected(item);
			} // switch on group id
			return true;
		}
		else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here: the controls stub must be inflated before the play, pause and stop
		// buttons can be found and given this activity as their click listener.
		setContentView(com.mivorio.dev491009.app450293.R.layout.audio_list);
		
		final ViewStub playerControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (playerControlsStub != null) {
			playerControlsStub.setLayoutResource(R.layout.radio_controls);
			// With NO_ID the inflated root keeps the id from its own layout.
			playerControlsStub.setInflatedId(ViewStub.NO_ID);
			View playerControlsView = playerControlsStub.inflate();
			if (playerControlsView != null) {
				TextView nowPlayingText = (TextView)playerControlsView.findViewById(R.id.track_title);
				if (nowPlayingText != null) {
					try {
						nowPlayingText.setTextColor(
								Color.parseColor("#bebebe"));
					}
					catch(IllegalArgumentException e) {
						// no action
					}
				}
			} // playerControlsView is valid
			else {
				playerControlsStub.setVisibility(View.GONE);
			}
		} // playerControlsStub is valid
		
		if (this.playButton == null) {
			this.playButton = (ImageButton)findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		if (this.stopButton == null) {
			this.stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}

		if (this.themeIndex == -1) {
			this.themeIndex = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					Radio89322.buttonGridResolver.getResourceId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeIndex);
		}
		
		ListView listView = this.getListView();
		this.registerForContextMenu(listView);

		View frostingView = this.findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}

		// The restored keys mirror those written in onSaveInstanceState; a restored title is shown
		// at once.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}
			this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} // savedInstanceState is valid
		this.needsSelectionRestore = false;
		// While the manager is already loading or expanding, no new request is sent; its broadcast
		// will deliver the playlist.
		if (!Radio89322_PlaylistManager.isLoadingOrExpanding(this)) {
			// playlist is not being loaded or expanded, check to see if it needs to be
			this.playlistExpandable = Playlist.isExpandable(
					this, 
					R.array.Radio89322_track_types, 
					R.array.Radio89322_track_files);
			if (this.playlistExpandable) {
				this.refreshActionNeeded = true;
				// The age limit is 86,400,000 ms, one day, and is 0 when a track-info dialog was
				// active before recreation.
				long maxAge = 1 * 24 * 60 * 60 * 1000;
				if (this.showingTrackInfo || pendingTrackInfoItem != null) {
					maxAge = 0;
				}
				this.loadPlaylistIfStale(maxAge);
			}
			else {
				// A playlist that needs no expansion is built straight from the resource arrays
				// and bound to the list right away.
				this.playlist = new PlaylistBuilder(this)
					.setName("Radio89322/radio_playlist_450293_491009_89322")
					.setTracks(
							this, 
							R.array.Radio89322_track_files,
							R.array.Radio89322_track_titles,
							R.array.Radio89322_track_descriptions,
							R.array.Radio89322_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(this.getClass().getName())
					.build();
				this.refreshListAdapter(listView);
			}
		}
		else {
			// playlistExpandable is recomputed here only without saved state; with saved state the
			// restored value stands.
			if (savedInstanceState == null) {
				// when no instance state was saved, playlistExpandable will be false
				// if the playlist is being expanded or loaded, so fix that up now
				this.refreshActionNeeded = this.playlistExpandable = Playlist.isExpandable(
						this, 
						R.array.Radio89322_track_types, 
						R.array.Radio89322_track_files);
			} // savedInstanceState == null
			if (Radio89322_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		}
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ActivityInitializer.initialize(this);
		// The current display rotation is recorded in lastRotation.
		final WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) { 
			lastRotation = display.getRotation();
		}
	} // onCreate

	@Override
	public void onCreateContextMenu(
			ContextMenu menu,
			View view, 
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The menu item ids below carry the raw list position; onContextItemSelected adds
		// listOffset again to reach the playlist index.
		int index = info.position + this.listOffset;
		if (this.playlist != null) {
			if (this.playlist.isValidIndex(index)) {
				AudioItem item = this.playlist.getItem(index);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry is offered only when it is allowed and the device has
				// telephony.
				if (ringtoneAllowed && this.hasTelephony()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (this.notificationAllowed) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (this.alarmAllowed) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (this.shareAllowed) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = com.mivorio.dev491009.app450293.DialogFactory.create(this);
				break;
			case 2: // track info
				// The inflated view is kept so onPrepareDialog can fill it each time the dialog is
				// shown.
				this.trackInfoView = LayoutInflater.from(this).inflate(
						com.mivorio.dev491009.app450293.R.layout.audio_track_info, 
						null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(com.mivorio.dev491009.app450293.R.string.track_info_dialog_title)
					.setView(this.trackInfoView)
					.setPositiveButton(android.R.string.ok, new RadioStationClickListener(this))
					.setOnCancelListener(new RadioStationCancelListener(this))
					.create();
				break;
			case 3: // loading track info
				{
					// This dialog only shows progress; onPrepareDialog starts the task that loads
					// the info.
					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(this.getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
					progressDialog.setOnCancelListener(new RadioStationTaskCancelListener(this));
					dialog = progressDialog;
				}
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = this.getSupportMenuInflater();
		menuInflater.inflate(com.mivorio.dev491009.app450293.R.menu.radio_list_options_menu, menu);
		// The share item is kept only when shareMenuEnabled is set and is removed otherwise.
		if (this.shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(com.mivorio.dev491009.app450293.R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareActionProvider.a("share_history.xml");
				shareActionProvider.a(this.buildShareIntent());
			}
		}
		else {
			menu.removeItem(com.mivorio.dev491009.app450293.R.id.share);
		}
		menuInflater.inflate(com.mivorio.dev491009.app450293.R.menu.default_options_menu, menu);

		// Keeping the refresh item here lets a spinner owed by showRefreshProgress appear now that
		// the item exists.
		if (this.refreshActionNeeded) {
			this.refreshMenuItem = menu.findItem(com.mivorio.dev491009.app450293.R.id.refresh);
			if (this.refreshInProgress) {
				this.showRefreshProgress();
			}
		}
		else {
			this.refreshMenuItem = null;
			menu.removeItem(com.mivorio.dev491009.app450293.R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = this.audioService;
		// The info loader is cancelled, and the service and album art references are dropped, so
		// they do not outlive the activity.
		if (this.trackInfoLoaderTask != null) {
			this.trackInfoLoaderTask.cancel(true);
			this.trackInfoLoaderTask = null;
		}
		this.pendingTrackInfoItem = null;
		this.audioService = null;
		if (this.albumArtView != null) {
			this.albumArtView.setImageDrawable(null);
			this.albumArtView.setBackgroundDrawable(null);
			this.albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int index = this.listOffset + position;
		// Negative indices are skipped, so only real rows start playback.
		if (index >= 0) {
			this.playTrackAt(index);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// true means handled here, which skips ActionBarHelper and super. The repeat items with no
		// playlist fall through to them.
		boolean isMediaSetting = true;

		switch(item.getItemId()) {
		case R.id.stop:
			{
				if (this.audioService != null) {
					Intent intent = new Intent(
							this.audioService.getStopAction(), 
							null, 
							Radio89322.this, 
							this.audioService.getClass());
					this.startService(intent);
				}
			}
			break;
		case R.id.refresh:
			{
				this.savePlaybackPosition();
				this.expandPlaylist();
			}
			break;
		case R.id.share:
			startActivity(this.buildShareIntent());
			isMediaSetting = true;
			break;
		case R.id.shuffle_mode_on:
			this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
			isMediaSetting = false;
			break;
		case R.id.shuffle_mode_off:
			this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			isMediaSetting = false;
			break;
		case R.id.repeat_mode_off:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				isMediaSetting = true;
				break;
			}
			isMediaSetting = false;
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				isMediaSetting = true;
				break;
			}
			isMediaSetting = false;
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				isMediaSetting = true;
				break;
			}
			isMediaSetting = false;
			break;
		case R.id.goto_current_track:
			if (this.playlist != null) {
				AudioService service = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			isMediaSetting = true;
			break;
		default:
			isMediaSetting = false;
			break;
		} // switch
		
		boolean handled = isMediaSetting || 
			ActionBarHelper.handleOptionsItem(this, item) || 
			super.onOptionsItemSelected(item);
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// The list position is saved on every pause so refreshListAdapter can restore it later.
		this.savePlaybackPosition();
		this.retainingConfiguration = false;
	}
  
	@Override
	protected void onPrepareDialog(
			int id,
			Dialog dialog 
			) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Each section is shown with its heading and divider only when its value is non-empty,
			// and all three are hidden otherwise. A missing title shows track_has_no_title instead
			// of being hidden.
			if (this.showingTrackInfo) {
				if (this.trackInfoView != null) {
					TextView textView = (TextView)this.trackInfoView.findViewById(com.mivorio.dev491009.app450293.R.id.title_text);
					if (textView != null) {
						if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
							textView.setText(this.trackInfoTitle);
						}
						else {
							textView.setText(this.getString(com.mivorio.dev491009.app450293.R.string.track_has_no_title));
						}
					}
					View artistHeading = this.trackInfoView.findViewById(com.mivorio.dev491009.app450293.R.id.artist_heading);
					View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
					if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(this.trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
					View albumLine = this.trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
					if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(this.trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
					View yearLine = this.trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
					if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(this.trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
					View descriptionLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
					if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(this.trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
					descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
					if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(this.trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The runnable is posted rather than run directly, so it runs on a
								// later pass of the UI thread after the new text is set.
								scrollView.post(new RadioStationScrollRunnable(this, scrollView));
							}
						}
					}
					else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				} // trackInfoView is valid
			}
		} // track info dialog
		else if (id == 3) {
			if (this.pendingTrackInfoItem != null) {
				// Live streams are queried by URI with RemoteInfoTask; other items use a file
				// loader picked below.
				if (pendingTrackInfoItem.getSource().isLiveStream()) {
					AudioItem currentItem = pendingTrackInfoItem;
					this.pendingTrackInfoItem = currentItem;
					RadioMetadataCallback callback = new RadioMetadataCallback(this, currentItem);
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
					this.trackInfoLoaderTask = remoteInfoTask;
					remoteInfoTask.execute(currentItem.getUri());
				} // network stream
				else {
					AudioItem currentItem = pendingTrackInfoItem;
					this.pendingTrackInfoItem = currentItem;
					RadioBasicInfoCallback callback = new RadioBasicInfoCallback(this, currentItem);
					if (currentItem.isAsset()) {
						String assetPath = "";
						AssetInfoTask assetLoadTask = new AssetInfoTask(callback);
						this.trackInfoLoaderTask = assetLoadTask;
						try {
							String filename = currentItem.getUri();
							// The playlist folder, when non-empty, prefixes the asset path. For
							// example, folder "radio" and URI "a.mp3" open "radio/a.mp3".
							String subfolder = (this.playlist != null) ? this.playlist.getFolder() : null;
							assetPath = filename;
							if (subfolder != null && !"".equals(subfolder)) {
								assetPath = subfolder + "/" + assetPath;
							}
							AssetFileDescriptor afd = this.getAssets().openFd(assetPath);
							assetLoadTask.execute(afd);
						} // no IOException
						catch (IOException e) {
							e.printStackTrace();
							this.trackInfoLoaderTask = null;
							this.pendingTrackInfoItem = null;
							if (this.handler != null) {
								this.handler.post(new RadioStationInfoUpdater(this, currentItem));
							}
						} // IOException
					} // asset to load
					else {
						StreamLoadTask streamLoadTask = new StreamLoadTask(callback);
						this.trackInfoLoaderTask = streamLoadTask;
						streamLoadTask.execute(currentItem.getUri());
					}
				} // file stream
			} // pendingTrackInfoItem is not null
			else {
				// Without a pending item nothing can load, so RadioErrorToast is posted instead.
				if (this.handler != null) {
					this.handler.post(new RadioErrorToast(this));
				}
			} // pendingTrackInfoItem is null
		} // loading track info dialog
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is refreshed on restart. An EXPANDED status expands it
		// again, and a SAVED status loads it with a one-day (86,400,000 ms) age limit.
		if (this.playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio89322_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				long maxAgeMilliseconds = 1 * 24 * 60 * 60 * 1000;
				this.loadPlaylistIfStale(maxAgeMilliseconds);
			}
		}
	} // onRestart

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held until onResume applies it to the list.
		this.savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.savedListState != null) {
			this.getListView().onRestoreInstanceState(savedListState);
			this.savedListState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marked here and reset in onPause.
		this.retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.savedListState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		if (this.pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is read live from the dialog only while it is showing; otherwise the
		// last saved trackInfoScrollY is kept.
		if (this.showingTrackInfo) {
			if (this.trackInfoView != null) {
				final View scrollView = this.trackInfoView.findViewById(com.mivorio.dev491009.app450293.R.id.scrollview);
				if (scrollView != null) {
					this.trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
		outState.putBoolean("NeedRefreshAction", this.refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeIndex);

		this.sourceType = PodcastPreferences.getPlayMode(this);

		// A bind is requested only when none exists and none is pending.
		if (!this.serviceBound && !this.bindRequested) {
			bindRequested = true;
			Intent intent = new Intent(
					"com.mivorio.dev491009.app450293.audio.action.START", 
					null, 
					this, 
					AudioService.class);
			intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
			this.bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null. onStop unregisters
		// it and nulls the field, which pairs every registration with one unregistration.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio89322$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio89322$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.Radio89322.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev491009.app450293.Radio89322.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev491009.app450293.Radio89322.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev491009.app450293.Radio89322.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev491009.app450293.Radio89322.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Radio89322$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				this.registerReceiver(this.playlistManagerReceiver, filter);
			}
		}
		// Refreshes the controls from a service that is already bound; with no bound service it
		// does nothing.
		updatePlaybackUi();
	} // onStart

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (this.playlistExpandable) {
			if (!Radio89322_PlaylistManager.isSavingOrExpanding(this)) {
				this.savePlaylist();
			}
		}
		if (this.loadTrackInfoTask != null) {
			this.loadTrackInfoTask.cancel(true);
			this.loadTrackInfoTask = null;
		}
		// Unbinding resets both flags so the next onStart binds again.
		if (this.serviceBound) {
			this.unbindService(this.audioServiceConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver != null) {
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		// The cached views are cleared so later lookups find them again, and any refresh spinner
		// is ended.
		this.trackTitleView = null;
		this.seekBar = null;
		this.hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}
}
