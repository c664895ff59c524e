/*
 * Applies the player service's broadcasts to an Audio71436 screen, but only while
 * isPlayingPlaylist() holds, meaning the service is playing the activity's own playlist;
 * broadcasts about any other playlist are ignored. STATE_CHANGED sets the play and pause buttons,
 * the seek bar, the time text and the progress ticker for each PlaybackState, then redraws the
 * list. POSITION_CHANGED moves the seek bar. NOW_PLAYING_TEXT_CHANGED and ERROR update the title
 * through setTrackTitle. The activity creates and registers an instance in onStart and unregisters
 * it in onStop, so it only runs while the screen is started.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio71436$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The receiver reads and writes the activity's package-private fields (seekBar,
     * progressTicker, statusText and so on) directly instead of going through accessors.
     */
    final Audio71436 activity;

    public Audio71436$AudioServiceReceiver(Audio71436 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();

        // Without this check, a service playing some other playlist would move this screen's seek
        // bar and buttons.
        if (activity.isPlayingPlaylist()) {
            if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent
                        .getStringExtra("com.lorsalin.freeonline12.extra.STATE");
                intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
                // valueOf needs the extra to be the exact name of a PlaybackState constant; a
                // missing or unknown name throws.
                final PlaybackState state = PlaybackState.valueOf(stateName);

                switch (state) {
                // A track is being prepared: the title is taken from the service, the pause button
                // is shown, and the position and time text go back to the start.
                case Preparing:

                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService
                                .getNowPlayingText());
                    }

                    activity.updatePlayButtons(true);

                    // Both must be present so the ticker is only stopped when the time view can
                    // also be forced visible again.
                    if ((activity.progressTicker != null) && (activity.timeCurrentView != null)) {
                        activity.progressTicker.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }

                    activity.setCurrentTimeText("0:00");
                    break;

                case Playing:
                    activity.refreshSeekBar();
                    activity.updatePlayButtons(true);

                    if ((activity.progressTicker != null) && (activity.timeCurrentView != null)) {
                        activity.progressTicker.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }

                    break;

                // Pausing shows the play button and starts the ticker, which the other states
                // stop.
                case Paused:
                    activity.updatePlayButtons(false);

                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }

                    break;

                case Stopped:
                    // onStop sets seekBar to null, so it may need to be looked up again here
                    // before it is reset.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar) activity
                                .findViewById(R.id.seekbar);
                    }

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }

                    activity.setCurrentTimeText("0:00");
                    activity.updatePlayButtons(false);

                    if ((activity.progressTicker != null) && (activity.timeCurrentView != null)) {
                        activity.progressTicker.stop();
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    }

                    // The title is cleared unless it already shows the no_track text. For example,
                    // "Listening to X" becomes "", but the no_track text stays.
                    if ((activity.statusText != null)
                            && !activity.statusText
                                    .equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }

                    break;

                default:
                    break;
                }

                // The list is redrawn after every state change so that its rows reflect the new
                // playback state.
                final BaseAdapter adapter = (BaseAdapter) activity
                        .getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
                // The position uses the same units as the seek bar maximum, which refreshSeekBar
                // sets from getDuration, and it defaults to 0 when the extra is missing.
                if (activity.seekBar != null) {
                    final int time = intent.getIntExtra(
                            "com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(time);
                    activity.setCurrentTimeText(TimeFormatter.format(time));
                }
            } else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");

                // Missing or empty text shows the no_track string. Non-empty text is blanked when
                // the service is Stopped and the title is not already no_track, which matches how
                // the Stopped state clears the title.
                if ((text != null) && (text.length() != 0)) {
                    if ((activity.audioService != null)
                            && (activity.audioService.getState() == PlaybackState.Stopped)
                            && (activity.statusText != null)
                            && !activity.statusText
                                    .equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(text);
            } else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)) {
                ;
            } else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
                final String text = intent
                        .getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");

                // A missing error message leaves the current title unchanged.
                if (text != null) {
                    activity.setTrackTitle(text);
                }
            }
        }
    }
}
