/*
 * Refreshes the playback position on screen. Each run reads radio.audioService.getPosition() once
 * and writes it to the seek bar, if there is one, and to the time text. It then reposts
 * radio.refreshRunnable after 1000 ms, but only while the service reports playing. Once playback
 * stops the chain ends, and nothing in this class starts it again.
 */
package com.mivorio.dev491009.app450293;

final class Radio89316ProgressUpdateRunnable implements Runnable {
	
	final Radio89316 radio;
	
	Radio89316ProgressUpdateRunnable(Radio89316 radio) 
    {
		this.radio = radio;
	}

	@Override
    public final void run() 
    {	
		// While the audio service is null nothing is updated, and no further run is scheduled.
		if (radio.audioService != null) 
        {			    	
			if (radio.seekBar != null)
			{
				// Example: a position of 75000 goes to setProgress unchanged and is formatted by
				// TimeFormatter. A position of -1 is still passed to setProgress, but the text
				// shows a fixed value instead.
				int position = radio.audioService.getPosition();	

				// A position of -1 is shown as "0:00" rather than formatted.
				if (position != -1)
			    {                                                       
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
			    }
			    else
			    {
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");                    
				}
                
  		        // Reposts itself one second later only while playing, so updates stop once
  		        // playback pauses or stops.
  		        if (radio.audioService.isPlaying()) 
                {
	                // The delay runs on the seek bar's queue, so the next refresh waits for that
	                // view.
	                radio.seekBar.postDelayed(radio.refreshRunnable, 1000);                	     
        	    }
			}
			else
			{
				// No seek bar: poll the service and update the time text only.
		        int position = radio.audioService.getPosition(); 
                
				if (position != -1) 
				{                                                           
					radio.setTimeText(TimeFormatter.format(position));						
				}
				else
				{
					radio.setTimeText("0:00");
				}
					
				if (radio.audioService.isPlaying())
				{
           		    // In this branch the repeat is posted on the time view instead of the seek
           		    // bar.
           		    radio.timeCurrent.postDelayed(radio.refreshRunnable, 1000);           	    	
		        }
			}
		}	
    }
}
