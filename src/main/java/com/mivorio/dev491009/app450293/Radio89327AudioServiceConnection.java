/*
 * Service connection for this activity's playback service. It stores the service, raises
 * serviceBound, refreshes the playback UI and starts the blink when this playlist is paused. It
 * then either hands the local playlist to a service that has none, or adopts a matching service
 * playlist and gives it to the list adapter. The activity's repeat mode is set after each refresh.
 * A pending sync then updates the list and the UI.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service and reconciles its playlist with the one shown here.
 */
final class Radio89327AudioServiceConnection implements ServiceConnection {
    final Radio89327 radio;

    Radio89327AudioServiceConnection(Radio89327 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder bnd = (ServiceBinder) service;
        radio.audioService = (AudioService) bnd.getTarget();
        // The flag is set before the UI update so the update sees the service as bound.
        radio.serviceBound = true;

        radio.updatePlaybackUi();

        // The time blinks only for a paused service that plays from this playlist.
        if (radio.audioService != null && radio.isPlayingFromPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            radio.startProgressBlink();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist svcPlaylist = radio.audioService.getPlaylist();
            // An empty or missing service playlist gets ours. Repeat mode is applied after the
            // refresh.
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio89327.getRepeatMode());
            } else if (radio.playlist.matches(svcPlaylist)) {
                // After this the activity and the service refer to the same playlist object.
                radio.playlist = svcPlaylist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio89327.getRepeatMode());
                Radio89327.getRepeatMode();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcPlaylist);
                }
            }

            Radio89327.getRepeatMode();
            // A pending sync is applied before the saved position is restored. Neither runs
            // without both playlist and service.
            if (radio.pendingSync) {
                radio.updateListView(radio.getListView());
                radio.updatePlaybackUi();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared. audioService keeps its old reference.
        radio.serviceBound = false;
    }
}
