/*
 * Fills the Radio89322 track-info fields from the stream statistics of one item, then replaces
 * dialog 3 with dialog 2 and sets showingTrackInfo. Usable statistics add the current song to the
 * title and build a multi-line status block in trackInfoShoutcast. Otherwise only the item's title
 * is used and that block is blank. Artist, album and year are always blank on this path.
 */
package com.mivorio.dev491009.app450293;

final class RadioMetadataCallback implements StreamStatsListener {
    final Radio89322 radio;
    final AudioItem item;

    RadioMetadataCallback(Radio89322 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamStats pMetadata) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;

        // StreamStats.empty() is compared by reference, so only that exact instance counts as no
        // data.
        if ((pMetadata != null) && (pMetadata != StreamStats.empty())) {
            String eol = System.getProperty("line.separator");
            if (pMetadata.getSongTitle().length() > 0) {
                // Example: item title "Jazz FM" with song "Blue" gives "Jazz FM", a blank line,
                // then "Blue".
                radio.trackInfoTitle = item.getTitle() + eol + eol + pMetadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Status, current and unique listeners, peak, max and bitrate each take one line; any
            // nonzero status is shown as online.
            radio.trackInfoShoutcast = (pMetadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + eol + radio.getString(R.string.metadata_current_listeners, pMetadata.getCurrentListeners(),  pMetadata.getUniqueListeners()) + eol + radio.getString(R.string.metadata_peak_listeners, pMetadata.getPeakListeners()) + eol + radio.getString(R.string.metadata_max_listeners, pMetadata.getMaxListeners()) + eol + radio.getString(R.string.metadata_bitrate, pMetadata.getBitrate());
        }
        else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDetail();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoLoaderTask = null;
        radio.showDialog(2);
    }
}
