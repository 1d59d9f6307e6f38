/*
 * Concrete station activity. The constructor passes StationListActivity a name, a path string,
 * resource arrays for files, titles, descriptions and types, a row layout and the manager class,
 * then installs the progress updater and the audio connection. Each override either forwards to a
 * static Radio89328_PlaylistManager method or reads and writes one of the fields below. The new...
 * factories give the base class a fresh listener or runnable bound to this instance on every call.
 * The helpers read and write these package-private fields directly, so the base class and the
 * helpers share one state.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.widget.ScrollView;

/**
 * The station screen of Radio89328, written for the helpers that name it and modelled on its twin
 * Radio89329. StationListActivity does the work; this class gives its station, its manager and its
 * helpers, and keeps the fields its helpers use under their names here.
 */
public class Radio89328 extends StationListActivity {
    /** Set by Radio89328AudioServiceConnection while connected. */
    boolean serviceBound;
    /** Set while the cache service is connected. */
    boolean playerReady;
    /** Read by Radio89328AudioServiceConnection, which then redraws the list; as in the twin, nothing sets it. */
    boolean listRefreshPending;
    /** Radio89328BlinkRunnable's state: whether its next run shows the time view. */
    boolean trackInfoLoading;
    /**
     * Built once per activity around a BlinkRunnable bound to this instance; blinker() hands this
     * same ticker to the base class, and the audio connection starts it.
     */
    ProgressTicker progressTicker = new ProgressTicker(new Radio89328BlinkRunnable(this));
    /**
     * When bound, this connection fills audioCacheService, sets playerReady and requests this
     * activity's cache file.
     */
    private ServiceConnection cacheConnection = new Radio89328CacheServiceConnection(this);
    /**
     * Item whose stream lookup is running; the stream callback and the task cancel listener both
     * set it back to null.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * Running lookup; the task cancel listener cancels and nulls it, and the stream callback nulls
     * it once results arrive.
     */
    TrackInfoTask trackInfoTask;

    public Radio89328() {
        super("Radio89328", "Radio89328/radio_playlist_450293_491009_89328", R.array.Radio89328_track_files,
                R.array.Radio89328_track_titles, R.array.Radio89328_track_descriptions,
                R.array.Radio89328_track_types, R.layout.audio_list_row_radio89328, Radio89328_PlaylistManager.class);
        // These are assigned after super() because Java does not allow this to be passed in the
        // super() arguments, and both helpers need it.
        progressRunnable = new Radio89328ProgressUpdater(this);
        audioConnection = new Radio89328AudioServiceConnection(this);
    }

    @Override
    boolean isManagerLoading() {
        // The name says loading, but the manager call reports loading or expanding.
        return Radio89328_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    boolean isManagerExpanding() {
        return Radio89328_PlaylistManager.isExpanding(this);
    }

    @Override
    boolean isManagerSavingOrExpanding() {
        return Radio89328_PlaylistManager.isSavingOrExpanding(this);
    }

    @Override
    PlaylistStatus managerStatus() {
        return Radio89328_PlaylistManager.readStatus(this);
    }

    @Override
    Playlist managerPlaylist() {
        return Radio89328_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Radio89328_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    ProgressTicker blinker() {
        return progressTicker;
    }

    @Override
    boolean isServiceConnected() {
        return serviceBound;
    }

    @Override
    void setServiceConnected(boolean connected) {
        serviceBound = connected;
    }

    @Override
    AudioItem pendingTrack() {
        return gettingTrackInfoItem;
    }

    @Override
    void setPendingTrack(AudioItem track) {
        gettingTrackInfoItem = track;
    }

    @Override
    TrackInfoTask trackInfoLoader() {
        return trackInfoTask;
    }

    @Override
    void setTrackInfoLoader(TrackInfoTask task) {
        trackInfoTask = task;
    }

    @Override
    DialogInterface.OnClickListener newInfoClickListener() {
        // A new listener per call, so every dialog built gets its own instance bound to this
        // activity.
        return new Radio89328DialogClickListener(this);
    }

    @Override
    DialogInterface.OnCancelListener newInfoCancelListener() {
        return new Radio89328DialogCancelListener(this);
    }

    @Override
    DialogInterface.OnCancelListener newFetchCancelListener() {
        return new Radio89328TaskCancelListener(this);
    }

    @Override
    Runnable newScrollTask(ScrollView scrollView) {
        return new ScrollToTopRunnable(this, scrollView);
    }

    @Override
    Runnable newFetchErrorTask() {
        return new Radio89328TrackInfoErrorRunnable(this);
    }

    @Override
    StreamStatsListener newStreamInfoListener(AudioItem track) {
        return new Radio89328StreamInfoCallback(this, track);
    }

    @Override
    TrackInfoListener newTagInfoListener(AudioItem track) {
        return new Radio89328TrackInfoCallback(this, track);
    }

    @Override
    Runnable newTitleOnlyTask(AudioItem track) {
        // The title-only fallback runnable, also bound to this activity and to the given track.
        return new ResetInfoRunnable(this, track);
    }

    /** Radio89328AudioServiceConnection's name for updateNowPlaying. */
    void refreshPlaybackUi() {
        updateNowPlaying();
    }

    /** Radio89328AudioServiceConnection's name for isPlayingThisPlaylist. */
    boolean isPlayingPlaylist() {
        return isPlayingThisPlaylist();
    }
}
