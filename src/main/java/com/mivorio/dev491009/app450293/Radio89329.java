/*
 * Shows a radio playlist built from resource arrays and drives a bound AudioService by sending it
 * action intents. For an expandable list the playlist comes from Radio89329_PlaylistManager
 * through LOAD, EXPAND and SAVE intents, whose broadcasts PlaylistManagerReceiver handles;
 * otherwise onCreate builds it directly. onStart binds the service and registers three receivers,
 * and onStop saves, unbinds and unregisters them. The receivers read and write package-visible
 * fields such as playlist, audioService, seekBar and statusText. Track info runs through dialog 3,
 * which starts a loader task, and dialog 2, which displays the fetched fields.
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

public class Radio89329 extends SherlockListActivity implements android.view.View.OnClickListener
{

    private static boolean debugMode = true;
    /**
     * Used in onCreate to look up the "button_grid" resource id for the action bar.
     */
    private static ResourceLookup themeHelper = new ResourceLookup();



    /**
     * The three receivers are created and registered in onStart only while null, and are
     * unregistered and set back to null in onStop. This null check keeps a receiver from being
     * registered twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;


    /**
     * Read by onPrepareDialog before it fills dialog 2 and saved across recreation. When it is
     * set, onCreate loads the saved playlist with a maximum age of 0.
     */
    boolean showingTrackInfo;
    private View trackInfoView;


    /**
     * Scroll offset of the track info dialog, read from its scroll view in onSaveInstanceState and
     * restored in onCreate.
     */
    int trackInfoScrollY;


    /**
     * The trackInfo strings fill dialog 2 in onPrepareDialog. A null or empty value hides that
     * section's heading, line and text; for the title, it shows track_has_no_title instead.
     */
    String trackInfoTitle;


    String trackInfoAlbum;


    String trackInfoArtist;


    String trackInfoYear;


    String trackInfoShoutcast;


    String trackInfoDescription;


    /**
     * The item whose info dialog 3 is fetching. The track-info context action sets it, it survives
     * recreation as a parcelable, and it is cleared when opening an asset fails and in onDestroy.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * onCreate sets this to false. refreshList reads it once, may start track 0, and then clears
     * it.
     */
    boolean playlistPending;


    /**
     * The running info loader task, kept so that onDestroy can cancel it.
     */
    TrackInfoTask trackInfoLoaderTask;


    TrackInfoTask loadTask;


    /**
     * The activity's copy of the list. PlaylistManagerReceiver replaces it, and it may be null
     * until a load or expansion completes, so most users check it first.
     */
    Playlist playlist;
    private Radio89329CacheSyncTask statusTask;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means the theme colour has not been read yet; onCreate then fills it from
     * ActionBarHelper.getThemeId.
     */
    int themeColor = -1;

    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu. It is true for
     * expandable playlists and is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Records a request to show the refresh spinner made before the menu item existed, so that
     * onCreateOptionsMenu can replay it. It is also saved across recreation.
     */
    private boolean progressWhenReady;


    /**
     * Whether the resource arrays describe a list that the playlist manager must expand. It
     * controls loading in onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;

    /**
     * List scroll state captured in onSaveInstanceState or onRestoreInstanceState. onResume
     * applies it once and then clears it.
     */
    private  Parcelable listState;
    /**
     * The last title shown, restored in onCreate and saved in the state bundle. The receivers
     * compare it with the no_track string.
     */
    String statusText;

    private TextView trackTitleView;
    private ImageView albumArtView;

    TextView timeCurrentView;

    private ImageButton playButton;

    private ImageButton pauseButton;
    private ImageButton stopButton;


    /**
     * Looked up lazily by the receivers and set to null in onStop, so the next use finds the
     * current view.
     */
    SeekBar seekBar;


    /**
     * Added to adapter positions to turn them into playlist indexes in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;


    /**
     * One Toast is reused by showMessage, so a new message replaces the text of the one already on
     * screen rather than queuing another.
     */
    private Toast toast = null;

    /**
     * Set to true in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean configurationChanging;
    /**
     * onStop unbinds only when this is true. playTrack and onStart read it to avoid binding a
     * second time.
     */
    boolean serviceBound = false;



    /**
     * Marks a bind that has been sent, so onStart does not bind again before the connection
     * arrives. onStop resets it together with serviceBound.
     */
    private boolean bindingRequested = false;


    /**
     * Each of these flags controls both whether onCreateContextMenu adds its entry and whether
     * onContextItemSelected acts on it.
     */
    private boolean ringtoneEnabled = false;


    private boolean notificationSoundEnabled = false;


    private boolean alarmSoundEnabled = false;


    private boolean shareEnabled = true;

    /**
     * Null until onCreateOptionsMenu runs, and stays null when the refresh item is removed.
     * showRefreshProgress falls back to progressWhenReady in that case.
     */
    private MenuItem refreshMenuItem;

    /**
     * While false, onCreateOptionsMenu removes the share item from the menu.
     */
    private boolean showShareAction = false;

    boolean playbackRequested;

    boolean extraFlag = false;



    /**
     * The bound audio service. It is null before binding and after onDestroy, so callers check it
     * before use.
     */
    AudioService audioService;


    /**
     * Created on the thread that builds the activity. onPrepareDialog posts its error runnables
     * through it, so they run after dialog preparation has returned.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;


    private ServiceConnection audioServiceConnection = new Radio89329AudioServiceConnection(this);

    private ServiceConnection cacheServiceConnection = new Radio89329CacheServiceConnection(this);


    /**
     * Started when playback pauses and stopped on the other player states by AudioServiceReceiver.
     */
    ProgressTicker progressTicker = new ProgressTicker(new Radio89329BlinkRunnable(this));

    /**
     * When this is null, the context menu download and delete actions send intents to
     * AudioCacheService instead of calling it directly.
     */
    AudioCacheService audioCacheService;

    /**
     * Posted one second later by updatePlaybackUi while the service is playing.
     */
    Runnable positionUpdater = new Radio89329ProgressUpdater(this);

    /**
     * Builds "title (artist, album, year)" using only the parts that are present. Without a title
     * it uses the URI, and it appends the URI when isUriShown is set. For example, title "Jazz",
     * empty artist, album "Live" and year "1999" give "Jazz (Live, 1999)". The result is always
     * wrapped in the listening_to string, and a null item passes an empty text to it.
     */
    private String getNowPlayingText(AudioItem audioItem)
    {
        String result = "";
        String artist = "";
        String album = "";
        String year = "";
        String title;
        boolean hasArtist;
        boolean hasAlbum;
        boolean hasYear;

        if (audioItem != null)
        {
            title = audioItem.getTitle();

            // With no title, the URI is used instead; a null or empty URI gives an empty text.
            if ((title == null) || (title.length() <= 0))
            {
                result = audioItem.getUri();

                if ((result == null) || (result.length() <= 0))
                {
                    result = "";
                }
                else
                {
                    result = audioItem.getUri();
                }
            }
            else
            {
                artist = audioItem.getArtist();
                album = audioItem.getAlbum();
                year = audioItem.getYear();

                hasArtist = ((artist != null) && (artist.length() > 0));
                hasAlbum = ((album != null) && (album.length() > 0));
                hasYear = ((year != null) && (year.length() > 0));

                result = title;

                // The parentheses appear only when at least one of artist, album or year is
                // present.
                if (hasArtist || hasAlbum || hasYear)
                {
                    result = result + " (";

                    if (hasArtist)
                    {
                        result += artist;

                        if (hasAlbum)
                        {
                            result += ", " + album;
                        }

                        if (hasYear)
                        {
                            result += ", " + year;
                        }
                    }
                    else
                    {
                        if (hasAlbum)
                        {
                            result += album;

                            if (hasYear)
                            {
                                result += ", " + year;
                            }
                        }
                        else
                        {
                            if (hasYear)
                            {
                                result += year;
                            }
                        }
                    }

                    result += ")";
                }

                // The URI goes after the other text, separated by a single space only when that
                // text is non-empty.
                if (audioItem.isUriShown())
                {
                    if (result.length() > 0)
                    {
                        result += " ";
                    }

                    result += audioItem.getUri();
                }
            }

        }

        return getString(R.string.listening_to, result);
    }

    /**
     * Checks in order: external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and the device has a phone for the ringtone type. It then starts
     * SetRingtoneService with the item, the playlist folder and the type. Each failed check shows
     * a toast instead. getRingtoneTypeName throws for types other than ringtone, notification and
     * alarm.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType)
    {
        AudioItem trackItem;

        if ("mounted".equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                trackItem = null;

                if (playlist.isValidIndex(trackIndex))
                {
                    trackItem = playlist.getItem(trackIndex);
                }

                if (trackItem != null)
                {
                    if (trackItem.getSource().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Only the ringtone type needs a phone; notification and alarm sounds can
                        // still be set on devices without one.
                        if (!hasPhoneService() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", trackItem);
                            intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        }
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON file, passing the maximum age in
     * milliseconds. The call returns at once and does its work in the service. onCreate passes 0
     * or 86,400,000 (24 × 60 × 60 × 1000, one day), and onRestart passes one day.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.action.LOAD", null, this,
                Radio89329_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89329_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on first use, or gives the existing adapter the current playlist. It
     * then restores the scroll position that savePlaybackState stored, and finally handles one
     * pending start request.
     */
    void refreshList(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89329));
            }
            else
            {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();

                if (playlistAdapter != null)
                {
                    playlistAdapter.setPlaylist(playlist);
                }
            }



            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null)
            {
                // The defaults 0 and 0 put the list at its top when nothing has been saved.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(listIndex, listTop);
            }


            if (playlistPending && (playlist != null) && (audioService != null))
            {
                boolean listMatchesService = playlist.matches(audioService.getPlaylist());

                // Plays track 0 in two cases: the service is idle, or it may auto-play and is
                // holding some other list.
                if ((audioService.isIdle()) ||
                        (audioService.canAutoPlay() && !listMatchesService))
                {
                    playTrack(0);
                }

                // Cleared whether or not a track was started, so a pending start is acted on at
                // most once.
                playlistPending = false;
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping the current track if the service already plays it.
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // Does nothing while unbound or when no list is given. When the service has no list yet,
        // the new one is handed over without recovering an index.
        if ((audioService != null) && (newPlaylist != null))
        {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null)
            {
                Playlist.prepareComparison();

                // When the service already holds this exact list, index recovery is skipped, but
                // the player state is still copied and the list handed over.
                if (!servicePlaylist.isIdenticalTo(playlist))
                {
                    // the service holds another playlist: leave it alone
                    if (!servicePlaylist.matches(newPlaylist))
                    {
                        return;
                    }

                    // Recovers the playing track in the new list. It first trusts the service
                    // list's current index, but only if the item there is the one the service is
                    // playing. Otherwise it searches the new list for that item, first by equality
                    // and then by URI. For example, if the item was at index 3 and a track was
                    // inserted before it, indexOf finds 4.
                    int trackIndex = servicePlaylist.getCurrentIndex();

                    if ((trackIndex == -1) ||
                            !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null)
                        {
                            trackIndex = newPlaylist.indexOf(currentItem);

                            if (trackIndex == -1)
                            {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            trackIndex = -1;
                        }
                    }

                    // A failed search gives -1, which leaves the new list's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex))
                    {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }

                // Copying the service's state lets the new list show the same playing, paused or
                // stopped state.
                newPlaylist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Applies the mode to both the activity's list and the service's list, since they may be
     * separate objects. It stores the mode name under PLAYLIST_MODE and shows the message only
     * when it is non-empty; the menu handlers pass null so that nothing is shown.
     */
    private void setPlaylistMode(PlaylistMode shuffleMode, String message)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(shuffleMode);
        }

        Playlist servicePlaylist = null;

        if (audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null)
        {
            servicePlaylist.setPlaylistMode(shuffleMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0))
        {
            showMessage(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode. The repeat mode goes to the service and to the activity's
     * list, is stored under REPEAT_MODE, and an optional message is shown.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0))
        {
            showMessage(message);
        }
    }

    private void showMessage(String message)
    {
        if ((message != null) && (message.length() > 0))
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only when playing is true and the service holds this playlist; in
     * every other case the play button shows. For example, playing=true while the service plays
     * another list still shows play. Both buttons are looked up lazily because they can be null
     * before the views exist.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        boolean isThisTrack;

        isThisTrack = playing && isPlayingThisPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            if (isThisTrack)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            if (isThisTrack)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and a file at the cache's local path
     * for that URI.
     */
    boolean isCachedFileAvailable(String uri)
    {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    void setTimeText(String timeText)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null)
        {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Sets the list's current index and reads the item from the adapter. It then pushes the
     * playlist to the service with autoplay off and starts the play action with the track index.
     * If no connection has been made yet, it binds; otherwise it refreshes the controls straight
     * away.
     */
    private void playTrack(int trackIndex)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem audioItem;

        audioItem = (AudioItem) getListAdapter().getItem(trackIndex);

        if ((audioItem != null) && (audioService != null))
        {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // updatePlaybackUi refreshes the title only while trackTitleView is null. Clearing it
            // here makes the next refresh show the new track's text.
            trackTitleView = null;

            if (!serviceBound)
            {
                bindingRequested = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
            else
            {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Any type other than ringtone, notification or alarm throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        String name = null;

        switch (ringtoneType)
        {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);

        }

        return name;
    }

    /**
     * statusText is updated even when the title view cannot be found, so the receivers'
     * comparisons and the saved state still see the new title.
     */
    void setTrackTitle(String title)
    {
        statusText = title;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds an empty playlist with the list's name, mode, repeat OFF and owner, and stores it as
     * the manager's static current playlist. It then sends the resource array ids to the manager,
     * asking it to fill the list and save it afterwards, and shows the refresh spinner. If the
     * build fails, it shows a toast and redraws the existing list.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio89329_PlaylistManager.class);

        String playlistPath = "Radio89329/radio_playlist_450293_491009_89329";

        Playlist newPlaylist = new PlaylistBuilder(this).setName(playlistPath).
                setLoadMode(PlaylistLoadMode.AUTOMATIC).
                setPlaylistMode(getPlaylistMode()).
                setRepeatMode(RepeatMode.OFF).
                setOwner(getClass().getName()).
                build();

        if (newPlaylist != null)
        {
            Radio89329_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio89329_track_files);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio89329_track_titles);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio89329_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio89329_track_types);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
                    "Radio89329_playlist.json");
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }

    }

    /**
     * Prefers the activity's list, then the service, and falls back to SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlaylistMode();
            }
            else
            {
                if (audioService != null)
                {
                    mode = audioService.getPlaylistMode();
                }
                else
                {
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }

        return mode;
    }

    /**
     * Stores the first visible row and the top child's pixel offset, which refreshList later
     * passes to setSelectionFromTop. For example, row 5 scrolled 12 pixels past the top is saved
     * as listIndex 5 and listTop -12. An empty list saves 0 for the offset. The player state and
     * current index are also saved when a playlist exists.
     */
    private void savePlaybackState()
    {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);

        int y;

        y = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", y);

                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * False while unbound or before a playlist exists.
     */
    final boolean isPlayingThisPlaylist()
    {
        return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE counts as no
     * phone.
     */
    private boolean hasPhoneService()
    {
        TelephonyManager telephonyManager;

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * While the service has a current track, uses its now-playing text, skipping the no_track
     * placeholder, and appends the URI when the item asks for it. Otherwise it describes the
     * playlist's current item. An empty result falls back to the app title inside listening_to.
     * The text is sent as a text/plain ACTION_SEND intent.
     */
    private Intent createShareIntent()
    {
        String nowPlaying = "";
        AudioItem item;
        String trackTitle;

        if ((audioService != null) && (audioService.hasCurrentTrack()))
        {
            trackTitle = audioService.getNowPlayingText();

            if ((trackTitle != null) && (trackTitle.length() > 0) &&
                    !trackTitle.equals(getString(R.string.no_track)))
            {
                nowPlaying = getString(R.string.listening_to, trackTitle);
            }


            item = audioService.getCurrentItem();

            if (item != null)
            {
                if (item.isUriShown())
                {
                    if (nowPlaying.length() > 0)
                    {
                        nowPlaying += " ";
                    }

                    nowPlaying += item.getUri();
                }
            }
        }
        else
        {
            if ((playlist != null) && (playlist.getCurrentIndex() != -1))
            {
                item = playlist.getCurrentItem();
                nowPlaying = getNowPlayingText(item);
            }
        }


        if (nowPlaying.length() == 0)
        {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);

        return intent;
    }

    /**
     * Until the menu exists, the request is only recorded; onCreateOptionsMenu calls this again
     * once refreshMenuItem is set.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else
        {
            progressWhenReady = true;
        }
    }

    /**
     * Always clears the pending request, even when there is no menu item to reset.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }

        progressWhenReady = false;
    }

    /**
     * Works only while the service holds this playlist. The title is set only when trackTitleView
     * has been cleared, as playTrack and onStop do. A position of -1 shows 0:00. While playing,
     * positionUpdater is posted one second later to keep the time moving.
     */
    final void updatePlaybackUi()
    {
        int duration;

        if ((audioService != null) && isPlayingThisPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                duration = audioService.getPosition();

                if (duration != -1)
                {
                    setTimeText(TimeFormatter.format(duration));
                }
                else
                {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying())
                {
                    if (timeCurrentView != null)
                    {
                        timeCurrentView.postDelayed(positionUpdater, 1000);
                    }
                }
            }
            else
            {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the file name, so the list to save has to be the manager's static
     * current playlist before the service starts.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.action.SAVE", null, this,
                Radio89329_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89329_playlist.json");
        Radio89329_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Each button is handled only while the service is bound. Play pushes the list and starts at
     * its current index, or at 0 without a list.
     */
    @Override
    public void onClick(View v)
    {
        Intent intent;

        if (v != null)
        {
            switch (v.getId())
            {
                case R.id.play:
                    if (audioService != null)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.refreshPlaylist();

                        intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX",
                                (playlist != null) ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;


                case R.id.pause:
                    if (audioService != null)
                    {
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                    break;

                case R.id.stop:
                    if (audioService != null)
                    {
                        startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                    }
                    break;


                // When the service plays this list, prev and next go to the service. Otherwise
                // only the list's cursor moves and the rows are redrawn, so the selection changes
                // without starting playback.
                case R.id.prev:
                    if (isPlayingThisPlaylist())
                    {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            playlist.moveToPrevious();
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }

                    break;

                case R.id.next:
                    if (isPlayingThisPlaylist())
                    {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            playlist.moveToNext(AdvanceReason.MANUAL);
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                    }
                    break;

                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                case R.id.indicator_shuffle_box:
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    {
                        setPlaylistMode(PlaylistMode.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    }
                    else
                    {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    }

                    break;

                // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. With no playlist the current mode
                // counts as OFF, so the first press selects ONE_TRACK.
                case R.id.indicator_repeat_box:
                    RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;

                    switch (repeatMode)
                    {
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
                    }
                    break;
            }
        }
    }

    /**
     * onCreateContextMenu puts the adapter position in the item id and the action in the group id,
     * so listOffset turns the id into a playlist index. Unknown groups go to the superclass; every
     * handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        AudioItem selectedItem;
        boolean result;

        int trackIndex = item.getItemId();

        if (trackIndex != -1)
        {
            trackIndex += listOffset;

            switch (item.getGroupId())
            {
                case 1: // set as ringtone
                    if (ringtoneEnabled)
                    {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2: // set as notification sound
                    if (notificationSoundEnabled)
                    {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3: // set as alarm sound
                    if (alarmSoundEnabled)
                    {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4: // share
                    if (shareEnabled)
                    {
                        AudioItem audioItem;
                        String nowPlaying;
                        Intent shareIntent = null;

                        if (playlist != null)
                        {
                            audioItem = playlist.getItem(trackIndex);

                            if (audioItem != null)
                            {
                                nowPlaying = getNowPlayingText(audioItem);

                                if (nowPlaying.length() == 0)
                                {
                                    nowPlaying = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeColor));

                                }

                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case 6: // track info
                    if (playlist != null)
                    {
                        selectedItem = playlist.getItem(trackIndex);

                        if (selectedItem != null)
                        {
                            selectedItem.getSource().isLiveStream();

                            gettingTrackInfoItem = selectedItem;
                            // onPrepareDialog for id 3 reads gettingTrackInfoItem and starts the
                            // loader, so it must be set before the dialog is shown.
                            showDialog(3);
                        }
                    }
                    break;

                case 11: // download and play
                    if (playlist != null)
                    {
                        selectedItem = playlist.getItem(trackIndex);

                        if (selectedItem != null)
                        {
                            // Only cacheable, non-live items are downloaded. With a bound cache
                            // service the download starts directly; otherwise a DOWNLOAD intent
                            // starts the cache service with the URI and the autoplay flag.
                            if (selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream())
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.startDownload(selectedItem.getUri(), false, true);
                                }
                                else
                                {
                                    Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", selectedItem.getUri());
                                    intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;

                case 12: // download only
                    if (playlist != null)
                    {
                        selectedItem = playlist.getItem(trackIndex);

                        if (selectedItem != null)
                        {
                            if (selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream())
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.startDownload(selectedItem.getUri(), false, false);
                                }
                                else
                                {
                                    Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", selectedItem.getUri());
                                    intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;

                case 13: // cancel download
                    if ((playlist != null) && (audioCacheService != null))
                    {
                        selectedItem = playlist.getItem(trackIndex);

                        if (selectedItem != null)
                        {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;

                case 14:
                    playTrack(trackIndex);
                    break;

                case 15:
                    playTrack(trackIndex);
                    break;

                // Pause and stop act only on the row that is the current track of the list the
                // service is playing.
                case 16: // pause
                    if ((audioService != null) && (playlist != null))
                    {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;

                case 17: // stop
                    if ((audioService != null) && (playlist != null))
                    {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;

                // For the track the service is on, both the service's play position and the cached
                // progress are reset. For any other track only the cached progress is reset, which
                // needs a bound cache service. The rows are redrawn only when something was
                // cleared.
                case 18: // mark as unplayed
                    boolean playPositionCleared = false;

                    if ((audioService != null) && (playlist != null))
                    {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();

                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            }

                            playPositionCleared = true;
                        }
                        else
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                                playPositionCleared = true;
                            }
                        }
                    }


                    if (playPositionCleared)
                    {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 19: // delete cached file
                    if (playlist != null)
                    {
                        selectedItem = playlist.getItem(trackIndex);

                        if (selectedItem != null)
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteFile(selectedItem.getUri());
                            }
                            else
                            {
                                // Without a bound cache service, the delete is sent as an intent
                                // that starts the service.
                                Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            result = true;
        }
        else
        {
            // An id of -1 is passed to the superclass.
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Inflates the radio controls into the stub and wires the three buttons. It then themes the
     * action bar, restores saved fields, and picks the playlist source based on whether the
     * manager is busy and whether the list is expandable.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);

        if (viewStub != null)
        {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID (-1) lets the inflated view keep the id from its own layout.
            viewStub.setInflatedId(-1);
            View view = viewStub.inflate();

            if (view == null)
            {
                viewStub.setVisibility(View.GONE);
            }
            else
            {
                TextView textView = (TextView) view.findViewById(R.id.track_title);

                if (textView != null)
                {

                    // parseColor throws IllegalArgumentException on a string it cannot parse; in
                    // that case the title keeps its default colour.
                    try
                    {
                        textView.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                }
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
        {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }

        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        if (themeColor == -1)
        {
            themeColor = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeColor);
        }


        ListView listView = getListView();
        registerForContextMenu(listView);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null)
        {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        boolean showTrackInfo = false;

        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            // Also true while an info fetch was still running when the activity was destroyed.
            showTrackInfo = showingTrackInfo || (gettingTrackInfoItem != null);

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);



            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }


        playlistPending = false;

        // When the manager is idle, an expandable list is loaded from its saved file and a fixed
        // list is built straight from the arrays. While the manager is busy nothing new is
        // started; expandability is recomputed only on a fresh start, and the spinner is shown if
        // an expansion is running.
        if (!Radio89329_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio89329_track_types,
                    R.array.Radio89329_track_files);



            if (playlistExpandable)
            {
                needRefreshAction = true;
                // A maximum age of 0 is used when the track info dialog was involved, and
                // 86,400,000 milliseconds (one day) otherwise.
                loadPlaylist((showingTrackInfo || showTrackInfo) ? 0 : 24 * 60 * 60 * 1000);
            }
            else
            {
                String playlistPath = "Radio89329/radio_playlist_450293_491009_89329";

                Playlist newPlaylist = new PlaylistBuilder(this).setName(playlistPath).
                        setTracks(this, R.array.Radio89329_track_files, R.array.Radio89329_track_titles,
                                R.array.Radio89329_track_descriptions, R.array.Radio89329_track_types).
                        setLoadMode(PlaylistLoadMode.AUTOMATIC).
                        setPlaylistMode(getPlaylistMode()).
                        setRepeatMode(RepeatMode.OFF).
                        setOwner(getClass().getName()).
                        build();

                playlist = newPlaylist;




                refreshList(listView);
            }
        }
        else
        {
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio89329_track_types,
                        R.array.Radio89329_track_files);

                needRefreshAction = playlistExpandable;
            }

            if (Radio89329_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }



        }

        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ActivityInitializer.initialize(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (display != null)
        {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Every entry uses the adapter position as its id and its group as the action code that
     * onContextItemSelected switches on. The ringtone entry also needs a device with a phone.
     * Nothing is added for an invalid index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;


        int itemIndex = info.position + listOffset;
        AudioItem audioItem;

       if ((playlist != null) && playlist.isValidIndex(itemIndex))
       {
            audioItem = playlist.getItem(itemIndex);

            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.getTitle());

                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            if (ringtoneEnabled && hasPhoneService())
            {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }


            if (notificationSoundEnabled)
            {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundEnabled)
            {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }


            if (shareEnabled)
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }

        }
    }



    /**
     * Dialog 3 is an indeterminate progress dialog whose cancel listener is built with this
     * activity. Dialog 2 inflates the info layout into trackInfoView, which onPrepareDialog fills
     * and onSaveInstanceState reads.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId)
    {
        Dialog dialog = null;
        AlertDialog.Builder builder;

        switch (dialogId)
        {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            case 3: // getting track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio89329DialogCancelTaskListener(this));
                break;

            case 2: // show track info
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);

                builder.setPositiveButton(android.R.string.ok, new DialogOkListener(this));

                builder.setOnCancelListener(new Radio89329DialogCancelListener(this));

                dialog = builder.create();
                break;

            default:
                dialog = super.onCreateDialog(dialogId);

        }

        return dialog;
    }

    /**
     * The share item is removed unless showShareAction is set. The refresh item is kept only when
     * needRefreshAction is set, and it must be stored in refreshMenuItem before
     * showRefreshProgress replays a pending spinner; otherwise the call would only record the
     * request again.
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
        MenuItem item;

        com.actionbarsherlock.view.MenuInflater menuInflater = getSupportMenuInflater();

        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction)
        {
            item = menu.findItem(R.id.share);

            if (item != null)
            {
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();

                actionProvider.a("share_history.xml");
                actionProvider.a(createShareIntent());
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }


        menuInflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressWhenReady)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info loader, drops the item and service references, and clears the album art
     * drawables.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

        if (trackInfoLoaderTask != null)
        {
            trackInfoLoaderTask.cancel(true);
            trackInfoLoaderTask = null;
        }

        gettingTrackInfoItem = null;
        audioService = null;

        if (albumArtView != null)
        {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Negative indexes after adding listOffset are not played.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        int trackIndex = position + listOffset;

        if (trackIndex >= 0)
        {
            playTrack(trackIndex);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Cases that leave result false, such as the shuffle items, still fall through to
     * ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
    {
        int itemId;
        boolean result = false;

        itemId = item.getItemId();

        switch (itemId)
        {
            case R.id.stop:
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                result = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshList can restore it
                // when the expanded list arrives.
                savePlaybackState();
                expandPlaylist();

                result = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService service = audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();

                result = true;
                break;
        }

        if (!result)
        {
            result = ActionBarHelper.handleOptionsItem(this, item);
        }

        if (!result)
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause()
    {
        // Saves the scroll position and state every time the activity pauses.
        ActivityTracker.onPause(this);
        super.onPause();

        savePlaybackState();

        configurationChanging = false;
    }

    /**
     * For dialog 2, fills each section from the trackInfo fields, hiding the heading, separator
     * and text of any empty section. For dialog 3, starts a loader chosen by the item:
     * RemoteInfoTask for live streams, AssetInfoTask for assets and StreamLoadTask for anything
     * else. Failures post runnables through handler.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        View trackInfoView;
        TextView textView;
        View separatorLine;
        View headingView;

        if (id == 2)
        {
            if (showingTrackInfo && (this.trackInfoView != null))
            {
                trackInfoView = this.trackInfoView;

                textView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (textView != null)
                {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                    {
                        textView.setText(trackInfoTitle);
                    }
                    else
                    {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                headingView = trackInfoView.findViewById(R.id.artist_heading);
                separatorLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (separatorLine != null)
                    {
                        separatorLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.GONE);
                    }

                    if (separatorLine != null)
                    {
                        separatorLine.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.album_heading);
                separatorLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (separatorLine != null)
                    {
                        separatorLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.GONE);
                    }

                    if (separatorLine != null)
                    {
                        separatorLine.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }


                headingView = trackInfoView.findViewById(R.id.year_heading);
                separatorLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (separatorLine != null)
                    {
                        separatorLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.GONE);
                    }

                    if (separatorLine != null)
                    {
                        separatorLine.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }


                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                separatorLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);


                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (separatorLine != null)
                    {
                        separatorLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.GONE);
                    }

                    if (separatorLine != null)
                    {
                        separatorLine.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }


                headingView = trackInfoView.findViewById(R.id.description_heading);
                separatorLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.VISIBLE);
                    }

                    if (separatorLine != null)
                    {
                        separatorLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null)
                        {
                            // Posted rather than run directly, so it executes after this
                            // preparation returns.
                            scrollView.post(new Radio89329ScrollToPositionRunnable(this, scrollView));
                        }

                    }
                }
                else
                {
                    if (headingView != null)
                    {
                        headingView.setVisibility(View.GONE);
                    }

                    if (separatorLine != null)
                    {
                        separatorLine.setVisibility(View.GONE);
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else
        {
            if (id == 3)
            {
                AudioItem audioItem = gettingTrackInfoItem;

                if (audioItem != null)
                {
                    if (audioItem.getSource().isLiveStream())
                    {
                        RemoteInfoTask task;
                        Radio89329StreamInfoCallback callback;

                        gettingTrackInfoItem = audioItem;
                        callback = new Radio89329StreamInfoCallback(this, audioItem);
                        task = new RemoteInfoTask(callback);
                        trackInfoLoaderTask = task;
                        task.execute(audioItem.getUri());
                    }
                    else
                    {
                        RadioInfoCallback callback;
                        String fileName;
                        String folder;

                        gettingTrackInfoItem = audioItem;
                        callback = new RadioInfoCallback(this, audioItem);

                        if (audioItem.isAsset())
                        {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            trackInfoLoaderTask = task;
                            try
                            {

                                fileName = audioItem.getUri();

                                // Without a playlist there is no folder.
                                folder = (playlist != null) ? playlist.getFolder() : null;

                                // A non-empty folder is put in front of the asset name; for
                                // example folder "f" and URI "a.mp3" open "f/a.mp3".
                                if ((folder != null) && !"".equals(folder))
                                {
                                    fileName = folder + "/" + fileName;
                                }

                                task.execute(new AssetFileDescriptor[] {getAssets()
                                        .openFd(fileName)});
                            }
                            catch (IOException e)
                            {
                                // On a failed open, the task and item are cleared and
                                // RadioTrackRunnable is posted with the item.
                                e.printStackTrace();
                                trackInfoLoaderTask = null;
                                gettingTrackInfoItem = null;

                                if (this.handler != null)
                                {
                                    this.handler.post(new RadioTrackRunnable(this, audioItem));
                                }
                            }
                        }
                        else
                        {
                            StreamLoadTask loadTask = new StreamLoadTask(callback);
                            trackInfoLoaderTask = loadTask;
                            loadTask.execute(audioItem.getUri());
                        }
                    }
                }
                else
                {
                    // Reached when dialog 3 is prepared without an item, for example after
                    // recreation with none saved.
                    if (this.handler != null)
                    {
                        this.handler.post(new Radio89329TrackInfoErrorRunnable(this));
                    }
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
        boolean result;

        result = super.onPrepareOptionsMenu(menu);

        return result;
    }

    /**
     * Applies only to expandable lists. A manager status of EXPANDED starts a new expansion, SAVED
     * reloads the file with a one-day maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        PlaylistStatus playlistStatus;

        super.onRestart();

        if (playlistExpandable)
        {
            ActivityTracker.onRestart();
            playlistStatus = Radio89329_PlaylistManager.readStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else
            {
                if (playlistStatus == PlaylistStatus.SAVED)
                {
                    loadPlaylist(24 * 60 * 60 * 1000);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume, which applies it once the list view is ready.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null)
        {
            ListView listView = getListView();

            listView.onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        configurationChanging = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here must match the ones onCreate and onRestoreInstanceState read. The
     * scroll offset is written only while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        View v;

        ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (gettingTrackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && (trackInfoView != null))
        {
            v = trackInfoView.findViewById(R.id.scrollview);

            if (v != null)
            {
                trackInfoScrollY = v.getScrollY();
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

    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeColor);

        streamType = PodcastPreferences.getPlayMode(this);



        // Binds only when there is neither a connection nor a pending bind.
        if (!serviceBound && !bindingRequested)
        {
            bindingRequested = true;

            Intent intent = new Intent("com.mivorio.dev491009.app450293.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }


        if (audioServiceReceiver == null)
        {
            IntentFilter intentFilter;

            intentFilter = new IntentFilter("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);

            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }


        if (setRingtoneReceiver == null)
        {
            IntentFilter intentFilter;

            intentFilter = new IntentFilter("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }


        if (playlistManagerReceiver == null)
        {
            IntentFilter intentFilter;

            intentFilter = new IntentFilter(
                    "com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Runs after the receivers are registered, so the controls show the service's current
        // state on return.
        updatePlaybackUi();
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding. It then cancels
     * statusTask, unbinds, unregisters the receivers and clears the cached title and seek bar
     * views so they are looked up again later.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable)
        {
            if (!Radio89329_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }



        if (statusTask != null)
        {
            statusTask.cancel(true);
            statusTask = null;
        }


        if (serviceBound)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingRequested = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }


        trackTitleView = null;
        seekBar = null;


        hideRefreshProgress();

        ActivityTracker.onStop(this);

    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioService1 = audioService;
    }
}
