/*
 * Mirrors playback broadcasts from the audio service onto the owning Radio89321 screen. A state
 * change updates the title, the play and pause buttons, the time view and the seek bar, and then
 * redraws the list rows. A position change moves the seek bar and the time text. Now-playing text
 * and error messages replace the track title. Every broadcast is dropped unless the activity's
 * playlist matches the service's playlist. Radio89321 registers this receiver in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio89321$AudioServiceReceiver extends BroadcastReceiver {
	final Radio89321 radio;

	public Radio89321$AudioServiceReceiver(Radio89321 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This drops progress from a list that the service plays for another screen, so it does
		// not leak onto this one.
		if (radio.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action)) {
				String playerState = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name the enum lacks and
				// NullPointerException when the STATE extra is missing.
				PlayerState state = PlayerState.valueOf(playerState);
				switch (state) {
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					// Preparing counts as playing for the buttons, so pause shows while the track
					// buffers. The seek bar and time then start again from zero.
					radio.updatePlayPauseButtons(true);
					Radio89321.showTimeView(radio);
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setCurrentTime("0:00");
					break;
				case Playing:
					radio.updatePlaybackUi();
					radio.updatePlayPauseButtons(true);
					Radio89321.showTimeView(radio);
					break;
				case Paused:
					radio.updatePlayPauseButtons(false);
					Radio89321.stopProgressTicker(radio);
					break;
				case Stopped:
					Radio89321.resetSeekBar(radio);
					radio.updatePlayPauseButtons(false);
					Radio89321.showTimeView(radio);
					// The title is blanked only when it is not the no-track placeholder, so the
					// placeholder survives a stop.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// refreshList installs a PlaylistAdapter, which this cast takes to be a
				// BaseAdapter. The redraw lets rows reflect the new state.
				BaseAdapter adapter = (BaseAdapter) (radio.getListAdapter());
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setCurrentTime(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
					radio.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string. Non-empty text is blanked while
				// the service is stopped, unless the title already is the placeholder.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = radio.getString(R.string.no_track);
				} else if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped
						&& radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
					nowPlaying = "";
				}
				radio.setTrackTitle(nowPlaying);
			} else if ("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for a track change.
			} else if ("com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title in place.
				if (message != null) {
					radio.setTrackTitle(message);
				}
			}
		}
	}
}
