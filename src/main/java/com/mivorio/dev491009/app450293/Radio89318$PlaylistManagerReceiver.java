/*
 * Applies the playlist manager service's results to the radio activity. A loaded or expanded
 * playlist is taken from the manager's static current playlist and given repeat mode OFF plus the
 * activity's playlist mode. It is then reconciled with the audio service, so that a list the
 * service is already playing keeps pointing at the track it is on. A failed load falls back to
 * expanding from resources, and an expand error only clears the refresh spinner. Loaded lists are
 * saved again and update the playback UI, while expanded lists only redraw the list and hide the
 * spinner.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89318$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio89318 activity;
	
	public Radio89318$PlaylistManagerReceiver(Radio89318 activityInstance) {
		activity = activityInstance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			AudioService audioService = activity.audioService;
			// Computed against the activity's previous playlist before it is replaced. A bound
			// service with no playlist counts as playing, and no bound service counts as not
			// playing.
			boolean isPlaying = false;
			if (audioService != null) {
				Playlist playlist = audioService.getPlaylist();
				if (playlist != null) {
					isPlaying = playlist.matches(activity.playlist);
				} else {
					isPlaying = true;
				}
			} else {
				isPlaying = false;
			}
			
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the replacement below, so the mode comes from the old playlist, or else
			// the service, or else SEQUENTIAL.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist managerPlaylist = Radio89318_PlaylistManager.getCurrentPlaylist();
			if (managerPlaylist != null) {
				activity.playlist = managerPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				// Bring the service's playlist in line with ours
				do {
					// The enclosing do/while(false) exists only so that break can skip the
					// hand-over to the service when the service holds an unrelated playlist.
					Playlist activePlaylist = activity.playlist;
					if (audioService != null && activePlaylist != null) {
						Playlist currentPlaylist = audioService.getPlaylist();
						if (currentPlaylist != null) {
							// prepareComparison is called before each isIdenticalTo check.
							Playlist.prepareComparison();
							if (!currentPlaylist.isIdenticalTo(activity.playlist)) {
								if (currentPlaylist.matches(activePlaylist)) {
									int currentIndex = currentPlaylist.getCurrentIndex();
									int playingIndex = -1;
									// If the service's own index is unset or no longer points at
									// the item it is playing, that item is looked up in the new
									// list, first by item and then by uri. For example, a service
									// playing an item that sits at position 4 of the new list
									// moves the new list's index to 4.
									if (currentIndex == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
										AudioItem item = audioService.getCurrentItem();
										if (item != null) {
											playingIndex = activePlaylist.indexOf(item);
											if (playingIndex == -1) {
												playingIndex = activePlaylist.indexOfUri(item.getUri());
											}
										}
									} else {
										playingIndex = currentIndex;
									}
									// A -1 from both lookups fails this check, which leaves the
									// new list's index unchanged.
									if (activePlaylist.isValidIndex(playingIndex)) {
										activePlaylist.setCurrentIndex(playingIndex);
									}
								} else {
									break;
								}
							}
							// The new list takes over the service's player state, even when the
							// two lists were already identical.
							PlayerState playerState = audioService.getState();
							activePlaylist.setPlayerState(playerState);
						}
						// Also reached when the service has no playlist yet; in that case it
						// simply receives this one.
						audioService.setPlaylist(activePlaylist);
						audioService.refreshPlaylist();
					}
				} while (false);
				
				activity.refreshList(activity.getListView());
				activity.savePlaylist();
				// Repeats the hand-over whenever the service's old list matched the activity's old
				// list, even if the break above skipped it.
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updatePlaybackUi();

				// A paused service on our list restarts the progress timer, matching the Paused
				// case of the audio receiver.
				if (activity.audioService != null && activity.isPlayingOurPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
				}
			}
		} else if ("com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A missing or unusable saved playlist triggers a full expand from resources, whose
			// reply arrives as PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			AudioService audioService = activity.audioService;
			boolean isPlaying = false;
			if (audioService != null) {
				Playlist playlist = audioService.getPlaylist();
				if (playlist != null) {
					isPlaying = playlist.matches(activity.playlist);
				} else {
					isPlaying = true;
				}
			} else {
				isPlaying = false;
			}
			
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist managerPlaylist = Radio89318_PlaylistManager.getCurrentPlaylist();
			if (managerPlaylist != null) {
				activity.playlist = managerPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				// Bring the service's playlist in line with ours
				do {
					Playlist activePlaylist = activity.playlist;
					if (audioService != null && activePlaylist != null) {
						Playlist currentPlaylist = audioService.getPlaylist();
						if (currentPlaylist != null) {
							Playlist.prepareComparison();
							if (!currentPlaylist.isIdenticalTo(activity.playlist)) {
								if (currentPlaylist.matches(activePlaylist)) {
									int currentIndex = currentPlaylist.getCurrentIndex();
									int playingIndex = -1;
									if (currentIndex == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
										AudioItem item = audioService.getCurrentItem();
										if (item != null) {
											playingIndex = activePlaylist.indexOf(item);
											if (playingIndex == -1) {
												playingIndex = activePlaylist.indexOfUri(item.getUri());
											}
										}
									} else {
										playingIndex = currentIndex;
									}
									if (activePlaylist.isValidIndex(playingIndex)) {
										activePlaylist.setCurrentIndex(playingIndex);
									}
								} else {
									break;
								}
							}
							
							PlayerState playerState = audioService.getState();
							activePlaylist.setPlayerState(playerState);
						}
						audioService.setPlaylist(activePlaylist);
						audioService.refreshPlaylist();
					}
				} while (false);
				
				// Unlike the loaded case nothing is saved here, because the expand request itself
				// asks the manager to save after expanding.
				activity.refreshList(activity.getListView());
				
				if (isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when the manager had no playlist to return.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		
		} else if ("com.mivorio.dev491009.app450293.Radio89318.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on an unknown status name. Only ERROR_EXPANDING has an effect,
				// clearing the spinner that expandPlaylist started.
				PlaylistStatus error = PlaylistStatus.valueOf(status);
				switch (error) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
			}
		}
	}
}
