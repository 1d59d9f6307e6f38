/*
 * Fills the activity's fields from tags loaded for one item. pendingTrackInfoItem and
 * trackInfoTask are cleared and the scroll offset is reset before showDialog(2), so every field is
 * set when the dialog is requested.
 */
package com.mivorio.dev491009.app450293;

/**
 * Shows the tags read from a file, replacing dialog 3 with dialog 2.
 */
final class Radio89317TrackInfoCallback implements TrackInfoListener
{
	final Radio89317 radio;
	final AudioItem item;

	Radio89317TrackInfoCallback(Radio89317 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo info)
	{
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		// A null info gives empty strings rather than null for artist, album and year.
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
		// Emptied so stream statistics from an earlier lookup are not shown alongside file tags.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDetail();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
