package com.mivorio.dev491009.app450293;

/**
 * Shows dialog 2 with the item's title and detail plus the lookup's artist, album and year. A null
 * result leaves those three empty.
 */
final class TrackInfoCallbackAlt implements TrackInfoListener {
	private final Radio89310 radio;
	private final AudioItem item;

	TrackInfoCallbackAlt(final Radio89310 r, final AudioItem i) {
		radio = r;
		item = i;
	}

	@Override
	public final void onResult(final TrackInfo aiResult) {
		radio.removeDialog(3);
		Radio89310.resetTrackInfoState(radio);

		radio.trackTitle = item.getTitle();
		if (aiResult != null) {
			radio.trackArtist = aiResult.getArtist();
			radio.trackAlbum = aiResult.getAlbum();
			radio.trackYear = aiResult.getYear();
		} else {
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackYear = "";
		}
		radio.trackShoutcast = "";
		radio.trackDetail = item.getDetail();

		Radio89310.refreshTrackInfoFields(radio);

		radio.showingTrackInfo = true;
		Radio89310.prepareTrackInfoDialog(radio);
		radio.showDialog(2);
	}
}
