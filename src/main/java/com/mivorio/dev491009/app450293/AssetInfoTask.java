/*
 * Reads an audio asset's metadata off the main thread and gives the resulting TrackInfo to a
 * listener. doInBackground passes the first descriptor to loadTrackInfo, which fills a
 * TrackInfoBuilder from MediaMetadataRetriever or returns TrackInfo.empty(). onPostExecute
 * delivers the result unless the task was cancelled, and onCancelled drops the listener.
 */
package com.mivorio.dev491009.app450293;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class AssetInfoTask extends AsyncTask implements TaskCallback {
    private TrackInfoListener listener;

    public AssetInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    private static TrackInfo loadTrackInfo(AssetFileDescriptor... arrayOfAssetFileDescriptor) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

        // A null descriptor skips reading and yields TrackInfo.empty().
        if (arrayOfAssetFileDescriptor[0] != null) {
            try {
                AssetFileDescriptor item = arrayOfAssetFileDescriptor[0];
                metaRetriever.setDataSource(item.getFileDescriptor(), item.getStartOffset(), item.getLength());

                // The return value is fully built before the finally block releases the retriever.
                // The artist falls back to the album artist when the artist key is missing.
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
            } catch (IllegalArgumentException e) {
                // Any runtime failure while reading, such as a bad data source, is printed, and
                // the method falls through to the empty result.
                e.printStackTrace();
            } catch (RuntimeException re) {
                re.printStackTrace();
            } finally {
                try { metaRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
        }

        return TrackInfo.empty();
    }

    @Override
    protected final Object doInBackground(Object[] arrayOfAssetFileDescriptor) {
        // Only the first parameter is used, and it must be an AssetFileDescriptor; calling execute
        // with no arguments throws on the index.
        return loadTrackInfo((AssetFileDescriptor) arrayOfAssetFileDescriptor[0]);
    }

    @Override
    protected final void onCancelled() {
        // Clearing the listener stops a cancelled task from delivering a result.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackInfo trackInfo = (TrackInfo) result;

        if (!isCancelled() && listener != null) {
            listener.onTrackInfoLoaded(trackInfo);
        }
    }
}
