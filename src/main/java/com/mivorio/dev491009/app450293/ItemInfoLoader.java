/*
 * Runs when Radio89308's statistics request answers. It removes dialog 3, clears the pending item,
 * builds the title and a statistics block from the result, blanks the tag fields, drops the task
 * and shows dialog 2. A null or empty result leaves just the station title and the item's detail.
 */
package com.mivorio.dev491009.app450293;

/**
 * Fills Radio89308's track info fields for a live stream from its SHOUTCAST server statistics,
 * then shows dialog 2.
 */
final class ItemInfoLoader implements StreamStatsListener {
  final Radio89308 radio;
  final AudioItem item;

  ItemInfoLoader(Radio89308 a, AudioItem audioItem) {
    radio = a;
    item = audioItem;
  }

  @Override
  public final void onStreamInfo(StreamStats streamStats) {
    radio.removeDialog(3);
    radio.pendingTrackInfoItem = null;
    // StreamStats.empty() means the server gave no statistics: only the title is shown.
    if (streamStats != null && streamStats != StreamStats.empty()) {
      final String newLine = System.getProperty("line.separator");
      if (streamStats.getSongTitle().length() > 0) {
        // With title Radio A and song Song B, the title becomes Radio A, then a blank line, then
        // Song B.
        radio.trackInfoTitle = item.getTitle() + newLine + newLine + streamStats.getSongTitle();
      } else {
        radio.trackInfoTitle = item.getTitle();
      }
      // Five lines are built here, with the separator between them and none after the bitrate
      // line.
      final StringBuilder shoutcastBuilder = new StringBuilder();
      // Any nonzero status reads as online.
      if (streamStats.getStatus() != 0) {
        shoutcastBuilder.append(radio.getString(R.string.metadata_status_online));
      } else {
        shoutcastBuilder.append(radio.getString(R.string.metadata_status_offline));
      }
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
      radio.trackInfoShoutcast = shoutcastBuilder.toString();
    } else {
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    }
    // Streams carry no tags, so these are cleared to wipe values left from an earlier item.
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDetail();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.trackInfoTask = null;
    radio.showDialog(2);
  }
}
