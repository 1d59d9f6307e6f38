/*
 * Reads the playback position from Radio89327.audioService and shows it on the seek bar and,
 * through TimeFormatter, as elapsed text. It reposts the shared radio.progressRunnable field
 * rather than a fresh object, so one instance drives the loop. The seek bar's message queue
 * carries the next tick when the bar exists; otherwise timeCurrentView's queue does.
 */
package com.mivorio.dev491009.app450293;

/**
 * Updates the seek bar and elapsed-time text once. It then reposts itself every 1000 ms only while
 * playback continues.
 */
final class Radio89327ProgressTask implements Runnable {
    final Radio89327 radio;

    Radio89327ProgressTask(Radio89327 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no service bound, nothing is updated and the loop ends here.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int pos = radio.audioService.getPosition();
                // A position of -1 means none is available. The text then falls back to "0:00"
                // rather than formatting -1.
                if (pos != -1) {
                    radio.seekBar.setProgress(pos);
                    radio.setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    // The bar still receives -1, which ProgressBar clamps into its range.
                    radio.seekBar.setProgress(pos);
                    radio.setCurrentTimeText("0:00");
                }
                // Rescheduling stops once playback stops, so resuming must post progressRunnable
                // again.
                if (radio.audioService.isPlaying()) {
                    // View.postDelayed runs the next tick on the UI thread, so the view updates
                    // need no extra thread handling.
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
                }
            } else {
                // With no seek bar, only the text is updated and the text view's queue carries the
                // next tick.
                int pos = radio.audioService.getPosition();
                if (pos != -1) {
                    radio.setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    radio.setCurrentTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // This branch expects timeCurrentView to exist whenever the seek bar does not,
                    // because it is used without a null check.
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
