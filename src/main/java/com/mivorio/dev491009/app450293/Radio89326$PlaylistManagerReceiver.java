/*
 * Applies the playlist manager's results to the radio activity. A loaded or expanded playlist is
 * read from the manager's static current playlist, given repeat off and the activity's playlist
 * mode, and installed as the activity's playlist. It is then pushed to the audio service and shown
 * in the list. A failed load falls back to expanding, and expansion results hide the refresh
 * spinner.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89326$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Radio89326 radio;

  public Radio89326$PlaylistManagerReceiver(Radio89326 radio)
  {
    this.radio = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Computed before the activity's playlist is replaced, so it asks whether the service had no
      // playlist or was playing the old one; only in that case is the new list forced onto the
      // service.
      boolean shouldSyncService = (this.radio.audioService != null) && ((this.radio.audioService.getPlaylist() == null) || (this.radio.audioService.getPlaylist().matches(this.radio.playlist)));

      RepeatMode repeatMode = RepeatMode.OFF;
      // Read before the swap, so the new playlist inherits the mode of the old playlist, of the
      // service or of the saved preference.
      PlaylistMode mode = this.radio.getPlaylistMode();
      Playlist playlist = Radio89326_PlaylistManager.getCurrentPlaylist();
      if (playlist != null) {
        this.radio.playlist = playlist;
        this.radio.playlist.setRepeatMode(repeatMode);
        this.radio.playlist.setPlaylistMode(mode);

        this.radio.syncServicePlaylist(this.radio.playlist);

        this.radio.refreshList(this.radio.getListView());

        // Only a loaded playlist is saved here; the expand request already asks the manager to
        // save after expanding.
        this.radio.savePlaylist();

        if (shouldSyncService) {
          this.radio.audioService.setPlaylist(this.radio.playlist);
          this.radio.audioService.refreshPlaylist();
        }

        this.radio.updateNowPlaying();

        // A paused track of this playlist restarts the progress ticker, the same way the Paused
        // state broadcast does.
        if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()))
        {
          if (this.radio.audioService.getState() == PlayerState.Paused) {
            if (this.radio.progressUpdater != null) {
              this.radio.progressUpdater.start();
            }
          }
        }
      }
    } else if ("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // Nothing could be loaded, so the playlist is rebuilt from the resource arrays through an
      // expand request.
      this.radio.expandPlaylist();
    } else if ("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      boolean shouldSyncService = (this.radio.audioService != null) && ((this.radio.audioService.getPlaylist() == null) || (this.radio.audioService.getPlaylist().matches(this.radio.playlist)));

      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode mode = this.radio.getPlaylistMode();
      Playlist playlist = Radio89326_PlaylistManager.getCurrentPlaylist();
      if (playlist != null) {
        this.radio.playlist = playlist;
        this.radio.playlist.setRepeatMode(repeatMode);
        this.radio.playlist.setPlaylistMode(mode);

        this.radio.syncServicePlaylist(this.radio.playlist);

        this.radio.refreshList(this.radio.getListView());

        if (shouldSyncService) {
          this.radio.audioService.setPlaylist(this.radio.playlist);
          this.radio.audioService.refreshPlaylist();
        }
      }

      // The spinner is hidden even when no playlist came back.
      this.radio.hideRefreshProgress();
    } else if ("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
    {
    } else if ("com.mivorio.dev491009.app450293.Radio89326.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String status = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
      if (status != null) {
        // valueOf throws if the status extra is not a PlaylistStatus name.
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        switch (playlistStatus)
        {
        case ERROR_EXPANDING:
          this.radio.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}
