/*
 * Turns stream statistics for one audio item into the activity's track-info fields, then removes
 * dialog 3 and shows dialog 2. Every field is assigned before showDialog(2) is called.
 */
package com.mivorio.dev491009.app450293;

final class StreamMetadataCallback implements StreamStatsListener {
    final Radio89327 radio;
    final AudioItem item;

    StreamMetadataCallback(Radio89327 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamStats stats) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;

        // Null and the object returned by empty() both take the no-stats path; the second test
        // compares references, not equals.
        if (stats != null && stats != StreamStats.empty()) {
            String newline = System.getProperty("line.separator");
            // A non-empty song title goes after two line breaks, for example item "Jazz FM" and
            // song "Blue" give Jazz FM, a blank line, then Blue.
            if (stats.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newline + newline + stats.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            StringBuilder sb = new StringBuilder();
            // A status of 0 reads as offline and any other value as online; the five lines are
            // joined by the system line separator, with none after the bitrate.
            sb.append(stats.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(newline);
            sb.append(radio.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(), stats.getUniqueListeners())).append(newline);
            sb.append(radio.getString(R.string.metadata_peak_listeners, stats.getPeakListeners())).append(newline);
            sb.append(radio.getString(R.string.metadata_max_listeners, stats.getMaxListeners())).append(newline);
            sb.append(radio.getString(R.string.metadata_bitrate, stats.getBitrate()));
            radio.trackInfoShoutcast = sb.toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked on both paths, and the description always comes from
        // the item's detail.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDetail();

        // The scroll position is reset to the top, the showing flag is set and the pending task
        // reference is dropped, all before dialog 2 is requested.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
