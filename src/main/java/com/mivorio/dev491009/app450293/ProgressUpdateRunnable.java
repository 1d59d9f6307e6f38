/*
 * Refreshes the playback time text, and the seek bar when there is one, from the audio service's
 * position. While the service reports it is playing, it schedules radio.timeUpdater again after
 * 1000 ms.
 */
package com.mivorio.dev491009.app450293;

final class ProgressUpdateRunnable implements Runnable
{
    final Radio89313 radio;

    ProgressUpdateRunnable(final Radio89313 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without a service nothing is updated and nothing is re-posted, so the update loop ends.
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                final int position = this.radio.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                }
                else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                // The repeat is posted on the seek bar when one exists, otherwise on
                // timeCurrentView, so some view must be non-null for the loop to go on.
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.timeUpdater, 1000L);
                }
            }
            else {
                final int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setTimeText(TimeFormatter.format(position));
                }
                else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.timeUpdater, 1000L);
                }
            }
        }
    }
}
