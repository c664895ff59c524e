/*
 * Turns the audio service's broadcasts into updates of one Audio71450 activity's controls. The
 * receiver is built with the activity and registered in the activity's onStart for five actions.
 * onReceive drops every broadcast unless the service is playing the activity's own play list. A
 * state change sets the play and pause buttons, the blinking time label, the seek bar and the
 * title, then redraws the list rows. Position, now-playing text and error broadcasts each update
 * one control.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio71450$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor; every control update goes through this activity's fields and
	 * static helpers.
	 */
	final Audio71450 activity;
	public Audio71450$AudioServiceReceiver (Audio71450 audioList) {
		activity = audioList;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only update the controls if this play list is the one being played.
        if (!activity.isPlayingThisPlaylist()) return;
        if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
			intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
            // Enum.valueOf throws NullPointerException when the STATE extra is missing and
            // IllegalArgumentException when it names no PlaybackState constant, so every
            // STATE_CHANGED broadcast needs a valid state name.
            switch (PlaybackState.valueOf(stateName)) {
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				// Preparing already counts as playing, so the pause button shows while the track
				// loads, and the seek bar and time label restart at zero.
				Audio71450.updatePlayPauseButtonsOf(activity, true);
				Audio71450.stopProgressBlinking(activity);
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				Audio71450.setCurrentTimeOf(activity, "0:00");
				break;

			case Stopped:
				// resetSeekBar also looks up a missing seek bar, unlike the Preparing branch,
				// which skips a null one.
				Audio71450.resetSeekBar(activity);
				Audio71450.updatePlayPauseButtonsOf(activity, false);
				Audio71450.stopProgressBlinking(activity);
				// The title is cleared only when it is not the no-track text, so a stopped player
				// keeps showing that message instead of an empty line.
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;

			case Playing:
				Audio71450.isControlsRefreshEnabled();
				// updateSeekBar reloads the duration and position from the service and, while it
				// plays, schedules the one-second progress updater.
				activity.updateSeekBar();
				Audio71450.updatePlayPauseButtonsOf(activity, true);
				Audio71450.stopProgressBlinking(activity);
				break;

			case Paused:
				Audio71450.updatePlayPauseButtonsOf(activity, false);
				// Paused starts the ticker that blinks the current time label; every other handled
				// state stops it.
				Audio71450.startProgressBlinking(activity);
				break;

			default:
				break;
            }
			// Runs for every state change, including states not handled above, so the rows redraw
			// after any change.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
        } else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
        	if (activity.seekBar != null) {
        		// A missing extra counts as position 0, which also sets the label to the formatted
        		// zero time.
        		int position = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
        		activity.seekBar.setProgress(position);
        		Audio71450.setCurrentTimeOf(activity, 
        				Audio71450.formatTime(position));
        	} else {
        		Audio71450.isPositionLoggingEnabled();
        	}
        } else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        	Audio71450.isNowPlayingUpdateEnabled();
    		String title = 
    				intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
    		// Example: an empty or missing text shows the no-track string. A non-empty text is
    		// blanked when the service is Stopped and the current title is not already the
    		// no-track string, which matches the Stopped branch above.
    		if (title == null || title.length() == 0) {
    			title = 
    					activity.getString(R.string.no_track);
    		} else if (activity.audioService != null && 
    				activity.audioService.getState() == PlaybackState.Stopped && 
    				activity.statusText != null && 
    				!activity.statusText.equals(activity.getString(R.string.no_track))) {
    			title = "";
    		}
        	activity.setTrackTitle(title);
        } else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to update.
        } else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
        	// A null message leaves the current title unchanged.
        	final String message = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
        	if (message != null) {
        		// Show the error message in place of the track title.
            	activity.setTrackTitle(message);            		
        	}
        }
    }
}
