/*
 * Relays AudioService broadcasts to the Radio89322 activity's now-playing controls, but only while
 * isPlayingPlaylist() is true, so broadcasts arriving while the service holds some other playlist
 * are dropped. A state change switches the play and pause buttons, resets the seek bar and time
 * text, and starts or stops the activity's timeUpdater ticker. Position, now-playing text and
 * error broadcasts update the seek bar, time text and title. The receiver reads and writes the
 * activity's package-visible fields directly. The activity registers it in onStart and unregisters
 * it in onStop.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89322$AudioServiceReceiver extends BroadcastReceiver {
		
	public Radio89322$AudioServiceReceiver(Radio89322 activity) {
		this.activity = activity;
	}
	
	final Radio89322 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This one check gates every action below.
		if (this.activity.isPlayingPlaylist()) {
			int position;
			if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
				intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);
				// The STATE extra must exactly name a PlayerState constant; Enum.valueOf throws
				// for any other string and for a missing extra.
				PlayerState newState = PlayerState.valueOf(stateName);
				switch(newState) {
					case Preparing:
						if (this.activity.audioService != null) {
							// The title is taken from the service when it is bound, because a
							// Preparing broadcast carries no text of its own.
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						}
						this.activity.updatePlayPauseButtons(true);
						// Stopping the ticker and then forcing the time view visible leaves the
						// view shown, whatever the ticker last did to it; Stopped and Playing
						// repeat this step.
						if (this.activity.timeUpdater != null && this.activity.currentTimeView != null) {
							this.activity.timeUpdater.stop();
							this.activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setTimeText("0:00");
						break;
					case Stopped:
						// The seek bar is looked up again because onStop clears the cached
						// reference.
						if (this.activity.seekBar == null) {
							this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
						}
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setTimeText("0:00");
						this.activity.updatePlayPauseButtons(false);
						if (this.activity.timeUpdater != null && this.activity.currentTimeView != null) {
							this.activity.timeUpdater.stop();
							this.activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is blanked only when it shows real text; a title already
						// reading no_track, or a null one, is left as it is.
						if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							this.activity.setTrackTitle("");
						}
						break;
					case Playing:
						this.activity.updatePlaybackUi();
						this.activity.updatePlayPauseButtons(true);
						if (this.activity.timeUpdater != null && this.activity.currentTimeView != null) {
							this.activity.timeUpdater.stop();
							this.activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						this.activity.updatePlayPauseButtons(false);
						// Paused is the only state that starts the ticker; every other state stops
						// it or leaves it alone.
						if (this.activity.timeUpdater != null) {
							this.activity.timeUpdater.start();
						}
						break;
					default:
						break;
				} // newState
				// The list is redrawn after any state change so its rows pick up the new player
				// state.
				BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} // state changed
			else if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action)) {
				// A missing SEEK_POSITION extra counts as 0, so the time text falls back to the
				// formatted zero position.
				if (this.activity.seekBar != null) {
					position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
					this.activity.setTimeText(TimeFormatter.format(position));
				}
				else {
					position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
					this.activity.setTimeText(TimeFormatter.format(position));
				}
			} // position changed
			else if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) { 
				String trackName = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
				// A null or empty text is shown as the no_track string rather than a blank title.
				if (trackName == null || trackName.length() == 0) {
					trackName = this.activity.getString(R.string.no_track);
				}
				else if (this.activity.audioService != null) {
					PlayerState state = this.activity.audioService.getState();
					// This mirrors the Stopped case: once playback has stopped, incoming text
					// blanks the title unless it already reads no_track.
					if (state == PlayerState.Stopped) {
						if (this.activity.statusText != null && 
								!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							trackName = "";
						}
					}
				}
				this.activity.setTrackTitle(trackName);
			} // now playing text changed
			else if ("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals(action)) {
			} // track changed
			else if ("com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
				// A null message is ignored, so the current title stays.
				if (errorMessage != null) {
					// display error message
					this.activity.setTrackTitle(errorMessage);
				}
			} // error
		}
	}
}
