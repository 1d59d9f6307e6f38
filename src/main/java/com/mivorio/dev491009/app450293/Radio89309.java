/*
 * A list screen for a fixed set of radio tracks that shows the playlist, drives a bound audio
 * service and keeps the two in step. onCreate either builds the playlist straight from resource
 * arrays or, when those arrays describe an expandable list, asks the playlist-manager service to
 * load a saved copy or expand one; the result comes back through a broadcast receiver that swaps
 * in the new list. onStart binds the audio service and registers three receivers and onStop undoes
 * both, so service updates reach the screen only between those calls. Taps and menus become
 * intents to the audio, cache, ringtone and playlist services, and the shuffle, repeat and scroll
 * choices are kept in shared preferences.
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

public class Radio89309 extends SherlockListActivity implements View.OnClickListener {
    /**
     * File name sent as the FILENAME extra on every load, save and expand request to the playlist
     * manager.
     */
    static final String PLAYLIST_STATE_FILE_NAME = "Radio89309_playlist.json";
    
    private static boolean verbose = true;
    /**
     * Used in onCreate to look up the "button_grid" resource id for the action bar.
     */
    private static ResourceLookup styler = new ResourceLookup();
    /**
     * -1 means the theme has not been resolved yet; onCreate asks ActionBarHelper for it then.
     */
    int themeId = -1;
    
    boolean cacheReady;
    /**
     * Cleared in onStop after unbinding; onStart binds only while this and bindRequested are both
     * false.
     */
    boolean serviceConnected = false;
    boolean showingTrackInfo = false;
    boolean cancelOnStop = false;
    
    /**
     * Set as soon as bindService is called, so onStart and playTrack do not bind a second time
     * before the connection reports back.
     */
    private boolean bindRequested = false;
    private PlayerType playbackSource = PlayerType.STREAM;
    
    private View trackInfoView;
    /**
     * The item whose details the track-info progress dialog fetches; it survives a restart under
     * the "GettingTrackInfo" key.
     */
    AudioItem pendingTrackItem;
    /**
     * Added to each list position to get a playlist index; with an offset of 0, list row 3 is
     * playlist track 3.
     */
    private int listOffset;
    int trackInfoScrollY;
    private boolean showShareAction = false;
    private Radio89309$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio89309$AudioServiceReceiver audioReceiver;
    private Radio89309$SetRingtoneReceiver ringtoneReceiver;
    private int displayRotation = -1;
    private boolean retainingConfig;
    /**
     * True when a refresh spinner was asked for before the refresh menu item existed;
     * onCreateOptionsMenu shows it once the item is there.
     */
    private boolean progressRunning;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * True when the track arrays describe a playlist the manager must expand; restart, stop and
     * refresh handling depend on it.
     */
    private boolean playlistExpandable;
    private MenuItem refreshMenuItem;
    
    /**
     * These four flags gate both the context-menu entries and the actions they trigger; as set
     * here only sharing is offered.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    
    AudioCacheService cacheService;
    AudioService audioService;
    Playlist playlist;
    TrackInfoTask pendingLoader;
    String trackTitle;
    String statusText;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    private CacheRefreshTask trackInfoTask;
    TrackInfoTask loadTask;
    private Parcelable listState;
    /**
     * When true, the next refreshListAdapter with a connected service may start track 0, then
     * clears it so this happens once.
     */
    boolean needsSync;
    
    /**
     * A single toast reused by showToast, so repeated taps change its text instead of queueing new
     * toasts.
     */
    private Toast toast = null;
    
    /**
     * Posts track-info results and errors to the main thread after onPrepareDialog returns.
     */
    private final Handler handler = new Handler();
    private ServiceConnection playbackConnection = new AltRadioServiceConnection(this);
    private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);
    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * Started when playback pauses and stopped when it prepares, plays or stops.
     */
    ProgressTicker progressTicker = new ProgressTicker(new AltBlinkTask(this));
    /**
     * Posted one second ahead by refreshPlaybackUi while the service is playing.
     */
    Runnable positionUpdater = new AltProgressUpdateTask(this);
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    /**
     * Builds the share text as "Title (Album, Artist, Year) uri" inside the listening_to string.
     * Only the parts that are present are included: title "Song", no album, artist "Band", year
     * "1999" gives "Song (Band, 1999)". An item without a title uses its URI alone, with no
     * metadata, and a null item gives an empty name.
     */
    private String describeItem(AudioItem item) {
        
        String name = "";
        if (item != null) {
            name = item.getTitle();
            if (name == null || name.length() <= 0) {
                name = item.getUri();
                if (name != null && name.length() > 0) {
                    name = item.getUri();
                } else {
                    name = "";
                }
            } else {
                boolean hasAlbum, hasArtist, hasYear;
                String albumTitle = item.getAlbum();
                String artistName = item.getArtist();
                String trackYear = item.getYear();
                hasAlbum = albumTitle != null && albumTitle.length() > 0;
                hasArtist = artistName != null && artistName.length() > 0;
                hasYear = trackYear != null && trackYear.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    name += " (";
                    if (hasAlbum) {
                        name += albumTitle;
                        if (hasArtist) {
                            name += ", " + artistName;
                        }
                        if (hasYear) {
                            name += ", " + trackYear;
                        }
                    } else if (hasArtist) {
                        name += artistName;
                        if (hasYear) {
                            name += ", " + trackYear;
                        }
                    } else if (hasYear) {
                        name += trackYear;
                    }
                    name += ")";
                }
                // The URI follows the title and metadata, separated by a space, only for items
                // that ask for it to be shown.
                if (item.isUriShown()) {
                    if (name.length() > 0) {
                        name += " ";
                    }
                    name += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, name);
    }
    
    /**
     * Checks run in order: external storage must be mounted, a playlist must exist, the index must
     * name an item, the item must not be a live stream, and a ringtone also needs telephony. Each
     * failure shows a toast and returns. Only then is SetRingtoneService started with the item,
     * the playlist folder and the type.
     */
    private void setRingtoneFromItem(int itemIndex, int ringtoneType) {
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(itemIndex)) {
                    item = playlist.getItem(itemIndex);
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        // getTypeLabel throws for types other than ringtone, notification and
                        // alarm; the context-menu cases pass only those three.
                        String typeName = getTypeLabel(ringtoneType);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        boolean hasTelephony = hasTelephony();
                        if ((!hasTelephony) && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
            
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
        } else {
            String typeName = getTypeLabel(ringtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the manager to load the saved playlist file; maxAge is in milliseconds, so 0 rules out
     * the stored copy's age and 86400000 allows up to one day (24 × 60 × 60 × 1000).
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.action.LOAD", null, this,
                Radio89309_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_STATE_FILE_NAME);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }
    
    /**
     * Creates the adapter the first time and afterwards only swaps its playlist, so the list keeps
     * its adapter object. The scroll position saved by savePlaybackState is then restored from the
     * "listIndex" and "listTop" preferences.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                ListAdapter adapter = new PlaylistAdapter(this, playlist,
                                                          R.layout.audio_list_row_radio89309);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // If the service is stopped, or paused on a different playlist, the first track is
            // started; a service paused on this same playlist is left alone. needsSync is cleared
            // either way.
            if (needsSync && playlist != null && audioService != null) {
                // Playlist has been loaded so sync with service's playlist
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() ||
                    (audioService.isPaused() && samePlaylist == false)) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }
    
    /**
     * Applies the order to both the activity's and the service's playlist, since they can be
     * different objects, then stores its name under PLAYLIST_MODE in the shared activity
     * preferences.
     */
    private void setPlayOrder(PlaylistMode playOrder, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playOrder);
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playOrder);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity",
                                                       Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        // Menu selections pass null and change the order silently; the shuffle box passes a
        // message to confirm the change.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Pushes the mode to the service and the activity's playlist and stores it under REPEAT_MODE,
     * mirroring setPlayOrder.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity",
                                                       Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Empty or null text shows nothing; otherwise the toast is created once and only its text is
     * replaced.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only when something is playing and it is this playlist. If
        // another screen's list is playing, isPlaying is true but isMine is false, so the play
        // button stays visible.
        boolean isMine = isPlaying && isPlayingThisPlaylist();
        // Buttons are looked up lazily because they may not have been found yet when a broadcast
        // arrives.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isMine) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isMine) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    boolean isCached(String uri) {
        // True only when the cache service is bound, the URI is non-empty and the file at the
        // service's local path for it exists.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getLocalPath(uri)).exists();
    }
    
    // Hands the given playlist to the service, keeping the service's current track selected in it.
    void syncServicePlaylist(Playlist newList) {
        if (audioService != null && newList != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                // Called before the playlist comparisons below.
                Playlist.prepareComparison();
                // When the service's list is identical to the activity's current one, no
                // re-indexing is needed and only the player state is carried over.
                if (!serviceList.isIdenticalTo(playlist)) {
                    // A service playing an unrelated playlist keeps it: the method returns without
                    // handing over newList.
                    if (!serviceList.matches(newList)) {
                        return;
                    }
                    int oldTrackIndex = serviceList.getCurrentIndex();
                    // If the service's index no longer points at the item actually playing, that
                    // item is looked for in newList, first as an item and then by URI. For
                    // example, when the service is at index 2 but its current item sits at index 4
                    // in newList, newList's current index becomes 4.
                    if (oldTrackIndex == -1 || AudioItem.isSameItem(serviceList.getItem(oldTrackIndex), audioService.getCurrentItem()) == false) {
                        AudioItem oldTrack = audioService.getCurrentItem();
                        if (oldTrack != null) {
                            oldTrackIndex = newList.indexOf(oldTrack);
                            if (oldTrackIndex == -1) {
                                oldTrackIndex = newList.indexOfUri(oldTrack.getUri());
                            }
                        } else {
                            oldTrackIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newList's own current index as it was.
                    if (newList.isValidIndex(oldTrackIndex)) {
                        newList.setCurrentIndex(oldTrackIndex);
                    }
                }
                // Carry the service's player state over to the new playlist.
                newList.setPlayerState(audioService.getState());
            }
            // With no service playlist, newList is handed over as it is, with no index or state
            // carried across.
            audioService.setPlaylist(newList);
            audioService.refreshPlaylist();
        }
    }
    
    @Override
    public void onClick(View view) {
        // Play, pause and stop always go to the service as intents; previous and next only do so
        // when the service is playing this list.
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // The service is given this list first, so play always starts from the
                    // activity's playlist at its current index, or index 0 when there is none.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                                               audioService.getClass());
                    intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    // The same player type value that onStart binds the service with.
                    intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                               audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                                               audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // When the service is on another list, only the local selection moves and the rows
                // are redrawn; nothing plays.
                if (isPlayingThisPlaylist()) {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                                                   audioService.getClass());
                        startService(intent);
                    }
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
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getNextAction(), null, this,
                                                   audioService.getClass());
                        startService(intent);
                    }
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
            } else if (viewId == R.id.indicator_shuffle_box) {
                PlaylistMode playOrder = getPlayOrder();
                // Any order other than SEQUENTIAL switches back to SEQUENTIAL, so the box toggles
                // between the two.
                if (playOrder == PlaylistMode.SEQUENTIAL) {
                    setPlayOrder(PlaylistMode.SHUFFLE,
                                 getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlayOrder(PlaylistMode.SEQUENTIAL,
                                 getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Each tap moves repeat one step through OFF, ONE_TRACK, ALL_TRACKS and back to
                // OFF; with no playlist the cycle starts from OFF.
                RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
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
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        // The menu item id is the list position set in onCreateContextMenu, and the group id picks
        // the action.
        int itemIndex = item.getItemId();
        if (itemIndex != -1) {
            
            // To correlate between the position in the whole playlist and the
            // position in the displayed list, we get the offset of the first element
            // in the displayed list and add it to the index from the context menu.
            itemIndex += listOffset;
            switch (item.getGroupId()) {
                // Deletes the cached file directly when the cache service is bound, otherwise
                // through a delete intent to that service.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DELETE", null,
                                                           getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                    
                // Resets saved progress. If the item is the service's current track, the service
                // also stops autoplay and rewinds; otherwise only the cache progress is cleared,
                // and only when the cache service is bound.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean isThisItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
                        boolean refreshAdapter = false;
                        if (isThisItem) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(itemIndex), 0);
                            }
                            refreshAdapter = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(itemIndex), 0);
                            refreshAdapter = true;
                        }
                        if (refreshAdapter == true) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                // Stop here, and pause in the next case, only act when the item is the current
                // track of the playlist the service is playing.
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isThisItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
                        if (isThisItem) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    handled = true;
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean isThisItem = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex);
                        if (isThisItem) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    handled = true;
                    break;
                // Both of these groups start playback at the chosen item.
                case 15:
                    playTrack(itemIndex);
                    handled = true;
                    break;
                case 14:
                    playTrack(itemIndex);
                    handled = true;
                    break;
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    handled = true;
                    break;
                // Downloads to the cache only for cacheable items that are not live streams; this
                // case passes no autoplay, the next case passes autoplay.
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null && audioItem.isCacheable()) {
                            AudioSource trackSource = audioItem.getSource();
                            boolean isStream = trackSource.isLiveStream();
                            if (!isStream) {
                                if (cacheService != null) {
                                    cacheService.startDownload(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null,
                                                               getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null && audioItem.isCacheable()) {
                            AudioSource trackSource = audioItem.getSource();
                            boolean isStream = trackSource.isLiveStream();
                            if (!isStream) {
                                if (cacheService != null) {
                                    cacheService.startDownload(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null,
                                                               getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null) {
                            AudioSource audioSource = audioItem.getSource();
                            boolean isStream = audioSource.isLiveStream();
                            // pendingTrackItem must be set before showDialog, because
                            // onPrepareDialog reads it to start the info loader.
                            pendingTrackItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    handled = true;
                    break;
                case 4:
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemIndex);
                            if (audioItem != null) {
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                String message = "";
                                message = describeItem(audioItem);
                                // Falls back to a message built from the screen's title when no
                                // description was produced.
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to,
                                                        ActionBarHelper.getTitle(this,
                                                                                   themeId));
                                }
                                intent.putExtra(Intent.EXTRA_TEXT, message);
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
                case 3:
                    if (alarmAllowed) {
                        setRingtoneFromItem(itemIndex, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 2:
                    if (notificationAllowed) {
                        setRingtoneFromItem(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 1:
                    if (ringtoneAllowed) {
                        setRingtoneFromItem(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
            }
        }
        // Group ids not listed here go to the superclass.
        if (handled == false) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The control bar is inflated from a stub; if inflation yields nothing, the stub is hidden
        // so no empty space is left.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID as the inflated id, the inflated layout keeps its own id.
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                // Hide layout if inflation failed
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) controlsView.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // parseColor throws IllegalArgumentException on a malformed color string;
                        // the title then keeps its layout color.
                        title.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
                
        // Find the control buttons once here for later use.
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
            themeId = ActionBarHelper.getThemeId((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean showBack = false;
            int buttonsResId = styler.getResourceId(this, "button_grid");
            ActionBarHelper.setupActionBar(actionBar, showBack, buttonsResId);
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean restoredTrackInfo = false;
        // Restores track-info fields, the status title and the refresh flags written by
        // onSaveInstanceState, using the same keys.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                restoredTrackInfo = true;
            }
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // We want the progress display to be restored if it was being shown.
            progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared here, so the first adapter setup never starts playback by itself.
        needsSync = false;
        // While the manager is still loading or expanding, no new request is sent and its
        // broadcast delivers the playlist later.
        boolean managerActive = Radio89309_PlaylistManager.isLoadingOrExpanding(this);
        if (managerActive == false) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio89309_track_types,
                                                                       R.array.Radio89309_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Reload without the cached copy while track info is being shown or fetched.
                long maxAge = (showingTrackInfo || restoredTrackInfo) ? 0 : 86400000L;
                loadPlaylist(maxAge);
            } else {
                // A playlist that needs no expansion is built straight from the resource arrays,
                // with the current play order and repeat off, and bound at once.
                PlaylistBuilder builder = new PlaylistBuilder(this).setName("Radio89309/radio_playlist_450293_491009_89309");
                playlist = builder.setTracks(this, R.array.Radio89309_track_files, R.array.Radio89309_track_titles, R.array.Radio89309_track_descriptions, R.array.Radio89309_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshListAdapter(listView);
            }
        } else {
            // After a restart the expandability and refresh flags already came from the saved
            // state, so they are only computed on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio89309_track_types,
                                                                           R.array.Radio89309_track_files);
                needRefreshAction = playlistExpandable;
            }
            // A running expansion gets its spinner back; the EXPANDED broadcast hides it.
            if (Radio89309_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ActivityInitializer.initialize(this);
        // Records the display rotation at creation time.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }
        
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        
        // To correlate between the position in the whole playlist and the
        // position in the displayed list, we get the offset of the first element
        // in the displayed list and add it  position that was passed.
        int itemIndex = listOffset + info.position;
        
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem item = playlist.getItem(itemIndex);
            if (item != null) {
                // Track info is offered only when the row has an item; the other entries depend
                // only on the flags.
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            boolean deviceHasTelephony = hasTelephony();
            // Ringtone also needs telephony, matching the check setRingtoneFromItem makes.
            if (ringtoneAllowed && deviceHasTelephony) {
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
    
    /**
     * Dialog ids used with showDialog; onCreateDialog builds each dialog and onPrepareDialog fills
     * it each time it is shown.
     */
    static final int DIALOG_COMMON = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_COMMON:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // An indeterminate progress dialog; cancelling it goes through
                // Radio89309CancelTaskListener.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio89309CancelTaskListener(this));
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                    .setOnCancelListener(new DialogCancelListener(this)).create();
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
        // Sharing is added as an action provider only when showShareAction is set; otherwise the
        // share item is removed.
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareActionProvider.a("share_history.xml");
                shareActionProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // Keeps the refresh item for expandable playlists and shows the spinner if one was
        // requested before this menu existed.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressRunning) {
                showRefreshProgress();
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
        
        // Takes the in-flight info loader down with the activity and releases the album art
        // drawables held by the image view.
        AudioService actualService = audioService;
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView listView, View view, int pos, long id) {
        
        // To correlate between the position in the whole playlist and the
        // position in the displayed list, we get the offset of the first element
        // in the displayed list and add it  position that was passed.
        int trackIndex = listOffset + pos;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, view, pos, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                // Saves the scroll and player state before a refresh rebuilds the playlist.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;
            // The shuffle cases leave handled false, so the item is still offered to
            // ActionBarHelper and the superclass.
            case R.id.shuffle_mode_on:
                setPlayOrder(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlayOrder(PlaylistMode.SEQUENTIAL, null);
                break;
            // The repeat cases count as handled only when a playlist exists.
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
            case R.id.stop:
                if (audioService != null) {
                    Intent intent2 = new Intent(audioService.getStopAction(), null, this,
                                                audioService.getClass());
                    startService(intent2);
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService actualService = audioService;
                }
                // Every path through this case shows the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (handled == false) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (handled == false) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saves scroll position, player state and current track each time the screen leaves the
        // foreground.
        savePlaybackState();
        // Reset so that retainingConfig is true only between onRetainNonConfigurationInstance and
        // the next pause.
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Fills the info dialog only while info is being shown and its view exists. The
                // title falls back to the no-title string, and each other field shows its heading,
                // rule and text when it has a value and hides all three when it does not.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleView;
                    View headingView;
                    View rule;
                    TextView contentView;
                    
                    titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackTitle != null && trackTitle.length() > 0) {
                            titleView.setText(trackTitle);
                        } else {
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.artist_heading);
                    rule = trackInfoView.findViewById(R.id.artist_line);
                    contentView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackArtist != null && trackArtist.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.VISIBLE);
                        }
                        if (contentView != null) {
                            contentView.setText(trackArtist);
                            contentView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.GONE);
                        }
                        if (contentView != null) {
                            contentView.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    rule = trackInfoView.findViewById(R.id.album_line);
                    contentView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackAlbum != null && trackAlbum.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.VISIBLE);
                        }
                        if (contentView != null) {
                            contentView.setText(trackAlbum);
                            contentView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.GONE);
                        }
                        if (contentView != null) {
                            contentView.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    rule = trackInfoView.findViewById(R.id.year_line);
                    contentView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackYear != null && trackYear.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.VISIBLE);
                        }
                        if (contentView != null) {
                            contentView.setText(trackYear);
                            contentView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.GONE);
                        }
                        if (contentView != null) {
                            contentView.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    rule = trackInfoView.findViewById(R.id.shoutcast_line);
                    contentView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackShoutcast != null && trackShoutcast.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.VISIBLE);
                        }
                        if (contentView != null) {
                            contentView.setText(trackShoutcast);
                            contentView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.GONE);
                        }
                        if (contentView != null) {
                            contentView.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    rule = trackInfoView.findViewById(R.id.description_line);
                    contentView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackDescription != null && trackDescription.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.VISIBLE);
                        }
                        if (contentView != null) {
                            contentView.setText(trackDescription);
                            contentView.setVisibility(View.VISIBLE);
                            final ScrollView scrollContainer = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollContainer != null) {
                                // Posted so the scroll runs after the dialog has been laid out.
                                scrollContainer.post(new ScrollToEndRunnable(this, scrollContainer));
                            }
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (rule != null) {
                            rule.setVisibility(View.GONE);
                        }
                        if (contentView != null) {
                            contentView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case DIALOG_GETTING_TRACK_INFO:
                // Starts the loader for the pending item: live streams use RemoteInfoTask, assets
                // are opened from the app's assets, and other items use StreamLoadTask. Results
                // reach the activity through the callbacks.
                AudioItem trackInfo = pendingTrackItem;
                if (trackInfo != null) {
                    AudioSource trackSource = trackInfo.getSource();
                    if (trackSource.isLiveStream()) {
                        pendingTrackItem = trackInfo;
                        MetadataCallback callback = new MetadataCallback(this, trackInfo);
                        RemoteInfoTask loader = new RemoteInfoTask(callback);
                        loadTask = loader;
                        loader.execute(new String[]{trackInfo.getUri()});
                    } else {
                        pendingTrackItem = trackInfo;
                        Radio89309TrackInfoCallback callback = new Radio89309TrackInfoCallback(this, trackInfo);
                        if (trackInfo.isAsset()) {
                            AssetInfoTask loader = new AssetInfoTask(callback);
                            loadTask = loader;
                            try {
                                String trackFileName = trackInfo.getUri();
                                String folderName = playlist != null ? playlist.getFolder() : null;
                                // Assets are opened under the playlist folder when there is one:
                                // folder "radio" and URI "a.mp3" open "radio/a.mp3".
                                if (folderName != null && !("".equals(folderName))) {
                                    trackFileName = folderName + "/" + trackFileName;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(trackFileName);
                                loader.execute(new AssetFileDescriptor[]{afd});
                            }
                            catch (IOException ex) {
                                // A missing asset clears the loader and the pending item, then
                                // posts TrackInfoUpdater with the item.
                                ex.printStackTrace();
                                loadTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new TrackInfoUpdater(this, trackInfo));
                                }
                            }
                        } else {
                            StreamLoadTask loader = new StreamLoadTask(callback);
                            loadTask = loader;
                            loader.execute(new String[]{trackInfo.getUri()});
                        }
                    }
                } else if (handler != null) {
                    handler.post(new TrackInfoErrorToast(this));
                }
                break;
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = true;
        result = super.onPrepareOptionsMenu(menu);
        return result;
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are reloaded: an expanded one is expanded again, and a saved
        // one is loaded if its file is at most a day old.
        if (playlistExpandable) {
            // Expand or reload a playlist if necessary. 
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = Radio89309_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                // Allow the saved json to be up to a day old.
                loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume so the list position is applied after the adapter has been set.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Applied once; onSaveInstanceState sets it again on the next save.
        if (listState != null) {
            // Restore the previous list position.
            getListView().onRestoreInstanceState(listState);
            
            // Do not restore position again unless we save it again.
            listState = null;
        }
        ActivityTracker.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration-change restart; onPause clears the flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Remember where we are in the playlist on restore
        ListView listView = getListView();
        // Saves the list position; the keys below match the ones onCreate reads back.
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The info dialog's scroll offset is captured only while the dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollContainer = trackInfoView.findViewById(R.id.scrollview);
            if (scrollContainer != null) {
                trackInfoScrollY = scrollContainer.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressRunning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, themeId);
        playbackSource = PodcastPreferences.getPlayMode(this);
        // Binds with the START action once per start; bindRequested blocks repeat binds until
        // onStop clears it.
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent bindIntent = new Intent("com.mivorio.dev491009.app450293.audio.action.START", null, this,
                                           AudioService.class);
            bindIntent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, playbackConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null, and onStop nulls it after
        // unregistering, so a receiver is never registered twice.
        if (audioReceiver == null) {
            IntentFilter filter;
            
            filter = new IntentFilter("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio89309$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter =
            new IntentFilter("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio89309$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio89309$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Brings title, time and buttons up to date, since broadcasts sent while the screen was
        // stopped were not received.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && Radio89309_PlaylistManager.isSavingOrExpanding(this) == false) {
            savePlaylist();
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // The service is unbound and both bind flags are cleared, so the next onStart binds again.
        if (serviceConnected) {
            unbindService(playbackConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cleared so setTrackTitle and the Stopped broadcast look these views up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService actualService = audioService;
    }
    
    final PlaylistMode getPlayOrder() {
        // Takes the order from the activity's playlist, then from the service, and defaults to
        // SEQUENTIAL.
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
    
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            // Sets the index on the playlist, then reads the item through the list adapter, so the
            // adapter must already be set.
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item = null;
        item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                                       audioService.getClass());
            intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Cleared so refreshPlaybackUi re-sends the now-playing title, which it only does
            // while this field is null.
            trackTitleView = null;
            
            // If the service is not yet bound, the same play intent is used to bind it; otherwise
            // the UI is refreshed right away.
            if (serviceConnected == false) {
                bindRequested = true;
                bindService(intent, playbackConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }
    
    void setCurrentTime(String text) {
        // The time label is looked up lazily and the text is dropped if the layout has none.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }
    
    private String getTypeLabel(int ringtoneType) {
        String typeName = "";
        switch (ringtoneType) {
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
                // Any other type throws, so callers must pass one of the three RingtoneManager
                // constants above.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }
    
    void setTrackTitle(String title) {
        // statusText keeps the text even when the view is missing; the receivers compare it with
        // the no-track string.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Counts as telephony when the phone type is not NONE, or when no TelephonyManager is
        // returned at all.
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio89309_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        // A new playlist shell with the current play order and repeat off becomes the manager's
        // current playlist before the EXPAND request, so the manager fills that object from the
        // resource ids in the intent.
        Playlist savedPlaylist = builder.setName("Radio89309/radio_playlist_450293_491009_89309").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (savedPlaylist != null) {
            Radio89309_PlaylistManager.setCurrentPlaylist(savedPlaylist);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89309_track_files);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89309_track_titles);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89309_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89309_track_types);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_STATE_FILE_NAME);
            // Asks the manager to save the result once expanded; the spinner stays until the
            // EXPANDED or ERROR broadcast hides it.
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If no playlist could be built, the list is rebound with the existing playlist so the
            // screen still shows it.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            refreshListAdapter(listView);
        }
    }
    
    final boolean isPlayingThisPlaylist() {
        // True only when the service is bound, a playlist exists and it matches the service's
        // playlist.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }
    
    private void savePlaybackState() {
        ListView listView = getListView();
        // Saves the first visible row and its top pixel offset: with row 5 scrolled 20 px past the
        // top, this stores 5 and -20, which refreshListAdapter passes to setSelectionFromTop.
        int listIndex = listView.getFirstVisiblePosition();
        View listFirstItem = listView.getChildAt(0);
        int listTop = listFirstItem == null ? 0 : listFirstItem.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                
                // Player state and current track are saved only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.action.SAVE", null, this,
                Radio89309_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", PLAYLIST_STATE_FILE_NAME);
        // The playlist goes to the manager through its current-playlist slot, not through the
        // intent.
        Radio89309_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    final void refreshPlaybackUi() {
        // Does nothing unless the service is playing this list.
        boolean isMine = audioService != null && isPlayingThisPlaylist();
        if (isMine) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    // The title is sent only when the view has not been looked up yet.
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 is shown as 0:00.
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // Schedules positionUpdater one second later, only while playing and only
                        // once the time label exists.
                        currentTimeView.postDelayed(positionUpdater, 1000L);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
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
    
    private void showRefreshProgress() {
        // Without the menu item yet, the request is remembered in progressRunning and
        // onCreateOptionsMenu shows the spinner later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressRunning = false;
        } else {
            progressRunning = true;
        }
    }
    
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Also clears any remembered request, so a later menu creation does not bring the spinner
        // back.
        progressRunning = false;
    }
    
    private Intent createShareIntent() {
        String message = "";
        // Prefers the service's now-playing text, ignoring empty text and the no-track string,
        // plus the item's URI when it should be shown. Otherwise the playlist's current item is
        // described, and the screen's title is the last fallback.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isUriShown()) {
                    if (message.length() > 0) {
                        message += " ";
                    }
                    message += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            message = describeItem(item);
        }
        if (message.length() == 0) {
            message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, message);
        return i;
    }
}
