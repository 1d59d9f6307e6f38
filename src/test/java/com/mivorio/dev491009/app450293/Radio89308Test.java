/*
 * Checks the Radio89308 station screen end to end against a local SHOUTCAST server on port 8000.
 * Robolectric only records the services the screen starts, so `runManager` drains that queue and
 * feeds each playlist-manager intent to a manager instance built in `setUp`, counting the EXPAND
 * jobs. The tests open the screen with `start` and close it with `leave`, which flushes the
 * manager's save. They check the rows shown, when the saved playlist file is reused or rebuilt,
 * and the refresh spinner.
 */
package com.mivorio.dev491009.app450293;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import shoutcast.ShoutcastServer;

/**
 * The Radio89308 screen with its playlist manager. The station's stream and playlist URLs point
 * at localhost:8000, where the SHOUTCAST stand-in runs. Services the screen starts are handed to
 * the manager as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio89308Test {
    /**
     * Prefix of the manager's intent actions; an expand job is recognised by this prefix plus
     * "EXPAND".
     */
    private static final String ACTION = "com.mivorio.dev491009.app450293.Radio89308.PlaylistManager.action.";

    private Application app;
    private ShoutcastServer server;
    private Radio89308_PlaylistManager manager;
    /** ServiceBinder holds the service weakly; the system keeps it alive, so the test holds it too. */
    private AudioService audio;
    /**
     * Number of EXPAND jobs handed to the manager during one test, so tests can tell a rebuilt
     * playlist from one loaded from the saved file.
     */
    private int expansions;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StationServerTest.startServer();
        audio = Robolectric.buildService(AudioService.class).create().get();
        // Robolectric does not run real service binding, so the activity's bind to AudioService is
        // answered with this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
        manager = Robolectric.buildService(Radio89308_PlaylistManager.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs every job the screen has given the playlist manager, and what they lead to. */
    private void runManager() {
        // Idling first lets the screen post the work that starts the manager's services.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Each handled job may start further services, so the queue is drained until it is empty,
        // idling after every job so the results reach the screen.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Other started services, such as AudioService play requests, are taken off the queue
            // but dropped.
            if (Radio89308_PlaylistManager.class.getName().equals(intent.getComponent().getClassName())) {
                if ((ACTION + "EXPAND").equals(intent.getAction())) {
                    expansions++;
                }
                manager.onHandleIntent(intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ActivityController<Radio89308> controller;

    private Radio89308 start(Intent intent) {
        // `setup()` runs the activity through create, start, resume and visible before the manager
        // jobs it queued are run.
        controller = Robolectric.buildActivity(Radio89308.class, intent).setup();
        runManager();
        return controller.get();
    }

    /** Leaves the screen; it saves its playlist on the way out. */
    private void leave() {
        // The whole teardown runs before `runManager`, because the save job is only queued while
        // the screen is leaving.
        controller.pause().stop().destroy();
        runManager();
    }

    /**
     * Reads each row's title by asking the adapter for its view, so the text is what the list
     * would draw.
     */
    private static String[] rowTitles(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        String[] titles = new String[list.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.row_title)).getText().toString();
        }
        return titles;
    }

    /**
     * The refresh item is private to the activity, so it is read by reflection; it stays null
     * until the options menu is built.
     */
    private static MenuItem refreshItem(Radio89308 activity) throws Exception {
        Field field = Radio89308.class.getDeclaredField("refreshMenuItem");
        field.setAccessible(true);
        return (MenuItem) field.get(activity);
    }

    @Test
    public void dashboardButtonOpensTheStationWithOneRowPerItem() throws Exception {
        Activity dashboard = DashboardTest.launch(app);
        ((GridView) dashboard.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Radio89308.class.getName(), started.getComponent().getClassName());

        Radio89308 radio = start(started);
        String[] titles = app.getResources().getStringArray(R.array.Radio89308_track_titles);
        assertEquals(String.join("|", titles), String.join("|", rowTitles(radio)));
        // The playlist entry was expanded into the stream it lists.
        assertEquals("http://localhost:8000/stream", radio.playlist.getItem(2).getUri());
    }

    @Test
    public void firstStartExpandsAndSavesThenTheFileIsUsedForADayThenExpandedAgain() throws Exception {
        // The playlist file lives in the app's private files directory; its JSON holds a "savedAt"
        // timestamp in milliseconds.
        File file = new File(app.getFilesDir(), "Radio89308_playlist.json");
        Intent intent = new Intent(app, Radio89308.class);
        start(intent);
        // The first start has no saved file, so the playlist is expanded once and then written.
        assertEquals(1, expansions);
        assertTrue(file.exists());
        leave();

        // Within 24 hours the saved file is used, even with the server gone.
        server.stop();
        Radio89308 second = start(intent);
        // The count is still 1, so the rows came from the file and not from a new expansion.
        assertEquals(1, expansions);
        assertEquals(3, rowTitles(second).length);
        leave();

        // A file saved 25 hours ago is stale: the playlist is expanded again.
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // 25 hours is 25 × 3,600,000 = 90,000,000 ms back, one hour past the 24-hour limit.
        long savedAt = System.currentTimeMillis() - 25L * 3600000L;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the first "savedAt" number is rewritten; the rest of the JSON is kept as it
            // was.
            out.write(json.replaceFirst("\"savedAt\":\\d+", "\"savedAt\":" + savedAt).getBytes(StandardCharsets.UTF_8));
        }
        // The server is needed again because a stale file makes the screen fetch the playlist once
        // more.
        server = StationServerTest.startServer();
        start(intent);
        assertEquals(2, expansions);
        // The file was saved again, so the backdated timestamp is gone.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).indexOf("\"savedAt\":" + savedAt) < 0);
    }

    @Test
    public void refreshShowsTheSpinnerUntilTheResultAndAFailureKeepsTheScreenUsable() throws Exception {
        Radio89308 radio = start(new Intent(app, Radio89308.class));
        MenuItem refresh = refreshItem(radio);
        assertNotNull(refresh);

        // The spinner must show as soon as refresh is chosen, before any manager job runs.
        radio.onOptionsItemSelected(refresh);
        assertNotNull(refresh.getActionView());
        runManager();
        assertNull(refresh.getActionView());
        // Two expansions: one from `start`, one from this refresh.
        assertEquals(2, expansions);

        server.stop();
        radio.onOptionsItemSelected(refresh);
        assertNotNull(refresh.getActionView());
        runManager();
        assertNull(refresh.getActionView());
        // With the server down the refresh fails, yet the spinner is cleared and the three rows
        // already loaded stay.
        assertEquals(3, rowTitles(radio).length);

        // The list still plays: a tap asks the service to play that row.
        ListView list = (ListView) radio.findViewById(android.R.id.list);
        // Tapping row 0 starts AudioService with its play action and the row index as extra.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(radio.audioService.getPlayAction(), play.getAction());
        assertEquals(0, play.getIntExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", -1));
    }
}
