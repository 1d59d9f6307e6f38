/*
 * Foreground playback service that owns one AudioPlayer and the playlist the screens hand it.
 * Commands arrive as started intents in onStartCommand or as calls through the binder, and every
 * one that changes playback runs through load, stop, pause or resume. load resets or creates the
 * player, sets the source and prepares it asynchronously; onPrepared then sets Playing, posts the
 * notification and starts the player. Every state change goes through setState, which copies it
 * onto the playlist and broadcasts it. Focus is taken when the player starts and released on stop,
 * on an explicit pause and on destroy.
 */
package com.mivorio.dev491009.app450293;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.webkit.URLUtil;

import java.io.IOException;

/**
 * Plays the items of the playlist that the screens hand over, through a MediaPlayer held in
 * AudioPlayer. Bound by the screens (ServiceBinder) and driven by started intents carrying the
 * actions that getPlayAction() and the other getters name. Every change is broadcast with
 * CATEGORY_DEFAULT: STATE_CHANGED, POSITION_CHANGED (every second while playing),
 * NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED and ERROR.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MetadataListener {

    /**
     * Each prefix is joined with a suffix to form an action, broadcast or extra name, for example
     * ACTION + "PLAY".
     */
    private static final String ACTION = "com.mivorio.dev491009.app450293.audio.action.";
    private static final String BROADCAST = "com.mivorio.dev491009.app450293.broadcast.";
    private static final String EXTRA = "com.mivorio.dev491009.app450293.extra.";
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Every change must go through setState so that the playlist and the screens hear about it.
     */
    PlayerState state = PlayerState.Stopped;

    /**
     * The player is created on the first load, reset between sources, and released by onDestroy or
     * resetPosition, which leaves it null.
     */
    AudioPlayer player;

    AudioFocusState audioFocus = AudioFocusState.NoFocus;

    AudioFocusHelper focusHelper;

    private Playlist playlist;

    /** The item being played; null when nothing is, or while a URL of the URL action plays. */
    private AudioItem currentItem;

    /** The file, asset or URL being played; null when stopped. */
    private String currentSource;

    /**
     * The text starts as the track title and is replaced by stream metadata while a stream plays.
     */
    private String nowPlayingText = "";

    /**
     * Set through setAutoPlay and read only by canAutoPlay.
     */
    private boolean autoPlay = true;

    /**
     * Stays 0 until a PLAY intent sets it; the value is echoed in every STATE_CHANGED broadcast.
     */
    private int playerType;

    private StreamTitleFetcher titleFetcher;

    /**
     * Built on the main looper, so the ticker runs on the same thread as the lifecycle callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            // The ticker reschedules itself only while playing, so any state change away from
            // Playing ends the chain.
            if (state == PlayerState.Playing) {
                Intent intent = new Intent(BROADCAST + "POSITION_CHANGED");
                intent.putExtra(EXTRA + "SEEK_POSITION", getPosition());
                broadcast(intent);
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        focusHelper = new AudioFocusHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing; START_NOT_STICKY means the system does not recreate the
        // service after killing it unless intents are still pending.
        if (intent != null) {
            String action = intent.getAction();
            // START only creates the service; any other unknown action is ignored as well.
            if ((ACTION + "PLAY").equals(action)) {
                startPlayback(intent);
            } else if ((ACTION + "PAUSE").equals(action)) {
                // An explicit pause also gives up the audio focus, whereas pauseIfPlaying keeps
                // it.
                pause(true);
            } else if ((ACTION + "SKIP").equals(action)) {
                skip();
            } else if ((ACTION + "STOP").equals(action)) {
                stop();
            } else if ((ACTION + "REWIND").equals(action)) {
                rewind();
            } else if ((ACTION + "URL").equals(action)) {
                playUrl(intent);
            } else if ((ACTION + "PAUSE_IF_PLAYING").equals(action)) {
                pauseIfPlaying();
            } else if ((ACTION + "PLAY_IF_PAUSED").equals(action)) {
                playIfPaused(intent);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The ticker and the title fetch are stopped before the player is released, so neither
        // runs on after the player is gone.
        handler.removeCallbacks(positionTicker);
        cancelTitleFetch();
        if (player != null) {
            player.release();
            player = null;
            onPlaybackRelease();
        }
        if (focusHelper != null) {
            focusHelper.abandonFocus();
        }
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The state is set first, so the Playing broadcast goes out before the player starts and
        // before the ticker's first position.
        setState(PlayerState.Playing);
        setNotificationText(getNowPlayingText());
        startPlayer();
    }

    /**
     * Under ONE_TRACK the same track starts again; otherwise the playlist's next item in its play
     * order, or a stop at the end.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (playlist != null && playlist.moveToNext(AdvanceReason.AUTOMATIC)) {
            play(playlist.getCurrentItem());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true tells MediaPlayer that the error was handled, so it does not also call
        // onCompletion.
        fail();
        return true;
    }

    /**
     * A live stream's title from its ICY metadata, else its station name, becomes the
     * now-playing text.
     */
    @Override
    public void onMetadata(String title, String stationName) {
        // The title wins over the station name; when both are empty, nothing changes.
        String text = title.length() > 0 ? title : stationName;

        // Metadata that arrives after a stop is dropped; while paused, the text is updated but the
        // notification is left alone.
        if (text.length() > 0 && state != PlayerState.Stopped) {
            setNowPlayingText(text);
            if (state == PlayerState.Playing) {
                setNotificationText(text);
            }
        }
    }

    /**
     * TRACK_INDEX names the playlist item to play, else the playlist's current item (or its
     * first). The item already loaded resumes when paused and keeps playing when playing.
     */
    void startPlayback(Intent intent) {
        int index;
        AudioItem item;

        // The player type is kept even when the playlist is empty and nothing plays.
        playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        // A missing TRACK_INDEX falls back to the current index, and -1 falls back to 0; for
        // example, a playlist whose current index is -1 plays item 0.
        index = intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex());
        if (index == -1) {
            index = 0;
        }
        // An out-of-range index leaves everything as it was, the current index included.
        if (!playlist.isValidIndex(index)) {
            return;
        }
        playlist.setCurrentIndex(index);
        item = playlist.getItem(index);
        // The same item in Preparing or Playing is left alone, so repeated PLAY intents do not
        // restart it.
        if (player != null && state != PlayerState.Stopped && AudioItem.isSameItem(item, currentItem)) {
            if (state == PlayerState.Paused) {
                resume();
            }
            return;
        }
        play(item);
    }

    void pause(boolean releaseFocus) {
        // Only a Playing track is paused; in any other state nothing changes here, though the
        // focus is still released when asked.
        if (state == PlayerState.Playing) {
            handler.removeCallbacks(positionTicker);
            player.pause();
            onPlaybackPause();
            setState(PlayerState.Paused);
        }
        if (releaseFocus && focusHelper != null) {
            focusHelper.abandonFocus();
            audioFocus = AudioFocusState.NoFocus;
        }
    }

    void pauseIfPlaying() {
        if (state == PlayerState.Playing) {
            pause(false);
        }
    }

    /**
     * Resumes the paused item; an AUDIO_ITEM other than it is played instead.
     */
    void playIfPaused(Intent intent) {
        if (state == PlayerState.Paused) {
            // Without an AUDIO_ITEM extra the paused item simply resumes; in any state other than
            // Paused the intent does nothing.
            AudioItem item = intent.getParcelableExtra(EXTRA + "AUDIO_ITEM");
            if (item != null && !AudioItem.isSameItem(item, currentItem)) {
                play(item);
            } else {
                resume();
            }
        }
    }

    /**
     * Plays the playlist's next item in its play order; at the end of the list it stops, unless
     * the playlist repeats all tracks.
     */
    void skip() {
        if (playlist != null && playlist.moveToNext(AdvanceReason.MANUAL)) {
            play(playlist.getCurrentItem());
        } else {
            stop();
        }
    }

    /**
     * Plays the playlist's previous item in its play order; before the first it stops, unless
     * the playlist repeats all tracks.
     */
    void rewind() {
        if (playlist != null && playlist.moveToPrevious()) {
            play(playlist.getCurrentItem());
        } else {
            stop();
        }
    }

    void stop() {
        handler.removeCallbacks(positionTicker);
        cancelTitleFetch();
        // reset rather than release keeps the same MediaPlayer for the next load.
        if (player != null) {
            player.reset();
            onPlaybackStop();
        }
        if (focusHelper != null) {
            focusHelper.abandonFocus();
        }
        audioFocus = AudioFocusState.NoFocus;
        // true also removes the notification that setNotificationText posted.
        stopForeground(true);
        // The track fields are cleared before setState, so anything reacting to Stopped finds no
        // current track.
        currentItem = null;
        currentSource = null;
        nowPlayingText = "";
        setState(PlayerState.Stopped);
    }

    /**
     * Plays the intent's data URI, a file path or URL that need not be in the playlist.
     */
    void playUrl(Intent intent) {
        String url = intent.getDataString();

        // An empty or missing data URI is ignored. The URL plays with no current item, so
        // getTrackTitle shows the URL itself.
        if (url != null && url.length() > 0) {
            load(null, url);
        }
    }

    /**
     * Refocuses, starts the player and broadcasts the position every second while playing.
     */
    void startPlayer() {
        refreshFocus();
        player.start();
        handler.removeCallbacks(positionTicker);
        // Removing the ticker first keeps a single ticker chain however often startPlayer is
        // called.
        handler.post(positionTicker);
    }

    void refreshFocus() {
        // Focus is requested only when not already held; a refused request leaves NoFocus, and the
        // player still starts.
        if (audioFocus != AudioFocusState.Focused && focusHelper != null
                && focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            audioFocus = AudioFocusState.Focused;
        }
    }

    /**
     * The state is kept on the playlist too, so a screen that saves the playlist saves it.
     */
    void setState(PlayerState state) {
        this.state = state;
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
        Intent intent = new Intent(BROADCAST + "STATE_CHANGED");
        intent.putExtra(EXTRA + "STATE", state.name());
        intent.putExtra(EXTRA + "PLAYER_TYPE", playerType);
        broadcast(intent);
    }

    /**
     * Shows text in the ongoing notification that keeps the service in the foreground.
     */
    void setNotificationText(String text) {
        Notification.Builder builder;

        // API 26 and up need a channel; the call is repeated on every update, and creating the
        // same channel id again is allowed.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true);
        // NOTIFICATION_ID is fixed, so each call replaces the same notification instead of adding
        // another.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    String getTrackTitle() {
        // A playlist item shows its title, a bare URL from the URL action shows the URL, and when
        // nothing is loaded the result is an empty string.
        if (currentItem != null) {
            return currentItem.getTitle();
        }
        return currentSource != null ? currentSource : "";
    }

    /**
     * The play and pause modes of the template; SoundboardService overrides them, nothing else
     * reads them.
     */
    int getPlayMode() {
        return 1;
    }

    int getPauseMode() {
        return 2;
    }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getSkipAction() {
        return ACTION + "SKIP";
    }

    public String getRewindAction() {
        return ACTION + "REWIND";
    }

    public String getNextAction() {
        // Next and previous are aliases, so both names reach the SKIP and REWIND handlers.
        return getSkipAction();
    }

    public String getPreviousAction() {
        return getRewindAction();
    }

    /**
     * Hooks for subclasses: the player was reset for a new source, released, paused or stopped,
     * or given a source. onSourceSetAt (a source at a start position) is not called here, as
     * playback always starts at 0.
     */
    protected void onPlaybackReset() {
    }

    protected void onPlaybackRelease() {
    }

    protected void onPlaybackPause() {
    }

    protected void onPlaybackStop() {
    }

    protected void onSourceSet(String sourcePath) {
    }

    protected void onSourceSetAt(String sourcePath, long position) {
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * After setPlaylist: the playlist takes the service's state.
     */
    public void refreshPlaylist() {
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        // Falls back to SEQUENTIAL when no playlist has been handed over.
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public PlayerState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isStopped() {
        return state == PlayerState.Stopped;
    }

    /**
     * True while a network source is loaded, as against a file or an asset.
     */
    public boolean isStreaming() {
        // Only the source string is checked, so a URL from the URL action counts as well.
        return currentSource != null && URLUtil.isNetworkUrl(currentSource);
    }

    /**
     * Nothing has been played since the last stop.
     */
    public boolean isIdle() {
        return state == PlayerState.Stopped && currentSource == null;
    }

    /**
     * A screen may start its first track unless playback was started explicitly and is going on.
     */
    public boolean canAutoPlay() {
        // For example, autoPlay false while Playing gives false, and Stopped always gives true.
        return autoPlay || state == PlayerState.Stopped;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public boolean hasCurrentTrack() {
        return currentSource != null;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /**
     * Milliseconds into the current track; -1 when none is prepared.
     */
    public int getPosition() {
        return player != null ? player.getPosition() : -1;
    }

    /**
     * Lets go of the current track's player, so that it plays from the start next time.
     */
    public void resetPosition() {
        // stop resets the player but keeps it; releasing it as well makes the next load build a
        // new AudioPlayer.
        stop();
        if (player != null) {
            player.release();
            player = null;
            onPlaybackRelease();
        }
    }

    private void resume() {
        // As in onPrepared, Playing is announced before the player starts again.
        setState(PlayerState.Playing);
        startPlayer();
    }

    private void play(AudioItem item) {
        String uri = item.getUri();

        if (item.isAsset()) {
            // An asset's URI is relative to the playlist folder: folder "radio" and URI "a.mp3"
            // give "radio/a.mp3". With no folder, the URI is used as it stands.
            String folder = playlist != null ? playlist.getFolder() : null;
            if (folder != null && folder.length() > 0) {
                uri = folder + "/" + uri;
            }
        }
        load(item, uri);
    }

    /**
     * Sets the player on source (an asset path when item is an asset) and prepares it; playback
     * starts in onPrepared.
     */
    private void load(AudioItem item, String source) {
        // The previous track's ticker and title fetch are stopped before the player is reused.
        handler.removeCallbacks(positionTicker);
        cancelTitleFetch();
        if (player == null) {
            player = new AudioPlayer(this);
        } else {
            player.reset();
            // Subclasses hear of a reset only when an existing player is reused, not on the first
            // load.
            onPlaybackReset();
        }
        currentItem = item;
        currentSource = source;
        // Read after currentItem and currentSource are set, so the text names the new track.
        nowPlayingText = getTrackTitle();
        try {
            if (item != null && item.isAsset()) {
                AssetFileDescriptor fd = getAssets().openFd(source);
                player.setSource(fd);
                // MediaPlayer does not need the descriptor after setDataSource returns, so it is
                // closed at once.
                fd.close();
            } else {
                player.setSource(source);
            }
        } catch (IOException e) {
            // A source that cannot be set ends in fail, which stops and reports before any
            // Preparing state is broadcast.
            fail();
            return;
        }
        onSourceSet(source);
        setState(PlayerState.Preparing);
        // Receivers see STATE_CHANGED Preparing, then TRACK_CHANGED, then the new now-playing
        // text.
        broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
        setNowPlayingText(nowPlayingText);
        player.prepare();
        // Only live-stream playlist items start a title fetch, and its results arrive through
        // onMetadata; a URL from the URL action has no item, so it never gets one.
        if (item != null && item.getSource().isLiveStream()) {
            titleFetcher = new StreamTitleFetcher(this, 10000);
            titleFetcher.execute(source);
        }
    }

    /**
     * The player could not play the source: it stops, then the screens get the message (after
     * Stopped, which clears their now-playing text).
     */
    private void fail() {
        Intent intent = new Intent(BROADCAST + "ERROR");
        // The message is built before stop, because stop clears the item and source that
        // getTrackTitle reads.
        intent.putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.audio_error_playing, getTrackTitle()));
        stop();
        broadcast(intent);
    }

    private void setNowPlayingText(String text) {
        nowPlayingText = text;
        Intent intent = new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", text);
        broadcast(intent);
    }

    private void cancelTitleFetch() {
        if (titleFetcher != null) {
            // The fetcher is detached, cancelled and then forgotten, so a fetch only ever belongs
            // to the track that started it.
            titleFetcher.clearListener();
            titleFetcher.cancel(true);
            titleFetcher = null;
        }
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }
}
