/*
 * Receives FileDownloader's DOWNLOADING, DOWNLOADED, CANCELLED and ERROR broadcasts for
 * AudioCacheService and mirrors each one into the matching cache entry. Every branch requires a
 * non-empty FROM_URI that the service's cache already holds as an item, so downloads for unknown
 * URLs are ignored. Downloading, finished and failed downloads are re-broadcast under the
 * service's own AudioCache actions. A cancelled download only changes the entry's status.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String bcType = intent.getAction();
        if ("com.mivorio.dev491009.app450293.FileDownloader.broadcast.DOWNLOADING".equals(bcType)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.FROM_URI");
            // The TO_PATH extra is read only after the URL has passed the check, and it is passed
            // on unchanged to listeners.
            if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
                String toPath = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.TO_PATH");
                service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
                service.broadcastDownloading(fromUri, toPath);
            }
        }
        // This chain starts a new if rather than continuing the one above, but an intent has a
        // single action, so at most one branch runs.
        if ("com.mivorio.dev491009.app450293.FileDownloader.broadcast.DOWNLOADED".equals(bcType)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
                String toPath = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.TO_PATH");
                // The item flag is set and the status moved to DOWNLOADED before the re-broadcast,
                // so listeners that query the cache see the finished state. AUTOPLAY defaults to
                // false when the extra is absent.
                service.cache.setItemFlag(fromUri, true);
                service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev491009.app450293.extra.AUTOPLAY", false);
                service.downloadFile(fromUri, toPath, autoplay);
            }
        } else if ("com.mivorio.dev491009.app450293.FileDownloader.broadcast.CANCELLED".equals(bcType)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cache.hasItem(fromUri)) {
                // No broadcast goes out here; listeners learn of the cancel only through the
                // status change.
                service.cache.setStatus(fromUri, CacheState.CANCELLED);
            }
        } else if ("com.mivorio.dev491009.app450293.FileDownloader.broadcast.ERROR".equals(bcType)) {
            String fromUrl = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.FROM_URI");
            if (fromUrl != null && fromUrl.length() > 0 && service.cache.hasItem(fromUrl)) {
                // The status is set to ERROR before either error broadcast goes out.
                service.cache.setStatus(fromUrl, CacheState.ERROR);
                String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
                // A non-empty error message goes out with the URL through broadcastErrorMessage. A
                // missing or empty one falls back to the generic error broadcast.
                if (errorMessage != null && errorMessage.length() > 0)
                    service.broadcastErrorMessage(fromUrl, errorMessage);
                else
                    service.broadcastError();
            }
        }
    }

}
