/*
 * Turns playback broadcasts from the audio service into UI changes on the activity passed to the
 * constructor. Every broadcast is ignored unless isPlayingPlaylist reports that the service holds
 * this activity's playlist. STATE_CHANGED drives the play and pause buttons, the seek bar, the
 * blinking ticker and a list redraw. POSITION_CHANGED moves the seek bar and the current time.
 * NOW_PLAYING_TEXT_CHANGED and ERROR replace the track title. The activity registers the receiver
 * in onStart and unregisters it in onStop, so it only runs while the activity is started.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio71396$AudioServiceReceiver extends BroadcastReceiver {
    final Audio71396 activity;

    public Audio71396$AudioServiceReceiver(Audio71396 activity) {
        this.activity = activity;
    }

    @Override               
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean isPlaylistPlaying = activity.isPlayingPlaylist();

        if (isPlaylistPlaying) {                                
            if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");                                      
                intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
                // valueOf needs the exact enum name. A missing STATE extra throws
                // NullPointerException and an unknown name throws IllegalArgumentException, both
                // out of onReceive.
                PlaybackState state = PlaybackState.valueOf(stateStr);

                switch(state) {
                case Stopped:
                    Audio71396.resetSeekBar(activity);
                    Audio71396.setPlayPauseButtons(activity, false);
                    Audio71396.stopProgressTicker(activity);
                    // Once playback stops, the title is blanked, unless it already shows the
                    // no-track text, which is left in place.
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    Audio71396.setPlayPauseButtons(activity, true);
                    Audio71396.stopProgressTicker(activity);
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    Audio71396.showCurrentTime(activity, "0:00");
                    break;
                case Playing:
                    Audio71396.isUpdateOnPlayEnabled();
                    activity.updateSeekBar();
                    Audio71396.setPlayPauseButtons(activity, true);
                    Audio71396.stopProgressTicker(activity);
                    break;
                // Paused is the only state that starts the ticker so the current time blinks;
                // Stopped, Preparing and Playing all stop it.
                case Paused:
                    Audio71396.setPlayPauseButtons(activity, false);
                    Audio71396.startProgressTicker(activity);
                    break;
                default:
                    break;
                }
                // The list is redrawn after every STATE_CHANGED broadcast, whichever case ran.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
                // Only applies once the seek bar has been found; the same value becomes the seek
                // bar progress and the formatted current time.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    Audio71396.showCurrentTime(activity, Audio71396.formatTime(position));                                
                }
                else {
                    Audio71396.isPositionFallbackEnabled();
                }
            }
            else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio71396.isNowPlayingTextEnabled();
                String trackTitle = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
                // Empty text falls back to the no-track string. Non-empty text is blanked while
                // the service is stopped and the title isn't already the no-track string, matching
                // the Stopped case above.
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null &&
                        activity.audioService.getState() == PlaybackState.Stopped &&
                        activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    trackTitle = "";
                }
                activity.setTrackTitle(trackTitle);
            }
            else if (!"com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)
                    && "com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch; TRACK_CHANGED is in the filter but matches no
                // branch and changes nothing. A null message leaves the title as it was.
                String message = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }            
}
