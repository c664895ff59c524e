/*
 * Turns playback broadcasts from the audio service into updates of the Audio71382 now-playing
 * strip: title text, play/pause buttons, seek bar, elapsed time and list rows. Every broadcast is
 * ignored unless the activity's playlist matches the service's playlist. STATE_CHANGED switches on
 * the PlaybackState name and then redraws the list. POSITION_CHANGED moves the seek bar,
 * NOW_PLAYING_TEXT_CHANGED sets the title and ERROR shows its message as the title. The receiver
 * reads and writes the activity's fields directly, so it must only receive while the activity's
 * views and service fields are live, between onStart and onStop.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio71382$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and service fields every branch reads and writes. Broadcasts
     * registered without a handler arrive on the main thread, so these accesses do not race the
     * activity's own UI code.
     */
    final Audio71382 activity;

    public Audio71382$AudioServiceReceiver(Audio71382 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist needs a bound service and a loaded playlist that match, so broadcasts
        // that arrive before binding, or while the service plays another screen's list, are
        // dropped.
        if (activity.isPlayingPlaylist()) {
            if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
                intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
                // PlaybackState.valueOf throws IllegalArgumentException for an unknown state name
                // and NullPointerException if the STATE extra is missing.
                switch (PlaybackState.valueOf(stateName)) {
                    // Preparing shows the new title and stops the ticker, with the time reset to
                    // 0:00.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Audio71382.updatePlayPauseButtonsOf(activity, true);
                        Audio71382.stopSeekTicker(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Audio71382.setCurrentTimeOf(activity, "0:00");
                        break;
                    case Stopped:
                        Audio71382.resetSeekBar(activity);
                        Audio71382.updatePlayPauseButtonsOf(activity, false);
                        Audio71382.stopSeekTicker(activity);
                        // Stopped blanks a real title but leaves the no-track placeholder in
                        // place; a null statusText is also left alone.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // Playing re-reads duration and position from the service through
                    // updateSeekBar, which posts seekUpdater after 1000 ms while the service
                    // plays. The ticker is stopped here and only started in the Paused case.
                    case Playing:
                        Audio71382.refreshesSeekBar();
                        activity.updateSeekBar();
                        Audio71382.updatePlayPauseButtonsOf(activity, true);
                        Audio71382.stopSeekTicker(activity);
                        break;
                    case Paused:
                        Audio71382.updatePlayPauseButtonsOf(activity, false);
                        Audio71382.startSeekTicker(activity);
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after each state change so the adapter rebinds them against the
                // playlist's new state.
                BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
                if (baseadapter != null) {
                    baseadapter.notifyDataSetChanged();
                }
            } else
            if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position is used directly as seek bar progress, in the same units as the
                    // max that updateSeekBar takes from the service duration, and is also
                    // formatted for the elapsed-time view. A missing extra reads as 0.
                    int trackPosition = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(trackPosition);
                    Audio71382.setCurrentTimeOf(activity, Audio71382.formatTime(trackPosition));
                } else {
                    Audio71382.tracksPositionWithoutSeekBar();
                }
            } else
            if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio71382.showsNowPlayingText();
                String nowPlayingText = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
                // Null or empty text falls back to the no-track string.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else
                if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    // A real text is blanked while the service is stopped and the title is not
                    // already the placeholder, matching the Stopped case above.
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else
            if (!"com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)
                    && "com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this point, because TRACK_CHANGED is excluded before the
                // ERROR test. A missing message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
