/*
 * Updates the player screen of an Audio71415 activity from the audio service's broadcasts, and
 * ignores all of them unless isPlayingPlaylist() reports that the service is playing the
 * activity's own playlist. State changes set the play and pause buttons, the progress ticker, the
 * seek bar and the title, then redraw the list. Position changes move the seek bar and the
 * current-time label, and now-playing text and error messages go to the title. The receiver only
 * reads and writes the activity's package-private fields and calls its static helpers. The
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio71415$AudioServiceReceiver extends BroadcastReceiver {

    final Audio71415 activity;

    public Audio71415$AudioServiceReceiver(Audio71415 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlayingPlaylist()) {
            if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
                String stateString =
                    intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
                intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant; valueOf throws on a missing
                // or unknown name, so the sender must always supply one.
                switch (PlaybackState.valueOf(stateString)) {
                    // Preparing resets the screen to the start of a track: the title is taken from
                    // the service, the pause button is shown, the ticker is stopped, and the seek
                    // bar and time go to zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(
                                activity.audioService.getNowPlayingText());
                        }
                        Audio71415.setPlayButtonsState(activity, true);
                        Audio71415.stopProgressTimer(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Audio71415.showCurrentTime(activity, "0:00");
                        break;
                    case Stopped:
                        Audio71415.resetSeekBar(activity);
                        Audio71415.setPlayButtonsState(activity, false);
                        Audio71415.stopProgressTimer(activity);
                        // On stop the title is cleared, unless it already shows the no_track
                        // string, which is kept.
                        if (activity.statusText != null && !activity.statusText.equals(
                                activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing refreshes the whole control set, which re-reads duration and
                        // position from the service and schedules the next position update.
                        activity.refreshPlayerControls();
                        Audio71415.setPlayButtonsState(activity, true);
                        Audio71415.stopProgressTimer(activity);
                        break;
                    case Paused:
                        // Paused shows the play button and starts the ticker on the current-time
                        // label.
                        Audio71415.setPlayButtonsState(activity, false);
                        Audio71415.startProgressTimer(activity);
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change, including states the switch ignores.
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is null between the activity's onStop and its next refresh, so
                // position updates that arrive then are dropped.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra(
                        "com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    Audio71415.showCurrentTime(activity,
                        Audio71415.formatPosition(seekPosition));
                }
            }
            else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String nowPlaying = intent.getStringExtra(
                    "com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows no_track. Text that arrives while the service is
                // stopped becomes empty, unless no_track is already shown.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null &&
                    activity.audioService.getState() == PlaybackState.Stopped &&
                    activity.statusText != null && !activity.statusText.equals(
                        activity.getString(R.string.no_track)))
                {
                    // Text arriving after playback stopped is not shown.
                    nowPlaying = "";
                }
                activity.setTrackTitle(nowPlaying);
            }
            else if (!"com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)
                    && "com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra(
                    "com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
