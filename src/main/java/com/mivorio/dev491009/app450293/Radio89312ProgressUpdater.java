/*
 * Drives Radio89312's position display. Each run reads the service position, writes it to the seek
 * bar when one exists and always to the time text, and reposts itself through the view it used
 * while the service is playing. A run without playback does not repost, so the loop restarts only
 * when positionUpdater is posted again.
 */
package com.mivorio.dev491009.app450293;

/**
 * Pushes the playback position to the seek bar and the time text, and reposts itself every 1000 ms
 * while playing.
 */
final class Radio89312ProgressUpdater implements Runnable
{
    public final void run() {
        int    pos;

        // With no service bound there is no update and no repost, so the loop ends.
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                pos = this.radio.audioService.getPosition();
                // -1 means no position. The bar still receives -1, and the text shows "0:00".
                if (pos != -1) {
                    this.radio.seekBar.setProgress(pos);
                    this.radio.setTimeText(TimeFormatter.format(pos));
                }
                else {
                    this.radio.seekBar.setProgress(pos);
                    this.radio.setTimeText("0:00");
                }
                // keep updating once a second while playing
                if (this.radio.audioService.isPlaying()) {
                    // Reposts radio.positionUpdater rather than this, so the loop continues only
                    // while that field holds this runnable.
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
            else {
                // Without a seek bar, state is synced first and only the text is updated.
                // Reposting then goes through timeCurrentView.
                pos = this.radio.audioService.getPosition();
                if (pos != -1) {
                    this.radio.setTimeText(TimeFormatter.format(pos));
                }
                else {
                    this.radio.setTimeText("0:00");
                }
                // When playback is not running there is no repost, so updates stop until the
                // runnable is posted again.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
        }
    }

    Radio89312ProgressUpdater(Radio89312 radioplaylist) {
        this.radio = radioplaylist;
    }

    /**
     * Activity whose service, views and positionUpdater field this runnable uses.
     */
    final Radio89312 radio;
}
