/*
 * Shows track info dialog 2 for one item using only its title and description, after removing
 * dialog 3 and clearing the pending item and task. Artist, album, year and stream text are
 * blanked, and the scroll position is reset to the top.
 */
package com.mivorio.dev491009.app450293;

final class ShowTrackInfoTask implements Runnable {
  final Radio89308 radio;
  final AudioItem item;

  ShowTrackInfoTask(Radio89308 a, AudioItem audioItem) {
    radio = a;
    item = audioItem;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    radio.pendingTrackInfoItem = null;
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
