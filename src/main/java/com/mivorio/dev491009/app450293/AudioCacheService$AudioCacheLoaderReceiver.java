/*
 * Receives the cache loader's LOADED, CANCELLED and ERROR broadcasts for AudioCacheService. Each
 * branch acts only when the broadcast's filename matches the file the service is loading right
 * now. A successful load swaps the parcelled map in as the service's cache, gives it a listener,
 * announces it and clears the loading state. Cancel and error only announce and clear that state.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String bcType = intent.getAction();
        if ("com.mivorio.dev491009.app450293.AudioCacheLoader.broadcast.LOADED".equals(bcType)) {
            String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.FILENAME");
            // A result for a file other than the one now loading is dropped: after
            // loadCache("a.dat") then loadCache("b.dat"), loadingFileName is "b.dat", so a late
            // LOADED for "a.dat" changes nothing.
            if (filename != null && filename.equals(service.loadingFileName)) {
                service.loadedFileName = filename;
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev491009.app450293.extra.AUDIO_CACHE");
                // Clearing the pending name here stops the saver receiver from loading this same
                // file again when a save finishes.
                if (filename.equals(service.pendingFileName))
                    service.pendingFileName = "";
                // The new map needs its own listener, because the one set in onCreate belongs to
                // the map being replaced.
                service.cache.setListener(new CacheLoadListener(this));
                service.broadcastLoaded(filename);
                // Resetting the loading state after the broadcast lets a later loadCache of any
                // name, this one included, pass its duplicate check.
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.mivorio.dev491009.app450293.AudioCacheLoader.broadcast.CANCELLED".equals(bcType)) {
            String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFileName)) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFileName = "";

            }
        } else if ("com.mivorio.dev491009.app450293.AudioCacheLoader.broadcast.ERROR".equals(bcType)) {
            String fileUrl = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.FILENAME");
            if (fileUrl != null && fileUrl.equals(service.loadingFileName)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }

}
