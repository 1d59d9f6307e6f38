/*
 * Fallback for Radio89319 that shows track info without fetching anything. It closes dialog 3 and
 * clears the pending item and task first.
 */
package com.mivorio.dev491009.app450293;

/**
 * Opens dialog 2 with only the item's title and details. Artist, album, year and stream text are
 * set to empty strings.
 */
final class Radio89319TrackInfoRunnable implements Runnable {
    final Radio89319 radio;
    final AudioItem item;

    Radio89319TrackInfoRunnable(final Radio89319 parent, final AudioItem reference) {
        radio = parent;
        item = reference;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio89319.clearPendingTrackItem(radio);
        Radio89319.clearTrackInfoTask(radio);

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDetail();
        // This follows the same order as the track-info listener: the scroll is reset, the flag is
        // raised, then dialog 2 is shown.
        Radio89319.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
