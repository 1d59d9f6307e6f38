/*
 * Receives the result of a tag lookup for one playlist item and copies it into Radio89328's
 * track-info fields, then replaces the waiting dialog 3 with the info dialog 2. The activity owns
 * every field written here. The callback holds only the activity and the item it was created for.
 */
package com.mivorio.dev491009.app450293;

/**
 * Shows the track-info dialog from looked-up tags; the item supplies the title and the description.
 */
final class Radio89328TrackInfoCallback
implements TrackInfoListener {
    final Radio89328 radio;
    final AudioItem item;

    Radio89328TrackInfoCallback(Radio89328 radio89328, AudioItem audioItem) {
        this.radio = radio89328;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.gettingTrackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still shows the dialog, with the title only and the tags blank.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // Tag lookups carry no stream text.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDetail();
        // Each new result opens the dialog scrolled to the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoTask = null;
        // All fields are written before showDialog(2), so the dialog reads the new values.
        this.radio.showDialog(2);
    }
}
