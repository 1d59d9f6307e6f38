/*
 * Turns stream statistics for one item into the track-info fields and then shows dialog 2. It
 * first removes dialog 3 and drops the pending item. It then builds a title and a multi-line
 * status block from the stats, or falls back to the bare item title when the stats are null or the
 * empty marker. The tag fields are blanked, the scroll is reset and metadataTask is cleared before
 * showDialog, so the dialog reads fresh values.
 */
package com.mivorio.dev491009.app450293;

final class Radio89323MetadataListener implements StreamStatsListener
{
    final Radio89323 radio;
    final AudioItem item;

    Radio89323MetadataListener(Radio89323 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamStats stats)
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        String fs = "";
        String label = "";
        // The comparison with StreamStats.empty() is by identity, so only that exact instance
        // counts as no data.
        if (stats != null && stats != StreamStats.empty())
        {
            // The platform line separator is used both for the title break and between the status
            // lines.
            fs = System.getProperty("line.separator");
            if (stats.getSongTitle().length()>0){
                // With a song title, the label is the item title on line one, a blank line, then
                // the song on line three.
                label = item.getTitle() + fs + fs + stats.getSongTitle();
            } else label = item.getTitle();
            String progString = "";
            // Any nonzero status counts as online; only 0 selects the offline text.
            if (stats.getStatus() != 0)
            {
                progString = radio.getString(R.string.metadata_status_online) + fs;
            } else
            {
                progString = radio.getString(R.string.metadata_status_offline) + fs;
            }
            progString += radio.getString(R.string.metadata_current_listeners, Integer.valueOf(stats.getCurrentListeners()), Integer.valueOf(stats.getUniqueListeners())) + fs;
            progString += radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(stats.getPeakListeners())) + fs;
            progString += radio.getString(R.string.metadata_max_listeners, Integer.valueOf(stats.getMaxListeners())) + fs;
            // The bitrate line has no trailing separator, so the block ends without an empty line.
            progString += radio.getString(R.string.metadata_bitrate, Integer.valueOf(stats.getBitrate()));
            radio.trackInfoTitle = label;
            radio.trackInfoShoutcast = progString;
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Cleared in both branches so that artist, album and year from an earlier tag lookup do
        // not linger.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDetail();

        // Reset so the dialog opens at the top instead of where an earlier dialog was scrolled.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.metadataTask = null;
        radio.showDialog(2);
    }
}
