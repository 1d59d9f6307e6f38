package com.mivorio.dev491009.app450293;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import shoutcast.ShoutcastServer;

/**
 * One case per station screen, each through the station's own activity, receivers and
 * PlaylistManager, with the SHOUTCAST stand-in on port 8000 serving the stream and the playlist.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StationsTest {

    @Parameters(name = "{0}")
    public static Collection<Object[]> stations() {
        return Arrays.asList(new Object[][] {
                {"Radio89309"}, {"Radio89310"}, {"Radio89311"}, {"Radio89312"}, {"Radio89313"}});
    }

    private final String station;
    private Application app;
    private ShoutcastServer server;
    private AudioService audioService;

    public StationsTest(String station) {
        this.station = station;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The station arrays name port 8000; wait while another run on this machine holds it.
        for (long end = System.currentTimeMillis() + 120000; server == null; Thread.sleep(200)) {
            try {
                server = ShoutcastServer.start(8000, null);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        audioService = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audioService.onBind(null));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Hands every service start the screen asked for to that service, as the system would. */
    private void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (type == AudioService.class) {
                audioService.onStartCommand(intent, 0, 1);
            } else if (type.getSimpleName().equals(station + "_PlaylistManager")) {
                Object manager = Robolectric.buildService(type.asSubclass(android.app.Service.class)).create().get();
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(manager, intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ActivityController<? extends Activity> open(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        runStartedServices();
        return controller;
    }

    private void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        runStartedServices();
    }

    private String playlistStatus() {
        return app.getSharedPreferences("com.mivorio.dev491009.app450293." + station + ".PlaylistManager", 0)
                .getString("STATUS", null);
    }

    @Test
    public void opensPlaysShowsTrackInfoAndShares() throws Exception {
        Activity dashboard = DashboardTest.launch(app);
        int button = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes)).indexOf(station);
        ((GridView) dashboard.findViewById(R.id.gridview)).performItemClick(null, button, button);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(app.getPackageName() + "." + station, started.getComponent().getClassName());

        // First start: nothing saved, so the playlist is expanded from the arrays and saved.
        ActivityController<? extends Activity> first = open(started);
        assertEquals("SAVED", playlistStatus());
        String[] titles = app.getResources().getStringArray(
                app.getResources().getIdentifier(station + "_track_titles", "array", app.getPackageName()));
        ListView list = ((android.app.ListActivity) first.get()).getListView();
        assertEquals(3, list.getAdapter().getCount());
        AudioItem expanded = (AudioItem) list.getAdapter().getItem(2);
        assertEquals("http://localhost:8000/stream", expanded.getUri());
        assertEquals(titles[2], expanded.getTitle());
        first.pause().stop().destroy();
        runStartedServices();

        // Second start: the saved playlist is loaded again.
        Activity screen = open(started).get();
        list = ((android.app.ListActivity) screen).getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("http://localhost:8000/stream", ((AudioItem) list.getAdapter().getItem(2)).getUri());

        // A row plays through AudioService; the controls drive it.
        shadowOf(list).performItemClick(0);
        runStartedServices();
        assertEquals(PlayerState.Playing, audioService.getState());
        assertEquals(titles[0], audioService.getCurrentItem().getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        click(screen, R.id.pause);
        assertEquals(PlayerState.Paused, audioService.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // The elapsed time blinks while paused and stays shown while playing.
        View time = screen.findViewById(R.id.time_current);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.INVISIBLE, time.getVisibility());
        click(screen, R.id.play);
        assertEquals(PlayerState.Playing, audioService.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(View.VISIBLE, time.getVisibility());
        click(screen, R.id.next);
        assertEquals(titles[1], audioService.getCurrentItem().getTitle());
        click(screen, R.id.stop);
        assertEquals(PlayerState.Stopped, audioService.getState());
        click(screen, R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, audioService.getPlaylist().getPlaylistMode());
        click(screen, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, audioService.getPlaylist().getRepeatMode());

        // Track info of the live stream shows the server's statistics.
        RoboMenuItem info = new RoboMenuItem(1);
        info.setGroupId(6);
        screen.onContextItemSelected(info);
        DashboardTest.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.title_text)).getText().toString().startsWith(titles[1]));
        assertTrue(((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString()
                .startsWith(app.getString(R.string.metadata_status_online)));

        // Share sends the row's text.
        RoboMenuItem share = new RoboMenuItem(0);
        share.setGroupId(4);
        screen.onContextItemSelected(share);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(app.getString(R.string.listening_to, titles[0]), sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
