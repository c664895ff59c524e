/*
 * Turns the player service's broadcasts into updates of the activity's controls. Playback state
 * changes drive the play and pause buttons, the seek bar, the blinking elapsed time and the title.
 * Position broadcasts move the seek bar, and text and error broadcasts rewrite the title. Every
 * branch runs only while the activity's playlist is the one the service holds. The receiver reads
 * and writes the activity's package-private fields directly, and the activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio71394$AudioServiceReceiver extends BroadcastReceiver {
 
    final Audio71394 activity;

    public Audio71394$AudioServiceReceiver(Audio71394 activity) {
        this.activity = activity;
    }
 
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false when the service is unbound or holds another playlist,
        // and then every broadcast below is dropped.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
                intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException when the extra is not the name of a
                // PlaybackState constant, and NullPointerException when the extra is missing.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                // A new track is being prepared, so the pause button shows and the seek bar and
                // elapsed time are reset to zero before playback begins.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    // Stopping the ticker and forcing the elapsed time visible ends any blinking
                    // left over from a paused state.
                    if (activity.progressIndicator != null && activity.timeCurrentView != null) {
                        activity.progressIndicator.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                // updateSeekBar reloads the duration and position from the service and, while it
                // plays, schedules the periodic seek updater.
                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressIndicator != null && activity.timeCurrentView != null) {
                        activity.progressIndicator.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Paused shows the play button and starts the ticker that makes the elapsed time
                // blink.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressIndicator != null) {
                        activity.progressIndicator.start();
                    }
                    break;
                case Stopped:
                    // onStop clears the cached seek bar, so it is looked up again before being
                    // reset.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressIndicator != null && activity.timeCurrentView != null) {
                        activity.progressIndicator.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }

                    // The title is cleared unless it already shows the no-track placeholder, so a
                    // stopped player shows no stale track name.
                    String titleText = activity.statusText;
                    if (titleText != null && !titleText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                default:
                    // Do nothing.
                    break;
                }
                // Rows are redrawn after every state change, so the list reflects the new playing
                // state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
                // Update the seekbar while we're still playing.
                if (activity.seekBar != null) {
                    // The position uses the same units as the seek bar maximum, which
                    // updateSeekBar sets from the service's duration.
                    int seekPosition = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track placeholder.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else {
                    // When the service is stopped and the title shows something other than the
                    // placeholder, the title is blanked instead of showing the new text, which
                    // matches the Stopped case above.
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped 
                            && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            } else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do.
            } else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
                // A null error message leaves the title unchanged.
                String text = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
                if (text != null) {
                    activity.setTrackTitle(text);
                }
            }
        }
    }
}
