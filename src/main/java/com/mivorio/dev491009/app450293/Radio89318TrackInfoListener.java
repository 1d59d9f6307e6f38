/*
 * Runs when track details arrive for one item and replaces dialog 3 with dialog 2. It clears
 * trackInfoItem and infoTask, so neither refers to the finished fetch. Every field is set before
 * showDialog(2), including an empty Shoutcast text and a scroll offset of 0.
 */
package com.mivorio.dev491009.app450293;

/**
 * Copies the fetched track details into the activity's track info fields and opens dialog 2. Null
 * details leave artist, album and year as empty strings, never null.
 */
final class Radio89318TrackInfoListener implements TrackInfoListener {
    final Radio89318 radio;
    final AudioItem item;

    /**
     * The item the fetch was for. Its title and detail are shown, not values from the details.
     */
    Radio89318TrackInfoListener(final Radio89318 parent, final AudioItem reference) {
        radio = parent;
        item = reference;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo details) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;

        radio.trackInfoTitle = item.getTitle();
        if (details != null) {
            radio.trackInfoArtist = details.getArtist();
            radio.trackInfoAlbum = details.getAlbum();
            radio.trackInfoYear = details.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Emptied so stream statistics from an earlier lookup are not shown next to the track
        // details.
        radio.trackInfoShoutcast = "";
        // Taken from the item whether or not details arrived.
        radio.trackInfoDescription = item.getDetail();
        // A value of 0 makes the scroll runnable open the new details at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoTask = null;
        radio.showDialog(2);
    }
}
