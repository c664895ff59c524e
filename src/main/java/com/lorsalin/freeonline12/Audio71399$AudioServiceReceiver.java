/*
 * Turns the audio service's broadcasts into screen updates on the Audio71399 activity it is built
 * with. onReceive first drops every broadcast unless the activity's playlist is the one the
 * service is playing. It then branches on the action. State changes drive the title, seek bar,
 * time text, play/pause buttons and the blinking-time ticker; position changes move the seek bar;
 * now-playing text and error messages replace the title. It writes straight into the activity's
 * package-visible fields, which the activity's own methods read back later.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio71399$AudioServiceReceiver extends BroadcastReceiver {

    final Audio71399 activity;

    public Audio71399$AudioServiceReceiver(Audio71399 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingPlaylist is false while the service is unbound, while the activity has no
        // playlist, or while the service plays a different list, so broadcasts about another
        // playlist never touch this screen.
        if (!(activity.isPlayingPlaylist()))
            return;

        if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
            String playStateString =
                intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
            // The STATE extra must hold the exact name of a PlaybackState constant; valueOf throws
            // on a missing or unknown name instead of reaching the default case.
            switch (PlaybackState.valueOf(playStateString)) {
                // A new track is loading. The title comes from the service and the buttons show
                // Pause. The ticker stops and the time view is forced visible, since the ticker
                // may have left it hidden. Progress then restarts at 0:00.
                case Preparing:
                    if (activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressUpdater != null &&
                        activity.currentTimeView != null) {
                        activity.progressUpdater.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTimeText("0:00");
                    break;
                case Stopped:
                    // The activity's onStop nulls its seek bar reference, so the bar is looked up
                    // again before being reset.
                    if (activity.seekBar == null)
                        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTimeText("0:00");
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressUpdater != null &&
                        activity.currentTimeView != null) {
                        activity.progressUpdater.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // Blanks the title unless it already shows the no-track message: a song title
                    // becomes empty, while the no-track text stays.
                    if (activity.statusText != null &&
                        ! activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                    break;
                case Playing:
                    // Playing refreshes every control from the service, which also reschedules the
                    // seek-bar updater, then shows Pause and keeps the time steadily visible.
                    activity.updatePlayerControls();
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressUpdater != null &&
                        activity.currentTimeView != null) {
                        activity.progressUpdater.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
                case Paused:
                    // Paused is the only state in this switch that starts the ticker, so the
                    // current time blinks while playback waits.
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressUpdater != null)
                        activity.progressUpdater.start();
                    break;
                default:
                    break;
            }
            // The list rows are redrawn after any state change, whichever state arrived.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
                // The position uses the same units as the seek bar's maximum, which
                // updatePlayerControls takes from the service's duration; a missing extra reads as
                // 0.
                int position =
                    intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION",
                                       0);
                activity.seekBar.setProgress(position);
                activity.setCurrentTimeText(TimeFormatter.format(position));
            }
        }
        else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText =
                intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
            // Missing or empty text shows the no-track message. Otherwise, while the service is
            // Stopped and the title is anything other than the no-track message, the new text is
            // blanked to match the Stopped branch above.
            if (nowPlayingText != null && nowPlayingText.length() != 0) {
                if (activity.audioService != null &&
                    activity.audioService.getState() == PlaybackState.Stopped &&
                    activity.statusText != null &&
                    ! activity.statusText.equals(activity.getString(R.string.no_track)))
                    nowPlayingText = "";
            }
            else
                nowPlayingText = activity.getString(R.string.no_track);
            activity.setTrackTitle(nowPlayingText);
        }
        else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
            String errorMessage =
                intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
            // A broadcast without a message leaves the current title in place.
            if (errorMessage != null)
                activity.setTrackTitle(errorMessage);
        }
    }
}
