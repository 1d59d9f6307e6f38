package com.mivorio.dev491009.app450293;

final class RadioProgressRunnable implements Runnable {
    final Radio89322 radio;

    RadioProgressRunnable(Radio89322 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Reposts itself every 1000 ms only while the service is playing, so pausing or stopping
        // ends the loop.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 shows "0:00", and the seek bar is still given -1.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    String time = Radio89322.access$2800(position);
                    Radio89322.access$5600(radio, time);
                } else {
                    radio.seekBar.setProgress(position);
                    Radio89322.access$5600(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                // Without a seek bar only the time text updates, and currentTimeView carries the
                // repost.
                Radio89322.access$3700();
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    String elapsed = Radio89322.access$2800(position);
                    Radio89322.access$5600(radio, elapsed);
                } else {
                    Radio89322.access$5600(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
                }
            }

        }
    }
}
