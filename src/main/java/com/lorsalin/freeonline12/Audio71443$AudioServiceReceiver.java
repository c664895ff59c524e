/*
 * Turns playback broadcasts from the audio service into updates on the Audio71443 activity it was
 * built with, writing straight into its seek bar, time labels, play and pause buttons, blinking
 * time ticker, title text and list adapter. Every action is ignored unless isPlayingPlaylist
 * reports that the service holds a playlist matching the activity's own. STATE_CHANGED runs a
 * per-state refresh and then redraws the list, POSITION_CHANGED moves the seek bar and current
 * time, and NOW_PLAYING_TEXT_CHANGED and ERROR replace the title. TRACK_CHANGED is in the
 * activity's filter but matches no branch here.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Holds a strong reference to the activity, which registers it in onStart and unregisters it in
 * onStop, so it only runs while the screen is started.
 */
public class Audio71443$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Audio71443 activity;
  
  public Audio71443$AudioServiceReceiver(Audio71443 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    
    // Only react while the service is playing this screen's playlist
    if (activity.isPlayingPlaylist())
    {
      if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action))
      {
        String newState = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
        
        // The STATE extra must hold the exact name of a PlaybackState constant; a null or unknown
        // string makes valueOf throw, so the sender and this enum have to stay in step.
        PlaybackState state = PlaybackState.valueOf(newState);
        switch (state)
        {
        // Preparing shows the pause button, stops the ticker and resets the bar and current time
        // to zero before the new track reports any position.
        case Preparing: 
          if (activity.audioService != null) {
            activity.setTrackTitle(activity.audioService.getNowPlayingText());
          }
          activity.updatePlayPauseButtons(true);
          if ((activity.timeTicker != null) && (activity.currentTimeView != null))
          {
            activity.timeTicker.stop();
            // Visible again, which undoes any hidden phase left by the blinker.
            activity.currentTimeView.setVisibility(View.VISIBLE);
          }
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setCurrentTime("0:00");
          break;
        case Stopped: 
          // onStop sets seekBar to null, so the view is looked up again here before it is reset.
          if (activity.seekBar == null) {
            activity.seekBar = ((SeekBar)activity.findViewById(R.id.seekbar));
          }
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setCurrentTime("0:00");
          activity.updatePlayPauseButtons(false);
          if ((activity.timeTicker != null) && (activity.currentTimeView != null))
          {
            activity.timeTicker.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
          }
          // The title is blanked only when it shows something other than the no-track text, so a
          // no-track message stays visible after a stop.
          if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
            activity.setTrackTitle("");
          }
          break;
        case Playing: 
          // refreshSeekBar reloads max, position and total time from the service and posts
          // seekTicker when the service reports it is playing.
          activity.refreshSeekBar();
          activity.updatePlayPauseButtons(true);
          if ((activity.timeTicker != null) && (activity.currentTimeView != null))
          {
            activity.timeTicker.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
          }
          break;
        // Paused is the only state that starts timeTicker; Preparing, Stopped and Playing all stop
        // it.
        case Paused: 
          activity.updatePlayPauseButtons(false);
          if (activity.timeTicker != null) {
            activity.timeTicker.start();
          }
          break;
        default:
          break;
        }

        // The list is redrawn after every STATE_CHANGED, including states with no case, so rows
        // can reflect the new playback state.
        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action))
      {
        if (activity.seekBar != null)
        {
          // Position defaults to 0 when the extra is missing; the same value sets the bar and,
          // through TimeFormatter, the label, so it shares the units of the max set from
          // getDuration in refreshSeekBar.
          int position = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(position);
          activity.setCurrentTime(TimeFormatter.format(position));
        }
      }
      else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String trackTitle = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
        
        // Missing or empty text becomes the no-track string. Non-empty text is replaced by an
        // empty title while the service is Stopped and the title already shows something other
        // than no-track, matching the Stopped branch above.
        if ((trackTitle == null) || (trackTitle.length() == 0)) {
          trackTitle = activity.getString(R.string.no_track);
        }
        else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
          trackTitle = "";
        }
        activity.setTrackTitle(trackTitle);
      }
      else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action))
      {
        String errorMessage = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
        // A null message leaves the current title unchanged.
        if (errorMessage != null) {
          activity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
