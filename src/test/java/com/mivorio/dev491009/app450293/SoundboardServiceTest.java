/*
 * Drives SoundboardService through its intent actions and checks player state, position, the
 * current item and the foreground notification. Every action string shares the soundboard prefix,
 * and `send` delivers it through `onStartCommand`. It then idles the main looper so posted player
 * callbacks run. Robolectric's media player is told that every source is a 60-second clip that
 * prepares at once.
 */
package com.mivorio.dev491009.app450293;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {

    private SoundboardService service;

    private void send(String action, Uri data) {
        // The start id is always 1; the service is driven directly rather than through
        // `startService`.
        service.onStartCommand(new Intent("com.mivorio.dev491009.app450293.soundboard.action." + action, data,
                service, SoundboardService.class), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void intentsControlPlayback() {
        // Every source is a one-minute clip that prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        service = Robolectric.buildService(SoundboardService.class).create().get();
        // Row 0 is a bundled asset and row 1 a remote file, so SKIP and REWIND move between two
        // known titles.
        service.setPlaylist(new PlaylistBuilder("soundboard", "Soundboard").setTracks(Arrays.asList(
                new AudioItem("placeholder.mp3", "Bell", "", AudioSource.ASSET, "", "", ""),
                new AudioItem("http://localhost:8000/files/horn.mp3", "Horn", "", AudioSource.FILE, "", "", "")))
                .build());

        send("PLAY", null);
        assertEquals(PlayerState.Playing, service.getState());
        // The notification text is the current title with the playing status in brackets.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Bell (" + service.getString(R.string.audio_notification_playing) + ")",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Clips ask for a transient focus that lets others duck.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, shadowOf((AudioManager) service
                .getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().durationHint);

        // Idling three seconds moves the looper clock, and the player's position with it, to at
        // least 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(service.getPosition() >= 3000);
        // PLAY while already playing starts the current clip again from position 0.
        send("PLAY", null);
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(0, service.getPosition());

        send("PAUSE", null);
        assertEquals(PlayerState.Paused, service.getState());
        // PLAY_IF_PAUSED resumes only from the paused state reached just before.
        send("PLAY_IF_PAUSED", null);
        assertEquals(PlayerState.Playing, service.getState());

        send("SKIP", null);
        assertEquals("Horn", service.getCurrentItem().getTitle());
        assertEquals(PlayerState.Playing, service.getState());
        send("REWIND", null);
        assertEquals("Bell", service.getCurrentItem().getTitle());

        // STOP also takes the service out of the foreground.
        send("STOP", null);
        assertEquals(PlayerState.Stopped, service.getState());
        assertTrue(shadowOf(service).isForegroundStopped());

        // URL plays the intent's data as a stream that is not part of the playlist, so there is no
        // current item.
        send("URL", Uri.parse("http://localhost:8000/stream"));
        assertEquals(PlayerState.Playing, service.getState());
        assertTrue(service.isStreaming());
        assertNull(service.getCurrentItem());

        // An action the service does not know leaves the stream playing.
        send("DANCE", null);
        assertEquals(PlayerState.Playing, service.getState());
        assertTrue(service.isStreaming());
    }
}
