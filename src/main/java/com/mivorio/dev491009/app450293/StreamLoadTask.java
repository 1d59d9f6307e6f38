/*
 * Looks up one URI's tags on a background thread and delivers the resulting TrackInfo to a
 * listener on the main thread. The URI must be the first argument to execute. Cancelling clears
 * the listener, and onPostExecute checks both the cancelled flag and the listener, so a cancelled
 * task delivers nothing.
 */
package com.mivorio.dev491009.app450293;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a file or remote file by its URI off the main thread, like AssetInfoTask does
 * for assets, and reports them to the listener unless cancelled.
 */
final class StreamLoadTask extends AsyncTask implements TaskCallback {
    private TrackInfoListener listener;

    StreamLoadTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Any failure while reading yields TrackInfo.empty().
     */
    private static TrackInfo loadTrackInfo(String uri) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            // HTTP and HTTPS URIs use the overload that takes a headers map, passed here empty;
            // any other string, such as a local path, uses the single-argument form.
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                metaRetriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                metaRetriever.setDataSource(uri);
            }
            return new TrackInfoBuilder()
                    .setTitle(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist((metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null)
                            ? metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                            : metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setDate(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException re) {
            re.printStackTrace();
        } finally {
            // The finally block releases the retriever on both the success and the failure path.
            try {
                metaRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after a RuntimeException was caught.
        return TrackInfo.empty();
    }

    @Override
    protected final Object doInBackground(Object[] uris) {
        // Only the first argument is read; an empty array throws before any lookup.
        return loadTrackInfo((String) uris[0]);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!isCancelled() && listener != null) {
            listener.onTrackInfoLoaded((TrackInfo) result);
        }
    }
}
