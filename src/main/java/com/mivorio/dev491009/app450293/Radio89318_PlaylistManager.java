/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast with CATEGORY_DEFAULT. Every step records a
 * PlaylistStatus in the volatile field and also in SharedPreferences, so other components can poll
 * it through the static readStatus helpers. The playlist produced by a load or an expand is kept
 * in a static field; later expand and save requests act on whatever that field holds, so a load
 * must succeed before they have anything to work on. A cancel request is handled in onStartCommand
 * on the main thread, so it can reach the storage and builder tasks while the worker is still busy
 * with them.
 */
package com.mivorio.dev491009.app450293;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio89318_PlaylistManager extends IntentService {
    /**
     * Matched against the incoming intent's action in onHandleIntent; ACTION_CANCEL is also
     * checked earlier, in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.action.CANCEL";

    /**
     * Outgoing broadcast actions; each handled request ends with one of these, and a failing save
     * inside an expand can send a second one.
     */
    public static final String BROADCAST_ERROR = "com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Extra keys shared by incoming requests (filename, max age, resource ids, save flag) and
     * outgoing broadcasts (status, filename, playlist id).
     */
    public static final String EXTRA_STATUS = "com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Preferences file that setStatus writes the status name into under SHARED_PREFS_STATUS_KEY
     * and readStatus reads back.
     */
    public static final String SHARED_PREFS_NAME = "com.mivorio.dev491009.app450293.Radio89318.PlaylistManager";
    public static final String SHARED_PREFS_STATUS_KEY = "STATUS";

    /**
     * Used when a load intent has no max-age extra: one day, 86,400,000 ms.
     */
    private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;

    /**
     * The worker thread assigns these, while onStartCommand and onDestroy read and cancel them on
     * the main thread, hence volatile.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistBuilder expander;
    private volatile boolean cancelled;
    /**
     * Last status set by the worker; onStartCommand and onDestroy check it for SAVING so they do
     * not cancel a write in progress.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Shared by the whole process; written after a successful load or expand, read by expand and
     * save.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when the load was neither cancelled nor failed and the file
     * is young enough; otherwise returns null. In that case status is STALE, NOT_FOUND or
     * ERROR_LOADING, or stays LOADING if storage reported cancellation or failure without
     * throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist rtnval = null;
        try {
            // Stored in the field before loading so a cancel arriving on the main thread can mark
            // this task CANCELLED mid-load.
            storage = new PlaylistStorage();
            if (storage != null) {
                // Taken before the load so the time spent reading does not count toward the file's
                // age.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    long age = now - storage.timestamp;
                    // A maxAge of zero or less turns the age check off. Example: maxAge 86,400,000
                    // and a timestamp 90,000,000 ms before now give age 90,000,000 > maxAge, so
                    // STALE and null. A timestamp in the future gives a negative age and is also
                    // treated as stale.
                    if (maxAge <= 0 || (0 <= age && age <= maxAge)) {
                        rtnval = storage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else
                        setStatus(PlaylistStatus.STALE);
                }
            }
        }
        catch (FileNotFoundException ex) {
            // This catch must come before the IOException one, since FileNotFoundException is its
            // subclass and would otherwise never be reached.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return rtnval;
    }

    /**
     * The name passed to IntentService names its worker thread.
     */
    public Radio89318_PlaylistManager() {
        super("Radio89318_PlaylistManager");
    }

    /**
     * On success sets SAVED and broadcasts the filename. A null playlist, a null or empty
     * filename, or an IOException all fall through to ERROR_SAVING and an error broadcast carrying
     * the filename, which may be null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        try {
            if (playlist != null && filename != null && !"".equals(filename)) {
                // SAVING is set before the write so onStartCommand and onDestroy leave this
                // storage task alone until it finishes.
                setStatus(PlaylistStatus.SAVING);
                storage = new PlaylistStorage(playlist);
                if (storage == null) return;
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // broadcast saved message
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcast);
                // Skips the error reporting below.
                return;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Mode 0 is MODE_PRIVATE. commit writes synchronously on the worker thread, so a readStatus
     * call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        final SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME, 0);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(SHARED_PREFS_STATUS_KEY, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; valueOf throws IllegalArgumentException
     * if the stored text is not a PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
        final SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_NAME, 0);
        if (settings != null && settings.contains(SHARED_PREFS_STATUS_KEY))
            retVal = PlaylistStatus.valueOf(settings.getString(SHARED_PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        return retVal;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Each of these predicates reads the persisted status, not the instance field, so they need no
     * reference to a running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Always carries the current status name so receivers can tell which failure occurred;
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadcast);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A load in progress is marked cancelled, but never while status is SAVING, so a write is
        // allowed to finish.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning()))
            storage.state = TaskState.CANCELLED;
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted before the filename check, so a missing filename moves straight from
                // LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // Any cancel signal (the flag, the storage task or a builder left from an
                    // earlier expand) reports CANCELLED_LOADING instead of a result, even if the
                    // file was read.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // A non-null result means the status is FRESH; it is published to the
                        // static field before the broadcast, so receivers calling
                        // getCurrentPlaylist get it.
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(playlist);
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            // The attached status tells the receiver why nothing was loaded:
                            // STALE, NOT_FOUND, ERROR_LOADING, or LOADING when storage stopped
                            // without throwing.
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expanding needs a playlist already published by a load or an earlier expand.
                setStatus(PlaylistStatus.EXPANDING);
                playlist = getCurrentPlaylist();
                if (playlist != null) {
                    // Kept because the playlist variable may be set to null below, and the error
                    // broadcasts still need the id.
                    final String oldPlaylistId = playlist.getId();
                    // Missing resource ids default to 0, which is not a valid resource, so
                    // getStringArray would throw Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename turns saving off; a null filename with the flag set
                    // still gives true, and savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveChanges = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel seen before building reports CANCELLED_EXPANDING at once. If no
                    // builder from an earlier expand exists, the checks below then also set
                    // ERROR_EXPANDING and send a second error broadcast.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field so a cancel on the main thread can stop this
                            // builder while tracks are being added.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Only id, name, description, category, author and image URL are
                                // carried over from the current playlist; the tracks come from the
                                // four resource arrays.
                                playlist = expander
                                        .setDescription(playlist.getDescription())
                                        .setCategory(playlist.getCategory())
                                        .setAuthor(playlist.getAuthor())
                                        .setImageUrl(playlist.getImageUrl())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            } else
                                playlist = null;
                        } else
                            playlist = null;
                    }
                    // Checked first so a cancel during the build wins over a built result.
                    if (((expander != null && expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    } else if (playlist != null) {
                        // Set before publishing; the optional save afterwards replaces it with
                        // SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        if(saveChanges)
                            savePlaylist(playlist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    }
                } else {
                    // No current playlist, so there is no id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set here as well as in savePlaylist, so a null current playlist goes from SAVING
                // to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while the
        // worker is still busy with an earlier request.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            // A storage task is left alone while saving, so a cancel cannot cut a write short.
            if (storage != null && status != PlaylistStatus.SAVING) storage.state = TaskState.CANCELLED;
            if (expander != null) expander.cancel();
            // Stopping the service leads to onDestroy, which cancels any running storage or
            // builder task that is still pending or running.
            stopSelf();
        }
        // The cancel intent is still queued like any other; its branch in onHandleIntent does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
