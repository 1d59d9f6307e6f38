/*
 * Fills the Radio89322 track-info fields from one item and its loaded track details, then swaps
 * dialog 3 for dialog 2 with showingTrackInfo set. Title and description always come from the item
 * itself. A null result blanks artist, album and year.
 */
package com.mivorio.dev491009.app450293;

final class RadioBasicInfoCallback implements TrackInfoListener {
    final Radio89322 radio;
    final AudioItem item;

   RadioBasicInfoCallback(Radio89322 radio, AudioItem item) {
       this.radio = radio;
       this.item = item;
   }

    @Override
    public final void onTrackInfoLoaded(TrackInfo infoInfo) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;

        radio.trackInfoTitle = item.getTitle();
        if (infoInfo != null) {
            radio.trackInfoArtist = infoInfo.getArtist();
            radio.trackInfoAlbum = infoInfo.getAlbum();
            radio.trackInfoYear = infoInfo.getYear();
        }
        else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDetail();
        // Reset so RadioStationScrollRunnable opens the new info at the top instead of an old
        // offset.
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.trackInfoLoaderTask = null;
        radio.showDialog(2);
    }
}
