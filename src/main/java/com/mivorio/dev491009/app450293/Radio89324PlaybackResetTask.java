/*
 * Opens the track-info dialog for an item using only its title and detail. It removes dialog 3 and
 * calls clearTrackInfoItem and clearInfoLoadTask. It blanks artist, album, year and stream status,
 * and calls resetTrackInfoScrollY before showDialog(2).
 */
package com.mivorio.dev491009.app450293;

final class Radio89324PlaybackResetTask implements Runnable
{
    final Radio89324 radio;
    final AudioItem item;

    Radio89324PlaybackResetTask(Radio89324 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio89324.clearTrackInfoItem(radio);
        Radio89324.clearInfoLoadTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDetail();
        Radio89324.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
