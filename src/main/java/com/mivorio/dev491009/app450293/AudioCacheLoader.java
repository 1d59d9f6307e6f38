/*
 * An IntentService that restores the audio cache on its worker thread. It deserializes the HashMap
 * kept in the private file named by the FILENAME extra and wraps it in an AudioCacheMap. It then
 * broadcasts the outcome with that same name, so a receiver can tell which file the reply is
 * about. Only a LOADED broadcast carries the map.
 */
package com.mivorio.dev491009.app450293;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the cache map from the private app file FILENAME and reports LOADED with it (AUDIO_CACHE),
 * or ERROR. A file that was never saved loads as an empty cache.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.FILENAME");
		AudioCacheMap map = new AudioCacheMap();
		String result = "LOADED";
		try {
			ObjectInputStream in = new ObjectInputStream(openFileInput(filename));
			try {
				map.items = (HashMap<String, CacheItem>) in.readObject();
			} finally {
				in.close();
			}
		} catch (FileNotFoundException fnfe) {
			// Nothing saved under this name yet: the empty map is the cache.
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			// A file that exists but cannot be read or deserialized gives ERROR, and the broadcast
			// then carries no map at all.
			result = "ERROR";
		}
		Intent done = new Intent();
		done.setAction("com.mivorio.dev491009.app450293.AudioCacheLoader.broadcast." + result);
		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra("com.mivorio.dev491009.app450293.extra.FILENAME", filename);
		if (result.equals("LOADED"))
			done.putExtra("com.mivorio.dev491009.app450293.extra.AUDIO_CACHE", map);
		sendBroadcast(done);
	}
}
