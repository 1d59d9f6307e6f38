/*
 * Shows basic info for one item on Radio89321 from the item alone. It drops dialog 3, clears the
 * pending item and task, fills title and description, blanks every other field and resets scrollY
 * before opening dialog 2.
 */
package com.mivorio.dev491009.app450293;

final class RadioTrackInfoUpdater implements Runnable {
    final Radio89321 radio;
    final AudioItem item;

    RadioTrackInfoUpdater(Radio89321 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDetail();
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
