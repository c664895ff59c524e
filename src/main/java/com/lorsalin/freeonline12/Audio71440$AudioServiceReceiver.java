/*
 * Turns playback broadcasts from the audio service into updates of the activity's seek bar, time
 * labels, play and pause buttons, track title and list rows. The activity passes itself to the
 * constructor, registers the receiver in onStart for exactly the five actions tested here, and
 * unregisters it in onStop. All handling is gated on isPlayingTrack(), so nothing changes while
 * the service is unbound or holds a different playlist. State broadcasts are parsed into
 * PlaybackState before dispatch, and the other actions read their own extras directly.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * This BroadcastReceiver receives update events from the AudioService while the activity is started.
 */
public class Audio71440$AudioServiceReceiver extends BroadcastReceiver {
	final Audio71440 activity;

	public Audio71440$AudioServiceReceiver(Audio71440 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (activity.isPlayingTrack()) {
			if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");

				// The player-type value is read and discarded; none of the state handling below
				// varies with it.
				intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);

				// A missing state name, or one that is not a PlaybackState constant (valueOf
				// throws IllegalArgumentException), ends handling before the list refresh at the
				// bottom.
				if (stateName == null) {
					return;
				}
				PlaybackState state;
				try {
					state = PlaybackState.valueOf(stateName);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (state) {
				case Stopped:
					// onStop clears the seek bar reference, so the view may have to be found again
					// before it can be reset to the start.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					activity.updatePlayPauseButtons(false);
					// The progress ticker runs only in the Paused state; the Stopped, Playing and
					// Preparing branches all stop it and leave the current-time label visible.
					if (activity.progressTicker != null && activity.timeCurrent != null) {
						activity.progressTicker.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					// The title is blanked only when it does not already show the no-track string,
					// so that message survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					// updateControls rereads duration and position from the service and, while the
					// service plays, posts the seek updater one second ahead.
					activity.updateControls();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null && activity.timeCurrent != null) {
						activity.progressTicker.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
					break;
				case Preparing:
					// The state broadcast carries no title, so the now-playing text is read from
					// the bound service when one is connected.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null && activity.timeCurrent != null) {
						activity.progressTicker.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;
				}
				// Every recognised state ends here, so the list rows are rebound after each state
				// change.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing position extra counts as 0; the same value drives both the seek
					// bar and the formatted current-time label.
					int seekPosition = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeCurrent(TimeFormatter.format(seekPosition));
				}
			} else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
				// Non-empty text is shown unless the service is stopped and the title holds
				// something other than the no-track string, in which case the title is cleared;
				// null or empty text shows the no-track string. Example: text "Song A", state
				// Stopped, title "Song B" gives an empty title.
				if (text != null && text.length() != 0) {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				} else {
					text = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(text);
			} else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
				String s = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
				// The title changes only when the error broadcast carries a message.
				if (s != null) {
					activity.setTrackTitle(s);
				}
			}
		}
	}
}
