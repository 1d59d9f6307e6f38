package com.mivorio.dev491009.app450293;

/**
 * Shows dialog 2 with only the item's title and detail. Artist, album, year and Shoutcast text are
 * always empty.
 */
final class TrackInfoUpdaterAlt implements Runnable {
	private final Radio89310 radio;
	private final AudioItem item;

	TrackInfoUpdaterAlt(final Radio89310 r, final AudioItem i) {
		radio = r;
		item = i;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio89310.resetTrackInfoState(radio);

		Radio89310.prepareTrackInfoDialog(radio);

		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackShoutcast = "";
		radio.trackDetail = item.getDetail();

		Radio89310.refreshTrackInfoFields(radio);

		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
