/*
 * Mirrors the audio service's broadcasts onto the hosting activity's now-playing area: track
 * title, time label, seek bar, play/pause buttons and the ticker that runs while paused. A
 * broadcast is dropped unless the service currently holds the activity's playlist, so events about
 * any other playlist leave this screen alone. STATE_CHANGED drives a switch over PlayerState and
 * then redraws the list; POSITION_CHANGED moves the seek bar and time; NOW_PLAYING_TEXT_CHANGED
 * and ERROR replace the title. It works directly on the activity's package-visible fields and
 * looks views up again when onStop has cleared them.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89308$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor; the activity registers this receiver in onStart and unregisters
     * it in onStop.
     */
    final Radio89308 activity;

    public Radio89308$AudioServiceReceiver(Radio89308 activity1) {
        super();
        activity = activity1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        String trackTitle;

        action = intent.getAction();

        // isServicePlayingPlaylist compares playlists with matches, so this holds even when the
        // service is paused or stopped on the same list.
        if (activity.isServicePlayingPlaylist()) {
            if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action)) {
                String statusString;
                PlayerState playerState;

                statusString = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
                intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws when the STATE extra is missing or names no PlayerState
                // constant, so the service must send one of the constant names exactly.
                playerState = PlayerState.valueOf(statusString);
                switch (playerState) {
                    // A new track is starting: show the pause button, stop the paused-state
                    // ticker, and reset the seek bar and time label to the start.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlaybackButtons(true);
                        // Undoes the Paused case: the ticker is stopped and the time label made
                        // visible again, whatever state the ticker left it in.
                        if (activity.progressTicker != null && activity.timeText != null) {
                            activity.progressTicker.stop();
                            activity.timeText.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeLabel("0:00");
                        break;
                    case Playing:
                        // refreshNowPlaying rewrites the title only when no title view is cached,
                        // then updates the time, schedules the one-second progress update and
                        // re-derives the buttons.
                        activity.refreshNowPlaying();
                        activity.updatePlaybackButtons(true);
                        if (activity.progressTicker != null && activity.timeText != null) {
                            activity.progressTicker.stop();
                            activity.timeText.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlaybackButtons(false);
                        if (activity.progressTicker != null) {
                            activity.progressTicker.start();
                        }
                        break;
                    case Stopped:
                        // onStop nulls seekBar, so it is looked up again before being reset to 0.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeLabel("0:00");
                        activity.updatePlaybackButtons(false);
                        if (activity.progressTicker != null && activity.timeText != null) {
                            activity.progressTicker.stop();
                            activity.timeText.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked unless it already shows the no-track text;
                        // statusText holds whatever setTrackTitle last wrote.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // Redrawn after every state change so rows that depend on the player state are
                // repainted.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action)) {
                int position;

                // A missing SEEK_POSITION extra counts as 0; without a seek bar only the time
                // label is updated.
                if (activity.seekBar != null) {
                    position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeLabel(TimeFormatter.format(position));
                } else {
                    position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    activity.setTimeLabel(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                trackTitle = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the no-track string; a real text is still blanked
                // when the service is Stopped and the title is not already no-track, matching the
                // Stopped branch above.
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = activity.getString(R.string.no_track);
                } else if (activity.audioService != null) {
                    PlayerState playerState = activity.audioService.getState();
                    if (playerState == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        trackTitle = "";
                    }
                }
                activity.setTrackTitle(trackTitle);
            } else if ("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action)) {
                // A null message leaves the current title in place.
                trackTitle = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
                if (trackTitle != null) {
                    activity.setTrackTitle(trackTitle);
                }
            }
        }
    }
}
