/*
 * Handles the result broadcasts of the Radio89321_PlaylistManager service for the owning
 * Radio89321. LOADED and EXPANDED both adopt the playlist that the manager holds in its static
 * slot. They reset repeat to OFF, keep the current shuffle mode, sync the list with the audio
 * service and rebind the list. LOADED also saves the file and refreshes the playback views.
 * EXPANDED hides the refresh spinner. NOT_LOADED triggers an expand, and ERROR hides the spinner
 * only for ERROR_EXPANDING.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89321$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio89321 radio;

	public Radio89321$PlaylistManagerReceiver(Radio89321 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev491009.app450293.Radio89321.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before radio.playlist is replaced, so it compares the service with
			// the old list. A service that holds no playlist counts as a match.
			boolean serviceMatched = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			// Repeat is always forced to OFF. Shuffle is carried over because getPlaylistMode
			// still reads the old playlist at this point.
			RepeatMode existingMode = RepeatMode.OFF;
			PlaylistMode existingShuffleMode = radio.getPlaylistMode();
			Playlist expanded = Radio89321_PlaylistManager.getCurrentPlaylist();
			if (expanded != null) {
				// A null result from the manager leaves the current playlist and the list
				// untouched.
				radio.playlist = expanded;
				radio.playlist.setRepeatMode(existingMode);
				radio.playlist.setPlaylistMode(existingShuffleMode);
				Radio89321.syncPlaylist(radio, radio.playlist);
				radio.refreshList(radio.getListView());
				// The adopted playlist is written back through the same static slot that
				// savePlaylistFile fills before starting SAVE.
				radio.savePlaylistFile();
				if (serviceMatched) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				radio.updatePlaybackUi();
				if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
					Radio89321.stopProgressTicker(radio);
				}
			}
		} else if ("com.mivorio.dev491009.app450293.Radio89321.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved file to load, the list is rebuilt from the resource arrays through the
			// manager's EXPAND action.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev491009.app450293.Radio89321.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean serviceMatched = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
			RepeatMode existingMode = RepeatMode.OFF;
			PlaylistMode existingShuffleMode = radio.getPlaylistMode();
			Playlist expanded = Radio89321_PlaylistManager.getCurrentPlaylist();
			if (expanded != null) {
				radio.playlist = expanded;
				radio.playlist.setRepeatMode(existingMode);
				radio.playlist.setPlaylistMode(existingShuffleMode);
				Radio89321.syncPlaylist(radio, radio.playlist);
				radio.refreshList(radio.getListView());
				if (serviceMatched) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden whether or not the manager returned a playlist.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev491009.app450293.Radio89321.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Ignore; there is no action needed.
		} else if ("com.mivorio.dev491009.app450293.Radio89321.PlaylistManager.broadcast.ERROR".equals(action)) {
			String serviceStatus = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
			if (serviceStatus != null) {
				// valueOf throws on a status name the enum lacks. Only ERROR_EXPANDING has an
				// effect.
				PlaylistStatus status = PlaylistStatus.valueOf(serviceStatus);
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
