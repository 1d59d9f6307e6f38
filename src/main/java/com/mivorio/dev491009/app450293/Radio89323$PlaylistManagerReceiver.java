/*
 * Applies playlist-manager broadcasts to the radio activity. After a load or an expansion it takes
 * the manager's static current playlist, forces repeat off, applies the stored play order, syncs
 * the list with the audio service and redraws it. A load also saves the list, refreshes the
 * now-playing controls and restarts the blink ticker when paused. When no saved list exists it
 * asks the activity to expand one from resources. An expansion error only hides the progress
 * spinner.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89323$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio89323 radio;

    public Radio89323$PlaylistManagerReceiver(Radio89323 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // isCurrent is decided against the old playlist, before the field is replaced. It is
            // true when the service has no playlist of its own, and stays false when no service is
            // bound.
            boolean isCurrent = false;
            if (this.radio.audioService != null) {
                Playlist svcPlaylist = this.radio.audioService.getPlaylist();
                isCurrent = (svcPlaylist == null) || svcPlaylist.matches(this.radio.playlist);
            }

            // Every load resets repeat to OFF. The play order comes from the saved preference
            // through getPlayOrder.
            RepeatMode defMode = RepeatMode.OFF;
            PlaylistMode defOrder = this.radio.getPlayOrder();

            Playlist list = Radio89323_PlaylistManager.getCurrentPlaylist();

            if (list != null) {
                this.radio.playlist = list;
                this.radio.playlist.setRepeatMode(defMode);
                this.radio.playlist.setPlaylistMode(defOrder);

                this.radio.syncServicePlaylist(this.radio.playlist);

                this.radio.refreshList(this.radio.getListView());
                // The freshly loaded list is written back through the manager's SAVE request.
                this.radio.savePlaylist();

                // isCurrent can only be true when audioService was non-null above, so the service
                // calls here need no further check.
                if (isCurrent) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refreshPlaylist();
                }
                this.radio.updateNowPlaying();
                if ((this.radio.audioService != null) && this.radio.isPlayingPlaylist()) {
                    PlayerState state = this.radio.audioService.getState();
                    // While paused, the time blinks after updateNowPlaying.
                    if (state == PlayerState.Paused) {
                        ProgressTicker ticker = this.radio.progressIndicator;
                        if (ticker != null) {
                            ticker.start();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist is available, so the activity builds one from its resource arrays.
            // That request comes back as PLAYLIST_EXPANDED or ERROR.
            this.radio.expandPlaylist();
        } else if ("com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isCurrent = false;
            if (this.radio.audioService != null) {
                Playlist svcPlaylist = this.radio.audioService.getPlaylist();
                isCurrent = (svcPlaylist == null) || svcPlaylist.matches(this.radio.playlist);
            }

            RepeatMode defMode = RepeatMode.OFF;
            PlaylistMode defOrder = this.radio.getPlayOrder();

            Playlist list = Radio89323_PlaylistManager.getCurrentPlaylist();

            if (list != null) {
                this.radio.playlist = list;
                this.radio.playlist.setRepeatMode(defMode);
                this.radio.playlist.setPlaylistMode(defOrder);

                this.radio.syncServicePlaylist(this.radio.playlist);

                this.radio.refreshList(this.radio.getListView());

                if (isCurrent) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refreshPlaylist();
                }
            }

            // The spinner that expandPlaylist showed is hidden even when the manager produced no
            // list.
            this.radio.hideProgress();
        } else if (!"com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev491009.app450293.Radio89323.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws for an unknown status name. Only ERROR_EXPANDING has any effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.radio.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
