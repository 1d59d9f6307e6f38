/*
 * Callback that finishes a Radio89319 track-info lookup by turning the fetched details into the
 * fields that dialog 2 displays.
 */
package com.mivorio.dev491009.app450293;

/**
 * Copies the fetched track details into the activity's track info fields and opens dialog 2. Null
 * details leave artist, album and year as empty strings, never null.
 */
final class Radio89319TrackInfoListener implements TrackInfoListener {
    final Radio89319 radio;
    final AudioItem item;

    Radio89319TrackInfoListener(final Radio89319 parent, final AudioItem reference) {
        radio = parent;
        item = reference;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo details) {
        radio.removeDialog(3);
        Radio89319.clearPendingTrackItem(radio);
        // The title and description always come from the stored item, not from the fetched
        // details.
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
        // The stream text is always empty here, whichever details arrive.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDetail();
        Radio89319.resetTrackInfoScroll(radio);
        // showingTrackInfo is raised and the task reference cleared before showDialog(2), so the
        // flag is already set while the dialog is built.
        radio.showingTrackInfo = true;
        Radio89319.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
