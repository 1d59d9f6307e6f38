/*
 * Runs every test once per station class name and drives each screen the way a user would. launch
 * clicks the station's button on the dashboard and builds whichever activity that click started.
 * runServices then feeds each started intent either to the shared AudioService or to the station's
 * playlist manager. All screens bind the one AudioService created in setUp, so the assertions read
 * the player's state straight from that instance. Helpers look up resources whose names start with
 * the station name, and tearDown must destroy the service before the server stops.
 */
package com.mivorio.dev491009.app450293;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import shoutcast.ShoutcastServer;

/**
 * One case per station screen, through its own classes: it opens from its dashboard button with
 * its playlist (expanded from the stand-in server's playlist file, saved, and loaded again), a row
 * plays through AudioService and the controls, shuffle and repeat work, Track info shows the
 * stream's statistics, and Share sends the row's text. Its own playlist manager keeps serving the
 * saved playlist for a day, then expands it again. Coming back to the screen keeps the playing track.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StationsTest {

    /**
     * The name pattern puts the station class name into each case's name, so a failure shows which
     * station broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> stations() {
        // Each name must be an entry of R.array.activity_000_classes, because launch looks up its
        // button there; a name that is missing gives index -1, and the click then reaches no
        // station.
        return Arrays.asList(new Object[][] { { "Radio89309" }, { "Radio89310" }, { "Radio89311" },
                { "Radio89312" }, { "Radio89313" }, { "Radio89314" }, { "Radio89315" }, { "Radio89316" },
                { "Radio89317" }, { "Radio89318" }, { "Radio89319" }, { "Radio89320" }, { "Radio89321" },
                { "Radio89322" }, { "Radio89323" }, { "Radio89324" }, { "Radio89325" }, { "Radio89326" },
                { "Radio89327" }, { "Radio89328" }, { "Radio89329" }, { "Radio89330" }, { "Radio89331" },
                { "Radio89332" } });
    }

    /**
     * Also the prefix of the station's resource arrays and of its saved playlist file, for example
     * Radio89309_playlist.json.
     */
    private final String station;
    private Application app;
    /**
     * The first test stops this server and starts a new one, so tearDown stops whichever one is
     * running.
     */
    private ShoutcastServer server;
    private AudioService audio;

    public StationsTest(String station) {
        this.station = station;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StationServerTest.startServer();
        // Every data source the shadow MediaPlayer opens reports a 60000 ms duration and no
        // preparation delay, so any track prepares at once without real media.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        audio = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audio.onBind(null));
    }

    @After
    public void tearDown() {
        // Ends the stream title lookup too, whose result would otherwise reach the next case.
        audio.onDestroy();
        server.stop();
    }

    /** Hands the intents the screen started to the services, as the system would. */
    private void runServices() throws Exception {
        // Idles first, so work posted by the screen's creation or by a click can start its
        // services before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Loops until no started intent is left, because handling one intent and idling can start
        // more.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                // Goes to the shared instance rather than a new service, so the bound screen and
                // the test see the same player.
                audio.onStartCommand(intent, 0, 1);
            } else if (name.endsWith("_PlaylistManager")) {
                Robolectric.buildIntentService(Class.forName(name).asSubclass(IntentService.class), intent)
                        .create().handleIntent();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ListActivity open() throws Exception {
        return (ListActivity) launch().get();
    }

    private ActivityController<? extends Activity> launch() throws Exception {
        Activity dashboard = DashboardTest.launch(app);
        // The button's position is the station's index in that array, and the same number is
        // passed as both position and id.
        int button = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_classes)).indexOf(station);
        ((GridView) dashboard.findViewById(R.id.gridview)).performItemClick(null, button, button);
        // The click only records the intent, so the screen is built from it by hand, taking its
        // class from the intent's component.
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        runServices();
        return screen;
    }

    /**
     * Looks up the array named station plus suffix, such as Radio89309_track_titles; an unknown
     * name gives identifier 0, and getStringArray then throws Resources.NotFoundException.
     */
    private String[] array(String suffix) {
        return app.getResources().getStringArray(
                app.getResources().getIdentifier(station + suffix, "array", app.getPackageName()));
    }

    /** Builds the row's context menu through the screen and selects the item with the given title. */
    private void contextItem(ListActivity screen, final int row, int titleRes) {
        // Receives the group id and item id that the screen gives to the menu item whose title
        // resource matches.
        final int[] found = new int[2];
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ContextMenu.class }, (proxy, method, args) -> {
                    // Matches the add(groupId, itemId, order, titleRes) overload by argument
                    // count; the CharSequence-titled overload never equals the Integer.
                    if (method.getName().equals("add") && args.length == 4 && args[3].equals(titleRes)) {
                        found[0] = (Integer) args[0];
                        found[1] = (Integer) args[1];
                    }
                    // Calls typed to return ContextMenu get the proxy back, so chained calls keep
                    // working. Every other call returns null, including add, so the screen must
                    // not use the returned MenuItem, and a method that returns a primitive would
                    // throw.
                    return method.getReturnType() == ContextMenu.class ? proxy : null;
                });
        screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, row, row));
        // RoboMenuItem(int) sets the item id, and the group id is set afterwards, so the screen
        // can match on either.
        RoboMenuItem item = new RoboMenuItem(found[1]);
        item.setGroupId(found[0]);
        screen.onContextItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(int dialogView) throws InterruptedException {
        // The condition is polled, because the dialog and its statistics view may not exist right
        // after the click.
        DashboardTest.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(dialogView) != null
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void opensPlaysShowsTrackInfoAndShares() throws Exception {
        ListActivity screen = open();
        // The playlist file of the stand-in server expanded into its stream, after the asset and
        // the direct stream.
        assertEquals(3, screen.getListAdapter().getCount());
        // Index 2 is the stream that the playlist file expanded to, on the server's port 8000.
        assertEquals("http://localhost:8000/stream", ((AudioItem) screen.getListAdapter().getItem(2)).getUri());
        assertTrue(app.getFileStreamPath(station + "_playlist.json").exists());

        // Without the server the playlist can only come from the saved file.
        server.stop();
        screen = open();
        // Still three rows, so the expanded entry came from the saved file and not from the
        // server.
        assertEquals(3, screen.getListAdapter().getCount());
        // Restarted because the track info dialog below reads the server's statistics.
        server = StationServerTest.startServer();

        // Row 0 is the asset; runServices delivers the resulting play intent to AudioService.
        shadowOf(screen.getListView()).performItemClick(0);
        runServices();
        assertEquals(PlayerState.Playing, audio.getState());
        assertEquals(array("_track_titles")[0], audio.getCurrentItem().getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());

        screen.findViewById(R.id.next).performClick();
        runServices();
        assertEquals(array("_track_titles")[1], audio.getCurrentItem().getTitle());
        screen.findViewById(R.id.pause).performClick();
        runServices();
        assertEquals(PlayerState.Paused, audio.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // The elapsed time blinks while paused and stays shown while playing.
        View time = screen.findViewById(R.id.time_current);
        // 600 ms into the pause the blink has hidden the time. After play resumes, 1200 ms later
        // it must show again, whatever phase the blink was in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.INVISIBLE, time.getVisibility());
        screen.findViewById(R.id.play).performClick();
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(View.VISIBLE, time.getVisibility());

        // A RoboMenu lets the screen's real options menu be built without a window, and selecting
        // through onMenuItemSelected follows the same route as a tap.
        RoboMenu options = new RoboMenu(screen);
        assertTrue(screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options));
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, options.findItem(R.id.shuffle_mode_on));
        assertEquals(PlaylistMode.SHUFFLE, audio.getPlaylistMode());
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, options.findItem(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, audio.getPlaylist().getRepeatMode());

        // Track info of the direct stream shows the server's statistics.
        contextItem(screen, 1, R.string.audio_context_menu_track_info);
        waitFor(R.id.shoutcast_text);
        Dialog info = ShadowDialog.getLatestDialog();
        // The title view may hold more lines, so only its first line is compared.
        assertEquals(array("_track_titles")[1], ((TextView) info.findViewById(R.id.title_text)).getText().toString().split("\n")[0]);
        assertTrue(((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString()
                .startsWith(app.getString(R.string.metadata_status_online)));
        assertEquals(array("_track_descriptions")[1], ((TextView) info.findViewById(R.id.description_text)).getText().toString());

        contextItem(screen, 0, R.string.audio_context_menu_share);
        Intent share = shadowOf(app).getNextStartedActivity();
        // The intent itself is ACTION_SEND, not a chooser wrapping it, and its text is
        // listening_to formatted with row 0's title.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.listening_to, array("_track_titles")[0]), share.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void shuffleAndRepeatBoxesStepOnFromTheCurrentMode() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        ListActivity screen = (ListActivity) controller.get();
        shadowOf(screen.getListView()).performItemClick(0);
        runServices();
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(PlaylistMode.SHUFFLE, audio.getPlaylistMode());
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(PlaylistMode.SEQUENTIAL, audio.getPlaylistMode());
        // Starting from OFF, two clicks reach ALL_TRACKS: OFF, then ONE_TRACK, then ALL_TRACKS.
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.ALL_TRACKS, audio.getPlaylist().getRepeatMode());
        // The screen comes back with its playlist loaded again, repeat off, and steps on from there.
        controller.recreate();
        runServices();
        screen = (ListActivity) controller.get();
        // After recreation the cycle starts again from OFF, and the loop walks one full turn back
        // to OFF.
        for (RepeatMode next : new RepeatMode[] { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF }) {
            screen.findViewById(R.id.indicator_repeat_box).performClick();
            assertEquals(next, audio.getPlaylist().getRepeatMode());
        }
    }

    @Test
    public void savedPlaylistServesUntilItIsADayOld() throws Exception {
        open();
        Path saved = app.getFileStreamPath(station + "_playlist.json").toPath();
        String title = array("_track_titles")[0];
        JSONObject json = new JSONObject(new String(Files.readAllBytes(saved), StandardCharsets.UTF_8));
        // Renames the first title but keeps savedAt, so a reopened screen showing Renamed proves
        // that the saved copy was served.
        Files.write(saved, json.toString().replace(title, "Renamed").getBytes(StandardCharsets.UTF_8));
        assertEquals("Renamed", ((AudioItem) open().getListAdapter().getItem(0)).getTitle());

        // 2 × 86400000 ms is two days, past the one-day limit, so the next open must expand the
        // playlist again and restore the real title even though the file still says Renamed.
        json.put("savedAt", System.currentTimeMillis() - 2 * 86400000L);
        Files.write(saved, json.toString().replace(title, "Renamed").getBytes(StandardCharsets.UTF_8));
        assertEquals(title, ((AudioItem) open().getListAdapter().getItem(0)).getTitle());
    }

    /** Rows' background colours: the current track's row is the one highlighted. */
    private boolean highlighted(ListActivity screen, int row) {
        // A fresh row view with no convertView, so its background reflects the current track as it
        // is now.
        View view = screen.getListAdapter().getView(row, null, screen.getListView());
        // Assumes the row background is a ColorDrawable; any other drawable makes the cast throw.
        return ((ColorDrawable) view.getBackground()).getColor() != Color.TRANSPARENT;
    }

    @Test
    public void keepsThePlayingTrackWhenTheScreenComesBack() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        shadowOf(((ListActivity) controller.get()).getListView()).performItemClick(0);
        runServices();
        // Left while the service plays on, then back: once restarted, once recreated.
        controller.pause().stop();
        runServices();
        controller.restart().start().resume();
        runServices();
        // Recreation builds a new activity instance, which controller.get() returns below.
        controller.recreate();
        runServices();
        ListActivity screen = (ListActivity) controller.get();
        // The service kept row 0 as current through both returns, and the new screen highlights
        // only that row.
        assertEquals(0, audio.getPlaylist().getCurrentIndex());
        assertTrue(highlighted(screen, 0));
        assertFalse(highlighted(screen, 1));
        // Next from the kept track must reach row 1, which shows that the new screen controls the
        // same playlist.
        screen.findViewById(R.id.next).performClick();
        runServices();
        assertEquals(array("_track_titles")[1], audio.getCurrentItem().getTitle());
    }
}
