/*
 * Receives the loaded details for one item, removes dialog 3, fills the radio's track info fields,
 * clears the task reference, and shows dialog 2 with showingTrackInfo set.
 */
package com.mivorio.dev491009.app450293;

final class ItemDetailsCallback implements TrackInfoListener
{
	final Radio89316 radio;
	final AudioItem item;
	
	ItemDetailsCallback(Radio89316 radio, AudioItem item) 
    {
		this.radio = radio;
		this.item = item;
	}
	@Override
    public final void onTrackInfoLoaded(TrackInfo info) 
    {
		radio.removeDialog(3);
		radio.trackInfoItem = null;	
										
		radio.trackInfoTitle = item.getTitle();
		// A null info blanks artist, album and year, so values from an earlier item never carry
		// over.
		if (info != null) 
        {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} 
        else 
        {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		
		// Always clear the ShoutCast field.
		radio.trackInfoShoutcast = "";
		// The description always comes from the item, whether or not details loaded.
		radio.trackInfoDescription = item.getDetail();
		
		// Resets the scroll so the new details open at the top.
		radio.trackInfoScrollY = 0;
		
		radio.showingTrackInfo = true;
		
		radio.trackInfoTask = null;		
		radio.showDialog(2);
	}
}
