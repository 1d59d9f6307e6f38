/*
 * Shows the track-info dialog for an item using only its title and detail, after removing dialog 3
 * and clearing the pending lookup item and task.
 */
package com.mivorio.dev491009.app450293;

final class DisplayRefreshRunnable implements Runnable
{
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.trackInfoItem = null;
        this.radio.trackInfoTask = null;

        this.radio.trackInfoTitle = this.item.getTitle();
        // Stream, artist, album and year fields are blanked so nothing from an earlier item
        // carries into the dialog.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDetail();

        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }

    DisplayRefreshRunnable(Radio89311 radioplayer, AudioItem audioitem) {
        this.radio = radioplayer;
        this.item = audioitem;
    }

    final AudioItem     item;
    final Radio89311     radio;
}
