/*
 * Turns the audio service's broadcasts into changes on the Audio71421 screen. State changes reset
 * or refresh the play/pause buttons, seek bar, time label and title, position updates move the
 * seek bar, and text and error broadcasts set the title. Every broadcast is dropped unless the
 * activity's playlist matches the one the service is playing. The activity registers it in onStart
 * and unregisters it in onStop, and it reads and writes the activity's package-private fields
 * directly.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio71421$AudioServiceReceiver extends BroadcastReceiver {

	final Audio71421 activity;

	public Audio71421$AudioServiceReceiver(Audio71421 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
			
		String action = intent.getAction();
		
		// isPlaybackActive needs a bound service, a loaded playlist and a match with the service's
		// playlist; broadcasts about any other playlist leave the screen untouched.
		if(activity.isPlaybackActive()) {
			
			if("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
								
				String state = 
						intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
				int playerType = 
						intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
				
				// valueOf throws IllegalArgumentException for a name that is not a PlaybackState
				// constant and NullPointerException when the STATE extra is missing; states other
				// than the four below change nothing but the list refresh at the end.
				switch(PlaybackState.valueOf(state)) {
				case Preparing:
					
					// Preparing takes the title straight from the service when bound, then resets
					// the seek bar and time label to the start of the new track.
					if(activity.audioService != null) {
						activity.setTrackTitle(
								activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// Preparing, Playing and Stopped stop the ticker and force the time label
					// visible, while Paused is the only state that starts it; timeCurrent must be
					// non-null for the stop to happen.
					if(activity.progressTicker != null && 
							activity.timeCurrent != null) {
						activity.progressTicker.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					if(activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;
				case Playing:
					// Playing refreshes the seek bar range, title and position through
					// updateControls before the buttons are set.
					activity.updateControls();
					activity.updatePlayPauseButtons(true);
					if(activity.progressTicker != null && 
							activity.timeCurrent != null) {
						activity.progressTicker.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if(activity.progressTicker != null) {
						activity.progressTicker.start();
					}
					break;
				case Stopped:
					// onStop nulls seekBar, so it is looked up again before it is reset.
					if(activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if(activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					activity.updatePlayPauseButtons(false);
					if(activity.progressTicker != null && 
							activity.timeCurrent != null) {
						activity.progressTicker.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					// The title is blanked only when it currently holds something other than the
					// no-track text, so that text survives a stop.
					if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");					
					}
					
					break;
				default:
					break;
				}
				
				// Every handled or unhandled state redraws the list so rows can show the new
				// state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			}
			else if("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
				
        		if(activity.seekBar != null) {
        			// The position is in the same units as the seek bar maximum that
        			// updateControls takes from the service's duration, and TimeFormatter turns it
        			// into the label text; a missing extra gives 0.
        			int position = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
        			activity.seekBar.setProgress(position);
        			activity.setTimeCurrent(TimeFormatter.format(position));
        		}
				
			}
			else if("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
					action)) {
				String status = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
				// Empty or missing text shows the no-track string. Otherwise, when the service is
				// stopped and the title shows something other than the no-track text, the title is
				// blanked instead; with a null statusText the new text is kept.
				if(status == null || status.length() == 0) {
					status = activity.getString(R.string.no_track);
				}
				else {
					if(activity.audioService != null) {
						if(activity.audioService.getState() == PlaybackState.Stopped) {
							if(activity.statusText != null && 
									!activity.statusText.equals(activity.getString(R.string.no_track))) {
								status = "";
							}
						}
					}
				}
				activity.setTrackTitle(status);
			}
			else if("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(
					action)) {
				// nothing to do
			}
			else if("com.lorsalin.freeonline12.broadcast.ERROR".equals(
					action)) {
				String message = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title as it was.
				if(message != null) {
					activity.setTrackTitle(message);
				}
			}
			
		}

	}
	
}
