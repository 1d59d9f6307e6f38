/*
 * On connect, the listener stores the service, marks it bound and refreshes the now-playing
 * display. When the service is paused on this playlist, it also starts the ticker. Disconnect only
 * clears serviceBound and keeps the audioService reference.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service and reconciles the activity's playlist with the service's
 * playlist.
 */
final class Radio89317AudioServiceConnection implements ServiceConnection
{
	final Radio89317 radio;

	Radio89317AudioServiceConnection(Radio89317 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.audioService = (AudioService)((ServiceBinder)service).getTarget();
		radio.serviceBound = true;

		radio.updateNowPlaying();

		if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
			radio.audioService.getState() == PlayerState.Paused)
		{
			// Only the Paused state starts the ticker here.
			radio.ticker.start();
		}

		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist activePlaylist = radio.audioService.getPlaylist();

			if (activePlaylist == null || activePlaylist.size() == 0)
			{
				// The service had nothing loaded, so it receives the activity's playlist and that
				// playlist's repeat mode.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(radio.playlist.getRepeatMode());
			}
			else if (radio.playlist.matches(activePlaylist))
			{
				// The activity adopts the service's instance, so from here both refer to one
				// object. A non-matching service playlist is left loaded and is not replaced.
				radio.playlist = activePlaylist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(radio.playlist.getRepeatMode());

				PlaylistAdapter pla = (PlaylistAdapter)radio.getListAdapter();
				if (pla != null)
				{
					pla.setPlaylist(activePlaylist);
				}
			}

			// Checked whichever branch ran, including when the service holds a different playlist,
			// but only when the activity has a playlist.
			if (radio.needsPlaylistSync)
			{
				radio.refreshList(radio.getListView());
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// audioService is left assigned, unlike the cache connection, which nulls its reference on
		// disconnect.
		radio.serviceBound = false;
	}
}
