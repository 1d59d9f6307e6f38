/*
 * Collects playlist fields through chained setters, gathers items into one list and makes the
 * Playlist in build(), which applies the play and repeat modes last. Expansion moves the state
 * from PENDING to RUNNING. cancel() sets CANCELLED and disconnects the open request, so the
 * worker's read fails and the loop ends. state and connection are volatile because cancel() runs
 * on another thread.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Makes a Playlist: either straight from a station's four resource arrays (setTracks), or, in a
 * playlist manager, by expanding those arrays (addTracks), which fetches every PLAYLIST entry and
 * puts the streams it lists in its place. Expanding runs on the caller's thread; cancel() may come
 * from another thread, and then build() gives null.
 */
public class PlaylistBuilder {
    /** Assets folder that holds the ASSET entries of every station. */
    static final String AUDIO_FOLDER = "audio";

    private String id;
    private String name;
    private String description;
    private String category;
    private String imageUrl;
    private String link;
    private String author;
    private String owner;
    private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();

    /**
     * PENDING until addTracks starts, RUNNING while expanding, FINISHED after build and CANCELLED
     * after cancel(); setTracks leaves it unchanged.
     */
    private volatile TaskState state = TaskState.PENDING;
    /**
     * The request in flight, published so cancel() can disconnect it; null between requests.
     */
    private volatile HttpURLConnection connection;
    /**
     * Set by the first playlist that can't be fetched or parsed; build then returns null.
     */
    private boolean failed;

    public PlaylistBuilder(Context context) {
    }

    public PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Sets the playlist id ("RadioNNNNN/radio_playlist_..."). */
    public PlaylistBuilder setName(String id) {
        this.id = id;
        return this;
    }

    public PlaylistBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistBuilder setCategory(String category) {
        this.category = category;
        return this;
    }

    public PlaylistBuilder setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public PlaylistBuilder setLink(String link) {
        this.link = link;
        return this;
    }

    public PlaylistBuilder setAuthor(String author) {
        this.author = author;
        return this;
    }

    /** The class name of the activity that shows the playlist. */
    public PlaylistBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /** Adds copies of existing items (null adds nothing). */
    public PlaylistBuilder setTracks(List<AudioItem> items) {
        // The items themselves are shared, not duplicated.
        if (items != null) {
            tracks.addAll(items);
        }
        return this;
    }

    /**
     * Adds one item per entry of the four parallel arrays, as they are (no expansion).
     */
    public PlaylistBuilder setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        Resources resources = context.getResources();
        String[] files = resources.getStringArray(filesRes);
        String[] titles = resources.getStringArray(titlesRes);
        String[] descriptions = resources.getStringArray(descriptionsRes);
        String[] types = resources.getStringArray(typesRes);
        // The other three arrays need at least files.length entries, or indexing throws; every
        // type must name an AudioSource.
        for (int i = 0; i < files.length; i++) {
            tracks.add(new AudioItem(files[i], titles[i], descriptions[i], AudioSource.valueOf(types[i]), "", "", ""));
        }
        return this;
    }

    /**
     * Expands the four parallel arrays: a PLAYLIST entry is fetched and replaced by one STREAM
     * item per stream URL it lists, with the entry's title and description; other entries are
     * added as they are. A playlist that can't be fetched or read fails the whole expansion.
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Only PENDING moves to RUNNING, so a cancel that came first is not overwritten.
        if (state == TaskState.PENDING) {
            state = TaskState.RUNNING;
        }
        // Stops at the first failure or cancel; items added before that stay in the list, but
        // build returns null.
        for (int i = 0; i < files.length && !failed && state != TaskState.CANCELLED; i++) {
            AudioSource source = AudioSource.valueOf(types[i]);
            if (source == AudioSource.PLAYLIST) {
                try {
                    // A playlist listing two streams gives two STREAM items with the same title
                    // and description; one listing none adds nothing.
                    for (String streamUri : fetchPlaylist(files[i])) {
                        tracks.add(new AudioItem(streamUri, titles[i], descriptions[i], AudioSource.STREAM, "", "", ""));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                }
            } else {
                tracks.add(new AudioItem(files[i], titles[i], descriptions[i], source, "", "", ""));
            }
        }
        return this;
    }

    /**
     * Reads the playlist at url and parses it with the parser whose content types match the
     * server's Content-Type.
     */
    private List<String> fetchPlaylist(String url) throws IOException {
        // The Accept header joins every type of the four parsers with a comma and a space, in the
        // same order the response is matched below.
        List<Collection<String>> types = new ArrayList<Collection<String>>();
        types.add(M3uPlaylist.contentTypes);
        types.add(PlsPlaylist.contentTypes);
        types.add(AsxPlaylist.contentTypes);
        types.add(XspfPlaylist.contentTypes);
        StringBuilder accept = new StringBuilder();
        for (Collection<String> list : types) {
            for (String type : list) {
                if (accept.length() > 0) {
                    accept.append(", ");
                }
                accept.append(type);
            }
        }
        HttpURLConnection c = HttpDownloader.openConnection(url, accept.toString(), null, 30000, 60000);
        // Published before reading, so cancel() on another thread can disconnect it and end a
        // blocked read.
        connection = c;
        try {
            // Catches a cancel that ran before the connection was published, when cancel() had
            // nothing to disconnect.
            if (state == TaskState.CANCELLED) {
                throw new IOException("Cancelled");
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            // The whole body is decoded as UTF-8, whatever charset the server names.
            String body = out.toString("UTF-8");
            // The first match wins, in the order M3U, PLS, ASX, XSPF; a type that none of them
            // lists throws.
            if (HttpDownloader.matchesContentType(c, M3uPlaylist.contentTypes)) {
                return M3uPlaylist.parse(body);
            } else if (HttpDownloader.matchesContentType(c, PlsPlaylist.contentTypes)) {
                return PlsPlaylist.parse(body);
            } else if (HttpDownloader.matchesContentType(c, AsxPlaylist.contentTypes)) {
                return AsxPlaylist.parse(body);
            } else if (HttpDownloader.matchesContentType(c, XspfPlaylist.contentTypes)) {
                return XspfPlaylist.parse(body);
            }
            throw new IOException("Not a playlist: " + c.getContentType() + " from " + url);
        } finally {
            // Cleared first, so a later cancel() does not reach this closed connection.
            connection = null;
            c.disconnect();
        }
    }

    /**
     * The playlist, or null when the expansion failed or was cancelled.
     */
    public Playlist build() {
        // Checked before anything else, so a failed or cancelled expansion never yields a partial
        // playlist.
        if (failed || state == TaskState.CANCELLED) {
            return null;
        }
        state = TaskState.FINISHED;
        // The folder is always AUDIO_FOLDER, and Playlist copies the item list.
        Playlist playlist = new Playlist(id, name, description, category, imageUrl, link, author,
                AUDIO_FOLDER, owner, loadMode, tracks);
        // Applied after construction, so SHUFFLE is drawn over every index, because no item is
        // current yet.
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        return playlist;
    }

    public void cancel() {
        state = TaskState.CANCELLED;
        // Read once into a local, since the worker may clear the field between the check and the
        // call.
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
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
