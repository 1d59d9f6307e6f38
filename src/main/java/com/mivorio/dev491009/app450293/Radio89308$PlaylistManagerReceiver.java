/*
 * Applies the playlist manager's broadcasts to the hosting activity. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it takes the playlist the manager left in its static current-playlist slot,
 * sets repeat to OFF while keeping the activity's shuffle mode, attaches it, rebuilds the list
 * and, when the service held no playlist or a matching one, hands it to the service. A load that
 * fails starts an expansion, and both a finished expansion and an ERROR_EXPANDING status hide the
 * refresh spinner.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89308$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio89308 activity;

    public Radio89308$PlaylistManagerReceiver(Radio89308 activity1) {
        super();
        activity = activity1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        boolean useLoadedPlaylist;
        PlaylistMode playlistMode;
        RepeatMode repeatMode;

        action = intent.getAction();

        if ("com.mivorio.dev491009.app450293.Radio89308.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated before activity.playlist is replaced, so it compares the service's
            // playlist with the one being superseded; a null service gives false and skips the
            // handoff below.
            useLoadedPlaylist = ((activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                    activity.audioService.getPlaylist().matches(activity.playlist)));
            repeatMode = RepeatMode.OFF;
            // getPlaylistMode reads the old activity playlist first, so the shuffle setting
            // carries over to the loaded list.
            playlistMode = activity.getPlaylistMode();

            Playlist loadedPlaylist = Radio89308_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.attachPlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());

                // Writes the loaded list straight back through the manager's SAVE action; the
                // PLAYLIST_SAVED reply is ignored below.
                activity.savePlaylist();

                if (useLoadedPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                activity.refreshNowPlaying();
                // When the service is paused on this playlist the ticker is restarted, as the
                // Paused state broadcast would have done.
                if (activity.audioService != null && activity.isServicePlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }
                }
            }
        } else if ("com.mivorio.dev491009.app450293.Radio89308.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist was usable, so it is rebuilt from the resource arrays;
            // expandPlaylist also shows the spinner.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev491009.app450293.Radio89308.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev491009.app450293.Radio89308.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            useLoadedPlaylist = ((activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                    activity.audioService.getPlaylist().matches(activity.playlist)));
            repeatMode = RepeatMode.OFF;
            playlistMode = activity.getPlaylistMode();

            Playlist expandedPlaylist = Radio89308_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.attachPlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());

                // No save here: expandPlaylist already asked the manager to save after expanding.
                if (useLoadedPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }

            // Runs even when the manager returned no playlist, so the spinner does not stay up
            // after an expansion reply.
            activity.hideRefreshIndicator();
        } else if ("com.mivorio.dev491009.app450293.Radio89308.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusCodeText = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
            if (statusCodeText != null) {
                // valueOf throws if the STATUS extra names no PlaylistStatus constant; statuses
                // other than ERROR_EXPANDING are accepted and ignored.
                PlaylistStatus statusCode = PlaylistStatus.valueOf(statusCodeText);
                switch (statusCode) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
