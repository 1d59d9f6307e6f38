/*
 * Fills the Radio89321 track fields from one item and its loaded details, then swaps dialog 3 for
 * dialog 2 with showingTrackInfo set. Title and description always come from the item itself. A
 * null result blanks artist, album and year.
 */
package com.mivorio.dev491009.app450293;

final class RadioTrackInfoCallback implements TrackInfoListener {
    final Radio89321 radio;
    final AudioItem item;

    RadioTrackInfoCallback(Radio89321 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo infoInfo) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackTitle = item.getTitle();
        if (infoInfo != null) {
            radio.trackArtist = infoInfo.getArtist();
            radio.trackAlbum = infoInfo.getAlbum();
            radio.trackYear = infoInfo.getYear();
        }
        else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDetail();
        // Reset so RadioScrollToRunnable shows the new info from the top.
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
