/*
 * A sound-effect player built on AudioService: start commands carry soundboard action strings that
 * are mapped to the inherited playback calls. A repeated PLAY seeks back to 0 before playing, so a
 * clip restarts instead of carrying on. Playback begins only in onPrepared, after the state is set
 * to Playing and the notification is updated. The action getters return the same strings the
 * dispatcher matches, so intents built from them come back here. The lifecycle hooks are empty, so
 * reset, release, source changes, pause and stop add nothing to the base behaviour.
 */
package com.mivorio.dev491009.app450293;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    @Override
    public IBinder onBind(final Intent intent) {
        // Each bind returns a new ServiceBinder over this service.
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A null intent does nothing, and actions not listed fall through and are ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev491009.app450293.soundboard.action.PLAY".equals(action)) {
                startPlayback(intent);
            } else if ("com.mivorio.dev491009.app450293.soundboard.action.PAUSE".equals(action)) {
                pause(true);
            } else if ("com.mivorio.dev491009.app450293.soundboard.action.SKIP".equals(action)) {
                skip();
            } else if ("com.mivorio.dev491009.app450293.soundboard.action.STOP".equals(action)) {
                stop();
            } else if ("com.mivorio.dev491009.app450293.soundboard.action.REWIND".equals(action)) {
                rewind();
            } else if ("com.mivorio.dev491009.app450293.soundboard.action.URL".equals(action)) {
                playUrl(intent);
            } else if ("com.mivorio.dev491009.app450293.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
                pauseIfPlaying();
            } else if ("com.mivorio.dev491009.app450293.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
                playIfPaused(intent);
            }
        }
        return START_NOT_STICKY; // Don't restart the service if killed
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        // Saving the state
        setState(PlayerState.Playing);

        // Update the notification
        setNotificationText(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        // Reached once the source is ready, so the player starts only after preparation ends.
        startPlayer();
    }

    @Override
    final void startPlayback(final Intent intent) {
        // Restart from the beginning if already playing
        if (state == PlayerState.Playing && player != null && player.supports(PlayerCommand.SEEK_TO)) {
            // Only seeks when a player exists and supports SEEK_TO; otherwise playback starts
            // without rewinding.
            player.seekTo(0);
        }
        super.startPlayback(intent);
    }

    @Override
    final void refreshFocus() {
        // Asks for focus only when not already Focused. A granted request stops later calls from
        // asking again; a refused one leaves the state as is, so the next call retries.
        if (audioFocus != AudioFocusState.Focused && focusHelper != null && focusHelper.requestFocus(3)) {
            audioFocus = AudioFocusState.Focused;
        }
    }

    @Override
    final int getPlayMode() {
        // Fixed values given to the base class; they do not depend on the player state.
        return 1;
    }

    @Override
    final int getPauseMode() {
        return 2;
    }

    @Override
    public final String getPlayAction() {
        // These getters return the same strings onStartCommand compares against, so an intent
        // built from one is routed back to its matching handler.
        return "com.mivorio.dev491009.app450293.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.mivorio.dev491009.app450293.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.mivorio.dev491009.app450293.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.mivorio.dev491009.app450293.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.mivorio.dev491009.app450293.soundboard.action.REWIND";
    }

    @Override
    protected final void onPlaybackReset() {
    }

    @Override
    protected final void onPlaybackRelease() {
    }

    @Override
    protected final void onSourceSetAt(final String sourcePath, final long position) {
    }

    @Override
    protected final void onSourceSet(final String sourcePath) {
    }

    @Override
    protected final void onPlaybackPause() {
    }

    @Override
    protected final void onPlaybackStop() {
    }
}
