/*
 * Fills the parent's track-info fields from one audio item alone and shows dialog 2, after
 * removing dialog 3 and clearing the pending item and task.
 */
package com.mivorio.dev491009.app450293;

final class TrackInfoRunnable implements Runnable {
    final Radio89318 radio;
    final AudioItem item;

    TrackInfoRunnable(final Radio89318 parent, final AudioItem reference) {
        radio = parent;
        item = reference;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.infoTask = null;

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDetail();
        // The scroll is reset so that the new info opens at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
