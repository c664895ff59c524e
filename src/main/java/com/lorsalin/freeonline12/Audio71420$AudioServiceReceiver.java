/*
 * Mirrors playback broadcasts from the audio service onto the activity's player controls, but only
 * while the service is playing the activity's own playlist. A state change switches the play and
 * pause buttons, the seek bar and the blinking paused time, then makes the list adapter redraw its
 * rows. A position change moves the seek bar and the current-time label, and now-playing text and
 * error broadcasts replace the track title. The receiver is built with the activity it updates and
 * reads and writes that activity's package-visible fields directly.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio71420$AudioServiceReceiver
    extends BroadcastReceiver
{
    /**
     * The activity whose views, service reference and title every branch updates; set once by the
     * constructor.
     */
    final Audio71420 activity;

    public Audio71420$AudioServiceReceiver(Audio71420 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Broadcasts that arrive before the service is known, or while it plays another playlist,
        // are dropped entirely, so these controls only ever reflect this activity's playlist.
        if ( activity.isPlayingOurPlaylist() ) {
            BaseAdapter adapter;
            if ( "com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action) ) {
                // Enum.valueOf throws IllegalArgumentException if the STATE extra is not a
                // PlaybackState name, and NullPointerException if the extra is missing.
                PlaybackState state = PlaybackState.valueOf(
                    intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE"));
                switch ( state ) {
                // Paused shows the Play button and starts the blinking of the current time that
                // marks the pause.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startBlinking();
                    break;
                case Playing:
                    activity.refreshSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlinking();
                    break;
                // Preparing a new track takes its title from the service and puts the seek bar and
                // time label back at zero before any POSITION_CHANGED arrives.
                case Preparing:
                    if ( activity.audioService != null )
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlinking();
                    if ( activity.seekBar != null )
                        activity.seekBar.setProgress(0);
                    activity.setTimeCurrent("0:00");
                    break;
                // Stopped clears the title, unless the title already shows the no-track text, in
                // which case that placeholder stays.
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopBlinking();
                    if ( activity.statusText != null &&
                         !activity.statusText.equals(activity.getString(R.string.no_track)) ) {
                        activity.setTrackTitle("");
                    }
                    break;
                default:
                    break;
                }
                // Rows are redrawn after every state change so they reflect the new playback
                // state.
                adapter = (BaseAdapter)activity.getListAdapter();
                if ( adapter != null )
                    adapter.notifyDataSetChanged();
            }
            else if ( "com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action) ) {
                if ( activity.seekBar != null ) {
                    // A missing position extra reads as 0; the value is put straight onto the seek
                    // bar, whose max refreshSeekBar takes from the service duration.
                    int position = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(TimeFormatter.format(position));
                }
            }
            else if ( "com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
                String nowPlayingText =
                    intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
                // A null or empty text falls back to the no-track string.
                if ( nowPlayingText == null || nowPlayingText.length() == 0 ) {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else {
                    // While the service is stopped and the title is not the no-track placeholder,
                    // the new text is replaced by an empty title, matching the Stopped branch
                    // above.
                    if ( activity.audioService != null &&
                         activity.audioService.getState() == PlaybackState.Stopped &&
                         activity.statusText != null &&
                         !activity.statusText.equals(activity.getString(R.string.no_track)) )
                        nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            }
            else if ( "com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action) ) {
            }
            else if ( "com.lorsalin.freeonline12.broadcast.ERROR".equals(action) ) {
                String errMsg = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
                // A missing error message leaves the current title unchanged.
                if ( errMsg != null )
                    activity.setTrackTitle(errMsg);
            }
        }
    }

}
