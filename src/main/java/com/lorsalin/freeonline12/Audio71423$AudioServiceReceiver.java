/*
 * Turns AudioService broadcasts into updates of the Audio71423 player controls. Every broadcast is
 * first gated on isPlayingPlaylist and then dispatched by action. State changes set the seek bar,
 * both time texts, the play and pause buttons, the blinking ProgressTicker and the title, and
 * always end with a redraw of the list rows. Position, now-playing text and error broadcasts each
 * touch only the seek bar, time or title. The receiver writes straight into the activity's
 * package-private fields, so it depends on the activity's rules for looking up and caching those
 * views.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** Listen for audio service broadcasts and update the activity appropriately. */
public class Audio71423$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose fields and views each broadcast updates. It is final and set once, so one
     * receiver serves exactly one activity instance.
     */
    final Audio71423 activity;

    public Audio71423$AudioServiceReceiver(Audio71423 activity)
    {
        this.activity = activity;
    }

    /**
     * Updates the controls from AudioService broadcasts. Everything is ignored unless the service
     * plays this activity's playlist, so playback of another list never changes these controls.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Evaluated once per broadcast. It needs a bound service and a playlist that matches the
        // service's one, so broadcasts arriving before the connection is made change nothing at
        // all.
        boolean isPlayingPlaylist =  this.activity.isPlayingPlaylist();

        if (isPlayingPlaylist)
        {
            if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
                intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);

                // valueOf throws for a missing or unknown state name.
                switch (PlaybackState.valueOf(state))
                {
                case Stopped:
                    {
                        // onStop drops the cached seek bar, so it is looked up again here.
                        if (this.activity.seekBar == null)
                        {
                            this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                        }

                        if (this.activity.seekBar != null)
                        {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTime("0:00");

                        // With false, play is shown and pause hidden, whatever isPlayingPlaylist
                        // returns.
                        this.activity.updatePlayPauseButtons(false);

                        // Stop blinking the current time when nothing is playing.

                        if (this.activity.progressTicker != null &&
                            this.activity.timeCurrent != null)
                        {
                            this.activity.progressTicker.stop();
                            // The blink toggles the time's visibility, so after the ticker stops
                            // the text is forced visible in case it was left hidden mid-blink.
                            this.activity.timeCurrent.setVisibility(View.VISIBLE);
                        }

                        // After a stop, the title is cleared unless it already shows the no-track
                        // text.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                        {
                            this.activity.setTrackTitle("");
                        }
                    }

                    break;

                // updateSeekBar rereads duration, position and title from the service, attaches a
                // fresh seek bar listener and, while the service plays, schedules
                // progressRunnable.
                case Playing:
                    this.activity.updateSeekBar();
                    // true shows pause here, because the isPlayingPlaylist check above already
                    // passed for this broadcast.
                    this.activity.updatePlayPauseButtons(true);

                    // Stop blinking the current time while playing.

                    if (this.activity.progressTicker != null &&
                        this.activity.timeCurrent != null)
                    {
                        this.activity.progressTicker.stop();
                        this.activity.timeCurrent.setVisibility(View.VISIBLE);
                    }

                    break;

                case Paused:
                    this.activity.updatePlayPauseButtons(false);

                    // Blink the current time while paused.

                    if (this.activity.progressTicker != null)
                    {
                        // Every other handled state stops the blinking.
                        this.activity.progressTicker.start();
                    }

                    break;

                case Preparing:
                    if (this.activity.audioService != null)
                    {
                        // The title is read from the service, since only the state and player type
                        // extras are taken from this broadcast.
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }

                    this.activity.updatePlayPauseButtons(true);

                    // Stop blinking and reset the current time while preparing.

                    if (this.activity.progressTicker != null &&
                        this.activity.timeCurrent != null)
                    {
                        this.activity.progressTicker.stop();
                        this.activity.timeCurrent.setVisibility(View.VISIBLE);
                    }

                    // Only a seek bar that is already cached is reset here; unlike the Stopped
                    // case, it is not looked up again.
                    if (this.activity.seekBar != null)
                    {
                        this.activity.seekBar.setProgress(0);
                    }

                    this.activity.setCurrentTime("0:00");
                    break;

                // Other states leave every control as it was but still reach the row redraw below.
                default:
                    break;
                }

                // Rows are redrawn after every state change.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action))
            {
                // Position updates are dropped until updateSeekBar has cached the seek bar.
                if (this.activity.seekBar != null)
                {
                    // A missing extra counts as position 0.
                    int position = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);

                    this.activity.seekBar.setProgress(position);
                    // The seek bar and the time text take the same value, so the bar's maximum,
                    // which updateSeekBar takes from getDuration, must be in the same unit as this
                    // position.
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");

                // Null or empty text shows the no-track placeholder. New text arriving while
                // stopped is blanked, as in the Stopped case, unless the placeholder is showing.
                if (text != null)
                {
                    if (text.length() == 0)
                    {
                        text = this.activity.getString(R.string.no_track);
                    }
                    else if (this.activity.audioService != null &&
                        this.activity.audioService.getState() == PlaybackState.Stopped)
                    {
                        // The saved statusText, not the view's text, is compared with the
                        // placeholder, so it reflects the last title set through setTrackTitle.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                        {
                            text = "";
                        }
                    }
                }
                else
                {
                    text = this.activity.getString(R.string.no_track);
                }

                // setTrackTitle also stores the text in statusText, which later broadcasts compare
                // against the placeholder.
                this.activity.setTrackTitle(text);
            }
            else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");

                // An error without a message leaves the title unchanged.
                if (errorMessage != null)
                {
                    // The error text replaces the track title until another broadcast sets the
                    // title again.
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
