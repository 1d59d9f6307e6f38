/*
 * Calls the manager's onHandleIntent directly with LOAD requests and reads each result twice: from
 * the one broadcast it sends and from the status it stores. The receiver checks that these two
 * agree. save writes a genuine playlist through PlaylistStorage and then rewrites its savedAt time
 * to make the file older or newer. write puts raw text in the file for the broken cases.
 */
package com.mivorio.dev491009.app450293;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** LOAD's verdict on the saved file: fresh, stale, missing or broken. */
@RunWith(RobolectricTestRunner.class)
public class Radio89308PlaylistManagerTest {
    /**
     * PREFIX includes the Radio89308 part while EXTRA does not; both must match the strings the
     * manager uses, or nothing is received.
     */
    private static final String PREFIX = "com.mivorio.dev491009.app450293.Radio89308.PlaylistManager.";
    private static final String EXTRA = "com.mivorio.dev491009.app450293.PlaylistManager.extra.";
    private static final String FILE = "Radio89308_playlist.json";

    private Application app;
    private Radio89308_PlaylistManager manager;
    /**
     * Filled by the receiver on the main looper and cleared at the start of each load.
     */
    private final List<String> received = new ArrayList<String>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = Robolectric.buildService(Radio89308_PlaylistManager.class).create().get();
        IntentFilter filter = new IntentFilter(PREFIX + "broadcast.PLAYLIST_LOADED");
        filter.addAction(PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(PREFIX + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra(EXTRA + "STATUS");
                // A status sent along is the one the manager stored.
                if (status != null) {
                    assertEquals(Radio89308_PlaylistManager.getStatus(manager).name(), status);
                }
                // The offset drops PREFIX and the ten characters of "broadcast.", so an action
                // ending in broadcast.ERROR is stored as ERROR.
                received.add(intent.getAction().substring(PREFIX.length() + 10));
            }
        }, filter);
    }

    /**
     * Returns the action and the stored status joined by a space, such as "PLAYLIST_LOADED FRESH";
     * maxAge is in milliseconds.
     */
    private String load(long maxAge) {
        received.clear();
        Intent intent = new Intent(PREFIX + "action.LOAD", null, app, Radio89308_PlaylistManager.class);
        intent.putExtra(EXTRA + "FILENAME", FILE);
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        manager.onHandleIntent(intent);
        // Broadcasts are delivered on the main looper, so idling is needed before received is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one broadcast is expected per LOAD; the list serves as the failure message, so
        // any extra broadcasts show up.
        assertEquals(received.toString(), 1, received.size());
        return received.get(0) + " " + Radio89308_PlaylistManager.getStatus(manager).name();
    }

    private void save(long ageMillis) throws Exception {
        Playlist playlist = new PlaylistBuilder("Radio89308/radio_playlist_450293_491009_89308", "Radio")
                .setTracks(Arrays.asList(new AudioItem("http://localhost:8000/stream", "Live", "On air", AudioSource.STREAM, "", "", "")))
                .build();
        new PlaylistStorage(playlist).save(app, FILE);
        // Age 0 keeps the time PlaylistStorage wrote. Otherwise the first "savedAt": followed by
        // digits is set to now minus the age, so a negative age puts it in the future.
        if (ageMillis != 0) {
            byte[] json = java.nio.file.Files.readAllBytes(app.getFileStreamPath(FILE).toPath());
            String text = new String(json, StandardCharsets.UTF_8)
                    .replaceFirst("\"savedAt\":\\d+", "\"savedAt\":" + (System.currentTimeMillis() - ageMillis));
            write(text);
        }
    }

    private void write(String text) throws Exception {
        try (FileOutputStream out = app.openFileOutput(FILE, 0)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void loadTellsFreshFromStaleMissingAndBroken() throws Exception {
        // The file does not exist yet, so no playlist loads and the status is NOT_FOUND.
        assertEquals("PLAYLIST_NOT_LOADED NOT_FOUND", load(86400000L));

        save(0);
        assertEquals("PLAYLIST_LOADED FRESH", load(86400000L));
        Playlist loaded = Radio89308_PlaylistManager.getCurrentPlaylist();
        assertEquals("Radio89308/radio_playlist_450293_491009_89308", loaded.getId());
        assertEquals("On air", loaded.getItem(0).getDetail());
        assertEquals(AudioSource.STREAM, loaded.getItem(0).getSource());
        // No category was set when building, and it loads back as null.
        assertNull(loaded.getCategory());

        // 25 hours is 90000000 ms, past the 86400000 ms (24 hour) limit, so the load is refused as
        // STALE.
        save(25L * 3600000L);
        assertEquals("PLAYLIST_NOT_LOADED STALE", load(86400000L));
        // maxAge 0 takes a file of any age.
        assertEquals("PLAYLIST_LOADED FRESH", load(0));
        // A save time in the future is stale too.
        save(-3600000L);
        assertEquals("PLAYLIST_NOT_LOADED STALE", load(86400000L));

        // Truncated JSON fails as ERROR_LOADING even with no age limit.
        write("{\"savedAt\":1,\"playlist\":");
        assertEquals("PLAYLIST_NOT_LOADED ERROR_LOADING", load(0));
        // JSON that parses but names the track source VINYL is expected to fail the same way.
        write("{\"savedAt\":1,\"playlist\":{\"id\":\"x\",\"loadMode\":\"AUTOMATIC\",\"tracks\":[{\"uri\":\"a\",\"source\":\"VINYL\"}]}}");
        assertEquals("PLAYLIST_NOT_LOADED ERROR_LOADING", load(0));
    }
}
