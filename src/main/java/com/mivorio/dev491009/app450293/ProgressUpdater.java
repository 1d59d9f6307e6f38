/*
 * Updates the current-time text from the audio service position, and the seek bar too when it is
 * present. It then reposts the radio's progressUpdater one second later while playing, so the
 * chain stops by itself on pause or stop.
 */
package com.mivorio.dev491009.app450293;

final class ProgressUpdater implements Runnable
{
    public final void run() {
        int    pos;

        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                pos = this.radio.audioService.getPosition();
                // A position of -1 is shown as 0:00, but the seek bar still receives -1 as its
                // progress.
                if (pos != -1) {
                    this.radio.seekBar.setProgress(pos);
                    this.radio.setCurrentTimeText(TimeFormatter.format(pos));
                }
                else {
                    this.radio.seekBar.setProgress(pos);
                    this.radio.setCurrentTimeText("0:00");
                }
                // keep updating once a second while playing
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
                }
            }
            else {
                // Without a seek bar the time view carries the repost, so the time view must be
                // non-null on this path.
                pos = this.radio.audioService.getPosition();
                if (pos != -1) {
                    this.radio.setCurrentTimeText(TimeFormatter.format(pos));
                }
                else {
                    this.radio.setCurrentTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000L);
                }
            }
        }
    }

    ProgressUpdater(Radio89311 radioplayer) {
        this.radio = radioplayer;
    }

    final Radio89311     radio;
}
