/*
 * Answers Radio89318's statistics request the same way ItemInfoLoader does for Radio89308, but it
 * clears trackInfoItem and infoTask on that activity. Dialog 3 is removed first; then the title,
 * statistics and description are filled in and dialog 2 is shown.
 */
package com.mivorio.dev491009.app450293;

/**
 * Fills the track-info fields from a live stream's statistics, then replaces dialog 3 with
 * dialog 2.
 */
final class LiveTrackInfoListener implements StreamStatsListener {
    final Radio89318 radio;
    final AudioItem item;

    LiveTrackInfoListener(final Radio89318 parent, final AudioItem reference) {
        radio = parent;
        item = reference;
    }

    @Override
    public final void onStreamInfo(final StreamStats stats) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        if (stats != null && stats != StreamStats.empty()) {
            final String lineBreak = System.getProperty("line.separator");
            // An empty song title keeps the station title alone instead of adding two blank lines.
            if (stats.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + lineBreak + lineBreak + stats.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // One concatenation of five lines, in the order status, current and unique listeners,
            // peak, max and bitrate; a nonzero status reads as online and no separator trails the
            // bitrate.
            radio.trackInfoShoutcast = (stats.getStatus() != 0 ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline)) + lineBreak
                    + radio.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(),
                            stats.getUniqueListeners()) + lineBreak
                    + radio.getString(R.string.metadata_peak_listeners, stats.getPeakListeners()) + lineBreak
                    + radio.getString(R.string.metadata_max_listeners, stats.getMaxListeners()) + lineBreak
                    + radio.getString(R.string.metadata_bitrate, stats.getBitrate());
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDetail();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Dropped before showDialog, so the finished task is no longer referenced when the dialog
        // appears.
        radio.infoTask = null;
        radio.showDialog(2);
    }
}
