/*
 * Shows a fixed radio playlist in a list and drives playback through a bound AudioService, with
 * transport buttons, shuffle and repeat toggles, a per-track context menu and sharing. An
 * expandable playlist goes through Radio89327_PlaylistManager: loadPlaylist, expandPlaylist and
 * savePlaylist send it intents, the Playlist instance passes through the manager's static
 * current-playlist slot, and the nested receivers apply the results. Otherwise the playlist is
 * built straight from resource arrays. onStart binds the service and registers three receivers;
 * onStop saves, unbinds and unregisters them. The playlist, audioService, seekBar and statusText
 * fields are shared with those receivers and helper classes.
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

public class Radio89327 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Created and registered in onStart, and unregistered and nulled in onStop, so a non-null
     * value means it is registered.
     */
    private Radio89327$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * When set, the next updateListView call that finds both a playlist and a bound service may
     * start track 0, and then clears the flag. onCreate resets it to false.
     */
    boolean pendingSync;

    /**
     * List view state captured in onSaveInstanceState and read back in onRestoreInstanceState.
     * onResume applies it once and then drops it, so a later resume does not rewind the list.
     */
    private Parcelable listState;
    /**
     * -1 means the theme has not been resolved yet. onCreate looks it up once, and the value then
     * feeds action bar styling, the share fallback title and the action bar update in onStart.
     */
    int themeId = -1;
    /**
     * Added to list positions to turn them into playlist indices in the click, context-menu
     * creation and context-menu selection handlers.
     */
    private int positionOffset;
    /**
     * Shared lookup that onCreate uses to find the action bar icon resource by its name.
     */
    private static ResourceLookup gridHelper = new ResourceLookup();
    /**
     * The action bar refresh item. It is null while the options menu has not been built or after
     * the refresh entry was removed, and in that case showRefreshProgress defers its spinner.
     */
    private MenuItem refreshItem;
    /**
     * Whether the options menu keeps the refresh entry. It is set for expandable playlists and
     * carried through recreation in the saved state.
     */
    private boolean needRefreshAction;
    /**
     * Records a spinner request made before refreshItem existed, so onCreateOptionsMenu can show
     * the spinner once the item is created. It is cleared when the spinner is shown or hidden.
     */
    private boolean startProgressWhenReady;
    /**
     * True when the resource arrays describe a playlist that the manager must expand. It decides
     * between loading through the manager and building in place, and whether onRestart reloads and
     * onStop saves.
     */
    private boolean playlistIsExpandable;
    /**
     * Set while the activity hands over a non-configuration instance, and cleared again in
     * onPause.
     */
    private boolean retainingInstance;
    /**
     * Vertical scroll offset of the track info dialog. onSaveInstanceState captures it only while
     * that dialog shows, and onCreate reads it back with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Null while the cache service is not connected. The context-menu cache actions then fall back
     * to starting AudioCacheService with an intent, and isFileCached reports false.
     */
    AudioCacheService audioCacheService;
    boolean cacheEnabled;

    private ServiceConnection cacheServiceConnection = new Radio89327CacheServiceConnection(this);

    /**
     * Both receivers follow the same lifecycle as playlistManagerReceiver: created in onStart,
     * released and nulled in onStop.
     */
    private Radio89327$SetRingtoneReceiver setRingtoneReceiver;

    private Radio89327$AudioServiceReceiver audioServiceReceiver;

    private TextView trackTitleView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * One Toast reused by showStatus, so each status message replaces the text of the same toast.
     */
    private Toast statusToast = null;

    /**
     * Cleared together with serviceBinding in onStop after unbinding. onStart binds only when both
     * flags are false, and playTrackAt binds only when this one is false.
     */
    boolean serviceBound = false;

    private boolean serviceBinding = false;

    /**
     * Feature switches with fixed values: the ringtone, notification and alarm entries are off,
     * the share entry is on, and the action bar share provider is off. Each context flag gates
     * both adding the entry in onCreateContextMenu and acting on it in onContextItemSelected.
     */
    private boolean ringtoneMenuEnabled = false;

    private boolean notificationMenuEnabled = false;

    private boolean alarmMenuEnabled = false;

    private boolean shareMenuEnabled = true;

    private boolean shareActionEnabled = false;

    private ImageView backgroundView;

    /**
     * The item whose details the track info dialogs are fetching or showing. onSaveInstanceState
     * parcels it and onCreate restores it, which also makes onCreate load the playlist with a zero
     * age limit.
     */
    AudioItem trackInfoItem;

    /**
     * The metadata fetch started in onPrepareDialog. onDestroy cancels it with interruption
     * allowed.
     */
    TrackInfoTask trackInfoTask;

    /**
     * While true, onPrepareDialog fills the track info dialog's fields and onSaveInstanceState
     * records the dialog's scroll offset.
     */
    boolean showingTrackInfo;

    private View trackInfoView;

    boolean promptPending = false;

    TrackInfoTask backgroundTask;

    AudioService audioService;
    /**
     * The activity's own playlist instance. It can differ from the service's instance, so
     * comparisons between them use matches or isIdenticalTo rather than reference equality.
     */
    Playlist playlist;
    TextView timeCurrentView;
    /**
     * Cached seek bar view. onStop nulls it, and the state receiver and resetProgress check for
     * null before using it.
     */
    SeekBar seekBar;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Screen rotation read in onCreate; it stays -1 when no display is returned.
     */
    private int lastRotation = -1;

    private static final int DIALOG_ABOUT_ID = 0;
    private static final int DIALOG_TRACK_INFO_ID = 2;
    private static final int DIALOG_GET_TRACK_INFO_ID = 3;

    /**
     * These IDs are used as menu group IDs, while each entry's item ID carries the list position.
     * onContextItemSelected therefore switches on the group and reads the position from the item
     * ID.
     */
    private static final int CONTEXT_SET_RINGTONE_ID = 1;
    private static final int CONTEXT_SET_NOTIFICATION_SOUND_ID = 2;
    private static final int CONTEXT_SET_ALARM_SOUND_ID = 3;
    private static final int CONTEXT_SHARE_ID = 4;
    private static final int CONTEXT_TRACK_INFO_ID = 6;
    private static final int CONTEXT_PLAY_FROM_CACHE_ID = 11;
    private static final int CONTEXT_DOWNLOAD_ID = 12;
    private static final int CONTEXT_CANCEL_CACHE_ID = 13;
    private static final int CONTEXT_PLAY_ID = 14;
    private static final int CONTEXT_RESUME_ID = 15;
    private static final int CONTEXT_PAUSE_ID = 16;
    private static final int CONTEXT_STOP_ID = 17;
    private static final int CONTEXT_RESET_ID = 18;
    private static final int CONTEXT_DELETE_CACHED_FILE_ID = 19;

    /**
     * Delay in milliseconds before progressRunnable runs again, as passed to postDelayed in
     * updatePlaybackUi.
     */
    private static final int PROGRESS_DELAY = 1000;
    /**
     * JSON file name handed to the playlist manager for load, save and expand requests, so all
     * three operate on the same file.
     */
    private static final String PLAYLIST_FILE_NAME = "Radio89327_playlist.json";
    /**
     * Used as the playlist name both when building from resources and when preparing a playlist
     * for expansion.
     */
    private static final String EXPAND_PATH = "Radio89327/radio_playlist_450293_491009_89327";
    private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. The receivers
     * compare it with the no_track string, and onSaveInstanceState stores it.
     */
    String statusText;

    private static boolean initialized = true;

    /**
     * Created in a field initializer on the thread that constructs the activity. onPrepareDialog
     * uses it to post its follow-up tasks, so they run after that method has returned.
     */
    private final Handler handler = new Handler();

    /**
     * Passed to both bindService and unbindService, so the same instance serves for binding and
     * for unbinding.
     */
    private ServiceConnection audioServiceConnection = new Radio89327AudioServiceConnection(this);

    /**
     * Builds the share text for one item. With a title, the non-blank album, artist and year
     * follow in parentheses, comma-separated and in that order, then the URI after a space when
     * isUriShown is true. Without a title, a non-empty URI is used alone. For title "Song", empty
     * album, artist "Band", year "1999" and no URI shown, the inner text is "Song (Band, 1999)".
     * With none of the three present it is just "Song". The result always goes through the
     * listening_to string, even for a null item with empty inner text.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        // Build text like "Listening to Title (Track, Artist, Location)"
        String nowPlayingText = "";
        if (audioItem != null) {
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                nowPlayingText = title;
                String track = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String location = audioItem.getYear();
                boolean hasTrack = track != null && track.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasLocation = location != null && location.length() > 0;
                if (hasTrack || hasArtist || hasLocation) {
                    nowPlayingText = title + " (";
                    if (hasTrack) {
                        nowPlayingText += track;
                        if (hasArtist) {
                            nowPlayingText += ", " + artist;
                        }
                        if (hasLocation) {
                            nowPlayingText += ", " + location;
                        }
                    } else if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasLocation) {
                            nowPlayingText += ", " + location;
                        }
                    } else if (hasLocation) {
                        nowPlayingText += location;
                    }
                    nowPlayingText += ")";
                }
                if (audioItem.isUriShown()) {
                    String message = audioItem.getUri();
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += message;
                }
            } else {
                String message = audioItem.getUri();
                if (message != null && message.length() > 0) {
                    nowPlayingText = audioItem.getUri();
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Checks run in a fixed order, and each failure shows its own toast and stops: external
     * storage mounted, playlist present, index valid, item not a live stream, and for
     * TYPE_RINGTONE a phone present. Only then is SetRingtoneService started with the item, the
     * playlist folder and the type. The storage and live-stream messages call
     * getRingtoneTypeLabel, which throws IllegalArgumentException for any type other than
     * ringtone, notification or alarm.
     */
    private void setRingtoneFromItem(final int itemPosition, final int type) {
        // Start service to download current item to SD card and set it as a ringtone/notification sound/ect.
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(itemPosition)) {
                    audioItem = playlist.getItem(itemPosition);
                }
                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        Toast.makeText(Radio89327.this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Only the ringtone type needs telephony. Notification and alarm sounds
                        // are allowed on devices without a phone.
                        if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(Radio89327.this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // Valid item selected.  Download it.
                            Intent startIntent = new Intent(this, SetRingtoneService.class);
                            startIntent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", audioItem);
                            startIntent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            startIntent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(startIntent);
                        }
                    }
                } else {
                    // Reached for an out-of-range index as well as for a null item at a valid
                    // index.
                    Toast.makeText(Radio89327.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio89327.this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Radio89327.this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing the age limit
     * through unchanged. The outcome arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast, and the latter leads to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        final Intent loadIntent = new Intent("com.mivorio.dev491009.app450293.Radio89327.PlaylistManager.action.LOAD", null,
                this, Radio89327_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        loadIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    private Radio89327CacheSyncTask pendingLoadTask;

    /**
     * Creates the adapter on first use; otherwise it swaps the current playlist into the existing
     * adapter. It then restores the scroll position saved by saveListPosition. A null list view
     * does nothing and leaves pendingSync set for a later call.
     */
    void updateListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio89327));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restore scroll position
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            if (pref != null) {
                // Missing keys default to 0, which puts the first row at the top of the list.
                int listIndex = pref.getInt("listIndex", 0);
                int listTop = pref.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (pendingSync && playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.matches(audioService
                        .getPlaylist());
                // Autoplay happens when the service is idle, or when it is stopped on a playlist
                // that does not match this one. A service stopped on a matching playlist is left
                // stopped.
                if (audioService.isIdle() || (audioService.isStopped() && !isSamePlaylist)) {
                    playTrackAt(0);
                }
                // The flag is cleared whether or not playback started, so each request is checked
                // only once.
                pendingSync = false;
            }
        }
    }

    /**
     * Applies the order to both the activity's playlist and the service's playlist, since they can
     * be separate instances. It then stores the mode name under PLAYLIST_MODE in the shared
     * preferences file, and toasts newOrderText only when it is non-empty. The options menu passes
     * null to change the order silently.
     */
    private void setPlaybackOrder(PlaylistMode playlistMode, String newOrderText) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        // Save playback order to shared preferences
        SharedPreferences mySharedPreferences = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", MODE_PRIVATE);
        if (mySharedPreferences != null) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so the value is stored before the toast is shown.
                editor.commit();
            }
        }
        if (newOrderText != null && newOrderText.length() > 0) {
            showStatus(newOrderText);
        }
    }

    /**
     * Unlike the playback order, the repeat mode is set on the service itself rather than on the
     * service's playlist, as well as on the activity's playlist. It is stored under REPEAT_MODE in
     * the same preferences file as the order.
     */
    private void setRepeatMode(RepeatMode repeatMode, String newModeText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        // Save repeat mode to shared preferences
        SharedPreferences mySharedPreferences = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", MODE_PRIVATE);
        if (mySharedPreferences != null) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (newModeText != null && newModeText.length() > 0) {
            showStatus(newModeText);
        }
    }

    private void showStatus(String text) {
        // If possible, show a Toast with the given status text.  If not possible, do nothing.
        if (text != null && text.length() > 0) {
            // Created once with empty text; later calls only change the text and show it again.
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    /**
     * The pause button replaces the play button only when playing is true and the service is on a
     * playlist matching this one; otherwise play is shown. Both views are looked up on first need
     * and cached, and missing views are skipped.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingFromPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True if the given URI has already been downloaded to the cache.
    boolean isFileCached(String uri) {
        // False when the cache service is not connected or the URI is null or empty. Otherwise the
        // cache service gives the local path, and the result is whether a file exists there.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Runs the blink task while playback is paused. startProgressBlink and stopProgressBlink start
     * and stop it.
     */
    ProgressTicker progressUpdater = new ProgressTicker(new Radio89327BlinkTask(this));
    /**
     * Metadata for the track info dialog. onPrepareDialog shows each non-empty value, and all six
     * are saved and restored across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Looks up the time view on first need and caches it. Without the view, the text is dropped.
     */
    void setCurrentTimeText(String text) {
        // Display the given text in the current time UI.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Posted on the time view by updatePlaybackUi, PROGRESS_DELAY later, while the service is
     * playing.
     */
    Runnable progressRunnable = new Radio89327ProgressTask(this);

    /**
     * Builds a fresh playlist named EXPAND_PATH with the current playback order and repeat OFF,
     * and publishes it through the manager's static slot. It then asks the manager to fill it from
     * the four track resource arrays and save it to PLAYLIST_FILE_NAME. Publishing comes before
     * startService so the request has this instance available. The refresh spinner stays up until
     * the receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev491009.app450293.Radio89327.PlaylistManager.action.EXPAND", null, getApplicationContext(),
                Radio89327_PlaylistManager.class);
        Playlist newList = new PlaylistBuilder(this).setName(EXPAND_PATH)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (newList != null) {
            // Make the current playlist available to the service
            Radio89327_PlaylistManager.setCurrentPlaylist(newList);
            // Tell the service to expand the playlist from resource
            expandIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89327_track_files);
            expandIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89327_track_titles);
            expandIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89327_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89327_track_types);
            expandIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
            expandIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            // When the builder returns null, the existing playlist is kept and only redrawn.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Takes the order from the activity's playlist first, then from the service, and falls back to
     * SEQUENTIAL when neither exists. The receivers call it before replacing the playlist, so the
     * user's current order carries over to the new instance.
     */
    final PlaylistMode getPlaybackOrder() {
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

    // Repeat mode used for this list
    static RepeatMode getRepeatMode() {
        // Always OFF, so every playlist that the receiver installs after a load or an expansion
        // gets repeat OFF, whatever mode was set before.
        return RepeatMode.OFF;
    }

    /**
     * Marks the position as current, hands the whole playlist to the service with autoplay off,
     * and starts the service's play action with that index. The item is fetched from the list
     * adapter, so the adapter must already be set. Nothing is sent while the service is not bound.
     */
    private void playTrackAt(int position) {
        // Start playing from the given position
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoPlay(false);
                final Intent intent = new Intent(audioService.getPlayAction(), null, Radio89327.this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the cached title view makes the next updatePlaybackUi fetch the
                // now-playing text from the service, because it sets the title only while this
                // view is null.
                trackTitleView = null;
                // When already bound, the controls are refreshed at once. Otherwise binding starts
                // with the play intent, and serviceBinding marks it as in progress.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    // Bring the audio service's playlist in line with the given playlist.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new playlist. When the service has no playlist, the
        // new one is simply handed over. Otherwise, unless the service already holds the
        // activity's current instance, the new playlist must match the service's or the method
        // returns without handing it over. The track the service is playing is then found in the
        // new playlist and made current, and the service's player state is copied over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                if (!servicePlaylist.isIdenticalTo(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Find the currently playing track in the new playlist to resync with the audio service.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // -1 means the service's playlist has no current track, which forces the
                    // search. For example, if the service's playlist is at index 3 and its current
                    // item is that same item, index 3 is reused. If the items differ, the new
                    // playlist is searched for the item, then for its URI.
                    if (trackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        // Unable to match the currently playing track by identity.  Search the new playlist instead.
                        final AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            trackIndex = newPlaylist.indexOf(audioItem);
                            if (trackIndex == -1) {
                                // Do more basic search
                                trackIndex = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // Move to the same track in the new playlist that was playing in the old playlist
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        // Reached only when the search gave an index in range. A -1 from both
                        // searches leaves the new playlist's own current index untouched.
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copied whether or not the track had to be matched again.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Update the audio service's copy of the playlist.
            audioService.setPlaylist(newPlaylist);
            // refreshPlaylist follows setPlaylist here, as it does everywhere else the service
            // receives a playlist.
            audioService.refreshPlaylist();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The tracker is told about the back press before super finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play sends the service the activity's playlist and its current index, or 0 without a
     * playlist; pause and stop only send their actions. Previous and next go through the service
     * when it is on this playlist. Otherwise they only move the activity's own current index and
     * redraw the list, without starting playback. The shuffle box toggles between SEQUENTIAL and
     * SHUFFLE, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a
     * toast.
     */
    @Override
    public void onClick(View view) {

        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, Radio89327.this,
                            audioService.getClass());
                    intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // isPlayingFromPlaylist being true implies audioService is non-null, so the
                // service calls in this branch need no separate check.
                if (isPlayingFromPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingFromPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaybackOrder() == PlaylistMode.SEQUENTIAL) {
                    setPlaybackOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaybackOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Without a playlist the cycle starts from getRepeatMode, which is OFF, so the
                // first tap selects ONE_TRACK.
                switch ((playlist != null) ? playlist.getRepeatMode() : getRepeatMode()) {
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

    /**
     * Uses matches rather than identity, so a separate instance that matches still counts. The
     * audio service receiver ignores every broadcast while this is false.
     */
    final boolean isPlayingFromPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * The item ID holds the raw list position set by onCreateContextMenu, and positionOffset is
     * added here to reach the playlist index; the group ID selects the action. An item ID of -1
     * and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        final int mi = item.getItemId();
        boolean handled = true;
        if (mi != -1) {
            final int index = mi + positionOffset;
            switch (item.getGroupId()) {
                // Play and resume both restart through playTrackAt at the selected index.
                case CONTEXT_PLAY_ID:
                    playTrackAt(index);
                    break;
                case CONTEXT_RESUME_ID:
                    playTrackAt(index);
                    break;
                case CONTEXT_PAUSE_ID:
                    // Pause, stop and reset act on the service only when the selected row is the
                    // service's current track on a matching playlist. Pause and stop ignore every
                    // other row.
                    if (audioService != null && playlist != null) {
                        boolean isSelectedAudioTheCurrentAudio;
                        isSelectedAudioTheCurrentAudio = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (isSelectedAudioTheCurrentAudio) {
                            // Pause the audio service
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(this.audioService.getPauseAction(), null, Radio89327.this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                case CONTEXT_STOP_ID:
                    if (audioService != null && playlist != null) {
                        boolean isSelectedAudioTheCurrentAudio;
                        isSelectedAudioTheCurrentAudio = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (isSelectedAudioTheCurrentAudio) {
                            // Stop the audio service
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(this.audioService.getStopAction(), null, Radio89327.this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                // Reset on the current track also resets the service's position. For any row, the
                // cached progress for the item's URI is set to 0 when the cache service is
                // connected, and the list is redrawn only if one of these happened.
                case CONTEXT_RESET_ID:
                    if (audioService != null && playlist != null) {
                        boolean isSelectedAudioTheCurrentAudio;
                        boolean needsRepaint = false;
                        isSelectedAudioTheCurrentAudio = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (isSelectedAudioTheCurrentAudio) {
                            // Stop the audio service
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            needsRepaint = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            needsRepaint = true;
                        }
                        if (needsRepaint) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Only records the item and opens the progress dialog. onPrepareDialog then starts
                // the actual fetch for trackInfoItem.
                case CONTEXT_TRACK_INFO_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            // Get file info and look for metadata (track title, etc)
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_GET_TRACK_INFO_ID);
                        }
                    }
                    break;
                case CONTEXT_SET_RINGTONE_ID:
                    if (ringtoneMenuEnabled) {
                        setRingtoneFromItem(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CONTEXT_SET_NOTIFICATION_SOUND_ID:
                    if (notificationMenuEnabled) {
                        setRingtoneFromItem(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CONTEXT_SET_ALARM_SOUND_ID:
                    if (alarmMenuEnabled) {
                        setRingtoneFromItem(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Builds the listening_to text for the row's item and sends it as plain text with
                // ACTION_SEND. A missing playlist or item shows a toast instead.
                case CONTEXT_SHARE_ID:
                    if (shareMenuEnabled) {
                        Intent shareIntent;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String sendText = buildNowPlayingText(audioItem);
                                if (sendText.length() == 0) {
                                    sendText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, sendText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // Play-from-cache and download differ only in the autoplay flag. The third
                // startDownload argument and the AUTOPLAY extra of the fallback intent are true
                // for play and false for download. Items that are not cacheable, or that are live
                // streams, are skipped.
                case CONTEXT_PLAY_FROM_CACHE_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable()) {
                            if (!audioItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.getUri(), false, true);
                                } else {
                                    final Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case CONTEXT_DOWNLOAD_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable()) {
                            if (!audioItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.getUri(), false, false);
                                } else {
                                    final Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the connected cache service; unlike download and delete, it has
                // no intent fallback.
                case CONTEXT_CANCEL_CACHE_ID:
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;
                case CONTEXT_DELETE_CACHED_FILE_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteFile(audioItem.getUri());
                            } else {
                                final Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            // It must have been the close item so handled is false here.
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the radio controls into the stub, wires the play, pause and stop buttons, applies
     * the theme, and restores track info and action bar state from a saved bundle. It then gets
     * the playlist. If the manager is idle, an expandable playlist is requested through
     * loadPlaylist, and any other playlist is built directly from the resource arrays and shown.
     * If the manager is still busy, the list is left as it is and the manager's broadcast
     * completes the work.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // With NO_ID, the inflated view keeps its own ID instead of taking one from the stub.
            musicControls.setInflatedId(View.NO_ID);
            View controlsView = musicControls.inflate();
            if (controlsView == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                // Set custom text color
                TextView titleView = (TextView)controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException for text it cannot parse, and
                        // the default color then stays.
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Just use default text color
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Set theme-specific action bar icon
            ActionBarHelper
                    .setupActionBar(actionBar, false, gridHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();

        // Registering the list makes a long press call onCreateContextMenu with an
        // AdapterContextMenuInfo.
        registerForContextMenu(listView);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        boolean hasTrackInfo = false;

        // The keys read here match those written in onSaveInstanceState. Missing strings come back
        // as null and missing booleans as false.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                hasTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A restored title is shown at once; setTrackTitle also writes it back to statusText.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingSync = false;

        // The busy check decides whether this activity starts a new request or waits for the one
        // already running, for example after a rotation during an expansion.
        if (!Radio89327_PlaylistManager.isLoadingOrExpanding(this)) {
            // Create the playlist.  If this playlist can be expanded, don't load until after we expand it.
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio89327_track_types,
                    R.array.Radio89327_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // The age limit is 0 when a track info fetch was pending or its dialog was
                // showing. Otherwise it is 86400000, the same value onRestart writes as 24 * 60 *
                // 60 * 1000.
                loadPlaylist(hasTrackInfo || showingTrackInfo ? 0 : 86400000);
            } else {
                // A non-expandable playlist is built in place from the four resource arrays, so no
                // load or expand request is sent to the manager here.
                playlist = new PlaylistBuilder(this)
                        .setName(EXPAND_PATH)
                        .setTracks(this, R.array.Radio89327_track_files,
                                R.array.Radio89327_track_titles,
                                R.array.Radio89327_track_descriptions,
                                R.array.Radio89327_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaybackOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateListView(listView);
            }
        } else {
            // We're loading or expanding the playlist.  Make sure we keep the
            // list the way it is and update the progress indicator.
            if (savedInstanceState == null) {
                // On a fresh start the flags are computed here; after recreation, the values
                // restored from the bundle are kept.
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio89327_track_types,
                        R.array.Radio89327_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            // The spinner is shown only for an expansion in progress, not for a plain load.
            if (Radio89327_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Change the audio stream volume control switch thing
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        ActivityInitializer.initialize(this);

        // Remember the initial screen rotation.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Entries are added only for a valid playlist index. Each entry stores the raw list position
     * as its item ID, because onContextItemSelected adds positionOffset itself. The ringtone entry
     * also needs a phone, matching the check in setRingtoneFromItem.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast holds because onCreate registers only the list view for context menus.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + positionOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    menu.add(CONTEXT_TRACK_INFO_ID, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneMenuEnabled && isPhoneAvailable()) {
                    menu.add(CONTEXT_SET_RINGTONE_ID, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationMenuEnabled) {
                    menu.add(CONTEXT_SET_NOTIFICATION_SOUND_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmMenuEnabled) {
                    menu.add(CONTEXT_SET_ALARM_SOUND_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareMenuEnabled) {
                    menu.add(CONTEXT_SHARE_ID, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * The track info dialog keeps its inflated content in trackInfoView, which onPrepareDialog
     * fills and onSaveInstanceState reads. The fetch dialog is an indeterminate progress dialog,
     * and its fetch starts in onPrepareDialog, not here.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;
        switch(id) {
            case DIALOG_ABOUT_ID:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO_ID:
                final LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Radio89327ClearFlagOnClickListener(this))
                    .setOnCancelListener(new Radio89327ClearFlagOnCancelListener(this))
                    .create();
                break;
            case DIALOG_GET_TRACK_INFO_ID:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio89327CancelTaskOnCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share item is removed unless shareActionEnabled is set. The refresh entry stays only
     * when needRefreshAction is set. Otherwise refreshItem is nulled, so later spinner requests
     * are deferred instead of touching a removed item. A request that was deferred earlier is
     * applied here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate custom menu items first so they fall lower in the action bar
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
                actionProvider.a(SHARE_HISTORY_FILE_NAME);
                actionProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (!needRefreshAction) {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        } else {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the fetch task first, then drops the references to the service, the track info item
     * and the background image's drawables after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        // Remove references to the audio service
        AudioService audioServiceCopy = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * A position that becomes negative after adding positionOffset is ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // If this view is showing the playlist, start playing from the given position.
        int offsetPosition = position + positionOffset;
        if (offsetPosition >= 0) {
            playTrackAt(offsetPosition);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items that set withdrawMenu count as fully handled and skip both ActionBarHelper and the
     * superclass. The shuffle items and unknown IDs leave it false, so the helper sees them next,
     * and the superclass sees them only if the helper declines.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean withdrawMenu = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                withdrawMenu = true;
                break;
            case R.id.refresh:
                // Save list scroll position
                saveListPosition();
                // The position saved just before this lets updateListView restore the scroll once
                // the expanded playlist arrives.
                expandPlaylist();
                withdrawMenu = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                withdrawMenu = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaybackOrder(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaybackOrder(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Without a playlist, the repeat items change nothing and fall through to
                // ActionBarHelper.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    withdrawMenu = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    withdrawMenu = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    withdrawMenu = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService currentService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                withdrawMenu = true;
                break;

            default:
                break;
        }
        boolean actionBarHandled = withdrawMenu || ActionBarHelper.handleOptionsItem(this, item);
        boolean retVal = true;
        if (!actionBarHandled) {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    /**
     * Saving on every pause lets updateListView restore the scroll even when the activity is later
     * created from scratch.
     */
    @Override
    protected void onPause() {

        ActivityTracker.onPause(this);
        super.onPause();

        saveListPosition();

        retainingInstance = false;
    }

    /**
     * Stores the first visible row and the pixel offset of its top edge. For example, row 12
     * scrolled 30 pixels out of view gives listIndex 12 and listTop -30, which setSelectionFromTop
     * in updateListView puts back exactly. When a playlist exists, its player state name and
     * current index are saved too.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        int listTop = (view == null) ? 0 : view.getTop();
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor ed = pref.edit();
            if (ed != null) {
                ed.putInt("listIndex", listIndex);
                ed.putInt("listTop", listTop);
                if (playlist != null) {
                    // Save player state
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

    /**
     * For the track info dialog, each field is shown with its heading and divider only when it is
     * non-empty, and the group is hidden otherwise; the title instead falls back to
     * track_has_no_title. For the fetch dialog, the task depends on the source: RemoteInfoTask for
     * live streams, AssetInfoTask on an opened descriptor for assets, and StreamLoadTask on the
     * URI for anything else. Each started task is stored in trackInfoTask so onDestroy can cancel
     * it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO_ID:
                // Does nothing until showingTrackInfo is set and the content view exists.
                if (showingTrackInfo && trackInfoView != null) {
                    // Title
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // Artist
                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.GONE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    // Album
                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.GONE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    // Year
                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.GONE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    // Shoutcast
                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.GONE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    // Description
                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Wait until UI is ready to do layout
                                scrollView.post(new Radio89327ScrollToPositionTask(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.GONE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_GET_TRACK_INFO_ID:
                AudioItem audioItem = trackInfoItem;
                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        // Get track info from the live stream
                        trackInfoItem = audioItem;
                        StreamMetadataCallback liveCallback = new StreamMetadataCallback(this, audioItem);
                        RemoteInfoTask liveTask = new RemoteInfoTask(liveCallback);
                        trackInfoTask = liveTask;
                        liveTask.execute(new String[]{audioItem.getUri()});
                    } else {
                        // Get file info and look for metadata (track title, etc)
                        trackInfoItem = audioItem;
                        Radio89327TrackInfoCallback trackInfoCallback = new Radio89327TrackInfoCallback(this, audioItem);
                        // The asset is opened here, and the task receives the open descriptor
                        // rather than a path.
                        if (audioItem.isAsset()) {
                            // Get track info from asset
                            AssetInfoTask loadTask = new AssetInfoTask(trackInfoCallback);
                            trackInfoTask = loadTask;
                            try {
                                // The path is folder/URI when the playlist has a non-empty folder,
                                // so folder "music" and URI "a.mp3" give "music/a.mp3"; otherwise
                                // the URI alone is used.
                                String filename = audioItem.getUri();
                                String folderName = (playlist != null) ? playlist.getFolder() : null;
                                if (folderName != null && !"".equals(folderName)) {
                                    filename = folderName + "/" + filename;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(filename);
                                loadTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException ex) {
                                // On failure both fields are cleared, so no task or item stays
                                // recorded, and a follow-up task is posted with the item.
                                ex.printStackTrace();
                                // Couldn't load the asset.
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Radio89327ShowTrackInfoTask(this, audioItem));
                                }
                            }
                        } else {
                            // Get track info from stream
                            StreamLoadTask loadTask = new StreamLoadTask(trackInfoCallback);
                            trackInfoTask = loadTask;
                            loadTask.execute(new String[]{audioItem.getUri()});
                        }
                    }
                } else {
                    // With no item to describe, the posted task runs after this method returns.
                    if (handler != null) {
                        handler.post(new Radio89327ToastUnavailableTask(this));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        boolean retVal = true;
        retVal = super.onPrepareOptionsMenu(menu);
        return retVal;
    }

    /**
     * Acts only for expandable playlists. An EXPANDED status runs the expansion again, and a SAVED
     * status reloads the saved file with a 24-hour limit; any other status does nothing here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            // Reload the playlist.
            ActivityTracker.onRestart();
            final PlaylistStatus status = Radio89327_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000); // 24 hours
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Applies the list state restored from the bundle once, then forgets it.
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

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Every key written here is read back in onCreate, except listState, which
     * onRestoreInstanceState reads. The track info scroll offset is written only while that dialog
     * shows, so after recreation it otherwise reads as 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Save track info dialog state
        if (trackInfoItem != null) {
            // The parcelled item makes onCreate treat a track info fetch as pending after
            // recreation.
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View trackInfoScrollview = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScrollview != null) {
                trackInfoScrollY = trackInfoScrollview.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Action bar status
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds once with the START action, guarded by both binding flags, and registers the audio,
     * ringtone and playlist-manager receivers when they are not already registered. Each receiver
     * is kept in its field so onStop can unregister that exact instance. The closing
     * updatePlaybackUi changes the controls only if the service is already connected.
     */
    @Override
    protected void onStart() {

        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayMode(this);

        // Bind to audio service.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            final Intent intent = new Intent("com.mivorio.dev491009.app450293.audio.action.START", null, Radio89327.this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Hook up receivers
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
            // Adding CATEGORY_DEFAULT does not exclude broadcasts that carry no categories, since
            // an intent matches when all of its categories are in the filter.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio89327$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio89327$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.Radio89327.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89327.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89327.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89327.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89327.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio89327$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Initialize UI controls
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
     * a pending cache sync task. It then unbinds and unregisters everything onStart set up, and
     * clears cached views so they are looked up again on restart. Nulling each receiver lets
     * onStart register fresh ones.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Save playlist
        if (playlistIsExpandable && !Radio89327_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (pendingLoadTask != null) {
            pendingLoadTask.cancel(true);
            pendingLoadTask = null;
        }

        // Unhook connections and receivers
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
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

        // Clearing the title view also makes the next updatePlaybackUi take the title from the
        // service again.
        trackTitleView = null;
        seekBar = null;
        // Also drops any deferred spinner request.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /**
     * statusText is updated even when the view cannot be found, so saved state and the receivers
     * still see the latest title.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Does nothing until the time view has been looked up. After that it stops the ticker and
     * forces the time view visible.
     */
    void stopProgressBlink() {
        if (progressUpdater != null && timeCurrentView != null) {
            progressUpdater.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startProgressBlink() {
        if (progressUpdater != null) {
            progressUpdater.start();
        }
    }

    /**
     * Puts the seek bar at 0 and the time at 0:00, looking the seek bar up first if it is not
     * cached.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Acts only while the service is on this playlist. The title comes from the service only while
     * the title view is not cached; after that, broadcasts keep it current. The time shows the
     * service position, or 0:00 when the position is -1 or there is no current track. While
     * playing, progressRunnable is scheduled again after PROGRESS_DELAY.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingFromPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // Show the now playing text and position
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // Despite the local name, this is the playback position returned by getPosition.
                int duration = audioService.getPosition();
                if (duration != -1) {
                    setCurrentTimeText(TimeFormatter.format(duration));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(progressRunnable, PROGRESS_DELAY);
                    }
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes the activity's playlist in the manager's static slot before starting the SAVE
     * request for PLAYLIST_FILE_NAME, so the request has this instance available. The
     * PLAYLIST_SAVED broadcast that follows is ignored by the receiver.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev491009.app450293.Radio89327.PlaylistManager.action.SAVE", null,
                this, Radio89327_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        Radio89327_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Prefers the service's now-playing text, which is skipped when it equals no_track, and
     * appends the current item's URI when isUriShown is set. Without a current service track, it
     * uses the activity's current item through buildNowPlayingText. If the text is still empty,
     * the action bar title goes into listening_to. For example, service text "Song" with a shown
     * URI gives the listening_to text for "Song", then a space, then the URI.
     */
    private Intent createShareIntent() {
        Intent intent;

        String sendText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                sendText = getString(R.string.listening_to, title);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isUriShown()) {
                String message = audioItem.getUri();
                if (sendText.length() > 0) {
                    sendText += " ";
                }
                sendText += message;
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            sendText = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (sendText.length() == 0) {
            sendText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, sendText);

        return intent;
    }

    /**
     * When the refresh item exists, its action view becomes the progress layout. Otherwise the
     * request is remembered in startProgressWhenReady for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * A missing TelephonyManager counts as a phone being available; only PHONE_TYPE_NONE means
     * there is no phone.
     */
    private boolean isPhoneAvailable() {
        final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
     * any other value.
     */
    private String getRingtoneTypeLabel(int type) {
        String label;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

}
