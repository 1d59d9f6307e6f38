/*
 * Turns playback broadcasts from the audio service into UI updates on the owning Radio89331
 * activity, which registers it in onStart and unregisters it in onStop. Each broadcast is dropped
 * unless the activity's playlist matches the service's playlist, so a service playing some other
 * list leaves this screen untouched. State changes drive the play and pause buttons, the seek bar,
 * the elapsed-time label and the activity's progress ticker, and then redraw the list. Position,
 * now-playing-text and error broadcasts write the time label or the track title through the
 * activity's setters, which look up their views lazily.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89331$AudioServiceReceiver
        extends BroadcastReceiver {
    final Radio89331 activity;

    /**
     * The activity creates one receiver per start and passes itself in, so the handler can reach
     * the activity's package-visible fields and setters.
     */
    public Radio89331$AudioServiceReceiver(Radio89331 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // This check gates every action, errors included. isPlayingThisPlaylist is false while
        // audioService is null or its playlist does not match, and then the broadcast is ignored.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
                int playerTypeValue = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);

                // Enum valueOf throws IllegalArgumentException for a name that is not a
                // PlayerState constant, and NullPointerException when the STATE extra is absent.
                // The sender must therefore always include a valid state name.
                PlayerState state = PlayerState.valueOf(stateName);

                switch (state) {
                    // When a new track is being prepared, its now-playing text is shown, the pause
                    // button appears, and the seek bar and time label are reset to zero before any
                    // position broadcast arrives.
                    case Preparing: {
                        if (this.activity.audioService != null) {
                            String title = this.activity.audioService.getNowPlayingText();

                            activity.setTrackTitle(title);
                        }

                        this.activity.updatePlayPauseButtons(true);

                        // Stops the ticker that the Paused case starts and forces the time label
                        // back to VISIBLE. Both views must exist, or neither step runs.
                        if ((activity.progressController != null) && (activity.timeCurrentView != null)) {
                            this.activity.progressController.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        String time = "0:00";
                        this.activity.setTimeText(time);

                        break;
                    }
                    case Playing: {
                        // updateNowPlaying refreshes the time from the service and, while the
                        // service plays, posts the activity's timeUpdater.
                        this.activity.updateNowPlaying();
                        this.activity.updatePlayPauseButtons(true);

                        if ((activity.progressController != null) && (activity.timeCurrentView != null)) {
                            this.activity.progressController.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        break;
                    }
                    // A pause shows the play button and starts the progress ticker. The Preparing,
                    // Playing and Stopped cases stop that ticker again.
                    case Paused: {
                        this.activity.updatePlayPauseButtons(false);

                        if (this.activity.progressController != null) {
                            this.activity.progressController.start();
                        }
                        break;
                    }
                    case Stopped: {
                        // onStop clears the activity's seekBar, so it is looked up again here
                        // before being reset.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        String time = "0:00";
                        this.activity.setTimeText(time);

                        this.activity.updatePlayPauseButtons(false);

                        if ((this.activity.progressController != null) && (this.activity.timeCurrentView != null)) {
                            this.activity.progressController.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // Clears the title only when it is not already the no-track message, so
                        // that message stays on screen after a stop.
                        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }

                        break;
                    }
                }

                // Redraws the rows after every state change so the list reflects the new state;
                // the cast expects the adapter to be a BaseAdapter.
                BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action)) {
                // Position broadcasts move the seek bar only once it has been found. The time
                // label is written in both branches with the same formatted position.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);

                    String time = TimeFormatter.format(position);
                    this.activity.setTimeText(time);
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    String time = TimeFormatter.format(position);
                    this.activity.setTimeText(time);
                }
            } else if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track message. A non-empty text is
                // blanked when the service reports Stopped and the title currently shows something
                // other than the no-track message, as the Stopped state case does.
                if ((title == null) || (title.length() == 0)) {
                    title = activity.getString(R.string.no_track);
                } else {
                    AudioService service = this.activity.audioService;

                    PlayerState audioState = (service != null) ? service.getState() : null;
                    if ((audioState == PlayerState.Stopped) && (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        title = "";
                    }
                }

                this.activity.setTrackTitle(title);
            } else if ("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
                // Without an ERROR_MESSAGE extra, the current title is left as it is.
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
