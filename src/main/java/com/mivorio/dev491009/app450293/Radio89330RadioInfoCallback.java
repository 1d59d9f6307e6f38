/*
 * Callback for a tag lookup started by Radio89330. It writes title, tags, description and display
 * flags into the activity, then shows dialog 2. Stream text is always cleared on this path,
 * because a tag result carries no stream statistics.
 */
package com.mivorio.dev491009.app450293;

/**
 * Fills the track-info fields from a lookup result and opens dialog 2. Dialog 3 is removed first,
 * and the fields are reset before being set again.
 */
final class Radio89330RadioInfoCallback implements TrackInfoListener {
    final Radio89330 activity;
    final AudioItem item;

    Radio89330RadioInfoCallback(Radio89330 radioActivity, AudioItem audioItem) {
        this.activity = radioActivity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        // The pending track is cleared here and the loader task further down, so no lookup is in
        // progress once the dialog opens.
        this.activity.pendingTrack = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year as empty strings.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDetail();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.infoTask = null;
        this.activity.showDialog(2);
    }
}
