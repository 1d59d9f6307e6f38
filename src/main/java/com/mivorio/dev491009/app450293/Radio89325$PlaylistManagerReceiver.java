/*
 * Handles the playlist manager's result broadcasts for Radio89325. A loaded or expanded playlist
 * is read from Radio89325_PlaylistManager's static current playlist, not from the intent. It is
 * given the activity's modes and pushed into the list, and also into the service when the service
 * was on the old playlist. A failed load starts an expansion, and expansion results or expansion
 * errors clear the action bar spinner.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in Radio89325.onStart and unregistered in onStop.
 */
public class Radio89325$PlaylistManagerReceiver
        extends
        BroadcastReceiver
{
    final Radio89325 radio;

    public Radio89325$PlaylistManagerReceiver(Radio89325 radio) {

        this.radio  = radio  ;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced: it checks whether the service holds no
            // playlist or one matching the activity's old playlist. Only in that case is the new
            // playlist handed to the service below.
            boolean playingOurPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
            RepeatMode repeatMode = Radio89325.getDefaultRepeatMode();
            // Read while radio.playlist is still the old one, so the shuffle mode carries over;
            // repeat is reset to the default, OFF.
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // When no playlist has been published, the broadcast is ignored.
            Playlist playlist = Radio89325_PlaylistManager.getCurrentPlaylist();
            if(playlist != null){
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // Carries the service's current track over as the selection, and may hand the new
                // playlist to the service, before the list is redrawn.
                Radio89325.syncServicePlaylist(radio, radio.playlist);
                Radio89325.refreshListAdapter(radio, radio.getListView());
                // Only the load path saves here; the expand request already carries
                // SAVE_AFTER_EXPANDING.
                radio.savePlaylist();
                if(playingOurPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();

                }
                Radio89325.showsAlbumArt();
                Radio89325.showsElapsedTime();
                radio.updateNowPlaying();
                // A paused track gets the ticker restarted, since updateNowPlaying only posts the
                // position updater while playing.
                if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
                    Radio89325.startProgressTicker(radio);
                }
                Radio89325.usesAudioCache();
            }

            }

        else if("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // No usable saved playlist: expandPlaylist sends an expand request and shows the spinner.
        radio.expandPlaylist();
        }

        else if("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as the loaded case, without the save.
            boolean playingOurPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
            RepeatMode repeatMode = Radio89325.getDefaultRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist playlist = Radio89325_PlaylistManager.getCurrentPlaylist();
            if(playlist != null){
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                Radio89325.syncServicePlaylist(radio, radio.playlist);
                Radio89325.refreshListAdapter(radio, radio.getListView());
                if(playingOurPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();

                }
                Radio89325.usesAudioCache();
            }
            // Runs even when no playlist was published, so the spinner is cleared in that case
            // too.
            radio.hideProgress();


        }
        else if("com.mivorio.dev491009.app450293.Radio89325.PlaylistManager.broadcast.ERROR".equals(action)){
            final String  statusText  = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
            if(statusText!= null) {
                // valueOf throws on a status text that is not a PlaylistStatus name; only
                // ERROR_EXPANDING has an effect, clearing the spinner that expandPlaylist showed.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch(status){
                    case ERROR_EXPANDING:
                        radio.hideProgress();

                        break;
                    default:
                        break;
                }
            }
        }
    }}
