/*
 * Turns playback broadcasts from the audio service into updates of the activity's title, play and
 * pause buttons, seek bar, time labels and blinking progress indicator. It reads and writes the
 * activity's package-visible fields directly and calls back into its helpers, so it belongs to one
 * activity instance, which registers it in onStart and unregisters it in onStop. Every broadcast
 * is dropped unless the activity's playlist matches the one the service holds.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio71401$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio71401 activity;
	
	public Audio71401$AudioServiceReceiver(Audio71401 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Broadcasts about another playlist's playback are ignored, so this screen does not
		// reflect a track it does not own.
		if (activity.isPlayingPlaylist()) {
	        if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
				String playerStateStr = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
				intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the exact name of a PlaybackState constant; valueOf
				// throws on a null or unknown name, and nothing here catches it.
				PlaybackState playerState = PlaybackState.valueOf(playerStateStr);
				switch (playerState) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if ((activity.progressIndicator != null) && (activity.currentTimeView != null)) {
							activity.progressIndicator.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						} 
		            	if (activity.seekBar != null) {
		            		activity.seekBar.setProgress(0);
		            	}
						// A track being prepared starts from zero, so the position display is
						// reset before any POSITION_CHANGED arrives.
						activity.setCurrentTimeText("0:00");
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						if ((activity.progressIndicator != null) && (activity.currentTimeView != null)) {
							activity.progressIndicator.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						} 
						break;
					case Paused:
						// Pausing shows the play button and starts the blinking indicator; the
						// time view's visibility is left as it is.
						activity.updatePlayPauseButtons(false);
						if (activity.progressIndicator != null) {
							activity.progressIndicator.start();
						} 
						break;
					case Stopped:
						// The cached seek bar reference may have been cleared, so it is looked up
						// again before being reset.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if ((activity.progressIndicator != null) && (activity.currentTimeView != null)) {
							activity.progressIndicator.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}	
						// Clear the title unless it shows the no-track text.
						if ((activity.statusText != null) && (activity.statusText.equals(activity.getString(R.string.no_track)) == false)) {
							activity.setTrackTitle("");
						}
						break;
				}
				// Runs after every state, including any not listed above, so list rows are redrawn
				// against the new playback state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
	        }
	        else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
	            if (activity.seekBar != null) {
	                // A missing position extra is treated as 0, which moves the bar to its start.
	                int seekPos = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
	                activity.seekBar.setProgress(seekPos);
	                activity.setCurrentTimeText(TimeFormatter.format(seekPos));
	            }
	        }
	        else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    		// Stays as the no-track text when the extra is null or empty.
	    		String displayTitle = activity.getString(R.string.no_track);
	        	String titleFromExtra = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
	        	if ((titleFromExtra != null) && (titleFromExtra.length() != 0)) {
	                displayTitle = titleFromExtra;
		        	// While the service is stopped, show nothing rather than a stale title.
		           	if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)) {
		            	if ((activity.statusText != null) && (activity.statusText.equals(activity.getString(R.string.no_track)) == false)) {
		                	displayTitle = "";
		            	}
		        	}
	        	}
				activity.setTrackTitle(displayTitle);
	        }
	        else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
	        	String description = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
	        	// A broadcast without a message leaves the current title in place.
	        	if (description != null) {
	        		activity.setTrackTitle(description);
	        	}
	        }
		}
	}

}
