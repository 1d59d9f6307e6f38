/*
 * Processes load, expand and save requests in arrival order on the IntentService worker thread,
 * and answers each with a broadcast Intent. Loading reads a PlaylistStorage from a file and keeps
 * it only if its timestamp is within a maximum age. Expanding copies the current playlist into a
 * PlaylistBuilder, appends tracks from four string-array resources and can then save; saving
 * writes the current playlist through a PlaylistStorage. The result is held in a static field that
 * receivers fetch with getCurrentPlaylist, and every status change is persisted in private
 * SharedPreferences that the static helpers read. A CANCEL intent takes effect immediately in
 * onStartCommand on the main thread rather than through the queue.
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
 * An {@link IntentService} subclass for managing {@link Playlist}s in an Android application.
 * <p/>
 * Broadcasts the following types of intents:
 * <ul>
 * <li>{@code com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.PLAYLIST_LOADED}<br/>
 * When the service successfully loads a playlist.</li>
 * <li>{@code com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED}<br/>
 * When the service does not successfully load a playlist.</li>
 * <li>{@code com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.PLAYLIST_EXPANDED}<br/>
 * When the service successfully expands a playlist.</li>
 * <li>{@code com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.PLAYLIST_SAVED}<br/>
 * When the service successfully saves a playlist.</li>
 * <li>{@code com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.ERROR}<br/>
 * Whenever an error occurs while doing an asynchronous operation.</li>
 * </ul>
 * <p/>
 * Each of the broadcast Intents may contain additional information as Extras.
 *
 */
public class Radio89315_PlaylistManager extends IntentService {

    /**
     * Storage task of the load or save in progress. It is volatile because the main thread cancels
     * it in onStartCommand and onDestroy while the worker thread assigns it.
     */
    private volatile PlaylistStorage loader;
    /**
     * Builder from the latest expand. It is not cleared afterwards, so a later load by this
     * instance also checks whether it was cancelled.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Raised by a CANCEL intent and never reset. Any later load or expand in this instance is then
     * reported as cancelled; saves do not look at it.
     */
    private volatile boolean cancelled;
    /**
     * Latest status from setStatus. Broadcasts copy its name, and the value SAVING protects a
     * running save from cancellation.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so every instance shares it and it outlives the service object. Loads and expands
     * replace it; expands and saves read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Loaded and expanded broadcasts carry only a filename or an id, so receivers read the
     * playlist itself from here.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    private static final String PREFS_STATUS = "STATUS";
    /**
     * Preferences file name for the persisted status. It differs from the Radio89314 manager's
     * name, so the two classes never overwrite each other's status.
     */
    private static final String PREFS_PLAYLIST_RADIO_ID = "com.mivorio.dev491009.app450293.Radio89315.PlaylistManager";

    private static final String ACTION_LOAD =
            "com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
            "com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND =
            "com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.action.EXPAND";

    private static final String ACTION_CANCEL =
            "com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_ERROR =
            "com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.ERROR";

    /**
     * These extra keys have no per-radio segment, so they match the Radio89314 manager's keys
     * exactly.
     */
    private static final String EXTRA_PARAM_FILENAME =
            "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME";

    private static final String EXTRA_PARAM_FILES_RES_ID =
            "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_PARAM_TITLES_RES_ID =
            "com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_PARAM_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_PARAM_TRACK_TYPES_RES_ID =
            "com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_PARAM_PLAYLIST_ID =
            "com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID";

    private static final String EXTRA_PARAM_MAX_AGE_MILLISECS =
            "com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String EXTRA_PARAM_STATUS =
            "com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS";

    private static final String EXTRA_PARAM_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * IntentService uses this name for its worker thread.
     */
    public Radio89315_PlaylistManager() {
        super("Radio89315_PlaylistManager");
    }

    @Override
    public void onCreate() {

        // The super call is needed because IntentService.onCreate starts the worker thread that
        // delivers intents to onHandleIntent.
        super.onCreate();

    }

    @Override
    public void onDestroy() {

        // A save still in progress is allowed to finish. Any other pending or running storage task
        // has its state set to CANCELLED directly.
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isPending() || loader.isRunning())) {
            loader.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Handled on the main thread because queued intents reach onHandleIntent one at a time, so
        // a cancel waiting there would arrive only after the work ended.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            // A storage task is marked cancelled only when it is not saving, so a save in progress
            // still completes.
            if (status != PlaylistStatus.SAVING && loader != null) {
                loader.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf without a start id ends the service regardless of queued start requests,
            // and onDestroy then cancels whatever is still pending or running.
            stopSelf();
        }

        // The cancel intent still goes to IntentService, which queues it; onHandleIntent takes no
        // action for it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Runs on the worker thread. Each branch sets its status before doing any work, so the
        // static helpers see LOADING, EXPANDING or SAVING for the whole request.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                // 86400000 ms equals 24 × 60 × 60 × 1000, one day, which is the age limit when the
                // extra is missing.
                long maxagemillisecs = intent.getLongExtra(
                        EXTRA_PARAM_MAX_AGE_MILLISECS, 86400000L); // default is
                // 1 day

                // do the loading
                if (filename != null && !"".equals(filename)) {

                    // Returns null for a stale, missing, unreadable or interrupted file, and the
                    // reason stays in status.
                    Playlist loadedPl = loadPlaylist(filename, maxagemillisecs);

                    // Checked only after the load returns. A cancel takes priority even when a
                    // playlist was read, and that playlist is then not made current.
                    if (cancelled
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        // cancelled: report it as an error
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPl == null) {
                        // Receivers read the reason from the status extra: STALE, NOT_FOUND or
                        // ERROR_LOADING, or LOADING if the storage reported failure without an
                        // exception.
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_PARAM_STATUS, status.name());
                        broadcast.putExtra(EXTRA_PARAM_FILENAME, filename);
                        sendBroadcast(broadcast);
                    } else {
                        if (loadedPl != null) {
                            // broadcast the loaded playlist
                            Intent broadcast = new Intent();
                            broadcast
                                    .setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set before the broadcast goes out, so getCurrentPlaylist returns the
                            // new playlist to any receiver.
                            currentPlaylist = loadedPl;
                            broadcast.putExtra(EXTRA_PARAM_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    }
                } else {
                    // A null or empty filename becomes a load error without touching any file.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // expand the current playlist
                Playlist plToExpand = currentPlaylist;

                // With no current playlist the expand fails at once, and the error broadcast has
                // neither a filename nor an id.
                if (plToExpand != null) {
                    String playlistId = plToExpand.getId();

                    // A missing extra leaves its id at 0. Each of the four ids is expected to name
                    // a string-array resource read by getStringArray below.
                    int filesResId = intent.getIntExtra(EXTRA_PARAM_FILES_RES_ID,
                            0);
                    int titlesResId = intent.getIntExtra(
                            EXTRA_PARAM_TITLES_RES_ID, 0);
                    int descrsResId = intent.getIntExtra(
                            EXTRA_PARAM_DESCRIPTIONS_RES_ID, 0);
                    int trkTypesResId = intent.getIntExtra(
                            EXTRA_PARAM_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                    // A save follows only when the flag is set and the filename is not the empty
                    // string. A null filename still passes here, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean shldSaveAfterExpanding = (!"".equals(filename) && intent
                            .getBooleanExtra(EXTRA_PARAM_SAVE_AFTER_EXPANDING,
                                    false));

                    // do the expand

                    Playlist expandedPl = null;

                    // A cancel received before this request started ends the expand before any
                    // builder is created.
                    if (cancelled) {
                        // cancelled from outside
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (plToExpand != null) {

                        // android app resources
                        Resources res = getResources();
                        if (res != null) {
                            // The builder is seeded with the current playlist's id and name, takes
                            // over its tracks, description, category and link, and then adds the
                            // resource tracks.
                            expander = new PlaylistBuilder(
                                    plToExpand.getId(), plToExpand.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res
                                        .getStringArray(descrsResId);
                                String[] trkTypes = res.getStringArray(trkTypesResId);

                                // the builder expands the list of tracks
                                expandedPl = expander
                                        .setTracks(plToExpand.getTracks())
                                        .setDescription(plToExpand.getDescription())
                                        .setCategory(plToExpand.getCategory())
                                        .setLink(plToExpand.getLink())
                                        .addTracks(files, titles, descriptions, trkTypes)
                                        .build();
                            }
                        }
                    }

                    // stopped either by expanding, by something going wrong
                    // or by getting cancelled

                    if (expander != null && expander.isCancelled()) { // cancelled
                        // Cancellation of the builder by onStartCommand or onDestroy outranks any
                        // playlist that build returned.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPl != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // broadcast the expanded playlist
                        if (expandedPl != null) {
                            Intent broadcast = new Intent();
                            broadcast
                                    .setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // Becomes current before the broadcast, so receivers that call
                            // getCurrentPlaylist get the expanded playlist.
                            currentPlaylist = expandedPl;
                            broadcast.putExtra(EXTRA_PARAM_PLAYLIST_ID,
                                    expandedPl.getId());

                            sendBroadcast(broadcast);
                        }

                        // The save comes after the EXPANDED broadcast, so a single request can
                        // yield EXPANDED and then SAVED or ERROR.
                        if (shldSaveAfterExpanding) {
                            savePlaylist(expandedPl, filename);
                        }

                    } else {
                        // Reached when getResources returned null or build produced no playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the current playlist, whether it came from a load, an expand or
                // setCurrentPlaylist. If there is none, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is done in onStartCommand
            }
        }
    }

    /**
     * Load a playlist from file.
     *
     * @param filename          filename
     * @param maxStalenessMsecs acceptable staleness in msecs (use 0 for any age)
     * @return the loaded playlist, or null if it was not loaded
     */
    private Playlist loadPlaylist(String filename, long maxStalenessMsecs) {

        Playlist newPlaylist = null;

        // Assigning loader here makes this load cancellable from onStartCommand and onDestroy.
        loader = new PlaylistStorage();
        if (loader != null) {
            try {
                // Captured before the read so that the read's own duration is not counted as
                // staleness.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                boolean interrupted = loader.isCancelled();
                boolean errorloading = loader.hasFailed();

                // only if we weren't stopped by someone else
                if (!interrupted && !errorloading) {

                    // Example: with a limit of 86400000 and a timestamp 90000000 ms before now,
                    // staleness is 90000000, more than the limit, so status becomes STALE and null
                    // is returned. A timestamp in the future makes staleness negative, which is
                    // also treated as stale.
                    long staleness = now - loader.timestamp;
                    boolean tooStale = false;
                    // A limit of 0 or below disables the age check entirely.
                    if (maxStalenessMsecs > 0) {
                        tooStale = (staleness < 0 || staleness > maxStalenessMsecs);
                    }
                    if (tooStale) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only a fresh file is converted to a Playlist; a stale one is discarded
                        // after reading.
                        newPlaylist = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught ahead of the general IOException so that a missing file reports NOT_FOUND
                // instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return newPlaylist;
    }

    /**
     * Save a playlist to file.
     *
     * @param playlist
     * @param filename
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Status is SAVING before this task becomes loader, so neither cancellation path
            // interrupts the save.
            loader = new PlaylistStorage(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    // broadcast the saved playlist
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                    broadcast.putExtra(EXTRA_PARAM_FILENAME, filename);
                    sendBroadcast(broadcast);

                    // The early return bypasses the failure handling below, which every other path
                    // through this method reaches.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // only get here if there was a problem
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the field and persists the status name with commit, a synchronous write, so a getStatus
     * call from another component sees it once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {

        status = newStatus;

        SharedPreferences prefs = getSharedPreferences(PREFS_PLAYLIST_RADIO_ID,
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PREFS_STATUS, newStatus
                        .name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Uses the current status name, so callers must set the failure status before calling. The
     * filename and id extras are included only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_PARAM_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_PARAM_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PARAM_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast);
    }

    ///////////
    // Static helper methods

    static boolean isExpanding(ContextWrapper contextwrapper) {
        // Based on the persisted status, so it can be called from any component without a live
        // service instance.
        return Radio89315_PlaylistManager.getStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextwrapper) {
        PlaylistStatus status = Radio89315_PlaylistManager.getStatus(contextwrapper);
        // An expand is counted as loading too.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextwrapper) {
        PlaylistStatus status = Radio89315_PlaylistManager.getStatus(contextwrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Gives UNKNOWN until a status has been stored. A stored string that does not match a
     * PlaylistStatus name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextwrapper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // check prefs file
        SharedPreferences prefs = contextwrapper.getSharedPreferences(PREFS_PLAYLIST_RADIO_ID,
                MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {

            String lastStatusStr = prefs.getString(
                    PREFS_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(lastStatusStr);
        }
        return status;
    }


    /**
     * Lets other code choose the playlist that the next expand or save uses.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

}
