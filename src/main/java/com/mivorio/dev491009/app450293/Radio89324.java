/*
 * Activity that lists a radio playlist and drives the AudioService it binds to. Its playlist is
 * built directly from resource arrays, or loaded and expanded by the playlist manager service when
 * it is expandable. Buttons, list clicks and context-menu items send play, pause, stop, previous
 * and next intents to the service. Three receivers, registered in onStart and removed in onStop,
 * feed playback state, position, title text and playlist results back through the static helpers.
 * The playlist, audioService, cached views and statusText are state shared with those receivers.
 * Preferences store the list scroll position, player state, playlist mode and repeat mode, while
 * dialogs 2 and 3 load and show track details.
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

public class Radio89324 extends SherlockListActivity implements View.OnClickListener
{
  private static boolean sFirstLaunch = true;

  /**
   * Used in onCreate to look up the action bar's "button_grid" resource by name.
   */
  private static ResourceLookup resourceHelper = new ResourceLookup();
  
  /**
   * Scroll offset of the track info dialog's scroll view. It is saved in onSaveInstanceState only
   * while the dialog is showing and read back in onCreate.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose details dialog 3 is loading. It is saved as "GettingTrackInfo", and when it is
   * present on restore onCreate treats track info as being restored.
   */
  AudioItem trackInfoItem;
  /**
   * Running detail-loading task started in onPrepareDialog; onDestroy cancels it.
   */
  TrackInfoTask infoLoadTask;
  /**
   * List view scroll state kept from onSaveInstanceState or onRestoreInstanceState; onResume
   * applies it once and then sets it to null.
   */
  private Parcelable listState;
  /**
   * True when the resource track list needs the playlist manager to expand it. This decides
   * whether onRestart reloads the playlist and whether onStop saves it.
   */
  private boolean playlistExpandable;
  /**
   * When set, the next updateListView call may start track 0; it is cleared there once a playlist
   * and a service are both present.
   */
  boolean resumeRefreshPending;
  /**
   * Set while the activity is being kept across a configuration change and cleared again in
   * onPause.
   */
  private boolean configChanging;
  private MenuItem refreshMenuItem;
  /**
   * Deferred spinner request: true means showRefreshProgress ran before the refresh menu item
   * existed, and onCreateOptionsMenu shows the spinner once the item is created.
   */
  private boolean refreshProgressStarted;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
   * expandable.
   */
  private boolean needRefreshAction;
  /**
   * Theme or source index; it stays -1 until onCreate fills it from ActionBarHelper, and it is
   * then used for the action bar and share titles.
   */
  int currentSourceIndex = -1;
  boolean showingTrackInfo;
  /**
   * Added to each list position to get a playlist index. It stays 0 here, so list rows and
   * playlist indices coincide.
   */
  private int listOffset;
  private View trackInfoView;
  /**
   * Playlist this screen shows. The playlist manager receiver replaces it after a load or an
   * expansion, and it is handed to the service before playback.
   */
  Playlist playlist;
  TrackInfoTask expansionTask;
  private PlaylistCacheSyncTask trackInfoTask;
  /**
   * Found lazily by resetSeekBar and set back to null in onStop, so receivers must check it for
   * null.
   */
  SeekBar seekBar;
  /**
   * Time text view, found lazily by setTrackTitle-style helpers; stopProgressBlink does nothing
   * until it has been found.
   */
  TextView timeCurrentView;

  private ImageView albumArtView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * Last text given to setTrackTitle, kept even when the view is missing. It is saved across
   * recreation, and the receiver compares it with the no_track string.
   */
  String statusText;
  AudioService audioService;
  private Radio89324$AudioServiceReceiver audioServiceReceiver;
  AudioCacheService audioCacheService;

  boolean audioCacheBound;

  private Radio89324$SetRingtoneReceiver setRingtoneReceiver;
  private Radio89324$PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * Player type read from preferences in each onStart.
   */
  private PlayerType playlistMode = PlayerType.STREAM;
  /**
   * A single Toast reused by showToast, so quick toggles replace the shown text instead of queuing
   * new toasts.
   */
  private Toast toast = null;
  /**
   * onStop unbinds only when this is true and then clears both flags; onStart binds only when both
   * flags are false.
   */
  boolean serviceBound = false;
  private boolean serviceBinding = false;
  /**
   * Context-menu permissions: ringtone, notification and alarm are off and share is on, which
   * gates both building the menu and acting on it.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  private boolean shareAllowed = true;
  /**
   * When false, onCreateOptionsMenu removes the share action provider item.
   */
  private boolean shareActionVisible = false;

  boolean autoPlay = false;
  /**
   * Handler used by onPrepareDialog to post reset and error runnables rather than running them
   * while the dialog is being prepared.
   */
  private final Handler mainHandler = new Handler();
  private int displayRotation = -1;

  private ServiceConnection audioServiceConnection = new Radio89324AudioServiceConnection(this);
  private ServiceConnection audioCacheConnection = new Radio89324CacheServiceConnection(this);
  /**
   * Ticker that runs the blink task; startProgressBlink and stopProgressBlink start and stop it.
   */
  ProgressTicker progressTimer = new ProgressTicker(new Radio89324BlinkTask(this));
  /**
   * Posted on the time view 1000 ms after updatePlaybackUi sees the service playing.
   */
  Runnable progressUpdater = new Radio89324ProgressUpdater(this);

  /**
   * Receivers use this to turn a position extra into the time text; TimeFormatter does the
   * formatting.
   */
  static String formatPosition(int position) {
    return TimeFormatter.format(position);
  }

  /**
   * Builds "title (album, artist, year)" with empty parts left out, appends the URI when the item
   * says to show it, and wraps the result in the listening_to string. For title "Song", album "A",
   * no artist and year "1999" it gives "Song (A, 1999)". An item without a title uses its URI, or
   * "" when that is empty too. A null item also yields "", and the result always goes through
   * listening_to.
   */
  private String getNowPlayingText(AudioItem item) {
    String nowPlayingText;
    if (item != null) {
      nowPlayingText = item.getTitle();
      if (nowPlayingText != null && nowPlayingText.length() > 0) {
        String album = item.getAlbum();
        String artist = item.getArtist();
        String comment = item.getYear();
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasComment = comment != null && comment.length() > 0;
        if (hasAlbum || hasArtist || hasComment) {
          nowPlayingText += " (";

          if (hasAlbum) {
            nowPlayingText += album;
            if (hasArtist) {
              nowPlayingText += ", " + artist;
            }
            if (hasComment) {
              nowPlayingText += ", " + comment;
            }
          } else if (hasArtist) {
            nowPlayingText += artist;
            if (hasComment) {
              nowPlayingText += ", " + comment;
            }
          } else if (hasComment) {
            nowPlayingText += comment;
          }
          nowPlayingText += ")";
        }

        if (item.isUriShown()) {
          if (nowPlayingText.length() > 0) {
            nowPlayingText += " ";
          }
          nowPlayingText += item.getUri();
        }
      } else {
        String alternateText = item.getUri();
        if (alternateText != null && alternateText.length() > 0) {
          nowPlayingText = item.getUri();
        } else {
          nowPlayingText = "";
        }
      }
    } else {
      nowPlayingText = "";
    }

    return getString(R.string.listening_to, nowPlayingText);
  }

  /**
   * Checks in turn that external storage is mounted, that there is a playlist, a valid index and a
   * non-live item, and that telephony exists when the type is 1 (ringtone). Only then does it
   * start SetRingtoneService with the item, the playlist folder and the type. Each failure shows a
   * toast instead. The live-stream and no-storage messages call getSoundTypeLabel, which throws
   * for any type other than 1, 2 or 4.
   */
  private void setAsSound(int index, int type) {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      if (playlist != null) {
        AudioItem audioItem = null;
        if (playlist.isValidIndex(index)) {
          audioItem = playlist.getItem(index);
        }
        if (audioItem != null) {
          if (audioItem.getSource().isLiveStream()) {
            String message = getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
          } else if (!isTelephonyAvailable() && type == 1) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          } else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", audioItem);
            intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER",
                playlist.getFolder());
            intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type));
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Asks the playlist manager to load the saved JSON playlist if it is no older than maxAgeMillis;
   * 0 is passed when track info is being restored. PlaylistManagerReceiver handles the resulting
   * LOADED or NOT_LOADED broadcast.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.action.LOAD", null,
        Radio89324.this, Radio89324_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89324_playlist.json");
    intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * Creates the adapter on first use and otherwise swaps in the current playlist. It then restores
   * the scroll position that savePlaybackPosition stored, which it applies to getListView()
   * whatever view was passed in.
   */
  private void updateListView(ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89324));
      } else {
        PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
        if (listAdapter != null) {
          listAdapter.setPlaylist(playlist);
        }
      }

      // Set playlist view to previous position
      SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
      if (preferences != null) {
        int listIndex = preferences.getInt("listIndex", 0);
        int listTop = preferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }

      // For a pending resume, track 0 starts when the service is idle, or when it may autoplay and
      // holds a different playlist. The flag is cleared only on this path, so it survives calls
      // made before the service is bound.
      if (resumeRefreshPending && playlist != null && audioService != null) {
        boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
        if (audioService.isIdle() || (audioService.canAutoPlay() && !isCurrentPlaylist)) {
          playTrack(0);
        }
        resumeRefreshPending = false;
      }
    }
  }

  // Used by the broadcast receivers
  static void refreshList(Radio89324 radio, ListView listView) {
    radio.updateListView(listView);
  }

  /**
   * Applies the mode both to this playlist and to the service's playlist, which may be a different
   * object. It saves the mode name under "PLAYLIST_MODE" with a synchronous commit. A null or
   * empty message, as the options menu passes, shows no toast.
   */
  private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
    if (playlist != null) {
      playlist.setPlaylistMode(playlistMode);
    }

    Playlist servicePlaylist = null;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    }
    if (servicePlaylist != null) {
      servicePlaylist.setPlaylistMode(playlistMode);
    }

    // Remember the current playlist mode
    SharedPreferences sharedPreferences =
        getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", playlistMode.name());
        editor.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }

  /**
   * Same pattern as setPlaylistMode: it updates the service and the local playlist and stores the
   * enum name under "REPEAT_MODE".
   */
  private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }

    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }

    // Remember the current repeat mode
    SharedPreferences sharedPreferences =
        getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }

  /**
   * Ignores null or empty text. The Toast is created once with empty text, and its text is
   * replaced before each show.
   */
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
   * Shows pause only when the caller asks for the playing look and this playlist is the one the
   * service plays; otherwise it shows play. For example, a playing service on another playlist
   * still shows play here. The buttons are looked up lazily, and a missing view is skipped.
   */
  private void updatePlayPauseButtons(boolean setForPlay) {
    boolean showPlayingState = setForPlay && isPlayingThisPlaylist();

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (showPlayingState) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (showPlayingState) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Fixed switch queried by the receivers for the seek-bar feature; it returns false.
   */
  static boolean hasSeekBar() {
    return false;
  }

  /**
   * True only when the cache service is bound, the URI is not empty, and the file at the cache
   * service's local path for that URI exists on disk.
   */
  static boolean isCached(Radio89324 radio, String uri) {
    return radio.audioCacheService != null && uri != null && uri.length() > 0
        && new File(radio.audioCacheService.getLocalPath(uri)).exists();
  }

  // Hands the playlist to the audio service, keeping the current track if the
  // service is already playing from an equivalent playlist.
  static void syncPlaylist(Radio89324 radio, Playlist playlist) {
    if (radio.audioService != null && playlist != null) {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      if (servicePlaylist != null) {
        // Set up before the identity and match checks below.
        Playlist.prepareComparison();
        // When the service already holds this activity's own playlist object, the index is left as
        // it is and only the player state is copied.
        if (!servicePlaylist.isIdenticalTo(radio.playlist)) {
          // A service playlist that does not match means the service plays something else, so the
          // method returns without handing it the new playlist.
          if (!servicePlaylist.matches(playlist)) {
            return;
          }
          int index = servicePlaylist.getCurrentIndex();
          // The service's index can't be trusted when it is -1 or points at an item other than the
          // one actually playing. The playing item is then found in the new list, first as the
          // same item and then by URI. For example, when the service plays index 4 but the new
          // list has that URI at 6, index becomes 6.
          if (index == -1
              || !AudioItem.isSameItem(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())) {
            AudioItem currentItem = radio.audioService.getCurrentItem();
            if (currentItem != null) {
              index = playlist.indexOf(currentItem);
              if (index == -1) {
                index = playlist.indexOfUri(currentItem.getUri());
              }
            } else {
              index = -1;
            }
          }
          // An index that could not be recovered (-1) leaves the new playlist's own current index
          // unchanged.
          if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
          }
        }
        // Copies the service state so the list rows show the right playing, paused or stopped
        // marker.
        playlist.setPlayerState(radio.audioService.getState());
      }
      // Reached when the service has no playlist or a matching one; the service takes the new
      // object and refreshes from it.
      radio.audioService.setPlaylist(playlist);
      radio.audioService.refreshPlaylist();
    }
  }

  static void showPlayingState(Radio89324 radio, boolean playing) {
    radio.updatePlayPauseButtons(playing);
  }

  /**
   * Looks up the view on first use and does nothing while the layout lacks it.
   */
  private void setTimeText(String timeText) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(timeText);
    }
  }

  /**
   * Fixed switch queried by the receivers for the time display; it returns true.
   */
  static boolean hasTimeDisplay() {
    return true;
  }

  /**
   * Maps sound type 1 to the ringtone label, 2 to notification and 4 to alarm. The context menu's
   * alarm group 3 therefore passes 4, and any other value throws IllegalArgumentException.
   */
  private String getSoundTypeLabel(int type) {
    String label = "";
    switch (type) {
    case 1:
      label = getString(R.string.ringtone);
      break;
    case 2:
      label = getString(R.string.notification_sound);
      break;
    case 4:
      label = getString(R.string.alarm_sound);
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + type);
    }

    return label;
  }

  /**
   * statusText is stored before the view lookup, so the text is kept for onSaveInstanceState even
   * before the controls exist.
   */
  private void setTrackTitle(String text) {
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  /**
   * Fixed switch queried by the receivers before they show now-playing text; it returns true.
   */
  static boolean showsNowPlayingText() {
    return true;
  }

  /**
   * Clears trackInfoItem and returns the new value (null), so other classes can reset it through
   * the activity.
   */
  static AudioItem clearTrackInfoItem(Radio89324 radio) {
    radio.trackInfoItem = null;
    return null;
  }

  /**
   * Fixed switch queried by the receivers about audio caching; it returns false.
   */
  static boolean usesAudioCache() {
    return false;
  }

  /**
   * Resets the saved dialog scroll offset to 0 and returns it.
   */
  static int resetTrackInfoScrollY(Radio89324 radio) {
    radio.trackInfoScrollY = 0;
    return 0;
  }

  /**
   * Repeat mode every freshly loaded or expanded playlist receives; it is OFF.
   */
  static RepeatMode defaultRepeatMode() {
    return RepeatMode.OFF;
  }

  /**
   * Drops the reference to the finished or cancelled detail task and returns null.
   */
  static TrackInfoTask clearInfoLoadTask(Radio89324 radio) {
    radio.infoLoadTask = null;
    return null;
  }

  /**
   * Builds an empty playlist with the shared name, the current playlist mode and repeat OFF, and
   * places it in the manager's current-playlist slot. It then sends EXPAND with the resource array
   * ids, so the manager fills the tracks and saves the file afterwards. Its result arrives as
   * PLAYLIST_EXPANDED or ERROR in PlaylistManagerReceiver, which hides the spinner started here.
   * If the build returns null, a toast is shown and the list is redrawn with the old playlist.
   */
  final void expandPlaylist() {
    Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Radio89324_PlaylistManager.class);

    Playlist currentPlaylist = new PlaylistBuilder(this)
        .setName("Radio89324/radio_playlist_450293_491009_89324")
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(getClass().getName()).build();

    if (currentPlaylist != null) {
      Radio89324_PlaylistManager.setCurrentPlaylist(currentPlaylist);
      intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID",
          R.array.Radio89324_track_files);
      intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Radio89324_track_titles);
      intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Radio89324_track_descriptions);
      intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Radio89324_track_types);
      intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
          "Radio89324_playlist.json");
      intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      this.updateListView(getListView());
    }
  }

  /**
   * Precedence is the local playlist, then the service, then SEQUENTIAL; the saved "PLAYLIST_MODE"
   * preference is not read here.
   */
  final PlaylistMode getPlaylistMode() {
    PlaylistMode currentMode = null;
    if (currentMode == null) {
      if (playlist != null) {
        currentMode = playlist.getPlaylistMode();
      } else if (audioService != null) {
        currentMode = audioService.getPlaylistMode();
      } else {
        currentMode = PlaylistMode.SEQUENTIAL;
      }
    }

    return currentMode;
  }

  /**
   * Stores the first visible row and its top edge in pixels. For example, row 12 scrolled 30 px
   * above the top gives listIndex 12 and listTop -30, which setSelectionFromTop restores. The
   * player state and current index are stored only when a playlist exists. It runs from onPause
   * and before a refresh.
   */
  private void savePlaybackPosition() {
    // Save current position in saved preferences
    int playlistIndex = getListView().getFirstVisiblePosition();
    View topOfPlaylist = getListView().getChildAt(0);
    int listTopPosition = (topOfPlaylist == null) ? 0 : topOfPlaylist.getTop();

    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", playlistIndex);
        editor.putInt("listTop", listTopPosition);
        if (playlist != null) {
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  static void showTrackTitle(Radio89324 radio, String text) {
    radio.setTrackTitle(text);
  }

  static void showTimeText(Radio89324 radio, String timeText) {
    radio.setTimeText(timeText);
  }

  /**
   * False whenever the service or the playlist is missing, so callers that get true may use
   * audioService without a null check.
   */
  final boolean isPlayingThisPlaylist() {
    boolean isThisPlaylist = false;
    if (audioService != null && playlist != null) {
      isThisPlaylist = playlist.matches(audioService.getPlaylist());
    }

    return isThisPlaylist;
  }

  /**
   * Does nothing until the time view has been looked up; otherwise it stops the ticker and forces
   * the time text visible.
   */
  static void stopProgressBlink(Radio89324 radio) {
    if (radio.progressTimer != null && radio.timeCurrentView != null) {
      radio.progressTimer.stop();
      radio.timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Only an explicit PHONE_TYPE_NONE counts as no telephony; a missing TelephonyManager counts as
   * available.
   */
  private boolean isTelephonyAvailable() {
    boolean available = false;
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
      available = true;
    }

    return available;
  }

  /**
   * Prefers the service's now-playing title, skipping the no_track placeholder, and adds the URI
   * when the item shows it. Without a current service track it describes the playlist's current
   * item instead. If nothing gives text, it falls back to "listening to" plus the action bar title
   * for currentSourceIndex. The result is a plain-text ACTION_SEND intent.
   */
  private Intent createShareIntent() {
    String nowPlayingText = "";
    Intent intent = null;

    if (audioService != null && audioService.hasCurrentTrack()) {
      String title = audioService.getNowPlayingText();
      if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
        nowPlayingText = getString(R.string.listening_to, title);
      }
      AudioItem item = audioService.getCurrentItem();
      if (item != null) {
        if (item.isUriShown()) {
          if (nowPlayingText.length() > 0) {
            nowPlayingText += " ";
          }
          nowPlayingText += item.getUri();
        }
      }
    } else {
      if (playlist != null && playlist.getCurrentIndex() != -1) {
        nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
      }
    }

    if (nowPlayingText.length() == 0) {
      nowPlayingText = getString(R.string.listening_to,
          ActionBarHelper.getTitle(this, currentSourceIndex));
    }

    intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

    return intent;
  }

  /**
   * With the menu item present the spinner view is set and the deferred flag is cleared. Otherwise
   * the flag is set, and onCreateOptionsMenu calls this again once the item exists.
   */
  private void showRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshProgressStarted = false;
    } else {
      refreshProgressStarted = true;
    }
  }

  /**
   * Finds the seek bar on first use, sets it to 0 and the time text to "0:00"; it works even when
   * the layout has no seek bar.
   */
  static void resetSeekBar(Radio89324 radio) {
    if (radio.seekBar == null) {
      radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
    }
    if (radio.seekBar != null) {
      radio.seekBar.setProgress(0);
    }
    radio.setTimeText("0:00");
  }

  /**
   * Always clears the deferred flag, so a spinner asked for before the menu was built will not
   * appear later.
   */
  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    refreshProgressStarted = false;
  }

  /**
   * Acts only while the service plays this playlist. The title is taken from the service only when
   * the title view has not been found yet, which happens after onStop or playTrack clears it. A
   * position of -1 shows "0:00". While playing, progressUpdater is posted 1000 ms later on the
   * time view. The buttons then follow the service's isPlaying.
   */
  final void updatePlaybackUi() {
    if (audioService != null && isPlayingThisPlaylist()) {
      if (audioService.hasCurrentTrack()) {
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        int currentPosition = audioService.getPosition();
        if (currentPosition != -1) {
          setTimeText(TimeFormatter.format(currentPosition));
        } else {
          setTimeText("0:00");
        }

        if (audioService.isPlaying()) {
          if (timeCurrentView != null) {
            timeCurrentView.postDelayed(progressUpdater, 1000);
          }
        }
      } else {
        setTimeText("0:00");
      }
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  /**
   * The playlist is placed in the manager's current-playlist slot before the SAVE request starts,
   * because the intent carries only the file name.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.action.SAVE", null, this,
        Radio89324_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89324_playlist.json");
    Radio89324_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /**
   * Starts the blink ticker; PlaylistManagerReceiver and the paused state use this.
   */
  static void startProgressBlink(Radio89324 radio) {
    if (radio.progressTimer != null) {
      radio.progressTimer.start();
    }
  }

  /**
   * Starts track 0 through playTrack, so playTrack's adapter requirement applies here too.
   */
  static void playFirstTrack(Radio89324 radio) {
    radio.playTrack(0);
  }

  static boolean clearResumeRefreshPending(Radio89324 radio) {
    radio.resumeRefreshPending = false;
    return false;
  }

  static TrackInfoTask clearExpansionTask(Radio89324 radio) {
    radio.expansionTask = null;
    return null;
  }

  @Override
  public void onBackPressed() {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Play hands the playlist to the service and sends its play action with the current index, or 0
   * when there is no playlist, and player type 3. Previous and next go to the service only when it
   * plays this playlist; otherwise they move the local cursor and redraw the rows. Shuffle toggles
   * between SEQUENTIAL and SHUFFLE. Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS and back to
   * OFF, with a null playlist counting as OFF.
   */
  @Override
  public void onClick(View v) {
    if (v != null) {
      switch (v.getId()) {
      case R.id.play:
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refreshPlaylist();
          Intent serviceIntent = new Intent(audioService.getPlayAction(), null, Radio89324.this,
              audioService.getClass());
          int currentTrack = playlist != null ? playlist.getCurrentIndex() : 0;
          serviceIntent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", currentTrack);
          serviceIntent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
          startService(serviceIntent);
        }
        break;

      case R.id.pause:
        if (audioService != null) {
          Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Radio89324.this,
              audioService.getClass());
          startService(pauseIntent);
        }
        break;

      case R.id.stop:
        if (audioService != null) {
          Intent stopIntent = new Intent(audioService.getStopAction(), null, Radio89324.this,
              audioService.getClass());
          startService(stopIntent);
        }
        break;

      case R.id.prev:
        // isPlayingThisPlaylist being true implies audioService is not null, so the service calls
        // below cannot hit a null reference.
        if (isPlayingThisPlaylist()) {
          Intent intent = new Intent(audioService.getPreviousAction(), null, Radio89324.this,
              audioService.getClass());
          startService(intent);
        } else {
          if (playlist != null) {
            playlist.moveToPrevious();

            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
            if (listAdapter != null) {
              listAdapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
        break;

      case R.id.next:
        if (isPlayingThisPlaylist()) {
          Intent intent = new Intent(audioService.getNextAction(), null, Radio89324.this,
              audioService.getClass());
          startService(intent);
        } else {
          if (playlist != null) {
            playlist.moveToNext(AdvanceReason.MANUAL);

            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
            if (listAdapter != null) {
              listAdapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
        break;

      case R.id.indicator_shuffle_box:
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        break;

      case R.id.indicator_repeat_box:
        RepeatMode currentMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
        switch (currentMode) {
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
   * The menu item id holds the raw list position that onCreateContextMenu stored, and listOffset
   * is added back to get the playlist index. The group id picks the action. Groups 1 to 3 set
   * sounds (group 3 passes type 4), 4 shares, 6 loads track info, 11 to 19 manage the cache and
   * playback, and unknown groups go to super. onCreateContextMenu here adds only groups 1, 2, 3, 4
   * and 6.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean result = true;

    int position = item.getItemId();
    if (position != -1) {
      position += listOffset;

      Intent shareIntent = null;
      switch (item.getGroupId()) {
      case 1:
        if (ringtoneAllowed) {
          setAsSound(position, 1);
        }
        break;

      case 2:
        if (notificationAllowed) {
          setAsSound(position, 2);
        }
        break;

      case 3:
        if (alarmAllowed) {
          setAsSound(position, 4);
        }
        break;

      case 4:
        // Share builds its text from the tapped item rather than the playing one; the text falls
        // back to the action bar title only when it is empty.
        if (shareAllowed) {
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
              String nowPlayingText = getNowPlayingText(audioItem);
              if (nowPlayingText.length() == 0) {
                nowPlayingText = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, currentSourceIndex));
              }
              shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                  .show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        break;

      // Downloads only cacheable, non-live items. A bound cache service is called directly;
      // otherwise a DOWNLOAD intent carries the URI and an AUTOPLAY flag, true here and false for
      // group 12.
      case 11:
        // Download and play
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null && audioItem.isCacheable()) {
            if (audioItem.getSource().isLiveStream() == false) {
              AudioCacheService cacheService = this.audioCacheService;
              if (cacheService != null) {
                cacheService.startDownload(audioItem.getUri(), false, true);
              } else {
                Intent downloadIntent =
                    new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
                downloadIntent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
                startService(downloadIntent);
              }
            }
          }
        }
        break;

      case 12:
        // Download only
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null && audioItem.isCacheable()) {
            if (audioItem.getSource().isLiveStream() == false) {
              AudioCacheService cacheService = this.audioCacheService;
              if (cacheService != null) {
                cacheService.startDownload(audioItem.getUri(), false, false);
              } else {
                Intent downloadIntent =
                    new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
                downloadIntent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
                startService(downloadIntent);
              }
            }
          }
        }
        break;

      // Cancelling needs the bound cache service; when it is unbound nothing is sent.
      case 13:
        if (playlist != null && audioCacheService != null) {
          AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null) {
            audioCacheService.cancelDownload(audioItem.getUri());
          }
        }
        break;

      case 19:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null) {
            AudioCacheService cacheService = this.audioCacheService;
            if (cacheService != null) {
              cacheService.deleteFile(audioItem.getUri());
            } else {
              Intent deleteIntent =
                  new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DELETE", null,
                      getApplicationContext(), AudioCacheService.class);
              deleteIntent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
              startService(deleteIntent);
            }
          }
        }
        break;

      case 14:
        playTrack(position);
        break;

      case 15:
        playTrack(position);
        break;

      // Pause (16) and stop (17) act only when the tapped row is the current track of the playlist
      // the service is playing. They turn autoplay off first, so the service does not move on to
      // another track.
      case 16:
        if (audioService != null && playlist != null) {
          boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
          if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Radio89324.this,
                audioService.getClass());
            startService(pauseIntent);
          }
        }
        break;

      case 17:
        if (audioService != null && playlist != null) {
          boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
          if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent stopIntent = new Intent(audioService.getStopAction(), null, Radio89324.this,
                audioService.getClass());
            startService(stopIntent);
          }
        }
        break;

      // Restart rewinds the service when the row is the current track, and in either case sets the
      // item's cache progress to 0 when the cache service is bound. The list is redrawn only if
      // something changed.
      case 18:
        if (audioService != null && playlist != null) {
          boolean redraw = false;
          boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());

          if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            audioService.resetPosition();
            if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getItemUri(position), 0);
            }
            redraw = true;
          } else if (audioCacheService != null) {
            audioCacheService.setProgress(playlist.getItemUri(position), 0);
            redraw = true;
          }

          if (redraw) {
            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
            if (listAdapter != null) {
              listAdapter.notifyDataSetChanged();
            }
          }
        }
        break;

      // Stores the item and opens dialog 3, whose onPrepareDialog starts the task that loads the
      // details.
      case 6:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null) {
            boolean isOnline = audioItem.getSource().isLiveStream();
            trackInfoItem = audioItem;
            showDialog(3);
          }
        }
        break;

      default:
        result = super.onContextItemSelected(item);
        break;
      }
    } else {
      result = super.onContextItemSelected(item);
    }

    return result;
  }

  /**
   * The current index is set before the item is read, so the service and the list agree.
   * getListAdapter() must not be null here; it is set by updateListView. Nothing is sent without a
   * bound service.
   */
  private void playTrack(int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
    if (audioItem != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.refreshPlaylist();
        audioService.setAutoPlay(false);

        // Start the audio service on the selected track
        Intent serviceIntent = new Intent(audioService.getPlayAction(), null, Radio89324.this,
            audioService.getClass());
        // The service plays the index from this extra; the playlist handed over above supplies the
        // items.
        serviceIntent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", position);
        startService(serviceIntent);

        // Make sure we have updated versions of the track
        // title text views
        trackTitleView = null;

        // The first play binds to the service using the same intent. Later plays refresh the UI at
        // once because the service is already connected.
        if (!serviceBound) {
          serviceBinding = true;
          bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
          updatePlaybackUi();
        }
      }
    }
  }

  /**
   * Inflates the radio controls into the stub, wires the buttons, applies the action bar theme and
   * restores the track-info and refresh flags from the saved state. It then gets a playlist in one
   * of three ways: a load request for an expandable list, direct construction from the resource
   * arrays, or waiting on a manager that is already loading or expanding. Finally it records the
   * display rotation.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      stub.setInflatedId(View.NO_ID);
      View inflatedView = stub.inflate();
      if (inflatedView == null) {
        stub.setVisibility(View.GONE);
      } else {
        TextView titleView = (TextView) inflatedView.findViewById(R.id.track_title);
        if (titleView != null) {
          try {
            // The parse is wrapped in a try so that a bad colour string leaves the default text
            // colour instead of crashing.
            int color = Color.parseColor("#bebebe");
            titleView.setTextColor(color);
          } catch (IllegalArgumentException ex) {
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

    if (this.currentSourceIndex == -1) {
      this.currentSourceIndex = ActionBarHelper.getThemeId(this);
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setupActionBar(actionBar, false, resourceHelper.getResourceId(this, "button_grid"));
      ActionBarHelper.applyTheme(this, actionBar, currentSourceIndex);
    }

    ListView listView = getListView();
    registerForContextMenu(listView);


    View frostingView = findViewById(R.id.background_frosting);
    if (frostingView != null) {
      frostingView.setBackgroundColor(2134061875);
    }

    boolean restoringTrackInfo = false;
    if (savedInstanceState != null) {
      this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      // True when a details load was in progress or the details dialog was open; this makes the
      // load below ignore the playlist file's age.
      restoringTrackInfo = this.trackInfoItem != null || this.showingTrackInfo;
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription =
          savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      this.refreshProgressStarted =
          savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    // Cleared on every create, so only later code can ask updateListView to autoplay.
    this.resumeRefreshPending = false;
    // The manager's state is checked first so that a load or expansion already running from before
    // recreation is not started twice.
    if (!Radio89324_PlaylistManager.isLoadingOrExpanding(this)) {
      this.playlistExpandable =
          Playlist.isExpandable(this, R.array.Radio89324_track_types, R.array.Radio89324_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // Load the saved playlist
        loadPlaylist(showingTrackInfo == false && restoringTrackInfo == false ?
                86400000L : 0L);
      } else {
        // A non-expandable playlist is built straight from the four resource arrays and shown
        // without any service round trip.
        playlist =
            new PlaylistBuilder(this)
                .setName("Radio89324/radio_playlist_450293_491009_89324")
                .setTracks(this, R.array.Radio89324_track_files,
                    R.array.Radio89324_track_titles, R.array.Radio89324_track_descriptions,
                    R.array.Radio89324_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        updateListView(listView);
      }
    } else {
      // On a fresh start during a running load the expandable flag is computed again; after
      // recreation the saved flags are kept.
      if (savedInstanceState == null) {
        // Nothing saved: check whether the playlist can be expanded
        this.playlistExpandable =
            Playlist.isExpandable(this, R.array.Radio89324_track_types, R.array.Radio89324_track_files);
        this.needRefreshAction = this.playlistExpandable;
      }
      // The spinner is shown at once when an expansion is already running, since its
      // PLAYLIST_EXPANDED broadcast will hide it.
      if (Radio89324_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }

    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityTracker.onCreate(this);
    ActivityInitializer.initialize(this);

    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
  }

  /**
   * Each item stores the raw adapter position as its id, and onContextItemSelected adds listOffset
   * back. Rows outside the playlist get no items. The ringtone entry also needs telephony,
   * matching the check in setAsSound.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
    super.onCreateContextMenu(menu, view, info);
    final AdapterView.AdapterContextMenuInfo adapterInfo =
        (AdapterView.AdapterContextMenuInfo) info;
    int position = adapterInfo.position + listOffset;
    if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem audioItem = playlist.getItem(position);
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.getTitle());
        menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      if (ringtoneAllowed && isTelephonyAvailable()) {
        menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationAllowed) {
        menu.add(2, adapterInfo.position, 0,
            R.string.audio_context_menu_notification_sound);
      }
      if (alarmAllowed) {
        menu.add(3, adapterInfo.position, 0,
            R.string.audio_context_menu_alarm_sound);
      }
      if (shareAllowed) {
        menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Dialog 2 keeps its inflated view in trackInfoView so that onPrepareDialog and
   * onSaveInstanceState can reach its fields. Dialog 3 is the indeterminate progress shown while
   * details load, and cancelling it goes to TaskCancelListener.
   */
  @Override
  protected Dialog onCreateDialog(int dialogType) {
    Dialog dialog = null;
    switch (dialogType) {
    case 0:
      dialog = DialogFactory.create(this);
      break;

    case 2:
      LayoutInflater inflater = LayoutInflater.from(this);
      trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.track_info_dialog_title);
      builder.setView(trackInfoView);
      builder.setPositiveButton(android.R.string.ok, new DialogDismissListener(this));
      builder.setOnCancelListener(new Radio89324DialogCancelListener(this));
      dialog = builder.create();
      break;

    case 3:
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      String message = getString(R.string.getting_track_info);
      progressDialog.setMessage(message);
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new TaskCancelListener(this));
      break;

    default:
      dialog = super.onCreateDialog(dialogType);
      break;
    }

    return dialog;
  }

  /**
   * When visible, the share provider gets its history file and a share intent built now, so the
   * intent reflects the track at menu creation time. The refresh item is kept only when
   * needRefreshAction is set, and a deferred spinner request is applied to it once it exists.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();

    inflater.inflate(R.menu.radio_list_options_menu, menu);
    if (shareActionVisible) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
        sap.a("share_history.xml");
        Intent shareIntent = createShareIntent();
        sap.a(shareIntent);
      }
    } else {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);
    if (needRefreshAction) {
      this.refreshMenuItem = menu.findItem(R.id.refresh);
      if (refreshProgressStarted) {
        showRefreshProgress();
      }
    } else {
      this.refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels the details task and drops the service and album art references; unbinding and
   * receiver removal already happen in onStop.
   */
  @Override
  protected void onDestroy() {
    ActivityTracker.onDestroy(this);

    super.onDestroy();

    AudioService audioService = this.audioService;
    if (this.infoLoadTask != null) {
      infoLoadTask.cancel(true);
      infoLoadTask = null;
    }
    trackInfoItem = null;
    this.audioService = null;

    if (albumArtView != null) {
      albumArtView.setImageDrawable(null);
      albumArtView.setBackgroundDrawable(null);
      albumArtView = null;
    }
  }

  /**
   * Positions that map to a negative playlist index are ignored; all others start playback at
   * once.
   */
  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id) {
    int playlistPosition = position + listOffset;
    if (playlistPosition >= 0) {
      playTrack(playlistPosition);
    }
    super.onListItemClick(listView, view, position, id);
  }

  /**
   * Items not handled here go to ActionBarHelper and then to super. The shuffle items leave
   * handled false, so those handlers see them too. The repeat items count as handled only when a
   * playlist exists. goto_current_track always shows the no_current_track toast.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
    case R.id.stop:
      if (audioService != null) {
        Intent stopIntent = new Intent(audioService.getStopAction(), null, Radio89324.this,
            audioService.getClass());
        startService(stopIntent);
      }
      handled = true;
      break;

    // The scroll position is saved before the expansion replaces the playlist, so updateListView
    // can restore it afterwards.
    case R.id.refresh:
      savePlaybackPosition();
      expandPlaylist();
      handled = true;
      break;

    case R.id.share:
      startActivity(createShareIntent());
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
      if (playlist != null) {
        final AudioService audioService = this.audioService;
      }
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
      break;
    }
    
    if (handled == false) {
      handled = ActionBarHelper.handleOptionsItem(this, item);
    }

    if (handled == false) {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  /**
   * Saves the list position and player state each time the activity leaves the foreground.
   */
  @Override
  protected void onPause() {
    ActivityTracker.onPause(this);
    super.onPause();

    savePlaybackPosition();
    configChanging = false;
  }

  /**
   * For dialog 2 each detail field is filled, or its heading, line and text are hidden when the
   * value is empty; the description also posts a scroll restore for after layout. For dialog 3 a
   * details task is chosen by source: a live stream uses RemoteInfoTask on the URI, an asset uses
   * AssetInfoTask on an opened file descriptor, and anything else uses StreamLoadTask.
   */
  @Override
  protected void onPrepareDialog(int dialogType, final Dialog dialog) {
    super.onPrepareDialog(dialogType, dialog);
    switch (dialogType) {

    case 2:
      if (showingTrackInfo) {
        if (trackInfoView != null) {
          TextView titleTextView =
              (TextView) trackInfoView.findViewById(R.id.title_text);
          if (titleTextView != null) {
            if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
              titleTextView.setText(this.trackInfoTitle);
            } else {
              titleTextView.setText(getString(R.string.track_has_no_title));
            }
          }

          View artistHeading =
              trackInfoView.findViewById(R.id.artist_heading);
          View artistLine =
              trackInfoView.findViewById(R.id.artist_line);
          TextView artistTextView =
              (TextView) trackInfoView.findViewById(R.id.artist_text);
          if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.VISIBLE);
            }
            if (artistTextView != null) {
              artistTextView.setText(this.trackInfoArtist);
              artistTextView.setVisibility(View.VISIBLE);
            }
          } else {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.GONE);
            }
            if (artistTextView != null) {
              artistTextView.setVisibility(View.GONE);
            }
          }


          View albumHeading =
              trackInfoView.findViewById(R.id.album_heading);
          View albumLine =
              trackInfoView.findViewById(R.id.album_line);
          TextView albumTextView =
              (TextView) trackInfoView.findViewById(R.id.album_text);
          if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.VISIBLE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.VISIBLE);
            }
            if (albumTextView != null) {
              albumTextView.setText(this.trackInfoAlbum);
              albumTextView.setVisibility(View.VISIBLE);
            }
          } else {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.GONE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.GONE);
            }
            if (albumTextView != null) {
              albumTextView.setVisibility(View.GONE);
            }
          }

          View yearHeading =
              trackInfoView.findViewById(R.id.year_heading);
          View yearLine =
              trackInfoView.findViewById(R.id.year_line);
          TextView yearTextView =
              (TextView) trackInfoView.findViewById(R.id.year_text);
          if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.VISIBLE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.VISIBLE);
            }
            if (yearTextView != null) {
              yearTextView.setText(this.trackInfoYear);
              yearTextView.setVisibility(View.VISIBLE);
            }
          } else {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.GONE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.GONE);
            }
            if (yearTextView != null) {
              yearTextView.setVisibility(View.GONE);
            }
          }

          View shoutcastHeading =
              trackInfoView.findViewById(R.id.shoutcast_heading);
          View shoutcastLine =
              trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcastTextView =
              (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
          if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.VISIBLE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.VISIBLE);
            }
            if (shoutcastTextView != null) {
              shoutcastTextView.setText(this.trackInfoShoutcast);
              shoutcastTextView.setVisibility(View.VISIBLE);
            }
          } else {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.GONE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.GONE);
            }
            if (shoutcastTextView != null) {
              shoutcastTextView.setVisibility(View.GONE);
            }
          }

          View commentHeading =
              trackInfoView.findViewById(R.id.description_heading);
          View commentLine =
              trackInfoView.findViewById(R.id.description_line);
          TextView commentTextView =
              (TextView) trackInfoView.findViewById(R.id.description_text);
          if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
            if (commentHeading != null) {
              commentHeading.setVisibility(View.VISIBLE);
            }
            if (commentLine != null) {
              commentLine.setVisibility(View.VISIBLE);
            }
            if (commentTextView != null) {
              commentTextView.setText(this.trackInfoDescription);
              commentTextView.setVisibility(View.VISIBLE);
              // The scroll is posted so that it runs after the dialog lays out its text, when the
              // saved offset can take effect.
              final ScrollView scrollView =
                  (ScrollView) trackInfoView.findViewById(R.id.scrollview);
              if (scrollView != null) {
                scrollView.post(new Radio89324ScrollToPositionRunnable(this, scrollView));
              }
            }
          } else {
            if (commentHeading != null) {
              commentHeading.setVisibility(View.GONE);
            }
            if (commentLine != null) {
              commentLine.setVisibility(View.GONE);
            }
            if (commentTextView != null) {
              commentTextView.setVisibility(View.GONE);
            }
          }
        }
      }
      break;

    case 3:
      AudioItem audioItem = trackInfoItem;
      if (audioItem != null) {
        boolean isOnline = audioItem.getSource().isLiveStream();
        if (isOnline) {
          trackInfoItem = audioItem;
          Radio89324MetadataListener metadataListener =
              new Radio89324MetadataListener(this, audioItem);
          RemoteInfoTask loadTask = new RemoteInfoTask(metadataListener);
          infoLoadTask = loadTask;
          loadTask.execute(new String[] {audioItem.getUri()});
        } else {
          trackInfoItem = audioItem;
          Radio89324TrackInfoListener trackInfoListener = new Radio89324TrackInfoListener(this, audioItem);
          if (audioItem.isAsset()) {
            AssetInfoTask loadTask = new AssetInfoTask(trackInfoListener);
            infoLoadTask = loadTask;
            try {
              String assetName = audioItem.getUri();
              String assetFolder = (playlist != null) ? playlist.getFolder() : null;
              // The asset path joins the playlist folder and the item name; folder "radio" with
              // "a.mp3" gives "radio/a.mp3", and a null or empty folder leaves the name alone.
              String fullAssetName = assetName;
              if (assetFolder != null && !"".equals(assetFolder)) {
                fullAssetName = assetFolder + "/" + assetName;
              }
              loadTask
              .execute(new AssetFileDescriptor[] {getAssets().openFd(fullAssetName)});
            } catch (IOException ex) {
              ex.printStackTrace();
              infoLoadTask = null;
              trackInfoItem = null;
              Handler handler = this.mainHandler;
              if (handler != null) {
                handler.post(new Radio89324PlaybackResetTask(this, audioItem));
              }
            }
          } else {
            StreamLoadTask loadTask = new StreamLoadTask(trackInfoListener);
            infoLoadTask = loadTask;
            loadTask.execute(new String[] {audioItem.getUri()});
          }
        }
      } else {
        // Without an item to describe, an error runnable is posted instead of starting a task.
        Handler handler = this.mainHandler;
        if (handler != null) {
          handler.post(new Radio89324TrackInfoErrorRunnable(this));
        }
      }
      break;
    }

  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Only expandable playlists are refreshed. A status of EXPANDED re-runs the expansion, and SAVED
   * reloads the file if it is at most one day old.
   */
  @Override
  protected void onRestart() {
    super.onRestart();

    if (playlistExpandable) {
      ActivityTracker.onRestart();

      PlaylistStatus playlistStatus = Radio89324_PlaylistManager.readStatus(this);
      if (playlistStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (playlistStatus == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  /**
   * The list state is kept here and applied in onResume, once the adapter is in place.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    this.listState = savedInstanceState.getParcelable("listState");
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
   * Records that the activity is being kept across a configuration change.
   */
  @Override
  public Object onRetainNonConfigurationInstance() {
    configChanging = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Saves the list state, the details dialog state and field values, the refresh flags and the
   * title text that onCreate reads back. The dialog scroll offset is only read from the view while
   * the dialog is shown; otherwise the last stored value is kept.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    Parcelable listState = getListView().onSaveInstanceState();
    this.listState = listState;
    outState.putParcelable("listState", listState);

    if (this.trackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

    // Remember the track info scroll position so we can
    // restore it later.
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);

    outState.putBoolean("StartProgressWhenActionReady", refreshProgressStarted);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  /**
   * Refreshes the action bar and reads the player type. It binds to AudioService with the START
   * action and player type 3 unless a bind is already done or pending. It registers the three
   * receivers, each only when its field is null, because onStop unregisters them and sets the
   * fields back to null. It finishes by syncing the playback UI.
   */
  @Override
  protected void onStart() {
    super.onStart();

    ActivityTracker.onStart(this);

    ActionBar actionBar = getSupportActionBar();
    ActionBarHelper.updateActionBar(actionBar, currentSourceIndex);

    // Read the current player type
    playlistMode = PodcastPreferences.getPlayMode(this);

    if (serviceBound == false && serviceBinding == false) {
      serviceBinding = true;
      Intent createIntent =
          new Intent("com.mivorio.dev491009.app450293.audio.action.START", null, this, AudioService.class);
      createIntent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
      bindService(createIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Radio89324$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }

    if (setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Radio89324$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, filter);
      }
    }

    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Radio89324$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }

    updatePlaybackUi();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
   * the cache sync task. It unbinds only when bound and removes every receiver. The cached title
   * view and seek bar are cleared so the next start finds them again, and the spinner is hidden.
   */
  @Override
  protected void onStop() {
    super.onStop();

    if (playlistExpandable) {
      if (!Radio89324_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylist();
      }
    }

    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }

    if (serviceBound) {
      unbindService(audioServiceConnection);
      serviceBound = false;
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

    this.trackTitleView = null;
    this.seekBar = null;

    hideRefreshProgress();
    ActivityTracker.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService audioService = this.audioService;
  }
}
