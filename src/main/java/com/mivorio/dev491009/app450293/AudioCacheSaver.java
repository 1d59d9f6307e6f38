/*
 * An IntentService that persists an AudioCacheMap on its worker thread. It writes the items map
 * with Java serialization into a private app file, replacing any earlier contents. It then
 * broadcasts SAVED or ERROR carrying the same FILENAME, so the result can be matched to the
 * request.
 */
package com.mivorio.dev491009.app450293;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the cache map it is handed (AUDIO_CACHE) to the private app file FILENAME and reports
 * SAVED or ERROR with that FILENAME.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.FILENAME");
		AudioCacheMap map = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev491009.app450293.extra.AUDIO_CACHE");
		String result = "SAVED";
		try {
			ObjectOutputStream out = new ObjectOutputStream(openFileOutput(filename, MODE_PRIVATE));
			try {
				out.writeObject(map.items);
			} finally {
				// Closing in finally releases the file even when writeObject fails.
				out.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			result = "ERROR";
		}
		Intent done = new Intent();
		done.setAction("com.mivorio.dev491009.app450293.AudioCacheSaver.broadcast." + result);
		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra("com.mivorio.dev491009.app450293.extra.FILENAME", filename);
		sendBroadcast(done);
	}
}
