/*
 * Completion handler for a Radio89310 track-info lookup. It closes progress dialog 3, copies the
 * item and lookup fields into the screen, and opens dialog 2.
 */
package com.mivorio.dev491009.app450293;

/**
 * Shows dialog 2 with the item's title and detail plus the lookup's artist, album and year. A null
 * result leaves those three empty.
 */
final class Radio89310TrackInfoCallback implements TrackInfoListener {
	private final Radio89310 radio;
	private final AudioItem item;

	Radio89310TrackInfoCallback(final Radio89310 r, final AudioItem i) {
		radio = r;
		item = i;
	}

	@Override
	public final void onTrackInfoLoaded(final TrackInfo aiResult) {
		radio.removeDialog(3);
		// The pending item is cleared before the fields are filled, so a new request can start
		// once this returns.
		radio.trackInfoItem = null;

		radio.trackInfoTitle = item.getTitle();
		if (aiResult != null) {
			radio.trackInfoArtist = aiResult.getArtist();
			radio.trackInfoAlbum = aiResult.getAlbum();
			radio.trackInfoYear = aiResult.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// The Shoutcast text is always reset, so nothing from an earlier stream shows.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDetail();

		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		// Clearing the task makes Radio89310CancelTaskListener do nothing for a late cancel.
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
