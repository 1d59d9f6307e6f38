package com.mivorio.dev491009.app450293;

/**
 * Updates the seek bar and elapsed time, and reposts itself every second while playing.
 */
final class ProgressUpdateTask2 implements Runnable {
    final Radio89314 radio;

    ProgressUpdateTask2(Radio89314 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getCurrentPosition();
                // A position of -1 is shown as "0:00" instead of being formatted.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio89314.access$5600(radio, Radio89314.access$2800(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio89314.access$5600(radio, "0:00");
                }
                // Rescheduling stops once playback stops, so the task must be posted again on
                // resume.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
                }
            } else {
                Radio89314.access$3700();
                int position = radio.audioService.getCurrentPosition();
                if (position != -1) {
                    Radio89314.access$5600(radio, Radio89314.access$2800(position));
                } else {
                    Radio89314.access$5600(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // With no seek bar, currentTimeView must be non-null for this repost.
                    radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
