package com.mivorio.dev491009.app450293;

/**
 * Opens dialog 2 without a lookup result. Only the title and source come from the item, and every
 * other track-info field is cleared to an empty string.
 */
final class RadioTrackRunnable implements Runnable {
    final Radio89329 activity;
    final AudioItem item;

    RadioTrackRunnable(Radio89329 radioActivity, AudioItem audioItem) {
        this.activity = radioActivity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Radio89329.resetTrackInfo(this.activity);
        Radio89329.updateTrackInfoDialog(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoSource = this.item.getSource();
        Radio89329.refreshTrackInfo(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
