/*
 * Refreshes Radio89317's seek bar and time text from its audio service, and keeps the refresh
 * chain going while playback continues.
 */
package com.mivorio.dev491009.app450293;

/**
 * Updates the seek bar and the current time, and reposts itself every second while playing.
 */
final class PositionUpdateRunnable implements Runnable
{
	final Radio89317 radio;

	PositionUpdateRunnable(Radio89317 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.audioService != null)
		{
			int position = radio.audioService.getPosition();
			if (radio.seekBar != null)
			{
				radio.seekBar.setProgress(position);
			}
			// A position of -1 shows 0:00, though the seek bar still receives -1.
			radio.setCurrentTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");

			// Reposts radio.positionUpdater, not this instance. Once playback stops, or neither
			// view exists, nothing is posted and updates stop until something posts it again.
			if (radio.audioService.isPlaying())
			{
				if (radio.seekBar != null)
				{
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				}
				else if (radio.currentTimeView != null)
				{
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}
}
