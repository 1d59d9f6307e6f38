/*
 * Copies playback broadcasts from the audio service onto the Radio89325 screen. onReceive ignores
 * every intent unless the bound service is playing the activity's own playlist, then branches on
 * the action. State changes update the buttons, seek bar, time text, title and list rows; position
 * changes update the seek bar and time; now-playing and error broadcasts set the title. All
 * updates go through the activity's package-level fields and static helpers.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Radio89325.onStart registers it and onStop unregisters it, so it only receives while the
 * activity is started.
 */
public  class Radio89325$AudioServiceReceiver extends
        BroadcastReceiver
{
    /**
     * The activity whose views and fields are updated; fixed at construction.
     */
    final Radio89325 radio;

    public Radio89325$AudioServiceReceiver(Radio89325 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about another playlist, or ones that arrive before the service is bound,
        // change nothing on this screen.
        if (radio.isPlayingThisPlaylist()) {
            if("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action)) {
                final String  stateText  = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
                intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);
                // The state text must be the exact name of a PlayerState constant; a missing or
                // unknown name makes valueOf throw out of onReceive.
                PlayerState state = PlayerState.valueOf(stateText);
                switch(state) {
                    // A new track is starting: show its title and the playing buttons, stop the
                    // ticker so the time stays visible, and zero the seek bar and time.
                    case Preparing:
                        if(radio.audioService != null) {
                            Radio89325.showTrackTitle(radio, radio.audioService.getNowPlayingText());
                        }
                        Radio89325.showPlayingState(radio, true);
                        Radio89325.stopProgressTicker(radio);
                        if(radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        Radio89325.showTimeText(radio, "0:00");
                        break;
                    // Stopped resets the bar and time, shows the play button and stops the ticker.
                    case Stopped:
                        Radio89325.resetProgress(radio);
                        Radio89325.showPlayingState(radio, false);
                        Radio89325.stopProgressTicker(radio);
                        // Clears the title unless it already reads the no_track text, so that
                        // placeholder survives a stop.
                        if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            Radio89325.showTrackTitle(radio, "");
                        }
                        break;

                    // updateNowPlaying rewrites the time and, while the service reports playing,
                    // posts positionUpdater to keep it moving.
                    case Playing:
                        Radio89325.showsAlbumArt();
                        Radio89325.showsElapsedTime();
                        radio.updateNowPlaying();
                        Radio89325.showPlayingState(radio, true);
                        Radio89325.stopProgressTicker(radio);
                        break;


                        case Paused:
                            Radio89325.showPlayingState(radio, false);
                            // Paused is the one state that starts the progress ticker; Preparing,
                            // Stopped and Playing stop it, which also makes the time text visible
                            // again.
                            Radio89325.startProgressTicker(radio);

                            break;
                    default:
                        break;
                }

                // Redraws the rows so each reflects the new player state; the cast assumes the
                // list adapter is a BaseAdapter.
                BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
                if(listAdapter != null)
                    listAdapter.notifyDataSetChanged();
            }
                else if("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action)) {
                // With a seek bar, the position extra drives both the bar and the time text;
                // without one only the time text changes. A missing extra reads as 0.
                if(radio.seekBar != null) {
                    final  int seekPos = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPos);
                    Radio89325.showTimeText(radio, Radio89325.formatTime(seekPos));

                }
                else {
                    Radio89325.showsElapsedTime();
                    final int  seekPos = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
                    Radio89325.showTimeText(radio, Radio89325.formatTime(seekPos));

                }
                }
                else if("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    Radio89325.showsNowPlayingText();
                    String text  = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
                    // Non-empty text is shown as it is, except that it is blanked when the service
                    // is stopped and the title is not the no_track placeholder, matching the
                    // Stopped case above. For example, text Song arriving while the service is
                    // Stopped and the title reads Song shows an empty title. Null or empty text
                    // becomes the no_track string.
                    if(text != null && text.length() != 0) {
                        if(radio.audioService != null &&   radio.audioService.getState()  == PlayerState.Stopped &&    radio.statusText != null &&   !radio.statusText.equals(radio.getString(R.string.no_track)))
                        {
                            text = "";

                        }
                    }
                    else {
                        text = radio.getString(R.string.no_track);
                    }
                    Radio89325.showTrackTitle(radio, text);

                }
                else if("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals(action)){
                }
                else if("com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action)){
                    // An error message replaces the title; a broadcast without the message extra
                    // changes nothing.
                    final String  text  = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
                    if(text != null) Radio89325.showTrackTitle(radio, text);

                }
                }
        }

        }
