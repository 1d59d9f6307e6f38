/*
 * Mirrors audio service broadcasts onto the Radio89327 activity's playback controls. The activity
 * passes itself in at construction, registers the receiver in onStart and unregisters it in
 * onStop. State broadcasts switch between the play and pause buttons, start or stop the
 * elapsed-time blink, reset the seek bar and title, and then redraw the list. Position broadcasts
 * move the seek bar and the time text. Now-playing and error broadcasts replace the track title.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class Radio89327$AudioServiceReceiver extends BroadcastReceiver {

    final Radio89327 radio;

    public Radio89327$AudioServiceReceiver(Radio89327 messageActivity) {
        radio = messageActivity;
    }

    /**
     * Every action is dropped unless the activity's playlist matches the service's playlist.
     * Broadcasts about a different playlist, including errors, never touch the controls.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (radio.isPlayingFromPlaylist()) {
            if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action)) {
                String sState = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
                intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlayerState, and NullPointerException when the STATE extra is missing.
                switch (PlayerState.valueOf(sState)) {
                    // A starting track shows the pause button and resets the seek bar and time to
                    // the start. Its title is read from the service when the service is bound.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.stopProgressBlink();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        radio.stopProgressBlink();
                        break;
                    // Paused shows the play button again and makes the elapsed time blink until
                    // another state stops it.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        radio.startProgressBlink();
                        break;
                    // A title equal to the no_track text is kept as it is; any other title is
                    // blanked.
                    case Stopped:
                        radio.resetProgress();
                        radio.updatePlayPauseButtons(false);
                        radio.stopProgressBlink();
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state broadcast, whatever the state, so rows
                // follow the new state.
                ListAdapter listAdapter = radio.getListAdapter();
                if (listAdapter != null) {
                    BaseAdapter adapter = (BaseAdapter)listAdapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is cached and onStop clears it, so when it is missing only the time
                // text updates. The position extra defaults to 0.
                if (radio.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setCurrentTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    radio.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String sStatusText = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to no_track. A non-empty text is blanked
                // instead when the service is stopped and the current title is not no_track.
                if (sStatusText == null || sStatusText.length() == 0) {
                    sStatusText = radio.getString(R.string.no_track);
                } else {
                    if (radio.audioService != null) {
                        PlayerState state = radio.audioService.getState();
                        if (state == PlayerState.Stopped) {
                            // Blank out stale status text while playback is stopped.
                            if (radio.statusText != null && !radio.statusText.equals(
                                    radio.getString(R.string.no_track))) {
                                sStatusText = "";
                            }
                        }
                    }
                }
                radio.setTrackTitle(sStatusText);
            } else if ("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action)) {
                // A null message leaves the title unchanged. TRACK_CHANGED reaches this receiver
                // but has no effect.
                String sError = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
                if (sError != null) {
                    radio.setTrackTitle(sError);
                }
            }
        }
    }

}
