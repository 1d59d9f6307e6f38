/*
 * Works like ApplyMetadataRunnable, but for Radio89312. It removes dialog 3, clears the pending
 * item and infoTask, fills the title and description from the item, blanks the other fields and
 * shows dialog 2.
 */
package com.mivorio.dev491009.app450293;

final class ApplyTrackInfoRunnable implements Runnable
{
  final Radio89312 radio;
  final AudioItem item;
  
  ApplyTrackInfoRunnable(Radio89312 paramRadio, AudioItem paramAudioItem)
  {
    radio = paramRadio;
    item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.pendingTrackItem = null;
    this.radio.infoTask = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDetail();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
