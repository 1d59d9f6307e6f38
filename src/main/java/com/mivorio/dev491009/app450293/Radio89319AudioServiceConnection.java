/*
 * Binds the Radio89319 activity to AudioService. On connect it stores the service, marks it bound
 * and refreshes now-playing, then reconciles the activity's playlist with the one the service
 * holds. An empty service receives the activity's playlist, and an equivalent one is adopted. A
 * pending list refresh then starts the first track. Disconnect only clears the bound flag.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio89319AudioServiceConnection implements ServiceConnection {
    /**
     * The activity whose audioService, serviceBound, playlist and needsListRefresh fields this
     * callback reads and writes.
     */
    final Radio89319 radio;

    Radio89319AudioServiceConnection(final Radio89319 parent) {
        radio = parent;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder obj) {
        // The binder must be a ServiceBinder. Any other type throws ClassCastException here.
        radio.audioService = (AudioService) ((ServiceBinder) obj).getTarget();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // Blinking starts only when this activity's playlist is the one playing and the player is
        // paused. A playing or stopped player leaves the time view steady.
        if (radio.audioService != null && radio.isPlayingThisPlaylist()) {
            if (radio.audioService.getState() == PlayerState.Paused) {
                Radio89319.startTimeBlinking(radio);
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            final Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this activity's playlist and
            // repeat mode.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(radio.getRepeatMode());
            } else if (radio.playlist.matches(servicePlaylist)) {
                // For an equivalent playlist, the activity and its adapter adopt the service's
                // instance, so both share one object. A different, non-empty service playlist is
                // left untouched.
                radio.playlist = servicePlaylist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(radio.getRepeatMode());
                final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // This runs even when the service playlist differed. playFirstTrack is called first
            // and the flag is cleared after it, so a later reconnect does not enter this branch
            // again.
            if (radio.needsListRefresh) {
                Radio89319.playFirstTrack(radio);
                Radio89319.clearNeedsListRefresh(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only the flag is cleared. audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
