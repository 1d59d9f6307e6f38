/*
 * Keeps a Radio89312 activity's playlist in step with the playlist manager service. On LOADED and
 * EXPANDED it takes the manager's current playlist, turns repeat off, reapplies the activity's
 * play mode, lets the activity copy the audio service's state into it and rebinds the list.
 * NOT_LOADED starts an expansion, whose result comes back here as EXPANDED. An expansion error
 * hides the refresh spinner.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio89312$PlaylistManagerReceiver
        extends BroadcastReceiver 
{
    /**
     * The activity whose playlist field is replaced; the constructor sets it once.
     */
    final Radio89312 radio;

    public Radio89312$PlaylistManagerReceiver(Radio89312 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app450293.Radio89312.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // This becomes false when no audio service is bound, or when the service holds a
            // playlist that does not match the activity's current one; a service with no playlist
            // counts as unchanged. A true value therefore implies that audioService was non-null
            // at this check.
            boolean playlistUnchanged = true;
            if (radio.audioService == null ||
                (radio.audioService.getPlaylist() != null &&
                !radio.audioService.getPlaylist().matches(
                    radio.playlist)))
            {
                playlistUnchanged = false;
            }
 
            // This is read before radio.playlist is replaced, so the previous playlist's mode,
            // when there was one, carries over to the loaded playlist.
            PlaylistMode playMode = radio.getPlayMode();
            RepeatMode repeatMode = RepeatMode.OFF;
            Playlist tmpPlaylist = Radio89312_PlaylistManager.getCurrentPlaylist();
            if (tmpPlaylist != null)
            {
                radio.playlist = tmpPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playMode);

                // Copy the player state from the audio service
                radio.syncWithServicePlaylist(radio.playlist);
                ListView listView = radio.getListView();
                radio.updateListAdapter(listView);
                // Writes the loaded playlist back to the JSON file through the manager's SAVE
                // action.
                radio.savePlaylist();
                if (playlistUnchanged)
                {
                    // This runs only when the earlier check found the service on a matching
                    // playlist or on none at all.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.updatePlaybackUi();
                // Restarts the blinking time display when the service is paused on this playlist.
                if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
                        radio.audioService.getState() == PlayerState.Paused)
                {
                    radio.pauseProgressTicker();
                }
            }
        }
        else if ("com.mivorio.dev491009.app450293.Radio89312.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action))
        {
            // A playlist that could not be loaded is rebuilt from the resource arrays by asking
            // the manager to expand it.
            radio.expandPlaylist();
        }
        else if ("com.mivorio.dev491009.app450293.Radio89312.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action))
        {
            boolean playlistUnchanged = true;
            if (radio.audioService == null ||
                    (radio.audioService.getPlaylist() != null &&
                    !radio.audioService.getPlaylist().matches(radio.playlist)))
            {
                playlistUnchanged = false;
            }

            PlaylistMode playMode = radio.getPlayMode();
            RepeatMode repeatMode = RepeatMode.OFF;
            Playlist tmpPlaylist = Radio89312_PlaylistManager.getCurrentPlaylist();
            if (tmpPlaylist != null)
            {
                radio.playlist = tmpPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playMode);

                // Copy the player state from the audio service
                radio.syncWithServicePlaylist(radio.playlist);
                ListView listView = radio.getListView();
                radio.updateListAdapter(listView);
                // There is no savePlaylist call in this branch, because the request sent by
                // expandPlaylist sets SAVE_AFTER_EXPANDING.
                if (playlistUnchanged)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
            // This runs whether or not the manager produced a playlist, so the spinner started by
            // expandPlaylist stops in both cases.
            radio.hideRefreshProgress();
        }
        else if ("com.mivorio.dev491009.app450293.Radio89312.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action))
        {
        }
        else if ("com.mivorio.dev491009.app450293.Radio89312.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusName =
                intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
            if (statusName != null)
            {
                // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                // changes the screen.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status)
                {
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
