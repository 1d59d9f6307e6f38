/*
 * When track info for one item arrives, closes dialog 3, fills the title and description plus
 * artist, album and year when info exists, then shows dialog 2 with the scroll position at the
 * top.
 */
package com.mivorio.dev491009.app450293;

final class TrackInfoCallback implements TrackInfoListener {
  final Radio89308 radio;
  final AudioItem item;

  TrackInfoCallback(Radio89308 a, AudioItem audioItem) {
    radio = a;
    item = audioItem;
  }

  @Override
  public final void onTrackInfoLoaded(TrackInfo trackStats) {
    radio.removeDialog(3);
    radio.pendingTrackInfoItem = null;
    radio.trackInfoTitle = item.getTitle();
    // A null result blanks the three fields instead of failing.
    if (trackStats != null) {
      radio.trackInfoArtist = trackStats.getArtist();
      radio.trackInfoAlbum = trackStats.getAlbum();
      radio.trackInfoYear = trackStats.getYear();
    } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    // File tracks carry no stream text, so this is always blank.
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDetail();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.trackInfoTask = null;
    radio.showDialog(2);
  }
}
