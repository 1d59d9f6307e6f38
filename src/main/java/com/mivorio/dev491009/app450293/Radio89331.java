/*
 * Shows a radio playlist as a list and drives a bound AudioService from it. The playlist is either
 * built at once from string-array resources or, when it is expandable, obtained through the
 * Radio89331_PlaylistManager service, which loads a saved JSON file or expands the resources and
 * answers by broadcast. onStart binds the service and registers three receivers that call back
 * into the package-visible fields and methods here; onStop saves, unbinds and unregisters them.
 * Playback commands go out as startService intents built from action strings the service supplies.
 * Track-info dialogs run background tasks that report through callback objects.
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

public class Radio89331 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Name of the saved playlist file, passed to the playlist manager by every load, expand and
     * save request.
     */
    private static final String PLAYLIST_FILENAME = "Radio89331_playlist.json";

    private static boolean enabled;
    /**
     * Used in onCreate to resolve the "button_grid" resource id for the action bar.
     */
    private static ResourceLookup resourceHelper;

    /**
     * These three flags gate both the ringtone, notification and alarm context-menu entries and
     * the handling of those entries. The constructor sets them false and nothing here changes
     * them, so those entries are not offered.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;

    /**
     * shareEnabled adds the per-track share entry to the context menu. shareMenuEnabled decides
     * whether the options menu keeps its share item.
     */
    private boolean shareEnabled;
    private boolean shareMenuEnabled;

    /**
     * True when the playlist comes through the playlist manager. It decides whether onRestart
     * reloads and onStop saves, and it survives recreation through the saved state.
     */
    private boolean playlistExpandable;
    /**
     * Records that the refresh spinner is wanted while the refresh menu item does not exist yet;
     * onCreateOptionsMenu applies the request and clears it.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the refresh item; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Null until the options menu is built, and null when the refresh item was removed from it.
     */
    private MenuItem refreshMenuItem;

    /**
     * -1 means not yet resolved; onCreate asks ActionBarHelper for it once.
     */
    int themeId;
    private PlayerType playerType;
    Playlist playlist;
    /**
     * Added to list adapter positions to get playlist indexes in clicks and context menus. At its
     * default of 0 the two are equal.
     */
    private int positionOffset;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the previous one.
     */
    private Toast toast;

    /**
     * Set as soon as bindService is called, so onStart and playTrack do not bind twice. onStop
     * clears it together with serviceBound.
     */
    private boolean bindRequested;

    TrackInfoTask pendingLoadTask;

    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfiguration;
    /**
     * List scroll state captured in onSaveInstanceState and restored once in onResume, then
     * cleared.
     */
    private Parcelable listState;

    /**
     * When set, the next refreshListAdapter call with the service present may start track 0. It is
     * cleared after that one check and set false in onCreate.
     */
    boolean needsServiceSync;
    private View trackInfoView;
    /**
     * Background task fetching info for the track-info dialog; onDestroy cancels it with
     * interruption.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Item whose info is being fetched. It is saved as "GettingTrackInfo" so a recreated activity
     * knows a lookup was under way.
     */
    AudioItem trackInfoItem;
    /**
     * Strings shown in the track-info dialog. All six, together with the dialog's scroll offset,
     * are written in onSaveInstanceState and read back in onCreate.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * True while the track-info dialog shows results; onPrepareDialog fills the dialog only when
     * it is set.
     */
    boolean showingTrackInfo;

    // UI Elements
    private ImageView backgroundFrosting;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Found lazily by setTimeText. The audio receiver reads it directly and skips its visibility
     * steps while it is still null.
     */
    TextView timeCurrentView;
    /**
     * Package-visible for the audio receiver, which may look it up itself. onStop clears it so it
     * is found again after a restart.
     */
    SeekBar seekBar;
    /**
     * Last text passed to setTrackTitle. It is kept even when the title view is missing, so it can
     * be saved in the bundle and compared with the no-track message by the receiver.
     */
    String statusText;
    /**
     * Cached title view, cleared in playTrack and onStop. updateNowPlaying writes the title only
     * while this is null, so clearing it makes the next update rewrite the title.
     */
    private TextView trackTitleView;

    // Services
    AudioService audioService;
    /**
     * Null unless the cache service is set. Each cache action here either falls back to a
     * startService intent or is skipped when it is null.
     */
    AudioCacheService audioCacheService;

    // Receivers
    private Radio89331$AudioServiceReceiver audioServiceReceiver;
    private Radio89331$SetRingtoneReceiver ringtoneReceiver;
    private Radio89331$PlaylistManagerReceiver playlistReceiver;

    boolean pendingStart;
    /**
     * Created in the constructor, so it posts to the thread that built the activity. It is used to
     * run dialog callbacks after onPrepareDialog returns.
     */
    private final Handler handler;
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int screenRotation;
    boolean visible;
    /**
     * Checked by playTrack and onStart before binding. onStop unbinds only when it is set and then
     * clears it.
     */
    boolean serviceBound;
    boolean cacheServiceBound;
    boolean timeVisible;

    // Service connections
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;

    // Workers
    ProgressTicker progressController;
    /**
     * onStop cancels it with interruption when it is set.
     */
    private TrackInfoTask trackInfoLoader;

    // Progress update runnables.
    Runnable timeUpdater;

    static {
        enabled = true;
        resourceHelper = new ResourceLookup();
    }

    /**
     * Sets defaults before onCreate: no theme resolved (-1), the stream player type and nothing
     * bound. It also builds the handler, the two service connections and the progress workers,
     * passing this activity in.
     */
    public Radio89331() {
        ringtoneEnabled = false;
        notificationEnabled = false;
        alarmEnabled = false;

        shareEnabled = true;
        shareMenuEnabled = false;

        themeId = -1;

        playerType = PlayerType.STREAM;
        toast = null;

        serviceBound = false;
        bindRequested = false;
        pendingStart = false;

        handler = new Handler();
        screenRotation = -1;

        audioConnection = new StationServiceConnection(this);
        cacheConnection = new StationCacheConnection(this);

        progressController = new ProgressTicker(new StationVisibilityRunnable(this));
        timeUpdater = new StationProgressRunnable(this);
    }

    /**
     * Builds "title (album, artist, year)" from the non-empty details only, separated by commas,
     * then appends the uri when the item asks for it, and wraps the result in the listening_to
     * string. For title "Song", an empty album, artist "Band" and year "1999", it gives "Song
     * (Band, 1999)". With no title, the uri alone is used. A null item, or a missing title
     * together with an empty uri, leaves the text empty before wrapping.
     */
    private String describeNowPlaying(AudioItem currentItem) {
        String constructedText = "";

        if (currentItem != null) {
            constructedText = currentItem.getTitle();
            if ((constructedText != null) && (constructedText.length() > 0)) {
                String detail1 = currentItem.getAlbum();
                String detail2 = currentItem.getArtist();
                String detail3 = currentItem.getYear();

                boolean haveDetail1 = ((detail1 != null) && (detail1.length() > 0));
                boolean haveDetail2 = ((detail2 != null) && (detail2.length() > 0));
                boolean haveDetail3 = ((detail3 != null) && (detail3.length() > 0));

                // The parentheses are added only when at least one detail exists, so "Song" with
                // no details stays "Song".
                if (haveDetail1 || haveDetail2 || haveDetail3) {
                    constructedText += " (";

                    if (haveDetail1) {
                        constructedText += detail1;

                        if (haveDetail2) {
                            constructedText += ", " + detail2;
                        }

                        if (haveDetail3) {
                            constructedText += ", " + detail3;
                        }
                    } else if (haveDetail2) {
                        constructedText += detail2;

                        if (haveDetail3) {
                            constructedText += ", " + detail3;
                        }
                    } else if (haveDetail3) {
                        constructedText += detail3;
                    }

                    constructedText += ")";
                }

                // The text already holds the title here, so the uri follows a space, giving "Song
                // (Band) " followed by the uri.
                if (currentItem.isUriShown()) {
                    if (constructedText.length() > 0) {
                        constructedText += " ";
                    }

                    constructedText += currentItem.getUri();
                }
            } else {
                // A null title and an empty title both land here.
                String filename = currentItem.getUri();
                if ((filename != null) && (filename.length() > 0)) {
                    constructedText = currentItem.getUri();
                } else {
                    constructedText = "";
                }
            }
        }

        String listeningTo = getString(R.string.listening_to, constructedText);
        return listeningTo;
    }

    /**
     * Runs its checks in order: external storage is mounted, a playlist exists, an item exists at
     * the position, the item is not a live stream and, for ringtones only, the device has a phone.
     * The first failing check shows a long toast. When all pass, SetRingtoneService is started
     * with the item, the playlist folder and the type, and it reports back through
     * SetRingtoneReceiver's actions.
     */
    private void setAsRingtone(int listPosition, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;
                // An out-of-range position leaves audioItem null, which falls through to the
                // could-not-get-item toast.
                if (playlist.isValidIndex(listPosition)) {
                    audioItem = playlist.getItem(listPosition);
                }

                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        String typeDescription = ringtoneTypeName(ringtoneType);
                        String errorMessage = getString(R.string.unable_to_set_live_stream, typeDescription);

                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    } else if (!this.isPhoneAvailable() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeDescription = ringtoneTypeName(ringtoneType);
            String errorMessage = getString(R.string.unable_to_set_no_external_storage, typeDescription);

            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved file, passing the maximum age in milliseconds;
     * callers pass 86400000 (24 hours) or 0. The answer arrives at the playlist receiver as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long cacheLifetimeMillisecs) {
        Intent savedIntent = new Intent("com.mivorio.dev491009.app450293.Radio89331.PlaylistManager.action.LOAD", null, this, Radio89331_PlaylistManager.class);
        savedIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        savedIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheLifetimeMillisecs);

        startService(savedIntent);
    }

    /**
     * Does nothing for a null list view. Otherwise it creates the PlaylistAdapter on first use or
     * points the existing one at the current playlist, and restores the scroll position saved by
     * savePlaybackState. When a service sync is pending, it may also start playback.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter mediaListAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89331);
                setListAdapter(mediaListAdapter);
            } else {
                PlaylistAdapter mediaListAdapter = (PlaylistAdapter) getListAdapter();
                if (mediaListAdapter != null) {
                    mediaListAdapter.setPlaylist(playlist);
                }
            }

            // "listIndex" and "listTop" are the first visible row and its pixel offset, so
            // setSelectionFromTop puts the list back where savePlaybackState found it. Both
            // default to 0, the top of the list.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (needsServiceSync && (playlist != null) && (audioService != null)) {
                boolean isSame = playlist.matches(audioService.getPlaylist());

                // Starts track 0 when the service is stopped, or when it is paused on a playlist
                // that does not match this one. A service paused on this same list stays paused.
                if (audioService.isStopped() || (audioService.isPaused() && !isSame)) {
                    playTrack(0);
                }

                needsServiceSync = false;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist. It then stores
     * the mode name under PLAYLIST_MODE in the AudioActivity preferences with commit, which writes
     * synchronously. A null or empty description, as the options-menu callers pass, shows no
     * toast.
     */
    private void setPlaylistMode(PlaylistMode newMode, String description) {
        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(newMode);
        }

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }

        if ((description != null) && (description.length() > 0)) {
            showToast(description);
        }
    }

    /**
     * Follows the same pattern as setPlaylistMode, but the service is told through setRepeatMode
     * rather than through its playlist, and the mode is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode newMode, String description) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        if ((description != null) && (description.length() > 0)) {
            showToast(description);
        }
    }

    /**
     * Null or empty messages are ignored. The Toast is created once with empty text and then has
     * its text replaced, so quick repeated taps update a single toast.
     */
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
     * Shows exactly one of the two buttons: pause only when playing is true and this playlist is
     * the service's, play otherwise. For example, playing=true while the service plays a different
     * playlist still shows play. Each button is looked up lazily and skipped if the layout lacks
     * it.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean playingThisPlaylist = (playing && isPlayingThisPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (playingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (playingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is set, the uri is non-empty, and a file exists at the
     * local path the cache service gives for that uri.
     */
    boolean isCachedLocally(String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Makes index current in the local playlist. When the adapter has an item there and the
     * service is set, it hands the playlist to the service with autoplay off and starts its play
     * action with TRACK_INDEX. The list adapter must already be set, since its item is read
     * without a null check.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);

        if ((audioItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            Intent stationIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            stationIntent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", index);
            startService(stationIntent);

            // Cleared so the next updateNowPlaying writes the new track's title instead of keeping
            // the old one.
            trackTitleView = null;

            // When no binding exists, binding with the same play intent connects the service;
            // otherwise the screen is updated at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(stationIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.updateNowPlaying();
            }
        }
    }

    /**
     * Hands targetPlaylist to the service while carrying over the service's position and player
     * state. The service's current item is located in targetPlaylist first by the service's own
     * index, then by item, then by uri. Example: the service is on index 3, but its item at 3 is
     * not the current item, which sits at index 5 of the target; the target's current index
     * becomes 5. An index that is -1 or out of range leaves the target's index unchanged.
     */
    void syncAudioServicePlaylist(Playlist targetPlaylist) {
        if ((audioService != null) && (targetPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Must run before isIdenticalTo(), which is the comparison it prepares.
                Playlist.prepareComparison();

                if (!servicePlaylist.isIdenticalTo(this.playlist)) {
                    // A service playlist that is neither identical to this.playlist nor a match
                    // for the target is left in place, and the method returns without handing
                    // anything over.
                    if (!servicePlaylist.matches(targetPlaylist)) {
                        return;
                    }

                    int servicePlaylistIndex = servicePlaylist.getCurrentIndex();

                    if ((servicePlaylistIndex == -1) || !AudioItem.isSameItem(servicePlaylist.getItem(servicePlaylistIndex), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();

                        if (audioItem != null) {
                            servicePlaylistIndex = targetPlaylist.indexOf(audioItem);
                            if (servicePlaylistIndex == -1) {
                                servicePlaylistIndex = targetPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            servicePlaylistIndex = -1;
                        }
                    }

                    if (targetPlaylist.isValidIndex(servicePlaylistIndex)) {
                        targetPlaylist.setCurrentIndex(servicePlaylistIndex);
                    }
                }

                // Runs whenever the service has a playlist, identical or not, so the target always
                // carries the service's current state.
                targetPlaylist.setPlayerState(audioService.getState());
            }

            // Also reached when the service had no playlist; the target is then handed over with
            // no index or state carried across.
            audioService.setPlaylist(targetPlaylist);

            this.audioService.refreshPlaylist();
        }
    }

    /**
     * Looks the time view up on first use; if the layout has none, the text is dropped.
     */
    void setTimeText(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display strings. Any other value throws
     * IllegalArgumentException, so callers pass only those constants.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String typeDescription;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeDescription = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeDescription = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeDescription = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return typeDescription;
    }

    /**
     * Stores the text in statusText before touching the view, so the value is kept for the saved
     * state even when no title view exists.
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
     * Requests a rebuild of the playlist from the track resource arrays. It builds a playlist
     * shell (name, load mode, current playlist mode, repeat off, this class as owner) without
     * calling setTracks, and places it in the manager's static current-playlist slot. The EXPAND
     * intent then carries the array ids and SAVE_AFTER_EXPANDING, and the spinner shows until the
     * playlist receiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the builder yields
     * null, a toast is shown and the adapter is rebound to the existing playlist.
     */
    final void expandPlaylist() {
        Intent expandedIntent = new Intent("com.mivorio.dev491009.app450293.Radio89331.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio89331_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist tempPlaylist = builder.setName("Radio89331/radio_playlist_450293_491009_89331").setLoadMode(PlaylistLoadMode.AUTOMATIC).
                setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

        if (tempPlaylist != null) {
            Radio89331_PlaylistManager.setCurrentPlaylist(tempPlaylist);
            expandedIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89331_track_files);
            expandedIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89331_track_titles);
            expandedIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89331_track_descriptions);
            expandedIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89331_track_types);
            expandedIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            expandedIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(expandedIntent);

            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            ListView listView = getListView();
            this.refreshListAdapter(listView);
        }
    }

    /**
     * Takes the mode from the activity's playlist first, then from the service, and falls back to
     * SEQUENTIAL when neither is present.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;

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

    /**
     * Writes the list's first visible position and the top pixel offset of the first child (0 for
     * an empty list) to this activity's preferences, where refreshListAdapter reads them back.
     * With a playlist, it also stores the player state name and the current track index.
     */
    private void savePlaybackState() {
        ListView listView = getListView();
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        View listChild = listView.getChildAt(0);
        int top = (listChild == null) ? 0 : listChild.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when audioService is set, a playlist exists and it matches the service's playlist.
     * The receivers use this to ignore broadcasts about other lists.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
    }

    /**
     * A missing TelephonyManager counts as having a phone. Only PHONE_TYPE_NONE reports none, and
     * that blocks setting a ringtone.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        boolean phoneAvailable = ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));

        return phoneAvailable;
    }

    /**
     * Picks the share text in three steps. With a current service track, it uses the service's
     * now-playing text wrapped in listening_to (unless that text is empty or the no-track
     * message), plus the item's uri when shown. Without one, the playlist's current item is
     * described through describeNowPlaying when an index is set. If the text is still empty, the
     * action bar title is wrapped instead, and the result goes out as a plain-text ACTION_SEND
     * intent.
     */
    private Intent buildShareIntent() {
        String constructedText = "";

        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();

            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                constructedText = getString(R.string.listening_to, title);
            }

            AudioItem currentItem = audioService.getCurrentItem();
            if ((currentItem != null) && currentItem.isUriShown()) {
                if (constructedText.length() > 0) {
                    constructedText += " ";
                }

                constructedText += currentItem.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            AudioItem currentItem = playlist.getCurrentItem();
            constructedText = describeNowPlaying(currentItem);
        }

        if (constructedText.length() == 0) {
            String detailedName = ActionBarHelper.getTitle(this, themeId);
            constructedText = getString(R.string.listening_to, detailedName);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, constructedText);

        return intent;
    }

    /**
     * When the refresh item exists, the spinner layout becomes its action view at once. Before the
     * menu is built, the request is only recorded in refreshInProgress, which onCreateOptionsMenu
     * applies later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Removes the spinner and drops any pending request, so a spinner asked for before the menu
     * existed does not appear afterwards.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        refreshInProgress = false;
    }

    /**
     * Refreshes the title, time and buttons from the service, but only while the service plays
     * this playlist. The title is written only when the cached title view is null, as it is after
     * playTrack or onStop have cleared it. A position of -1 shows "0:00". While playing,
     * timeUpdater is posted on the time view to run one second later.
     */
    final void updateNowPlaying() {
        if ((audioService != null) && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    String title = audioService.getNowPlayingText();
                    setTrackTitle(title);
                }

                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    String time = TimeFormatter.format(currentPosition);
                    setTimeText(time);
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(timeUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist reaches the manager through its static current-playlist slot, not through the
     * intent, so the slot is set before the SAVE request starts. The result arrives as
     * PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89331.PlaylistManager.action.SAVE", null, this, Radio89331_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio89331_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The tracker is told before the superclass handles back, which may finish the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the shuffle and repeat indicators. Play, pause and stop do
     * nothing while audioService is null. Prev and next go to the service only when it plays this
     * playlist; otherwise they move the local cursor and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a playlist, track 0 is requested.
                    int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);

                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode currentMode = getPlaylistMode();
                String title;

                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the box toggles
                // between the two modes.
                if (currentMode == PlaylistMode.SEQUENTIAL) {
                    title = getString(R.string.audio_shuffle_is_on);

                    setPlaylistMode(PlaylistMode.SHUFFLE, title);
                } else {
                    title = getString(R.string.audio_shuffle_is_off);

                    setPlaylistMode(PlaylistMode.SEQUENTIAL, title);
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the
                // current mode counts as OFF, so a tap selects ONE_TRACK.
                RepeatMode currentMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                String title;

                switch (currentMode) {
                    case OFF: {
                        title = getString(R.string.repeating_current_song);

                        setRepeatMode(RepeatMode.ONE_TRACK, title);
                        break;
                    }
                    case ONE_TRACK: {
                        title = getString(R.string.repeating_all_songs);

                        setRepeatMode(RepeatMode.ALL_TRACKS, title);
                        break;
                    }
                    case ALL_TRACKS: {
                        title = getString(R.string.repeat_is_off);

                        setRepeatMode(RepeatMode.OFF, title);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The menu item id is the adapter position given in onCreateContextMenu, and the group id
     * selects the action. Every listed group reports handled, even when its feature flag is off or
     * it finds nothing to do, so only other groups reach the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled = false;

        int id = menuItem.getItemId();
        if (id != -1) {
            // Example: a long press on row 2 with an offset of 0 acts on playlist index 2.
            int listPosition = id + positionOffset;

            switch (menuItem.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(listPosition, RingtoneManager.TYPE_RINGTONE);
                    }

                    handled = true;
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(listPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }

                    handled = true;
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(listPosition, RingtoneManager.TYPE_ALARM);
                    }

                    handled = true;
                    break;
                // Shares the chosen track rather than what is playing; the text comes from
                // describeNowPlaying for that item.
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(listPosition);
                            if (audioItem != null) {
                                String constructedText = describeNowPlaying(audioItem);

                                if (constructedText.length() == 0) {
                                    String detailedName = ActionBarHelper.getTitle(this, themeId);
                                    constructedText = getString(R.string.listening_to, detailedName);
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, constructedText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    handled = true;
                    break;
                // Only remembers the item and opens progress dialog 3; onPrepareDialog then starts
                // the info task for it.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listPosition);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            trackInfoItem = audioItem;
                            this.showDialog(3);
                        }
                    }

                    handled = true;
                    break;
                // Groups 11 and 12 download a cacheable, non-live item and differ only in the
                // autoplay flag, true for 11 and false for 12. With the cache service set the call
                // is direct; otherwise a DOWNLOAD intent carries the uri.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listPosition);
                        if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            String filename = audioItem.getUri();

                            if (audioCacheService != null) {
                                audioCacheService.startDownload(filename, false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", filename);
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }

                    handled = true;
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listPosition);
                        if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                            String filename = audioItem.getUri();

                            if (audioCacheService != null) {
                                audioCacheService.startDownload(filename, false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", filename);
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }

                    handled = true;
                    break;
                // Cancelling needs the cache service; without it nothing happens.
                case 13:
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(listPosition);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }

                    handled = true;
                    break;
                case 14:
                    playTrack(listPosition);
                    handled = true;
                    break;
                case 15:
                    playTrack(listPosition);
                    handled = true;
                    break;
                // Pause and stop apply only when this playlist is the service's and the chosen row
                // is its current track, so a long press on any other row is ignored.
                case 16:
                    if ((audioService != null) && (playlist != null)
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        this.startService(intent);
                    }

                    handled = true;
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null)
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        this.startService(intent);
                    }

                    handled = true;
                    break;
                // Rewinds a track. For the service's current track it resets the service position
                // and the cached progress; for any other row it clears only the cached progress,
                // which needs the cache service. The list redraws when either happened.
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        boolean listChanged = false;

                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();

                            if (audioCacheService != null) {
                                String uri = playlist.getItemUri(listPosition);
                                audioCacheService.setProgress(uri, 0);
                            }

                            listChanged = true;
                        } else if (audioCacheService != null) {
                            String uri = playlist.getItemUri(listPosition);
                            audioCacheService.setProgress(uri, 0);

                            listChanged = true;
                        }

                        if (listChanged) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    handled = true;
                    break;
                // Deletes the cached copy, directly when the cache service is set or through a
                // DELETE intent otherwise.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(listPosition);
                        if ((audioItem != null)) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                String filename = audioItem.getUri();

                                Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", filename);

                                startService(intent);
                            }
                        }
                    }

                    handled = true;
                    break;
            }
        }

        if (!handled) {
            handled = super.onContextItemSelected(menuItem);
        }

        return handled;
    }

    /**
     * Inflates the layout and the radio controls, wires the buttons and the action bar, restores
     * dialog and title state, and then obtains the playlist.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.audio_list);

        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);

        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // An inflated id of -1 (View.NO_ID) lets the inflated view keep the id from its own
            // layout.
            viewStub.setInflatedId(-1);

            View inflatedView = viewStub.inflate();
            if (inflatedView == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) inflatedView.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // parseColor throws IllegalArgumentException only for an unparseable
                        // string, and the default color is kept in that case.
                        int color = Color.parseColor("#bebebe");
                        title.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                        // Ignore, use default color
                    }
                }
            }
        }

        // Only play, pause and stop get this click listener here.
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

        // Resolved once; the constructor's -1 marks the theme as unknown.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, resourceHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = this.getListView();
        // Long presses on rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }

        boolean gettingTrackInfo = false;

        if (savedState != null) {
            showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");

            // A non-null item means an info lookup was running when the old instance was saved.
            trackInfoItem = savedState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = (trackInfoItem != null);

            trackInfoTitle = savedState.getString("TrackInfoTitle");
            trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            trackInfoArtist = savedState.getString("TrackInfoArtist");
            trackInfoYear = savedState.getString("TrackInfoYear");

            trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedState.getString("TrackInfoDescription");
            trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);

            statusText = savedState.getString("StatusText");
            // Reapplies the saved title text before the service is bound.
            if (statusText != null) {
                this.setTrackTitle(statusText);
            }

            refreshInProgress = savedState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }

        needsServiceSync = false;

        // When the manager is idle, the playlist is either requested from it (when expandable) or
        // built directly from the resource arrays and bound to the list at once.
        if (!Radio89331_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio89331_track_types, R.array.Radio89331_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // While a track-info dialog is being restored the max age is 0; otherwise it is
                // 86400000 ms, which is 24 hours.
                boolean isStale = !showingTrackInfo && !gettingTrackInfo;

                loadPlaylist(isStale ? 86400000L : 0L);
            } else {
                PlaylistBuilder builder = new PlaylistBuilder(this);

                playlist = builder.setName("Radio89331/radio_playlist_450293_491009_89331").
                        setTracks(this, R.array.Radio89331_track_files, R.array.Radio89331_track_titles, R.array.Radio89331_track_descriptions, R.array.Radio89331_track_types).
                        setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).
                        setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

                refreshListAdapter(listView);
            }
        } else {
            // While the manager is still loading or expanding, no new request is sent. A fresh
            // start recomputes whether the list is expandable and whether the refresh item is
            // shown, and a running expand shows the spinner.
            if (savedState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio89331_track_types, R.array.Radio89331_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio89331_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ActivityInitializer.initialize(this);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        Display defaultDisplay = windowManager.getDefaultDisplay();
        // The default display's rotation is stored when available; otherwise screenRotation stays
        // -1.
        if (defaultDisplay != null) {
            screenRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Builds per-row entries only for a valid playlist index. Each entry's item id is the adapter
     * position without the offset, which onContextItemSelected adds back.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int listPosition = adapterMenuInfo.position + positionOffset;

        if ((playlist != null) && playlist.isValidIndex(listPosition)) {
            AudioItem audioItem = playlist.getItem(listPosition);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // The track-info entry appears only when the row has an item; otherwise a generic
                // header title is used.
                menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone, matching the check in setAsRingtone.
            if (ringtoneEnabled && isPhoneAvailable()) {
                menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates dialogs by id: 0 from DialogFactory, 2 as the track-info alert, and 3 as an
     * indeterminate progress dialog whose cancel listener receives this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                // Kept so onPrepareDialog can fill it and onSaveInstanceState can read its scroll
                // offset.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new StationOkListener(this))
                        .setOnCancelListener(new StationCancelListener(this))
                        .create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new StationCancelLoadListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the radio menu and then the default menu. The share item is configured only when
     * shareMenuEnabled is set; otherwise it is removed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();
                shareActionProvider.a("share_history.xml");

                Intent intent = buildShareIntent();
                shareActionProvider.a(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // Keeps the refresh item only when a refresh is possible. A spinner requested before the
        // menu existed is applied now, which also clears refreshInProgress.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info task with interruption and drops the service and item references
     * held by this instance.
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

        if (backgroundFrosting != null) {
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }
    }

    /**
     * Tapping a row plays it. A negative playlist index, which only a negative offset could
     * produce, is ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int listPosition = position + positionOffset;
        if (listPosition >= 0) {
            playTrack(listPosition);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items the switch leaves unhandled go to ActionBarHelper and then to the superclass. The
     * shuffle items leave handled false, so they are passed on after the mode is set. Repeat items
     * count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;

        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // Saving first stores the scroll position, which refreshListAdapter restores when
                // the expanded playlist arrives.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent intent = buildShareIntent();
                this.startActivity(intent);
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
                if (this.playlist != null) {
                    AudioService service = audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, menuItem);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(menuItem);
        }

        return handled;
    }

    /**
     * Saves scroll and playback state on every pause, so the stored position is current whenever
     * the activity leaves the front.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        this.savePlaybackState();
        this.retainingConfiguration = false;
    }

    /**
     * Dialog 2 is filled from the stored track-info strings, but only while showingTrackInfo is
     * set. Dialog 3 starts the lookup for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Each optional section (artist, album, year, shoutcast, description) shows its
            // heading, line view and text only when its string is non-empty, and is hidden
            // completely otherwise.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // A missing title shows the track_has_no_title string instead of a blank.
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        String hasNoTitle = getString(R.string.track_has_no_title);
                        titleText.setText(hasNoTitle);
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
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

                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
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

                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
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

                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted, so the scroll runs from the view's message queue after this
                            // prepare pass returns.
                            scrollView.post(new PlaylistScrollRunnable(this, scrollView));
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
            // Chooses the task by item kind. Live streams use RemoteInfoTask on the uri, assets
            // use AssetInfoTask on an opened file descriptor, and anything else uses
            // StreamLoadTask on the uri.
            AudioItem audioItem = trackInfoItem;

            if (audioItem != null) {
                if (audioItem.getSource().isLiveStream()) {
                    trackInfoItem = audioItem;

                    StationMetadataCallback callback = new StationMetadataCallback(this, audioItem);
                    RemoteInfoTask infoTask = new RemoteInfoTask(callback);

                    this.trackInfoTask = infoTask;
                    String url = audioItem.getUri();
                    infoTask.execute(url);
                } else {
                    trackInfoItem = audioItem;

                    StationTrackInfoCallback callback = new StationTrackInfoCallback(this, audioItem);

                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        trackInfoTask = assetTask;

                        try {
                            String filename = audioItem.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // The asset path joins the playlist folder and the uri: folder "radio"
                            // with uri "a.mp3" opens "radio/a.mp3". A null or empty folder uses
                            // the uri alone.
                            String fileUri = ((folder != null) && !"".equals(folder)) ? (folder + "/" + filename) : filename;
                            AssetFileDescriptor fileDescriptor = getAssets().openFd(fileUri);

                            assetTask.execute(fileDescriptor);
                        } catch (IOException e) {
                            e.printStackTrace();

                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new StationClearTrackInfoRunnable(this, audioItem));
                            }
                        }
                    } else {
                        StreamLoadTask streamTask = new StreamLoadTask(callback);
                        trackInfoTask = streamTask;
                        streamTask.execute(audioItem.getUri());
                    }
                }
            } else {
                // With no item to look up, an error runnable is posted rather than run here.
                if (handler != null) {
                    handler.post(new StationTrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Acts only for expandable playlists. An EXPANDED manager status repeats the expand, a SAVED
     * status reloads the file with a 24-hour max age, and other statuses send nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio89331_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart, so the list state is held until onResume applies it.
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is in progress; onPause resets the flag.
        retainingConfiguration = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the info lookup item, the info strings, the refresh flags and the
     * title text. onCreate reads all of these back except the list state, which
     * onRestoreInstanceState takes.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is read live only while the dialog shows results. Otherwise
        // no TrackInfoScrollY is written, and onCreate reads 0.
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

        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service, registers the three receivers and refreshes the now-playing views.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, themeId);

        PlayerType currentMode = PodcastPreferences.getPlayMode(this);
        this.playerType = currentMode;

        // bindRequested stops a second bind while the first is pending. The START intent with
        // PLAYER_TYPE 3 serves as the bind intent.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent serviceIntent = new Intent("com.mivorio.dev491009.app450293.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when null. onStop unregisters and nulls them, so each
        // start registers every receiver exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio89331$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
            receiverFilter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio89331$SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {
                this.registerReceiver(ringtoneReceiver, receiverFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter managerFilter = new IntentFilter("com.mivorio.dev491009.app450293.Radio89331.PlaylistManager.broadcast.PLAYLIST_LOADED");
            managerFilter.addAction("com.mivorio.dev491009.app450293.Radio89331.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            managerFilter.addAction("com.mivorio.dev491009.app450293.Radio89331.PlaylistManager.broadcast.PLAYLIST_SAVED");
            managerFilter.addAction("com.mivorio.dev491009.app450293.Radio89331.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            managerFilter.addAction("com.mivorio.dev491009.app450293.Radio89331.PlaylistManager.broadcast.ERROR");
            managerFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio89331$PlaylistManagerReceiver(this);

            if (playlistReceiver != null) {
                this.registerReceiver(playlistReceiver, managerFilter);
            }
        }

        // Has no effect until the service is set and playing this playlist.
        updateNowPlaying();
    }

    /**
     * Undoes what onStart set up and saves the playlist when it came from the manager.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Skips the save while the manager is already saving or expanding.
        if (playlistExpandable && !Radio89331_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        if (serviceBound) {
            this.unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropped so the next lookups find views from the current layout after a restart.
        trackTitleView = null;
        seekBar = null;

        // Hides the spinner and clears any pending spinner request.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
