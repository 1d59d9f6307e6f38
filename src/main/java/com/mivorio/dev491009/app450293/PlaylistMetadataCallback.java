/*
 * Turns stream statistics for one item into Radio89332's track-info fields and shows dialog 2.
 * Usable stats add the song name to the title and build a five-line status block. Otherwise only
 * the item title is kept and the block is blank. In every case dialog 3 is removed and
 * gettingTrackInfo cleared first, and pendingInfoTask is cleared just before the dialog opens.
 */
package com.mivorio.dev491009.app450293;

final class PlaylistMetadataCallback
    implements StreamStatsListener
{
	final Radio89332 radio;	final AudioItem item;
	
	PlaylistMetadataCallback(Radio89332 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onStreamInfo(StreamStats stats)
	{
		radio.removeDialog(3);
		radio.gettingTrackInfo = null;
		String lineSeparator;
		// StreamStats.empty() is compared by reference, so only that shared instance takes the
		// blank path.
		if((stats != null) && (stats != StreamStats.empty())) {
		    lineSeparator = System.getProperty("line.separator");
		    if (stats.getSongTitle().length() > 0) {
		    	// Example: item "Station A" with song "Song B" gives "Station A", a blank line,
		    	// then "Song B".
		    	radio.trackInfoTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(lineSeparator).append(lineSeparator).append(stats.getSongTitle()).toString();
		    } else {
		    	radio.trackInfoTitle = item.getTitle();
		    }
		    String status = radio.getString(R.string.metadata_status_offline);
			// Any non-zero status selects the online text; only zero keeps the offline one.
			if(stats.getStatus() != 0) {
			    status = radio.getString(R.string.metadata_status_online);
			}
			StringBuilder statusText = new StringBuilder(String.valueOf(status));
			String currentListeners = radio.getString(R.string.metadata_current_listeners, new Object[] {
				Integer.valueOf(stats.getCurrentListeners()), Integer.valueOf(stats.getUniqueListeners())
			});
			StringBuilder listenersText = new StringBuilder(String.valueOf(statusText.append(lineSeparator).append(currentListeners).toString()));
			String peakListeners = radio.getString(R.string.metadata_peak_listeners, new Object[] {
				Integer.valueOf(stats.getPeakListeners())
			});
			StringBuilder peakText = new StringBuilder(String.valueOf(listenersText.append(lineSeparator).append(peakListeners).toString()));
			String maxListeners = radio.getString(R.string.metadata_max_listeners, new Object[] {
				Integer.valueOf(stats.getMaxListeners())
			});
			StringBuilder maxText = new StringBuilder(String.valueOf(peakText.append(lineSeparator).append(maxListeners).toString()));
			String bitrate = radio.getString(R.string.metadata_bitrate, new Object[] {
				Integer.valueOf(stats.getBitrate())
			});
			// The block has five lines in this order: status, current with unique listeners, peak,
			// max, bitrate.
			radio.trackInfoShoutcast = maxText.append(lineSeparator).append(bitrate).toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// These fields are always blank here; only the title and the stats block vary.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDetail();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingInfoTask = null;
		radio.showDialog(2);
	}
}
