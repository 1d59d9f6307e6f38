/*
 * Writes the item's title and detail into the radio's shared track-info fields, clears the pending
 * lookup, then swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev491009.app450293;

/**
 * Shows the track-info dialog with only the item's title and description, every other field blank.
 */
final class ResetInfoRunnable
implements Runnable {
    final Radio89328 radio;
    final AudioItem item;

    ResetInfoRunnable(Radio89328 radio89328, AudioItem audioItem) {
        this.radio = radio89328;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.gettingTrackInfoItem = null;
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDetail();
        // The offset is reset to zero so the dialog opens at its top; ScrollToTopRunnable later
        // restores this same stored value.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
