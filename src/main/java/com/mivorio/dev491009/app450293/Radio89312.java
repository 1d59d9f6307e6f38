/*
 * Shows the radio track list in a ListView with play, pause and stop controls that drive a bound
 * AudioService. onStart binds to the service and registers three broadcast receivers, and onStop
 * undoes both. The playlist is either built directly from resource arrays or loaded and expanded
 * by Radio89312_PlaylistManager, whose broadcasts replace the playlist field through the receiver.
 * Before each play command, that same playlist object is pushed to the service with setPlaylist
 * and refreshPlaylist. Context menu items reach the ringtone and cache services and the track info
 * dialogs, and list position and modes are kept in preferences and the instance state bundle.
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

public class Radio89312
        extends SherlockListActivity
        implements View.OnClickListener
{
    private static boolean sKeepPlaying = true;

    /**
     * Its start is called from pauseProgressTicker while playback is paused, and its stop from
     * startProgressTicker when playback starts or stops.
     */
    ProgressTicker progressTimer;
    /**
     * updatePlaybackUi posts this on the time view one second later while the service is playing.
     */
    Runnable positionUpdater;
    private Radio89312$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio89312$SetRingtoneReceiver setRingtoneReceiver;
    private Radio89312CacheRefreshTask trackInfoTask;
    /**
     * Inflated by onCreateDialog for dialog 2; onPrepareDialog fills it, and onSaveInstanceState
     * reads its scroll offset.
     */
    private View trackInfoView;

    /**
     * The track info values shown by dialog 2; they are saved and restored through the bundle, and
     * a null or empty value hides its whole row.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. Context menu group 6 sets it before showing dialog 3;
     * it is saved in the bundle as GettingTrackInfo, and it is cleared on an asset open failure
     * and in onDestroy.
     */
    AudioItem pendingTrackItem;
    /**
     * The info task started by onPrepareDialog for dialog 3; onDestroy cancels it.
     */
    TrackInfoTask infoTask;
    /**
     * Set when the resource arrays need expansion by the playlist manager. It decides between
     * loading and building in onCreate, and gates the work done in onRestart and onStop.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next updateListAdapter call with a bound service may start track 0 and then
     * clears the flag; onCreate sets it false.
     */
    boolean needsPlaylistSync;

    private static ResourceLookup resourceLookup = new ResourceLookup();
    /**
     * Set true in onRetainNonConfigurationInstance and false in onPause.
     */
    private boolean retainingConfig;

    /**
     * Holds the list's saved scroll state from onRestoreInstanceState until onResume applies it.
     */
    private Parcelable savedListState;
    /**
     * A theme index taken from ActionBarHelper.getThemeId while it is still -1; it is later passed
     * to the action bar theming and title lookups.
     */
    int selectedPosition = -1;

    /**
     * The options menu's refresh item, or null before the menu exists or when the refresh action
     * was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show the refresh spinner that arrived before refreshMenuItem existed;
     * onCreateOptionsMenu honours it. It is saved in the bundle as StartProgressWhenActionReady.
     */
    private boolean progressVisible;

    /**
     * When false, onCreateOptionsMenu removes the refresh item.
     */
    private boolean needsRefreshAction;
    /**
     * True while dialog 2 shows fetched info; when restored true, onCreate loads the playlist with
     * a zero maximum age.
     */
    boolean showingTrackInfo;

    /**
     * Added to every list position before it is used as a playlist index, in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;

    /**
     * onStart reloads this from PodcastPreferences on each start.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * A single Toast is reused by showToast, so a new mode message replaces the previous one
     * instead of queueing behind it.
     */
    private Toast toast = null;

    /**
     * The list's playlist. The receivers read it, PlaylistManagerReceiver replaces it, and the
     * audio service is handed the same object.
     */
    Playlist playlist;
    TrackInfoTask pendingTask;
    AudioService audioService;
    AudioCacheService audioCacheService;
    private Radio89312$AudioServiceReceiver audioServiceReceiver;
    /**
     * Cleared in onStop after unbinding; while it is false, playTrack binds again with its play
     * intent.
     */
    boolean audioBound = false;
    boolean cacheBound;
    /**
     * Set before each bindService call, so onStart does not bind a second time while a bind is
     * pending; onStop resets it along with audioBound.
     */
    private boolean bindRequested = false;
    /**
     * These flags gate both the adding and the handling of context menu groups 1 to 4.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShare = true;

    /**
     * Chooses between setting up the share action provider and removing the share item in
     * onCreateOptionsMenu.
     */
    private boolean hasShareAction = false;

    boolean refreshing = false;

    /**
     * Lets onPrepareDialog queue the error and result runnables, so they run after dialog
     * preparation returns.
     */
    private final Handler mainHandler = new Handler();
    private int lastRotation = -1;

    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    TextView timeCurrentView;
    SeekBar seekBar;

    /**
     * The last text passed to setTrackTitle, kept even when the view is missing. It is saved as
     * StatusText so the title survives recreation, and the receiver compares it with no_track.
     */
    String statusText;
    private TextView trackTitleView;
    private ImageView backgroundView;

    /**
     * The service connections, the ticker and the position updater are created once per instance
     * and each receives this activity.
     */
    public Radio89312()
    {
        super();
        audioConnection = new Radio89312AudioServiceConnection(this);
        cacheConnection = new Radio89312CacheServiceConnection(this);
        progressTimer = new ProgressTicker(new Radio89312BlinkRunnable(this));
        positionUpdater = new Radio89312ProgressUpdater(this);
    }

    /**
     * Example: title Song, artist A, no album and year 1999 give Song (A, 1999), and the URI is
     * appended after a space when the item shows it. With an empty title only the URI is used,
     * whether or not isUriShown is set. A null item gives an empty text, and the result is always
     * the listening_to string formatted with that text.
     */
    private String buildTitleText(AudioItem audioItem)
    {
        // The text is the track title with its artist, album and year
        String trackTitle;
        if (audioItem != null)
        {
            trackTitle = audioItem.getTitle();
        }
        else
        {
            trackTitle = null;
        }
        String trackText = "";
        if (trackTitle != null && trackTitle.length() > 0)
        {
            trackText = trackTitle;
            String artist = audioItem.getArtist();
            String album = audioItem.getAlbum();
            String year = audioItem.getYear();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            // Each present field is joined with a comma, so two missing fields never leave stray
            // separators.
            if (hasArtist || hasAlbum || hasYear)
            {
                trackText += " (";
                if (hasArtist)
                {
                    trackText += artist;
                    if (hasAlbum)
                    {
                        trackText += ", " + album;
                    }
                    if (hasYear)
                    {
                        trackText += ", " + year;
                    }
                }
                else if (hasAlbum)
                {
                    trackText += album;
                    if (hasYear)
                    {
                        trackText += ", " + year;
                    }
                }
                else if (hasYear)
                {
                    trackText += year;
                }
                trackText += ")";
            }
            if (audioItem.isUriShown())
            {
                if (trackText.length() > 0)
                {
                    trackText += " ";
                }
                trackText += audioItem.getUri();
            }
        }
        else if (audioItem != null)
        {
            // We don't have the track's title, so just show the URI for the item
            String fileName = audioItem.getUri();
            if (fileName != null && fileName.length() > 0)
            {
                trackText = audioItem.getUri();
            }
        }
        String intro = getString(R.string.listening_to, trackText);
        return intro;
    }

    /**
     * Before it asks SetRingtoneService to install the item at position, the method checks in
     * order for mounted external storage, a playlist, a valid index, a source that is not a live
     * stream, and phone hardware when the type is a ringtone; each failed check shows a toast. The
     * service's result comes back as a broadcast to Radio89312$SetRingtoneReceiver. ringtoneType
     * must be one of the three RingtoneManager types that getSoundTypeName accepts.
     */
    private void setAsSound(final int position, final int ringtoneType)
    {
        String stateText = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(stateText))
        {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
        else if (playlist != null)
        {
            AudioItem selectedItem = null;
            if (playlist.isValidIndex(position))
            {
                selectedItem = playlist.getItem(position);
            }
            if (selectedItem != null)
            {
                final AudioItem audioItem = selectedItem;
                if (audioItem.getSource().isLiveStream())
                {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                }
                else if (!hasPhoneHardware() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
                else
                {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
                    intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
                    startService(intent);
                }
            }
            else
            {
                // Couldn't retrieve the selected item
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maximumAge in
     * milliseconds; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate and
     * onRestart pass 24 * 60 * 60 * 1000 = 86,400,000, which is one day, and onCreate passes 0
     * while track info is shown or being fetched.
     */
    private void loadPlaylist(final long maximumAge)
    {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89312.PlaylistManager.action.LOAD",
                null, Radio89312.this, Radio89312_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
                "Radio89312_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", maximumAge);
        startService(intent);
    }

    // Updates the list adapter
    void updateListAdapter(final ListView listView)
    {
        if (listView != null)
        {
            // The first call creates the adapter; later calls point it at the current playlist so
            // the same adapter keeps serving the list.
            if (getListAdapter() == null)
            {
                PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89312);
                setListAdapter(listAdapter);
            }
            else
            {
                // Point the existing adapter at the current playlist
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.setPlaylist(playlist);
                }
            }

            // Restore the previous position in the list
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                int listIndex = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, top);
            }

            // Starts track 0 when the service is idle, or when it may auto-play and holds a
            // different playlist; the flag is then cleared so this happens at most once per
            // request.
            if (needsPlaylistSync && playlist != null && audioService != null)
            {
                boolean playListIsCurrent = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() ||
                        (audioService.canAutoPlay() && !playListIsCurrent))
                {
                    playTrack(0);
                }
                needsPlaylistSync = false;
            }
        }
    }

    // Updates the player mode in the playlist
    private void setPlayMode(PlaylistMode newMode, String toastText)
    {
        // The mode goes to both the local playlist and the service's playlist, because they can be
        // different objects.
        if (this.playlist != null)
        {
            this.playlist.setPlaylistMode(newMode);
        }
        Playlist localPlaylist = null;
        if (audioService != null)
        {
            localPlaylist = audioService.getPlaylist();
        }
        if (localPlaylist != null)
        {
            localPlaylist.setPlaylistMode(newMode);
        }
        // Stored as the enum name under PLAYLIST_MODE, which getPlayMode reads back when neither a
        // playlist nor a service is available.
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity",
                MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
        {
            showToast(toastText);
        }
    }

    // Updates the repeat mode in the audio service
    private void setRepeatMode(RepeatMode newRepeatMode, String toastText)
    {
        // The service, the local playlist and the REPEAT_MODE preference each receive the new
        // mode; a null service or playlist is skipped.
        if (audioService != null)
        {
            audioService.setRepeatMode(newRepeatMode);
        }
        if (this.playlist != null)
        {
            this.playlist.setRepeatMode(newRepeatMode);
        }
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity",
                MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", newRepeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
        {
            showToast(toastText);
        }
    }

    // Shows a status message
    private void showToast(final String text)
    {
        // A null or empty text shows nothing; the single Toast is created on first use and its
        // text replaced on later calls.
        if (text != null && text.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(text);
                toast.show();
            }
        }
    }

    // Updates the play and pause buttons to reflect the audio service's play state
    void updatePlayPauseButtons(final boolean playing)
    {
        // The caller's flag counts only when the service is also playing this playlist, so another
        // playlist's playback leaves the play button showing.
        boolean playing2 = false;
        if (playing)
        {
            playing2 = isPlayingThisPlaylist();
        }

        // If the audio is playing this playlist, only the pause button should be visible
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (playing2)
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
            if (playing2)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Returns true if the cache holds a file for the specified URI
    boolean isTrackCached(final String uri)
    {
        // Needs a bound cache service and a non-empty URI; the answer comes from whether a file
        // exists at the cache's local path for that URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    // Plays the track at the specified position
    private void playTrack(final int playPosition)
    {
        // The playlist's current index moves before the service receives the playlist, so the
        // service sees the chosen track.
        if (playlist != null)
        {
            playlist.setCurrentIndex(playPosition);
        }
        // Reads the item through the list adapter, so updateListAdapter must have set an adapter
        // first.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(playPosition);
        if (audioItem != null)
        {
            if (audioService != null)
            {
                // Pushes this playlist to the service and turns auto-play off before sending the
                // play action with TRACK_INDEX.
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, Radio89312.this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", playPosition);
                startService(intent);

                // Look up the track title view again on the next update
                trackTitleView = null;

                // Bind to the service if it isn't bound yet
                if (!audioBound)
                {
                    bindRequested = true;
                    // The play intent doubles as the bind intent; the connection then sets up the
                    // service, and this branch does not update the UI itself.
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else
                {
                    // Otherwise, update the controls right away
                    updatePlaybackUi();
                }
            }
        }
    }

    // Copies the player state from the audio service into the specified playlist
    void syncWithServicePlaylist(final Playlist newPlaylist)
    {
        // With a service playlist that is identical to the current one, only the player state is
        // copied. If it does not match newPlaylist, the method returns without touching the
        // service. Otherwise the service's current track is located in newPlaylist before the
        // state is copied, and finally newPlaylist is pushed to the service, including when the
        // service had no playlist.
        if (audioService != null && newPlaylist != null)
        {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null)
            {
                Playlist.prepareComparison();
                if (!serviceList.isIdenticalTo(playlist))
                {
                    if (!serviceList.matches(newPlaylist))
                    {
                        // The track list is different, so leave the service alone
                        return;
                    }
                    int index = serviceList.getCurrentIndex();
                    // The service's index is trusted only when it points at the item the service
                    // is actually playing; otherwise the item is searched for, first as an item
                    // and then by URI. For example, with index 3 while the playing item sits at 5
                    // in newPlaylist, index 5 is used, and an item that is not found gives -1 and
                    // leaves the index alone.
                    if (index == -1 ||
                            !AudioItem.isSameItem(serviceList.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    // Updates the current track's position
    void setTimeText(final String timeText)
    {
        // The time view is found on first use and cached; onStop does not clear this field, unlike
        // the title view and seek bar.
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
        {
            timeCurrentView.setText(timeText);
        }
    }

    // Returns the proper string for the specified type
    private String getSoundTypeName(final int soundType)
    {
        String soundTypeName;
        switch (soundType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                soundTypeName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return soundTypeName;
    }

    // Updates the title text and saves the state in case we lose and regain the view
    void setTrackTitle(final String statusMsg)
    {
        // The text is stored before the view lookup, so a title set while the view is missing is
        // still saved and restored later.
        statusText = statusMsg;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(statusMsg);
        }
    }

    // Stops the blinking ticker and shows the current time
    void startProgressTicker()
    {
        // Nothing happens until the time view has been looked up, for example by setTimeText, so
        // an early call leaves the ticker running.
        if (progressTimer != null && timeCurrentView != null)
        {
            progressTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    // Starts the task to expand the playlist
    final void expandPlaylist()
    {
        // Builds a playlist with no tracks, holding only a name, modes and owner, and hands it to
        // the manager through setCurrentPlaylist. The EXPAND request then carries the resource
        // array IDs the tracks come from. The result returns as PLAYLIST_EXPANDED or ERROR, and
        // the spinner shown here is hidden by Radio89312$PlaylistManagerReceiver.
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89312.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio89312_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist newPlaylist = builder.setName("Radio89312/radio_playlist_450293_491009_89312")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlayMode()).setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName()).build();
        if (newPlaylist != null)
        {
            Radio89312_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio89312_track_files);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio89312_track_titles);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio89312_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio89312_track_types);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
                    "Radio89312_playlist.json");
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            updateListAdapter(listView);
        }
    }

    // Retrieves the current play mode
    final PlaylistMode getPlayMode()
    {
        // The local starts null, so the lookup below runs on every call: the playlist's mode
        // first, then the service's, then the PLAYLIST_MODE preference with a SEQUENTIAL default.
        // The stored name must be a PlaylistMode constant, because valueOf throws otherwise.
        PlaylistMode playMode = null;
        if (playMode == null)
        {
            if (playlist != null)
            {
                playMode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                playMode = audioService.getPlaylistMode();
            }
            else
            {
                SharedPreferences settings = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity",
                        MODE_PRIVATE);
                playMode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
            }
        }
        return playMode;
    }

    // Saves the list scroll position and the current track to the preferences
    private void savePlaybackState()
    {
        // Records the first visible row and its pixel offset, or 0 when no child is laid out. With
        // a playlist it also records the player state and current index, all in the activity's
        // private preferences, which updateListAdapter reads back.
        ListView listView = getListView();
        int topItem = listView.getFirstVisiblePosition();
        View firstChild = listView.getChildAt(0);
        int top = (firstChild == null) ? 0 : firstChild.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", topItem);
                editor.putInt("listTop", top);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    // Returns true if the audio service is playing this playlist
    final boolean isPlayingThisPlaylist()
    {
        // A missing service or playlist gives false, and otherwise the answer comes from
        // Playlist.matches against the service's playlist.
        boolean result = ((audioService != null) && (playlist != null) &&
                playlist.matches(audioService.getPlaylist()));
        return result;
    }

    // Starts the ticker that blinks the elapsed time while paused
    void pauseProgressTicker()
    {
        if (progressTimer != null)
        {
            progressTimer.start();
        }
    }

    // Determines if the device has telephony and can use a ringtone to notify for a call
    private boolean hasPhoneHardware()
    {
        // A missing TelephonyManager counts as phone hardware, and only PHONE_TYPE_NONE rules it
        // out.
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        boolean canSetRingtone = (manager == null ||
                manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        return canSetRingtone;
    }

    // Creates a share intent for the current track
    private Intent createShareIntent()
    {
        // The share text comes, in order, from the service's current track, where its now-playing
        // text is used unless it equals no_track and the URI is appended when shown, then from the
        // playlist's current item through buildTitleText, and finally from the listening_to string
        // with the action bar title.
        String status = "";
        if (audioService != null && audioService.hasCurrentTrack())
        {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
            {
                status = getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isUriShown())
            {
                String audioTitle = audioItem.getUri();
                if (status.length() > 0)
                {
                    status = status + " ";
                }
                status = status + audioTitle;
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            // See if there's a current track
            AudioItem currentItem = playlist.getCurrentItem();
            status = buildTitleText(currentItem);
        }
        if (status.length() == 0)
        {
            status = getString(R.string.listening_to, ActionBarHelper.getTitle(this, selectedPosition));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, status);
        return intent;
    }

    // Shows the refresh progress indicator by replacing the action with an indeterminate
    // progress indicator.
    private void showRefreshProgress()
    {
        // When the menu exists, the refresh item shows the progress layout and any pending request
        // is consumed; otherwise the request is remembered in progressVisible until
        // onCreateOptionsMenu runs.
        if (refreshMenuItem != null)
        {
            int resId = R.layout.actionbar_indeterminate_progress;
            refreshMenuItem.setActionView(resId);
            // Clear the flag since it's now in progress
            progressVisible = false;
        }
        else
        {
            // Menu isn't ready, so set flag to start it later
            progressVisible = true;
        }
    }

    // Resets the seek bar and the time display
    void resetProgress()
    {
        // The seek bar is looked up again when it is null, because onStop clears the field.
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    // Stops the refresh icon from indicating work in progress
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        // Clearing the flag also drops a request that is still waiting for the menu, so a spinner
        // hidden early does not reappear later.
        progressVisible = false;
    }

    // Update the UI to reflect the latest playback
    final void updatePlaybackUi()
    {
        // Does nothing unless the service is bound and playing this playlist. A position of -1
        // shows 0:00, and while playing the position updater is posted for one second later.
        if (audioService != null)
        {
            // Update the status if the player is playing this playlist's track
            if (isPlayingThisPlaylist())
            {
                if (audioService.hasCurrentTrack())
                {
                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        setTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying() && timeCurrentView != null)
                    {
                        timeCurrentView.postDelayed(positionUpdater, 1000);
                    }
                }
                else
                {
                    setTimeText("0:00");
                }
                // Update the play and pause buttons according to the play state
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Makes this playlist the manager's current one before the SAVE request, because the manager
     * saves its current playlist to the JSON file; the reply is PLAYLIST_SAVED.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89312.PlaylistManager.action.SAVE",
                null, this, Radio89312_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
                "Radio89312_playlist.json");
        Radio89312_PlaylistManager.setCurrentPlaylist(playlist);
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
        // The tracker is told before super, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                // Play sends the playlist's current index, or 0 without a playlist, with player
                // type 3. Pause and stop only send their action, and the screen is updated later
                // by the service's broadcasts.
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, Radio89312.this,
                            audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null)
                    {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, Radio89312.this,
                            audioService.getClass()));
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, Radio89312.this,
                            audioService.getClass()));
                }
            }
            else if (id == R.id.prev)
            {
                // When the service is playing this playlist, prev and next go to the service;
                // otherwise only the local selection moves and the rows are redrawn.
                if (isPlayingThisPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, Radio89312.this,
                            audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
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
            else if (id == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, Radio89312.this,
                            audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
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
            else if (id == R.id.indicator_shuffle_box)
            {
                PlaylistMode newMode = null;
                String toast = null;
                // SEQUENTIAL switches to SHUFFLE, and any other mode switches to SEQUENTIAL.
                if (getPlayMode() == PlaylistMode.SEQUENTIAL)
                {
                    newMode = PlaylistMode.SHUFFLE;
                    toast = getString(R.string.audio_shuffle_is_on);
                }
                else
                {
                    newMode = PlaylistMode.SEQUENTIAL;
                    toast = getString(R.string.audio_shuffle_is_off);
                }
                setPlayMode(newMode, toast);
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Cycles through OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist
                // the cycle starts from OFF, so the result is ONE_TRACK.
                RepeatMode currentMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (currentMode)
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
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled;
        int itemId = item.getItemId();
        // The item ID is the adapter position set in onCreateContextMenu, and the group ID selects
        // the action. Groups that are not handled return super's result at once, while each group
        // that is handled returns true even when its checks stop it from acting.
        if (itemId != -1)
        {
            int id = listOffset + itemId;
            switch (item.getGroupId())
            {
                case 1:
                    if (canSetRingtone)
                    {
                        setAsSound(id, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (canSetNotification)
                    {
                        setAsSound(id, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (canSetAlarm)
                    {
                        setAsSound(id, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    // Share intent
                    if (canShare)
                    {
                        if (playlist != null)
                        {
                            AudioItem audioItem = playlist.getItem(id);
                            if (audioItem != null)
                            {
                                String shareString = buildTitleText(audioItem);
                                if (shareString.length() == 0)
                                {
                                    shareString = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, selectedPosition));
                                }
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareString);
                                startActivity(intent);
                            }
                            else
                            {
                                // Couldn't retrieve the selected item
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                // Remembers the item and shows dialog 3, whose onPrepareDialog starts the info
                // task.
                case 6:
                    if (playlist != null)
                        {
                            AudioItem itemView = playlist.getItem(id);
                            if (itemView != null)
                            {
                                itemView.getSource().isLiveStream();
                                pendingTrackItem = itemView;
                                showDialog(3);
                            }
                        }
                    break;

                // Groups 11 and 12 both download a cacheable item that is not a live stream. They
                // differ only in the autoplay value, true for 11 and false for 12, which goes
                // either to the bound service's startDownload or in a DOWNLOAD intent when the
                // service is not bound.
                case 11:
                    if (playlist != null)
                    {
                        AudioItem itemView = playlist.getItem(id);
                        if (itemView != null)
                        {
                            if (itemView.isCacheable())
                            {
                                if (itemView.getSource().isLiveStream())
                                {
                                    // The item is streaming so don't allow it to be cached
                                }
                                else
                                {
                                    // The cache service has been bound.
                                    if (audioCacheService != null)
                                    {
                                        audioCacheService.startDownload(itemView.getUri(), false, true);
                                    }
                                    else
                                    {
                                        // The cache service is not bound, so start it and download in the background
                                        Intent cacheIntent =
                                            new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null,
                                                    getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI",
                                                itemView.getUri());
                                        cacheIntent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
                                        startService(cacheIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem itemView = playlist.getItem(id);
                        if (itemView != null) {
                            if (itemView.isCacheable()) {
                                if (itemView.getSource().isLiveStream()) {
                                    // The item is streaming so don't allow it to be cached
                                } else {
                                    // The cache service has been bound.
                                    if (audioCacheService != null) {
                                        audioCacheService.startDownload(
                                                itemView.getUri(), false, false);
                                    } else {
                                        // The cache service is not bound, so start it and download
                                        // in the background
                                        Intent cacheIntent = new Intent(
                                                "com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra(
                                                "com.mivorio.dev491009.app450293.extra.FROM_URI", itemView.getUri());
                                        cacheIntent.putExtra(
                                                "com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
                                        startService(cacheIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // A cancel needs the bound cache service; when it is not bound nothing is sent.
                case 13:
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem itemView = playlist.getItem(id);
                            if (itemView != null) {
                                audioCacheService.cancelDownload(itemView.getUri());
                            }
                        }
                    }
                    break;
                case 14:
                        playTrack(id);
                        break;
                case 15:
                        playTrack(id);
                        break;
                // Pause and stop are sent only for the row that is the current track of the
                // playlist the service holds.
                case 16:
                        if ((audioService != null) && (playlist != null) &&
                                (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)))
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent playIntent = new Intent(audioService.getPauseAction(), null,
                                    Radio89312.this, audioService.getClass());
                            startService(playIntent);
                        }
                        break;
                case 17:
                        if ((audioService != null) && (playlist != null) &&
                                (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id)))
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                    Radio89312.this, audioService.getClass());
                            startService(stopIntent);
                        }
                        break;
                // When the row is the service's current track, the service's position is reset
                // too; in both cases the cached progress is zeroed when the cache service is
                // bound, and the rows are redrawn so the row's progress updates.
                case 18:
                        if ((audioService != null) && (playlist != null))
                        {
                            boolean updateAdapter = false;
                            // Clear the track's play position
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
                            {
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);
                                audioService.resetPosition();
                                // Update the cached position if there is a cache entry
                                if (audioCacheService != null)
                                {
                                    audioCacheService.setProgress(playlist.getItemUri(id), 0);
                                }
                                updateAdapter = true;
                            }
                            else if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getItemUri(id), 0);
                                updateAdapter = true;
                            }
                            if (updateAdapter)
                            {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null)
                                {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                // A delete goes to the bound cache service, or through a DELETE intent that starts
                // it.
                case 19:
                        if (playlist != null)
                        {
                            AudioItem itemView = playlist.getItem(id);
                            if (itemView != null)
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.deleteFile(itemView.getUri());
                                }
                                else
                                {
                                    Intent cacheIntent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI",
                                            itemView.getUri());
                                    startService(cacheIntent);
                                }
                            }
                        }
                        break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int layoutId = R.layout.audio_list;
        setContentView(layoutId);

        View playBar = null;
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            // With the inflated ID set to -1, the inflated controls keep their own layout ID, so
            // findViewById finds the play, pause and stop buttons inside them.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            playBar = stub.inflate();
            if (playBar == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitle = (TextView) playBar.findViewById(R.id.track_title);
                if (trackTitle != null)
                {
                    // A color string that parseColor rejects leaves the default text color.
                    try
                    {
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException iae)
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

        if (selectedPosition == -1)
        {
            selectedPosition = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, false, resourceLookup.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, selectedPosition);
        }

        ListView listView = getListView();
        // Needed for the long-press menu; onCreateContextMenu casts its info as an
        // AdapterContextMenuInfo from this list.
        registerForContextMenu(listView);
        View background = findViewById(R.id.background_frosting);
        if (background != null)
        {
            background.setBackgroundColor(0x7f333333);
        }

        boolean restoringTrackInfo = false;
        // Restores the values onSaveInstanceState wrote under the same keys; a pending info item
        // or a shown dialog marks the track info as being restored.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null || showingTrackInfo)
            {
                restoringTrackInfo = true;
            }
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
            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsPlaylistSync = false;
        // When the manager is not busy, an expandable playlist is loaded from its JSON file and
        // any other playlist is built straight from the resource arrays and bound now. When it is
        // busy, the pending broadcast delivers the playlist, so only the refresh flags and the
        // spinner are set here.
        boolean expandingOrLoading = Radio89312_PlaylistManager.isLoadingOrExpanding(this);
        if (!expandingOrLoading)
        {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Radio89312_track_types, R.array.Radio89312_track_files);
            if (playlistExpandable)
            {
                needsRefreshAction = true;
                long maxStaleTime = 24 * 60 * 60 * 1000;
                if (showingTrackInfo || restoringTrackInfo)
                {
                    // Use a zero maximum age while track info is shown or being fetched
                    maxStaleTime = 0;
                }
                loadPlaylist(maxStaleTime);
            }
            else
            {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder.setName("Radio89312/radio_playlist_450293_491009_89312")
                    .setTracks(this, R.array.Radio89312_track_files, R.array.Radio89312_track_titles,
                        R.array.Radio89312_track_descriptions, R.array.Radio89312_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlayMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                updateListAdapter(listView);
            }
        }
        else
        {
            // After recreation, the bundle already restored playlistExpandable and
            // needsRefreshAction.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio89312_track_types, R.array.Radio89312_track_files);
                needsRefreshAction = playlistExpandable;
            }
            if (Radio89312_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ActivityInitializer.initialize(this);

        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null)
        {
            lastRotation = d.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The item ID of each entry is the raw adapter position, and onContextItemSelected adds
        // listOffset again to reach the playlist index.
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = adapterInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null)
            {
                String title = audioItem.getTitle();
                menu.setHeaderTitle(title);
                menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs phone hardware, matching the check in setAsSound.
            if (canSetRingtone && hasPhoneHardware())
            {
                menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (canSetNotification)
            {
                menu.add(2, adapterInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (canSetAlarm)
            {
                menu.add(3, adapterInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (canShare)
            {
                menu.add(4, adapterInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Dialog 0 comes from DialogFactory, dialog 2 shows track info and dialog 3 shows progress
        // while info is fetched; onPrepareDialog fills dialogs 2 and 3 each time they are shown.
        Dialog dialog;
        switch (id)
        {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
                        .setOnCancelListener(new ResetFlagOnCancelListener(this)).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        int menuId = R.menu.radio_list_options_menu;
        inflater.inflate(menuId, menu);

        // Without a share action the share item is removed, so the options menu never shows it.
        if (hasShareAction)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.a("share_history.xml");
                Intent intent = createShareIntent();
                provider.a(intent);
            }
        }
        else
        {
            int shareId = R.id.share;
            menu.removeItem(shareId);
        }

        menuId = R.menu.default_options_menu;
        inflater.inflate(menuId, menu);

        // Keeps the refresh item and applies any spinner request made before the menu existed;
        // otherwise the item is removed and the field cleared, so showRefreshProgress keeps
        // deferring.
        if (needsRefreshAction)
        {
            int refreshId = R.id.refresh;
            refreshMenuItem = menu.findItem(refreshId);
            if (progressVisible)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            int refreshId = R.id.refresh;
            menu.removeItem(refreshId);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService localAudioService = audioService;
        // The info task is cancelled and its pending item dropped, so no fetch finishes against a
        // destroyed activity; the background images are cleared as well.
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (backgroundView != null)
        {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View clickedView, int position, long id)
    {
        // Clicks are offset the same way as context menu positions; a negative result is ignored.
        int adjustedPosition = listOffset + position;
        if (adjustedPosition >= 0)
        {
            playTrack(adjustedPosition);
        }

        super.onListItemClick(listView, clickedView, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            case R.id.stop:
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, Radio89312.this,
                            audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            // The shuffle items leave handled false, so after changing the mode they are also
            // passed to ActionBarHelper and super.
            case R.id.shuffle_mode_on:
                setPlayMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlayMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            // With or without a playlist, this item shows the no_current_track toast.
            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService localAudioService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        // Items not handled here go to ActionBarHelper first and then to super.
        if (!handled)
        {
            if (ActionBarHelper.handleOptionsItem(this, item))
            {
                return true;
            }
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saves the scroll position and playback state on every pause, so updateListAdapter can
        // restore them later.
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id)
        {
            case 2:
                // Each info field shows its heading, divider and text only when it is non-empty
                // and hides all three otherwise; a missing title shows track_has_no_title instead.
                if (showingTrackInfo && trackInfoView != null)
                {
                    // Update the info's
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null)
                    {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        {
                            textView.setText(trackInfoTitle);
                        }
                        else
                        {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            // Restore the scroll position once the layout is done
                            ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                // The scroll is posted so it runs after the dialog lays out the
                                // new text; an earlier scroll would be limited by the old content
                                // height.
                                scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                            }
                        }
                    }
                    else
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
                // This runs each time dialog 3 is shown. Live streams use RemoteInfoTask,
                // non-asset items use StreamLoadTask and assets use AssetInfoTask, and each task
                // is stored in infoTask so it can be cancelled.
                AudioItem fetchingItem = pendingTrackItem;
                if (fetchingItem != null)
                {
                    AudioSource uriScheme = fetchingItem.getSource();
                    if (uriScheme.isLiveStream())
                    {
                        pendingTrackItem = fetchingItem;
                        Radio89312StreamInfoCallback infoCallback = new Radio89312StreamInfoCallback(this, fetchingItem);
                        RemoteInfoTask infoTask = new RemoteInfoTask(infoCallback);
                        this.infoTask = infoTask;
                        infoTask.execute(fetchingItem.getUri());
                    }
                    else
                    {
                        pendingTrackItem = fetchingItem;
                        Radio89312TrackInfoListener taskCallback = new Radio89312TrackInfoListener(this, fetchingItem);
                        if (!fetchingItem.isAsset())
                        {
                            StreamLoadTask streamTask = new StreamLoadTask(taskCallback);
                            infoTask = streamTask;
                            streamTask.execute(fetchingItem.getUri());
                        }
                        else
                        {
                            AssetInfoTask assetTask = new AssetInfoTask(taskCallback);
                            this.infoTask = assetTask;
                            try
                            {
                                String audioFilename = fetchingItem.getUri();
                                // A non-empty playlist folder is prefixed to the asset name;
                                // folder radio and uri a.mp3 give radio/a.mp3.
                                String audioFolder = (playlist != null) ? playlist.getFolder() : null;
                                if (audioFolder != null && !"".equals(audioFolder))
                                {
                                    audioFilename = audioFolder + "/" + audioFilename;
                                }
                                assetTask.execute(getAssets().openFd(audioFilename));
                            }
                            catch (IOException ioe)
                            {
                                // When the asset cannot be opened, the task and pending item are
                                // cleared, and ApplyTrackInfoRunnable is posted with the item.
                                ioe.printStackTrace();
                                this.infoTask = null;
                                pendingTrackItem = null;
                                if (mainHandler != null)
                                {
                                    mainHandler.post(new ApplyTrackInfoRunnable(this, fetchingItem));
                                }
                            }
                        }
                    }
                }
                else
                {
                    // With no pending item, as when the dialog is shown again after the item was
                    // cleared, an error runnable is posted instead.
                    if (mainHandler != null)
                    {
                        mainHandler.post(new ShowTrackInfoErrorRunnable(this));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists are refreshed here: an EXPANDED status expands again, SAVED
        // reloads with a one-day maximum age, and any other status leaves the playlist alone.
        if (playlistExpandable)
        {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio89312_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                long maxStale = 24 * 60 * 60 * 1000;
                loadPlaylist(maxStale);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it and then cleared, so later resumes do not jump back to
        // this position.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (savedListState != null)
        {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // The flag marks that the activity is being recreated; onPause resets it.
        retainingConfig = true;
        Object retainedState = super.onRetainNonConfigurationInstance();
        return retainedState;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        ListView listView = getListView();
        savedListState = listView.onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (pendingTrackItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read only while info is shown, and otherwise the last
        // recorded value is saved.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, selectedPosition);
        playerType = PodcastPreferences.getPlayMode(this);
        // Binding happens only once until onStop unbinds; the START intent creates the service if
        // needed and sends player type 3.
        if (!audioBound && !bindRequested)
        {
            // Bind to the audio service, starting it if needed
            bindRequested = true;
            Intent audioIntent =
                new Intent("com.mivorio.dev491009.app450293.audio.action.START", null, Radio89312.this,
                        AudioService.class);
            audioIntent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null, and onStop unregisters it and
        // nulls the field, so registrations are balanced across start and stop.
        if (audioServiceReceiver == null)
        {
            IntentFilter stateFilter = new IntentFilter("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
            stateFilter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateFilter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
            stateFilter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
            stateFilter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
            stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio89312$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                this.registerReceiver(audioServiceReceiver, stateFilter);
            }
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter ringtoneFilter =
                new IntentFilter("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio89312$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                this.registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter playlistFilter =
                new IntentFilter("com.mivorio.dev491009.app450293.Radio89312.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev491009.app450293.Radio89312.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev491009.app450293.Radio89312.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev491009.app450293.Radio89312.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev491009.app450293.Radio89312.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio89312$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                this.registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }
        // Refreshes the controls from the service, if a connection is already available.
        updatePlaybackUi();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistExpandable)
        {
            if (!Radio89312_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // Unbinding resets both flags, so the next onStart binds again.
        if (audioBound)
        {
            unbindService(audioConnection);
            audioBound = false;
            bindRequested = false;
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
        // The cached title view and seek bar are dropped so they are looked up again after
        // restart, and hideRefreshProgress drops any spinner request that is still pending.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() 
    {
        AudioService localAudioService = audioService;
    }
}
