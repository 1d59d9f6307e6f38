/*
 * A list activity that shows the radio playlist, binds to the playback service and controls it
 * with intents built from the service's own action strings. The playlist is either built directly
 * from resource arrays or, when it is expandable, loaded, expanded and saved by the playlist
 * manager service; the results come back through the receiver classes and the manager's static
 * current playlist. onStart binds the service and registers three receivers, and onStop undoes
 * this, so broadcast updates reach the screen only in between. The track info dialog is filled by
 * background tasks started from onPrepareDialog.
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

public class Radio89319 extends SherlockListActivity implements View.OnClickListener {
    /**
     * These are dialog ids for showDialog. onCreateDialog and onPrepareDialog handle them, and any
     * other id goes to the superclass.
     */
    private static final int LOADING_DIALOG = 0;

    private static final int TRACK_INFO_DIALOG = 2;

    private static final int WAITING_DIALOG = 3;

    // Activity action bar style
    int actionBarStyle = -1;

    private static boolean firstLaunch = true;

    // Helper to get themes
    private static ResourceLookup themeHelper = new ResourceLookup();

    // Receiver to get notified of play state changes
    private Radio89319$AudioServiceReceiver audioReceiver;

    // Receiver to get notified of ringtone results
    private Radio89319$SetRingtoneReceiver ringtoneReceiver;

    // Receiver to get notified of playlist events
    private Radio89319$PlaylistManagerReceiver playlistReceiver;

    /**
     * Overwritten from PodcastPreferences in every onStart, so STREAM applies only before the
     * first start.
     */
    private PlayerType playerType = PlayerType.STREAM;

    // Toast that is reused to display informational and error messages
    private Toast toast = null;

    // True if the service to perform playback is connected
    boolean serviceBound = false;

    /** Flag marking that service should be bound. We still need to be able
     *  to unbind from a service marked for binding. */
    private boolean bindRequested = false;

    // Optional extras
    private boolean ringtoneEnabled = false;

    /**
     * These flags decide both which entries onCreateContextMenu offers and whether
     * onContextItemSelected acts on them. Of the four, only sharing starts enabled.
     */
    private boolean notificationSoundEnabled = false;

    private boolean alarmSoundEnabled = false;

    private boolean shareEnabled = true;

    /**
     * When true, onCreateOptionsMenu keeps the share item and attaches a share provider to it.
     * When false the item is removed, and sharing stays available per track through the context
     * menu.
     */
    private boolean showShareAction = false;

    boolean trackingVolumeKeys = false;

    // Helper handler
    private final Handler uiHandler = new Handler();

    /** Display rotation as reported when created. */
    private int displayRotation = -1;

    // Manager for playback
    AudioService audioService;

    // Service to manage download cache
    AudioCacheService audioCacheService;

    boolean cacheServiceBound;
    boolean blinkShown;

    // Playlist for view
    Playlist playlist;

    // Parcelable representation of list state for use with onRestoreInstanceState override
    private Parcelable listState;

    // Offset for position numbers in playlist
    private int listOffset;

    // Text status from either audio or cache services
    String statusText;

    // seek bar
    SeekBar seekBar;

    // View to display current time
    TextView timeCurrentView;

    // Track title runs as a marquee
    private TextView trackTitleView;

    // true while the activity is being retained for a configuration change
    private boolean retainingConfig;

    /**
     * Only onDestroy touches this field: it drops the drawables and clears the reference.
     */
    private ImageView artView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * True when the resource arrays describe a playlist the manager service can expand. In
     * onCreate it decides between asking the manager for a saved playlist and building one
     * directly. It also enables reloading in onRestart and saving in onStop, and it is kept across
     * recreation as PlaylistIsExpandable.
     */
    private boolean playlistExpandable;

    /** When set, refreshing the list starts the first track if the service
     *  is not playing this playlist. */
    boolean needsListRefresh;

    /**
     * Keeps the refresh item in the options menu. It is set whenever the playlist is expandable
     * and survives recreation as NeedRefreshAction.
     */
    private boolean needRefreshAction;

    // Dialog for track information
    boolean showingTrackInfo;

    /**
     * The track info strings are set before TRACK_INFO_DIALOG is shown and survive recreation
     * through onSaveInstanceState. A null or empty value hides its row in onPrepareDialog.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Scroll offset of the info dialog's description. onSaveInstanceState reads it from the scroll
     * view, a runnable posted from onPrepareDialog reapplies it, and resetTrackInfoScroll sets it
     * back to 0.
     */
    int trackInfoScrollY;

    // Task and AudioItem in progress for track-info task
    TrackInfoTask trackInfoTask;

    /**
     * The item whose info is being fetched. If it is non-null at save time, the restored activity
     * counts the info dialog as still in progress.
     */
    AudioItem pendingTrackItem;

    TrackInfoTask playlistLoader;

    /**
     * onStop cancels and clears it.
     */
    private TrackInfoTask pendingTask;

    /**
     * Created once in onCreateDialog. onPrepareDialog and onSaveInstanceState look up its child
     * views.
     */
    private View trackInfoView;

    // ServiceConnection to bind to Service
    private ServiceConnection playbackConnection = new Radio89319AudioServiceConnection(this);

    private ServiceConnection refreshConnection = new Radio89319CacheServiceConnection(this);

    /**
     * Null until onCreateOptionsMenu keeps the refresh item. While it is null, showRefreshProgress
     * only records the request in progressWhenReady.
     */
    private MenuItem refreshMenuItem;

    /**
     * Records a spinner request made before the menu existed. onCreateOptionsMenu acts on it, and
     * it survives recreation as StartProgressWhenActionReady.
     */
    private boolean progressWhenReady;

    // Timer to tick the progress indicator
    ProgressTicker progressTimer = new ProgressTicker(new Radio89319BlinkRunnable(this));

    /**
     * updateNowPlaying posts this on the time view one second ahead while the service is playing.
     */
    Runnable tickRunnable = new Radio89319ProgressUpdateRunnable(this);

    // Build a formatted string describing an item.
    private String describeItem(AudioItem item) {
        // The text starts empty, so a null item still produces the listening_to string with an
        // empty track part.
        String text = "";
        if (item != null) {
            text = item.getTitle();
            // Example: title Song, album A, no artist and year 1999 give Song (A, 1999); title
            // Song with only artist Bob gives Song (Bob).
            if (text != null && text.length() > 0) {
                // Got a title, append other info if available
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);

                if (haveAlbum || haveArtist || haveYear) {
                    text += " (";
                    if (haveAlbum) {
                        text += album;
                        if (haveArtist) {
                            text += ", " + artist;
                        }
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveArtist) {
                        text += artist;
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveYear) {
                        text += year;
                    }
                    text += ")";
                }
                // When the item asks for its URI to be shown, the URI follows the title and
                // details after one space.
                if (item.isUriShown()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                // No title, last resort, use the URI
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        }
        // The text is always wrapped in the listening_to format string, even when it is empty.
        return getString(R.string.listening_to, text);
    }

    /**
     * Checks external storage, the playlist, the index and the item's source in turn. Only when
     * all pass does it hand the item, the playlist folder and the ringtone type to
     * SetRingtoneService. Each failed check shows a long toast and starts nothing.
     */
    private void setAsRingtone(int index, int type) {
        // Get media file information
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            // Make sure we have a current list to work with
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // Can't set ringtone from a live stream
                    if (item.getSource().isLiveStream()) {
                        // A live stream has no file to copy, so the toast names the requested type
                        // instead.
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                        Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        // The ringtone type needs telephony, and hasTelephony counts a missing
                        // TelephonyManager as a phone. Notification and alarm sounds skip this
                        // check.
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this,
                                SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws IllegalArgumentException for any type other than
            // ringtone, notification or alarm, even on this error path.
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)),
                            Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Get a playlist and load it into the list
    private void loadPlaylist(long maxAge) {
        // Asks the manager service to load the saved JSON playlist file. maxAge is passed on in
        // milliseconds; the callers here use 0 or 86400000, which is one day.
        Intent intent = new Intent(
                "com.mivorio.dev491009.app450293.Radio89319.PlaylistManager.action.LOAD",
                null, this, Radio89319_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
                        "Radio89319_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAge);
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker is told before the default back handling runs.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons. Play, pause and stop need a bound service. Previous and next
     * go to the service only while it plays this playlist; otherwise they move the local
     * playlist's cursor and redraw the list. The shuffle and repeat indicators change the mode and
     * show a toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The activity's playlist is handed to the service before each play, so the
                    // service plays what the list shows.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // Playback starts at the playlist's current index, or at 0 when there is no
                    // playlist.
                    int shuffledIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", shuffledIndex);
                    intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Without a matching playlist in the service, only the local cursor moves and no
                // playback starts.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        // MANUAL is passed as the advance reason, as for a user's next tap rather
                        // than the end of a track.
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggle shuffle mode
                PlaylistMode newmode;
                // Any mode other than SEQUENTIAL counts as shuffled, so the toggle switches it to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    newmode = PlaylistMode.SHUFFLE;
                    setPlaylistMode(newmode, getString(R.string.audio_shuffle_is_on));
                } else {
                    newmode = PlaylistMode.SEQUENTIAL;
                    setPlaylistMode(newmode, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat mode cycles Off->Single->All->Off
                RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                // Without a playlist the cycle starts from OFF, so the first tap selects
                // ONE_TRACK.
                switch (mode) {
                case OFF:
                    mode = RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    mode = RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    mode = RepeatMode.OFF;
                    setRepeatMode(mode, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Each menu item id carries the list row position, and adding listOffset turns it back into a
     * playlist index; the group id picks the action. onCreateContextMenu adds groups 1 to 4 and 6,
     * while groups 11 to 19 handle downloads, playback and play time for the chosen track. Every
     * listed group returns true even when its flag turned the action off, and an unknown group
     * goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean returnvalue;
        int index = item.getItemId();
        // An item id of -1 carries no row, so the superclass handles the item.
        if (index != -1) {
            index += listOffset;
            switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationSoundEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmSoundEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4: {
                // Share the selected item
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // A null item shows the could-not-get-item toast, and no share sheet opens
                        // because intent stays null.
                        if (audioItem != null) {
                            String title = describeItem(audioItem);
                            if (title.length() == 0) {
                                title = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this, actionBarStyle));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, title);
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
            }
            case 6: {
                // View info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getSource().isLiveStream();
                        pendingTrackItem = audioItem;
                        // Showing WAITING_DIALOG is what starts the fetch: onPrepareDialog reads
                        // pendingTrackItem and launches the matching info task.
                        showDialog(WAITING_DIALOG);
                    }
                }
                break;
            }
            case 11: {
                // Download this track and play it
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    // Only cacheable items that are not live streams are downloaded. With the
                    // cache service bound the download starts directly; otherwise an intent starts
                    // the service with the URI and the autoplay flag.
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getSource().isLiveStream()) {
                        if (audioCacheService != null) {
                            // The last argument is true here and false for group 12, the same as
                            // the AUTOPLAY extra that each group's intent path sends.
                            audioCacheService.startDownload(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            case 12: {
                // Download this track without playing it
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getSource().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            case 13: {
                // Cancel the download of this track
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            }
            case 14:
                // Play track
                playTrack(index);
                break;
            case 15:
                playTrack(index);
                break;
            case 16:
                // Pause
                if (audioService != null && playlist != null) {
                    // Is the selected track playing?
                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent2 = new Intent(
                                audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(intent2);
                    }
                }
                break;
            case 17:
                // Stop
                if (audioService != null && playlist != null) {
                    // Is the selected track playing?
                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent2 = new Intent(
                                audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(intent2);
                    }
                }
                break;
            case 18:
                // Reset play time
                if (audioService != null && playlist != null) {
                    // The service position is reset only for the playing track. The cached play
                    // progress of the chosen track is set to 0 whenever the cache service is
                    // bound. The list redraws only if one of these happened.
                    boolean refresh = false;
                    // Is the selected track playing?
                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            String uri = playlist.getItemUri(index);
                            audioCacheService.setProgress(uri, 0);
                        }
                        refresh = true;
                    } else {
                        if (audioCacheService != null) {
                            String uri = playlist.getItemUri(index);
                            audioCacheService.setProgress(uri, 0);
                            refresh = true;
                        }
                    }

                    if (refresh) {
                        // Refresh list display to show new play time
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: {
                // Remove this track from the cache
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // With the cache service bound the file is deleted directly; otherwise a
                        // DELETE intent starts the service with the URI.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUri());
                        } else {
                            Intent intent2 = new Intent(
                                    "com.mivorio.dev491009.app450293.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(intent2);
                        }
                    }
                }
                break;
            }
            default:
                // Returning here skips the true result set after the switch.
                return super.onContextItemSelected(item);
            }
            returnvalue = true;
        } else {
            returnvalue = super.onContextItemSelected(item);
        }
        return returnvalue;
    }

    /**
     * Builds the screen in this order: layout and controls, button listeners, action bar, context
     * menu, restored dialog and refresh state, then the playlist. An expandable playlist that the
     * manager is not already handling is requested through loadPlaylist and arrives later by
     * broadcast. A plain playlist is built from the resource arrays and shown at once. Binding to
     * the playback service waits for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // The stub inflates the radio control layout. setInflatedId(-1) keeps the inflated
            // root's own id.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView text = (TextView)inflated.findViewById(R.id.track_title);
                if (text != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a malformed string, and
                        // the title then keeps its layout color.
                        text.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Invalid color, ignore setting
                    }
                }
            }
        }

        // The buttons are looked up and cached here or in updatePlayPauseButtons, whichever runs
        // first.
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

        // Set the theme
        if (actionBarStyle == -1) {
            // -1 means no style has been chosen yet, so the theme id is looked up once.
            actionBarStyle = ActionBarHelper.getThemeId(this);
        }

        // Set up the actionbar
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            ActionBarHelper.setupActionBar(actionbar, false,
                    themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionbar, actionBarStyle);
        }

        ListView lv = getListView();
        // The list's long-press menu is built in onCreateContextMenu.
        registerForContextMenu(lv);

        // Apply semi-transparent frosting to background
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // As ARGB, alpha 0x7f is 127 of 255, about half opaque, over the gray 0x333333.
            frosting.setBackgroundColor(0x7f333333);
        }

        // Set when the saved state showed the info dialog or had a fetch pending. It makes maxAge
        // 0 below.
        boolean wasShowingTrackInfo = false;
        // Set up for restored instance, if there is one
        if (savedInstanceState != null) {
            // Restore info for track-info dialog
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Non-null only when onSaveInstanceState found a fetch in progress.
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            wasShowingTrackInfo = pendingTrackItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // setTrackTitle also stores the text in statusText again.
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }
        // Cleared on every create. refreshList starts the first track only if something sets the
        // flag again later.
        needsListRefresh = false;
        // Check whether the playlist is loading/expanding
        if (Radio89319_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio89319_track_types, R.array.Radio89319_track_files);
                needRefreshAction = playlistExpandable;
            }
            /* Waiting for playlist to complete switching to the
             * expanded version, so indicate background activity while waiting.
             */
            boolean expanding = Radio89319_PlaylistManager.isExpanding(this);
            if (expanding) {
                // Only an expansion shows the spinner; a load in progress does not.
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio89319_track_types, R.array.Radio89319_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // After recreation with the info dialog involved, 0 is passed; otherwise 86400000
                // ms, one day.
                long maxAge = showingTrackInfo || wasShowingTrackInfo ? 0
                        : 86400000L;
                loadPlaylist(maxAge);
            } else {

                // A playlist that is not expandable is built right away from the four resource
                // arrays, with repeat OFF and the stored shuffle mode, and then shown.
                this.playlist = new PlaylistBuilder(this)
                .setName(
                "Radio89319/radio_playlist_450293_491009_89319"
                )

                        .setTracks(this, R.array.Radio89319_track_files,
                                R.array.Radio89319_track_titles,
                                R.array.Radio89319_track_descriptions,
                                R.array.Radio89319_track_types)
                                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                .setPlaylistMode(getPlaylistMode())
                                .setRepeatMode(RepeatMode.OFF)
                                .setOwner(getClass().getName())
                                .build();
                refreshList(lv);
            }
        }
        // The hardware volume keys control music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Track activity status
        ActivityTracker.onCreate(this);

        ActivityInitializer.initialize(this);

        // Get current display rotation
        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * For a valid row it offers info, ringtone, notification, alarm and share entries. Each item
     * id is the row position, which onContextItemSelected turns back into a playlist index with
     * listOffset.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast assumes the menu was opened on the list view registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int shuffledIndex = info.position + listOffset;
        // A missing playlist or an invalid index leaves the menu without a header or entries.
        if (playlist != null && playlist.isValidIndex(shuffledIndex)) {
            AudioItem item = playlist.getItem(shuffledIndex);
            if (item != null) {
                // The info entry is added only when an item exists at that index.
                menu.setHeaderTitle(item.getTitle());
                // We can show info about all items
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                // TYPE_RINGTONE requires a phone
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The framework creates each id's dialog once and reuses it, so the contents of both info
     * dialogs are set each time in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case LOADING_DIALOG:
            dialog = DialogFactory.create(this);
            break;
        case TRACK_INFO_DIALOG:
            // Create the dialog that will show info for a track
            LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its rows.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new Radio89319ResetFlagOnClick(this))
            .setOnCancelListener(new Radio89319ResetFlagOnCancel(this))
            .create();
            break;
        case WAITING_DIALOG:
            // An indeterminate, cancelable progress dialog is shown while the info task runs.
            dialog = new ProgressDialog(this);
            ProgressDialog pd = (ProgressDialog) dialog;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            // Allow cancel
            pd.setOnCancelListener(new Radio89319CancelTaskOnCancel(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Inflates the radio menu and then the default menu. The share item stays only when
     * showShareAction is set, and refresh only when needRefreshAction is set. Because
     * refreshMenuItem is captured here, a spinner requested earlier is started now through
     * progressWhenReady.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        // Get main activity playlist options menu
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider) item.getActionProvider();
                shareProvider.a("share_history.xml");
                // Set the share intent
                shareProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Add the default options from the resource file
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Handle changes in progress state during long running refresh operation
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            // Clearing refreshMenuItem makes later progress requests fall back to the
            // progressWhenReady flag.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info task and drops the references to the service, the pending item and
     * the artwork. Unbinding and unregistering the receivers already happened in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService boundService = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }

    /**
     * Tapping a row plays its track; an index that is negative after adding listOffset is ignored.
     */
    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        // To get the playlist index, add the list offset
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(lv, v, position, id);
    }

    /**
     * Each branch that fully handles the item sets returnvalue; otherwise ActionBarHelper and then
     * the superclass get a chance. The shuffle items leave returnvalue false, so they are offered
     * to those handlers too.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean returnvalue = false;
        switch (menuitem.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(intent);
            }
            returnvalue = true;
            break;
        case R.id.refresh:
            // The list position is saved first, because refreshList after the expansion restores
            // the scroll from these same preferences.
            savePlaybackState();
            expandPlaylist();
            returnvalue = true;
            break;
        case R.id.share:
            Intent intent = createShareIntent();
            startActivity(intent);
            returnvalue = true;
            break;
        case R.id.shuffle_mode_on:
            // Enable shuffle mode
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            // Disable shuffle mode
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        // The repeat items count as handled only when a playlist exists.
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                returnvalue = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                returnvalue = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                returnvalue = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            // No track index: tell the user
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            returnvalue = true;
            break;
        default:
            break;
        }

        returnvalue = (returnvalue || ActionBarHelper.handleOptionsItem(this, menuitem)
                || super.onOptionsItemSelected(menuitem));

        return returnvalue;
    }

    /**
     * Saves the list position and playback state each time the activity leaves the foreground, and
     * clears retainingConfig.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePlaybackState();
        retainingConfig = false;
    }

    /**
     * For TRACK_INFO_DIALOG it copies the stored strings into the dialog and shows a row's
     * heading, divider and text only when its value is non-empty. For WAITING_DIALOG it starts the
     * fetch for pendingTrackItem: a remote info task for live streams, an asset task for items
     * packaged with the app, or a stream load task otherwise. The task is kept in trackInfoTask so
     * onDestroy can cancel it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            // Display the previously retrieved track information
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                // ARTIST
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // The visible-or-gone pattern repeats for album, year, shoutcast data and
                // description. Each of the three views may be missing from the layout and is then
                // skipped.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // ALBUM
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // YEAR
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // SHOUTCAST DATA
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // DESCRIPTION
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        // Position the scroll view once it has been laid out
                        ScrollView scroll = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scroll != null) {
                            // Posting the runnable delays the scroll until the dialog has been
                            // laid out, when scrolling to trackInfoScrollY can take effect.
                            scroll.post(new Radio89319ScrollToPositionRunnable(this, scroll));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == WAITING_DIALOG) {
            AudioItem audioItem = pendingTrackItem;
            if (audioItem != null) {
                if (audioItem.getSource().isLiveStream()) {
                    // Remote stream
                    pendingTrackItem = audioItem;
                    // Live streams get a listener built around the item, and the URI is passed to
                    // the remote task.
                    StreamStatusListener sl = new StreamStatusListener(this, audioItem);
                    RemoteInfoTask task = new RemoteInfoTask(sl);
                    trackInfoTask = task;
                    task.execute(audioItem.getUri());
                } else {
                    pendingTrackItem = audioItem;
                    TrackInfoListener infoListener =
                            new Radio89319TrackInfoListener(this, audioItem);
                    if (audioItem.isAsset()) {
                        // Item from app archive.  Get a direct reference to it.
                        AssetInfoTask task = new AssetInfoTask(infoListener);
                        trackInfoTask = task;
                        try {
                            String fileName = audioItem.getUri();
                            // Example: URI a.mp3 in folder radio opens radio/a.mp3 from the
                            // assets; a null or empty folder opens a.mp3.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Need folder only if in assets/folder/
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            // openFd throws IOException when the asset cannot be opened.
                            AssetFileDescriptor fd = getAssets()
                                    .openFd(fileName);
                            task.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On failure the task and the pending item are both cleared, and a
                            // runnable built with the item is posted to the UI handler instead of
                            // running the task.
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Radio89319TrackInfoRunnable(this,
                                        audioItem));
                            }
                        }
                    } else {
                        // Items that are neither live streams nor assets are read by URI through a
                        // stream load task.
                        StreamLoadTask task = new StreamLoadTask(infoListener);
                        trackInfoTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            } else {
                // With no pending item no task starts, and a helper runnable is posted instead.
                if (uiHandler != null) {
                    uiHandler.post(new Radio89319ToastErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When the activity comes back from being stopped and the playlist is expandable, the
     * manager's saved status decides what happens. EXPANDED expands again, SAVED reloads the file
     * with a one-day maxAge, and any other status leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            // Check whether we should reload the expanded playlist
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio89319_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Load the saved expanded playlist if it is not too old
                long maxAge = 86400000L;
                loadPlaylist(maxAge);
            }
        }
    }

    /**
     * The list state is applied in onResume, after the adapter exists, rather than here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore scroll position
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore scroll position
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            // Clearing the field keeps a later resume from jumping back to this position.
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears the flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the info dialog state, the refresh flags and the status text under
     * the keys onCreate reads back. The description scroll is captured only while the info dialog
     * is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save scroll position
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            // The key is written only when a fetch is pending, so a restored null tells onCreate
            // that no fetch was running.
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        // Get track info from the view
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                trackInfoScrollY = scroll.getScrollY();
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
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the play mode preference, requests the service binding once, registers the three
     * receivers if they are not already registered, and refreshes the now-playing display.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        // Set style for the ActionBar
        ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);

        // Get the user preference for the play mode
        playerType = PodcastPreferences.getPlayMode(this);
        Intent intent;

        // See if we need to start player service
        if (!serviceBound && !bindRequested) {
            // Set flag before bindService in case service is already bound
            bindRequested = true;
            // The START action and PLAYER_TYPE extra travel with the bind intent.
            intent = new Intent("com.mivorio.dev491009.app450293.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
            // Bind the service
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        // Register if not already registered
        if (audioReceiver == null) {
            IntentFilter serviceChangeFilter = new IntentFilter(
                    "com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
            serviceChangeFilter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
            serviceChangeFilter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
            serviceChangeFilter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
            serviceChangeFilter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
            // A broadcast without categories matches this filter, but one carrying any category
            // other than DEFAULT does not.
            serviceChangeFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio89319$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, serviceChangeFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio89319$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        // Register if not already registered
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev491009.app450293.Radio89319.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89319.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89319.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89319.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89319.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver =
                    new Radio89319$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // This runs even before the service connects, and updateNowPlaying does nothing until
        // audioService is set.
        updateNowPlaying();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding it, cancels the pending task, unbinds, unregisters the three receivers and drops
     * cached views so they are looked up again after a restart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Save the playlist unless the manager is already saving or expanding it
        if (playlistExpandable) {
            if (!Radio89319_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        // Unbind from service so it knows we are leaving
        if (serviceBound) {
            unbindService(playbackConnection);
            // Clearing both flags lets the next onStart bind again.
            serviceBound = false;
            bindRequested = false;
        }

        // Unregister if not already unregistered
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // Unregister if not already unregistered
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Release pointers that may prevent garbage collection
        trackTitleView = null;
        // setTrackTitle, resetSeekBar and setCurrentTime look these views up again when they are
        // next needed.
        seekBar = null;
        // Just in case we are in the middle of a cycle
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }

    /**
     * Moves the playlist cursor to index, hands the playlist to the service and sends the play
     * action with the track index. The cursor moves even when nothing is sent because the service
     * is not bound or the adapter has no item at that index.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The adapter is asked for the same index that is used as the playlist index.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing trackTitleView makes updateNowPlaying take the title from the service
            // again.
            trackTitleView = null;

            // Bind to the service if not yet bound, otherwise update the display now
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playbackConnection,
                        Context.BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying();
            }
        }
    }

    /**
     * The time view is looked up once and cached; calls made before the control layout exists do
     * nothing.
     */
    void setCurrentTime(String txt) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(txt);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String name = null;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, then stores its name
     * under PLAYLIST_MODE, which getPlaylistMode reads first. A null or empty toast shows nothing.
     */
    private void setPlaylistMode(PlaylistMode mode, String toast) {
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
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev491009.app450293.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so getPlaylistMode sees the new mode straight after
                // this call.
                ed.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Sets the mode on the service and the local playlist and stores its name under REPEAT_MODE.
     * Each step is skipped if its target is missing.
     */
    private void setRepeatMode(RepeatMode mode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev491009.app450293.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE",
                        mode.name());
                ed.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * statusText is updated even when no title view exists yet, so the text survives in saved
     * state and the receivers' no_track comparisons see it.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * One Toast is reused, so quick mode changes replace the message instead of queueing several
     * toasts.
     */
    private void showToast(String str) {
        if (str != null && str.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(str);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of the two buttons is visible: pause while this playlist is playing, play
     * otherwise.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // Make sure view is playing THIS playlist and service is playing
        isPlaying = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the manager's EXPAND action with the resource array ids and the file name. Before
     * that it puts a new playlist with the same name and no tracks into the manager's static
     * current playlist. The spinner starts here and is hidden by the playlist receiver on
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        // Start automatic refresh of the downloaded playlist
        Intent intent = new Intent(
                "com.mivorio.dev491009.app450293.Radio89319.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio89319_PlaylistManager.class);
        Playlist tmp = new PlaylistBuilder(this)
        .setName(
        "Radio89319/radio_playlist_450293_491009_89319"
        )
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        // A null result shows the unable_to_expand toast and redraws the existing list instead of
        // starting the service.
        if (tmp != null) {
            Radio89319_PlaylistManager.setCurrentPlaylist(tmp);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio89319_track_files);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio89319_track_titles);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio89319_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio89319_track_types);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
                    "Radio89319_playlist.json");
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // Initiate transition to background activity
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Looks in the preference first, then the local playlist, then the service, and finally
     * returns SEQUENTIAL. valueOf throws IllegalArgumentException if the stored name is not a
     * PlaylistMode constant.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev491009.app450293.AudioActivity",
                Context.MODE_PRIVATE);
        String saved = prefs.getString("PLAYLIST_MODE", null);
        if (saved != null) {
            mode = PlaylistMode.valueOf(saved);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getPlaylistMode();
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset so refreshList can restore the scroll with
     * setSelectionFromTop. With no child views the offset is 0. The player state and current track
     * are written only when a playlist exists.
     */
    private void savePlaybackState() {
        // Record the current list position
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState",
                            playlist.getPlayerState().name());
                    editor.putInt("currentTrack",
                            playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // The receivers use this as their gate, and it also decides whether the previous and next
        // buttons go to the service.
        return (audioService != null && playlist != null && playlist.matches(audioService
                .getPlaylist()));
    }

    /**
     * A null TelephonyManager counts as a phone; only PHONE_TYPE_NONE means no telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return (mgr == null || mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds the share text from the service's now-playing text plus the item URI when it is
     * shown. Without a current track it falls back to the playlist's current item, then to the app
     * title. Example: now-playing text Morning Show and a shown URI give listening_to(Morning
     * Show), a space, and the URI.
     */
    private Intent createShareIntent() {
        String now = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String txt = audioService.getNowPlayingText();
            // The no_track placeholder is never shared as a title.
            if (txt != null
                    && txt.length() > 0
                    && !txt.equals(getString(R.string.no_track))) {
                // Preface content
                now = getString(R.string.listening_to, txt);
            }
            AudioItem item = audioService.getCurrentItem();
            // If there is a URL available, append it.
            if (item != null && item.isUriShown()) {
                if (now.length() > 0) {
                    now += " ";
                }
                now += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Player not active, fall back to the track info
            AudioItem item = playlist.getCurrentItem();
            now = describeItem(item);
        }
        if (now.length() == 0) {
            now = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, actionBarStyle));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, now);
        return intent;
    }

    /**
     * Shows the spinner in the refresh item if it exists; otherwise it records the request for
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            // Set flag to start progress indicator when action becomes available
            progressWhenReady = true;
        }
    }

    /**
     * Also clears the deferred flag, so a spinner requested before the menu existed is not started
     * later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Acts only while the service plays this playlist. It fills the title from the service when
     * the title view has not been cached, shows the position or 0:00, schedules tickRunnable one
     * second ahead while playing, and updates the buttons.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // -1 from getPosition means no known position and shows 0:00.
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }
                // Keep ticking the time display while playing
                if (audioService.isPlaying()
                        && timeCurrentView != null) {
                    timeCurrentView.postDelayed(tickRunnable, 1000);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist reaches the manager through its static current playlist rather than the intent,
     * set just before the SAVE request starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev491009.app450293.Radio89319.PlaylistManager.action.SAVE",
                null, this, Radio89319_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
                "Radio89319_playlist.json");
        Radio89319_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
     * the saved scroll position. If needsListRefresh is set and the service is stopped, or paused
     * on another playlist, it starts track 0. The flag is then cleared.
     */
    private void refreshList(ListView lv) {
        if (lv != null) {
            // Get a new adapter only if needed, otherwise just tell the
            // existing one to refresh
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio89319));
            } else {
                // The cast assumes any existing adapter is the PlaylistAdapter created above.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Select last-viewed point in playlist
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (needsListRefresh && playlist != null && audioService != null) {
                boolean playing = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playing)) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }

    // Helpers used by the receivers and other classes of this screen

    static String formatPosition(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * These static wrappers let the receiver classes and other helpers reach the activity's
     * private members.
     */
    static void refreshListView(Radio89319 activity, ListView view) {
        activity.refreshList(view);
    }

    static boolean isSeekEnabled() {
        return false;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the local file for it
     * exists on disk.
     */
    static boolean isTrackCached(Radio89319 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getLocalPath(uri)).exists();
    }

    // Hands the playlist to the service, keeping the service's current track
    // when it is playing an equivalent playlist
    static void syncPlaylistWithService(Radio89319 activity, Playlist playlist) {
        if (activity.audioService != null && playlist != null) {
            Playlist current = activity.audioService.getPlaylist();
            if (current != null) {
                // If the service's playlist is not the activity's own and does not match the new
                // one, the method returns without changes. Otherwise the service's index is reused
                // when it still points at the service's current item; if not, the item is looked
                // up in the new playlist, first as an item and then by URI. Example: index 3 is
                // stale and the URI is found at 5, so the cursor moves to 5; with -1 the cursor
                // stays.
                Playlist.prepareComparison();
                if (!current.isIdenticalTo(activity.playlist)) {
                    if (!current.matches(playlist)) {
                        // This early return also skips setPlaylist below, so a service playing an
                        // unrelated playlist keeps it.
                        return;
                    }
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(current.getItem(index),
                            activity.audioService.getCurrentItem())) {
                        AudioItem item = activity.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service already had a playlist, whether
                // it was identical or only matching.
                playlist.setPlayerState(activity.audioService.getState());
            }
            // This is also reached when the service had no playlist, which hands the new one over
            // unchanged.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refreshPlaylist();
        }
    }

    static void updatePlayPause(Radio89319 activity, boolean isPlaying) {
        activity.updatePlayPauseButtons(isPlaying);
    }

    static boolean isTimeDisplayEnabled() {
        return true;
    }

    static boolean isNowPlayingTextEnabled() {
        return true;
    }

    /**
     * Like the other clear helpers, it returns the cleared value so callers can use it in an
     * expression.
     */
    static AudioItem clearPendingTrackItem(Radio89319 activity) {
        activity.pendingTrackItem = null;
        return null;
    }

    static boolean isCacheEnabled() {
        return false;
    }

    static int resetTrackInfoScroll(Radio89319 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Loaded and expanded playlists always get RepeatMode.OFF from this method.
     */
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearTrackInfoTask(Radio89319 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    static void setTrackTitleOf(Radio89319 activity, String title) {
        activity.setTrackTitle(title);
    }

    static void setCurrentTimeOf(Radio89319 activity, String txt) {
        activity.setCurrentTime(txt);
    }

    /**
     * Stops the blinking and makes the time visible again. If the time view has not been looked
     * up, nothing changes, and the timer is not stopped either.
     */
    static void stopTimeBlinking(Radio89319 activity) {
        if (activity.progressTimer != null && activity.timeCurrentView != null) {
            activity.progressTimer.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds and caches the seek bar if needed, sets it to 0 and resets the clock to 0:00.
     */
    static void resetSeekBar(Radio89319 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    /**
     * stopTimeBlinking ends what this starts; the Preparing, Stopped and Playing states each call
     * it.
     */
    static void startTimeBlinking(Radio89319 activity) {
        if (activity.progressTimer != null) {
            activity.progressTimer.start();
        }
    }

    static void playFirstTrack(Radio89319 activity) {
        // Same as refreshList's auto-start, for code outside this class.
        activity.playTrack(0);
    }

    static boolean clearNeedsListRefresh(Radio89319 activity) {
        activity.needsListRefresh = false;
        return false;
    }

    static TrackInfoTask clearPlaylistLoader(Radio89319 activity) {
        activity.playlistLoader = null;
        return null;
    }
}
