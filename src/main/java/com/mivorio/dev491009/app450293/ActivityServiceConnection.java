/*
 * Links the Radio89330 activity to its AudioService once the bind completes: it unwraps the
 * binder, marks the activity bound, refreshes the now-playing display and reconciles the
 * activity's playlist with the service's. An empty or missing service playlist receives the
 * activity's playlist. A matching one replaces the activity's own, so that both share one
 * instance. Disconnecting only clears the bound flag.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ActivityServiceConnection implements ServiceConnection {
    final Radio89330 activity;

    ActivityServiceConnection(Radio89330 radioActivity) {
        this.activity = radioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder whose target is an AudioService, otherwise these
        // casts throw ClassCastException.
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getTarget();
        this.activity.serviceBound = true;
        // Runs only after audioService and serviceBound are assigned.
        this.activity.updateNowPlaying();
        // The time starts blinking only when the service holds this playlist and sits
        // paused.
        if (this.activity.audioService != null && this.activity.isPlaybackActive() && this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.ticker.start();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A null or zero-size service playlist counts as nothing loaded; a non-empty playlist
            // that does not match is left as it is in the service.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refreshPlaylist();
                // The repeat mode is taken from the activity's playlist and pushed to the service
                // after the playlist itself.
                this.activity.audioService.setRepeatMode(this.activity.playlist.getRepeatMode());
            } else if (this.activity.playlist.matches(servicePlaylist)) {
                // adopt the playlist the service is already holding
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.setRepeatMode(this.activity.playlist.getRepeatMode());
                // The adapter can be null, and then only the activity's playlist field is
                // switched.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // When needsSync is set, the list is refreshed, which may start track 0.
            if (this.activity.needsSync) {
                this.activity.refreshList(this.activity.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.serviceBound = false;
    }
}
