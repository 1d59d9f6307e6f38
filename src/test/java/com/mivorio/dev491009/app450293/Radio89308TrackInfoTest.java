/*
 * Checks the long-press menu of the Radio89308 rows: track info dialogs and the share intent.
 * `setUp` starts the local SHOUTCAST server, binds a held AudioService and opens the screen, then
 * runs the playlist manager's queued jobs by hand. `trackInfo` chooses menu group 6, waits for the
 * activity's `trackInfoTask` and idles the main looper so its result is posted. Only then does the
 * info dialog replace the progress dialog. `share` chooses group 4 and reads the started
 * ACTION_SEND intent.
 */
package com.mivorio.dev491009.app450293;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import shoutcast.ShoutcastServer;

/**
 * Track info and share from the long-press menu of Radio89308's rows (groups 6 and 4).
 * Rows: 0 the bundled jingle, 1 the live stream of the stand-in server on port 8000.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio89308TrackInfoTest {
    private Application app;
    private ShoutcastServer server;
    private Radio89308 radio;
    /** ServiceBinder holds the service weakly; the system keeps it alive, so the test holds it too. */
    private AudioService audio;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StationServerTest.startServer();
        audio = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
        // The manager is built directly because Robolectric only records started services; its
        // jobs are run in the loop below.
        Radio89308_PlaylistManager manager = Robolectric.buildService(Radio89308_PlaylistManager.class).create().get();
        radio = Robolectric.buildActivity(Radio89308.class, new Intent(app, Radio89308.class)).setup().get();
        idle();
        Intent intent;
        // Each manager job may start more services, so the queue is drained with an idle after
        // every job; AudioService intents are dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (Radio89308_PlaylistManager.class.getName().equals(intent.getComponent().getClassName())) {
                manager.onHandleIntent(intent);
            }
            idle();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void longPressMenu(int group, int row) {
        // The menu item's id carries the row index and its group id picks the action, which is all
        // `onContextItemSelected` is given.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        radio.onContextItemSelected(item);
    }

    /** Track info on a row: the progress dialog shows until the task's result is handled, then the info dialog. */
    private Dialog trackInfo(int row) throws Exception {
        longPressMenu(6, row);
        // The progress dialog must already show before the background lookup has finished.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((AsyncTask) radio.trackInfoTask).get(20, TimeUnit.SECONDS);
        // Idling delivers the task's result on the main thread, which dismisses the progress
        // dialog and shows the info dialog.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog instanceof ProgressDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        // A hidden field reads as null, so an empty section and a missing one look the same to the
        // asserts.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void assetTrackInfoShowsTheFileTagsAndHidesEmptySections() throws Exception {
        // Every file descriptor opened on an asset maps to the key "jingle", so the tags added
        // below are what the retriever returns for row 0.
        DataSource.setFileDescriptorTransform((fd, offset) -> "jingle");
        DataSource jingle = DataSource.toDataSource("jingle");
        ShadowMediaMetadataRetriever.addMetadata(jingle, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged Jingle");
        ShadowMediaMetadataRetriever.addMetadata(jingle, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Jingle Makers");
        ShadowMediaMetadataRetriever.addMetadata(jingle, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Station Sounds");

        Dialog dialog = trackInfo(0);
        // The row title from the playlist wins over the file's own title tag, "Tagged Jingle";
        // artist and album come from the tags.
        assertEquals("Station Jingle", text(dialog, R.id.title_text));
        assertEquals("Jingle Makers", text(dialog, R.id.artist_text));
        assertEquals("Station Sounds", text(dialog, R.id.album_text));
        // No year tag was added, so both the year text and its heading are gone.
        assertNull(text(dialog, R.id.year_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.year_heading).getVisibility());
        assertNull(text(dialog, R.id.shoutcast_text));
        assertEquals(app.getResources().getStringArray(R.array.Radio89308_track_descriptions)[0],
                text(dialog, R.id.description_text));
    }

    @Test
    public void itemWithoutTitleShowsNoTitleText() throws Exception {
        // Replaces the playlist with one untitled file item, so row 0 has no title and no
        // description.
        radio.playlist = new PlaylistBuilder(app).setTracks(Arrays.asList(new AudioItem(
                "http://localhost:8000/files/untitled.mp3", "", "", AudioSource.FILE, "", "", ""))).build();
        Dialog dialog = trackInfo(0);
        assertEquals(app.getString(R.string.track_has_no_title), text(dialog, R.id.title_text));
        assertNull(text(dialog, R.id.description_text));
    }

    @Test
    public void liveStreamTrackInfoShowsTheServerStatistics() throws Exception {
        InputStream listener = new URL("http://localhost:8000/stream").openStream();
        // Reading 512 bytes keeps one listener connected, so the server reports one current and
        // one peak listener.
        listener.read(new byte[512]);
        Dialog dialog = trackInfo(1);
        listener.close();
        // The info dialog joins its lines with the platform line separator; a blank line parts the
        // row title from the server's song title.
        String nl = System.getProperty("line.separator");
        assertEquals("Live Stream" + nl + nl + "Localhost Band - The Opening Song", text(dialog, R.id.title_text));
        // Each line is a string resource filled with the server's figures: 1 current out of 1
        // peak, 32 maximum, 128 bitrate.
        assertEquals(app.getString(R.string.metadata_status_online) + nl
                + app.getString(R.string.metadata_current_listeners, 1, 1) + nl
                + app.getString(R.string.metadata_peak_listeners, 1) + nl
                + app.getString(R.string.metadata_max_listeners, 32) + nl
                + app.getString(R.string.metadata_bitrate, 128), text(dialog, R.id.shoutcast_text));
    }

    @Test
    public void liveStreamWithServerDownShowsTitleOnly() throws Exception {
        // With no server to answer, only the row title shows and the statistics section is hidden.
        server.stop();
        Dialog dialog = trackInfo(1);
        assertEquals("Live Stream", text(dialog, R.id.title_text));
        assertNull(text(dialog, R.id.shoutcast_text));
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheTask() throws Exception {
        // A paused executor holds the task's background work until `runAll`, so the dialog can be
        // cancelled before any lookup runs.
        PausedExecutorService lookups = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(lookups);
        longPressMenu(6, 1);
        AsyncTask task = (AsyncTask) radio.trackInfoTask;
        // Cancelling the progress dialog must cancel the task and clear the activity's reference
        // at once.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(task.isCancelled());
        assertNull(radio.trackInfoTask);
        // Running the held work afterwards checks that a cancelled task shows no info dialog late.
        lookups.runAll();
        idle();
        assertFalse(radio.showingTrackInfo);
    }

    private String share(int row) {
        // Group 4 is share; it starts an activity with a plain-text ACTION_SEND intent.
        longPressMenu(4, row);
        Intent sent = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareSendsTheTitleWithAlbumArtistAndYearOrTheUri() {
        assertEquals(app.getString(R.string.listening_to, "Station Jingle"), share(0));

        radio.playlist = new PlaylistBuilder(app).setTracks(Arrays.asList(
                new AudioItem("song.mp3", "Song", "", AudioSource.ASSET, "Album", "Artist", "1999"),
                new AudioItem("song.mp3", "Song", "", AudioSource.ASSET, "", "Artist", "1999"),
                new AudioItem("http://localhost:8000/files/a.mp3", "", "", AudioSource.FILE, "Album", "", ""))).build();
        // With album, artist and year all present they follow the title in brackets, joined by
        // commas.
        assertEquals(app.getString(R.string.listening_to, "Song (Album, Artist, 1999)"), share(0));
        // An empty album is left out, and so is its comma.
        assertEquals(app.getString(R.string.listening_to, "Song (Artist, 1999)"), share(1));
        // With no title the item's URI is shared instead, even though an album is set.
        assertEquals(app.getString(R.string.listening_to, "http://localhost:8000/files/a.mp3"), share(2));
    }
}
