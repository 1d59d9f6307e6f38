/*
 * Links the activity to the bound playback service. On connect it stores the service, redraws the
 * playback controls and restarts progressTicker when the service is paused on this activity's
 * playlist. It then merges the two playlists, so that the activity and the service end up holding
 * one Playlist object: either the service's matching list or the activity's own list handed over.
 * On disconnect only serviceBound changes.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio89313PlaybackServiceConnection
  implements ServiceConnection
{
  final Radio89313 radio;
  
  Radio89313PlaybackServiceConnection(Radio89313 paramRadio)
  {
    radio = paramRadio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
	  // The binder must be a ServiceBinder whose target is an AudioService. Any other binder
	  // throws ClassCastException.
	  radio.audioService = (AudioService) ((ServiceBinder)paramIBinder).getTarget();
	  radio.serviceBound = true;
	  radio.refreshPlaybackUi();
	  // Playback paused on this activity's own playlist is resumed when the service reconnects.
	  if ((radio.audioService != null) && (radio.isPlayingCurrentPlaylist()) && (radio.audioService.getState() == PlayerState.Paused)) {
	    // The ticker restarts only for the Paused state. A service that is playing or stopped
	    // leaves it alone.
	    radio.progressTicker.start();
	  }
	  // The merge needs both the activity's playlist and the service. Without an activity playlist
	  // nothing below runs, including the syncPending redraw.
	  if ((radio.playlist != null) && (radio.audioService != null))
	  {
	    Playlist localPlaylist = radio.audioService.getPlaylist();
	    if ((localPlaylist != null) && (localPlaylist.size() != 0))
	    {
	      // A non-empty service playlist that matches ours replaces our instance, so the list and
	      // the service share one object.
	      if (radio.playlist.matches(localPlaylist))
	      {
	        radio.playlist = localPlaylist;
	        radio.audioService.refreshPlaylist();
	        // The order mode chosen in the activity is applied to the adopted list, so the
	        // activity's setting wins over the one the service held.
	        radio.playlist.setPlaylistMode(radio.currentOrderMode());
	        radio.currentOrderMode();
	        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)radio.getListAdapter();
	        if (localPlaylistAdapter != null) {
	          // The adapter is pointed at the adopted instance, or it would keep drawing the list
	          // that was just dropped.
	          localPlaylistAdapter.setPlaylist(localPlaylist);
	        }
	      }
	    }
	    else
	    {
	      // An empty or missing service playlist is replaced with ours.
	      radio.audioService.setPlaylist(radio.playlist);
	      radio.audioService.refreshPlaylist();
	      radio.playlist.setPlaylistMode(radio.currentOrderMode());
	    }
	    radio.currentOrderMode();
	    // When syncPending is set, the list adapter and the playback controls are rebuilt against
	    // the merged playlist.
	    if (radio.syncPending)
	    {
	      radio.refreshListAdapter(radio.getListView());
	      radio.refreshPlaybackUi();
	    }
	  }
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // audioService keeps its last reference. Only this flag marks the service as gone.
    radio.serviceBound = false;
  }
}
