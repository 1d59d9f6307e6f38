/*
 * Aligns Radio89322 with the audio playback service once it connects. It stores the service,
 * refreshes the playback controls and starts the time updater when this screen's playlist is
 * paused. It then either hands the screen's playlist to an idle service or adopts the service's
 * matching playlist instance, turning repeat off in both cases. Disconnection only clears
 * serviceBound and leaves audioService set.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlayerServiceConnection implements ServiceConnection {
    final Radio89322 radio;

    RadioPlayerServiceConnection(Radio89322 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getTarget();
        radio.serviceBound = true;
        // Update controls
        radio.updatePlaybackUi();

        // The time blinks only when this screen's playlist is playing and the service is paused.
        if ((radio.audioService != null) && radio.isPlayingPlaylist() && (radio.audioService.getState() == PlayerState.Paused)) {
            radio.timeUpdater.start();
        }
        // If currently playing and the playlist is different, switch playlists
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist serviceList = radio.audioService.getPlaylist();
            // We've connected to a service that isn't playing anything - start playback
            if ((serviceList == null) || (serviceList.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);

            } else if (radio.playlist.matches(serviceList)) {
                // Adopting the service's instance means the screen, its adapter and the service
                // all share one Playlist object.
                radio.playlist = serviceList;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }

            }

            // The list is rebuilt after the playlist may have been swapped. The controls are then
            // updated a second time, because the first update ran before the swap.
            if (radio.needsSelectionRestore) {
                radio.refreshListAdapter(radio.getListView());
                radio.updatePlaybackUi();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        radio.serviceBound = false;
    }
}
