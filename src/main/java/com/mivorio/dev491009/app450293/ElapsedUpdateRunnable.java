/*
 * Runs one tick of the radio screen's position display. It reads the service's position, sets the
 * seek bar and the elapsed text, and schedules radio.progressUpdater again while playback goes on.
 */
package com.mivorio.dev491009.app450293;

/**
 * Updates the seek bar and the elapsed time, and reposts itself every second while playing.
 */
final class ElapsedUpdateRunnable implements Runnable {
    final Radio89318 radio;

    ElapsedUpdateRunnable(final Radio89318 parent) {
        radio = parent;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            final int playPosition = radio.audioService.getPosition();
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(playPosition);
            }
            // A position of -1 is shown as "0:00" rather than passed to the formatter.
            radio.setElapsedText(playPosition != -1 ? TimeFormatter.format(playPosition) : "0:00");
            // The next tick goes through whichever view exists, the seek bar first. With neither
            // view, no service, or once playback stops, the chain ends until progressUpdater is
            // posted again.
            if (radio.audioService.isPlaying()) {
                if (radio.seekBar != null) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                } else if (radio.elapsedView != null) {
                    radio.elapsedView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
