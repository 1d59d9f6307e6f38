/*
 * Turns one Playlist into JSON text and back, using a shared state field that the worker thread
 * updates and another thread may set to CANCELLED. save builds the JSON from playlist, writes it
 * to a sibling .tmp file, syncs it and renames it over the target. load reads the whole file into
 * memory, parses it and keeps the result for toPlaylist. Each instance is used in one direction
 * only: the no-argument constructor leaves playlist null, so that instance can only load.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes a playlist as a JSON file in the app's private files folder:
 * {"savedAt": epoch ms, "playlist": {"id", "name", "description", "category", "imageUrl", "link",
 * "author", "folder", "owner", "loadMode", "tracks": [{"uri", "title", "detail", "source",
 * "album", "artist", "year"}]}}. Absent keys stand for null. A playlist manager runs it on its
 * worker thread and may set state to CANCELLED from another thread.
 */
public class PlaylistStorage {
    /**
     * volatile, so a CANCELLED written by another thread is seen at the next check, either in the
     * read loop or before the rename.
     */
    public volatile TaskState state = TaskState.PENDING;

    /** When the loaded file was saved (epoch ms); set by load. */
    public long timestamp;

    private final Playlist playlist;
    /**
     * Stays null until a load has parsed the file completely.
     */
    private Playlist loaded;
    /**
     * Set on every error path of load and save before the exception is rethrown.
     */
    private boolean failed;

    /** For loading. */
    public PlaylistStorage() {
        this(null);
    }

    /** For saving playlist. */
    public PlaylistStorage(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads fileName. A missing file throws FileNotFoundException, an unreadable or broken one
     * IOException. After a cancel it returns with nothing read.
     */
    public void load(Context context, String fileName) throws IOException {
        // A cancel that arrives before the call leaves state CANCELLED and loaded null.
        if (state == TaskState.CANCELLED) {
            return;
        }
        state = TaskState.RUNNING;
        try {
            // openFileInput reads from the same private files folder that save writes to through
            // getFilesDir, so a file written by save is found under the same name.
            InputStream in = context.openFileInput(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // All bytes are collected first and decoded once below, so a UTF-8 character split
                // across two 8192-byte reads still decodes correctly.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Returning here still runs the finally that closes the stream; loaded stays
                    // null and state stays CANCELLED.
                    if (state == TaskState.CANCELLED) {
                        return;
                    }
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // savedAt is read before the playlist, so a broken playlist part can leave timestamp
            // holding the file's value while loaded stays null.
            timestamp = json.getLong("savedAt");
            loaded = readPlaylist(json.getJSONObject("playlist"));
            state = TaskState.FINISHED;
        } catch (JSONException | IllegalArgumentException e) {
            // IllegalArgumentException comes from valueOf when the source or loadMode name is
            // unknown, and it is reported as a broken file like a parse error.
            failed = true;
            throw new IOException("Broken playlist file " + fileName, e);
        } catch (IOException e) {
            // Also covers a missing file, since FileNotFoundException is an IOException; the
            // original exception is rethrown unchanged.
            failed = true;
            throw e;
        }
    }

    /**
     * The playlist that load read, or null when nothing was read.
     */
    public Playlist toPlaylist(Context context) {
        // context is not used; the result is only what a finished load stored.
        return loaded;
    }

    private static Playlist readPlaylist(JSONObject playlistJson) throws JSONException {
        JSONArray tracksJson = playlistJson.getJSONArray("tracks");
        List<AudioItem> tracks = new ArrayList<AudioItem>();
        for (int i = 0; i < tracksJson.length(); i++) {
            JSONObject item = tracksJson.getJSONObject(i);
            // source is required, because getString throws JSONException when the key is absent,
            // and load turns that into IOException. The other track fields go through text and may
            // be null.
            tracks.add(new AudioItem(text(item, "uri"), text(item, "title"), text(item, "detail"),
                    AudioSource.valueOf(item.getString("source")), text(item, "album"),
                    text(item, "artist"), text(item, "year")));
        }
        // loadMode and tracks are required keys; every other playlist field may be absent and then
        // becomes null.
        return new Playlist(text(playlistJson, "id"), text(playlistJson, "name"),
                text(playlistJson, "description"), text(playlistJson, "category"),
                text(playlistJson, "imageUrl"), text(playlistJson, "link"),
                text(playlistJson, "author"), text(playlistJson, "folder"),
                text(playlistJson, "owner"), PlaylistLoadMode.valueOf(playlistJson.getString("loadMode")),
                tracks);
    }

    private static String text(JSONObject json, String key) throws JSONException {
        // Pairs with save: org.json's put with a null value leaves the key out, so a null field
        // written by save comes back here as null.
        return json.has(key) ? json.getString(key) : null;
    }

    /**
     * Writes the playlist to fileName through a temporary file, so a reader never sees half a
     * file. Nothing is replaced after a cancel.
     */
    public void save(Context context, String fileName) throws IOException {
        if (state == TaskState.CANCELLED) {
            return;
        }
        state = TaskState.RUNNING;
        try {
            JSONArray tracksJson = new JSONArray();
            for (AudioItem item : playlist.getTracks()) {
                // getSource() must not be null, since name() is called on it; any other null
                // getter simply omits its key.
                tracksJson.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("detail", item.getDetail()).put("source", item.getSource().name())
                        .put("album", item.getAlbum()).put("artist", item.getArtist()).put("year", item.getYear()));
            }
            JSONObject playlistJson = new JSONObject().put("id", playlist.getId()).put("name", playlist.getName())
                    .put("description", playlist.getDescription()).put("category", playlist.getCategory())
                    .put("imageUrl", playlist.getImageUrl()).put("link", playlist.getLink())
                    .put("author", playlist.getAuthor()).put("folder", playlist.getFolder())
                    .put("owner", playlist.getOwner()).put("loadMode", playlist.getLoadMode().name())
                    .put("tracks", tracksJson);
            // savedAt is the time of this save, which load later exposes as timestamp.
            JSONObject json = new JSONObject().put("savedAt", System.currentTimeMillis())
                    .put("playlist", playlistJson);

            File file = new File(context.getFilesDir(), fileName);
            // The .tmp file sits in the same folder as the target, so the rename below stays
            // within one folder.
            File temp = new File(context.getFilesDir(), fileName + ".tmp");
            FileOutputStream out = new FileOutputStream(temp);
            try {
                out.write(json.toString().getBytes("UTF-8"));
                // sync forces the bytes to storage before the rename makes them visible under
                // fileName.
                out.getFD().sync();
            } finally {
                out.close();
            }
            // The cancel check comes after the write, so a cancel during building or writing still
            // pays for the full write but leaves the existing file untouched.
            if (state == TaskState.CANCELLED) {
                temp.delete();
                return;
            }
            // This IOException is thrown inside the try, so the handler below also sets failed.
            if (!temp.renameTo(file)) {
                temp.delete();
                throw new IOException("Could not write " + file);
            }
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            // JSONException from put is wrapped in IOException, so callers of both load and save
            // handle a single exception type.
            failed = true;
            throw new IOException("Could not write playlist", e);
        } catch (IOException e) {
            failed = true;
            throw e;
        }
    }

    /** True when the last load or save ended with an error. */
    public boolean hasFailed() {
        return failed;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
