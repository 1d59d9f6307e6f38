/*
 * Runs on the UI thread when the statistics fetch ends. It first removes progress dialog 3 and
 * clears the pending item, then sets every track info field on radio, then drops the task
 * reference. Showing dialog 2 comes last, so it reads fields that are already complete. The
 * artist, album and year are always emptied, and the description is the item's detail.
 */
package com.mivorio.dev491009.app450293;

/**
 * Fills Radio89321's track info fields for a live stream from its SHOUTCAST server statistics,
 * then shows dialog 2.
 */
final class RemoteTrackInfoCallback implements StreamStatsListener {
    final Radio89321 radio;
    final AudioItem item;

    RemoteTrackInfoCallback(Radio89321 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamStats stats) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // StreamStats.empty() means the server gave no statistics: only the title is shown.
        if (stats != null && stats != StreamStats.empty()) {
            String eol = System.getProperty("line.separator");
            if (stats.getSongTitle().length() > 0) {
                // For example, title "Station" and song "Song" give "Station", two line breaks,
                // then "Song".
                radio.trackTitle = item.getTitle() + eol + eol + stats.getSongTitle();
            } else {
                radio.trackTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online. Each following line is
            // a string resource filled with one or two counts.
            radio.trackShoutcast = (stats.getStatus() != 0 ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline))
                    + eol + radio.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(), stats.getUniqueListeners())
                    + eol + radio.getString(R.string.metadata_peak_listeners, stats.getPeakListeners())
                    + eol + radio.getString(R.string.metadata_max_listeners, stats.getMaxListeners())
                    + eol + radio.getString(R.string.metadata_bitrate, stats.getBitrate());
        } else {
            radio.trackTitle = item.getTitle();
            radio.trackShoutcast = "";
        }
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackDescription = item.getDetail();
        // The dialog opens scrolled to the top.
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
