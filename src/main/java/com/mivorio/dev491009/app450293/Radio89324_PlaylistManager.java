/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, choosing the job by intent action. A load reads a cached playlist through
 * PlaylistStorage and accepts it only if it is young enough. An expand copies the static current
 * playlist into a PlaylistBuilder and adds tracks from string-array resources. A save writes the
 * current playlist back through PlaylistStorage. Successful loads and expands replace the static
 * current playlist, each outcome is broadcast, and the phase is mirrored to SharedPreferences for
 * the static helpers; a CANCEL intent acts on the main thread by setting volatile fields the
 * worker checks.
 */
package com.mivorio.dev491009.app450293;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio89324_PlaylistManager extends IntentService {

    public Radio89324_PlaylistManager() {
        super("Radio89324_PlaylistManager");
    }

    /**
     * Last phase set through setStatus. It is volatile because onDestroy and onStartCommand read
     * it on the main thread for their SAVING guards.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStorage playlistCache;
    /**
     * Kept in a field so that onStartCommand and onDestroy can cancel the builder while the worker
     * is inside build.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set by a CANCEL intent and never cleared in this class, so it stays true for the rest of
     * this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Static, so the playlist outlives the service instance, which an IntentService stops once its
     * queue is empty. EXPAND and SAVE read it; LOAD and EXPAND replace it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the cached playlist only if it loaded without cancellation or failure and is fresh
     * enough; otherwise returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long staleTimeMillis) {
        Playlist pl = null;
        playlistCache = new PlaylistStorage();
        if (playlistCache != null) {
            try {
                // The clock is read before the load, so time spent loading does not count toward
                // the cache's age.
                long now = System.currentTimeMillis();
                playlistCache.load(this, filename);
                // On cancel or failure nothing is set here, so status keeps the caller's value
                // (LOADING for the LOAD action) and null is returned.
                if (playlistCache.isCancelled() || playlistCache.hasFailed()) {
                } else {
                    long elapsed = now - playlistCache.timestamp;
                    // A staleTimeMillis of zero or less accepts any age, and a negative elapsed (a
                    // timestamp after now) counts as stale. With the default 86400000, a cache
                    // 90000000 ms old gives 90000000 > 86400000, so the result is STALE and null;
                    // a cache 3600000 ms old is converted and marked FRESH.
                    if (staleTimeMillis <= 0 || (elapsed >= 0 && elapsed <= staleTimeMillis)) {
                        pl = playlistCache.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so catching it first lets a
                // missing cache report NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * Reads the phase that setStatus wrote to the same preferences file, so callers without a
     * service instance can see it. Returns UNKNOWN when nothing is stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        SharedPreferences p = context.getSharedPreferences("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager", MODE_PRIVATE);
        if (p != null && p.contains("STATUS")) {
            // setStatus only ever stores enum names, so valueOf maps the string back to the
            // constant that was written.
            s = PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return s;
    }

    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    /**
     * Writes pl to filename and broadcasts PLAYLIST_SAVED. If pl is null, filename is null or
     * empty, or the write throws IOException, it sets ERROR_SAVING and broadcasts ERROR instead.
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
                    done.setAction("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * Updates the field first, then persists the name under STATUS in the file that readStatus
     * reads.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences p = this.getSharedPreferences("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager", MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor e = p.edit();
            if (e != null) {
                e.putString("STATUS", newStatus.name());
                // commit writes synchronously, so a readStatus call made after setStatus returns
                // sees the new value.
                e.commit();
            }
        }
    }

    /**
     * The STATUS extra carries the current phase name, so receivers learn which step failed;
     * filename and id are added only when they are non-null.
     */
    private void broadcastError(String filename, String id) {
        Intent error = new Intent();
        error.setAction("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.broadcast.ERROR");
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
        // A running save is never marked cancelled here. Only pending or running loads are
        // stopped, along with a busy builder.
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
     * Runs on the worker thread, one queued intent at a time. An action matching none of the four
     * constants is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.action.LOAD".equals(action)) {

                // Set status
                setStatus(PlaylistStatus.LOADING);

                // Get extras
                final String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86400000 ms, which is 24 hours. Passing zero or less
                // accepts a cache of any age.
                final long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // Null filename fails
                if (filename != null && !"".equals(filename)) {

                    // Load the playlist
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Checked after loading because a CANCEL may arrive on the main thread while
                    // load runs; cancellation wins even when a playlist came back.
                    if (cancelled || (playlistCache != null && playlistCache.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {

                            // Broadcast playlist loaded intent
                            final Intent done = new Intent();
                            done.setAction("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            done.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before sending, so receivers that
                            // call getCurrentPlaylist get the new one.
                            currentPlaylist = playlist;
                            done.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(done);
                        }
                    } else {

                        // Broadcast playlist not loaded intent
                        final Intent error = new Intent();
                        error.setAction("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        error.addCategory(Intent.CATEGORY_DEFAULT);
                        // status here holds the reason loadPlaylist left: STALE, NOT_FOUND,
                        // ERROR_LOADING, or still LOADING when the storage task reported failure.
                        error.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS", status.name());
                        error.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(error);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                // Works from the playlist left by an earlier LOAD or by setCurrentPlaylist. With
                // none, the result is ERROR_EXPANDING and an ERROR broadcast with no id.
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
                    // Only an empty filename clears the flag here. A null filename keeps the flag
                    // from the intent, and savePlaylist then rejects the filename with
                    // ERROR_SAVING.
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
                            // The builder keeps the original id and name, and the chained setters
                            // copy the remaining original fields before the resource tracks are
                            // added.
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
                    // If onStartCommand or onDestroy cancelled the builder during build, that
                    // takes precedence over any result it returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, remoteId);
                    } else if (expanded != null) {

                        // Playlist successfully expanded
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expanded != null) {

                            // Broadcast PlaylistExpanded event
                            Intent done = new Intent();
                            done.setAction("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            done.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expanded;
                            done.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            sendBroadcast(done);
                        }

                        // Runs after the PLAYLIST_EXPANDED broadcast, so status moves from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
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
            } else if ("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.action.SAVE".equals(action)) {
                // Set before the call so the cancel guards treat the job as a save at once. This
                // still holds if savePlaylist then fails validation.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.action.CANCEL".equals(action)) {

                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL acts at once rather than
     * waiting behind the job in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                // Marked cancelled only outside a save. The worker sees the mark through
                // isCancelled after load returns.
                if (playlistCache != null && status != PlaylistStatus.SAVING) {
                    playlistCache.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The CANCEL intent is still passed to super below and queued; onHandleIntent then
                // does nothing with it.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
