/*
 * The activity keeps one Playlist and works with two services. The station's playlist manager is
 * started with LOAD, EXPAND and SAVE intents and answers by broadcasts that
 * PlaylistManagerReceiver handles. AudioService is bound in onStart and unbound in onStop, and
 * AudioServiceReceiver turns its broadcasts into the title, time, seek bar and play/pause buttons.
 * Playback starts by handing the playlist to the service and starting it with a play action and a
 * track index. Track info is fetched by one of three background tasks behind a progress dialog,
 * and the station's callbacks fill the trackInfo fields that the info dialog shows; these fields,
 * the status text and the refresh flags survive recreation through the saved instance state.
 */
package com.mivorio.dev491009.app450293;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * The station screen that Radio89314 and Radio89328 share. Its playlist is loaded, expanded and
 * saved by the station's own PlaylistManager, which hands it over through its static slot and
 * answers by broadcast; it plays through AudioService. Each station gives its names, arrays and
 * manager, and its own helpers, which read and call it under the station's own member names.
 */
abstract class StationListActivity extends SherlockListActivity implements View.OnClickListener {
    /**
     * Actions, extras and preference names are built from this prefix, so they have to agree with
     * what the services send and read.
     */
    private static final String PACKAGE = "com.mivorio.dev491009.app450293.";
    /**
     * Manager extras are this prefix plus a key, such as PlaylistManager.extra.FILENAME.
     */
    private static final String EXTRA = PACKAGE + "PlaylistManager.extra.";
    /**
     * 86,400,000 ms is 24 hours. It is sent as MAX_AGE_MILLISECS with LOAD.
     */
    private static final long MAX_AGE = 86400000L;

    /**
     * The values 2 and 3 are the same dialog ids that RemoteTrackInfoCallback removes and shows.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * These are context-menu group ids; the item id of each entry carries the row.
     */
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;

    private static ResourceLookup resourceLookup = new ResourceLookup();

    /**
     * Prefix of the manager's actions and broadcasts; the intents in loadPlaylist, expandPlaylist
     * and savePlaylist and the receiver's filter all use it.
     */
    private final String manager;
    private final String playlistFile;
    private final String playlistName;
    private final int filesId;
    private final int titlesId;
    private final int descriptionsId;
    private final int typesId;
    private final int rowLayout;
    private final Class<?> managerClass;

    /**
     * Set outside this class by the station's connection and cleared in onDestroy. Every use here
     * checks it for null or runs after isPlayingThisPlaylist has returned true.
     */
    AudioService audioService;
    /** Set from bindService until onStop unbinds. */
    private boolean serviceBinding;
    AudioCacheService audioCacheService;

    Playlist playlist;
    /**
     * True when the arrays describe a playlist that the manager must expand. Only then do onStop
     * and onRestart save, load or expand.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set together with
     * playlistExpandable.
     */
    private boolean needRefreshAction;
    /** A spinner asked for before the refresh item exists; onCreateOptionsMenu shows it. */
    private boolean progressActive;
    private MenuItem refreshItem;
    /**
     * -1 until onCreate reads the theme; onStart reuses the value.
     */
    private int themeStyle = -1;

    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * The last title shown. It is compared with the no_track text while the player is stopped.
     */
    String statusText;
    /** Set by the station's constructor to its own helpers. */
    Runnable progressRunnable;
    ServiceConnection audioConnection;
    private BroadcastReceiver audioReceiver;
    private BroadcastReceiver playlistReceiver;

    /**
     * Track info dialog contents. The station's callbacks fill them and onSaveInstanceState keeps
     * them, so the dialog reopens with the same text after recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * The info dialog's inflated layout, read by onPrepareDialog, showField and
     * onSaveInstanceState.
     */
    private View trackInfoView;

    private Toast toast;
    /**
     * Created with the activity on the main thread, so the fetch callbacks posted to it run there.
     */
    private final Handler handler = new Handler();

    /** The station's name and playlist name, its four track arrays, its row layout and its manager. */
    StationListActivity(String station, String playlistName, int filesId, int titlesId, int descriptionsId,
            int typesId, int rowLayout, Class<?> managerClass) {
        // For station X, the manager prefix becomes PACKAGE + "X.PlaylistManager." and the
        // playlist file becomes "X_playlist.json".
        this.manager = PACKAGE + station + ".PlaylistManager.";
        this.playlistFile = station + "_playlist.json";
        this.playlistName = playlistName;
        this.filesId = filesId;
        this.titlesId = titlesId;
        this.descriptionsId = descriptionsId;
        this.typesId = typesId;
        this.rowLayout = rowLayout;
        this.managerClass = managerClass;
    }

    // The station's manager, called through its own static methods.
    abstract boolean isManagerLoading();

    /**
     * Lets onCreate show the spinner again while an expand is still running.
     */
    abstract boolean isManagerExpanding();

    /**
     * When this is true, onStop leaves saving to the manager.
     */
    abstract boolean isManagerSavingOrExpanding();

    /**
     * onRestart acts on EXPANDED and SAVED only.
     */
    abstract PlaylistStatus managerStatus();

    /**
     * Read when a LOADED or EXPANDED broadcast arrives.
     */
    abstract Playlist managerPlaylist();

    /**
     * savePlaylist and expandPlaylist fill this slot before starting their intent.
     */
    abstract void setManagerPlaylist(Playlist playlist);

    // The fields that the station's helpers use under its own names.
    /** Blinks the time while paused. */
    abstract ProgressTicker blinker();

    /** Set by the station's audio connection while connected. */
    abstract boolean isServiceConnected();

    /**
     * onStop clears this after unbinding.
     */
    abstract void setServiceConnected(boolean connected);

    /** The item whose info is being fetched; saved so the fetch restarts after recreation. */
    abstract AudioItem pendingTrack();

    /**
     * onContextItemSelected sets this before showing the progress dialog, and onDestroy clears it.
     */
    abstract void setPendingTrack(AudioItem track);

    /**
     * The running fetch, kept so onDestroy can cancel it.
     */
    abstract TrackInfoTask trackInfoLoader();

    /**
     * Set just before each task executes, and cleared when an asset cannot be opened.
     */
    abstract void setTrackInfoLoader(TrackInfoTask task);

    // The station's helpers of the track-info dialogs.
    abstract DialogInterface.OnClickListener newInfoClickListener();

    /**
     * Cancel listener of the info dialog.
     */
    abstract DialogInterface.OnCancelListener newInfoCancelListener();

    /**
     * Cancel listener of the progress dialog.
     */
    abstract DialogInterface.OnCancelListener newFetchCancelListener();

    /**
     * Posted by onPrepareDialog once the description is shown.
     */
    abstract Runnable newScrollTask(ScrollView scrollView);

    /**
     * Posted when the fetch starts with no pending track.
     */
    abstract Runnable newFetchErrorTask();

    /**
     * Passed to RemoteInfoTask for live streams.
     */
    abstract StreamStatsListener newStreamInfoListener(AudioItem track);

    /**
     * Passed to AssetInfoTask and StreamLoadTask.
     */
    abstract TrackInfoListener newTagInfoListener(AudioItem track);

    /**
     * Posted when an asset cannot be opened.
     */
    abstract Runnable newTitleOnlyTask(AudioItem track);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // audio_list holds the list, the controls stub and the frosting view that are looked up
        // below.
        setContentView(R.layout.audio_list);

        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the ids of the inflated layout, so play, pause and stop are found.
            controlsStub.setInflatedId(View.NO_ID);
            // The stub is replaced by radio_controls in the layout; a ViewStub can be inflated
            // only once.
            View controls = controlsStub.inflate();
            TextView titleView = (TextView) controls.findViewById(R.id.track_title);
            if (titleView != null) {
                titleView.setTextColor(Color.parseColor("#bebebe"));
            }
        }
        currentTimeView = (TextView) findViewById(R.id.time_current);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // Play, pause and stop route to onClick.
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.pause).setOnClickListener(this);
        findViewById(R.id.stop).setOnClickListener(this);

        // Read once and reused in onStart.
        themeStyle = ActionBarHelper.getThemeId(this);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // getResourceId returns 0 when the app has no button_grid drawable.
            ActionBarHelper.setupActionBar(ab, false, resourceLookup.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, ab, themeStyle);
        }
        // A long press on a row opens the menu that onCreateContextMenu builds.
        registerForContextMenu(getListView());
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        // A track-info dialog that was showing or being fetched is refetched, so the saved
        // playlist is then loaded whatever its age.
        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            setPendingTrack(savedInstanceState.getParcelable("GettingTrackInfo"));
            // For example, if the info dialog was open during a rotation, showingTrackInfo is true
            // and LOAD below is sent with a maximum age of 0.
            trackInfoPending = showingTrackInfo || (pendingTrack() != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Puts the saved title back before the service reconnects.
                setTrackTitle(statusText);
            }
            // A spinner requested before recreation is kept until onCreateOptionsMenu finds the
            // refresh item.
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // While the manager is loading or expanding, its broadcast brings the playlist. Otherwise
        // an expandable playlist is loaded from its saved file and any other is built from the
        // arrays.
        if (!isManagerLoading()) {
            // This fresh check of the arrays replaces the restored flag.
            playlistExpandable = Playlist.isExpandable(this, typesId, filesId);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which
                // makes the receiver expand the playlist.
                loadPlaylist(trackInfoPending ? 0L : MAX_AGE);
            } else {
                // Built here from the arrays with repeat off and the current play order; no
                // manager is involved.
                playlist = new PlaylistBuilder(this).setName(playlistName)
                        .setTracks(this, filesId, titlesId, descriptionsId, typesId)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(currentPlayOrder())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshList(getListView());
            }
        } else {
            // After recreation the restored flags are kept rather than recomputed.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, typesId, filesId);
                needRefreshAction = playlistExpandable;
            }
            if (isManagerExpanding()) {
                // Before the menu exists, this only records the request in progressActive.
                showRefreshSpinner();
            }
        }

        // The volume keys change the music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ActivityInitializer.initialize(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

        // Stops a second bind when onStart runs again while bound. playTrack sets the same flag
        // when it binds.
        if (!serviceBinding) {
            serviceBinding = true;
            Intent audioIntent = new Intent(PACKAGE + "audio.action.START", null, this, AudioService.class);
            // The play button in onClick sends the same PLAYER_TYPE value.
            audioIntent.putExtra(PACKAGE + "extra.PLAYER_TYPE", 3);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Registered once per start and removed in onStop, so a stopped screen receives none of
        // these broadcasts.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(PACKAGE + "broadcast.STATE_CHANGED");
            filter.addAction(PACKAGE + "broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(PACKAGE + "broadcast.POSITION_CHANGED");
            filter.addAction(PACKAGE + "broadcast.ERROR");
            // Listing DEFAULT lets intents that carry that category match; intents with no
            // category match as well.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            registerReceiver(audioReceiver, filter);
        }
        if (playlistReceiver == null) {
            // Uses the station's manager prefix, so only this station's manager broadcasts arrive.
            IntentFilter filter = new IntentFilter(manager + "broadcast.PLAYLIST_LOADED");
            filter.addAction(manager + "broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(manager + "broadcast.PLAYLIST_EXPANDED");
            filter.addAction(manager + "broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            registerReceiver(playlistReceiver, filter);
        }
        // Returns at once while audioService is still null, as right after a fresh bind.
        updateNowPlaying();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // An expandable playlist is brought back in the state the manager left it.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = managerStatus();
            // EXPANDED starts a new expand and SAVED sends LOAD with the one-day limit; any other
            // status does nothing here.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(MAX_AGE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Keeps the list's scroll, so refreshList can restore it on the next load.
        savePosition();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A running fetch is the only case that stores its item; for a missing key, onCreate reads
        // null.
        if (pendingTrack() != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack());
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            // Without an open dialog no scroll is saved, and onCreate falls back to 0.
            trackInfoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is saved unless the manager is saving or expanding it already.
        if (playlistExpandable && !isManagerSavingOrExpanding()) {
            // Hands the current playlist, with any index or mode changes, to the manager before
            // the screen goes.
            savePlaylist();
        }
        if (serviceBinding) {
            // Pairs with the bind in onStart or playTrack. The connected flag is cleared here
            // because onServiceDisconnected is not called for an unbind.
            unbindService(audioConnection);
            setServiceConnected(false);
            serviceBinding = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Dropped so the next title update looks the view up again.
        trackTitleView = null;
        // Also clears progressActive, so no spinner request survives the stop.
        hideRefreshSpinner();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        // The callbacks of a cancelled fetch find no pending track.
        if (trackInfoLoader() != null) {
            // cancel(true) interrupts the worker; a RemoteInfoTask also drops its listener in
            // onCancelled.
            trackInfoLoader().cancel(true);
            setTrackInfoLoader(null);
        }
        setPendingTrack(null);
        audioService = null;
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    private void loadPlaylist(long maxAge) {
        // The answer comes back as a broadcast to PlaylistManagerReceiver.
        Intent intent = new Intent(manager + "action.LOAD", null, this, managerClass);
        intent.putExtra(EXTRA + "FILENAME", playlistFile);
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Sends an empty playlist shell with the four arrays; the manager expands it, saves it and
     * answers PLAYLIST_EXPANDED.
     */
    final void expandPlaylist() {
        // The shell carries no tracks; the arrays go to the manager as resource ids in the extras.
        Playlist shell = new PlaylistBuilder(this).setName(playlistName).setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(currentPlayOrder()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        setManagerPlaylist(shell);
        Intent intent = new Intent(manager + "action.EXPAND", null, getApplicationContext(), managerClass);
        intent.putExtra(EXTRA + "FILES_RES_ID", filesId);
        intent.putExtra(EXTRA + "TITLES_RES_ID", titlesId);
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", descriptionsId);
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", typesId);
        intent.putExtra(EXTRA + "FILENAME", playlistFile);
        // The expand includes a save, which is why onStop skips its own save while the manager is
        // expanding.
        intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshSpinner();
    }

    final void savePlaylist() {
        Intent intent = new Intent(manager + "action.SAVE", null, this, managerClass);
        intent.putExtra(EXTRA + "FILENAME", playlistFile);
        // The playlist goes into the manager's slot before the SAVE intent starts, so the manager
        // finds it when it handles the intent.
        setManagerPlaylist(playlist);
        startService(intent);
    }

    /** Shows the playlist and restores the scroll that savePosition kept. */
    void refreshList(ListView list) {
        if (getListAdapter() == null) {
            // The adapter is made once; later calls only swap its playlist.
            setListAdapter(new PlaylistAdapter(this, playlist, rowLayout));
        } else {
            ((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
        }
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // listIndex is the first visible row and listTop its pixel offset, both written by
        // savePosition. Missing values give 0 and 0, the top of the list.
        list.setSelectionFromTop(prefs.getInt("listIndex", 0), prefs.getInt("listTop", 0));
    }

    private void savePosition() {
        // The first child is the first visible row; its top is negative when it is partly scrolled
        // off.
        View first = getListView().getChildAt(0);
        getPreferences(Context.MODE_PRIVATE).edit()
                .putInt("listIndex", getListView().getFirstVisiblePosition())
                .putInt("listTop", (first == null) ? 0 : first.getTop())
                .commit();
    }

    /** The shuffle setting of this playlist, else of the service's. */
    final PlaylistMode currentPlayOrder() {
        if (playlist != null) {
            return playlist.getPlaylistMode();
        }
        // Without a playlist or a service, the order defaults to SEQUENTIAL.
        return (audioService != null) ? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    final boolean isPlayingThisPlaylist() {
        // False until the service is connected and a playlist exists, so the UI updates that check
        // it do nothing before then.
        return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Hands this playlist to the service and plays the position. The service is bound with the
     * same intent if it is not yet.
     */
    private void playTrack(int position) {
        // Does nothing while the service is not connected or when the row is outside the playlist.
        if ((playlist == null) || (audioService == null) || !playlist.isValidIndex(position)) {
            return;
        }
        // The index is set before the handover, so the service receives the playlist already
        // pointing at the row.
        playlist.setCurrentIndex(position);
        audioService.setPlaylist(playlist);
        audioService.refreshPlaylist();
        audioService.setAutoPlay(false);
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        // The row index also travels in the intent.
        intent.putExtra(PACKAGE + "extra.TRACK_INDEX", position);
        startService(intent);
        // The title is rewritten from the service once the cached view is dropped.
        trackTitleView = null;
        if (!isServiceConnected()) {
            serviceBinding = true;
            // The play intent also serves as the bind intent; updateNowPlaying is skipped because
            // audioService comes with the connection.
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateNowPlaying();
        }
    }

    /**
     * Shows the title, time and play/pause state of the service while it plays this playlist, and
     * keeps the time running while playing.
     */
    final void updateNowPlaying() {
        if (!isPlayingThisPlaylist()) {
            return;
        }
        if (audioService.hasCurrentTrack()) {
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int position = audioService.getPosition();
            // A position of -1 is treated as none and shown as 0:00.
            setTimeText((position != -1) ? TimeFormatter.format(position) : "0:00");
            if (audioService.isPlaying()) {
                // Posts a tick one second ahead on the time view's queue, and only while the
                // service is playing.
                currentTimeView.postDelayed(progressRunnable, 1000);
            }
        } else {
            setTimeText("0:00");
        }
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /** Pause shows only while the service plays this playlist; play shows otherwise. */
    void updatePlayPauseButtons(boolean playing) {
        // For example, if the service plays another playlist, playing becomes false here and the
        // play button shows.
        playing = playing && isPlayingThisPlaylist();
        findViewById(R.id.play).setVisibility(playing ? View.GONE : View.VISIBLE);
        findViewById(R.id.pause).setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    /** True when the cache service holds a local file for the given URI. */
    boolean isCached(String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    void setTimeText(String text) {
        currentTimeView.setText(text);
    }

    /** statusText is kept even without the view; it is saved with the state. */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            // The view is looked up once and cached until onStop or playTrack clears it.
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        trackTitleView.setText(title);
    }

    private void showRefreshSpinner() {
        if (refreshItem != null) {
            // With the item present, the spinner replaces its icon at once and nothing stays
            // pending. Otherwise progressActive asks onCreateOptionsMenu to show it.
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    final void hideRefreshSpinner() {
        if (refreshItem != null) {
            // setActionView(null) brings back the item's icon.
            refreshItem.setActionView(null);
        }
        progressActive = false;
    }

    /** Reuses one toast, so quick toggles replace its text. */
    private void showToast(String message) {
        if (toast == null) {
            // The toast is created with empty text; the message is set below on each call.
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        toast.setText(message);
        toast.show();
    }

    /** Applies the order to this playlist and the service's, and keeps it as PLAYLIST_MODE. */
    private void setPlayOrder(PlaylistMode order, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(order);
        }
        if ((audioService != null) && (audioService.getPlaylist() != null)) {
            audioService.getPlaylist().setPlaylistMode(order);
        }
        // Stores the enum's name, for example "SHUFFLE"; commit writes it at once.
        getSharedPreferences(PACKAGE + "AudioActivity", Context.MODE_PRIVATE).edit()
                .putString("PLAYLIST_MODE", order.name()).commit();
        // Menu picks pass null and show no toast, while the shuffle and repeat boxes pass their
        // text.
        if (message != null) {
            showToast(message);
        }
    }

    /** Same for the repeat mode, kept as REPEAT_MODE. */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        // Stores the name, for example "ONE_TRACK".
        getSharedPreferences(PACKAGE + "AudioActivity", Context.MODE_PRIVATE).edit()
                .putString("REPEAT_MODE", mode.name()).commit();
        if (message != null) {
            showToast(message);
        }
    }

    /**
     * The share text of one item: its title with the non-empty artist, album and year in
     * parentheses, then its URI if it shows one; the URI alone without a title.
     */
    private String describeTrack(AudioItem track) {
        String text = track.getTitle();
        if ((text == null) || (text.length() == 0)) {
            // Without a title, the URI alone fills the listening_to text.
            return getString(R.string.listening_to, track.getUri());
        }
        String details = "";
        // For example, title "Song", artist "A", an empty album, year "1999" and a shown URI u
        // give "Song (A, 1999) u".
        for (String part : new String[] { track.getArtist(), track.getAlbum(), track.getYear() }) {
            if ((part != null) && (part.length() > 0)) {
                details += (details.length() > 0) ? ", " + part : part;
            }
        }
        if (details.length() > 0) {
            text += " (" + details + ")";
        }
        if (track.isUriShown()) {
            text += " " + track.getUri();
        }
        return getString(R.string.listening_to, text);
    }

    private Intent serviceIntent(String action) {
        // Aims at the service's own class. Every caller has checked audioService for null first.
        return new Intent(action, null, this, audioService.getClass());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // The playlist is handed over on each press, so this screen takes over the service
                // even if another playlist was playing.
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                Intent intent = serviceIntent(audioService.getPlayAction());
                // Plays from the playlist's current index, or from 0 without a playlist.
                intent.putExtra(PACKAGE + "extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                intent.putExtra(PACKAGE + "extra.PLAYER_TYPE", 3);
                startService(intent);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(serviceIntent(audioService.getPauseAction()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(serviceIntent(audioService.getStopAction()));
            }
        } else if ((id == R.id.prev) || (id == R.id.next)) {
            // The service steps while it plays this playlist; otherwise only the selection moves.
            if (isPlayingThisPlaylist()) {
                startService(serviceIntent((id == R.id.prev) ? audioService.getPreviousAction() : audioService.getNextAction()));
            } else if (playlist != null) {
                if (id == R.id.prev) {
                    playlist.moveToPrevious();
                } else {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                }
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL counts as on, so the next press switches to
            // SEQUENTIAL.
            if (currentPlayOrder() == PlaylistMode.SEQUENTIAL) {
                setPlayOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlayOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // Steps off, one track, all tracks, off.
            RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
            if (mode == RepeatMode.OFF) {
                setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            } else if (mode == RepeatMode.ONE_TRACK) {
                setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            } else {
                setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Starts playback of the tapped row before the default handling.
        playTrack(position);
        super.onListItemClick(l, v, position, id);
    }

    /** Each item's id is the row, its group the action. */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The menu is registered only for the list view in onCreate, so menuInfo is the list's
        // AdapterContextMenuInfo.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        if ((playlist != null) && playlist.isValidIndex(position)) {
            menu.setHeaderTitle(playlist.getItem(position).getTitle());
            // The row goes in as the item id, so onContextItemSelected can find the track again.
            menu.add(CONTEXT_MENU_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            menu.add(CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Reads the row back from the item id.
        AudioItem audioItem = (playlist != null) ? playlist.getItem(item.getItemId()) : null;
        if (audioItem == null) {
            // Items from other menus fall through to the superclass.
            return super.onContextItemSelected(item);
        }
        if (item.getGroupId() == CONTEXT_MENU_TRACK_INFO) {
            // The progress dialog starts the fetch in onPrepareDialog.
            setPendingTrack(audioItem);
            // The track is set first because onPrepareDialog reads it, and a null track posts the
            // error task.
            showDialog(DIALOG_GETTING_TRACK_INFO);
        } else if (item.getGroupId() == CONTEXT_MENU_SHARE) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // describeTrack builds the text from the item's title, details and URI.
            share.putExtra(Intent.EXTRA_TEXT, describeTrack(audioItem));
            startActivity(share);
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.radio_list_options_menu, menu);
        // Sharing goes through a row's context menu, and a track is picked in the list.
        menu.removeItem(R.id.share);
        menu.removeItem(R.id.goto_current_track);
        // default_options_menu is added after the station's items.
        getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            // Kept so the spinner can be set later. It is cleared in the else branch, so later
            // spinner calls only set progressActive.
            refreshItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                // A spinner requested before the menu existed is shown now, and showRefreshSpinner
                // clears the request.
                showRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.shuffle_mode_on) {
            setPlayOrder(PlaylistMode.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
            setPlayOrder(PlaylistMode.SEQUENTIAL, null);
        } else if ((id == R.id.repeat_mode_off) && (playlist != null)) {
            setRepeatMode(RepeatMode.OFF, null);
        } else if ((id == R.id.repeat_mode_single) && (playlist != null)) {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
        } else if ((id == R.id.repeat_mode_all) && (playlist != null)) {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
        } else if (id == R.id.refresh) {
            // The scroll is saved first, so refreshList puts the list back in place when the
            // expanded playlist arrives.
            savePosition();
            expandPlaylist();
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(serviceIntent(audioService.getStopAction()));
            }
        } else {
            // Other items go to ActionBarHelper first, then to the superclass.
            return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_TRACK_INFO) {
            // showDialog creates a dialog once and reuses it, so only the layout is made here;
            // onPrepareDialog fills it each time it opens.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, newInfoClickListener())
                    .setOnCancelListener(newInfoCancelListener())
                    .create();
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog goes to the station's listener.
            progressDialog.setOnCancelListener(newFetchCancelListener());
            return progressDialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Fills the dialog only while showingTrackInfo is set; otherwise it keeps its earlier
        // contents.
        if ((id == DIALOG_TRACK_INFO) && showingTrackInfo && (trackInfoView != null)) {
            TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
            // An empty or null title shows track_has_no_title.
            title.setText(((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                    ? trackInfoTitle : getString(R.string.track_has_no_title));
            showField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
            showField(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
            showField(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
            showField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
            // The description is filled last, and the scroll is restored only when it is shown.
            if (showField(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription)) {
                // Posted, so the scroll is restored after the new text is laid out.
                ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                scrollView.post(newScrollTask(scrollView));
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Every time the progress dialog opens, a new fetch starts for the pending track.
            startTrackInfoTask();
        }
    }

    /** Shows a field's heading, line and text when it has a value, and hides them otherwise. */
    private boolean showField(int headingId, int lineId, int textId, String value) {
        boolean shown = (value != null) && (value.length() > 0);
        int visibility = shown ? View.VISIBLE : View.GONE;
        trackInfoView.findViewById(headingId).setVisibility(visibility);
        trackInfoView.findViewById(lineId).setVisibility(visibility);
        TextView text = (TextView) trackInfoView.findViewById(textId);
        // The text is cleared when hidden, so the reused dialog drops the old value.
        text.setText(shown ? value : "");
        text.setVisibility(visibility);
        return shown;
    }

    /**
     * Live streams ask the server for its statistics, assets are read from the APK and other items
     * from their URI. The callbacks replace the progress dialog with the info dialog.
     */
    private void startTrackInfoTask() {
        final AudioItem track = pendingTrack();
        if (track == null) {
            // Posted rather than called, so it runs after the progress dialog has been prepared
            // and shown.
            handler.post(newFetchErrorTask());
        } else if (track.getSource().isLiveStream()) {
            RemoteInfoTask task = new RemoteInfoTask(newStreamInfoListener(track));
            // Stored before execute, so onDestroy can cancel it.
            setTrackInfoLoader(task);
            task.execute(track.getUri());
        } else if (track.isAsset()) {
            AssetInfoTask task = new AssetInfoTask(newTagInfoListener(track));
            setTrackInfoLoader(task);
            String folder = (playlist != null) ? playlist.getFolder() : null;
            // For example, folder "audio" and URI "a.mp3" give "audio/a.mp3"; with no folder the
            // URI is used as it is.
            String path = ((folder == null) || folder.isEmpty()) ? track.getUri() : folder + "/" + track.getUri();
            try {
                // openFd throws for a compressed asset as well as a missing one, and both lead to
                // the catch.
                task.execute(getAssets().openFd(path));
            } catch (IOException e) {
                // Without the asset only the title is shown.
                setTrackInfoLoader(null);
                setPendingTrack(null);
                handler.post(newTitleOnlyTask(track));
            }
        } else {
            StreamLoadTask task = new StreamLoadTask(newTagInfoListener(track));
            setTrackInfoLoader(task);
            // The same listener type as for assets, but the task reads the item from its URI.
            task.execute(track.getUri());
        }
    }

    /** Follows the player while it plays this playlist. */
    private final class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts about another playlist leave this screen unchanged.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            String action = intent.getAction();
            if ((PACKAGE + "broadcast.STATE_CHANGED").equals(action)) {
                // The extra holds a PlayerState name, such as "Paused".
                PlayerState state = PlayerState.valueOf(intent.getStringExtra(PACKAGE + "extra.STATE"));
                // Paused blinks the time; every other state stops it and leaves the time showing.
                if (state == PlayerState.Paused) {
                    blinker().start();
                } else {
                    blinker().stop();
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                // States without a case only change the blinker above.
                switch (state) {
                    case Playing:
                        updateNowPlaying();
                        updatePlayPauseButtons(true);
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        break;
                    case Preparing:
                        // A new track is starting: its title and the pause button show, and the
                        // time goes back to 0:00.
                        setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        resetPosition();
                        break;
                    case Stopped:
                        resetPosition();
                        updatePlayPauseButtons(false);
                        // Only the no_track placeholder stays.
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                }
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            } else if ((PACKAGE + "broadcast.POSITION_CHANGED").equals(action)) {
                // Sets both the seek bar and the time text; a missing position gives 0.
                int position = intent.getIntExtra(PACKAGE + "extra.SEEK_POSITION", 0);
                seekBar.setProgress(position);
                setTimeText(TimeFormatter.format(position));
            } else if ((PACKAGE + "broadcast.NOW_PLAYING_TEXT_CHANGED").equals(action)) {
                String title = intent.getStringExtra(PACKAGE + "extra.NOW_PLAYING_TEXT");
                if ((title == null) || (title.length() == 0)) {
                    // An empty or missing title shows no_track.
                    title = getString(R.string.no_track);
                } else if ((audioService.getState() == PlayerState.Stopped) && (statusText != null)
                        && !statusText.equals(getString(R.string.no_track))) {
                    // While stopped only the no_track placeholder is shown.
                    title = "";
                }
                setTrackTitle(title);
            } else if ((PACKAGE + "broadcast.ERROR").equals(action)) {
                String message = intent.getStringExtra(PACKAGE + "extra.ERROR_MESSAGE");
                // An error without a message keeps the current title.
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }

        private void resetPosition() {
            // Zeroes the bar and the time text together.
            seekBar.setProgress(0);
            setTimeText("0:00");
        }
    }

    /** Takes the manager's playlist, or expands it when none was saved. */
    private final class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // LOADED and EXPANDED share the handling below and differ only in the steps for a
            // load.
            boolean loaded = (manager + "broadcast.PLAYLIST_LOADED").equals(action);
            if (loaded || (manager + "broadcast.PLAYLIST_EXPANDED").equals(action)) {
                Playlist newPlaylist = managerPlaylist();
                if (newPlaylist != null) {
                    // Repeat is reset to off and the order set to this screen's, whatever the
                    // saved playlist held.
                    newPlaylist.setRepeatMode(RepeatMode.OFF);
                    newPlaylist.setPlaylistMode(currentPlayOrder());
                    takePlaylist(newPlaylist);
                    if (loaded) {
                        // A loaded playlist is sent straight back with SAVE.
                        savePlaylist();
                        if (isPlayingThisPlaylist() && (audioService.getState() == PlayerState.Paused)) {
                            // Restarts the blinking time when the service is paused on this
                            // playlist.
                            blinker().start();
                        }
                    }
                }
                if (!loaded) {
                    // LOAD never showed the spinner, so only an expand hides it.
                    hideRefreshSpinner();
                }
            } else if ((manager + "broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
                // Expanding also saves, so the next LOAD can find the file.
                expandPlaylist();
            } else if ((manager + "broadcast.ERROR").equals(action)) {
                String status = intent.getStringExtra(EXTRA + "STATUS");
                // Other error statuses leave the spinner as it is.
                if (PlaylistStatus.ERROR_EXPANDING.name().equals(status)) {
                    hideRefreshSpinner();
                }
            }
        }

        /**
         * Shows the new playlist. If the service holds this same playlist, the new one takes its
         * place there and keeps the playing track and state.
         */
        private void takePlaylist(Playlist newPlaylist) {
            Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
            // handOver starts true when the service has no playlist or still holds this screen's
            // old one.
            boolean handOver = (audioService != null) && ((servicePlaylist == null) || servicePlaylist.matches(playlist));
            if ((servicePlaylist != null) && servicePlaylist.matches(newPlaylist)) {
                // The service's index counts only while it points at the item it plays.
                AudioItem current = audioService.getCurrentItem();
                // For example, if the service's index 3 points at another item than the one
                // playing, the index is looked up in the new playlist by the playing item's URI.
                // It is left unset when not found.
                int index = servicePlaylist.getCurrentIndex();
                if ((index == -1) || !AudioItem.isSameItem(servicePlaylist.getItem(index), current)) {
                    index = (current != null) ? newPlaylist.indexOfUri(current.getUri()) : -1;
                }
                if (newPlaylist.isValidIndex(index)) {
                    newPlaylist.setCurrentIndex(index);
                }
                // The new playlist takes over the service's player state.
                newPlaylist.setPlayerState(audioService.getState());
                handOver = true;
            }
            playlist = newPlaylist;
            refreshList(getListView());
            if (handOver) {
                // The service gets the same object the list shows, so steps in either are shared.
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
            }
            // Rewrites the title, time and buttons from the service for the new playlist.
            updateNowPlaying();
        }
    }
}
