/*
 * Stream-statistics callback for one Radio89315 track. After closing the wait dialog, it builds
 * the title and a block of statistics, one per line, from the result. When no statistics came, it
 * falls back to the plain item title. It then resets the other info fields, clears the lookup
 * state and opens the info dialog.
 */
package com.mivorio.dev491009.app450293;

/**
 * Fills the track-info fields from stream statistics, then replaces dialog 3 with dialog 2.
 */
final class Radio89315StreamMetadataHandler implements StreamStatsListener {
    final Radio89315 radio;
    final AudioItem item;

    Radio89315StreamMetadataHandler(Radio89315 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamStats stats) {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        // Identity comparison: only the shared empty instance falls back here, as null does.
        if (stats == null || stats == StreamStats.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            // Example: with a separator of \n, item title A and song title B, trackInfoTitle
            // becomes A, a blank line, then B.
            String separator = System.getProperty("line.separator");
            // The song title is appended after a blank line only when it is non-empty.
            if (stats.getSongTitle().length() > 0) {
                // This line runs only for a non-empty song title. A null title would already have
                // thrown NullPointerException in the length check.
                radio.trackInfoTitle = item.getTitle() + separator + separator + stats.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            // Any non-zero status counts as online. Each statistic goes on its own line.
            radio.trackInfoShoutcast = (stats.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + separator + radio.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(), stats.getUniqueListeners()) + separator + radio.getString(R.string.metadata_peak_listeners, stats.getPeakListeners()) + separator + radio.getString(R.string.metadata_max_listeners, stats.getMaxListeners()) + separator + radio.getString(R.string.metadata_bitrate, stats.getBitrate());
        }

        // Stream statistics carry no artist, album or year, so these are always cleared.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        // The item's detail is used whether or not statistics came.
        radio.trackInfoDescription = item.getDetail();
        // Each new result opens the dialog at the top.
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        // trackInfoTask is cleared before showDialog(2), so the lookup counts as finished when the
        // dialog appears.
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
