/*
 * Builds the activity's track info fields from a stream statistics result for one AudioItem, then
 * requests dialog 2. Dialog 3 and pendingTrackInfoItem are cleared first. The title and the
 * Shoutcast text are filled next, then the tag fields are blanked and the scroll offset and flags
 * are reset. showDialog(2) comes last, so every field is set before the dialog is asked for. The
 * Shoutcast text lists status, listeners, peak, max and bitrate, in that order.
 */
package com.mivorio.dev491009.app450293;

/**
 * Fills the track info fields from stream statistics and opens dialog 2, even when no statistics
 * came back.
 */
final class Radio89317StreamInfoCallback implements StreamStatsListener
{
	final Radio89317 radio;
	/**
	 * Fixed at construction because pendingTrackInfoItem is nulled before any field is built.
	 */
	final AudioItem item;
	
	Radio89317StreamInfoCallback(Radio89317 radio, AudioItem item) 
    {
		this.radio = radio;
		this.item = item;
	}
	@Override
    public final void onStreamInfo(StreamStats stats)
    {
		// Dialog 3 goes and the pending item is cleared before any field is set.
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;	
										
		// If there was no result, just clear the fields and display
		// the dialog anyway.
		if (stats == null || stats == StreamStats.empty()) 
        {
			// StreamStats.empty() is compared by reference, so only that exact instance, or null,
			// lands here.
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} 
        else 
        {
			// Lines are joined with the platform separator, which is "\n" on Android.
			String newLn = System.getProperty("line.separator");
			
			// Example: item title "Jazz FM" with song "Tune" yields "Jazz FM\n\nTune". An empty
			// song yields just "Jazz FM".
			String streamTitle = stats.getSongTitle();
			// An empty stream title leaves the item title alone. Otherwise a blank line separates
			// the item title from the stream title.
			if (streamTitle.length() > 0) 
            {
			    radio.trackInfoTitle = item.getTitle() + newLn + newLn + stats.getSongTitle();
			} 
            else 
            {
				radio.trackInfoTitle = item.getTitle();
			}

			// Any nonzero status counts as online. The other lines are formatted string resources
			// filled with counts and bitrate.
			radio.trackInfoShoutcast =
				
				// Status
				(stats.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) :
                                    radio.getString(R.string.metadata_status_offline)) +
				newLn + 
	
				// Stream Users		
				radio.getString(R.string.metadata_current_listeners,
						stats.getCurrentListeners(),
						stats.getUniqueListeners()) +
				newLn +

				// Peak Users
				radio.getString(R.string.metadata_peak_listeners, stats.getPeakListeners()) +
				newLn + 
				
				// Max User Hint
				radio.getString(R.string.metadata_max_listeners,
						stats.getMaxListeners()) +
				newLn + 

				// Bitrate
				radio.getString(R.string.metadata_bitrate, stats.getBitrate());
		}
		
		// Always clear the other ID3-type fields.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		// Taken from the item whether or not statistics arrived.
		radio.trackInfoDescription = item.getDetail();
		
		// A value of 0 sends the scroll runnable to the top of the new info.
		radio.trackInfoScrollY = 0;
		
		radio.showingTrackInfo = true;
		
		// Cleared alongside pendingTrackInfoItem, so nothing refers to the finished lookup.
		radio.trackInfoTask = null;		
		radio.showDialog(2);
	}
}
