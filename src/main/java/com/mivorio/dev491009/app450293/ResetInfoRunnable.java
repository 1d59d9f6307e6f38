package com.mivorio.dev491009.app450293;

/**
 * Shows the track-info dialog with only the item's title and image, every other field blank.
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
        Radio89328.resetTrackInfoState(this.radio);
        Radio89328.bindTrackInfoViews(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoImageUrl = this.item.getImageUrl();
        Radio89328.prepareTrackInfo(this.radio);
        // The flag is set before the dialog is shown; the dialog listeners clear it.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
