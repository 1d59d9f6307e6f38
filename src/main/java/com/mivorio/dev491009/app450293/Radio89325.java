/*
 * Shows a radio playlist as a list and drives playback through a bound AudioService. onCreate
 * either builds the playlist at once from resource arrays or asks Radio89325_PlaylistManager to
 * load or expand it. onStart binds the service and registers three broadcast receivers, which call
 * back into the package-level fields and static helpers here; onStop saves the playlist, unbinds
 * the service and unregisters the receivers. User actions reach the service as startService
 * intents whose actions come from the service's own getters, and modes and scroll position are
 * kept in shared preferences. The activity, its receivers and its callback classes all share
 * playlist, audioService and statusText.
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

public class Radio89325 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog;
     * DialogFactory builds the welcome dialog.
     */
    private static final int DIALOG_WELCOME = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;

    /**
     * Context menu group ids: the group picks the action in onContextItemSelected, while each
     * item's id carries the list position. onCreateContextMenu adds items in the track info,
     * ringtone, notification, alarm and share groups.
     */
    private static final int CONTEXT_MENU_RINGTONE = 1;
    private static final int CONTEXT_MENU_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_CACHE = 11;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_RESTART_TRACK = 14;
    private static final int CONTEXT_MENU_PLAY_TRACK = 15;
    private static final int CONTEXT_MENU_PAUSE_TRACK = 16;
    private static final int CONTEXT_MENU_STOP_TRACK = 17;
    private static final int CONTEXT_MENU_RESET_PROGRESS = 18;
    private static final int CONTEXT_MENU_DELETE = 19;

    private static boolean initialLaunch = true;
    /**
     * Resolves the button_grid resource id that onCreate passes to ActionBarHelper.setupActionBar.
     */
    private static ResourceLookup themeHelper = new ResourceLookup();
    private Radio89325$PlaylistManagerReceiver playlistManagerReceiver;
    private TrackInfoTask backgroundTask;
    private View trackInfoView;
    /**
     * Track info dialog contents: saved in onSaveInstanceState, restored in onCreate and shown by
     * onPrepareDialog. trackInfoScrollY restores the dialog's scroll position.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose track info is being fetched; it is saved as GettingTrackInfo so a recreated
     * activity knows a fetch was under way.
     */
    AudioItem pendingItem;
    /**
     * The running info task, cancelled in onDestroy.
     */
    TrackInfoTask infoTask;
    /**
     * True when the playlist comes from the playlist manager rather than straight from resource
     * arrays; it decides whether onStop saves and whether onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next updateListAdapter may start track 0 and then clears the flag, so the
     * auto-start happens at most once each time it is set.
     */
    boolean refreshPending;
    private boolean retainingInstance;
    /**
     * List scroll state from onRestoreInstanceState, held until onResume applies it.
     */
    private Parcelable listState;
    /**
     * The action bar refresh item; null until the options menu exists, or when the menu removed
     * the item.
     */
    private MenuItem refreshItem;
    /**
     * Set when showProgress ran before refreshItem existed; onCreateOptionsMenu replays the
     * spinner and hideProgress clears the request.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; saved as NeedRefreshAction.
     */
    private boolean needRefresh;
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indexes; it stays 0 in this class, so the two are
     * equal.
     */
    private int positionOffset;
    Playlist playlist;
    TrackInfoTask pendingOperation;
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView trackTitleView;
    private ImageView albumArt;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; it is compared
     * against the no_track text and saved as StatusText.
     */
    String statusText;
    /**
     * Null until the service connection sets it, and cleared in onDestroy.
     */
    AudioService audioService;
    private Radio89325$AudioServiceReceiver audioServiceReceiver;
    /**
     * The bound cache service, null when not bound; the context menu then falls back to
     * startService intents.
     */
    boolean cacheServiceConnected;
    AudioCacheService cacheService;
    private Radio89325$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 until onCreate reads the theme id from ActionBarHelper.
     */
    int colorTheme = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * serviceConnected and bindRequested together keep onStart and playTrack from binding twice;
     * onStop clears both only after an actual unbind.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * shareAllowed gates the context menu share item and shareEnabled gates the action bar share
     * provider.
     */
    private boolean shareAllowed = true;
    private boolean shareEnabled = false;
    boolean playOnLoad = false;
    /**
     * Posts the fallback runnables from onPrepareDialog onto the main thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
    private ServiceConnection audioConnection = new Radio89325AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio89325CacheServiceConnection(this);
    /**
     * Started for a paused track and stopped for the other states by the receivers; stopping it
     * also makes the time text visible again.
     */
    ProgressTicker progressTicker = new ProgressTicker(new VisibilityToggleRunnable(this));
    /**
     * Posted on the time view 1000 ms after updateNowPlaying runs while the service is playing.
     */
    Runnable positionUpdater = new PlaybackProgressRunnable(this);
    boolean showHint;

    /**
     * Static bridge so the receivers can format positions through TimeFormatter.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds the listening_to text for an item: the title, then artist, album and year in
     * parentheses joined by commas, then the URI when the item shows it. For example, title Song,
     * artist Band, no album and year 1999 give Song (Band, 1999). Without a title only the URI, or
     * an empty string, is used, and a null item also yields an empty name.
     */
    private String buildTrackLabel(AudioItem context) {
        String nowPlaying = "";
        if (context != null) {
            String result = context.getTitle();
            if (result != null && result.length() > 0) {
                String artist = context.getArtist();
                String album = context.getAlbum();
                String year = context.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // Parentheses are added only when at least one detail exists, so a bare title
                // stays bare.
                if (hasArtist || hasAlbum || hasYear) {
                    result += " (";
                    if (hasArtist) {
                        result += artist;
                        if (hasAlbum) {
                            result += ", " + album;
                        }
                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasAlbum) {
                        result += album;
                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasYear) {
                        result += year;
                    }
                    result += ")";
                }

                if (context.isUriShown()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += context.getUri();
                }
            } else {
                // Untitled items fall back to the URI; a null or empty URI becomes the empty
                // string.
                result = context.getUri();
                if (result != null && result.length() > 0)
                    result = context.getUri();
                else
                    result = "";
            }

            nowPlaying = result;
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm sound.
     * Each refusal shows a long toast: external storage not mounted, no playlist, an invalid
     * index, a live stream, or a ringtone on a device without telephony. SetRingtoneReceiver
     * listens for the service's result broadcasts.
     */
    private void setAsSound(int index, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Set the selected audio item as the desired sound
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    // getSoundTypeName receives only the three RingtoneManager types that
                    // onContextItemSelected passes here, so it does not throw on this path.
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(Radio89325.this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(Radio89325.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(Radio89325.this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(Radio89325.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio89325.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // Can't set the sound because the external storage is not mounted
            Toast.makeText(Radio89325.this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing the largest accepted age
     * in milliseconds; PlaylistManagerReceiver handles the manager's loaded and not-loaded
     * broadcasts.
     */
    private void loadPlaylist(long ageInMilliseconds) {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.action.LOAD", null,
                this,
                Radio89325_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89325_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", ageInMilliseconds);
        startService(intent);
    }

    /**
     * Binds the playlist to the list: the first call creates the PlaylistAdapter and later calls
     * swap its playlist. The scroll position written by savePreferences is then reapplied, so a
     * redraw after a reload keeps the user's place. Nothing happens when listView is null.
     */
    private void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio89325);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the last known scroll position
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // Defaults of 0 scroll to the top when nothing has been saved yet.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // One-shot auto-start: play track 0 when the service is idle, or when it may auto-play
            // and holds a different playlist. The flag is cleared either way.
            if (refreshPending && playlist != null && audioService != null) {
                boolean same = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.canAutoPlay() && !same))
                    playTrack(0);
                refreshPending = false;
            }
        }
    }

    /**
     * Static entry point for PlaylistManagerReceiver.
     */
    static void refreshListAdapter(Radio89325 radio, ListView listView) {
        radio.updateListAdapter(listView);
    }

    /**
     * Applies the mode to the activity playlist and to the service's playlist, which may be the
     * same object. It then stores the mode name under PLAYLIST_MODE and toasts the message if one
     * is given; commit writes synchronously.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null)
            playlist.setPlaylistMode(mode);

        Playlist currentPlaylist = null;
        if (audioService != null)
            currentPlaylist = audioService.getPlaylist();
        if (currentPlaylist != null)
            currentPlaylist.setPlaylistMode(mode);

        // Save the new mode to the preferences file
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Same pattern as setPlaylistMode: the service is told through setRepeatMode, the playlist
     * directly, and the mode name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode newMode, String message) {
        // Notify the service
        if (audioService != null)
            audioService.setRepeatMode(newMode);

        // Notify the UI
        if (playlist != null)
            playlist.setRepeatMode(newMode);

        // Save the new mode to the preferences file
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Reuses one Toast, so rapid taps replace the message instead of queuing one toast each; null
     * or empty messages are ignored.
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
     * The pause button shows only when playing and the service is on this playlist, and the play
     * button shows otherwise. Buttons are looked up lazily and skipped if the layout lacks them.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingThisPlaylist();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Constant answer; the receivers call it without using the result.
     */
    static boolean showsAlbumArt() {
        return false;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the service's local path
     * for it exists as a file.
     */
    static boolean isTrackCached(Radio89325 radio, String uri) {
        return radio.cacheService != null && uri != null && uri.length() > 0
                && new File(radio.cacheService.getLocalPath(uri)).exists();
    }

    /**
     * Starts the track at index: selects it, pushes the playlist to the service with auto-play off
     * and sends the play action with TRACK_INDEX. It requires a list adapter, since the item is
     * read from it, and it sends nothing while audioService is null.
     */
    private void playTrack(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);

        AudioItem track = (AudioItem) getListAdapter().getItem(index);
        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);
                Intent notificationIntent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                notificationIntent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", index);
                startService(notificationIntent);

                // Dropping the cached title view makes the next updateNowPlaying rewrite the
                // title, since that method only sets the title when this view is null.
                trackTitleView = null;
                // Binds if not yet connected, otherwise refreshes the title and time now.
                if (!serviceConnected) {
                    bindRequested = true;
                    bindService(notificationIntent, audioConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    // Points the service at the reloaded playlist, keeping the track it is on selected
    static void syncServicePlaylist(Radio89325 radio, Playlist playlist) {
        // The service playlist is replaced only when it is null, when it is the activity's
        // current playlist, or when it is the same playlist as the reloaded one. In the last case
        // the service's current track is carried over as the selection.
        if (radio.audioService != null && playlist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                if (!servicePlaylist.isIdenticalTo(radio.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    // The service's own index is kept only when it points at the item the service
                    // is playing; otherwise the playing item is looked up in the reloaded list,
                    // first as an item and then by URI. For example, if the playing track sat at 3
                    // and is at 5 after the reload, 5 becomes the selection. If it is not found,
                    // index stays -1 and the selection is left alone.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            radio.audioService.getCurrentItem())) {
                        AudioItem currentTrack = radio.audioService.getCurrentItem();
                        if (currentTrack != null) {
                            index = playlist.indexOf(currentTrack);
                            if (index == -1)
                                index = playlist.indexOfUri(currentTrack.getUri());
                        } else {
                            index = -1;
                        }
                    }

                    if (playlist.isValidIndex(index))
                        playlist.setCurrentIndex(index);
                }
                // Copies the service's player state into the reloaded playlist whenever the
                // service already had a playlist.
                playlist.setPlayerState(radio.audioService.getState());
            }
            // Reached unless the early return above fired, so a service on an unrelated playlist
            // keeps that playlist.
            radio.audioService.setPlaylist(playlist);
            radio.audioService.refreshPlaylist();
        }
    }

    static void showPlayingState(Radio89325 radio, boolean isPlaying) {
        radio.updatePlayPauseButtons(isPlaying);
    }

    /**
     * Looks up the time view lazily and caches it; when the layout lacks it the text is dropped.
     */
    private void setTimeText(String formattedTime) {
        if (timeCurrent == null)
            timeCurrent = (TextView) findViewById(R.id.time_current);

        if (timeCurrent != null)
            timeCurrent.setText(formattedTime);
    }

    static boolean showsElapsedTime() {
        return true;
    }

    /**
     * Maps a RingtoneManager type to its display string for toasts; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        String soundType = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                soundType = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundType = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundType = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return soundType;
    }

    /**
     * Records the text in statusText before touching the view, so it is saved and compared even
     * when the layout has no title view.
     */
    private void setTrackTitle(String text) {
        statusText = text;

        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    /**
     * Like the other clear helpers below, it resets one field and returns the cleared value.
     */
    static AudioItem clearPendingItem(Radio89325 radio) {
        radio.pendingItem = null;
        return null;
    }

    static boolean usesAudioCache() {
        return false;
    }

    static int clearTrackInfoScrollY(Radio89325 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Repeat mode that PlaylistManagerReceiver gives to playlists the manager delivers; it is OFF.
     */
    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearInfoTask(Radio89325 radio) {
        radio.infoTask = null;
        return null;
    }

    /**
     * Builds an empty named playlist, publishes it as the manager's current playlist, and sends an
     * expand request carrying the four resource array ids, the playlist file name and a save-after
     * flag. The spinner stays up until hideProgress runs. If the builder returns null, a toast is
     * shown and the list keeps its current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio89325_PlaylistManager.class);

        Playlist playlist = new PlaylistBuilder(this)
                .setName("Radio89325/radio_playlist_450293_491009_89325")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (playlist != null) {
            // Published before the request is started; PlaylistManagerReceiver later reads the
            // manager's current playlist rather than the intent.
            Radio89325_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio89325_track_files);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio89325_track_titles);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio89325_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio89325_track_types);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
                    "Radio89325_playlist.json");
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            updateListAdapter(listView);
        }
    }

    /**
     * Mode precedence: the activity playlist, then the service, then SEQUENTIAL when neither
     * exists.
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
     * Stores the first visible row and its pixel offset, so updateListAdapter can scroll back to
     * the same spot; with no rows the offset is 0. Player state and current index are added only
     * when a playlist exists.
     */
    private void savePreferences() {
        final int listIndex = getListView().getFirstVisiblePosition();

        View listItem = getListView().getChildAt(0);
        final int listTop = listItem == null ? 0 : listItem.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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

    static void showTrackTitle(Radio89325 radio, String text) {
        radio.setTrackTitle(text);
    }

    static void showTimeText(Radio89325 radio, String text) {
        radio.setTimeText(text);
    }

    /**
     * True only when the service is bound, a playlist exists and the service's playlist matches
     * it; the receivers and the prev and next buttons use it as their gate.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null &&
                playlist != null &&
                playlist.matches(audioService.getPlaylist());
    }

    /**
     * Does nothing until the time view has been found; stopping also forces the time text visible.
     */
    static void stopProgressTicker(Radio89325 radio) {
        if (radio.progressTicker != null && radio.timeCurrent != null) {
            radio.progressTicker.stop();
            radio.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony, so only a device that reports
     * PHONE_TYPE_NONE is refused ringtones.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text precedence: first the service's now-playing text, unless it is empty or the
     * no_track text, plus the item URI when shown; then the label of the playlist's selected item;
     * then the activity title. For example, now-playing text Song by Band with a hidden URI gives
     * listening_to filled with Song by Band.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                shareText = getString(R.string.listening_to, nowPlaying);

            AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.isUriShown()) {
                String description = item.getUri();
                if (shareText.length() > 0)
                    shareText += " ";
                shareText += description;
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = buildTrackLabel(playlist.getCurrentItem());
        }

        if (shareText.length() == 0)
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, colorTheme));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * If the menu is not built yet, the request is remembered and onCreateOptionsMenu replays it.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Zeroes the seek bar, looking it up again if onStop dropped it, and resets the time text.
     */
    static void resetProgress(Radio89325 radio) {
        if (radio.seekBar == null)
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        if (radio.seekBar != null)
            radio.seekBar.setProgress(0);
        radio.setTimeText("0:00");
    }

    /**
     * Also clears the deferred request, so a later menu build shows no spinner.
     */
    final void hideProgress() {
        if (refreshItem != null)
            refreshItem.setActionView(null);
        progressWhenReady = false;
    }

    /**
     * Refreshes the title, the time and the buttons, but only while the service is on this
     * playlist. A position of -1 means unknown and shows "0:00". While playing, positionUpdater,
     * posted 1000 ms later, keeps the time current.
     */
    final void updateNowPlaying() {
        // Runs only when the service is on this playlist; otherwise the screen is left as it is.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

                // Despite its name this holds the current position; -1 means unknown and shows
                // 0:00.
                int duration = audioService.getPosition();
                if (duration != -1) {
                    setTimeText(TimeFormatter.format(duration));
                } else {
                    setTimeText("0:00");
                }

                // Only a playing service schedules the updater, and only once the time view
                // exists.
                if (audioService.isPlaying() && timeCurrent != null)
                    timeCurrent.postDelayed(positionUpdater, 1000);
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Sets the playlist as the manager's current one before starting the SAVE request for the
     * playlist file.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.action.SAVE", null,
                this,
                Radio89325_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89325_playlist.json");
        Radio89325_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startProgressTicker(Radio89325 radio) {
        if (radio.progressTicker != null)
            radio.progressTicker.start();
    }

    /**
     * Static entry point that plays track 0.
     */
    static void playFirstTrack(Radio89325 radio) {
        radio.playTrack(0);
    }

    static boolean clearRefreshPending(Radio89325 radio) {
        radio.refreshPending = false;
        return false;
    }

    static TrackInfoTask clearPendingOperation(Radio89325 radio) {
        radio.pendingOperation = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Notifies ActivityTracker before the default back handling.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control buttons. Play, pause and stop send the service's action intents. Prev and
     * next go to the service only when it is on this playlist; otherwise they move the local
     * selection, or toast when there is no playlist.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);

                    audioService.refreshPlaylist();
                    Intent notificationIntent = new Intent(audioService.getPlayAction(), null,
                            Radio89325.this, audioService.getClass());
                    // The selected index goes with the play action; with no playlist it is 0.
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    notificationIntent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", index);
                    notificationIntent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
                    startService(notificationIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent notificationIntent = new Intent(audioService.getPauseAction(), null,
                            Radio89325.this, audioService.getClass());
                    startService(notificationIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent notificationIntent = new Intent(audioService.getStopAction(), null,
                            Radio89325.this, audioService.getClass());
                    startService(notificationIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent notificationIntent = new Intent(audioService.getPreviousAction(), null,
                            Radio89325.this,
                            audioService.getClass());
                    startService(notificationIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent notificationIntent = new Intent(audioService.getNextAction(), null,
                            Radio89325.this, audioService.getClass());
                    startService(notificationIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // A missing playlist counts as OFF, so the first tap sets ONE_TRACK; each tap then
                // cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                switch ((playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF) {
                    case OFF:
                        // Off -> one song
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        // One song -> all songs
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        // All songs -> Off
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id is the list position stored by onCreateContextMenu, and adding positionOffset
     * turns it into a playlist index; the group id picks the action. An id of -1 or an unknown
     * group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int position = item.getItemId();
        if (position != -1) {
            position += positionOffset;
            switch (item.getGroupId()) {
                // The allow flags are checked again here as well as when the menu was built.
                case CONTEXT_MENU_RINGTONE:
                    if (ringtoneAllowed)
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case CONTEXT_MENU_NOTIFICATION:
                    if (notificationAllowed)
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case CONTEXT_MENU_ALARM_SOUND:
                    if (alarmAllowed)
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                case CONTEXT_MENU_SHARE:
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem shareTrack = playlist.getItem(position);
                            if (shareTrack != null) {
                                String shareText = buildTrackLabel(shareTrack);
                                if (shareText.length() == 0)
                                    shareText = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, colorTheme));

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(Radio89325.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Radio89325.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;
                case CONTEXT_MENU_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem infoTrack = playlist.getItem(position);
                        if (infoTrack != null) {
                            infoTrack.getSource().isLiveStream();
                            pendingItem = infoTrack;
                            // onPrepareDialog for DIALOG_PROGRESS starts the fetch for
                            // pendingItem.
                            showDialog(DIALOG_PROGRESS);
                        }
                    }
                    break;
                // Cache and download share one path and differ only in the last startDownload
                // argument and the AUTOPLAY extra: true for cache, false for download. Live
                // streams and items that are not cacheable are skipped. Without a bound cache
                // service the request goes out as a DOWNLOAD intent instead.
                case CONTEXT_MENU_CACHE:
                    if (playlist != null) {
                        AudioItem cacheTrack = playlist.getItem(position);
                        if (cacheTrack != null && cacheTrack.isCacheable() && !cacheTrack.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(cacheTrack.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", cacheTrack.getUri());
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem downloadTrack = playlist.getItem(position);
                        if (downloadTrack != null && downloadTrack.isCacheable() && !downloadTrack.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(downloadTrack.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", downloadTrack.getUri());
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case CONTEXT_MENU_CANCEL_DOWNLOAD:
                    if (playlist != null && cacheService != null) {
                        AudioItem downloadTrack = playlist.getItem(position);
                        if (downloadTrack != null)
                            cacheService.cancelDownload(downloadTrack.getUri());
                    }
                    break;
                case CONTEXT_MENU_RESTART_TRACK:
                    playTrack(position);
                    break;
                case CONTEXT_MENU_PLAY_TRACK:
                    playTrack(position);
                    break;
                // Pause and stop act only when the position is the service's current track in this
                // playlist, and auto-play is turned off before the intent is sent.
                case CONTEXT_MENU_PAUSE_TRACK:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position);
                        if (isCurrentTrack) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case CONTEXT_MENU_STOP_TRACK:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position);
                        if (isCurrentTrack) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // For the current track the service position is reset as well. The cached progress
                // for the URI is zeroed whenever the cache service is bound, and the list redraws
                // when anything changed.
                case CONTEXT_MENU_RESET_PROGRESS:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.matches(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position);
                        boolean changedList = false;
                        if (isCurrentTrack) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            changedList = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            changedList = true;
                        }

                        if (changedList) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null)
                                listAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Deletes the cached file through the bound service, or through a DELETE intent
                // otherwise.
                case CONTEXT_MENU_DELETE:
                    if (playlist != null) {
                        AudioItem cacheTrack = playlist.getItem(position);
                        if (cacheTrack != null) {
                            if (cacheService != null) {
                                cacheService.deleteFile(cacheTrack.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", cacheTrack.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up the views, restores saved state, then gets the playlist. If the manager is idle, an
     * expandable playlist is loaded from the file with a 24 hour age limit, or 0 while track info
     * is shown or being restored, and a plain playlist is built from the resource arrays at once.
     * If the manager is busy, no new request is sent and only the spinner is restored when it is
     * expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflates the radio controls into the stub; without a panel the stub is hidden.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            controls.setInflatedId(View.NO_ID);
            View panel = controls.inflate();
            if (panel == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) panel.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // parseColor throws IllegalArgumentException on a bad string; the title then
                    // keeps its layout color.
                    try {
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(Radio89325.this);

        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        if (colorTheme == -1)
            colorTheme = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, colorTheme);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
            frosting.setBackgroundColor(0x7F333333);

        boolean restoringTrackInfo;
        // Restores the fields written by onSaveInstanceState; a pending fetch or an open dialog
        // marks track info as being restored.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = pendingItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        refreshPending = false;
        if (!Radio89325_PlaylistManager.isLoadingOrExpanding(this)) {
            // isExpandable checks the track type and file arrays; when it is true the playlist
            // comes from the manager, otherwise straight from the arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio89325_track_types, R.array.Radio89325_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L); // 24 hours
            } else {
                playlist = new PlaylistBuilder(this)
                        .setName("Radio89325/radio_playlist_450293_491009_89325")
                        .setTracks(this, R.array.Radio89325_track_files, R.array.Radio89325_track_titles, R.array.Radio89325_track_descriptions, R.array.Radio89325_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        } else {
            // With no saved state the flags are recomputed; with saved state they were restored
            // above.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio89325_track_types, R.array.Radio89325_track_files);
                needRefresh = playlistExpandable;
            }

            if (Radio89325_PlaylistManager.isExpanding(this))
                showProgress();
        }

        // Volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        ActivityInitializer.initialize(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();
    }

    /**
     * Builds the menu only for a valid playlist index. Items store the raw list position, not the
     * offset index, because onContextItemSelected adds positionOffset itself. The ringtone item
     * also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem selectedTrack = playlist.getItem(position);
            if (selectedTrack != null) {
                menu.setHeaderTitle(selectedTrack.getTitle());
                menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasTelephony())
                menu.add(CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationAllowed)
                menu.add(CONTEXT_MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmAllowed)
                menu.add(CONTEXT_MENU_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareAllowed)
                menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Creates each dialog once per id; onPrepareDialog fills it each time it is shown. The info
     * dialog's OK and cancel listeners and the progress dialog's cancel listener are separate
     * callback classes.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_WELCOME:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio89325DialogDismissListener(this))
                        .setOnCancelListener(new Radio89325DialogCancelListener(this))
                        .create();
                break;
            case DIALOG_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio89325TaskCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider is given a history file and a share intent built from the playback state
     * when the menu is created. The refresh item is kept only when needRefresh is set, and a
     * deferred spinner is shown once that item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider provider = (ShareActionProvider)menuItem.getActionProvider();
                provider.a("share_history.xml");
                Intent shareIntent = createShareIntent();
                provider.a(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Default items are appended after the radio items.
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
                showProgress();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info fetch and drops the service reference, the pending item and the album art
     * drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService serviceState = this.audioService;

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;

        this.audioService = null;

        if (albumArt != null) {
            albumArt.setImageDrawable(null);
            albumArt.setBackgroundDrawable(null);
            albumArt = null;
        }
	}

    /**
     * Taps map to playlist indexes through positionOffset; negative results are ignored.
     */
    @Override
    protected void onListItemClick(ListView parent, View view, int position, long id) {
        int trackIndex = position + positionOffset;
        if (trackIndex >= 0)
            playTrack(trackIndex);

        super.onListItemClick(parent, view, position, id);
    }

    /**
     * Options items report handled unless noted, and unhandled ones fall through to
     * ActionBarHelper and then the superclass. Shuffle items report false even after changing the
     * mode, so they also reach those handlers; repeat items report false when there is no
     * playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.stop) {
            if (audioService != null) {
                Intent notificationIntent = new Intent(audioService.getStopAction(), null,
                        Radio89325.this, audioService.getClass());
                startService(notificationIntent);
            }
        } else if (item.getItemId() == R.id.refresh) {
            // Remember where the user is in the current playlist
            savePreferences();
            // savePreferences runs first so the rebuilt list can scroll back to the same row
            // through updateListAdapter.
            expandPlaylist();
        } else if (item.getItemId() == R.id.share) {
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
        } else if (item.getItemId() == R.id.shuffle_mode_on) {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            handled = false;
        } else if (item.getItemId() == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
        } else if (item.getItemId() == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                handled = false;
            }
        } else if (item.getItemId() == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                handled = false;
            }
        } else if (item.getItemId() == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                handled = false;
            }
        } else if (item.getItemId() == R.id.goto_current_track) {
            if (playlist != null) {
                AudioService state = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        } else {
            handled = false;
        }

        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

    /**
     * Saves the scroll position and playback index each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePreferences();
        retainingInstance = false;
    }

    /**
     * For the info dialog, sets the title and shows or hides each of the artist, album, year,
     * shoutcast and description sections according to whether its text is non-empty. For the
     * progress dialog, starts the fetch that matches pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
 
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView view = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (view != null) {
                    // An empty title shows the track_has_no_title text.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        view.setText(trackInfoTitle);
                    else
                        view.setText(getString(R.string.track_has_no_title));
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View container = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (container != null)
                        container.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (container != null)
                        container.setVisibility(View.GONE);

                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                container = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (container != null)
                        container.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (container != null)
                        container.setVisibility(View.GONE);

                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                container = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (container != null)
                        container.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (container != null)
                        container.setVisibility(View.GONE);

                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                container = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (container != null)
                        container.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (container != null)
                        container.setVisibility(View.GONE);

                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                container = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (container != null)
                        container.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // The scroll runnable is posted only when a description is shown.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new Radio89325ScrollToPositionRunnable(this, scrollView));
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (container != null)
                        container.setVisibility(View.GONE);

                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_PROGRESS) {
            AudioItem item = pendingItem;
            if (item != null) {
                // Live streams are queried with RemoteInfoTask on the URI; other items go to an
                // asset descriptor task or a stream task.
                if (item.getSource().isLiveStream()) {
                    pendingItem = item;
                    MetadataUpdateCallback callback = new MetadataUpdateCallback(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    infoTask = task;
                    task.execute(new String[]{item.getUri()});
                } else {
                    pendingItem = item;
                    Radio89325TrackInfoCallback callback = new Radio89325TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoTask = task;
                        try {
                            String url = item.getUri();
                            if (playlist == null)
                                throw new IOException("No playlist");
                            String folder = playlist.getFolder();
                            // Assets are opened relative to the playlist folder: folder tracks and
                            // URI a.mp3 give tracks/a.mp3, and a null or empty folder uses the URI
                            // alone.
                            String fullUri = folder != null && !"".equals(folder) ? folder + "/" + url : url;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(fullUri)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (mainHandler != null)
                                mainHandler.post(new TrackChangeRunnable(this, item));
                        }
                    } else {
                        StreamLoadTask task = new StreamLoadTask(callback);
                        infoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // With no pending item, an error runnable is posted instead.
                if (mainHandler != null)
                    mainHandler.post(new Radio89325TrackInfoErrorRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For manager-backed playlists, re-reads the manager status: EXPANDED runs the expansion again
     * and SAVED reloads the file with a 24 hour limit; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable)
            ActivityTracker.onRestart();
        if (playlistExpandable) {
            PlaylistStatus status = Radio89325_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L); // 24 hours
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
    }

    /**
     * Applies the list state from onRestoreInstanceState once, then drops it.
     */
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
     * Marks a configuration change in progress; onPause clears the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys match those read back in onCreate and onRestoreInstanceState; the dialog scroll
     * offset is captured only while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless a bind is already connected or pending, and registers each
     * receiver only when it is not already registered. updateNowPlaying then refreshes the
     * controls from any service that is already bound.
     */
    @Override
	protected void onStart() {
        super.onStart();
 
		ActivityTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), colorTheme);

        playerType = PodcastPreferences.getPlayMode(this);

        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent notificationIntent = new Intent("com.mivorio.dev491009.app450293.audio.action.START", null,
                    Radio89325.this,
                    AudioService.class);
            notificationIntent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
            bindService(notificationIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio89325$AudioServiceReceiver(Radio89325.this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio89325$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio89325$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }

        updateNowPlaying();
    }

	/**
	 * Saves a manager-backed playlist unless the manager is already saving or expanding, then
	 * unbinds, unregisters the receivers and drops cached views, so onStart begins from scratch. A
	 * bind that has not connected yet leaves bindRequested set, so onStart does not bind again.
	 */
	@Override
	protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Radio89325_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();
        }

        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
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

        // Dropped views are looked up again the next time they are used.
        trackTitleView = null;
        seekBar = null;

        hideProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
