/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: it loads a
 * cached playlist from a file, expands the shared current playlist with tracks from string-array
 * resources, and saves a playlist to a file. Each outcome goes out as a broadcast whose action is
 * one of the BROADCAST_ constants. Each step is recorded through setStatus, both in a field and in
 * private SharedPreferences, so other components can poll readStatus and its helpers. The current
 * playlist lives in a static field shared by every instance and caller. CANCEL is acted on in
 * onStartCommand on the main thread, so it can flag work that is already running, and onDestroy
 * does the same for pending or running work.
 */
package com.mivorio.dev491009.app450293;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio89320_PlaylistManager extends IntentService {
    /**
     * Preferences file and key under which setStatus stores the status name; readStatus reads the
     * same pair, so the two must stay in step.
     */
    private static final String PREFERENCES_NAME = "com.mivorio.dev491009.app450293.Radio89320.PlaylistManager";
    private static final String STATUS = "STATUS";

    private static final String ACTION_CANCEL = "com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.action.SAVE";

    private static final String EXTRA_FILENAME = "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Package-visible so receivers can read the playlist id from the EXPANDED and ERROR
     * broadcasts.
     */
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Carries the status name on NOT_LOADED and ERROR broadcasts.
     */
    static final String EXTRA_STATUS = "com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_ERROR = "com.mivorio.dev491009.app450293.Radio89320.PlaylistManager.broadcast.ERROR";

    /**
     * Static, so it outlives any service instance. LOAD and EXPAND replace it on success, and SAVE
     * writes whatever it holds when that intent is handled.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return (currentPlaylist);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Volatile because onHandleIntent sets these on the worker thread while onStartCommand and
     * onDestroy read and cancel them on the main thread.
     */
    private volatile PlaylistStorage playlistStore;
    private volatile PlaylistBuilder expander;
    /**
     * Mirrors the last value written to preferences; onStartCommand and onDestroy test it for
     * SAVING so that a save in progress is not cancelled.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL and never cleared, so it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;

    public Radio89320_PlaylistManager() {
        // The name is given to the worker thread that IntentService creates.
        super("Radio89320_PlaylistManager");
    }

    /**
     * Returns UNKNOWN when the key has never been written. Otherwise the stored text is turned
     * back with valueOf, so it has to be an enum name such as setStatus writes, or valueOf throws
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS)){
                result = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * These helpers read the persisted status rather than the field, so any context can call them
     * without a reference to the running service.
     */
    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Uses commit, which writes synchronously, so the new status is already readable through
     * readStatus when the broadcast that follows is sent.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS, status.name());
                editor.commit();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Only EXPAND can set this; it stays false for every other action.
            boolean saveAfterExpanding = false;
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Load a cached playlist; expects a filename
                setStatus(PlaylistStatus.LOADING);
                Playlist loadedPlaylist = null;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. A value of
                // 0 or less turns the age check off in loadPlaylist.
                long maxAgeInMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
                // A missing or empty filename skips loading and is reported as ERROR_LOADING.
                if ( (filename != null) && (!"".equals(filename)) ) {
                    loadedPlaylist = loadPlaylist(filename, maxAgeInMilliseconds);
                    // Checked after loading because CANCEL can arrive while loadPlaylist runs. The
                    // flag, a cancelled store or a cancelled builder each cause the result to be
                    // discarded, even if loading succeeded.
                    if (cancelled || ((playlistStore != null) && playlistStore.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = loadedPlaylist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // A null result without cancellation means the file was stale, missing or
                        // unreadable, or its store reported failure. The status says which: for
                        // example STALE or NOT_FOUND, or still LOADING when the store failed
                        // without throwing.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expand the current playlist with the track arrays from the resources
                setStatus(PlaylistStatus.EXPANDING);
                Playlist resultingPlaylist = null;
                // This local hides the static field of the same name, which is why the success
                // branch below assigns through the class name.
                Playlist currentPlaylist = getCurrentPlaylist();
                String playlistId = null;
                if (currentPlaylist != null) {
                    playlistId = currentPlaylist.getId();
                    // Each id defaults to 0 when the extra is absent. 0 is not a valid resource
                    // id, so getStringArray would throw Resources.NotFoundException, and callers
                    // must supply all four.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String saveAs = intent.getStringExtra(EXTRA_FILENAME);
                    // A null saveAs also passes this test, since "".equals(null) is false;
                    // savePlaylist then rejects the null name and reports ERROR_SAVING.
                    if (!"".equals(saveAs)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder starts from the current playlist's id and name, copies
                            // description, link, image and category, then appends the four arrays
                            // as tracks. It is kept in a field so CANCEL can reach it while build
                            // runs.
                            expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                resultingPlaylist = expander
                                        .setDescription(currentPlaylist.getDescription())
                                        .setLink(currentPlaylist.getLink())
                                        .setImageUrl(currentPlaylist.getImageUrl())
                                        .setCategory(currentPlaylist.getCategory())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Checked after the build because CANCEL may stop the builder partway; a
                    // cancelled builder wins over any result it returned.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (resultingPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (resultingPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before broadcasting, so receivers that call
                            // getCurrentPlaylist see the expanded playlist.
                            Radio89320_PlaylistManager.currentPlaylist = resultingPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, resultingPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Saving runs after the EXPANDED broadcast and moves the status on to
                        // SAVING, then SAVED or ERROR_SAVING, each with its own broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(resultingPlaylist, saveAs);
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
                // Save the playlist currently held by this manager
                setStatus(PlaylistStatus.SAVING);
                // Uses the static playlist as it stands when this intent reaches the worker, so a
                // LOAD or EXPAND queued earlier decides what is written. A null playlist ends in
                // ERROR_SAVING.
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        // Runs on the main thread as soon as the intent is delivered, ahead of the queue. This is
        // how a CANCEL reaches work already in progress on the worker thread.
        if (intent != null) {
            action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Cancel any running load or expansion and stop the service
                cancelled = true;
                // A save in progress is left alone; only a load store is marked cancelled, by
                // writing its state directly.
                if (playlistStore != null && status != PlaylistStatus.SAVING) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stops the service; IntentService quits its worker looper on destroy, so intents
                // still queued are not handled.
                stopSelf();
            }
        }
        // The CANCEL intent is still handed to the queue, where onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // On destroy, a pending or running load is cancelled but a save never is, for the same
        // reason as in onStartCommand.
        if (status != PlaylistStatus.SAVING) {
            if ((playlistStore != null) && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
        Playlist result = null;
        playlistStore = new PlaylistStorage();
        if (playlistStore != null) {
            try {
                // Taken before the read, so the age is measured from when loading began.
                long timeParsitionStarted = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancelled or failed load leaves the status at LOADING and returns null.
                if (!playlistStore.isCancelled() && (!playlistStore.hasFailed())) {
                    // Age is the start time minus the timestamp the store read. With the default
                    // maximum of 86,400,000 ms and a file written 25 hours earlier, the age is
                    // 90,000,000 ms, which is over the limit, so the status becomes STALE and null
                    // is returned. A timestamp in the future gives a negative age and is also
                    // STALE.
                    long timeDelta = timeParsitionStarted - playlistStore.timestamp;
                    if ( (maxAgeInMilliseconds > 0) && ((timeDelta < 0) || (timeDelta > maxAgeInMilliseconds)) ) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before IOException because it is a subclass of
                // it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if ( (playlist != null) && (filename != null) && (!"".equals(filename)) ) {
            // SAVING is set before the store is created, so a CANCEL or onDestroy arriving during
            // the write sees it and leaves the store alone.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStorage(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
                // Success returns here. A null playlist, a null or empty name, or an IOException
                // all fall through to the ERROR_SAVING report below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Attaches whatever status the field holds, so callers set it first; the filename and the id
     * are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }
}
