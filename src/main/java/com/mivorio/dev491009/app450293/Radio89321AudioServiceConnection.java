/*
 * Connects Radio89321 to AudioService and brings the screen's playlist and the service's into
 * agreement, always with repeat turned off. Disconnect clears only serviceBound, leaving
 * audioService pointing at the last service.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio89321's connection to AudioService: an empty service takes the screen's playlist, a service
 * holding the same playlist lends its copy to the screen, and a pending start is carried out.
 */
final class Radio89321AudioServiceConnection implements ServiceConnection {
    final Radio89321 radio;

    Radio89321AudioServiceConnection(Radio89321 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Throws ClassCastException unless the binder is a ServiceBinder.
        radio.audioService = (AudioService) ((ServiceBinder) service).getTarget();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        if (radio.audioService != null && radio.isPlayingThisPlaylist()
                && radio.audioService.getState() == PlayerState.Paused) {
            // The ticker starts only for this playlist, and only when the player is paused.
            radio.progressTicker.start();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist serviceList = radio.audioService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                // Repeat is forced OFF in both branches, whatever mode the service had.
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (radio.playlist.matches(serviceList)) {
                // When the service holds some other non-empty playlist, neither branch runs and
                // the screen keeps its own.
                radio.playlist = serviceList;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // pendingStart is only read here. The list and playback UI are refreshed but the flag
            // is not cleared, so each reconnect repeats this step.
            if (radio.pendingStart) {
                radio.refreshList(radio.getListView());
                radio.updatePlaybackUi();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
