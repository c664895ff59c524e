/*
 * Playlist screen that lists tracks and drives playback. It binds to AudioService for playback and
 * to AudioCacheService for downloads, and it sends intents to Audio71416_PlaylistManager, whose
 * results arrive as broadcasts at the receivers registered in onStart. The playlist is either
 * built directly from string-array resources or, when Playlist.isExpandable says so, loaded from a
 * JSON file or expanded from resources by the manager. The activity's playlist and the service's
 * playlist are separate references compared with matches, and isPlaylistPlaying gates most control
 * updates. Shuffle and repeat modes live in shared preferences and are reapplied to every new
 * playlist. Bindings and receivers last from onStart to onStop, so service and view fields can be
 * null outside that span.
 */
package com.lorsalin.freeonline12;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio71416 extends SherlockListActivity implements
		View.OnClickListener {
	private static boolean newIntro = true;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_FETCHING_TRACK_INFO = 3;

	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	/**
	 * Set when showProgress runs before the refresh menu item exists; onCreateOptionsMenu then
	 * starts the progress view. The flag is kept across recreation in the saved state.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps its refresh item; set only for expandable playlists, and
	 * saved across recreation.
	 */
	private boolean needRefreshAction;

	private View trackInfoView;
	/**
	 * The track-info fields below survive recreation through onSaveInstanceState and onCreate, and
	 * onPrepareDialog fills the info dialog from them.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched; set before the fetching dialog is shown, saved as
	 * GettingTrackInfo and cleared when a fetch cannot start.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;

	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * List scroll state taken from the saved bundle; onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	private SyncStatusTask loadTask;
	private boolean playlistExpandable;

	/**
	 * The activity's own playlist. It can be a different object from the service's, and matches
	 * decides whether the two are the same list.
	 */
	Playlist playlist;
	PlaylistLoader playlistLoader;
	/**
	 * Checked and cleared by refreshList; while set, refreshList may start track 0.
	 */
	boolean playlistSyncPending;
	/**
	 * Added to list positions to turn them into playlist indexes in clicks and context menus.
	 */
	private int listOffset;

	/**
	 * Last text given to setTrackTitle; the receivers compare it with the no_track placeholder,
	 * and it is saved across recreation.
	 */
	String statusText;
	private Audio71416$PlaylistManagerReceiver playlistManagerReceiver;

	private Audio71416$SetRingtoneReceiver setRingtoneReceiver;
	private ImageButton pauseButton;
	private ImageButton playButton;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private TextView totalTimeView;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private Audio71416$AudioServiceReceiver audioServiceReceiver;
	private ImageView frostingView;
	private PlayerType playerType = PlayerType.STREAM;
	boolean cacheServiceBound;
	/**
	 * One toast reused by showToast, so repeated mode toggles replace its text.
	 */
	private Toast toast = null;
	/**
	 * -1 means the theme has not yet been read; onCreate fills it in.
	 */
	int themeId = -1;
	/**
	 * Guards with bindingInProgress against binding twice; onStop clears both when it unbinds.
	 */
	boolean serviceBound = false;
	private boolean bindingInProgress = false;
	/**
	 * These flags gate both which context-menu entries are added and whether their handlers act.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;

	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded at creation.
	 */
	private int lastRotation = -1;

	/**
	 * Connection objects kept as fields so that onStop can unbind the same instances that were
	 * bound.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnectionB(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionB(this);	
	/**
	 * Ticker started when playback pauses and stopped on every other state change.
	 */
	ProgressTicker progressUpdater = new ProgressTicker(new ToggleVisibilityRunnableB(this));
	/**
	 * Posted one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnableB(this);

	/** Builds the "listening to" text for an item: its title, details and, if wanted, its URL. */
	private String buildDescription(AudioItem item) {
		String description;
		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Details go in brackets in artist, album, year order, joined by commas. Example:
				// title Song, artist A, no album, year 1999 gives "Song (A, 1999)".
				if (hasArtist || hasAlbum || hasYear) {
					String details = description + " (";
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
					description = details + ")";
				}
				// The URL is appended after a space when the item asks for it to be shown.
				if (item.isUriShown()) {
					if (description.length() > 0) {
						description = description + " ";
					}
					description = description + item.getUrl();
				}
			} else {
				// Without a title the URL alone is used, or an empty string when there is none;
				// either way the result is still wrapped in the listening_to text.
				String url = item.getUrl();
				if (url != null && url.length() > 0) {
					description = item.getUrl();
				} else {
					description = "";
				}
			}
		} else {
			description = "";
		}
		return getString(R.string.listening_to, description);
	}

	/**
	 * Asks SetRingtoneService to install a playlist item as ringtone, notification or alarm sound.
	 * Each refusal shows a toast, and the service reports back through broadcasts that
	 * SetRingtoneReceiver receives.
	 */
	private void setAsRingtone(int index, int type) {
		// External storage must be mounted before any item is checked.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				} else {
					item = null;
				}
				if (item != null) {
					// Live streams are refused, and so is a phone ringtone on a device with no
					// telephony; notification and alarm sounds do not need a phone.
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// The item, the playlist folder and the type travel as extras; the service
						// does the work away from the activity.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the playlist from Audio71416_playlist.json, passing maxAgeMillis
	 * through unchanged. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71416.PlaylistManager.action.LOAD", null,
				this, Audio71416_PlaylistManager.class);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71416_playlist.json");
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Shows the current playlist in the list, restores the saved scroll position and, if a sync is
	 * pending, may start the first track.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			// The adapter is created once; later calls only swap its playlist, so the list view
			// keeps the same adapter object.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio71416));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Values written by saveListPosition; both default to 0, the top of the list.
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (playlistSyncPending && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				// Reads as isIdle() || (isStopped() && !samePlaylist). An idle service always
				// starts track 0; a stopped one starts it only when holding another list.
				if (audioService.isIdle() || audioService.isStopped() && !samePlaylist) {
					playTrack(0);
				}
				// Cleared whether or not a track was started, so the auto-start happens at most
				// once per request.
				playlistSyncPending = false;
			}
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off image.
	 */
	void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playOrder) {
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
	 * Applies a play order to both the activity's and the service's playlists, updates the
	 * indicator, stores the order under PLAYLIST_MODE and shows the optional message.
	 */
	private void setShuffleMode(PlayOrder playOrder, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			// The service's list is reshuffled only when its order differs from the activity's. If
			// both names point to one object, it has just been shuffled above and is not shuffled
			// a second time.
			if (playOrder == PlayOrder.SHUFFLE &&
					(playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playOrder);
		SharedPreferences sharedPreferences = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity",
				MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				// Stored as the enum name; getShuffleMode reads it back with valueOf.
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Unknown modes show the off image.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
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
	 * Pushes a repeat mode to the service, the playlist and the indicator, stores it under
	 * REPEAT_MODE and shows the optional message.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences sharedPreferences = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity",
				MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Null or empty messages show nothing; other messages update the single reused toast.
	 */
	private void showToast(String message) {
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

	/**
	 * Exactly one of play and pause is visible; pause shows only when playing is true and the
	 * service holds this activity's playlist.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/** Whether the cache service holds a local copy of the given URL. */
	boolean isCached(String url) {
		// The file path comes from the cache service, so without a bound cache service every item
		// counts as not cached.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getPath(url)).exists();
	}

	/**
	 * Makes index current, hands the whole playlist to the service and starts playback of that
	 * index. The list adapter must already be set and the index must be a valid adapter position.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
			// The play action and the service class both come from the bound service, so the
			// intent goes to whichever service is bound.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached view makes updateSeekBar set the title from the service for the
			// new track.
			trackTitleView = null;
			if (!serviceBound) {
				// Binding with the play intent brings the service up when it is not yet bound; the
				// seek bar is updated only when a binding already exists.
				bindingInProgress = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/** Hands a newly loaded playlist to the audio service, keeping the service's current track. */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Null arguments or no bound service do nothing. A service with no playlist simply
		// receives the new one.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				// When the service holds a list that is neither the current nor the new one, the
				// method returns and the service keeps its own list.
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's own index is trusted only when its item is the service's
					// current item; otherwise the current item is found in the new list by
					// identity, then by URL. Example: if the item is at index 4 in the new list,
					// index becomes 4.
					if (index == -1 ||
							!AudioItem.isSame(servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUrl());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's current index as it
					// was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's playback state so rows show the right status.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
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

	void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * statusText is stored even when the title view cannot be found, so it can be saved and
	 * compared later.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Starts expansion of the playlist from resources. A new, empty playlist carrying the fixed id
	 * and the stored modes becomes the manager's static current playlist, and the manager fills it
	 * from the four resource arrays and saves the result. Progress runs until EXPANDED or ERROR
	 * arrives.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71416.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio71416_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this).setId("Audio71416/playlist_496514_529499_71416")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Audio71416_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio71416_track_files);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio71416_track_titles);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio71416_track_descriptions);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio71416_track_types);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71416_playlist.json");
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			// When no playlist can be built, the old one is redisplayed.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Returns the stored repeat mode, defaulting to OFF. Because getString returns the default
	 * when the key is missing and valueOf either returns a constant or throws, the playlist or
	 * service fallback runs only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences sharedPreferences = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity",
				MODE_PRIVATE);
		if (sharedPreferences != null) {
			repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Same scheme as getRepeatMode, defaulting to SEQUENTIAL and stored under PLAYLIST_MODE.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder playOrder = null;
		SharedPreferences sharedPreferences = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity",
				MODE_PRIVATE);
		if (sharedPreferences != null) {
			playOrder = PlayOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	private void saveListPosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// The pixel offset of the first visible row lets refreshList restore a row partly scrolled
		// off, not just its index.
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The player state and current index are saved only when a playlist exists.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service holds a list that matches the activity's; most control updates
	 * depend on this.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing telephony manager is treated as a phone, so the ringtone option is offered.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The share text prefers the service's now-playing text plus the URL when that is shown, then
	 * the description of the playlist's current item, and finally the app name. Example:
	 * now-playing "Song" with a shown URL gives the listening_to text for "Song", a space, then
	 * the URL.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackName = audioService.getNowPlayingText();
			// The no_track placeholder is not worth sharing, so it is skipped.
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackName);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUriShown()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildDescription(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0
				? getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId))
				: text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * When the menu item is not ready yet, only the flag is set, and onCreateOptionsMenu starts
	 * the progress later.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Re-finds the seek bar because onStop clears it. Enables the bar only for this activity's
	 * playlist, and sets its maximum, progress and both clocks from the service. A position or
	 * duration of -1 shows 0:00.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// Scheduled only while playing, so a paused or stopped track leaves the
						// bar still.
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call, holding this activity.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener14(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager saves its static current playlist, so the activity's list must be stored there
	 * before the save intent starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71416.PlaylistManager.action.SAVE", null,
				this, Audio71416_PlaylistManager.class);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71416_playlist.json");
		Audio71416_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {		
		if (v != null) {
			int buttonId = v.getId();
			// Play resends the whole playlist and its current index (0 without a playlist), so the
			// service plays the activity's list even if it held another.
			if (buttonId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent notificationIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					if (playlist != null) {
						notificationIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX",
								playlist.getCurrentIndex());
					} else {
						notificationIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX",
								0);
					}
					notificationIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE",
							0);
					startService(notificationIntent);
				}
			} else if (buttonId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
			} else if (buttonId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
			} else if (buttonId == R.id.prev) {
				// When this playlist is not the one playing, prev and next only move the current
				// index locally and redraw the list.
				if (isPlaylistPlaying()) {
					Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this,
						audioService.getClass());
					startService(previousIntent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (buttonId == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (buttonId == R.id.indicator_shuffle_box) {
				// The shuffle box toggles between the two orders; the repeat box cycles OFF,
				// ONE_TRACK, ALL_TRACKS and back to OFF.
				PlayOrder playOrder = getShuffleMode();
				if (playOrder == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (buttonId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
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
			}
		}

	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int index = item.getItemId();
		// Item ids hold the list position and group ids hold the action; id -1 goes straight to
		// the default handling.
		if (index == -1) {
			result = super.onContextItemSelected(item);
		} else {
			// onCreateContextMenu stores the raw list position, so the offset is added here to
			// reach the playlist index.
			index += listOffset;
			// Group ids match those used in onCreateContextMenu.
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareAllowed) {
					Intent sendIntent = null;
					String shareText = null;
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							// Shared text is the same description used for the listening_to
							// message; it falls back to the app name when empty.
							shareText = buildDescription(item2);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to,
										ActionBarHelper.getAppName(this, themeId));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else { 
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();	
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();			
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();
						// Only records the item; onPrepareDialog starts the actual fetch when the
						// fetching dialog is shown.
						trackInfoItem = audioItem;
						showDialog(DIALOG_FETCHING_TRACK_INFO);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null && item2.isCacheable() &&
						!item2.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							// The bound cache service is used when available; otherwise a DOWNLOAD
							// intent starts the service. The autoplay flag is true here.
							audioCacheService.download(item2.getUrl(), false, true);
						} else {
							Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item2.getUrl());
							intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null && item2.isCacheable() &&
						!item2.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							// Same as the previous case but with autoplay false.
							audioCacheService.download(item2.getUrl(), false, false);
						} else {
							Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item2.getUrl());
							intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUrl());
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						if (audioCacheService != null) {
							// Deletes the cached copy directly or through a DELETE intent to the
							// cache service.
							audioCacheService.deleteItem(item2.getUrl());
						} else {
							Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item2.getUrl());
							startService(intent);
						}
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
				// Pause and stop act only when the service holds this playlist and the index is
				// valid.
				if (audioService != null && playlist != null &&
					playlist.matches(audioService.getPlaylist()) &&
					playlist.isValidIndex(index)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case 17:
				if (audioService != null && playlist != null &&
					playlist.matches(audioService.getPlaylist()) &&
					playlist.isValidIndex(index)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
				break;
			case 18:
				boolean refreshList = false;
				if (audioService != null && playlist != null) {
					// Rewinding the service happens only for this playlist; in both branches the
					// cached progress for the item is reset to 0 when the cache service is bound,
					// and the list is redrawn.
					boolean shouldReset = playlist.matches(audioService.getPlaylist()) &&
							playlist.isValidIndex(index);
					if (shouldReset) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						refreshList = true;
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						refreshList = true;
					}
					if (refreshList) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
			}
		}
		return result;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// The controls come from a ViewStub, so the play buttons exist only after this
			// inflate.
			stub.setLayoutResource(R.layout.music_controls);
			// The inflated layout keeps its own id and R.id.play and the
			// other ids resolve.
			stub.setInflatedId(View.NO_ID);
			View controlsView = stub.inflate();
			if (controlsView == null) {
				stub.setVisibility(View.GONE);   // Hide the view
			} else {
				TextView textView = (TextView) controlsView.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// parseColor throws IllegalArgumentException for a malformed string; the
						// title then keeps its layout colour.
						int color = Color.parseColor("#bebebe");
						textView.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// ignore
					}
				}
			}
		}

		// The play, pause, prev, next and both indicator boxes all route to onClick.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null) button.setOnClickListener(this);
		button = (ImageButton)findViewById(R.id.next);
		if (button != null) button.setOnClickListener(this);
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) view.setOnClickListener(this);
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) view.setOnClickListener(this);

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		final ListView listView = getListView();
		// Registering for context menus makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(listView);

		view = findViewById(R.id.background_frosting);
		if (view != null) {
			// ARGB colour with alpha 0x7F, a semi-transparent dark grey over the background.
			view.setBackgroundColor(0x7F333333);
		}

		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch that was running or a dialog that was open counts as pending, which later
			// turns off the one-day limit on loading.
			trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;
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
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		playlistSyncPending = false;
		// When the manager is idle, the activity decides here how to get its list; while it is
		// busy, the current request's broadcast will supply the list.
		if (!Audio71416_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio71416_track_types,
					R.array.Audio71416_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; 0 is passed while track info is
				// pending.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 24L * 60L * 60L * 1000L : 0L);
			} else {
				// Non-expandable lists are built in place from the four resource arrays, with no
				// manager round trip.
				playlist = new PlaylistBuilder(this).setId("Audio71416/playlist_496514_529499_71416")
					.addTracks(this, R.array.Audio71416_track_files, R.array.Audio71416_track_titles,
					R.array.Audio71416_track_descriptions, R.array.Audio71416_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// Recomputed only on a fresh start; after recreation the saved value is kept.
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio71416_track_types,
						R.array.Audio71416_track_files);
				needRefreshAction = playlistExpandable;
			}
			// If it's expanding now, start the progress UI if we have an action
			if (Audio71416_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		UiHelper.init(this);

		// Remember the current display rotation.
		Display d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) {
			lastRotation = d.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids are the raw list position; the group id selects the action in
		// onContextItemSelected.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;

		// No menu entries are added for an invalid index or while there is no playlist.
		if (playlist == null || !playlist.isValidIndex(index)) {
			return;
		}
		AudioItem item = playlist.getItem(index);
		if (item == null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		} else {
			menu.setHeaderTitle(item.getTitle());
			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		}
		if (ringtoneAllowed) {
			// The ringtone entry also requires telephony, matching the check in setAsRingtone.
			if (hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
		}
		if (notificationAllowed) {
			menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (alarmAllowed) {
			menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (shareAllowed) {
			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
		if (item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
			boolean kept = isCached(item.getUrl());
			// A cached item offers delete (group 19); an uncached one offers download (group 12,
			// no autoplay).
			menu.add(kept ? 19 : 12, info.position, 0,
					kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new ClearFlagClickListener(this))
			.setOnCancelListener(new CancelFlagListener5(this))
			.create();
			break;
		case DIALOG_FETCHING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this); 
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener9(this));
			break;	
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider myShareActionProvider =
					(ShareActionProvider)shareMenuItem.getActionProvider();
				if (myShareActionProvider != null) {
					myShareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built when the menu is created, so it holds the text
					// from that moment.
					myShareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			// Remove the Share menu item
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// Retain a reference to the refresh item so we can animate it.
		if (needRefreshAction) {
			// Kept so that showProgress can put the progress view on it; removed entirely for
			// non-expandable lists.
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (startProgressWhenReady) {
				showProgress();
			}

		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		boolean result = super.onCreateOptionsMenu(menu);

		return result;
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();


		// Cancels a running info fetch so it does not report to a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset; 
		// Negative indexes are skipped; other indexes go to playTrack.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shuffle items leave handled false, so they still reach handleOptionsItem and super.
		boolean handled = false;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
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
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// The repeat entries count as handled only when a playlist exists; otherwise they fall
			// through to the helper and super.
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
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();

		// Save the current list view scroll position so we can restore it
		// when we return to the list.
		saveListPosition();

		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each section is shown with its heading and separator only when its text is
			// non-empty; an empty title is replaced by track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null &&
					trackInfoShoutcast.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null &&
					trackInfoDescription.length() > 0) {
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id. scrollview);
						if (scrollView != null) {
							// Scrolling is posted so that it runs after layout, restoring the
							// saved trackInfoScrollY.
							scrollView.post(new ScrollToPositionRunnable11(Audio71416.this, scrollView));
						}
					}
				} else {
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_FETCHING_TRACK_INFO) {
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				// Live streams are queried remotely by URL, assets through a file descriptor, and
				// other items as files by URL; each task reports to its callback.
				if (audioItem.getSource().isLiveStream()) {
					trackInfoItem = audioItem;
					StreamInfoCallbackB callback = new StreamInfoCallbackB(this, audioItem);
					RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
					trackInfoTask = remoteTask;
					remoteTask.execute(new String[]{audioItem.getUrl()});
				} else {
					trackInfoItem = audioItem;
					TrackInfoCallback16 callback = new TrackInfoCallback16(this, audioItem);
					boolean isAsset = audioItem.isAsset();
					if (isAsset) {
						AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
						trackInfoTask = assetTask;
						AssetFileDescriptor afd;
						try {
							String url = audioItem.getUrl();
							String path = playlist != null ? playlist.getFolder() : null;
							// A playlist folder is prefixed to asset paths. Example: folder audio
							// and URL a.mp3 open audio/a.mp3.
							if (path != null && !"".equals(path)) {
								url = path + '/' + url;
							}
							afd = getAssets().openFd(url);
							assetTask.execute(new AssetFileDescriptor[]{afd});
						} catch (IOException e) {
							// When the asset cannot be opened, the fetch state is cleared and a
							// runnable is posted to report on the main thread.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable2(this, audioItem));
							}
						}
					} else {
						FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
						trackInfoTask = fileTask;
						fileTask.execute(new String[]{audioItem.getUrl()});
					}
				}
			} else {
				if (handler != null) {
					// No item recorded: an error runnable is posted instead of starting a task.
					handler.post(new TrackInfoErrorRunnable16(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu shuffleSubmenu = shuffleMenuItem.getSubMenu();
			if (shuffleSubmenu != null) {
				int hashCode;
				PlayOrder playOrder = getShuffleMode();
				// Checks the submenu entry matching the stored mode, so the menu always reflects
				// preferences rather than the playlist.
				if (playOrder == PlayOrder.SEQUENTIAL) {
					hashCode = R.id.shuffle_mode_off;
				} else {
					hashCode = R.id.shuffle_mode_on;
				}
				MenuItem item = shuffleSubmenu.findItem(hashCode);
				if (item != null) item.setChecked(true);
			}
		}		
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu repeatSubmenu = repeatMenuItem.getSubMenu();
			if (repeatSubmenu != null) {
				int hashCode;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					hashCode = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					hashCode = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					hashCode = R.id.repeat_mode_all;
					break;
				default:
					hashCode = R.id.repeat_mode_off;
					break;
				}
				MenuItem item = repeatSubmenu.findItem(hashCode);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable lists are refreshed: a manager status of EXPANDED re-expands, and SAVED
		// reloads with a one-day limit.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio71416_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24L * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Stored here and applied in onResume, once the list is ready.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated; onPause clears the flag.
		retainingInstance = true;
		Object ret = super.onRetainNonConfigurationInstance();
		return ret;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the current list view so we can restore it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);		

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// Scroll is saved only while the info dialog is open and its view exists.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id. scrollview);
			if (scrollView != null) {
				trackInfoScrollY  = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);

		// bindingInProgress stops a second bind while the first connection is still pending.
		if (!serviceBound && !bindingInProgress) {
			bindingInProgress = true;
			Intent playerIntent = new Intent("com.lorsalin.freeonline12.audio.action.START", null,
					this, AudioService.class);
			playerIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE",
				0);
			bindService(playerIntent, playerConnection, BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		// Set up receiver for for broadcasts from the audio service
		if (audioServiceReceiver == null) {
			String intentString = "com.lorsalin.freeonline12.broadcast.STATE_CHANGED";
			IntentFilter intentFilter =
					new IntentFilter(intentString);
			intentFilter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");			
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio71416$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			String intentString = "com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET";
			IntentFilter intentFilter =
					new IntentFilter(intentString);
			intentFilter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");			
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio71416$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			String intentString = "com.lorsalin.freeonline12.Audio71416.PlaylistManager.broadcast.PLAYLIST_LOADED";
			IntentFilter intentFilter =
					new IntentFilter(intentString);
			intentFilter.addAction("com.lorsalin.freeonline12.Audio71416.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.lorsalin.freeonline12.Audio71416.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.lorsalin.freeonline12.Audio71416.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.lorsalin.freeonline12.Audio71416.PlaylistManager.broadcast.ERROR");			
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio71416$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		// Runs last so the bar reflects any service already bound.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// A save is skipped while the manager is still saving or expanding.
		if (playlistExpandable && !Audio71416_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbind from the audio service
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindingInProgress = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

		// Unregister our receiver.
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

		// Avoid holding onto references.
		trackTitleView = null;
		seekBar = null;

		// Clears the progress and the pending-start flag so the refresh item is not left spinning.
		hideProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
