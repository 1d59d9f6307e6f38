/*
 * Installed as Radio89328.progressRunnable. Each run reads the service position, pushes it to the
 * seek bar and, through setTimeText, to the elapsed text, then posts progressRunnable again after
 * 1000 ms. The seek bar carries that post, or currentTimeView when there is no bar. With no audio
 * service nothing is drawn and no next run is posted.
 */
package com.mivorio.dev491009.app450293;

// Playback position updater
final class Radio89328ProgressUpdater
implements Runnable {
    final Radio89328 radio;

    Radio89328ProgressUpdater(Radio89328 radio89328) {
        this.radio = radio89328;
    }

    @Override
    public final void run() {
        // Reposts itself every second only while playing. Once playback pauses or stops, updates
        // end until it is posted again.
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 shows "0:00" as elapsed time.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    // -1 still goes to setProgress, which ProgressBar clamps into its range.
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000);
                }
            } else {
                // Without a seek bar, only the elapsed text is updated, and the next run is posted
                // on the current-time view.
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // currentTimeView is used without a null check, so this branch expects it to
                    // exist.
                    this.radio.currentTimeView.postDelayed(this.radio.progressRunnable, 1000);
                }
            }
        }
    }

}
