/*
 * Handles binding to the audio service. On connect it stores the service on the activity,
 * refreshes the playback display, and syncs playlists. The service adopts the activity's playlist
 * when it has none. When the two playlists match, the activity adopts the service's instance. It
 * then restores the list selection if the activity asked for that. A disconnect only clears
 * serviceBound.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
	private final Radio89310 radio;

	PlaybackServiceConnection(final Radio89310 r) {
		radio = r;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder boundService) {
		radio.audioService = (AudioService) ((ServiceBinder) boundService).getTarget();
		radio.serviceBound = true;

		radio.updatePlaybackState();
		// A paused service playing this playlist needs no ticking time display, so the ticker is
		// stopped.
		if ((radio.audioService != null) && radio.isServicePlayingPlaylist()
				&& (radio.audioService.getState() == PlayerState.Paused)) {
			radio.stopProgressTicker();
		}

		if ((radio.playlist != null) && (radio.audioService != null)) {
			final Playlist plServicePlaylist;

			plServicePlaylist = radio.audioService.getPlaylist();
			// A service with no playlist, or an empty one, takes the activity's list and turns
			// repeat off.
			if ((plServicePlaylist == null) || (plServicePlaylist.size() == 0)) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			} else {
				// When the playlists match, the activity and its adapter switch to the service's
				// instance so both share one object. When they differ, neither is changed.
				if (radio.playlist.matches(plServicePlaylist)) {
					final PlaylistAdapter adapter;

					radio.playlist = plServicePlaylist;
					radio.audioService.refreshPlaylist();
					radio.audioService.setRepeatMode(RepeatMode.OFF);

					adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(plServicePlaylist);
					}
				}
			}


			if (radio.restoreSelection) {
				radio.updateList(radio.getListView());
				radio.updatePlaybackState();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// audioService keeps its old reference; only the bound flag drops.
		radio.serviceBound = false;
	}
}
