/*
 * Turns the audio service's broadcasts into UI updates on the Radio89329 activity passed to its
 * constructor. onReceive does nothing unless the activity's playlist is the one the service holds,
 * and then branches on the intent action. A state change resets or restarts the seek bar, time
 * text, play/pause buttons and progress ticker, then redraws the list. A position change moves the
 * seek bar and time text, and the now-playing and error broadcasts set the track title. The
 * receiver works directly on the activity's package-visible fields, many of which can be null, so
 * it checks them before use.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver extends BroadcastReceiver
{
    final Radio89329 activity;

    public AudioServiceReceiver(Radio89329 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // isPlayingThisPlaylist is false while the service is unbound or holds a different list,
        // so broadcasts about another playlist never touch this screen.
        if (activity.isPlayingThisPlaylist())
        {
            if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
                intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);

                // Enum valueOf throws IllegalArgumentException for a name with no matching
                // constant and NullPointerException when the STATE extra is missing.
                PlayerState state = PlayerState.valueOf(stateName);

                switch (state)
                {
                    // Preparing shows the service's text as the title. It shows the pause button
                    // (updatePlayPauseButtons(true) does this only for this playlist) and puts the
                    // seek bar and time back at 0:00.
                    case Preparing:
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayPauseButtons(true);

                        if ((activity.progressTicker != null) && (activity.timeCurrentView != null))
                        {
                            // The ticker is stopped before the time view is made visible, so the
                            // view ends up shown whatever the ticker last did to it.
                            activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setTimeText("0:00");
                        break;

                    // updatePlaybackUi writes the current position and, while the service plays,
                    // schedules positionUpdater one second later.
                    case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);

                        if ((activity.progressTicker != null) && (activity.timeCurrentView != null))
                        {
                            activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Paused shows the play button and starts the progress ticker; the Preparing,
                    // Playing and Stopped branches stop it again.
                    case Paused:
                        activity.updatePlayPauseButtons(false);

                        if (activity.progressTicker != null)
                        {
                            activity.progressTicker.start();
                        }
                        break;

                    case Stopped:

                        // onStop sets seekBar to null, so the first Stopped broadcast after a
                        // restart has to look the view up again.
                        if (activity.seekBar == null)
                        {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }

                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);

                        if ((activity.progressTicker != null) &&
                                (activity.timeCurrentView != null))
                        {
                            activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // statusText holds the last title passed to setTrackTitle. For example,
                        // "Listening to X" is cleared to an empty title, while a title that
                        // already equals the no_track string is left as it is.
                        if ((activity.statusText != null) &&
                                (!activity.statusText.equals(activity.getString(R.string.no_track))))
                        {
                            activity.setTrackTitle("");
                        }

                        break;

                    default:
                        break;
                }

                // The list is redrawn after every state broadcast, including unmatched states, so
                // the rows reflect the new player state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                // The SEEK_POSITION extra defaults to 0, so a broadcast without it shows 0:00.
                // Both branches format it with TimeFormatter; the seek bar is moved only when it
                // has been found.
                if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action))
                {

                    if (activity.seekBar != null)
                    {
                        int currentPosition = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(currentPosition);
                        activity.setTimeText(TimeFormatter.format(currentPosition));
                    }
                    else
                    {
                        int currentPosition = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                        activity.setTimeText(TimeFormatter.format(currentPosition));
                    }
                }
                else
                {
                    // An empty or missing text becomes the no_track string. A real text that
                    // arrives while the service is Stopped, and while the title is not already
                    // no_track, becomes an empty title. This matches what the Stopped branch does.
                    if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                    {
                        String nowPlayingText = intent.getStringExtra(
                                "com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");

                        if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
                        {
                            nowPlayingText = activity.getString(R.string.no_track);
                        }
                        else
                        {
                            if (activity.audioService != null)
                            {
                                PlayerState state = activity.audioService.getState();

                                if ((state == PlayerState.Stopped) &&
                                        (activity.statusText != null) &&
                                        (!activity.statusText.equals(activity.getString(R.string.no_track))))
                                {


                                    nowPlayingText = "";
                                }
                            }
                        }

                        activity.setTrackTitle(nowPlayingText);
                    }
                    else
                    {
                        if ("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals(action))
                        {
                        }
                        else
                        {
                            // A null ERROR_MESSAGE leaves the current title untouched.
                            if ("com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action))
                            {
                                String errorText = intent.getStringExtra(
                                        "com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");

                                if (errorText != null)
                                {
                                    activity.setTrackTitle(errorText);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
