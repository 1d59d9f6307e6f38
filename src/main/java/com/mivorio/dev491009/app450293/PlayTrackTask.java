package com.mivorio.dev491009.app450293;

/**
 * Shows dialog 2 with only the item's title and artwork. Every other info field is cleared.
 */
final class PlayTrackTask implements Runnable {
    final Radio89314 radio;
    final AudioItem item;

    PlayTrackTask(Radio89314 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio89314.access$4200(radio);
        Radio89314.access$5000(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoArtwork = item.getArtwork();
        Radio89314.access$4600(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
