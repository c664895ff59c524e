/*
 * Turns audio service broadcasts into updates of the activity's controls: seek bar, title, time
 * label, play controls and progress ticker, all reached through the audio field given to the
 * constructor. STATE_CHANGED picks a branch for each playback state. POSITION_CHANGED moves the
 * seek bar and time label, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message.
 * Every action, listed or not, is dropped first when isPlayingThisPlaylist is false.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Passes AudioService broadcasts to the activity's controls; the activity registers it in onStart
 * and removes it in onStop.
 */
public class Audio71418$AudioServiceReceiver extends BroadcastReceiver {
	final Audio71418 audio;

	public Audio71418$AudioServiceReceiver(Audio71418 audio) {
		super();
		this.audio = audio;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are ignored unless the service plays this activity's playlist, so another
		// list cannot move these controls.
		if (!audio.isPlayingThisPlaylist())
			return;
		if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent
					.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
			intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE",
					0);

			// valueOf throws on a null or unknown state name.
			com.lorsalin.freeonline12.PlaybackState playbackstate1 = com.lorsalin.freeonline12.PlaybackState
					.valueOf(state);
			switch (playbackstate1) {
			// Preparing restarts the shown position: the title comes from the bound service, and
			// the seek bar and time label go back to zero.
			case Preparing:
				if (audio.audioService != null) {
					audio.setTrackTitle(audio.audioService.getNowPlayingText());
				}

				audio.setPlayingControls(true);
				audio.stopProgressTicker();
				if (audio.seekBar != null) {
					audio.seekBar.setProgress(0);
				}
				audio.setCurrentTime("0:00");
				break;
			case Playing:
				audio.refreshSeekBar();

				audio.setPlayingControls(true);
				// The ticker runs only after the Paused branch; Preparing, Playing and Stopped all
				// stop it.
				audio.stopProgressTicker();
				break;
			case Stopped:
				audio.resetProgress();

				audio.setPlayingControls(false);
				audio.stopProgressTicker();
				// A title other than the no_track placeholder is cleared on stop.
				if (audio.statusText != null
						&& !audio.statusText.equals(audio
								.getString(com.lorsalin.freeonline12.R.string.no_track))) {
					audio.setTrackTitle("");
				}
				break;
			case Paused:

				audio.setPlayingControls(false);
				audio.startProgressTicker();
				break;
			default:
				break;
			}
			// Redraws the rows so they follow the new state.
			BaseAdapter baseadapter = (BaseAdapter) audio.getListAdapter();
			// The redraw is skipped while no adapter is set.
			if (baseadapter != null)
				baseadapter.notifyDataSetChanged();
		} else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED"
				.equals(action)) {
			if (audio.seekBar != null) {
				// The position extra defaults to 0 when absent, and that one value drives both the
				// seek bar and the formatted time label.
				int i = intent.getIntExtra(
						"com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
				audio.seekBar.setProgress(i);
				audio.setCurrentTime(com.lorsalin.freeonline12.TimeFormatter.format(i));
			}
		} else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action)) {
			String title = intent
					.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
			// Empty text becomes no_track. While stopped, other text is blanked, matching the
			// Stopped branch.
			if (title != null && title.length() != 0) {
				if (audio.audioService != null
						&& audio.audioService.getState() == com.lorsalin.freeonline12.PlaybackState.Stopped
						&& audio.statusText != null
						&& !audio.statusText.equals(audio
								.getString(com.lorsalin.freeonline12.R.string.no_track)))
					title = "";
			} else {
				title = audio.getString(com.lorsalin.freeonline12.R.string.no_track);
			}
			audio.setTrackTitle(title);
		} else if (!"com.lorsalin.freeonline12.broadcast.TRACK_CHANGED"
				.equals(action) && "com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
			String message = intent
					.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");

			// A missing message leaves the current title in place.
			if (message != null)
				audio.setTrackTitle(message);
		}
	}
}
