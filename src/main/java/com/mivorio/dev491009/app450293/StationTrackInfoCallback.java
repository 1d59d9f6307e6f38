/*
 * Fills Radio89331's track-info fields from loaded tag data for one item and shows dialog 2. A
 * null result leaves artist, album and year blank, and the stream block is always blank.
 */
package com.mivorio.dev491009.app450293;

final class StationTrackInfoCallback
  implements TrackInfoListener
{
	final Radio89331 radio;	final AudioItem item;
	
	StationTrackInfoCallback(Radio89331 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfoLoaded(TrackInfo info)
	{
		// The loading state is cleared in two steps: trackInfoItem here, and trackInfoTask only
		// after the fields are set.
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		
		if(info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDetail();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
