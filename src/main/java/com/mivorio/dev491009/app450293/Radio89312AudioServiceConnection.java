/*
 * Handles Radio89312's binding to the audio service. It stores the service, refreshes the playback
 * controls, and then reconciles playlists. A service with no playlist, or an empty one, receives
 * this activity's playlist; a matching one replaces the local instance and is handed to the list
 * adapter. In both cases repeat is set to OFF. When needsPlaylistSync is set, the list and
 * controls are refreshed at the end.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service and reconciles its playlist with this activity's playlist.
 */
final class Radio89312AudioServiceConnection implements ServiceConnection
{
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        Playlist    sp;
        PlaylistAdapter      sa;

        // The binder must be a ServiceBinder or the cast throws; audioBound is set only after the
        // cast succeeds.
        this.radio.audioService = (AudioService)((ServiceBinder)ibinder).getTarget();
        this.radio.audioBound = true;
        this.radio.updatePlaybackUi();

        // Playback is resumed only when the service is paused on this activity's playlist.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() &&
            this.radio.audioService.getState() == PlayerState.Paused) {
            this.radio.pauseProgressTicker();
        }

        // Nothing is reconciled without a local playlist or when getTarget returned null.
        if (this.radio.playlist == null || this.radio.audioService == null) {
            return;
        }

        // The service's current playlist decides which branch runs.
        sp = this.radio.audioService.getPlaylist();
        // An absent or empty service playlist is replaced by this one, then the service is
        // notified and given the current track index.
        if (sp == null || sp.size() == 0) {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.refreshPlaylist();
            this.radio.audioService.setRepeatMode(RepeatMode.OFF);
        }
        else if (this.radio.playlist.matches(sp)) {
            this.radio.playlist = sp;
            this.radio.audioService.refreshPlaylist();
            this.radio.audioService.setRepeatMode(RepeatMode.OFF);

            // A null adapter is skipped; otherwise it is pointed at the shared playlist.
            sa = (PlaylistAdapter)this.radio.getListAdapter();
            if (sa != null) {
                sa.setPlaylist(sp);
            }
        }

        // Playback state is restored before the list position.
        if (this.radio.needsPlaylistSync) {
            this.radio.updateListAdapter(this.radio.getListView());
            this.radio.updatePlaybackUi();
        }
    }

    /**
     * Only the flag is cleared; audioService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName componentname) {
        this.radio.audioBound = false;
    }

    Radio89312AudioServiceConnection(Radio89312 radioplaylist) {
        this.radio = radioplaylist;
    }

    final Radio89312     radio;
}
