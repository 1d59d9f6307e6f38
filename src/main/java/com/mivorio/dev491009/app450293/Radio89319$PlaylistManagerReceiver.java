/*
 * Reacts to the playlist manager service's broadcasts for the radio screen. A loaded or expanded
 * playlist is taken from the manager's static current playlist, given the stored shuffle mode and
 * the repeat mode from Radio89319.getRepeatMode, synced with the audio service and shown in the
 * list. A playlist that could not be loaded triggers an expansion, and an expansion error stops
 * the refresh spinner. Only the loaded case also saves the playlist and refreshes the now-playing
 * display.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handler for broadcasts related to playlist being loaded, expanded
 * and saved.
 */
public class Radio89319$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio89319 activity;

    public Radio89319$PlaylistManagerReceiver(Radio89319 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent data) {
        // This is decided against the activity's old playlist, before the field is replaced below.
        // It is false whenever audioService is null, which also keeps the later setPlaylist call
        // from running without a service.
        boolean updateService = true;
        String action = data.getAction();
        if ("com.mivorio.dev491009.app450293.Radio89319.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Only hand the new playlist to the service if it has none or the same one
            if (activity.audioService == null
                    || (activity.audioService.getPlaylist() != null
                            && !activity.audioService.getPlaylist().matches(activity.playlist))) {
                updateService = false;
            }
            RepeatMode repeatMode = Radio89319.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The manager hands over its result through a static field rather than the intent. A
            // null result skips every update in this branch, including the blink check.
            Playlist playlist = Radio89319_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                // Replace the old playlist
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // When the service already holds an equivalent playlist, this carries the
                // service's current track index and player state over to the new one before the
                // list is redrawn.
                Radio89319.syncPlaylistWithService(activity, activity.playlist);
                Radio89319.refreshListView(activity, activity.getListView());
                // Only the loaded path saves right away. The expanded path relies on the
                // SAVE_AFTER_EXPANDING extra that expandPlaylist puts on its request.
                activity.savePlaylist();
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Radio89319.isSeekEnabled();
                Radio89319.isTimeDisplayEnabled();
                activity.updateNowPlaying();

                // Flash the time display if playback is paused
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Radio89319.startTimeBlinking(activity);
                }
                Radio89319.isCacheEnabled();
            }
        } else if ("com.mivorio.dev491009.app450293.Radio89319.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be loaded, so expand it
            activity.expandPlaylist();
        } else if ("com.mivorio.dev491009.app450293.Radio89319.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // This is the same service check as for a loaded playlist, made before
            // activity.playlist is replaced.
            if (activity.audioService == null
                    || (activity.audioService.getPlaylist() != null
                            && !activity.audioService.getPlaylist().matches(activity.playlist))) {
                updateService = false;
            }
            RepeatMode repeatMode = Radio89319.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Radio89319_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Radio89319.syncPlaylistWithService(activity, activity.playlist);
                Radio89319.refreshListView(activity, activity.getListView());
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                Radio89319.isCacheEnabled();
            }
            // The spinner is hidden even when no playlist arrived, so the progress started by
            // expandPlaylist ends here either way.
            activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev491009.app450293.Radio89319.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.mivorio.dev491009.app450293.Radio89319.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String status = data
                    .getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException for a status name that is not a
                // PlaylistStatus constant. Every status other than ERROR_EXPANDING is ignored.
                PlaylistStatus error = PlaylistStatus
                        .valueOf(status);
                switch (error) {
                case ERROR_EXPANDING:
                    // Indicate that we have given up trying to expand
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
