/*
 * Shows a radio playlist in a list and drives a bound AudioService by starting it with play,
 * pause, stop, previous and next intents. The playlist is either built directly from resource
 * arrays or, when it is expandable, loaded or expanded by Radio89323_PlaylistManager. The
 * manager's broadcasts come back through PlaylistManagerReceiver, which installs the result in the
 * playlist field and syncs it with the service. AudioServiceReceiver updates the buttons, seek
 * bar, time and title through the package-private helpers here. onStart binds the service and
 * registers the three receivers, and onStop undoes both. List position and play and repeat modes
 * are kept in SharedPreferences, and dialogs 2 and 3 show track info fetched by a background task.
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

public class Radio89323 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Same file name for the load, expand and save requests, so all three refer to the same stored
     * playlist.
     */
    private static final String PLAYLIST_FILENAME = "Radio89323_playlist.json";
    /**
     * Added to list row positions to turn them into playlist indices, in both the click and the
     * context-menu paths.
     */
    private int listOffset;
    /**
     * Current playlist. It may be null until the manager's load or expansion completes, and
     * PlaylistManagerReceiver replaces it.
     */
    Playlist playlist;
    /**
     * Refresh action item. It is set in onCreateOptionsMenu only when needRefreshAction is true,
     * and showProgress places a spinner in it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps the refresh item. It is set for expandable playlists and
     * carried across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Result of Playlist.isExpandable. It decides whether onCreate loads through the manager,
     * whether onRestart reloads and whether onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * Records a progress request made before refreshMenuItem existed, so that onCreateOptionsMenu
     * can show the spinner later. It is saved as StartProgressWhenActionReady.
     */
    private boolean progressVisible;
    /**
     * When true, refreshList may auto-start track 0. The flag is cleared only once both a playlist
     * and a service exist.
     */
    boolean pendingScrollRestore;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private View trackInfoView;
    /**
     * Cached lazily by setTimeText. updateNowPlaying also posts the position updater on it.
     */
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private boolean retainingConfig;
    private Parcelable listState;
    /**
     * -1 means not yet resolved. onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;
    private PlayerType mediaType = PlayerType.STREAM;
    SeekBar seekBar;
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists. The receivers
     * compare it with the no-track placeholder.
     */
    String statusText;
    /**
     * A single Toast is reused so that quick successive messages replace one another instead of
     * queuing.
     */
    private Toast toast = null;
    /**
     * Bound audio service. onDestroy sets it to null, and the code checks it before using it.
     */
    AudioService audioService;
    private Radio89323$AudioServiceReceiver audioServiceReceiver;
    /**
     * onStop unbinds only when this is true, then resets it together with serviceBindRequested.
     */
    boolean serviceBound = false;
    /**
     * Prevents onStart from calling bindService again while an earlier bind is still pending.
     */
    private boolean serviceBindRequested = false;
    /**
     * With these private defaults, the ringtone, notification and alarm context entries are
     * neither added nor acted on, while sharing is offered.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * False, so onCreateOptionsMenu removes the share item instead of configuring a provider.
     */
    private boolean shareProviderEnabled = false;
    boolean refreshPending = false;
    private Radio89323$SetRingtoneReceiver ringtoneReceiver;
    private Radio89323$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Item whose info dialog 3 is loading. It is saved as GettingTrackInfo so that a recreated
     * activity knows a lookup was in progress.
     */
    AudioItem pendingTrackItem;
    /**
     * Running info task, which onPrepareDialog replaces and onDestroy cancels.
     */
    TrackInfoTask metadataTask;
    /**
     * onStop cancels and clears it.
     */
    private Radio89323CacheSyncTask backgroundTask;
    TrackInfoTask mediaTask;
    AudioCacheService audioCacheService;
    boolean hasAudioCache;
    /**
     * Used by onPrepareDialog to post follow-up runnables instead of running them inside the
     * dialog callback.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate. It stays -1 if no display is returned.
     */
    private int lastRotation = -1;
    private ServiceConnection audioServiceConnection = new Radio89323AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio89323CacheServiceConnection(this);
    /**
     * Ticker running the blink task. The receivers start it while paused and stop it otherwise.
     */
    ProgressTicker progressIndicator = new ProgressTicker(new Radio89323BlinkTask(this));
    /**
     * Posted one second after updateNowPlaying while the service is playing.
     */
    Runnable positionUpdater = new Radio89323ProgressUpdater(this);
    private static boolean sFirstRun = true;
    /**
     * The trackInfo fields hold what dialog 2 displays. onSaveInstanceState writes them and
     * onCreate reads them back.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Resolves the action-bar icon's resource id by name in onCreate.
     */
    private static ResourceLookup resourceLookup = new ResourceLookup();

    /**
     * Builds the share text for one item: the title followed by a bracketed list of artist, album
     * and year, using only the non-empty ones. For example, title Song, artist A, no album and
     * year 1999 give Song (A, 1999). Without a title, the URI is used instead. The result is
     * always passed through the listening_to format, so a null item formats an empty string.
     */
    private String describeTrack(AudioItem item) {
        String message = "";

        if (item != null) {
            String name = item.getTitle();
            if ((name != null) && (name.length() > 0)) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));

                if (hasArtist || hasAlbum || hasYear) {
                    name += " (";
                    if (hasArtist) {
                        name += artist;
                        if (hasAlbum) {
                            name += ", " + album;
                        }
                        if (hasYear) {
                            name += ", " + year;
                        }
                    } else if (hasAlbum) {
                        name += album;
                        if (hasYear) {
                            name += ", " + year;
                        }
                    } else if (hasYear) {
                        name += year;
                    }

                    name += ")";
                }

                message = name;

                // The URI is appended after a space only for items that ask to show it.
                if (item.isUriShown()) {
                    if (message.length() > 0) {
                        message += " ";
                    }
                    message += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if ((uri != null) && (uri.length() > 0)) {
                    message = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, message);
    }

    private void setTrackAs(int index, int type) {
        // The checks run in order (external storage mounted, playlist present, valid index, not a
        // live stream, the ringtone check), and each failure ends with its own toast.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }

                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // The toast is shown when isWifiOnlyDevice returns false and a ringtone is
                        // requested, which happens when the telephony manager exists and reports
                        // PHONE_TYPE_NONE.
                        if (!isWifiOnlyDevice() && (RingtoneManager.TYPE_RINGTONE == type)) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // create intent
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            // fill in extras
                            setRingtoneIntent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", item);
                            // The service gets the item, the playlist folder and the ringtone
                            // type, and it answers with RINGTONE_SET or ERROR broadcasts.
                            setRingtoneIntent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setRingtoneIntent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setRingtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the stored file if it is younger than maxAge milliseconds.
     * The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. For example, 1000*60*60*24
     * gives 86,400,000 ms, which is one day, while 0 forces a fresh result.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.action.LOAD", null, this, Radio89323_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist. It then
     * restores the scroll saved by saveListPosition, defaulting to the top, which is index 0 with
     * offset 0. The restore uses getListView rather than the argument, which only gates whether
     * anything runs.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89323));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                ListView list = getListView();
                list.setSelectionFromTop(index, top);
            }
            // Auto-starts track 0 when the service is idle, or when it is paused on a different
            // playlist. If the playlist or the service is still missing, the flag stays set so
            // that a later call can try again.
            if (pendingScrollRestore) {
                if ((playlist != null) && (audioService != null)) {
                    Playlist svcPlaylist = audioService.getPlaylist();
                    boolean isCurrent = playlist.matches(svcPlaylist);

                    if (audioService.isIdle() || (audioService.isPaused() && !isCurrent)) {
                        playTrack(0);
                    }

                    pendingScrollRestore = false;
                }
            }
        }
    }

    /**
     * Applies the mode to both the local playlist and the service's playlist, then stores it under
     * PLAYLIST_MODE, which getPlayOrder reads first, so the choice survives restarts. A toast
     * appears only for non-empty feedback, and the menu handlers pass null.
     */
    private void setPlaylistMode(PlaylistMode mode, String feedback) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist svcPlaylist;
        if (audioService != null) {
            svcPlaylist = audioService.getPlaylist();
        } else {
            svcPlaylist = null;
        }
        if (svcPlaylist != null) {
            svcPlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if ((feedback != null) && (feedback.length() > 0)) {
            showToast(feedback);
        }
    }

    /**
     * Applies the mode to the service and the local playlist, and stores it under REPEAT_MODE. The
     * toast rule is the same as in setPlaylistMode.
     */
    private void setRepeatMode(RepeatMode mode, String feedback) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((feedback != null) && (feedback.length() > 0)) {
            showToast(feedback);
        }
    }

    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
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
     * The pause button shows only when the caller passes true and the service is playing this
     * playlist. In every other case the play button shows. Both buttons are looked up lazily, so
     * the method works before onCreate has cached them and after they have been reset.
     */
    void updatePlayPauseButtons(boolean updateProgress) {
        boolean showingPauseButton = updateProgress && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showingPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showingPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the given uri has already been downloaded to the audio cache.
    boolean isCachedLocally(String uri) {
        // The URI is mapped to a path by the cache service and the file's existence is checked.
        // The result is false without a cache service or for a null or empty URI.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Sets the playlist's current index and gives the whole playlist to the service with autoplay
     * off, then starts the service's play action with TRACK_INDEX. It depends on the list adapter
     * already being set, because the item is read from it.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem playItem = (AudioItem) getListAdapter().getItem(position);
        if ((playItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", position);
            startService(serviceIntent);
            // Clearing the cached title view makes the next updateNowPlaying write the service's
            // now-playing text, since that method sets the title only when this reference is null.
            trackTitleView = null;
            // When not bound, the same intent is used to bind and updateNowPlaying is left for
            // later. Otherwise the controls are updated at once.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    // Hands the freshly loaded playlist to the audio service, keeping its current track if it is the same list.
    void syncServicePlaylist(Playlist list) {
        if ((audioService != null) && (list != null)) {
            // When the service has no playlist yet, the list is handed over directly.
            Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null) {
                // prepareComparison runs before isIdenticalTo and matches, and must stay ahead of
                // them.
                Playlist.prepareComparison();
                if (!svcPlaylist.isIdenticalTo(playlist)) {
                    // A different list stays out of the service: the method returns before
                    // setPlaylist, so the service keeps its own list.
                    if (!svcPlaylist.matches(list)) {
                        return;
                    }
                    // The service's index is kept when it still points at the service's current
                    // item. Otherwise the current item is searched for in the new list, first with
                    // indexOf and then by URI. For example, if the item is not found, the index
                    // stays -1 and the list keeps its own current index.
                    int index = svcPlaylist.getCurrentIndex();
                    if ((index == -1) || !AudioItem.isSameItem(svcPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = list.indexOf(item);
                            if (index == -1) {
                                index = list.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (list.isValidIndex(index)) {
                        list.setCurrentIndex(index);
                    }
                }
                // The player state is copied so that the new list reports the same state as the
                // one it replaces.
                list.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(list);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Writes the time text through a lazily cached view. It does nothing when the layout has no
     * time_current view.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to display names. Any other int, for example 99, throws
     * IllegalArgumentException("Invalid type: 99").
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    void setTrackTitle(String text) {
        // statusText is stored before the view lookup, so saved state and the receivers see the
        // text even when the view is absent.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds an empty, named playlist with the stored play order and repeat off, then publishes it
     * as the manager's static current playlist before starting EXPAND. The request passes the
     * resource arrays for files, titles, descriptions and types, and asks for a save afterwards.
     * The result comes back as PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio89323_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        // This local variable shadows the field, so the field stays unchanged until
        // PlaylistManagerReceiver installs the expanded list.
        Playlist playlist = builder.setName("Radio89323/radio_playlist_450293_491009_89323")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (playlist != null) {
            Radio89323_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89323_track_files);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89323_track_titles);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89323_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89323_track_types);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showProgress();
        } else {
            // If the builder returns null, the existing playlist is shown again and no progress
            // spinner is started.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The play order is resolved in this priority: the stored preference, then the local
     * playlist's mode, then the service's mode, then SEQUENTIAL. valueOf throws if the stored name
     * is not a PlaylistMode constant.
     */
    final PlaylistMode getPlayOrder() {
        PlaylistMode mode = null;
        SharedPreferences modePrefs = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", MODE_PRIVATE);
        if (modePrefs != null) {
            String name = modePrefs.getString("PLAYLIST_MODE", null);
            if (name != null) {
                mode = PlaylistMode.valueOf(name);
            }
        }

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
     * Stores the first visible row and its top pixel offset, using 0 when the list has no
     * children, for refreshList to restore. When a playlist exists it also stores the player state
     * name and the current index.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        int top = (child == null) ? 0 : child.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        // True only when a service is bound and its playlist matches the local one. The receivers
        // and the prev and next buttons branch on this.
        return ((audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist()));
    }

    private boolean isWifiOnlyDevice() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Returns true when there is no telephony service, or when the device reports any phone
        // type other than PHONE_TYPE_NONE.
        return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * The share text is chosen in this priority: the service's now-playing text, unless empty or
     * the placeholder, plus the URI when the item shows it; otherwise the local current item
     * through describeTrack; otherwise the app title in the listening_to format.
     */
    private Intent createShareIntent() {
        String message = "";
        if ((audioService != null) && (audioService.hasCurrentTrack())) {
            String audioTitle = audioService.getNowPlayingText();
            if ((audioTitle != null) && (audioTitle.length() > 0) && !audioTitle.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, audioTitle);
            }

            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.isUriShown()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            AudioItem item = playlist.getCurrentItem();
            message = describeTrack(item);
        }
        if (message.length() == 0) {
            String label = ActionBarHelper.getTitle(this, themeId);
            message = getString(R.string.listening_to, label);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        return shareIntent;
    }

    /**
     * If the refresh item already exists, the spinner goes in and the pending flag is cleared.
     * Otherwise the flag is set, and onCreateOptionsMenu calls this again once the item exists.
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
     * Clears both the spinner and any pending request.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressVisible = false;
    }

    final void updateNowPlaying() {
        // Does nothing unless the service is playing this playlist. The title is written only when
        // the cached title view has been reset, as after playTrack or onStop.
        if ((audioService != null) && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int currentPosition = audioService.getPosition();
                // A position of -1 means unknown and is shown as 0:00.
                if (currentPosition != -1) {
                    String displayValue = TimeFormatter.format(currentPosition);
                    setTimeText(displayValue);
                } else {
                    setTimeText("0:00");
                }
                // The position updater is scheduled one second ahead, and only while playing and
                // only when the time view exists.
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Makes this playlist the manager's shared current playlist before the SAVE request is sent.
     * The request uses the same file name that loading reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.action.SAVE", null, this, Radio89323_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        Radio89323_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the superclass handles the press.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // simple on click listener for multiple buttons, define onto what button the user clicked
        if (v != null) {
            int id = v.getId();
            // Play sends the whole playlist and its current index, or index 0 without a playlist.
            // Nothing happens without a service.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int position = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    serviceIntent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", position);
                    serviceIntent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                // While the service plays this playlist, prev and next go to the service.
                // Otherwise only the local cursor moves and the list is redrawn.
                if (isPlayingPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
                // SEQUENTIAL.
                PlaylistMode mode = getPlayOrder();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF. Without a playlist the cycle
                // starts as if from OFF.
                RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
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
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        // The item id is the list row position that onCreateContextMenu stored, and -1 goes to the
        // superclass. Adding listOffset gives the playlist index.
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            boolean isCurrent;
            // The group id selects the action: 1–3 ringtone types, 4 share, 6 track info, 14 and
            // 15 play, 16 pause, 17 stop, 18 reset position, 11 and 12 download, 13 cancel
            // download, 19 delete. Each one only acts when its own checks pass.
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        setTrackAs(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setTrackAs(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setTrackAs(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(index);
                            if (selected != null) {
                                String message = describeTrack(selected);
                                if (message.length() == 0) {
                                    String label = ActionBarHelper.getTitle(this, themeId);
                                    message = getString(R.string.listening_to, label);
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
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
                case 6:
                    // Both branches store the item and open dialog 3. onPrepareDialog then picks
                    // the task by the item's source type.
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            if (selected.getSource().isLiveStream()) {
                                pendingTrackItem = selected;
                                showDialog(3);
                            } else {
                                pendingTrackItem = selected;
                                showDialog(3);
                            }
                        }
                    }
                    break;
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    isCurrent = false;
                    // Pause and stop act only when the service plays this playlist and the chosen
                    // row is its current track.
                    if ((audioService != null) && (playlist != null)) {
                        isCurrent = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                    }
                    if (isCurrent) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                    break;
                case 17:
                    isCurrent = false;
                    if ((audioService != null) && (playlist != null)) {
                        isCurrent = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                    }
                    if (isCurrent) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                    break;
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        isCurrent = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        boolean itemChanged = false;

                        // For the current track, both the service position and the cached progress
                        // are reset. For another track, only the cached progress is reset, and
                        // only when the cache service is bound. The list is redrawn only if
                        // something changed.
                        if (isCurrent) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            itemChanged = true;
                            if (audioCacheService != null) {
                                String name = playlist.getItemUri(index);
                                audioCacheService.setProgress(name, 0);
                            }
                        } else if (audioCacheService != null) {
                            String name = playlist.getItemUri(index);
                            audioCacheService.setProgress(name, 0);
                            itemChanged = true;
                        }

                        if (itemChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            // Items that cannot be cached, and live streams, are skipped.
                            if (!selected.isCacheable() || selected.getSource().isLiveStream()) {
                                // not downloadable, nothing to do
                            } else {
                                if (audioCacheService != null) {
                                    // The third argument here matches the AUTOPLAY extra in the
                                    // fallback intent: true for group 11 and false for group 12.
                                    audioCacheService.startDownload(selected.getUri(), false, true);
                                } else {
                                    // Without a bound cache service, the download is requested by
                                    // starting AudioCacheService with the URI and AUTOPLAY extras.
                                    Intent baseIntent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    baseIntent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", selected.getUri());
                                    baseIntent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
                                    startService(baseIntent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            if (!selected.isCacheable() || selected.getSource().isLiveStream()) {
                                // not downloadable, nothing to do
                            } else {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(selected.getUri(), false, false);
                                } else {
                                    Intent baseIntent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    baseIntent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", selected.getUri());
                                    baseIntent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
                                    startService(baseIntent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service, and there is no intent fallback.
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            audioCacheService.cancelDownload(selected.getUri());
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteFile(selected.getUri());
                            } else {
                                // Without a bound cache service, deletion is requested through a
                                // DELETE intent.
                                Intent baseIntent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                baseIntent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", selected.getUri());
                                startService(baseIntent);
                            }
                        }
                    }
                    break;
                // Unknown groups return the superclass result directly instead of reporting the
                // item as handled.
                default:
                    result = super.onContextItemSelected(item);
                    return result;
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls stub is inflated with the radio layout. An inflated id of -1, View.NO_ID,
        // lets the inflated view keep its own id.
        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.radio_controls);
            controlStub.setInflatedId(-1);

            View mainView = controlStub.inflate();
            // When inflation yields nothing, the stub is hidden.
            if (mainView == null) {
                controlStub.setVisibility(View.GONE);
            } else {
                TextView view = (TextView) mainView.findViewById(R.id.track_title);
                if (view != null) {
                    try {
                        // A colour parse failure leaves the default text colour.
                        view.setTextColor(
                                Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // ignore
                    }
                }
            }
        }
        // Only play, pause and stop are wired to onClick here.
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
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            int iconId = resourceLookup.getResourceId(this, "button_grid");
            ActionBarHelper.setupActionBar(actionBar, false, iconId);
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            view.setBackgroundColor(0x7f333333);
        }

        boolean checkMetadataServer = false;
        // State restored here mirrors the keys written in onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                // A lookup that was in progress before recreation makes the playlist load below
                // skip the cache, with maxAge 0.
                checkMetadataServer = true;
            }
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
            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingScrollRestore = false;

        // A new load starts only when the manager is not already loading or expanding. If it is
        // busy, its broadcast will deliver the list instead.
        if (!Radio89323_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio89323_track_types, R.array.Radio89323_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age is 0 while track info is showing or being fetched. Otherwise it
                // is 1000*60*60*24 = 86,400,000 ms, which is one day.
                long maxAge = (showingTrackInfo || checkMetadataServer) ? 0 : 1000 * 60 * 60 * 24;
                loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and shown at once.
                playlist = new PlaylistBuilder(this)
                        .setName("Radio89323/radio_playlist_450293_491009_89323")
                        .setTracks(this, R.array.Radio89323_track_files, R.array.Radio89323_track_titles, R.array.Radio89323_track_descriptions, R.array.Radio89323_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlayOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // On recreation these flags already came from the bundle, so they are recomputed only
            // on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio89323_track_types, R.array.Radio89323_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio89323_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ActivityInitializer.initialize(this);
        // The current rotation is stored in lastRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Entries are added only for a valid playlist index. Each entry's item id is the row
        // position, so onContextItemSelected has to add listOffset again.
        int index = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the item exists.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs both the flag and a true result from isWifiOnlyDevice.
            if (ringtoneAllowed && isWifiOnlyDevice()) {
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

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                // The inflated view is kept so that onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio89323DialogClickListener(this))
                        .setOnCancelListener(new Radio89323DialogCancelListener(this))
                        .create();
                break;
            case 3:
                // The dialog's message is set to getting_track_info. The work itself starts in
                // onPrepareDialog.
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new Radio89323TaskCancelListener(this));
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

        // With the provider disabled, the share item is removed.
        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.a("share_history.xml");
                provider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The default menu is inflated into the same menu after the radio menu.
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before this item existed is shown now.
            if (progressVisible) {
                showProgress();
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
        AudioService svc = audioService;
        // The field is cleared before the task is cancelled.
        if (metadataTask != null) {
            TrackInfoTask task = metadataTask;
            metadataTask = null;
            task.cancel(true);
        }
        pendingTrackItem = null;
        audioService = null;
        // The album-art drawables are released before the view reference is dropped.
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // A row click plays the matching playlist entry when the index is not negative.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        int id = item.getItemId();
        if (id == R.id.stop) {
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
            result = true;
        } else if (id == R.id.refresh) {
            // The scroll position is saved first so that the list can return to it after the
            // expanded list is shown.
            saveListPosition();
            expandPlaylist();
            result = true;
        } else if (id == R.id.share) {
            startActivity(createShareIntent());
            result = true;
        } else if (id == R.id.shuffle_mode_on) {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            // Returns false so the item still reaches ActionBarHelper and the superclass.
            result = false;
        } else if (id == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            result = false;
        } else if (id == R.id.repeat_mode_off) {
            // Each repeat item is consumed only when a playlist exists; otherwise it falls through
            // to ActionBarHelper.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            } else {
                result = false;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            } else {
                result = false;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            } else {
                result = false;
            }
        } else if (id == R.id.goto_current_track) {
            if (playlist != null) {
                AudioService svc = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
        } else {
            result = false;
        }

        // Anything not consumed above goes to ActionBarHelper first, then to the superclass.
        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        // The position is saved on every pause so that refreshList can restore it.
        saveListPosition();
        // This is reset here after onRetainNonConfigurationInstance sets it.
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is filled only while track info is marked as showing and its view exists.
        if (id == 2) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    } else {
                        // A missing title shows the track_has_no_title text.
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Each optional section (artist, album, year, shoutcast, description) shows its
                // heading, divider and text only when the value is non-empty. Otherwise all three
                // are hidden.
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View divider = trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                divider = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                divider = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                divider = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                divider = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);


                        ScrollView view = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (view != null) {
                            final ScrollView fview = view;

                            // Posted to the scroll view's queue so that it runs after this method
                            // returns and the description text has been applied.
                            fview.post(new Radio89323ScrollRunnable(this, view));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch that matches the item's source. Live streams use
            // RemoteInfoTask on the URI, assets use AssetInfoTask on an asset descriptor, and
            // anything else uses StreamLoadTask on the URI.
            AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    pendingTrackItem = item;

                    Radio89323MetadataListener metadataListener = new Radio89323MetadataListener(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(metadataListener);
                    metadataTask = task;
                    task.execute(item.getUri());
                } else {
                    pendingTrackItem = item;

                    Radio89323TrackInfoListener trackInfoListener = new Radio89323TrackInfoListener(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(trackInfoListener);
                        metadataTask = task;

                        try {
                            String uri = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            String fullPath;
                            // The asset path is the folder and the URI joined with a slash, for
                            // example folder radio and URI a.mp3 give radio/a.mp3. A null or empty
                            // folder uses the URI alone.
                            if ((folder != null) && folder.equals("") == false) {
                                fullPath = folder + "/" + uri;
                            } else {
                                fullPath = uri;
                            }

                            AssetFileDescriptor assetFile = getAssets().openFd(fullPath);
                            task.execute(assetFile);
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and the pending item are
                            // cleared, and a reset task is posted through the handler.
                            e.printStackTrace();
                            metadataTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Radio89323PlaybackResetTask(this, item));
                            }
                        }
                    } else {
                        StreamLoadTask task = new StreamLoadTask(trackInfoListener);
                        metadataTask = task;

                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item, an error task is posted instead.
                if (handler != null) {
                    handler.post(new Radio89323TrackInfoErrorTask(this));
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
        // Only expandable playlists are refreshed on restart. A manager status of EXPANDED leads
        // to a new expansion, and SAVED leads to a load with a one-day maximum age (86,400,000
        // ms).
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio89323_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 1000 * 60 * 60 * 24;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list's saved scroll state is held until onResume applies it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // It is cleared after use so that it is applied only once.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // onPause sets this back to false.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state saved here is read back by onRestoreInstanceState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        AudioItem item = pendingTrackItem;
        if (item != null) {
            outState.putParcelable("GettingTrackInfo", item);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read only while track info is showing.
        if (showingTrackInfo && (trackInfoView != null)) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressVisible);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        // The play mode preference is read on every start.
        mediaType = PodcastPreferences.getPlayMode(this);

        Intent connectIntent;

        // The service is bound once per start. The bind-requested flag stops a second bind before
        // the connection completes.
        if (!serviceBound) {
            if (!serviceBindRequested) {
                serviceBindRequested = true;
                connectIntent = new Intent("com.mivorio.dev491009.app450293.audio.action.START", null, this, AudioService.class);
                connectIntent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
                bindService(connectIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }

        // Each receiver is created and registered only while its field is null. onStop unregisters
        // it and clears the field, so every start registers exactly one instance.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio89323$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio89323$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio89323$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Runs after the receivers are registered, so the controls show the service's current
        // state straight away.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved on stop unless the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Radio89323_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (backgroundTask != null) {
            Radio89323CacheSyncTask task = backgroundTask;
            backgroundTask = null;
            task.cancel(true);
        }
        // Unbinding resets both binding flags so that the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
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
        // The cached views are dropped. A null title view makes the next updateNowPlaying rewrite
        // the title, and the Stopped broadcast looks the seek bar up again.
        trackTitleView = null;
        seekBar = null;
        hideProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }
}
