/*
 * Turns playback broadcasts from the audio service into updates on the owning Radio89313 screen.
 * The constructor stores the activity, and onReceive acts only while isPlayingCurrentPlaylist() is
 * true, so broadcasts about another playlist leave the screen untouched. A state change drives the
 * play/pause buttons, the seek bar, the elapsed-time label, the track title and the progress
 * ticker, then redraws the list. Position changes move the seek bar and time label, now-playing
 * text changes rewrite the title, and an error message replaces the title. The receiver reads and
 * writes the activity's package-visible fields directly.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89313$AudioServiceReceiver extends BroadcastReceiver
{
  /**
   * Screen whose views, fields and service reference every branch below updates; it is set once in
   * the constructor.
   */
  final Radio89313 activity;

  public Radio89313$AudioServiceReceiver(Radio89313 radio89313)
  {
    this.activity = radio89313;
  }

  public void onReceive(Context context, Intent intent) { String action = intent.getAction();
    // Broadcasts arrive for whatever playlist the service plays, so when this screen shows a
    // different playlist they are ignored entirely.
    if (this.activity.isPlayingCurrentPlaylist())
    {
      if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
        intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);

        // valueOf throws IllegalArgumentException for a name that is not a PlayerState constant,
        // and NullPointerException when the STATE extra is missing.
        PlayerState newState = PlayerState.valueOf(stateName);
        switch (newState)
        {
        // While a track prepares, pause is shown, the ticker is stopped with the time label left
        // visible, and the seek bar and clock are reset to zero.
        case Preparing:
          if (this.activity.audioService != null) {
            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
          }
          this.activity.updatePlayPauseButtons(true);
          if ((this.activity.timeCurrentView != null) && (this.activity.progressTicker != null)) {
            this.activity.progressTicker.stop();
            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
          }
          if (this.activity.seekBar != null)
            this.activity.seekBar.setProgress(0);
          this.activity.setTimeText("0:00");
          break;
        // onStop clears the seek bar field, so it is looked up again here before being reset.
        case Stopped:
          if (this.activity.seekBar == null)
            this.activity.seekBar = ((SeekBar)this.activity.findViewById(R.id.seekbar));
          if (this.activity.seekBar != null) {
            this.activity.seekBar.setProgress(0);
          }
          this.activity.setTimeText("0:00");
          this.activity.updatePlayPauseButtons(false);
          if ((this.activity.timeCurrentView != null) && (this.activity.progressTicker != null)) {
            this.activity.progressTicker.stop();
            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
          }
          // The title is blanked only when it is not already the no-track text, so that
          // placeholder survives a stop.
          if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
            this.activity.setTrackTitle("");
          break;
        // refreshPlaybackUi re-reads the position and title from the service and schedules the
        // time updater; the ticker is then stopped and the time label forced visible.
        case Playing:
          this.activity.refreshPlaybackUi();
          this.activity.updatePlayPauseButtons(true);
          if ((this.activity.timeCurrentView != null) && (this.activity.progressTicker != null)) {
            this.activity.progressTicker.stop();
            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
          }
          break;
        // Paused is the only state that starts the progress ticker; the other handled states stop
        // it.
        case Paused:
          this.activity.updatePlayPauseButtons(false);
          if (this.activity.progressTicker != null)
            this.activity.progressTicker.start();
          break;
        default:
          break;
        }
        // Every state change, including unhandled ones that fall to default, ends with the list
        // redrawn against the new player state.
        BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
        if (listAdapter != null)
          listAdapter.notifyDataSetChanged();
      }
      else if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action)) {
        if (this.activity.seekBar != null) {
          // The position extra defaults to 0 when absent; TimeFormatter turns the same value into
          // the time label text.
          int position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(position);
          this.activity.setTimeText(TimeFormatter.format(position));
        }
        else {
          // Without a seek bar only the time label follows the position.
          int position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
          this.activity.setTimeText(TimeFormatter.format(position)); }
      }
      else if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String titleText = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
        // A missing or empty title shows the no-track text; a non-empty title is blanked instead
        // when the service is stopped and the screen is not already showing no-track, matching the
        // Stopped branch above.
        if ((titleText == null) || (titleText.length() == 0))
          titleText = this.activity.getString(R.string.no_track);
        else if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped) && 
            (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
          titleText = "";
        }			
        this.activity.setTrackTitle(titleText);
      }
      else if (!"com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals(action)
          && "com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action)) {
        // Error broadcasts put their message in the title area; a missing message leaves the title
        // as it is.
        String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          this.activity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
