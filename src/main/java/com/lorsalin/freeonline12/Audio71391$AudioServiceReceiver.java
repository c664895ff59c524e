/*
 * Turns the audio service's broadcasts into screen updates on an Audio71391 activity, reading and
 * writing its package-private fields and methods directly. Nothing happens unless the activity's
 * playlist is the one the service is playing. Otherwise onReceive branches on the action string. A
 * state change sets the play/pause buttons, seek bar, elapsed time and title, then redraws the
 * list. A position change moves the seek bar, new now-playing text becomes the title, and an error
 * message replaces the title.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// A receiver for state and progress broadcasts from the audio service.
public class Audio71391$AudioServiceReceiver extends BroadcastReceiver {
	final Audio71391 activity;
	
	public Audio71391$AudioServiceReceiver(final Audio71391 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// isPlayingThisPlaylist is false while the activity has no service, so broadcasts arriving
		// before the service connects are dropped as well as those for another playlist.
		boolean fromThisPlaylist = activity.isPlayingThisPlaylist();
		if (fromThisPlaylist) {
			if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
		    	final String stateString = 
		    			intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
		    	intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);

		    	// The STATE extra must be the exact name of a PlaybackState constant; valueOf
		    	// throws on null or on any other text.
		    	final PlaybackState state = PlaybackState.valueOf(stateString);

		    	switch (state) {
		    		case Preparing:
	    				if (activity.audioService != null)
	    					activity.setTrackTitle(activity.audioService.getNowPlayingText());
		    			// Passing true shows the pause button only when the service plays this
		    			// playlist, so preparing another playlist leaves play visible.
		    			activity.updatePlayPauseVisibility(true);
		    			activity.showCurrentTime();
			    		if (activity.seekBar != null)
			    			activity.seekBar.setProgress(0);
	    				activity.setCurrentTimeText("0:00");
		    			break;
		    		
		    		case Stopped:
		    			activity.resetSeekBar();
	    				activity.updatePlayPauseVisibility(false);
	    				activity.showCurrentTime();
	    				// A title equal to the no_track string is kept on stop; any other title is
	    				// cleared.
	    				if ((activity.statusText != null) && 
	    						(!activity.statusText.equals(activity.getString(R.string.no_track)))) {
	    					activity.setTrackTitle("");
	    				}
		    			break;

		    		case Playing:
		    			activity.refreshSeekBar();
		    			activity.updatePlayPauseVisibility(true);
		    			activity.showCurrentTime();
				    	break;
		    		
		    		case Paused:
				    	activity.updatePlayPauseVisibility(false);
				    	// Starts the seekUpdater ticker, which showCurrentTime stops again on the
				    	// next Preparing, Stopped or Playing state.
				    	activity.pauseSeekUpdater();
				    	break;

		    		default:
		    			break;
		    	}
		    	// Rows are redrawn after every state change, including the ignored default case;
		    	// the cast assumes the list adapter is a BaseAdapter.
		    	final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
		    	if (adapter != null) {
		    		adapter.notifyDataSetChanged();
		    	}
			} else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
		    	if (activity.seekBar != null) {
			    	int position = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
			    	activity.seekBar.setProgress(position);
			    	activity.setCurrentTimeText(TimeFormatter.format(position));
				}
	    	} else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String npText = 
						intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no_track string; real text is blanked while the
				// service is stopped and a title other than no_track is showing, matching the
				// Stopped case.
				if ((npText == null) || (npText.length() == 0)) {
					npText = activity.getString(R.string.no_track);
				} else {
					if ((activity.audioService != null) &&
							(activity.audioService.getState() == PlaybackState.Stopped)) {
						if ((activity.statusText != null) && 
								(!activity.statusText.equals(activity.getString(R.string.no_track)))) {
							npText = "";
						}
					}
				}
				activity.setTrackTitle(npText);
			} else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)) {
		    	// Nothing to do.
			} else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
	    		final String errorMessage = 
	    				intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
	    		if (errorMessage != null) {
		    		activity.setTrackTitle(errorMessage);
	    		}
			}
		}
	}
}
