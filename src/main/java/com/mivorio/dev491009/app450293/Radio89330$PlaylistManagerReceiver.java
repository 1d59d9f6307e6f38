/*
 * Adopts the playlists that the playlist manager service announces by broadcast. For a loaded or
 * expanded list, the receiver takes the manager's static current playlist, sets repeat to OFF with
 * the saved playlist mode, hands the list to the player and redraws the list view. A loaded list
 * is also saved back, and a paused player gets its ticker restarted. A failed load starts an
 * expansion instead, and an expansion error or finished expansion hides the refresh spinner.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89330$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio89330 activity;

	public Radio89330$PlaylistManagerReceiver(Radio89330 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it records whether the player had
			// no list or was on the old one; only in that case is the player switched to the new
			// list below.
			boolean playerHasList = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().matches(activity.playlist));
			// Repeat mode is reset to OFF on each load, whatever mode the user chose earlier.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.currentPlaylistMode();
			// The manager publishes its result through a static field; a null result leaves the
			// current playlist and the list view as they are.
			Playlist p = Radio89330_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncPlayerPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// savePlaylist also sets the manager's current playlist to this one before asking
				// the service to write it.
				activity.savePlaylist();
				if (playerHasList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateNowPlaying();
				// A player left paused by the reload gets its ticker started again, as the Paused
				// state broadcast would do.
				if (activity.audioService != null && activity.isPlaybackActive() &&
						activity.audioService.getState() == PlayerState.Paused) {
					if (activity.ticker != null)
						activity.ticker.start();
				}
			}
		} else if ("com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// A playlist that could not be loaded from its saved file is built again through
			// expansion.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean playerHasList = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.currentPlaylistMode();
			Playlist p = Radio89330_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncPlayerPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if (playerHasList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when the manager supplied no playlist.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {

		} else if ("com.mivorio.dev491009.app450293.Radio89330.PlaylistManager.broadcast.ERROR".equals(action)) {
			String s = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
			if (s != null) {
				// valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus constant; only ERROR_EXPANDING changes the screen.
				PlaylistStatus status = PlaylistStatus.valueOf(s);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
