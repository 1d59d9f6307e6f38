package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, stores the playback service and reconciles its playlist with this screen's playlist.
 */
final class PlaybackServiceConnection implements ServiceConnection {
	private final Radio89310 radio;

	PlaybackServiceConnection(final Radio89310 r) {
		radio = r;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder boundService) {
		radio.audioService = (AudioService) ((ServiceBinder) boundService).getTarget();
		radio.serviceConnected = true;

		Radio89310.syncPlaybackState();
		radio.refreshPlaybackUi();
		if ((radio.audioService != null) && radio.isPlayingThisPlaylist()
				&& (radio.audioService.getPlayerState() == PlayerState.Paused)) {
			Radio89310.restorePausedState(radio);
		}

		if ((radio.playlist != null) && (radio.audioService != null)) {
			final Playlist plServicePlaylist;

			plServicePlaylist = radio.audioService.getPlaylist();
			// A missing or empty service playlist takes this playlist, and play is called.
			if ((plServicePlaylist == null) || (plServicePlaylist.getCount() == 0)) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.play();
				radio.audioService.setRepeatMode(Radio89310.getRepeatMode());
			} else {
				// When updateFrom returns true, the service's playlist replaces this one, in the
				// adapter too, and play is called.
				if (radio.playlist.updateFrom(plServicePlaylist)) {
					final PlaylistAdapter adapter;

					radio.playlist = plServicePlaylist;
					radio.audioService.play();
					radio.audioService.setRepeatMode(Radio89310.getRepeatMode());
					Radio89310.getRepeatMode();

					adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(plServicePlaylist);
					}
				}
			}

			Radio89310.getRepeatMode();

			// Playlist and cache state are synced only when needsSync is set.
			if (radio.needsSync) {
				Radio89310.syncPlaylistState(radio);
				Radio89310.syncCacheState(radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		radio.serviceConnected = false;
	}
}
