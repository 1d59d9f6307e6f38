/*
 * Downloads one URL per queued intent into a file on the IntentService worker thread and reports
 * each stage as broadcasts: DOWNLOADING when it starts, PROGRESS through broadcastProgress, then
 * DOWNLOADED, ERROR or CANCELLED. onHandleIntent reads the extras and calls downloadFile, which
 * works out the target path, holds a Wi-Fi lock, opens the connection through HttpDownloader and
 * saves the body with a DownloadTracker. Cancelling happens on the main thread in onStartCommand,
 * which sets the shared cancelled flag and the running tracker's finished flag; the worker checks
 * cancelled once downloadFile returns. currentUri and currentTask hold the running download so
 * that a cancel request can be matched against it.
 */
package com.mivorio.dev491009.app450293;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

	/**
	 * Volatile because onStartCommand and onDestroy set it on the main thread while onHandleIntent
	 * reads it on the worker thread.
	 */
	private volatile boolean cancelled;
	private volatile String currentUri;
	DownloadTracker currentTask;
	
	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Returns the written file, the existing file when overwriting is off, or null on null
	 * arguments or an IOException; an unguessable filename throws IllegalArgumentException to the
	 * caller.
	 */
	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection unacceptableMimeTypes, boolean overwrite) {
		if ((null == fromUri) || (null == toPath)) {
			return null;
		}

		/*
		 * If the destination is a directory, derive a filename from the URI
		 */
		File targetFile = new File(toPath);
		if (targetFile.isDirectory()) {
			// guessFileName derives the name mainly from the URL's last path segment.
			String filename = URLUtil.guessFileName(fromUri, null, null);
			if (filename == null) {
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			}
			targetFile = new File(targetFile, filename);
		}
		// An existing file is returned as-is with no network access and no broadcasts.
		if (!overwrite && targetFile.exists()) {
			return targetFile;
		}

		WifiManager.WifiLock wifiLock = null;
		try {
			WifiManager manager = (WifiManager)getSystemService(WIFI_SERVICE);
			wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
			if (null != wifiLock) {
				// Not reference-counted, so the single release in finally frees it however it was
				// acquired.
				wifiLock.setReferenceCounted(false);
				try {
					wifiLock.acquire();
				} catch (UnsupportedOperationException uoe) {
					// Ignore, the download continues without the lock
					uoe.printStackTrace();
				}
			}

			String targetAbsPath = targetFile.getAbsolutePath();
			// announce the download
			Intent downloadNotice = new Intent();
			downloadNotice.setAction("com.mivorio.dev491009.app450293.FileDownloader.broadcast.DOWNLOADING");
			downloadNotice.addCategory("android.intent.category.DEFAULT");
			downloadNotice.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", fromUri);
			downloadNotice.putExtra("com.mivorio.dev491009.app450293.extra.TO_PATH", targetAbsPath);
			sendBroadcast(downloadNotice);

			// Stored in the field so a cancel request or onDestroy can set its finished flag while
			// saveToFile is running.
			currentTask = new DownloadTracker(this, fromUri);
			DownloadTracker tracker = currentTask;
			if (fromUri == null) {
				throw new IllegalArgumentException("spec cannot be null");
			}
			HttpURLConnection connection = HttpDownloader.openConnection(fromUri, acceptHeader, null, 30000, 60000);
			if (connection != null) {
				if (unacceptableMimeTypes != null && HttpDownloader.matchesContentType(connection, unacceptableMimeTypes)) {
					// FileNotFoundException is an IOException, so a rejected content type ends in
					// the catch below: an ERROR broadcast and a null result.
					throw new FileNotFoundException("Unacceptable content-type.");
				}
				HttpDownloader.saveToFile(connection, targetFile, tracker);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			broadcastError(fromUri, ioe.getMessage());
			// A null result makes onHandleIntent skip the DOWNLOADED broadcast.
			targetFile = null;
		} finally {
			// Runs on success and failure alike, so the lock is never left held after a download.
			if ((null != wifiLock) && wifiLock.isHeld()) {
				wifiLock.release();
			}
		}
		return targetFile;
	}

	private void broadcastCancelled(String uri) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev491009.app450293.FileDownloader.broadcast.CANCELLED");
		i.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", uri);
		i.addCategory("android.intent.category.DEFAULT");
		sendBroadcast(i);
	}

	private void broadcastError(String uri, String error) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev491009.app450293.FileDownloader.broadcast.ERROR");
		i.addCategory("android.intent.category.DEFAULT");
		i.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", uri);
		i.putExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE", error);
		sendBroadcast(i);
	}

	/**
	 * Sends bytes received so far and the expected total for the given URI.
	 */
	final void broadcastProgress(String uri, long downloaded, long total) {
		Intent progressUpdate = new Intent();
		progressUpdate.setAction("com.mivorio.dev491009.app450293.FileDownloader.broadcast.PROGRESS");
		progressUpdate.addCategory("android.intent.category.DEFAULT");
		progressUpdate.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", uri);
		progressUpdate.putExtra("com.mivorio.dev491009.app450293.extra.PROGRESS_BYTES", downloaded);
		progressUpdate.putExtra("com.mivorio.dev491009.app450293.extra.TOTAL_BYTES", total);
		sendBroadcast(progressUpdate);
	}

	@Override
	public void onDestroy() {
		// Marks any running download as cancelled so its tracker stops when the service is torn
		// down.
		cancelled = true;
		if (null != currentTask) currentTask.finished = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// CANCEL intents also reach this queue through super.onStartCommand; they were already
		// acted on there, so they are dropped here.
		if ("com.mivorio.dev491009.app450293.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			return;
		}
		currentUri = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ACCEPT_HEADER");
		ArrayList<String> mimes = intent.getStringArrayListExtra("com.mivorio.dev491009.app450293.extra.UNACCEPTABLE_MIME_TYPES");
		// Overwriting is on unless the intent turns it off.
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev491009.app450293.extra.OVERWRITE", true);

		if ((currentUri != null) && (toPath != null)) {
			File result = downloadFile(currentUri, toPath, acceptHeader, mimes, overwrite);
			// cancelled is checked before the result, so once a cancel was flagged the outcome is
			// reported as CANCELLED, never as DOWNLOADED.
			if (cancelled) {
				broadcastCancelled(currentUri);
			} else if (result != null) {
				// broadcast the completion
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
				String uri = currentUri;
				String absolutePath = result.getAbsolutePath();
				Intent downloaded = new Intent();
				downloaded.setAction("com.mivorio.dev491009.app450293.FileDownloader.broadcast.DOWNLOADED");
				downloaded.addCategory("android.intent.category.DEFAULT");
				downloaded.putExtra("com.mivorio.dev491009.app450293.extra.FROM_URI", uri);
				downloaded.putExtra("com.mivorio.dev491009.app450293.extra.TO_PATH", absolutePath);
				downloaded.putExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", autoplay);
				sendBroadcast(downloaded);
			}
		} else {
			// Missing URI or path is reported as ERROR, with the URI extra possibly null.
			broadcastError(currentUri, getString(R.string.error_invalid_parameters));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			String action = intent.getAction();
			if (null != action) {
				if (action.equals("com.mivorio.dev491009.app450293.FileDownloader.action.CANCEL")) {
					String uri = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.FROM_URI");
					// A cancel without a URI stops whatever is running; one with a non-empty URI
					// acts only if it equals currentUri; an empty or different URI is ignored.
					if ((null == uri) || ((uri.length() > 0) && uri.equals(currentUri))) {
						cancelled = true;
						// Flag the running download as cancelled
						if (null != currentTask) {
							currentTask.finished = true;
						}
						broadcastCancelled(currentUri);
						// Asks the service to stop, which leads to onDestroy setting the same
						// flags again.
						stopSelf();
					}
				}
			}
		}
		// Every intent, cancel or not, is still passed on so the base class queues it for
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
