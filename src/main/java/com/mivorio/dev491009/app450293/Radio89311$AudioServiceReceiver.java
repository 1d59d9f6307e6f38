/*
 * Relays the audio service's playback broadcasts into the Radio89311 screen, updating its title,
 * play and pause buttons, elapsed time, seek bar and list rows. A broadcast is acted on only while
 * the service's playlist matches the screen's playlist, so events for another playlist leave this
 * screen unchanged. A state change always ends with a redraw of the list rows. Position,
 * now-playing text and error broadcasts touch only the control area.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio89311$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Back-reference to the owning screen; the handlers read and write its package-visible fields
     * directly. The activity unregisters this receiver in onStop.
     */
    final Radio89311 activity;

    public Radio89311$AudioServiceReceiver(Radio89311 radio) {
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false while the service is unbound or holds a different
        // playlist, so broadcasts that arrive then are dropped, not queued.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
                intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name outside PlayerState and
                // NullPointerException when the state extra is missing, so every sender must
                // include a valid state name.
                switch (PlayerState.valueOf(state)) {
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        // Preparing counts as active playback. The pause button shows, blinking
                        // stops, and the time resets to 0:00 until the first position broadcast
                        // arrives.
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopTimeBlinking();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopTimeBlinking();
                        // On stop the title is cleared unless it already shows the no-track
                        // placeholder, so that placeholder stays on screen.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.activity.updatePlaybackUi();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopTimeBlinking();
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        // Paused makes the elapsed time blink until a later Preparing, Stopped or
                        // Playing broadcast calls stopTimeBlinking.
                        this.activity.startTimeBlinking();
                        break;
                    default:
                        break;
                }
                // This runs after every state broadcast, whichever case matched, so the row of the
                // current track follows the new player state.
                BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action)) {
                int seekPosition;
                String timeText;
                // Both branches read the same position, and only the seek bar update depends on
                // the bar having been found. TimeFormatter turns the position into the
                // elapsed-time text either way.
                if (this.activity.seekBar != null) {
                    seekPosition = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    timeText = TimeFormatter.format(seekPosition);
                } else {
                    seekPosition = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    timeText = TimeFormatter.format(seekPosition);
                }
                this.activity.setCurrentTimeText(timeText);
            } else if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no-track string. A non-empty text is
                // blanked when the service is Stopped and the screen shows something other than
                // the placeholder, which matches what the Stopped case leaves behind.
                if (text == null || text.length() == 0) {
                    text = this.activity.getString(R.string.no_track);
                } else if (!(this.activity.audioService == null || this.activity.audioService.getState() != PlayerState.Stopped || this.activity.statusText == null || this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                    text = "";
                }
                this.activity.setTrackTitle(text);
            } else if ("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            } else if ("com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title as it is.
                if (error != null) {
                    this.activity.setTrackTitle(error);
                }
            }
        }
    }
}
