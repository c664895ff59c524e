/*
 * Runs a playlist screen: a list of audio tracks plus play, pause, previous, next, seek, shuffle
 * and repeat controls that drive a bound AudioService, with list actions for ringtones, sharing,
 * caching and track info. The playlist comes from Audio71451_PlaylistManager: onCreate either asks
 * it to load a saved playlist or builds one from resource arrays, and results come back as
 * broadcasts that replace the playlist field and push it to the service. onStart binds the audio
 * and cache services and registers three receivers; onStop saves, unbinds and unregisters them, so
 * every service call is guarded by a null or bound check. The fields playlist, audioService and
 * audioCacheService are shared by the receivers, click handlers and dialog code, and
 * isPlayingPlaylist decides whether service broadcasts and controls apply to this screen at all.
 * Shuffle and repeat choices are stored in shared preferences and reapplied to each new playlist.
 */
package com.lorsalin.freeonline12;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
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

/**
 * Acts as its own click listener; onCreate attaches it to the play, pause, previous, next,
 * shuffle-box and repeat-box views, and onClick tells them apart by view id.
 */
public class Audio71451 extends SherlockListActivity
	implements View.OnClickListener
{
	private static boolean debugEnabled = true;
	/**
	 * Static, so every instance uses the same helper; onCreate asks it whether the action bar's
	 * home button should act as up.
	 */
	private static HomeAsUpHelper themeHelper =
		new HomeAsUpHelper();
        
	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper.getThemeId, and it is
	 * later passed when building share text and when onStart reapplies the theme.
	 */
	int themeIndex = -1;
	/**
	 * Overwritten from PodcastPreferences on every onStart, so the initial value only holds until
	 * the first start.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	private Toast statusToast = null;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Set when a bind to the audio service has been requested but serviceBound is not yet true, so
	 * onStart and playTrack do not issue a second bind; onStop clears it together with
	 * serviceBound.
	 */
	private boolean bindPending = false;
	/**
	 * These flags gate the context menu entries and the share action; onCreateContextMenu and
	 * onContextItemSelected both check them, so clearing one removes the entry and also ignores
	 * its group if it arrives.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;
	private final Handler uiHandler = new Handler();
	/**
	 * Filled from the default display's rotation at the end of onCreate; stays -1 if no display is
	 * returned.
	 */
	private int rotation = -1;
	/**
	 * Holds the list view's scroll state between onSaveInstanceState or onRestoreInstanceState and
	 * the next onResume, which applies it once and clears it.
	 */
	private Parcelable listState;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item; showRefreshProgress cannot show
	 * anything before then, so it sets refreshProgressPending instead and the menu code applies it
	 * later.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshProgressPending;
	/**
	 * Decides whether the refresh item stays in the options menu; it is true only when the
	 * playlist can be expanded from resources.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Added to list row positions to turn them into playlist indices in the click and context menu
	 * handlers.
	 */
	private int listOffset;
	/**
	 * The playlist shown in the list; the playlist manager receiver replaces it on load or
	 * expansion, and isPlayingPlaylist compares it with the service's playlist.
	 */
	Playlist playlist;
	PlaylistLoader playlistLoader;
	private TextView trackTitleView;
	private ImageView albumArtView;
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageButton pauseButton;
	private ImageButton playButton;
	SeekBar seekBar;
	/**
	 * Null until the service connection supplies it and again after onDestroy; every use is
	 * guarded by a null check.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	boolean cacheBound;
	AudioCacheService audioCacheService;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Both connections receive this activity; bindService in onStart and playTrack uses the first,
	 * and onStop unbinds whichever is marked bound.
	 */
	private ServiceConnection serviceConnection = new PlayerServiceConnection3(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection11(this);
	
	/**
	 * Builds share text as the title followed by whichever of artist, album and year are non-empty
	 * in brackets, comma separated; for example title "Song", no artist, album "Live", year "1999"
	 * gives "Song (Live, 1999)". Without a title the URL is used alone, and the result is always
	 * wrapped in the listening_to string.
	 */
	private String describeTrack(AudioItem item) {
		String trackDescription = "";
		if (item != null) {
			String title = item.getTitle();
			// A missing or empty title skips the bracketed details entirely and falls back to the
			// URL; if that is empty too, the description stays empty.
			if (title == null || title.length() <= 0) {
				String filename = item.getUrl();
				if (filename != null && filename.length() > 0) {
					trackDescription = item.getUrl();
				}
			}
			else {
				trackDescription = title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear) {
					trackDescription = trackDescription + " (";
					if (haveArtist) {
						trackDescription = trackDescription + artist;
						if (haveAlbum) {
							trackDescription = trackDescription + ", " + album;
						}
						if (haveYear) {
							trackDescription = trackDescription + ", " + year;
						}
					}
					else if (haveAlbum) {
						trackDescription = trackDescription + album;
						if (haveYear) {
							trackDescription = trackDescription + ", " + year;
						}
					}
					else if (haveYear) {
						trackDescription = trackDescription + year;
					}
					trackDescription = trackDescription + ")";
				}
				// Items flagged to show their URI get it appended after a space, or on its own
				// when nothing else was built.
				if (item.isUriShown()) {
					String desc = "";
					if (trackDescription.length() > 0) {
						desc = trackDescription + " ";
					}
					trackDescription = desc + item.getUrl();
				}
			}
		}
		return getString(R.string.listening_to, trackDescription);
	}
	
	/**
	 * Registered in onStart for the two SetRingtoneService actions and unregistered in onStop.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio71451 activity;
		public SetRingtoneReceiver(Audio71451 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionReceived = intent.getAction();
			if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(actionReceived)) {
			}
			else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(actionReceived)) {
			}
		}
	};
	
	/**
	 * Checks run in a fixed order, each with its own toast: external storage must be mounted, a
	 * playlist must exist, the index must be valid and give an item, the item must not be a live
	 * stream, and a ringtone (as opposed to a notification or alarm sound) needs telephony. Only
	 * when all pass is SetRingtoneService started with the item, the playlist folder and the
	 * RingtoneManager type.
	 */
	private void setRingtone(int itemPos, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				// An out-of-range index leaves item null, which falls through to the
				// could-not-get-item toast below.
				if (playlist.isValidIndex(itemPos)) {
					item = playlist.getItem(itemPos);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast toast = Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG);
						toast.show();
					}
					else if (hasTelephony() == false && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// Devices without phone support cannot take a ringtone.
						Toast toast = Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG);
						toast.show();
					}
					else {
						Intent setIntent = new Intent(this, SetRingtoneService.class);
						setIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", item);
						setIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setIntent);
					}
				}
				else {
					Toast toast = Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG);
					toast.show();
				}
			}
			else {
				Toast toast = Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
		else {
			Toast toast = Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * Asks the playlist manager service to read the saved playlist file, accepting it only if it
	 * is no older than maxAgeMillis; the answer arrives as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast handled by PlaylistManagerReceiver, and the latter triggers
	 * expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent(
				"com.lorsalin.freeonline12.Audio71451.PlaylistManager.action.LOAD",
				null,
				this,
				Audio71451_PlaylistManager.class);
		loadIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71451_playlist.json");
		loadIntent.putExtra(
				"com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(loadIntent);
	}
	
	/**
	 * Creates the PlaylistAdapter the first time and only swaps its playlist afterwards, so the
	 * list keeps one adapter for the activity's life.
	 */
	private void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(
						this, playlist, R.layout.audio_list_row_audio71451);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter plAdapter = (PlaylistAdapter)getListAdapter();
				if (plAdapter != null) {
					plAdapter.setPlaylist(playlist);
				}
			}
			
			// Restores the scroll position savePlaybackState stored, using the same listIndex and
			// listTop keys in the activity-private preferences; on a first run both default to 0,
			// the top of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// After a pending refresh, let the service decide whether to start
			// playing the first track.
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean bound = playlist.matches(audioService.getPlaylist());
				// Starts the first track when the service asks for auto play, or when it is active
				// but playing a playlist that does not match this one.
				if (audioService.shouldAutoPlay() || (audioService.isActive() && bound == false)) {
					playTrack(0);
				}
				// Cleared after one check so later adapter updates do not restart playback.
				needsPlaylistSync = false;
			}
		}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the off icon, so an unexpected value still leaves a valid
	 * image.
	 */
	void updateShuffleIndicator(PlayOrder shuffleMode) {
		ImageView shuffleIndicator =
			(ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (shuffleMode) {
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the mode to this screen's playlist and to the service's playlist, then stores it
	 * under PLAYLIST_MODE where getShuffleMode reads it back; toastText may be null or empty, in
	 * which case nothing is shown.
	 */
	private void setShuffleMode(PlayOrder mode, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist currentlyPlaying = null;
		if (audioService != null) {
			currentlyPlaying = audioService.getPlaylist();
		}
		if (currentlyPlaying != null) {
			currentlyPlaying.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// The service's playlist is reshuffled only when its order differs from this
				// playlist's, so when the two already share an order they keep it after shuffling
				// is turned on.
				if (playlist == null || !currentlyPlaying.hasSameOrder(playlist)) {
					currentlyPlaying.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so a getShuffleMode call right after this sees the
				// new value.
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * Unknown values fall back to the repeat-off icon, matching the OFF case.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator =
			(ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Unlike shuffle, repeat is set on the service itself rather than on the service's playlist,
	 * then stored under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * Reuses one Toast so quick repeated toggles replace the shown text instead of queuing a
	 * separate toast for each press.
	 */
	private void showToast(String statusText) {
		if (statusText != null && statusText.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(statusText);
				statusToast.show();
			}
		}
	}
	
	private void updatePlayPauseButtons(boolean showPause) {
		// The pause button is shown only if playback is requested and the service is playing this
		// screen's playlist; exactly one of play and pause is visible afterwards.
		showPause = (showPause && isPlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Returns true only when the cache service is bound, the location is non-empty and a file
	 * exists at the path the cache service maps it to; with the service unbound the answer is
	 * false.
	 */
	private boolean isCached(String location) {
		return audioCacheService != null
			&& location != null
			&& location.length() > 0
			&& new File(audioCacheService.getPath(location)).exists();
	}
	
	/**
	 * Requires the list adapter to be set, since the item is read through getListAdapter. Marks
	 * the track current, hands the whole playlist to the service and sends its play action with
	 * the index; if audioService is null only the index change takes effect.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				// Auto resume is turned off because this is an explicit user choice of track.
				audioService.setAutoResume(false);
				Intent intent = new Intent(
						audioService.getPlayAction(),
						null,
						this,
						audioService.getClass());
				intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", trackIndex);
				
				startService(intent);
				
				// Clearing the cached view makes updateSeekBar fetch the new now-playing text,
				// because it only sets the title when trackTitleView is null.
				trackTitleView = null;
				
				// Bind to the service if needed so the seek bar follows playback.
				if (!serviceBound)
				{
					bindPending = true;
					bindService(
							intent, serviceConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateSeekBar();
				}
			}
		}
	}
	
	// Brings the service's playlist in line with a freshly loaded or expanded one.
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Callers assign the new playlist to the playlist field before calling, so the isSame test
		// below compares the service's playlist with newPlaylist itself.
		if (audioService != null && newPlaylist != null) {
			Playlist currentlyPlaying = audioService.getPlaylist();
			if (currentlyPlaying != null) {
				Playlist.sync();
				if (!currentlyPlaying.isSame(playlist)) {
					// A service playlist that does not match the new one is left alone: the method
					// returns before handing anything over, so the service keeps playing its own
					// list.
					if (!currentlyPlaying.matches(newPlaylist)) {
						return;
					}
					int newTrackIndex = currentlyPlaying.getCurrentIndex();
					// The service's stored index is trusted only if it still points at the item
					// the service is playing; otherwise the item is searched in the new playlist,
					// first as an item and then by URL. For example, if the playing track was at
					// index 5 and now sits at 7, indexOf yields 7.
					if (newTrackIndex == -1
						|| !AudioItem.isSame(
								currentlyPlaying.getItem(newTrackIndex),
								audioService.getCurrentItem())) {
						// The track index may be out of date, so look the item up.
						AudioItem oldItem = audioService.getCurrentItem();
						if (oldItem != null) {
							newTrackIndex = newPlaylist.indexOf(oldItem);
							if (newTrackIndex == -1) {
								newTrackIndex = newPlaylist.indexOfUri(oldItem.getUrl());
							}
						}
						else {
							newTrackIndex = -1;
						}
					}
					// Only a valid index is applied, so a track that vanished from the new
					// playlist leaves its current index unchanged.
					if (newPlaylist.isValidIndex(newTrackIndex)) {
						newPlaylist.setCurrentIndex(newTrackIndex);
					}
				}
				// Copying the service's state lets the new playlist show the same playing or
				// paused status as the old one.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	
	/**
	 * Every broadcast is ignored unless the service is playing this screen's playlist, so another
	 * playlist's events do not touch these controls.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Audio71451 activity;

		public AudioServiceReceiver(Audio71451 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionReceived = intent.getAction();
			
			if (isPlayingPlaylist()) {
				if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(actionReceived)) {
					String state =
						intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
					intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
					
					// valueOf needs the extra to hold the exact name of a PlaybackState constant;
					// any other string makes it throw.
					switch (PlaybackState.valueOf(state)) {
					case Preparing:
						if (audioService != null)
						{
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						// Stopping the ticker and forcing the current time visible leaves the time
						// shown whatever the ticker last did with it; only the Paused state starts
						// the ticker.
						if (progressTicker != null && currentTimeView != null) {
							progressTicker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;
					case Stopped:
						// The seek bar may have been cleared by onStop, so it is looked up again
						// before resetting.
						if (seekBar == null) {
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						updatePlayPauseButtons(false);
						if (progressTicker != null && currentTimeView != null) {
							progressTicker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is cleared after a stop unless it already shows the no-track
						// text.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Playing:
						updateSeekBar();
						updatePlayPauseButtons(true);
						if (progressTicker != null && currentTimeView != null) {
							progressTicker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						updatePlayPauseButtons(false);
						if (progressTicker != null) {
							progressTicker.start();
						}
						break;
					default:
						break;
					}
					// Rows are redrawn after any state change so the list reflects the new
					// playback state.
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(actionReceived)) {
					if (seekBar != null) {
						// The position uses the same units as the seek bar's maximum, which
						// updateSeekBar sets from the service's duration, and is formatted the
						// same way for the time label.
						int seekPosition =
							intent.getIntExtra(
									"com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					}
				} else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(actionReceived)) {
					String text =
						intent.getStringExtra(
								"com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
					// Empty text becomes the no-track string; non-empty text is blanked when the
					// service is stopped and the title is not already the no-track string, so a
					// stopped player does not show a stale title.
					if (text != null && text.length() != 0)
					{
						if (audioService != null
							&& audioService.getState() == PlaybackState.Stopped
							&& statusText != null
							&& !statusText.equals(getString(R.string.no_track))) {
							text = "";
						}
					}
					else {
						text = getString(R.string.no_track);
					}
					setTrackTitle(text);
				} else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(actionReceived)) {
				} else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(actionReceived)) {
					String message =
						intent.getStringExtra(
								"com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
					if (message != null) {
						setTrackTitle(message);
					}
				}
			}
		}
	};
	
	/**
	 * Both time setters find their view lazily and keep it; if the layout has no such view the
	 * text is silently not shown.
	 */
	private void setTotalTime(String timeText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}
	
	void setCurrentTime(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to their display names and throws
	 * IllegalArgumentException for any other value; the callers here only pass those three
	 * constants.
	 */
	private String getRingtoneTypeName(int type) {
		String itemDescription;
		switch (type) {
			case RingtoneManager.TYPE_ALARM:
				itemDescription = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				itemDescription = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				itemDescription = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return itemDescription;
	}
	
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio71451 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	
	/**
	 * The track-info fields are the state of dialogs 2 and 3; onSaveInstanceState stores them and
	 * onCreate reads them back so a rotation keeps the dialog content.
	 */
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Mirrors the last text given to setTrackTitle, even when the view is missing, so it survives
	 * saving and can be compared with the no-track string.
	 */
	String statusText;
	private AsyncTask cacheRefreshTask;
	
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio71451 activity;
		
		public PlaylistManagerReceiver(Audio71451 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionReceived = intent.getAction();
			
			if ("com.lorsalin.freeonline12.Audio71451.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(actionReceived)) {
				// Computed before the playlist field is replaced, so it tests whether the service
				// had no playlist or was playing the old one; only then is the new playlist pushed
				// to the service below.
				boolean bound = (audioService != null
					&& (audioService.getPlaylist() == null
							|| audioService.getPlaylist().matches(playlist)));
				// The stored repeat and shuffle modes are read first and then forced onto the
				// loaded playlist, so the user's last choice wins over what was saved with the
				// file.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder shuffleMode = activity.getShuffleMode();
				Playlist loadedPlaylist = Audio71451_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlayOrder(shuffleMode);
					syncServicePlaylist(playlist);
					updateListAdapter(getListView());
					updateShuffleIndicator(activity.getShuffleMode());
					updateRepeatIndicator(activity.getRepeatMode());
					
					// The loaded playlist is saved straight back through the manager after being
					// adjusted.
					savePlaylist();
					
					if (bound) {
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
					}
					
					updateSeekBar();
					
					// A paused track restarts the ticker, matching what the Paused broadcast does.
					if (audioService != null && isPlayingPlaylist()
						&& audioService.getState() == PlaybackState.Paused) {
						if (progressTicker != null) {
							progressTicker.start();
						}
					}
				}
			}
			else if ("com.lorsalin.freeonline12.Audio71451.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(actionReceived)) {
				// A failed load falls back to rebuilding the playlist from resources, which in
				// turn shows the refresh progress.
				expandPlaylist();
			}
			else if ("com.lorsalin.freeonline12.Audio71451.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(actionReceived)) {
				boolean bound = (audioService != null
					&& (audioService.getPlaylist() == null
							|| audioService.getPlaylist().matches(playlist)));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder shuffleMode = activity.getShuffleMode();
				Playlist expandedPlaylist = Audio71451_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					playlist = expandedPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlayOrder(shuffleMode);
					syncServicePlaylist(playlist);
					updateListAdapter(getListView());
					updateShuffleIndicator(activity.getShuffleMode());
					updateRepeatIndicator(activity.getRepeatMode());
					
					if (bound) {
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
					}
				}
				
				// Progress is hidden even if no expanded playlist was available, so the spinner
				// does not remain after a finished expansion.
				hideRefreshProgress();
			}
			else if ("com.lorsalin.freeonline12.Audio71451.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(actionReceived)) {
			}
			else if ("com.lorsalin.freeonline12.Audio71451.PlaylistManager.broadcast.ERROR".equals(actionReceived)) {
				String statusString = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf needs the status extra to name a PlaylistStatus constant; only
					// ERROR_EXPANDING hides the refresh progress, other errors leave it as is.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
					case ERROR_EXPANDING:
						hideRefreshProgress();
						break;
					default:
						break;
					}
				}
				
			}
		}
	};
	
	/**
	 * True only when the service is bound, a playlist exists and it matches the service's
	 * playlist; most control and broadcast handling depends on this test.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null
			&& playlist != null
			&& playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * progressTicker runs BlinkRunnable4 while playback is paused; seekTicker is posted by
	 * updateSeekBar one second ahead while playing.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable4(this));
	Runnable seekTicker = new ProgressUpdateRunnable4(this);
	
	final void updateSeekBar() {
		// Looked up on every call because onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			// With no service or another playlist playing, the seek bar is disabled and left as it
			// is.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					// The title is set only when the cached view is null, which playTrack and
					// onStop arrange, so a normal refresh does not overwrite newer text.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					// A position of -1 from the service resets the bar and label to 0:00; a -1
					// duration likewise shows 0:00 as the total time.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					// Progress polling is scheduled only while playing; a paused or stopped track
					// keeps the last position until another update.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekTicker, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new SeekBarListener22 is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener22(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Builds an empty playlist carrying the id, current modes and this class as owner, publishes
	 * it through the manager's static current playlist, and starts the EXPAND action with the
	 * resource arrays for files, titles, descriptions and types. The manager saves the result
	 * afterwards and replies with PLAYLIST_EXPANDED or ERROR.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.lorsalin.freeonline12.Audio71451.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio71451_PlaylistManager.class);
		Playlist tempPlaylist =
			new PlaylistBuilder(this).setId("Audio71451/playlist_496514_529499_71451")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
			.build();
		// If the builder returns null, no expansion starts and the existing playlist is shown as
		// it is.
		if (tempPlaylist != null) {
			Audio71451_PlaylistManager.setCurrentPlaylist(tempPlaylist);
			expandIntent.putExtra(
					"com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
					com.lorsalin.freeonline12.R.array.Audio71451_track_files);
			expandIntent.putExtra(
					"com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
					com.lorsalin.freeonline12.R.array.Audio71451_track_titles);
			expandIntent.putExtra(
					"com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					com.lorsalin.freeonline12.R.array.Audio71451_track_descriptions);
			expandIntent.putExtra(
					"com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					com.lorsalin.freeonline12.R.array.Audio71451_track_types);
			expandIntent.putExtra(
					"com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71451_playlist.json");
			expandIntent.putExtra(
					"com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			
			showRefreshProgress();
		}
		else {
			Toast toast = Toast.makeText(this,
					com.lorsalin.freeonline12.R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG);
			toast.show();
			
			// Show the playlist without refreshing it.
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * The stored value wins and defaults to OFF when absent; valueOf throws if the stored text is
	 * not a RepeatMode name. The playlist and service fallbacks are used only when the preferences
	 * object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode rmode = null;
		SharedPreferences prefs =
			getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String repeatModeText = prefs.getString("REPEAT_MODE",
				RepeatMode.OFF.name());
			rmode = RepeatMode.valueOf(repeatModeText);
		}
		if (rmode == null) {
			if (playlist != null) {
				rmode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				rmode = audioService.getRepeatMode();
			}
			else {
				rmode = RepeatMode.OFF;
			}
		}
		return rmode;
	}
	
	/**
	 * Same lookup order as getRepeatMode, with SEQUENTIAL as the default when no mode has been
	 * stored.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		SharedPreferences prefs =
			getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String modeText = prefs.getString("PLAYLIST_MODE",
				PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(modeText);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				mode = audioService.getPlayOrder();
			}
			else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Stores the first visible row and its pixel offset, for example row 12 with its top 30 pixels
	 * above the list gives listIndex 12 and listTop -30, which updateListAdapter feeds back to
	 * setSelectionFromTop. The player state and current index are stored only when a playlist
	 * exists.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
		// These are the activity-private preferences, separate from the shared file that holds the
		// shuffle and repeat modes.
		SharedPreferences prefs =
			getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * A missing TelephonyManager counts as having telephony; only a phone type of PHONE_TYPE_NONE
	 * returns false.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
	    return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Picks share text in order: the service's now-playing text, unless it is the no-track string,
	 * with the URL appended when the item shows it; otherwise the playlist's current item through
	 * describeTrack; otherwise the app name.
	 */
	private Intent createShareIntent() {
		// Use a default text if there is no track info to share
		// or if the service has not yet initialized.
		String trackDescription = "";
		
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
				&& nowPlaying.equals(getString(R.string.no_track)) == false) {
				trackDescription = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShown()) {
				String desc = "";
				if (trackDescription.length() > 0) {
					desc = trackDescription + " ";
				}
				trackDescription = desc + item.getUrl();
			}
		}
		else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				trackDescription = describeTrack(playlist.getCurrentItem());
			}
		}
		
		if (trackDescription.length() == 0) {
			trackDescription = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
		
		return shareIntent;
	}
	
	/**
	 * When the refresh item exists the spinner replaces its icon at once; otherwise the request is
	 * remembered and onCreateOptionsMenu shows it once the item is created.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
					R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else {
			refreshProgressPending = true;
		}
	}
	
	/**
	 * Restores the refresh icon and drops any pending request, so a later menu creation does not
	 * show a stale spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}
	
	/**
	 * The intent carries only the file name; the playlist itself goes through the manager's static
	 * current playlist, so it must be set before startService.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent(
				"com.lorsalin.freeonline12.Audio71451.PlaylistManager.action.SAVE",
				null,
				this,
				Audio71451_PlaylistManager.class);
		saveIntent.putExtra(
				"com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
				"Audio71451_playlist.json");
		Audio71451_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
	
	/**
	 * Set false in onCreate; when true, updateListAdapter checks once whether the service should
	 * start the first track.
	 */
	boolean needsPlaylistSync;
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before super, which may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			if (v.getId() == R.id.play) {
				// Play sends the playlist's current index, or 0 when there is no playlist, after
				// handing the playlist to the service.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (v.getId() == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (v.getId() == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (v.getId() == R.id.prev) {
				// Previous and next are delegated to the service only when it plays this playlist;
				// otherwise only the list's current item moves and rows are redrawn, without
				// starting playback.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast toast = Toast.makeText(this,
								com.lorsalin.freeonline12.R.string.error_no_playlist,
								Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
			else if (v.getId() == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast toast = Toast.makeText(this,
								com.lorsalin.freeonline12.R.string.error_no_playlist,
								Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
			else if (v.getId() == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two modes: SEQUENTIAL becomes SHUFFLE and any other
				// mode becomes SEQUENTIAL.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(
						PlayOrder.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(
							PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (v.getId() == R.id.indicator_repeat_box) {
				RepeatMode rmode = getRepeatMode();
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, each with
				// its own toast.
				switch (rmode) {
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
							RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(
							RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// The item id is the list row position set by onCreateContextMenu, and the group id picks
		// the action; -1 skips straight to super.
		int index = item.getItemId();
		if (index != -1)
		{
			// Adding listOffset turns the row position into a playlist index, matching how
			// onCreateContextMenu found the entry.
			index += listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem entry = playlist.getItem(index);
						if (entry != null) {
							String trackDescription = describeTrack(entry);
							if (trackDescription.length() == 0) {
								trackDescription = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
						}
						else {
							Toast toast = Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG);
							toast.show();
						}
					}
					else {
						Toast toast = Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG);
						toast.show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// Stores the item and opens the progress dialog; onPrepareDialog for id 3 reads
			// trackInfoItem to start the matching info task.
			case 6 :
				if (playlist != null) {
					AudioItem entry = playlist.getItem(index);
					if (entry != null) {
						entry.getSource().isLiveStream();
						trackInfoItem = entry;
						// Track info progress dialog
						showDialog(3);
					}
				}
				break;
			// Groups 11 and 12 download a cacheable non-stream item, with auto play on for 11 and
			// off for 12; a bound cache service is called directly, otherwise the request goes
			// through a DOWNLOAD intent.
			case 11:
				if (playlist != null) {
					AudioItem entry = playlist.getItem(index);
					if (entry != null && entry.isCacheable() == true && entry.getSource().isLiveStream() == false) {
						if (audioCacheService != null) {
							audioCacheService.download(entry.getUrl(), false, true);
						}
						else {
							Intent intent = new Intent(
									"com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", entry.getUrl());
							intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem entry = playlist.getItem(index);
					if (entry != null && entry.isCacheable() == true && entry.getSource().isLiveStream() == false) {
						if (audioCacheService != null) {
							audioCacheService.download(entry.getUrl(), false, false);
						}
						else {
							Intent intent = new Intent(
									"com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", entry.getUrl());
							intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem entry = playlist.getItem(index);
					if (entry != null) {
						audioCacheService.cancelDownload(entry.getUrl());
					}
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			// Pause and stop act only on the current track of the playlist the service is playing;
			// other rows are ignored.
			case 16:
				if (audioService != null
					&& playlist != null
					&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 17:
				if (audioService != null
					&& playlist != null
					&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			// Resets saved progress: for the current track of the playing list it also seeks to 0,
			// and otherwise it only clears the cache service's stored progress, which needs the
			// cache service bound. Rows are redrawn only when something changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean dirtied = false;
					boolean playingList = playlist.matches(audioService.getPlaylist());
					if (playingList && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						dirtied = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						dirtied = true;
					}
					if (dirtied) {
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached copy directly when the cache service is bound, otherwise through
			// a DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem entry = playlist.getItem(index);
					if (entry != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(entry.getUrl());
						}
						else {
							Intent intent = new Intent(
									"com.lorsalin.freeonline12.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", entry.getUrl());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			// Every listed group counts as handled even if its checks did nothing, while unknown
			// groups return super's answer at once.
			handled = true;
		}
		if (handled == false) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
        // The controls layout is inflated into the stub; if inflation returns no view the stub is
        // hidden.
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null) {
        	viewStub.setLayoutResource(R.layout.music_controls);
        	// With the inflated id set to View.NO_ID, the inflated root keeps the id from its own layout.
        	viewStub.setInflatedId(View.NO_ID);
        	View rootView = viewStub.inflate();
        	if (rootView == null) {
        		viewStub.setVisibility(View.GONE);
        	}
        	else {
        		TextView titleView = (TextView)rootView.findViewById(R.id.track_title);
        		if (titleView != null) {
        			try {
        				// parseColor throws IllegalArgumentException for bad input, which is
        				// caught so the title keeps its layout colour.
        				titleView.setTextColor(Color.parseColor("#bebebe"));
        			}
        			catch (IllegalArgumentException ex) {
        			}
        		}
        	}
        }
        
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
		ImageButton prevButton =
			(ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton =
			(ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}

		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		
	    // The theme index must be resolved before it is applied to the action bar.
	    ActionBar actionBar = getSupportActionBar();
	    if (actionBar != null) {
		    boolean hasSecondaryTheme = false;
		    ActionBarHelper.configure(actionBar, hasSecondaryTheme,
		    		themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
	    }
	    
	    ListView listView = getListView();
	    registerForContextMenu(listView);
	    
	    View frosting = findViewById(R.id.background_frosting);
	    if (frosting != null) {
		    int backgroundColor;
			// The alpha byte is 0x7f, 127 of 255, so the frosting colour is about half
			// transparent.
			backgroundColor = 0x7f333333;
	    	frosting.setBackgroundColor(backgroundColor);
	    }
	    
	    boolean startBlinkingPending = false;
	    
	    // Restores what onSaveInstanceState stored; a pending track-info item means a lookup was
	    // running, which changes the load age below.
	    if (savedInstanceState != null) {
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
	    	if (trackInfoItem != null) {
	    		startBlinkingPending = true;
	    	}
    		trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    		trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    		trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    		trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    		trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    		trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
    		trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    		statusText = savedInstanceState.getString("StatusText");
    		if (statusText != null) {
    			setTrackTitle(statusText);
    		}
    		refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	}
    	
    	// While the manager is busy loading or expanding, no new request is made; the pending
    	// broadcast will supply the playlist.
    	needsPlaylistSync = false;
    	if (Audio71451_PlaylistManager.isLoadingOrExpanding(this) == false) {
    		playlistExpandable =
    			Playlist.isExpandable(
    				this,
    				com.lorsalin.freeonline12.R.array.Audio71451_track_types,
    				com.lorsalin.freeonline12.R.array.Audio71451_track_files);
	    	if (playlistExpandable) {
	    		needRefreshAction = true;
	    		// Try to load the saved playlist; accept any age while track info is pending.
	    		loadPlaylist(
	    				(showingTrackInfo == false && startBlinkingPending == false)
	    				? 86400000L
	    				: 0L);
	    	}
	    	else {
				// A non-expandable playlist is built directly from the resource arrays with the
				// stored modes and shown at once, without any manager round trip.
				playlist =
					new PlaylistBuilder(this).setId("Audio71451/playlist_496514_529499_71451")
					.addTracks(this,
						com.lorsalin.freeonline12.R.array.Audio71451_track_files,
						com.lorsalin.freeonline12.R.array.Audio71451_track_titles,
						com.lorsalin.freeonline12.R.array.Audio71451_track_descriptions,
						com.lorsalin.freeonline12.R.array.Audio71451_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
					.build();
				updateListAdapter(listView);
	    	}
    	}
    	else {
    		// After a configuration change the restored flags are kept; only a fresh start
    		// recomputes whether the playlist is expandable.
    		if (savedInstanceState == null) {
    	    	playlistExpandable =
    	    		Playlist.isExpandable(
    	    			this,
    	    			com.lorsalin.freeonline12.R.array.Audio71451_track_types,
    	    			com.lorsalin.freeonline12.R.array.Audio71451_track_files);
    	    	needRefreshAction = playlistExpandable;
    		}
    		if (Audio71451_PlaylistManager.isExpanding(this)) {
    			showRefreshProgress();
    		}
    	}
    	
		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	ActivityTracker.onCreate(this);
    	UiHelper.init(this);
    	
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo); // menu.add(...) is done below

		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo)menuInfo;

		// Row positions plus listOffset give the playlist index; the menu items keep the raw
		// position as their id, and onContextItemSelected adds the offset again.
		int index = info.position + listOffset;

		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem entry = playlist.getItem(index);
				// The track info entry is added only for a real item; otherwise the header falls
				// back to a generic title.
				if (entry != null) {
					menu.setHeaderTitle(entry.getTitle());
					menu.add(
							6,
							info.position,
							0,
							com.lorsalin.freeonline12.R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(com.lorsalin.freeonline12.R.string.audio_context_menu_title);
				}
				
				// The ringtone entry is offered only when hasTelephony() returns true.
				if (ringtoneEnabled && hasTelephony()) {
					menu.add(
							1,
							info.position,
							0,
							com.lorsalin.freeonline12.R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(
							2,
							info.position,
							0,
							com.lorsalin.freeonline12.R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(
							3,
							info.position,
							0,
							com.lorsalin.freeonline12.R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(
							4,
							info.position,
							0,
							com.lorsalin.freeonline12.R.string.audio_context_menu_share);
				}
				// Only cacheable non-stream items get a cache entry: delete (group 19) if a cached
				// file exists, download (group 12) if not.
				if (entry != null && entry.isCacheable() == true && entry.getSource().isLiveStream() == false) {
					boolean kept = isCached(entry.getUrl());
					menu.add(kept ? 19 : 12, info.position, 0,
							kept ? com.lorsalin.freeonline12.R.string.audio_context_menu_delete : com.lorsalin.freeonline12.R.string.audio_context_menu_download);
				}
			}
		}

		return;
	}

	/**
	 * Each dialog is created once per id and reused; onPrepareDialog fills in the content every
	 * time it is shown.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	switch (id) {
    	case 0:
    		// About dialog
    		dialog = AboutDialogs.createAboutDialog(this);
    		break;
    	case 3:
    		// Track info progress dialog
    		{
    			ProgressDialog progressDialog = new ProgressDialog(this);
    			dialog = progressDialog;
    			progressDialog.setMessage(
    					getString(com.lorsalin.freeonline12.R.string.getting_track_info));
    			progressDialog.setIndeterminate(true);
    			progressDialog.setOnCancelListener(
    				new CancelTaskListener22(this));
    		}
    		break;
    	case 2:
    		// Track info dialog
    		{
    			trackInfoView = LayoutInflater.from(this).inflate(
    					com.lorsalin.freeonline12.R.layout.audio_track_info, null);
    			
				AlertDialog.Builder builder =
					new AlertDialog.Builder(this);
				builder
					.setTitle(com.lorsalin.freeonline12.R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(
						android.R.string.ok,
						new ClickFlagResetListener2(this))
					.setOnCancelListener(
						new CancelFlagResetListener2(this));
				dialog = builder.create();
    		}
    		break;
    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}
    	return dialog;
    }
	
	/**
	 * The share provider's intent is built when the menu is created, so it reflects the track
	 * playing at that moment.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider =
					(ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is removed unless the playlist can be expanded; when kept, any spinner
		// requested before the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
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
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		// The running info task is cancelled and the service reference dropped so later callbacks
		// find nothing to update.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		
		// Let go of the album art drawables.
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		// Only non-negative indices are played; the click is still passed to super either way.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean handled = false;
		switch (id) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent sendIntent = createShareIntent();
			startActivity(sendIntent);
			handled = true;
			break;
		// The shuffle options leave handled false, so after applying the mode the item also goes
		// to ActionBarHelper and then super.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat options are applied only when a playlist exists; without one they fall
			// through to the generic handlers.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		// This entry always reports that there is no current track.
		case R.id.goto_current_track:
			Toast toast = Toast.makeText(this,
					R.string.no_current_track,
					Toast.LENGTH_LONG);
			toast.show();
			handled = true;
			break;
		}
		
		if (handled == false) {
			handled = ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saving the scroll position here lets updateListAdapter restore it the next time the list
		// is filled.
		savePlaybackState();
		retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		default:
			break;
		case 2:
			// Track info dialog
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText =
					(TextView)trackInfoView.findViewById(com.lorsalin.freeonline12.R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(com.lorsalin.freeonline12.R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(
						com.lorsalin.freeonline12.R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(
						com.lorsalin.freeonline12.R.id.artist_line);
				TextView artistText =
					(TextView)trackInfoView.findViewById(com.lorsalin.freeonline12.R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(
						com.lorsalin.freeonline12.R.id.album_heading);
				View albumLine = trackInfoView.findViewById(
						com.lorsalin.freeonline12.R.id.album_line);
				TextView albumText =
					(TextView)trackInfoView.findViewById(com.lorsalin.freeonline12.R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(
						com.lorsalin.freeonline12.R.id.year_heading);
				View yearLine = trackInfoView.findViewById(
						com.lorsalin.freeonline12.R.id.year_line);
				TextView yearText =
					(TextView)trackInfoView.findViewById(com.lorsalin.freeonline12.R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(
						com.lorsalin.freeonline12.R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(
						com.lorsalin.freeonline12.R.id.shoutcast_line);
				TextView shoutcastText =
					(TextView)trackInfoView.findViewById(com.lorsalin.freeonline12.R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(
						com.lorsalin.freeonline12.R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(
						com.lorsalin.freeonline12.R.id.description_line);
				TextView descriptionText =
					(TextView)trackInfoView.findViewById(com.lorsalin.freeonline12.R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						final ScrollView scrollview =
							(ScrollView)trackInfoView.findViewById(com.lorsalin.freeonline12.R.id.scrollview);
						if (scrollview != null) {
							// The scroll is posted so it runs after the dialog has laid out its
							// new text.
							scrollview.post(new ScrollToEndRunnable2(this, scrollview));
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 3:
			// Track info progress dialog
			{
				AudioItem item = trackInfoItem;
				if (item != null) {
					// Live streams query the stream URL with RemoteTrackInfoTask; files use
					// TrackMetadataCallback with an asset or file task. The task is kept in
					// trackInfoTask so onDestroy can cancel it.
					if (item.getSource().isLiveStream()) {
						trackInfoItem = item;
						final StreamInfoCallback2 callback =
							new StreamInfoCallback2(this, item);
						final RemoteTrackInfoTask task =
							new RemoteTrackInfoTask(callback);
						trackInfoTask = task;
						
						task.execute(item.getUrl());
					}
					else {
						trackInfoItem = item;
						final TrackMetadataCallback callback =
							new TrackMetadataCallback(this, item);
						if (item.isAsset()) {
							AssetTrackInfoTask task =
								new AssetTrackInfoTask(callback);
							trackInfoTask = task;
							try {
								// Asset paths are prefixed with the playlist folder when one is
								// set; for example folder "audio" and URL "a.mp3" open
								// "audio/a.mp3".
								String filename =
									item.getUrl();
								String basePath =
									(playlist != null) ? playlist.getFolder() : null;
								if (basePath != null && "".equals(basePath) == false) {
									filename = basePath + "/" + filename;
								}
								AssetFileDescriptor fd =
									getAssets().openFd(filename);
								task.execute(fd);
							} catch (IOException e) {
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;
								if (uiHandler != null) {
									uiHandler.post(new DelayedTrackInfoRunnable(this, item));
								}
							}
						}
						else {
							FileTrackInfoTask task =
									new FileTrackInfoTask(callback);
							trackInfoTask = task;
							task.execute(item.getUrl());
						}
					}
				}
				else if (uiHandler != null) {
					uiHandler.post(new TrackInfoFailureNotifier2(this));
				}
			}
			break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu submenu = menuItem.getSubMenu();
			if (submenu != null) {
				PlayOrder pmode = getShuffleMode();
				// Checks the submenu entry for the stored shuffle mode; any mode other than
				// SEQUENTIAL checks the on entry.
				int menuId = (pmode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				menuItem = submenu.findItem(menuId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem == null) {
			// Do nothing. We'll just not show these options.
		}
		else {
			SubMenu submenu = menuItem.getSubMenu();
			if (submenu != null) {
				RepeatMode rmode = getRepeatMode();
				int menuId;
				switch (rmode) {
				case OFF:
					menuId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuId = R.id.repeat_mode_all;
					break;
				default:
					menuId = R.id.repeat_mode_off;
					break;
				}
				menuItem = submenu.findItem(menuId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// On return to the screen the manager's last status decides the refresh: an expanded
		// playlist is expanded again, and a saved one is reloaded with the 24-hour age limit.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio71451_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(
						86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied once and cleared, so later resumes keep the user's
		// current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
    	ActivityTracker.onResume(this);
	}
	
	@Override
    public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
	
	/**
	 * Keys match the ones onCreate and onRestoreInstanceState read back; the dialog scroll offset
	 * is stored only while the track info dialog is open.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollview =
				trackInfoView.findViewById(com.lorsalin.freeonline12.R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
    	ActivityTracker.onStart(this);
    	
    	ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
    	
		streamType = PodcastPreferences.getPlayerType(this);
		
		// Binds with the START action only when neither bound nor a bind is in progress; the
		// connection object sets the bound state once the service connects.
		if (serviceBound == false && bindPending == false)
		{
			bindPending = true;
			Intent intent = new Intent("com.lorsalin.freeonline12.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered only when its field is null, and onStop
		// unregisters it and clears the field, so a start after a stop registers it exactly once
		// more.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.Audio71451.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71451.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71451.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lorsalin.freeonline12.Audio71451.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lorsalin.freeonline12.Audio71451.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Before the service connects this leaves the seek bar disabled, since isPlayingPlaylist
		// needs audioService.
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved only when the manager is neither saving nor expanding, so this
		// save does not overlap one already under way.
		if (playlistExpandable) {
			if (Audio71451_PlaylistManager.isSavingOrExpanding(this) == false) {
				savePlaylist();
			}
		}
		
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		
		// Unbinding resets bindPending too, letting the next onStart bind again.
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Clearing the cached views makes setTrackTitle and updateSeekBar look them up again after
		// the next start.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();

    	ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
}
