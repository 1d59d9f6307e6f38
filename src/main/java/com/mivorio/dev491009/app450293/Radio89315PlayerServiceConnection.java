/*
 * On connect it stores the service, sets serviceBound, redraws the playback UI and restarts
 * autoHider. It then merges playlists: the service takes the activity's list when it has none, or
 * the activity adopts the service's matching list. In both cases the service's repeat mode is
 * taken from the playlist that is now shared.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound player service and reconciles the activity's playlist with the one the service
 * holds.
 */
final class Radio89315PlayerServiceConnection implements ServiceConnection {
    final Radio89315 radio;

    Radio89315PlayerServiceConnection(Radio89315 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder)binder).getTarget();
        radio.serviceBound = true;
        // This runs before the merge, so the redraw shows the service's state as it was found.
        radio.refreshPlaybackUi();
        if (radio.audioService != null) {
            // Acts only when the service is paused on this activity's own playlist.
            if (radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
                radio.autoHider.start();
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's list.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                // Repeat mode comes from the handed-over list, so the service follows the
                // activity's setting.
                radio.audioService.setRepeatMode(radio.playlist.getRepeatMode());
            } else if (radio.playlist.matches(servicePlaylist)) {
                // After this, radio.playlist and the service's playlist are the same object, so
                // changes made through the activity reach the list being played.
                radio.playlist = servicePlaylist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(radio.playlist.getRepeatMode());
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    // The adapter is pointed at the adopted list, or it would keep drawing the
                    // list that was just dropped.
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // These run only when pendingAutoStart is set and both playlist and service are
            // non-null.
            if (radio.pendingAutoStart) {
                // Redraws the list view against whichever playlist the activity now holds.
                radio.refreshList(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
