/*
 * Turns playback broadcasts from the audio service into changes on the activity's mini-player,
 * title and playlist rows. onReceive branches on the action. A state change sets the play and
 * pause buttons, the progress display and the title, then redraws the list. A position change
 * moves the seek bar and the time text, new now-playing text replaces the title, and an error
 * message becomes the title. The receiver keeps no state of its own and works through the
 * activity's package-level fields and methods, so it sees whatever playlist and service the
 * activity holds at that moment.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Registered in onStart and unregistered in onStop. Every broadcast is dropped unless the service
 * holds this activity's playlist.
 */
public class Audio71425$AudioServiceReceiver extends BroadcastReceiver {
	final Audio71425 activity;

	public Audio71425$AudioServiceReceiver(
			Audio71425 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
				// Update the controls to match the player's state:
				String playbackStateName = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
				intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState constant; a missing or unknown name
				// throws.
				PlaybackState playbackState = PlaybackState.valueOf(playbackStateName);
				switch (playbackState) {
					// Preparing shows the pause button and zeroes the seek bar and time before any
					// position arrives; the title comes from the service only while it is bound.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.resumeProgressDisplay();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					// Stopped rewinds the display to 0:00 and shows the play button.
					case Stopped:
						activity.resetProgress();
						activity.updatePlayPauseButtons(false);
						activity.resumeProgressDisplay();
						// Clears the title unless it already shows the no_track placeholder.
						if (activity.statusText != null &&
								!activity.statusText.equals(
										activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updatePlaybackControls();
						activity.updatePlayPauseButtons(true);
						activity.resumeProgressDisplay();
						break;
					// Paused starts progressUpdater through pauseProgressDisplay. Preparing,
					// Stopped and Playing stop it again through resumeProgressDisplay, once the
					// time view has been found.
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.pauseProgressDisplay();
						break;
					default:
						break;
				}
				// Update the playlist UI:
				BaseAdapter adapter =
						(BaseAdapter) activity.getListAdapter();
				// Runs after every state, including the ones the switch ignores.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
				// Update progress UI:
				if (activity.seekBar != null) {
					// The position is in milliseconds and feeds both the seek bar and the mm:ss
					// text.
					int msec = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
					// Example: a position of 83000 ms is 1 minute 23 seconds. The seek bar's max
					// was set to the track duration by updatePlaybackControls, so progress and max
					// use the same scale.
					activity.seekBar.setProgress(msec);
					activity.setCurrentTime(
							TimeFormatter.format(msec));
				}
			} else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String titleText = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder. Real text is blanked while the
				// service is stopped and the current title is not the placeholder.
				if (titleText == null || titleText.length() == 0) {
					titleText = activity.getString(R.string.no_track);
				} else {
					// Clear old text if the service is stopped:
					if (activity.audioService != null &&
							activity.audioService.getState() ==
									PlaybackState.Stopped &&
							activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						titleText = "";
					}
				}
				activity.setTrackTitle(titleText);
			} else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update here.
			} else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
				// An ERROR broadcast with no message leaves the title as it is.
				String error = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
