/*
 * On connect, stores the audio service, refreshes the playback UI, and starts the progress ticker
 * if this playlist is paused in the service. It then reconciles playlists: an empty service takes
 * the activity's playlist, a matching one replaces the activity's copy and the adapter's, and a
 * different non-empty one is left untouched.
 */
package com.mivorio.dev491009.app450293;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltRadioServiceConnection implements ServiceConnection {
  final Radio89309 radio;

  AltRadioServiceConnection(Radio89309 a) { radio = a; }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    radio.audioService = (AudioService) ((ServiceBinder) service).getTarget();
    radio.serviceConnected = true;
    radio.refreshPlaybackUi();
    if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
        radio.audioService.getState() == PlayerState.Paused) radio.progressTicker.start();
    // Without a local playlist there is nothing to reconcile.
    if (radio.playlist == null || radio.audioService == null) return;
    final Playlist playlist = radio.audioService.getPlaylist();
    if (playlist == null || playlist.size() == 0) {
      radio.audioService.setPlaylist(radio.playlist);
      radio.audioService.refreshPlaylist();
      radio.audioService.setRepeatMode(RepeatMode.OFF);
    } else if (radio.playlist.matches(playlist)) {
      radio.playlist = playlist;
      radio.audioService.refreshPlaylist();
      radio.audioService.setRepeatMode(RepeatMode.OFF);
      final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
      if (adapter != null) adapter.setPlaylist(playlist);
    }
    // needsSync adds a list and playback refresh after reconciling, whichever branch ran.
    if (radio.needsSync) {
      radio.refreshListAdapter(radio.getListView());
      radio.refreshPlaybackUi();
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) { radio.serviceConnected = false; }
}
