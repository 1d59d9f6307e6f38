/*
 * Turns playback broadcasts from the audio service into updates on the radio screen. State changes
 * set the play/pause buttons, the time display, the seek bar and the title. Position broadcasts
 * move the seek bar and the clock, and now-playing text and error broadcasts set the title. A
 * broadcast is ignored unless the activity reports that the service is playing the activity's own
 * playlist, so events for another playlist never touch this view. Each update goes through
 * Radio89319's static helpers, which call the activity's private methods.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Holds the activity it was built for. Radio89319 creates and registers one in onStart, then
 * unregisters it and drops the reference in onStop.
 */
public class Radio89319$AudioServiceReceiver extends BroadcastReceiver {
    final Radio89319 activity;

    public Radio89319$AudioServiceReceiver(Radio89319 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist needs audioService and playlist to be non-null and the two
        // playlists to match. Until the service connection sets audioService, every broadcast
        // falls through here unhandled.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
                intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);
                // PlayerState.valueOf throws IllegalArgumentException for a name that is not a
                // constant and NullPointerException when the STATE extra is missing, so every
                // STATE_CHANGED sender must include a valid enum name.
                switch (PlayerState.valueOf(stateName)) {
                    case Preparing:
                        if (this.activity.audioService != null) {
                            Radio89319.setTrackTitleOf(this.activity, this.activity.audioService.getNowPlayingText());
                        }
                        // Preparing already shows the pause button. updatePlayPauseButtons
                        // combines this flag with isPlayingThisPlaylist again.
                        Radio89319.updatePlayPause(this.activity, true);
                        Radio89319.stopTimeBlinking(this.activity);
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        // The clock restarts at 0:00 before the first POSITION_CHANGED broadcast
                        // of the new track arrives.
                        Radio89319.setCurrentTimeOf(this.activity, "0:00");
                        break;
                    case Stopped:
                        Radio89319.resetSeekBar(this.activity);
                        Radio89319.updatePlayPause(this.activity, false);
                        Radio89319.stopTimeBlinking(this.activity);
                        // Reset title
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            // The title is blanked only when statusText holds something other than
                            // the no_track string. A null statusText leaves the title as it is.
                            Radio89319.setTrackTitleOf(this.activity, "");
                        }
                        break;
                    case Playing:
                        Radio89319.isSeekEnabled();
                        Radio89319.isTimeDisplayEnabled();
                        // updateNowPlaying reads the position and play state straight from the
                        // service and schedules the one-second tick while the service plays.
                        this.activity.updateNowPlaying();
                        Radio89319.updatePlayPause(this.activity, true);
                        Radio89319.stopTimeBlinking(this.activity);
                        break;
                    case Paused:
                        // A paused track shows the play button, and the blinking runs until the
                        // next Preparing, Stopped or Playing state stops it.
                        Radio89319.updatePlayPause(this.activity, false);
                        // Put the time display into its flashing state
                        Radio89319.startTimeBlinking(this.activity);
                        break;
                    default:
                        break;
                }
                // The list redraws after every state change so each row can show the new play
                // state. The cast throws ClassCastException if the adapter is not a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action)) {
                // The SEEK_POSITION extra defaults to 0 when it is missing. seekBar stays null
                // until resetSeekBar finds it, and onStop clears it again; without it only the
                // clock is updated.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    Radio89319.setCurrentTimeOf(this.activity, Radio89319.formatPosition(position));
                } else {
                    Radio89319.isTimeDisplayEnabled();
                    int position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    Radio89319.setCurrentTimeOf(this.activity, Radio89319.formatPosition(position));
                }
            } else if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio89319.isNowPlayingTextEnabled();
                String txt = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
                // Non-empty text is shown unless the service has already stopped while a title
                // other than no_track is displayed; in that case the title is blanked. Null or
                // empty text falls back to the no_track string.
                if (txt != null && txt.length() != 0) {
                    // Clear the text once playback has stopped
                    if (this.activity.audioService != null
                            && this.activity.audioService.getState() == PlayerState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        txt = "";
                    }
                } else {
                    txt = this.activity.getString(R.string.no_track);
                }
                Radio89319.setTrackTitleOf(this.activity, txt);
            } else if (!"com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action)) {
                String txt = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
                if (txt != null) {
                    Radio89319.setTrackTitleOf(this.activity, txt);
                }
            }
        }
    }
}
