/*
 * Reflects audio service broadcasts in the owning activity's player controls, but only while the
 * service is playing that activity's own playlist, so broadcasts about another playlist change
 * nothing. State changes set the play/pause buttons, seek ticker, seek bar, time and title, then
 * redraw the list rows. Position changes move the seek bar and current time, now-playing text
 * changes set the title, and errors replace the title with the message. Every effect goes through
 * the activity passed to the constructor.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Defines a method for receiving broadcasts from the AudioService.
 */
public class Audio71448$AudioServiceReceiver extends BroadcastReceiver {

  /**
   * The activity whose views and fields are updated; it creates this receiver in onStart and
   * unregisters it in onStop.
   */
  final com.lorsalin.freeonline12.Audio71448 audioActivity;

  public Audio71448$AudioServiceReceiver(com.lorsalin.freeonline12.Audio71448 audioActivity) {
    this.audioActivity = audioActivity;
  }

  // Handle broadcasts from the audio service, while it plays this activity's playlist
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // isPlayingPlaylist needs a bound service and a playlist matching the service's, so with the
    // service unbound every action is ignored.
    if (audioActivity.isPlayingPlaylist()) {
      if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
        intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
        // The state extra must name a PlayerState constant, since valueOf throws otherwise.
        // Preparing and Playing show pause and stop the ticker, Stopped resets the time and
        // clears the title, Paused starts the ticker.
        switch (PlaybackState.valueOf(state)) {
          case Preparing:
            // The service can be unbound here, in which case the title keeps its old text.
            if (audioActivity.audioService != null) {
              audioActivity.setTrackTitle(audioActivity.audioService.getNowPlayingText());
            }
            audioActivity.updatePlayPauseButtons(true);
            Audio71448.stopSeekTicker(audioActivity);
            // Reset the seek bar
            if (audioActivity.seekBar != null) {
              audioActivity.seekBar.setProgress(0);
            }
            audioActivity.setCurrentTime("0:00");
            break;
          case Stopped:
            Audio71448.resetSeekBar(audioActivity);
            audioActivity.updatePlayPauseButtons(false);
            Audio71448.stopSeekTicker(audioActivity);
            // Only a real track title is cleared; a title already showing the no_track text is
            // left in place.
            if (audioActivity.statusText != null && !audioActivity.statusText.equals(audioActivity.getString(R.string.no_track))) {
              audioActivity.setTrackTitle("");
            }
            break;
          case Playing:
            audioActivity.refreshPlaybackUi();
            audioActivity.updatePlayPauseButtons(true);
            Audio71448.stopSeekTicker(audioActivity);
            break;
          case Paused:
            audioActivity.updatePlayPauseButtons(false);
            Audio71448.startSeekTicker(audioActivity);
            break;
          default:
            break;
        }
        // Rows are redrawn after every state change so the playing-track marker follows the new
        // state.
        BaseAdapter listAdapter = (BaseAdapter) audioActivity.getListAdapter();
        if (listAdapter != null) {
          listAdapter.notifyDataSetChanged();
        }
      }
      else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
        // Update the current time view for the current track
        if (audioActivity.seekBar != null) {
          // A missing position extra reads as 0, which shows as "0:00".
          int currentPosition = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
          audioActivity.seekBar.setProgress(currentPosition);
          String time = TimeFormatter.format(currentPosition);
          audioActivity.setCurrentTime(time);
        }
      }
      else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        // Update the title view for the current track
        final String nowPlayingText;
        String nowPlayingTextExtra = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
        // Empty or missing text shows no_track; a stopped player blanks the title unless it
        // already shows no_track; otherwise the extra is shown as sent.
        if (nowPlayingTextExtra == null || nowPlayingTextExtra.length() == 0) {
          nowPlayingText = audioActivity.getString(R.string.no_track);
        } else if (audioActivity.audioService != null && audioActivity.audioService.getState() == PlaybackState.Stopped && audioActivity.statusText != null && !audioActivity.statusText.equals(audioActivity.getString(R.string.no_track))) {
          nowPlayingText = "";
        } else {
          nowPlayingText = nowPlayingTextExtra;
        }
        audioActivity.setTrackTitle(nowPlayingText);
      }
      else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
        String errorMessage = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
        // A missing message leaves the current title unchanged.
        if (errorMessage != null) {
          audioActivity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
