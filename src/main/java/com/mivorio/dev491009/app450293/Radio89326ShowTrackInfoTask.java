/*
 * Shows the track info dialog for an item without any looked-up data. It closes progress dialog 3,
 * clears the pending item and task, fills only the title and the item's detail, resets the scroll
 * and opens dialog 2.
 */
package com.mivorio.dev491009.app450293;

/**
 * Fallback that shows only the item's title and URL. Every other field is blanked so nothing stale
 * remains.
 */
final class Radio89326ShowTrackInfoTask implements Runnable {
    final Radio89326 radio;
    final AudioItem item;

    Radio89326ShowTrackInfoTask(Radio89326 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTask = null;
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
