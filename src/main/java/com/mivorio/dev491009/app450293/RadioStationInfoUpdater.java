/*
 * Shows basic info for one station on Radio89322 from the item alone. It drops dialog 3, clears
 * the pending item and loader task, and fills title and description from the item. Every other
 * field is blanked and the scroll is reset before dialog 2 opens.
 */
package com.mivorio.dev491009.app450293;

final class RadioStationInfoUpdater implements Runnable {
    final Radio89322 radio;
    final AudioItem item;

    RadioStationInfoUpdater(Radio89322 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoLoaderTask = null;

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
