package com.mivorio.dev491009.app450293;

/**
 * Shows dialog 2 with only the item title and description. Every other track info field is blanked.
 */
final class ResetItemRunnable implements Runnable
{
	final Radio89316 radio;
	final AudioItem item;
	
	ResetItemRunnable(Radio89316 radio, AudioItem item) 
    {
		this.radio = radio;
		this.item = item;
	}
	@Override
    public final void run() 
    {
		radio.removeDialog(3);
		radio.trackInfoItem = null;	
						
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
