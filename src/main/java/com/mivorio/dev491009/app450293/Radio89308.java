/*
 * A list screen for a radio playlist: it builds or loads the playlist, shows it in a list, and
 * controls playback by sending intents to the bound AudioService while mirroring the service's
 * state in a title, time label, seek bar and play/pause buttons. Loading, expanding and saving go
 * through Radio89308_PlaylistManager, which takes and returns playlists through a static slot and
 * replies with broadcasts handled by the receiver classes registered in onStart and removed in
 * onStop. onStart binds the player service only when neither serviceBound nor bindRequested is
 * set, and onStop unbinds it. Shuffle and repeat modes go to shared preferences, the list scroll
 * position to activity preferences, and track-info dialog state to the instance bundle so it
 * survives recreation.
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
 * Acts as the click listener for the transport buttons wired in onCreate; onClick dispatches on
 * the view id.
 */
public class Radio89308 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Request codes double as the RINGTONE_TYPE sent to SetRingtoneService and as the keys
     * getRingtoneTypeName maps to names; only 1, 2 and 4 are accepted there, and only 1 is refused
     * on devices without telephony.
     */
    private static final int REQUEST_PICK_RINGTONE = 1;
    private static final int REQUEST_PICK_NOTIFICATION_SOUND = 2;
    private static final int REQUEST_PICK_ALARM_SOUND = 4;

    /**
     * Managed dialog ids used with showDialog; id 0 is handled separately in onCreateDialog
     * through DialogFactory.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_LOADING = 3;

    /**
     * Bound player service; null until set and again after onDestroy, so uses here are guarded by
     * a null check or by isServicePlayingPlaylist.
     */
    AudioService audioService;

    /**
     * Connections handed this activity in the constructor; playerConnection is the one passed to
     * bindService and unbindService.
     */
    private ServiceConnection playerConnection;
    AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection;

    /**
     * List scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume before being cleared.
     */
    private Parcelable listState;
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper.getThemeId, and it feeds
     * the action bar styling and the share fallback title.
     */
    int themeIndex;
    private static boolean sEnabled = true;
    /**
     * Resolves resource ids by name; onCreate uses it for the action bar's "button_grid" resource.
     */
    private static ResourceLookup sResourceLoader = new ResourceLookup();
    private static final String STATE_LIST_POSITION = "listState";
    /**
     * LIST_INDEX and LIST_TOP hold the list scroll position in the activity's own preferences:
     * savePlaybackState writes them and refreshListAdapter restores them.
     */
    private static final String LIST_INDEX = "listIndex";
    private static final String LIST_TOP = "listTop";
    private static final String STATE_PLAYER_STATE = "playerState";
    private static final String STATE_CURRENT_TRACK = "currentTrack";

    /**
     * Playlist shown in the list; null until one is built in onCreate or delivered by the playlist
     * manager, and replaced wholesale by PlaylistManagerReceiver.
     */
    Playlist playlist;

    TrackInfoTask pendingPlaylistTask;
    private PlaylistRefreshTask loadTask;

    /**
     * Last text passed to setTrackTitle, kept even when the view is missing so onSaveInstanceState
     * can save it and the receivers can compare it with the no-track string.
     */
    String statusText;

    /**
     * Started while the service is paused on this playlist and stopped on the other states by
     * AudioServiceReceiver.
     */
    ProgressTicker progressTicker;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * When set, the next refreshListAdapter call that sees a playlist and a service may start
     * track 0, after which the flag is cleared; onCreate starts it at false.
     */
    boolean refreshPending;

    /**
     * Added to a list position to get the playlist index; it is private and nothing here assigns
     * it, so it stays 0 and positions equal indices.
     */
    private int pageOffset;

    private TextView titleText;
    private ImageView albumArtView;

    TextView timeText;
    /**
     * Package-visible so the receiver can update them; onStop nulls seekBar, and setTimeLabel
     * looks timeText up lazily.
     */
    SeekBar seekBar;

    /**
     * Posted on timeText one second after refreshNowPlaying finds the service playing.
     */
    Runnable progressUpdater;
    /**
     * Overwritten in onStart from PodcastPreferences.getPlayMode.
     */
    private PlayerType sourceType;
    private Radio89308$AudioServiceReceiver audioServiceReceiver;
    private Radio89308$SetRingtoneReceiver setRingtoneReceiver;
    private Radio89308$PlaylistManagerReceiver playlistManagerReceiver;
    boolean cacheEnabled;
    /**
     * needRefreshAction decides whether the options menu keeps the refresh item;
     * playlistExpandable whether the playlist comes from the manager and is saved in onStop. Both
     * survive recreation through the instance bundle.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * Records a spinner request that arrived before the refresh menu item existed;
     * onCreateOptionsMenu replays it. It is false while the spinner is actually shown.
     */
    private boolean refreshInProgress;
    private MenuItem refreshMenuItem;
    private Toast toast = null;

    /**
     * Track-info dialog state: whether the dialog is up, the field texts it displays and its
     * scroll offset, all saved and restored through the instance bundle.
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
     * The running info fetch, cancelled in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Item whose info is being fetched: set by the context menu, consumed by onPrepareDialog for
     * the loading dialog, and saved as GettingTrackInfo.
     */
    AudioItem pendingTrackInfoItem;

    /**
     * Inflated content of the track-info dialog, kept so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll position.
     */
    private View trackInfoView;
    /**
     * onStart binds only when neither flag is set; onStop resets both after unbinding, and
     * playTrackAt sets bindRequested before binding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;

    /**
     * Private and never reassigned, so only sharing is on: the ringtone, notification and alarm
     * context entries are not added, and onCreateOptionsMenu removes the share action item.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    
    boolean pendingRestore = false;

    /**
     * Created with the activity and used to post dialog follow-up tasks from onPrepareDialog so
     * they run after preparation returns.
     */
    private final Handler handler = new Handler();

    /**
     * Helper objects receive this activity, so each instance gets its own connections, ticker and
     * updater; the other assignments repeat the declared defaults.
     */
    public Radio89308() {
        themeIndex = -1;

        sourceType = PlayerType.STREAM;
        serviceBound = false;
        loadTask = null;
        bindRequested = false;
        toast = null;
        displayRotation = -1;
        pendingRestore = false;

        playerConnection = new RadioServiceConnection(this);
        cacheConnection = new CacheServiceConnection(this);
        progressTicker = new ProgressTicker(new BlinkTask(this));
        progressUpdater = new ProgressUpdateTask(this);
    }

    /**
     * Builds the "listening to" text for an item: title, then a parenthesised list of the
     * non-empty album, artist and year, then the URI when the item asks for it. Example: title
     * "Song", no album, artist "Band", year "1999" gives "Song (Band, 1999)". An item without a
     * title shows its URI alone, with no metadata; a null item or an empty URI leaves an empty
     * name inside the listening_to string.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String trackName = "";
        if (audioItem != null) {
            trackName = audioItem.getTitle();
            if (trackName != null && trackName.length() > 0) {
                boolean hasAlbum;
                boolean hasArtist;
                boolean hasYear;
                String albumName = audioItem.getAlbum();
                String artistName = audioItem.getArtist();
                String yearText = audioItem.getYear();

                if (albumName != null && albumName.length() > 0) {
                    hasAlbum = true;
                } else {
                    hasAlbum = false;
                }
                if (artistName != null && artistName.length() > 0) {
                    hasArtist = true;
                } else {
                    hasArtist = false;
                }
                if (yearText != null && yearText.length() > 0) {
                    hasYear = true;
                } else {
                    hasYear = false;
                }

                // Album leads when present, otherwise artist, otherwise year; any later present
                // fields follow after ", ".
                if (hasAlbum || hasArtist || hasYear) {
                    String infoText = trackName + " (";
                    if (hasAlbum) {
                        infoText += albumName;

                        if (hasArtist) {
                            infoText += ", " + artistName;
                        }

                        if (hasYear) {
                            infoText += ", " + yearText;
                        }
                    } else if (hasArtist) {
                        infoText += artistName;

                        if (hasYear) {
                            infoText += ", " + yearText;
                        }
                    } else {
                        infoText += yearText;
                    }

                    infoText += ")";
                    trackName = infoText;
                }

                // The URI follows the title and metadata, separated by one space.
                if (audioItem.isUriShown()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }
                    trackName += audioItem.getUri();
                }
            } else {
                trackName = audioItem.getUri();
                if (trackName == null || trackName.length() <= 0) {
                    trackName = "";
                } else {
                    trackName = audioItem.getUri();
                }
            }
        }

        return getString(R.string.listening_to, trackName);
    }

    /**
     * Sends the item at position to SetRingtoneService as a ringtone, notification or alarm sound,
     * depending on type. It needs mounted external storage, a playlist and a valid index; live
     * streams are refused for every type, and the ringtone type alone is refused without
     * telephony. The outcome comes back as a broadcast to SetRingtoneReceiver. The toasts that
     * name the type go through getRingtoneTypeName, which throws for any type other than 1, 2 or
     * 4.
     */
    private void setAsRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem;

                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                } else {
                    audioItem = null;
                }

                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == REQUEST_PICK_RINGTONE) {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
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
            Toast.makeText(			
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist with maxAge in milliseconds; the
     * reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes 0 when track info
     * was being shown and 86400000 (24 hours) otherwise, and onRestart passes the same 24 hours.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89308.PlaylistManager.action.LOAD", null,
                this, Radio89308_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
                "Radio89308_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter the first time and afterwards only swaps its playlist, then
     * restores the saved scroll position. A null listView skips everything, including the pending
     * autoplay check.
     */
    void refreshListAdapter(ListView listView) {

        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89308);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int listIndex = prefs.getInt(LIST_INDEX, 0);
                int listTop = prefs.getInt(LIST_TOP, 0);
                // Uses getListView rather than the parameter; the callers here pass getListView,
                // so both are the same list.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (refreshPending && playlist != null && audioService != null) {
                boolean playThisList = playlist.matches(audioService
                        .getPlaylist());

                // Autoplays from track 0 only when the service is idle, or when it may autoplay
                // and is holding a different playlist; a service already on this playlist is left
                // alone.
                if (((audioService.isIdle()) || (audioService
                        .canAutoPlay() && !playThisList))) {
                    playTrackAt(0);
                }

                // Cleared whether or not playback started, so one request triggers at most one
                // attempt.
                refreshPending = false;
            }
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's, since they need not be
     * the same object, then stores its name under PLAYLIST_MODE in the shared preferences file. A
     * null or empty message skips the toast.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        Playlist service;

        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }

        if (audioService != null) {
            service = audioService.getPlaylist();
        } else {
            service = null;
        }

        if (service != null) {
            service.setPlaylistMode(playlistMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so the mode is stored before the toast appears.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode, except the service receives the repeat mode directly rather
     * than through its playlist; the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Reuses a single Toast so rapid changes replace the shown text instead of queueing one toast
     * per tap.
     */
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "",
                                Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Shows exactly one of play and pause: pause only when asked and the service holds this
     * playlist, play otherwise. Buttons are looked up lazily when their fields are null.
     */
    void updatePlaybackButtons(boolean showPause) {
        boolean showPauseButton;

        if (showPause && isServicePlayingPlaylist()) {
            showPauseButton = true;
        } else {
            showPauseButton = false;
        }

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

    // True when the cache service holds a downloaded copy of the given URI.
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Hands playlist to the service while keeping the service's place when the list is only a
     * refreshed copy of the one it already holds. With no service playlist it is attached
     * directly; an identical one gets the service's player state; a matching but different one
     * also keeps the current track; one that does not match is not attached at all. Nothing
     * happens when the service or argument is null.
     */
    void attachPlaylist(Playlist playlist) {
        Playlist servicePlaylist;
        int playlistIndex;

        if (audioService == null || playlist == null) {
            return;
        }

        servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.prepareComparison();
            // This check uses the field while matches uses the argument; the receiver passes the
            // field itself, so both refer to the same playlist.
            if (!servicePlaylist.isIdenticalTo(this.playlist)) {
                if (servicePlaylist.matches(playlist)) {
                    // We are refreshing the current playlist rather than supplying a new one,
                    // so preserve most of the current state.
                    playlistIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only when it still points at the service's
                    // current item; otherwise the item is searched in the new list, first as an
                    // item and then by URI. Example: index -1 and the current item found at 5 in
                    // the refreshed list gives index 5.
                    if (playlistIndex == -1
                            || !AudioItem.isSameItem(
                                    servicePlaylist.getItem(playlistIndex), audioService.getCurrentItem())) {
                        playlistIndex = -1;
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            playlistIndex = playlist.indexOf(currentItem);

                            if (playlistIndex == -1) {
                                playlistIndex = playlist.indexOfUri(currentItem.getUri());
                            }
                        }
                    }

                    // An index not found (-1) leaves the new playlist's own current index
                    // unchanged.
                    if (playlist.isValidIndex(playlistIndex)) {
                        playlist.setCurrentIndex(playlistIndex);
                    }
                } else {
                    // Trying to attach a totally different playlist
                    return;
                }
            }
            // Copies the service's player state onto the incoming playlist before it replaces the
            // service's.
            playlist.setPlayerState(audioService.getState());
        }

        audioService.setPlaylist(playlist);
        audioService.refreshPlaylist();
    }

    /**
     * Lazily finds the time label; a missing view makes this a no-op.
     */
    void setTimeLabel(String text) {
        if (timeText == null) {
            timeText = (TextView) findViewById(R.id.time_current);
        }

        if (timeText != null) {
            timeText.setText(text);
        }
    }

    /**
     * Starts playback at position: records it as current, hands the playlist to the service with
     * autoplay off and sends the play action with TRACK_INDEX. The list adapter must be set, since
     * the item is read from it; without a service only the current index changes.
     */
    void playTrackAt(int position) {
        AudioItem audioItem;

        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        audioItem = (AudioItem) getListAdapter().getItem(position);

        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", position);
            startService(intent);

            // Clearing the cached title view makes the next refreshNowPlaying rewrite the title
            // for the new track.
            titleText = null;

            // Not bound yet: bind with the same play intent; when already bound, refresh the
            // display now.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            } else {
                refreshNowPlaying();
            }            
        }
    }

    /**
     * Maps the three request codes to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String name;

        switch (type) {
            case REQUEST_PICK_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case REQUEST_PICK_NOTIFICATION_SOUND:
                name = getString(R.string.notification_sound);
                break;
            case REQUEST_PICK_ALARM_SOUND:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    void setTrackTitle(String text) {
        statusText = text;
        if (titleText == null) {
            titleText = (TextView) findViewById(R.id.track_title);
        }

        if (titleText != null) {
            titleText.setText(text);
        }
    }

    /**
     * Asks the manager to rebuild the playlist from the resource arrays. The playlist is handed
     * over through the static setCurrentPlaylist before the service starts. It carries the same id
     * as the resource-built playlist in onCreate, so matches matches both. Completion
     * arrives as PLAYLIST_EXPANDED, which hides the spinner.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89308.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio89308_PlaylistManager.class);


        Playlist plist = new PlaylistBuilder(this)
            .setName("Radio89308/radio_playlist_450293_491009_89308")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();

        // The builder may return null; then the user is told and the list is shown with the
        // playlist already held.
        if (plist != null) {
            Radio89308_PlaylistManager.setCurrentPlaylist(plist);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89308_track_files);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89308_track_titles);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89308_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89308_track_types);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89308_playlist.json");
            // Asks the manager to save once expanded, which is why PlaylistManagerReceiver does
            // not save on PLAYLIST_EXPANDED.
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shown after the request is sent; if the menu is not built yet the request is
            // remembered in refreshInProgress.
            showRefreshIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Resolves the shuffle mode from the activity's playlist first, then the service, then
     * SEQUENTIAL as default.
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
     * Saves the first visible row and its top offset so refreshListAdapter can return to the same
     * pixel position, plus the player state and current index when a playlist exists. Example: row
     * 7 first visible with its top 12 px above the list gives index 7, top -12, later restored by
     * setSelectionFromTop(7, -12). With no child views the top is 0.
     */
    private void savePlaybackState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, index);
                editor.putInt(LIST_TOP, top);
                if (playlist != null) {
                    editor.putString(STATE_PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(STATE_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service holds this playlist, compared with matches, whether or not it
     * is actually playing. False when either side is null.
     */
    final boolean isServicePlayingPlaylist() {
        if (audioService != null && playlist != null) {
            return playlist.matches(audioService.getPlaylist());
        } else {
            return false;
        }
    }

    /**
     * Only a manager reporting PHONE_TYPE_NONE counts as no telephony; a missing manager counts as
     * having it.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    // Create a shareable Intent
    private Intent createShareIntent() {
        // Text comes from the service's now-playing text (skipped when empty or the no-track
        // string) plus the URI if shown, else from the local playlist's current item, else from
        // the action bar title.
        String text = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            AudioItem audioItem;
            String title = audioService.getNowPlayingText();

            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }

            audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isUriShown()) {
                if (text.length() > 0) {
                    text += " ";
                }

                text += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (text.length() == 0) {
            text = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeIndex));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        return intent;
    }

    /**
     * Shows the spinner in the refresh item if the menu exists; otherwise the request is stored in
     * refreshInProgress for onCreateOptionsMenu.
     */
    private void showRefreshIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Also drops any stored request, so a menu built later will not show a spinner.
     */
    final void hideRefreshIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Updates the now-playing area only when the service holds this playlist. The title is written
     * only when no title view is cached, which playTrackAt and onStop arrange by clearing it. A
     * position of -1 shows 0:00, and while playing progressUpdater is posted one second later on
     * the time label.
     */
    final void refreshNowPlaying() {
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (titleText == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();

                if (position != -1) {
                    setTimeLabel(TimeFormatter.format(position));
                } else {
                    setTimeLabel("0:00");
                }

                if (audioService.isPlaying() && timeText != null) {
                    timeText.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeLabel("0:00");
            }

            updatePlaybackButtons(audioService.isPlaying());

        }
    }

    /**
     * Hands the playlist through the manager's static slot before starting SAVE, since the intent
     * carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89308.PlaylistManager.action.SAVE", null, this,
                Radio89308_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
                "Radio89308_playlist.json");
        Radio89308_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the default back handling, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches clicks by view id. Play hands the playlist to the service and asks it to play the
     * playlist's current index (0 with no playlist); pause and stop forward the service's own
     * actions. Prev and next go to the service when it holds this playlist, otherwise they only
     * move the local current index and redraw the list.
     */
    @Override
    public void onClick(View v) {
        int id;

        if (v == null) {
            return;
        }

        id = v.getId();

        if (id == R.id.play) {
            if (audioService == null) {
                return;
            }

            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();

            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra(
                    "com.mivorio.dev491009.app450293.extra.TRACK_INDEX",
                    playlist != null ? playlist.getCurrentIndex()
                            : 0);
            // PLAYER_TYPE 3 is the same value onStart sends when binding.
            intent.putExtra(
                    "com.mivorio.dev491009.app450293.extra.PLAYER_TYPE",
                    3);
            startService(intent);
        } else if (id == R.id.pause) {
            if (audioService == null) {
                return;
            }

            startService(new Intent(audioService.getPauseAction(), null, this,
                    audioService.getClass()));
        } else if (id == R.id.stop) {
            if (audioService == null) {
                return;
            }

            startService(new Intent(audioService.getStopAction(), null, this,
                    audioService.getClass()));
        } else if (id == R.id.prev) {
            if (isServicePlayingPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass()));
            } else {
                if (playlist != null) {
                    BaseAdapter adapter;
                    playlist.moveToPrevious();
                    adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isServicePlayingPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass()));
            } else {
                if (playlist != null) {
                    BaseAdapter adapter;
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {

            // Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF; without a playlist it counts as OFF, so a
            // press still sets ONE_TRACK on the service and in preferences.
            switch ((playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Menu items carry the list position as their id (see onCreateContextMenu) and the action as
     * their group; pageOffset turns the position back into a playlist index. Id -1 and unknown
     * groups go to the superclass; each handled group returns true even when its guard skipped the
     * action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        } else {
            boolean handled;

            index = index + pageOffset;
            handled = true;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(index, REQUEST_PICK_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(index, REQUEST_PICK_NOTIFICATION_SOUND);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(index, REQUEST_PICK_ALARM_SOUND);
                    }
                    break;
                case 4:
                    // Builds the share text for the long-pressed item rather than the playing one;
                    // a missing playlist or item only shows a toast.
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);

                            if (audioItem != null) {
                                String text = buildNowPlayingText(
                                        audioItem);
                                // Falls back to the action bar title when the built text is empty.
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeIndex));
                                }

                                intent = new Intent(
                                        Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            // The fetch itself starts in onPrepareDialog for the loading dialog,
                            // which reads pendingTrackInfoItem.
                            pendingTrackInfoItem = audioItem;
                            showDialog(DIALOG_TRACK_INFO_LOADING);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Groups 11 and 12 download the item for caching with autoplay on and off
                        // respectively, through the bound cache service when present or a DOWNLOAD
                        // intent otherwise; non-cacheable items and live streams are skipped.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it the request is ignored.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem
                                    .getUri());
                        }
                    }
                    break;
                case 14:
                    playTrackAt(index);
                    break;
                case 15:
                    playTrackAt(index);
                    break;
                case 16:
                    // Pause and stop act only on the track the service is currently playing from
                    // this playlist.
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean cleared;

                        // For the current track the service position is reset too; otherwise only
                        // the cached progress is zeroed, which needs the cache service. The list
                        // is redrawn only when something was cleared.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            cleared = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            cleared = true;
                        } else {
                            cleared = false;
                        }

                        if (cleared) {
                            BaseAdapter adapter;

                            adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // Deletes the cached file through the bound service, or by a
                                // DELETE intent when not bound.
                                audioCacheService.deleteFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev491009.app450293.AudioCache.action.DELETE", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev491009.app450293.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return handled;
        }
    }

    /**
     * Builds the controls and action bar, restores saved dialog and title state, then gets a
     * playlist: expandable playlists are loaded through the manager, others are built straight
     * from the resource arrays. If the manager is already loading or expanding, it only restores
     * flags and the spinner and waits for the manager's broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own root id instead of taking one
            // from the stub.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // parseColor throws IllegalArgumentException for unparseable text; the
                        // title then keeps its layout color.
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {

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

        // Looked up on every create, and again by the receiver after onStop clears it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        // A theme index that is already set is kept.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, sResourceLoader.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        // Obtain ListView object from XML
        ListView listView = getListView();
        // Register the ListView for Context menu
        registerForContextMenu(listView);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            int frostingColor = 0x7f333333;
            backgroundFrosting.setBackgroundColor(frostingColor);
        }

        boolean haveSavedTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as saved when a fetch was pending or the dialog was showing; this
            // later forces a fresh playlist load with max age 0.
            haveSavedTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;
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
            // Restores the spinner request, the refresh-item flag and the expandable flag that
            // onSaveInstanceState stored.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        refreshPending = false;

        // Manager idle: expandable playlists are loaded from the saved file, with max age 0 when
        // track info state is present and 86400000 ms otherwise; others are built from the
        // resource arrays and shown at once.
        if (!Radio89308_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio89308_track_types, R.array.Radio89308_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist((showingTrackInfo || haveSavedTrackInfo) ? 0 : 86400000L);
            } else {
                playlist = new PlaylistBuilder(this)
                .setName("Radio89308/radio_playlist_450293_491009_89308")
                .setTracks(this,
                        R.array.Radio89308_track_files,
                        R.array.Radio89308_track_titles,
                        R.array.Radio89308_track_descriptions,
                        R.array.Radio89308_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                    
                refreshListAdapter(listView);
            }
        } else {
            // Manager busy: flags are recomputed only on a fresh start, since recreation already
            // restored them, and the spinner is shown if an expansion is running; the result
            // arrives by broadcast.
            if (savedInstanceState == null) {
                needRefreshAction = Playlist.isExpandable(this,
                        R.array.Radio89308_track_types,
                        R.array.Radio89308_track_files);
                playlistExpandable = needRefreshAction;
            }

            if (Radio89308_PlaylistManager.isExpanding(this)) {
                showRefreshIndicator();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ActivityInitializer.initialize(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Cancels the info fetch with interruption and drops the service, pending item and album art
     * drawables so the destroyed activity stops holding them.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService tempAudioService = this.audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        this.audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Entries are added only for a valid playlist index; each uses the raw list position as item
     * id and the action as group, which onContextItemSelected reverses. The info entry also needs
     * a non-null item, and the ringtone entry needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + pageOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu
                        .setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs are created once per id and filled in onPrepareDialog. The info dialog's
     * view is stored for later filling; the loading dialog is indeterminate, and its cancel
     * listener is handed this activity.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        switch (dialogId) {
        case 0:
        {
            return DialogFactory.create(this);
        }
        case DIALOG_TRACK_INFO:
        {
            LayoutInflater factory = LayoutInflater
                    .from(this);
            trackInfoView = factory.inflate(
                    R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this).setTitle(
                    R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(
                            android.R.string.ok, new OkClickListener(this)).setOnCancelListener(
                                    new CancelDismissListener(this)).create();
        }
        case DIALOG_TRACK_INFO_LOADING:
        {
            ProgressDialog progressDialog = new ProgressDialog(this);
            String message = getString(R.string.getting_track_info);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskListener(this));
            return progressDialog;
        }
        default:
            return super.onCreateDialog(dialogId);
        }
    }

    /**
     * The share provider path runs only when shareProviderEnabled; it calls the provider's a
     * method with the history file name and then with the share intent. The refresh item stays
     * only when needRefreshAction, and a spinner request recorded earlier is replayed once the
     * item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                shareActionProvider.a("share_history.xml");
                shareActionProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Taps start playback of the tapped row; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (position + pageOffset >= 0) {
            playTrackAt(position + pageOffset);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items handled here return true; the shuffle items change the mode but leave handled false,
     * so they also reach ActionBarHelper. Unhandled items go to ActionBarHelper, then to the
     * superclass only when the helper declines.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id;

        handled = false;
        id = item.getItemId();

        if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this,
                    audioService.getClass()));
            }
            handled = true;
        } else if (id == R.id.refresh) {
            // The scroll position is saved before expanding so the rebuilt list can return to it.
            savePlaybackState();
            expandPlaylist();
            handled = true;
        } else if (id == R.id.share) {
            startActivity(createShareIntent());
            handled = true;
        } else if (id == R.id.shuffle_mode_on) {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off) {
            // Repeat changes are handled only when a playlist exists. Otherwise the item falls
            // through to ActionBarHelper.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (id == R.id.goto_current_track) {
            // Always reports that there is no current track.
            Toast.makeText(this, R.string.no_current_track,	Toast.LENGTH_LONG).show();
            handled = true;
        }

        if (!handled) {
            if (!ActionBarHelper.handleOptionsItem(this, item)) {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        // Saves scroll position and player state each time the activity leaves the foreground.
        savePlaybackState();

        retainingConfig = false;
    }

    /**
     * For the info dialog, each optional field's heading, divider and text are shown only when the
     * value is non-empty, and a missing title shows track_has_no_title. For the loading dialog it
     * starts the fetch for pendingTrackInfoItem: live streams through RemoteInfoTask, assets
     * through AssetInfoTask on an asset descriptor, other items through StreamLoadTask; the task
     * is stored in trackInfoTask so it can be cancelled.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);

        if (dialogId == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The ScrollTask is posted so it runs after this preparation, once the
                            // description text has been set.
                            scrollView.post(new ScrollTask(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (dialogId == DIALOG_TRACK_INFO_LOADING) {
            AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                if (audioItem.getSource().isLiveStream()) {
                    pendingTrackInfoItem = audioItem;
                    ItemInfoLoader infoLoader = new ItemInfoLoader(this, audioItem);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(infoLoader);
                    trackInfoTask = remoteTask;
                    String filename = audioItem.getUri();
                    remoteTask.execute(filename);
                } else {
                    pendingTrackInfoItem = audioItem;
                    TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask tempTask = new AssetInfoTask(callback);
                        trackInfoTask = tempTask;
                        try {
                            String filename = audioItem.getUri();
                            String audioRoot = (playlist != null) ? playlist.getFolder() : null;
                            if (audioRoot != null && !"".equals(audioRoot)) {
                                // Example: folder "audio" and URI "a.mp3" open "audio/a.mp3"; a
                                // null or empty folder uses the URI as is.
                                filename = audioRoot + '/' + filename;
                            }

                            tempTask.execute(getAssets().openFd(filename));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;

                            if (handler != null) {
                                handler.post(new ShowTrackInfoTask(this, audioItem));
                            }
                        }
                    } else {
                        StreamLoadTask tempTask = new StreamLoadTask(callback);
                        trackInfoTask = tempTask;
                        String filename = audioItem.getUri();
                        tempTask.execute(filename);
                    }
                }
            } else {
                // With no pending item an error task is posted instead of starting a fetch.
                if (handler != null) {
                    handler.post(new TrackInfoErrorTask(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for expandable playlists: an EXPANDED status triggers a new expansion and SAVED a
     * reload with a 24-hour max age; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = Radio89308_PlaylistManager.getStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The list state is only stashed here; onResume applies it.
        listState = state.getParcelable(STATE_LIST_POSITION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Applied once, then cleared so a later resume does not jump back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    // Save the instance state
    @Override
    public void onSaveInstanceState(Bundle state) {
        // Keys match those read in onCreate; the dialog scroll offset is written only while the
        // info dialog is showing.
        super.onSaveInstanceState(state);
        listState = getListView().onSaveInstanceState();
        state.putParcelable(STATE_LIST_POSITION, listState);
        if (pendingTrackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    /**
     * Binds to the player service once, registers the three receivers, and finally calls
     * refreshNowPlaying so the display catches up with broadcasts missed while stopped. Each
     * receiver is created only when its field is null, so repeated starts do not register twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

        sourceType = PodcastPreferences.getPlayMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            
            Intent intent = new Intent("com.mivorio.dev491009.app450293.audio.action.START", null,
                    this, AudioService.class);
            // The START intent carries PLAYER_TYPE 3, the value onClick also sends with play.
            intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE",
                    3);
            bindService(intent, playerConnection, 1);
        }

        if (audioServiceReceiver == null) {
            // Lists exactly the five actions AudioServiceReceiver handles.
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio89308$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio89308$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.Radio89308.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89308.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89308.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89308.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89308.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio89308$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        refreshNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * refresh task, unbinds, and unregisters and nulls each receiver so onStart registers fresh
     * ones. titleText and seekBar are cleared so they are looked up again and the title is
     * rewritten on the next refresh; the spinner is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio89308_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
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

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        titleText = null;
        seekBar = null;
        hideRefreshIndicator();


        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
