package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, keeps the player service and reconciles its playlist with the activity's.
 */
final class ActivityServiceConnection implements ServiceConnection {
    final Radio89330 activity;

    ActivityServiceConnection(Radio89330 radioActivity) {
        this.activity = radioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException.
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getTarget();
        this.activity.serviceBound = true;
        Radio89330.syncServiceState();
        this.activity.updateNowPlaying();
        // Playback is resumed only when the activity expects it to be active and the service sits
        // paused.
        if (this.activity.audioService != null && this.activity.isPlaybackActive() && this.activity.audioService.getState() == PlayerState.Paused) {
            Radio89330.resumePlayback(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // An absent or empty service playlist is replaced by the activity's playlist.
            if (servicePlaylist == null || servicePlaylist.getCount() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.setRepeatMode(Radio89330.getRepeatModeValue());
            } else if (this.activity.playlist.matches(servicePlaylist)) {
                // adopt the playlist the service is already holding
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.setRepeatMode(Radio89330.getRepeatModeValue());
                Radio89330.getRepeatModeValue();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Radio89330.getRepeatModeValue();
            // When needsSync is set, restorePlaylist runs before restorePosition.
            if (this.activity.needsSync) {
                Radio89330.restorePlaylist(this.activity);
                Radio89330.restorePosition(this.activity);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        this.activity.serviceBound = false;
    }
}
