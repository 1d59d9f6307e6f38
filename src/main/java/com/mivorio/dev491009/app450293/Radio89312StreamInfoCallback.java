/*
 * Turns stream statistics for one AudioItem into Radio89312's track info fields and opens dialog
 * 2. It closes dialog 3 and clears pendingTrackItem. The title, plus a status block of several
 * lines, comes from the stats. Artist, album and year are blanked, and infoTask is cleared before
 * the dialog is shown.
 */
package com.mivorio.dev491009.app450293;

/**
 * Fills the track info fields from stream statistics and shows dialog 2.
 */
final class Radio89312StreamInfoCallback implements StreamStatsListener
{
    public final void onStreamInfo(StreamStats streamStats) {
        String    newline;

        // Dialog 3 is removed and the old fields are cleared first, so no stale values remain.
        this.radio.removeDialog(3);
        this.radio.pendingTrackItem = null;

        // Null stats or the shared empty instance fall back to the item title alone, with no
        // stream text.
        if (streamStats != null && streamStats != StreamStats.empty()) {
            // The platform separator joins the title parts and every line of the status block.
            newline = System.getProperty("line.separator");
            // With a current song, the title is title, blank line, song, e.g. "Name\n\nSong".
            if (streamStats.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + newline + newline + streamStats.getSongTitle();
            }
            else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            
            // Any nonzero status counts as online. The five parts are joined with the platform
            // line separator.
            this.radio.trackInfoShoutcast =
                (streamStats.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) :
                 this.radio.getString(R.string.metadata_status_offline)) + newline +
                 this.radio.getString(R.string.metadata_current_listeners, streamStats.getCurrentListeners(),
                                      streamStats.getUniqueListeners()) + newline +
                 this.radio.getString(R.string.metadata_peak_listeners, streamStats.getPeakListeners()) + newline +
                 this.radio.getString(R.string.metadata_max_listeners, streamStats.getMaxListeners()) + newline +
                 this.radio.getString(R.string.metadata_bitrate, streamStats.getBitrate());
        }
        else {
            // Without stats the title is the item title alone, so an earlier song line does not
            // carry over.
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }
        // Stream stats give no artist, album or year, so these are blanked in both branches.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        // Description always comes from the item, whatever the stats hold.
        this.radio.trackInfoDescription = this.item.getDetail();
        this.radio.trackInfoScrollY = 0;

        // Dismiss and cancel listeners reset this flag.
        this.radio.showingTrackInfo = true;
        // Clearing infoTask marks that no lookup is pending once the dialog opens.
        this.radio.infoTask = null;
        this.radio.showDialog(2);
    }

    Radio89312StreamInfoCallback(Radio89312 radioplaylist, AudioItem audioitem) {
        this.radio = radioplaylist;
        this.item = audioitem;
    }

    final AudioItem     item;
    final Radio89312     radio;
}
