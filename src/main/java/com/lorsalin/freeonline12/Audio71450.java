/*
 * Shows one fixed audio play list and drives the shared audio and cache services from it. The list
 * is either built at once from the resource arrays or, when expandable, loaded or expanded by the
 * play list manager service, whose broadcasts reach Audio71450$PlaylistManagerReceiver and install
 * the result. onStart binds the audio and cache services and registers three receivers that feed
 * service events back into the controls. onStop saves the list, unbinds and unregisters them and
 * drops cached views so later lookups start fresh. Shuffle and repeat modes live in the shared
 * preferences and are re-read whenever a list is built or a mode control is drawn.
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

/**
 * The list activity for the Audio71450 collection of media items.
 */
public class Audio71450 extends SherlockListActivity implements View.OnClickListener {

	private static boolean initialized = true;

	/**
	 * Asked once in onCreate whether the action bar home button acts as Up for the "classic"
	 * style.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	/** The receiver for playlist manager broadcasts. */
	private Audio71450$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private MetadataLoadTask cacheRefreshTask;

	/** The view shown in the track info dialog. */
	private View trackInfoView;

	/** Bundle save data for the track info dialog. */
	int trackInfoScrollY;
	/**
	 * Each track info string is saved under its own key in onSaveInstanceState, read back in
	 * onCreate and shown by onPrepareDialog; a null or empty value hides that row of the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/** The item whose track info is being fetched. */
	AudioItem pendingItem;

	/** A task that retrieves track metadata in the background. */
	TrackInfoTask trackInfoTask;

	/** Whether the play list can be expanded. */
	private boolean playlistExpandable;

	/** Whether the list should start playing once it has been shown. */
	boolean needsListRefresh;

	/** Set while the activity is retained for a configuration change. */
	private boolean retainingConfig;

	/** Used to save the state of the list view. */
	private Parcelable listState;

	/** A reference to the Refresh Action Button. */
	private MenuItem refreshItem;

	/** Whether to show the refresh progress as soon as the Refresh action is available. */
	private boolean refreshInProgress;

	/** Whether the Refresh action is shown. */
	private boolean needRefreshAction;

	/** Whether the track info dialog is showing. */
	boolean showingTrackInfo;

	/** The offset added to list positions to get play list indices. */
	private int listOffset;

	/** The play list shown by this activity. */
	Playlist playlist;

	/**
	 * Cleared through clearPendingPlaylistTask.
	 */
	PlaylistLoader playlistLoader;

	/**
	 * Replaced by a fresh lookup in every updateSeekBar call and set to null in onStop; the
	 * receivers check it for null before use.
	 */
	SeekBar seekBar;
	/**
	 * Looked up on first use by setCurrentTime; stopProgressBlinking does nothing while it is
	 * still null.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The last text passed to setTrackTitle, kept even when the title view is missing; it is saved
	 * in the bundle and compared with the no-track string by the receivers.
	 */
	String statusText;
	/**
	 * Null until set and again after onDestroy; the methods here test it for null, directly or
	 * through isPlayingThisPlaylist, before calling into it.
	 */
	AudioService audioService;
	private Audio71450$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Keeps onStart from binding the cache service twice; onStop unbinds and clears it.
	 */
	boolean cacheServiceBound;
	/**
	 * When non-null, cache actions call it directly; otherwise they start AudioCacheService with
	 * an intent.
	 */
	AudioCacheService audioCacheService;
	private Audio71450$SetRingtoneReceiver ringtoneReceiver;

	/** Index of the theme used for the action bar and the share text. */
	int themeIndex = -1;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/** The toast to display when shuffle or repeat is set. */
	private Toast toast = null;

	/** Whether the audio service is bound. */
	boolean serviceBound = false;
	/**
	 * Set before bindService in onStart and playTrack so the service is not bound a second time
	 * while a bind is pending; onStop clears it together with serviceBound.
	 */
	private boolean serviceStarted = false;

	/** The available context menu actions. */
	private boolean ringtoneEnabled = true;
	/**
	 * The four context menu flags gate both adding an entry in onCreateContextMenu and acting on
	 * it in onContextItemSelected.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;

	/** Whether the Share action provider is shown in the action bar. */
	private boolean shareProviderEnabled = true;

	boolean blinkVisible = false;

	/**
	 * Created while the activity is constructed, so it posts to that thread's looper;
	 * onPrepareDialog uses it to report track info failures after the current call returns.
	 */
	private final Handler handler = new Handler();

	/** The display rotation when the activity was created. */
	private int rotation = -1;

	/**
	 * Passed to bindService in onStart and playTrack and to unbindService in onStop; unbinding
	 * needs the same instance that was bound.
	 */
	private ServiceConnection audioConnection = 
		new PlaybackServiceConnectionAlt(this);

	/**
	 * The same object is given to bindService in onStart and to unbindService in onStop.
	 */
	private ServiceConnection cacheConnection = 
			new CacheServiceConnectionAlt2(this);

	/**
	 * Started for the Paused state and stopped for the other states by the static blinking
	 * helpers.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnableAlt(this));

	/**
	 * Posted on the seek bar one second after updateSeekBar finds the service playing.
	 */
	Runnable progressUpdater = new ProgressUpdaterAlt2(this);

	/** Formats a time for the time labels. */
	static String formatTime(int time) {
		// The receivers use this for POSITION_CHANGED, so their label uses the same TimeFormatter
		// output as updateSeekBar.
		return TimeFormatter.format(time);
	}

	/**
	 * Builds the "listening to" text for an item.
	 * @param item The selected item.
	 */
	private String buildTrackLabel(AudioItem item) {
		// Example: title "Song", artist "A", no album and year "1999" give "Song (A, 1999)",
		// followed by a space and the URL when isUriShown. With an empty title the URL alone is
		// used whatever isUriShown says, and a null item gives an empty label. The result is
		// always wrapped in the listening_to string.
		String trackLabel;
		if (item != null) {
			trackLabel = item.getTitle();
			if (trackLabel != null && trackLabel.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Details are joined with commas in artist, album, year order, skipping missing
				// ones; the parentheses appear only when at least one of them exists.
				if (hasArtist || hasAlbum || hasYear) {
					String details = trackLabel + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					trackLabel = details + ")";
				}
				if (item.isUriShown()) {
					if (trackLabel.length() > 0) {
						trackLabel = trackLabel + " ";
					}
					trackLabel = trackLabel + item.getUrl();
				}
			} else {
				String uri = item.getUrl();
				if (uri != null && uri.length() > 0) {
					trackLabel = item.getUrl();
				} else {
					trackLabel = "";
				}
			}
		} else {
			trackLabel = "";
		}
		return getString(R.string.listening_to, trackLabel);
	}

	/**
	 * Set a play list item as ringtone, notification sound or alarm sound.
	 * @param location The index of a track in the current play list.
	 * @param type One of three types of ringtone, RingtoneManager.TYPE_RINGTONE, 
	 *     RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM. 
	 */
	private void setAsRingtone (int location, int type) {
		
		// The checks run in order: external storage mounted, a play list present, a valid index,
		// not a live stream, and phone service for the ringtone type. Only then is
		// SetRingtoneService started with the item, the list's folder and the type, and each
		// failed check ends with its own long toast.
		String ringtoneTypeName = null;
		
		// Check to make sure storage is available. If it isn't, we can't
		// do anything.
		if (Environment.MEDIA_MOUNTED.equals(Environment.
				getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range index leaves item null and reports the selected item as
				// unreadable.
				if (playlist.isValidIndex(location)) {
					item = playlist.getItem(location);
				}
			
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						// getRingtoneTypeName throws for any type other than the three
						// RingtoneManager constants, so only those may be passed in.
						ringtoneTypeName = this.getRingtoneTypeName(type);
						String msg = 
								getString(R.string.unable_to_set_live_stream, 
										ringtoneTypeName);
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						// A ringtone is of no use on a device without phone service.
						Toast.makeText(this, 
								R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();
					} else {
						Intent ringtoneIntent = 
								new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", 
								item);
						ringtoneIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", 
								playlist.getFolder());
						ringtoneIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", 
								type);
						startService(ringtoneIntent);
					}
				} else {
					String msg = getString(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();					
				}
			} else {
				String msg = getString(R.string.error_no_playlist);
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			}
		} else {
        	// Tell the user that external storage is not available for the operation.
        	ringtoneTypeName = this.getRingtoneTypeName(type);
        	String string = 
        			this.getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName);
        	Toast.makeText(this, string, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts IntentService to load the play list in the background.
	 */
	private void loadPlaylist(long imageTimeAge) {
		// Asks the manager service to read the saved list file. The max age is passed through
		// unchanged: 86400000 ms, one day, from onCreate and onRestart, or 0 from onCreate while
		// track info is pending. The receiver is registered for the PLAYLIST_LOADED and
		// PLAYLIST_NOT_LOADED answers.
		Intent loadIntent = new Intent("com.lorsalin.freeonline12.Audio71450.PlaylistManager.action.LOAD", 
				null, this, Audio71450_PlaylistManager.class);
		loadIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", 
				"Audio71450_playlist.json");
		loadIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", imageTimeAge);
		startService(loadIntent);
	}

	/**
	 * Updates the play list view.
	 * @param lv The ListView for the current activity. If @lv is @null, do nothing.
	 */
	private void updateList(ListView lv) {
		// Does nothing for a null ListView. The first call creates the PlaylistAdapter, and later
		// calls only hand it the current list, so the adapter stays the same object across
		// reloads.
		if (lv != null) {
			if (this.getListAdapter() == null) {
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(
						this, playlist, R.layout.audio_list_row_audio71450);
				setListAdapter(playlistAdapter);
			} else {
				PlaylistAdapter playlistAdapter = 
						(PlaylistAdapter) this.getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// Set selection from top to the index and offset saved in the shared preferences.
			SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);
			// Restores the scroll saved by savePosition from the activity's own preferences; with
			// no saved values it scrolls to row 0 at offset 0.
			if (mPrefs != null) {
				int index = mPrefs.getInt("listIndex", 0);
				int offset = mPrefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, offset);
			}
			// With needsListRefresh set, row 0 starts playing when the service asks for auto play,
			// or when the service is active on a different list. The flag is then cleared so this
			// happens once.
			if (needsListRefresh && playlist != null && audioService != null) {
				boolean newTrack = playlist.matches(audioService.getPlaylist());
				if (audioService.shouldAutoPlay()) {
					playTrack(0);
				} else if (audioService.isActive() && !newTrack) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	/** Updates the list view of the given activity. */
	static void updateListOf(Audio71450 activity, ListView lv) {
		// Static bridge so the receiver classes can reach the private updateList.
		activity.updateList(lv);
	}

	/**
	 * Updates the Shuffle mode indicator.
	 * @param mode The shuffle play order mode.
	 */
	private void updateShuffleIndicator (PlayOrder mode) {
		// Any mode other than SHUFFLE shows the off icon; a missing indicator view is skipped.
		final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;

			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
				
			default:
				shuffleIndicator.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Sets the shuffle play order mode.
	 * @param mode The shuffle play order mode.
	 * @param message The message to flash on the screen.
	 */
	private void setShuffleMode (PlayOrder mode, String message) {
		// The activity's list and the service's list are updated separately because they may be
		// different objects.
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			// If the current play order is to be shuffled, randomize the order.
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			// If the current play order is to be shuffled, randomize the order.
			if (mode == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					// The service list is shuffled again only when hasSameOrder says it differs
					// from the activity list just shuffled, and always when the activity has no
					// list.
					if (!servicePlaylist.hasSameOrder(playlist)) {
						servicePlaylist.shuffle();
					}
				} else {
					servicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(mode);

		// Stored by enum name under PLAYLIST_MODE in the shared AudioActivity preferences, where
		// getPlaylistMode reads it back with valueOf; commit writes synchronously.
		SharedPreferences mPrefs = 
				getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (mPrefs != null) {
			final SharedPreferences.Editor prefsEditor = mPrefs.edit();
			if (prefsEditor != null) {
				// Set and save the preference.
				prefsEditor.putString("PLAYLIST_MODE", 
						mode.name());
				prefsEditor.commit();
			}
		}

		// Menu actions pass null, so they change the mode without a toast.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Updates the Repeat mode indicator.
	 * @param mode The repeat mode.
	 */
	private void updateRepeatIndicator (RepeatMode mode) {
		// Any unknown mode falls back to the repeat-off icon.
		final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
				
			default:
				repeatIndicator.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
		
	/**
	 * Sets the repeat mode.
	 * @param mode The repeat mode.
	 * @param message The message to flash on the screen.
	 */
	private void setRepeatMode (RepeatMode mode, String message) {
		// The repeat mode goes to the service directly and to the activity's list, then is stored
		// under REPEAT_MODE for getRepeatMode.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		final SharedPreferences mPrefs = 
		getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (mPrefs != null) {
			final SharedPreferences.Editor prefsEditor = mPrefs.edit();
			if (prefsEditor != null) {
				// Set and save the preference.
				prefsEditor.putString("REPEAT_MODE", 
						mode.name());
				prefsEditor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Initializes and flashes a toast message.
	 * @param message The message to flash on the screen.
	 */
	private void showToast (String message) {
		// One Toast is created lazily and reused, so a new message replaces the one showing
		// instead of queueing behind it.
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	private void updatePlayPauseButtons(boolean playing) {
		// A playing service counts only when it plays this activity's list, and exactly one of
		// play and pause is visible. Both buttons are looked up lazily because the fields may
		// still be null.
		boolean playingCurrent = playing && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingCurrent) {
	    		playButton.setVisibility(View.GONE);
			} else {
	    		playButton.setVisibility(View.VISIBLE);
			}
		}
	
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingCurrent) {
	    		pauseButton.setVisibility(View.VISIBLE);
			} else {
	    		pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/** Value read by the handlers before they refresh the media controls. */
	static boolean isControlsRefreshEnabled() {
		return true;
	}

	/** Whether the given track has been cached as a file. */
	static boolean isTrackCached(Audio71450 activity, String uri) {
		// Short-circuits so getPath is never called without a cache service or with a null or
		// empty URI; onCreateContextMenu uses the answer to offer Delete instead of Download.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getPath(uri)).exists();
	}
		
	/**
	 * Start playing the selected item in the selected play list.
	 *
	 * @param index
	 *            The index of the selected list item.
	 */
	private void playTrack(int index) {
		// The index is set on the list before the adapter item at the same index is read, so the
		// adapter must already exist and its positions must match list indices.
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}
		AudioItem audio = (AudioItem) getListAdapter().getItem(index);
		if (audio != null && audioService != null) {
			// The service gets this list before the play intent, so the TRACK_INDEX extra refers
			// to it; auto resume is switched off for a track the user chose.
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
			Intent serviceStartIntent = new Intent(audioService.getPlayAction(), 
					null, this, audioService.getClass());
			serviceStartIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", index);
			startService(serviceStartIntent);
			// Dropping the cached title view makes the next updateSeekBar fetch the now-playing
			// text again.
			trackTitleView = null;
			// When the service is unbound, the same intent is also used to bind it; serviceStarted
			// keeps onStart from binding a second time.
			if (!serviceBound) {
				serviceStarted = true;
				bindService(serviceStartIntent, audioConnection, BIND_AUTO_CREATE);
			} else {
				// Update the UI, such as the Seek Bar.
				updateSeekBar();
			}
		}
	}

	/**
	 * Hands the given play list to the audio service, keeping the service's current track
	 * and state when the service is playing a matching list.
	 */
	static void mergeServicePlaylist(Audio71450 activity, Playlist newPlaylist) {
		// Outcomes: with no service list, the new list is simply handed over. When the service
		// list matches the activity's list, only the service state is copied. When it matches
		// neither, the service keeps its own list and nothing changes. When it matches only the
		// new list, the current track is carried across first.
		if (activity.audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = activity.audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.sync();
				if (!oldPlaylist.matches(activity.playlist)) {
					if (!oldPlaylist.matches(newPlaylist)) {
						return;
					}
					// The old current index is kept when the item there is still the service's
					// current item. Otherwise the service's item is looked up in the new list with
					// indexOf, then by URL. Example: an item moved from index 3 to 5 gives
					// currentId 5, while -1 (not found) leaves the new list's index unchanged.
					int currentId = oldPlaylist.getCurrentIndex();
					if (currentId == -1 || 
							!AudioItem.isSame(oldPlaylist.getItem(currentId), 
									activity.audioService.getCurrentItem())) {
						AudioItem oldItem = activity.audioService.getCurrentItem();
						if (oldItem != null) {
							// Look up the item itself, then by its URI.
							currentId = newPlaylist.indexOf(oldItem);
							if (currentId == -1) {
								currentId = newPlaylist.indexOfUri(oldItem.getUrl());
							}
						} else {
							currentId = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentId)) {
						newPlaylist.setCurrentIndex(currentId);
					}
				}
				// The new list takes the service's playback state before it replaces the service's
				// list.
				newPlaylist.setState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refreshPlaylist();
		}
	}

	/** Updates the play and pause buttons of the given activity. */
	static void updatePlayPauseButtonsOf(Audio71450 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}
	
	private void setTotalTime (String time) {
		// Looks up the total time view on first use; the text is dropped while the view is
		// missing.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
	    if (totalTimeView != null) {
	    	totalTimeView.setText(time);
	    }			
	}

	/** Value read by the handlers when the position changes. */
	static boolean isPositionLoggingEnabled() {
		return false;
	}
	
	/**
	 * Maps the three RingtoneManager types to display strings; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		// Determine the name for the ringtone type, for display purposes.
		String ringtoneTypeName = null;
		switch(ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName = 
						this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = 
						this.getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException(
						"Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	private void setCurrentTime (String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
	    if (currentTimeView != null) {
	    	currentTimeView.setText(time);
	    }					
	}

	/** Value read by the handlers when the now playing text changes. */
	static boolean isNowPlayingUpdateEnabled() {
		return true;
	}

	static AudioItem clearPendingItem(Audio71450 activity) {
		activity.pendingItem = null;
		return null;
	}

	final void setTrackTitle (String title) {
		// statusText is set first, so it is saved and compared by the receivers even when the
		// title view cannot be found.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
	    if (trackTitleView != null) {
	    	trackTitleView.setText(title);
	    }			
	}

	/** Value read by the handlers after a play list or cache update. */
	static boolean isCacheUpdateEnabled() {
		return false;
	}

	static int resetTrackInfoScrollY(Audio71450 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Starts IntentService to expand the play list in the background.
	 */
	final void expandPlaylist() {
		// Builds an empty list with the same id, modes and owner as the resource-built list and
		// parks it in the manager's static slot. It then sends the resource array ids and the file
		// name so the manager can fill the list and save it. The Refresh spinner stays on until
		// the receiver's PLAYLIST_EXPANDED or ERROR_EXPANDING handling hides it.
		Intent downloadIntent = 
				new Intent("com.lorsalin.freeonline12.Audio71450.PlaylistManager.action.EXPAND", null, 
						this.getApplicationContext(),
						Audio71450_PlaylistManager.class);
		Playlist emptyPlaylist = new PlaylistBuilder(this).setId("Audio71450/playlist_496514_529499_71450")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
		if (emptyPlaylist != null) {
			Audio71450_PlaylistManager.setCurrentPlaylist(emptyPlaylist);
			downloadIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio71450_track_files);
			downloadIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio71450_track_titles);
			downloadIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio71450_track_descriptions);
			downloadIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio71450_track_types);
			downloadIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", 
					"Audio71450_playlist.json");
			downloadIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					true);
			startService(downloadIntent);
			showRefreshProgress();
		} else {
			// With no list to fill, the current list is shown as it is.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Unable to expand the list, so show the current list.
	    	ListView lv = this.getListView();
			updateList(lv);
		}
	}

	static TrackInfoTask clearTrackInfoTask(Audio71450 activity) {
		activity.trackInfoTask = null;
		return null;
	}

	final RepeatMode getRepeatMode () {
		
		// Reads REPEAT_MODE from the shared preferences with OFF as the default. Because valueOf
		// either returns a constant or throws on an unknown name, the fallbacks below run only
		// when the preferences object is null.
		RepeatMode mode = null;
		final SharedPreferences mPrefs = 
		getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (mPrefs != null) {
			String defaultMode = RepeatMode.OFF.name();
			String modeString = mPrefs.getString("REPEAT_MODE", 
					defaultMode);
			mode = RepeatMode.valueOf(modeString);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				// Set the default.
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	final PlayOrder getPlaylistMode () {
		// Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default; the list
		// and service fallbacks run only without a preferences object.
		PlayOrder mode = null;
		final SharedPreferences mPrefs = 
		getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (mPrefs != null) {
			String defaultMode = PlayOrder.SEQUENTIAL.name();
			String modeString = mPrefs.getString("PLAYLIST_MODE", 
					defaultMode);
			mode = PlayOrder.valueOf(modeString);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	private void savePosition() {
		// Get the current list position. Save it so we can return here later.
		final int listIndex = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		final int listTop = (v == null) ? 0 : v.getTop();
		final SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);
		if (mPrefs != null) {
			final SharedPreferences.Editor prefsEditor = mPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", listIndex);
				prefsEditor.putInt("listTop", listTop);
				// Save the current track and state of the player.
				if (playlist != null) {
					prefsEditor.putString("playerState", 
							playlist.getPlayerState().name());
					prefsEditor.putInt("currentTrack", 
							playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}

	static void setCurrentTimeOf(Audio71450 activity, String time) {
		activity.setCurrentTime(time);
	}

	/**
	 * Receivers and controls use this to ignore service events that concern a list other than the
	 * one shown.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null && 
				playlist != null && 
				playlist.matches(audioService.getPlaylist()));
	}

	/** Stops the blinking of the time label and shows it. */
	static void stopProgressBlinking(Audio71450 activity) {
		// Does nothing until the time view has been looked up; otherwise the label is made visible
		// so stopping mid-blink never leaves it hidden.
		if (activity.progressTicker != null && activity.currentTimeView != null) {
			activity.progressTicker.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE disables the
	 * ringtone entry and action.
	 */
	private boolean hasPhoneService () {
	    TelephonyManager telephonyManager = (TelephonyManager)
	    		getSystemService(Context.TELEPHONY_SERVICE);
    	return (telephonyManager == null || 
				telephonyManager.getPhoneType() != 
				TelephonyManager.PHONE_TYPE_NONE);
	}
	
	private Intent createShareIntent () {
		// Text priority: the service's now-playing text unless it is the no-track string, plus the
		// URL when shown; otherwise the activity's current item through buildTrackLabel; and when
		// still empty, listening_to with the app name.
		Intent shareIntent = null;
		String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			final String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 &&
					!trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			final AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShown()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUrl();
			}
		} else {
			if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					shareText = buildTrackLabel(playlist.getCurrentItem());
				}
			}
		}
		if (shareText.length() == 0) {
			shareText = 
					getString(R.string.listening_to, 
							ActionBarHelper.getAppName(this, themeIndex));
		}
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}
	
	private void showRefreshProgress() {
		// Before the options menu exists, refreshInProgress remembers the request so
		// onCreateOptionsMenu can show the spinner later.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	static void resetSeekBar(Audio71450 activity) {
		// Looks up the seek bar if needed, then sets both the bar and the time label to zero.
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	final void hideRefreshProgress() {
		// Clearing the flag keeps a later onCreateOptionsMenu from showing the spinner again.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	final void updateSeekBar () {
		// The seek bar is found again on every call. It is disabled unless the service plays this
		// list; otherwise its max is the duration, and a position or duration of -1 shows 0:00.
		// The progress updater is posted only while the service plays, and a new change listener
		// is installed on each call.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingThisPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				// Hook up the seek bar and its labels to the current service position.
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(
					new SeekBarListener4(this));
				// Runs last, so the buttons match the service state read here.
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Starts IntentService to save the play list in the background.
	 */
	final void savePlaylist() {
		// The list is put in the manager's static slot before the SAVE intent is sent, so the
		// service works on this object when it writes the JSON file.
		Intent saveIntent = new Intent("com.lorsalin.freeonline12.Audio71450.PlaylistManager.action.SAVE", 
				null, this, Audio71450_PlaylistManager.class);
		saveIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", 
				"Audio71450_playlist.json");
		Audio71450_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/** Starts the blinking of the time label. */
	static void startProgressBlinking(Audio71450 activity) {
		if (activity.progressTicker != null) {
			activity.progressTicker.start();
		}
	}

	static void updateModeIndicators(Audio71450 activity) {
		// The indicators follow the stored preferences, not the list's own modes.
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio71450 activity) {
		// Goes through playTrack, so the list adapter must already be set.
		activity.playTrack(0);
	}

	static boolean clearNeedsListRefresh(Audio71450 activity) {
		activity.needsListRefresh = false;
		return false;
	}

	static PlaylistLoader clearPendingPlaylistTask(Audio71450 activity) {
		activity.playlistLoader = null;
		return null;
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// Reports the back press to ActivityTracker before the default handling runs.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Respond to specific views by starting a service to do the work.
	 * @param v The View that was clicked.
	 */
	@Override
	public void onClick(View v) {
		// Play resends this list and its current index to the service; pause and stop send the
		// service's own actions. Prev and next go through the service only when it plays this
		// list; otherwise they just move the list's current index and redraw the rows.
		if (v != null) {
			final int viewId = v.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					// Start playing the currently active play list.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent serviceStartIntent = new Intent(audioService.getPlayAction(), 
							null, this, audioService.getClass());
					serviceStartIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", 
							playlist != null ? playlist.getCurrentIndex() : 0); 
					// PLAYER_TYPE 0 is the same value onStart sends when it first binds the
					// service.
					serviceStartIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 
							0);
					startService(serviceStartIntent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent serviceStopIntent = new Intent(audioService.getPauseAction(), 
							null, this, audioService.getClass());
					startService(serviceStopIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent skipIntent = new Intent(audioService.getPreviousAction(), 
						null, this, audioService.getClass());
					startService(skipIntent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						final BaseAdapter adapter = (BaseAdapter) 
								this.getListAdapter();
						if (adapter  != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						String msg = getString(R.string.error_no_playlist);
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent skipIntent = new Intent(audioService.getNextAction(), 
							null, this, audioService.getClass());
					startService(skipIntent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter  != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						String msg = getString(R.string.error_no_playlist);
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes
				// SEQUENTIAL, each with a toast.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				final RepeatMode mode = getRepeatMode();
				// Repeat cycles through OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				switch (mode) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// onCreateContextMenu stores the row position as the item id and the action as the group
		// id, so the list index is rebuilt here by adding listOffset.
		int selectedIndex = item.getItemId();
		int index;
		// An item id of -1 goes straight to the default handling.
		if (selectedIndex != -1) {
			index = listOffset + selectedIndex;

			final int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				// Ringtone.
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				// Notification sound.
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				// Alarm sound.
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				// Share.
				if (shareEnabled) {
					// Shares the clicked row, not the track that is playing.
					Intent shareIntent = null;
					if (playlist != null) {
						final AudioItem clickedItem = playlist.getItem(index);
						if (clickedItem != null) {
							String shareText = buildTrackLabel(clickedItem);
							if (shareText.length() == 0) {
								shareText = 
										getString(R.string.listening_to, 
												ActionBarHelper.getAppName(this, themeIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							String msg = getString(R.string.error_could_not_get_selected_item);
							Toast.makeText(this, msg, Toast.LENGTH_LONG).show();					
						}
					} else {
						String msg = getString(R.string.error_no_playlist);
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			case 6:
				// Track info.
				if (playlist != null) {
					final AudioItem clickedItem = playlist.getItem(index);
					if (clickedItem != null) {
						clickedItem.getSource().isLiveStream();
						pendingItem = clickedItem;
						// Dialog 3 is the progress dialog; onPrepareDialog starts the background
						// metadata fetch for pendingItem.
						showDialog(3);
					}
				}
				break;

			case 11:
				// Download and play.
				if (playlist != null) {
					final AudioItem clickedItem = playlist.getItem(index);
					// Only cacheable, non-live items are downloaded. Cases 11 and 12 differ only
					// in the last download argument and the AUTOPLAY extra, true here and false in
					// 12.
					if (clickedItem != null && clickedItem.isCacheable() && 
							!clickedItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(clickedItem.getUrl(), false, true);
						} else {
							// Download the file from a background Android service started with an Intent.
							Intent downloadIntent = 
									new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", 
											null, this.getApplicationContext(),
											AudioCacheService.class);
							downloadIntent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", 
									clickedItem.getUrl());				
							downloadIntent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", 
									true);
							startService(downloadIntent);
						}
					}
				}
				break;

			case 12:
				// Download.
				if (playlist != null) {
					final AudioItem clickedItem = playlist.getItem(index);
					if (clickedItem != null && clickedItem.isCacheable() && 
							!clickedItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(clickedItem.getUrl(), false, false);
						} else {
							// Download the file from a background Android service started with an Intent.
							Intent downloadIntent = 
									new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", 
											null, this.getApplicationContext(),
											AudioCacheService.class);
							downloadIntent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", 
									clickedItem.getUrl());				
							downloadIntent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", 
									false);
							startService(downloadIntent);
						}
					}
				}
				break;

			case 13:
				// Cancelling needs the bound cache service; this case has no intent path.
				if (playlist != null && audioCacheService != null) {
					final AudioItem clickedItem = playlist.getItem(index);
					if (clickedItem != null) {
						audioCacheService.cancelDownload(clickedItem.getUrl());
					}
				}
				break;

			case 14:
				playTrack(index);
				break;

			case 15:
				playTrack(index);
				break;

			case 16:
				// Pause.
				if (audioService != null && playlist != null) {
					// Pause and stop act only when the row is the current track of the list the
					// service plays.
					if (playlist.matches(audioService.getPlaylist()) && 
							playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent serviceStopIntent = new Intent(audioService.getPauseAction(), 
								null, this, audioService.getClass());
						startService(serviceStopIntent);
					}
				}
				break;

			case 17:
				// Stop.
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && 
							playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent serviceStopIntent = new Intent(audioService.getStopAction(), 
								null, this, audioService.getClass());
						startService(serviceStopIntent);
					}
				}
				break;

			case 18:
				// Rewind.
				if (audioService != null && playlist != null) {
					// Rewind on the current track seeks to 0 and also stores 0 as its saved
					// progress. On another row it only resets the saved progress, which needs the
					// cache service. Rows are redrawn only when one of these happened.
					boolean updateRequired = false;
					if (playlist.matches(audioService.getPlaylist()) && 
							playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						// Go to beginning of current item.
						audioService.seekTo(0);
						// Save 0 as the start position of this track.
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						updateRequired = true;
					} else if (audioCacheService != null) {
						// Save 0 as the start position of this track.
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						updateRequired = true;
					}
					if (updateRequired) {
						final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter  != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				// Delete the cached file.
				if (playlist != null) {
					final AudioItem clickedItem = playlist.getItem(index);
					if (clickedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(clickedItem.getUrl());
						} else {
							// Delete the file from a background Android service started with an Intent.
							Intent deleteIntent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", 
									null, this.getApplicationContext(), 
									AudioCacheService.class);
							deleteIntent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", 
									clickedItem.getUrl());				
							startService(deleteIntent);
						}
					}
				}
				break;

			default:
				// Unknown groups go to the superclass; known groups return true even when their
				// guard skipped the action.
				return super.onContextItemSelected(item);
			}
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);
		
		// Create the control buttons.
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		// The controls layout is inflated into the stub, and NO_ID keeps the inflated root's own
		// id; a null result hides the stub.
		if (stub != null) {
		    stub.setLayoutResource(R.layout.music_controls);
		    stub.setInflatedId(ViewStub.NO_ID);
		    View mediaControlsView = stub.inflate();
		    if (mediaControlsView == null) {
		        stub.setVisibility(View.GONE);
		    } else {
		    	TextView tv = (TextView) mediaControlsView.findViewById(R.id.track_title);
		    	if (tv != null) {
		    		// A parse failure keeps the default title color.
		    		try {
						int c = Color.parseColor("#bebebe");
			    		tv.setTextColor(c);
		    		} catch (IllegalArgumentException e) {
		    		}
		    	}
		    }
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
	
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
	
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
	
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
	
		View shuffleControl = findViewById(R.id.indicator_shuffle_box);
		if (shuffleControl != null) {
			shuffleControl.setOnClickListener(this);
		}
	
		View repeatControl = findViewById(R.id.indicator_repeat_box);
		if (repeatControl != null) {
			repeatControl.setOnClickListener(this);
		}
	
		// Don't re-fetch the theme index if it's still loaded.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {			
			ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView lv = this.getListView();
		// Long presses on rows open the context menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		
		View v = findViewById(R.id.background_frosting);
		if (v != null) {
			// ARGB 0x7F333333 is dark gray at about half opacity.
			v.setBackgroundColor(0x7F333333);
		}
	
		// True when a track info fetch was running before the restart; it makes the saved list
		// load with a max age of 0.
		boolean getTrackInfo = false;
		if (savedInstanceState != null) {
			// Restore the variables that track the track info dialog.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				getTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// The saved title is shown at once, before the service reports again.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// The spinner and Refresh action flags are restored so onCreateOptionsMenu can rebuild
			// them.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// While the manager is idle, an expandable list is loaded from its saved file and shown
		// once the receiver gets it, and a fixed list is built from the resource arrays and shown
		// now. While the manager is busy, the Refresh flags are recomputed only on a fresh start
		// and the spinner is shown if it is expanding, since the result arrives by broadcast.
		needsListRefresh = false;
		if (!Audio71450_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable =  
				Playlist.isExpandable(this, R.array.Audio71450_track_types, R.array.Audio71450_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !getTrackInfo ? 86400000L : 0L);
			} else {
				// Build the list from the resources.
				playlist = new PlaylistBuilder(this).setId("Audio71450/playlist_496514_529499_71450")
						.addTracks(this, 
						R.array.Audio71450_track_files, R.array.Audio71450_track_titles, 
						R.array.Audio71450_track_descriptions, 
						R.array.Audio71450_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName()).build();
				updateList(lv);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = 
						Playlist.isExpandable(this, R.array.Audio71450_track_types, R.array.Audio71450_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio71450_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Ensure that hardware volume controls modify music audio.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
        
        UiHelper.init(this);

        // Get the starting rotation.
        Display display = 
				((WindowManager) getSystemService(Context.WINDOW_SERVICE)).
				getDefaultDisplay();
        if (display != null) {
	        // Rotation stays -1 when no display is returned.
	        rotation = display.getRotation();
        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast assumes the menu is for the list registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int index = info.position + listOffset;
		boolean audio71450Selected = 
				playlist != null && 
					playlist.isValidIndex(index);
		// Entries are added only for a valid list index; a null item gets a generic header and no
		// Track info entry.
		if (audio71450Selected) {
			final AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 
						0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry is hidden on devices without phone service, the same check
			// setAsRingtone makes.
			if (ringtoneEnabled &&
					(hasPhoneService())) {
				menu.add(1, info.position, 
						0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 
						0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 
						0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled) {
				menu.add(4, info.position, 
						0, R.string.audio_context_menu_share);
			}
			if (item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
				// A cached file offers Delete (group 19), otherwise Download (group 12).
				boolean kept = isTrackCached(this, item.getUrl());
				menu.add(kept ? 19 : 12, info.position, 0,
						kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Each dialog is created once per id; its contents are filled in onPrepareDialog every
		// time it is shown.
		switch(id) {
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;

		case 2:
			// Create the track info alert dialog box.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			// The inflated view is kept in trackInfoView for onPrepareDialog and for saving its
			// scroll position.
			dialog =
				new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(
						android.R.string.ok, new ClickFlagResetListener(this))
					.setOnCancelListener(new CancelFlagResetListener(this))
					.create();
			break;

		case 3:
			// An indeterminate progress dialog whose cancel listener receives the activity.
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelTaskListener3(this));
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}		
		return dialog;
	}
		
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		final MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share intent is built now, so it reflects the track at the time the menu is created.
		if (shareProviderEnabled) {
			MenuItem actionItem = menu.findItem(R.id.share);
			if (actionItem != null) {
				ShareActionProvider actionProvider =
						(ShareActionProvider) actionItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The Refresh item is kept only when needRefreshAction is set, and a pending spinner
		// request is applied once the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
	        if (refreshInProgress) {
	        	showRefreshProgress();
	        }
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		// Cancels a running track info task with interruption, then drops the service and album
		// art references.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Row positions become list indices by adding listOffset; negative results are ignored.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// The shuffle items leave handled false, so after the mode is set the item also goes to
		// ActionBarHelper and the superclass. Repeat items count as handled only when a list is
		// present.
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = 
						new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;

		case R.id.refresh:
			// Save the list position and then expand the play list again.
	    	savePosition();
	    	expandPlaylist();
	    	handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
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

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		default:
			break;
		}
			
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause () {
		ActivityTracker.onPause(this);
		super.onPause();		
		// The scroll position is saved on every pause so updateList can restore it after a reload.
		savePosition();
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For dialog 2, each field row's heading, line and text are shown only for a non-empty
		// value and hidden otherwise; the title falls back to track_has_no_title.
		if (id == 2) {
			if ((showingTrackInfo) && (trackInfoView != null)) {
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						String textValue = getString(R.string.track_has_no_title);
						tv.setText(textValue);
					}
				}
				
				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					// Show the Artist item by showing the heading, the line and the text.
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					// Hide the Artist item by hiding the heading, the line and the text.
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					// Show the Album item by showing the heading, the line and the text.
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					// Hide the Album item by hiding the heading, the line and the text.
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					// Show the Year item by showing the heading, the line and the text.
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					// Hide the Year item by hiding the heading, the line and the text.
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					// Show the Shoutcast item by showing the heading, the line and the text.
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					// Hide the Shoutcast item by hiding the heading, the line and the text.
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					// Show the Description item by showing the heading, the line and the text.
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posted so it runs after the dialog has laid out the new text.
							sv.post(new ScrollToEndRunnable(this, sv));
						}
					}
				} else {
					// Hide the Description item by hiding the heading, the line and the text.
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// For dialog 3 the fetch depends on the source: a live stream is queried by its URL,
			// an asset is opened through its file descriptor, and any other item is read by URL.
			// Each task is kept in trackInfoTask.
			AudioItem item = pendingItem;
			if (item != null) {
				// Fetch the track metadata in the background.
				if (item.getSource().isLiveStream()) {
					pendingItem = item;
					StreamMetadataListenerAlt streamListener = new StreamMetadataListenerAlt(this, item);
					RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(streamListener);
					trackInfoTask = remoteTask;
					remoteTask.execute(new String[] { item.getUrl() });
				} else {
					pendingItem = item;
					MetadataReadyHandler trackInfoReady = new MetadataReadyHandler(this, item);
					if (item.isAsset()) {
						AssetTrackInfoTask assetTask = new AssetTrackInfoTask(trackInfoReady);
						trackInfoTask = assetTask;
						try {
							// The asset path is relative to the play list's folder, if any.
							String fileName = item.getUrl();
							// Example: folder "music" and URL "a.mp3" give "music/a.mp3"; a null
							// or empty folder gives "a.mp3".
							String assetsFolder = playlist != null ? playlist.getFolder() : null;
							String assetPath = assetsFolder != null && !"".equals(assetsFolder)
									? assetsFolder + "/" + fileName : fileName;
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						} catch (IOException e) {
							// openFd throws for a missing or compressed asset; the pending state
							// is cleared and a default info runnable is posted instead.
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new DefaultTrackInfoRunnable(this, item));
							}
						}
					} else {
						FileTrackInfoTask fileTask = new FileTrackInfoTask(trackInfoReady);
						trackInfoTask = fileTask;
						fileTask.execute(new String[] { item.getUrl() });
					}
				}
			} else {
				// With no pending item, a failure notifier is posted to the handler.
				if (handler != null) {
					handler.post(new TrackInfoFailureNotifier(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		// Check the menu item for the current shuffle mode.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		// The radio items are re-checked from the stored modes each time the menu is shown.
		if (item != null) {
			SubMenu shuffleMode = item.getSubMenu();
			if (shuffleMode != null) {
				int selectedModeItem = 
						(getPlaylistMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off :
							R.id.shuffle_mode_on;
				MenuItem modeItem = shuffleMode.findItem(selectedModeItem); 
				if (modeItem != null) {
					modeItem.setChecked(true);
				}			
			}
		}
		// Check the menu item for the current repeat mode.
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu repeatMode = item.getSubMenu();
			if (repeatMode != null) {
				RepeatMode mode = getRepeatMode();
				int selectedModeItem;
				switch (mode) {
				case ALL_TRACKS:
					selectedModeItem = R.id.repeat_mode_all;
					break;
				case OFF:
					selectedModeItem = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					selectedModeItem = R.id.repeat_mode_single;
					break;
				default:
					selectedModeItem = R.id.repeat_mode_off;
					break;
				}
				MenuItem modeItem = repeatMode.findItem(selectedModeItem); 
				if (modeItem != null) {
					modeItem.setChecked(true);
				}			
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable list reacts: EXPANDED runs the expansion again, SAVED reloads the
		// file with a one-day max age, and any other status changes nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio71450_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

    @Override
    protected void onRestoreInstanceState (Bundle icicle) {
    	super.onRestoreInstanceState(icicle);
    	// Kept until onResume applies it to the list and clears it, so it is applied once.
    	listState = icicle.getParcelable("listState");
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Restore the list view state, if any.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance () {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		// The keys here must match those read in onCreate and onRestoreInstanceState.
		// GettingTrackInfo is written only while an item is pending, and the dialog scroll only
		// while the dialog is showing.
		super.onSaveInstanceState(outState);
		// Save the list view (scroller) state.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Save the track info dialog state, if any.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}
    
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		
		playerType = PodcastPreferences.getPlayerType(this);

		// The audio service is bound only when it is neither bound nor already being bound, using
		// the START action and player type 0.
		if (!serviceBound && !serviceStarted) {
			serviceStarted = true;
			Intent serviceStartIntent = 
					new Intent("com.lorsalin.freeonline12.audio.action.START", null, 
					this, AudioService.class);
			serviceStartIntent.putExtra(
					"com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
			bindService(serviceStartIntent, audioConnection, BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null; onStop unregisters
		// and nulls it, so registrations pair up across start and stop.
		if (audioServiceReceiver == null) {
			// Create the receiver for media player broadcasts.
			IntentFilter filter = 
					new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = 
					new Audio71450$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			// Create the receiver for ringtone service broadcasts.
			IntentFilter filter = 
					new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = 
					new Audio71450$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			// Create the receiver for playlist manager broadcasts.
			IntentFilter filter = 
					new IntentFilter("com.lorsalin.freeonline12.Audio71450.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71450.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71450.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lorsalin.freeonline12.Audio71450.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lorsalin.freeonline12.Audio71450.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = 
					new Audio71450$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		// Hook up the seek bar and its label to the current audio/service position.
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Save an expandable play list, unless the manager is still busy with it.
		if (playlistExpandable && !Audio71450_PlaylistManager.isSavingOrExpanding(this)) {
			// Saving is skipped while the manager is still saving or expanding.
			savePlaylist();
		}
		
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// Both flags are cleared so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceStarted = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Release the audio controls.
		trackTitleView = null;
		// Dropping these views makes the lazy lookups find fresh ones after a restart.
		seekBar = null;

		// Hides the spinner so a stopped activity does not keep showing it.
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
