/*
 * Turns the audio service's broadcasts into changes to one Audio71402 screen: the play and pause
 * buttons, the seek bar, the elapsed time, the blinking while paused, and the track title. It
 * keeps the activity it was built for and works on that activity's package-private fields and
 * static helpers directly. The activity creates and registers it in onStart for five actions and
 * unregisters it in onStop, so it only runs between those two calls. Every action first passes
 * isPlayingPlaylist, which needs a bound service and a loaded playlist that matches the service's
 * playlist.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Broadcast receiver for receiving broadcasts from the audio service.
 */
public class Audio71402$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen this receiver reads and updates. It is fixed at construction, so each registered
     * instance serves exactly one activity.
     */
    final Audio71402 activity;

    /**
     * onStart calls this just before registering. After onStop drops the previous instance, a
     * fresh one is built on the next start.
     */
    public Audio71402$AudioServiceReceiver(Audio71402 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action selects the branch. equals is called on the string literals, so an intent
        // with a null action matches none of them and is ignored without an exception.
        final String action = intent.getAction();

        // Every audio broadcast is ignored unless the service plays this activity's playlist, so
        // broadcasts about another playlist never touch these controls.
        if (activity.isPlayingPlaylist()) {
            if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
                intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
                // PlaybackState.valueOf throws NullPointerException when the STATE extra is
                // missing, and IllegalArgumentException for an unknown name.
                switch (PlaybackState.valueOf(stateName)) {
                    // Preparing means a new track is being readied. The title is refreshed from
                    // the service, the pause button shows, blinking stops, and the seek bar and
                    // elapsed time restart at 0 before any position broadcast arrives.
                    case Preparing:
                        // Let the user know the name of the current track:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Audio71402.showPlaying(activity, true);
                        Audio71402.stopBlinking(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Audio71402.setCurrentTime(activity, "0:00");
                        break;
                    // Stopped rewinds the seek bar and time text through resetSeekBar, which looks
                    // the seek bar up again if onStop cleared it. It then shows the play button
                    // and ends the paused-state blinking.
                    case Stopped:
                        Audio71402.resetSeekBar(activity);
                        Audio71402.showPlaying(activity, false);
                        Audio71402.stopBlinking(activity);

                        // Clear the status text unless it shows that there is no track:
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // updateSeekBar reloads the maximum, position, total time and title from the
                    // service. While the service reports playing, it also posts the next progress
                    // update.
                    case Playing:
                        Audio71402.isSeekBarUpdateEnabled();
                        activity.updateSeekBar();
                        Audio71402.showPlaying(activity, true);
                        Audio71402.stopBlinking(activity);
                        break;
                    // Paused shows the play button and starts the blinking elapsed time. A later
                    // Preparing, Stopped or Playing state ends it through stopBlinking.
                    case Paused:
                        Audio71402.showPlaying(activity, false);
                        Audio71402.startBlinking(activity);
                        break;
                    default:
                        break;
                }

                // The list is redrawn after every state change so the rows reflect the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                // There is no adapter before the first playlist reaches refreshListView, and then
                // nothing is redrawn.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is null after onStop, and position updates are then dropped.
                if (activity.seekBar != null) {
                    // The position defaults to 0 when the extra is missing. The same value drives
                    // the seek bar progress and, through formatTime, the elapsed time text, so
                    // both use the unit of getDuration, which updateSeekBar sets as the seek bar
                    // maximum.
                    int currentPos = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(currentPos);
                    Audio71402.setCurrentTime(activity, Audio71402.formatTime(currentPos));
                } else {
                    Audio71402.isPositionLoggingEnabled();
                }
            } else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio71402.isTitleUpdateEnabled();
                String newTrackName = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. While the service is stopped, a new name is
                // replaced by empty text unless the title already shows no_track.
                if (newTrackName == null || newTrackName.length() == 0) {
                    newTrackName = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null &&
                            activity.audioService.getState() == PlaybackState.Stopped) {
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            // For example, when the service is stopped and the title shows a track
                            // name, the new name becomes "" and the title is cleared. When the
                            // title already shows no_track, the new name is shown instead.
                            newTrackName = "";
                        }
                    }
                }
                // setTrackTitle also stores the text in statusText, which the Stopped branch
                // compares with no_track and onSaveInstanceState saves.
                activity.setTrackTitle(newTrackName);
            } else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do on track changes.
            } else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
                // A missing message leaves the current title as it is.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
