/*
 * Shows the current playback position of Radio89322 as time text, and on the seek bar when one
 * exists. While playback continues, it posts radio.positionUpdater again after 1000 ms through the
 * seek bar, or through the time view when there is no seek bar. Nothing happens while no audio
 * service is set.
 */
package com.mivorio.dev491009.app450293;

final class RadioProgressRunnable implements Runnable {
    final Radio89322 radio;

    RadioProgressRunnable(Radio89322 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 shows "0:00", though the seek bar itself still receives -1.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    String time = TimeFormatter.format(position);
                    radio.setTimeText(time);
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }

                // Rescheduling stops once the service is not playing, so a pause or stop ends the
                // loop until it is posted again.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    String elapsed = TimeFormatter.format(position);
                    radio.setTimeText(elapsed);
                } else {
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
                }
            }

        }
    }
}
