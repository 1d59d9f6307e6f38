/*
 * Handles a finished track lookup for one AudioItem in Radio89312. It closes dialog 3 and clears
 * pendingTrackItem. It then fills every track info field, with artist, album and year from the
 * TrackInfo and title and description from the item. Last it clears infoTask and shows dialog 2.
 */
package com.mivorio.dev491009.app450293;

/**
 * Fills the track info fields from a lookup result, sets showingTrackInfo and opens dialog 2.
 */
final class Radio89312TrackInfoListener
  implements TrackInfoListener
{
  final Radio89312 radio;
  /**
   * Item whose title and detail fill the fields, whatever the lookup returns.
   */
  final AudioItem item;
  
  Radio89312TrackInfoListener(Radio89312 paramRadio, AudioItem paramAudioItem)
  {
    radio = paramRadio;
    item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfoLoaded(TrackInfo trackInfo)
  {
    radio.removeDialog(3);
    // Cleared before the fields are filled, so no pending item remains once the dialog opens.
    this.radio.pendingTrackItem = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    // A null result blanks artist, album and year so nothing carries over from the previous item.
    if (trackInfo != null)
    {
      radio.trackInfoArtist = trackInfo.getArtist();
      radio.trackInfoAlbum = trackInfo.getAlbum();
      radio.trackInfoYear = trackInfo.getYear();
    }
    else
    {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    // Always empty here; only the stream stats callback fills this text.
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDetail();
    // Resets scrolling so each new track info starts at the top.
    this.radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    // Clears the lookup task because its result has now been handled.
    this.radio.infoTask = null;
    radio.showDialog(2);
  }
}
