package com.mivorio.dev491009.app450293;

/**
 * Updates the seek bar and time text, then posts positionUpdater again after 1000 ms while audio
 * is playing.
 */
final class PlaybackProgressUpdater implements Runnable {
	private final Radio89310 radio;

	PlaybackProgressUpdater(final Radio89310 r) {
		radio = r;
	}

	@Override
	public final void run() {
		int iPosition;

		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				iPosition = radio.audioService.getPosition();
				// A position of -1 is shown as 0:00.
				if (iPosition != -1) {
					radio.seekBar.setProgress(iPosition);
					Radio89310.setCurrentTime(radio, Radio89310.formatTime(iPosition));
				} else {
					radio.seekBar.setProgress(iPosition);
					Radio89310.setCurrentTime(radio, "0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
				}
			} else {
				// Without a seek bar, currentTimeView carries the repost, so it must be non-null
				// whenever audio is playing.
				Radio89310.syncPlaybackState();
				iPosition = radio.audioService.getPosition();
				if (iPosition != -1) {
					Radio89310.setCurrentTime(radio, Radio89310.formatTime(iPosition));
				} else {
					Radio89310.setCurrentTime(radio, "0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.positionUpdater,
							1000L);
				}
			}
		}
	}
}
