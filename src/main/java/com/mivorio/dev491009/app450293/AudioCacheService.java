/*
 * Android service that owns the in-memory audio cache map and exposes it as a PlaylistLoader,
 * forwarding each call to the map or returning a default when the map is gone. Heavy work goes to
 * other services through startService: AudioCacheSaver writes the map, AudioCacheLoader reads one,
 * and FileDownloader fetches files. Their results come back as broadcasts to three receivers
 * registered in onCreate. Those receivers update the package-private state here (cache,
 * loadedFileName, loadingFileName, savingFileName, pendingFileName) and re-broadcast the results
 * under AudioCache actions. Switching to another cache file is a two-step chain: requestCache
 * saves the loaded file and parks the new name, and the saver receiver loads it when the save
 * ends.
 */
package com.mivorio.dev491009.app450293;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements PlaylistLoader {
	/**
	 * Replaced by the loader receiver on each LOADED and set to null in onDestroy, which is why
	 * every forwarding method tests for null.
	 */
	PlaylistLoader cache = new AudioCacheMap();
	/**
	 * Name of the file whose contents are in cache; it stays empty until the first LOADED arrives.
	 * requestCache uses it to choose between a direct load and a save-then-load, and onDestroy
	 * saves to it.
	 */
	String loadedFileName = "";
	/**
	 * File requested from the loader, or "" when idle; onCreate sets "" when it registers the
	 * loader receiver.
	 */
	String loadingFileName;
	boolean loading;
	/**
	 * File being written by the saver, or "" when idle. The saver receiver matches results against
	 * it.
	 */
	String savingFileName;
	boolean saving;
	/**
	 * File to load once the current save ends, or "" when none is waiting.
	 */
	String pendingFileName = "";

	private AudioCacheService$FileDownloaderReceiver downloaderReceiver; 
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver; 
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver; 
	/**
	 * Set through setListener; it is separate from the listener attached to the cache map.
	 */
	CacheListener listener;


	private final Handler handler = new Handler();
	@Override
	public void onCreate() {
		// A missing map or the AudioCacheMap.EMPTY sentinel is replaced with a fresh map before a
		// listener is attached.
		if (cache == null || cache == AudioCacheMap.EMPTY)
			cache = new AudioCacheMap();
		cache.setListener(new ServiceCacheListener(this));
		// Each receiver is created and registered only once; the null checks keep a repeated
		// onCreate from registering twice.
		if (downloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app450293.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev491009.app450293.FileDownloader.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev491009.app450293.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev491009.app450293.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null)
				registerAppReceiver(downloaderReceiver, intentFilter);
		}
		
		if (saverReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app450293.AudioCacheSaver.broadcast.SAVED");
			intentFilter.addAction("com.mivorio.dev491009.app450293.AudioCacheSaver.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev491009.app450293.AudioCacheSaver.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, intentFilter);
				// The idle state for saving and loading is set only together with registering the
				// receiver that will later clear it.
				saving = false;
				savingFileName = "";
			}
		}
		
		if (loaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev491009.app450293.AudioCacheLoader.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev491009.app450293.AudioCacheLoader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev491009.app450293.AudioCacheLoader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, intentFilter);
				loading = false;
				loadingFileName = "";
			}
		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of these
		// receivers; older versions use the two-argument form, which has no such flag.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		// The START and SET_ITEM actions take no action; any other unmatched action is ignored as
		// well.
		if (action.equals("com.mivorio.dev491009.app450293.AudioCache.action.START")) {
		} else if (action.equals("com.mivorio.dev491009.app450293.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.FILENAME");
			// SAVE_CACHE and LOAD_CACHE without a FILENAME extra, or with an empty one, fall back
			// to the fixed name "com.mivorio.dev491009.app450293_cache.dat".
			if (filename == null || filename.length() == 0)
				filename = "com.mivorio.dev491009.app450293_cache.dat";
			saveCache(filename);
		} else if (action.equals("com.mivorio.dev491009.app450293.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.FILENAME");
			if (filename == null || filename.length() == 0)
				filename = "com.mivorio.dev491009.app450293_cache.dat";
			loadCache(filename);
		}else if (action.equals("com.mivorio.dev491009.app450293.AudioCache.action.SET_ITEM")) {
		} else if (action.equals("com.mivorio.dev491009.app450293.AudioCache.action.DOWNLOAD")) {
			String bookUrl = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.mivorio.dev491009.app450293.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
			// The boolean result of startDownload is not used here; the outcome reaches listeners
			// only as broadcasts.
			startDownload(bookUrl, overwrite, autoplay);
		} else if (action.equals("com.mivorio.dev491009.app450293.AudioCache.action.DELETE")) {
			String bookUrl = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.FROM_URI");
			deleteCachedFile(bookUrl);
		}
	
		
		// START_NOT_STICKY means the system does not restart the service after killing it unless
		// start intents are still pending.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind hands out a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again.
		return true;
	}

	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver  = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			// Clearing savingFileName before the final saveCache keeps a save of the same name
			// already in flight from blocking it.
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		// Runs after the receivers are gone, so the saver's result broadcast reaches none of them.
		// Nothing is saved when no cache was ever loaded, because loadedFileName is then empty.
		saveCache(loadedFileName);
		
		// The listener is detached before the map is dropped; after this point every forwarding
		// method returns its default.
		if (cache != null)
			cache.setListener((CacheListener)null);
		cache = null;
	}

	
	private void saveCache(String filename) {
		// Skipped for an empty name, a missing map or a name already being saved. The map travels
		// as a parcelable extra and is cast to AudioCacheMap for that.
		if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFileName)) {
			Intent downloader = new Intent(this, AudioCacheSaver.class);
			downloader.putExtra("com.mivorio.dev491009.app450293.extra.AUDIO_CACHE", (AudioCacheMap) cache);
			downloader.putExtra("com.mivorio.dev491009.app450293.extra.FILENAME", filename);
			saving = true;
			savingFileName = filename;
			startService(downloader);
		}
	}

	/**
	 * Package-private so the saver receiver can start the pending load. The loading state is set
	 * before startService, so a repeat request for the same name is skipped.
	 */
	final void loadCache(String filename) {
		if (filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFileName)) {
			Intent loader = new Intent(this, AudioCacheLoader.class);
			loader.putExtra("com.mivorio.dev491009.app450293.extra.FILENAME", filename);
			loading = true;
			loadingFileName = filename;
			startService(loader);
			// Loading the pending file here settles that request, so the name is cleared.
			if (filename.equals(pendingFileName))
				pendingFileName = "";
		}
	}

	/**
	 * With nothing loaded, the file loads at once. With "a.dat" loaded, asking for "b.dat" parks
	 * "b.dat" in pendingFileName and saves "a.dat"; the saver receiver loads "b.dat" when the save
	 * ends. Asking for "a.dat" again only drops any pending switch.
	 */
	public final void requestCache(String filename) {
		if (filename != null && filename.length() > 0) {
			if (loadedFileName == null || loadedFileName.length() == 0)
				loadCache(filename);
			else if (! filename.equals(loadedFileName)) {
				//Save current cache first then switch cache
				pendingFileName = filename;
				// If "a.dat" is already being saved, saveCache does nothing, and that save's
				// result still triggers the pending load.
				saveCache(loadedFileName);
			}
			else
				pendingFileName = "";
		}
	}

	
	@Override
	public final CacheItem getItem(String url) {
		// Each PlaylistLoader method below forwards to the map, returning an empty item, false, ""
		// or NONE when the map is null.
		return cache != null ? cache.getItem(url) : CacheItem.empty();
	}
	
	@Override
	public final boolean isCached(String url) {
		return cache != null ? cache.isCached(url) : false;
	}

	@Override
	public final String getLocalPath(String url) {
		return cache != null ? cache.getLocalPath(url) : "";
	}

	@Override
	public final String getDisplayName(String url) {
		return cache != null ? cache.getDisplayName(url) : "";
	}

	@Override
	public final CacheState getStatus(String url) {
		return cache != null ? cache.getStatus(url) : CacheState.NONE;
	}

	@Override
	public final boolean hasItem(String url) {
		return cache != null ? cache.hasItem(url) : false;
	}
	@Override
	public final String getCachePath() { 
		return cache != null ? cache.getCachePath() : ""; 
	} 

	
	@Override
	public final String createTempPath(String url) {
		return cache != null ? cache.createTempPath(url) : "";
	}
	
	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	public final boolean startDownload(String fromUrl, boolean overwrite, boolean autoplay) {
		// Returns false for a missing map or an empty URL, and also when external storage is not
		// ready. Returns true when it either answers from the cache or starts FileDownloader.
		if (cache == null || fromUrl == null || fromUrl.length() <= 0)
			return false;
		// With overwrite set, the cache is never consulted and the file is always fetched again.
		boolean alreadyInCache = !overwrite && cache.isCached(fromUrl);
		if (alreadyInCache) {
			String filename = cache.getLocalPath(fromUrl);
			// A URL marked as cached whose file no longer exists falls through to a new download.
			if (new File(filename).exists()) {
				cache.setStatus(fromUrl, CacheState.READY);
				Intent downloaded = new Intent();
				downloaded.setAction("com.mivorio.dev491009.app450293.AudioCache.broadcast.ALREADY_IN_CACHE");
				downloaded.addCategory(Intent.CATEGORY_DEFAULT);
				downloaded.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", fromUrl);
				downloaded.putExtra("com.mivorio.dev491009.app450293.extra.TO_PATH", filename);
				downloaded.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", autoplay);
				// This path starts no download; listeners get the ALREADY_IN_CACHE broadcast with
				// the existing path instead.
				this.sendBroadcast(downloaded);
				return true;
			}
		}

		if (FileUtils.isExternalStorageReady()) {
			cache.setStatus(fromUrl, CacheState.QUEUED);

			File d = new File(cache.getCachePath());
			// The result of mkdirs is ignored; it also returns false when the directory already
			// exists.
			d.mkdirs();
			String tempFilePath = cache.createTempPath(fromUrl);
			// The temporary path is stored as the item's local path before the downloader starts,
			// and TO_PATH is read back from the cache.
			cache.setLocalPath(fromUrl, tempFilePath);
			Intent downloader = new Intent(this, FileDownloader.class);
			downloader.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", fromUrl);
			downloader.putExtra("com.mivorio.dev491009.app450293.extra.TO_PATH", cache.getLocalPath(fromUrl));
			downloader.putExtra("com.mivorio.dev491009.app450293.extra.ACCEPT_HEADER", "audio/*");
			downloader.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", autoplay);
			downloader.putExtra("com.mivorio.dev491009.app450293.extra.OVERWRITE", false);
			ArrayList<String> unacceptable = new ArrayList<String>();
			unacceptable.add("text/html");
			downloader.putStringArrayListExtra("com.mivorio.dev491009.app450293.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);
			startService(downloader);
			return true;
		}

		return false;
	}
	
	public final void cancelDownload(String fromUrl) {
		if (cache == null || fromUrl == null || fromUrl.length() <= 0)
			return;
		CacheState state = cache.getStatus(fromUrl);
		// A queued download is left alone. Only a running one gets the FileDownloader CANCEL
		// action, and any other state is ignored. The status change arrives later through the
		// CANCELLED broadcast.
		if (state == CacheState.QUEUED) {
		} else if (state == CacheState.DOWNLOADING) {
			Intent downloader = new Intent("com.mivorio.dev491009.app450293.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
			downloader.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", fromUrl);
			startService(downloader);
		}
	}

	public final boolean deleteCachedFile(String fromUrl) {
		// Returns false when the map, the URL, the storage or the cache entry is missing. True
		// means the case was handled or a delete was started, not that the file is already gone.
		if (cache == null || fromUrl == null || fromUrl.length() <= 0)
			return false;
		if (!FileUtils.isExternalStorageReady())
			return false;
		if (! cache.isCached(fromUrl))
			return false;
		String path = cache.getLocalPath(fromUrl);
		// An entry with no local path counts as done, and nothing is changed.
		if (path == null || path.length() <= 0)
			return true;
		File f = new File(path);
		if (!f.exists()) {
			// When the file is already gone, the flag is cleared and the status set to READY here,
			// with no task started.
			cache.setItemFlag(fromUrl, false);
			cache.setStatus(fromUrl, CacheState.READY);
			return true;
		}
		// The task gets the path, and the callback gets this service, the URL and the path.
		FileDeleteTask task = new FileDeleteTask(new FileDeleteCallback(this, fromUrl, path));
		task.execute(path);
		return true;
	}

	/** On this service deleteFile(url) deletes the cached file of url, as the screens mean it. */
	@Override
	public boolean deleteFile(String fromUrl) {
		return deleteCachedFile(fromUrl);
	}


	@Override
	public final void setItemFlag(String fileUrl, boolean flag) {
		if (cache != null)
			cache.setItemFlag(fileUrl, flag);
	}
	
	@Override
	public final void setProgress(String fileUrl, int progress) {
		if (cache != null)
			cache.setProgress(fileUrl, progress);
	}
	
	@Override
	public final void setProgressStatus(String fileUrl, int progress, CacheState status) {
		if (cache != null)
			cache.setProgressStatus(fileUrl, progress, status);
	}
	
	@Override
	public final void setStatus(String fileUrl, CacheState status) {
		if (cache != null)
			cache.setStatus(fileUrl, status);
	}
	
	@Override
	public final void setLocalPath(String fileUrl, String localPath) {
		if (cache != null)
			cache.setLocalPath(fileUrl, localPath);
	}

	/*****************************************************************
	 * Broadcasts
	 *****************************************************************/

	final void downloadFile(String fromUrl, String toPath, boolean autoplay) {
		// Sends no request to FileDownloader. It only re-broadcasts a finished download as
		// AudioCache DOWNLOADED, with the path and the autoplay choice, and is called by the
		// downloader receiver.
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev491009.app450293.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", fromUrl);
		intent.putExtra("com.mivorio.dev491009.app450293.extra.TO_PATH", toPath);
		intent.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}

	final void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev491009.app450293.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev491009.app450293.extra.FILENAME", filename);
		this.sendBroadcast(intent);
	}

	final void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev491009.app450293.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev491009.app450293.extra.FILENAME", filename);
		this.sendBroadcast(intent);
	}

	final void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev491009.app450293.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev491009.app450293.extra.FILENAME", filename);
		this.sendBroadcast(intent);
	}

	final void broadcastError() {
		// Shares the ERROR action with broadcastFileError and broadcastErrorMessage, but carries
		// no file URL in FILE and no ERROR_MESSAGE, so listeners tell the three apart by their
		// extras.
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev491009.app450293.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev491009.app450293.extra.FILE", "");
		sendBroadcast(intent);
	}

	final void broadcastStatusChange(String fileUrl, CacheState state) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev491009.app450293.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The state goes out as its enum constant name, so DOWNLOADING is sent as the string
		// "DOWNLOADING".
		intent.putExtra("com.mivorio.dev491009.app450293.extra.STATUS", state.name());
		intent.putExtra("com.mivorio.dev491009.app450293.extra.FILE", fileUrl);
		this.sendBroadcast(intent);
	}

	final void broadcastDownloading(String fromUrl, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev491009.app450293.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", fromUrl);
		intent.putExtra("com.mivorio.dev491009.app450293.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}

	final void broadcastDeleted(String fromUrl, String toPath) {
		// Reports a removed cached file with its URL and the local path it had.
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev491009.app450293.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", fromUrl);
		intent.putExtra("com.mivorio.dev491009.app450293.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}

	final void broadcastFileError(String fileUrl) {
		// The same ERROR action, with the failing URL in FILE.
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev491009.app450293.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev491009.app450293.extra.FILE", fileUrl);
		sendBroadcast(intent);
	}

	final void broadcastErrorMessage(String fileUrl, String message) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev491009.app450293.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Only the FileDownloader receiver calls this, and only when the downloader supplied a
		// non-empty message.
		intent.putExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.mivorio.dev491009.app450293.extra.FILE", fileUrl);
		sendBroadcast(intent);
	}
	
	
}
