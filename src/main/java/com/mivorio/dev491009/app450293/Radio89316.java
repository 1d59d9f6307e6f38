/*
 * Drives a radio-style playlist screen. It lists a playlist's tracks, sends play, pause, stop,
 * skip and mode commands to a bound AudioService as start-service intents, and mirrors the
 * service's state back into the controls. The playlist is built directly from resource arrays, or,
 * when those arrays are expandable, requested from Radio89316_PlaylistManager by LOAD, EXPAND and
 * SAVE intents, whose results arrive as broadcasts to PlaylistManagerReceiver.
 * AudioServiceReceiver turns the service's state, position, now-playing and error broadcasts into
 * UI updates, but only while the service is playing this activity's playlist. Binding and the
 * three receivers are set up in onStart and removed in onStop, while list position, track-info
 * dialog contents and progress flags survive restarts through preferences and the saved-instance
 * bundle.
 */
package com.mivorio.dev491009.app450293;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * A Sherlock list activity, so getListView and setListAdapter drive the track list; it also serves
 * as the click listener that onCreate attaches to the play, pause and stop buttons.
 */
public class Radio89316 extends SherlockListActivity implements View.OnClickListener {
  private static boolean defaultFlag = true;
  /**
   * Static, so every instance shares it; onCreate uses it to resolve the action bar's button_grid
   * resource by name.
   */
  private static ResourceLookup resourceLookup = new ResourceLookup();
  private AudioServiceReceiver audioReceiver;
  /**
   * Cancelled and cleared in onStop whenever it is set.
   */
  private TrackInfoTask syncTask;
  /**
   * Content view of the track-info dialog (id 2). onCreateDialog inflates it, onPrepareDialog
   * fills it, and onSaveInstanceState reads the scroll offset of its scroll view.
   */
  private View trackInfoView;
  /**
   * The trackInfo strings are the fields dialog 2 displays. Each is written to and read back from
   * the instance bundle so the dialog can be rebuilt after a restart; a null or empty value hides
   * that field's heading, divider and text.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  int trackInfoScrollY;
  /**
   * Item whose details are being fetched. It is set before showDialog(3), saved under
   * GettingTrackInfo, and cleared when the asset cannot be opened or the activity is destroyed.
   */
  AudioItem trackInfoItem;
  /**
   * Detail fetch started by onPrepareDialog for dialog 3; onDestroy cancels it with interruption
   * allowed.
   */
  TrackInfoTask trackInfoTask;
  boolean showingTrackInfo;
  /**
   * True when the resource arrays describe a playlist that has to go through
   * Radio89316_PlaylistManager. It gates the save in onStop and the reload or re-expand in
   * onRestart.
   */
  private boolean playlistExpandable;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; it is true only on the
   * expandable-playlist paths in onCreate or when restored from the bundle.
   */
  private boolean needRefreshAction;
  /**
   * When true, the next bindList may start playback at index 0 and then clears the flag.
   */
  boolean needsRestore;
  /**
   * Pending-spinner flag: showProgress sets it when no refresh menu item exists yet, and
   * onCreateOptionsMenu shows the spinner once the item is found. It is saved as
   * StartProgressWhenActionReady.
   */
  private boolean progressVisible;
  /**
   * List scroll state captured in onRestoreInstanceState and applied once in onResume.
   */
  private Parcelable listState;
  private MenuItem refreshItem;
  /**
   * Cached title view. Nulling it (in playTrack and onStop) makes the next updateNowPlaying look
   * the view up again and rewrite the status text from the service.
   */
  private TextView trackTitleView;
  TextView timeCurrent;
  /**
   * Added to adapter positions to turn them into playlist indices in the list-click, context-menu
   * and menu-item handlers.
   */
  private int listOffset;
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * Playlist shown by this screen. It can differ from the one the service is playing, so most
   * controls first check isPlayingThisPlaylist before acting on the service.
   */
  Playlist playlist;
  TrackInfoTask playlistLoadTask;
  AudioService audioService;
  private SetRingtoneReceiver ringtoneReceiver;
  AudioCacheService cacheService;
  /**
   * -1 means not yet resolved; onCreate replaces it with the theme from ActionBarHelper only while
   * it is still -1.
   */
  int actionBarTheme;
  private PlayerType sourceType = PlayerType.STREAM;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = false;
  /**
   * serviceConnected decides whether onStop unbinds and whether playTrack binds. bindRequested
   * stops onStart and playTrack from binding a second time while a bind is pending; onStop resets
   * both after unbinding.
   */
  boolean serviceConnected = false;
  private boolean bindRequested = false;
  /**
   * Gate the set-as-ringtone, notification-sound and alarm-sound context entries and their
   * handlers; all start false.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private PlaylistManagerReceiver playlistReceiver;
  private Toast toast;
  /**
   * Display rotation recorded at the end of onCreate; -1 until then.
   */
  private int lastRotation;
  boolean audioBound;
  boolean rotationChanged;
  boolean blinkOn;
  boolean serviceAvailable;
  /**
   * Set in onRetainNonConfigurationInstance and cleared in onPause.
   */
  private boolean retainingConfig;
  /**
   * Last text given to setStatusText. It is saved in the bundle, and AudioServiceReceiver compares
   * it with the no_track string before blanking it.
   */
  String statusText;
  /**
   * Main-thread handler used by onPrepareDialog to post the error-toast and item-reset runnables
   * instead of running them inline.
   */
  private final Handler handler;
  /**
   * Connection objects passed to bindService and unbindService; the same instance has to be used
   * for both calls.
   */
  private ServiceConnection audioConnection = new Radio89316AudioServiceConnection(this);
  private ServiceConnection cacheConnection = new Radio89316CacheServiceConnection(this);
  /**
   * Posted one second ahead by updateNowPlaying while the service is playing.
   */
  Runnable refreshRunnable = new Radio89316ProgressUpdateRunnable(this);
  SeekBar seekBar;
  /**
   * Started when the player pauses and stopped on the other states, after which timeCurrent is
   * forced visible again.
   */
  ProgressTicker progressTicker;

  /**
   * Sets lastRotation and actionBarTheme to their -1 "not yet known" values and builds the ticker
   * around a runnable that holds this activity.
   */
  public Radio89316() {
      toast = null;
      handler = new Handler();
      lastRotation = -1;
      actionBarTheme = -1;
      progressTicker = new ProgressTicker(new BlinkVisibilityRunnable(this));
  }

  /**
   * Builds the "listening to" text for one item. The title comes first, followed by the non-empty
   * album, artist and year in parentheses, joined by ", ". For example, title "Song", album "A",
   * no artist and year "1999" give "Song (A, 1999)". If the item shows its URI, the URI is
   * appended after a space. With no title, the URI alone is used, and with no URI either, an empty
   * string. A null item gives an empty string.
   */
  private String describeItem(AudioItem audioitem) {
      String s = "";
      if(audioitem != null) {
          s = audioitem.getTitle();
          if(s != null && s.length() > 0) {
              String s1 = audioitem.getAlbum();
              String s2 = audioitem.getArtist();
              String s3 = audioitem.getYear();
              boolean flag = s1 != null && s1.length() > 0;
              boolean flag1 = s2 != null && s2.length() > 0;
              boolean flag2 = s3 != null && s3.length() > 0;
              // The parentheses are added only when at least one of album, artist and year is
              // present, so a title-only item stays bare.
              if(flag || flag1 || flag2) {
                  s = s + " (";
                  if(flag) {
                      s = s + s1;
                      if(flag1)
                          s = s + ", " + s2;
                      if(flag2)
                          s = s + ", " + s3;
                  } else
                  if(flag1) {
                      s = s + s2;
                      if(flag2)
                          s = s + ", " + s3;
                  } else
                  if(flag2)
                      s = s + s3;
                  s = s + ")";
              }
              // The URI is appended only on the titled path; the untitled path already uses the
              // URI as the whole text.
              if(audioitem.isUriShown()) {
                  if(s.length() > 0)
                      s = s + " ";
                  s = s + audioitem.getUri();
              }
          } else {
              String s4 = audioitem.getUri();
              if(s4 != null && s4.length() > 0)
                  s = audioitem.getUri();
              else
                  s = "";
          }
      }
      // The result is always wrapped in the listening_to format string, even when it is empty.
      return getString(R.string.listening_to, new Object[] {
          s
      });
  }

    /**
     * Asks SetRingtoneService to install playlist item i as sound type j, where 1, 2 and 4 are the
     * RingtoneManager ringtone, notification and alarm types. The checks run in order: external
     * storage mounted, playlist present, valid index, not a live stream, and a phone radio for
     * type 1. Each failed check shows a long toast and returns without starting the service.
     */
    private void setAsSound(int i, int j) {
        String state;
        Toast toast;
        state = Environment.getExternalStorageState();

        // Compares with the literal value of Environment.MEDIA_MOUNTED. ringtoneTypeName throws
        // IllegalArgumentException for any type other than 1, 2 or 4, so an unknown j fails here.
        if (!"mounted".equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(j)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem audioitem = null;
        if (playlist.isValidIndex(i))
            audioitem = playlist.getItem(i);
        if (audioitem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (audioitem.getSource().isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(j)), Toast.LENGTH_LONG).show();
            return;
        }
        // Only the ringtone type needs telephony; notification and alarm sounds are allowed on
        // devices without a phone.
        if ((!(hasPhoneService())) && j == 1) {
            toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        // The service does the actual work and reports back with RINGTONE_SET or ERROR broadcasts,
        // which onStart registers SetRingtoneReceiver for. The item, its folder and the type
        // travel as extras.
        Intent intent;
        intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", audioitem);
        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE", j);
        startService(intent);

    }

  /**
   * Asks the playlist manager to load the saved JSON playlist, accepting it only if it is no older
   * than l milliseconds. The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which
   * triggers expandPlaylist.
   */
  private void requestPlaylistLoad(long l)
  {
      Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89316.PlaylistManager.action.LOAD", null, this, Radio89316_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89316_playlist.json");
      intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
      startService(intent);
      return;
  }

  /**
   * Shows the current playlist in the list and restores the scroll position saved by
   * saveListPosition. On the first call it creates the adapter; later calls only swap in the new
   * playlist, so the adapter instance survives reloads.
   */
  void bindList(ListView listview)
  {
      if (listview == null) {
          return;
      }

      if(getListAdapter() == null) {
          setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89316));
      } else {
          PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
          if(playlistadapter != null)
              playlistadapter.setPlaylist(playlist);
      }
    // listIndex and listTop are the first visible row and its pixel offset; both default to 0,
    // which is the top of the list.
    SharedPreferences sharedpreferences = getPreferences(0);
    if(sharedpreferences != null) {
        int i = sharedpreferences.getInt("listIndex", 0);
        int k = sharedpreferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(i, k);
    }
    // Restart rule when needsRestore is set: play index 0 if the service is stopped, or if it is
    // paused on a different playlist. If it is playing anything, or paused on this playlist, it is
    // left alone. The flag is cleared only when playlist and service are both present, so a later
    // bind can still perform the restore.
    if(needsRestore && playlist != null && audioService != null) {
        boolean flag = playlist.matches(audioService.getPlaylist());
        boolean flag1 = audioService.isStopped();
        boolean flag2 = false;
        if(flag1)
            flag2 = true;
        else
        if(audioService.isPaused() && !flag)
            flag2 = true;
        if(flag2)
            playTrack(0);
        needsRestore = false;
    }
    return;
  }

  /**
   * Applies the shuffle mode to both the screen's playlist and the service's playlist, which may
   * be different objects. It then persists the mode name under PLAYLIST_MODE and shows s as a
   * toast when s is non-empty.
   */
  private void setPlaylistMode(PlaylistMode playlistmode, String s)
  {
      Playlist playlist1 = null;
      if(playlist != null)
          playlist.setPlaylistMode(playlistmode);
      if(audioService != null)
          playlist1 = audioService.getPlaylist();
      if(playlist1 != null)
          playlist1.setPlaylistMode(playlistmode);
      // Shared preferences file read by name, so any component that reads the same name sees the
      // stored mode.
      SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", 0);
      if(sharedpreferences != null) {
          android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
          if(editor != null) {
              editor.putString("PLAYLIST_MODE", playlistmode.name());
              editor.commit();
          }
      }
      if(s != null && s.length() > 0)
          showToast(s);
      return;
  }

  /**
   * Same pattern as setPlaylistMode, except the service receives the mode through setRepeatMode
   * rather than on its playlist. The mode is persisted under REPEAT_MODE.
   */
  private void setRepeatMode(RepeatMode repeatmode, String s)
  {
      if(audioService != null)
          audioService.setRepeatMode(repeatmode);
      if(playlist != null)
          playlist.setRepeatMode(repeatmode);
      SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", 0);
      if(sharedpreferences != null) {
          android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
          if(editor != null) {
              editor.putString("REPEAT_MODE", repeatmode.name());
              editor.commit();
          }
      }
      if(s != null && s.length() > 0)
          showToast(s);
      return;
  }

  /**
   * Reuses a single Toast and only changes its text, so rapid toggles replace the message instead
   * of queuing several toasts. Null or empty text shows nothing.
   */
  private void showToast(String s)
  {
    if(s != null && s.length() > 0) {
        if(toast == null)
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if(toast != null) {
            toast.setText(s);
            toast.show();
        }
    }
    return;
  }

  /**
   * The pause button is shown (VISIBLE, 0) and play hidden (GONE, 8) only when flag is true and
   * the service is playing this screen's playlist; in every other case the reverse. Both buttons
   * are looked up lazily.
   */
  private void updatePlayPauseButtons(boolean flag) {
      boolean flag1 = (flag) && (isPlayingThisPlaylist()) ? true : false;

      if(playButton == null)
          playButton = (ImageButton)findViewById(R.id.play);
      if(playButton != null) {
          if(flag1)
            playButton.setVisibility(8);
        else
            playButton.setVisibility(0);
      }
      if(pauseButton == null) {
          pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if(pauseButton != null) {
          if(flag1)
              pauseButton.setVisibility(0);
          else
              pauseButton.setVisibility(8);
      }
      return;
  }

  // True when the cache service holds a downloaded file for the given uri.
  final boolean isCached(String s) {
      // The short-circuit order means getLocalPath is only called with a bound cache service and a
      // non-empty uri.
      return cacheService != null && s != null && s.length() > 0 && new File(cacheService.getLocalPath(s)).exists();
  }

  /**
   * Starts playback of playlist index i. It marks i as current, hands the playlist to the service
   * with auto-play turned off, and sends the play action with TRACK_INDEX i. The index is used
   * directly against the adapter, so callers must already have added listOffset. Nothing is sent
   * when the adapter has no item at i or the service is not bound yet.
   */
  private void playTrack(int i) {
      if(playlist != null)
          playlist.setCurrentIndex(i);
      AudioItem audioitem = (AudioItem)getListAdapter().getItem(i);
      if(audioitem != null && audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refreshPlaylist();
          audioService.setAutoPlay(false);
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", i);
          startService(intent);
          // Clearing the cached view forces updateNowPlaying to rewrite the status text for the
          // new track.
          trackTitleView = null;
          // The play intent doubles as the bind intent, with flag 1 (BIND_AUTO_CREATE), when not
          // yet connected; otherwise the UI is refreshed right away.
          if(!serviceConnected) {
              bindRequested = true;
              bindService(intent, audioConnection, 1);
          } else {
              updateNowPlaying();
          }
      }
      return;
  }

  // Carries the service's current track and state over to the given playlist, then hands it to the service.
  private void syncServicePlaylist(Playlist playlist1) {
      if(audioService != null && playlist1 != null) {
          Playlist servicePlaylist = audioService.getPlaylist();
          if(servicePlaylist != null) {
              // Called before the isIdenticalTo and matches comparisons below.
              Playlist.prepareComparison();
              // If the service already holds this screen's playlist object, the index carry-over
              // is skipped and only the player state is copied. A service playlist that does not
              // match the new one ends the method early, so the new playlist is not handed over.
              if(!servicePlaylist.isIdenticalTo(playlist)) {
                  if(!servicePlaylist.matches(playlist1))
                      return;
                  // The service's current index is kept only if it points at the service's current
                  // item. Otherwise the item is searched for in the new playlist, first as an item
                  // and then by URI. For example, a reloaded playlist whose item objects differ
                  // still finds the track at its URI; no current item gives -1.
                  int i = servicePlaylist.getCurrentIndex();
                  if(i == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(i), audioService.getCurrentItem())) {
                      AudioItem audioitem = audioService.getCurrentItem();
                      if(audioitem != null) {
                          i = playlist1.indexOf(audioitem);
                          if(i == -1)
                              i = playlist1.indexOfUri(audioitem.getUri());
                      } else {
                          i = -1;
                      }
                  }
                  // Only a valid index is applied, so -1 leaves the new playlist's current index
                  // unchanged.
                  if(playlist1.isValidIndex(i))
                      playlist1.setCurrentIndex(i);
              }
              // Carries over the player state (for example Paused) so the list can show it.
              playlist1.setPlayerState(audioService.getState());
          }
          // Reached whenever both the service and the new playlist exist, including when the
          // service had no playlist yet.
          audioService.setPlaylist(playlist1);
          audioService.refreshPlaylist();
      }
  }

  /**
   * Looks the time view up lazily; when the layout lacks time_current the text is dropped.
   */
  void setTimeText(String s) {
      if(timeCurrent == null)
          timeCurrent = (TextView)findViewById(R.id.time_current);
      if(timeCurrent != null)
          timeCurrent.setText(s);
      return;
  }

  /**
   * Maps RingtoneManager type values to display names: 1 ringtone, 2 notification, 4 alarm. Any
   * other value throws IllegalArgumentException.
   */
  private String ringtoneTypeName(int i) {
      switch(i) {
          default:
              throw new IllegalArgumentException("Invalid type: " + i);

          case 1:
              return getString(R.string.ringtone);

          case 2:
              return getString(R.string.notification_sound);

          case 4:
              return getString(R.string.alarm_sound);
      }
  }

  /**
   * Stores the text before touching the view, so statusText stays current for onSaveInstanceState
   * even when no title view exists.
   */
  private void setStatusText(String s) {
      statusText = s;
      if(trackTitleView == null) {
          trackTitleView = (TextView)findViewById(R.id.track_title);
      }
      if(trackTitleView != null) {
          trackTitleView.setText(s);
      }
      return;
  }

  /**
   * Rebuilds the expandable playlist. An empty playlist shell is built with the current shuffle
   * mode and repeat OFF, registered as the manager's current playlist, and then the EXPAND service
   * is started with the resource-array ids, the JSON filename and a request to save afterwards.
   * The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
   */
  final void expandPlaylist() {
      Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89316.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio89316_PlaylistManager.class);
      Playlist playlist1 = (new PlaylistBuilder(this)).setName("Radio89316/radio_playlist_450293_491009_89316").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
      if(playlist1 != null) {
          // The manager receives the shell through this static setter before the intent is sent,
          // so the service finds it when it handles EXPAND.
          Radio89316_PlaylistManager.setCurrentPlaylist(playlist1);
          intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89316_track_files);
          intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89316_track_titles);
          intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89316_track_descriptions);
          intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89316_track_types);
          intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89316_playlist.json");
          intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
          startService(intent);
          showProgress();
      } else {
          // When the builder returns null, a long toast (duration 1 is LENGTH_LONG) appears and
          // the list is rebound to whatever playlist is already held.
          Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
          bindList(getListView());
      }
      return;
  }

  /**
   * Mode lookup order: the screen's playlist, then the service, then SEQUENTIAL as the default.
   */
  final PlaylistMode getPlaylistMode() {
      PlaylistMode playlistmode = null;
      if(playlistmode == null) {
          if(playlist != null)
              playlistmode = playlist.getPlaylistMode();
          else
          if(audioService != null)
              playlistmode = audioService.getPlaylistMode();
          else
              playlistmode = PlaylistMode.SEQUENTIAL;
      }
      return playlistmode;
  }

  /**
   * Records the first visible row and its top pixel offset for bindList. For example, row 5
   * scrolled 12 px above the list top saves listIndex 5 and listTop -12, and
   * setSelectionFromTop(5, -12) reproduces that view. An empty list saves a top of 0. The player
   * state and current track are stored too when a playlist exists.
   */
  private void saveListPosition() {
      int i = getListView().getFirstVisiblePosition();
      View view = getListView().getChildAt(0);
      int j = 0;
      if(view != null) {
          j = view.getTop();
      }
      SharedPreferences sharedpreferences = getPreferences(0);
      if(sharedpreferences != null) {
          android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
          if(editor != null) {
              editor.putInt("listIndex", i);
              editor.putInt("listTop", j);
              if(playlist != null) {
                  editor.putString("playerState", playlist.getPlayerState().name());
                  editor.putInt("currentTrack", playlist.getCurrentIndex());
              }
              editor.commit();
          }
      }
      return;
  }

  /**
   * Uses matches rather than object identity, so an equivalent playlist loaded separately still
   * counts as this screen's.
   */
  final boolean isPlayingThisPlaylist() {
      boolean flag = false;
      if(audioService != null && playlist != null) {
          Playlist playlist1 = audioService.getPlaylist();
          flag = playlist.matches(playlist1);
      }
      return flag;
  }

  /**
   * Returns false only when a TelephonyManager exists and reports phone type 0 (PHONE_TYPE_NONE);
   * with no TelephonyManager the device is assumed to have a phone.
   */
  private boolean hasPhoneService() {
      boolean flag = true;
      TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
      if(telephonymanager != null) {
          int i = telephonymanager.getPhoneType();
          if(i == 0)
              flag = false;
      }
      return flag;
  }

  /**
   * Builds the plain-text share intent. The text is taken from the service's now-playing text when
   * the service has a current track, skipping empty text and the no_track string, with the item
   * URI appended when it is shown. Otherwise the screen playlist's current item is described. If
   * the text is still empty, it falls back to "listening to" plus the action bar title.
   */
  private Intent createShareIntent() {
      Object obj = "";
      if(audioService != null && audioService.hasCurrentTrack()) {
          Object obj1 = audioService.getNowPlayingText();
          if(obj1 != null && ((String) (obj1)).length() > 0 && !((String) (obj1)).equals(getString(R.string.no_track)))
              obj = getString(R.string.listening_to, new Object[] {
                  obj1
              });
          AudioItem audioitem = audioService.getCurrentItem();
          if(audioitem != null && audioitem.isUriShown()) {
              if(((String) (obj)).length() > 0)
                  obj = ((String) (obj)) + " ";
              obj = ((String) (obj)) + audioitem.getUri();
          }
      } else
      if(playlist != null && playlist.getCurrentIndex() != -1) {
          AudioItem audioitem1 = playlist.getCurrentItem();
          obj = describeItem(audioitem1);
      }
      if(((String) (obj)).length() == 0)
          obj = getString(R.string.listening_to, new Object[] {
              ActionBarHelper.getTitle(this, actionBarTheme)
          });
      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("text/plain");
      intent.putExtra("android.intent.extra.TEXT", ((String) (obj)));
      return intent;
  }

  /**
   * With the refresh item present, the spinner layout replaces it immediately and the pending flag
   * is cleared. Otherwise the flag is set so onCreateOptionsMenu can show the spinner later.
   */
  private void showProgress() {
      if(refreshItem != null) {
          refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
          progressVisible = false;
      } else {
          progressVisible = true;
      }
      return;
  }

    /**
     * Clears the pending flag as well, so a spinner requested before the menu existed is not shown
     * afterwards.
     */
    final void hideProgress() {
        if(refreshItem != null)
            refreshItem.setActionView(null);
        progressVisible = false;
        return;
    }

  /**
   * Refreshes the status text, time and play/pause buttons, but only when the service is playing
   * this screen's playlist; otherwise the UI is left as it is. A position of -1 is shown as 0:00.
   */
  final void updateNowPlaying() {
    if(audioService != null && isPlayingThisPlaylist()) {
        if(audioService.hasCurrentTrack()) {
            // The status text is rewritten only when the title view is not cached; see playTrack
            // and onStop, which clear the cache.
            if(trackTitleView == null)
                setStatusText(audioService.getNowPlayingText());
            int i = audioService.getPosition();
            if(i != -1)
                setTimeText(TimeFormatter.format(i));
            else
                setTimeText("0:00");
            // While the service is playing, refreshRunnable is queued on the time view's queue to
            // run one second later. Without a time view nothing is scheduled.
            if(audioService.isPlaying() && timeCurrent != null)
                timeCurrent.postDelayed(refreshRunnable, 1000L);
        } else {
            setTimeText("0:00");
        }
        updatePlayPauseButtons(audioService.isPlaying());
    }
    return;
  }

  /**
   * The playlist is registered with the manager before the SAVE intent is sent, so the service
   * saves this playlist to the JSON file.
   */
  final void requestSavePlaylist()
  {
      Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89316.PlaylistManager.action.SAVE", null, this, Radio89316_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89316_playlist.json");
      Radio89316_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
      return;
  }

  protected void onActivityResult(int i, int j, Intent intent) {
      super.onActivityResult(i, j, intent);
      return;
  }

  /**
   * Notifies ActivityTracker before the default back handling finishes the activity.
   */
  public void onBackPressed() {
      ActivityTracker.onBackPressed(this);
      super.onBackPressed();
      return;
  }

  /**
   * Dispatches control clicks by view id. Play hands the screen's playlist to the service and
   * resumes at its current index (0 without a playlist), with player type 3, the same value
   * onStart binds with. Pause and stop go straight to the service. Previous and next go to the
   * service only when it is playing this playlist; otherwise they move the screen's selection and
   * refresh the list.
   */
  public void onClick(View view) {
      if(view == null)
          return;
      int i = view.getId();
      if(i == R.id.play) {
          if(audioService != null) {
              audioService.setPlaylist(playlist);
              audioService.refreshPlaylist();
              Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
              int trackIndex;
              if(playlist != null)
                  trackIndex = playlist.getCurrentIndex();
              else
                  trackIndex = 0;
              intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", trackIndex);
              intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
              startService(intent);
          }
      } else
      if(i == R.id.pause) {
          if(audioService != null)
              startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
      } else
      if(i == R.id.stop) {
          if(audioService != null)
              startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      } else
      if(i == R.id.prev) {
          if(isPlayingThisPlaylist()) {
              startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
          } else
          if(playlist != null) {
              playlist.moveToPrevious();
              BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
              if(baseadapter1 != null)
                  baseadapter1.notifyDataSetChanged();
          } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
      } else
      if(i == R.id.next) {
          if(isPlayingThisPlaylist()) {
              startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
          } else
          if(playlist != null) {
              playlist.moveToNext(AdvanceReason.MANUAL);
              BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
              if(baseadapter != null)
                  baseadapter.notifyDataSetChanged();
          } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
      } else
      if(i == R.id.indicator_shuffle_box) {
          // Two-state toggle, and any mode other than SEQUENTIAL turns shuffle off.
          if(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
              setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
          else
              setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      } else
      if(i == R.id.indicator_repeat_box) {
          // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again. Without a playlist the
          // mode counts as OFF, so a tap sets ONE_TRACK on the service.
          RepeatMode repeatmode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
          switch(repeatmode) {
              default:
                  break;

              case OFF:
                  setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                  break;

              case ONE_TRACK:
                  setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                  break;

              case ALL_TRACKS:
                  setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                  break;
          }
      }
      return;
  }

  /**
   * Handles context-menu actions. The item id is the adapter position, which becomes a playlist
   * index once listOffset is added, and the group id selects the action. Unknown groups and items
   * with id -1 go to the superclass. Every handled group returns true, even when its preconditions
   * fail and nothing happens.
   */
  public boolean onContextItemSelected(android.view.MenuItem menuitem) {
      boolean flag = false;
      int i = menuitem.getItemId();
      if(i == -1) {
          flag = super.onContextItemSelected(menuitem);
      } else {
          int j = i + listOffset;
          int k = menuitem.getGroupId();
          switch(k) {
              default:
                  flag = super.onContextItemSelected(menuitem);
                  break;

              // Groups 14 and 15 both start playback of the row.
              case 14:
              case 15:
                  playTrack(j);
                  flag = true;
                  break;

              case 16:
                  // Pause (group 16) and stop (group 17) act only when the row is the current
                  // track of the playlist the service is playing, so they cannot affect a
                  // different playlist.
                  if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(j)) {
                      audioService.refreshPlaylist();
                      audioService.setAutoPlay(false);
                      startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                  }
                  flag = true;
                  break;

              case 17:
                  if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(j)) {
                      audioService.refreshPlaylist();
                      audioService.setAutoPlay(false);
                      startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                  }
                  flag = true;
                  break;

              case 18:
                  // Resets playback progress. For the service's current track both the service
                  // position and the cached progress are reset; for any other row, only the cached
                  // progress, and only when the cache service is bound. The list redraws only when
                  // something was reset.
                  if(audioService != null && playlist != null) {
                      boolean changed;
                      if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(j)) {
                          audioService.refreshPlaylist();
                          audioService.setAutoPlay(false);
                          audioService.resetPosition();
                          if(cacheService != null)
                              cacheService.setProgress(playlist.getItemUri(j), 0);
                          changed = true;
                      } else
                      if(cacheService != null) {
                          cacheService.setProgress(playlist.getItemUri(j), 0);
                          changed = true;
                      } else {
                          changed = false;
                      }
                      if(changed) {
                          BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                          if(baseadapter != null)
                              baseadapter.notifyDataSetChanged();
                      }
                  }
                  flag = true;
                  break;

              // Groups 11 and 12 download a cacheable, non-live item, with auto-play true or false
              // respectively. A bound cache service is called directly; otherwise a DOWNLOAD
              // intent starts AudioCacheService with the URI and the auto-play flag.
              case 11:
                  if(playlist != null) {
                      AudioItem audioitem2 = playlist.getItem(j);
                      if(audioitem2 != null && audioitem2.isCacheable() && !audioitem2.getSource().isLiveStream())
                          if(cacheService != null) {
                              cacheService.startDownload(audioitem2.getUri(), false, true);
                          } else {
                              Intent intent1 = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                              intent1.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioitem2.getUri());
                              intent1.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
                              startService(intent1);
                          }
                  }
                  flag = true;
                  break;

              case 12:
                  if(playlist != null) {
                      AudioItem audioitem1 = playlist.getItem(j);
                      if(audioitem1 != null && audioitem1.isCacheable() && !audioitem1.getSource().isLiveStream())
                          if(cacheService != null) {
                              cacheService.startDownload(audioitem1.getUri(), false, false);
                          } else {
                              Intent intent2 = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                              intent2.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioitem1.getUri());
                              intent2.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
                              startService(intent2);
                          }
                  }
                  flag = true;
                  break;

              // Cancelling needs the bound cache service; there is no intent fallback here.
              case 13:
                  if(playlist != null && cacheService != null) {
                      AudioItem audioitem = playlist.getItem(j);
                      if(audioitem != null)
                          cacheService.cancelDownload(audioitem.getUri());
                  }
                  flag = true;
                  break;

              // Deletes the cached file through the bound cache service, or by a DELETE intent
              // when it is not bound.
              case 19:
                  if(playlist != null) {
                      AudioItem audioitem3 = playlist.getItem(j);
                      if(audioitem3 != null) {
                          if(cacheService != null) {
                              cacheService.deleteCachedFile(audioitem3.getUri());
                          } else {
                              Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                              intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioitem3.getUri());
                              startService(intent);
                          }
                      }
                  }
                  flag = true;
                  break;

              // Stores the item and shows the progress dialog 3. onPrepareDialog for that dialog
              // starts the fetch that later fills dialog 2.
              case 6:
                  if(playlist != null) {
                      AudioItem audioitem5 = playlist.getItem(j);
                      if(audioitem5 != null) {
                          audioitem5.getSource().isLiveStream();
                          trackInfoItem = audioitem5;
                          showDialog(3);
                      }
                  }
                  flag = true;
                  break;

              // Each sound action works only while its enable flag is set; the value passed is the
              // RingtoneManager type that setAsSound and ringtoneTypeName expect.
              case 1:
                  if(ringtoneEnabled)
                      setAsSound(j, RingtoneManager.TYPE_RINGTONE);
                  flag = true;
                  break;

              case 2:
                  if(notificationEnabled)
                      setAsSound(j, RingtoneManager.TYPE_NOTIFICATION);
                  flag = true;
                  break;

              case 3:
                  if(alarmEnabled)
                      setAsSound(j, RingtoneManager.TYPE_ALARM);
                  flag = true;
                  break;

              // Shares one row's description as plain text, falling back to "listening to" plus
              // the action bar title. A missing item or playlist shows an error toast instead of
              // starting the chooser.
              case 4:
                  if(shareEnabled) {
                      Intent intent3 = null;
                      if(playlist != null) {
                          AudioItem audioitem4 = playlist.getItem(j);
                          if(audioitem4 != null) {
                              Object obj = describeItem(audioitem4);
                              if(((String) (obj)).length() == 0)
                                  obj = getString(R.string.listening_to, new Object[] {
                                      ActionBarHelper.getTitle(this, actionBarTheme)
                                  });
                              intent3 = new Intent("android.intent.action.SEND");
                              intent3.setType("text/plain");
                              intent3.putExtra("android.intent.extra.TEXT", ((String) (obj)));
                          } else {
                              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                          }
                      } else {
                          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                      }
                      if(intent3 != null)
                          startActivity(intent3);
                  }
                  flag = true;
                  break;
          }
      }
      return flag;
  }

  /**
   * Builds the screen. It inflates the radio controls, wires the buttons, applies the action bar
   * theme, restores track-info and progress state from the bundle, and then obtains a playlist.
   * When the manager is idle, an expandable playlist is requested by LOAD and a fixed one is built
   * from resource arrays and bound at once. When the manager is busy, the broadcasts that follow
   * deliver the playlist.
   */
  public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setContentView(R.layout.audio_list);
      ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
      if(viewstub != null) {
          viewstub.setLayoutResource(R.layout.radio_controls);
          // -1 is View.NO_ID, so the inflated controls keep the id set in their own layout.
          viewstub.setInflatedId(-1);
          View view = viewstub.inflate();
          if(view == null) {
              viewstub.setVisibility(8);
          } else {
              TextView textview = (TextView)view.findViewById(R.id.track_title);
              if(textview != null)
                  try {
                      // Guarded because parseColor throws IllegalArgumentException on a bad colour
                      // string; the default colour then stays.
                      textview.setTextColor(Color.parseColor("#bebebe"));
                  }
                  catch(IllegalArgumentException illegalargumentexception) { }
          }
      }
      if(playButton == null)
          playButton = (ImageButton)findViewById(R.id.play);
      if(playButton != null)
          playButton.setOnClickListener(this);
      if(pauseButton == null)
          pauseButton = (ImageButton)findViewById(R.id.pause);
      if(pauseButton != null)
          pauseButton.setOnClickListener(this);
      if(stopButton == null)
          stopButton = (ImageButton)findViewById(R.id.stop);
      if(stopButton != null)
          stopButton.setOnClickListener(this);
      // The theme is resolved only once, while still unset.
      if(actionBarTheme == -1)
          actionBarTheme = ActionBarHelper.getThemeId(this);
      ActionBar actionbar = getSupportActionBar();
      if(actionbar != null) {
          ActionBarHelper.setupActionBar(actionbar, false, resourceLookup.getResourceId(this, "button_grid"));
          ActionBarHelper.applyTheme(this, actionbar, actionBarTheme);
      }
      ListView listview = getListView();
      // Long-presses on rows open the menu built by onCreateContextMenu.
      registerForContextMenu(listview);
      View view1 = findViewById(R.id.background_frosting);
      if(view1 != null)
          view1.setBackgroundColor(0x7f333333);
      boolean flag = false;
      if(bundle != null) {
          showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
          trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
          // flag records that a track-info dialog was showing or being fetched before the restart.
          if(trackInfoItem != null)
              flag = true;
          else
              flag = showingTrackInfo;
          trackInfoTitle = bundle.getString("TrackInfoTitle");
          trackInfoAlbum = bundle.getString("TrackInfoAlbum");
          trackInfoArtist = bundle.getString("TrackInfoArtist");
          trackInfoYear = bundle.getString("TrackInfoYear");
          trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
          trackInfoDescription = bundle.getString("TrackInfoDescription");
          trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
          statusText = bundle.getString("StatusText");
          if(statusText != null)
              setStatusText(statusText);
          progressVisible = bundle.getBoolean("StartProgressWhenActionReady");
          needRefreshAction = bundle.getBoolean("NeedRefreshAction");
          playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
      }
      // needsRestore is forced false here, so bindList does not auto-start playback during
      // creation.
      needsRestore = false;
      if(!Radio89316_PlaylistManager.isLoadingOrExpanding(this)) {
          playlistExpandable = Playlist.isExpandable(this, R.array.Radio89316_track_types, R.array.Radio89316_track_files);
          if(playlistExpandable) {
              needRefreshAction = true;
              // While track info was in progress the load is requested with a maximum age of 0
              // instead of the usual constant.
              long l = showingTrackInfo || flag ? 0L : 0x5265c00L;
              requestPlaylistLoad(l);
          } else {
              // Non-expandable playlists are built synchronously from the four resource arrays,
              // with repeat OFF and the current shuffle mode.
              playlist = (new PlaylistBuilder(this)).setName("Radio89316/radio_playlist_450293_491009_89316")
                      .setTracks(this, R.array.Radio89316_track_files, R.array.Radio89316_track_titles, R.array.Radio89316_track_descriptions, R.array.Radio89316_track_types)
                      .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
              bindList(listview);
          }
      }else {
          // On a fresh start, with the manager busy, the expandable flags are recomputed; after a
          // restart they come from the bundle instead.
          if(bundle == null) {
              playlistExpandable = Playlist.isExpandable(this, R.array.Radio89316_track_types, R.array.Radio89316_track_files);
              needRefreshAction = playlistExpandable;
          }
          if(Radio89316_PlaylistManager.isExpanding(this))
              showProgress();
      }

      // Volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      ActivityTracker.onCreate(this);
        ActivityInitializer.initialize(this);
    // Records the current rotation; the window service cast assumes a WindowManager is returned.
    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if(display != null)
        lastRotation = display.getRotation();
    return;
  }

  /**
   * Builds the long-press menu for one row. The header is the track title, or a generic title when
   * the item is missing. Entries are added only for a valid index, and for the sound and share
   * actions only when their flags are set. Each entry uses the action's group id and the adapter
   * position as its item id, which onContextItemSelected decodes.
   */
  public void onCreateContextMenu(ContextMenu contextmenu, View view,
      android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
      super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
      AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
      int i = adaptercontextmenuinfo.position + listOffset;
      if(playlist != null && playlist.isValidIndex(i)) {
          AudioItem audioitem = playlist.getItem(i);
          if(audioitem != null) {
              contextmenu.setHeaderTitle(audioitem.getTitle());
              contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
          } else {
              contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
          }
          // The ringtone entry also needs a phone radio, matching the check in setAsSound.
          if(ringtoneEnabled && hasPhoneService())
              contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
          if(notificationEnabled)
              contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
          if(alarmEnabled)
              contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
          if(shareEnabled)
              contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
      }
      return;
  }

  /**
   * Dialog 3 is an indeterminate progress dialog whose cancel listener holds this activity. Dialog
   * 0 comes from DialogFactory. Dialog 2 is the track-info alert built around a freshly inflated
   * trackInfoView. Other ids go to the superclass.
   */
  protected Dialog onCreateDialog(int i) {
      Dialog dialog = null;
      switch(i) {
          default:
              dialog = super.onCreateDialog(i);
              break;

          case 3:
              ProgressDialog progressdialog = new ProgressDialog(this);
              progressdialog.setMessage(getString(R.string.getting_track_info));
              progressdialog.setIndeterminate(true);
              progressdialog.setOnCancelListener(new Radio89316CancelTaskDialogListener(this));
              dialog = progressdialog;
              break;

          case 0:
              dialog = DialogFactory.create(this);
              break;

          // trackInfoView is replaced here, so onPrepareDialog and onSaveInstanceState always work
          // on the view of the current dialog.
          case 2:
              LayoutInflater layoutinflater = LayoutInflater.from(this);
              trackInfoView = layoutinflater.inflate(R.layout.audio_track_info, null);
              dialog = (new AlertDialog.Builder(this))
                  .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                  .setPositiveButton(0x104000a, new Radio89316BusyResetClickListener(this))
                  .setOnCancelListener(new Radio89316BusyResetCancelListener(this)).create();
              break;
      }
    return dialog;
  }

  /**
   * Inflates the radio menu, then the default menu. The share item stays only when
   * shareMenuEnabled is set, in which case its provider gets a history file and a fresh share
   * intent. The refresh item stays only when needRefreshAction is set, and a spinner deferred by
   * showProgress is shown now that the item exists.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater menuinflater = getSupportMenuInflater();
      menuinflater.inflate(R.menu.radio_list_options_menu, menu);
      if(shareMenuEnabled) {
        MenuItem shareitem = menu.findItem(R.id.share);
        if(shareitem != null) {
            ShareActionProvider shareactionprovider = (ShareActionProvider)shareitem.getActionProvider();
            shareactionprovider.a("share_history.xml");
            Intent intent = createShareIntent();
            shareactionprovider.a(intent);
        }
      } else {
        menu.removeItem(R.id.share);
      }
      menuinflater.inflate(R.menu.default_options_menu, menu);
      if(needRefreshAction) {
        refreshItem = menu.findItem(R.id.refresh);
        if(progressVisible)
            showProgress();
      } else {
        // Clearing refreshItem makes later showProgress calls fall back to the pending flag.
        refreshItem = null;
        menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels any running detail fetch and drops references to the service and the background image
   * drawables after the superclass teardown.
   */
  protected void onDestroy() {
      ActivityTracker.onDestroy(this);
      super.onDestroy();
      AudioService audioservice = audioService;
      if(trackInfoTask != null) {
          trackInfoTask.cancel(true);
          trackInfoTask = null;
      }
      trackInfoItem = null;
      audioService = null;
    if(backgroundImage != null) {
        backgroundImage.setImageDrawable(null);
        backgroundImage.setBackgroundDrawable(null);
        backgroundImage = null;
    }
    return;
  }

  /**
   * Adds listOffset to the clicked position; a negative result is ignored, while the superclass
   * still receives the click.
   */
  protected void onListItemClick(ListView listview, View view, int i, long l) {
      int j = i + listOffset;
      if(j >= 0)
          playTrack(j);
      super.onListItemClick(listview, view, i, l);
      return;
  }

  /**
   * Handles the action bar items. Refresh saves the list position first, so the bindList that
   * follows the expand restores the same scroll. The repeat items act only with a playlist.
   * Unhandled items are passed to ActionBarHelper and then the superclass.
   */
  public boolean onOptionsItemSelected(MenuItem menuitem) {
      boolean flag = false;
      int i = menuitem.getItemId();
      switch(i) {
          default:
              break;

          case R.id.stop:
              if(audioService != null)
                  startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
              flag = true;
              break;

          case R.id.refresh:
              saveListPosition();
              expandPlaylist();
              flag = true;
              break;

          case R.id.share:
              startActivity(createShareIntent());
              flag = true;
              break;

          case R.id.repeat_mode_off:
              if(playlist != null) {
                  setRepeatMode(RepeatMode.OFF, null);
                  flag = true;
              }
              break;

          case R.id.repeat_mode_single:
              if(playlist != null) {
                  setRepeatMode(RepeatMode.ONE_TRACK, null);
                  flag = true;
              }
              break;

          case R.id.repeat_mode_all:
              if(playlist != null) {
                  setRepeatMode(RepeatMode.ALL_TRACKS, null);
                  flag = true;
              }
              break;

          // The shuffle items leave flag false, so after changing the mode the item is still
          // offered to ActionBarHelper and the superclass.
          case R.id.shuffle_mode_on:
              setPlaylistMode(PlaylistMode.SHUFFLE, null);
              flag = false;
              break;

          case R.id.shuffle_mode_off:
              setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
              flag = false;
              break;

          case R.id.goto_current_track:
              if(playlist != null) {
                  AudioService audioservice = audioService;
              }
              Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
              flag = true;
              break;
      }
      // Short-circuits: the helper and the superclass are consulted only when this method did not
      // handle the item.
      return flag || ActionBarHelper.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
  }

  /**
   * Saves the list position on every pause, so bindList can restore it after a reload or restart.
   */
  protected void onPause() {
      ActivityTracker.onPause(this);
      super.onPause();
      saveListPosition();
      retainingConfig = false;
      return;
  }

  /**
   * Fills dialog 2 from the trackInfo fields, or starts the detail fetch for dialog 3.
   */
  protected void onPrepareDialog(int i, Dialog dialog) {
    super.onPrepareDialog(i, dialog);
    if(i == 2) {
        // Dialog 2 is filled only while showingTrackInfo is set and its view exists. Each of
        // artist, album, year, shoutcast and description shows its heading, divider and text only
        // when its value is non-empty, and hides all three (GONE) otherwise. The title always
        // shows, falling back to track_has_no_title.
        if(showingTrackInfo && trackInfoView != null) {
            TextView textview1 = (TextView)trackInfoView.findViewById(R.id.title_text);
            if(textview1 != null)
                if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                    textview1.setText(trackInfoTitle);
                else
                    textview1.setText(getString(R.string.track_has_no_title));
          View view2 = trackInfoView.findViewById(R.id.artist_heading);
          View view3 = trackInfoView.findViewById(R.id.artist_line);
          TextView textview3 = (TextView)trackInfoView.findViewById(R.id.artist_text);
          if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
              if(view2 != null)
                  view2.setVisibility(0);
              if(view3 != null)
                  view3.setVisibility(0);
              if(textview3 != null) {
                  textview3.setText(trackInfoArtist);
                  textview3.setVisibility(0);
              }
          } else {
              if(view2 != null)
                  view2.setVisibility(8);
              if(view3 != null)
                  view3.setVisibility(8);
              if(textview3 != null)
                  textview3.setVisibility(8);
          }

        View view = trackInfoView.findViewById(R.id.album_heading);
        View view1 = trackInfoView.findViewById(R.id.album_line);
        TextView textview2 = (TextView)trackInfoView.findViewById(R.id.album_text);
        if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if(view != null)
                view.setVisibility(0);
            if(view1 != null)
                view1.setVisibility(0);
            if(textview2 != null) {
                textview2.setText(trackInfoAlbum);
                textview2.setVisibility(0);
            }
        } else {
            if(view != null)
                view.setVisibility(8);
            if(view1 != null)
                view1.setVisibility(8);
            if(textview2 != null)
                textview2.setVisibility(8);
        }
        view2 = trackInfoView.findViewById(R.id.year_heading);
        view3 = trackInfoView.findViewById(R.id.year_line);
        textview3 = (TextView)trackInfoView.findViewById(R.id.year_text);
        if(trackInfoYear != null && trackInfoYear.length() > 0) {
            if(view2 != null)
                view2.setVisibility(0);
            if(view3 != null)
                view3.setVisibility(0);
            if(textview3 != null) {
                textview3.setText(trackInfoYear);
                textview3.setVisibility(0);
            }
        } else {
            if(view2 != null)
                view2.setVisibility(8);
            if(view3 != null)
                view3.setVisibility(8);
            if(textview3 != null)
                textview3.setVisibility(8);
        }
        view = trackInfoView.findViewById(R.id.shoutcast_heading);
        view1 = trackInfoView.findViewById(R.id.shoutcast_line);
        textview2 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if(view != null)
                view.setVisibility(0);
            if(view1 != null)
                view1.setVisibility(0);
            if(textview2 != null) {
                textview2.setText(trackInfoShoutcast);
                textview2.setVisibility(0);
            }
        } else {
            if(view != null)
                view.setVisibility(8);
            if(view1 != null)
                view1.setVisibility(8);
            if(textview2 != null)
                textview2.setVisibility(8);
        }
        view = trackInfoView.findViewById(R.id.description_heading);
        view1 = trackInfoView.findViewById(R.id.description_line);
        textview2 = (TextView)trackInfoView.findViewById(R.id.description_text);
        if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if(view != null)
                view.setVisibility(0);
            if(view1 != null)
                view1.setVisibility(0);
            if(textview2 != null) {
                textview2.setText(trackInfoDescription);
                textview2.setVisibility(0);
                // The scroll runnable is posted onto the scroll view so it runs after this
                // preparation returns and the dialog has been laid out.
                ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                if(scrollview != null)
                    scrollview.post(new Radio89316ScrollToPositionRunnable(this, scrollview));
            }
        } else {
            if(view != null)
                view.setVisibility(8);
            if(view1 != null)
                view1.setVisibility(8);
            if(textview2 != null)
                textview2.setVisibility(8);
        }
      }
    } else
    if(i == 3) {
        // Picks the fetch by item kind: live streams use RemoteInfoTask on the URI, assets use
        // AssetInfoTask on an opened asset descriptor, and anything else uses StreamLoadTask on
        // the URI. Each task is kept in trackInfoTask so onDestroy can cancel it. Without an item,
        // an error-toast runnable is posted.
        AudioItem audioitem = trackInfoItem;
        if(audioitem != null) {
            String s = audioitem.getUri();
            if(audioitem.getSource().isLiveStream()) {
                trackInfoItem = audioitem;
                Radio89316StreamInfoCallback streamInfoCallback = new Radio89316StreamInfoCallback(this, audioitem);
                RemoteInfoTask streamInfoTask = new RemoteInfoTask(streamInfoCallback);
                trackInfoTask = streamInfoTask;
                streamInfoTask.execute(new String[] {
                    s
                });
            } else
            if(audioitem.isAsset()) {
                trackInfoItem = audioitem;
                ItemDetailsCallback itemDetailsCallback = new ItemDetailsCallback(this, audioitem);
                AssetInfoTask itemDetailsLoadTask = new AssetInfoTask(itemDetailsCallback);
                trackInfoTask = itemDetailsLoadTask;
                String s1 = s;
                // Asset paths are relative to the playlist folder. For example, folder "radio" and
                // URI "a.mp3" open "radio/a.mp3"; a null or empty folder leaves the URI as it is.
                String s2 = (playlist != null) ? playlist.getFolder() : null;
                if(s2 != null && !"".equals(s2))
                    s1 = s2 + '/' + s1;
                try {
                    AssetFileDescriptor assetfiledescriptor = getAssets().openFd(s1);
                    itemDetailsLoadTask.execute(new AssetFileDescriptor[] {
                        assetfiledescriptor
                    });
                }
                catch(IOException ioexception) {
                    // When the asset cannot be opened, the task and item are cleared and a reset
                    // runnable for the item is posted to the handler.
                    ioexception.printStackTrace();
                    trackInfoTask = null;
                    trackInfoItem = null;
                    if(handler != null)
                        handler.post(new ResetItemRunnable(this, audioitem));
                }
            } else {
            ItemDetailsCallback callback1 = new ItemDetailsCallback(this, audioitem);
            StreamLoadTask itemDetailsUriTask = new StreamLoadTask(callback1);
            trackInfoTask = itemDetailsUriTask;
            itemDetailsUriTask.execute(new String[] {
                s
            });
            }
        } else
        if(handler != null)
            handler.post(new TrackErrorToastRunnable(this));
    }
    return;
  }

  public boolean onPrepareOptionsMenu(Menu menu) {
      return super.onPrepareOptionsMenu(menu);
  }

  /**
   * For expandable playlists only, reads the manager's stored status. EXPANDED triggers a new
   * expansion, SAVED triggers a load with the usual maximum age, and any other status does
   * nothing.
   */
  protected void onRestart() {
      super.onRestart();
      if(playlistExpandable) {
          ActivityTracker.onRestart();
          PlaylistStatus playliststatus = Radio89316_PlaylistManager.readStatus(this);
          if(playliststatus == PlaylistStatus.EXPANDED)
              expandPlaylist();
          else
          if(playliststatus == PlaylistStatus.SAVED) {
              requestPlaylistLoad(0x5265c00L);
          }
      }
      return;
  }

  protected void onRestoreInstanceState(Bundle bundle) {
      super.onRestoreInstanceState(bundle);
      // Kept until onResume, then applied once to the list.
      listState = bundle.getParcelable("listState");
      return;
  }

  protected void onResume() {
      super.onResume();
      // Applied once and then cleared, so later resumes keep whatever scroll the user has.
      if(listState != null) {
          getListView().onRestoreInstanceState(listState);
          listState = null;
      }
      ActivityTracker.onResume(this);
      return;
  }

  /**
   * Marks that a configuration change is retaining state; onPause clears the mark.
   */
  public Object onRetainNonConfigurationInstance() {
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
  }

  /**
   * Writes the list state and every track-info and progress field under the same keys that
   * onCreate reads back. The dialog's scroll offset is captured only while the info dialog is
   * showing and has a scroll view.
   */
  public void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
      listState = getListView().onSaveInstanceState();
      bundle.putParcelable("listState", listState);
      if(trackInfoItem != null)
          bundle.putParcelable("GettingTrackInfo", trackInfoItem);
      bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
      if(showingTrackInfo && trackInfoView != null) {
          View view = trackInfoView.findViewById(R.id.scrollview);
          if(view != null) {
              trackInfoScrollY = view.getScrollY();
              bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
          }
      }
      bundle.putString("TrackInfoTitle", trackInfoTitle);
      bundle.putString("TrackInfoAlbum", trackInfoAlbum);
      bundle.putString("TrackInfoArtist", trackInfoArtist);
      bundle.putString("TrackInfoYear", trackInfoYear);
      bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
      bundle.putString("TrackInfoDescription", trackInfoDescription);
      bundle.putBoolean("StartProgressWhenActionReady", progressVisible);
      bundle.putBoolean("NeedRefreshAction", needRefreshAction);
      bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
      bundle.putString("StatusText", statusText);
      return;
  }

  /**
   * Reads the play mode preference and binds to AudioService unless connected or a bind is already
   * pending. It registers the audio, ringtone and playlist receivers only when their fields are
   * null, which keeps the registrations paired with the unregistrations in onStop. It ends by
   * refreshing the now-playing UI.
   */
  protected void onStart() {
      super.onStart();
      ActivityTracker.onStart(this);
      ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarTheme);
      sourceType = PodcastPreferences.getPlayMode(this);
      if(!serviceConnected && !bindRequested) {
          bindRequested = true;
          Intent intent = new Intent("com.mivorio.dev491009.app450293.audio.action.START", null, this, AudioService.class);
          intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
          // Flag 1 is BIND_AUTO_CREATE, so binding also creates the service if it is not running.
          bindService(intent, audioConnection, 1);
      }
      if(audioReceiver == null) {
          IntentFilter intentfilter = new IntentFilter("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
          intentfilter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
          intentfilter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
          intentfilter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
          intentfilter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
          intentfilter.addCategory("android.intent.category.DEFAULT");
          audioReceiver = new AudioServiceReceiver(this);
          if(audioReceiver != null)
              registerReceiver(audioReceiver, intentfilter);
      }
      if(ringtoneReceiver == null) {
          IntentFilter intentfilter1 = new IntentFilter("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
          intentfilter1.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
          intentfilter1.addCategory("android.intent.category.DEFAULT");
          ringtoneReceiver = new SetRingtoneReceiver(this);
          if(ringtoneReceiver != null)
              registerReceiver(ringtoneReceiver, intentfilter1);
      }
      // Listens for load, not-loaded, saved, expanded and error results from the playlist manager.
      if(playlistReceiver == null) {
          IntentFilter intentfilter2 = new IntentFilter("com.mivorio.dev491009.app450293.Radio89316.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.mivorio.dev491009.app450293.Radio89316.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("com.mivorio.dev491009.app450293.Radio89316.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.mivorio.dev491009.app450293.Radio89316.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.mivorio.dev491009.app450293.Radio89316.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new PlaylistManagerReceiver(this);
            if(playlistReceiver != null)
                registerReceiver(playlistReceiver, intentfilter2);
        }
      updateNowPlaying();
      return;
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding. It then
   * unbinds from the service and unregisters all three receivers, nulling each field so onStart
   * registers afresh. Cached views are cleared so they are looked up again, and the spinner is
   * hidden.
   */
  protected void onStop() {
      super.onStop();
      if(playlistExpandable && !Radio89316_PlaylistManager.isSavingOrExpanding(this))
          requestSavePlaylist();
      if(syncTask != null) {
          syncTask.cancel(true);
          syncTask = null;
      }
      // Unbinds only when connected, and resets bindRequested so the next onStart binds again.
      if(serviceConnected) {
          unbindService(audioConnection);
          serviceConnected = false;
          bindRequested = false;
      }
      if(audioReceiver != null) {
          unregisterReceiver(audioReceiver);
          audioReceiver = null;
      }
      if(ringtoneReceiver != null) {
          unregisterReceiver(ringtoneReceiver);
          ringtoneReceiver = null;
      }
      if(playlistReceiver != null) {
          unregisterReceiver(playlistReceiver);
          playlistReceiver = null;
      }
      trackTitleView = null;
      seekBar = null;
      hideProgress();
      ActivityTracker.onStop(this);
      return;
  }

  protected void onUserLeaveHint() {
      AudioService audioservice = audioService;
  }

  public static class AudioCacheServiceReceiver extends BroadcastReceiver
  {

      Radio89316 activity;

      public void onReceive(Context context, Intent intent)
      {
          Radio89316 radio89316 = activity;
      }
  }

  /**
   * Applies AudioService broadcasts to the activity. Every action is ignored unless the service is
   * playing this activity's playlist. STATE_CHANGED updates the buttons, time, seek bar and
   * ticker; POSITION_CHANGED moves the seek bar and time; NOW_PLAYING_TEXT_CHANGED sets the status
   * text; ERROR shows the error message. TRACK_CHANGED matches none of the branches.
   */
  public static class AudioServiceReceiver extends BroadcastReceiver {

    final Radio89316 activity;

    public AudioServiceReceiver(Radio89316 radio89316) {
      activity = radio89316;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(activity.isPlayingThisPlaylist()) {
            if("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
                intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);
                // The STATE extra is parsed as a PlayerState name.
                switch (PlayerState.valueOf(s)) {
                    case Preparing:
                        // Only the status text depends on the service being bound; the button,
                        // ticker, seek bar and time resets below run regardless.
                        if (activity.audioService != null)
                            activity.setStatusText(activity.audioService.getNowPlayingText());
                          activity.updatePlayPauseButtons(true);
                          if (activity.progressTicker != null) {
                              if (activity.timeCurrent != null) {
                                  activity.progressTicker.stop();
                                  activity.timeCurrent.setVisibility(View.VISIBLE);
                              }
                          }
                          if (activity.seekBar != null) {
                              activity.seekBar.setProgress(0);
                          }
                          activity.setTimeText("0:00");
                        break;

                    // Stopped resets the seek bar (found lazily) and time to zero and shows the
                    // play button. The status is blanked unless it already shows the no_track
                    // text.
                    case Stopped:
                        if(activity.seekBar == null)
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        if(activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if(activity.progressTicker != null) {
                            if(activity.timeCurrent != null) {
                                activity.progressTicker.stop();
                                activity.timeCurrent.setVisibility(0);
                            }
                        }
                        if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setStatusText("");
                        break;

                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if(activity.progressTicker != null) {
                            if(activity.timeCurrent != null) {
                                activity.progressTicker.stop();
                                activity.timeCurrent.setVisibility(0);
                            }
                        }
                        break;

                    // Paused starts the ticker; Preparing, Playing and Stopped stop it and force
                    // the time view visible.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if(activity.progressTicker != null)
                            activity.progressTicker.start();
                        break;
                }
              // The list is redrawn after every state change so rows can reflect the new state.
              BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
              if(baseadapter != null)
                  baseadapter.notifyDataSetChanged();
          } else if("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action)) {
            // The position extra defaults to 0 and updates the time text even when no seek bar has
            // been found yet.
            if(activity.seekBar != null) {
                int k = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(k);
                activity.setTimeText(TimeFormatter.format(k));
            } else {
                int l = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                activity.setTimeText(TimeFormatter.format(l));
            }
        } else if("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Empty text becomes the no_track string. While the service is stopped and the status
            // already shows something else, the new text is replaced by an empty string.
            String nowPlayingText = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
            if(nowPlayingText == null || nowPlayingText.length() == 0) {
                nowPlayingText = activity.getString(R.string.no_track);
            } else if(activity.audioService != null) {
                PlayerState playerstate = activity.audioService.getState();
                if(playerstate == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    nowPlayingText = "";
            }
            activity.setStatusText(nowPlayingText);
        } else if(!"com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals(action)
                && "com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action)) {
            // The status text changes only when the error message extra is present.
            String s1 = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
            if(s1 != null)
                activity.setStatusText(s1);
          }
      }
    }
  }

  /**
   * Applies playlist manager results to the activity.
   */
  public static class PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio89316 activity;

    public PlaylistManagerReceiver(Radio89316 radio89453) {
      activity = radio89453;
    }

    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      Playlist playlist = null;
      boolean flag = false;
      if("com.mivorio.dev491009.app450293.Radio89316.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        PlaylistMode playlistmode = null;
        RepeatMode repeatmode = null;
        // Computed before activity.playlist is replaced: true when the service has no playlist yet
        // or is playing one that matches the old screen playlist, so the service follows the
        // reload.
        flag = activity.audioService != null
  	&& (activity.audioService.getPlaylist() == null 
  	    || activity.audioService.getPlaylist().matches(activity.playlist));
        repeatmode = RepeatMode.OFF;
        playlistmode = activity.getPlaylistMode();
        // The loaded playlist is fetched from the manager's static holder rather than from the
        // intent.
        playlist = Radio89316_PlaylistManager.getCurrentPlaylist();
        if(playlist != null) {
          activity.playlist = playlist;
          // Repeat mode is reset to OFF, while the shuffle mode from before the reload is kept.
          activity.playlist.setRepeatMode(repeatmode);
          activity.playlist.setPlaylistMode(playlistmode);
          // Syncing runs before binding, so the service's current track is carried over before the
          // list is drawn.
          activity.syncServicePlaylist(activity.playlist);
          activity.bindList(activity.getListView());
          // The loaded playlist is saved straight back to the JSON file.
          activity.requestSavePlaylist();
          if(flag) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refreshPlaylist();
          }
          activity.updateNowPlaying();
  	// A paused service has its ticker restarted, since the ticker otherwise only starts on a
  	// Paused broadcast.
  	if(activity.audioService != null
  	  && activity.isPlayingThisPlaylist()) {
  	  if(activity.audioService.getState() == PlayerState.Paused) {
  	    if(activity.progressTicker != null)
  	      activity.progressTicker.start();
  	  }
  	}
        }
      } else if("com.mivorio.dev491009.app450293.Radio89316.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // A missing or outdated saved playlist triggers a full expansion from the resource arrays.
        activity.expandPlaylist();
      } else if("com.mivorio.dev491009.app450293.Radio89316.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        PlaylistMode playlistmode = null;
        RepeatMode repeatmode = null;
        // Same handling as PLAYLIST_LOADED, minus the save, which expandPlaylist already
        // requested. The spinner is hidden even when no playlist arrived.
        flag = activity.audioService != null
  	&& (activity.audioService.getPlaylist() == null 
  	    || activity.audioService.getPlaylist().matches(activity.playlist));
        repeatmode = RepeatMode.OFF;
        playlistmode = activity.getPlaylistMode();
        playlist = Radio89316_PlaylistManager.getCurrentPlaylist();
        if(playlist != null) {
          activity.playlist = playlist;
          activity.playlist.setRepeatMode(repeatmode);
          activity.playlist.setPlaylistMode(playlistmode);
          activity.syncServicePlaylist(activity.playlist);
          activity.bindList(activity.getListView());
          if(flag) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refreshPlaylist();
          }
        }
       activity.hideProgress();
      } else if(!"com.mivorio.dev491009.app450293.Radio89316.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
              && "com.mivorio.dev491009.app450293.Radio89316.PlaylistManager.broadcast.ERROR".equals(action)) {
        // Only an ERROR_EXPANDING status is acted on, by hiding the spinner; other statuses and
        // PLAYLIST_SAVED leave the UI unchanged.
        String s = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
        if(s != null) {
          PlaylistStatus playliststatus = PlaylistStatus.valueOf(s);
          switch (playliststatus) {
            case ERROR_EXPANDING:
              activity.hideProgress();
              break;

            default:
              break;
          }
        }
      }
    }
  }

  /**
   * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService and
   * unregistered in onStop.
   */
  public static class SetRingtoneReceiver extends BroadcastReceiver {

    final Radio89316 activity;

    public SetRingtoneReceiver(Radio89316 radio) {
      activity = radio;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals(action))
            ;
        else if("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals(action))
            ;
    }
  }

}
