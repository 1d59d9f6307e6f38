package com.mivorio.dev491009.app450293;

/**
 * Shows dialog 2 with only the item title and artwork. Every other track info field is blanked.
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
		Radio89316.hideRefreshProgress(radio);	
						
		Radio89316.updatePlayPauseButtons(radio);		
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoArtwork = item.getArtwork();
		Radio89316.refreshTrackInfoView( radio );
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	 }
 }
