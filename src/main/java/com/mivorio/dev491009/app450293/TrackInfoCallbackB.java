package com.mivorio.dev491009.app450293;

/**
 * Fills the track info fields for one item from a finished lookup and opens the info dialog.
 */
final class TrackInfoCallbackB implements TrackInfoListener {
    final Radio89327 radio;
    final AudioItem item;

    TrackInfoCallbackB(Radio89327 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo info) {
        radio.removeDialog(3);
        Radio89327.cancelInfoTask(radio);

        radio.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year so values from an earlier item never show.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();

        // Fields must be populated before showDialog(2) so the dialog shows this item's data.
        Radio89327.populateTrackInfoFields(radio);
        radio.showingTrackInfo = true;
        Radio89327.resetInfoFlags(radio);
        radio.showDialog(2);
    }
}
