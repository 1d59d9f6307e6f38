/*
 * Supplies one station's fixed settings to the shared base. The super call passes the name, the
 * playlist path, the resource arrays for track files, titles, descriptions and types, the row
 * layout and the manager class. The manager queries forward to static methods of
 * Radio89314_PlaylistManager, most of them keyed by this activity. The remaining overrides are
 * getters and setters over fields here, or factories. Each factory call builds a new helper bound
 * to this activity, so each dialog or lookup gets its own instance.
 */
package com.mivorio.dev491009.app450293;

import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.widget.ScrollView;

/**
 * The station screen of Radio89314, written for the helpers that name it and modelled on its twin
 * Radio89315. StationListActivity does the work; this class gives its station, its manager and its
 * helpers, and keeps the fields its helpers use under their names here.
 */
public class Radio89314 extends StationListActivity {
    /** Set by PlayerServiceConnection while connected. */
    boolean serviceConnected;
    /** Set while the cache service is connected. */
    boolean hasAudioService;
    /** Read by PlayerServiceConnection, which then redraws the list; as in the twin, nothing sets it. */
    boolean needsPlaylistSync;
    /** VisibilityBlinkTask's state: whether its next run shows the time view. */
    boolean unusedFlag;
    /**
     * One ticker wrapping the blink task. It is created with the activity, and blinker() returns
     * this same instance every time.
     */
    ProgressTicker autoHider = new ProgressTicker(new VisibilityBlinkTask(this));
    /**
     * Kept private. Radio89314CacheServiceConnection fills audioCacheService and hasAudioService
     * when the cache service binds.
     */
    private ServiceConnection cacheConnection = new Radio89314CacheServiceConnection(this);
    /**
     * The track waiting for its info. The base reaches it through pendingTrack() and
     * setPendingTrack(), and the tag callback clears it.
     */
    AudioItem pendingTrack;
    /**
     * The running lookup. The tag callback sets it to null once it has shown its result.
     */
    TrackInfoTask trackInfoLoader;

    public Radio89314() {
        super("Radio89314", "Radio89314/radio_playlist_450293_491009_89314", R.array.Radio89314_track_files,
                R.array.Radio89314_track_titles, R.array.Radio89314_track_descriptions,
                R.array.Radio89314_track_types, R.layout.audio_list_row_radio89314, Radio89314_PlaylistManager.class);
        // Java assigns these after super() returns, so the base constructor cannot yet see them.
        progressRunnable = new Radio89314ProgressUpdateTask(this);
        audioConnection = new PlayerServiceConnection(this);
    }

    @Override
    boolean isManagerLoading() {
        // Manager state is static and looked up for this activity. The next two queries and
        // managerStatus follow the same pattern.
        return Radio89314_PlaylistManager.isLoading(this);
    }

    @Override
    boolean isManagerExpanding() {
        return Radio89314_PlaylistManager.isExpanding(this);
    }

    @Override
    boolean isManagerSavingOrExpanding() {
        return Radio89314_PlaylistManager.isSavingOrExpanding(this);
    }

    @Override
    PlaylistStatus managerStatus() {
        return Radio89314_PlaylistManager.getStatus(this);
    }

    @Override
    Playlist managerPlaylist() {
        // Unlike the status queries, the current playlist is read and set without passing this
        // activity.
        return Radio89314_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Radio89314_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    ProgressTicker blinker() {
        return autoHider;
    }

    @Override
    boolean isServiceConnected() {
        return serviceConnected;
    }

    @Override
    void setServiceConnected(boolean connected) {
        serviceConnected = connected;
    }

    @Override
    AudioItem pendingTrack() {
        return pendingTrack;
    }

    @Override
    void setPendingTrack(AudioItem track) {
        pendingTrack = track;
    }

    @Override
    TrackInfoTask trackInfoLoader() {
        return trackInfoLoader;
    }

    @Override
    void setTrackInfoLoader(TrackInfoTask task) {
        trackInfoLoader = task;
    }

    @Override
    DialogInterface.OnClickListener newInfoClickListener() {
        // Both info-dialog listeners clear showingTrackInfo, so a button press and a cancel end
        // the same way.
        return new Radio89314DialogClickListener(this);
    }

    @Override
    DialogInterface.OnCancelListener newInfoCancelListener() {
        return new Radio89314DialogCancelListener(this);
    }

    @Override
    DialogInterface.OnCancelListener newFetchCancelListener() {
        return new DialogCancelTaskListener(this);
    }

    @Override
    Runnable newScrollTask(ScrollView scrollView) {
        return new ScrollToPositionTask(this, scrollView);
    }

    @Override
    Runnable newFetchErrorTask() {
        // The error task closes dialog 3 and shows a toast, and leaves the info fields untouched.
        return new Radio89314TrackInfoErrorTask(this);
    }

    @Override
    StreamStatsListener newStreamInfoListener(AudioItem track) {
        // Stream statistics and tag lookups each get their own callback, bound to the track that
        // was asked about.
        return new StreamMetadataHandler(this, track);
    }

    @Override
    TrackInfoListener newTagInfoListener(AudioItem track) {
        return new Radio89314TrackInfoCallback(this, track);
    }

    @Override
    Runnable newTitleOnlyTask(AudioItem track) {
        return new PlayTrackTask(this, track);
    }
}
