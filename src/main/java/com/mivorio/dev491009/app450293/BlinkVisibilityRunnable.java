/*
 * Toggles the radio's current-time view between visible and invisible on each run, using the
 * shared blinkOn flag as the phase; it does nothing while that view is null.
 */
package com.mivorio.dev491009.app450293;

import android.view.View;

final class BlinkVisibilityRunnable implements Runnable 
{
	final Radio89316 radio;
	
	BlinkVisibilityRunnable(Radio89316 radio) 
    {
		this.radio = radio;
	}
    @Override
	public final void run() 
    {
		if (radio.timeCurrent != null) 
        {
			if (radio.blinkOn) 
            {
				radio.timeCurrent.setVisibility(View.VISIBLE);
			} 
            else 
            {
				radio.timeCurrent.setVisibility(View.INVISIBLE);
			}
			radio.blinkOn = !radio.blinkOn;
		}                    
	}
}
