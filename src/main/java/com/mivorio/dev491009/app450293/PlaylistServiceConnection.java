/*
 * Handles binding of the audio service for Radio89332. On connect it stores the service, refreshes
 * the now-playing state and starts playbackCallbacks if this playlist is paused. It then
 * reconciles the activity's playlist with the service's. On disconnect only the connected flag is
 * cleared.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection
    implements ServiceConnection
{
	final Radio89332 radio;
	
	PlaylistServiceConnection(Radio89332 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
        radio.audioService = (AudioService)((ServiceBinder)binder).getTarget();
        radio.connected = true;
        radio.updateNowPlaying();
        // Both isPlaylistPlaying and a Paused state are needed; a playing or stopped service does
        // not start the callbacks.
        if((radio.audioService != null) && (radio.isPlaylistPlaying())) {
            PlayerState state = radio.audioService.getState();
            if(state == PlayerState.Paused) {
                radio.playbackCallbacks.start();
            }
        }
        
        if((radio.playlist != null) && (radio.audioService != null))
        {
	        Playlist servicePlaylist = radio.audioService.getPlaylist();
	        // Only a null or empty service playlist is replaced by the local one. A non-matching,
	        // non-empty one stays in the service and the local playlist is kept.
	        if((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
	            radio.audioService.setPlaylist(radio.playlist);
	            radio.audioService.refreshPlaylist();
	            radio.audioService.setRepeatMode(radio.playlist.getRepeatMode());
	        } else {
	            if(radio.playlist.matches(servicePlaylist)) {
	                // Adopting the service's instance lets the activity, adapter and service share
	                // one playlist object.
	                radio.playlist = servicePlaylist;
	                radio.audioService.refreshPlaylist();
	                radio.audioService.setRepeatMode(radio.playlist.getRepeatMode());
	                final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
	                if(adapter != null) {
	                    adapter.setPlaylist(servicePlaylist);
	                }
	            }   
	        }
	        
	        if(radio.playlistJustLoaded) {
	        	radio.refreshList(radio.getListView());
	        }
        }
    }        
        
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		radio.connected = false;
	}
}
