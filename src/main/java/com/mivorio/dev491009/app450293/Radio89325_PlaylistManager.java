/*
 * Serves playlist load, expand and save intents one at a time on the IntentService worker thread,
 * with the action selecting the job. Loading accepts a cached PlaylistStorage copy only within a
 * maximum age. Expanding rebuilds the static current playlist through PlaylistBuilder with extra
 * tracks from string-array resources. Saving writes the current playlist back to a file. Its
 * actions, broadcasts, preferences file and static playlist are all its own, so its state stays
 * apart from the Radio89324 service; only the extra keys share one prefix. CANCEL is handled on
 * the main thread through volatile fields that the worker checks.
 */
package com.mivorio.dev491009.app450293;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio89325_PlaylistManager extends IntentService {

    public Radio89325_PlaylistManager() {
        super("Radio89325_PlaylistManager");
    }

    /**
     * volatile because the main-thread handlers read it to decide whether a save is under way.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStorage playlistCache;
    /**
     * Held so that a cancel arriving on the main thread can reach a builder that is still working.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Never reset once a CANCEL sets it, so later LOAD and EXPAND intents on this instance report
     * cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it survives the service stopping when its queue empties, and other classes reach
     * it through the two accessors.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives back a playlist only for a successful, fresh-enough load. Any other outcome returns
     * null, with status naming why.
     */
    private Playlist loadPlaylist(String filename, long staleTimeMillis) {
        Playlist pl = null;
        playlistCache = new PlaylistStorage();
        if (playlistCache != null) {
            try {
                // Taken before loading, so the age is measured up to the start of the request.
                long now = System.currentTimeMillis();
                playlistCache.load(this, filename);
                // No status is set for cancel or failure, so the caller's LOADING stays in place.
                if (playlistCache.isCancelled() || playlistCache.hasFailed()) {
                } else {
                    long elapsed = now - playlistCache.timestamp;
                    // With max age 86400000, elapsed 100000000 is over the limit and marks STALE.
                    // Elapsed 5000 passes and marks FRESH. A future timestamp is always stale, and
                    // a limit of zero or less skips the age test.
                    if (staleTimeMillis <= 0 || (elapsed >= 0 && elapsed <= staleTimeMillis)) {
                        pl = playlistCache.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException, its superclass, so a missing file is reported
                // separately as NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * Gives callers outside the service the last phase written by setStatus, or UNKNOWN before any
     * write.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        SharedPreferences p = context.getSharedPreferences("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager", MODE_PRIVATE);
        if (p != null && p.contains("STATUS")) {
            // Only enum names are ever stored, so valueOf round-trips them.
            s = PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return s;
    }

    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename. Failing either, or an IOException, ends
     * in ERROR_SAVING plus an ERROR broadcast.
     */
    private void savePlaylist(Playlist pl, String filename) {
        boolean error = false;
        if (pl != null && (filename != null && !"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            playlistCache = new PlaylistStorage(pl);
            if (playlistCache != null) {
                try {
                    playlistCache.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast playlist saved intent
                    Intent done = new Intent();
                    done.setAction("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    done.addCategory(Intent.CATEGORY_DEFAULT);
                    done.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(done);

                } catch (IOException e) {
                    e.printStackTrace();
                    error = true;
                }
            }
        } else {
            error = true;
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field and the preferences entry are updated together, so in-process and static readers
     * agree.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences p = this.getSharedPreferences("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager", MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor e = p.edit();
            if (e != null) {
                e.putString("STATUS", newStatus.name());
                // commit, unlike apply, completes the write before returning.
                e.commit();
            }
        }
    }

    /**
     * Reports the phase that failed, and adds only the identifiers it was given.
     */
    private void broadcastError(String filename, String id) {
        Intent error = new Intent();
        error.setAction("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            error.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);
        }
        if (id != null) {
            error.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID", id);
        }
        sendBroadcast(error);
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus s = readStatus(ctx);
        return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus s = readStatus(ctx);
        return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Saves are left to finish. Other storage tasks and the builder are cancelled only if
        // still pending or running.
        if (status != PlaylistStatus.SAVING && playlistCache != null
                && (playlistCache.isPending() || playlistCache.isRunning())) {
            playlistCache.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Called on the worker thread in arrival order, after onStartCommand has queued the intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.action.LOAD".equals(action)) {

                // Set status
                setStatus(PlaylistStatus.LOADING);

                // Get extras
                final String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME");
                // 86400000 ms is 24 hours; a value of zero or less disables the age check.
                final long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // Null filename fails
                if (filename != null && !"".equals(filename)) {

                    // Load the playlist
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // The worker re-checks cancellation here because CANCEL may have landed
                    // mid-load; a loaded playlist is then discarded.
                    if (cancelled || (playlistCache != null && playlistCache.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {

                            // Broadcast playlist loaded intent
                            final Intent done = new Intent();
                            done.setAction("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            done.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before broadcasting so that listeners see the new playlist.
                            currentPlaylist = playlist;
                            done.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(done);
                        }
                    } else {

                        // Broadcast playlist not loaded intent
                        final Intent error = new Intent();
                        error.setAction("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        error.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist, or LOADING
                        // if the storage task failed without throwing.
                        error.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS", status.name());
                        error.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(error);
                    }
                } else {
                    // A null or empty filename ends here, without touching storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                // Requires a current playlist from an earlier LOAD or setCurrentPlaylist;
                // otherwise it reports ERROR_EXPANDING with no id.
                final Playlist original = currentPlaylist;

                if (original != null) {
                    String remoteId = original.getId();

                    // Grab extras
                    int fileResid = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titleResid = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descResid = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typeResid = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // Only the empty string clears the save flag. A null filename still reaches
                    // savePlaylist, which reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    Playlist expanded = null;

                    // Cancelled from the outside
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.getId());
                    } else {

                        // Build the expander
                        Resources r = this.getResources();
                        if (r != null) {
                            // Seeded with the original id and name; the rest of the original's
                            // fields are copied in by the chain below.
                            expander = new PlaylistBuilder(original.getId(), original.getName());
                            if (expander != null) {

                                // Expand the playlist
                                String[] files = r.getStringArray(fileResid);
                                String[] titles = r.getStringArray(titleResid);
                                String[] descs = r.getStringArray(descResid);
                                String[] types = r.getStringArray(typeResid);
                                expanded = expander
                                        .setDescription(original.getDescription())
                                        .setTracks(original.getTracks())
                                        .setCategory(original.getCategory())
                                        .setImageUrl(original.getImageUrl())
                                        .addTracks(files, titles, descs, types)
                                        .build();
                            }
                        }
                    }
                    // A cancel seen on the builder overrides whatever build produced.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, remoteId);
                    } else if (expanded != null) {

                        // Playlist successfully expanded
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expanded != null) {

                            // Broadcast PlaylistExpanded event
                            Intent done = new Intent();
                            done.setAction("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            done.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expanded;
                            done.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            sendBroadcast(done);
                        }

                        // Happens after the EXPANDED broadcast, so listeners are told about the
                        // expansion before the save outcome.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {

                        // Error expanding playlist
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, remoteId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.action.SAVE".equals(action)) {
                // Marking SAVING before validation keeps cancel and destroy from touching the
                // storage task.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.action.CANCEL".equals(action)) {

                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread ahead of the queue, which is what lets CANCEL interrupt a job
     * already in progress.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                // Skipped during a save. Otherwise the worker sees the mark through isCancelled
                // after load returns.
                if (playlistCache != null && status != PlaylistStatus.SAVING) {
                    playlistCache.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Requests the stop; the CANCEL intent is still queued by super and ignored by
                // onHandleIntent.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
