/*
 * Applies timeVisible to the current-time view and then flips it, so repeated runs alternate
 * VISIBLE and INVISIBLE; nothing happens while the view is null.
 */
package com.mivorio.dev491009.app450293;

final class PlaylistVisibilityRunnable
    implements Runnable
{
	final Radio89332 radio;
	
	PlaylistVisibilityRunnable(Radio89332 radio)
	{
		this.radio = radio;
	}
	
	// Blinks the current time label by toggling its visibility on each run
	@Override
	public final void run()
	{
		if(radio.timeCurrentView != null)
		{
			if(radio.timeVisible)
			{
				radio.timeCurrentView.setVisibility(0);
			} else
			{
				radio.timeCurrentView.setVisibility(4);
			}
			// Example: with the flag true the view is shown and the flag becomes false, so the
			// next run hides it.
			if(!radio.timeVisible)
			{
				Radio89332 radio = this.radio;
				boolean visible = true;
				radio.timeVisible = visible;
			} else
			{
				radio.timeVisible = false;
			}
		}
	}
}
