/*
 * On connect it stores the service, sets serviceConnected, updates the now-playing display and
 * restarts progressTicker when the service is paused on this playlist. It then merges the
 * playlists and, if needsRestore is set, rebinds the list. After a merge the activity and the
 * service share one Playlist object. A non-matching service list leaves each side with its own
 * list.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service and reconciles the activity's playlist with the service's
 * playlist.
 */
final class Radio89316AudioServiceConnection implements ServiceConnection 
{
	final Radio89316 radio;
	
	Radio89316AudioServiceConnection(Radio89316 radio) 
    {
		this.radio = radio;
	}
	
	@Override
    public final void onServiceConnected(ComponentName name, IBinder service) 
    {
		// The binder must be a ServiceBinder whose target is an AudioService. Any other binder
		// throws ClassCastException.
		radio.audioService	= (AudioService)((ServiceBinder)service).getTarget();
		radio.serviceConnected = true;		
	
		// This runs before the merge, so the display shows the service's state as it was found.
		radio.updateNowPlaying();		
		
        // A paused service playing this playlist brings back the playback UI.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
            radio.audioService.getState() == PlayerState.Paused) 
        {
            radio.progressTicker.start();	
   		}
		
		// Without an activity playlist, the service's list and repeat mode are left as they are.
		if (radio.playlist != null && radio.audioService != null) 
        {				
			Playlist activePlaylist = radio.audioService.getPlaylist();
			
			// Hand our playlist to the service if it has none, otherwise adopt the service's one.
			if (activePlaylist == null || activePlaylist.size() == 0) 
            {				
				radio.audioService.setPlaylist(radio.playlist);
		
				radio.audioService.refreshPlaylist();			
				// Repeat mode comes from the handed-over list, so the service follows the
				// activity's setting.
				radio.audioService.setRepeatMode(radio.playlist.getRepeatMode());	

			} 
            else if (radio.playlist.matches(activePlaylist)) 
            {
				// An equivalent service playlist replaces ours, and the adapter is pointed at that
				// same instance. A different non-empty one is left alone.
				radio.playlist = activePlaylist;
								
				radio.audioService.refreshPlaylist();
				
				// radio.playlist is now the service's list, so the repeat mode is the one that
				// list already held and the activity's earlier setting is not carried over.
				radio.audioService.setRepeatMode(radio.playlist.getRepeatMode());
			
				PlaylistAdapter pla = (PlaylistAdapter)radio.getListAdapter();
				if (pla != null) 
                {
					// Without this, the adapter would keep drawing the replaced instance.
					pla.setPlaylist(activePlaylist);
				}
			
			}
			
			// The list refresh runs only when needsRestore is set and both
			// playlist and service exist.
			if (radio.needsRestore) 
            {
				// Rebinds the list view against whichever playlist the activity now holds.
				radio.bindList(radio.getListView());
			}
		}
	}

	@Override
    public final void onServiceDisconnected(ComponentName name) 
    {
		// Only the bound flag is cleared. audioService keeps its last reference.
		radio.serviceConnected = false; 
    }
}
