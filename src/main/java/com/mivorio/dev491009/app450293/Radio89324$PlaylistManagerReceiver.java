/*
 * Handles the playlist manager's broadcasts for the Radio89324 activity it is built with. When a
 * load or an expansion succeeds it takes the manager's current playlist and resets its repeat mode
 * to the default. It keeps the activity's playlist mode, hands the playlist to the audio service,
 * and rebuilds the list. A failed load falls back to expandPlaylist, which leads to a
 * PLAYLIST_EXPANDED or ERROR broadcast that returns here. The refresh spinner is hidden once
 * expansion ends or fails.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89324$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Radio89324 activity;

  public Radio89324$PlaylistManagerReceiver(Radio89324 radio)
  {
    this.activity = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Stays true unless the checks below show that the service is missing or is already playing a
    // different playlist.
    boolean updateService = true;
    String action = intent.getAction();
    if ("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // The service is only given the new playlist when it has none or its playlist matches the
      // current one. This also keeps the later audioService calls from running on a null service.
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().matches(this.activity.playlist))))
        updateService = false;
      RepeatMode repeatMode = Radio89324.defaultRepeatMode();
      PlaylistMode playlistMode = this.activity.getPlaylistMode();
      // The loaded playlist is read back through the manager's static accessor rather than from
      // the broadcast intent; null means no usable result, and nothing else happens.
      Playlist loadedPlaylist = Radio89324_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null)
      {
        this.activity.playlist = loadedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(playlistMode);
        // syncPlaylist carries the service's current track index and player state into the new
        // object before the list is redrawn.
        Radio89324.syncPlaylist(this.activity, this.activity.playlist);
        Radio89324.refreshList(this.activity, this.activity.getListView());
        // Only the LOADED path saves right away; expandPlaylist's EXPAND request already carries a
        // SAVE_AFTER_EXPANDING flag.
        this.activity.savePlaylist();
        if (updateService)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refreshPlaylist();
        }
        Radio89324.hasSeekBar();
        Radio89324.hasTimeDisplay();
        this.activity.updatePlaybackUi();
        // After a reload a paused track starts its time-text blink again, because the new playlist
        // object starts with no blink running.
        if ((this.activity.audioService != null) && (this.activity.isPlayingThisPlaylist()) && (this.activity.audioService.getState() == PlayerState.Paused))
          Radio89324.startProgressBlink(this.activity);
        Radio89324.usesAudioCache();
      }
    }
    else if ("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // When no saved playlist can be loaded, the list is rebuilt from the resource arrays through
      // an EXPAND request.
      this.activity.expandPlaylist();
    }
    else if ("com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      // Same service-matching rule as the LOADED branch above.
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().matches(this.activity.playlist))))
        updateService = false;
      RepeatMode repeatMode = Radio89324.defaultRepeatMode();
      PlaylistMode playlistMode = this.activity.getPlaylistMode();
      Playlist expandedPlaylist = Radio89324_PlaylistManager.getCurrentPlaylist();
      if (expandedPlaylist != null)
      {
        this.activity.playlist = expandedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(playlistMode);
        Radio89324.syncPlaylist(this.activity, this.activity.playlist);
        Radio89324.refreshList(this.activity, this.activity.getListView());
        if (updateService)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refreshPlaylist();
        }
        Radio89324.usesAudioCache();
      }
      // The spinner is hidden even when no expanded playlist came back, so it cannot stay running
      // forever.
      this.activity.hideRefreshProgress();
    }
    else if (!"com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.mivorio.dev491009.app450293.Radio89324.PlaylistManager.broadcast.ERROR".equals(action))
    {
      // This branch is reached only for the ERROR action; a PLAYLIST_SAVED broadcast passes
      // through with no handling.
      String status = intent.getStringExtra("com.mivorio.dev491009.app450293.PlaylistManager.extra.STATUS");
      if (status != null)
      {
        // The status travels as a PlaylistStatus name, and valueOf throws on an unknown name; the
        // null check above covers a missing extra.
        switch (PlaylistStatus.valueOf(status))
        {
        // Only an expansion failure needs UI cleanup, which here means stopping the refresh
        // spinner that expandPlaylist started.
        case ERROR_EXPANDING:
          this.activity.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}
