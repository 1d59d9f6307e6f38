package com.mivorio.dev491009.app450293;

/**
 * Shows dialog 2 with only the item's title and description; every other track-info field is blank.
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
		radio.trackInfoItem = null;
		// The task is cleared before the fields are set, the reverse of the callbacks' order.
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
