/*
 * Callback for a tag lookup on one Radio89315 track. It fills the trackInfo fields from the result
 * and from the captured item, resets the scroll offset and then opens the info dialog. Because the
 * item was fixed when the lookup began, the title and description always match the track that was
 * asked about.
 */
package com.mivorio.dev491009.app450293;

/**
 * Shows track info from a tag lookup, replacing dialog 3 with dialog 2.
 */
final class Radio89315TrackInfoCallback implements TrackInfoListener {
    final Radio89315 radio;
    final AudioItem item;

    Radio89315TrackInfoCallback(Radio89315 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        radio.removeDialog(3);
        // pendingTrack and trackInfoTask are both cleared, so no lookup stays pending once the
        // result is shown.
        radio.pendingTrack = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result clears artist, album and year, so values from an earlier track never
        // linger.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // This path never has stream statistics, so that block is always empty.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDetail();
        // Resetting scrollY stops the new dialog from opening at the previous track's offset.
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        // Every field is set before showDialog(2), so the dialog is built from this result.
        radio.showDialog(2);
    }
}
