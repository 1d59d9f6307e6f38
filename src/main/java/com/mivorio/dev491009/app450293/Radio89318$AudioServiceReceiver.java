/*
 * Turns the audio service's broadcasts into UI changes on the radio activity, but only while the
 * service is playing the activity's own playlist. STATE_CHANGED sets the play/pause buttons,
 * progress timer, seek bar and elapsed text for each player state and then redraws the list rows.
 * POSITION_CHANGED moves the seek bar and the elapsed time, while NOW_PLAYING_TEXT_CHANGED and
 * ERROR rewrite the track title. It writes straight into the activity's package-visible fields,
 * and the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89318$AudioServiceReceiver extends BroadcastReceiver {

	final Radio89318 activity;
	
	public Radio89318$AudioServiceReceiver(Radio89318 activityInstance){
		activity = activityInstance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Broadcasts about any other playlist are ignored, so the controls keep showing this
		// activity's own list state.
		boolean playingOurPlaylist = activity.isPlayingOurPlaylist();
		
		if (playingOurPlaylist) {
			if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE");
				intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);
				
				// PlayerState.valueOf throws when the STATE extra is missing or is not a constant
				// name; the PLAYER_TYPE extra above is read but its value is discarded.
				switch (PlayerState.valueOf(state)) {
				case Playing:
					activity.updatePlaybackUi();
					activity.updatePlayPauseButtons(true);
					// Playing and Preparing stop the progress timer and force the elapsed text
					// visible, while Paused below starts the timer instead.
					if (activity.progressTimer != null && activity.elapsedView != null) {
						activity.progressTimer.stop();
						activity.elapsedView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
					break;
				case Stopped:
					// The seek bar is looked up lazily because the activity's onStop drops the
					// cached reference.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
		        		activity.seekBar.setProgress(0);
		        	}
					activity.setElapsedText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null && activity.elapsedView != null) {
						activity.progressTimer.stop();
						activity.elapsedView.setVisibility(View.VISIBLE);
					}
					// The title is blanked only when it is not already the no-track placeholder,
					// so that placeholder survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					} 
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null && activity.elapsedView != null) {
						activity.progressTimer.stop();
						activity.elapsedView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
		        		activity.seekBar.setProgress(0);
		        	}
					activity.setElapsedText("0:00");
					break;
				}

				// Rows are redrawn after every state change so the adapter can reflect the new
				// player state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar, only the elapsed text follows the reported position.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setElapsedText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
					activity.setElapsedText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String statusText = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no-track placeholder. A real text is
				// replaced by a blank when the service is stopped and the current title is not
				// already the placeholder.
				if (statusText == null || statusText.length() == 0) {
					statusText = activity.getString(R.string.no_track);
				} else {
					AudioService audioService = activity.audioService;
					if (audioService != null && audioService.getState() == PlayerState.Stopped && 
							activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						statusText = "";
					}
				}
				activity.setTrackTitle(statusText);
	        } else if ("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals(action)) {
	        		
	        } else if ("com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action)) {
	        	// Only a non-null error message replaces the title; TRACK_CHANGED above passes the
	        	// filter but has no effect.
	        	String message = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
	        }
		}
	}
}
