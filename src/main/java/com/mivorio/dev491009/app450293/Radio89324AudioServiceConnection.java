/*
 * Connects the Radio89324 screen to the audio service. On connect it stores the service from the
 * binder, marks it bound and refreshes the playback UI. It starts the progress blink when the
 * service is paused on this playlist, then reconciles playlists: an empty service playlist is
 * filled from the screen's, and a matching one replaces the screen's copy. Both paths set repeat
 * from defaultRepeatMode(). On disconnect only serviceBound is cleared, and audioService keeps its
 * last value.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio89324AudioServiceConnection implements ServiceConnection
{
    final Radio89324 radio;

    Radio89324AudioServiceConnection(Radio89324 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder is cast to ServiceBinder and its target to AudioService, so any other binder
        // fails with a ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) service).getTarget();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        // The time blinks only when the service reports Paused; other states are left alone.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
        {
            Radio89324.startProgressBlink(radio);
        }
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist currentPlaylist = radio.audioService.getPlaylist();
            // A null or empty service playlist counts as nothing loaded, so this screen's playlist
            // is installed.
            if (currentPlaylist == null || currentPlaylist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio89324.defaultRepeatMode());
            } else
            {
                // When the service holds a non-matching playlist it keeps that playlist, and
                // repeat mode is left untouched.
                if (radio.playlist.matches(currentPlaylist))
                {
                    // Taking the service's instance lets the screen, the adapter and the service
                    // share one playlist object.
                    radio.playlist = currentPlaylist;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setRepeatMode(Radio89324.defaultRepeatMode());
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(currentPlaylist);
                    }
                }
            }
            // With resumeRefreshPending set, the list and the playback UI are refreshed again
            // after the playlist is settled.
            if (radio.resumeRefreshPending)
            {
                Radio89324.refreshList(radio, radio.getListView());
                radio.updatePlaybackUi();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.serviceBound = false;
    }
}
