/*
 * Closes the getting-track-info dialog and clears the pending item and load task. It then fills
 * the track fields with the item's title and detail only, leaving the others empty. Last, it
 * resets the scroll position and shows the track info dialog.
 */
package com.mivorio.dev491009.app450293;

final class TrackInfoUpdater implements Runnable {
	private final Radio89309 radio;
	private final AudioItem item;

	TrackInfoUpdater(final Radio89309 r, final AudioItem i) {
		radio = r;
		item = i;
	}

	@Override
	public final void run() {
		radio.removeDialog(Radio89309.DIALOG_GETTING_TRACK_INFO);
		radio.pendingTrackItem = null;

		radio.loadTask = null;

		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDetail();

		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.showDialog(Radio89309.DIALOG_TRACK_INFO);
	}
}
