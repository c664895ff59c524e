/*
 * Updates the playlist screen's controls from player service broadcasts, and only while that
 * service is playing the screen's own playlist. A state change sets the play or pause button, the
 * blinking, the seek bar and the title, then redraws the list rows. Position, now-playing text and
 * error broadcasts each update a single part of the display.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio71419$AudioServiceReceiver extends BroadcastReceiver  {
  
	final Audio71419 activity;

	public Audio71419$AudioServiceReceiver(Audio71419 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
    	String action = intent.getAction();
    	// Broadcasts about any other playlist are dropped here, so playback started from another
    	// screen never changes this one.
    	if (activity.isPlayingThisPlaylist()) {
    		if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
    			final String state = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
    			intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
    			// The state extra must hold the exact name of a PlaybackState constant, because
    			// valueOf throws for anything else, including a missing extra.
    			final PlaybackState playerState = PlaybackState.valueOf(state);
    			switch (playerState) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.showPlaying(true);
					activity.stopBlinking();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				
				case Stopped:
					activity.resetSeekBar();
					activity.showPlaying(false);
					activity.stopBlinking();
					// On stop the title is blanked unless it already shows the no_track text,
					// which is left visible.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				
				case Playing:
					activity.updateSeekBar();
					activity.showPlaying(true);
					activity.stopBlinking();
					break;
				
				case Paused:
					activity.showPlaying(false);
					activity.startBlinking();
					break;
					
				default:
					break;
    			}

    			// The rows are redrawn after every state broadcast, including states the switch
    			// above ignores.
    			final BaseAdapter ad = (BaseAdapter)activity.getListAdapter();
    			if (ad != null) {
    				ad.notifyDataSetChanged();
    			}
    		} else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
    			if (activity.seekBar != null) {
    				int position = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
    				activity.seekBar.setProgress(position);
        			activity.setCurrentTime(TimeFormatter.format(position));
    			}
    		} else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    			// A missing text means there is no current track.
    			String nowPlaying = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
    			if (nowPlaying == null || nowPlaying.length() == 0) {
    				nowPlaying = activity.getString(R.string.no_track);
    			} else {
    				if (activity.audioService != null) {
    					// A non-empty text that arrives while the service is stopped blanks the
    					// title, as the Stopped case does. The no_track text is left in place.
    					if (activity.audioService.getState() == PlaybackState.Stopped) {
    						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
    							nowPlaying = "";
    						}
    					}
    				}
    			}
    			activity.setTrackTitle(nowPlaying);
    		} else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
        		// A null message leaves the current title unchanged.
        		String message = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
    			if (message != null) {
    	        	activity.setTrackTitle(message);
    			}
    		}
    	}
	}
}
