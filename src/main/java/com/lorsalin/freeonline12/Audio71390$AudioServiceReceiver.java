/*
 * Turns AudioService broadcasts into updates of the Audio71390 playback strip. It reaches straight
 * into the activity's package-visible views, ticker and helpers. Every action is ignored unless
 * isPlayingPlaylist is true, so news about another list never reaches this screen. State changes
 * also redraw the list adapter, so row indicators follow playback.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio71390$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor; the activity creates and registers this receiver in onStart and
	 * drops it in onStop.
	 */
	final Audio71390 activity;
	
	public Audio71390$AudioServiceReceiver(Audio71390 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
				PlaybackState state;
				String stateName = intent.getStringExtra(
					"com.lorsalin.freeonline12.extra.STATE");
				intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState constant exactly. valueOf throws
				// IllegalArgumentException for an unknown name and NullPointerException when the
				// extra is missing.
				state = PlaybackState.valueOf(stateName);
				switch (state) {
					case Stopped:
						// The seek bar may have been cleared by the activity's onStop, so it is
						// looked up again before it is reset to 0.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);
						// The ticker is stopped and then the time view is forced visible, so the
						// clock shows in every state but Paused, which is the only state that
						// starts the ticker.
						if (activity.delayedTask != null) {
							if (activity.currentTimeView != null) {
								activity.delayedTask.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						if (activity.statusText != null) {
							// The title is blanked only when it holds something other than the
							// no_track text, so a "no track" message stays on screen.
							if (! activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
						}
						break;
					case Playing:
						activity.refreshPlaybackUi();
						activity.updatePlayPauseButtons(true);
						if (activity.delayedTask != null) {
							if (activity.currentTimeView != null) {
								activity.delayedTask.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						break;
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.delayedTask != null) {
							if (activity.currentTimeView != null) {
								activity.delayedTask.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.delayedTask != null) {
							activity.delayedTask.start();
						}
						break;
					default:
						break;
				}
				// Redraws after every state change so list rows reflect the new playback state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra(
						"com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = 
					intent.getStringExtra(
						"com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
				// Example: an empty or missing extra shows the no_track string. A real title that
				// arrives while the service is Stopped, with the strip showing anything but
				// no_track, becomes "", which matches the Stopped handling above.
				if ((text == null) || (text.length() == 0)) {
					text = activity.getString(R.string.no_track);
				} else {
					if ((activity.audioService != null) &&
							(activity.audioService.getState() == PlaybackState.Stopped)) {
						if (activity.statusText != null) {
							if (! activity.statusText.equals(activity.getString(R.string.no_track))) {
								text = "";
							}
						}
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)) {
				// Don't act on this.
			} else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra(
					"com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
				// A missing message leaves the current title as it is.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
