/*
 * Robolectric tests for AudioService running on ShadowMediaPlayer, so no real audio is decoded.
 * setUp gives every source a length of ten seconds, builds a four-item playlist of an asset, two
 * files and a stream, and records each broadcast as an "action extra" string. Each test sends
 * actions straight to onStartCommand, idles the main looper or moves its clock forward, and then
 * checks the recorded broadcasts, the service state and the playlist's own state.
 */
package com.mivorio.dev491009.app450293;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    private static final String BROADCAST = "com.mivorio.dev491009.app450293.broadcast.";

    private AudioService service;

    private Playlist playlist;

    /** "action extra" of every broadcast received, in order. */
    private final List<String> received = new ArrayList<String>();

    @Before
    public void setUp() {
        // Tracks last ten seconds; the unreachable stream fails right after it starts.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            // 10000 ms long with 0 ms of preparation delay, for every data source.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
            if (source.equals(DataSource.toDataSource("http://localhost:1/unreachable"))) {
                // Only the fourth item gets an error, 100 ms after it starts, which
                // playerErrorIsBroadcastAndStops relies on.
                info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
            return info;
        });
        service = Robolectric.buildService(AudioService.class).create().get();
        // The file URLs are never fetched, because the shadow player only uses them as data source
        // keys.
        playlist = new PlaylistBuilder("test", "Test").setTracks(Arrays.asList(
                new AudioItem("placeholder.mp3", "One", "", AudioSource.ASSET, "", "", ""),
                new AudioItem("http://localhost:8000/files/two.mp3", "Two", "", AudioSource.FILE, "", "", ""),
                new AudioItem("http://localhost:8000/files/three.mp3", "Three", "", AudioSource.FILE, "", "", ""),
                new AudioItem("http://localhost:1/unreachable", "Four", "", AudioSource.STREAM, "", "", "")))
                .build();
        // The service plays this playlist object, so tests can read its current index and player
        // state directly.
        service.setPlaylist(playlist);

        IntentFilter filter = new IntentFilter(BROADCAST + "STATE_CHANGED");
        filter.addAction(BROADCAST + "POSITION_CHANGED");
        filter.addAction(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
        filter.addAction(BROADCAST + "ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        service.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The prefix is cut off and the one extra each action carries is read, so an entry
                // looks like "POSITION_CHANGED 1000".
                String action = intent.getAction().substring(BROADCAST.length());
                Object extra = null;
                if (action.equals("STATE_CHANGED")) {
                    extra = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
                } else if (action.equals("POSITION_CHANGED")) {
                    extra = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", -1);
                } else if (action.equals("NOW_PLAYING_TEXT_CHANGED")) {
                    extra = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
                } else {
                    // Every other action in the filter is ERROR, which is recorded with its
                    // message.
                    extra = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
                }
                received.add(action + " " + extra);
            }
        }, filter);
    }

    private void send(String action, int index) {
        Intent intent = new Intent(action, null, service, AudioService.class);
        // -1 means no TRACK_INDEX extra, which is how Pause, Next and Previous are sent.
        if (index != -1) {
            intent.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", index);
        }
        // Start id 1 every time; the looper is idled afterwards so state changes and broadcasts
        // are complete before the caller checks them.
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless the service is playing, then returns the current title.
     */
    private String playingTitle() {
        assertEquals(PlayerState.Playing, service.getState());
        return service.getCurrentItem().getTitle();
    }

    @Test
    public void playByIndexBroadcastsStatesAndPosition() {
        send(service.getPlayAction(), 1);
        // 2.5 s of clock time gives position ticks at 0, 1000 and 2000 ms; the next one would come
        // at 3000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        // The exact order is preparing, the title, playing, and then one POSITION_CHANGED per
        // second.
        assertEquals(Arrays.asList("STATE_CHANGED Preparing", "NOW_PLAYING_TEXT_CHANGED Two",
                "STATE_CHANGED Playing", "POSITION_CHANGED 0", "POSITION_CHANGED 1000",
                "POSITION_CHANGED 2000"), received);
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, playlist.getPlayerState());

        // Play again on the paused track resumes it where it was.
        send(service.getPauseAction(), -1);
        assertEquals(PlayerState.Paused, playlist.getPlayerState());
        send(service.getPlayAction(), 1);
        assertEquals("Two", playingTitle());
        // The paused position of 2500 ms is kept, which shows that Play with the same index
        // resumes instead of restarting.
        assertEquals(2500, service.getPosition());
    }

    @Test
    public void nextAndPreviousFollowShuffleAndRepeat() {
        // The playlist's own shuffled order, walked from its first item.
        playlist.setCurrentIndex(0);
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        List<String> order = new ArrayList<String>();
        do {
            order.add(playlist.getCurrentItem().getTitle());
        } while (playlist.moveToNext(AdvanceReason.MANUAL));

        send(service.getPlayAction(), 0);
        List<String> played = new ArrayList<String>();
        // Presses Next until playback stops, recording each title played.
        while (service.isPlaying()) {
            played.add(service.getCurrentItem().getTitle());
            send(service.getNextAction(), -1);
        }
        // Next after the last item stops without repeat.
        assertEquals(order, played);
        // Previous from Three must play the item just before it in the shuffle order.
        send(service.getPlayAction(), 2);
        send(service.getPreviousAction(), -1);
        assertEquals(order.get(order.indexOf("Three") - 1), playingTitle());

        // ALL_TRACKS goes round in both directions; OFF stops before the first.
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS, Previous from index 0, which starts the order, wraps round to
        // order.get(3), the last of four, and Next wraps back.
        send(service.getPlayAction(), 0);
        send(service.getPreviousAction(), -1);
        assertEquals(order.get(3), playingTitle());
        send(service.getNextAction(), -1);
        assertEquals(order.get(0), playingTitle());
        service.setRepeatMode(RepeatMode.OFF);
        // Previous from the start of the order with repeat OFF stops the service.
        send(service.getPreviousAction(), -1);
        assertEquals(PlayerState.Stopped, service.getState());

        // ONE_TRACK repeats a track that ends, but next still moves on.
        playlist.setPlaylistMode(PlaylistMode.SEQUENTIAL);
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 1);
        // 11 s is past the 10 s end, so Two has started over; a position under 2000 ms shows it
        // looped instead of staying at the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("Two", playingTitle());
        assertTrue(service.getPosition() < 2000);
        send(service.getNextAction(), -1);
        assertEquals("Three", playingTitle());

        // Without repeat a track that ends goes on to the next one.
        service.setRepeatMode(RepeatMode.OFF);
        // Previous from Three goes back to Two; after 11 s Two ends and playback moves on to
        // Three.
        send(service.getPreviousAction(), -1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("Three", playingTitle());
    }

    @Test
    public void playerErrorIsBroadcastAndStops() {
        send(service.getPlayAction(), 3);
        // One second is well past the error scheduled at 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals(PlayerState.Stopped, playlist.getPlayerState());
        // The message comes after Stopped, which clears the screens' now-playing text.
        assertEquals(Arrays.asList("STATE_CHANGED Stopped", "ERROR " + service.getString(R.string.audio_error_playing, "Four")),
                received.subList(received.size() - 2, received.size()));
        // The position reads -1 once playback has stopped after the error.
        assertEquals(-1, service.getPosition());
    }
}
