/*
 * Handles stream statistics for a radio item on Radio89330. It closes the waiting dialog, clears
 * the pending lookup, and composes a title and a statistics text from localized strings and the
 * platform line separator. It then fills the remaining fields from the item and opens dialog 2.
 * Every field is written before showDialog, so the dialog sees one complete result.
 */
package com.mivorio.dev491009.app450293;

/**
 * Builds track info from stream statistics for dialog 2. Artist, album and year are always empty
 * on this path.
 */
final class Radio89330RadioMetadataCallback implements StreamStatsListener {
    final Radio89330 activity;
    final AudioItem item;

    Radio89330RadioMetadataCallback(Radio89330 radioActivity, AudioItem audioItem) {
        this.activity = radioActivity;
        this.item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamStats streamStats) {
        this.activity.removeDialog(3);
        // pendingTrack is cleared first, whatever the stats contain.
        this.activity.pendingTrack = null;
        // The comparison is by reference, so only the instance returned by StreamStats.empty()
        // counts as empty. Null or empty stats give the plain title and no stats text.
        if (streamStats == null || streamStats == StreamStats.empty()) {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        } else {
            // Fetched once, so the title and the stats text use the same separator.
            String property = System.getProperty("line.separator");
            if (streamStats.getSongTitle().length() > 0) {
                // A blank line separates the item title from the stream title, e.g. "Radio", two
                // line separators, then "Song".
                this.activity.trackInfoTitle = new StringBuilder().append(this.item.getTitle()).append(property).append(property).append(streamStats.getSongTitle()).toString();
            } else {
                // An empty stream title gives just the item title, e.g. "Radio".
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            // Any non-zero status reads as online. The stats text has five lines: status, current
            // and unique listeners, peak, maximum and bitrate.
            this.activity.trackInfoShoutcast = new StringBuilder().append(streamStats.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)).append(property).append(this.activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamStats.getCurrentListeners()), Integer.valueOf(streamStats.getUniqueListeners())})).append(property).append(this.activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamStats.getPeakListeners())})).append(property).append(this.activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamStats.getMaxListeners())})).append(property).append(this.activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamStats.getBitrate())})).toString();
        }
        // These are cleared on both branches; the item supplies only the title and description
        // here.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDetail();
        // Each result opens the dialog scrolled to the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // infoTask is cleared just before showDialog(2), so the lookup is finished when the dialog
        // appears.
        this.activity.infoTask = null;
        this.activity.showDialog(2);
    }
}
