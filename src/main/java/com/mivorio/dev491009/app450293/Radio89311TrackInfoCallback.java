/*
 * Takes the result of a Radio89311 track lookup for one AudioItem and turns it into the activity's
 * track info fields, then opens dialog 2. Dialog 3 is closed and trackInfoItem and trackInfoTask
 * are cleared, so no lookup is pending once dialog 2 is shown. Title and description come from the
 * item, and artist, album and year come from the result.
 */
package com.mivorio.dev491009.app450293;

/**
 * Fills track info from tag data and shows dialog 2 after removing dialog 3.
 */
final class Radio89311TrackInfoCallback implements TrackInfoListener
{
    public final void onTrackInfoLoaded(TrackInfo trackinfo) {
        this.radio.removeDialog(3);
        this.radio.trackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null trackinfo leaves artist, album and year empty. The title and URL always come from
        // the item.
        if (trackinfo != null) {
            this.radio.trackInfoArtist = trackinfo.getArtist();
            this.radio.trackInfoAlbum = trackinfo.getAlbum();
            this.radio.trackInfoYear = trackinfo.getYear();
        }
        else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // Stream text is always empty on this path.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDetail();
        // Resets the scroll position so each new track info starts at the top.
        this.radio.trackInfoScrollY = 0;

        this.radio.showingTrackInfo = true;
        this.radio.trackInfoTask = null;
        // Every field is assigned before showDialog(2) is called.
        this.radio.showDialog(2);
    }

    Radio89311TrackInfoCallback(Radio89311 radioplayer, AudioItem audioitem) {
        this.radio = radioplayer;
        this.item = audioitem;
    }

    /**
     * Item whose title and detail fill the fields.
     */
    final AudioItem     item;
    final Radio89311     radio;
}
