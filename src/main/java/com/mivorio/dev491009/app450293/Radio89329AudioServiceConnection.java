/*
 * Handles Radio89329's binding to the audio service. On connect it stores the service, refreshes
 * the playback controls and reconciles the activity's playlist with the one the service holds.
 * Either the service receives the activity's playlist, or the activity adopts the service's
 * matching instance. In both of those cases the service playlist is refreshed and repeat mode is
 * set to off.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Binds the audio service and shares the playlist with it
final class Radio89329AudioServiceConnection
implements ServiceConnection {
    final Radio89329 radio;

    Radio89329AudioServiceConnection(Radio89329 radio89329) {
        this.radio = radio89329;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder wrapping an AudioService, or this cast throws.
        this.radio.audioService = (AudioService)((ServiceBinder)iBinder).getTarget();
        // The reference and the bound flag are both set before the first UI refresh runs.
        this.radio.serviceBound = true;
        this.radio.updatePlaybackUi();
        // The time blinks only when the service is paused on the playlist this activity shows.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            this.radio.progressTicker.start();
        }
        // Sharing the playlist needs both sides present; the playback steps above run regardless.
        if (this.radio.playlist == null || this.radio.audioService == null) {
            return;
        }
        // This is the service's own instance, read once after the null checks and compared with
        // the activity's list through matches().
        Playlist playlist = this.radio.audioService.getPlaylist();
        // A missing or empty service playlist counts as none. When the contents differ, both keep
        // their own playlists.
        if (playlist == null || playlist.size() == 0) {
            // The service has no playlist yet: hand it ours
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.refreshPlaylist();
            this.radio.audioService.setRepeatMode(RepeatMode.OFF);
        }
        else if (this.radio.playlist.matches(playlist)) {
            // Adopt the service's copy of the same playlist
            this.radio.playlist = playlist;
            this.radio.audioService.refreshPlaylist();
            this.radio.audioService.setRepeatMode(RepeatMode.OFF);
            // The adapter is pointed at the adopted instance so the list and the service share one
            // playlist object.
            PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Restore the pending list and playback state
        if (this.radio.playlistPending) {
            this.radio.refreshList(this.radio.getListView());
            this.radio.updatePlaybackUi();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; the audioService reference is kept.
        this.radio.serviceBound = false;
    }
}
