/*
 * Updates the elapsed-time text, and the seek bar when one exists, from the audio service
 * position. While playback continues it reposts radio.progressUpdater one second later, so the
 * ticker stops by itself once playback ends or pauses.
 */
package com.mivorio.dev491009.app450293;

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
					radio.setTimeText(TimeFormatter.format(iPosition));
				} else {
					radio.seekBar.setProgress(iPosition);
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					// The repost rides on whichever view exists, the seek bar here and timeCurrent
					// below.
					radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
				}
			} else {
				iPosition = radio.audioService.getPosition();
				if (iPosition != -1) {
					radio.setTimeText(TimeFormatter.format(iPosition));
				} else {
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.timeCurrent.postDelayed(radio.progressUpdater,
							1000L);
				}
			}
		}
	}
}
