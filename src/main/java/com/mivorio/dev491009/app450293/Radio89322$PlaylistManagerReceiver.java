/*
 * Applies the results of Radio89322_PlaylistManager to the Radio89322 activity. After a load or an
 * expansion it takes the playlist the manager published through getCurrentPlaylist and sets repeat
 * to OFF. It also keeps the activity's current playlist mode, reconciles the playlist with
 * AudioService through syncWithPlaylist, and rebinds the list. A not-loaded result makes the
 * activity start an expansion, whose own broadcast comes back here. Expanded and expansion-error
 * results end the refresh spinner that expandPlaylist started.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89322$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio89322 activity;
	
	public Radio89322$PlaylistManagerReceiver(Radio89322 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		 String action = intent.getAction();
		 boolean syncPlaylists;
		 if ("com.mivorio.dev491009.app450293.Radio89322.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			 // This is computed before activity.playlist is replaced. It is true when the service
			 // has no playlist or holds the old activity playlist, and only then is the new
			 // playlist pushed to the service below.
			 syncPlaylists = this.activity.audioService != null && 
					 (this.activity.audioService.getPlaylist() == null ||
					 this.activity.audioService.getPlaylist().matches(this.activity.playlist));
			 // A freshly loaded playlist always starts with repeat OFF, whatever the user chose
			 // before.
			 RepeatMode repeatMode = RepeatMode.OFF;
			 PlaylistMode playlistMode = this.activity.getPlaylistMode();
			 Playlist playlist = Radio89322_PlaylistManager.getCurrentPlaylist();
			 if (playlist != null) {
				 this.activity.playlist = playlist;
				 this.activity.playlist.setRepeatMode(repeatMode);
				 this.activity.playlist.setPlaylistMode(playlistMode);
				 // activity.playlist has already been set to the new playlist, so syncWithPlaylist
				 // compares the service's playlist against the new one.
				 Radio89322.syncWithPlaylist(this.activity, this.activity.playlist);
				 this.activity.refreshListAdapter(this.activity.getListView());
				 // Only the loaded branch writes the playlist back through savePlaylist; the
				 // expand request already asked the manager to save after expanding.
				 this.activity.savePlaylist();
				 if (syncPlaylists) {
					 this.activity.audioService.setPlaylist(this.activity.playlist);
					 this.activity.audioService.refreshPlaylist();
				 }
				 this.activity.updatePlaybackUi();
				 // updatePlaybackUi does not start the ticker, so a paused service playing this
				 // playlist needs it restarted here.
				 if (this.activity.audioService != null && this.activity.isPlayingPlaylist() &&
						 this.activity.audioService.getState() == PlayerState.Paused) { 
					 if (this.activity.timeUpdater != null) {
						 this.activity.timeUpdater.start();
					 }
				 }
			 } // playlist is valid
		 } // playlist loaded
		 else if ("com.mivorio.dev491009.app450293.Radio89322.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			 // automatically load it by expanding it
			 this.activity.expandPlaylist();
		 } // playlist not loaded
		 else if ("com.mivorio.dev491009.app450293.Radio89322.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			 // This is the same pre-replacement check as in the loaded branch.
			 syncPlaylists = this.activity.audioService	!= null && 
					 (this.activity.audioService.getPlaylist() == null ||
					 this.activity.audioService.getPlaylist().matches(this.activity.playlist));
			 RepeatMode repeatMode = RepeatMode.OFF;
			 PlaylistMode playlistMode = this.activity.getPlaylistMode();
			 Playlist playlist = Radio89322_PlaylistManager.getCurrentPlaylist();
			 if (playlist != null) {
				 this.activity.playlist = playlist;
				 this.activity.playlist.setRepeatMode(repeatMode);
				 this.activity.playlist.setPlaylistMode(playlistMode);
				 Radio89322.syncWithPlaylist(this.activity, this.activity.playlist);
				 this.activity.refreshListAdapter(this.activity.getListView());
				 if (syncPlaylists) {
					 this.activity.audioService.setPlaylist(this.activity.playlist);
					 this.activity.audioService.refreshPlaylist();
				 }
			 }
			 // The spinner is hidden even when the manager published no playlist, so a failed
			 // expansion does not leave it spinning.
			 this.activity.hideRefreshProgress();
		 } // playlist expanded
		 else if ("com.mivorio.dev491009.app450293.Radio89322.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			 
		 } // playlist saved
		 else if ("com.mivorio.dev491009.app450293.Radio89322.PlaylistManager.broadcast.ERROR".equals(action)) {
			 String status = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
			 if (status != null) {
				 // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING has
				 // an effect, which is ending the spinner.
				 PlaylistStatus statusValue = PlaylistStatus.valueOf(status);
				 switch(statusValue) {
					 case ERROR_EXPANDING:
						 this.activity.hideRefreshProgress();
						 break;
					 default:
						 break;
				 }
			 }
		 } // error
	}
}
