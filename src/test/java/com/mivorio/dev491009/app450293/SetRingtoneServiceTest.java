/*
 * Checks that SetRingtoneService copies a playlist item into the media store and makes it the
 * default sound for the requested type. `run` builds the service intent from the item, its asset
 * folder and the ringtone type, handles it synchronously with Robolectric, then returns the action
 * of the last broadcast. That action is RINGTONE_SET on success and ERROR otherwise. Tests read
 * the defaults back through RingtoneManager and the content resolver.
 */
package com.mivorio.dev491009.app450293;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shoutcast.ShoutcastServer;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the service with the extras a station puts in, and returns the action it broadcast. */
    private String run(AudioItem item, String folder, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER", folder);
        intent.putExtra("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE", type);
        // `handleIntent` runs the IntentService's work on the test thread, so every broadcast has
        // been sent when it returns.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast counts; earlier tests' broadcasts stay in the list for the
        // same application.
        Intent last = sent.get(sent.size() - 1);
        // Every result broadcast carries CATEGORY_DEFAULT as well as its action.
        assertTrue(last.hasCategory(Intent.CATEGORY_DEFAULT));
        return last.getAction();
    }

    private static AudioItem item(String uri, AudioSource source) {
        return new AudioItem(uri, "Chime", "", source, "", "", "");
    }

    @Test
    public void assetBecomesTheDefaultNotificationSound() throws Exception {
        // An ASSET item is opened from its folder, so this reads "audio/placeholder.mp3".
        String action = run(item("placeholder.mp3", AudioSource.ASSET), "audio", RingtoneManager.TYPE_NOTIFICATION);

        assertEquals("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET", action);
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        try (InputStream asset = app.getAssets().open("audio/placeholder.mp3");
                InputStream copy = app.getContentResolver().openInputStream(sound)) {
            // The sound the default now points at holds the same bytes as the asset.
            assertArrayEquals(asset.readAllBytes(), copy.readAllBytes());
        }
        // The media store row is marked as a notification only and is stored under the
        // notifications directory.
        try (Cursor row = app.getContentResolver().query(sound, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_NOTIFICATION)));
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_RINGTONE)));
            assertTrue(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH))
                    .startsWith(Environment.DIRECTORY_NOTIFICATIONS));
        }
        // Setting the notification sound leaves the ringtone default untouched.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void remoteFileIsDownloadedAndBecomesTheDefaultRingtone() throws Exception {
        // Bytes count up and wrap every 256 (0, 1 … 255, 0 …), so a short or shifted copy fails
        // the byte comparison.
        byte[] audio = new byte[20000];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) i;
        }
        File served = File.createTempFile("song", ".mp3");
        Files.write(served.toPath(), audio);
        // Port 0 lets the server take any free port; the file it is given is what it sends for
        // paths under "/files/".
        ShoutcastServer server = ShoutcastServer.start(0, served.getPath());
        try {
            String uri = "http://127.0.0.1:" + server.getPort() + "/files/song.mp3";
            assertEquals("com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET",
                    run(item(uri, AudioSource.FILE), "", RingtoneManager.TYPE_RINGTONE));
        } finally {
            server.stop();
        }
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        try (InputStream copy = app.getContentResolver().openInputStream(sound)) {
            assertArrayEquals(audio, copy.readAllBytes());
        }
        // The download was only a step on the way to the media store.
        assertFalse(new File(app.getCacheDir(), "song.mp3").exists());
    }

    @Test
    public void liveStreamOrUnknownTypeEndsInError() {
        // A STREAM item cannot become a ringtone, so ERROR is broadcast; port 1 is not contacted
        // here.
        assertEquals("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR",
                run(item("http://127.0.0.1:1/live", AudioSource.STREAM), "", RingtoneManager.TYPE_ALARM));
        // Type 3 matches none of TYPE_RINGTONE (1), TYPE_NOTIFICATION (2) or TYPE_ALARM (4), so
        // even a valid asset ends in ERROR.
        assertEquals("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR",
                run(item("placeholder.mp3", AudioSource.ASSET), "audio", 3));
    }

    @Test
    public void missingAssetEndsInErrorAndKeepsTheDefault() {
        assertEquals("com.mivorio.dev491009.app450293.SetRingtoneService.ERROR",
                run(item("absent.mp3", AudioSource.ASSET), "audio", RingtoneManager.TYPE_ALARM));
        // A failed copy sets no alarm default.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
