/*
 * Tests the app's network pieces against the local SHOUTCAST server on port 8000, which the
 * station data points at. `startServer` is shared with the other tests so all of them bind the
 * same port. The tests cover the listener statistics from `RemoteInfoTask`, the now-playing text
 * AudioService reads from a live stream, and the four playlist parsers. They also cover
 * `HttpDownloader`'s errors, content-type checks and stopped downloads.
 */
package com.mivorio.dev491009.app450293;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import shoutcast.ShoutcastServer;

/** The app against the stand-in SHOUTCAST server. */
@RunWith(RobolectricTestRunner.class)
public class StationServerTest {

    private static final String BASE = "http://localhost:8000";
    private ShoutcastServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    /** On port 8000, where the station data points; another test run on this machine may hold it a while. */
    static ShoutcastServer startServer() throws Exception {
        // Waits up to 120,000 ms, two minutes, for the port to come free, retrying every 200 ms.
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                // No file is given, so this server only serves the stream, the playlist files and
                // its statistics.
                return ShoutcastServer.start(8000, null);
            } catch (java.net.BindException e) {
                // After the deadline the last bind failure is thrown to the test.
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(200);
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void finish(AsyncTask task) throws Exception {
        // `get` waits for the background work; the idle then delivers its result to the listener
        // on the main thread.
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static StreamStats stats() throws Exception {
        // A one-element array lets the anonymous listener hand its result back.
        final StreamStats[] result = new StreamStats[1];
        RemoteInfoTask task = new RemoteInfoTask(new StreamStatsListener() {
            @Override
            public void onStreamInfo(StreamStats stats) {
                result[0] = stats;
            }
        });
        task.execute(BASE + "/stream");
        finish(task);
        return result[0];
    }

    private static InputStream listen() throws IOException {
        InputStream in = new URL(BASE + "/stream").openStream();
        // Reading 1024 bytes makes sure the server has counted this connection as a listener
        // before statistics are asked for.
        in.read(new byte[1024]);
        return in;
    }

    @Test
    public void liveStreamTitleAndListenerStats() throws Exception {
        InputStream first = listen();
        StreamStats one = stats();
        InputStream second = listen();
        StreamStats two = stats();
        first.close();
        second.close();
        // Status 1 with one listener open; the second listener raises both current and peak
        // listeners to 2.
        assertEquals(1, one.getStatus());
        assertEquals(1, one.getCurrentListeners());
        assertEquals(2, two.getCurrentListeners());
        assertEquals(2, two.getPeakListeners());
        // A maximum of 32 and a bitrate of 128 are what the server reports.
        assertEquals(32, two.getMaxListeners());
        assertEquals(128, two.getBitrate());

        // Playing a live-stream item: the service reads the stream's ICY title for its now-playing text.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        service.setPlaylist(new PlaylistBuilder("test", "Test").setTracks(Arrays.asList(
                new AudioItem(BASE + "/stream", "Live", "", AudioSource.STREAM, "", "", ""))).build());
        // The play action takes the row as TRACK_INDEX extra; row 0 is the only item.
        Intent play = new Intent(service.getPlayAction(), null, service, AudioService.class);
        play.putExtra("com.mivorio.dev491009.app450293.extra.TRACK_INDEX", 0);
        service.onStartCommand(play, 0, 1);
        // Polls for up to 200 × 50 ms = 10 seconds until the now-playing text changes from the
        // item title "Live".
        for (int i = 0; i < 200 && service.getNowPlayingText().equals("Live"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The stream's ICY title must equal the song title the statistics reported.
        assertEquals(two.getSongTitle(), service.getNowPlayingText());
        assertTrue(two.getSongTitle().length() > 0);
    }

    @Test
    public void statsOfUnreachableServerAreEmpty() throws Exception {
        server.stop();
        // An unreachable server yields the shared `StreamStats.empty()` instance itself, compared
        // by identity.
        assertTrue(stats() == StreamStats.empty());
    }

    private static String fetch(String path, Collection<String> types) throws IOException {
        HttpURLConnection connection = HttpDownloader.openConnection(BASE + path, null, null, 5000, 5000);
        // The path is the failure message, so a failed check names the playlist file that was
        // served with the wrong type.
        assertTrue(path, HttpDownloader.matchesContentType(connection, types));
        InputStream in = connection.getInputStream();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        return body;
    }

    @Test
    public void playlistFilesExpandIntoStreamUrls() throws IOException {
        List<String> stream = Arrays.asList(BASE + "/stream");
        // Each playlist format served by the server must expand to the same single stream URL.
        assertEquals(stream, M3uPlaylist.parse(fetch("/listen.m3u", M3uPlaylist.contentTypes)));
        assertEquals(stream, PlsPlaylist.parse(fetch("/listen.pls", PlsPlaylist.contentTypes)));
        assertEquals(stream, AsxPlaylist.parse(fetch("/listen.asx", AsxPlaylist.contentTypes)));
        assertEquals(stream, XspfPlaylist.parse(fetch("/listen.xspf", XspfPlaylist.contentTypes)));

        // M3U skips lines starting with '#' and blank lines, and trims spaces around entries.
        assertEquals(Arrays.asList("http://a/1", "http://b/2"),
                M3uPlaylist.parse("#EXTM3U\r\n#EXTINF:-1,A\r\nhttp://a/1\r\n\r\n  http://b/2  \r\n"));
        // PLS keys are matched in any letter case, Title lines are ignored, and entries are
        // ordered by number: 1, 2, then 10.
        assertEquals(Arrays.asList("http://a/1", "http://b/2", "http://c/10"),
                PlsPlaylist.parse("[playlist]\nfile10=http://c/10\nFile2=http://b/2\nTitle1=x\nFILE1=http://a/1\nNumberOfEntries=3\n"));
        // ASX element and attribute names are matched in any letter case.
        assertEquals(Arrays.asList("http://a/1", "http://b/2"),
                AsxPlaylist.parse("<ASX version=\"3.0\"><Entry><REF HREF=\"http://a/1\"/></Entry><entry><Ref href=\"http://b/2\"/></entry></ASX>"));
        // Only the locations inside tracks are taken and trimmed; the playlist's own location is
        // skipped.
        assertEquals(Arrays.asList("http://a/1", "http://b/2"),
                XspfPlaylist.parse("<playlist xmlns=\"http://xspf.org/ns/0/\"><location>http://list</location><trackList>"
                        + "<track><location>http://a/1</location></track><track><title>t</title><location> http://b/2 </location></track>"
                        + "</trackList></playlist>"));
    }

    @Test
    public void downloadErrorPaths() throws IOException {
        try {
            // A 404 from the server must surface as an IOException.
            HttpDownloader.openConnection(BASE + "/nothing-here", "audio/*", null, 5000, 5000);
            fail("404 must throw");
        } catch (IOException expected) {
            // the FileDownloader reports it as an error
        }
        // The server root answers with an HTML page, which the content-type check recognises.
        HttpURLConnection page = HttpDownloader.openConnection(BASE + "/", "audio/*", null, 5000, 5000);
        assertTrue(HttpDownloader.matchesContentType(page, Arrays.asList("text/html")));
        page.disconnect();

        File file = File.createTempFile("download", ".mp3");
        final long[] seen = new long[2];
        HttpURLConnection audio = HttpDownloader.openConnection(BASE + "/files/song.mp3", "audio/*", null, 5000, 5000);
        assertFalse(HttpDownloader.matchesContentType(audio, Arrays.asList("text/html")));
        // The callback counts the bytes it is given and returns true once 8192 have arrived, which
        // stops the download.
        HttpDownloader.saveToFile(audio, file, new ProgressCallback() {
            @Override
            public boolean onProgress(long bytesDownloaded) {
                seen[1] = bytesDownloaded;
                return bytesDownloaded >= 8192;
            }

            @Override
            public void addBytes(long bytes) {
                seen[0] += bytes;
            }
        });
        assertTrue(seen[0] > 8192);
        // The last progress report is exactly 8192, so the download stopped at the first report
        // that reached that figure.
        assertEquals(8192, seen[1]);
        // Stopping the download deletes the partly written file.
        assertFalse("a stopped download leaves no file", file.exists());
    }
}
