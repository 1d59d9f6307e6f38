/*
 * Handles a failed tag read for Radio89317: it removes dialog 3, drops the pending item and task,
 * fills the track info fields with only the title and detail, and shows dialog 2.
 */
package com.mivorio.dev491009.app450293;

/**
 * Shows dialog 2 with only the item's title when its tags could not be read.
 */
final class ItemErrorRunnable implements Runnable
{
	final Radio89317 radio;
	final AudioItem item;

	ItemErrorRunnable(Radio89317 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDetail();
		radio.trackInfoScrollY = 0;
		// Raised before showDialog(2); InfoCancelListener lowers it again on cancel.
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
