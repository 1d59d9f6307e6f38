/*
 * Turns broadcasts from the audio player service into updates on the Radio89315 screen: the play
 * and pause buttons, the time text, the seek bar, the track title and the list rows. A broadcast
 * is acted on only while the service's playlist matches the activity's playlist, so playback
 * started from another playlist leaves this screen alone. The receiver reads and writes the
 * activity's package-visible fields directly (seekBar, timeCurrentView, autoHider, statusText,
 * audioService) and calls its helpers. The activity creates and registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives audio service broadcasts
 */
public class Radio89315$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and service reference each broadcast updates; set once in the
     * constructor.
     */
    final Radio89315 radio;

    public Radio89315$AudioServiceReceiver(Radio89315 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, final Intent intent)
    {
        final String action = intent.getAction();

        // This check comes first, so even ERROR broadcasts are ignored when the service is playing
        // a playlist that does not match this screen's.
        if (radio.isPlayingThisPlaylist()) {
            // Player state changed
            if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action)) {
                // Get the state
                String state = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
                intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);

                // valueOf throws when the STATE extra is null or is not the name of a PlayerState
                // constant, so the sender must always include a valid state name.
                switch (PlayerState.valueOf(state))
                {
                    // Playing and Preparing stop the autoHider ticker and force the time text
                    // visible, so the time is shown steadily again after a pause. This only
                    // happens once the time view has been looked up.
                    case Playing:
                        // Reset the time status
                        radio.refreshPlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        if (radio.autoHider != null) {
                            if (radio.timeCurrentView != null) {
                                radio.autoHider.stop();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Pause is the only state that starts the autoHider ticker; every other state
                    // stops it again.
                    case Paused:
                        // Show the play button
                        radio.updatePlayPauseButtons(false);
                        if (radio.autoHider != null) {
                            radio.autoHider.start();
                        }
                        break;
                    // Preparing fetches the new now-playing text from the service and resets the
                    // seek bar and time to 0:00 before any position update arrives for the new
                    // track.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        if (radio.autoHider != null) {
                            if (radio.timeCurrentView != null) {
                                radio.autoHider.stop();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    // The seek bar is looked up again here because onStop clears the field, so a
                    // stop that follows a restart still resets it.
                    case Stopped:
                        // Reset the position display
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
                        if (radio.autoHider != null) {
                            if (radio.timeCurrentView != null) {
                                radio.autoHider.stop();
                                radio.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        // On a stop, any real title is blanked. A null statusText, or one that
                        // already holds the no-track text, is left as it is so the placeholder
                        // stays visible.
                        if ((radio.statusText != null) &&
                                (!radio.statusText.equals(radio.getString(R.string.no_track)))) {
                            radio.setTrackTitle("");
                        }
                        break;
                }
                // Runs after every STATE_CHANGED broadcast, whichever state it carries, so that
                // the list rows are redrawn from the adapter's current data.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action)) {
                // This comes from the player service
                if (radio.seekBar != null) {
                    // An absent SEEK_POSITION extra reads as 0. Without a seek bar only the time
                    // text moves.
                    int pos = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText(TimeFormatter.format(pos));
                } else {
                    int pos = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
                // A null or empty title becomes the no-track text. A real title is blanked only
                // when the service reports Stopped and the screen is not already showing the
                // placeholder.
                if ((title == null) || (title.length() == 0)) {
                    title = radio.getString(R.string.no_track);
                } else if (radio.audioService != null) {
                    // A real title arriving while stopped is blanked, as on a stop.
                    if ((radio.audioService.getState() == PlayerState.Stopped) &&
                            (radio.statusText != null) &&
                            (!radio.statusText.equals(radio.getString(R.string.no_track)))) {
                        title = "";
                    }
                }
                radio.setTrackTitle(title);
            } else if ("com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");

                // A broadcast without a message leaves the current title unchanged.
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
