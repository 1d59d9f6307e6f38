/*
 * Fallback that opens Radio89310's track-info dialog from the item alone, after closing the
 * progress dialog and clearing the pending task and item.
 */
package com.mivorio.dev491009.app450293;

/**
 * Shows dialog 2 with only the item's title and detail. Artist, album, year and Shoutcast text are
 * always empty.
 */
final class Radio89310TrackInfoUpdater implements Runnable {
	private final Radio89310 radio;
	private final AudioItem item;

	Radio89310TrackInfoUpdater(final Radio89310 r, final AudioItem i) {
		radio = r;
		item = i;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoItem = null;

		// With trackInfoTask null, Radio89310CancelTaskListener no longer acts on a cancel.
		radio.trackInfoTask = null;

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDetail();

		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
