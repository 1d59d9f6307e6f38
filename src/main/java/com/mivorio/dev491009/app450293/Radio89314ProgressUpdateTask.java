/*
 * Self-rescheduling runnable that copies the player position into the seek bar and time label of
 * Radio89314. Each run reads the position once, shows it, and then reposts the activity's
 * progressRunnable on a view while the service plays. The chain therefore ends as soon as the
 * player stops or audioService is null.
 */
package com.mivorio.dev491009.app450293;

/**
 * Updates the seek bar and elapsed time, and reposts itself every second while playing.
 */
final class Radio89314ProgressUpdateTask implements Runnable {
    final Radio89314 radio;

    Radio89314ProgressUpdateTask(Radio89314 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no service bound the run does nothing and posts nothing, which ends the loop.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 is shown as "0:00" instead of being formatted.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    // -1 is still passed to setProgress, and ProgressBar clamps it to its minimum,
                    // so the bar shows empty.
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                // Rescheduling stops once playback stops, so the task must be posted again on
                // resume.
                if (radio.audioService.isPlaying()) {
                    // The delay is in milliseconds, so the display updates once a second.
                    // postDelayed on a view runs the task on the UI thread.
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
                }
            } else {
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // With no seek bar, currentTimeView must be non-null for this repost.
                    radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
