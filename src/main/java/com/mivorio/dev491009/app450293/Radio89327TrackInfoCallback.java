/*
 * Listener for one Radio89327 item's tag lookup. When it reports, it closes dialog 3, takes title
 * and detail from the item and artist, album and year from the TrackInfo, then opens dialog 2.
 */
package com.mivorio.dev491009.app450293;

/**
 * Fills the track info fields for one item from a finished lookup and opens the info dialog.
 */
final class Radio89327TrackInfoCallback implements TrackInfoListener {
    final Radio89327 radio;
    final AudioItem item;

    Radio89327TrackInfoCallback(Radio89327 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;

        // The title always comes from the item, even when the lookup returned data.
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
        // Tag lookups carry no stream text, so this field is always blanked here.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDetail();

        // Fields must be populated before showDialog(2) so the dialog shows this item's data.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // With the task cleared, Radio89327CancelTaskOnCancelListener finds nothing to cancel
        // afterwards.
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
