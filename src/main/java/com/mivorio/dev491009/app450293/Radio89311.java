/*
 * Runs a radio track list screen that binds to AudioService for playback and uses the playlist
 * manager service to load, expand and save its playlist. The playlist is either built directly
 * from resource arrays or, when marked expandable, produced by the manager, whose results arrive
 * through PlaylistManagerReceiver. Playback broadcasts arrive through AudioServiceReceiver. The
 * activity and the service each hold a Playlist, and most controls compare the two with matches so
 * that commands steer the service only while it plays this list. Receivers and the binding are set
 * up in onStart and released in onStop, while scroll position, modes and dialog state persist in
 * preferences and saved instance state.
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

public class Radio89311 extends SherlockListActivity implements View.OnClickListener {

    private static boolean enabled = true;
    /**
     * Shared by every instance; onCreate uses it to look up the action bar icon by resource name.
     */
    private static ResourceLookup resourceLookup = new ResourceLookup();
    /**
     * -1 means not yet resolved. onCreate reads the theme id only while the field still holds -1.
     */
    int theme = -1;
    /**
     * Re-read from preferences on every onStart.
     */
    private PlayerType mediaSource = PlayerType.STREAM;
    /**
     * Reused by showToast, so a new message replaces the text of the toast already shown instead
     * of queuing another one.
     */
    private Toast toast = null;
    private Radio89311CacheRefreshTask cacheRefreshTask;
    private Radio89311$PlaylistManagerReceiver playlistManagerReceiver;
    private View trackInfoView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The screen's own playlist. It is compared with the service's playlist through matches,
     * isIdenticalTo and isCurrentIndex rather than by reference.
     */
    Playlist playlist;
    /**
     * Cleared in onDestroy. Callers check it for null, directly or through isPlayingThisPlaylist.
     */
    AudioService audioService;
    private Radio89311$AudioServiceReceiver audioServiceReceiver;
    private Radio89311$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * True when the resource track list has to be expanded by the playlist manager. It survives
     * recreation through the saved state.
     */
    private boolean playlistExpandable;
    boolean serviceBound = false;
    /**
     * Keeps onStart from issuing a second bind while one is pending. onStop clears it together
     * with serviceBound after unbinding.
     */
    private boolean bindRequested = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = false;
    boolean headerShown = false;
    private MenuItem refreshMenuItem;
    /**
     * Records a progress-indicator request made before the options menu, and so the refresh item,
     * existed. onCreateOptionsMenu replays it.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the options menu keeps the refresh item. It is set for expandable playlists
     * and saved across recreation.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * The trackInfo fields hold the text shown in the track info dialog. They are saved and
     * restored with the instance state so the dialog can be filled again after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState while the dialog is
     * showing.
     */
    int trackInfoScrollY;
    /**
     * Item whose info is pending. onPrepareDialog for id 3 reads it to choose and start the lookup
     * task.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    private final Handler handler = new Handler();
    TrackInfoTask playlistLoadTask;
    SeekBar seekBar;
    /**
     * Rotation read in onCreate; it stays -1 when no default display is returned.
     */
    private int displayRotation = -1;
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio89311CacheServiceConnection(this);
    AudioCacheService audioCacheService;
    /**
     * Blinks the elapsed time while playback is paused; startTimeBlinking and stopTimeBlinking
     * drive it.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable(this));
    boolean pendingBind;
    /**
     * List scroll state kept from onRestoreInstanceState or onSaveInstanceState until onResume
     * applies it once and clears it.
     */
    private Parcelable listState;
    /**
     * Added to list positions to turn them into playlist indices in clicks and context menus.
     */
    private int listOffset;
    /**
     * Text last passed to setTrackTitle, kept even when no title view was found. The receivers
     * compare it with the no-track string, and it is saved in the instance state.
     */
    String statusText;
    boolean autoStartPending;
    /**
     * Posted on the time view one second after updatePlaybackUi finds playback running.
     */
    Runnable progressUpdater = new ProgressUpdater(this);
    TextView currentTimeView;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService2 = this.audioService;
    }

    /**
     * Sets up the control bar, buttons, action bar and context menu, then restores dialog and
     * status state from the saved bundle. Next it either starts a playlist load or expansion,
     * builds the playlist directly from resources, or defers to a manager request already in
     * progress. The service binding and the receivers are not set up here but in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean trackInfoPending;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The control bar is a stub inflated with the radio controls layout. If the stub yields no
        // view, it is hidden with visibility 8 (GONE).
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated root keeps its own id and can still be found by
            // it.
            stub.setInflatedId(-1);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(8);
            } else {
                TextView titleView = (TextView) v.findViewById(R.id.track_title);
                if (titleView != null) {
                    // parseColor throws only for a malformed string; that exception is swallowed
                    // so the layout's color stays.
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Each button is looked up only while its field is null and may be missing from the
        // layout. Clicks on any found button go to onClick.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if (this.theme == -1) {
            this.theme = ActionBarHelper.getThemeId((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, resourceLookup.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, this.theme);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View backgroundFrostingView = findViewById(R.id.background_frosting);
        if (backgroundFrostingView != null) {
            backgroundFrostingView.setBackgroundColor(2134061875);
        }
        // trackInfoPending is true when a lookup was running or the dialog was showing. It
        // shortens the playlist load's max age below.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = this.trackInfoItem != null || this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                // setTrackTitle also writes statusText back, so restoring the title keeps both in
                // step.
                setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        this.autoStartPending = false;
        // When the manager is idle, an expandable list is loaded from its saved file with a max
        // age of 0 while track info is being restored, and otherwise 86,400,000 ms (24 × 60 × 60 ×
        // 1000, i.e. 24 hours).
        if (!Radio89311_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio89311_track_types, R.array.Radio89311_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                loadPlaylist((this.showingTrackInfo || trackInfoPending) ? 0L : 86400000L);
            } else {
                // A non-expandable list is built at once from the four resource arrays, with
                // repeat off and the stored shuffle mode, and shown straight away.
                this.playlist = new PlaylistBuilder(this).setName("Radio89311/radio_playlist_450293_491009_89311").setTracks(this, R.array.Radio89311_track_files, R.array.Radio89311_track_titles, R.array.Radio89311_track_descriptions, R.array.Radio89311_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshListAdapter(listView);
            }
        } else {
            // The manager is still loading or expanding for an earlier instance. Its result
            // reaches the receiver registered in onStart, so only the flags and the progress
            // indicator are set here.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio89311_track_types, R.array.Radio89311_track_files);
                // Recomputed only without a saved bundle, because a bundle already restored these
                // flags.
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Radio89311_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }
        // Stream 3 is the music stream, so the hardware volume keys adjust playback volume on this
        // screen.
        setVolumeControlStream(3);
        ActivityTracker.onCreate(this);
        ActivityInitializer.initialize(this);
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), this.theme);
        this.mediaSource = PodcastPreferences.getPlayMode(this);
        // Flag 1 asks for the service to be created if needed. The bind intent also carries the
        // start action and player type 3.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev491009.app450293.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
            bindService(intent, this.audioServiceConnection, 1);
        }
        // Each receiver is created and registered only while its field is null. onStop unregisters
        // it and nulls the field, so registrations stay paired across start and stop cycles.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev491009.app450293.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio89311$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter filter2 = new IntentFilter("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET");
            filter2.addAction("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR");
            filter2.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Radio89311$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                registerReceiver(this.setRingtoneReceiver, filter2);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter3 = new IntentFilter("com.mivorio.dev491009.app450293.Radio89311.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter3.addAction("com.mivorio.dev491009.app450293.Radio89311.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter3.addAction("com.mivorio.dev491009.app450293.Radio89311.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter3.addAction("com.mivorio.dev491009.app450293.Radio89311.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter3.addAction("com.mivorio.dev491009.app450293.Radio89311.PlaylistManager.broadcast.ERROR");
            filter3.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Radio89311$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, filter3);
            }
        }
        // Brings the controls up to date at once. It does nothing while the service is unbound or
        // plays another list.
        updatePlaybackUi();
    }

    /**
     * Copies the service's state into the controls, but only when it plays this playlist. The
     * title is fetched only when no title view is cached, which is the case after onStop or
     * playTrack cleared it. A position of -1 shows 0:00, as does having no current track. While
     * playing, progressUpdater is posted one second later, and the play and pause buttons follow
     * isPlaying.
     */
    final void updatePlaybackUi() {
        if (this.audioService != null && isPlayingThisPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scroll state from onRestoreInstanceState or onSaveInstanceState is applied once and
        // then dropped, so later resumes keep the current scroll.
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed. A stored EXPANDED status runs the expansion
        // again, and a SAVED status reloads the file with the 24-hour max age. Other statuses
        // leave the playlist alone.
        if (this.playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio89311_PlaylistManager.readStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Stores scroll position and player state each time the screen leaves the foreground, so
        // refreshListAdapter can restore them later.
        savePlayerState();
        this.retainingInstance = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped while the manager is saving or expanding, because expandPlaylist asks the
        // manager to save once expansion ends.
        if (this.playlistExpandable && !Radio89311_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.cacheRefreshTask != null) {
            this.cacheRefreshTask.cancel(true);
            this.cacheRefreshTask = null;
        }
        // Unbinds only after a successful bind and clears both binding flags, so the next onStart
        // binds again.
        if (this.serviceBound) {
            unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Dropping the cached views makes the next lookup find them again, and updatePlaybackUi
        // then rewrites the title from the service.
        this.trackTitleView = null;
        this.seekBar = null;
        // Takes the refresh spinner down and also clears any request recorded for it.
        hideProgressAction();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService audioService2 = this.audioService;
        // Cancels a running info lookup so it does not deliver into a destroyed activity.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        // Releases the album art drawables and the view reference along with the activity.
        if (this.albumArtView != null) {
            this.albumArtView.setImageDrawable(null);
            this.albumArtView.setBackgroundDrawable(null);
            this.albumArtView = null;
        }
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in the field so onResume can reapply it when the activity
        // stays alive after saving.
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The dialog scroll is captured only while the dialog shows and its view exists; otherwise
        // the last stored value is saved.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View sv = this.trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                this.trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flags recreation for a configuration change; the next onPause clears it again.
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Shows pause instead of play only when the caller reports active playback and the service
     * plays this playlist. For example, a call with true while the service holds another list
     * still shows play. Visibility 8 is GONE and 0 is VISIBLE, so when both buttons exist exactly
     * one of them shows.
     */
    void updatePlayPauseButtons(boolean transportAllowed) {
        boolean playing = transportAllowed && isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (playing) {
                this.playButton.setVisibility(8);
            } else {
                this.playButton.setVisibility(0);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (playing) {
                this.pauseButton.setVisibility(0);
            } else {
                this.pauseButton.setVisibility(8);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int index;
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                // Play always hands this playlist to the service first, so it takes over from
                // whatever list the service had. It then starts at the playlist's current index,
                // or at 0 without a playlist.
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    if (this.playlist != null) {
                        index = this.playlist.getCurrentIndex();
                    } else {
                        index = 0;
                    }
                    intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // Previous and next are sent to the service only while it plays this list.
                // Otherwise they just move the playlist's current index and redraw the rows,
                // without starting playback.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter baseAdapter2 = (BaseAdapter) getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Only SEQUENTIAL switches to SHUFFLE; any other stored mode switches to
                // SEQUENTIAL. The chosen mode is persisted and announced in a toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a
                // playlist it starts from OFF, so the first tap picks ONE_TRACK.
                RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Id 0 comes from DialogFactory, id 2 is the track info dialog and id 3 is the indeterminate
     * progress shown while info is fetched. Cancelling the progress dialog goes to a task-cancel
     * listener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                // The inflated view is kept in a field so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
                        .setOnCancelListener(new Radio89311CancelDismissListener(this)).create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio89311CancelTaskListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Fills the info dialog from the trackInfo fields, but only while showingTrackInfo is
            // set. A missing title shows a placeholder. Every other field hides its heading,
            // divider line and text when empty and shows them otherwise, so no blank sections
            // appear.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        titleView.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleView.setText(this.trackInfoTitle);
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(8);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(8);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(8);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(0);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(0);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(0);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(8);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(8);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(8);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(0);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(0);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(0);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(8);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(8);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(8);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(0);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(0);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(0);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(8);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(8);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(8);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(0);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(0);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(0);
                    }
                }
                View descrHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descrLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descrText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (descrHeading != null) {
                        descrHeading.setVisibility(8);
                    }
                    if (descrLine != null) {
                        descrLine.setVisibility(8);
                    }
                    if (descrText != null) {
                        descrText.setVisibility(8);
                        return;
                    }
                    return;
                }
                if (descrHeading != null) {
                    descrHeading.setVisibility(0);
                }
                if (descrLine != null) {
                    descrLine.setVisibility(0);
                }
                if (descrText != null) {
                    descrText.setText(this.trackInfoDescription);
                    descrText.setVisibility(0);
                    // Posted rather than run now, so the runnable executes after the scroll view
                    // has been laid out with the new text.
                    ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new ScrollPositionRunnable(this, scrollView));
                    }
                }
            }
        } else if (id == 3) {
            // Preparing the progress dialog starts the lookup. Live streams use a remote task,
            // assets are read from an opened asset file, and other items are read from their URI.
            // The running task is stored in trackInfoTask so onDestroy can cancel it.
            AudioItem item = this.trackInfoItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    this.trackInfoItem = item;
                    StreamInfoCallback callback = new StreamInfoCallback(this, item);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                    this.trackInfoTask = remoteTask;
                    remoteTask.execute(new String[]{item.getUri()});
                } else {
                    this.trackInfoItem = item;
                    Radio89311TrackInfoCallback callback = new Radio89311TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        this.trackInfoTask = assetTask;
                        try {
                            String fileName = item.getUri();
                            String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
                            // With folder "radio" and file "a.mp3" the asset path becomes
                            // "radio/a.mp3". A null or empty folder, or no playlist, uses the file
                            // name alone.
                            String path = (folder == null || "".equals(folder)) ? fileName : folder + "/" + fileName;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new DisplayRefreshRunnable(this, item));
                            }
                        }
                    } else {
                        StreamLoadTask streamTask = new StreamLoadTask(callback);
                        this.trackInfoTask = streamTask;
                        streamTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (this.handler != null) {
                this.handler.post(new TrackInfoErrorRunnable(this));
            }
        }
    }

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        // Negative indices are skipped, but the superclass still sees every click.
        int realPosition = this.listOffset + position;
        if (realPosition >= 0) {
            playTrack(realPosition);
        }
        super.onListItemClick(lv, v, position, id);
    }

    /**
     * Makes the index current, hands this playlist to the service with auto-play off, and sends a
     * play action for that index. Clearing trackTitleView makes the next updatePlaybackUi take the
     * title from the service. Without a binding, the same intent is used to bind and the method
     * returns without touching the controls. With no adapter item at the index, or no service,
     * only the playlist's current index changes.
     */
    void playTrack(int realPosition) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(realPosition);
        }
        if (((AudioItem) getListAdapter().getItem(realPosition)) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoPlay(false);
            Intent intNowPlaying = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intNowPlaying.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", realPosition);
            startService(intNowPlaying);
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                bindService(intNowPlaying, this.audioServiceConnection, 1);
                return;
            }
            updatePlaybackUi();
        }
    }

    /**
     * Looks the time view up only until it is found; with no time view in the layout the text is
     * dropped.
     */
    void setCurrentTimeText(String timeString) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(timeString);
        }
    }

    /**
     * statusText is updated even without a title view, so the text still reaches the saved state
     * and the receivers' comparisons.
     */
    void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    // Stops the blinking of the elapsed time and makes sure it is visible.
    void stopTimeBlinking() {
        // Acts only once the time view has been found, so before any setCurrentTimeText call the
        // ticker keeps running.
        if (this.progressTicker != null && this.currentTimeView != null) {
            this.progressTicker.stop();
            this.currentTimeView.setVisibility(0);
        }
    }

    void startTimeBlinking() {
        if (this.progressTicker != null) {
            this.progressTicker.start();
        }
    }

    /**
     * Used on stop: zeroes the seek bar once it is found and always resets the time text to 0:00.
     */
    void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * local path the cache reports for that URI.
     */
    boolean isTrackCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getLocalPath(uri)).exists();
    }

    // Hands the new playlist to the service, keeping the service's current track selected when it is still there.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // When the service's list is identical to the screen's current playlist, the new
                // playlist keeps its own current index. Otherwise the new list must match the
                // service's list, or the method returns without handing anything to the service.
                if (!servicePlaylist.isIdenticalTo(this.playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only if it points at the item the service is
                    // playing. Otherwise that item is looked up in the new list, first as an item
                    // and then by URI. For example, with service index 3 while its playing item
                    // sits at index 5 of the new list, index 5 becomes current.
                    if (trackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), this.audioService.getCurrentItem())) {
                        AudioItem playerTrack = this.audioService.getCurrentItem();
                        if (playerTrack != null) {
                            trackIndex = newPlaylist.indexOf(playerTrack);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(playerTrack.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // A lookup result of -1, or an index outside the new list, leaves the new
                    // list's current index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new list takes over the service's player state, so rows drawn from it
                // reflect what the service is doing.
                newPlaylist.setPlayerState(this.audioService.getState());
            }
            // Also reached when the service holds no playlist, in which case the new list is
            // handed over without any index adjustment.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refreshPlaylist();
        }
    }

    /**
     * Applies the mode to both the screen's and the service's playlists and stores its name under
     * PLAYLIST_MODE, which getPlaylistMode reads before anything else. commit writes
     * synchronously, so the value is in place before the toast shows.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }
        Playlist p = null;
        if (this.audioService != null) {
            p = this.audioService.getPlaylist();
        }
        if (p != null) {
            p.setPlaylistMode(mode);
        }
        SharedPreferences pref = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", 0);
        if (pref != null) {
            SharedPreferences.Editor edit = pref.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Repeat is set on the service itself and on the screen's playlist, and its name is stored
     * under REPEAT_MODE. Playlists built or loaded in this activity are still created with repeat
     * OFF.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        SharedPreferences pref = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", 0);
        if (pref != null) {
            SharedPreferences.Editor edit = pref.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Creates the toast on first use with short duration (0), then only swaps its text and shows
     * it again.
     */
    private void showToast(String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", 0);
            }
            if (this.toast != null) {
                this.toast.setText(toastMessage);
                this.toast.show();
            }
        }
    }

    /**
     * The gate for the receivers and most controls. It is true only with a bound service and a
     * screen playlist that matches the service's playlist.
     */
    final boolean isPlayingThisPlaylist() {
        if (this.audioService == null || this.playlist == null || !this.playlist.matches(this.audioService.getPlaylist())) {
            return false;
        }
        return true;
    }

    /**
     * Builds share text from an item. It uses the title, then any non-empty artist, album and year
     * in parentheses separated by commas, then the URI when the item shows it. For example, title
     * "News", artist "A" and album "B" give "News (A, B)". Without a title only the URI is used.
     * The result is always wrapped in the listening_to format.
     */
    private String buildNowPlayingText(AudioItem item) {
        String contentText;
        if (item != null) {
            String nowPlaying = item.getTitle();
            if (nowPlaying == null || nowPlaying.length() <= 0) {
                String identifier = item.getUri();
                if (identifier == null || identifier.length() <= 0) {
                    contentText = "";
                } else {
                    contentText = item.getUri();
                }
            } else {
                contentText = nowPlaying;
                String artistString = item.getArtist();
                String albumString = item.getAlbum();
                String yearString = item.getYear();
                boolean hasArtistString = artistString != null && artistString.length() > 0;
                boolean hasAlbumString = albumString != null && albumString.length() > 0;
                boolean hasYearString = yearString != null && yearString.length() > 0;
                if (hasArtistString || hasAlbumString || hasYearString) {
                    contentText = contentText + " (";
                    if (hasArtistString) {
                        contentText = contentText + artistString;
                        if (hasAlbumString) {
                            contentText = contentText + ", " + albumString;
                        }
                        if (hasYearString) {
                            contentText = contentText + ", " + yearString;
                        }
                    } else if (hasAlbumString) {
                        contentText = contentText + albumString;
                        if (hasYearString) {
                            contentText = contentText + ", " + yearString;
                        }
                    } else if (hasYearString) {
                        contentText = contentText + yearString;
                    }
                    contentText = contentText + ")";
                }
                if (item.isUriShown()) {
                    if (contentText.length() > 0) {
                        contentText = contentText + " ";
                    }
                    contentText = contentText + item.getUri();
                }
            }
        } else {
            contentText = "";
        }
        return getString(R.string.listening_to, new Object[]{contentText});
    }

    /**
     * Phone type 0 means no phone radio. A missing TelephonyManager is treated as having
     * telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService("phone");
        if (tm == null || tm.getPhoneType() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Each menu item's id carries the list position, and its group carries the action: 1 ringtone,
     * 2 notification, 3 alarm, 4 share, 6 track info. onContextItemSelected decodes both.
     * Positions outside the playlist get no entries, and the ringtone entry needs telephony as
     * well as its flag.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int realPosition = this.listOffset + info.position;
        if (this.playlist != null && this.playlist.isValidIndex(realPosition)) {
            AudioItem item = this.playlist.getItem(realPosition);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id is the list position stored by onCreateContextMenu; an id of -1 goes
        // straight to the superclass.
        int position = item.getItemId();
        if (position != -1) {
            int realPosition = this.listOffset + position;
            switch (item.getGroupId()) {
                // Groups 1 to 3 map to the well-known ringtone types 1, 2 and 4 (ringtone,
                // notification, alarm). Each repeats the flag check made when the menu was built.
                case 1:
                    if (this.ringtoneEnabled) {
                        setAsRingtone(realPosition, 1);
                        break;
                    }
                    break;
                case 2:
                    if (this.notificationSoundEnabled) {
                        setAsRingtone(realPosition, 2);
                        break;
                    }
                    break;
                case 3:
                    if (this.alarmSoundEnabled) {
                        setAsRingtone(realPosition, 4);
                        break;
                    }
                    break;
                case 4:
                    // Share sends the formatted text of the item through a plain-text SEND
                    // chooser. If the formatted text is empty, it falls back to the screen title,
                    // and a toast reports a missing item or playlist instead.
                    if (this.shareEnabled) {
                        Intent shareIntent = null;
                        if (this.playlist != null) {
                            AudioItem shareItem = this.playlist.getItem(realPosition);
                            if (shareItem != null) {
                                String shareText = buildNowPlayingText(shareItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.theme)});
                                }
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            break;
                        }
                    }
                    break;
                // Track info only records the item and shows dialog 3; onPrepareDialog for that id
                // then starts the lookup.
                case 6:
                    if (this.playlist != null) {
                        AudioItem trackItem = this.playlist.getItem(realPosition);
                        if (trackItem != null) {
                            trackItem.getSource().isLiveStream();
                            this.trackInfoItem = trackItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 download a cacheable item that is not a live stream. They call
                // the bound cache service directly, or send a DOWNLOAD intent when it is not
                // bound. 11 asks for autoplay and 12 does not.
                case 11:
                    if (this.playlist != null) {
                        AudioItem dlItem = this.playlist.getItem(realPosition);
                        if (dlItem != null && dlItem.isCacheable() && !dlItem.getSource().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(dlItem.getUri(), false, true);
                                break;
                            } else {
                                Intent intent = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", dlItem.getUri());
                                intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", true);
                                startService(intent);
                                break;
                            }
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem dlItem2 = this.playlist.getItem(realPosition);
                        if (dlItem2 != null && dlItem2.isCacheable() && !dlItem2.getSource().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(dlItem2.getUri(), false, false);
                                break;
                            } else {
                                Intent intent2 = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", dlItem2.getUri());
                                intent2.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
                                startService(intent2);
                                break;
                            }
                        }
                    }
                    break;
                // Cancelling a download needs the cache service bound; without it nothing happens.
                case 13:
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem cancelItem = this.playlist.getItem(realPosition);
                        if (cancelItem != null) {
                            this.audioCacheService.cancelDownload(cancelItem.getUri());
                            break;
                        }
                    }
                    break;
                case 14:
                    playTrack(realPosition);
                    break;
                case 15:
                    playTrack(realPosition);
                    break;
                // Pause and stop act only on the current item of the playlist the service is
                // playing; they refresh the service's playlist and turn auto-play off first.
                case 16:
                    if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(realPosition)) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoPlay(false);
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(realPosition)) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoPlay(false);
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                // Rewinding the current track of the service's list resets the player position
                // and, when the cache is bound, its stored progress. For any other item, only the
                // cached progress is zeroed, and only when the cache is bound. Rows are redrawn
                // whenever something was reset.
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean needRedraw;
                        if (!this.playlist.matches(this.audioService.getPlaylist()) || !this.playlist.isCurrentIndex(realPosition)) {
                            needRedraw = false;
                        } else {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoPlay(false);
                            this.audioService.resetPosition();
                            needRedraw = true;
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getItemUri(realPosition), 0);
                            }
                        }
                        if (!needRedraw && this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getItemUri(realPosition), 0);
                            needRedraw = true;
                        }
                        if (needRedraw) {
                            BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    break;
                // Deletes the item's cached file, through the bound cache service or a DELETE
                // intent when it is not bound.
                case 19:
                    if (this.playlist != null) {
                        AudioItem removeItem = this.playlist.getItem(realPosition);
                        if (removeItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(removeItem.getUri());
                                break;
                            } else {
                                Intent intent3 = new Intent("com.mivorio.dev491009.app450293.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent3.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", removeItem.getUri());
                                startService(intent3);
                                break;
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Every recognised group reports the item as handled, even when its checks skipped the
            // action.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Needs external storage in the mounted state. Live streams are refused, and so is the
     * ringtone type on devices without telephony. Otherwise SetRingtoneService receives the item,
     * the playlist folder and the type. Every refusal is reported in a long toast.
     */
    private void setAsRingtone(int realPosition, int ringtoneType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            AudioItem ringtoneItem = null;
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(realPosition)) {
                    ringtoneItem = this.playlist.getItem(realPosition);
                }
                if (ringtoneItem != null) {
                    if (ringtoneItem.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getRingtoneTypeName(ringtoneType)}), 1).show();
                    } else if (!hasTelephony() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    } else {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", ringtoneItem);
                        ringtoneIntent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        ringtoneIntent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(ringtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getRingtoneTypeName(ringtoneType)}), 1).show();
        }
    }

    /**
     * Accepts only 1, 2 and 4 and throws for any other value; the callers in this class pass only
     * those constants.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * Inflates the radio menu and then the default menu. The share item is kept only when
     * showShareAction is set. The refresh item is kept only when needRefreshAction is set, and is
     * then captured in refreshMenuItem so a spinner request made before the menu existed can be
     * shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        ShareActionProvider sharer;
        if (this.showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                sharer = (ShareActionProvider) shareItem.getActionProvider();
                sharer.a("share_history.xml");
                sharer.a(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                showProgressAction();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The playlist travels to the manager through its static current playlist. The intent carries
     * only the action and the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89311.PlaylistManager.action.SAVE", null, this, Radio89311_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89311_playlist.json");
        Radio89311_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService audioService2 = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, 1).show();
                break;
            // Repeat items report unhandled without a playlist, which passes them on to the action
            // bar helper and the superclass.
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    break;
                } else {
                    handled = false;
                    break;
                }
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    break;
                } else {
                    handled = false;
                    break;
                }
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    break;
                } else {
                    handled = false;
                    break;
                }
            // Shuffle items apply the mode and still pass the item on to the action bar helper and
            // the superclass.
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            // Refresh stores the scroll position first, then rebuilds the playlist from resources
            // through the manager.
            case R.id.refresh:
                savePlayerState();
                expandPlaylist();
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    break;
                }
                break;
            default:
                handled = false;
                break;
        }
        // Items not handled here go to the action bar helper, then to the superclass.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Creates the adapter on first call and afterwards only swaps in the current playlist. It then
     * restores the scroll position stored by savePlayerState, defaulting to the top.
     */
    void refreshListAdapter(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio89311));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences pref = getPreferences(0);
            if (pref != null) {
                int listIdx = pref.getInt("listIndex", 0);
                int listOfs = pref.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIdx, listOfs);
            }
            // A pending auto-start plays track 0 when the service is idle, or when it is stopped
            // on another list. The flag is cleared whenever a playlist and a service are present,
            // whether or not playback started.
            if (this.autoStartPending && this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || (this.audioService.isStopped() && !samePlaylist)) {
                    playTrack(0);
                }
                this.autoStartPending = false;
            }
        }
    }

    /**
     * Stores the first visible row together with its top offset, so the list returns to the same
     * pixel position. Also stores the playlist's player state name and current index. Everything
     * goes into the activity's private preferences, which refreshListAdapter reads back.
     */
    private void savePlayerState() {
        int listIdx = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // With no rows laid out, an offset of 0 is stored.
        int listOfs = v == null ? 0 : v.getTop();
        SharedPreferences pref = getPreferences(0);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIdx);
                editor.putInt("listTop", listOfs);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Prefers the stored PLAYLIST_MODE, then the screen's playlist, then the service's mode, and
     * falls back to SEQUENTIAL. A stored name outside PlaylistMode makes valueOf throw.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences pref = getSharedPreferences("com.mivorio.dev491009.app450293.AudioActivity", 0);
        if (pref != null) {
            String stored = pref.getString("PLAYLIST_MODE", null);
            if (stored != null) {
                mode = PlaylistMode.valueOf(stored);
            }
        }
        if (mode != null) {
            return mode;
        }
        if (this.playlist != null) {
            return this.playlist.getPlaylistMode();
        }
        if (this.audioService != null) {
            return this.audioService.getPlaylistMode();
        }
        return PlaylistMode.SEQUENTIAL;
    }

    /**
     * Asks the manager to load the saved JSON playlist with the given max age in milliseconds.
     * PlaylistManagerReceiver handles the LOADED and NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89311.PlaylistManager.action.LOAD", null, this, Radio89311_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89311_playlist.json");
        intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Publishes a named playlist with no tracks set, along with the four resource array ids, so
     * the manager can fill it. Saving after expansion is requested, and the spinner stays up until
     * the receiver handles EXPANDED or an expansion error. If the builder returns null, a toast
     * appears and the list is refreshed with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev491009.app450293.Radio89311.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio89311_PlaylistManager.class);
        Playlist pl = new PlaylistBuilder(this).setName("Radio89311/radio_playlist_450293_491009_89311").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (pl != null) {
            Radio89311_PlaylistManager.setCurrentPlaylist(pl);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89311_track_files);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89311_track_titles);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89311_track_descriptions);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89311_track_types);
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", "Radio89311_playlist.json");
            intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressAction();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
        refreshListAdapter(getListView());
    }

    /**
     * Puts the spinner on the refresh item when it exists. Otherwise it records the request for
     * onCreateOptionsMenu to replay.
     */
    private void showProgressAction() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
            return;
        }
        this.startProgressWhenReady = true;
    }

    /**
     * Also clears a recorded request, so a later menu creation does not show a stale spinner.
     */
    final void hideProgressAction() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * With a current service track, the text is the service's now-playing text wrapped in
     * listening_to. It is left blank when empty or equal to the no-track placeholder, and the URI
     * is appended when the item shows it. Otherwise the playlist's current item is formatted. If
     * the result is still empty, it falls back to listening_to with the action bar title.
     */
    private Intent buildShareIntent() {
        String shareText;
        if (this.audioService == null || !this.audioService.hasCurrentTrack()) {
            shareText = "";
            if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                shareText = buildNowPlayingText(this.playlist.getCurrentItem());
            }
        } else {
            shareText = this.audioService.getNowPlayingText();
            if (shareText == null || shareText.length() <= 0 || shareText.equals(getString(R.string.no_track))) {
                shareText = "";
            } else {
                shareText = getString(R.string.listening_to, new Object[]{shareText});
            }
            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.isUriShown()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + currentItem.getUri();
            }
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.theme)});
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

}
