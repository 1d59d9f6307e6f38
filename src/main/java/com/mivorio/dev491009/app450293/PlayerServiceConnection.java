package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound player service and reconciles the activity's playlist with the one the service
 * holds.
 */
final class PlayerServiceConnection implements ServiceConnection {
    final Radio89314 radio;

    PlayerServiceConnection(Radio89314 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder)binder).getTarget();
        radio.serviceConnected = true;
        Radio89314.access$3700();
        radio.updateNowPlaying();
        if (radio.audioService != null) {
            // Acts only when the service is paused on this activity's own playlist.
            if (radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
                Radio89314.access$6300(radio);
            }
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's list.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.reloadPlaylist();
                radio.audioService.setPlaylistSource(Radio89314.access$4400());
            } else if (radio.playlist.matches(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.reloadPlaylist();
                radio.audioService.setPlaylistSource(Radio89314.access$4400());
                Radio89314.access$4400();
                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Radio89314.access$4400();
            // These run only when needsPlaylistSync is set and both playlist and service are
            // non-null.
            if (radio.needsPlaylistSync) {
                Radio89314.access$6900(radio);
                Radio89314.access$7000(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceConnected = false;
    }
}
