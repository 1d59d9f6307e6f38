package com.mivorio.dev491009.app450293;

/**
 * Shows dialog 2 with only the item's title and art; every other track-info field is blank.
 */
final class StationClearTrackInfoRunnable
  implements Runnable
{
	final Radio89331 radio;	final AudioItem item;
	
	StationClearTrackInfoRunnable(Radio89331 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Radio89331.resetTrackInfoState(radio);
		// The views are cleared before the fields are set, the reverse of the callbacks' order.
		Radio89331.clearTrackInfoViews(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoArt = item.getArtUrl();
		Radio89331.prepareTrackInfoFields(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
