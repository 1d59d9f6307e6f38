/*
 * Turns the audio service's broadcasts into updates of the radio activity's controls: the play and
 * pause buttons, the seek bar, the elapsed time text, the track title and the list rows. Every
 * action is ignored unless the service is playing the activity's own playlist. The receiver writes
 * straight into the activity's package-visible fields and calls its helper methods. The activity
 * registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89326$AudioServiceReceiver extends BroadcastReceiver
{
  final Radio89326 radio;

  public Radio89326$AudioServiceReceiver(Radio89326 radio)
  {
    this.radio = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // This if has no braces and covers the whole else-if chain below, so state, position, text and
    // error broadcasts for another playlist are all dropped.
    if (this.radio.isPlayingThisPlaylist())
      if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action))
      {
        String playerState = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
        intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);
        // Enum valueOf throws if the state extra is missing or is not a PlayerState name.
        switch (PlayerState.valueOf(playerState)) {
        case Preparing:
          if (this.radio.audioService != null) {
            this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
          }
          this.radio.updatePlayPauseButtons(true);

          // Preparing, Playing and Stopped stop the progress ticker and make the time view visible
          // again (0 is View.VISIBLE); only Paused starts the ticker.
          if ((this.radio.progressUpdater != null) && (this.radio.timeCurrentView != null)) {
            this.radio.progressUpdater.stop();
            this.radio.timeCurrentView.setVisibility(0);
          }

          if (this.radio.seekBar != null) {
            this.radio.seekBar.setProgress(0);
          }
          // A track being prepared starts from zero, so the bar and the text are reset here rather
          // than waiting for a position broadcast.
          this.radio.setTimeText("0:00");

          break;

        case Playing:
          this.radio.updateNowPlaying();

          this.radio.updatePlayPauseButtons(true);

          if ((this.radio.progressUpdater != null) && (this.radio.timeCurrentView != null)) {
            this.radio.progressUpdater.stop();
            this.radio.timeCurrentView.setVisibility(0);
          }
          break;
        case Paused:
          this.radio.updatePlayPauseButtons(false);

          if (this.radio.progressUpdater != null) {
            this.radio.progressUpdater.start();
          }
          break;
        case Stopped:
          // onStop clears the seek bar reference, so it is looked up again here before it is
          // reset.
          if (this.radio.seekBar == null) {
            this.radio.seekBar = ((SeekBar)this.radio.findViewById(R.id.seekbar));
          }
          if (this.radio.seekBar != null) {
            this.radio.seekBar.setProgress(0);
          }
          this.radio.setTimeText("0:00");

          this.radio.updatePlayPauseButtons(false);

          if ((this.radio.progressUpdater != null) && (this.radio.timeCurrentView != null)) {
            this.radio.progressUpdater.stop();
            this.radio.timeCurrentView.setVisibility(0);
          }

          // The title is cleared only when it holds real text; a null title or the no-track
          // message is left as it is.
          if ((this.radio.statusText == null) || (this.radio.statusText.equals(this.radio.getString(R.string.no_track))))
            break;
          this.radio.setTrackTitle("");
          break;
        default:
          break;
        }

        // Rows are rebound after each state change so the list reflects the new player state.
        BaseAdapter tracksAdapter = (BaseAdapter)this.radio.getListAdapter();
        if (tracksAdapter != null) {
          tracksAdapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action))
      {
        // The elapsed time text follows the position even when there is no seek bar to move,
        // formatted by TimeFormatter as in updateNowPlaying.
        if (this.radio.seekBar != null) {
          int seekPos = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
          this.radio.seekBar.setProgress(seekPos);
          this.radio.setTimeText(TimeFormatter.format(seekPos));
        } else {
          int seekPos = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
          this.radio.setTimeText(TimeFormatter.format(seekPos));
        }
      } else if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlaying = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
        // Missing or empty text becomes the no-track message. Otherwise, when the service reports
        // Stopped and the title already shows real text, the title is blanked instead of showing
        // the new text.
        if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
          nowPlaying = this.radio.getString(R.string.no_track);
        }
        else if ((this.radio.audioService != null) && (this.radio.audioService.getState() == PlayerState.Stopped) && (this.radio.statusText != null) && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track)))) {
          nowPlaying = "";
        }

        this.radio.setTrackTitle(nowPlaying);
      } else if (!"com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals(action))
      {
        // TRACK_CHANGED falls through with no handling; ERROR shows its message as the title only
        // when the broadcast carries one.
        if ("com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action)) {
          String error = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
          if (error != null)
            this.radio.setTrackTitle(error);
        }
      }
  }
}
