/*
 * A list screen for one radio playlist. It obtains the playlist, shows it, and drives a separately
 * running AudioService through start intents and a bound connection. The playlist is built
 * directly from array resources or, when expandable, through Radio89315_PlaylistManager, whose
 * results arrive as broadcasts at the PlaylistManagerReceiver; player events arrive at the
 * AudioServiceReceiver. onStart sets up both receivers and the service binding, onStop tears them
 * down, and they share this activity's package-visible fields. Play order and repeat mode are
 * mirrored to the playlist, the service and preferences; list position and track-info dialog state
 * survive restarts.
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

public class Radio89315 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugEnabled = true;
    private static ResourceLookup resourceLookup = new ResourceLookup();

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context menu group ids. onContextItemSelected switches on the group, while the item id
     * carries the row position.
     */
    private static final int CONTEXT_MENU_SET_RINGTONE = 1;
    private static final int CONTEXT_MENU_SET_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_SET_ALARM = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_PLAY = 14;
    private static final int CONTEXT_MENU_PLAY_NEXT = 15;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_REMOVE_CACHED = 18;
    private static final int CONTEXT_MENU_DELETE_DOWNLOAD = 19;
    private static final int CONTEXT_MENU_DOWNLOAD = 11;
    private static final int CONTEXT_MENU_PREFETCH = 12;
    private static final int CONTEXT_MENU_CLEAR_DOWNLOAD = 13;

    private static final int CONTEXT_MENU_TRACK_INFO = 6;

    /**
     * Track whose details the getting-track-info dialog should fetch. It is set before showDialog
     * and saved in the instance state, so the fetch can start again after a restart.
     */
    AudioItem pendingTrack;

    /**
     * Player service from the bound connection. It is only used after a null check or after
     * isPlayingThisPlaylist, which returns true only when it is set. onDestroy clears it.
     */
    AudioService audioService;
    private TrackInfoTask loadTask;
    /**
     * When this is null, download and delete requests are sent as intents to AudioCacheService
     * instead of being direct calls.
     */
    AudioCacheService cacheService;
    TrackInfoTask trackInfoLoader;

    private Radio89315$AudioServiceReceiver audioServiceReceiver;
    private Radio89315$SetRingtoneReceiver ringtoneReceiver;
    private Radio89315$PlaylistManagerReceiver playlistReceiver;

    private MenuItem refreshItem;

    /**
     * Added to list row positions to turn them into playlist indexes, both in the context menu and
     * when a row is tapped.
     */
    private int listOffset;
    /**
     * When set, the next refreshList that has a playlist and a service plays track 0, but only if
     * the service is idle or may auto-play a different playlist. onCreate clears it.
     */
    boolean pendingAutoStart;
    /**
     * True when the playlist must go through the manager service. It decides how onCreate obtains
     * the playlist, whether onRestart resyncs, and whether onStop saves.
     */
    private boolean playlistExpandable;

    boolean sessionActive;

    SeekBar seekBar;
    Playlist playlist;
    TextView timeCurrentView;

    private Parcelable listState;

    /**
     * Last text passed to setTrackTitle. It is kept even when no title view exists, compared
     * against the no-track string by the receiver, and saved across restarts.
     */
    String statusText;

    private TextView trackTitleView;
    private View trackInfoView;

    /**
     * Scroll offset of the track-info dialog, saved in onSaveInstanceState and restored in
     * onCreate.
     */
    int scrollY;

    private ImageView frostingView;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper.
     */
    int themeStyle = -1;
    private PlayerType playbackType = PlayerType.STREAM;

    /**
     * One reused toast, so a new message replaces the one on screen instead of queueing behind it.
     */
    private Toast toast = null;

    /**
     * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * shows the spinner once the item is created.
     */
    private boolean progressActive;
    /**
     * Whether the options menu keeps the refresh item. It is set for expandable playlists only.
     */
    private boolean needRefreshAction;

    /**
     * Details for the track-info dialog, filled in by the fetch callbacks and saved across
     * restarts so the dialog can be rebuilt.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    boolean showingTrackInfo;
    /**
     * The fetch running for the dialog; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;

    /**
     * serviceBinding blocks a second bindService while one is pending. onStop clears both flags
     * when it unbinds.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareVisible = false;

    boolean ready = false;

    /**
     * Posts follow-up work from onPrepareDialog so it runs after the dialog preparation has
     * returned.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation read in onCreate; stays -1 when no display is returned.
     */
    private int rotation = -1;

    /**
     * Both connections are created with this activity; audioConnection is used for every bind and
     * unbind here.
     */
    private ServiceConnection audioConnection = new Radio89315PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio89315CacheServiceConnection(this);

    private boolean retainingConfig;

    /**
     * Ticker that the AudioServiceReceiver starts on pause and stops on play, prepare and stop.
     */
    ProgressTicker autoHider = new ProgressTicker(new Radio89315VisibilityBlinkTask(this));

    /**
     * refreshPlaybackUi posts this on the time view one second after each refresh while playing.
     */
    Runnable progressUpdater = new Radio89315ProgressUpdateTask(this);

    /**
     * Builds the share text: the title, then the non-empty parts of artist, album and year in
     * parentheses, then the URI if the item shows it. With no title, only the URI is used.
     * Example: title Song, no artist, album A, year 1999 gives "Song (A, 1999)". A null track
     * still formats the listening-to string, with an empty name.
     */
    private String describeTrack(AudioItem track) {
        String fileTitle = "";
        if (track != null) {
            String title = track.getTitle();
            if ((title != null) && (title.length() > 0)) {
                fileTitle = title;

                String artist = track.getArtist();
                String album = track.getAlbum();
                String year = track.getYear();

                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));

                // Each later part is prefixed with ", " only if an earlier part was written, so no
                // leading comma appears.
                if (hasArtist || hasAlbum || hasYear) {
                    fileTitle += " (";

                    if (hasArtist) {
                        fileTitle += artist;

                        if (hasAlbum) {
                            fileTitle += ", " + album;
                        }
                        if (hasYear) {
                            fileTitle += ", " + year;
                        }
                    } else if (hasAlbum) {
                        fileTitle += album;

                        if (hasYear) {
                            fileTitle += ", " + year;
                        }
                    } else if (hasYear) {
                        fileTitle += year;
                    }

                    fileTitle += ")";
                }

                // The URI is separated from the title text by a single space.
                if (track.isUriShown()) {
                    if (fileTitle.length() > 0) {
                        fileTitle += " ";
                    }

                    fileTitle += track.getUri();
                }
            } else {
                String fileName = track.getUri();
                if ((fileName != null) && (fileName.length() > 0)) {
                    fileTitle = track.getUri();
                }
            }
        }

        return getString(R.string.listening_to, fileTitle);
    }

    /**
     * Checks in this order: external storage is mounted, a playlist exists, the position holds an
     * item, the item is not a live stream, and for ringtones that the device has telephony. The
     * first failed check shows a toast. Otherwise the item, the playlist folder and the type go to
     * SetRingtoneService, whose outcome is broadcast to SetRingtoneReceiver.
     */
    private void setAsRingtone(int itemPosition, int ringtoneType) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem track = null;
            if (playlist != null) {
                // An invalid position leaves track null, which reports could-not-get-item rather
                // than throwing.
                if (playlist.isValidIndex(itemPosition)) {
                    track = playlist.getItem(itemPosition);
                }
                if (track != null) {
                    if (track.getSource().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if ((!isPhoneAvailable()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", track);
                        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to load the stored JSON playlist, passing maxAge in milliseconds.
     * onCreate and onRestart pass 86400000 (24 hours), and onCreate passes 0 while a track-info
     * dialog is being restored. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        // Load the playlist
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.action.LOAD", null, this, Radio89315_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89315_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on first use or points the existing adapter at the current playlist. It
     * then restores the scroll position that savePosition stored and handles a pending auto start.
     * A null list makes it do nothing.
     */
    void refreshList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89315));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Defaults put the list at its top when nothing has been saved yet.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if ((pendingAutoStart) && (playlist != null) && (audioService != null)) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());

                // Example: an idle service plays track 0. A busy service already on a matching
                // playlist is left alone even if auto-play is allowed. The flag is cleared either
                // way, so auto start is tried only once.
                if ((audioService.isIdle()) || ((audioService.canAutoPlay()) && (!samePlaylist))) {
                    playTrack(0);
                }

                pendingAutoStart = false;
            }
        }
    }

    /**
     * Applies the order to the activity's playlist and to the service's playlist when each exists;
     * both are set because they need not be the same object. The order is then stored under
     * PLAYLIST_MODE and any non-empty message is toasted.
     */
    private void setPlayOrder(PlaylistMode playOrder, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playOrder);
        }

        Playlist pl = null;

        if (audioService != null) {
            pl = audioService.getPlaylist();
        }

        if (pl != null) {
            pl.setPlaylistMode(playOrder);
        }

        // Stored in a named preferences file rather than in the activity's own preferences, which
        // hold only the list position and player state.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();

            if (prefsEdit != null) {
                prefsEdit.putString("PLAYLIST_MODE", playOrder.name());
                prefsEdit.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setPlayOrder, but the service is updated through its own setRepeatMode
     * rather than through its playlist.
     */
    private void setRepeatMode(RepeatMode newMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();

            if (prefsEdit != null) {
                prefsEdit.putString("REPEAT_MODE", newMode.name());
                prefsEdit.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Empty or null messages are ignored. The toast is created lazily with empty text and then
     * retargeted on each call.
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
     * Shows exactly one of play and pause: pause only when playing is requested and the service is
     * on this playlist, play otherwise. The buttons are looked up lazily because the controls come
     * from a view stub.
     */
    void updatePlayPauseButtons(boolean playing) {
        playing = ((playing) && (isPlayingThisPlaylist()));

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cache service holds a local file for the given URI
    boolean isCached(String uri) {
        // The order of the checks matters: getLocalPath is called only when a service is present
        // and the URI is non-empty.
        return (cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(cacheService.getLocalPath(uri)).exists();
    }

    /**
     * Makes the position current, hands the playlist to the service, and sends a play intent with
     * the index. The item is read through the list adapter, so refreshList must have created the
     * adapter first. Auto-play is switched off so that only this explicit request starts playback.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem track = (AudioItem) getListAdapter().getItem(position);

        if ((track != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", position);

            startService(intent);
            // Clearing the view makes the next refreshPlaybackUi write the now-playing title
            // again.
            trackTitleView = null;

            // If the service is not yet bound, the same intent is used to bind it; once bound, the
            // UI is refreshed immediately.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Throws for any other type. setAsRingtone is only called with these three.
     */
    private String ringtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * statusText is updated even when the title view cannot be found, so the receiver and
     * onSaveInstanceState still see the latest text.
     */
    void setTrackTitle(String newTitle) {
        statusText = newTitle;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(newTitle);
        }
    }

    /**
     * Builds a playlist with a name, modes and owner but no tracks, and makes it the manager's
     * current playlist. It then asks the manager to fill it from the four track arrays and save it
     * to the JSON file. The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If
     * the builder returns null, the existing list is just refreshed.
     */
    final void expandPlaylist() {
        // Expand the playlist
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio89315_PlaylistManager.class);

        Playlist pl = new PlaylistBuilder(this)
                .setName("Radio89315/radio_playlist_450293_491009_89315")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(currentPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (pl != null) {
            Radio89315_PlaylistManager.setCurrentPlaylist(pl);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89315_track_files);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89315_track_titles);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89315_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89315_track_types);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89315_playlist.json");
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The order comes from the activity's playlist, else from the service, else SEQUENTIAL.
     */
    final PlaylistMode currentPlayOrder() {
        PlaylistMode playOrder = null;

        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playOrder = audioService.getPlaylistMode();
            } else {
                playOrder = PlaylistMode.SEQUENTIAL;
            }
        }

        return playOrder;
    }

    /**
     * Example: first visible row 12, scrolled 30 px under the top, stores listIndex 12 and listTop
     * -30, which refreshList passes to setSelectionFromTop. With no rows, top is 0.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View firstItem = getListView().getChildAt(0);
        int top = (firstItem == null) ? 0 : firstItem.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putInt("listIndex", index);
                prefsEdit.putInt("listTop", top);

                // Player state and current index are stored only when a playlist exists.
                if (playlist != null) {
                    prefsEdit.putString("playerState", playlist.getPlayerState().name());
                    prefsEdit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsEdit.commit();
            }
        }
    }

    /**
     * False whenever the service or the playlist is null, otherwise the result of
     * Playlist.matches. Both receivers and the prev and next buttons depend on it.
     */
    final boolean isPlayingThisPlaylist() {
        boolean playingThisOne = false;

        if (audioService != null) {
            if (playlist != null) {
                playingThisOne = playlist.matches(audioService.getPlaylist());
            }
        }

        return playingThisOne;
    }

    private boolean isPhoneAvailable() {
        TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // A null telephony service counts as available. Only PHONE_TYPE_NONE counts as no phone,
        // which blocks setting ringtones.
        return ((phone == null) || (phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Prefers the service's now-playing text, ignored when it equals the no-track string, plus the
     * item URI when shown. Otherwise it uses the description of the playlist's current item, and
     * as a last resort the app title.
     */
    private Intent createShareIntent() {
        String title = "";

        if ((audioService != null) && (audioService.hasCurrentTrack())) {
            String fileTitle = audioService.getNowPlayingText();

            if ((fileTitle != null) && (fileTitle.length() > 0) &&
                    (!fileTitle.equals(getString(R.string.no_track)))) {
                title = getString(R.string.listening_to, fileTitle);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isUriShown()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            title = describeTrack(playlist.getCurrentItem());
        }

        // Covers a service track with neither a usable title nor a shown URI.
        if (title.length() == 0) {
            title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
        }

        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_TEXT, title);

        return share;
    }

    /**
     * If the menu item exists the spinner shows now; otherwise progressActive holds the request
     * until onCreateOptionsMenu creates the item.
     */
    private void showRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    /**
     * Clears the pending request too, so a spinner that was never shown is not shown later.
     */
    final void hideRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressActive = false;
    }

    /**
     * Acts only while the service plays this playlist. Sets the title if the view has not yet been
     * fetched, shows the position (-1 becomes 0:00), schedules progressUpdater after 1000 ms while
     * playing, and syncs the buttons.
     */
    final void refreshPlaybackUi() {
        if ((audioService != null) && (isPlayingThisPlaylist())) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int duration = audioService.getPosition();
                String text;
                if (duration != -1) {
                    text = TimeFormatter.format(duration);
                } else {
                    text = "0:00";
                }
                setTimeText(text);
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The manager reads the playlist from its static current-playlist slot, so the slot is set
     * before the save intent is sent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.action.SAVE", null, this, Radio89315_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89315_playlist.json");
        Radio89315_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Playback buttons send actions to the service as start intents; shuffle and repeat only
     * change modes.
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
                    // Play resumes from the playlist's current index, or index 0 when there is no
                    // playlist. PLAYER_TYPE 3 is the same value onStart binds with.
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", index);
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
                // When another playlist is playing, prev and next only move this playlist's
                // current index and redraw the list, leaving playback alone.
                if (isPlayingThisPlaylist()) {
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
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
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
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL counts as shuffle on, so a tap switches it back
                // to SEQUENTIAL.
                if (currentPlayOrder() == PlaylistMode.SEQUENTIAL) {
                    setPlayOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlayOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from OFF
                // when there is no playlist.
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

    /**
     * The menu item id is the list row and the group id selects the action; the row plus
     * listOffset gives the playlist index. An item id of -1 or an unknown group goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        final int index = item.getItemId();
        int position;
        boolean consumed = true;

        if (index != -1) {
            position = listOffset + index;
            AudioItem audioItem;

            switch (item.getGroupId()) {
                case CONTEXT_MENU_SET_RINGTONE:
                    // The enable flags are checked again here, as well as when the menu is built.
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CONTEXT_MENU_SET_NOTIFICATION:
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CONTEXT_MENU_SET_ALARM:
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case CONTEXT_MENU_SHARE:
                    if (shareEnabled) {
                        Intent share = null;

                        if (playlist != null) {
                            audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String subject = describeTrack(audioItem);
                                String body;

                                if (subject.length() == 0) {
                                    body = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeStyle));
                                } else {
                                    body = subject;
                                }

                                share = new Intent(android.content.Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(android.content.Intent.EXTRA_TEXT, body);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                // Only cacheable, non-live items are downloaded, through the bound cache service
                // if present or an intent otherwise. DOWNLOAD passes true as the last
                // startDownload argument and true for AUTOPLAY; PREFETCH below passes false in
                // both places.
                case CONTEXT_MENU_DOWNLOAD:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if ((audioItem != null) && (audioItem.isCacheable()) && (!audioItem.getSource().isLiveStream())) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_PREFETCH:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if ((audioItem != null) && (audioItem.isCacheable()) && (!audioItem.getSource().isLiveStream())) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_CLEAR_DOWNLOAD:
                    if (playlist != null) {
                        if (cacheService != null) {
                            audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                cacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;
                // Stores the item and opens the progress dialog; onPrepareDialog starts the actual
                // fetch for pendingTrack.
                case CONTEXT_MENU_TRACK_INFO:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            pendingTrack = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case CONTEXT_MENU_PLAY:
                    playTrack(position);
                    break;
                case CONTEXT_MENU_PLAY_NEXT:
                    playTrack(position);
                    break;
                // Pause and stop act only when the row is the current track of the playlist the
                // service is playing.
                case CONTEXT_MENU_PAUSE:
                    if (audioService != null) {
                        if (playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case CONTEXT_MENU_STOP:
                    if (audioService != null) {
                        if (playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Resets the cache progress for the item's URI to 0. When the row is the track
                // being played, it also resets the service position. The list is redrawn only if
                // something was reset.
                case CONTEXT_MENU_REMOVE_CACHED:
                    if (audioService != null && playlist != null) {
                        boolean doIt = false;

                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            doIt = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                                doIt = true;
                            }
                        }

                        if (doIt) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes through the bound cache service, or through a DELETE intent to
                // AudioCacheService when none is bound.
                case CONTEXT_MENU_DELETE_DOWNLOAD:
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    consumed = super.onContextItemSelected(item);
                    break;
            }
        } else {
            consumed = super.onContextItemSelected(item);
        }

        return consumed;
    }

    /**
     * Inflates the controls before looking up the buttons, sets up the action bar and list, and
     * reads saved state before choosing how to get the playlist, because a pending track-info
     * dialog changes the load age. It then binds nothing; the service binding happens in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        View controls = null;

        if (controlsStub != null) {
            // The inflated controls get no id of their own. If inflation returns null, the stub is
            // hidden.
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Color string was bad. Leave the text color alone.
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

        // Initialize the theme style
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }

        final ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ActionBarHelper.setupActionBar(ab, false, resourceLookup.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, ab, themeStyle);
        }

        final ListView list = getListView();

        registerForContextMenu(list);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }

        // Whether track info was being shown or fetched before the restart
        boolean trackInfoPending = false;

        // Restores the track-info dialog data, the status title, and the spinner and refresh flags
        // written by onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = (pendingTrack != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingAutoStart = false;

        // When the manager is not loading, an expandable playlist is loaded from storage and any
        // other playlist is built straight from the arrays and shown. While a load is running,
        // only the flags are recomputed on a fresh start, and the spinner is shown if an expansion
        // is under way.
        if (!Radio89315_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(Radio89315.this,
                    R.array.Radio89315_track_types,
                    R.array.Radio89315_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(((!showingTrackInfo) && (!trackInfoPending)) ? 86400000L : 0L);
            } else {
                playlist = new PlaylistBuilder(this).setName("Radio89315/radio_playlist_450293_491009_89315").setTracks(Radio89315.this,
                        R.array.Radio89315_track_files,
                        R.array.Radio89315_track_titles,
                        R.array.Radio89315_track_descriptions,
                        R.array.Radio89315_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(currentPlayOrder()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshList(list);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(Radio89315.this,
                        R.array.Radio89315_track_types,
                        R.array.Radio89315_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio89315_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        // Hardware volume keys adjust music volume while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ActivityInitializer.initialize(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Each entry uses the row position as its item id so onContextItemSelected can recover it.
     * Entries appear only for a valid index. Track info needs an item, and the ringtone entry also
     * needs a phone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if ((playlist != null) && (playlist.isValidIndex(position))) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isPhoneAvailable()) {
                menu.add(CONTEXT_MENU_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_MENU_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_MENU_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialogs built here are reused; onPrepareDialog fills them in each time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ABOUT:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new BusyResetClickListener(this))
                        .setOnCancelListener(new BusyResetCancelListener(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskDialogListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share item is kept only when shareVisible is set. The refresh item is kept only when
     * needRefreshAction is set, and a spinner requested earlier is shown as soon as the item
     * exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareVisible) {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null) {
                ShareActionProvider sap = (ShareActionProvider) shareMenu.getActionProvider();
                sap.a("share_history.xml");
                sap.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                showRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track-info fetch and drops the references to the service, the pending
     * track and the frosting view's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();
        AudioService audioService = this.audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrack = null;
        this.audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * Tapping a row plays the playlist index listOffset plus position; negative results are
     * ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int offset = listOffset + position;

        if (offset >= 0) {
            playTrack(offset);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Shuffle items leave handled false, so after the order changes the item still goes to
     * ActionBarHelper and then the superclass. Repeat items count as handled only when a playlist
     * exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.shuffle_mode_on:
                setPlayOrder(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlayOrder(PlaylistMode.SEQUENTIAL, null);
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
            // The scroll position is saved first so refreshList can restore it after the
            // expansion.
            case R.id.refresh:
                savePosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                handled = true;
                break;
            case R.id.share:
                Intent share = createShareIntent();
                startActivity(share);
                handled = true;
                break;
        }

        return ((handled) || (ActionBarHelper.handleOptionsItem(this, item)) || (super.onOptionsItemSelected(item)));
    }

    /**
     * Saves the list position and player state every time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePosition();
        retainingConfig = false;
    }

    /**
     * For the info dialog, each of the five optional fields (artist, album, year, shoutcast,
     * description) shows its heading, divider and text only when non-empty; the title falls back
     * to a no-title string. For the getting-info dialog it starts the fetch: live streams use
     * RemoteInfoTask, assets use AssetInfoTask on a file descriptor, other items use
     * StreamLoadTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if ((showingTrackInfo) && (trackInfoView != null)) {
                TextView textView;
                View headingView;
                View lineView;

                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Artist
                headingView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Album
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Year
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Shoutcast
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Description
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the runnable runs after this method returns and the
                            // description text has been set.
                            scrollView.post(new Radio89315ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem track = pendingTrack;
            if (track != null) {
                if (track.getSource().isLiveStream()) {
                    Radio89315StreamMetadataHandler metadataHandler = new Radio89315StreamMetadataHandler(this, track);
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(metadataHandler);
                    trackInfoTask = remoteInfoTask;
                    remoteInfoTask.execute(new String[]{track.getUri()});
                } else {
                    Radio89315TrackInfoCallback trackInfoCallback = new Radio89315TrackInfoCallback(this, track);
                    if (track.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(trackInfoCallback);
                        trackInfoTask = assetTask;
                        try {
                            String fileName = track.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            String assetPath;
                            // An empty or absent folder makes the URI the asset path; for example
                            // folder audio and file a.mp3 give audio/a.mp3.
                            if ((folder == null) || ("".equals(folder))) {
                                assetPath = fileName;
                            } else {
                                assetPath = folder + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(assetPath);
                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            trackInfoTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new Radio89315PlayTrackTask(this, track));
                            }
                        }
                    } else {
                        StreamLoadTask streamTask = new StreamLoadTask(trackInfoCallback);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{track.getUri()});
                    }
                }
            } else if (handler != null) {
                // With no pending track, the error runnable is posted rather than run inside
                // dialog preparation.
                handler.post(new TrackErrorRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, resyncs with the manager on return. An EXPANDED status starts a
     * new expansion, and SAVED starts a load with the 86400000 ms maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            final PlaylistStatus status = Radio89315_PlaylistManager.getStatus(this);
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
        // Stashed here and applied to the list in onResume.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that state is being retained across a configuration change; onPause clears the
        // flag.
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list position, the pending track-info fetch and dialog contents, the spinner and
     * refresh flags, and the status title. onCreate reads them back, except the list state, which
     * onRestoreInstanceState reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Save the list position
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Save the current track if we're getting the track info
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }

        // Save track info
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if ((showingTrackInfo) && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The dialog's scroll is captured only while the dialog is shown; otherwise no
                // scroll value is written.
                scrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Save busy status
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService once, with serviceBinding preventing a second bind while one is
     * pending. It registers any of the three receivers that are not yet registered, then refreshes
     * the playback UI, which does nothing while audioService is null.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

        playbackType = PodcastPreferences.getPlayMode(this);

        // Start the audio service
        if (!serviceBound) {
            if (!serviceBinding) {
                serviceBinding = true;
                Intent audioIntent = new Intent("com.mivorio.dev491009.app450293.audio.action.START", null, this, AudioService.class);
                audioIntent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
                bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio89315$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio89315$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio89315$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels
     * loadTask, unbinds the service, and unregisters all three receivers. audioService itself
     * stays set after unbinding.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Save the current playlist if it's expandable and not being saved or expanded already
        if (playlistExpandable) {
            if (!Radio89315_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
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

        // Cleared so that setTrackTitle and the receiver look the views up again after the next
        // start.
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
}
