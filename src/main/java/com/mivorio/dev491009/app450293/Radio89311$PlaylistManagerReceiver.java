/*
 * Handles the playlist manager's results for the Radio89311 screen. A loaded or expanded playlist
 * replaces the screen's playlist, gets repeat off and the stored shuffle mode, is handed to the
 * audio service and is shown in the list. A failed load starts an expansion from the resource
 * arrays. A finished expansion and an expansion error both take down the refresh progress
 * indicator. The new playlist is read from the manager's static current playlist, not from the
 * broadcast.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89311$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio89311 activity;

    public Radio89311$PlaylistManagerReceiver(Radio89311 radio) {
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app450293.Radio89311.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The flag is computed against the old playlist, before it is replaced. It stays true
            // only when a service is bound and holds either no playlist or one matching the
            // screen's old playlist.
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                updateService = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            // A null result leaves the screen's playlist and the list untouched.
            Playlist loadedPlaylist = Radio89311_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
                // Only the load path saves here. expandPlaylist already asks the manager to save
                // after expanding.
                this.activity.savePlaylist();
                if (updateService) {
                    // audioService is non-null at this point, because updateService is false
                    // whenever the service is null.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                this.activity.updatePlaybackUi();
                // Restarts the blinking of the time when the service is paused on this playlist,
                // because updatePlaybackUi does not start it.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
                    this.activity.startTimeBlinking();
                }
            }
        } else if ("com.mivorio.dev491009.app450293.Radio89311.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be used, so the playlist is rebuilt from the resource
            // arrays.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev491009.app450293.Radio89311.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updateService2;
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                updateService2 = false;
            } else {
                updateService2 = true;
            }
            RepeatMode repeatMode2 = RepeatMode.OFF;
            PlaylistMode playlistMode2 = this.activity.getPlaylistMode();
            Playlist loadedPlaylist2 = Radio89311_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist2 != null) {
                this.activity.playlist = loadedPlaylist2;
                this.activity.playlist.setRepeatMode(repeatMode2);
                this.activity.playlist.setPlaylistMode(playlistMode2);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
                if (updateService2) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
            }
            // This runs even when no playlist came back, so an expansion broadcast always takes
            // the progress indicator down.
            this.activity.hideProgressAction();
        } else if ("com.mivorio.dev491009.app450293.Radio89311.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.mivorio.dev491009.app450293.Radio89311.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for an unknown status name. Of the known statuses, only an
                // expansion error changes the screen.
                switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING:
                        this.activity.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
