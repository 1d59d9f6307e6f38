/*
 * Applies the playlist manager's broadcasts to the Radio89329 activity passed to its constructor.
 * On PLAYLIST_LOADED and PLAYLIST_EXPANDED it takes the manager's static current playlist. It
 * resets repeat to OFF but keeps the activity's playlist mode, hands the list to the service
 * through syncServicePlaylist, and redraws the list. LOADED also saves the list and refreshes the
 * playback controls, while EXPANDED hides the refresh spinner. PLAYLIST_NOT_LOADED falls back to
 * expandPlaylist, and an ERROR broadcast carrying ERROR_EXPANDING also hides the spinner.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio89329 activity;

    public PlaylistManagerReceiver(Radio89329 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        String status;

        PlaylistMode currentMode;
        RepeatMode repeatMode;
        Playlist nextList;

        if ("com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced, so it compares the service's list
            // with the old one. It is true when the service has no playlist at all, and false
            // while the service is unbound, which also guards the audioService calls below.
            boolean listIsPlaying = (activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                            (activity.audioService.getPlaylist().matches(activity.playlist)));
            // Repeat is forced to OFF on every load, whatever value setRepeatMode last stored. The
            // playlist mode is carried over from the list that is being replaced.
            repeatMode = RepeatMode.OFF;
            currentMode = activity.getPlaylistMode();
            nextList = Radio89329_PlaylistManager.getCurrentPlaylist();

            // If the manager has no current playlist, the activity keeps its old list and nothing
            // else changes.
            if (nextList != null)
            {
                activity.playlist = nextList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(currentMode);

                // activity.playlist has already been replaced at this point. Inside
                // syncServicePlaylist the identity check therefore compares the service's list
                // with the new one.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                // savePlaylist makes the activity's playlist the manager's current playlist again
                // and asks the manager to write the JSON file.
                activity.savePlaylist();

                if (listIsPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                activity.updatePlaybackUi();

                // A paused service sends no new state broadcast for the reloaded list. Starting
                // the ticker here repeats what AudioServiceReceiver does on Paused.
                if (activity.audioService != null)
                {
                    if (activity.isPlayingThisPlaylist())
                    {
                        if (activity.audioService.getState() == PlayerState.Paused)
                        {
                            if (activity.progressTicker != null)
                            {
                                activity.progressTicker.start();
                            }
                        }
                    }
                }
            }
        }
        else
        {
            if ("com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action))
            {
                // When no saved list could be loaded, the list is rebuilt from the resource
                // arrays. That result comes back as PLAYLIST_EXPANDED.
                activity.expandPlaylist();
            }
            else
            {
                if ("com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                        .equals(action))
                {
                    // Same replacement as for PLAYLIST_LOADED, but without saving the list or
                    // touching the playback controls.
                    boolean listIsPlaying = (activity.audioService != null) &&
                            ((activity.audioService.getPlaylist() == null) ||
                                    (activity.audioService.getPlaylist().matches(activity.playlist)));
                    repeatMode = RepeatMode.OFF;
                    currentMode = activity.getPlaylistMode();
                    nextList = Radio89329_PlaylistManager.getCurrentPlaylist();

                    if (nextList != null)
                    {
                        activity.playlist = nextList;
                        activity.playlist.setRepeatMode(repeatMode);
                        activity.playlist.setPlaylistMode(currentMode);

                        activity.syncServicePlaylist(activity.playlist);

                        activity.refreshList(activity.getListView());

                        if (listIsPlaying)
                        {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.refreshPlaylist();
                        }

                        // The refresh spinner is hidden whether or not a playlist arrived, so a
                        // failed expansion does not leave it spinning.
                        activity.hideRefreshProgress();
                    }
                    else
                    {
                        activity.hideRefreshProgress();
                    }
                }
                else
                {
                    if ("com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.broadcast.PLAYLIST_SAVED"
                            .equals(action))
                    {
                    }
                    else
                    {
                        if ("com.mivorio.dev491009.app450293.Radio89329.PlaylistManager.broadcast.ERROR".equals(action))
                        {
                            status = intent.getStringExtra(
                                    "com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");

                            if (status != null)
                            {
                                // The STATUS extra must name a PlaylistStatus constant, or valueOf
                                // throws. Statuses other than ERROR_EXPANDING are ignored.
                                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                                switch (playlistStatus)
                                {
                                    case ERROR_EXPANDING:
                                        activity.hideRefreshProgress();
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
