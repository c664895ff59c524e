/*
 * Shows one fixed audio playlist as a list with transport controls, a seek bar, shuffle and repeat
 * indicators, track context menus and a track info dialog. onStart binds AudioService and
 * AudioCacheService and registers three broadcast receivers; onStop undoes each of these, and the
 * receivers call the package-private methods here to update the screen. Playback is driven by
 * handing the activity's Playlist to the service and then starting it with action intents that
 * carry a track index. An expandable playlist is loaded, expanded and saved by
 * Audio71421_PlaylistManager, with the list passed both ways through its static loaded-playlist
 * slot and results coming back as broadcasts. Shuffle and repeat choices live in shared
 * preferences and are read back whenever the screen needs them.
 */
package com.lorsalin.freeonline12;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio71421 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog;
	 * ABOUT_DIALOG appears only in onCreateDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_INFO_PROGRESS_DIALOG = 3;
	
	/**
	 * The running metadata task, set in onPrepareDialog and cancelled with interruption in
	 * onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	
	int actionBarStyle = -1; // -1 until resolved in onCreate
	
	/**
	 * Static, so one helper serves every instance of the activity.
	 */
	private static HomeAsUpHelper homeAsUpHelper = 
			new HomeAsUpHelper();
	
	private static boolean audioEnabled = true;
	
	/**
	 * Remembers a request to show refresh progress made before the refresh menu item existed;
	 * onCreateOptionsMenu applies it, and it is saved with the instance state.
	 */
	private boolean startProgressWhenReady;
	
	/**
	 * Shared with the receivers, which skip seek bar updates while it is null; updateControls
	 * looks it up again on each call and onStop clears it.
	 */
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	
	/*
	 * State variables saved in onSaveInstanceState and restored in onCreate.
	 */
	int trackInfoScrollY;

	/**
	 * Track info fields shown by onPrepareDialog; a null or empty value hides that field's
	 * heading, line and text, and each of them is saved and restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * The item whose info is being fetched; onCreate treats a restored value as a fetch in
	 * progress, and onDestroy clears it.
	 */
	AudioItem pendingItem;
	
	/**
	 * The list shown by the adapter and handed to the audio service; the playlist manager receiver
	 * replaces it when a loaded or expanded list arrives.
	 */
	Playlist playlist;
	PlaylistLoader playlistLoader;
	/**
	 * Added to a list position to get a playlist index in the click and context menu handlers;
	 * nothing here assigns it, so it stays 0.
	 */
	private int playlistOffset;
	
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Gates reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	
	/**
	 * When true, the next updateList with a list and a bound service may start track 0 and then
	 * clears the flag; onCreate starts it as false.
	 */
	boolean initialSelectionPending;
	

	/**
	 * The refresh action item, or null before the options menu exists or when the refresh action
	 * is removed.
	 */
	private MenuItem refreshMenuItem;
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

    	switch (requestCode) {
    	default:
    		super.onActivityResult(requestCode, resultCode, intent);
    		break;
    	}

    }
    
    @Override
	public void onBackPressed() {
		// The tracker is told before the default back handling finishes the activity.
		ActivityTracker.onBackPressed(this);
    	super.onBackPressed();
	}
    
	/**
	 * Whether the device can receive phone calls.
	 * 
	 * @return false only if the device reports no phone type.
	 */
	private boolean isPhoneCapable() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean capable = (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return capable;
	}

	/**
	 * Cancelled and dropped in onStop.
	 */
	private SecondaryCacheSyncTask cacheRefreshTask;
	/**
	 * True while the track info dialog is meant to be up; it is saved across restarts, and
	 * onPrepareDialog fills the dialog only when it is set.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	private ImageView backgroundView;

	/**
	 * onStop unbinds only when this is true and then clears it together with bindRequested.
	 */
	boolean serviceConnected = false;

	/**
	 * Set when bindService is called, so onStart and playTrack don't request a second binding
	 * before the first connects.
	 */
	private boolean bindRequested = false;

	boolean blinkVisible;
	/**
	 * Rotation captured at the end of onCreate; -1 until then or when no display is returned.
	 */
	private int displayRotation = -1;

	
	/**
	 * Any order other than SHUFFLE, SEQUENTIAL included, shows the shuffle-off icon.
	 */
	void updatePlayOrderIndicator(PlayOrder mode) {
		
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if(indicator != null) {
			
			switch(mode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));				
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));				
				break;
			}
		}
		
	}

	/**
	 * Applies the order to the activity's list, the service's list and the indicator, then stores
	 * it as the preference that getPlayOrder reads back.
	 */
	private void setPlayOrder(PlayOrder mode, String message) {
		
		if(playlist != null) {
			playlist.setPlayOrder(mode);
			// Choosing shuffle reshuffles the activity's list every time, even when it was already
			// shuffled.
			if(mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		// Also apply to the service's playlist:
		Playlist servicePlaylist = null;
		if(audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if(servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if(mode == PlayOrder.SHUFFLE) {
				// The service's list is shuffled only when there is no activity list or its order
				// differs from the activity's freshly shuffled list, so a list already in the same
				// order is left alone.
				if(playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
			
		}

		updatePlayOrderIndicator(mode);

		// Stored under PLAYLIST_MODE, the key getPlayOrder reads, so this preference outranks the
		// order held by any playlist.
		SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			Editor edit = prefs.edit();
			if(edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());				
				edit.commit();
			}
		}
		
		// Menu callers pass null, so only the indicator taps show a toast.
		if(message != null && message.length() > 0) {
			showToast(message);			
		}
		
	}


	void updateRepeatIndicator(RepeatMode mode) {
		
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if(indicator != null) {
			
			switch(mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));				
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));				
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));				
				break;
			}
		}
		
	}

	/**
	 * Same path as setPlayOrder without reordering: service, activity list, indicator, then the
	 * REPEAT_MODE preference that getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			Editor edit = prefs.edit();
			if(edit != null) {
				edit.putString("REPEAT_MODE", mode.name());				
				edit.commit();
			}
		}

		if(message != null && message.length() > 0) {
			showToast(message);			
		}
		
	}
	

	/**
	 * One toast is kept and its text replaced, so quick taps update a single toast instead of
	 * creating new ones.
	 */
	private Toast toast = null;
	
	private void showToast(String msg) {
		if(msg != null && msg.length() > 0) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}


	private ImageButton pauseButton;
	private ImageButton playButton;

	/**
	 * Exactly one of play and pause ends visible: pause when show is true and this activity's list
	 * is the one playing, play in every other case; each button is looked up lazily and cached.
	 */
	void updatePlayPauseButtons(boolean show) {
		if(show && isPlaybackActive()) {
			if(playButton == null) {
				playButton = (ImageButton)findViewById(R.id.play);
			}
			if(playButton != null) {
				playButton.setVisibility(View.GONE);
			}
			if(pauseButton == null) {
				pauseButton = (ImageButton)findViewById(R.id.pause);
			}
			if(pauseButton != null) {
				pauseButton.setVisibility(View.VISIBLE);
			}				
		}
		else {
			if(playButton == null) {
				playButton = (ImageButton)findViewById(R.id.play);
			}
			if(playButton != null) {
				playButton.setVisibility(View.VISIBLE);
			}
			if(pauseButton == null) {
				pauseButton = (ImageButton)findViewById(R.id.pause);
			}
			if(pauseButton != null) {
				pauseButton.setVisibility(View.GONE);
			}				
		}		
	}
	
	/**
	 * Makes position the current index, hands the whole list to the service and starts it with a
	 * play intent for that index; when not yet connected the same intent is also used to bind.
	 */
	private void playTrack(int position) {
		
		if(playlist != null) {
			playlist.setCurrentIndex(position);			
		}
		
		// The adapter item at the same position only decides whether to go on; with no such item
		// nothing is sent to the service.
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if(item != null) {
			if(audioService != null) {
				
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
				
				Intent intent = new Intent(audioService.getPlayAction(), null, Audio71421.this, audioService.getClass());
				intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", position);
				startService(intent);
				
				// Dropping the cached title view makes the next updateControls set the title from
				// the service's now-playing text.
				trackTitleView = null;
				
				if(!serviceConnected) {
					
					bindRequested = true;
					bindService(intent, audioConnection, BIND_AUTO_CREATE);					
				}
				else {
					updateControls();
				}

			}				
		}
	}

	private void setTimeTotal(String timeString) {
		if(timeTotal == null) {
			timeTotal = (TextView)findViewById(R.id.time_total);
		}
		if(timeTotal != null) {
			timeTotal.setText(timeString);
		}
	}

	/**
	 * Names the ringtone type for the toast messages; any type other than ringtone, notification
	 * or alarm throws IllegalArgumentException.
	 */
	private String getTypeName(int type) {
		String name = null;
		
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return name;
	}

	void setTimeCurrent(String timeString) {
		if(timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);				
		}
		if(timeCurrent != null) {
			timeCurrent.setText(timeString);
		}
	}
	
	/**
	 * Checks run in order: storage mounted, playlist present, item found at a valid index, item
	 * not a live stream, and for a ringtone a phone-capable device; the first that fails shows a
	 * toast. Only when all pass does SetRingtoneService get the item, the playlist folder and the
	 * type.
	 */
	private void setRingtone(int position, int type){

		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			AudioItem item = null;
			if(playlist != null) {
				// An invalid index leaves item null, which leads to the could-not-get-item toast.
				if(playlist.isValidIndex(position)) {
					item = (AudioItem)playlist.getItem(position);
				}
				
				if(item != null) {
					if(item.getSource().isLiveStream()) {
						Toast.makeText(Audio71421.this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();									
					}
					else if ((!isPhoneCapable()) && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(Audio71421.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();									
					}
					else {
						Intent intent = new Intent(
								Audio71421.this,
								SetRingtoneService.class);
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(Audio71421.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(Audio71421.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
			}
			
		}
		else {
			Toast.makeText(Audio71421.this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();									
		}


	}

	/**
	 * statusText is kept even when the view is absent, so it is saved with the instance state and
	 * compared by the receivers against the no-track text.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Asks the playlist manager to expand the playlist and shows the 
	 * refresh progress.
	 */
	final void expandPlaylist() {
		
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71421.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio71421_PlaylistManager.class);
		
		// An empty list with the fixed id and the current modes is published through the static
		// setLoadedPlaylist before the service starts; the receiver later reads the outcome back
		// with getLoadedPlaylist.
		Playlist pl = new PlaylistBuilder(this)
		.setId("Audio71421/playlist_496514_529499_71421")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlayOrder(getPlayOrder())
		.setRepeatMode(getRepeatMode())
		.setOwner(this.getClass().getName())
		.build();
		
		if(pl != null) {
			
			Audio71421_PlaylistManager.setLoadedPlaylist(pl);
			
			// The extras name the four resource arrays and the save file, and ask for the result
			// to be saved after expanding.
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", R.array.Audio71421_track_files);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio71421_track_titles);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio71421_track_descriptions);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio71421_track_types);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71421_playlist.json");
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);

			// Shows the spinner now or, with no refresh item yet, marks it to start once the menu
			// is created.
			showRefreshProgress();
		}
		else {
			// With no list built, the current list is shown again and no service is started.
			Toast.makeText(Audio71421.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
		
		
	}

	/**
	 * The preference wins: getString with a default does not return null here and valueOf either
	 * returns a constant or throws IllegalArgumentException, so the fallback chain runs only when
	 * getSharedPreferences returns null. A stored name that is not a RepeatMode constant throws.
	 */
	final RepeatMode getRepeatMode() {

		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
		}		
		if(mode == null) {
			if(playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if(audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	/**
	 * Same order as getRepeatMode: the PLAYLIST_MODE preference with SEQUENTIAL as default, then
	 * the playlist, the service and SEQUENTIAL only when preferences are unavailable.
	 */
	final PlayOrder getPlayOrder() {

		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString(
					"PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}		
		if(mode == null) {
			if(playlist != null) {
				mode = playlist.getPlayOrder();
			}
			else if(audioService != null) {
				mode = audioService.getPlayOrder();
			}
			else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Last title passed to setTrackTitle.
	 */
	String statusText;
	private TextView trackTitleView;

	
	/**
	 * Stores the top visible row and its pixel offset, read back by updateList through
	 * setSelectionFromTop. Example: row 5 at the top, scrolled 12 pixels up, gives listIndex 5 and
	 * listTop -12, which restores the same view.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition(); // this is the position in the ListView visible at the top
		View v = getListView().getChildAt(0); // first visible row
		// An empty list has no child, so the offset defaults to 0.
		int top = (v == null) ? 0 : v.getTop();

		// getPreferences is this activity's own file, separate from the shared mode preferences.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);  // private for this activity
		if(settings != null) {
			Editor prefEditor = settings.edit();
			if(prefEditor != null) {        
				prefEditor.putInt("listIndex", index); 
				prefEditor.putInt("listTop", top);
				if(playlist != null) {
					prefEditor.putString("playerState", playlist.getPlayerState().name());
					prefEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefEditor.commit();
			}
		}
	}

	/**
	 * ListView state kept between onRestoreInstanceState and onResume, where it is applied once.
	 */
	private Parcelable listState;

	
	@Override
	public void onClick(View v) {
		if(v != null) {
			int id = v.getId();
			switch(id) {
			// The play button pushes the activity's list to the service first, then plays its
			// current index, or index 0 with no list.
			case R.id.play:
				if(audioService != null) {
					
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", 
							playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
					
					startService(playIntent);
				}
				break;
			case R.id.pause:
				if(audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, 
							Audio71421.this, audioService.getClass());
					startService(pauseIntent);					
				}
				break;
			case R.id.stop:
				if(audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, 
							Audio71421.this, audioService.getClass());
					startService(stopIntent);					
				}
				break;
			case R.id.prev:
				
				// With this list playing, the service moves to the previous track; otherwise only
				// the local list's cursor moves and the rows redraw. isPlaybackActive also
				// guarantees audioService is non-null here.
				if(isPlaybackActive()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null,
							Audio71421.this, audioService.getClass());
					startService(prevIntent);					
				}
				else {
					if(playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(Audio71421.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
					}
				}
				break;
			case R.id.next:
				
				if(isPlaybackActive()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null,
							Audio71421.this, audioService.getClass());
					startService(nextIntent);										
				}
				else {
					if(playlist != null) {						
						playlist.moveToNext(AdvanceMode.MANUAL);

						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						
					}
					else {
						Toast.makeText(Audio71421.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
					}

				}
				break;
			// The preference, not the list, decides the current order, so the toggle agrees with
			// the indicator.
			case R.id.indicator_shuffle_box:
				if(getPlayOrder() == PlayOrder.SEQUENTIAL) {
					setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));					
				}
				break;
			case R.id.indicator_repeat_box:
				// Each tap steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				RepeatMode mode = getRepeatMode();
				switch(mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		
	    boolean result = true;
	    
	    // onCreateContextMenu uses the row position as item id, so this is the list position; -1
	    // goes to the default handling.
	    int position = item.getItemId();
	    if(position == -1) {
	    	result = super.onContextItemSelected(item);
	    }
	    else {
	    	
	    	// Turns the list position into a playlist index.
	    	position += playlistOffset;
	    	
		    Intent inte;

	    	switch (item.getGroupId()) {
	    	// Both play groups start the chosen track.
	    	case GROUP_PLAY:
	    		playTrack(position);
	    		break;
	    	case GROUP_PLAY_SELECTED:
	    		playTrack(position);
	    		break;
	    	case GROUP_PAUSE:
				if(audioService != null && playlist != null) {	
					// Pause and stop act only when the chosen row is the current track of the list
					// the service is playing; other rows do nothing.
					if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);					
						inte = new Intent(audioService.getPauseAction(), null, Audio71421.this, audioService.getClass());
						startService(inte);
					}						
				}
	    		break;
	    	case GROUP_STOP:
				if(audioService != null && playlist != null) {	
					if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);					
						inte = new Intent(audioService.getStopAction(), null, Audio71421.this, audioService.getClass());
						startService(inte);
					}
				}
	    		break;
	    	case GROUP_RESET:
				if(audioService != null && playlist != null) {
					boolean changed = false;
					// On the current track the service seeks to 0 and the cached progress for the
					// item's URI is reset; on any other track only the cached progress is reset,
					// which needs a bound cache service.
					if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);					
						audioService.seekTo(0);
						if(audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
						}
						changed = true;
					}
					else {
						if(audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
							changed = true;
						}						
					}
					// Rows redraw only if some progress was reset.
					if(changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
	    		break;
	    	case GROUP_DOWNLOAD:
	    		
	    		if(playlist != null) {									
					AudioItem audioItem = (AudioItem)playlist.getItem(position);
					if(audioItem != null) {
						// Only cacheable items that are not live streams are downloaded; others
						// are skipped without a message.
						if(audioItem.isCacheable()) {
							
							if(!audioItem.getSource().isLiveStream()) {
								
								// A bound cache service downloads directly; otherwise the cache
								// service is started with a DOWNLOAD intent. This group asks for
								// autoplay, true in both paths.
								if(audioCacheService != null) {
									audioCacheService.download(audioItem.getUrl(), false, true);
								}
								else {
									inte = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, 
											getApplicationContext(), AudioCacheService.class);
									inte.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
									inte.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
									startService(inte);
								}
								
							}
							
						}
					}				
				}
	    		
	    		break;
	    	case GROUP_DOWNLOAD_ONLY:

	    		if(playlist != null) {									
					AudioItem audioItem = (AudioItem)playlist.getItem(position);
					if(audioItem != null) {
						if(audioItem.isCacheable()) {
							
							if(!audioItem.getSource().isLiveStream()) {

								if(audioCacheService != null) {
									// The download-only group passes false where GROUP_DOWNLOAD
									// passes true, and AUTOPLAY false in the intent fallback.
									audioCacheService.download(audioItem.getUrl(), false, false);
								}
								else {
									inte = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, 
											getApplicationContext(), AudioCacheService.class);
									inte.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
									inte.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
									startService(inte);
								}
								
							}
							
						}
					}				
				}
	    		
	    		break;
	    	case GROUP_CANCEL_DOWNLOAD:
	    		// Cancelling has no intent fallback, so it needs a bound cache service.
	    		if(playlist != null && audioCacheService != null) {
					AudioItem audioItem = (AudioItem)playlist.getItem(position);
					if(audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUrl());
					}
	    		}
	    		break;
	    	case GROUP_DELETE:
	    		if(playlist != null) {
					AudioItem audioItem = (AudioItem)playlist.getItem(position);
					if(audioItem != null) {
						// Deletion goes through the bound service when present, else through a
						// DELETE intent to the cache service.
						if(audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUrl());							
						}
						else {
							inte = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", null, 
									getApplicationContext(), AudioCacheService.class);
							inte.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
							startService(inte);				
						}
					}
	    		}
				
	    		break;
	    	case GROUP_TRACK_INFO:
				if(playlist != null) {
					AudioItem audioItem = 
							(AudioItem)playlist.getItem(position);
					if(audioItem != null) {
						audioItem.getSource().isLiveStream();
						// pendingItem carries the item to onPrepareDialog, which starts the info
						// fetch when the progress dialog is shown.
						pendingItem = audioItem;
						showDialog(TRACK_INFO_PROGRESS_DIALOG);
					}				
				}
	    		break;
	    	case GROUP_RINGTONE:
		    	// The enable flags are checked again here, not only when the menu is built.
		    	if(ringtoneEnabled) {
		    		setRingtone(position, RingtoneManager.TYPE_RINGTONE);
		    	}
	    		break;
	    	case GROUP_NOTIFICATION:
		    	if(notificationEnabled) {
		    		setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
		    	}
	    		break;
	    	case GROUP_ALARM:
		    	if(alarmEnabled) {
		    		setRingtone(position, RingtoneManager.TYPE_ALARM);
		    	}
	    		break;
	    	case GROUP_SHARE_TRACK:
	    		
	    		if(shareEnabled) {
	    			
	    			Intent shareIntent = null;
	    			
					if(playlist != null) {
						AudioItem audioItem = (AudioItem)playlist.getItem(position);
						
						if(audioItem != null) {
							// The shared text is the listening-to string built from the item's
							// title, details and optional URL.
							String text = getNowPlayingText(audioItem);
							if(text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, actionBarStyle));
							}

							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							 
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);				
							
						}
						else {
							Toast.makeText(Audio71421.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();							
						}
					}
					else {
						Toast.makeText(Audio71421.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();						
					}
					
					// Nothing is started when a toast already reported the failure.
					if(shareIntent != null) {
						startActivity(shareIntent);
					}
					
	    		}
	    		
	    		break;
			default:
				result = super.onContextItemSelected(item);
				break;
	    	}
	    }
		
	     return result;
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	// Order matters: the layout and control stub must exist before the buttons are looked up,
    	// and the saved state must be read before the playlist branch below uses gettingTrackInfo.
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.audio_list);
    	
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if(stub != null) {
        	stub.setLayoutResource(R.layout.music_controls);
        	// The inflated controls keep the ids from their own layout. The
        	// findViewById lookups below depend on that.
        	stub.setInflatedId(View.NO_ID);
        	View mainView = stub.inflate();
        	// A failed inflation hides the stub.
        	if(mainView == null) {
				stub.setVisibility(View.GONE);
        	}
        	else {
            	TextView trackTitle = (TextView)mainView.findViewById(R.id.track_title);
            	if(trackTitle != null) {
            		try {
            			// parseColor throws IllegalArgumentException on a bad string; the title
            			// then keeps its layout color.
            			trackTitle.setTextColor(Color.parseColor("#bebebe"));
            		}
            		catch(IllegalArgumentException e) {
            			// ignore
            		}
            	}
        	}

        }

        // Play and pause are cached in fields for updatePlayPauseButtons; prev and next are only
        // wired to onClick.
        if(playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
	        playButton.setOnClickListener(this);
        }
        if(pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
	        pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if(prevButton != null) {
        	prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if(nextButton != null) {
	        nextButton.setOnClickListener(this);
        }
        
        View button = findViewById(R.id.indicator_shuffle_box);
		if(button != null) {
			button.setOnClickListener(this);
		}
		button = findViewById(R.id.indicator_repeat_box);
		if(button != null) {
			button.setOnClickListener(this);
		}

		// ActionBar:
		
    	if(actionBarStyle == -1) {
    		// The theme id is resolved only while still -1 and is then reused by onStart and the
    		// share text.
    		actionBarStyle = ActionBarHelper.getThemeId(this);
    	}

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.configure(actionBar, false, 
					homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
		}
        
    	ListView lv = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(lv);				
        
        View bgFrostingView =  findViewById(R.id.background_frosting);
        if(bgFrostingView != null) {
        	// ARGB 0x7F333333 is dark grey at alpha 0x7F, about half opacity.
        	bgFrostingView.setBackgroundColor(0x7F333333);
        }
        
        boolean gettingTrackInfo = false;
        if(savedInstanceState != null) {
        	// These keys match those written in onSaveInstanceState.
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
        	// A restored pendingItem means track info was being fetched.
        	if(pendingItem != null) {
        		gettingTrackInfo = true;
        	}
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	
        	statusText = savedInstanceState.getString("StatusText");
        	if(statusText != null) {
        		// The restored title goes straight to the view.
        		setTrackTitle(statusText);
        	}

        	startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
   			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        	
        }
        
        initialSelectionPending = false;
        
        // A load starts only when the manager is not already loading or expanding; otherwise its
        // result will reach the receiver.
        if(!Audio71421_PlaylistManager.isLoadingOrExpanding(this)) {
        		
        	playlistExpandable = Playlist.isExpandable(this, 
        			R.array.Audio71421_track_types, 
        			R.array.Audio71421_track_files);
        	if(playlistExpandable) {
        		
        		needRefreshAction = true;

         		// The maximum age is 0 while track info is showing or being fetched, else 24
         		// hours: 1000 × 60 × 60 × 24 = 86,400,000 ms.
         		loadPlaylist((showingTrackInfo || gettingTrackInfo) ? 0L : 1000L * 60L * 60L * 24L);
        		
        		/*
        		 * The result arrives in the playlist manager receiver, 
        		 * which expands the playlist if none was loaded.
        		 */
        	}
        	else {
        
    			// A list that cannot be expanded is built here from the resource arrays and shown
    			// at once, with no playlist manager involved.
    			playlist = new PlaylistBuilder(this)
        		.setId("Audio71421/playlist_496514_529499_71421")
        		.addTracks(this, 
        				R.array.Audio71421_track_files, 
        				R.array.Audio71421_track_titles, 
        				R.array.Audio71421_track_descriptions, 
        				R.array.Audio71421_track_types)
        		.setLoadMode(PlaylistLoadMode.AUTOMATIC) 
        		.setPlayOrder(getPlayOrder())
        		.setRepeatMode(getRepeatMode())
        		.setOwner(this.getClass().getName())
        		.build();
        			
        		updateList(lv);
        				
        	}
        
        }
        else {
        	// On a fresh start the flags are computed; after a restart they keep their saved
        	// values.
        	if(savedInstanceState == null) {
           		needRefreshAction = Playlist.isExpandable(this, 
            			R.array.Audio71421_track_types, 
            			R.array.Audio71421_track_files);
            	playlistExpandable = needRefreshAction;
        	}
        	// An expansion in progress shows the spinner, deferred until the menu exists if
        	// needed.
        	if(Audio71421_PlaylistManager.isExpanding(this)) {
    			showRefreshProgress();
        	}
        }

        // Volume keys adjust music volume while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC); 

        /*
         * Register with the tracker.
         */
        ActivityTracker.onCreate(this);
        
        UiHelper.init(this);
        
        /*
         * Remember the display rotation.
         */
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null) {
        	displayRotation = display.getRotation();
        }

    }

	/**
	 * Menu group ids dispatched in onContextItemSelected; each must be distinct.
	 * onCreateContextMenu adds only the track info, ringtone, notification, alarm and share
	 * groups, and download only or delete for a track that can be kept offline.
	 */
	private static final int GROUP_PLAY = 14;
	private static final int GROUP_PLAY_SELECTED = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_RESET = 18;
	private static final int GROUP_DOWNLOAD = 11;
	private static final int GROUP_DOWNLOAD_ONLY = 12;
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_DELETE = 19;
	private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_RINGTONE = 1;
	private static final int GROUP_NOTIFICATION = 2;
	private static final int GROUP_ALARM = 3;
	private static final int GROUP_SHARE_TRACK = 4;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The cast holds because only the ListView is registered for context menus in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// Row positions become playlist indices here, but each item id stays the raw row position,
		// and onContextItemSelected adds playlistOffset itself.
		int pos = info.position + playlistOffset;
		
		// An invalid index gets no items, so only what super added shows.
		if(playlist != null && playlist.isValidIndex(pos)) {
			
			AudioItem audioItem = (AudioItem)playlist.getItem(pos);

			if(audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				
				menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone item needs a phone-capable device; notification, alarm and share need
			// only their flags.
			if(ringtoneEnabled && isPhoneCapable()) {
				menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if(notificationEnabled) {
				menu.add(GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmEnabled) {
				menu.add(GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
				
			if(shareEnabled) {
				menu.add(GROUP_SHARE_TRACK, info.position, 0, R.string.audio_context_menu_share);
			}
			// For a downloadable track, one item offers delete if a local file exists and
			// download-only if not.
			if(audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
				boolean kept = isCached(audioItem.getUrl());
				menu.add(kept ? GROUP_DELETE : GROUP_DOWNLOAD_ONLY, info.position, 0,
						kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
			}
	        
		}

	}

	/**
	 * Created with the activity, so it posts onto the main thread; onPrepareDialog uses it to show
	 * results after the current dialog setup returns.
	 */
	private final Handler handler = new Handler();
	

    /**
     * Android calls this once per id for managed dialogs and onPrepareDialog before each showing,
     * so the content is filled there.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	
        Dialog dialog;
        
        switch (id) {
        case TRACK_INFO_PROGRESS_DIALOG:            
            // Indeterminate progress while track info is fetched; cancelling it goes to
            // SecondaryCancelListener.
            dialog = new ProgressDialog(this);
            ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
            ((ProgressDialog)dialog).setIndeterminate(true);
	        
            ((ProgressDialog)dialog).setOnCancelListener(new SecondaryCancelListener(this));

            break;
        case TRACK_INFO_DIALOG:
        	
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
			// views.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			
			AlertDialog.Builder builder = 
	            new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)                        
                .setPositiveButton(android.R.string.ok, 
                    new DialogClickListener6(this))
                .setOnCancelListener(
                		new DismissListener(this));
			
	        dialog = builder.create();
            break;
        case ABOUT_DIALOG:
            dialog = AboutDialogs.createAboutDialog(this);
        	break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share provider gets an intent built now, from the track known when the menu is
        // created.
        if(shareMenuEnabled) {
    		/*
            	 * Locate MenuItem with ShareActionProvider
            	 */
            MenuItem item = menu.findItem(R.id.share);

            /*
             * Fetch ShareActionProvider
             */
            if(item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if(provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
            }
    	}
    	else {
    		menu.removeItem(R.id.share);
    	}

		inflater.inflate(R.menu.default_options_menu, menu);

    	// A spinner request made before this point is applied now that the refresh item exists.
    	if(needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);            
            if(startProgressWhenReady) {
            	showRefreshProgress();
            }
        }
        else {
        	refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
        }

		return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onDestroy() {
		
		// Track info work is cancelled and references dropped after super.onDestroy.
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();

	
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		
		audioService = null;
		
		// The background image and background are released from the view before the reference is
		// dropped.
		if(backgroundView != null) {
			backgroundView.setImageDrawable(null);		
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
		
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {

		// Taps become playlist indices; a negative result is ignored.
		int pos = position + playlistOffset;
		
		if(pos >= 0) {
			playTrack(pos);			
		}
		super.onListItemClick(listView, v, position, id);
	}
	  
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = false;
		
		switch (item.getItemId()) {
		
		case R.id.refresh:
			// The scroll position is saved first so updateList can restore it when the expanded
			// list arrives.
			savePosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.stop:
			if(audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, 
						Audio71421.this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
			
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			setPlayOrder(PlayOrder.SHUFFLE, null);
			// Shuffle items stay unhandled, so ActionBarHelper and the default handling still see
			// them after the order is set.
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlayOrder(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;

		case R.id.repeat_mode_off:
			// Repeat items are handled only when a list exists; otherwise they fall through to
			// ActionBarHelper and the default handling.
			if(playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			// Always answers with the no-current-track message.
			Toast.makeText(Audio71421.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		}
		
		// Items not handled above go to ActionBarHelper first, then to the default handling.
		if(!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if(!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
			
    }

	
    @Override 
    protected void onPause() {
    	
    	ActivityTracker.onPause(this);
    	
    	super.onPause();

    	// The list position is saved on every pause, not only before a refresh.
    	savePosition();
    	
    	// Cleared here; onRetainNonConfigurationInstance sets it again later when the activity is
    	// being recreated.
    	retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);

		switch(id) {
		
		case TRACK_INFO_DIALOG:

			// Fields are filled only while showingTrackInfo is set; otherwise the dialog keeps
			// what it showed last.
			if(showingTrackInfo) {
				
				if(trackInfoView != null) {
					
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if(titleText != null) {
						// A missing title shows the no-title string, while the other fields hide
						// their heading, line and text instead.
						if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						}
						else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					
			        // Artist heading and line:
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if(artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if(artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if(artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if(artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if(artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					
			        // Album heading and line:
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if(albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if(albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if(albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if(albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if(albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}

			        // Year heading and line:
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if(trackInfoYear != null && trackInfoYear.length() > 0) {
						if(yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if(yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if(yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if(yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if(yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}

			        // Shoutcast heading and line:
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if(shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if(shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if(shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);							
						}
					}
					else {
						if(shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if(shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if(shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					
			        // Description heading and line:
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if(descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if(descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if(descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							
							// The scroll is posted rather than run inline, so it runs on the UI
							// thread after this setup, once the description text is in place.
							ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if(scroller != null) {
								scroller.post(new SecondaryScrollToPositionTask(Audio71421.this, scroller));
							}
							
						}
					}
					else {
						if(descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if(descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if(descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
					
				}
				
			}
		
			
			break;

		case TRACK_INFO_PROGRESS_DIALOG:
			
			// The fetch depends on the item: live streams use the remote metadata task, assets
			// read an asset descriptor, and everything else reads the file at its URL.
			AudioItem pendingAudioItem = pendingItem;
			
			if(pendingAudioItem != null) {

				if(pendingAudioItem.getSource().isLiveStream()) {

					pendingItem = pendingAudioItem;
					
					MetadataResultHandler resultHandler = 
							new MetadataResultHandler(this, pendingAudioItem);
					
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(resultHandler);
					trackInfoTask = task;
					// The task gets the stream URL, and MetadataResultHandler receives what it
					// finds.
					task.execute(pendingAudioItem.getUrl());
					
				}
				else { // not a live stream
					
					pendingItem = pendingAudioItem;

					TrackInfoResultHandler2 resultHandler = 
							new TrackInfoResultHandler2(this, pendingAudioItem);
					
					if(pendingAudioItem.isAsset()) {
						
						AssetTrackInfoTask task = new AssetTrackInfoTask(resultHandler);		    		
						trackInfoTask = task;
						try {
							
	    					String filename = pendingAudioItem.getUrl();
	    					String folder = (playlist != null) ? playlist.getFolder() : null;
			    			// Assets sit under the playlist folder when one is set: folder audio
			    			// and URL a.mp3 give audio/a.mp3.
			    			if(folder != null && !"".equals(folder)) {
			    				filename = folder + "/" + filename;
			    			} 
			    			
							// openFd throws IOException when the asset is missing or stored
							// compressed.
							AssetFileDescriptor asset = getAssets().openFd(filename);
		    				task.execute(asset);										

							
						} catch (IOException e) {
							// Asset probably doesn't exist locally
							e.printStackTrace();
							// On failure the task and pendingItem are cleared and the item is
							// posted to ShowTrackInfoTask instead of being read.
							trackInfoTask = null;
							pendingItem = null;
							if(handler != null) {
								// this will queue up the task to run on the main thread:
								handler.post(new ShowTrackInfoTask(this, pendingAudioItem));
							}
						}
						
		    		}
		    		else {
	
							FileTrackInfoTask task = new FileTrackInfoTask(resultHandler);		    		
							trackInfoTask = task;
		    				task.execute(pendingAudioItem.getUrl());	    			
		    			
		    		}						
					
				}
				
			}
			else {
				
				// No pending item, so an error task is posted in place of a fetch.
				if(handler != null) {
					// this will queue up the error on the main thread:
					handler.post(new TrackInfoErrorTask(this));
				}
				
			}
			
			break;

		}

	}

	/**
	 * Each time the menu opens, the radio items are checked to match the stored preferences, not
	 * the playlist.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
    	MenuItem item = menu.findItem(R.id.shuffle_mode);
    	if(item != null) {
    		SubMenu subMenu = item.getSubMenu();
    		if(subMenu != null) {
    			int id = R.id.shuffle_mode_off;
    			PlayOrder check = getPlayOrder();
				if(check == PlayOrder.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				}
				else {
					id = R.id.shuffle_mode_on;
				}
    			item = subMenu.findItem(id);
        		if(item != null) {
					item.setChecked(true); // radio group				
				}
    		}
    	}
		
		item = menu.findItem(R.id.repeat_mode);
    	if(item != null) {
    		SubMenu subMenu = item.getSubMenu();
    		if(subMenu != null) {
    			int id = R.id.repeat_mode_off;
    			RepeatMode check = getRepeatMode();
				switch(check) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					id = R.id.repeat_mode_off;
					break;
				}
    			item = subMenu.findItem(id);
        		if(item != null) {
					item.setChecked(true); // radio group				
				}
    		}
    	}
		
		return super.onPrepareOptionsMenu(menu);

	}

    @Override
    protected void onRestart() {
    	
    	super.onRestart();
    	
    	// Only expandable playlists reload on restart.
    	if(playlistExpandable) {
    		ActivityTracker.onRestart();
    		
    		PlaylistStatus status = Audio71421_PlaylistManager.readStatus(this);
    		// EXPANDED re-expands from resources, SAVED reloads with a 24-hour maximum age
    		// (86,400,000 ms), and any other status does nothing.
    		if(status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		}
    		else if(status == PlaylistStatus.SAVED) {
        		// 24 hours:
    			loadPlaylist(1000L * 60L * 60L * 24L);
    		}
    	}

    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
    	
    	super.onRestoreInstanceState(state);
    	
    	// Held until onResume, which applies it to the ListView.
    	listState = state.getParcelable("listState");
	}

	@Override
    protected void onResume() {
    	super.onResume();


    	if(listState != null){
    		getListView().onRestoreInstanceState(listState);
    		// Cleared after use so later resumes keep the user's scrolling.
    		listState = null;
    	}
    	
    	ActivityTracker.onResume(this);
    } 

    private boolean retainingInstance;

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Android calls this between onStop and onDestroy when recreating for a configuration
		// change, so the flag stays true until the next onPause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
    public void onSaveInstanceState(Bundle state) {
    	super.onSaveInstanceState(state);
    	
    	// The list state is captured here and also kept in listState.
    	listState = getListView().onSaveInstanceState();  
        state.putParcelable("listState", listState);  

        if(pendingItem != null) {
        	state.putParcelable("GettingTrackInfo", pendingItem);
        }
        
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is refreshed only while the dialog is showing; otherwise no
        // offset is written.
        if(showingTrackInfo) {
        	if(trackInfoView != null) {
	        	View scrollView = trackInfoView.findViewById(R.id.scrollview);
	        	if(scrollView != null) {
	        		trackInfoScrollY = scrollView.getScrollY();
	        		state.putInt("TrackInfoScrollY", trackInfoScrollY);
	        	}
        	}
        }
        
    	state.putString("TrackInfoTitle", trackInfoTitle);
    	state.putString("TrackInfoAlbum", trackInfoAlbum);
    	state.putString("TrackInfoArtist", trackInfoArtist);
    	state.putString("TrackInfoYear", trackInfoYear);
    	state.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	state.putString("TrackInfoDescription", trackInfoDescription);

    	state.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    	state.putBoolean("NeedRefreshAction", needRefreshAction);
    	state.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	
    	// These keys must match those read in onCreate.
    	state.putString("StatusText", statusText);
    	
    }

	/**
	 * Created and registered in onStart, unregistered and nulled in onStop, so each is live only
	 * between the two.
	 */
	private Audio71421$AudioServiceReceiver audioServiceReceiver;  
	private Audio71421$SetRingtoneReceiver ringtoneReceiver;   
	private Audio71421$PlaylistManagerReceiver playlistManagerReceiver;


	/*
	 * Runnables
	 */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkTask3(this));

	/**
	 * Posted by updateControls one second later while the service is playing.
	 */
	Runnable positionRunnable = new ProgressUpdater11(this);

	/**
	 * Read from the podcast preferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Feature flags, each set to true, that gate the ringtone, notification, alarm and share
	 * context items and the share action.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	private boolean shareMenuEnabled = true;
	
	
	/**
	 * Null after onDestroy; callers check it, directly or through isPlaybackActive, before use.
	 */
	AudioService audioService;
	/**
	 * Used directly when present; several context actions fall back to intents to the cache
	 * service when it is null.
	 */
	AudioCacheService audioCacheService;
	/**
	 * onStart binds the cache service while this is false; onStop unbinds only when it is true.
	 */
	boolean cacheServiceBound;

	@Override
    protected void onStart() {
    	super.onStart();
    	
    	ActivityTracker.onStart(this);
    	
       	ActionBarHelper.updateTheme(getSupportActionBar(), actionBarStyle);

		playerType = PodcastPreferences.getPlayerType(this);

		// The audio service is bound once per start: bindRequested blocks a second request until
		// onStop resets it.
		if(!serviceConnected) {
			if(!bindRequested) {
				bindRequested = true;
				// The bind intent carries the START action and player type 0.
				Intent playIntent = new Intent("com.lorsalin.freeonline12.audio.action.START", null, this, AudioService.class);
				playIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
				bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
			}
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when absent, and onStop unregisters and nulls it, so
		// registrations stay paired.
		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
        	filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
        	filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
        	filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio71421$AudioServiceReceiver(Audio71421.this);
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if(ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio71421$SetRingtoneReceiver(Audio71421.this);
			if(ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if(playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.Audio71421.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71421.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71421.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lorsalin.freeonline12.Audio71421.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lorsalin.freeonline12.Audio71421.PlaylistManager.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio71421$PlaylistManagerReceiver(Audio71421.this);
			if(playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
				
		// Controls are refreshed at once from whatever service is already bound.
		updateControls();
	}

    @Override
    protected void onStop() {
    	super.onStop();

    	// The playlist is saved on stop unless the manager is already saving or expanding it.
    	if(playlistExpandable) {
    		if(!Audio71421_PlaylistManager.isSavingOrExpanding(this)) {  
    			savePlaylist();
    		}    		
    	}

		if(cacheRefreshTask != null) {
    		cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// Unbinding resets both flags, so the next onStart binds again.
		if(serviceConnected) {
			unbindService(audioConnection); 
			serviceConnected = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

    	
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if(playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// View references are dropped so they are looked up afresh after the next start.
		trackTitleView = null;
		seekBar = null;
		
		// The spinner is hidden and any deferred request cleared.
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	final boolean isPlaybackActive() {
		// The activity's list must match the service's playlist; many UI paths check this before
		// touching the service.
		return (audioService != null && playlist != null && 
				playlist.matches(audioService.getPlaylist()));
	}

	private Intent createShareIntent() {
		
		Intent shareIntent = null;
				
		String text = "";
		
		// With a track in the service, the text is the listening-to form of its now-playing text,
		// skipped when that is empty or the no-track string, followed by the URL when the item
		// shows it.
		if(audioService != null && audioService.hasTrack()) {
			
			String nowPlaying = audioService.getNowPlayingText();
			if(nowPlaying != null && nowPlaying.length() > 0 &&
					!nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);				
			}

			AudioItem item = audioService.getCurrentItem();
			if(item != null) {
				if(item.isUriShown()) {
					if(text.length() > 0) {
						text += " ";
					}
					text += item.getUrl();
				}
			}
			
		}
		else if(playlist != null && playlist.getCurrentIndex() != -1) {
			text = getNowPlayingText(playlist.getCurrentItem());
		}

		// Empty text falls back to listening to the app name.
		if(text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, actionBarStyle));
		}
		
		shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		 
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);				
		
		
		return shareIntent;
	}

	private ServiceConnection audioConnection = new AudioServiceConnection15(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection28(this);

	final void updateControls() {

		// Start with seek bar:
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// The seek bar is enabled only while this list is playing; with no track its progress sits
		// at 0.
		if (seekBar != null) {
			if (audioService != null && isPlaybackActive()) {
				
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The maximum is the duration, so positions from the service and from
					// POSITION_CHANGED broadcasts map straight onto the bar.
					seekBar.setMax(audioService.getDuration());
					// Only when no title view is cached, such as after playTrack or onStop clears
					// it.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();
					// A position of -1 shows as 0 and 0:00; a duration of -1 shows 0:00 as the
					// total.
					if (pos != -1) {
						seekBar.setProgress(pos);
						setTimeCurrent(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int ps = audioService.getDuration();
					if (ps != -1) {
						setTimeTotal(TimeFormatter.format(ps));
					} else {
						setTimeTotal("0:00");
					}
					// keep the position updated while playing:
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionRunnable, 1000L);
					}

				} else {
					seekBar.setProgress(0);
				}
				// A fresh listener is attached on every call.
				seekBar
						.setOnSeekBarChangeListener(new SecondarySeekBarListener(this));
				
				// The buttons follow whether the service is playing.
				updatePlayPauseButtons(audioService.isPlaying());

			} else { // no active playback: disable the seekbar
				seekBar.setEnabled(false);
			}
		}

	}

	final void savePlaylist() {
		
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71421.PlaylistManager.action.SAVE", null, this, Audio71421_PlaylistManager.class);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71421_playlist.json");
		
		// The list is published through the static hand-off before startService, so the manager
		// has it when the SAVE intent runs.
		Audio71421_PlaylistManager.setLoadedPlaylist(playlist);
		
		startService(intent);
		
	}

	/**
	 * maxAge is in milliseconds and goes to the manager with the file name.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71421.PlaylistManager.action.LOAD", null, this, Audio71421_PlaylistManager.class);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71421_playlist.json");
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

		startService(intent);
	}

	void updateList(ListView listView) {
		
		if(listView != null) {
		
			// The adapter is created on the first call and afterwards only given the new list.
			if(getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, 
						R.layout.audio_list_row_audio71421));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter(); 
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if(settings != null) {
				// The scroll position saved by savePosition is restored, with 0 and 0 when nothing
				// was saved.
				int desiredTopVisibleListIndex = settings.getInt("listIndex", 0);
				int desiredListIndexOffsetTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(desiredTopVisibleListIndex, desiredListIndexOffsetTop);
			}

			if(initialSelectionPending && playlist != null && audioService != null) {
				boolean accepts = playlist.matches(audioService.getPlaylist());
				// Track 0 starts only when the service is stopped, or paused on a different list;
				// a playing service, or one paused on this list, is left alone. The flag clears
				// once checked.
				if(audioService.isStopped() ||
				(audioService.isPaused() && !accepts)) {
					playTrack(0);
				}				
				initialSelectionPending = false;
			}

		}

	}

	/**
	 * Hands the given playlist to the audio service, carrying over the 
	 * current track and playback state of the service's playlist.
	 */
	void syncServicePlaylist(Playlist newList) {
		if(audioService != null && newList != null) {
			Playlist oldList = audioService.getPlaylist();
			if(oldList != null) {
				Playlist.sync();
				// The old list is compared with the activity's current playlist; when their orders
				// differ, the new list is handed over only if the old one matches it, and the
				// current index is carried across.
				if(!oldList.hasSameOrder(playlist)) {
					if(!oldList.matches(newList)) {
						return;
					}
					int index = oldList.getCurrentIndex();
					// If the old index no longer points at the service's current item, the new
					// list is searched for that item and then for its URL. Example: with old index
					// -1 and the service's item at index 5 in the new list, 5 becomes the current
					// index.
					if(index == -1 || !AudioItem.isSame(oldList.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if(current != null) {
							index = newList.indexOf(current);
							if(index == -1) {
								index = newList.indexOfUri(current.getUrl());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's current index as it
					// was.
					if(newList.isValidIndex(index)) {
						newList.setCurrentIndex(index);
					}
				}
				// The playback state is copied whenever the service had a list.
				newList.setState(audioService.getState());
			}
			// The list is handed over also when the service had none.
			audioService.setPlaylist(newList);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Whether the cache service holds a local file for the given url.
	 */
	boolean isCached(String url) {
		// A null or empty URL, or no bound cache service, counts as not cached.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getPath(url)).exists();
	}

	/**
	 * Without a refresh item the request is remembered for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clears any deferred request so a later menu creation does not start the spinner.
		startProgressWhenReady = false;
	}

	boolean programmingRestart = false;
	
    @Override
    protected void onUserLeaveHint() {
    }

	/**
	 * Builds the share text: the title with any artist, album and year in parentheses, separated
	 * by commas, plus the URL when the item shows it; with no title, the URL alone. Example: title
	 * T, artist A, year Y and no album give T (A, Y). The result is always wrapped in the
	 * listening-to string.
	 */
	private String getNowPlayingText(AudioItem item) {
		
		String nowPlayingText = "";
		
		if(item != null) {
			
			String title = item.getTitle();
			
			if(title != null && title.length() > 0) {
				
				nowPlayingText = title;
				
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean showArtist = (artist != null && artist.length() > 0);
				boolean showAlbum = (album != null && album.length() > 0);
				boolean showYear = (year != null && year.length() > 0);
				
				if(showArtist || showAlbum || showYear) {
					
					String details = nowPlayingText + " (";
					if(showArtist) {
						details += artist; 
						if(showAlbum) {
							details += ", " + album;
						}
						if(showYear) {
							details += ", " + year;
						}
					}
					else if(showAlbum){
						details += album;
						if(showYear) {
							details += ", " + year;
						}						
					}
					else if(showYear){
						details += year;
					}
					details += ")";
					nowPlayingText = details;					
				}
				if(item.isUriShown()) {
					if(nowPlayingText.length() > 0) {
						nowPlayingText += " ";							
					}
					nowPlayingText += item.getUrl();
				}
			}
			else {
				String url = item.getUrl();
				if(url != null && url.length() > 0) {
					nowPlayingText = item.getUrl();
				}
			}
		}					
		
		return getString(R.string.listening_to, nowPlayingText);
	}

}
