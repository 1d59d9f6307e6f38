/*
 * Reacts to results from the playlist manager service for the Radio89313 screen. A loaded or
 * expanded playlist is taken from the manager's static current playlist, given repeat off and the
 * screen's current order mode, synced with the audio service and bound to the list. A load also
 * saves the playlist, refreshes the playback controls and restarts the ticker when the service is
 * paused. A failed load triggers an expansion, and both an expansion result and an expansion error
 * hide the refresh progress indicator.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89313$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Radio89313 activity;

  public Radio89313$PlaylistManagerReceiver(Radio89313 radio89313)
  {
    this.activity = radio89313;
  }

  public void onReceive(Context context, Intent intent) { String action = intent.getAction();
    if ("com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Computed before the activity's playlist is replaced: true when a service exists and either
      // has no playlist or holds one matching the displayed list, so the service is repointed
      // below only if it was following this screen.
      boolean isPlayingCurrentPlaylist = (this.activity.audioService != null) && (((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().matches(this.activity.playlist))));

      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode orderMode = this.activity.currentOrderMode();
      Playlist playlist = Radio89313_PlaylistManager.getCurrentPlaylist();
      // A null current playlist leaves the screen's playlist, list and service untouched.
      if (playlist != null) {
        this.activity.playlist = playlist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(orderMode);
        // syncServicePlaylist carries the service's current index and player state onto the new
        // list before the adapter is rebound with it.
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.refreshListAdapter(this.activity.getListView());
        // Saving after a load hands the playlist back to the manager service to write to its JSON
        // file.
        this.activity.savePlaylist();
        if (isPlayingCurrentPlaylist) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refreshPlaylist();
        }
        this.activity.refreshPlaybackUi();
        // When the service is paused on this playlist the progress ticker is restarted, as the
        // audio receiver does for a Paused broadcast.
        if ((this.activity.audioService != null) && (this.activity.isPlayingCurrentPlaylist()) && (this.activity.audioService.getState() == PlayerState.Paused))
        {
          if (this.activity.progressTicker != null) {
            this.activity.progressTicker.start();
          }
        }
      }
    }
    else if ("com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // A load that produced no playlist falls back to expanding one from the track resource
      // arrays.
      this.activity.expandPlaylist();
    }
    else if ("com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      // Same steps as the load branch without saving or refreshing the controls; expansion was
      // requested with SAVE_AFTER_EXPANDING, and the progress indicator is hidden even when no
      // playlist comes back.
      boolean isPlayingCurrentPlaylist = (this.activity.audioService != null) && (((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().matches(this.activity.playlist))));

      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode orderMode = this.activity.currentOrderMode();
      Playlist playlist = Radio89313_PlaylistManager.getCurrentPlaylist();
      if (playlist != null) {
        this.activity.playlist = playlist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(orderMode);
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.refreshListAdapter(this.activity.getListView());
        if (isPlayingCurrentPlaylist) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refreshPlaylist();
        }
      }
      this.activity.hideProgressAction();
    }
    else if (!"com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.mivorio.dev491009.app450293.Radio89313.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusName = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
      if (statusName != null) {
        // valueOf throws for an unknown status name; only ERROR_EXPANDING has an effect, hiding
        // the progress indicator that expandPlaylist showed.
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        switch (status) {
        case ERROR_EXPANDING:
          this.activity.hideProgressAction();
          break;
        default:
          break;
        }
      }
    }
  }
}
