/*
 * Opens the Radio89315 info dialog for a track using only the item's own data, after closing the
 * wait dialog.
 */
package com.mivorio.dev491009.app450293;

/**
 * Shows dialog 2 with only the item's title and description. Every other info field is cleared.
 */
final class Radio89315PlayTrackTask implements Runnable {
    final Radio89315 radio;
    final AudioItem item;

    Radio89315PlayTrackTask(Radio89315 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        // pendingTrack and trackInfoTask are cleared here, in the same way the tag and stream
        // callbacks end a lookup.
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDetail();
        // Resetting the offset makes the dialog open at the top.
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
