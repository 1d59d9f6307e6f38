/*
 * Updates Radio89319's seek bar and current-time text from the audio service's play position.
 * While playback continues, it reposts itself as tickRunnable every second. The seek bar's handler
 * is used when the seek bar exists; otherwise the time view posts the next tick.
 */
package com.mivorio.dev491009.app450293;

final class Radio89319ProgressUpdateRunnable implements Runnable {
    final Radio89319 radio;

    Radio89319ProgressUpdateRunnable(final Radio89319 parent) {
        radio = parent;
    }

    @Override
    public final void run() {
        // Reposts tickRunnable after 1000 ms only while the service is playing, so pausing or
        // stopping ends the loop after one more update.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                // The seek bar receives the raw position even when it is -1.
                final int playPosition = radio.audioService.getPosition();
                // A position of -1 is shown as "0:00" instead of a formatted time.
                if (playPosition != -1) {
                    radio.seekBar.setProgress(playPosition);
                    radio.setCurrentTime(Radio89319.formatPosition(playPosition));
                } else {
                    radio.seekBar.setProgress(playPosition);
                    radio.setCurrentTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.tickRunnable, 1000L);
                }
            } else {
                // With no seek bar, only the time text is updated.
                final int playPosition = radio.audioService.getPosition();
                if (playPosition != -1) {
                    radio.setCurrentTime(Radio89319.formatPosition(playPosition));
                } else {
                    radio.setCurrentTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // Without a seek bar the repost goes through timeCurrentView, so that view
                    // must be non-null while playing.
                    radio.timeCurrentView.postDelayed(radio.tickRunnable, 1000L);
                }
            }
        }
    }
}
