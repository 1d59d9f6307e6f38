/*
 * Fills the track-info fields from a tag lookup for one item and then shows dialog 2. The title
 * and description come from the item, and artist, album and year come from the result. The stream
 * status is blanked. Dialog 3 is removed, and clearTrackInfoItem, resetTrackInfoScrollY and
 * clearInfoLoadTask run before showDialog.
 */
package com.mivorio.dev491009.app450293;

final class Radio89324TrackInfoListener implements TrackInfoListener
{
    final Radio89324 radio;
    final AudioItem item;

    Radio89324TrackInfoListener(Radio89324 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info)
    {
        radio.removeDialog(3);
        Radio89324.clearTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blanked rather than
        // kept from an earlier track.
        if (info != null)
        {
            // The getters' values are stored as returned, with no defaulting of their own.
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDetail();
        Radio89324.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio89324.clearInfoLoadTask(radio);
        radio.showDialog(2);
    }
}
