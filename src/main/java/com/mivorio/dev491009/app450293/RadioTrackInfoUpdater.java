package com.mivorio.dev491009.app450293;

/**
 * Shows dialog 2 with only the item's title and URL. Every other track-info field is cleared so no
 * earlier item's values remain.
 */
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
        Radio89321.access$4200(radio);
        Radio89321.access$5000(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoLink = item.getUrl();
        Radio89321.access$4600(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
