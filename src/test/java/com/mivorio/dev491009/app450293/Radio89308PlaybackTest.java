/*
 * Drives the Radio89308 screen against real AudioService and Radio89308_PlaylistManager instances,
 * with no system to route intents between them. setUp registers AudioService's binder, so the
 * screen's bindService reaches the same instance the test inspects. run hands every service start
 * the screen queued to the matching instance and idles the main looper after each one, because a
 * handled intent may start another. wait moves the looper clock forward so the playback position,
 * the time text and scheduled errors advance. Tests that need a failing stream set
 * streamUnreachable before open, and the server is stopped after every test.
 */
package com.mivorio.dev491009.app450293;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import shoutcast.ShoutcastServer;

/**
 * Playback from the Radio89308 screen through AudioService. The station's stream is the SHOUTCAST
 * stand-in on localhost:8000; the MediaPlayer is Robolectric's, which plays every source as a
 * one-minute track, or fails the stream when the test says it cannot be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio89308PlaybackTest {

    /**
     * The live row's URI; the media info provider compares each source against it to decide which
     * one fails.
     */
    private static final String STREAM = "http://localhost:8000/stream";

    private Application app;
    private ShoutcastServer server;
    private AudioService audio;
    private Radio89308_PlaylistManager manager;
    /**
     * Kept so a test can take the screen through pause, stop and destroy and later open a new one.
     */
    private ActivityController<Radio89308> controller;
    private boolean streamUnreachable;

    @Before
    public void setUp() throws Exception {
        // Every source is given a 60000 ms duration and no preparation delay, so a track lasts one
        // minute of looper time.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
            if (streamUnreachable && source.equals(DataSource.toDataSource(STREAM))) {
                // Only when the flag is set, the stream source gets an I/O error 100 ms into
                // playback; other rows keep playing.
                info.scheduleErrorAtOffset(100, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN,
                        android.media.MediaPlayer.MEDIA_ERROR_IO);
            }
            return info;
        });
        app = RuntimeEnvironment.getApplication();
        server = StationServerTest.startServer();
        audio = Robolectric.buildService(AudioService.class).create().get();
        // Binds from the screen receive this instance's binder, so the screen and the assertions
        // see one AudioService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
        manager = Robolectric.buildService(Radio89308_PlaylistManager.class).create().get();
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, since every test starts its own on the same fixed
        // port.
        server.stop();
    }

    /** Hands the services the intents the screen started, as the system would, and idles. */
    private void run() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Drains the queue until it is empty; intents for any other service are taken off and
        // ignored.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                audio.onStartCommand(intent, 0, 1);
            } else if (intent.getComponent().getClassName().equals(Radio89308_PlaylistManager.class.getName())) {
                manager.onHandleIntent(intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void wait(Duration duration) {
        // idleFor advances the scheduler clock by the duration and runs timed callbacks, such as
        // position updates and the scheduled stream error. run then delivers any service intents
        // those callbacks caused.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        run();
    }

    private Radio89308 open() {
        controller = Robolectric.buildActivity(Radio89308.class, new Intent(app, Radio89308.class)).setup();
        run();
        return controller.get();
    }

    private static void tapRow(Radio89308 radio, int position) {
        ListView list = (ListView) radio.findViewById(android.R.id.list);
        // The row's own view is built and passed along, so a listener that reads the clicked view
        // gets one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void click(Radio89308 radio, int id) {
        // Calls the screen's click handler directly with the found view rather than going through
        // View.performClick.
        radio.onClick(radio.findViewById(id));
    }

    private static String text(Radio89308 radio, int id) {
        return ((TextView) radio.findViewById(id)).getText().toString();
    }

    /**
     * Both checks are needed, so a state where pause is visible but play is still showing does not
     * count.
     */
    private static boolean showsPause(Radio89308 radio) {
        return radio.findViewById(R.id.pause).getVisibility() == View.VISIBLE
                && radio.findViewById(R.id.play).getVisibility() == View.GONE;
    }

    /** Waits for the stream title that the stand-in sends, read on a background thread. */
    private void waitForTitle(Radio89308 radio, String title) throws InterruptedException {
        // The title is read off the main thread in real time, so this waits up to 20 seconds of
        // wall time and idles every 50 ms so the posted update reaches the view. The last assert
        // reports the text actually shown.
        long end = System.currentTimeMillis() + 20000;
        while (!text(radio, R.id.track_title).equals(title) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(title, text(radio, R.id.track_title));
    }

    @Test
    public void tappingARowPlaysItAndTheControlsDoWhatTheySay() throws Exception {
        Radio89308 radio = open();
        // Row 1 is the live stream, whose URI the service must report once it is playing.
        tapRow(radio, 1);
        run();
        assertTrue(showsPause(radio));
        assertEquals(PlayerState.Playing, audio.getState());
        assertEquals(STREAM, audio.getCurrentItem().getUri());
        // The now-playing text becomes the title the stream sends.
        waitForTitle(radio, "Localhost Band - The Opening Song");

        wait(Duration.ofMillis(3500));
        // The clock shows whole seconds, so 3500 ms displays as 0:03.
        assertEquals("0:03", text(radio, R.id.time_current));
        assertTrue(((SeekBar) radio.findViewById(R.id.seekbar)).getProgress() > 0);

        click(radio, R.id.pause);
        run();
        assertEquals(PlayerState.Paused, audio.getState());
        assertTrue(!showsPause(radio));
        int pausedAt = audio.getPosition();
        // The position kept after pause is at least the 3500 ms already played.
        assertTrue(pausedAt >= 3500);
        click(radio, R.id.play);
        run();
        assertEquals(PlayerState.Playing, audio.getState());
        assertTrue(showsPause(radio));
        // It goes on from where it was paused.
        assertTrue(audio.getPosition() >= pausedAt && audio.getPosition() < pausedAt + 1000);

        click(radio, R.id.next);
        run();
        // next moves from row 1 to row 2. Two prev steps then reach row 0, whose title Station
        // Jingle the screen shows while still playing.
        assertEquals(2, radio.playlist.getCurrentIndex());
        click(radio, R.id.prev);
        run();
        click(radio, R.id.prev);
        run();
        assertEquals(0, radio.playlist.getCurrentIndex());
        assertEquals("Station Jingle", text(radio, R.id.track_title));
        assertTrue(showsPause(radio));

        click(radio, R.id.stop);
        run();
        assertEquals(PlayerState.Stopped, audio.getState());
        assertTrue(!showsPause(radio));
        // Stop resets the clock to 0:00 and clears the title, not just the player state.
        assertEquals("0:00", text(radio, R.id.time_current));
        assertEquals("", text(radio, R.id.track_title));
    }

    @Test
    public void shuffleAndRepeatFromTheBoxesAndTheMenuChangePlayback() {
        Radio89308 radio = open();
        tapRow(radio, 0);
        run();
        // Each box click steps its mode and announces it in a toast; here the repeat box goes from
        // off to one track.
        click(radio, R.id.indicator_shuffle_box);
        assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, audio.getPlaylistMode());
        click(radio, R.id.indicator_repeat_box);
        assertEquals(app.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());

        // Under ONE_TRACK the jingle starts again when it ends.
        wait(Duration.ofSeconds(61));
        assertEquals(PlayerState.Playing, audio.getState());
        assertEquals("Station Jingle", audio.getCurrentItem().getTitle());
        assertTrue(audio.getPosition() < 2000);

        // The boxes step on from the current mode: shuffle off again, then repeat all, then off.
        click(radio, R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SEQUENTIAL, audio.getPlaylistMode());
        click(radio, R.id.indicator_repeat_box);
        assertEquals(app.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        click(radio, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.OFF, audio.getPlaylist().getRepeatMode());

        // From the menu: in order and repeating all, next goes from the last row to the first;
        // without repeat, previous from the first row stops.
        radio.onOptionsItemSelected(new ActionMenuItem(radio, 0, R.id.shuffle_mode_off, 0, 0, ""));
        // Menu items are built directly with the item ids the screen switches on; the other
        // arguments are zeros and an empty title.
        radio.onOptionsItemSelected(new ActionMenuItem(radio, 0, R.id.repeat_mode_all, 0, 0, ""));
        tapRow(radio, 2);
        run();
        click(radio, R.id.next);
        run();
        assertEquals(0, radio.playlist.getCurrentIndex());
        assertEquals("Station Jingle", audio.getCurrentItem().getTitle());
        radio.onOptionsItemSelected(new ActionMenuItem(radio, 0, R.id.repeat_mode_off, 0, 0, ""));
        // With repeat off, previous at row 0 has nowhere to go, and the service stops.
        click(radio, R.id.prev);
        run();
        assertEquals(PlayerState.Stopped, audio.getState());
    }

    @Test
    public void reopeningTheScreenRestoresItsPlaybackState() {
        Radio89308 radio = open();
        tapRow(radio, 0);
        run();
        // The screen is taken through its full teardown while the service object stays alive.
        controller.pause().stop().destroy();
        run();

        // Without a screen the service keeps playing.
        wait(Duration.ofSeconds(5));
        assertEquals(PlayerState.Playing, audio.getState());
        assertTrue(audio.getPosition() >= 5000);

        // A fresh screen must read the ongoing state back from the service: pause showing, the
        // same title, and 0:05 after five seconds.
        Radio89308 reopened = open();
        assertTrue(showsPause(reopened));
        assertEquals("Station Jingle", text(reopened, R.id.track_title));
        assertEquals("0:05", text(reopened, R.id.time_current));
        // The clock keeps updating on the reopened screen: two more seconds show 0:07.
        wait(Duration.ofSeconds(2));
        assertEquals("0:07", text(reopened, R.id.time_current));
    }

    @Test
    public void aStreamThatCannotBeReachedShowsTheErrorAndStops() {
        // Set before open, so the provider fails the stream once the service sets it as a source.
        streamUnreachable = true;
        Radio89308 radio = open();
        tapRow(radio, 1);
        run();
        // One second is well past the 100 ms error, so the service has stopped and the title shows
        // the error text formatted with the row title Live Stream.
        wait(Duration.ofSeconds(1));
        assertEquals(PlayerState.Stopped, audio.getState());
        assertTrue(!showsPause(radio));
        assertEquals(app.getString(R.string.audio_error_playing, "Live Stream"), text(radio, R.id.track_title));
    }
}
