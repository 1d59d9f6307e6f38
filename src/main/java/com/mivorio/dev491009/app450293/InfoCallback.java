/*
 * Handles the end of a tag lookup for one item. It removes dialog 3, fills Radio89332's track-info
 * fields and shows dialog 2.
 */
package com.mivorio.dev491009.app450293;

/**
 * Shows dialog 2 of Radio89332 with the tags read for an item. A null result leaves artist, album
 * and year blank.
 */
final class InfoCallback implements TrackInfoListener
{
	final Radio89332 radio;
	final AudioItem item;

	InfoCallback(Radio89332 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo info)
	{
		radio.removeDialog(3);
		radio.gettingTrackInfo = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = info != null ? info.getArtist() : "";
		radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
		radio.trackInfoYear = info != null ? info.getYear() : "";
		// The Shoutcast field is always blank here, and the description comes from the item's
		// detail, not from the tags.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDetail();
		// Each new info starts at scroll position zero.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingInfoTask = null;
		// Every field is set before showDialog is called, so the dialog is shown with this item's
		// values.
		radio.showDialog(2);
	}
}
