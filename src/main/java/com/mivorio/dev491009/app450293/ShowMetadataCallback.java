/*
 * Turns stream statistics into the track-info dialog's text. It closes dialog 3, builds the title
 * and a stream block, blanks the other fields, clears the active task and shows dialog 2.
 */
package com.mivorio.dev491009.app450293;

final class ShowMetadataCallback implements StreamStatsListener
{
  final Radio89313 radio;
  final AudioItem item;
  
  ShowMetadataCallback(Radio89313 paramRadio, AudioItem paramAudioItem)
  {
    radio = paramRadio;
    item = paramAudioItem;
  }
  
  @Override
  public final void onStreamInfo(StreamStats streamStats)
  {
    radio.removeDialog(3);
    this.radio.pendingTrackItem = null;
    // Compared by reference, so only the exact object returned by StreamStats.empty() counts as
    // empty. In that case only the item title is shown and the stream text is blank.
    if ((streamStats == null) || (streamStats == StreamStats.empty()))
    {
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    }
    else
    {
      // Uses the platform line separator. A non-empty song title goes below the item title after
      // one blank line.
      String str = System.getProperty("line.separator");
      if (streamStats.getSongTitle().length() > 0) {
        radio.trackInfoTitle = (item.getTitle() + str + str + streamStats.getSongTitle());
      } else {
        radio.trackInfoTitle = item.getTitle();
      }
      // A non-zero status reads as online. The block then lists current and unique listeners,
      // peak, max and bitrate, one per line. For example, status 1 with listeners 5/3, peak 9, max
      // 50 and bitrate 128 gives five lines.
      radio.trackInfoShoutcast = ((streamStats.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + str + radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(streamStats.getCurrentListeners()), Integer.valueOf(streamStats.getUniqueListeners()) }) + str + radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(streamStats.getPeakListeners()) }) + str + radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(streamStats.getMaxListeners()) }) + str + radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(streamStats.getBitrate()) }));
    }
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDetail();
    this.radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    this.radio.activeTask = null;
    radio.showDialog(2);
  }
}
