/*
 * Runs playlist work as a queued background service. A LOAD intent reads a stored playlist and
 * keeps it only if it is recent enough. An EXPAND intent fills the current playlist's tracks from
 * string-array resources and may then save it, and a SAVE intent writes the current playlist to a
 * file. onHandleIntent handles these one at a time on the worker thread, while onStartCommand acts
 * on CANCEL at once by setting a flag and cancelling the storage and builder tasks. Each step
 * stores its PlaylistStatus in a field and in shared preferences and ends with a broadcast.
 */
package com.mivorio.dev491009.app450293;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Service that loads, expands and saves playlists.
 */
public class Radio89330_PlaylistManager extends IntentService {
    /**
     * Static so it outlives each service instance, which IntentService stops once its queue is
     * empty. EXPAND and SAVE read it, and only a successful LOAD or EXPAND, or setCurrentPlaylist,
     * replaces it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent writes them on the worker thread.
     */
    private volatile PlaylistBuilder playlistBuilder;
    private volatile PlaylistStorage playlistStorage;
    private volatile PlaylistStatus status;
    /**
     * Set only by a CANCEL intent and never cleared, so it stays true for the rest of this
     * instance's life; a new instance starts with false.
     */
    private volatile boolean cancelRequested;

    // Constants
    private static final String PREFS_NAME = "com.mivorio.dev491009.app450293.Radio89330.PlaylistManager";
    /**
     * Key under which setStatus stores the status enum's name and from which readStatus reads it
     * back.
     */
    private static final String PREF_STATUS = "STATUS";
    public static final String ACTION_LOAD = "com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_FILENAME = "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS";
    /**
     * 86,400,000 ms, which fits in an int without overflow; used when a LOAD intent carries no
     * max-age extra.
     */
    private static final long MAX_AGE_MILLISECS = 1 * 24 * 60 * 60 * 1000;// 1 day

    public Radio89330_PlaylistManager() {
        super("Radio89330_PlaylistManager");
        // Sets only the in-memory field; shared preferences keep whatever status was last written
        // until setStatus runs.
        status = PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when storage reports neither cancel nor failure and the
     * file is young enough, otherwise null. The reason is left in status as FRESH, STALE,
     * NOT_FOUND or ERROR_LOADING, or stays LOADING when storage reports cancel or failure without
     * throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Kept in the field so onStartCommand and onDestroy can cancel this load.
        playlistStorage = new PlaylistStorage();
        if (playlistStorage != null) {
            try {
                // Taken before loading, so the age is measured from the start of the request.
                long now = System.currentTimeMillis();
                playlistStorage.load(this, filename);
                if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed()) {
                    long fileAgeMillis = now - playlistStorage.timestamp;
                    // A max age of zero or less accepts any age. With the one-day default and a
                    // timestamp two hours old, the age is 7,200,000 ms, within 86,400,000, so the
                    // result is FRESH. A timestamp in the future gives a negative age and counts
                    // as STALE.
                    if (maxAgeMillis <= 0 || (fileAgeMillis >= 0 && fileAgeMillis <= maxAgeMillis)) {
                        playlist = playlistStorage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // handled further below
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns the last status any instance persisted, or UNKNOWN when none is stored. A stored
     * name that is not a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                PREFS_NAME, 0);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            String statusName = prefs.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * Sets the currently loaded playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist and broadcasts PLAYLIST_SAVED with the filename. A null playlist, a null
     * or empty filename, or an IOException from save all end in ERROR_SAVING and an error
     * broadcast that carries the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // While status is SAVING, onStartCommand and onDestroy leave this storage task
            // uncancelled.
            playlistStorage = new PlaylistStorage(playlist);
            if (playlistStorage == null) {
                return;
            }
            try {
                playlistStorage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent i = new Intent();
                i.setAction(BROADCAST_PLAYLIST_SAVED);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(i);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Writes the field and then persists the name with commit, which is synchronous, so a
     * readStatus call sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status name so receivers can tell which failure or cancel occurred;
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(i);
    }

    /**
     * These helpers read the persisted status, so they report the last state written, not whether
     * a service is running at that moment.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Marks a storage task cancelled only if it is pending or running and no save is in
        // progress, so destroying the service does not interrupt a save.
        if (status != PlaylistStatus.SAVING && playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning())) {
            playlistStorage.state = TaskState.CANCELLED;
        }
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    /**
     * IntentService calls this on one worker thread, one intent at a time, so LOAD, EXPAND and
     * SAVE never overlap within an instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // Persisted first so isLoadingOrExpanding reports the load while it runs.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS);
            if (filename != null && !"".equals(filename)) {
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation takes precedence over any result, so a playlist loaded just before
                // CANCEL arrived is discarded. The builder check looks at a builder left over from
                // an earlier EXPAND in this instance.
                if (cancelRequested || (playlistStorage != null && playlistStorage.isCancelled())
                        || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        // Broadcast message
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The loaded playlist replaces the shared current playlist before
                        // receivers are told.
                        setCurrentPlaylist(playlist);
                        i.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(i);
                    }
                } else {
                    // Playlist not found, not fresh or not readable
                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the status that loadPlaylist left, so receivers can tell whether the
                    // file was missing, stale or unreadable.
                    i.putExtra(EXTRA_STATUS, this.status.name());
                    i.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(i);
                }
            } else {
                // A missing or empty filename is reported as an error, not as a not-loaded result.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            // Works on the current playlist, which a prior LOAD or EXPAND must have set; with
            // none, this fails with ERROR_EXPANDING and no playlist id.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist sparsePlaylist = getCurrentPlaylist();
            String playlistId = null;
            Playlist fullPlaylist = null;
            if (sparsePlaylist != null) {
                playlistId = sparsePlaylist.getId();
                // Each resource id defaults to 0 when its extra is absent; getStringArray then
                // throws Resources.NotFoundException, which is not caught here.
                int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes the empty check, so saving then depends only on the
                // extra, and savePlaylist reports ERROR_SAVING for the null name.
                boolean saveRequested = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // A CANCEL already received ends this step before any builder is created.
                if (cancelRequested) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sparsePlaylist.getId());
                } else if (sparsePlaylist != null) {
                    Resources r = this.getResources();
                    if (r != null) {
                        // Kept in the field so a CANCEL can call cancel() on it while build runs.
                        playlistBuilder = new PlaylistBuilder(sparsePlaylist.getId(), sparsePlaylist.getName());
                        if (playlistBuilder != null) {
                            String[] files = r.getStringArray(fileResId);
                            String[] titles = r.getStringArray(titleResId);
                            String[] descriptions = r.getStringArray(descResId);
                            String[] trackTypes = r.getStringArray(trackTypeResId);
                            // The expanded playlist keeps the sparse playlist's id, name,
                            // description, author, image URL and category, and takes its tracks
                            // from the four resource arrays.
                            fullPlaylist = playlistBuilder.setDescription(sparsePlaylist.getDescription()).setAuthor(sparsePlaylist.getAuthor())
                                    .setImageUrl(sparsePlaylist.getImageUrl()).setCategory(sparsePlaylist.getCategory()).addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // Checked after building, so a cancel that arrived during build discards
                // fullPlaylist.
                if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (fullPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (fullPlaylist != null) {
                        // Broadcast message
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The full playlist replaces the sparse one only after expansion succeeds.
                        setCurrentPlaylist(fullPlaylist);
                        i.putExtra(EXTRA_PLAYLIST_ID, fullPlaylist.getId());
                        sendBroadcast(i);
                    }
                    // Saving runs after the EXPANDED broadcast and moves status on to SAVED or
                    // ERROR_SAVING.
                    if (saveRequested) {
                        savePlaylist(fullPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Writes whatever playlist is current; with none, savePlaylist reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = getCurrentPlaylist();
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // nothing to do here
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so CANCEL takes effect
     * while an earlier intent is still being handled. The CANCEL intent is still passed on and
     * queued, and onHandleIntent then ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelRequested = true;
                // A save in progress is left to finish.
                if (playlistStorage != null && status != PlaylistStatus.SAVING) {
                    playlistStorage.state = TaskState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // Asks the system to stop the service; onDestroy then cancels whichever tasks are
                // still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
