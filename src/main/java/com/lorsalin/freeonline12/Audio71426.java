/*
 * Drives a playlist screen: it builds or loads a track list, shows it in a ListView and controls
 * playback through a bound AudioService. A bound AudioCacheService answers download and cache
 * questions. onCreate chooses between building the list from resource arrays and asking
 * Audio71426_PlaylistManager to load or expand it; the manager's answer arrives at the playlist
 * receiver, which installs it and calls updateListAdapter and syncServicePlaylist. onStart binds
 * both services and registers three receivers, and onStop undoes all of that, first saving an
 * expandable playlist. Playback requests go to the service as intents, and updatePlaybackControls
 * keeps the seek bar, times and buttons in step with it.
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
 * Playlist screen with a mini-player. It binds to AudioService between onStart and onStop, and
 * talks to Audio71426_PlaylistManager and AudioCacheService through intents. Results come back as
 * broadcasts. Shuffle and repeat modes live in the "com.lorsalin.freeonline12.AudioActivity"
 * preferences; the list position lives in this activity's own preferences.
 */
public class Audio71426 extends SherlockListActivity
		implements View.OnClickListener {
	private static boolean useActionBarTheme = true;
	/**
	 * Static, so one helper serves every instance of this activity; onCreate asks it whether the
	 * action bar shows home-as-up.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	/**
	 * The list this screen shows. It is built directly in onCreate for local-only tracks or
	 * installed by the playlist receiver, and it stays null until one of those happens, which is
	 * why nearly every method checks it.
	 */
	Playlist playlist;
	PlaylistLoader playlistLoader;
	private CacheStateTask2 fetchTask;
	/**
	 * True when the track resources need the playlist manager. It selects the load path in
	 * onCreate, allows the refresh in onRestart and the save in onStop, and survives recreation
	 * through the saved state.
	 */
	private boolean playlistExpandable;
	/**
	 * Only cleared within this class. updateListAdapter acts on it once, when it is true and both
	 * a playlist and a service are present, and then clears it.
	 */
	boolean playlistSyncPending;
	private boolean retainingConfiguration;
	/**
	 * List scroll state waiting to be applied; onResume applies it once and then sets it back to
	 * null.
	 */
	private Parcelable savedListState;
	private View trackInfoView;
	private MenuItem refreshMenuItem;
	/**
	 * Records a progress request made while no refresh menu item existed yet. onCreateOptionsMenu
	 * applies it, and it is saved and restored with the instance state.
	 */
	private boolean showRefreshProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is true only when the
	 * playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog shows. onPrepareDialog fills dialog 2 only then, and a
	 * restored true value makes onCreate load the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * The item that dialog 3 reads info for. It is saved across recreation, and a non-null value
	 * counts as a showing dialog in onCreate.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * These track info texts are shown by dialog 2. A null or empty value hides its whole section,
	 * and all of them are saved and restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll offset of the info dialog's scroll view. It is refreshed only while the
	 * dialog shows, in onSaveInstanceState.
	 */
	int trackInfoScrollY;
	/**
	 * The reader task that is currently running, or null. onDestroy cancels it, and an asset open
	 * failure clears it.
	 */
	TrackInfoTask trackInfoLoaderTask;

	/**
	 * The bound cache service, or null. While it is null, isCached reports false and the context
	 * menu's cache actions fall back to intents.
	 */
	AudioCacheService audioCacheService;

	/**
	 * -1 means the theme style has not been resolved yet; onCreate resolves it only while it is
	 * still -1.
	 */
	int themeStyle = -1;
	/**
	 * Overwritten from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;

	// Components of UI:
	SeekBar seekBar;
	/**
	 * Looked up lazily by setCurrentTime. resumeProgressDisplay does nothing while it is still
	 * null.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Set to null by playTrackAt and onStop, so that the next setTrackTitle looks it up again and
	 * updatePlaybackControls re-reads the title from the service.
	 */
	private TextView trackTitleView;
	/**
	 * Added to a list row position to get a playlist index. onCreateContextMenu and
	 * onContextItemSelected must both apply it the same way or menu actions hit the wrong track.
	 */
	private int listOffset;
	private ImageView frostingView;
	/**
	 * Both buttons are looked up once and cached. updatePlayPauseButtons makes exactly one of them
	 * visible.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;

	// Various features:
	boolean serviceConnected = false;
	/**
	 * Set as soon as a bind is requested so onStart and playTrackAt do not bind twice before the
	 * connection reports back. onStop clears it together with serviceConnected.
	 */
	private boolean bindRequested = false;
	/**
	 * Each flag controls one context menu entry: it hides the entry in onCreateContextMenu and
	 * blocks the action in onContextItemSelected. All of them start true.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationSoundAllowed = true;
	private boolean alarmSoundAllowed = true;
	private boolean shareAllowed = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;

	// Play state:
	private Audio71426$PlaylistManagerReceiver playlistReceiver;
	private Audio71426$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * May be null before the service connection is made and after onDestroy, so every use checks
	 * it first.
	 */
	AudioService audioService;
	private Audio71426$AudioServiceReceiver audioServiceReceiver;
	/**
	 * onStart binds the cache service only while this is false, and onStop clears it after
	 * unbinding.
	 */
	boolean cacheConnected;
	/**
	 * The last title passed to setTrackTitle. It is written to the instance state under
	 * StatusText.
	 */
	String statusText;
	/**
	 * onPrepareDialog posts track-info errors through this handler, so they run on the main
	 * thread.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Rotation of the default display as read in onCreate; -1 until then.
	 */
	private int displayRotation = -1;

	/**
	 * One connection object is used by both bind paths, onStart and playTrackAt, and by
	 * unbindService in onStop, so they must all pass this same instance.
	 */
	private ServiceConnection playbackConnection = new PlayerServiceConnection10(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection31(this);

	/**
	 * pauseProgressDisplay starts progressUpdater and resumeProgressDisplay stops it.
	 * updatePlaybackControls posts progressRunnable on the seek bar one second later, and only
	 * while the service is playing.
	 */
	ProgressTicker progressUpdater = new ProgressTicker(new BlinkRunnable18(this));
	Runnable progressRunnable = new ProgressUpdateRunnable15(this);

	// Build the "listening to" text for a track:
	private String formatNowPlayingText(AudioItem item) {
		// Builds the title, then the non-empty artist, album and year in that order inside
		// parentheses, then the URI if the item shows it. Example: title "T", artist "A", no
		// album, year "Y" gives "T (A, Y)". With no title only the URI is used and the attributes
		// are dropped. A null item passes an empty argument to listening_to.
		String notificationText = "";
		if (item != null) {
			String baseText = item.getTitle();
			if (baseText != null && baseText.length() > 0) {
				notificationText = baseText;
				// Add attributes:
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					notificationText += " (";
				}
				if (hasArtist) {
					notificationText += artist;
					if (hasAlbum) {
						notificationText += ", " + album;
					}
					if (hasYear) {
						notificationText += ", " + year;
					}
				} else if (hasAlbum) {
					notificationText += album;
					if (hasYear) {
						notificationText += ", " + year;
					}
				} else if (hasYear) {
					notificationText += year;
				}
				if (hasArtist || hasAlbum || hasYear) {
					notificationText += ")";
				}
				// The URI is appended after any attributes, with a space between. Example: title
				// T, no attributes and a shown URI u gives "T u".
				if (item.isUriShown()) {
					if (notificationText.length() > 0) {
						notificationText += " ";
					}
					notificationText += item.getUrl();
				}
			} else {
				// Without a title, only the URI is used, whether or not isUriShown is set.
				String uri = item.getUrl();
				if (uri != null && uri.length() > 0) {
					notificationText = item.getUrl();
				}
			}
		}
		// listening_to receives the built text as its single format argument. An item with neither
		// a title nor a URI therefore also yields the template with an empty argument.
		return getString(R.string.listening_to, notificationText);
	}

	private void setAsRingtone(int index, int type) {
		// Checks run in this order: external storage mounted, playlist present, index valid, item
		// not a live stream, and for type 1 only, telephony present. The copy itself runs in
		// SetRingtoneService, whose RINGTONE_SET and ERROR broadcasts this activity listens for.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Storage is checked before anything else, so with storage unmounted the no-playlist
			// error is never shown.
			if (playlist != null) {
				AudioItem playlistItem = null;
				// An invalid index leaves playlistItem null, which shows the could-not-get-item
				// toast below instead of throwing.
				if (playlist.isValidIndex(index)) {
					playlistItem = playlist.getItem(index);
				}
				if (playlistItem != null) {
					// getSource() is dereferenced without a null check, so every playlist item
					// must carry a source.
					if (playlistItem.getSource().isLiveStream()) {
						// Can't set a live stream as the ringtone:
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						// Without telephone service, a ringtone won't do anything:
						if (!hasTelephony() && type == 1) {
							// Reached only for type 1 on a device that reports no phone type.
							// Types 2 and 4 pass this check even without telephony.
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							// Do file operations in a service:
							Intent intent = new Intent(this, SetRingtoneService.class);
							// type is one of 1, 2 or 4, the values getRingtoneTypeName accepts.
							intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", playlistItem);
							intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", type);
							// Success or failure is reported only through the service's
							// broadcasts; this method shows no success message of its own.
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long maxAge) {
		// maxAge is in milliseconds; callers pass 86400000 (24 hours) or 0. The file name must
		// match the one in savePlaylist and expandPlaylist so all three address the same saved
		// playlist.
		Intent intent = new Intent(
				"com.lorsalin.freeonline12.Audio71426.PlaylistManager.action.LOAD",
				null,
				this,
				Audio71426_PlaylistManager.class);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
				"Audio71426_playlist.json");
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		// The answer is expected as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, both handled by the
		// playlist receiver. A broadcast sent after onStop has unregistered the receiver does not
		// reach this activity.
		startService(intent);
	}

	// Update the list after expanding the playlist, loading it from disk,
	// or receiving it from the service if playing:
	void updateListAdapter(ListView listView) {
		// A null ListView skips everything, including the adapter update, the position restore and
		// any pending auto-play.
		if (listView != null) {
			// The first call creates the adapter. Later calls only swap its playlist, so the
			// ListView keeps the same adapter instance.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio71426));
			} else {
				// The adapter is assumed to be the PlaylistAdapter created above; any other
				// adapter type would throw ClassCastException here.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restore the saved list position:
			SharedPreferences playerState = getPreferences(MODE_PRIVATE);
			if (playerState != null) {
				// Values come from saveListPosition. With nothing saved, the list opens at row 0
				// with no offset.
				int listIndex = playerState.getInt("listIndex", 0);
				int listTop = playerState.getInt("listTop", 0);
				// This runs on every call, so each playlist delivered by the manager scrolls back
				// to the last saved position rather than staying where the user was.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Runs at most once per pending request. Track 0 plays if the service asks for
			// auto-play, or if auto-play is enabled and the service holds a different playlist, so
			// a list that is already playing is not restarted.
			if (playlistSyncPending && playlist != null && audioService != null) {
				boolean isPlaylist =
						playlist.matches(audioService.getPlaylist());
				if (audioService.shouldAutoPlay() || (audioService.isActive() && !isPlaylist)) {
					playTrackAt(0);
				}
				playlistSyncPending = false;
			}
		}
	}

	// Update the shuffle indicator button:
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}


	// Set the shuffle state for the active Playlist and the
	// Service, if it's running:
	private void setShuffleMode(PlayOrder newMode, String explanation) {
		// Update local playlist if there is one so that it can be saved right away:
		if (playlist != null) {
			// Every switch to SHUFFLE reshuffles, so choosing shuffle while already shuffled gives
			// a new order.
			playlist.setPlayOrder(newMode);
			if (newMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		// Update service if needed.
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(newMode);
			if (newMode == PlayOrder.SHUFFLE) {
				// Shuffle the service's list only if it doesn't hold
				// the same tracks as the local playlist:
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		// Update indicator:
		updateShuffleIndicator(newMode);
		// Make the changes persistent:
		SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity",
				MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Stored by enum name and read back with valueOf, so renaming a PlaylistMode
				// constant makes previously saved settings throw on read.
				editor.putString("PLAYLIST_MODE", newMode.name());
				// commit writes synchronously, so the new mode is stored before the next
				// getSavedPlayOrder call reads it.
				editor.commit();
			}
		}
		// Display toast message if specified:
		if (explanation != null && explanation.length() > 0) {
			showToast(explanation);
		}
	}

	// Update the repeat indicator button:
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
				case OFF:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	// Set the repeat state for the active Playlist and the
	// Service, if it's running:
	private void setRepeatMode(RepeatMode newMode, String explanation) {
		// The service takes the repeat mode directly, while the shuffle setting reaches it through
		// its playlist object.
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		updateRepeatIndicator(newMode);
		// Make the changes persistent:
		SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity",
				MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Stored by enum name; renaming a RepeatMode constant makes previously saved
				// settings throw in getRepeatMode.
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		// Display toast message if specified:
		if (explanation != null && explanation.length() > 0) {
			showToast(explanation);
		}
	}

	// Show the toast notice:
	private void showToast(String explanation) {
		// A single Toast is reused, so repeated taps replace the shown text instead of creating a
		// new toast per tap.
		if (explanation != null && explanation.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(explanation);
				toast.show();
			}
		}
	}

	// Show either the play or the pause button:
	void updatePlayPauseButtons(boolean isStarting) {
		// The pause button shows only when isStarting is true and the service holds this
		// activity's playlist. In every other case the play button shows.
		boolean playingPlaylist = (isStarting && isPlayingCurrentPlaylist());
		// A layout without either button simply skips that button; no error is raised.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Tell the service whether this playlist is the one it should treat as current:
	boolean isCached(String uri) {
		// True only when the cache service is bound, the URI is non-empty and the cache file for
		// that URI exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	// Helper method to play the given track:
	void playTrackAt(int trackNumber) {
		// trackNumber is used both as the playlist index and as the adapter position, so the two
		// must line up. The current track is set locally before the playlist is handed over, so
		// the service receives the new position.
		if (playlist != null) {
			// The local current index moves even when no service is bound and nothing gets played.
			playlist.setCurrentIndex(trackNumber);
		}
		// getListAdapter() is dereferenced without a check, so this method may only run after
		// updateListAdapter has installed an adapter.
		AudioItem playlistItem = (AudioItem) getListAdapter().getItem(trackNumber);
		// Without a bound service no intent is sent, but the local current index has already
		// changed.
		if (playlistItem != null && audioService != null) {
			// Share latest Playlist with the service so that
			// it can control the playback order:
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
			// The action and the target class both come from the bound instance, so the intent
			// always addresses the class of the service that is actually bound.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX",
					trackNumber);
			startService(intent);
			// Clear trackTitleView so that it will pick up the new track title:
			trackTitleView = null;
			// Before the first connection, the play intent itself is used to bind. Otherwise the
			// controls refresh at once, and because trackTitleView was cleared,
			// updatePlaybackControls re-reads the title.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent,
						playbackConnection,
						BIND_AUTO_CREATE);
			} else {
				updatePlaybackControls();
			}
		}
	}

	// Match the local playlist with the service's current playlist and hand it to the service:
	void syncServicePlaylist(Playlist newPlaylist) {
		// If the service holds a list that is neither equivalent to the current local one nor
		// matching newPlaylist, the method returns and the service keeps its own list. Otherwise
		// the service's current track is carried into newPlaylist, which then replaces the
		// service's list.
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				// Called whenever the service holds a list, before either match check runs.
				Playlist.sync();
				if (!serviceList.matches(playlist)) {
					if (!serviceList.matches(newPlaylist)) {
						return;
					}
					// Find the service's current track in the new list,
					// first by index, then by item, then by URI:
					int serviceIndex = serviceList.getCurrentIndex();
					// An index of -1, or one pointing at a different item, is stale. The search
					// then falls back to the item, then to its URI. newPlaylist's current track
					// changes only if isValidIndex accepts the result.
					if (serviceIndex == -1 ||
							!AudioItem.isSame(serviceList.getItem(serviceIndex), audioService.getCurrentItem())) {
						AudioItem nowPlaying = audioService.getCurrentItem();
						if (nowPlaying != null) {
							serviceIndex = newPlaylist.indexOf(nowPlaying);
							if (serviceIndex == -1) {
								serviceIndex = newPlaylist.indexOfUri(nowPlaying.getUrl());
							}
						} else {
							serviceIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(serviceIndex)) {
						newPlaylist.setCurrentIndex(serviceIndex);
					}
				}
				// The playback state is copied whenever the service has a list, even when the
				// track search was skipped.
				newPlaylist.setState(audioService.getState());
			}
			// Also reached when the service has no list at all. In that case newPlaylist is handed
			// over with no state copied and no track search.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	// Display the total time as mm:ss:
	private void setTotalTimeText(String timeString) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeString);
		}
	}

	// Label for the ringtone/notification/alarm sound type:
	String getRingtoneTypeName(int type) {
		// Only types 1, 2 and 4 are accepted; any other value throws IllegalArgumentException.
		// Context menu group 3 is therefore passed on as type 4.
		String headingText;
		switch (type) {
			case 1:
				headingText = getString(R.string.ringtone);
				break;
			case 2:
				headingText = getString(R.string.notification_sound);
				break;
			case 4:
				headingText = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return headingText;
	}

	// Display the current time as mm:ss:
	void setCurrentTime(String timeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}

	// Set the track title on the UI element:
	final void setTrackTitle(String titleText) {
		// statusText is kept even when the view is missing, so the title is saved in
		// onSaveInstanceState and re-applied in onCreate.
		statusText = titleText;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(titleText);
		}
	}

	// Ask the PlaylistManager service to expand the Playlist:
	final void expandPlaylist() {
		// The built playlist is published through the manager's static setCurrentPlaylist before
		// the service starts. The resource arrays tell the manager where the tracks come from.
		// SAVE_AFTER_EXPANDING asks it to write the result, so the PLAYLIST_EXPANDED handler does
		// not save again.
		Intent intent = new Intent(
				"com.lorsalin.freeonline12.Audio71426.PlaylistManager.action.EXPAND",
				null,
				this.getApplicationContext(),
				Audio71426_PlaylistManager.class);
		// This id must match the one used in onCreate for local-only playlists.
		Playlist localPlaylist = new PlaylistBuilder(this).
				setId("Audio71426/playlist_496514_529499_71426").
				setLoadMode(PlaylistLoadMode.AUTOMATIC).
				setPlayOrder(getSavedPlayOrder()).
				setRepeatMode(getRepeatMode()).
				setOwner(getClass().getName()).
				build();
		if (localPlaylist != null) {
			// Unlike the builder in onCreate, this one adds no tracks; the track data goes to the
			// manager only as the resource ids below.
			Audio71426_PlaylistManager.setCurrentPlaylist(localPlaylist);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio71426_track_files);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio71426_track_titles);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio71426_track_descriptions);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio71426_track_types);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
					"Audio71426_playlist.json");
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			// Start the service:
			startService(intent);
			// The refresh action keeps showing progress until PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status hides it.
			showProgressAction();
		} else {
			// Reached only when build() returns null. Then nothing is published and no request is
			// sent.
			Toast.makeText(
					this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// With no new playlist, the list is refreshed from the current one.
			updateListAdapter(getListView());
		}
	}

	// Helper method to get the current RepeatMode from several sources:
	final RepeatMode getRepeatMode() {
		// The stored name wins whenever preferences exist. valueOf never returns null and throws
		// IllegalArgumentException for an unknown name, so the playlist, service and OFF fallbacks
		// apply only if settings is null.
		RepeatMode repeatMode = null;
		// A persisted mode takes priority:
		SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity",
				MODE_PRIVATE);
		if (settings != null) {
			// Example: a stored "ONE_TRACK" returns ONE_TRACK, and with nothing stored, the
			// default name gives OFF.
			repeatMode = RepeatMode.valueOf(
					settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	// Helper method to get the current PlaylistMode from several sources:
	final PlayOrder getSavedPlayOrder() {
		// Same priority as getRepeatMode: the stored name wins, and the fallbacks apply only
		// without preferences.
		PlayOrder playlistMode = null;
		// A persisted mode takes priority:
		SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity",
				MODE_PRIVATE);
		if (settings != null) {
			// Example: with nothing stored the default gives SEQUENTIAL, and a stored "SHUFFLE"
			// gives SHUFFLE.
			playlistMode = PlayOrder.valueOf(
					settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	// Record the current position in the playlist, to make it easy
	// to scroll there again next time this activity is started:
	private void saveListPosition() {
		// Stores the first visible row and its top offset in pixels, which is negative when the
		// row is partly scrolled off. Example: row 12 scrolled up by 30 px saves listIndex 12 and
		// listTop -30, which setSelectionFromTop restores.
		int index = getListView().getFirstVisiblePosition();
		// When no rows are laid out, getChildAt returns null and the offset is saved as 0.
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences playerState = getPreferences(MODE_PRIVATE);
		if (playerState != null) {
			SharedPreferences.Editor editor = playerState.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// playerState and currentTrack are written only when there is a playlist.
					// updateListAdapter reads back only listIndex and listTop.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	// Is this activity currently playing the active Playlist in the Service?
	final boolean isPlayingCurrentPlaylist() {
		// A bound service playing another list counts as not playing. Most controls and every
		// AudioServiceReceiver update depend on this check.
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	// Resume the progress display and make sure the current time is visible:
	void resumeProgressDisplay() {
		// Does nothing until currentTimeView has been looked up, which setCurrentTime does.
		if (progressUpdater != null && currentTimeView != null) {
			// Stopping progressUpdater undoes pauseProgressDisplay, and the current time is made
			// visible again whatever visibility it was left in.
			progressUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	// Determine if this device has telephone service (even if it's
	// currently turned off):
	private boolean hasTelephony() {
		// A missing TelephonyManager counts as telephony present, so the ringtone option is still
		// offered.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	// Create a Share intent for the track being played:
	private Intent createShareIntent() {
		// Order of preference: the service's prepared track title (ignoring the no_track
		// placeholder) plus the URI if shown, then the local current item, then the app title.
		String notificationText = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				notificationText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShown()) {
				if (notificationText.length() > 0) {
					notificationText += " ";
				}
				notificationText += item.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// A current index of -1 means no current track; that case falls through to the
			// app-name text below.
			notificationText = formatNowPlayingText(playlist.getCurrentItem());
		}
		if (notificationText.length() == 0) {
			// Example: with no service track and no current index, the shared text is listening_to
			// applied to the app name.
			notificationText = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, themeStyle));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, notificationText);
		return shareIntent;
	}

	// Show progress feedback on the refresh action, or remember to
	// show it once the action exists:
	private void showProgressAction() {
		// Before onCreateOptionsMenu has run there is no refreshMenuItem. The flag makes
		// onCreateOptionsMenu apply the progress view later, and it is saved across recreation.
		if (refreshMenuItem != null) {
			// Clearing the flag here keeps a later onCreateOptionsMenu from applying the progress
			// view a second time.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		} else {
			showRefreshProgress = true;
		}
	}

	// Reset the seek bar and current time:
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// Only the position and current time go back to zero. The total time and the seek bar
		// maximum keep their values.
		setCurrentTime("0:00");
	}

	/**
	 * Clears the pending flag too, so a recreated menu does not show progress again.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			// Passing null removes the progress view, so the item shows as a plain action again.
			refreshMenuItem.setActionView(null);
		}
		showRefreshProgress = false;
	}

	// Update the elements of the playback UI:
	final void updatePlaybackControls() {
		// The seek bar is looked up on every call because onStop drops the reference. It is
		// enabled only while the service holds this playlist, and a position or duration of -1 is
		// shown as 0:00.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						// The title is re-read from the service only after playTrackAt or onStop
						// has dropped trackTitleView, so ordinary progress updates leave it alone.
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentProgress = audioService.getPosition();
					if (currentProgress != -1) {
						seekBar.setProgress(currentProgress);
						setCurrentTime(TimeFormatter.format(currentProgress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTimeText(TimeFormatter.format(totalTime));
					} else {
						setTotalTimeText("0:00");
					}
					// Keep updating the progress while playing:
					if (audioService.isPlaying()) {
						// progressRunnable is posted one second later only while playing; a paused
						// or stopped player posts nothing.
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(
						new SeekListener2(this));
				// Pause shows only while the service is playing this list; otherwise play shows.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// The listener and the play and pause buttons are left untouched when the service
				// is unbound or holds another list.
				seekBar.setEnabled(false);
			}
		}
	}

	// Save the Playlist in the PlaylistManager service:
	final void savePlaylist() {
		// The manager saves whatever was published through setCurrentPlaylist, so publishing must
		// come before startService.
		Intent intent = new Intent(
				"com.lorsalin.freeonline12.Audio71426.PlaylistManager.action.SAVE",
				null,
				this,
				Audio71426_PlaylistManager.class);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
				"Audio71426_playlist.json");
		// A null playlist is published as well, and the save request is still sent.
		Audio71426_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Pause the progress display:
	void pauseProgressDisplay() {
		if (progressUpdater != null) {
			progressUpdater.start();
		}
	}

	// Update the shuffle and repeat indicators from the current modes:
	void updateModeIndicators() {
		// Both indicators follow the stored preferences, not the modes held by the current
		// playlist object.
		updateShuffleIndicator(getSavedPlayOrder());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is notified before the default handling, which may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	// User has pressed a button on the playback control bar:
	@Override
	public void onClick(View v) {
		if (v != null) {
			int currentViewId = v.getId();
			// Starts from the local current track, or from 0 with no playlist. PLAYER_TYPE 0 is
			// the same value sent when binding in onStart.
			if (currentViewId == R.id.play) {
				if (audioService != null) {
					// Share latest Playlist with the service so that
					// it can control the playback order:
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Example: a playlist whose current index is 3 sends TRACK_INDEX 3, and no
					// playlist sends 0.
					intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (currentViewId == R.id.pause) {
				// Pause and stop are sent whatever list the service holds, unlike prev and next,
				// which first check isPlayingCurrentPlaylist.
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (currentViewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (currentViewId == R.id.prev) {
				// When the service holds another list, only the local cursor moves and the list
				// redraws; nothing plays.
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// Only the local cursor moves; notifyDataSetChanged redraws the rows against
					// the new current track.
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (currentViewId == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// The local step forward passes AdvanceMode.MANUAL, while moveToPrevious above
					// takes no mode.
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (currentViewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (getSavedPlayOrder() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (currentViewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Cycle: OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				switch (repeatMode) {
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					// An unexpected mode leaves the setting unchanged and shows no toast.
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// The item id holds the position of the selected item in the list:
		int position = item.getItemId();
		// An id of -1 is not a row entry and goes to super. The row position becomes a playlist
		// index by adding listOffset, as in onCreateContextMenu. Every group listed below reports
		// handled, even when its guard skips the work.
		if (position != -1) {
			// Example: with listOffset 0, a long press on row 5 gives item id 5, and therefore
			// playlist index 5.
			position += listOffset;
			switch (item.getGroupId()) {
				case 13:
					// Cancel download:
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUrl());
						}
					}
					handled = true;
					break;
				// onCreateContextMenu adds neither group 14 nor group 15; both play the selected
				// index through playTrackAt.
				case 14:
				case 15:
					// Play:
					playTrackAt(position);
					handled = true;
					break;
				case 6:
					// Show track info:
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null) {
							item2.getSource().isLiveStream();
							pendingTrackInfoItem = item2;
							// Dialog 3 is the progress dialog; onPrepareDialog starts reading the
							// info for pendingTrackInfoItem.
							showDialog(3);
						}
					}
					handled = true;
					break;
				case 1:
					if (ringtoneAllowed) {
						setAsRingtone(position, 1);
					}
					handled = true;
					break;
				case 2:
					if (notificationSoundAllowed) {
						setAsRingtone(position, 2);
					}
					handled = true;
					break;
				// Group 3 is passed as type 4 to match getRingtoneTypeName.
				case 3:
					if (alarmSoundAllowed) {
						setAsRingtone(position, 4);
					}
					handled = true;
					break;
				case 16:
					// Pause:
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
						// Only the row that is the current track of the playing list is affected.
						if (playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					handled = true;
					break;
				case 17:
					// Stop:
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					handled = true;
					break;
				case 18:
					// Reset the saved progress:
					if (audioService != null && playlist != null) {
						// Example: if the playing list's current track is row 2, choosing row 2
						// rewinds the player and zeroes row 2's cached progress. Choosing row 5 of
						// the same list only zeroes row 5's cached progress, and only while the
						// cache service is bound.
						boolean didReset = false;
						// The player is rewound only for the current track of the playing list.
						// For any other row only the cached progress is cleared, which needs a
						// bound cache service.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(
										playlist.getItemUri(position),
										0);
							}
							didReset = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getItemUri(position),
									0);
							didReset = true;
						}
						// The rows are redrawn only when something was reset, so the shown
						// progress reflects the cleared value.
						if (didReset) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
					break;
				case 19:
					// Delete from cache:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							// A direct call is made while the cache service is bound; otherwise
							// the same request is sent by intent.
							if (audioCacheService != null) {
								// The direct call needs the binding. The intent path goes through
								// startService, which starts the cache service if it is not
								// running.
								audioCacheService.deleteItem(audioItem.getUrl());
							} else {
								Intent intent = new Intent(
										"com.lorsalin.freeonline12.AudioCache.action.DELETE",
										null,
										this.getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
										audioItem.getUrl());
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				case 12:
					// Download without playing:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						// Live streams and non-downloadable items are skipped. The third argument
						// to download matches the AUTOPLAY extra: false here, true for group 11.
						if (audioItem != null && audioItem.isCacheable() &&
								!audioItem.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(
										audioItem.getUrl(),
										false,
										false);
							} else {
								Intent intent = new Intent(
										"com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD",
										null,
										this.getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
										audioItem.getUrl());
								intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				case 11:
					// Download and play:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable() &&
								!audioItem.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(
										audioItem.getUrl(),
										false,
										true);
							} else {
								Intent intent = new Intent(
										"com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD",
										null,
										this.getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
										audioItem.getUrl());
								intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY",
										true);
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				case 4:
					// Sharing from the context menu uses the tapped row's item, not the track the
					// service is playing as createShareIntent does.
					if (shareAllowed) {
						// Share the selected item in the playlist:
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem playlistItem = playlist.getItem(position);
							if (playlistItem != null) {
								String notificationText = formatNowPlayingText(playlistItem);
								if (notificationText.length() == 0) {
									notificationText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, notificationText);
							} else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					handled = true;
					break;
				default:
					// Unknown groups go to the default handling, whose result becomes the return
					// value.
					handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters. Layout and controls come first, then saved state, then the playlist,
		// because updateListAdapter needs the ListView and the restored flags decide how the
		// playlist is loaded.
		super.onCreate(savedInstanceState);

		// Set the main content:
		setContentView(R.layout.audio_list);

		// Inflate the mini-player using a ViewStub:
		final ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the id of the inflated layout's root instead of overwriting it.
			viewStub.setInflatedId(View.NO_ID);

			// inflate replaces the stub in the view hierarchy, so the findViewById calls below
			// find the mini-player's buttons.
			View inflated = viewStub.inflate();
			if (inflated == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView titleText = (TextView) inflated.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						titleText.setTextColor(
								Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color.
					}
				}
			}
		}

		// Play, pause, prev, next and the two indicator boxes all route to onClick, which switches
		// on the view id.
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
		ImageButton prevButton;
		prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton;
		nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		// Customize the ActionBar:
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId((Context) this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		// Long presses on list rows reach onCreateContextMenu with an AdapterContextMenuInfo that
		// carries the row position.
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB: alpha 0x7f (127 of 255, about half opaque) over grey 0x333333.
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean showingDialog;
		if (savedInstanceState != null) {
			// Missing keys read as false, null or 0, so a bundle without track info restores an
			// empty, hidden dialog state.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem =
					savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending track info request also counts as showing a dialog:
			showingDialog = pendingTrackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// setTrackTitle also stores the text back into statusText.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// These restored flags are kept only while the manager is busy; otherwise
			// playlistExpandable is recomputed below.
			showRefreshProgress =
					savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction =
					savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable =
					savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			showingDialog = false;
		}

		// Cleared on every creation, so a recreated instance never acts on an auto-play request
		// from before.
		playlistSyncPending = false;

		// Check if playlist can be expanded:
		if (!Audio71426_PlaylistManager.isLoadingOrExpanding(this)) {
			// Reached only when the manager is idle, so a new load or build is safe to start here.
			playlistExpandable =
					Playlist.isExpandable(
							this,
							R.array.Audio71426_track_types,
							R.array.Audio71426_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours; when a dialog is being restored, 0 is passed instead.
				loadPlaylist(!showingTrackInfo && !showingDialog ? 86400000L : 0L);
			} else {
				// All tracks are local, so construct the Playlist from resource string arrays:
				playlist = new PlaylistBuilder(this).
						setId("Audio71426/playlist_496514_529499_71426").
						addTracks(this,
								R.array.Audio71426_track_files,
								R.array.Audio71426_track_titles,
								R.array.Audio71426_track_descriptions,
								R.array.Audio71426_track_types).
						setLoadMode(PlaylistLoadMode.AUTOMATIC).
						setPlayOrder(getSavedPlayOrder()).
						setRepeatMode(getRepeatMode()).
						setOwner(getClass().getName()).
						build();
				// Only the local-only path fills the list here. The expandable path fills it when
				// the load broadcast arrives.
				updateListAdapter(listView);
			}
		} else {
			// While the manager is busy no request is sent; its broadcasts deliver the result. The
			// expandable check is redone only on a fresh start, and after recreation the saved
			// flags stand.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Audio71426_track_types,
						R.array.Audio71426_track_files);
				// When the tracks are not expandable, the refresh item is left out of the menu.
				needRefreshAction = playlistExpandable;
			}
			if (Audio71426_PlaylistManager.isExpanding(this)) {
				// A load or save in progress shows no progress indicator; only an expansion does.
				showProgressAction();
			}
		}

		// Hardware volume keys then change the music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		UiHelper.init(this);

		// Read once here and not updated anywhere else in this class.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast relies on the menu coming from the registered ListView, whose menuInfo is an
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu items carry the row position as their id. onContextItemSelected adds listOffset
		// again to reach the same playlist index.
		int position = info.position + listOffset;
		// An invalid index adds no header and no items.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem playlistItem = playlist.getItem(position);
			if (playlistItem != null) {
				menu.setHeaderTitle(playlistItem.getTitle());
				// Track info option:
				menu.add(6,
						info.position,
						0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry needs telephony; setAsRingtone checks again for type 1.
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1,
						info.position,
						0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundAllowed) {
				menu.add(2,
						info.position,
						0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundAllowed) {
				menu.add(3,
						info.position,
						0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4,
						info.position,
						0,
						R.string.audio_context_menu_share);
			}
			if (playlistItem != null && playlistItem.isCacheable() && !playlistItem.getSource().isLiveStream()) {
				// isCached decides the single cache entry: a cached item offers delete (group 19),
				// otherwise download (group 12). Example: while the cache service is unbound,
				// isCached is false, so only download is offered.
				boolean kept = isCached(playlistItem.getUrl());
				menu.add(kept ? 19 : 12, info.position, 0,
						kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids: 0 comes from DialogFactory, 2 is the track info dialog, and 3 is the progress
		// dialog shown while the info is read. trackInfoView is kept for onPrepareDialog and
		// onSaveInstanceState.
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case 2:
				// Track info dialog:
				LayoutInflater factory = LayoutInflater.from(this);
				// Inflated with a null parent, so the root's layout parameters come from the
				// dialog. The reference is kept so onPrepareDialog can fill it each time.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = (new AlertDialog.Builder(this))
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(
								android.R.string.ok,
								new DismissClickListener22(this))
						.setOnCancelListener(
								new DismissCancelListener22(this))
						.create();
				break;
			case 3:
				// Progress while the track info is being read:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(
						new CancelLoadListener22(this));
				break;
			default:
				// Any other id goes to the default, which returns null.
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// With sharing enabled, the share item's provider gets an intent built at menu creation;
		// otherwise the item is removed.
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider =
						(ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built once, at menu creation, so it describes the track
					// at that moment. The share action in onOptionsItemSelected builds a fresh
					// one.
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Create the Settings menu:
		inflater.inflate(R.menu.default_options_menu, menu);

		// Only add the refresh icon if that action will be requested:
		if (needRefreshAction) {
			// Display the progress indicator if progress feedback has
			// already been started when the menu is created:
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showRefreshProgress) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			// Without the refresh item, refreshMenuItem stays null and showProgressAction only
			// records the flag.
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Any running track info task is cancelled and the pending item cleared. The frosting
		// view's drawables are dropped before the reference itself.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (trackInfoLoaderTask != null) {
			// cancel(true) allows the running task to be interrupted.
			trackInfoLoaderTask.cancel(true);
			trackInfoLoaderTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are ignored.
		int trackIndex = listOffset + position;
		// Example: with listOffset 0, tapping row 4 plays index 4.
		if (trackIndex >= 0) {
			playTrackAt(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Shuffle items leave handled false, so they also pass to ActionBarHelper and super.
		// Repeat items count as handled only with a playlist.
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first so updateListAdapter can restore it after the
				// expanded list arrives.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				// Menu shuffle and repeat choices pass null, so no toast appears, unlike the
				// indicator taps in onClick.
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
				Toast.makeText(this,
						R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		// A handled item skips both fallbacks. Otherwise ActionBarHelper gets the item first, and
		// the superclass only if the helper declines it.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// The list position is saved on every pause, so updateListAdapter can restore it whenever
		// a playlist is installed later.
		ActivityTracker.onPause(this);
		super.onPause();

		// Save the current location in the list:
		saveListPosition();

		// Cleared on every pause. Android calls onRetainNonConfigurationInstance after onPause
		// during a configuration change, which sets it again.
		retainingConfiguration = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Called each time a managed dialog is shown, so dialog 3 starts a new read on every
		// showing.
		if (id == 2) {
			// Each section (artist, album, year, shoutcast, description) shows only when its value
			// is non-empty. Its heading, line and text change visibility together.
			if (showingTrackInfo && trackInfoView != null) {
				// A missing or empty title shows the track_has_no_title text; unlike the other
				// sections, the title is never hidden.
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(
								R.string.track_has_no_title));
					}
				}
				// Hide any sub-section that has no info:
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
				} else {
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
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
				} else {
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
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
				} else {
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
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
				} else {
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
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
						// Restore the scroll position once the scroll view has been laid out:
						final ScrollView scrollView =
								(ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting delays the scroll until the view has been laid out.
							// trackInfoScrollY holds the offset restored in onCreate.
							scrollView.post(
									new ScrollRunnable22(this, scrollView));
						}
					}
				} else {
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
		} else if (id == 3) {
			// The reader depends on the item type. Live streams go by URI through
			// RemoteTrackInfoTask, assets through a file descriptor opened from the playlist
			// folder, and anything else by URI through FileTrackInfoTask. trackInfoLoaderTask holds the
			// running one so onDestroy can cancel it.
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					// Store the selected item so the results can
					// be checked at the end of the task:
					pendingTrackInfoItem = item;
					MetadataCallback4 streamListener =
							new MetadataCallback4(this, item);
					RemoteTrackInfoTask remoteTrackInfoTask =
							new RemoteTrackInfoTask(streamListener);
					trackInfoLoaderTask = remoteTrackInfoTask;
					remoteTrackInfoTask.execute(new String[]{item.getUrl()});
				} else {
					pendingTrackInfoItem = item;
					TrackInfoCallback19 trackInfoCallback =
							new TrackInfoCallback19(this, item);
					if (item.isAsset()) {
						AssetTrackInfoTask assetTrackInfoTask =
								new AssetTrackInfoTask(trackInfoCallback);
						trackInfoLoaderTask = assetTrackInfoTask;
						try {
							String fileName = item.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "audio" and URI "a.mp3" give "audio/a.mp3"; a null
							// or empty folder leaves "a.mp3".
							String filePath = folder != null && !"".equals(folder)
									? folder + "/" + fileName
									: fileName;
							// openFd throws an IOException for an asset that is missing or stored
							// compressed, which lands in the catch below.
							assetTrackInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filePath)});
						} catch (IOException e) {
							// No task runs after an open failure, so the task and pending item are
							// cleared here and the error is posted to the UI thread.
							e.printStackTrace();
							// There are no results to process:
							trackInfoLoaderTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new PlayTrackRunnable2(this, item));
							}
						}
					} else {
						FileTrackInfoTask assetTask =
								new FileTrackInfoTask(trackInfoCallback);
						trackInfoLoaderTask = assetTask;
						assetTask.execute(new String[]{item.getUrl()});
					}
				}
			} else {
				// Show error message on the UI thread:
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorRunnable22(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Check the current shuffle mode:
		MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
		// Check marks follow the stored modes; an unexpected repeat mode falls back to the off
		// entry.
		if (shuffleModeMenu != null) {
			SubMenu shuffleModeSubMenu = shuffleModeMenu.getSubMenu();
			if (shuffleModeSubMenu != null) {
				// Example: a stored SHUFFLE checks shuffle_mode_on, and SEQUENTIAL checks
				// shuffle_mode_off.
				MenuItem shuffleModeItem = shuffleModeSubMenu.findItem(
						getSavedPlayOrder() == PlayOrder.SEQUENTIAL ?
								R.id.shuffle_mode_off :
								R.id.shuffle_mode_on);
				if (shuffleModeItem != null) {
					shuffleModeItem.setChecked(true);
				}
			}
		}

		// Check the current repeat mode:
		MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenu != null) {
			SubMenu repeatModeSubMenu = repeatModeMenu.getSubMenu();
			if (repeatModeSubMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int repeatModeId;
				switch (repeatMode) {
					case ALL_TRACKS:
						repeatModeId = R.id.repeat_mode_all;
						break;
					case OFF:
						repeatModeId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatModeId = R.id.repeat_mode_single;
						break;
					default:
						repeatModeId = R.id.repeat_mode_off;
				}
				MenuItem repeatModeItem = repeatModeSubMenu.findItem(repeatModeId);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed. EXPANDED status re-runs the expansion, and
		// SAVED reloads with the 24-hour (86400000 ms) max age. Any other status leaves the list
		// as it is.
		if (playlistExpandable) {
			// ActivityTracker hears about the restart only for expandable playlists.
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio71426_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Try to load the saved playlist:
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Held in the field and applied in onResume, which Android calls after this method.
		savedListState = savedState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (savedListState != null) {
			// The state is applied once and then cleared, so later resumes keep the user's current
			// scroll.
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The field is set as well, so if this instance resumes again, onResume re-applies this
		// list state.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (pendingTrackInfoItem != null) {
			// A null pending item is left out, so onCreate reads null for it.
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the info dialog shows; otherwise onCreate reads
		// the default 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// Key names must match those read in onCreate.
		outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		// The theme is reapplied on every start, using the style resolved in onCreate.
		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

		// The player type is refreshed from preferences on each start, but the bind intent below
		// still sends PLAYER_TYPE 0.
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the service, or start it if it's not already running:
		if (!serviceConnected && !bindRequested) {
			// Binds at most once between onStart and onStop; bindRequested covers the gap before
			// the connection reports back. BIND_AUTO_CREATE creates the service if it is not
			// running.
			bindRequested = true;
			Intent requestIntent = new Intent(
					"com.lorsalin.freeonline12.audio.action.START",
					null,
					this,
					AudioService.class
			);
			requestIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
			bindService(requestIntent, playbackConnection, BIND_AUTO_CREATE);
		}
		if (!cacheConnected) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Register a broadcast receiver to get updates from the
		// player service:
		if (audioServiceReceiver == null) {
			// Each receiver is registered once per start. onStop unregisters and nulls it, so the
			// next onStart registers it again.
			IntentFilter intentFilter =
					new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
			// Intents that carry no categories also pass this filter's category test.
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio71426$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter =
					new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio71426$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter intentFilter =
					new IntentFilter("com.lorsalin.freeonline12.Audio71426.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.lorsalin.freeonline12.Audio71426.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.lorsalin.freeonline12.Audio71426.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.lorsalin.freeonline12.Audio71426.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.lorsalin.freeonline12.Audio71426.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio71426$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}

		// If the service is not connected yet, this leaves the seek bar disabled.
		updatePlaybackControls();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves only when the manager is not already saving or expanding; an expansion saves its
		// own result.
		if (playlistExpandable && !Audio71426_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (fetchTask != null) {
			// cancel(true) allows the task's thread to be interrupted.
			fetchTask.cancel(true);
			fetchTask = null;
		}

		// Unbind from the player service:
		if (serviceConnected) {
			// bindRequested is cleared too, so the next onStart binds again.
			unbindService(playbackConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (cacheConnected) {
			unbindService(cacheConnection);
			cacheConnected = false;
		}
		// Unregister the broadcast receivers:
		if (audioServiceReceiver != null) {
			// Once unregistered, broadcasts such as a late PLAYLIST_LOADED are no longer delivered
			// to this instance, which is why onCreate and onRestart ask the manager again.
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

		// Drop view references to avoid leaking the context:
		trackTitleView = null;
		seekBar = null;

		// Hide the status indicator if it's showing:
		hideProgressAction();

		ActivityTracker.onStop(this);
	}

	/**
	 * An empty override; the default does nothing either, so user-leave hints have no effect on
	 * this screen.
	 */
	@Override
	protected void onUserLeaveHint() {
	}
}
