/*
 * Updates Radio89331's seek bar and time label from the audio service position. While the service
 * is playing, it then posts timeUpdater again after 1000 ms.
 */
package com.mivorio.dev491009.app450293;

final class StationProgressRunnable
  implements Runnable
{
	final Radio89331 radio;
	
	StationProgressRunnable(Radio89331 radio)
	{
		this.radio = radio;
	}
	
	@Override
	public final void run()
	{
		if(radio.audioService != null)
		{
			if(radio.seekBar != null)
			{
			    final int position = radio.audioService.getPosition();
			    // A position of -1 shows "0:00" and still passes -1 to the seek bar.
			    if(position != -1) {
			        radio.seekBar.setProgress(position);
			        radio.setTimeText(TimeFormatter.format(position));
			    } else {
			        radio.seekBar.setProgress(position);
			        radio.setTimeText("0:00");
			    }
			    if(radio.audioService.isPlaying()) {
			        radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
			        return;
			    }
			} else {
			    final int position = radio.audioService.getPosition();
			    if(position != -1) {
			        radio.setTimeText(TimeFormatter.format(position));
			    } else {
			        radio.setTimeText("0:00");
			    }
			    // With no seek bar, the time view carries the delayed post. When the service isn't
			    // playing, no post is made and updates stop.
			    if(radio.audioService.isPlaying()) {
			        radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
			        return;
			    }
			}
		}
	}
}
