/*
 * Opens Radio89330's info dialog for an item without a lookup, after closing the waiting dialog
 * and clearing the pending lookup state.
 */
package com.mivorio.dev491009.app450293;

/**
 * Opens dialog 2 without a lookup result. Only the title and description come from the item, and every
 * other track-info field is cleared to an empty string.
 */
final class Radio89330RadioTrackRunnable implements Runnable {
    final Radio89330 activity;
    final AudioItem item;

    Radio89330RadioTrackRunnable(Radio89330 radioActivity, AudioItem audioItem) {
        this.activity = radioActivity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.pendingTrack = null;
        // The loader task is cleared before the fields are filled, while the callbacks clear it
        // just before showDialog. Either way it is null when the dialog opens.
        this.activity.infoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDetail();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
