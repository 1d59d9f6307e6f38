package com.mivorio.dev491009.app450293;

/**
 * Shows dialog 2 with stream metadata: the title, then a Shoutcast block of status, listener
 * counts and bitrate.
 */
final class ShoutcastMetadataCallback implements MetadataListener2 {
	private final Radio89310 radio;
	private final AudioItem item;

	ShoutcastMetadataCallback(final Radio89310 r, final AudioItem i) {
		radio = r;
		item = i;
	}

	@Override
	public final void onResult(final StreamStats statsResult) {
		radio.removeDialog(3);
		Radio89310.resetTrackInfoState(radio);

		// A null result or the very instance from StreamStats.getEmpty() falls back to the item
		// title with no Shoutcast text.
		if ((statsResult == null) || (statsResult == StreamStats.getEmpty())) {
			radio.trackTitle = item.getTitle();
			radio.trackShoutcast = "";
		} else {
			final String szNewLine;

			szNewLine = System.getProperty("line.separator");
			// The stream title is appended after a blank line, and only when it is non-empty.
			if (statsResult.getStreamTitle().length() > 0) {
				radio.trackTitle = item.getTitle() + szNewLine + szNewLine
						+ statsResult.getStreamTitle();
			} else {
				radio.trackTitle = item.getTitle();
			}
			// Any non-zero status is shown as online.
			radio.trackShoutcast = (statsResult.getStatus() != 0 ? radio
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
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackDetail = item.getDetail();

		Radio89310.refreshTrackInfoFields(radio);

		radio.showingTrackInfo = true;
		Radio89310.prepareTrackInfoDialog(radio);
		radio.showDialog(2);
	}
}
