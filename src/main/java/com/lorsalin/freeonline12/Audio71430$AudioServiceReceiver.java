/*
 * Updates the Audio71430 player screen from audio service broadcasts by writing directly into the
 * activity's package-visible fields and calling its update methods. Every broadcast is ignored
 * unless the activity's playlist matches the one the service holds, so news about another playlist
 * never touches this screen. State changes set the play/pause buttons, seek bar, time text and
 * title, and then redraw the list. Position changes move the seek bar and time text. Now-playing
 * text and error messages become the track title.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio71430$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The receiver writes into this activity. onStart creates and registers the receiver, and
	 * onStop unregisters it and drops the reference, so callbacks arrive only while the activity
	 * is started.
	 */
	final Audio71430 activity;

	public Audio71430$AudioServiceReceiver(Audio71430 activity) {
		super();
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	// isPlayingCurrentPlaylist returns false while the service is unbound or the playlist is
    	// null, so broadcasts that arrive before binding finishes are dropped.
    	if (activity.isPlayingCurrentPlaylist()) {
	    	if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
	    		// Enum.valueOf throws when the STATE extra is missing or names no constant, so
	    		// every STATE_CHANGED sender must include a valid state name.
	    		PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE"));
	    		int playerType = intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
	    		switch(state) {
	    			// Preparing resets the display to zero before the new track starts. The pause
	    			// button shows at once, and the title is taken from the service when the
	    			// service is bound.
	    			case Preparing:
	    				if (activity.audioService != null) {
	    					activity.setTrackTitle(activity.audioService.getNowPlayingText());
	    				}
	    				activity.updatePlayPauseButtons(true);
    					if ((activity.progressController != null) && (activity.currentTimeView != null)) {
    						// Stopping the progress controller and forcing the time view visible
    						// undoes whatever the Paused branch started, so the time text never
    						// stays hidden after playback resumes.
    						activity.progressController.stop();
    						activity.currentTimeView.setVisibility(View.VISIBLE);
    					}
    			   		if (activity.seekBar != null) {
    			   			activity.seekBar.setProgress(0);
    			   		}
    			   		activity.setCurrentTime("0:00");
	    				break;
	    			case Playing:
	        			// updateSeekBar reads the duration and position from the service and posts
	        			// the periodic progress updater, so the seek bar tracks the track that has
	        			// just started.
	        			activity.updateSeekBar();
	        			activity.updatePlayPauseButtons(true);
	        			if ((activity.progressController != null) && (activity.currentTimeView != null)) {
	        				activity.progressController.stop();
	        				activity.currentTimeView.setVisibility(View.VISIBLE);
	        			}
	    				break;
	    			case Paused:
	        			activity.updatePlayPauseButtons(false);
	        			if (activity.progressController != null) {
	        				// The controller runs only while paused. Each of the Preparing,
	        				// Playing and Stopped branches stops it again.
	        				activity.progressController.start();
	        			}
	    				break;
	    			case Stopped:
	        			if (activity.seekBar == null) {
	        				// onStop sets seekBar to null, so a Stopped broadcast that arrives
	        				// after a restart looks the view up again before resetting it.
	        				activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
	        			}
	        			if (activity.seekBar != null) {
	        				activity.seekBar.setProgress(0);
	        			}
	        			activity.setCurrentTime("0:00");
	        			activity.updatePlayPauseButtons(false);
	        			if ((activity.progressController != null) && (activity.currentTimeView != null)) {
	        				activity.progressController.stop();
	        				activity.currentTimeView.setVisibility(View.VISIBLE);
	        			}
	        			// The title is cleared only when it is not already the no-track text, so a
	        			// "no track" message set earlier survives a stop.
	        			if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
	        				activity.setTrackTitle("");
	        			}
	    				break;
	    			default:
	    				break;
	    		}
	    		// The list is redrawn after every state change so each row's adapter can show the
	    		// new state of the current track.
	    		BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	    		if (adapter != null) {
	    			adapter.notifyDataSetChanged();
	    		}
	    	} else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
	        	if (activity.seekBar != null) {
	        		int position = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
	        		// The position is written straight into the seek bar, whose maximum
	        		// updateSeekBar sets from the service duration, so both must use the same
	        		// units.
	        		activity.seekBar.setProgress(position);
	        		activity.setCurrentTime(TimeFormatter.format(position));
	        	}
        	} else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        		String player = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
        		// A null or empty text becomes the no-track string. Non-empty text is blanked when
        		// the service is stopped and the title is not the no-track text, which matches the
        		// title the Stopped branch leaves.
        		if ((player == null) || (player.length() == 0)) {
        			player = activity.getString(R.string.no_track);
        		} else if (activity.audioService != null) {
        			if ((activity.audioService.getState() == PlaybackState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
        				player = "";
        			}
        		}
        		activity.setTrackTitle(player);
        	} else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)) {
        	} else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
        		String errorMessage = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
        		// An ERROR broadcast without a message leaves the current title in place.
        		if (errorMessage != null) {
        			activity.setTrackTitle(errorMessage);
        		}
        	}
    	}
    }
}
