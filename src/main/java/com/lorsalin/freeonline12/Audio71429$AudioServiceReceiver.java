/*
 * Turns the audio service's playback broadcasts into updates on the playlist screen. It acts only
 * while the activity's playlist is the one the service is playing. State changes drive the play
 * and pause buttons, the progress ticker, the seek bar and the title. Position changes move the
 * seek bar and the time label. Now-playing text and error messages replace the title. The receiver
 * reads and writes the activity's fields directly, so it must only be registered while those views
 * exist, which the activity's onStart and onStop arrange.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio71429$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views and fields every branch updates.
	 */
	final Audio71429 activity;
	
	public Audio71429$AudioServiceReceiver(Audio71429 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are dropped when the service is playing a different list, so another screen's
		// playback never disturbs this one.
		if (activity.isPlaylistActive()) {
			if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
				intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws NullPointerException if the state extra is missing and
				// IllegalArgumentException if the name is unknown.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// stopProgressUpdater does nothing until currentTimeView has been looked up,
					// and here setCurrentTime, which does that lookup, runs only afterwards.
					activity.stopProgressUpdater();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
					
				case Stopped:
					// resetPosition runs first because it looks up currentTimeView, which
					// stopProgressUpdater needs.
					activity.resetPosition();
					activity.updatePlayPauseButtons(false);
					activity.stopProgressUpdater();
					// The title is cleared only when it is not already the "no track" placeholder,
					// so the placeholder stays visible after a stop.
					if (activity.statusText != null
						&& ! activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
					
				// updatePlaybackUi reloads duration, position and both time labels from the
				// service, and schedules positionUpdater while it is playing.
				case Playing:
					activity.updatePlaybackUi();
					activity.updatePlayPauseButtons(true);
					activity.stopProgressUpdater();
					break;
					
				// The ticker runs only in the paused state; Preparing, Stopped and Playing all
				// stop it.
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startProgressUpdater();
					break;
					
				default:
					break;
				}
				// Every handled state change redraws the list so each row can reflect the new
				// state. The cast requires the adapter to extend BaseAdapter.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
				// Positions are dropped while seekBar is null. onStop clears it, and it stays null
				// until updatePlaybackUi or resetPosition looks it up again. The same value feeds
				// both the bar and the formatted label.
				if (activity.seekBar != null) {
					int pos = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(Audio71429.formatTime(pos));
				}
			} else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows the "no track" string instead.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = activity.getString(R.string.no_track);
				} else {
					// A real text is blanked when the service is stopped and the title is not
					// already the placeholder, which matches what the Stopped case does.
					if (activity.audioService != null
						&& activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null
						&& ! activity.statusText.equals(activity.getString(R.string.no_track))) {
						trackTitle = "";
					}
				}
				activity.setTrackTitle(trackTitle);
			} else if (! "com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)
				&& "com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
				// Without a message extra, the current title stays unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
