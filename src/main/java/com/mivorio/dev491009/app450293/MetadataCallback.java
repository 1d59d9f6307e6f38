/*
 * Receives stream statistics for one audio item in Radio89309, closes the progress dialog, fills
 * the activity's track fields and shows the track info dialog.
 */
package com.mivorio.dev491009.app450293;

final class MetadataCallback implements StreamStatsListener {
  final Radio89309 radio;
  final AudioItem item;

  MetadataCallback(Radio89309 a, AudioItem audioItem) {
    radio = a;
    item = audioItem;
  }

  @Override
  public final void onStreamInfo(StreamStats streamStats) {
    radio.removeDialog(Radio89309.DIALOG_GETTING_TRACK_INFO);
    radio.pendingTrackItem = null;
    // Null, or the very instance returned by StreamStats.empty(), counts as having no stats: only
    // the item title is kept and the stream text is blank.
    if (streamStats != null && streamStats != StreamStats.empty()) {
      final String newLine = System.getProperty("line.separator");
      // Example: the title "News" with the song "Song" gives "News", two line separators, then
      // "Song".
      if (streamStats.getSongTitle().length() > 0) {
        radio.trackTitle = item.getTitle() + newLine + newLine + streamStats.getSongTitle();
      } else {
        radio.trackTitle = item.getTitle();
      }
      final StringBuilder shoutcastBuilder = new StringBuilder();
      // Any nonzero status counts as online.
      if (streamStats.getStatus() != 0) {
        shoutcastBuilder.append(radio.getString(R.string.metadata_status_online));
      } else {
        shoutcastBuilder.append(radio.getString(R.string.metadata_status_offline));
      }
      // Five lines joined by the platform line separator: status, current and unique listeners,
      // peak, maximum and bitrate, with no trailing separator.
      shoutcastBuilder.append(newLine);
      shoutcastBuilder.append(radio.getString(R.string.metadata_current_listeners,
          streamStats.getCurrentListeners(), streamStats.getUniqueListeners()));
      shoutcastBuilder.append(newLine);
      shoutcastBuilder.append(radio.getString(R.string.metadata_peak_listeners,
          streamStats.getPeakListeners()));
      shoutcastBuilder.append(newLine);
      shoutcastBuilder.append(radio.getString(R.string.metadata_max_listeners,
          streamStats.getMaxListeners()));
      shoutcastBuilder.append(newLine);
      shoutcastBuilder.append(radio.getString(R.string.metadata_bitrate,
          streamStats.getBitrate()));
      radio.trackShoutcast = shoutcastBuilder.toString();
    } else {
      radio.trackTitle = item.getTitle();
      radio.trackShoutcast = "";
    }
    // Stream results never carry artist, album or year, so these are blanked on both paths.
    radio.trackArtist = "";
    radio.trackAlbum = "";
    radio.trackYear = "";
    radio.trackDescription = item.getDetail();
    // Resets the scroll position so the dialog opens at the top.
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.loadTask = null;
    radio.showDialog(Radio89309.DIALOG_TRACK_INFO);
  }
}
