/*
 * Mirrors audio-service broadcasts in the radio activity's controls, and only while the service is
 * playing the activity's own playlist. A state change sets the title, the play and pause buttons,
 * the seek bar, the time text and the blink ticker, then redraws the list. A position change moves
 * the seek bar and the time text, a text change sets the title, and an error shows its message as
 * the title. The receiver writes the activity's package-private fields and helpers directly, so
 * those fields must stay reachable from this package.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89323$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views, cached fields and helpers this receiver updates.
     */
    final Radio89323 radio;

    public Radio89323$AudioServiceReceiver(Radio89323 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are dropped when the service is bound to another playlist or is not bound at
        // all, so this screen never shows another list's state.
        if (this.radio.isPlayingPlaylist()) {
            if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
                int type = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);

                // valueOf throws for a missing or unrecognised name, so the STATE extra must carry
                // the exact name of a PlayerState constant.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    // A new track is starting: the title comes from the service, the pause button
                    // shows, the ticker stops so the time stays visible, and progress goes back to
                    // 0:00.
                    case Preparing:
                        if (this.radio.audioService != null) {
                            this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
                        }
                        this.radio.updatePlayPauseButtons(true);
                        if ((this.radio.progressIndicator != null) && (this.radio.timeCurrentView != null)) {
                            this.radio.progressIndicator.stop();
                            this.radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        this.radio.setTimeText("0:00");
                        break;
                    case Stopped:
                        // The seek bar is looked up again here because the activity clears its
                        // cached reference in onStop.
                        if (this.radio.seekBar == null) {
                            this.radio.seekBar = (SeekBar) this.radio.findViewById(R.id.seekbar);
                        }
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        this.radio.setTimeText("0:00");
                        this.radio.updatePlayPauseButtons(false);
                        if ((this.radio.progressIndicator != null) && (this.radio.timeCurrentView != null)) {
                            this.radio.progressIndicator.stop();
                            this.radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared unless it already holds the no-track placeholder,
                        // so a stopped player does not keep showing the last track's name.
                        if ((this.radio.statusText != null) && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                            this.radio.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.radio.updateNowPlaying();
                        this.radio.updatePlayPauseButtons(true);
                        if ((this.radio.progressIndicator != null) && (this.radio.timeCurrentView != null)) {
                            this.radio.progressIndicator.stop();
                            this.radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        this.radio.updatePlayPauseButtons(false);
                        // While paused the ticker runs, so the time text blinks until a Playing,
                        // Preparing or Stopped broadcast stops it.
                        if (this.radio.progressIndicator != null) {
                            this.radio.progressIndicator.start();
                        }
                        break;
                }
                // The redraw runs after every state change so that rows marking the current track
                // pick up the new player state.
                BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar only the time text moves. The position is formatted the same
                // way in both branches.
                if (this.radio.seekBar != null) {
                    int seekPos = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    this.radio.seekBar.setProgress(seekPos);
                    String timeText = TimeFormatter.format(seekPos);
                    this.radio.setTimeText(timeText);
                } else {
                    int seekPos = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    String timeText = TimeFormatter.format(seekPos);
                    this.radio.setTimeText(timeText);
                }
            } else if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");

                // An empty or missing text falls back to the placeholder. A real text that arrives
                // while the service is stopped and a real title is showing becomes empty, which
                // matches the Stopped case above.
                if ((text == null) || (text.length() == 0)) {
                    text = this.radio.getString(R.string.no_track);
                } else if ((this.radio.audioService != null)
                        && (this.radio.audioService.getState() == PlayerState.Stopped)
                        && (this.radio.statusText != null)
                        && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                    text = "";
                }
                this.radio.setTrackTitle(text);
            } else if ("com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title in place.
                if (errorMessage != null) {
                    this.radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
