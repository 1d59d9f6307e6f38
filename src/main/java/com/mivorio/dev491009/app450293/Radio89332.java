/*
 * Shows a radio playlist as a tappable list with play, pause and stop controls and keeps that
 * screen in step with a bound AudioService and a background playlist manager service. The playlist
 * is either built at once from resource arrays or, when those arrays call for expansion, loaded
 * from or expanded into a JSON file by Radio89332_PlaylistManager. The finished playlist is handed
 * back through that manager's static current-playlist slot and announced by broadcast. onStart
 * binds the audio service and registers three broadcast receivers; onStop saves, unbinds and
 * unregisters them. Most actions check audioService for null and use isPlaylistPlaying to see
 * whether the service is working on this screen's playlist.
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
 * List activity that also serves as the click listener for the transport buttons inflated into the
 * controls stub. The playlist field, the audioService field and the cached views are shared by the
 * activity methods and the three inner receivers, all of which run on the main thread.
 */
public class Radio89332 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Receives results from SetRingtoneService. onStart registers it with a filter for the same
     * two actions it compares here, and onStop unregisters it.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio89332 activity;

        public SetRingtoneReceiver(final Radio89332 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    /**
     * Reacts to Radio89332_PlaylistManager broadcasts. The loaded or expanded playlist is not
     * carried in the intent: it is read from the manager's static getCurrentPlaylist slot, so that
     * slot must be filled before the broadcast arrives.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio89332 activity;

        public PlaylistManagerReceiver(final Radio89332 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Evaluated before the playlist field is replaced, because matches must compare
                // the service's playlist with the old one. If the service has no playlist, or was
                // playing the old one, the new playlist is pushed to it further down.
                boolean restoreNowPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)));
                // A freshly loaded playlist always starts with repeat off, while the shuffle
                // setting comes from the stored preference through getPlaylistMode.
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist loadedPlaylist = Radio89332_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(playlistMode);
                    // The service playlist is synced before refreshList runs, because refreshList
                    // may start track 0 and needs the service to already hold a consistent
                    // playlist.
                    syncServicePlaylist(playlist);
                    refreshList(getListView());
                    // Writes the loaded playlist back through the manager, which in turn reports
                    // PLAYLIST_SAVED.
                    savePlaylist();
                    if (restoreNowPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.refreshPlaylist();
                    }

                    activity.updateNowPlaying();

                    // When the service is paused on this playlist, the playbackCallbacks ticker is
                    // started, just as the Paused state broadcast in AudioServiceReceiver does.
                    if (audioService != null && isPlaylistPlaying()) {
                        if (audioService.getState() == PlayerState.Paused) {
                            if (playbackCallbacks != null) {
                                playbackCallbacks.start();
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // If no saved playlist could be loaded, the playlist is rebuilt from the resource
                // arrays; that request later ends in PLAYLIST_EXPANDED or ERROR.
                expandPlaylist();
            } else if ("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handles expansion the same way as loading, except that it does not save (the
                // expand request already set SAVE_AFTER_EXPANDING) and does not refresh the
                // now-playing views.
                boolean restoreNowPlaying = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist expandedPlaylist = Radio89332_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(playlistMode);
                    syncServicePlaylist(playlist);
                    refreshList(getListView());
                    if (restoreNowPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.refreshPlaylist();
                    }
                }

                // Runs even when the manager returned no playlist, so the refresh spinner started
                // by expandPlaylist is always taken down after an expansion broadcast.
                activity.hideRefreshIndicator();
            } else if ("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusTag = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
                if (statusTag != null) {
                    // valueOf throws IllegalArgumentException if the status name is not a
                    // PlaylistStatus constant. Only ERROR_EXPANDING causes a visible change: it
                    // stops the refresh spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusTag);
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshIndicator();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Applies AudioService broadcasts to the controls. Every action is ignored unless
     * isPlaylistPlaying is true, so events about another playlist held by the service leave this
     * screen untouched.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Radio89332 activity;

        public AudioServiceReceiver(Radio89332 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (activity.isPlaylistPlaying()) {
                if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action)) {
                    String stateTag = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);
                    // The STATE extra must be present and name a PlayerState constant. valueOf
                    // throws NullPointerException for null and IllegalArgumentException for an
                    // unknown name.
                    PlayerState state = PlayerState.valueOf(stateTag);
                    // Each state sets the play/pause buttons, the time text and the ticker. The
                    // adapter is then refreshed after the switch so that list rows reflect the new
                    // state.
                    switch (state) {
                        case Stopped: {
                            // onStop clears seekBar, so it is looked up again here. It can stay
                            // null if the inflated controls have no seek bar.
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }

                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }

                            activity.setTimeText("0:00");
                            activity.updatePlayPauseButtons(false);
                            // The ticker is stopped only when the time view exists, and the time
                            // view is made visible again in case the ticker had changed it.
                            if (playbackCallbacks != null) {
                                if (timeCurrentView != null) {
                                    playbackCallbacks.stop();
                                    timeCurrentView.setVisibility(View.VISIBLE);
                                }
                            }

                            // A stale track name is blanked when playback stops, but a title that
                            // already reads no_track is kept. The NOW_PLAYING_TEXT_CHANGED branch
                            // uses the same rule.
                            if (statusText != null) {
                                if (!statusText.equals(getString(R.string.no_track))) {
                                    activity.setTrackTitle("");
                                }
                            }
                        } break;
                        case Playing: {
                            // updateNowPlaying refreshes the title and time and, while the service
                            // reports playing, posts timeUpdater one second later.
                            activity.updateNowPlaying();
                            activity.updatePlayPauseButtons(true);

                            if (playbackCallbacks != null) {
                                if (timeCurrentView != null) {
                                    playbackCallbacks.stop();
                                    timeCurrentView.setVisibility(View.VISIBLE);
                                }
                            }
                        } break;
                        // Paused is the one state here that starts the playbackCallbacks ticker.
                        // updatePlayPauseButtons(false) brings back the play button.
                        case Paused: {
                            activity.updatePlayPauseButtons(false);
                            if (playbackCallbacks != null) {
                                playbackCallbacks.start();
                            }
                        } break;
                        // Shows the service's now-playing text at once and resets the seek bar and
                        // time to zero, because a new track is being loaded.
                        case Preparing: {
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }

                            activity.updatePlayPauseButtons(true);

                            if (playbackCallbacks != null) {
                                if (timeCurrentView != null) {
                                    playbackCallbacks.stop();
                                    timeCurrentView.setVisibility(View.VISIBLE);
                                }
                            }

                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }

                            activity.setTimeText("0:00");
                        } break;
                        default:
                            break;
                    }

                    // Refresh list to show current playback state
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action)) {
                    // The same SEEK_POSITION value, which defaults to 0 when missing, sets the
                    // seek bar progress and is formatted for the time text. The else branch
                    // updates only the text when no seek bar exists.
                    if (seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        activity.setTimeText(TimeFormatter.format(position));
                    } else {
                        int position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                        activity.setTimeText(TimeFormatter.format(position));
                    }
                } else if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
                    // A missing or empty text becomes the no_track string. Otherwise, if the
                    // service is stopped and the title is not already no_track, the text is
                    // blanked so a stopped player shows no old track name.
                    if (text == null || text.length() == 0) {
                        text = activity.getString(R.string.no_track);
                    } else {
                        if (audioService != null && audioService.getState() == PlayerState.Stopped) {
                            if (statusText != null) {
                                if (!statusText.equals(getString(R.string.no_track))) {
                                    text = "";
                                }
                            }
                        }
                    }

                    activity.setTrackTitle(text);
                } else if ("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals(action)) {
                    // No action needed
                } else if ("com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
                    // Shows the service's error message in the title line. A broadcast with no
                    // message leaves the title as it is.
                    if (message != null) {
                        activity.setTrackTitle(message);
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio89332 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache events are not handled here
        }
    }

    /**
     * Each receiver is non-null exactly while it is registered. onStart creates and registers it
     * only when it is null, and onStop unregisters it and sets it back to null, so the receiver is
     * never registered twice.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Theme index obtained from ActionBarHelper.getThemeId in onCreate; -1 means it has not been
     * read yet. It is passed to the ActionBarHelper theme, title and update calls.
     */
    int adapterPosition = -1;
    /**
     * Added to list row positions to turn them into playlist indexes, in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int positionOffset;

    private static boolean sharedFlag = true;

    private static ResourceLookup buttonGridHelper = new ResourceLookup();

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * A single Toast is reused by showToast so that a new message replaces the old one instead of
     * queueing behind it.
     */
    private Toast toast = null;
    /**
     * When true, the next refreshList call may start track 0; refreshList clears it once the
     * service is available.
     */
    boolean playlistJustLoaded;

    /**
     * Playlist currently shown in the list. onCreate builds it directly, or the manager broadcasts
     * replace it later; the adapter, the service and the menus all read it.
     */
    Playlist playlist;
    boolean hasPendingUpdate = false;
    AudioCacheService audioCacheService;
    /**
     * connected and bindPending together prevent duplicate bindService calls. onStart binds only
     * when both are false; onStop unbinds only when connected and then resets both.
     */
    boolean connected = false;
    private boolean bindPending = false;
    private boolean retainingConfig;
    /**
     * List scroll state read in onRestoreInstanceState is kept here until onResume applies it to
     * the list view and clears it.
     */
    private Parcelable savedListState;
    /**
     * True when the resource arrays describe a playlist that must be expanded. It decides whether
     * onStop saves and whether onRestart reloads, and it is kept across recreation in the saved
     * state.
     */
    private boolean playlistExpandable;

    /**
     * These flags decide both which context-menu entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on them.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    /**
     * Set only when the options menu keeps its refresh item. When showRefreshIndicator runs before
     * that item exists, showRefreshProgress records the request, and onCreateOptionsMenu honours
     * it later. needRefreshAction decides whether the refresh item is kept at all.
     */
    private MenuItem refreshMenuItem;
    private boolean showRefreshProgress;
    private boolean needRefreshAction;

    private TextView trackTitleView;
    /**
     * Last text passed to setTrackTitle. It is compared with the no_track string to decide whether
     * to blank the title, and it is saved and restored across recreation.
     */
    String statusText;

    private ImageView albumArtView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    SeekBar seekBar;
    TextView timeCurrentView;
    private View trackInfoView;
    private boolean showShareAction = false;

    /**
     * Created while the activity is initialised on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;

    private ServiceConnection playlistServiceConnection = new PlaylistServiceConnection(this);
    private ServiceConnection playlistCacheConnection = new PlaylistCacheConnection(this);

    boolean serviceBound;
    boolean timeVisible;
    AudioService audioService;

    /**
     * The playbackCallbacks ticker is started when playback pauses and stopped for other states.
     * timeUpdater is posted one second ahead by updateNowPlaying while playing.
     */
    ProgressTicker playbackCallbacks = new ProgressTicker(new PlaylistVisibilityRunnable(this));
    Runnable timeUpdater = new TimeUpdateRunnable(this);

    /**
     * State of the two track-info dialogs. gettingTrackInfo is the item whose details dialog 3 is
     * fetching, showingTrackInfo records that dialog 2 is up, and the trackInfo strings fill
     * dialog 2. All of them survive recreation through onSaveInstanceState and onCreate.
     */
    boolean showingTrackInfo;
    AudioItem gettingTrackInfo;
    TrackInfoTask pendingInfoTask;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    TrackInfoTask pendingLoadTask;
    private TrackInfoTask infoTask;

    /**
     * Builds the share text for one item, wrapped in the listening_to string. For example, title
     * "Song", artist "A", no album and year "1999" give "Song (A, 1999)"; if the item shows its
     * URI, a space and the URI follow. With no title the URI alone is used, and a null item gives
     * listening_to with an empty text.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            // Display title
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // The parentheses are added only when at least one of artist, album or year is
                // present. Present fields are joined with ", " in that order, so album and year
                // alone give "Song (Album, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }

                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }

                    title += ")";
                }

                if (item.isUriShown()) {
                    if (title.length() > 0) {
                        title += " ";
                    }

                    title += item.getUri();
                }
            } else {
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    title = item.getUri();
                } else {
                    title = "";
                }
            }

            text = title;
        }

        String nowPlayingText = getString(R.string.listening_to, text);
        return nowPlayingText;
    }

    /**
     * Checks happen in a fixed order, each ending in a toast on failure: external storage mounted,
     * a playlist exists, the index holds an item, the item is not a live stream, and a ringtone is
     * requested only on a device with telephony. Only then does SetRingtoneService receive the
     * item, the playlist folder and the type. type must be one of the three RingtoneManager types
     * that getTypeName accepts, or building the toast text throws.
     */
    private void setAsRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(Radio89332.this, getString(R.string.unable_to_set_live_stream,
                                getTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Radio89332.this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent service = new Intent(Radio89332.this, SetRingtoneService.class);
                        service.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", item);
                        service.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        service.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(service);
                    }
                } else {
                    Toast.makeText(Radio89332.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio89332.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Radio89332.this, getString(R.string.unable_to_set_no_external_storage,
                    getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing the maximum age through
     * unchanged. The outcome arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent load = new Intent("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.action.LOAD", null, this,
                Radio89332_PlaylistManager.class);
        load.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89332_playlist.json");
        load.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(load);
    }

    /**
     * Creates the adapter on first use; afterwards it only swaps in the current playlist. The
     * scroll position saved by saveListPosition is then reapplied, with row 0 at offset 0 when
     * nothing was saved. The position is applied through getListView, not the listView argument.
     */
    void refreshList(final ListView listView) {
        if (listView != null) {
            // Load the list of sounds
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(Radio89332.this, playlist, R.layout.audio_list_row_radio89332);
                setListAdapter(adapter);

            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int savedListIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(savedListIndex, listTop);
            }

            // Auto-start rule after a fresh load: track 0 plays when the service is idle, or when
            // it may auto-play and is not already on a matching playlist. The flag is cleared only
            // once the service is available, so an early call leaves the request for the next
            // refresh.
            if (playlistJustLoaded && playlist != null && audioService != null) {
                boolean continueCurrentTrack = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.canAutoPlay() && !continueCurrentTrack)) {
                    playTrack(0);
                }

                playlistJustLoaded = false;
            }
        }
    }

    /**
     * Applies the mode to this screen's playlist and, separately, to whatever playlist the service
     * holds, then stores the mode name under PLAYLIST_MODE, where getPlaylistMode reads it first.
     * A null or empty message skips the toast, as the options-menu callers do.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }

        Playlist pendingPlaylist = null;
        if (audioService != null) {
            pendingPlaylist = audioService.getPlaylist();
        }

        Playlist playlistToModify = pendingPlaylist;
        if (playlistToModify != null) {
            playlistToModify.setPlaylistMode(playlistMode);
        }

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode for the repeat mode: it updates the service and this
     * playlist, stores the name under REPEAT_MODE and optionally shows a toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Empty or null messages are ignored. The cached Toast is created once with empty text and
     * then reused through setText.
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
     * The pause button is shown only when it is requested and the service is playing this
     * playlist; in every other case play is shown. For example, a request for pause while the
     * service is on another playlist still shows play. When both buttons exist, exactly one is
     * visible.
     */
    private void updatePlayPauseButtons(boolean showPauseButton) {
        showPauseButton = (showPauseButton && isPlaylistPlaying());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the audio cache holds a file for the given URI
    private boolean isCached(String uri) {
        // False when no cache service is bound or the URI is null or empty; otherwise the result
        // depends on the file at the cache's local path for that URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Needs the list adapter to be set already (refreshList does this), because the adapter is
     * read without a null check. Nothing happens when the service is unbound or the adapter has no
     * item at that position.
     */
    private void playTrack(int selectedPosition) {
        if (playlist != null) {
            playlist.setCurrentIndex(selectedPosition);
        }

        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(selectedPosition);
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            // Auto-play is switched off so that the explicit TRACK_INDEX in the play intent
            // decides what starts.
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", selectedPosition);
            startService(intent);
            // Clearing the cached title view makes the next updateNowPlaying look it up again and
            // write the service's now-playing text, since that method sets the title only when the
            // view reference is null.
            trackTitleView = null;

            // Before the connection is up, the play intent is also used to bind, and bindPending
            // stops onStart from binding a second time. Once connected, the views are updated at
            // once.
            if (!connected) {
                bindPending = true;
                bindService(intent, playlistServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    // Keeps the service's playlist position and state in line with a newly loaded playlist
    private void syncServicePlaylist(Playlist newPlaylist) {
        // With no service playlist, the new playlist is simply handed over. Otherwise the
        // service's playlist is compared with the playlist field, which callers set to newPlaylist
        // beforehand; only when the two differ is an index mapped.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                if (!servicePlaylist.isIdenticalTo(playlist)) {
                    // If the service is working on an unrelated playlist, the method returns
                    // without touching the service at all.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is kept when it still points at the service's current
                    // item. Otherwise the current item is searched in the new playlist, first as
                    // an item and then by URI. For example, if the service's index 3 no longer
                    // holds its current item and that item now sits at 5, the new playlist's
                    // current index becomes 5. No match, or no current item, gives -1, and -1 is
                    // never applied.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The new playlist takes over the service's player state, so list rows show the
                // right playing or paused marker.
                newPlaylist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * The time view is looked up lazily and kept; if the layout has none, the call does nothing.
     */
    void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
     * for any other value.
     */
    private String getTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * statusText is recorded even when no title view exists, so the text is still saved in the
     * instance state and used in the no_track comparisons.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Publishes a fresh playlist shell in the manager's static slot before starting the EXPAND
     * request, so the request and the later PLAYLIST_EXPANDED handler both work through that slot.
     * The request names the four resource arrays and the same JSON file used for loading and
     * saving, and asks for a save afterwards. The refresh spinner stays up until an EXPANDED or
     * ERROR_EXPANDING broadcast, or until onStop.
     */
    final void expandPlaylist() {
        Intent expand = new Intent("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Radio89332_PlaylistManager.class);

        // Build the playlist that the service expands
        Playlist newPlaylist = new PlaylistBuilder(this)
            .setName("Radio89332/radio_playlist_450293_491009_89332")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName())
            .build();


        if (newPlaylist != null) {
            Radio89332_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expand.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89332_track_files);
            expand.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89332_track_titles);
            expand.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89332_track_descriptions);
            expand.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89332_track_types);
            expand.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89332_playlist.json");
            expand.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expand);

            showRefreshIndicator();
        } else {
            // If no playlist could be built, the list is redrawn with the existing playlist
            // instead of showing a spinner that nothing would stop.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Order of precedence: the stored PLAYLIST_MODE name, then this screen's playlist, then the
     * service, then SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf
     * throw IllegalArgumentException.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            String modeName = preferences.getString("PLAYLIST_MODE", null);
            if (modeName != null) {
                playlistMode = PlaylistMode.valueOf(modeName);
            }
        }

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

    private void saveListPosition() {
        // Store list position and playlist state
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = (topView == null) ? 0 : topView.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // playlist.getPlayerState must not return null, because its name is read
                    // directly.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound and its playlist matches this screen's playlist.
     * AudioServiceReceiver, the prev/next buttons and the play/pause buttons all rely on it.
     */
    final boolean isPlaylistPlaying() {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * A device counts as having telephony unless it reports PHONE_TYPE_NONE. When the telephony
     * service cannot be obtained, it is assumed to exist.
     */
    private boolean hasPhoneService() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            int type = manager.getPhoneType();
            boolean isWiFiOnly = (type == TelephonyManager.PHONE_TYPE_NONE);
            return !isWiFiOnly;
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super.onBackPressed, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * The share text comes from the first source that yields something: the service's now-playing
     * text (skipped when it equals no_track) plus the URI when the item shows it; otherwise this
     * playlist's current item through buildNowPlayingText; otherwise the action bar title wrapped
     * in listening_to.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, trackName);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isUriShown()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, adapterPosition));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return shareIntent;
    }

    @Override
    public void onClick(View v) {
        // Play pushes this playlist to the service before starting it, so pressing play after
        // browsing another screen's playlist switches the service over.
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Starts from the playlist's current index, or index 0 when there is no
                    // playlist.
                    intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // When the service is on this playlist, previous and next are delegated to it.
                // Otherwise only the playlist cursor moves and the list is redrawn, and playback
                // does not start.
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Toggles between the two modes based on the stored mode rather than the
                // playlist's own field, and shows a toast with the new state.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. Without a
                // playlist the current mode counts as OFF, so the first tap selects ONE_TRACK.
                RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch(repeatMode) {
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
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        // onCreateContextMenu stores the raw list row position as the item id and the action as
        // the group id; positionOffset is added back here to get the playlist index. An id of -1
        // skips all handling.
        int selectedPosition = item.getItemId();
        if (selectedPosition != -1) {
            selectedPosition += positionOffset;
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1: {
                    handled = true;
                    // Groups 1 to 3 are the ringtone, notification and alarm targets. Each group
                    // is marked handled even when its flag is off, so it never reaches super.
                    if (ringtoneEnabled) {
                        setAsRingtone(selectedPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    handled = true;
                    if (notificationEnabled) {
                        setAsRingtone(selectedPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    handled = true;
                    if (alarmEnabled) {
                        setAsRingtone(selectedPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4: {
                    handled = true;
                    if (shareEnabled) {
                        Intent share = null;
                        // Builds the share text for the pressed row rather than the playing track.
                        // When that text is empty, the action bar title is used instead.
                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(selectedPosition);
                            if (trackItem != null) {
                                String nowPlaying = buildNowPlayingText(trackItem);
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, adapterPosition));
                                }

                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (share != null) {
                            startActivity(share);
                        }
                    }

                    break;
                }
                case 6: {
                    handled = true;
                    if (playlist != null) {
                        AudioItem info = playlist.getItem(selectedPosition);
                        if (info != null) {
                            info.getSource().isLiveStream();

                            // Stores the item and opens dialog 3; onPrepareDialog for id 3 then
                            // starts the matching info task for it.
                            gettingTrackInfo = info;
                            showDialog(3);
                        }
                    }

                    break;
                }
                case 14: {
                    handled = true;
                    playTrack(selectedPosition);
                    break;
                }
                case 15: {
                    handled = true;
                    playTrack(selectedPosition);
                    break;
                }
                case 16: {
                    handled = true;

                    boolean isTheSelectedTrack = false;
                    if (audioService != null && playlist != null) {
                        // Pause (group 16) and stop (group 17) act only when the service is on
                        // this playlist and the pressed row is its current index; otherwise the
                        // item is consumed silently.
                        isTheSelectedTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition);
                    }

                    if (isTheSelectedTrack) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }

                    break;
                }
                case 17: {
                    handled = true;

                    boolean isTheSelectedTrack = false;
                    if (audioService != null && playlist != null) {
                        isTheSelectedTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition);
                    }

                    if (isTheSelectedTrack) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }

                    break;
                }
                case 18: {
                    handled = true;

                    if (audioService != null && playlist != null) {
                        boolean updatedList = false;
                        // Resets playback progress for the row. If the row is the service's
                        // current track, the service's position is reset as well. The cache
                        // progress is zeroed whenever a cache service is bound, and the list is
                        // redrawn only when something changed.
                        boolean isTheSelectedTrack = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition);

                        if (isTheSelectedTrack) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(selectedPosition), 0);
                            }

                            updatedList = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(selectedPosition), 0);
                                updatedList = true;
                            }
                        }

                        if (updatedList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;
                }
                case 12: {
                    handled = true;

                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(selectedPosition);
                        // Group 12 downloads without auto-play and group 11 with auto-play; live
                        // streams and items that are not cacheable are skipped. With a bound cache
                        // service the call goes straight to it, and the last startDownload
                        // argument matches the AUTOPLAY extra. Without one, AudioCacheService is
                        // started with a DOWNLOAD intent instead.
                        if (trackItem != null && trackItem.isCacheable() && !trackItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(trackItem.getUri(), false, false);
                            } else {
                                Intent download = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", trackItem.getUri());
                                download.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
                                startService(download);
                            }
                        }
                    }

                    break;
                }
                case 11: {
                    handled = true;

                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(selectedPosition);
                        if (trackItem != null && trackItem.isCacheable()) {
                            if (!trackItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(trackItem.getUri(), false, true);
                                } else {
                                    Intent download = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    download.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", trackItem.getUri());
                                    download.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
                                    startService(download);
                                }
                            }
                        }
                    }

                    break;
                }
                case 13: {
                    handled = true;

                    // Cancelling needs a bound cache service; without one nothing is done.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackItem = playlist.getItem(selectedPosition);
                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.getUri());
                        }
                    }

                    break;
                }
                case 19: {
                    handled = true;

                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(selectedPosition);
                        if (trackItem != null) {
                            // Deletes the cached file directly through a bound cache service, or
                            // starts AudioCacheService with a DELETE intent when none is bound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(trackItem.getUri());
                            } else {
                                Intent remove = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                remove.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", trackItem.getUri());
                                startService(remove);
                            }
                        }
                    }

                    break;
                }
            }
        }

        if (!handled) {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate your view
        setContentView(R.layout.audio_list);
        // The controls layout is inflated into the stub before any button lookup, because
        // findViewById for play, pause and stop depends on it. The stub is hidden if inflation
        // yields no view.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();

            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a malformed string, which
                        // leaves the layout's own colour in place.
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // This will use the default color in this case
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

        if (adapterPosition == -1) {
            adapterPosition = ActionBarHelper.getThemeId(Radio89332.this);
        }

        // Initialize actionbar tab if it exists
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The action bar is set up with the button_grid resource found by name through
            // ResourceLookup and then themed by adapterPosition.
            ActionBarHelper.setupActionBar(actionBar, false, (buttonGridHelper.getResourceId(this, "button_grid")));
            ActionBarHelper.applyTheme(Radio89332.this, actionBar, adapterPosition);
        }

        ListView list = getListView();
        // The long-press menu is built in onCreateContextMenu and handled in
        // onContextItemSelected.
        registerForContextMenu(list);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(2134061875);
        }

        boolean trackInfoPending;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as pending if a fetch was underway or the details dialog was
            // showing when the activity was destroyed. A pending fetch changes the load policy
            // below.
            trackInfoPending = (gettingTrackInfo != null || showingTrackInfo);

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The saved title is reapplied at once, before any service state arrives.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        // Check for remote update
        playlistJustLoaded = false;
        // When the manager is already loading or expanding (for example after recreation), no new
        // request is sent; its broadcast will deliver the playlist. Only on a fresh start is the
        // expandable flag recomputed, and the spinner is restored only for an expansion.
        if (Radio89332_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio89332_track_types, R.array.Radio89332_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio89332_PlaylistManager.isExpanding(this)) {
                showRefreshIndicator();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio89332_track_types, R.array.Radio89332_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Maximum playlist age: one day, or none while track info is pending
                long loadPolicy;
                if (!showingTrackInfo && !trackInfoPending) {
                    loadPolicy = 86400000L;
                } else {
                    loadPolicy = 0L;
                }

                // The result arrives through PlaylistManagerReceiver: PLAYLIST_LOADED sets the
                // playlist, and PLAYLIST_NOT_LOADED falls back to expandPlaylist.
                loadPlaylist(loadPolicy);
            } else {
                // A playlist that needs no expansion is built straight from the four resource
                // arrays and shown at once, with no file load.
                playlist = new PlaylistBuilder(this)
                    .setName("Radio89332/radio_playlist_450293_491009_89332")
                    .setTracks(this, R.array.Radio89332_track_files, R.array.Radio89332_track_titles,
                            R.array.Radio89332_track_descriptions, R.array.Radio89332_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName())
                    .build();

                refreshList(list);
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ActivityInitializer.initialize(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Display rotation as it was when the activity was created.
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Menu item ids below are the raw row position, not the playlist index, because
        // onContextItemSelected adds positionOffset itself.
        int index = info.position;
        index += positionOffset;

        if (playlist != null) {
            // No entries are added for a row whose index is not valid. The info entry requires an
            // actual item, and the ringtone entry also requires telephony.
            if (playlist.isValidIndex(index)) {
                AudioItem item = playlist.getItem(index);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());

                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneEnabled && hasPhoneService()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }

                if (notificationEnabled) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }

                if (alarmEnabled) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }

                if (shareEnabled) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 comes from DialogFactory, id 3 is the indeterminate progress shown while track info
        // is fetched, and id 2 is the details dialog. Its inflated view is kept in trackInfoView
        // for onPrepareDialog and onSaveInstanceState.
        Dialog dialog;
        if (id == 0) {
            dialog = DialogFactory.create(this);
        } else if (id == 3) {
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new TrackInfoProgressCancelListener(Radio89332.this));
        } else if (id == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = builder
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(Radio89332.this))
                    .setOnCancelListener(new TrackInfoCancelListener(Radio89332.this))
                    .create();
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share provider gets its history file and a share intent built from the current
        // playback state only when showShareAction is set; otherwise the share item is removed.
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                actionProvider.a("share_history.xml");
                actionProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);


        // The refresh item is kept only for playlists that can be refreshed. A spinner requested
        // before the menu existed is shown now, through showRefreshIndicator.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showRefreshProgress) {
                showRefreshIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService localService = audioService;
        // The pending info task is cancelled so that its callback does not reach a destroyed
        // activity. The item and service references are dropped as well.
        if (pendingInfoTask != null) {
            pendingInfoTask.cancel(true);
            pendingInfoTask = null;
        }

        gettingTrackInfo = null;
        audioService = null;

        if (albumArtView != null) {
            // The album art drawables are detached before the view reference is dropped.
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row positions are shifted by positionOffset, and a negative result is ignored.
        int index = positionOffset + position;
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;

        switch(item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                isHandled = true;
            } break;
            case R.id.refresh: {
                // The scroll position is saved before expanding, so refreshList can restore it
                // when the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                isHandled = true;
            } break;
            case R.id.share: {
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);

                isHandled = true;
            } break;
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
            } break;
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            } break;
            case R.id.repeat_mode_off: {
                // The repeat items count as handled only when a playlist exists; otherwise they
                // fall through to ActionBarHelper and super.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    isHandled = true;
                }
            } break;
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    isHandled = true;
                }
            } break;
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    isHandled = true;
                }
            } break;
            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService localService = audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                isHandled = true;
            } break;
        }

        // Items not handled here go first to ActionBarHelper and then to the framework.
        if (!isHandled) {
            isHandled = ActionBarHelper.handleOptionsItem(this, item);
        }

        if (!isHandled) {
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The scroll position and player state are written on every pause, so refreshList can
        // restore them later even if the activity is killed.
        saveListPosition();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // The details are filled only while showingTrackInfo is set and the dialog view
            // exists. Artist, album, year, shoutcast and description each show their heading,
            // divider line and text only when the value is non-empty; otherwise all three are
            // hidden.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        } else {
                            // An empty or missing title is replaced by the track_has_no_title
                            // string rather than hidden.
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }

                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }

                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }

                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }

                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }

                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }

                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }

                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }

                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }

                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }

                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }

                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }

                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }

                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }

                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }

                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }

                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }

                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }

                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll runnable is posted rather than run directly, so it
                                // runs on a later pass of the message queue, after the new
                                // description text has been set.
                                scrollView.post(new TrackInfoScrollRunnable(Radio89332.this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }

                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }

                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Starts a fetch matched to the item's source: a live stream uses RemoteInfoTask with
            // a metadata callback, an asset uses AssetInfoTask on an asset file descriptor, and
            // anything else uses StreamLoadTask on the URI. The task is kept in pendingInfoTask so
            // onDestroy can cancel it.
            if (gettingTrackInfo != null) {
                if (gettingTrackInfo.getSource().isLiveStream()) {
                    // Live stream
                    AudioItem item = gettingTrackInfo;
                    gettingTrackInfo = item;

                    PlaylistMetadataCallback callback = new PlaylistMetadataCallback(Radio89332.this, item);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    pendingInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    // Asset or stored file
                    final AudioItem item = gettingTrackInfo;
                    gettingTrackInfo = item;

                    InfoCallback callback = new InfoCallback(Radio89332.this, item);
                    // Asset paths are relative to the playlist folder; for example folder "sounds"
                    // and URI "a.mp3" open "sounds/a.mp3". An empty folder uses the URI as is.
                    // Without a playlist, the URI is used as is.
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        pendingInfoTask = assetTask;
                        try {
                            String file = item.getUri();
                            String destPath = (playlist != null) ? playlist.getFolder() : null;

                            if (destPath != null && !"".equals(destPath)) {
                                file = destPath + "/" + file;
                            }

                            assetTask.execute(Radio89332.this.getAssets().openFd(file));
                        }  catch (IOException e) {
                            // If the asset cannot be opened, the fetch state is cleared and
                            // TrackInfoTitleRunnable is posted with the item instead of starting a
                            // task.
                            e.printStackTrace();

                            pendingInfoTask = null;
                            gettingTrackInfo = null;
                            if (handler != null) {
                                handler.post(new TrackInfoTitleRunnable(Radio89332.this, item));
                            }
                        }
                    } else {
                        StreamLoadTask streamTask = new StreamLoadTask(callback);
                        pendingInfoTask = streamTask;
                        streamTask.execute(item.getUri());
                    }
                }
            } else {
                // this probably cannot happen -- but just in case
                if (handler != null) {
                    // With no item recorded, NoTrackInfoItemRunnable is posted instead of starting
                    // a task.
                    handler.post(new NoTrackInfoItemRunnable(Radio89332.this));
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
        // After the activity returns from the background, an expandable playlist is synced with
        // the manager's last status: EXPANDED leads to a new expansion, SAVED to a load with a
        // one-day maximum age, and any other status to nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio89332_PlaylistManager.readStatus(Radio89332.this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stored here; onResume applies it to the list view.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause resets
        // the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The scroll Y of the details dialog is read only while it is showing, since trackInfoView
        // may be stale otherwise. Every key written here is read back in onCreate.
        savedListState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", savedListState);

        if (gettingTrackInfo != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = (View) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), adapterPosition);
        playerType = PodcastPreferences.getPlayMode(Radio89332.this);

        // Binds with the START action only when neither connected nor bindPending is set, so the
        // bind in playTrack and this one do not overlap.
        if (!connected && !bindPending) {
            bindPending = true;

            // Bind to service
            Intent intent = new Intent("com.mivorio.dev491009.app450293.audio.action.START",
                    null, Radio89332.this, AudioService.class);
            intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
            bindService(intent, playlistServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The filter lists the same five actions that AudioServiceReceiver compares.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver(Radio89332.this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver(Radio89332.this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver(Radio89332.this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Refreshes the title, time and buttons from the service in case playback changed while
        // the screen was stopped; this has an effect only when the service is already available.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving is skipped while the manager is still saving or expanding, so a new save does not
        // start on top of a running one.
        if (playlistExpandable) {
            if (!Radio89332_PlaylistManager.isSavingOrExpanding(Radio89332.this)) {
                savePlaylist();
            }
        }

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        if (connected) {
            // Unbinding happens only when a connection exists, and both bind flags are reset so
            // the next onStart binds again.
            unbindService(playlistServiceConnection);
            connected = false;
            bindPending = false;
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

        // The cached views are dropped so they are looked up fresh after the next start. The
        // spinner is cleared because no receiver will report the end of an expansion while
        // stopped.
        trackTitleView = null;
        seekBar = null;
        hideRefreshIndicator();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService localService = audioService;
    }

    final void hideRefreshIndicator() {
        if (refreshMenuItem != null) {
            // Clears the spinner if it is showing and also cancels a spinner request waiting for
            // the menu.
            refreshMenuItem.setActionView(null);
        }

        showRefreshProgress = false;
    }

    final void updateNowPlaying() {
        // Does nothing unless the service is on this playlist. The title is set only when the
        // title view reference is null, that is after onStop or playTrack has cleared it, so a
        // title set by a broadcast is not overwritten.
        if (audioService != null && isPlaylistPlaying()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();
                // A position of -1 means the service has none, and the time shows 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        // While playing, timeUpdater is posted on the time view to run one second
                        // later.
                        timeCurrentView.postDelayed(timeUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            boolean isPlaying = audioService.isPlaying();
            updatePlayPauseButtons(isPlaying);
        }
    }

    /**
     * Without the refresh menu item the request is only remembered, and onCreateOptionsMenu shows
     * the spinner once the item exists.
     */
    private void showRefreshIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showRefreshProgress = false;
        } else {
            showRefreshProgress = true;
        }
    }

    final void savePlaylist() {
        Intent save = new Intent("com.mivorio.dev491009.app450293.Radio89332.PlaylistManager.action.SAVE", null, this,
                Radio89332_PlaylistManager.class);
        save.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89332_playlist.json");
        // The playlist is handed to the manager through its static slot before the SAVE request
        // starts, so the service finds it there. The file name matches the one used for loading
        // and expanding.
        Radio89332_PlaylistManager.setCurrentPlaylist(playlist);
        startService(save);
    }
}
