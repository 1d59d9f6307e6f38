/*
 * Applies timeVisible to the current-time view and then flips it, so repeated runs alternate
 * VISIBLE and INVISIBLE; nothing happens while the view is null.
 */
package com.mivorio.dev491009.app450293;

final class StationVisibilityRunnable
  implements Runnable
{
	final Radio89331 radio;
	
	StationVisibilityRunnable(Radio89331 radio)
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
			// Example: with the flag false the view is hidden and the flag becomes true, so the
			// next run shows it.
			if(!radio.timeVisible)
			{
				Radio89331 activity = radio;
				boolean visible = true;
				activity.timeVisible = visible;
			} else
			{
				radio.timeVisible = false;
			}
		}
	}
}
