/*
 * Runs playlist loading, expansion and saving as queued background jobs, one intent at a time, and
 * reports each outcome by broadcast. A LOAD reads a stored playlist, rejects it when it is older
 * than a maximum age, and publishes it through the static current playlist. An EXPAND rebuilds
 * that current playlist with extra tracks taken from string-array resources and can chain into a
 * save. A SAVE writes the current playlist to a file. Each stage change is written both to a field
 * and to private shared preferences, so other components can poll progress through the static
 * status helpers, while a CANCEL intent takes effect as soon as it is delivered rather than after
 * queued work.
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

public class Radio89326_PlaylistManager extends IntentService {

    /**
     * Shared by every caller in the process: LOAD and a successful EXPAND replace it, EXPAND and
     * SAVE read it, and setCurrentPlaylist lets other code seed it first.
     */
    private static Playlist currentPlaylist = null;

    static Playlist getCurrentPlaylist() {
        return (currentPlaylist);
    }

    /**
     * Volatile because these are written on the worker thread that runs onHandleIntent and read on
     * the main thread by onStartCommand and onDestroy to cancel work in flight; each load or save
     * replaces the store and each expansion replaces the builder.
     */
    private volatile PlaylistStorage playlistStore = null;
    private volatile PlaylistBuilder expander = null;

    /**
     * Set only by a CANCEL intent and never cleared, so intents still queued on this instance see
     * it.
     */
    private volatile boolean cancelled = false;
    /**
     * Latest stage, mirrored into preferences by setStatus; broadcastError copies its name into
     * error broadcasts, and onDestroy and onStartCommand read it to spare a save in progress.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The name given to IntentService labels its worker thread.
     */
    public Radio89326_PlaylistManager() {
        super("Radio89326_PlaylistManager");
    }

    /**
     * Turns the file into a Playlist only when the store neither failed nor was cancelled and its
     * timestamp is within the age limit; otherwise it returns null and leaves the reason in status
     * (STALE, NOT_FOUND or ERROR_LOADING), or the caller's LOADING when the store fails or is
     * cancelled without throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs){
        Playlist playlist = null;
        playlistStore = new PlaylistStorage();
        if(playlistStore != null){
            try {
                // Taken before loading, so time spent reading does not count towards the age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if(!playlistStore.isCancelled() && !playlistStore.hasFailed()){
                    long age = now - playlistStore.timestamp;
                    // A limit of 0 or less turns the check off. With the default of one day
                    // (86,400,000 ms), a store stamped 25 hours ago gives an age of 90,000,000 and
                    // is STALE. A timestamp later than now gives a negative age and is also STALE.
                    if((maxAgeMilliSecs > 0) &&
                            ((age < 0) || (age > maxAgeMilliSecs))) {
                        // Loaded but too old
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e){
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return(playlist);
    }

    /**
     * Lets any component read the last stage recorded, through the same preferences file and key
     * that setStatus writes; it returns UNKNOWN before any write. The stored text goes back
     * through PlaylistStatus.valueOf, so it has to be a constant's name.
     */
    static PlaylistStatus readStatus(ContextWrapper context){
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
        // This file name differs from the one the Radio89327 class uses, so the two services keep
        // separate status.
        SharedPreferences prefs = context.getSharedPreferences(
                "com.mivorio.dev491009.app450293.Radio89326.PlaylistManager", MODE_PRIVATE);
        if(prefs != null){
            if(prefs.contains("STATUS")){
                String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                readStatus = PlaylistStatus.valueOf(statusName);
            }
        }
        return(readStatus);
    }

    /**
     * Whatever is set here is what the next EXPAND or SAVE reads, unless a LOAD or EXPAND replaces
     * it first.
     */
    static void setCurrentPlaylist(Playlist playlist){
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, fails before any store is made. Otherwise the
     * outcome is SAVED plus a PLAYLIST_SAVED broadcast naming the file, or ERROR_SAVING plus an
     * error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename){
        if((playlist == null) || (filename == null) || ("".equals(filename))){
            // Invalid parameters
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Set again because the EXPAND path calls this method directly. While this status
            // holds, onStartCommand and onDestroy leave the store alone, so the write is not cut
            // short.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStorage(playlist);
            if(playlistStore != null){
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Keeps the field and the preferences copy in step. commit writes synchronously, so the new
     * value is stored before any broadcast that follows is sent.
     */
    private void setStatus(PlaylistStatus status){
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev491009.app450293.Radio89326.PlaylistManager", MODE_PRIVATE);
        if(prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null){
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Takes the status name from the field, so callers set the failing status first. Filename and
     * playlist id are added only when non-null, so receivers must allow either to be absent.
     */
    private void broadcastError(String filename, String playlistId){
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS", status.name());
        if(filename != null){
            broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);
        }
        if(playlistId != null){
            broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(ContextWrapper context){
        return(readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * These helpers read the persisted value rather than the field, so they work from any context
     * with no service instance running. They report whatever stage was last recorded, even one
     * from an earlier run.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context){
        PlaylistStatus cachedStatus = readStatus(context);
        return((cachedStatus == PlaylistStatus.LOADING) || (cachedStatus == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context){
        PlaylistStatus cachedStatus = readStatus(context);
        return((cachedStatus == PlaylistStatus.SAVING) || (cachedStatus == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * When the service stops, after the queue empties or after a CANCEL, pending or running work
     * is cancelled. The store is spared while status is SAVING so a file being written is not
     * interrupted; the builder has no such exception.
     */
    @Override
    public void onDestroy(){
        if(status != PlaylistStatus.SAVING){
            if((playlistStore != null) && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        if((expander != null) && (expander.isPending() || expander.isRunning())){
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time in arrival order, and
     * dispatches on the action string; a null intent or an unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null){
            final String action = intent.getAction();
            // ========== LOAD ==========
            if ("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME");
                // A missing extra falls back to one day; a value of 0 or less accepts a playlist
                // of any age.
                long maxAgeMilliSecs = intent.getLongExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        DateUtils.DAY_IN_MILLIS);

                if((filename == null) || ("".equals(filename))){
                    // Invalid parameters
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // The load counts as cancelled if the flag was raised or either task reports
                    // cancellation, even when a playlist was read. The builder may remain from an
                    // earlier EXPAND on this instance.
                    if(cancelled ||
                            ((playlistStore != null) && playlistStore.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())){
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if(playlist != null) {
                        if(playlist != null){
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the broadcast is sent, so receivers can fetch it
                            // with getCurrentPlaylist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // The STATUS extra carries the reason loadPlaylist left, such as STALE or
                        // NOT_FOUND.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            // ========== EXPAND ==========
            } else if ("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.action.EXPAND".equals(action)) {
                // Keeps the current playlist's id, name, description, link, image and tracks,
                // appends tracks from four string-array resources, and publishes the result as the
                // new current playlist.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                String playlistId = null;
                Playlist currentPlaylist = getCurrentPlaylist();
                if(currentPlaylist != null){
                    playlistId = currentPlaylist.getId();
                    // The four ids each name a string array, and addTracks receives the arrays
                    // together in the order files, titles, descriptions, types.
                    int filesResourceId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResourceId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    boolean saveAfterExpansion = false;
                    String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME");
                    // An empty filename turns the save flag off. A missing filename still reads
                    // the flag, and savePlaylist then fails with ERROR_SAVING for the null name.
                    if(!"".equals(filename)) {
                        saveAfterExpansion = intent.getBooleanExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // A CANCEL delivered before this point skips the build.
                    if(cancelled){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    } else if(currentPlaylist != null){
                        Resources resources = getResources();
                        if(resources != null){
                            expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
                            if(expander != null){
                                String[] files = resources.getStringArray(filesResourceId);
                                String[] titles = resources.getStringArray(titlesResourceId);
                                String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                String[] trackTypes = resources.getStringArray(trackTypesResourceId);

                                // Seeding the builder with the existing fields and tracks makes
                                // the result the old playlist plus the resource tracks, not a
                                // replacement.
                                playlist = expander
                                        .setDescription(currentPlaylist.getDescription())
                                        .setLink(currentPlaylist.getLink())
                                        .setImageUrl(currentPlaylist.getImageUrl())
                                        .setTracks(currentPlaylist.getTracks())
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation through onStartCommand overrides a built result. The playlist
                    // id is reported so receivers know which expansion stopped.
                    if((expander != null) && expander.isCancelled()){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if(playlist != null){
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Named through the class because the local variable currentPlaylist
                            // hides the static field here.
                            Radio89326_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so listeners see that
                        // broadcast first and then PLAYLIST_SAVED or an error, and the stored
                        // status ends as SAVED or ERROR_SAVING.
                        if(saveAfterExpansion){
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist, the error broadcast carries neither a filename nor
                    // an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            // ========== SAVE ==========
            } else if ("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.action.SAVE".equals(action)) {
                // A null current playlist or a missing filename ends in ERROR_SAVING inside
                // savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                Playlist savePlaylist = getCurrentPlaylist();
                String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME");
                savePlaylist(savePlaylist, filename);
            // ========== CANCEL ==========
            } else if ("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.action.CANCEL".equals(action)) {
                // This should always arrive in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent is delivered, before it is queued, which lets CANCEL
     * act while the worker is busy. The flag and task cancellation take effect at once; super
     * still queues the CANCEL intent, and onHandleIntent then ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if((intent != null) &&
                "com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.action.CANCEL".equals(intent.getAction())){
            // Set the cancelled flag to stop new stages of processing
            // from starting
            cancelled = true;
            // If anything is running, stop it now
            if(playlistStore != null && status != PlaylistStatus.SAVING){
                // The store is cancelled by setting its state directly, and a save in progress is
                // left to finish.
                playlistStore.state = TaskState.CANCELLED;
            }
            if(expander != null){
                expander.cancel();
            }
            // Stop the service
            stopSelf();
        }
        return(super.onStartCommand(intent, flags, startId));
    }
}
