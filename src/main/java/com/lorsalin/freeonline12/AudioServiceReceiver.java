/*
 * Turns broadcasts from the audio service into updates of the activity's title, buttons, seek bar
 * and time text, working on its fields directly. onStart registers it for state, now-playing text,
 * position, track change and error actions, and every broadcast is ignored unless the activity's
 * playlist is the one the service holds.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver extends BroadcastReceiver {
    final Audio71384 activity;
    
    /**
     * onStop unregisters this instance and onStart creates a new one for the same activity.
     */
    public AudioServiceReceiver(Audio71384 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // Only react while this activity's playlist is the one in the service
        if (!activity.isPlayingCurrent()) {
            return;
        }
        
        if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
            int playerType = intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
            // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
            switch (PlaybackState.valueOf(state)) 
            {
            // Preparing shows the service's title and the pause button and resets the position to
            // 0:00.
            case Preparing:
                if (activity.audioService != null) {
                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
                }
                activity.setPlayingButtons(true);
                activity.showCurrentTime();
                if (activity.seekBar != null)
                    activity.seekBar.setProgress(0);
                activity.setCurrentTimeText("0:00");
                break;
            case Playing:
                activity.refreshPlayerUi();
                activity.setPlayingButtons(true);
                activity.showCurrentTime();
                break;
            case Paused:
                activity.setPlayingButtons(false);
                // Paused starts the blinking time; Preparing, Playing and Stopped stop it through
                // showCurrentTime.
                activity.progressTicker.start();
                break;
            case Stopped:
                activity.resetSeekBar();
                activity.setPlayingButtons(false);
                activity.showCurrentTime();
                // Stopped blanks the title unless it already shows the no_track text.
                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    activity.setTrackTitle("");
                }
                break;
            default:
                break;
            }
            
            // Update the play state
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
		} 
        else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
            // Moves the seek bar to SEEK_POSITION, defaulting to 0, and shows it as time text;
            // skipped while the seek bar is not looked up.
            if (activity.seekBar != null) {
         	   int position = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(position);
                activity.setCurrentTimeText(TimeFormatter.format(position));
            }
        } 
        else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
     	   // An empty text becomes no_track; while stopped, a non-empty text is replaced by ""
     	   // unless the title shows no_track.
     	   String nowPlaying = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
     	   if (nowPlaying == null || nowPlaying.length() == 0)
     	   {
     		   nowPlaying = activity.getString(R.string.no_track);
     	   }
     	   else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped)
     	   {
     		   if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
     			   nowPlaying = "";
     		   }
     	   }
            activity.setTrackTitle(nowPlaying);
        } 
        else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)) {
        	// Do nothing
        } 
        else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
            // Error text replaces the title only when the broadcast carries one.
            String errorMessage = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
               	activity.setTrackTitle(errorMessage);
            }
        }
    }
}
