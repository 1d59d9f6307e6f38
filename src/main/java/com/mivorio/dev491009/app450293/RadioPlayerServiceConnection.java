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
        // The binder must be a ServiceBinder, or the cast throws ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) service).getTarget();
        radio.serviceBound = true;
        Radio89322.access$3700();
        // Update controls
        radio.updatePlaybackUi();

        // Runs access$6300 only when this screen's playlist is playing and the service is paused.
        if ((radio.audioService != null) && radio.isPlayingPlaylist() && (radio.audioService.getPlayerState() == PlayerState.Paused)) {
            Radio89322.access$6300(radio);
        }
        // If currently playing and the playlist is different, switch playlists
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist serviceList = radio.audioService.getPlaylist();
            // We've connected to a service that isn't playing anything - start playback
            if ((serviceList == null) || (serviceList.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.play();
                radio.audioService.setRepeatMode(Radio89322.access$4400());

            } else if (radio.playlist.isChangedBy(serviceList)) {
                radio.playlist = serviceList;
                radio.audioService.play();
                radio.audioService.setRepeatMode(Radio89322.access$4400());
                Radio89322.access$4400();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }

            }
            Radio89322.access$4400();

            // Runs only when needsSelectionRestore is set and both playlist and service exist.
            if (radio.needsSelectionRestore) {
                Radio89322.access$6900(radio);
                Radio89322.access$7000(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Only the bound flag is cleared here; audioService is left as it was.
        radio.serviceBound = false;
    }
}
