/*
 * Completion handler for a Radio89309 track-info lookup. It closes the progress dialog, fills the
 * track fields that the info dialog reads, and opens that dialog.
 */
package com.mivorio.dev491009.app450293;

/**
 * Shows dialog 2 with the item's title and detail plus the lookup's artist, album and year. A null
 * result leaves those three empty.
 */
final class Radio89309TrackInfoCallback implements TrackInfoListener {
	private final Radio89309 radio;
	private final AudioItem item;

	Radio89309TrackInfoCallback(final Radio89309 r, final AudioItem i) {
		radio = r;
		item = i;
	}

	@Override
	public final void onTrackInfoLoaded(final TrackInfo aiResult) {
		radio.removeDialog(Radio89309.DIALOG_GETTING_TRACK_INFO);
		// Clearing the pending item here, and loadTask below, makes Radio89309CancelTaskListener
		// do nothing from this point on.
		radio.pendingTrackItem = null;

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
		// The Shoutcast field is always reset, so text from an earlier stream does not carry over.
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDetail();

		// The saved scroll offset starts again at 0 for the new content.
		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.loadTask = null;
		radio.showDialog(Radio89309.DIALOG_TRACK_INFO);
	}
}
