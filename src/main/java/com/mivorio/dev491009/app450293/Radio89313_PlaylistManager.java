/*
 * Handles playlist load, expand and save requests in order on one background worker thread, and
 * handles cancel requests immediately on the main thread in onStartCommand. Loading accepts a
 * stored playlist only when it is within a maximum age. Expanding adds tracks from string-array
 * resources to the current playlist and may save the result, and saving writes the current
 * playlist to a file. Every step writes a PlaylistStatus to a volatile field and to private
 * SharedPreferences so the static query helpers work from any context, and each result is
 * announced by a broadcast with filename, playlist id or status extras. The current playlist is
 * held in a static field shared by all instances.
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

public class Radio89313_PlaylistManager extends IntentService
{
   
   /**
    * Status most recently set here. It is volatile since the worker thread writes it and the main
    * thread reads it in onStartCommand and onDestroy. Error and not-loaded broadcasts copy its
    * name, so it has to be updated first.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   /**
    * Raised only by CANCEL and never reset, so from then on every load or expand this instance
    * handles ends as cancelled.
    */
   private volatile boolean cancelled;
   /**
    * The most recent expand's builder. Holding it in a field lets the main thread cancel a build
    * that the worker is still running.
    */
   private volatile PlaylistBuilder expander;
   /**
    * The most recent load or save task. A save overwrites a load's task, and cancel requests skip
    * it while status is SAVING.
    */
   private volatile PlaylistStorage loader;
   /**
    * One value for the whole process, so a playlist loaded in one service run stays available to
    * later expand and save requests.
    */
   private static Playlist currentPlaylist;
   
   
   public Radio89313_PlaylistManager() 
   {
      super("Radio89313_PlaylistManager");
   }

   
   /**
    * Returns null until a load or expand succeeds or setCurrentPlaylist stores one.
    */
   static Playlist getCurrentPlaylist()
   {
      return currentPlaylist;
   }
   
   
   /**
    * Returns the playlist stored under filename if it is fresh enough, or null. When maxAge is
    * zero or negative, any age is accepted. With maxAge 86,400,000 ms, a file stamped 30 hours ago
    * has an age of 108,000,000, so status becomes STALE and null is returned. A future timestamp
    * gives a negative age, which is also STALE.
    */
   private Playlist loadPlaylist(String filename, long maxAge)
   {
      Playlist playlist = null;
      loader = new PlaylistStorage();
      if(loader != null)
      {
         try
         {
            // Taking the time before the read makes age count from the start of the request rather
            // than from after the read.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            // Neither cancellation nor failure sets a status here; the previous status stays and
            // null is returned.
            if(loader.isCancelled() || loader.hasFailed())
            {
            }
            else
            {
               long age = now - loader.timestamp;
               if(maxAge <= 0L || (age >= 0L && age <= maxAge))
               {
                  playlist = loader.toPlaylist(this);
                  setStatus(PlaylistStatus.FRESH);
               }
               else
               {
                  setStatus(PlaylistStatus.STALE);
               }
            }
         }
         catch(FileNotFoundException e)
         {
            // Reports a missing file apart from other read errors. This catch must precede the
            // IOException catch, since FileNotFoundException is a subclass.
            setStatus(PlaylistStatus.NOT_FOUND);
         }
         catch(IOException e)
         {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      return playlist;
   }
   
   
   /**
    * Lets any component poll the status last written by setStatus. It gives UNKNOWN when nothing
    * is stored. valueOf throws unless the stored string is a PlaylistStatus constant name, which
    * setStatus guarantees by writing name().
    */
   static PlaylistStatus getStatus(ContextWrapper cw)
   {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      SharedPreferences settings = cw.getSharedPreferences("com.mivorio.dev491009.app450293.Radio89313.PlaylistManager", Context.MODE_PRIVATE);
      if(settings != null)
      {
         if(settings.contains("STATUS"))
         {
             status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
         }
      }
      return status;
   }
   
   
   /**
    * Replaces the playlist seen by all instances; null clears it.
    */
   static void setCurrentPlaylist(Playlist playlist)
   {
      currentPlaylist = playlist;
   }
   
   
   /**
    * Writes the playlist under filename, then reports SAVED with a PLAYLIST_SAVED broadcast, or
    * ERROR_SAVING with an error broadcast. A null playlist or a null or empty filename goes
    * straight to the error path without writing. For example, a null playlist with filename "a"
    * gives ERROR_SAVING and an error broadcast that includes "a".
    */
   private void savePlaylist(Playlist currentPlaylist, String filename)
   {
      boolean savedOk = true;
      if(currentPlaylist != null && filename != null && !"".equals(filename))
      {
         // SAVING goes in first, so a cancel request or onDestroy during the write does not cancel
         // this task.
         setStatus(PlaylistStatus.SAVING); 
         // Replaces any load task in the field, so later cancel checks look at this save task.
         loader = new PlaylistStorage(currentPlaylist);
         if(loader != null)
         {
            try
            {
               loader.save(this, filename);
            }
            catch(IOException e)
            {
               savedOk = false;
               e.printStackTrace();
            }
         }
         else
         {
            return;
         }
      }
      else
      {
         savedOk = false;
      }
      // Broadcast messages to inform any currently running activities of status
      if(savedOk)
      {
         setStatus(PlaylistStatus.SAVED);
        
         // Save successful so we can broadcast an update to listening activities
         Intent intent = new Intent();
         intent.setAction("com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intent.addCategory(Intent.CATEGORY_DEFAULT);
         intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);
         sendBroadcast(intent);
      }
      else
      {
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
      }
   }
  
   
   /**
    * Sets the field and the preferences copy together. commit is synchronous, so getStatus
    * elsewhere reads the new value as soon as this returns.
    */
   private void setStatus(PlaylistStatus status)
   {
      this.status = status;
      // Store status in Shared Preferences so it can be read back via getStatus()
      SharedPreferences settings = getSharedPreferences("com.mivorio.dev491009.app450293.Radio89313.PlaylistManager", Context.MODE_PRIVATE);
      if(settings != null)
      {
         SharedPreferences.Editor editor = settings.edit();
         if(editor != null)
         {
            editor.putString("STATUS", status.name());
            editor.commit();
         }
      }
   }
   
   
   /**
    * Sends a single ERROR broadcast with the current status name, and adds filename and playlist
    * id extras only when they are non-null. Receivers use the STATUS extra to tell failures apart.
    */
   private void broadcastError(String filename, String playlistId)
   {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS", status.name());
      if(filename != null)
      {
         intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);
      }
      if(playlistId != null)
      {
         intent.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      }
      sendBroadcast(intent);
   }
   
   
   /**
    * These helpers check the persisted status, which holds the last value written even after the
    * service has stopped.
    */
   static boolean isExpanding(ContextWrapper cw)
   {
      return (getStatus(cw) == PlaylistStatus.EXPANDING);
   }
   

   static boolean isLoadingOrExpanding(ContextWrapper cw)
   {
      PlaylistStatus status = getStatus(cw);
      return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
   }

   
   static boolean isSavingOrExpanding(ContextWrapper cw)
   {
      PlaylistStatus status = getStatus(cw);
      return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
   }
   
   
   @Override
   public void onCreate()
   {
      super.onCreate();
   }
   
   
   /**
    * Runs on the main thread at shutdown. It cancels the storage task only when status is not
    * SAVING, the same rule as in onStartCommand, and cancels the builder only if it is pending or
    * running.
    */
   @Override
   public void onDestroy()
   {
      if(status != PlaylistStatus.SAVING)   // Note that we don't cancel any pending save operation
      {
         if(loader != null && (loader.isPending() || loader.isRunning()))
         {
            loader.state = TaskState.CANCELLED;
         }
      }
      if(expander != null && (expander.isPending() || expander.isRunning()))
      {
         expander.cancel();
      }
      super.onDestroy();
   }
   
    

   /**
    * Runs on the single worker thread, taking queued intents one by one and branching on the
    * action; unrecognised actions have no effect.
    */
   @Override
   protected void onHandleIntent(Intent intent) 
   {
      if (intent != null) 
      {
         final String action = intent.getAction();
         if ("com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.action.LOAD".equals(action)) 
         {
            setStatus(PlaylistStatus.LOADING);            
            String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME");
            // Without the extra the limit is 24 × 60 × 60 × 1000 = 86,400,000 ms. Zero or a
            // negative value turns the age check off in loadPlaylist.
            long maxAge = intent.getLongExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L);   // Default 24 hrs
            if(filename != null && !"".equals(filename))
            {
               // Attempt to load a recent version of the Playlist from internal storage
               Playlist playlist = loadPlaylist(filename, maxAge);
               // If the service flag, the storage task or a builder left from an earlier expand
               // shows cancellation, the result becomes CANCELLED_LOADING even when a playlist was
               // read.
               if(!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))
               {
                  // Broadcast messages to inform any currently running activities of status
                  if(playlist != null)
                  {
                     // Load succeeded so we can broadcast an update to listening activities
                     if(playlist != null)
                     {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist changes only on a successful load; stale or failed
                        // loads keep the earlier one.
                        setCurrentPlaylist(playlist);
                        broadcast.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                     }
                  }
                  else
                  {
                     // Load failed, so report it to listening activities
                     Intent broadcast = new Intent();
                     broadcast.setAction("com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                     broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                     // Carries whatever status loadPlaylist left, such as STALE or NOT_FOUND, so
                     // receivers see why nothing loaded. A storage failure that threw nothing
                     // leaves it at LOADING.
                     broadcast.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS", status.name());
                     broadcast.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME", filename);
                     sendBroadcast(broadcast);
                  }
               }
               else
               {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               }
            }
            else
            {
               // A null or empty filename fails here without any storage access.
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            }
         }
         else if("com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.action.EXPAND".equals(action)) 
         {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist expanded = null;
            Playlist currentPlaylist = getCurrentPlaylist();
            if(currentPlaylist != null)
            {
               String playlistId = currentPlaylist.getId();
               // Each missing id defaults to 0, which is not a valid resource id, so all four
               // extras must be given as string-array resources before getStringArray is called.
               int filesResId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILES_RES_ID", 0);
               int titlesResId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TITLES_RES_ID", 0);
               int descriptionsResId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
               int trackTypesResId = intent.getIntExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
               String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME");
               // Only an empty filename turns saving off here. With the flag set and no filename
               // extra this is still true, and savePlaylist then ends in ERROR_SAVING.
               boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
               // Expand the playlist by adding the track details from resources
               if(cancelled)
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, currentPlaylist.getId());
               }
               else if(currentPlaylist != null)
               {
                  Resources resources = getResources();
                  if(resources != null)
                  {
                     // Fresh builder seeded with the current id and name. It goes into the field
                     // so that a CANCEL on the main thread can stop it during the build.
                     expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
                     if(expander != null)
                     {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        // Copies over the current tracks, category, description and image URL,
                        // adds tracks from the four resource arrays, and builds the result.
                        expanded = expander.setTracks(currentPlaylist.getTracks())
                                           .setCategory(currentPlaylist.getCategory())
                                           .setDescription(currentPlaylist.getDescription())
                                           .setImageUrl(currentPlaylist.getImageUrl())
                                           .addTracks(files, titles, descriptions, trackTypes)
                                           .build();
                     }
                  }
               }
               // Checked after the build, so a cancel that lands mid-build discards whatever build
               // returned.
               if(expander != null && expander.isCancelled())
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlistId);
               }
               else if(expanded != null)
               {
                  setStatus(PlaylistStatus.EXPANDED);
                  // Update the current playlist so we can broadcast an update to listening activities
                  if(expanded != null)
                  {
                     Intent broadcast = new Intent();
                     broadcast.setAction("com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                     broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                     // Stored before broadcasting, so receivers that call getCurrentPlaylist get
                     // the expanded playlist.
                     setCurrentPlaylist(expanded);
                     broadcast.putExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                     sendBroadcast(broadcast);
                  }
                  if(saveAfterExpanding)
                  {
                     // Runs in the same worker call after the EXPANDED broadcast, moving status
                     // through SAVING to SAVED or ERROR_SAVING.
                     savePlaylist(expanded, filename);
                  }
               }
               else
               {
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, playlistId);
               }
            }
            else
            {
               // Expand needs a playlist already in the shared field, usually from an earlier
               // LOAD.
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
         }
         else if("com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.action.SAVE".equals(action)) 
         {
            // Setting SAVING here as well as inside savePlaylist means status reads SAVING from
            // the start of the request, even when bad inputs send savePlaylist straight to
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            Playlist currentPlaylist = getCurrentPlaylist();
            savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.FILENAME"));
         }
         else if("com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.action.CANCEL".equals(action)) 
         {
            // Do nothing as the canceling is processed in the onStartCommand() method below
         }
      }
   }

   
   /**
    * Called on the main thread for each incoming intent before it is queued, so CANCEL takes
    * effect without waiting for queued work. It sets the cancelled flag, cancels the storage task
    * unless a save is under way, cancels the builder and stops the service. super still queues the
    * intent, and onHandleIntent ignores it.
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      if (intent != null) 
      {
         String action = intent.getAction();
         if("com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.action.CANCEL".equals(action))
         {
            cancelled = true;
            if(loader != null && status != PlaylistStatus.SAVING)
            {
               loader.state = TaskState.CANCELLED;
            }
            if(expander != null)
            {
               expander.cancel();
            }
            // stopSelf() with no start id stops the service even with requests still queued, and
            // onDestroy then repeats the same cancellation rules.
            stopSelf();
         }
      }
      return super.onStartCommand(intent, flags, startId);
   }
   
}
