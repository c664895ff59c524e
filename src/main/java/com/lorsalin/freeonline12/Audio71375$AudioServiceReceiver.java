/*
 * Keeps the activity's player controls in step with the audio service's broadcasts. State changes
 * drive the play/pause buttons, seek bar, elapsed time and blinking ticker, and position
 * broadcasts move the seek bar. Now-playing text and error broadcasts set the track title. Every
 * branch runs only while the service's playlist matches the activity's, so broadcasts about
 * another playlist leave this screen untouched. The activity registers it without a handler, so
 * onReceive runs on the main thread, which is what lets it touch the activity's views and fields
 * directly.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio71375$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio71375 activity;
	
	public Audio71375$AudioServiceReceiver(Audio71375 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		// All handling is skipped unless the activity's playlist matches the one the service
		// holds; a null audioService or playlist also counts as not playing this list.
		if (activity.isPlayingThisPlaylist()) {
	    	if (intentAction != null && 
	    			"com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(
	    		    		intentAction)) {
	        	String state = intent.getStringExtra(
	        			"com.lorsalin.freeonline12.extra.STATE");
	        	// The player type extra is read and its value discarded.
	        	intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
	    	    // Enum.valueOf throws if the STATE extra is missing (NullPointerException) or
	    	    // names no PlaybackState constant (IllegalArgumentException).
	    	    switch (PlaybackState.valueOf(state)) {
		    	// A new track is starting, so the title comes from the service, the pause button
		    	// shows, and position and elapsed time reset to zero.
		    	case Preparing:
		    		if (activity.audioService != null) {
		    			activity.setTrackTitle(
		    					activity.audioService.getNowPlayingText());
		    		}

		    		activity.updatePlayPauseButtons(true);
		    		
		    		// Stop blinking the current time
			        if (activity.progressTicker != null) {
			        	if (activity.currentTimeView != null) {
			        		activity.progressTicker.stop();
			        		activity.currentTimeView.setVisibility(View.VISIBLE);
			        	}
			        }
		    		
		    		if (activity.seekBar != null) {
		    			activity.seekBar.setProgress(0);
		    		}
		    		
		    		activity.setCurrentTime("0:00");
		    		
		    		break;
		    	// onStop nulls seekBar, so it is looked up again before being reset.
		    	case Stopped:
		    		if (activity.seekBar == null) {
		    			activity.seekBar = 
		    					(SeekBar)activity.findViewById(R.id.seekbar);
		    		}
		    		if (activity.seekBar != null) {
		    			activity.seekBar.setProgress(0);
		    		}
		    		
		    		activity.setCurrentTime("0:00");
		    		
		    		activity.updatePlayPauseButtons(false);

					// Stop blinking the current time
			        if (activity.progressTicker != null) {
			        	if (activity.currentTimeView != null) {
			        		activity.progressTicker.stop();
			        		activity.currentTimeView.setVisibility(View.VISIBLE);
			        	}
			        }
		        	
		    		// The title is cleared only when it is not already the "no track" string, so
		    		// that placeholder survives a stop.
		    		if (activity.statusText != null && 
		    				!activity.statusText.equals(
		    						activity.getString(R.string.no_track))) {
			    		// Clear the track title
			    		activity.setTrackTitle("");
		    		}
		    		break;
		    	case Playing:
		    		// refreshSeekBar reloads max, position and total time from the service and
		    		// schedules the periodic progress updates.
		    		activity.refreshSeekBar();
		    		activity.updatePlayPauseButtons(true);
		        	
					// Stop blinking the current time
			        if (activity.progressTicker != null) {
			        	if (activity.currentTimeView != null) {
			        		activity.progressTicker.stop();
			        		activity.currentTimeView.setVisibility(View.VISIBLE);
			        	}
			        }
		        	
		    		break;
		    	case Paused:
		    		// Paused is the only state that starts the ticker; every other handled state
		    		// stops it and forces the time back to visible.
		    		activity.updatePlayPauseButtons(false);
		    		
		    		// Blink the current time while paused
			        if (activity.progressTicker != null) {
			        	activity.progressTicker.start();
			        }
			        
		    		break;
		    	default:
		    		break;
		    	}
	        	
	        	// Update the controls
	        	BaseAdapter ad = (BaseAdapter)activity.getListAdapter();
	        	if (ad != null) {
	        		ad.notifyDataSetChanged();
	        	}
	    	}
	    	else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(intentAction)) {
	    		if (activity.seekBar != null) {
	    			int currentPosition = intent.getIntExtra(
		    				"com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
	    			activity.seekBar.setProgress(currentPosition);
	    			activity.setCurrentTime(
	        				TimeFormatter.format(currentPosition));
	    		}
	    	}
	    	else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
	    		String trackTitle = intent.getStringExtra(
	    				"com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
				// A missing or empty title is replaced by the "no track" string rather than shown
				// blank.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null) {
					PlaybackState trackState = activity.audioService.getState();
					// A non-empty title arriving after a stop is cleared to "", unless the current
					// title is already the placeholder.
					if (trackState == PlaybackState.Stopped) {
						// Playback is stopped, so clear the text
						if (activity.statusText != null && 
								!activity.statusText.equals(
										activity.getString(R.string.no_track))) {
							trackTitle = "";
						}
					}
				}
	    		activity.setTrackTitle(trackTitle);
	    	}
	    	else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(intentAction)) {
	        	String errorText = intent.getStringExtra(
	        			"com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
	        	// Error broadcasts without a message leave the title unchanged; other actions,
	        	// such as TRACK_CHANGED, match no branch and are ignored.
	        	if (errorText != null) {
	        		activity.setTrackTitle(errorText);
	        	}
	    	}
		}
	}
}
