/*
 * Turns the audio service's broadcasts into updates of the activity's controls. State changes
 * switch the play and pause buttons, reset or keep the seek bar and time text, start or stop the
 * ticker, and redraw the list. Position changes move the seek bar and time label, now-playing text
 * changes set the track title, and an error shows its message as the title. Every broadcast is
 * ignored unless the activity's playlist matches the one the service holds, so a service busy with
 * another list leaves this screen alone.
 */
package com.mivorio.dev491009.app450293;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89330$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Set once by the constructor; the receiver reads and writes the activity's package-visible
	 * fields directly.
	 */
	final Radio89330 activity;

	public Radio89330$AudioServiceReceiver(Radio89330 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlaybackActive is true only with a non-null audioService whose playlist matches the
		// activity's, so the branches below run only for this screen's list.
		if (activity.isPlaybackActive()) {
			if ("com.mivorio.dev491009.app450293.broadcast.STATE_CHANGED".equals(action)) {
				// Enum.valueOf throws NullPointerException for a missing STATE extra and
				// IllegalArgumentException for a name that is not a PlayerState constant.
				PlayerState state = PlayerState
						.valueOf(intent.getStringExtra("com.mivorio.dev491009.app450293.extra.STATE"));
				intent.getIntExtra("com.mivorio.dev491009.app450293.extra.PLAYER_TYPE", 0);
				switch (state) {
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					activity.updatePlayButtons(true);
					// Stops the ticker that the Paused branch starts and makes the time view
					// visible again before playback is shown.
					if (activity.ticker != null && activity.timeView != null) {
						activity.ticker.stop();
						activity.timeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setTimeText("0:00");
					break;
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayButtons(true);
					if (activity.ticker != null && activity.timeView != null) {
						activity.ticker.stop();
						activity.timeView.setVisibility(View.VISIBLE);
					}
					break;
				case Stopped:
					// onStop clears the seekBar field, so it is looked up again from the layout
					// before being reset to 0.
					if (activity.seekBar == null)
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setTimeText("0:00");
					activity.updatePlayButtons(false);
					if (activity.ticker != null && activity.timeView != null) {
						activity.ticker.stop();
						activity.timeView.setVisibility(View.VISIBLE);
					}
					// The title is blanked on stop unless it already reads the no-track string,
					// which stays on screen.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;
				case Paused:
					activity.updatePlayButtons(false);
					if (activity.ticker != null) {
						activity.ticker.start();
					}
					break;
				default:
					break;
				}
				// Runs after every state, including ones that fall to the default case, so the
				// rows are redrawn on each state change.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev491009.app450293.broadcast.POSITION_CHANGED".equals(action)) {
				// Both branches format the same position; only the seek bar update depends on the
				// view having been found.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev491009.app450293.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev491009.app450293.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no-track string. A real text is blanked
				// while the service is stopped and the title is not already no-track, which keeps
				// this in step with the Stopped case above.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null &&
						activity.audioService.getState() == PlayerState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
				activity.setTrackTitle(text);
			} else if ("com.mivorio.dev491009.app450293.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.mivorio.dev491009.app450293.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.mivorio.dev491009.app450293.extra.ERROR_MESSAGE");
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}
}
