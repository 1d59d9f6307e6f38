/*
 * Receives Shoutcast stream statistics for one item. It removes dialog 3, fills the activity's
 * track info fields from the item and the statistics, and shows dialog 2. Artist, album and year
 * are always blank, and the description is the item's detail. The scroll offset is reset so the
 * dialog opens at the top.
 */
package com.mivorio.dev491009.app450293;

final class ShoutcastMetadataCallback implements StreamStatsListener {
	private final Radio89310 radio;
	private final AudioItem item;

	ShoutcastMetadataCallback(final Radio89310 r, final AudioItem i) {
		radio = r;
		item = i;
	}

	@Override
	public final void onStreamInfo(final StreamStats statsResult) {
		radio.removeDialog(3);
		radio.trackInfoItem = null;

		// A null result or the very instance from StreamStats.empty() falls back to the item
		// title with no Shoutcast text.
		if ((statsResult == null) || (statsResult == StreamStats.empty())) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			final String szNewLine;

			szNewLine = System.getProperty("line.separator");
			// With a song title, the text is the item title, a blank line, then the song, e.g.
			// "Radio One", "", "Some Song".
			if (statsResult.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + szNewLine + szNewLine
						+ statsResult.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Five lines joined by the system line separator: online when the status is nonzero,
			// otherwise offline, then listeners, peak, max and bitrate.
			radio.trackInfoShoutcast = (statsResult.getStatus() != 0 ? radio
					.getString(R.string.metadata_status_online) : radio
					.getString(R.string.metadata_status_offline))
					+ szNewLine
					+ radio.getString(R.string.metadata_current_listeners,
							statsResult.getCurrentListeners(), statsResult.getUniqueListeners())
					+ szNewLine
					+ radio.getString(R.string.metadata_peak_listeners,
							statsResult.getPeakListeners())
					+ szNewLine
					+ radio.getString(R.string.metadata_max_listeners, statsResult.getMaxListeners())
					+ szNewLine
					+ radio.getString(R.string.metadata_bitrate, statsResult.getBitrate());
		}
		// These are cleared so values from an earlier track never appear in the dialog.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDetail();

		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
