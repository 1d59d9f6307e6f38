/*
 * After storing and binding the service, the listener refreshes the playback display. When the
 * service is paused on this activity's playlist, it starts progressTimer. The playlists are then
 * reconciled. An empty or missing service playlist receives the activity's playlist. A matching
 * one replaces the activity's copy and the adapter's. Any other playlist stays untouched.
 * Disconnect only clears serviceBound.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service and reconciles the activity's playlist with the service's
 * playlist.
 */
final class Radio89318AudioServiceConnection implements ServiceConnection {
    final Radio89318 radio;

    Radio89318AudioServiceConnection(final Radio89318 parent) {
        radio = parent;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder obj) {
        radio.audioService = (AudioService) ((ServiceBinder) obj).getTarget();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        if (radio.audioService != null && radio.isPlayingOurPlaylist()
                && radio.audioService.getState() == PlayerState.Paused) {
            // Only the Paused state starts the timer here.
            radio.progressTimer.start();
        }

        if (radio.playlist != null && radio.audioService != null) {
            final Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // The service's repeat mode is then taken from this playlist.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(radio.playlist.getRepeatMode());
            } else if (radio.playlist.matches(servicePlaylist)) {
                // The activity now shares the service's instance, so later changes on either side
                // are visible to both.
                radio.playlist = servicePlaylist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(radio.playlist.getRepeatMode());
                final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // Checked after either branch, including when the service kept a different playlist.
            if (radio.listNeedsRefresh) {
                radio.refreshList(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // audioService stays assigned after disconnect.
        radio.serviceBound = false;
    }
}
