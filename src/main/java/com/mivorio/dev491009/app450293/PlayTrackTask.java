/*
 * Fills the radio's track-info fields from one AudioItem and opens the info dialog, after tearing
 * down any loading state.
 */
package com.mivorio.dev491009.app450293;

/**
 * Shows dialog 2 with only the item's title and description. Every other info field is cleared.
 */
final class PlayTrackTask implements Runnable {
    final Radio89314 radio;
    final AudioItem item;

    PlayTrackTask(Radio89314 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 and the loader fields are cleared first, so a cancel of a stale dialog finds no
        // loader to act on.
        radio.removeDialog(3);
        radio.pendingTrack = null;
        radio.trackInfoLoader = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDetail();
        // Scroll offset 0 makes ScrollToPositionTask put the new info view at its top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
