/*
 * Applies playlist-manager results to Radio89327. After a load or an expansion it takes the
 * manager's current playlist, reapplies the activity's repeat mode and playback order, and syncs
 * it with the audio service. It then redraws the list. A NOT_LOADED broadcast calls
 * expandPlaylist, whose EXPANDED broadcast comes back here, so a missing saved file turns into an
 * expansion. The refresh spinner is hidden when an expansion finishes or fails with
 * ERROR_EXPANDING. Saved broadcasts are ignored.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89327$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio89327 radio;

    public Radio89327$PlaylistManagerReceiver(Radio89327 activity) {
        radio = activity;
    }

    /**
     * LOADED and EXPANDED run the same steps, except that only a load saves the playlist again and
     * refreshes the playback UI. An expansion instead hides the spinner, and its save was already
     * requested through SAVE_AFTER_EXPANDING.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev491009.app450293.Radio89327.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // We loaded the playlist from JSON.
            boolean rebuild = false;
            // rebuild is true when the service's playlist matches the activity's playlist from
            // before the swap below, or when the service is bound but holds no playlist. An
            // unbound service always leaves it false.
            if (radio.audioService != null && radio.audioService.getPlaylist() != null) {
                Playlist servicePlaylist = radio.audioService.getPlaylist();
                rebuild = servicePlaylist.matches(radio.playlist);
            } else {
                rebuild = radio.audioService != null;
            }
            // Both values are read before radio.playlist is replaced, because getPlaybackOrder
            // reads the activity's playlist first. Reading it afterwards would return the new
            // instance's own mode instead of the user's.
            RepeatMode repeatMode = Radio89327.getRepeatMode();
            PlaylistMode playlistMode = radio.getPlaybackOrder();
            // Get the playlist from the manager.  This playlist may be another instance of the playlist we used to have.
            final Playlist playlist = Radio89327_PlaylistManager.getCurrentPlaylist();
            // When the manager has no playlist, the activity keeps its old one and nothing else
            // happens.
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist moves the new instance to the track the service is playing
                // before the list is redrawn with it.
                radio.syncServicePlaylist(radio.playlist);
                radio.updateListView(radio.getListView());
                // Saving hands the instance back to the manager's static slot and writes it to the
                // JSON file again.
                radio.savePlaylist();
                if (rebuild) {
                    // Rebuild audio service playlist
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.updatePlaybackUi();
                // updatePlaybackUi never starts the blink, so a service that is paused on this
                // playlist gets it restarted here.
                if (radio.audioService != null && radio.isPlayingFromPlaylist()) {
                    PlayerState state = radio.audioService.getState();
                    if (state == PlayerState.Paused) {
                        radio.startProgressBlink();
                    }
                }
            }
        } else if ("com.mivorio.dev491009.app450293.Radio89327.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Playlist hasn't been expanded yet.  Go ahead and expand it.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev491009.app450293.Radio89327.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // We expanded the playlist from resources.
            boolean rebuild = false;
            if (radio.audioService != null && radio.audioService.getPlaylist() != null) {
                Playlist servicePlaylist = radio.audioService.getPlaylist();
                rebuild = servicePlaylist.matches(radio.playlist);
            } else {
                rebuild = radio.audioService != null;
            }
            RepeatMode repeatMode = Radio89327.getRepeatMode();
            PlaylistMode playlistMode = radio.getPlaybackOrder();
            // Get the playlist from the manager.  This playlist may be another instance of the playlist we used to have.
            final Playlist playlist = Radio89327_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.updateListView(radio.getListView());
                if (rebuild) {
                    // Rebuild audio service playlist
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
            // Runs even when the manager returned no playlist, so every expansion result ends the
            // spinner.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev491009.app450293.Radio89327.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // We saved the playlist to JSON.
        } else if ("com.mivorio.dev491009.app450293.Radio89327.PlaylistManager.broadcast.ERROR".equals(action)) {
            // We got an error of some sort.
            final String sStatus = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
            // A missing status is ignored. valueOf throws for an unknown name, and only
            // ERROR_EXPANDING has an effect, which is to end the spinner.
            if (sStatus != null) {
                final PlaylistStatus status = PlaylistStatus.valueOf(sStatus);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
