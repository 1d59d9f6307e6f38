/*
 * Runs a radio playlist screen: it shows the station's tracks in a list, binds to AudioService for
 * playback, and sends intents to the cache, playlist manager and ringtone services. When the track
 * resources are expandable, onCreate asks the playlist manager for a saved JSON playlist, and
 * PlaylistManagerReceiver installs whatever comes back and syncs it with the service; otherwise
 * the playlist is built from string-array resources at once. AudioServiceReceiver turns playback
 * broadcasts into title, time, seek bar and play/pause updates, but only while the service plays
 * this activity's playlist. Receivers and helper listeners share the activity's package-visible
 * fields. onStart binds and registers, and onStop undoes both.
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
import android.widget.ListAdapter;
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
 * Acts as its own click listener. The play, pause and stop buttons wired in onCreate route through
 * onClick, which also handles the prev, next, shuffle-indicator and repeat-indicator ids by
 * comparing view ids.
 */
public class Radio89310 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabled = true;

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     * GET_TRACK_INFO_DIALOG is a spinner shown while a task loads metadata. SHOW_TRACK_INFO_DIALOG
     * renders the trackInfo fields.
     */
    private static final int COMPATIBILITY_DIALOG = 0;
    private static final int SHOW_TRACK_INFO_DIALOG = 2;
    private static final int GET_TRACK_INFO_DIALOG = 3;

    // Context menu group ids
    private static final int CTX_RINGTONE = 1;
    /**
     * Each context menu item carries one of these values as its group and the row's list position
     * as its item id. onContextItemSelected switches on the group and adds listOffset to the id to
     * get the playlist index.
     */
    private static final int CTX_NOTIFICATION_ALERT = 2;
    private static final int CTX_ALARM_ALERT = 3;
    private static final int CTX_SHARE = 4;
    private static final int CTX_GET_TRACK_INFO = 6;
    /**
     * The CTX_INFO_* groups act on a single row's cache download or playback. Enqueue and download
     * both start a download and differ only in the autoplay flag they pass.
     */
    private static final int CTX_INFO_ENQUEUE = 11;
    private static final int CTX_INFO_DOWNLOAD = 12;
    private static final int CTX_INFO_STOP = 13;
    private static final int CTX_INFO_PLAY = 14;
    private static final int CTX_INFO_PLAY_RETURN = 15;
    private static final int CTX_INFO_PAUSE = 16;
    private static final int CTX_INFO_STOP_PLAY = 17;
    private static final int CTX_INFO_SET_PROGRESS = 18;
    private static final int CTX_INFO_DELETE = 19;

    /**
     * Shared by all instances. onCreate uses it to look up the action bar icon resource by its
     * name.
     */
    private static ResourceLookup resources = new ResourceLookup();
    /**
     * Theme id for the action bar. It is -1 until onCreate resolves it, and onStart and the
     * share-text fallbacks then reuse it.
     */
    int actionBarStyle = -1;
    /**
     * Re-read from preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Inflated content of the track info dialog, kept so onPrepareDialog and onSaveInstanceState
     * can find its child views. It is null until that dialog is first created.
     */
    private View trackInfoView;
    /**
     * A single Toast is reused, so a quick series of mode changes replaces the shown text instead
     * of queuing several toasts.
     */
    private Toast toast = null;
    /**
     * Package-visible so the playback connection can reach it. onStop unbinds only when it is
     * true, then clears it together with serviceConnecting.
     */
    boolean serviceBound = false;
    /**
     * True while a bind request is in flight. onStart and playTrack check it so that a second bind
     * is not issued before the first one connects.
     */
    private boolean serviceConnecting = false;
    /**
     * These three flags gate both the ringtone, notification and alarm entries in the context menu
     * and the matching cases in onContextItemSelected.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    // Share
    private boolean canShare = true;
    /**
     * When true, onCreateOptionsMenu keeps the share action and hands its provider the current
     * share intent. When false, the share item is removed from the menu.
     */
    private boolean showShareAction = false;
    boolean redrawList = false;
    /**
     * Created on the thread that creates the activity. onPrepareDialog posts its track-info error
     * and updater runnables to it so they run later on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation read at the end of onCreate, or -1 if no display was available.
     */
    private int lastRotation = -1;

    // Connection to the audio service
    private ServiceConnection playbackConnection = new PlaybackServiceConnection(
            this);
    // Connection to the Audio Cache Service.
    private ServiceConnection cacheConnection = new Radio89310CacheServiceConnection(
            this);
    // Blink the progress text view.
    ProgressTicker progressTicker =
            new ProgressTicker(new ProgressBlinkRunnable(this));

    // Updater used to progress the position seekbar.
    Runnable progressUpdater = new PlaybackProgressUpdater(this);

    /**
     * The playlist behind the list. It is replaced wholesale when the playlist manager broadcasts
     * a loaded or expanded playlist, and stays null until then whenever the resources are
     * expandable.
     */
    Playlist playlist;
    TrackInfoTask pendingAction;

    // Track info dialog state
    boolean showingTrackInfo;
    /**
     * Scroll offset of the track info dialog. onSaveInstanceState stores it and onCreate reads it
     * back, defaulting to 0.
     */
    int trackInfoScrollY;
    /**
     * Metadata strings shown by onPrepareDialog. A null or empty value hides that field's heading,
     * divider line and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. A non-null value means a fetch is pending, so
     * onSaveInstanceState stores it and onCreate treats it as pending work.
     */
    AudioItem trackInfoItem;
    /**
     * Handle on the running metadata task, cancelled in onDestroy.
     */
    TrackInfoTask trackInfoTask;

    boolean cacheServiceBound;

    /**
     * Builds the listening_to text for an item. A title plus any of artist, album and year becomes
     * "title (parts)" listing only the parts that are present; for example, title Song, no artist,
     * album A and year 1999 give "Song (A, 1999)". If the item shows its URI, the URI is appended
     * after a space. With no title, the URI alone is used. A null item or a null URI leaves an
     * empty argument.
     */
    private String getNowPlayingText(AudioItem currentTrack) {
        String currentTitle = "";
        if (null != currentTrack) {
            currentTitle = currentTrack.getTitle();
            if ((currentTitle != null)
                    && (currentTitle.length() > 0)) {
                String currentSubtitle = currentTrack.getArtist();
                String currentAlbum = currentTrack.getAlbum();
                String currentYear = currentTrack.getYear();
                boolean hasSubtitle = (currentSubtitle != null)
                        && (currentSubtitle.length() > 0);
                boolean hasAlbum = (currentAlbum != null)
                        && (currentAlbum.length() > 0);
                boolean hasYear = (currentYear != null)
                        && (currentYear.length() > 0);

                if (hasSubtitle || hasAlbum || hasYear) {
                    String albumMetadata = currentTitle + " (";

                    // "title (artist", "title (artist, album", "title (album",
                    // "title (album, year", and so on.
                    if (hasSubtitle) {
                        albumMetadata += currentSubtitle;
                        if (hasAlbum) {
                            albumMetadata += ", " + currentAlbum;
                        }
                        if (hasYear) {
                            albumMetadata += ", " + currentYear;
                        }
                    } else if (hasAlbum) {
                        albumMetadata += currentAlbum;
                        if (hasYear) {
                            albumMetadata += ", " + currentYear;
                        }
                    } else if (hasYear) {
                        albumMetadata += currentYear;
                    }

                    currentTitle = albumMetadata + ")";
                }
                // The URI is appended after the parenthesised metadata, not instead of it.
                if (currentTrack.isUriShown()) {
                    if (currentTitle.length() > 0) {
                        currentTitle += " ";
                    }
                    currentTitle += currentTrack.getUri();
                }
            } else {
                // Without a title, show the URI.
                currentTitle = currentTrack.getUri();
                // A null or empty URI becomes an empty string, so the format argument is never
                // null.
                if (null == currentTitle || currentTitle.length() <= 0) {
                    currentTitle = "";
                } else {
                    currentTitle = currentTrack.getUri();
                }
            }
        }

        // The assembled text fills the single argument of the listening_to resource string.
        return getString(R.string.listening_to, currentTitle);
    }

    /**
     * Hands a track to SetRingtoneService as a ringtone, notification or alarm sound. Checks run
     * in this order: external storage mounted, a playlist present, a valid index, the item not a
     * live stream, and phone service for ringtones. The first check that fails shows a long toast
     * and stops.
     */
    private void setAsSound(int trackIndex, int soundType) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED. Every other storage state,
        // including mounted read-only, is refused.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (null != playlist) {
                AudioItem toRingtone = null;
                if (playlist
                        .isValidIndex(trackIndex)) {
                    toRingtone = (playlist
                            .getItem(trackIndex));
                }
                if (null != toRingtone) {
                    // Live streams are refused with a message naming the sound type through
                    // getSoundTypeName.
                    if (toRingtone.getSource().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Only ringtones need a phone radio; notification and alarm sounds pass
                        // this check on devices without one.
                        if (!hasPhoneService()
                                && (soundType == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(
                                    this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The service receives the item itself, the playlist folder and the
                            // RingtoneManager type. Its RINGTONE_SET and ERROR broadcasts match
                            // the filter that onStart registers for SetRingtoneReceiver.
                            Intent ringtoneIntent = new Intent(this,
                                    SetRingtoneService.class);
                            ringtoneIntent
                                    .putExtra(
                                            "com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM",
                                            toRingtone);
                            ringtoneIntent.putExtra(
                                    "com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER",
                                    playlist
                                            .getFolder());
                            ringtoneIntent.putExtra(
                                    "com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE",
                                    soundType);
                            startService(ringtoneIntent);
                        }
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
            Toast.makeText(
                    this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Cancelled and cleared in onStop if it is set.
     */
    private Radio89310CacheRefreshTask
    refreshTask;
    /**
     * True when the playlist comes from track resources through the playlist manager. It decides
     * whether onStop saves the playlist and whether onRestart reloads it, and it is kept across
     * recreation.
     */
    private boolean
    playlistExpandable;

    /**
     * Set when the activity is retained for a configuration change. onPause clears it again.
     */
    private boolean retainingConfig;
    /**
     * Remembers that the refresh spinner should show once onCreateOptionsMenu provides
     * refreshMenuItem. It is kept across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item. It is set whenever the playlist comes from
     * expandable resources.
     */
    private boolean needRefreshAction;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. It is passed as the max-age extra when asking for the
     * saved playlist.
     */
    private static final long ONE_DAY = 86400000L /* milliseconds */;

    /**
     * Added to list positions to turn them into playlist indexes. While it is 0, row 3 is playlist
     * index 3.
     */
    private int listOffset;

    /**
     * List scroll state carried from onRestoreInstanceState to onResume, and cleared once applied.
     */
    private Parcelable
    listState;
    /**
     * When true, the next updateList may start track 0. onCreate always clears it.
     */
    boolean restoreSelection;

    /**
     * Null until the playback service connects and again after onDestroy, so callers check it
     * before each use.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    /**
     * Each receiver is created and registered in onStart, then unregistered and nulled in onStop.
     * The null checks in onStart prevent a second registration.
     */
    private AudioServiceReceiver
    audioServiceReceiver;
    private SetRingtoneReceiver
    setRingtoneReceiver;
    private PlaylistManagerReceiver
    playlistManagerReceiver;

    /**
     * Sends the LOAD action for the saved JSON playlist with maxAgeMillis as the max-age extra.
     * The reply arrives as PLAYLIST_LOADED, which installs the playlist, or as
     * PLAYLIST_NOT_LOADED, which makes the receiver expand the playlist from resources instead.
     */
    private void requestPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
                "com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.action.LOAD",
                null, this, Radio89310_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
                "Radio89310_playlist.json");
        intent.putExtra(
                "com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);

        startService(intent);
    }

    /**
     * Points the list at the current playlist. The adapter is created on first use; later calls
     * swap its playlist. It then restores the first visible row and its offset written by
     * savePreferences. If restoreSelection is set and the service is idle, or paused on another
     * playlist, it starts track 0.
     */
    void updateList(ListView listView) {
        if (null != listView) {
            if (null == getListAdapter()) {
                setListAdapter(new PlaylistAdapter(
                        this, playlist,
                        R.layout.audio_list_row_radio89310));
            } else {
                PlaylistAdapter adapter =
                        (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // getPreferences(0) is this activity's private preference file. Defaults of 0 put the
            // list at the top on first run.
            SharedPreferences settings = getPreferences(0);
            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top);
            }

            if (restoreSelection
                    && (playlist != null)
                    && (audioService != null)) {
                boolean samePlaylist =
                        (playlist
                                .matches(audioService
                                        .getPlaylist()));
                // A service that is playing, or paused on this same playlist, is left alone.
                if (audioService.isIdle()
                        || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
                // Cleared so the automatic start happens at most once per request.
                restoreSelection = false;
            }
        }
    }

    /**
     * Applies the mode to both the local and the service playlist so they agree even when they are
     * different objects. It then stores the mode by enum name under PLAYLIST_MODE and toasts the
     * message if one is given.
     */
    private void setPlaylistMode(PlaylistMode newMode, String message) {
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
        // Uses a shared preference file named from the package plus AudioActivity, not this
        // activity's own getPreferences file.
        SharedPreferences settings =
                getSharedPreferences(
                        "com.mivorio.dev491009.app450293."
                                + "AudioActivity", 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(
                        "PLAYLIST_MODE",
                        newMode.name());
                // commit writes synchronously and returns only after the write has finished.
                editor.commit();
            }
        }
        if ((message != null)
                && (message.length() > 0)) {
            showMessage(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode, for the repeat mode stored under REPEAT_MODE. The
     * options-menu handlers pass a null message, so no toast appears.
     */
    private void setRepeatMode(RepeatMode newMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        SharedPreferences settings =
                getSharedPreferences(
                        "com.mivorio.dev491009.app450293."
                                + "AudioActivity", 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(
                        "REPEAT_MODE",
                        newMode.name());
                editor.commit();
            }
        }

        if ((message != null)
                && (message.length() > 0)) {
            showMessage(message);
        }
    }

    /**
     * Creates the toast lazily with empty text and then rewrites it, so a message arriving while
     * another is visible replaces it. Null or empty messages are ignored.
     */
    private void showMessage(String msg) {
        if ((msg != null)
                && (msg.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Pause is visible and play hidden only when playing is true and the service is on this
     * playlist. Every other case shows play and hides pause; for example, a service playing
     * another playlist leaves play visible here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isServicePlaylist = false;
        if (playing && isServicePlayingPlaylist()) {
            isServicePlaylist = true;
        }

        // Buttons are looked up lazily and cached. onStop does not clear these two, unlike
        // trackTitleView and seekBar.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isServicePlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isServicePlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a connected cache service, a non-empty URI and an existing file at the cache
     * service's local path for that URI. The file system is not touched unless the first three
     * checks pass.
     */
    boolean isFileCached(String uri) {
        return (audioCacheService != null)
                && (uri != null)
                && (uri.length() > 0)
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Makes whichTrack current locally, hands the playlist to the service, and sends the play
     * action with the track index. If not yet bound, it binds with the same intent; if bound, it
     * refreshes the screen at once. Nothing is sent while the service is not connected.
     */
    private void playTrack(int whichTrack) {
        if (playlist != null) {
            playlist.setCurrentIndex(whichTrack);
        }
        // Requires the list adapter to be set and whichTrack to lie within it.
        ListAdapter adapter = getListAdapter();
        AudioItem item = (AudioItem) adapter
                .getItem(whichTrack);

        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                // Autoplay is turned off before the explicit play request is sent.
                audioService.setAutoPlay(false);
                Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null, this, audioService.getClass());
                intent.putExtra(
                        "com.mivorio.dev491009.app450293.extra.TRACK_INDEX",
                        whichTrack);
                startService(intent);

                // Clearing the cached title view makes updatePlaybackState look it up again and
                // rewrite the title from the service.
                trackTitleView = null;
                if (!serviceBound) {
                    // Marks the bind as in flight so onStart does not issue a second bind.
                    serviceConnecting = true;
                    bindService(intent, playbackConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackState();
                }
            }
        }
    }

    // Copies the service's current track and state into the new playlist,
    // then hands the playlist to the service.
    private void syncPlaylistWithService(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Called before the isIdenticalTo and matches comparisons below.
                Playlist.prepareComparison();

                // If the service already holds this exact playlist, only the player state is
                // copied. Otherwise, a service playlist that does not match the new one ends the
                // sync at once, and the service keeps what it has.
                if (!servicePlaylist.isIdenticalTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only if it still points at the service's current
                    // item. Otherwise that item is searched for in the new playlist, first with
                    // indexOf and then by URI; for example, a track at index 2 that moved to index
                    // 3 is found at 3.
                    int newCurrentIndex = servicePlaylist.getCurrentIndex();
                    if (newCurrentIndex == -1
                            || !AudioItem.isSameItem(
                                    servicePlaylist.getItem(newCurrentIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            newCurrentIndex = newPlaylist.indexOf(item);
                            if (newCurrentIndex == -1) {
                                newCurrentIndex = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            newCurrentIndex = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(newCurrentIndex)) {
                        newPlaylist.setCurrentIndex(newCurrentIndex);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service had no playlist, so a service without one receives the
            // new playlist.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Notifies ActivityTracker before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches on view id. Play always hands this playlist to the service first, so pressing
     * play takes over from any other playlist. Prev and next go to the service only when it plays
     * this playlist; otherwise they just move the local current index and redraw the rows.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent intent = new Intent(
                            audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    // Plays from the playlist's current index, or from 0 when there is no
                    // playlist.
                    intent.putExtra(
                            "com.mivorio.dev491009.app450293.extra.TRACK_INDEX",
                            (playlist != null) ? playlist
                                    .getCurrentIndex() : 0);
                    // Uses the same player type value that onStart sends when binding.
                    intent.putExtra(
                            "com.mivorio.dev491009.app450293.extra.PLAYER_TYPE",
                            3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    // Pause and stop act on whatever the service is playing, without checking that
                    // it is this playlist.
                    startService(new Intent(audioService
                            .getPauseAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService
                            .getStopAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(
                            audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
                } else {
                    // With the service on another playlist or idle, moving only changes which row
                    // is marked current; nothing starts playing.
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter theAdapter =
                                (BaseAdapter) getListAdapter();
                        if (null != theAdapter) {
                            theAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(
                            audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter theAdapter =
                                (BaseAdapter) getListAdapter();
                        if (null != theAdapter) {
                            theAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggle shuffle mode
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    // Only SEQUENTIAL switches to SHUFFLE. SHUFFLE, or any other mode, switches
                    // back to SEQUENTIAL.
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With no playlist the
                // cycle starts from OFF, so the first press selects ONE_TRACK.
                RepeatMode playlistRepeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (playlistRepeatMode) {
                    case OFF:
                        setRepeatMode(
                                RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(
                                RepeatMode.ALL_TRACKS,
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
    }

    /**
     * Last text written by setTrackTitle. It is kept across recreation and compared with the
     * no_track string when deciding whether to blank the title.
     */
    String statusText;
    TextView timeCurrent;

    /**
     * Looks up the time view lazily and ignores the call if the layout has none.
     */
    void setTimeText(String timeText) {
        if (null == timeCurrent) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (null != timeCurrent) {
            timeCurrent.setText(timeText);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException, so callers must pass only the three constants.
     */
    private String getSoundTypeName(int soundType) {
        String typeName = "";
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return typeName;
    }

    private TextView trackTitleView;

    /**
     * Records the text in statusText even when the view cannot be found, so it still survives
     * onSaveInstanceState.
     */
    private void setTrackTitle(String titleText) {
        statusText = titleText;

        if (null == trackTitleView) {
            trackTitleView =
                    (TextView) findViewById(R.id.track_title);
        }
        if (null != trackTitleView) {
            trackTitleView.setText(titleText);
        }
    }

    // Asks the playlist manager to build the playlist from the track resources.
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.action.EXPAND", null,
                getApplicationContext(),
                Radio89310_PlaylistManager.class);

        // A new playlist, with the current playlist mode and repeat OFF, is registered as the
        // manager's current playlist before the intent goes out. The intent then names the four
        // resource arrays and asks for a save after expanding.
        Playlist newPlaylist =
                new PlaylistBuilder(this).setName("Radio89310/radio_playlist_450293_491009_89310")
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
        // If the builder returns null, the user is told and the list is redrawn with the existing
        // playlist.
        if (newPlaylist != null) {
            Radio89310_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra(
                    "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio89310_track_files);
            intent.putExtra(
                    "com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio89310_track_titles);
            intent.putExtra(
                    "com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio89310_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio89310_track_types);
            intent.putExtra(
                    "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
                    "Radio89310_playlist.json");
            intent.putExtra(
                    "com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            // The spinner stays until a PLAYLIST_EXPANDED broadcast, or an ERROR broadcast with
            // ERROR_EXPANDING, calls hideRefreshing.
            showRefreshing();
        } else {
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Prefers the local playlist's mode, then the service's mode, and falls back to SEQUENTIAL
     * when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (null == mode) {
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
     * Stores the first visible row and its pixel offset, which updateList feeds to
     * setSelectionFromTop, plus the player state name and current index. For example, row 5
     * scrolled 30 px past the top saves index 5 and top -30.
     */
    private void savePreferences() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences settings = getPreferences(0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist
                            .getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when the service is connected and its playlist matches this one.
     * AudioServiceReceiver ignores every broadcast while this is false.
     */
    final boolean isServicePlayingPlaylist() {
        return (audioService != null)
                && (playlist != null)
                && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Stops the blink ticker and makes the time text visible. Does nothing until timeCurrent has
     * been looked up.
     */
    private void startProgressTicker() {
        if (progressTicker != null && timeCurrent != null) {
            progressTicker.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    private ImageView artView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * Assumes phone service unless a TelephonyManager exists and reports PHONE_TYPE_NONE, as on
     * devices with Wi-Fi only.
     */
    private boolean hasPhoneService() {
        boolean hasService = true;
        TelephonyManager telephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        if ((null != telephonyManager)
                && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
            hasService = false;
        }
        return hasService;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. Text comes first from the service's now-playing text
     * (unless it equals no_track) plus the item URI when shown; otherwise from the local current
     * item; otherwise from listening_to with the action bar title.
     */
    private Intent createShareIntent() {
        String shareText = "";

        // Uses the service's track even if it belongs to another playlist.
        if ((audioService != null)
                && audioService.hasCurrentTrack()) {
            String trackName = audioService.getNowPlayingText();
            if ((trackName != null)
                    && (trackName.length() > 0)
                    && (!trackName.equals(getString(R.string.no_track)))) {
                shareText = getString(
                        R.string.listening_to, trackName);
            }
            AudioItem item = audioService
                    .getCurrentItem();
            if ((item != null)
                    && item.isUriShown()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else if ((playlist != null)
                && (playlist.getCurrentIndex() != AdapterView.INVALID_POSITION)) {
            shareText = getNowPlayingText(playlist.getCurrentItem());
        }
        // Reached when every source above produced nothing, so the shared text is never empty.
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, actionBarStyle));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Set in onCreateOptionsMenu only when the refresh action is kept, and null otherwise.
     */
    private MenuItem refreshMenuItem;

    /**
     * Puts the indeterminate progress view into the refresh item. If the menu is not built yet, it
     * records the request so onCreateOptionsMenu can show the spinner later.
     */
    private void showRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Zeroes the seek bar and the time text, looking up the seek bar lazily after onStop cleared
     * it.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Also drops any pending request, so a later menu build will not show the spinner.
     */
    final void hideRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Cleared in onStop and looked up again by resetProgress. AudioServiceReceiver touches it only
     * while it is non-null.
     */
    SeekBar seekBar;

    /**
     * Refreshes the title, time and play/pause buttons from the service, but only when it plays
     * this playlist. The title is written only if its view is not cached, which is why playTrack
     * clears that cache. While playing, it schedules progressUpdater on the time view one second
     * later.
     */
    final void updatePlaybackState() {
        if ((audioService != null)
                && isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (null == trackTitleView) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int progress = audioService.getPosition();
                // A position of -1 is shown as 0:00.
                if (progress != -1) {
                    setTimeText(TimeFormatter.format(progress));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (timeCurrent != null) {
                        timeCurrent.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Registers the current playlist with the manager and asks it to write the JSON file. The
     * manager answers with PLAYLIST_SAVED, which the receiver ignores.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.action.SAVE",
                null, this, Radio89310_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME",
                "Radio89310_playlist.json");
        Radio89310_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the blink ticker. It is called when playback pauses, so the time text blinks.
     */
    void stopProgressTicker() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /**
     * The item id is the list position and becomes a playlist index through listOffset; an id of
     * -1 goes straight to the superclass. Every handled group returns true, even when a guard such
     * as a missing playlist made it do nothing. Unknown groups are passed to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean processed = false;
        int trackIndex = menuItem.getItemId();
        if (trackIndex != -1) {
            trackIndex += listOffset;
            switch (menuItem.getGroupId()) {
                case CTX_RINGTONE:
                    if (canSetRingtone) {
                        setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CTX_NOTIFICATION_ALERT:
                    if (canSetNotification) {
                        setAsSound(trackIndex,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CTX_ALARM_ALERT:
                    if (canSetAlarm) {
                        setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case CTX_SHARE:
                    // Shares the chosen row rather than the playing track. If the item cannot be
                    // found, a toast explains and no intent is started.
                    if (canShare) {
                        String shareText = "";
                        AudioItem audioItem = null;

                        if (playlist != null) {
                            audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                shareText = getNowPlayingText(audioItem);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        Intent sendIntent = null;
                        if (audioItem != null) {
                            // Falls back to the action bar title when the row produced no text.
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this, actionBarStyle));
                            }

                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;

                // Remembers the item and shows the spinner dialog. onPrepareDialog then starts the
                // fetch for trackInfoItem.
                case CTX_GET_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem trackToGet = playlist
                                .getItem(trackIndex);
                        if (trackToGet != null) {
                            trackInfoItem = trackToGet;
                            showDialog(GET_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                // Non-cacheable items and live streams are skipped. Without a bound cache service,
                // the request goes out as a DOWNLOAD intent with autoplay true instead of a direct
                // call.
                case CTX_INFO_ENQUEUE:
                    if (playlist != null) {
                        AudioItem changeItem =
                                playlist.getItem(trackIndex);
                        if (changeItem != null) {
                            if (changeItem.isCacheable()) {
                                if (!changeItem.getSource().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.startDownload(
                                                changeItem.getUri(), false, true);
                                    } else {
                                        Intent intent =
                                                new Intent(
                                                        "com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD",
                                                        null, getApplicationContext(),
                                                        AudioCacheService.class);
                                        intent.putExtra(
                                                "com.mivorio.dev491009.app450293.extra.FROM_URI",
                                                changeItem.getUri());
                                        intent.putExtra(
                                                "com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Same as enqueue, except the download is requested with autoplay false.
                case CTX_INFO_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem changeItem =
                                playlist.getItem(trackIndex);
                        if (changeItem != null) {
                            if (changeItem.isCacheable()) {
                                if (!changeItem.getSource().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.startDownload(
                                                changeItem.getUri(), false, false);
                                    } else {
                                        Intent intent =
                                                new Intent(
                                                        "com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD",
                                                        null, getApplicationContext(),
                                                        AudioCacheService.class);
                                        intent.putExtra(
                                                "com.mivorio.dev491009.app450293.extra.FROM_URI",
                                                changeItem.getUri());
                                        intent.putExtra(
                                                "com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Deletes the cached file through the bound service, or through a DELETE intent
                // when the service is not bound.
                case CTX_INFO_DELETE:
                    if (playlist != null) {
                        AudioItem changeItem =
                                playlist.getItem(trackIndex);
                        if (changeItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteFile(changeItem.getUri());
                            } else {
                                Intent intent =
                                        new Intent(
                                                "com.mivorio.dev491009.app450293.AudioCache.action.DELETE",
                                                null, getApplicationContext(),
                                                AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev491009.app450293.extra.FROM_URI",
                                        changeItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it, nothing happens.
                case CTX_INFO_STOP:
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem changeItem =
                                playlist.getItem(trackIndex);
                        if (changeItem != null) {
                            audioCacheService.cancelDownload(changeItem.getUri());
                        }
                    }
                    break;
                // Resets the saved position to 0. For the service's current track, the player
                // position is reset too. For any other track, only the cache's stored progress
                // changes, and only if the cache service is bound. Rows are redrawn only when
                // something changed.
                case CTX_INFO_SET_PROGRESS:
                    if ((audioService != null) && (playlist != null)) {
                        boolean changed = false;
                        boolean isCurrentTrack =
                                playlist.matches(audioService.getPlaylist())
                                        && playlist.isCurrentIndex(trackIndex);
                        if (isCurrentTrack) {
                            // Restart the current track from the beginning.
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                        playlist.getItemUri(trackIndex), 0);
                            }
                            changed = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                        playlist.getItemUri(trackIndex), 0);
                                changed = true;
                            }
                        }
                        if (changed) {
                            BaseAdapter theAdapter
                                    = (BaseAdapter) getListAdapter();
                            if (null != theAdapter) {
                                theAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Pauses only when the row is the current track of the playlist the service is
                // playing; other rows are ignored.
                case CTX_INFO_PAUSE:
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.matches(audioService
                                    .getPlaylist())) {
                                boolean isCurrentTrack = playlist
                                        .isCurrentIndex(trackIndex);
                                if (isCurrentTrack) {
                                    audioService.refreshPlaylist();
                                    audioService.setAutoPlay(false);
                                    startService(
                                            new Intent(
                                                    audioService
                                                            .getPauseAction(),
                                                    null, this,
                                                    audioService.getClass()));
                                }
                            }
                        }
                    }
                    break;
                // Same rule as pause: only the current row of the service's playlist sends the
                // stop action.
                case CTX_INFO_STOP_PLAY:
                    if (audioService != null) {
                        boolean isCurrentTrack = false;
                        if (playlist != null) {
                            if (playlist.matches(audioService
                                    .getPlaylist())) {
                                isCurrentTrack = playlist
                                        .isCurrentIndex(trackIndex);
                                if (isCurrentTrack) {
                                    audioService.refreshPlaylist();
                                    audioService.setAutoPlay(false);
                                    startService(new Intent(
                                            audioService.getStopAction(),
                                            null, this, audioService.getClass()));
                                }
                            }
                        }
                    }
                    break;
                // Play and play-return both start the chosen track through playTrack.
                case CTX_INFO_PLAY:
                    playTrack(trackIndex);
                    break;
                case CTX_INFO_PLAY_RETURN:
                    playTrack(trackIndex);
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            processed = true;
        } else {
            processed = super.onContextItemSelected(menuItem);
        }
        return processed;
    }

    // Create the UI
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // audio_list supplies the list, the music_controls stub and the background_frosting view
        // used below.
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)
                findViewById(R.id.music_controls);
        if (null != stub) {
            // The stub becomes the radio control bar. NO_ID keeps the id that the inflated
            // layout's root already has.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View stubInflated = stub.inflate();
            if (stubInflated != null) {
                TextView title = (TextView)
                        stubInflated.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a malformed string. The
                        // exception is caught, so the title keeps its default color.
                        title.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
            }
        }

        // Play, pause and stop send their clicks to onClick.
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

        if (actionBarStyle == -1) {
            actionBarStyle = ActionBarHelper.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false,
                    resources.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, bar, actionBarStyle);
        }

        ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View background = findViewById(R.id.background_frosting);
        // Alpha 0x7F is 127 of 255, about half opaque, over grey 0x333333.
        if (background != null) {
            // Semi-transparent grey background.
            background.setBackgroundColor(0x7F333333);
        }

        // True if the info dialog was open or a fetch was still running when the previous instance
        // was saved.
        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            trackInfoPending = showingTrackInfo;

            // Getting track file info, which takes time.
            trackInfoItem = savedInstanceState
                    .getParcelable(
                            "GettingTrackInfo");
            if (trackInfoItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState
                    .getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState
                    .getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState
                    .getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            // Scroll location in the ScrollView in the track info
            // dialog, or zero.
            trackInfoScrollY = savedInstanceState
                    .getInt("TrackInfoScrollY",
                            0);

            // Status text at the bottom of the screen.
            statusText = savedInstanceState
                    .getString("StatusText");
            if (null != statusText) {
                // Restores the last title text right away, before any broadcast arrives.
                setTrackTitle(statusText);
            }

            // Show a progress circle spinning in the actionbar?
            startProgressWhenReady = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        // Cleared on every create, so updateList does not start track 0 on its own.
        restoreSelection = false;

        // Determine if we have a playlist to load,
        // or one that needs to be built from
        // the resources in the application.
        if (!Radio89310_PlaylistManager.isLoadingOrExpanding(this)) {
            // Only when the manager is idle does this create choose the source. Expandable
            // resources go through the manager and show the refresh action; plain resources are
            // built here and shown at once.
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Radio89310_track_types,
                    R.array.Radio89310_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A max age of 0 is passed while track info is involved; otherwise a saved
                // playlist up to one day old is requested.
                requestPlaylist(showingTrackInfo || trackInfoPending ? 0L : ONE_DAY);
            } else {
                playlist = new PlaylistBuilder(this).setName("Radio89310/radio_playlist_450293_491009_89310")
                        .setTracks(
                                this, R.array.Radio89310_track_files,
                                R.array.Radio89310_track_titles,
                                R.array.Radio89310_track_descriptions,
                                R.array.Radio89310_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
                updateList(listView);
            }
        } else {
            // While the manager is still busy, the expandable flag is recomputed only on a cold
            // start; after recreation the saved value stands. A running expansion gets its spinner
            // back.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio89310_track_types,
                        R.array.Radio89310_track_files);
            }
            if (Radio89310_PlaylistManager.isExpanding(this))
                showRefreshing();
        }

        // Set permanent volume control.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        ActivityInitializer.initialize(this);

        // The starting rotation is read from the default display.
        WindowManager windowService =
                (WindowManager)
                        getSystemService(Context.WINDOW_SERVICE);
        Display display = windowService.getDefaultDisplay();
        if (display != null) {
            // Get the initial rotation
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu only for a valid playlist index. Every item uses the row position as its
     * id, which onContextItemSelected turns back into an index. A row without an item gets the
     * generic header and no track-info entry.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        String title = null;

        int trackIndex = info.position + listOffset;
        if ((playlist != null)
                && (playlist
                .isValidIndex(trackIndex))) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                title = item.getTitle();
                menu.setHeaderTitle(title);
                menu.add(CTX_GET_TRACK_INFO, info.position,
                        0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs phone service, matching the check in setAsSound.
            if (canSetRingtone && hasPhoneService()) {
                menu.add(CTX_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (canSetNotification) {
                menu.add(CTX_NOTIFICATION_ALERT,
                        info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (canSetAlarm) {
                menu.add(CTX_ALARM_ALERT, info.position,
                        0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (canShare) {
                menu.add(CTX_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Each dialog instance is created here once per id and reused. onPrepareDialog refreshes its
     * content on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        switch (id) {
            case COMPATIBILITY_DIALOG:
                dlg = DialogFactory.create(this);
                break;
            // The progress dialog is created once and cached. onPrepareDialog starts the actual
            // load on each show. Cancelling goes to Radio89310CancelTaskListener.
            case GET_TRACK_INFO_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(
                        this);
                progressDialog
                        .setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog
                        .setOnCancelListener(new Radio89310CancelTaskListener(this));
                dlg = progressDialog;
                break;
            case SHOW_TRACK_INFO_DIALOG:
                // The info dialog's view is kept in trackInfoView. OK and cancel go to listeners
                // that are given this activity.
                LayoutInflater factory = LayoutInflater.from(this);
                View textEntryView = factory.inflate(
                        R.layout.audio_track_info, null);
                trackInfoView = textEntryView;
                dlg = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(textEntryView)
                        .setPositiveButton(android.R.string.ok,
                                new Radio89310DialogClickListener(this))
                        .setOnCancelListener(
                                new Radio89310DialogCancelListener(this)).create();
                break;
            default:
                dlg = super.onCreateDialog(id);
                break;
        }
        return dlg;
    }

    /**
     * Inflates the radio menu and then the default menu into the same Menu. Share and refresh are
     * removed unless their flags keep them. A kept refresh item is captured so a pending spinner
     * request can be shown now.
     */
    @Override
    public boolean
    onCreateOptionsMenu(Menu menu) {
        // Inflate our menu from a resource file.
        MenuInflater inflater =
                getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem =
                    menu.findItem(R.id.share);
            if (shareItem != null) {
                // Get the provider and hold onto it to set/change the share intent.
                ShareActionProvider mShareActionProvider =
                        (ShareActionProvider) shareItem
                                .getActionProvider();
                mShareActionProvider.a(
                        "share_history.xml");

                // createShareIntent runs when the menu is created, so the shared text reflects the
                // track at that moment.
                mShareActionProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            // Is a refresh happening right now? If so, show the progress.
            if (startProgressWhenReady) {
                showRefreshing();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info task and drops references to the item, the service and the art
     * view's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }

    /**
     * Tapping a row plays it. listOffset converts the position, and a negative result is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Refresh saves the list position first, then rebuilds the playlist from resources. Shuffle
     * items return false, so ActionBarHelper and the superclass still see them. Repeat items count
     * as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selected = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this,
                            audioService.getClass()));
                }
                selected = true;
                break;
            case R.id.refresh:
                savePreferences();
                expandPlaylist();
                selected = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                selected = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                selected = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                selected = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    selected = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    selected = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    selected = true;
                }
                break;
            // Always reports that there is no current track.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                selected = true;
                break;
            default:
                break;
        }
        // The helper and the superclass are consulted only when no case claimed the item.
        return selected
                || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position and playback state on every pause and clears retainingConfig.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePreferences();
        retainingConfig = false;
    }

    /**
     * Runs on every show. For the info dialog it fills five fields, hiding each one with its
     * heading and divider when empty. For the spinner it starts the fetch suited to the item: a
     * remote metadata task for live streams, an asset task for bundled files, or a stream task
     * otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == SHOW_TRACK_INFO_DIALOG) {
            // Does nothing unless showingTrackInfo is set and the dialog view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (null != textView) {
                    if ((trackInfoTitle != null)
                            && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    } else {
                        // A missing title is still shown, as the track_has_no_title text.
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView
                        .findViewById(R.id.artist_heading);
                View artistLine = trackInfoView
                        .findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                // The heading, divider and text are shown or hidden together.
                if ((trackInfoArtist != null)
                        && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if ((trackInfoAlbum != null)
                        && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if ((trackInfoYear != null)
                        && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null)
                        && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView
                        .findViewById(R.id.description_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if ((trackInfoDescription != null)
                        && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        ScrollView sv = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Posted to the ScrollView so it runs after the current pass, once the
                            // new description text is in place.
                            sv.post(new Radio89310ScrollToEndRunnable(this, sv));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GET_TRACK_INFO_DIALOG) {
            // Works on the pending item. With none, an error toast runnable is posted instead of
            // starting a task.
            AudioItem getInfoItem = trackInfoItem;
            if (getInfoItem != null) {
                if (getInfoItem.getSource().isLiveStream()) {
                    trackInfoItem = getInfoItem;
                    ShoutcastMetadataCallback callback = new ShoutcastMetadataCallback(
                            this, getInfoItem);
                    trackInfoTask = new RemoteInfoTask(callback);
                    ((RemoteInfoTask) trackInfoTask).execute(getInfoItem.getUri());
                } else {
                    trackInfoItem = getInfoItem;
                    Radio89310TrackInfoCallback callback =
                            new Radio89310TrackInfoCallback(this,
                                    getInfoItem);
                    if (getInfoItem.isAsset()) {
                        trackInfoTask = new AssetInfoTask(callback);
                        try {
                            String assetPath = getInfoItem.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;

                            // Asset paths are taken as relative to a non-empty playlist folder;
                            // for example, folder radio and URI a.mp3 open radio/a.mp3.
                            if ((folder != null) && !"".equals(folder)) {
                                assetPath = folder + "/" + assetPath;
                            }

                            ((AssetInfoTask) trackInfoTask)
                                    .execute(getAssets().openFd(assetPath));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and item are cleared and an
                            // updater for the item is posted to the handler.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            // Show a message
                            if (handler != null) {
                                handler.post(new Radio89310TrackInfoUpdater(this, getInfoItem));
                            }
                        }
                    } else {
                        // Other non-live items are loaded from their URI.
                        trackInfoTask = new StreamLoadTask(callback);
                        ((StreamLoadTask) trackInfoTask)
                                .execute(getInfoItem.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new Radio89310TrackInfoErrorToast(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For resource-built playlists, reopens according to the stored status: it expands again after
     * an expansion, or reloads a saved playlist up to one day old. Any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status =
                    Radio89310_PlaylistManager.readStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylist(ONE_DAY);
            }
        }
    }

    /**
     * Only picks up the list state here. onResume applies it, once the list exists.
     */
    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        listState = outState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so a later resume does not jump back to it.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    /**
     * Marks a retained recreation. onPause clears the flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back: list scroll state, the pending info item, the dialog
     * scroll offset, the five info strings, the spinner and refresh flags, the expandable flag and
     * the title text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            // Save information about the track while it's being loaded.
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // If we are showing track info, save the amount the ScrollView is
        // scrolled.
        if (showingTrackInfo && trackInfoView != null) {
            // The scroll offset is saved only while the dialog is showing; otherwise onCreate
            // falls back to 0.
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

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Re-reads the play mode, binds to AudioService unless already bound or binding, registers the
     * three receivers, and then pulls the current playback state. onStop undoes the binding and
     * the receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(),
                actionBarStyle);
        playerType = PodcastPreferences.getPlayMode(this);

        // Bind to the playback service using a callback.
        if (!serviceBound && !serviceConnecting) {
            serviceConnecting = true;
            // This local intent starts and binds the service with the START action and the player
            // type extra.
            Intent audioService = new Intent(
                    "com.mivorio.dev491009.app450293.audio.action.START", null, this,
                    AudioService.class);
            audioService.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE",
                    3);
            bindService(audioService, playbackConnection,
                    Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Playback broadcasts: state, now-playing text, position, track change and error.
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(
                    this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Pulls the state now, because broadcasts sent while the receivers were unregistered were
        // not received.
        updatePlaybackState();
    }

    /**
     * Saves a resource-built playlist unless the manager is already saving or expanding, cancels
     * the refresh task, unbinds, unregisters every receiver, drops cached views and hides the
     * spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist, if it is built from the track resources.
        if (playlistExpandable) {
            if (!Radio89310_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        if (serviceBound) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceConnecting = false;
        }

        // Detach broadcast receivers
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

        // These views are looked up again the next time they are needed.
        trackTitleView = null;
        seekBar = null;
        hideRefreshing();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio89310 radio;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Static nested receiver that holds the activity explicitly. It is registered only between
     * onStart and onStop.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Radio89310 radio;

        public AudioServiceReceiver(Radio89310 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts about any other playlist are ignored entirely.
            if (radio.isServicePlayingPlaylist()) {
                if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action)) {
                    int playerType = 0;
                    String state = intent
                            .getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
                    playerType = intent.getIntExtra(
                            "com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);

                    // valueOf needs the STATE extra to name a PlayerState constant exactly; a
                    // missing or unknown name throws.
                    PlayerState newState = PlayerState.valueOf(state);

                    switch (newState) {
                        // Stopped blanks the title unless it already shows no_track, so the
                        // no_track message stays while other text is cleared.
                        case Stopped:
                            radio.resetProgress();
                            radio.updatePlayPauseButtons(false);
                            radio.startProgressTicker();

                            if (radio.statusText != null) {
                                if (!radio.statusText.equals(radio
                                        .getString(R.string.no_track))) {
                                    radio.setTrackTitle("");
                                }
                            }
                            break;

                        // Preparing shows the new track's text and the pause button before audio
                        // starts, and restarts the time at 0:00.
                        case Preparing:
                            if (radio.audioService != null) {
                                radio.setTrackTitle(radio.audioService
                                        .getNowPlayingText());
                            }
                            radio.updatePlayPauseButtons(true);
                            radio.startProgressTicker();
                            // Set the seek bar to the beginning and
                            // clear the time text.
                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }
                            radio.setTimeText("0:00");
                            break;

                        // Paused starts the blink ticker through stopProgressTicker.
                        case Paused:
                            radio.updatePlayPauseButtons(false);
                            radio.stopProgressTicker();
                            break;

                        case Playing:
                            radio.updatePlaybackState();
                            radio.updatePlayPauseButtons(true);
                            radio.startProgressTicker();
                            break;
                        default:
                            // No change.
                            break;
                    }
                    // Rows are redrawn after any state change, so the current-track markers
                    // follow.
                    BaseAdapter theAdapter = (BaseAdapter) radio
                            .getListAdapter();
                    if (null != theAdapter) {
                        theAdapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED"
                        .equals(action)) {
                    // The same value feeds the seek bar progress and the formatted time; without a
                    // seek bar, only the time changes.
                    if (radio.seekBar != null) {
                        int newPosition = intent
                                .getIntExtra(
                                        "com.mivorio.dev491009.app450293.extra.SEEK_POSITION",
                                        0);
                        radio.seekBar.setProgress(newPosition);
                        radio.setTimeText(TimeFormatter.format(newPosition));
                    } else {
                        int newPosition = intent
                                .getIntExtra(
                                        "com.mivorio.dev491009.app450293.extra.SEEK_POSITION",
                                        0);
                        radio.setTimeText(TimeFormatter.format(newPosition));
                    }
                } else if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED"
                        .equals(action)) {
                    String text = intent
                            .getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes no_track. Non-empty text is blanked while the service is
                    // stopped and the title is not already no_track, so old track text does not
                    // come back after a stop.
                    if (text == null || text.length() == 0) {
                        text = radio.getString(R.string.no_track);
                    } else {
                        if ((radio.audioService != null)
                                && (radio.audioService.getState() == PlayerState.Stopped)
                                && (radio.statusText != null)
                                && (!radio.statusText.equals(radio
                                .getString(R.string.no_track)))) {
                            text = "";
                        }
                    }
                    radio.setTrackTitle(text);
                } else if ("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED"
                        .equals(action)) {
                    // Nothing to do.
                } else if ("com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action)) {
                    String text = intent
                            .getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
                    // A missing error message leaves the title unchanged.
                    if (text != null) {
                        radio.setTrackTitle(text);
                    }
                }
            }
        }
    }

    /**
     * Installs playlists produced by the manager service. LOADED and EXPANDED both replace the
     * activity's playlist, reset repeat to OFF, keep the playlist mode, sync with the service and
     * redraw. LOADED also saves the playlist back; EXPANDED hides the spinner. NOT_LOADED falls
     * back to expansion.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio89310 radio;

        public PlaylistManagerReceiver(Radio89310 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The service gets the new playlist only if it is connected and either has none or
            // holds one matching the old playlist. This is decided before radio.playlist is
            // replaced.
            boolean shouldRebind = true;
            if ("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Hand the new playlist to the service only if it has none
                // or is playing the same one.
                if (radio.audioService == null
                        || (radio.audioService.getPlaylist() != null
                        && !radio.audioService.getPlaylist().matches(radio.playlist))) {
                    shouldRebind = false;
                }

                RepeatMode repeatMode = RepeatMode.OFF;
                // The mode is read before the swap, so the user's shuffle choice carries over to
                // the new playlist.
                PlaylistMode playlistMode = radio.getPlaylistMode();
                Playlist playlist = Radio89310_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    radio.playlist = playlist;

                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);

                    // Syncing comes first, so updateList's checks see the service already holding
                    // the new playlist.
                    radio.syncPlaylistWithService(radio.playlist);
                    radio.updateList(radio.getListView());

                    // Writes the loaded playlist back to the JSON file.
                    radio.savePlaylist();

                    if (shouldRebind) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refreshPlaylist();
                    }

                    radio.updatePlaybackState();

                    // Handle drawing UI state for paused song.
                    if ((radio.audioService != null)
                            && radio.isServicePlayingPlaylist()
                            && radio.audioService.getState() == PlayerState.Paused) {
                        radio.stopProgressTicker();
                    }
                }
            } else if ("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // The playlist could not be loaded, so build it instead.
                radio.expandPlaylist();
            } else if ("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same rule as LOADED for whether the service is handed the new playlist.
                if (radio.audioService == null
                        || (radio.audioService.getPlaylist() != null
                        && !radio.audioService.getPlaylist().matches(radio.playlist))) {
                    shouldRebind = false;
                }

                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = radio.getPlaylistMode();
                Playlist playlist = Radio89310_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    radio.playlist = playlist;

                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setPlaylistMode(playlistMode);

                    radio.syncPlaylistWithService(radio.playlist);
                    radio.updateList(radio.getListView());

                    if (shouldRebind) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refreshPlaylist();
                    }
                }
                // The spinner stops even when the manager returned no playlist.
                radio.hideRefreshing();
            } else if ("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // Nothing to do.
            } else if ("com.mivorio.dev491009.app450293.Radio89310.PlaylistManager.broadcast.ERROR".equals(action)) {
                String value =
                        intent
                                .getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
                if (value != null) {
                    // valueOf throws for a status name that is not a PlaylistStatus constant. Only
                    // ERROR_EXPANDING stops the spinner; other statuses leave the screen as it is.
                    PlaylistStatus status = PlaylistStatus.valueOf(value);
                    switch (status) {
                        case ERROR_EXPANDING:
                            radio.hideRefreshing();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio89310 radio;

        public SetRingtoneReceiver(Radio89310 radio) {
            super();
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET"
                    .equals(action)) {
            } else if ("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR"
                    .equals(action)) {
            }
        }
    }
}
