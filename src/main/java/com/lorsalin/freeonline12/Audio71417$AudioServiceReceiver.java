/*
 * Updates the player controls from the audio service's broadcasts, but only while the activity's
 * playlist is the one the service holds. onReceive branches on the action. State changes set the
 * play and pause buttons, the time-label ticker, the seek bar and the title, then redraw the list
 * rows. Position changes move the seek bar and time label, and now-playing text and error messages
 * go to the title. It reads and writes the activity's package-visible fields directly, such as
 * seekBar, progressTicker and statusText, so it relies on the activity's onStart and onStop to set
 * up and clear them.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** 
 * A {@link BroadcastReceiver} to receive the status of requests sent to 
 * or received from the audio service
 */
public class Audio71417$AudioServiceReceiver extends BroadcastReceiver  {

	/**
	 * Created in Audio71417.onStart and unregistered in onStop, so it only receives while the
	 * activity is started.
	 */
	final Audio71417 activity;

	public Audio71417$AudioServiceReceiver(Audio71417 activity) {
		super();
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The action constants are compared against this value with equals, so a null action
		// matches no branch and the broadcast does nothing.
		String intentAction = intent.getAction();

		// Every broadcast is ignored unless this activity's playlist is the one loaded in the
		// service.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(intentAction)) {
				String stateString = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
				// A missing STATE extra, or a name that is no PlaybackState constant, makes
				// valueOf throw.
				PlaybackState state = PlaybackState.valueOf(stateString);
				intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
				// Preparing, Playing, Paused and Stopped have their own cases. Any other state
				// reaches only the row redraw after the switch.
				switch (state) {
				// The display is reset to 0:00 because the new track's position is not known yet.
				case Preparing:
					// With audioService null, the title keeps whatever text it had.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// Pause shows only if the playlists still match when updatePlayPauseButtons
					// runs its own isPlayingThisPlaylist check.
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null && activity.currentTimeView != null) {
						// The Paused case starts this ticker. Every other handled state stops it
						// and forces the time label visible again.
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}	
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					// updateSeekBar reloads the max, position and total time from the service, and
					// posts the one-second updater while playing.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					// Paused starts the ticker instead of stopping it, and leaves the seek bar and
					// time where they are.
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
					break;
				case Stopped:
					// onStop sets seekBar to null, so it is found again here before being reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}		
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is blanked on stop unless it already shows the no_track text.
					if (activity.statusText != null &&
							!activity.statusText.equals(activity.getString(
									R.string.no_track))) {
						activity.setTrackTitle("");	// empty string!
					}
					break;
				default:
					break;
				}

				// Rows are redrawn after every state change so their per-track state follows the
				// service.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(intentAction)) {
				if (activity.seekBar != null) {
					// A broadcast without the extra reads as position 0.
					int seekPos = intent.getIntExtra(
						"com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPos);
					activity.setCurrentTime(TimeFormatter.format(seekPos));
				}
			} else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
				String text = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track string. While stopped, non-empty text is blanked
				// unless the title already shows no_track.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					// The service's own state, not anything in this broadcast, decides whether the
					// stopped rule applies.
					PlaybackState state = activity.audioService.getState();
					if (state == PlaybackState.Stopped) {
						if (activity.statusText != null &&
								!activity.statusText.equals(activity.getString(R.string.no_track))) {
							text = "";
						}
					}
				}
				// Example: while stopped with the title showing no_track, new non-empty text
				// replaces it; with any other title showing, the title is blanked instead.
				activity.setTrackTitle(text);
			} else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(intentAction)) {
			} else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(intentAction)) {
				String message = intent.getStringExtra(
						"com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
				// A null message leaves the current title in place.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
