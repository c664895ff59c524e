/*
 * Activity that shows one fixed playlist, built from resource arrays, in a list with a now-playing
 * strip of play, pause, previous, next, shuffle and repeat controls plus a seek bar. onCreate
 * either builds the playlist directly or, when it is expandable, asks Audio71382_PlaylistManager
 * to load or expand it; results return through PlaylistManagerReceiver. onStart binds AudioService
 * and AudioCacheService and registers three receivers, and onStop undoes all of it, so
 * service-driven updates happen between those calls. Playback commands go to the service as
 * started intents, and its broadcasts update the strip through AudioServiceReceiver. Shuffle and
 * repeat choices persist in shared preferences and are reapplied to every new playlist.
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

public class Audio71382 extends SherlockListActivity implements View.OnClickListener {

	// /////////////////////////////////////////////////////////////////////////
	// Properties
	// /////////////////////////////////////////////////////////////////////////

	// True if the track info dialog box is showing
	boolean showingTrackInfo;

	// The contents of the track info dialog box
	private View trackInfoView;

	// True if the refresh progress should be shown once the refresh action is
	// ready
	private boolean refreshProgressShown;

	// The playlist track to get track info for
	AudioItem trackInfoItem;

	// The title of the current track
	String trackInfoTitle;

	// The album of the current track
	String trackInfoAlbum;

	// The artist of the current track
	String trackInfoArtist;

	// The year the current track was produced
	String trackInfoYear;

	// The shoutcast name of the current track
	String trackInfoShoutcast;

	// The description of the current track
	String trackInfoDescription;

	// The scroll position of the description in the track info dialog box
	int trackInfoScrollY;

	// The task that gets the track info
	TrackInfoTask trackInfoTask;

	// True if the menu refresh action should be available to the user; that
	// is, if the current playlist can be expanded
	private boolean needRefreshAction;

	// The text shown in the now-playing strip
	String statusText;

	// True if the playlist can be expanded
	private boolean playlistExpandable;

	// The playlist shown in the list
	Playlist playlist;

	PlaylistLoader playlistLoader;

	// The receiver for basic audio service events
	private Audio71382$AudioServiceReceiver audioServiceReceiver;

	// The receiver for ringtone service events
	private Audio71382$SetRingtoneReceiver ringtoneReceiver;

	// The receiver for playlist manager events
	private Audio71382$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Display rotation recorded in onCreate; -1 until then.
	 */
	private int lastRotation = -1;

	// True if the activity is in the process of retaining its state with an
	// object
	private boolean retainingConfig;

	// /////////////////////////////////////////////////////////////////////////
	// Constants
	// /////////////////////////////////////////////////////////////////////////

	private static final String PLAYLIST_FILENAME = "Audio71382_playlist.json";

	/**
	 * Preferences file holding the shuffle and repeat choices as enum names, read back with
	 * valueOf by getPlaylistMode and getRepeatMode.
	 */
	private static final String SHARED_PREFERENCES_NAME = "com.lorsalin.freeonline12.AudioActivity";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Keys for the instance-state bundle written in onSaveInstanceState and read in onCreate and
	 * onRestoreInstanceState.
	 */
	private static final String DIALOG_TRACK_TITLE = "TrackInfoTitle";
	private static final String DIALOG_TRACK_ALBUM = "TrackInfoAlbum";
	private static final String DIALOG_TRACK_ARTIST = "TrackInfoArtist";
	private static final String DIALOG_TRACK_YEAR = "TrackInfoYear";
	private static final String DIALOG_TRACK_SHOUTCAST = "TrackInfoShoutcast";
	private static final String DIALOG_TRACK_DESCRIPTION = "TrackInfoDescription";
	private static final String DIALOG_TRACK_SCROLLY = "TrackInfoScrollY";
	private static final String REFRESH_PROGRESS = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH = "NeedRefreshAction";
	private static final String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String TRACK_TITLE = "StatusText";
	private static final String LIST_STATE = "listState";

	// /////////////////////////////////////////////////////////////////////////
	// Fields
	// /////////////////////////////////////////////////////////////////////////

	// Basic "now playing" strip
	private ImageButton playButton;

	/**
	 * Looked up lazily and shown instead of playButton only while the activity's own playlist is
	 * playing.
	 */
	private ImageButton pauseButton;

	/**
	 * One toast is created lazily and reused by showToast, so rapid toggles replace the visible
	 * text instead of queuing new toasts.
	 */
	private Toast toast = null;

	// A sequencer to update a time display and the seek bar while music is
	// playing
	ProgressTicker seekTicker = new ProgressTicker(new BlinkRunnableVariant(this));

	// A task for updating the seek bar
	Runnable seekUpdater = new ProgressUpdaterVariant(this);

	// The scrolling text that displays what we're playing
	private TextView trackTitleView;

	// A time display and also interface for the seek bar while music is playing
	SeekBar seekBar;

	// The elapsed-time display
	TextView currentTimeView;

	// The total-time display
	private TextView totalTimeView;

	private ImageView backgroundFrostingView;

	// True if the app already has a bound service
	boolean serviceBound = false;

	// True if the app has already requested binding to a service
	private boolean bindRequested = false;

	/**
	 * Passed to bindService in onStart and playTrack, and to unbindService in onStop when
	 * serviceBound is set.
	 */
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnectionVariant(this);

	/**
	 * Bound in onStart while cacheServiceBound is false and unbound in onStop.
	 */
	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionVariant(this);

	/**
	 * List scroll state saved in onSaveInstanceState, restored by onRestoreInstanceState and
	 * applied once in onResume, then cleared so it is not applied twice.
	 */
	private Parcelable listState;

	// True if we're supposed to offer selection of items as ringtones
	private boolean ringtoneEnabled = true;

	// True if we're supposed to offer selection of items as notification sounds
	private boolean notificationSoundEnabled = true;

	// True if we're supposed to offer selection of items as alarm sounds
	private boolean alarmSoundEnabled = true;

	// True if we're supposed to offer selection of items to share
	private boolean shareEnabled = true;

	// True if we're supposed to offer playlist sharing
	private boolean shareMenuEnabled = true;

	/**
	 * Set only when needRefreshAction is true in onCreateOptionsMenu. While it is null, spinner
	 * requests are remembered in refreshProgressShown instead.
	 */
	private MenuItem refreshMenuItem;

	boolean blinkVisible = false;

	private static boolean firstLaunch = true;

	/**
	 * Created with the activity, so it posts to the main thread; onPrepareDialog uses it for the
	 * track-info fallbacks.
	 */
	private final Handler handler = new Handler();

	/**
	 * Guards the cache service bind in onStart and the unbind in onStop.
	 */
	boolean cacheServiceBound;

	// A flag to store when we're waiting for a playlist to load
	boolean playlistSyncPending;

	// Helper class that tracks if the home button should perform "up"
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	// The saved style id
	int themeStyle = -1;

	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;

	/**
	 * Added to list row positions to get playlist indexes. It is private and never assigned, so it
	 * is 0.
	 */
	private int indexOffset;

	// The bound audio service
	AudioService audioService;

	// The optional service for interacting with the cache
	AudioCacheService audioCacheService;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheStateRefreshTask cacheRefreshTask;

	// Format a time for display
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Get a description of an audio item.
	 * 
	 * @param item
	 *            The audio item.
	 * @return The "listening to" text for the item's description, with an
	 *         empty description if item is null.
	 */
	private String getItemDescription(AudioItem item) {
		String description = "";
		if (item != null) {
			description = item.getTitle();
			// With no title, the URL is the only text and artist, album and year are ignored; an
			// empty URL leaves the description empty.
			if ((description == null) || (description.length() == 0)) {
				description = item.getUrl();
				if (description == null || description.length() == 0) {
					description = "";
				} else {
					description = item.getUrl();
				}
			} else {
				// Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)".
				// If the item shows its URI, " " plus the URL is appended.
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					description += " (";
					if (hasArtist) {
						description += artist;
						if (hasAlbum) {
							description += ", " + album;
						}
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasAlbum) {
						description += album;
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasYear) {
						description += year;
					}
					description += ")";
				}
				if (item.isUriShown()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUrl();
				}
			}
		}
		return getString(R.string.listening_to, description);
	}

	// Ask the ringtone service to set a playlist item as a ringtone,
	// notification sound or alarm sound
	private void setItemAsRingtone(int index, int type) {
		// Checks run in order: external storage mounted, playlist present, index valid, item not a
		// live stream and, for TYPE_RINGTONE only, a phone radio present. Each failure shows a
		// long toast instead of starting the service.
		boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		if (mounted) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					// A type other than the three RingtoneManager constants makes
					// getRingtoneTypeName throw while this message or the storage message is
					// built.
					if (item.getSource().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasCellularService()
							&& (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// SetRingtoneService receives the item, the playlist folder and the
						// RingtoneManager type. Its result broadcasts come back to
						// SetRingtoneReceiver.
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON file. playlistMaxAge is in milliseconds:
	 * callers pass 86400000, which is 24 hours, or 0. The outcome arrives as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long playlistMaxAge) {
		Intent intent = new Intent(
				"com.lorsalin.freeonline12.Audio71382.PlaylistManager.action.LOAD", null, this,
				Audio71382_PlaylistManager.class);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", playlistMaxAge);
		startService(intent);
	}

	/**
	 * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist, then
	 * restores the scroll position. If a playlist sync was pending, it starts track 0 when the
	 * service is preparing, or when it is paused on a different list, and then clears the flag. A
	 * null ListView skips all of this, including the pending sync.
	 */
	void updateListAdapter(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						com.lorsalin.freeonline12.R.layout.audio_list_row_audio71382));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore the list position saved in the local preferences
			if (getPreferences(MODE_PRIVATE) != null) {
				// getPreferences is the activity-private file written by saveListPosition,
				// separate from SHARED_PREFERENCES_NAME. Missing keys default to 0 and 0, which
				// means the top of the list.
				int listIndex = getPreferences(MODE_PRIVATE).getInt(
						"listIndex", 0);
				int listTop = getPreferences(MODE_PRIVATE).getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// The flag is cleared even when no track was started, so the sync is attempted at most
			// once.
			if (playlistSyncPending && playlist != null && audioService != null) {
				boolean syncPlaylists = playlist.matches(audioService
						.getPlaylist());
				if (audioService.isPreparing()
						|| (audioService.isPaused() && !syncPlaylists)) {
					playTrack(0);
				}
				playlistSyncPending = false;
			}
		}
	}

	static void updateListAdapterOf(Audio71382 audio, ListView view) {
		audio.updateListAdapter(view);
	}

	/**
	 * Any order other than SHUFFLE shows the off icon; a layout without the indicator is skipped.
	 */
	private void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);

		if (indicatorShuffle != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicatorShuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the activity's playlist, shuffling it for SHUFFLE. It then updates the
	 * service's playlist, the indicator and the PLAYLIST_MODE preference, and toasts status only
	 * if it is non-empty.
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String status) {
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		// The service list is shuffled only when it does not match the activity's list, or when
		// there is no activity list; a matching list keeps its own order.
		if (serviceList != null) {
			serviceList.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				boolean sameList = false;
				if (playlist != null) {
					sameList = serviceList.matches(playlist);
				}
				if (!sameList) {
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_NAME,
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// commit writes synchronously, so the getPlaylistMode call from the next toggle
				// already sees the new name.
				editor.putString(PLAYLIST_MODE, playlistMode.name());
				editor.commit();
			}
		}

		if ((status != null) && (status.length() > 0)) {
			showToast(status);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);

		if (indicatorRepeat != null) {
			switch (repeatMode) {
			case OFF:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicatorRepeat.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Same pattern as setPlaylistMode: service, playlist, indicator, then the REPEAT_MODE
	 * preference, so getRepeatMode returns the new mode on the next call.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String status) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_NAME,
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if ((status != null) && (status.length() > 0)) {
			showToast(status);
		}
	}

	/**
	 * Show a message in a toast notification
	 * 
	 * @param message
	 *            The message to show
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Set or reset the play/pause buttons
	 * 
	 * @param playing
	 *            True if the service is playing
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Pause is shown only while the activity's own playlist is playing; a service playing
		// another list leaves Play visible.
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean refreshesSeekBar() {
		return true;
	}

	// True if the cache service holds a cached file for the given uri
	static boolean isCached(Audio71382 audio, String uri) {
		// Checks for the file at the cache service's path for uri. The result is false without a
		// bound cache service or for a null or empty uri. onCreateContextMenu uses it to offer
		// Delete (group 19) rather than Download (group 12).
		return audio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audio.audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Marks index current, hands the playlist to the service, turns auto-resume off and starts the
	 * service's play action with TRACK_INDEX. Nothing is sent when the service is not yet known or
	 * the adapter row is null.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The adapter must already be set; with no adapter, getListAdapter() returns null and this
		// line throws NullPointerException.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", index);
				startService(intent);
				// Cleared so the view is looked up again; updateSeekBar only rewrites the title
				// when this field is null.
				trackTitleView = null;
				// If the service is not yet bound, the same intent is used to bind it; otherwise
				// the seek bar is refreshed immediately.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioServiceConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Hand a newly loaded playlist to the audio service, keeping the service's
	 * current track and playback state when it plays the same list.
	 */
	static void syncServicePlaylist(Audio71382 audio, Playlist newPlaylist) {
		if (audio.audioService != null && newPlaylist != null) {
			Playlist serviceList = audio.audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.sync();
				// When the service's order differs from the activity's current playlist and the
				// service list matches the new one, the current index is carried over. The
				// service's index is kept if its item is still the service's current item.
				// Otherwise the current item is looked up in the new list, first with indexOf and
				// then by URL. Example: service index -1, current item X, X at position 5 of the
				// new list, so the new list's current index becomes 5.
				if (!serviceList.hasSameOrder(audio.playlist)) {
					if (!serviceList.matches(newPlaylist)) {
						// A service list that does not match the new one is left untouched, and
						// nothing is handed to the service.
						return;
					}
					int currentIndex = serviceList.getCurrentIndex();
					if (currentIndex == -1
							|| !AudioItem.isSame(serviceList.getItem(currentIndex),
									audio.audioService.getCurrentItem())) {
						AudioItem currentItem = audio.audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUrl());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The service's playback state is copied onto the new list whenever the service
				// already had a list.
				newPlaylist.setState(audio.audioService.getState());
			}
			// Also reached when the service had no list, which simply installs the new one.
			audio.audioService.setPlaylist(newPlaylist);
			audio.audioService.refreshPlaylist();
		}
	}

	static void updatePlayPauseButtonsOf(Audio71382 audio, boolean playing) {
		audio.updatePlayPauseButtons(playing);
	}

	/**
	 * Set the total time textview to the formatted text
	 * 
	 * @param formatted
	 *            The total time formatted with TimeFormatter
	 */
	private void setTotalTime(String formatted) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(formatted);
		}
	}

	static boolean tracksPositionWithoutSeekBar() {
		return false;
	}

	/**
	 * Return the localized text for a ringtone type
	 * 
	 * @param type
	 *            The ringtone type
	 * @return The localized text for the type
	 */
	private String getRingtoneTypeName(int type) {
		String str = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			str = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			str = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			str = getString(R.string.alarm_sound);
			break;
		// Any type other than the three RingtoneManager constants throws IllegalArgumentException.
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return str;
	}

	/**
	 * Set the elapsed time textview to the formatted text
	 * 
	 * @param formatted
	 *            The elapsed time formatted with TimeFormatter
	 */
	void setCurrentTime(String formatted) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(formatted);
		}
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static AudioItem clearTrackInfoItem(Audio71382 audio) {
		audio.trackInfoItem = null;
		return null;
	}

	/**
	 * Set the title of the file we're playing in the now-playing strip.
	 */
	final void setTrackTitle(String text) {
		// statusText is kept even when the view is missing, because onSaveInstanceState saves it
		// and AudioServiceReceiver compares it with the no-track string.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	static boolean tracksCacheChanges() {
		return false;
	}

	static int resetTrackInfoScrollY(Audio71382 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Builds an empty playlist with the same id, saved modes and owner, and makes it the manager's
	 * current playlist. It then asks the manager to fill the list from the four resource arrays
	 * and save it afterwards. The result arrives as PLAYLIST_EXPANDED, where
	 * PlaylistManagerReceiver hides the spinner shown here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.lorsalin.freeonline12.Audio71382.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio71382_PlaylistManager.class);
		Playlist currentPlaylist = new PlaylistBuilder(this)
				.setId("Audio71382/playlist_496514_529499_71382").setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (currentPlaylist != null) {
			Audio71382_PlaylistManager.setCurrentPlaylist(currentPlaylist);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
					com.lorsalin.freeonline12.R.array.Audio71382_track_files);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
					com.lorsalin.freeonline12.R.array.Audio71382_track_titles);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					com.lorsalin.freeonline12.R.array.Audio71382_track_descriptions);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					com.lorsalin.freeonline12.R.array.Audio71382_track_types);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// When build() returns null, nothing is sent to the manager and the list is redrawn
			// with the existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	static TrackInfoTask clearTrackInfoTask(Audio71382 audio) {
		audio.trackInfoTask = null;
		return null;
	}

	/**
	 * Get the saved repeat mode, or the current playlist's repeat mode if there
	 * is no saved mode
	 * 
	 * @return The repeat mode
	 */
	final RepeatMode getRepeatMode() {
		// The preference wins whenever it can be read. A missing key defaults to OFF, so
		// repeatMode is null, and the fallbacks below run, only if getSharedPreferences returned
		// null. valueOf throws if a stored name is not a RepeatMode constant.
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_NAME,
				MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE,
					RepeatMode.OFF.name()));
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

	/**
	 * Get the saved playlist play order, or the current playlist play order if
	 * there is no saved play order
	 * 
	 * @return The current playlist play order
	 */
	final PlayOrder getPlaylistMode() {
		// Same rule as getRepeatMode, with SEQUENTIAL as the default for a missing key.
		PlayOrder playlistMode = null;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_NAME,
				MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE,
					PlayOrder.SEQUENTIAL.name()));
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

	/**
	 * Save the current position of the list view
	 */
	private void saveListPosition() {
		// Stores the first visible row and the pixel top of child 0, which is negative when that
		// row is scrolled partly off. Example: row 7 scrolled up by 20 px stores listIndex 7 and
		// listTop -20, which setSelectionFromTop in updateListAdapter restores. The player state
		// and current track are recorded as well.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int pos = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", pos);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	static void setCurrentTimeOf(Audio71382 audio, String formatted) {
		audio.setCurrentTime(formatted);
	}

	/**
	 * Determine if the app is currently playing the current playlist
	 * 
	 * @return True if we're playing the current playlist, false otherwise
	 */
	final boolean isPlayingPlaylist() {
		return ((audioService != null) && (playlist != null) && playlist
				.matches(audioService.getPlaylist()));
	}

	// Start the seek ticker and show the elapsed-time display
	static void startSeekTicker(Audio71382 audio) {
		// Does nothing until currentTimeView has been looked up, which setCurrentTime does lazily.
		if (audio.seekTicker != null && audio.currentTimeView != null) {
			audio.seekTicker.start();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Indicate if the platform has a cellular SIM.
	 * 
	 * @return True if the platform can use a data connection, false otherwise.
	 */
	private boolean hasCellularService() {
		boolean hasCellularService = false;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			// PHONE_TYPE_NONE means no cellular radio. The result hides the ringtone menu entry
			// and blocks setItemAsRingtone for TYPE_RINGTONE.
			int phoneType = telephonyManager.getPhoneType();
			hasCellularService = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
		} else {
			hasCellularService = true; // Assume it does
		}
		return hasCellularService;
	}

	/**
	 * Prefers the service's now-playing text while the service is active, skipping the no-track
	 * placeholder, and appends the URL when the item allows it. Otherwise it describes the
	 * playlist's current item. It falls back to "listening to" with the app name.
	 */
	private Intent createShareIntent() {
		String description = "";
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShown()) {
				if (description.length() > 0) {
					description += " ";
				}
				description += item.getUrl();
			}
		} else if ((playlist != null)
				&& (playlist.getCurrentIndex() != -1)) {
			AudioItem item = playlist.getCurrentItem();
			description = getItemDescription(item);
		}
		if (description.length() == 0) {
			description = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, themeStyle));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain"); //$NON-NLS-1$
		intent.putExtra(Intent.EXTRA_TEXT, description);
		return intent;
	}

	/**
	 * With the refresh menu item present, the spinner is swapped in now. Otherwise
	 * refreshProgressShown is set so onCreateOptionsMenu shows it when it creates the item.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressShown = false;
		} else {
			refreshProgressShown = true;
		}
	}

	// Reset the seek bar and the elapsed-time display
	static void resetSeekBar(Audio71382 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressShown = false;
	}

	/**
	 * The seek bar is always looked up again, because onStop nulls it. It is enabled only for the
	 * activity's own playlist. While the service is active, max and progress come from getDuration
	 * and getPosition, where -1 shows 0:00, and seekUpdater is posted once after 1000 ms if the
	 * service is playing. A new SeekBarChangeHandler2 is attached on each call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isActive()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					final int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00"); //$NON-NLS-1$
					}

					final int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00"); //$NON-NLS-1$
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler2(
						this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Save the playlist through the playlist manager.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71382.PlaylistManager.action.SAVE",
				null, this, Audio71382_PlaylistManager.class);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The manager reads the playlist to save from its static current playlist, so this must
		// come before startService.
		Audio71382_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void stopSeekTicker(Audio71382 audio) {
		// The elapsed-time view stays visible after the ticker stops; like startSeekTicker, this
		// does nothing before the view is looked up.
		if (audio.seekTicker != null && audio.currentTimeView != null) {
			audio.seekTicker.stop();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	// Show the saved shuffle and repeat modes in the indicators
	static void updateModeIndicators(Audio71382 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio71382 audio) {
		audio.playTrack(0);
	}

	static boolean clearPlaylistSyncPending(Audio71382 audio) {
		audio.playlistSyncPending = false;
		return false;
	}

	static PlaylistLoader clearPlaylistAdapter(Audio71382 audio) {
		audio.playlistLoader = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play hands the activity's playlist to the service again and starts from the
			// playlist's current index, or 0 with no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service plays another list or none, prev and next only move the
				// activity's own current index and redraw the rows; nothing starts playing.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two orders, and anything that is not SEQUENTIAL
				// counts as on.
				PlayOrder playlistMode = getPlaylistMode();
				if (playlistMode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting each new
				// mode.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// The item id holds the row position in the list
		int index = item.getItemId();
		// An id of -1 carries no row, so the superclass handles it.
		if (index != -1) {
			Intent intent;
			index += indexOffset;
			// Group ids are the action numbers onCreateContextMenu passes to menu.add: it adds 1,
			// 2, 3, 4, 6, 12 and 19.
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setItemAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundEnabled) {
					setItemAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundEnabled) {
					setItemAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							String description = getItemDescription(item2);
							if (description.length() == 0) {
								description = getString(
										R.string.listening_to,
										ActionBarHelper.getAppName(this,
												themeStyle));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain"); //$NON-NLS-1$
							intent.putExtra(Intent.EXTRA_TEXT, description);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						item2.getSource().isLiveStream();
						// onPrepareDialog(3) reads trackInfoItem to choose the info task.
						trackInfoItem = item2;
						// Progress dialog while getting track info
						showDialog(3);
					}
				}
				break;
			case 11: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Only cacheable, non-live items download. With the cache service bound the
					// call is direct; otherwise a DOWNLOAD intent starts the service. Group 11
					// asks for autoplay after the download and group 12 does not.
					if ((audioItem != null) && audioItem.isCacheable()
							&& !audioItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUrl(),
									false, true);
						} else {
							intent = new Intent(
									"com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
									audioItem.getUrl());
							intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
			}
			case 12: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if ((audioItem != null) && audioItem.isCacheable()
							&& !audioItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUrl(),
									false, false);
						} else {
							intent = new Intent(
									"com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
									audioItem.getUrl());
							intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			}
			case 13: {
				// Cancelling needs the bound cache service; without it the choice does nothing.
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUrl());
					}
				}
				break;
			}
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				// Pause (16) and stop (17) act only when the row is the current track of the
				// playlist the service is playing.
				if (audioService != null && playlist != null) {
					boolean started = playlist.matches(audioService
							.getPlaylist());
					if (started && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean started = playlist.matches(audioService
							.getPlaylist());
					if (started && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					// The service seeks to 0 only if this row is playing. The cached progress for
					// the row's key is cleared whenever the cache service is bound, and the rows
					// are redrawn if either happened.
					boolean resetStatus = false;
					boolean started = playlist.matches(audioService
							.getPlaylist());
					if (started && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getItemKey(index), 0);
						}
						resetStatus = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(
								playlist.getItemKey(index), 0);
						resetStatus = true;
					}
					if (resetStatus) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUrl());
						} else {
							intent = new Intent(
									"com.lorsalin.freeonline12.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
									audioItem.getUrl());
							startService(intent);
						}
					}
				}
				break;
			}
			default:
				// Returns the superclass result directly, so unknown groups skip handled = true.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls strip is inflated into the stub, and NO_ID keeps the inflated layout's own
		// root id so findViewById(R.id.play) and the others still resolve.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflated
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						int color = Color.parseColor("#bebebe");
						trackTitle.setTextColor(color);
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
		View box = findViewById(R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		box = findViewById(R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		// themeStyle is -1 only until the first lookup.
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false,
					themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}
		ListView lv = getListView();
		registerForContextMenu(lv);
		View bgFrostingView = findViewById(R.id.background_frosting);
		if (bgFrostingView != null) {
			bgFrostingView.setBackgroundColor(0x7F333333);
		}

		// True if the track info is showing or still being fetched
		boolean trackInfoPending = false;
		// Restores the track-info fields and status text saved by onSaveInstanceState, and sets
		// the title view immediately when a status was saved.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			trackInfoItem = savedInstanceState
					.getParcelable(GETTING_TRACK_INFO);
			trackInfoPending = (trackInfoItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(DIALOG_TRACK_TITLE);
			trackInfoAlbum = savedInstanceState.getString(DIALOG_TRACK_ALBUM);
			trackInfoArtist = savedInstanceState
					.getString(DIALOG_TRACK_ARTIST);
			trackInfoYear = savedInstanceState.getString(DIALOG_TRACK_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(DIALOG_TRACK_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(DIALOG_TRACK_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(DIALOG_TRACK_SCROLLY,
					0);
			statusText = savedInstanceState.getString(TRACK_TITLE);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshProgressShown = savedInstanceState
					.getBoolean(REFRESH_PROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH);
			playlistExpandable = savedInstanceState
					.getBoolean(PLAYLIST_EXPANDABLE);
		}

		// Cleared on every create; nothing in onCreate requests a pending sync.
		playlistSyncPending = false;

		// While the manager is still loading, no second load is started, because its broadcast
		// will deliver the playlist.
		if (!Audio71382_PlaylistManager.isLoading(this)) {
			// Does the current playlist need expanding?
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio71382_track_types,
					R.array.Audio71382_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Load the saved playlist; it may be up to a day old unless
				// track info is being shown
				loadPlaylist((!showingTrackInfo && !trackInfoPending) ? 86400000L
						: 0L);
			} else {
				// The current playlist does not need expanding; just build
				// the static playlist from the resources
				playlist = new PlaylistBuilder(this)
						.setId("Audio71382/playlist_496514_529499_71382")
						.addTracks(this, R.array.Audio71382_track_files,
								R.array.Audio71382_track_titles,
								R.array.Audio71382_track_descriptions,
								R.array.Audio71382_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				// The static playlist is complete, so the list is filled right away without the
				// manager.
				updateListAdapter(lv);
			}
		} else {
			// A fresh start recomputes the expandable flags, while a restored state keeps the
			// saved ones.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio71382_track_types,
						R.array.Audio71382_track_files);
			}
			// An expansion still running reshows the spinner.
			if (Audio71382_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		UiHelper.init(this);

		// Remember the display's rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// Each entry's item id is the row position and its group id is the action number, both
		// read back by onContextItemSelected. An out-of-range row adds nothing.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int positionWithOffset = info.position + indexOffset;
		if ((playlist == null) || !playlist.isValidIndex(positionWithOffset)) {
			return;
		}

		// Dynamic menu items
		AudioItem item = playlist.getItem(positionWithOffset);
		if (item != null) {
			menu.setHeaderTitle(item.getTitle());
			menu.add(6, info.position, 0,
					R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// Ringtone is offered only on devices with a phone radio, matching the check in
		// setItemAsRingtone.
		if (ringtoneEnabled && hasCellularService()) {
			menu.add(1, info.position, 0,
					R.string.audio_context_menu_ringtone);
		}
		if (notificationSoundEnabled) {
			menu.add(2, info.position, 0,
					R.string.audio_context_menu_notification_sound);
		}
		if (alarmSoundEnabled) {
			menu.add(3, info.position, 0,
					R.string.audio_context_menu_alarm_sound);
		}
		if (shareEnabled) {
			menu.add(4, info.position, 0,
					R.string.audio_context_menu_share);
		}
		// Cacheable non-live items get Download (12) or, once the cached file exists, Delete (19).
		if ((item != null) && item.isCacheable()
				&& !item.getSource().isLiveStream()) {
			boolean kept = isCached(this, item.getUrl());
			menu.add(kept ? 19 : 12, info.position, 0,
					kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Id 3 comes from the track-info context menu entry, and its preparation in
		// onPrepareDialog starts the info task.
		switch (id) {
		case 0:
			// About dialog box
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2:
			// Track info dialog box
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = (new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogDismissListener(this))
					.setOnCancelListener(new PlaybackCancelListener(this))
					.create());
			break;
		case 3:
			// Progress dialog while getting track info
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog)
					.setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog)
					.setOnCancelListener(new CancelLoadTaskListener2(this));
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
		inflater.inflate(
				com.lorsalin.freeonline12.R.menu.audio_list_options_menu,
				menu);
		// The share provider gets an intent built now, so it describes the track playing when the
		// menu was created.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(
				com.lorsalin.freeonline12.R.menu.default_options_menu,
				menu);
		// Refresh exists only for expandable playlists, and a spinner requested before the menu
		// existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressShown) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			// Cancelled with interruption allowed; the item is cleared too, so a restart does not
			// resume the fetch.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		audioService = null;

		if (backgroundFrostingView != null) {
			backgroundFrostingView.setImageDrawable(null);
			backgroundFrostingView.setBackgroundDrawable(null);
			backgroundFrostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Start playing the clicked item
		int index = position + indexOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh saves the list position first, so updateListAdapter can restore it after the
		// reload. Shuffle choices leave handled false, so ActionBarHelper.handleOptionsItem and the
		// superclass still see the item. Repeat choices count as handled only when a playlist is
		// loaded.
		boolean handled = false;
		Intent intent;
		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				intent = new Intent(audioService.getStopAction(), null, this,
						this.audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			handled = playlist != null;
			if (handled) {
				setRepeatMode(RepeatMode.OFF, null);
			}
			break;
		case R.id.repeat_mode_single:
			handled = playlist != null;
			if (handled) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			break;
		case R.id.repeat_mode_all:
			handled = playlist != null;
			if (handled) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		// A handled item never reaches ActionBarHelper or the superclass.
		return handled || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		// Position is saved on every pause so updateListAdapter can restore it after a reload or
		// restart.
		saveListPosition();

		// Cleared here so onRetainNonConfigurationInstance's flag only lasts until the next pause.
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2:
			// Track info dialog box
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView text;
				View heading;
				View line;

				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					String title = null;
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0) {
						title = trackInfoTitle;
					} else {
						title = getString(R.string.track_has_no_title);
					}
					if (title != null) {
						titleText.setText(title);
					}
				}

				// Artist, album, year, shoutcast and description follow one rule: the heading, the
				// rule line and the text are shown only when the value is non-empty, and all three
				// are hidden otherwise.
				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					String artist = trackInfoArtist;
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(artist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					String album = trackInfoAlbum;
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(album);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					String year = trackInfoYear;
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(year);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					String shoutcast = trackInfoShoutcast;
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(shoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)) {
					String description = trackInfoDescription;
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(description);
						text.setVisibility(View.VISIBLE);
						// Posted so it runs after this method returns and the description text has
						// been set.
						ScrollView scroller = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scroller != null) {
							scroller.post(new ScrollToPositionRunnable6(this,
									scroller));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 3:
			// Progress dialog while getting track info
			final AudioItem item = trackInfoItem;
			// The task is chosen by source: live streams use RemoteTrackInfoTask on the URL,
			// assets open a file descriptor and other items use FileTrackInfoTask on the URL.
			// trackInfoTask is stored so onDestroy can cancel it.
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					trackInfoItem = item;
					TrackInfoCallbackVariant callback = new TrackInfoCallbackVariant(this, item);
					RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
					trackInfoTask = remoteTask;
					remoteTask.execute(new String[] { item.getUrl() });
				} else {
					trackInfoItem = item;
					TrackLoadedCallback callback = new TrackLoadedCallback(this, item);
					if (item.isAsset()) {
						AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
						trackInfoTask = assetTask;
						try {
							// Asset names are resolved under the playlist folder, e.g. folder
							// "audio" and URL "a.mp3" open "audio/a.mp3". A null or empty folder
							// uses the URL as is, and so does a playlist that is still loading.
							String filename = item.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							if ((folder != null) && (folder.equals("") == false)) {
								filename = folder + "/" + filename;
							}
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
						} catch (IOException e) {
							e.printStackTrace();
							// If the asset cannot be opened, the task and item are cleared and
							// TrackLoadRunnable is posted instead of running a task.
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackLoadRunnable(this, item));
							}
						}
					} else {
						FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
						trackInfoTask = fileTask;
						fileTask.execute(new String[] { item.getUrl() });
					}
				}
			} else {
				// With no item, an error runnable is posted rather than starting any task.
				if (handler != null) {
					handler.post(new TrackInfoErrorToast3(this));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		SubMenu submenu;
		PlayOrder playlistMode;
		RepeatMode repeatMode;

		// Each time the menu opens, the submenu entries matching the saved modes are checked.
		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			submenu = item.getSubMenu();
			if (submenu != null) {
				playlistMode = getPlaylistMode();
				item = submenu.findItem((playlistMode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			submenu = item.getSubMenu();
			if (submenu != null) {
				repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					item = submenu.findItem(R.id.repeat_mode_off);
					break;
				case ONE_TRACK:
					item = submenu.findItem(R.id.repeat_mode_single);
					break;
				case ALL_TRACKS:
					item = submenu.findItem(R.id.repeat_mode_all);
					break;
				default:
					item = submenu.findItem(R.id.repeat_mode_off);
					break;
				}
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed. EXPANDED re-expands from resources, SAVED
		// reloads a file up to 24 hours old, and other statuses do nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			// Re-expand or reload the playlist according to its status
			PlaylistStatus status = Audio71382_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable(LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// after super.onResume(), restore the ListView's state
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		// Kept in the field as well, so onResume can reapply it if the activity is not recreated.
		listState = getListView().onSaveInstanceState();
		state.putParcelable(LIST_STATE, listState);

		if (trackInfoItem != null) {
			state.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
		}
		state.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The dialog's scroll offset is read only while it is showing; otherwise no scroll key is
		// written and onCreate falls back to 0.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollViewContent = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollViewContent != null) {
				trackInfoScrollY = scrollViewContent.getScrollY();
				state.putInt(DIALOG_TRACK_SCROLLY, trackInfoScrollY);
			}
		}
		state.putString(DIALOG_TRACK_TITLE, trackInfoTitle);
		state.putString(DIALOG_TRACK_ALBUM, trackInfoAlbum);
		state.putString(DIALOG_TRACK_ARTIST, trackInfoArtist);
		state.putString(DIALOG_TRACK_YEAR, trackInfoYear);
		state.putString(DIALOG_TRACK_SHOUTCAST, trackInfoShoutcast);
		state.putString(DIALOG_TRACK_DESCRIPTION, trackInfoDescription);
		state.putBoolean(REFRESH_PROGRESS, refreshProgressShown);
		state.putBoolean(NEED_REFRESH, needRefreshAction);
		state.putBoolean(PLAYLIST_EXPANDABLE, playlistExpandable);
		state.putString(TRACK_TITLE, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

		playbackMode = PodcastPreferences.getPlayerType(this);

		// bindRequested stops a second bind while the first is pending; onStop resets both flags
		// after unbinding.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent(
					"com.lorsalin.freeonline12.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Receivers are registered at most once per start; onStop unregisters and nulls them so
		// the next onStart registers them again.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio71382$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio71382$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.lorsalin.freeonline12.Audio71382.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71382.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71382.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lorsalin.freeonline12.Audio71382.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lorsalin.freeonline12.Audio71382.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio71382$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// The seek bar is synced last; if no service is known yet, updateSeekBar just disables it.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Only expandable playlists are saved, and not while a save is already running.
		if (playlistExpandable
				&& !Audio71382_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// Both flags are reset so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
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
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// View fields are dropped so the next start looks them up again; hideRefreshProgress also
		// clears any deferred spinner request.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
