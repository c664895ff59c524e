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
 * Maintains the audio playlist screen for Audio71398.
 */
public class Audio71398 extends SherlockListActivity implements View.OnClickListener {
	private static boolean staticFlag = true;

	/**
	 * decides whether the action bar uses the home-as-up style
	 */
	private static HomeAsUpHelper styleHelper = new HomeAsUpHelper();

	/**
	 * the displayed playlist
	 */
	Playlist playlist;

	PlaylistLoader playlistLoader;

	/**
	 * asynchronous task cancelled when the activity stops
	 */
	private AsyncTask loadTask;

	/**
	 * service that plays the audio
	 */
	AudioService audioService;

	/**
	 * set to true once service is connected
	 */
	boolean serviceBound = false;

	/**
	 * set to true when service is being bound
	 */
	private boolean serviceBindRequested = false;

	/**
	 * set to true to enable setting as a ringtone
	 */
	private boolean ringtoneEnabled = true;

	/**
	 * action bar style index, -1 until it has been read
	 */
	int styleIndex = -1;

	/**
	 * set to true to enable setting as notification sound
	 */
	private boolean notificationEnabled = true;

	/**
	 * set to true to enable setting as alarm sound
	 */
	private boolean alarmEnabled = true;

	/**
	 * set to true to enable sharing
	 */
	private boolean shareEnabled = true;

	/**
	 * set to true to enable the sharing action bar button
	 */
	private boolean shareActionEnabled = true;

	/**
	 * how to get the audio (stream or download)
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * pointer to the associated cache service
	 */
	AudioCacheService cacheService;

	/**
	 * set to true once service is connected
	 */
	boolean cacheBound;

	/**
	 * for making warning and error messages
	 */
	private Toast toast = null;

	/**
	 * posts track info results and errors
	 */
	private final Handler handler = new Handler();

	/**
	 * display rotation read in onCreate()
	 */
	private int displayRotation = -1;

	boolean listShowing = false;

	/**
	 * whether to start playing automatically when the list is filled
	 */
	boolean needsPlaylistSync;

	/**
	 * whether the playlist is loaded and expanded by the playlist manager
	 */
	private boolean playlistExpandable;

	/**
	 * offset added to list positions to get playlist positions
	 */
	private int listOffset;

	/**
	 * set to true while the configuration is changing
	 */
	private boolean configChanging;

	/**
	 * saved list position
	 */
	private Parcelable savedListState;

	/**
	 * menu item that shows progress for refresh
	 */
	private MenuItem refreshItem;

	/**
	 * whether to show refresh progress once the action item is ready
	 */
	private boolean refreshInProgress;

	/**
	 * whether to add the refresh action to the menu
	 */
	private boolean needRefreshAction;

	/**
	 * true when track info dialog is showing
	 */
	boolean showingTrackInfo;

	/**
	 * audio item to get track info for
	 */
	AudioItem pendingTrack;

	/**
	 * request to get track info
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * the music control bar views
	 */
	private ImageView albumArtView;
	/**
	 * Dropped in onStop and looked up again by updateSeekBar.
	 */
	SeekBar seekBar;
	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * blinks the current time while playback is paused
	 */
	ProgressTicker progressTicker = new ProgressTicker(new TickerCallback71398(this));
	/** Whether the blinking current time shows on the next tick. */
	boolean blinkVisible;

	/**
	 * updates the seek bar while playing
	 */
	Runnable seekBarUpdater = new SeekBarUpdater71398(this);

	/**
	 * receives playlist manager messages
	 */
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * receives now-playing service messages
	 */
	private AudioServiceReceiver audioServiceReceiver;

	/**
	 * receives ringtone service messages
	 */
	private SetRingtoneReceiver ringtoneReceiver;

	/**
	 * the text last shown as track title, such as an error message
	 */
	String statusText;

	/**
	 * the track info view
	 */
	private View trackInfoView;

	/**
	 * track info for display in dialog
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * saved scroll position
	 */
	int trackInfoScrollY;

	/**
	 * whether the audio service is playing this playlist
	 * @return whether the audio service is playing this playlist
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Connects to the player service.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection71398(this);

	/**
	 * receives playlist manager load, save and expand events
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio71398 activity;

		public PlaylistManagerReceiver(Audio71398 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.lorsalin.freeonline12.Audio71398.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist field is replaced below, because it compares the
				// service's playlist with the one this screen showed until now. Playback resumes
				// only if the service had no playlist or was already on this one.
				boolean resumeAudioService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(activity.playlist));
				// The modes are read from the preferences before the takeover, so the user's saved
				// choice overrides whatever the loaded file held.
				RepeatMode repeatMode = getRepeatMode();
				PlayOrder shuffleMode = getShuffleMode();
				Playlist newPlaylist = Audio71398_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					// take over the loaded playlist with the saved modes
					playlist = newPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlayOrder(shuffleMode);

					// fix up the playlist to match the current audio service state
					// and tell the audio service which playlist to use
					syncServicePlaylist(playlist);

					// get the list and set its selection to the saved list position
					updateListAdapter(getListView());

					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					// save the playlist so the service can use it
					savePlaylist();

					if (resumeAudioService) {
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
					}

					updateSeekBar();
					// After a reload, a paused service is shown by blinking the current time
					// again.
					if (audioService != null && isServicePlayingPlaylist() && audioService.getState() == PlaybackState.Paused) {
						if (progressTicker != null) {
							progressTicker.start();
						}
					}
				}
			} else if ("com.lorsalin.freeonline12.Audio71398.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When no saved playlist could be loaded, it is built again from the resources.
				expandPlaylist();
			} else if ("com.lorsalin.freeonline12.Audio71398.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean resumeAudioService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(activity.playlist));
				RepeatMode repeatMode = getRepeatMode();
				PlayOrder shuffleMode = getShuffleMode();
				Playlist newPlaylist = Audio71398_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					// take over the expanded playlist with the saved modes
					playlist = newPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlayOrder(shuffleMode);

					// fix up the playlist to match the current audio service state
					// and tell the audio service which playlist to use
					syncServicePlaylist(playlist);

					// get the list and set its selection to the saved list position
					updateListAdapter(getListView());

					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					// Unlike the loaded case, no save is started here, because the expand request
					// already asked the manager to save afterwards.
					if (resumeAudioService) {
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
					}
				}
				// Progress is hidden even when no playlist came back.
				hideRefreshProgress();
			} else if ("com.lorsalin.freeonline12.Audio71398.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// nothing to do
			} else if ("com.lorsalin.freeonline12.Audio71398.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// The STATUS extra must be a PlaylistStatus constant name; valueOf throws
					// otherwise.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
					switch (playlistStatus) {
						case ERROR_EXPANDING:
							hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	private ServiceConnection playlistServiceConnection = new CacheServiceConnection71398(this);

	/**
	 * Gets the track description
	 * @param track the audio item
	 * @return the track description
	 */
	private String getTrackDescription(AudioItem track) {
		// A null track yields the listening_to text with an empty argument.
		String trackDescription = "";
		if (track != null) {
			trackDescription = track.getTitle();
			if (trackDescription != null && trackDescription.length() > 0) {
				String trackAlbum = track.getAlbum();
				String trackArtist = track.getArtist();
				String trackYear = track.getYear();
				boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
				boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
				boolean hasYear = trackYear != null && trackYear.length() > 0;
				// Example: title "T", album "A", year "2001" and no artist give "T (A, 2001)". A
				// title alone gives "T".
				if (hasAlbum || hasArtist || hasYear) {
					trackDescription += " (";
					if (hasAlbum) {
						trackDescription += trackAlbum;
						if (hasArtist) {
							trackDescription += ", " + trackArtist;
						}
						if (hasYear) {
							trackDescription += ", " + trackYear;
						}
					} else if (hasArtist) {
						trackDescription += trackArtist;
						if (hasYear) {
							trackDescription += ", " + trackYear;
						}
					} else if (hasYear) {
						trackDescription += trackYear;
					}
					trackDescription += ")";
				}
				if (track.isUriShown()) {
					// The title is non-empty on this branch, so a space always separates it from
					// the URI.
					trackDescription += (trackDescription.length() > 0 ? " " : "") + track.getUrl();
				}
			} else {
				// Without a title, only the URI is used. Album, artist and year are dropped,
				// whatever shareIncludesUri says.
				String trackFile = track.getUrl();
				if (trackFile != null && trackFile.length() > 0) {
					trackDescription = track.getUrl();
				} else {
					trackDescription = "";
				}
			}
		}
		// Every result, including the empty one, passes through the listening_to format.
		trackDescription = getString(R.string.listening_to, trackDescription);
		return trackDescription;
	}

	/**
	 * Sets the track as a ringtone.
	 * @param position position of the selected item
	 * @param type the type of ringtone
	 */
	private void setAsRingtone(int position, int type) {
		// Nothing is started unless external storage is mounted; this is checked before the
		// playlist and the item.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				// An out-of-range position is treated like a missing item.
				AudioItem selectedItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (selectedItem != null) {
					if (selectedItem.getSource().isLiveStream()) {
						// getRingtoneTypeLabel throws IllegalArgumentException for any type other
						// than the three RingtoneManager types, here and in the storage message.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", selectedItem);
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the playlist manager to load the saved playlist.
	 *
	 * @param interval maximum age in milliseconds of the saved playlist
	 */
	private void startPlaylistLoad(long interval) {
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71398.PlaylistManager.action.LOAD", null, this, Audio71398_PlaylistManager.class);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71398_playlist.json");
		// Callers pass 86400000 (24 × 60 × 60 × 1000 ms, one day), or 0 while track info is being
		// read or shown.
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", interval);
		startService(intent);
	}

	/**
	 * Updates the list adapter with the playlist, then restores the list
	 * position.
	 *
	 * @param list the list view object
	 */
	void updateListAdapter(ListView list) {
		if (list != null) {
			// get the list and set its adapter to the playlist adapter
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio71398);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// scroll to the saved position, if any
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// These keys are written by saveListPosition into the activity's own preferences,
				// not the shared AudioActivity file. With nothing saved, the list starts at the
				// first row.
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Runs at most once: the flag is cleared afterwards so a later reload does not restart
			// playback.
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean isServicePlayingTrack = playlist.matches(audioService.getPlaylist());
				// Auto-start happens either always or, for the if-idle setting, only when the
				// service is not already on this playlist. Playback begins at track 0.
				boolean shouldStart = audioService.shouldAutoPlay()
						|| (audioService.isIdle() && !isServicePlayingTrack);
				if (shouldStart) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Updates the Shuffle indicator with the order.
	 *
	 * @param order the play order
	 */
	private void updateShuffleIndicator(PlayOrder order) {
		ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) {
			switch (order) {
				case SEQUENTIAL:
					indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Sets the shuffle mode.
	 *
	 * @param order the playorder sequential or shuffle
	 * @param message message to display (null for no message)
	 */
	private void setShuffleMode(PlayOrder order, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				// The service playlist is reshuffled only when its order differs from this
				// screen's, so two copies of the same list that are already in step stay in step.
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(order);

		// set the shuffle order preferences
		SharedPreferences preferences = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// Stored as the enum name, which getShuffleMode reads back with valueOf.
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}

		// display message if requested
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Updates the Repeat indicator with the mode.
	 *
	 * @param repeatMode the repeat mode
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null) {
			switch (repeatMode) {
				case OFF:
					indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets the file repeat mode.
	 *
	 * @param mode the repeat mode: off, single, or all
	 * @param message message to display (null for no message)
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		// set the repeat mode preferences
		SharedPreferences preferences = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Displays a toast message with the specified text.
	 *
	 * @param text text to display
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// One Toast is reused, so a quick series of messages replaces the text instead of
			// queuing several toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Updates the play and pause buttons with the playing flag.
	 *
	 * @param playing whether the player is playing
	 */
	void updatePlayPauseButtons(boolean playing) {
		// only show the pause button if the service is playing this playlist
		playing = playing && isServicePlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			// Exactly one of the two buttons is visible at a time.
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns whether the cache service holds a downloaded file for the uri.
	 *
	 * @param uri the track uri
	 * @return whether the cached file exists
	 */
	boolean isCached(String uri) {
		// False without a bound cache service or for a null or empty URI. Otherwise the cache file
		// is checked on disk.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Plays a track. If playing, the service will start the new track from the beginning.
	 *
	 * @param position the position of the track to play
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			// The current track is set before the playlist goes to the service, so the service
			// receives it with this track already current.
			playlist.setCurrentIndex(position);
		}

		AudioItem trackToPlay = (AudioItem) getListAdapter().getItem(position);
		if (trackToPlay != null) {
			if (audioService != null) {
				// update the audio service playlist
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", position);
				startService(intent);

				// look up the title view again on the next update
				trackTitleView = null;

				// Without a binding, one is requested and the seek bar is not updated here. With
				// one, the bar is refreshed right away.
				if (!serviceBound) {
					// Set before bindService so onStart does not request a second binding in the
					// meantime.
					serviceBindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Hands the playlist to the audio service, keeping the service's current
	 * track selected in it.
	 *
	 * @param newPlaylist the playlist to hand over
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				// Called before the isSame and isSamePlaylist comparisons below, which rely on it.
				Playlist.sync();
				// When the service already holds this screen's playlist, its track and state carry
				// over without a search.
				if (!audioServicePlaylist.isSame(playlist)) {
					// A service on some other playlist keeps it, and the new playlist is not
					// handed over at all.
					if (!audioServicePlaylist.matches(newPlaylist)) {
						return;
					}
					// keep the current audio track and set it as the current track
					int currentTrackIndex = audioServicePlaylist.getCurrentIndex();
					// The service's index is used only while it still points at the item the
					// service is playing. Otherwise the item is looked up in the new playlist by
					// identity, then by URI. Example: the service plays item X at index 3 of its
					// list, and the new list holds X at 5, so track 5 becomes current.
					if (currentTrackIndex == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						AudioItem currentAudioItem = audioService.getCurrentItem();
						if (currentAudioItem != null) {
							currentTrackIndex = newPlaylist.indexOf(currentAudioItem);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOfUri(currentAudioItem.getUrl());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					// An index of -1 from a failed search leaves the new playlist's own current
					// track unchanged.
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// Reached in both the same case and the matching case, so the new playlist reports
				// the service's playback state.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Sets the total time to the specified value.
	 *
	 * @param time time string to be displayed
	 */
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Gets the string description of the ringtone type.
	 * @param type the ringtone type, that is
	 * {@link RingtoneManager#TYPE_RINGTONE}, {@link RingtoneManager#TYPE_NOTIFICATION},
	 * or {@link RingtoneManager#TYPE_ALARM}
	 * @return the string description of the ringtone type
	 */
	private String getRingtoneTypeLabel(int type) {
		String label = "";
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				label = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				label = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				label = getString(R.string.alarm_sound);
				break;
			default:
				// Callers must pass one of the three types; any other value throws.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	/**
	 * Sets the current time to the specified value.
	 *
	 * @param time time string to be displayed
	 */
	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Sets the track title, saving it whether or not it can be displayed.
	 * @param title the track title
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Starts expanding the playlist.
	 */
	final void expandPlaylist() {
		// start up the playlist manager to expand the item list
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71398.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio71398_PlaylistManager.class);
		Playlist savedPlaylist = new PlaylistBuilder(this)
				.setId("Audio71398/playlist_496514_529499_71398")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (savedPlaylist != null) {
			// As with saving, the manager works on the playlist registered here. The resource
			// arrays below tell it what to expand from.
			Audio71398_PlaylistManager.setCurrentPlaylist(savedPlaylist);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", R.array.Audio71398_track_files);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio71398_track_titles);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio71398_track_descriptions);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio71398_track_types);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71398_playlist.json");
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Without a built playlist, the list is still refreshed with the current one.
			updateListAdapter(getListView());
		}
	}

	/**
	 * Gets the saved repeat mode from the preferences, if present. Otherwise
	 * gets the repeat mode from the playlist, if set. Otherwise gets the repeat
	 * mode from the audio service, if present. Otherwise returns OFF.
	 * @return the saved repeat mode
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// getString falls back to OFF, so the fallbacks below run only when the preferences
			// object is null. The stored text must be a RepeatMode constant name, or valueOf
			// throws IllegalArgumentException. Renaming a constant therefore breaks saved
			// settings.
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Gets the saved shuffle mode from the preferences, if present. Otherwise
	 * gets the shuffle mode from the playlist, if set. Otherwise gets the shuffle
	 * mode from the audio service, if present. Otherwise returns
	 * SEQUENTIAL (default play order).
	 * @return the saved shuffle mode
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder playOrder = null;
		SharedPreferences preferences = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// Same rule as getRepeatMode: SEQUENTIAL is the getString default, and a stored name
			// that is not a PlayOrder constant makes valueOf throw.
			playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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

	/**
	 * Saves the list position.
	 */
	private void saveListPosition() {
		// read the list view position
		int position = getListView().getFirstVisiblePosition();
		View firstRow = getListView().getChildAt(0);
		// Example: row 12 is the first visible row, scrolled 30 px past the top. This gives
		// listIndex 12 and listTop -30, which setSelectionFromTop restores exactly. With no rows,
		// top is 0.
		int top = firstRow == null ? 0 : firstRow.getTop();

		// save the list position
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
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
	 * Returns whether the device has a phone radio.
	 *
	 * @return whether the device has a phone radio
	 */
	private boolean isPhoneCapable() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as phone-capable; only PHONE_TYPE_NONE rules the
		// device out.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Creates and initializes the share intent.
	 *
	 * @return the intent constructed.
	 */
	private Intent createShareIntent() {
		// get the track title
		String trackTitle = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			// The no_track placeholder is never shared as a title.
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				trackTitle = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem currentTrack = audioService.getCurrentItem();
			if (currentTrack != null && currentTrack.isUriShown()) {
				trackTitle += (trackTitle.length() > 0 ? " " : "") + currentTrack.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem trackItem = playlist.getCurrentItem();
			trackTitle = getTrackDescription(trackItem);
		}
		// The action bar title is the last resort, used only when nothing above produced text.
		if (trackTitle.length() == 0) {
			trackTitle = ActionBarHelper.getAppName(this, styleIndex);
			trackTitle = getString(R.string.listening_to, trackTitle);
		}

		// create the share intent and fill in its text
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, trackTitle);
		return intent;
	}

	/**
	 * Shows the refresh progress view.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			// start progress when the action item is ready
			refreshInProgress = true;
		}
	}

	/**
	 * Hides the refresh progress view.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Sets up the seek bar.
	 */
	final void updateSeekBar() {
		// Looked up on every call, because onStop drops the reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is disabled whenever the service is missing or on another playlist.
			if (audioService == null || !isServicePlayingPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					// set seek bar data
					seekBar.setMax(audioService.getDuration());

					// fall back to the service's text if the title view is not known yet
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					// initial seek position
					int seekPosition = audioService.getPosition();
					// A position of -1 shows as "0:00", as does a duration of -1 below.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					// set total time from updated media player info
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}

					// if the service is playing, set a timer to update the seek bar
					if (audioService.isPlaying()) {
						// Schedules a single update one second later, and only while playing.
						seekBar.postDelayed(seekBarUpdater, 1000);
					}
				} else {
					// set seek bar as if there is no track
					seekBar.setProgress(0);
				}

				// set the seek bar listener
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener5(this));

				// set the initial button state
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Starts saving the playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71398.PlaylistManager.action.SAVE", null, this, Audio71398_PlaylistManager.class);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71398_playlist.json");
		// The playlist is handed over through the manager's static current playlist before the
		// service starts, so the save writes this playlist.
		Audio71398_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * receives caching service messages
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio71398 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// cache events need no handling here
		}
	}

	/**
	 * receives now-playing service messages
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Audio71398 activity;

		public AudioServiceReceiver(Audio71398 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// only react to messages while the service is playing this playlist
			if (isServicePlayingPlaylist()) {
				if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
					intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
					// The STATE extra must hold a PlaybackState constant name; valueOf throws on a
					// missing or unknown name.
					switch (PlaybackState.valueOf(stateName)) {
						case Preparing:
							if (audioService != null) {
								setTrackTitle(audioService.getNowPlayingText());
							}
							updatePlayPauseButtons(true);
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
							if (seekBar == null) {
								seekBar = (SeekBar) findViewById(R.id.seekbar);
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
							// The no_track placeholder is kept. Any other title, including an
							// error message, is cleared when playback stops.
							if (statusText != null
									&& !statusText.equals(getString(R.string.no_track))) {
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
					// Rows are redrawn after every state change so their per-track indicators
					// follow the service.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						int seekPosition = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					}
				} else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

					// set the track title in the audio service bar
					String trackTitle = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");

					if (trackTitle == null || trackTitle.length() == 0) {
						trackTitle = getString(R.string.no_track);
					} else if (audioService != null
							&& audioService.getState() == PlaybackState.Stopped) {
						// Mirrors the Stopped case: a stopped service blanks the title unless it
						// already shows the placeholder.
						if (statusText != null
								&& !statusText.equals(getString(R.string.no_track))) {
							trackTitle = "";
						}
					}

					setTrackTitle(trackTitle);
				} else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)) {
					// nothing to do
				} else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						// The error becomes the title, and through statusText it is restored after
						// the activity is recreated.
						setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	/**
	 * Receives ringtone management service messages.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		public SetRingtoneReceiver(final Audio71398 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// no feedback is shown for either result
			} else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action)) {
				// no feedback is shown for either result
			}
		}

		final Audio71398 activity;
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
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Playback starts at the playlist's current track, or at index 0 when there is
					// no playlist.
					int initialTrackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", initialTrackIndex);
					intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					// With the service elsewhere, these buttons only move the playlist's current
					// track and redraw the list; nothing plays.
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
			} else if (viewId == R.id.next) {
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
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
			} else if (viewId == R.id.indicator_shuffle_box) {
				PlayOrder playOrder = getShuffleMode();
				// Anything other than SEQUENTIAL counts as on, so the toggle turns it off.
				if (playOrder == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				switch (mode) {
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
		boolean accepted;
		// the menu items carry the list position as their id
		int itemId = item.getItemId();
		if (itemId != -1) {
			// The menu item id carries the list position (see onCreateContextMenu), so listOffset
			// is added back to reach the playlist position.
			int position = listOffset + itemId;
			switch (item.getGroupId()) {
				case 1: // ringtone
					// setAsRingtone checks for a phone radio again, so a ringtone request still
					// fails on a device without one.
					if (ringtoneEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // notification sound
					if (notificationEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // alarm sound
					if (alarmEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: // share
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null) {
								// get share text
								String trackTitle = getTrackDescription(selectedItem);
								if (trackTitle.length() == 0) {
									trackTitle = ActionBarHelper.getAppName(this, styleIndex);
									trackTitle = getString(R.string.listening_to, trackTitle);
								}

								// create the intent
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, trackTitle);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6: // track info
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							selectedItem.getSource().isLiveStream();
							pendingTrack = selectedItem;
							// Dialog 3 is the progress dialog. onPrepareDialog starts reading the
							// info for pendingTrack, so pendingTrack must be set first.
							showDialog(3);
						}
					}
					break;
				case 11: // download and play
					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(position);
						if (playlistItem != null && playlistItem.isCacheable() && !playlistItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								// Groups 11 and 12 differ only in whether the finished download
								// starts playback. Without a bound cache service, the request goes
								// to the service by intent.
								cacheService.download(playlistItem.getUrl(), false, true);
							} else {
								Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", playlistItem.getUrl());
								intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12: // download
					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(position);
						if (playlistItem != null && playlistItem.isCacheable() && !playlistItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(playlistItem.getUrl(), false, false);
							} else {
								Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", playlistItem.getUrl());
								intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							cacheService.cancelDownload(selectedItem.getUrl());
						}
					}
					break;
				case 14:
					playTrack(position);
					break;
				case 15:
					playTrack(position);
					break;
				case 16: // pause
					if (audioService != null && playlist != null) {
						// Pause, stop and rewind act only on the track the service is on, and only
						// in this playlist.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17: // stop
					if (audioService != null && playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18: // rewind to the start
					if (audioService != null && playlist != null) {
						boolean listNeedsUpdate = false;
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							listNeedsUpdate = true;
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemKey(position), 0);
							}
						} else if (cacheService != null) {
							listNeedsUpdate = true;
							cacheService.setProgress(playlist.getItemKey(position), 0);
						}
						if (listNeedsUpdate) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19: // delete the cached file
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							if (cacheService != null) {
								cacheService.deleteItem(selectedItem.getUrl());
							} else {
								Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", selectedItem.getUrl());
								startService(intent);
							}
						}
					}
					break;
				default:
					// Unknown groups go to the superclass instead of being reported as handled.
					return super.onContextItemSelected(item);
			}
			accepted = true;
		} else {
			accepted = super.onContextItemSelected(item);
		}
		return accepted;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// add the music control bar
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// View.NO_ID lets the inflated view keep the id given in the control bar layout.
			viewStub.setInflatedId(View.NO_ID);
			View controlsView = viewStub.inflate();
			if (controlsView == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// If the color string is rejected, the title keeps its layout color.
						titleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException ignored) {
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

		// add the indicator listeners
		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null) {
			indicatorBox.setOnClickListener(this);
		}

		// style the action bar
		if (styleIndex == -1) {
			styleIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false,
					styleHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, styleIndex);
		}

		// set up the context menu for the list
		ListView list = getListView();
		registerForContextMenu(list);

		// set the background frosting
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// ARGB color: alpha 0x7f (127 of 255, about half) over gray channels of 0x33.
			frostingView.setBackgroundColor(0x7f333333);
		}

		// restore the state saved before the activity was recreated
		boolean trackInfoPending = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as pending when a read was running or the dialog was showing; the
			// load below then gets an age limit of 0.
			trackInfoPending = pendingTrack != null ? true : showingTrackInfo;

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

			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsPlaylistSync = false;

		// While the manager is busy, no second request is sent. Its broadcast delivers the
		// playlist to the receiver registered in onStart.
		if (!Audio71398_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio71398_track_types, R.array.Audio71398_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// accept a saved playlist up to one day old unless track info is involved
				startPlaylistLoad(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			} else {
				// A playlist that needs no expansion is built here, directly from the resource
				// arrays.
				playlist = new PlaylistBuilder(this)
						.setId("Audio71398/playlist_496514_529499_71398")
						.addTracks(this, R.array.Audio71398_track_files, R.array.Audio71398_track_titles, R.array.Audio71398_track_descriptions, R.array.Audio71398_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				updateListAdapter(list);
			}
		} else {
			// update the action bar if the playlist manager is busy
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio71398_track_types, R.array.Audio71398_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio71398_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		UiHelper.init(this);

		// remember the display rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Only the list view is registered for a context menu, so menuInfo here is always an
		// AdapterContextMenuInfo.
		int position = (((AdapterView.AdapterContextMenuInfo) menuInfo).position) + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem listItem = playlist.getItem(position);
			if (listItem != null) {
				menu.setHeaderTitle(listItem.getTitle());
				// Group ids must match the cases in onContextItemSelected: 6 track info, 1
				// ringtone, 2 notification, 3 alarm, 4 share, 12 download, 19 delete the offline
				// copy.
				menu.add(6, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled
					&& isPhoneCapable()) { // no ringtone settings if no phone
				menu.add(1, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_share);
			}
			if (listItem != null && listItem.isCacheable() && !listItem.getSource().isLiveStream()) {
				boolean kept = isCached(listItem.getUrl());
				menu.add(kept ? 19 : 12, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case 2:
				// inflate the track info view for display
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView).setPositiveButton(
								android.R.string.ok, new TrackInfoOkListener71398(this))
						.setOnCancelListener(new TrackInfoCancelListener71398(this)).create();
				break;
			case 3:
				// progress shown while the track info is read
				dialog = new ProgressDialog(this);
				ProgressDialog progressDialog = (ProgressDialog) dialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressDialogCancelListener71398(this));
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

		// hide share item unless it is enabled
		if (shareActionEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider provider = (ShareActionProvider) menuItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					// The share text is built once, when the menu is created.
					Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			// The refresh item exists only for expandable playlists. A progress request made
			// before the menu existed is applied now.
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


		if (trackInfoTask != null) {
			// The running track info read is cancelled and dropped along with its item.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrack = null;

		audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View itemView, int position, long rowid) {
		int playlistPosition = listOffset + position;
		// Negative playlist positions are ignored.
		if (playlistPosition >= 0) {
			playTrack(playlistPosition);
		}
		super.onListItemClick(list, itemView, position, rowid);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean accepted = false;

		switch (item.getItemId()) {
			case R.id.refresh:
				// The list position is saved first so updateListAdapter can restore it after the
				// expansion.
				saveListPosition();
				expandPlaylist();
				accepted = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				accepted = true;
				break;
			case R.id.shuffle_mode_on:
				// The shuffle items leave accepted false, so ActionBarHelper.handleOptionsItem and
				// the superclass also see them.
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// The repeat items are handled only once a playlist exists.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					accepted = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					accepted = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					accepted = true;
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				accepted = true;
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				accepted = true;
				break;
			default:
				break;
		}
		if (!accepted) {
			accepted = ActionBarHelper.handleOptionsItem(this, item);
		}
		return accepted || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saved on every pause so the position survives both recreation and a playlist reload.
		saveListPosition();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// For each field, the heading, line and text are shown together when the value is
			// non-empty, and hidden together otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				// fill the track info dialog with the saved values
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// restore the scroll position once the view is laid out
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							Runnable runnable = new ScrollRestorer71398(this, scrollView);
							// Posted so the scroll runs after layout; trackInfoScrollY comes from
							// the saved state.
							scrollView.post(runnable);
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			if (pendingTrack != null) {
				// start the task that reads the track info
				AudioItem pendingTrackCopy = pendingTrack;
				// Live streams are read remotely by URI. Other tracks are read from the packaged
				// assets or from a file path.
				if (pendingTrackCopy.getSource().isLiveStream()) {
					pendingTrack = pendingTrackCopy;
					RemoteTrackInfoCallback callback = new RemoteTrackInfoCallback(this, pendingTrackCopy);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
					trackInfoTask = task;
					task.execute(new String[]{pendingTrackCopy.getUrl()});
				} else {
					pendingTrack = pendingTrackCopy;
					TrackInfoCallback71398 callback = new TrackInfoCallback71398(this, pendingTrackCopy);
					if (pendingTrackCopy.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
						trackInfoTask = task;
						try {
							String trackFile = pendingTrackCopy.getUrl();
							String playListFolder = playlist.getFolder();
							// Asset paths are relative to the playlist folder when there is one:
							// folder "F" and URI "t.mp3" open "F/t.mp3".
							if (playListFolder != null && !"".equals(playListFolder)) {
								trackFile = playListFolder + "/" + trackFile;
							}
							// openFd throws IOException for a missing asset, and also for one
							// stored compressed in the package.
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(trackFile)});
						} catch (IOException e) {
							e.printStackTrace();
							// Both are cleared so later code does not treat the failed read as
							// still running.
							trackInfoTask = null;
							pendingTrack = null;
							if (handler != null) {
								// The error is posted rather than run here, so it runs after
								// onPrepareDialog has returned.
								handler.post(new TrackInfoErrorRunnable71398(this, pendingTrackCopy));
							}
						}
					} else {
						FileTrackInfoTask task = new FileTrackInfoTask(callback);
						trackInfoTask = task;
						task.execute(new String[]{pendingTrackCopy.getUrl()});
					}
				}
			} else {
				// Without a pending track, the no-track handling is posted in the same way.
				if (handler != null) {
					handler.post(new NoTrackRunnable71398(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// check the shuffle menu item
		MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenuItem != null) {
			SubMenu shuffleMenu = shuffleModeMenuItem.getSubMenu();
			if (shuffleMenu != null) {
				// Any order other than SEQUENTIAL checks the "on" item.
				MenuItem shuffleItem = shuffleMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}

		// check the repeat menu item
		MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenuItem != null) {
			SubMenu repeatModeMenu = repeatModeMenuItem.getSubMenu();
			if (repeatModeMenu != null) {
				int repeatItemId = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						repeatItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatItemId = R.id.repeat_mode_all;
						break;
					default:
						repeatItemId = R.id.repeat_mode_off;
						break;
				}
				MenuItem repeatModeItem = repeatModeMenu.findItem(repeatItemId);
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
		// Only expandable playlists are reloaded. An EXPANDED status expands again, SAVED loads
		// the file, and any other status leaves the playlist as it is.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			// expand or reload the playlist depending on its last status
			PlaylistStatus status = Audio71398_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Same one-day age limit as onCreate uses.
				startPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
		// Applied later, in onResume.
		savedListState = outState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			// Cleared so the saved position is applied only once.
			savedListState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause clears the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		savedListState = getListView().onSaveInstanceState();
		// The keys saved here must match what onCreate and onRestoreInstanceState read back.
		outState.putParcelable("listState", savedListState);

		// if track info is being read, save the item in the bundle
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}

		// save showing track info flag
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
			if (trackInfoScrollView != null) {
				// The offset is read only while the dialog is showing. Otherwise none is saved,
				// and onCreate falls back to 0.
				trackInfoScrollY = trackInfoScrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		// save track info values whether showing the dialog or not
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

		// apply the action bar style
		ActionBarHelper.updateTheme(getSupportActionBar(), styleIndex);

		// restore audio type
		playerType = PodcastPreferences.getPlayerType(this);

		// bind to the audio service unless already bound or binding
		if (!serviceBound && !serviceBindRequested) {
			// Set before binding so another onStart that comes before the connection does not bind
			// again.
			serviceBindRequested = true;
			Intent serviceIntent = new Intent("com.lorsalin.freeonline12.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), playlistServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// initialize the receivers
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
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.Audio71398.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71398.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71398.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lorsalin.freeonline12.Audio71398.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lorsalin.freeonline12.Audio71398.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Refreshes the controls from the service state, since onStop dropped the view references.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// save the playlist unless the playlist manager is busy with it
		if (playlistExpandable) {
			// Skipped while the manager is saving or expanding, so this request does not run
			// alongside the manager's own.
			if (!Audio71398_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceBound) {
			unbindService(playerConnection);
			// serviceBindRequested is reset too, so the next onStart binds again.
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (cacheBound) {
			unbindService(playlistServiceConnection);
			cacheBound = false;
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

		// delete references to views that will be destroyed
		trackTitleView = null;
		// Nulled so no view from a destroyed layout is reused; the next lookup finds the current
		// one.
		seekBar = null;

		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
