/*
 * Created for one item by Radio89328.newStreamInfoListener. When stats arrive it clears the
 * pending item and builds trackInfoTitle from the item title plus any song title.
 * trackInfoShoutcast gets five lines: status, current and unique listeners, peak, max and bitrate.
 * It then resets the remaining fields and opens dialog 2 in place of dialog 3.
 */
package com.mivorio.dev491009.app450293;

/**
 * Fills the track-info fields from stream metadata, removes dialog 3 and shows dialog 2.
 */
final class Radio89328StreamInfoCallback
implements StreamStatsListener {
    final Radio89328 radio;
    final AudioItem item;

    Radio89328StreamInfoCallback(Radio89328 radio89328, AudioItem audioItem) {
        this.radio = radio89328;
        this.item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamStats streamStats) {
        this.radio.removeDialog(3);
        // trackInfoTask stays set until just before showDialog(2), so a cancel arriving now could
        // still reach it.
        this.radio.gettingTrackInfoItem = null;
        // The empty stats are compared by reference. In that case only the item's title is shown
        // and there is no stream text.
        if (streamStats == null || streamStats == StreamStats.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // The song title goes below the item title after a blank line, e.g. "Station" + sep +
            // sep + "Song".
            if (streamStats.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + streamStats.getSongTitle();
            } else {
                // An empty song title leaves the item title with no trailing separators.
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            // A non-zero status reads as online. Each following line is a formatted resource
            // string, joined by the platform line separator.
            this.radio.trackInfoShoutcast = new StringBuilder()
                    .append(streamStats.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(this.radio.getString(R.string.metadata_current_listeners, new Object[]{streamStats.getCurrentListeners(), streamStats.getUniqueListeners()}))
                    .append(lineSeparator)
                    .append(this.radio.getString(R.string.metadata_peak_listeners, new Object[]{streamStats.getPeakListeners()}))
                    .append(lineSeparator)
                    .append(this.radio.getString(R.string.metadata_max_listeners, new Object[]{streamStats.getMaxListeners()}))
                    .append(lineSeparator)
                    .append(this.radio.getString(R.string.metadata_bitrate, new Object[]{streamStats.getBitrate()}))
                    .toString();
        }
        // Stream metadata carries no artist, album or year, so these are blanked.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDetail();
        // Zero makes the info dialog start at the top for each new item.
        this.radio.trackInfoScrollY = 0;
        // Set before the views are bound and the dialog is shown; the dialog's cancel and click
        // listeners clear it.
        this.radio.showingTrackInfo = true;
        // With the task cleared, Radio89328TaskCancelListener finds nothing to cancel once the
        // results are shown.
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
    }
}
