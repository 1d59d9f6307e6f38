/*
 * Opens the track-info dialog for an item using only its title and detail. It removes dialog 3,
 * drops the pending item and metadataTask, blanks artist, album, year and stream status, and
 * resets the scroll before calling showDialog(2).
 */
package com.mivorio.dev491009.app450293;

final class Radio89323PlaybackResetTask implements Runnable
{
    final Radio89323 radio;
    final AudioItem item;

    Radio89323PlaybackResetTask(Radio89323 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.metadataTask = null;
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
