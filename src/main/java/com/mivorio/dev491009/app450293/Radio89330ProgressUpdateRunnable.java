/*
 * Copies the audio service's playback position into Radio89330's seek bar and time text. While
 * playback continues, it schedules the activity's progressUpdater one second later. The next run
 * is posted on the seek bar when one exists, otherwise on timeView. With no audio service it does
 * nothing and schedules nothing, which also ends the update chain.
 */
package com.mivorio.dev491009.app450293;

final class Radio89330ProgressUpdateRunnable implements Runnable {
    final Radio89330 activity;

    Radio89330ProgressUpdateRunnable(Radio89330 radioActivity) {
        this.activity = radioActivity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // Position -1 is shown as "0:00".
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeText(TimeFormatter.format(position));
                } else {
                    // The bar is set to the raw position even when it is -1.
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeText("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    // Reposts itself every second only while playing. Once playback stops the
                    // updates end until something posts this again.
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar only the time text is updated.
                int position = this.activity.audioService.getPosition();
                // The same -1 rule applies as in the seek-bar branch.
                if (position != -1) {
                    this.activity.setTimeText(TimeFormatter.format(position));
                } else {
                    this.activity.setTimeText("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.timeView.postDelayed(this.activity.progressUpdater, 1000L);
                }
            }
        }
    }
}
