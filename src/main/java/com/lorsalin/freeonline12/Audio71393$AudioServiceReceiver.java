/*
 * Turns the player service's broadcasts into updates on the Audio71393 screen: play/pause buttons,
 * seek bar, elapsed time, title text and list rows. Each action string picks one branch, which
 * reads that action's extras and calls the activity's helpers. It reads the activity's seekBar,
 * statusText and audioService directly, and any of them may be null, so each use is checked first.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * All broadcasts are ignored unless the service is playing this activity's playlist.
 * PlaybackState.valueOf throws on a missing or unknown state name. The list is redrawn after every
 * state change so that row indicators follow the player.
 */
public class Audio71393$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen whose views and helpers every branch drives; it is fixed when the receiver is
	 * built.
	 */
	final Audio71393 activity;

	public Audio71393$AudioServiceReceiver(Audio71393 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// When another playlist is playing, every action is dropped, so this screen's views stay
		// as they were.
		if (activity.isPlayingPlaylist()) {
			// This is the now-playing playlist
			if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED"
					.equals(action)) {
				// Get the AudioService player state code
				String playerState =
						intent.getStringExtra(
								"com.lorsalin.freeonline12.extra.STATE");
				intent.getIntExtra(
						"com.lorsalin.freeonline12.extra.PLAYER_TYPE",
						0);
				switch (PlaybackState.valueOf(playerState)) {
				case Preparing:
					// Show the status
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// Preparing counts as playing for the buttons, so pause is offered before
					// sound starts.
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();

					// Reset time display
					if (activity.seekBar != null) {
						// The seek bar and time text both restart at zero, because the new track
						// has no position yet.
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
					// Stopping blanks the title, except when it already shows the no_track text.
					if (activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					break;
				case Paused:
					// A pause leaves the time display blinking until stopTimeBlink runs for the
					// next state.
					activity.updatePlayPauseButtons(false);

					// Blink the time display while paused
					activity.startTimeBlink();
					break;
				default:
					break;
				}
				// This runs after every known state, including the default case, so the rows
				// always match the player's state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// Update the position
				if (activity.seekBar != null) {
					// One value feeds both the seek bar and the time text, so both must use the
					// same unit; a missing extra gives 0.
					int seekPosition =
							intent.getIntExtra(
									"com.lorsalin.freeonline12.extra.SEEK_POSITION",
									0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(
							TimeFormatter.format(seekPosition));
				}
			} else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText =
						intent.getStringExtra(
								"com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
				// Empty text falls back to no_track. While stopped, any real title is blanked
				// instead.
				if (nowPlayingText == null ||
						nowPlayingText.length() == 0) {
					nowPlayingText =
							activity.getString(R.string.no_track);
				} else if (activity.audioService != null &&
						activity.audioService.getState() == PlaybackState.Stopped) {
					// If statusText is already no_track, that text is kept; any other shown title
					// becomes blank.
					if (activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED"
					.equals(action)) {
				// Nothing to do in this activity
			} else if ("com.lorsalin.freeonline12.broadcast.ERROR"
					.equals(action)) { 
				// Get the message
				String errorMessage =
						intent.getStringExtra(
								"com.lorsalin.freeonline12.extra.ERROR_MESSAGE");

				// Treat the message as now-playing text
				if (errorMessage != null) {
					// A null message leaves the title as it was, so the last text stays on screen.
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
