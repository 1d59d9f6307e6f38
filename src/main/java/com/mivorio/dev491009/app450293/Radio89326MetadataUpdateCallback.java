/*
 * Receives stream statistics for one item and turns them into the track info text shown in dialog
 * 2. That text is the title, optionally followed by the current song, plus a stats block with
 * online status, listener counts and bitrate. Missing statistics fall back to the bare title.
 * Progress dialog 3 and the pending item are cleared first, and the task reference is cleared
 * before the dialog opens.
 */
package com.mivorio.dev491009.app450293;

// Referenced classes of package com.mivorio.dev491009.app450293:
//            Radio89326, StreamStats

final class Radio89326MetadataUpdateCallback
    implements StreamStatsListener
{

    Radio89326MetadataUpdateCallback(Radio89326 activity, AudioItem audioItem)
    {
        radio = activity;
        item = audioItem;
    }

    /**
     * Builds the track info text from stream stats, then shows dialog 2; dialog 3 is removed
     * first.
     */
    public final void onStreamInfo(StreamStats stats)
    {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        // A null result, or the StreamStats.empty() instance compared by reference, falls back to
        // the plain title and an empty stats block.
        if (stats != null && stats != StreamStats.empty())
        {
            // Example: status 1 with 5 current and 3 unique listeners gives the online text, then
            // the current-listeners string formatted with 5 and 3, then the peak, max and bitrate
            // lines, each after one separator.
            String separator = System.getProperty("line.separator");
            // A non-empty current song goes after a blank line: title, separator, separator, song.
            if (stats.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(stats.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // Status 0 shows offline and any other value shows online; each later line holds one
            // formatted stat.
            radio.trackInfoShoutcast = (new StringBuilder()).append(stats.getStatus() == 0 ? radio.getString(R.string.metadata_status_offline) : radio.getString(R.string.metadata_status_online)).append(separator).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(stats.getCurrentListeners()), Integer.valueOf(stats.getUniqueListeners())
            })).append(separator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(stats.getPeakListeners())
            })).append(separator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(stats.getMaxListeners())
            })).append(separator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(stats.getBitrate())
            })).toString();
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank for stream stats.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDetail();
        // The offset is reset so the dialog opens at its top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

    private final Radio89326 radio;
    private final AudioItem item;
}
