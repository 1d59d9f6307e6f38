/*
 * Reacts to the playlist-manager service's broadcasts for Radio89331. After a load or an expand,
 * it takes the manager's static current playlist, forces repeat off while keeping the activity's
 * playlist mode, syncs it with the audio service and rebinds the list adapter. It then hands the
 * playlist to the service when the service had no playlist or was already playing a matching one.
 * A failed load starts an expand from resources, and a finished or failed expand hides the refresh
 * spinner.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio89331$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio89331 activity;

    public Radio89331$PlaylistManagerReceiver(Radio89331 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev491009.app450293.Radio89331.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service against
            // the list that was on screen. A service with no playlist at all counts as playing it.
            boolean isPlaying = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(this.activity.playlist)));

            RepeatMode currentRepeatMode = RepeatMode.OFF;
            // Also read before the swap. getPlaylistMode prefers activity.playlist, so the mode
            // the user had carries over onto the loaded list.
            PlaylistMode currentShuffleMode = this.activity.getPlaylistMode();

            Playlist playlist = Radio89331_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setPlaylistMode(currentShuffleMode);

                activity.syncAudioServicePlaylist(activity.playlist);

                ListView listView = this.activity.getListView();
                activity.refreshListAdapter(listView);

                // Only the load path saves here. The expand request is sent with
                // SAVE_AFTER_EXPANDING, so the manager saves that result itself.
                activity.savePlaylist();

                if (isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }

                this.activity.updateNowPlaying();

                // When the service is paused on this list, the progress ticker is restarted the
                // same way the Paused state broadcast starts it.
                if ((activity.audioService != null) && activity.isPlayingThisPlaylist()) {
                    PlayerState currentState = activity.audioService.getState();
                    if (currentState == PlayerState.Paused) {
                        if (activity.progressController != null) {
                            activity.progressController.start();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev491009.app450293.Radio89331.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved playlist could be loaded, the list is expanded from resources instead.
            // That request ends in PLAYLIST_EXPANDED or ERROR arriving here.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev491009.app450293.Radio89331.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlaying = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(this.activity.playlist)));

            RepeatMode currentRepeatMode = RepeatMode.OFF;
            PlaylistMode currentShuffleMode = this.activity.getPlaylistMode();

            Playlist playlist = Radio89331_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setPlaylistMode(currentShuffleMode);

                activity.syncAudioServicePlaylist(activity.playlist);

                ListView listView = this.activity.getListView();
                activity.refreshListAdapter(listView);

                if (isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
            }

            // Runs even when the manager has no current playlist, so the spinner is hidden after
            // every expand result.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev491009.app450293.Radio89331.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev491009.app450293.Radio89331.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusValue = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
            if (statusValue != null) {
                // valueOf throws on a name that is not a PlaylistStatus constant. Only
                // ERROR_EXPANDING is acted on, hiding the spinner shown by expandPlaylist.
                PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();

                        break;
                }
            }
        }
    }
}
