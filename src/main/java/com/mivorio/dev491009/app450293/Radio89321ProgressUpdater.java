/*
 * Ticks Radio89321's playback position display, reposting itself as positionUpdater through
 * whichever view exists.
 */
package com.mivorio.dev491009.app450293;

/**
 * Shows Radio89321's playing position on the seek bar and the time view, and runs again a second
 * later while the service plays.
 */
final class Radio89321ProgressUpdater implements Runnable {
    final Radio89321 radio;

    Radio89321ProgressUpdater(Radio89321 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            int position = radio.audioService.getPosition();
            // A position of -1 shows "0:00".
            radio.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (radio.seekBar != null) {
                // Unlike the text, the seek bar gets the raw position, -1 included.
                radio.seekBar.setProgress(position);
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else if (radio.audioService.isPlaying() && radio.timeCurrentView != null) {
                radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
            }
        }
    }
}
