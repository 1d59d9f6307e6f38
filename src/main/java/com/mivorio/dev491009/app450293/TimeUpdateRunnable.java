/*
 * Copies the playback position from the audio service of Radio89332 into the seek bar and time
 * label, then posts radio.timeUpdater to run again one second later while playback continues.
 */
package com.mivorio.dev491009.app450293;

/**
 * Updates the seek bar and time label of Radio89332 from the service position, and reposts itself
 * every second while playing.
 */
final class TimeUpdateRunnable implements Runnable
{
	final Radio89332 radio;

	TimeUpdateRunnable(Radio89332 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		// With no service nothing is updated and nothing is reposted, so the repeating updates
		// stop here.
		if(radio.audioService != null)
		{
			int position = radio.audioService.getPosition();
			if(radio.seekBar != null)
				radio.seekBar.setProgress(position);
			// A position of -1 is shown as "0:00" instead of being formatted.
			radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
			if(radio.audioService.isPlaying())
			{
				// Posts on the seek bar when there is one, otherwise on timeCurrentView, which
				// must then exist.
				if(radio.seekBar != null)
					radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
				else
					radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
			}
		}
	}
}
