/*
 * Turns AudioService broadcasts into updates of the owning Audio71444 screen, but only while
 * isPlaylistActive reports that the service plays this activity's playlist. A state change drives
 * the play and pause buttons, the seek bar, the elapsed time and the blinking ticker, then redraws
 * the list. A position change moves the seek bar and time, and now-playing text and error
 * broadcasts set the track title. The activity registers this receiver in onStart and unregisters
 * it in onStop, so it acts only between those calls.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Listener for broadcasts from the AudioService.
 */
public class Audio71444$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor. Every handler reads and writes the activity's package-private
	 * fields and methods through it.
	 */
	final Audio71444 activity;

	public Audio71444$AudioServiceReceiver(
			Audio71444 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 *      android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		// Broadcasts arriving while the service plays some other playlist are ignored as a whole,
		// so this screen's controls are left as they were.
		if (this.activity.isPlaylistActive()) {

			if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED"
					.equals(action))

			{
				String stateText = intent
						.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
				intent.getIntExtra(
						"com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);

				// The STATE extra must hold the name of a PlaybackState constant, because valueOf
				// throws for any other text.
				PlaybackState state = PlaybackState.valueOf(stateText);

				switch (state) {
				// A track is starting: the title comes from the service, the pause button shows,
				// blinking stops, and the bar and time return to 0 and 0:00 until position
				// broadcasts arrive.
				case Preparing:
					if (this.activity.audioService != null) {
						this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
					}
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopProgressTicker();
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					this.activity.setCurrentTime("0:00");
					break;

				case Playing:
					this.activity.updateSeekBar();
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopProgressTicker();
					break;

				// While paused the play button shows and the ticker blinks the elapsed time.
				// Preparing, Playing and Stopped all stop that blinking.
				case Paused:
					this.activity.updatePlayPauseButtons(false);
					this.activity.startProgressTicker();
					break;

				case Stopped:
					this.activity.resetProgress();
					this.activity.updatePlayPauseButtons(false);
					this.activity.stopProgressTicker();
					// Prevent other player activities from wiping
					// out the text:
					if ((this.activity.statusText != null)
							&& (!(this.activity.statusText
									.equals(this.activity.getString(R.string.no_track))))) {
						this.activity.setTrackTitle("");
					}
					break;

				default:
					break;
				}

				// The list is redrawn after every state broadcast so that the row of the current
				// track shows the new state.
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED"
					.equals(action)) {

				if (this.activity.seekBar != null) {
					// A missing position reads as 0. The value goes straight into the seek bar,
					// whose maximum updateSeekBar takes from the service's duration.
					int position = intent
							.getIntExtra(
									"com.lorsalin.freeonline12.extra.SEEK_POSITION",
									0);
					this.activity.seekBar.setProgress(position);
					this.activity.setCurrentTime(TimeFormatter.format(position));
				}

			} else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				// Update the music controls:
				String text = intent
						.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows no_track. Otherwise, when the service is Stopped and
				// the title on screen is anything other than no_track, the title is blanked
				// instead. For example, a stopped service that sends a track name while the screen
				// shows an error message leaves the title empty.
				if ((text == null) || (text.length() == 0)) {
					text = this.activity.getString(R.string.no_track);
				} else {
					// Prevent other player activities from wiping
					// out the text:
					if ((this.activity.audioService != null)
							&& (this.activity.audioService
									.getState() == PlaybackState.Stopped)) {
						if ((this.activity.statusText != null)
								&& (!(this.activity.statusText
										.equals(this.activity.getString(R.string.no_track))))) {
							text = "";
						}
					}
				}

				this.activity.setTrackTitle(text);

			} else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do.
			} else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
				String text = intent
						.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
				if (text != null) {
					this.activity.setTrackTitle(text);
				}
			}
		}
	}
}
