/*
 * Applies the playlist manager's results to the activity. When a saved playlist has been loaded or
 * a fresh one expanded, it takes the manager's current playlist, forces repeat off, reapplies the
 * activity's play order, hands the list to the service through syncServicePlaylist and rebinds the
 * list view. A failed load starts an expansion instead. A finished expansion or an expansion error
 * hides the refresh spinner. Only the load path writes the playlist back through the manager and
 * restarts the ticker for a paused player.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89309$PlaylistManagerReceiver extends BroadcastReceiver {
    
    /**
     * The activity whose playlist, list view and service this receiver updates.
     */
    final Radio89309 radio;
    
    public Radio89309$PlaylistManagerReceiver(Radio89309 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, so it records whether the service had no
            // playlist or was on the activity's old one.
            boolean syncPlayer = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the swap, so the play order of the old list carries over to the loaded
            // one.
            PlaylistMode playOrder = radio.getPlayOrder();
            // When the manager holds no playlist, nothing below runs and the activity keeps its
            // old list.
            Playlist managerPlaylist = Radio89309_PlaylistManager.getCurrentPlaylist();
            if (managerPlaylist != null) {
                radio.playlist = managerPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playOrder);
                
                radio.syncServicePlaylist(radio.playlist);
                
                radio.refreshListAdapter(radio.getListView());
                // Writes the adopted list back through the manager's save action.
                radio.savePlaylist();
                
                // Hand the new playlist to the service if it was using this one.
                if (syncPlayer) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.refreshPlaybackUi();

                if (radio.audioService != null) {
                    // After the reload a paused player restarts the ticker, because
                    // refreshPlaybackUi does not start it itself.
                    if (radio.isPlayingThisPlaylist()) {
                        PlayerState playerState = radio.audioService.getState();
                        switch (playerState) {
                            case Paused:
                                if (radio.progressTicker != null) {
                                    radio.progressTicker.start();
                                }
                                break;
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved copy could be loaded, so the list is rebuilt from the resource arrays; that
            // ends in PLAYLIST_EXPANDED below.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as the loaded case, taken before the swap for the same reason, but
            // without saving and without restarting the ticker.
            boolean syncPlayer = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playOrder = radio.getPlayOrder();
            Playlist managerPlaylist = Radio89309_PlaylistManager.getCurrentPlaylist();
            if (managerPlaylist != null) {
                radio.playlist = managerPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playOrder);
                
                radio.syncServicePlaylist(radio.playlist);
                
                radio.refreshListAdapter(radio.getListView());
                
                // Hand the new playlist to the service if it was using this one.
                if (syncPlayer) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
            // Runs even when the manager holds no playlist, so the spinner never stays up after an
            // expansion ends.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.mivorio.dev491009.app450293.Radio89309.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws on a status name that is not a PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    // Only an expansion failure has a visible effect: it removes the spinner that
                    // expandPlaylist showed.
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
