/*
 * Receives the cache saver's SAVED, CANCELLED and ERROR broadcasts for AudioCacheService, acting
 * only when the filename matches the save in progress. All three outcomes end the save the same
 * way: announce, clear the saving state, then start loading any file that requestCache left in
 * pendingFileName. That last step completes a cache switch, which requestCache starts by saving
 * the current cache first.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String bcType = intent.getAction();
        if ("com.mivorio.dev491009.app450293.AudioCacheSaver.broadcast.SAVED".equals(bcType)) {
            String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.FILENAME");
            // A result for a save that is no longer current is ignored, so it neither clears the
            // state nor triggers the pending load.
            if (filename != null && filename.equals(service.savingFileName)) {
                service.broadcastSaved(filename);
                service.saving = false;
                // Clearing savingFileName lets a later saveCache of the same name get past its
                // duplicate check.
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    // loadCache clears pendingFileName only when it actually starts a load. The
                    // reset on the next line also covers the case where it returns early, for
                    // example when that file is already loading.
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        } else if ("com.mivorio.dev491009.app450293.AudioCacheSaver.broadcast.CANCELLED".equals(bcType)) {
            String filename = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFileName)) {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFileName = "";
                // The pending load runs after a cancelled save as well, so the switch goes ahead
                // whether or not the current cache was written.
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }

            }
        } else if ("com.mivorio.dev491009.app450293.AudioCacheSaver.broadcast.ERROR".equals(bcType)) {
            String fileUrl = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.FILENAME");
            if (fileUrl != null && fileUrl.equals(service.savingFileName)) {
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";
                // The error outcome also goes on to the pending load, the same as the other two.
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
    }

}
