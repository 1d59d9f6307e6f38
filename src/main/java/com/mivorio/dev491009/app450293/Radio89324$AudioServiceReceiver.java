/*
 * Relays AudioService broadcasts to the Radio89324 activity it is built with, and only while that
 * activity's playlist is the one the service is playing. STATE_CHANGED updates the play and pause
 * buttons, the time text, the blinking ticker and the title, then redraws the list.
 * POSITION_CHANGED moves the seek bar and time text, NOW_PLAYING_TEXT_CHANGED sets the title, and
 * ERROR shows the message in the title. It works only through the activity's static helpers and
 * package fields, so it relies on those being safe to call from the main thread after onStart has
 * registered it.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio89324$AudioServiceReceiver extends BroadcastReceiver
{
  /**
   * Owning activity; it is read on every broadcast and is never reassigned after construction.
   */
  final Radio89324 activity;

  public Radio89324$AudioServiceReceiver(Radio89324 radio)
  {
    this.activity = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Broadcasts about another playlist are dropped, so a service playing a different list never
    // changes this screen; this also returns when audioService or playlist is null.
    if (!this.activity.isPlayingThisPlaylist())
      return;
    BaseAdapter listAdapter;
    if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action))
    {
      // The state travels as an enum name string and is turned back into a PlayerState below.
      String state = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
      intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);
      // Enum.valueOf throws IllegalArgumentException for an unknown name and NullPointerException
      // when the STATE extra is missing, so senders must always include a valid PlayerState name.
      switch (PlayerState.valueOf(state))
      {
      // While a track is being prepared the title is taken from the service, the pause button is
      // shown, any paused blink is stopped and the position is reset to "0:00".
      case Preparing:
        if (this.activity.audioService != null) {
          Radio89324.showTrackTitle(this.activity, this.activity.audioService.getNowPlayingText());
        }
        Radio89324.showPlayingState(this.activity, true);
        Radio89324.stopProgressBlink(this.activity);
        if (this.activity.seekBar != null) {
          this.activity.seekBar.setProgress(0);
        }
        Radio89324.showTimeText(this.activity, "0:00");
        break;
      // On stop the title is cleared unless it already shows the no_track text, so that
      // placeholder stays visible.
      case Stopped:
        Radio89324.resetSeekBar(this.activity);
        Radio89324.showPlayingState(this.activity, false);
        Radio89324.stopProgressBlink(this.activity);
        if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
          Radio89324.showTrackTitle(this.activity, "");
        break;
      // Playing lets updatePlaybackUi read the position from the service and schedule the next
      // progress update, and then shows the pause button.
      case Playing:
        Radio89324.hasSeekBar();
        Radio89324.hasTimeDisplay();
        this.activity.updatePlaybackUi();
        Radio89324.showPlayingState(this.activity, true);
        Radio89324.stopProgressBlink(this.activity);
        break;
      // Paused shows the play button and starts the ticker that blinks the time text;
      // stopProgressBlink or a new Preparing or Playing state ends it.
      case Paused:
        Radio89324.showPlayingState(this.activity, false);
        Radio89324.startProgressBlink(this.activity);
        break;
      default:
        break;
      }
      // Each state change redraws the list rows, because the adapter shows per-row playback state.
      listAdapter = (BaseAdapter)this.activity.getListAdapter();
      if (listAdapter != null)
        listAdapter.notifyDataSetChanged();
    }
    else if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action))
    {
      // The seek bar field may be null, for example after onStop clears it; in that case only the
      // time text is updated.
      if (this.activity.seekBar != null)
      {
        int position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
        this.activity.seekBar.setProgress(position);
        Radio89324.showTimeText(this.activity, Radio89324.formatPosition(position));
      }
      else
      {
        Radio89324.hasTimeDisplay();
        int position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
        Radio89324.showTimeText(this.activity, Radio89324.formatPosition(position));
      }
    }
    else if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    {
      Radio89324.showsNowPlayingText();
      String nowPlayingText = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
      // An empty or missing text falls back to no_track. A real text is blanked when the service
      // is stopped and the title is not already no_track, so a late broadcast cannot bring back a
      // stopped track's name.
      if ((nowPlayingText != null) && (nowPlayingText.length() != 0))
      {
        if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
          nowPlayingText = "";
      }
      else
      {
        nowPlayingText = this.activity.getString(R.string.no_track);
      }
      Radio89324.showTrackTitle(this.activity, nowPlayingText);
    }
    else if ("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals(action))
    {
    }
    else if ("com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action))
    {
      // A missing message leaves the title unchanged.
      String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
      if (errorMessage != null)
        Radio89324.showTrackTitle(this.activity, errorMessage);
    }
  }
}
