/*
 * Fallback runnable that fills the track info fields of Radio89332 from the AudioItem alone and
 * opens the info dialog.
 */
package com.mivorio.dev491009.app450293;

/**
 * Shows dialog 2 of Radio89332 with only the item's title and description, when its tags could
 * not be read.
 */
final class TrackInfoTitleRunnable implements Runnable
{
	final Radio89332 radio;
	final AudioItem item;

	TrackInfoTitleRunnable(Radio89332 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// Ends the lookup state before showing anything: dialog 3 goes and both lookup references
		// are cleared.
		radio.removeDialog(3);
		radio.gettingTrackInfo = null;
		radio.pendingInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDetail();
		// Scroll goes back to the top, and showingTrackInfo is set before showDialog, so the new
		// dialog opens unscrolled and is marked as shown.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
