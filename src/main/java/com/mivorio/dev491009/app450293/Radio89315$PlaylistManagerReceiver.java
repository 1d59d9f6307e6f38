/*
 * Reacts to results from Radio89315_PlaylistManager, a service that loads, expands and saves the
 * playlist and returns it through its static getCurrentPlaylist. When a playlist is loaded or
 * expanded, it replaces the activity's playlist with repeat switched off and the current play
 * order kept. syncPlaylists then reconciles it with the player's playlist, and the list is
 * refreshed. A failed load falls back to expandPlaylist, whose result comes back as
 * PLAYLIST_EXPANDED. The refresh spinner that expandPlaylist shows is hidden when the expansion
 * finishes or when an ERROR_EXPANDING status arrives.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist manager broadcasts
 */
public class Radio89315$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio89315 radio;

    public Radio89315$PlaylistManagerReceiver(Radio89315 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // playChanged is computed before radio.playlist is replaced, so it compares the
            // service against the old playlist. It is true when a bound service has no playlist or
            // holds one matching the old playlist. With no bound service it is false, and the
            // service update below is skipped.
            boolean playChanged = (radio.audioService != null)
                    && ((radio.audioService.getPlaylist() == null) || (radio.audioService.getPlaylist().matches(radio.playlist)));
            // Repeat is always reset to OFF on reload. Play order carries over because
            // currentPlayOrder reads the old playlist before it is replaced.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playOrder = radio.currentPlayOrder();
            Playlist newPlaylist = Radio89315_PlaylistManager.getCurrentPlaylist();

            // A null result from the manager leaves the screen and the service untouched.
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playOrder);
                syncPlaylists();
                radio.refreshList(radio.getListView());
                radio.savePlaylist();

                // audioService cannot be null inside this block, because playChanged is only true
                // when it is set.
                if (playChanged) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.refreshPlaybackUi();

                // If this playlist is paused, the autoHider is restarted. Otherwise only a Paused
                // state broadcast would start it.
                if (radio.audioService != null) {
                    if ((radio.isPlayingThisPlaylist()) && (radio.audioService.getState() == PlayerState.Paused)) {
                        if (radio.autoHider != null) {
                            radio.autoHider.start();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that could not be loaded from storage is rebuilt from resources; the
            // manager answers with PLAYLIST_EXPANDED or an ERROR status.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as PLAYLIST_LOADED, except that no save is sent here and the playback UI
            // is not refreshed. expandPlaylist already asks the manager to save after expanding.
            boolean playChanged = (radio.audioService != null)
                    && ((radio.audioService.getPlaylist() == null) || (radio.audioService.getPlaylist().matches(radio.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playOrder = radio.currentPlayOrder();
            Playlist newPlaylist = Radio89315_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playOrder);
                syncPlaylists();
                radio.refreshList(radio.getListView());
                if (playChanged) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
            // Runs even when no playlist came back, so the spinner never outlives the expansion
            // request.
            radio.hideRefreshSpinner();
        } else if ("com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved
        } else if ("com.mivorio.dev491009.app450293.Radio89315.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");

            if (statusName != null) {
                // valueOf throws when the STATUS extra is not a PlaylistStatus name. Only
                // ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshSpinner();
                        break;
                }
            }
        }
    }

    /**
     * Reconciles the service's playlist with the activity's new one and then hands the new one
     * over. If the service holds a playlist that is neither identical to nor matching the new one,
     * it returns without touching the service. For a matching but not identical playlist, the
     * current index is carried over and the player state is copied.
     */
    private void syncPlaylists() {
        if ((radio.audioService != null) && (radio.playlist != null)) {
            Playlist audioPlaylist = radio.audioService.getPlaylist();

            if (audioPlaylist != null) {
                Playlist.prepareComparison();

                if (!audioPlaylist.isIdenticalTo(radio.playlist)) {
                    if (!audioPlaylist.matches(radio.playlist)) {
                        return;
                    }

                    int playingIndex = audioPlaylist.getCurrentIndex();
                    // The service's index is kept only if it still points at the item being
                    // played. Example: the service index is 3 but item 3 is not the current item,
                    // so the current item is looked up in the new playlist. If it is found at 5,
                    // the new playlist's index becomes 5.
                    if ((playingIndex == -1) || (!AudioItem.isSameItem(audioPlaylist.getItem(
                            playingIndex), radio.audioService.getCurrentItem()))) {
                        AudioItem audioItem = radio.audioService.getCurrentItem();
                        if (audioItem != null) {
                            playingIndex = radio.playlist.indexOf(audioItem);
                            if (playingIndex == -1) {
                                // When the item itself is not found in the new playlist, the
                                // lookup falls back to its URI.
                                playingIndex = radio.playlist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            playingIndex = -1;
                        }
                    }
                    // A result of -1 or an out-of-range index leaves the new playlist's own
                    // current index unchanged.
                    if (radio.playlist.isValidIndex(playingIndex)) {
                        radio.playlist.setCurrentIndex(playingIndex);
                    }
                }

                radio.playlist.setPlayerState(radio.audioService.getState());
            }

            // Also reached when the service has no playlist yet, in which case it simply receives
            // this one.
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refreshPlaylist();
        }
    }
}
