/*
 * Updates the activity's playback controls from the audio service's broadcasts: track title, play
 * and pause buttons, seek bar, elapsed-time label and list rows. onReceive ignores every broadcast
 * unless the activity's playlist matches the one the service is playing, so playback started from
 * another list never touches this screen. State changes branch on the state name carried in the
 * intent. Position updates move the seek bar and time label, now-playing text replaces the title,
 * and error messages are shown in the title slot. The receiver reads and writes the activity's
 * package-private fields directly, so it needs the activity passed to its constructor.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89309$AudioServiceReceiver extends BroadcastReceiver {
    
    /**
     * The activity whose views and fields each broadcast updates; it is set once and never
     * replaced.
     */
    final Radio89309 radio;
    
    public Radio89309$AudioServiceReceiver(Radio89309 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Guards every action below, so broadcasts about a different playlist change nothing here.
        if (radio.isPlayingThisPlaylist()) {
            
            if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
                int playerTypeValue = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);
                // A missing or unknown state name makes valueOf throw, so the service has to send
                // one of the PlayerState constant names.
                PlayerState playerState = PlayerState.valueOf(stateName);
                switch (playerState) {
                    // A new track is loading: show its title, show the pause button, stop the
                    // ticker and reset the seek bar and time label to the start.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        if (radio.progressTicker != null) {
                            if (radio.currentTimeView != null) {
                                // The ticker is only started in the Paused case; stopping it and
                                // forcing the label visible leaves the label shown whatever the
                                // ticker's task last did to it.
                                radio.progressTicker.stop();
                                radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTime("0:00");
                        break;
                    // The seek bar may have been cleared by the activity's onStop, so it is looked
                    // up again before being reset.
                    case Stopped:
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTime("0:00");
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTicker != null) {
                            if (radio.currentTimeView != null) {
                                radio.progressTicker.stop();
                                radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        // A stale track name is blanked, but the no-track placeholder is kept as
                        // it is.
                        if (radio.statusText != null && radio.statusText.equals(radio.getString(R.string.no_track)) == false) {
                            radio.setTrackTitle("");
                        }
                        break;
                    // Paused shows the play button and starts the ticker on the time label; the
                    // other three states stop it again.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTicker != null) {
                            radio.progressTicker.start();
                        }
                        break;
                    case Playing:
                        // Re-reads position and title from the service and, while it is playing,
                        // schedules the periodic position update.
                        radio.refreshPlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        if (radio.progressTicker != null) {
                            if (radio.currentTimeView != null) {
                                radio.progressTicker.stop();
                                radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
                // After any state change the rows are redrawn so the list shows the new state
                // against the current track.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.seekBar != null) {
                    // The position is fed unchanged to both the seek bar and TimeFormatter, so
                    // both read it in the same units; without a seek bar only the label changes.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    radio.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackName = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no-track string. Otherwise, if the service is
                // stopped and the title is not already that placeholder, the title is blanked:
                // with the service stopped, a title of "Song A" and incoming "Song B", the title
                // becomes "".
                if (trackName == null || trackName.length() == 0) {
                    trackName = radio.getString(R.string.no_track);
                } else if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped) {
                    if (radio.statusText != null && radio.statusText.equals(radio.getString(R.string.no_track)) == false) {
                        trackName = "";
                    }
                }
                radio.setTrackTitle(trackName);
            } else if ("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            } else if ("com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title unchanged.
                if (message != null) {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
