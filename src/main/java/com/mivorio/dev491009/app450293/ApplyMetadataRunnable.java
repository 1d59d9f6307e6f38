/*
 * Fills the radio screen's track-info fields from an AudioItem alone and swaps dialog 3 for dialog
 * 2. Artist, album, year and stream text are blanked, and the pending item and active task are
 * cleared.
 */
package com.mivorio.dev491009.app450293;

final class ApplyMetadataRunnable implements Runnable
{
  final Radio89313 radio;
  final AudioItem item;
  
  ApplyMetadataRunnable(Radio89313 paramRadio, AudioItem paramAudioItem)
  {
    radio = paramRadio;
    item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    radio.removeDialog(3);
    this.radio.pendingTrackItem = null;
    this.radio.activeTask = null;
    this.radio.trackInfoTitle = item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = item.getDetail();
    // Resetting to 0 makes ScrollToPositionRunnable scroll the new info back to the top.
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
