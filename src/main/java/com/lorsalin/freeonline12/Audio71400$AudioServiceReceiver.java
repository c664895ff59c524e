/*
 * Mirrors AudioService broadcasts onto the player activity's controls by writing directly into its
 * package-private fields such as seekBar, progressUpdater and statusText. Nothing is done unless
 * the activity's playlist matches the service's, so a service playing another list leaves this
 * screen alone. STATE_CHANGED switches on the playback state to set the title, play/pause buttons,
 * seek bar and ticker, then redraws the list. POSITION_CHANGED moves the seek bar and time label,
 * and NOW_PLAYING_TEXT_CHANGED and ERROR replace the title.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio71400$AudioServiceReceiver extends BroadcastReceiver {
		final Audio71400 activity;
	
		public Audio71400$AudioServiceReceiver(Audio71400 activity) {
			super();
			this.activity = activity;
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
	
			Audio71400 a = activity;
	
	        //	If we're not synchronized (playing from the same list) then
	        //	ignore broadcasts from the AudioService.
	        if( !a.isPlayingCurrentPlaylist() ) {
	            return;
	        }

			if( "com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action) ) {
				String playerState = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
				final int playerType = intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
	
				// Enum valueOf throws if the STATE extra is missing or names no PlaybackState
				// constant, so every STATE_CHANGED sender has to include a valid state name.
				PlaybackState state = PlaybackState.valueOf(playerState);
				switch( state ) {
					case Preparing: {
						if (a.audioService != null) {
							String title  = a.audioService.getNowPlayingText();
							a.setTrackTitle(title);
						}
						
						a.updatePlayPauseButtons(true);
	
						// Stopping the ticker that the Paused branch starts, and forcing the time
						// label visible, leaves the label shown steadily while a track prepares.
						if( a.progressUpdater != null && a.timeCurrentView != null ) {
							a.progressUpdater.stop();
							a.timeCurrentView.setVisibility(View.VISIBLE);
						}
	
						if( a.seekBar != null ) {
							a.seekBar.setProgress(0);
						}
						a.setTimeCurrent("0:00");
						break;
					}
	
					case Playing: {
						a.updatePlayerControls();
						
						a.updatePlayPauseButtons(true);
	
						if( a.progressUpdater != null && a.timeCurrentView != null ) {
							a.progressUpdater.stop();
							a.timeCurrentView.setVisibility(View.VISIBLE);
						}
	
						break;
					}
	
					case Paused: {
						a.updatePlayPauseButtons(false);
						if( a.progressUpdater != null ) {
							a.progressUpdater.start();
						}
	
						break;
					}
	
					case Stopped: {
						// onStop nulls seekBar, so it is looked up again here before being reset.
						if( a.seekBar == null ) {
							a.seekBar = (SeekBar) a.findViewById(R.id.seekbar);
						}
	
						if( a.seekBar != null ) {
							a.seekBar.setProgress(0);
						}
	
						a.setTimeCurrent("0:00");
						a.updatePlayPauseButtons(false);
	
						if( a.progressUpdater != null && a.timeCurrentView != null ) {
							a.progressUpdater.stop();
							a.timeCurrentView.setVisibility(View.VISIBLE);
						}
	
						// Blank the title once playback stops, unless it already shows the
						// no-track text.
						if( a.statusText != null
								&& !a.statusText.equals(a.getString(R.string.no_track)) ) {
							a.setTrackTitle("");
						}
	
						break;
					}
	
					default: {
						//	Do nothing
					}
				}
	
				// Every state change, including ones the switch ignores, redraws the list rows so
				// they reflect the new state.
				BaseAdapter adapter = (BaseAdapter) a.getListAdapter();
				if( adapter != null ) {
					adapter.notifyDataSetChanged();
				}
			}
			else if( "com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action) ) {
				if( a.seekBar != null ) {
					int position = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
					a.seekBar.setProgress(position);
					a.setTimeCurrent(TimeFormatter.format(position));
				}
			}
			else if( "com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
				String nowPlaying = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no-track string. Non-empty text is still
				// blanked while the service is Stopped and the title is not already the no-track
				// text, matching the Stopped branch above.
				if( nowPlaying == null || nowPlaying.length() == 0 ) {
					nowPlaying = a.getString(R.string.no_track);
				} else if( a.audioService != null ) {
					PlaybackState playerState = a.audioService.getState();
					if ((playerState == PlaybackState.Stopped)) {
						if (a.statusText != null && !a.statusText.equals(a.getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
				}
				
				a.setTrackTitle(nowPlaying);
			}
			else if( "com.lorsalin.freeonline12.broadcast.ERROR".equals(action) ) {
				String errorMessage = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
	
				if( errorMessage != null ) {
					a.setTrackTitle(errorMessage);
				}
			}
		}
	}
