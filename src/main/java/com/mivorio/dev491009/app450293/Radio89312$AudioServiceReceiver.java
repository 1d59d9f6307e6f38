/*
 * Copies the audio service's broadcasts onto a Radio89312 activity's controls. onReceive first
 * asks the activity whether the service is playing the activity's playlist, and ignores every
 * action when it is not. Otherwise it dispatches on the action string and calls the activity's
 * title, time, seek bar, button and ticker helpers, which read and write the activity's
 * package-private fields. The activity's onStart registers this receiver for these five actions,
 * and its onStop unregisters it.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio89312$AudioServiceReceiver
        extends BroadcastReceiver 
{
    /**
     * The activity whose views and fields are updated; the constructor sets it once.
     */
    final Radio89312 radio;

    public Radio89312$AudioServiceReceiver(Radio89312 radio)
    {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        boolean playingThisPlaylist = radio.isPlayingThisPlaylist();
        // When the service holds some other playlist, state, position, text and error broadcasts
        // all leave this screen untouched.
        if (playingThisPlaylist)
        {
            if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName =
                    intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
                intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);
                // The STATE extra must carry the name of a PlayerState constant, because
                // Enum.valueOf throws on a null or unknown name.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state)
                {
                    case Playing:
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        radio.startProgressTicker();
                        break;

                    case Stopped:
                        // Set the time display to zero to indicate that we're not playing
                        radio.resetProgress();
                        radio.updatePlayPauseButtons(false);
                        // startProgressTicker stops the blinking ticker, so a stopped player shows
                        // a steady 0:00 rather than the blink used while paused.
                        radio.startProgressTicker();
                        if (radio.statusText != null &&
                            !radio.statusText.equals(radio.getString(R.string.no_track)))
                        {
                            // Clear the text
                            radio.setTrackTitle("");
                        }
                        break;

                    case Paused:
                        // Paused shows the play button, and pauseProgressTicker starts the ticker
                        // that blinks the elapsed time.
                        radio.updatePlayPauseButtons(false);
                        radio.pauseProgressTicker();
                        break;

                    case Preparing:
                        // While a track loads, the service's now-playing text becomes the title,
                        // the pause button is shown, and the seek bar and time both restart from
                        // zero.
                        if (radio.audioService != null)
                        {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.startProgressTicker();
                        if (radio.seekBar != null)
                        {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;

                    default:
                        break;
                }
                // Every state broadcast ends here, including states that fall to the default case,
                // so the list rows are redrawn after each state change.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
 
            }
            else if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action))
            {
                if (radio.seekBar != null)
                {
                    // The seek bar takes the raw position, and the time text shows the same value
                    // formatted by TimeFormatter; without a seek bar only the text changes.
                    int position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    int position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String title = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no_track string rather than a blank title.
                if (title == null || title.length() == 0)
                {
                    title = radio.getString(R.string.no_track);
                }
                else if (radio.audioService != null)
                {
                    // When stopped with a status already shown, clear the title
                    if (radio.audioService.getState() == PlayerState.Stopped &&
                            radio.statusText != null &&
                            !radio.statusText.equals(radio.getString(R.string.no_track)))
                    {
                        title = "";
                    }

                }
                radio.setTrackTitle(title);
            }
            else if ("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action))
            {
                String message =
                    intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the title as it was; otherwise the
                // message takes the title's place.
                if (message != null)
                {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
