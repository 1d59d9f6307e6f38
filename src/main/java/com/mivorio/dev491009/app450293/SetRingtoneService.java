/*
 * Handles one intent at a time on the IntentService worker thread. The type picks a public folder
 * and a media-store flag column. An input stream is then opened: an asset under the optional
 * folder, an HTTP download saved to a temporary cache file, or a local file path. On API 29 and
 * later a media-store row is inserted and the audio is written through its stream; on older
 * versions the file is copied into the public folder and a row pointing at it is inserted. Any
 * IOException broadcasts ERROR, and the temporary download is deleted in every case.
 */
package com.mivorio.dev491009.app450293;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Copies a track's audio (an asset, a file or a download) to the shared Ringtones, Notifications or
 * Alarms folder, adds it to the media store and makes it the default sound of that type. The result is broadcast as RINGTONE_SET
 * or ERROR.
 */
public class SetRingtoneService extends IntentService {
	public static final String AUDIO_ITEM = "com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_ITEM";
	public static final String AUDIO_FOLDER = "com.mivorio.dev491009.app450293.SetRingtoneService.AUDIO_FOLDER";
	/**
	 * RingtoneManager.TYPE_RINGTONE (1), TYPE_NOTIFICATION (2) or TYPE_ALARM (4).
	 */
	public static final String RINGTONE_TYPE = "com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_TYPE";
	public static final String RINGTONE_SET = "com.mivorio.dev491009.app450293.SetRingtoneService.RINGTONE_SET";
	public static final String ERROR = "com.mivorio.dev491009.app450293.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
		String folder = intent.getStringExtra(AUDIO_FOLDER);
		// A missing extra gives 0, which matches no case below and so ends in ERROR.
		int type = intent.getIntExtra(RINGTONE_TYPE, 0);

		String directory;
		String flag;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			directory = Environment.DIRECTORY_RINGTONES;
			flag = MediaStore.Audio.AudioColumns.IS_RINGTONE;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			directory = Environment.DIRECTORY_NOTIFICATIONS;
			flag = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
			break;
		case RingtoneManager.TYPE_ALARM:
			directory = Environment.DIRECTORY_ALARMS;
			flag = MediaStore.Audio.AudioColumns.IS_ALARM;
			break;
		default:
			directory = null;
			flag = null;
		}

		// A live stream has no end, so there is nothing to copy.
		if (directory == null || item == null || item.getSource().isLiveStream()) {
			broadcast(ERROR);
			return;
		}

		File download = null;
		try {
			String uri = item.getUri();
			String name = Uri.parse(uri).getLastPathSegment();
			InputStream in;
			if (item.isAsset()) {
				String path = uri;
				// A null or empty folder means the asset is read from the root of the assets.
				if (folder != null && !"".equals(folder)) {
					path = folder + '/' + uri;
				}
				in = getAssets().open(path);
			} else if (uri.startsWith("http://") || uri.startsWith("https://")) {
				// The file lives in the cache folder under the URL's last segment and is deleted
				// in the finally block.
				download = new File(getCacheDir(), name);
				HttpURLConnection connection = HttpDownloader.openConnection(uri, "audio/*", null, 30000, 60000);
				// Nothing shows the download's progress, and it runs to the end.
				HttpDownloader.saveToFile(connection, download, new ProgressCallback() {
					@Override
					public boolean onProgress(long bytesDownloaded) {
						return false;
					}

					@Override
					public void addBytes(long bytes) {
					}
				});
				in = new FileInputStream(download);
			} else {
				in = new FileInputStream(Uri.parse(uri).getPath());
			}

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			// For the name "tone.mp3" the extension is "mp3", which maps to its MIME type. An
			// unknown extension leaves the MIME type null.
			values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
			// All three flags are set false and then the chosen one true, so the row is marked
			// only as the requested kind of sound.
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, Boolean.FALSE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, Boolean.FALSE);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, Boolean.FALSE);
			values.put(flag, Boolean.TRUE);
			Uri stored;
			if (Build.VERSION.SDK_INT >= 29) {
				// The media store places the file in the shared folder and hands out a stream to it.
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				stored = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				if (stored == null) {
					// The input is closed here because copy, which would close it, is not reached.
					in.close();
					throw new IOException("The media store did not take " + name);
				}
				// copy closes both the input and the media store's output stream.
				copy(in, getContentResolver().openOutputStream(stored));
			} else {
				File dir = Environment.getExternalStoragePublicDirectory(directory);
				// Creates the public folder if needed. If it cannot be made, the FileOutputStream
				// below fails with an IOException and ERROR is broadcast.
				dir.mkdirs();
				File file = new File(dir, name);
				copy(in, new FileOutputStream(file));
				// DATA points the row at the written file, and getContentUriForPath picks the
				// internal or external table from that path.
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				stored = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			}

			// type is the same RingtoneManager constant that was requested, so the default sound
			// of that kind changes.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, stored);
			broadcast(RINGTONE_SET);
		} catch (IOException e) {
			e.printStackTrace();
			broadcast(ERROR);
		} finally {
			// Assets and local files leave download null, so only a temporary HTTP copy is
			// removed, whether storing worked or failed.
			if (download != null) {
				download.delete();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			// The stream is copied in 8 KB chunks until read returns -1 at the end.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private void broadcast(String action) {
		Intent result = new Intent(action);
		// Every category of an intent must be listed in a receiver's filter, so receivers of these
		// results list CATEGORY_DEFAULT.
		result.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(result);
	}
}
