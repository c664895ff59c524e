/*
 * Receives the audio service's broadcasts and mirrors them onto the Audio71388 activity: seek bar,
 * elapsed time, play/pause buttons, blinking time view, track title and list rows. The action
 * string picks the branch. STATE_CHANGED carries a PlaybackState name, and each state sets the
 * controls and the seek ticker its own way. The receiver reads and writes the activity's fields
 * directly, such as seekBar, seekTicker and blinkView, so it shares that state with the activity's
 * own code.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the playback controls from service broadcasts. Every broadcast is ignored unless the
 * service holds this activity's playlist, so another playlist's playback never changes this
 * screen.
 */
public class Audio71388$AudioServiceReceiver extends BroadcastReceiver {
    final Audio71388 activity;

    public Audio71388$AudioServiceReceiver(Audio71388 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (activity.isPlayingPlaylist()) {
            if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
                intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws NullPointerException when the STATE extra is missing and
                // IllegalArgumentException for a name that is not a PlaybackState constant, so
                // only broadcasts that carry a valid state get past this line.
                switch (PlaybackState.valueOf(state)) {
                    // Resets the seek bar and time. The title is cleared unless it is already the
                    // no_track placeholder.
                    case Stopped:
                        // Only this branch looks the seek bar up when it isn't cached. The view it
                        // finds is stored on the activity, so later POSITION_CHANGED broadcasts,
                        // which only use a cached bar, can move it.
                        if (null == activity.seekBar) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (null != activity.seekBar) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setElapsedTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        // The ticker is stopped and the time view shown only when both exist; if
                        // either is null, neither is touched.
                        if (activity.seekTicker != null && activity.blinkView != null) {
                            activity.seekTicker.stop();
                            activity.blinkView.setVisibility(View.VISIBLE);
                        }

                        if (null != activity.statusText
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.seekTicker != null) {
                            // The ticker runs only while paused; the Playing, Preparing and
                            // Stopped branches stop it.
                            activity.seekTicker.start();
                        }
                        break;
                    case Playing:
                        // The controls are refreshed before the buttons are switched to the
                        // playing look, so the button state set here is the last one applied.
                        activity.refreshPlayerControls();
                        activity.updatePlayPauseButtons(true);
                        if (activity.seekTicker != null && activity.blinkView != null) {
                            activity.seekTicker.stop();
                            // The time view is forced visible after stopping the ticker, so it
                            // doesn't stay in whatever state the ticker left it.
                            activity.blinkView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Preparing: {
                        // The title comes from the service, so it stays as it was while the
                        // activity has no service bound. Unlike Stopped, the position is reset
                        // only on a seek bar that is already cached.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);

                        if (activity.seekTicker != null && activity.blinkView != null) {
                            activity.seekTicker.stop();
                            activity.blinkView.setVisibility(View.VISIBLE);
                        }
                        if (null != activity.seekBar) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setElapsedTime("0:00");
                        break;
                    }
                    default:
                        // Ignore
                        break;
                }

                // Every state change redraws the rows so each one shows the current state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a cached seek bar the broadcast is dropped entirely, elapsed time
                // included. A missing SEEK_POSITION extra reads as 0 and moves the bar back to the
                // start.
                if (null != activity.seekBar) {
                    int curSeekPos = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION",
                            0);
                    activity.seekBar.setProgress(curSeekPos);

                    activity.setElapsedTime(TimeFormatter.format(curSeekPos));
                }
            } else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent
                        .getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
                // An empty text shows the placeholder. While stopped, a real title already shown
                // is blanked instead of being replaced.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlaybackState.Stopped) {
                    // Example: while stopped, with "Song A" showing and the text "Song B"
                    // arriving, the title becomes "". If the placeholder is showing or statusText
                    // is null, "Song B" is shown as it came.
                    if (!(activity.statusText == null
                            || activity.statusText.equals(activity.getString(R.string.no_track)))) {
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
                String errorMessage = intent
                        .getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
                // A broadcast with no message leaves the title alone; otherwise the error text
                // replaces it until a later broadcast sets the title again.
                if (null != errorMessage) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
