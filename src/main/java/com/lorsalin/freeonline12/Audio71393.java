/*
 * Shows one built-in playlist with playback controls and drives AudioService and AudioCacheService
 * from it. The playlist is built directly from four resource arrays, or, when those arrays make it
 * expandable, it comes from Audio71393_PlaylistManager. That manager loads, expands and saves the
 * list in a file and answers by broadcast. Taps on the buttons, options items and per-row context
 * items become service intents or direct calls on the bound services. Repeat and shuffle modes are
 * stored in shared preferences and pushed to both the activity's playlist and the service's. Track
 * info is fetched by an async task behind a progress dialog and shown in a second dialog that is
 * rebuilt from the saved instance state after rotation.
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
 * List screen for one playlist that drives the bound AudioService. It binds to the service and
 * registers its broadcast receivers in onStart, and it undoes each of them in onStop. Between
 * those two calls the service reference may still be null at any time.
 */
public class Audio71393 extends SherlockListActivity
		implements View.OnClickListener {

	///////////////////////////////////////////////////////////////////////////
	// Constants
	///////////////////////////////////////////////////////////////////////////
	private static final String PLAYLIST_FILE_PATH = "Audio71393_playlist.json";

	/**
	 * One day in milliseconds (24 * 60 * 60 * 1000). onCreate and onRestart pass it to
	 * loadPlaylist; onCreate passes 0 instead when it is restoring track-info state.
	 */
	private static final long AUDIO_LIST_MAX_AGE = 86400000L;

	/**
	 * Dialog ids that are passed to showDialog and dispatched in onCreateDialog and
	 * onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_TRACK_INFO_PROGRESS_ID = 3;
	
	/**
	 * This shared-preferences file holds PLAYLIST_MODE and REPEAT_MODE. It is a separate file from
	 * getPreferences(MODE_PRIVATE), which holds the list scroll position.
	 */
	private static final String PREFERENCES_NAME =
			"com.lorsalin.freeonline12." + "AudioActivity";
	

	///////////////////////////////////////////////////////////////////////////
	// Fields
	///////////////////////////////////////////////////////////////////////////
	// Theme helper
	private static HomeAsUpHelper themeStyles = new HomeAsUpHelper();

	/**
	 * The list behind the adapter. It is null until onCreate builds it or a PlaylistManager
	 * broadcast supplies it, and it is then replaced as a whole, so most methods check it for null
	 * first.
	 */
	Playlist playlist;
	PlaylistLoader playlistLoader;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Audio71393$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * -1 means not looked up yet. onCreate fills it once from ActionBarHelper, and the theme
	 * update in onStart and the share fallback text read it.
	 */
	int themeResId = -1;
	/**
	 * Inflated each time the track-info dialog is created. It stays null until that dialog has
	 * been created once, and onPrepareDialog and onSaveInstanceState both test it before use.
	 */
	private View trackInfoView;
	private Toast toast = null;

	/**
	 * serviceBound is only cleared here, in onStop. bindRequested is set before every bindService
	 * call, so onStart does not bind a second time while a bind is pending. onStop resets it only
	 * when serviceBound is true.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Null until the service connection supplies it, and set back to null in onDestroy. onStop
	 * unbinds but leaves this reference as it is, so clicks and broadcasts must always check it.
	 */
	AudioService audioService;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	/**
	 * Cached view reference that onStop clears. updateSeekBar looks it up again on every call, and
	 * resetSeekBar only when it is null.
	 */
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundFrosting;
	/**
	 * Created and registered in onStart only when null, and unregistered and nulled in onStop, so
	 * each start registers exactly one instance.
	 */
	private Audio71393$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Feature switches. onCreateContextMenu adds an item only when its switch is on, and
	 * onContextItemSelected checks the same switch again before acting.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private Audio71393$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring its provider.
	 */
	private boolean showShareAction = true;

	/**
	 * Cancelled with interruption and dropped in onStop when set.
	 */
	private AsyncTask backgroundTask;

	/**
	 * The last text passed to setTrackTitle. It is saved in onSaveInstanceState and written back
	 * to the title view in onCreate.
	 */
	String statusText;
	/**
	 * Scroll offset of the track-info dialog. It is captured in onSaveInstanceState only while the
	 * dialog shows, and restored by a runnable posted in onPrepareDialog.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDetail;
	/**
	 * The row whose info is being fetched. onPrepareDialog reads it to choose a fetch task, and
	 * when it is saved across rotation, onCreate treats the fetch as still running.
	 */
	AudioItem trackInfoItem;
	/**
	 * Kept so that onDestroy can cancel a running track-info fetch.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * onPrepareDialog fills the info dialog only when this is true, and the flag is saved and
	 * restored with the instance state.
	 */
	boolean showingTrackInfo;

	/**
	 * Decides in onCreateOptionsMenu whether the refresh item is kept. It is set for expandable
	 * playlists and survives rotation.
	 */
	private boolean needRefreshAction;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * ListView state from the saved bundle. onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * Non-null only after onCreateOptionsMenu has run with needRefreshAction set. The refresh
	 * spinner is shown as this item's action view.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	/**
	 * Whether the list goes through PlaylistManager. It gates the save in onStop and the reload in
	 * onRestart, and it is kept across rotation.
	 */
	private boolean playlistExpandable;
	/**
	 * Checked once in refreshListAdapter and then cleared there. onCreate resets it to false.
	 */
	boolean needsPlaylistSync;
	boolean blinkVisible = false;
	/**
	 * Added to list-view positions to turn them into playlist indices.
	 */
	private int positionOffset;

	private static boolean initialFlag = true;

	/**
	 * Null until the cache connection supplies it. Context-menu actions call it directly when
	 * present, and otherwise start AudioCacheService with an intent.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Checked in onStart before binding and in onStop before unbinding, and cleared only in
	 * onStop.
	 */
	boolean cacheServiceBound;
	private ServiceConnection audioCacheServiceConnection;

	
	///////////////////////////////////////////////////////////////////////////
	// Runnables
	///////////////////////////////////////////////////////////////////////////
	private final Handler handler = new Handler();
	/**
	 * Used by startTimeBlink and stopTimeBlink to make the current time blink while a track is
	 * paused.
	 */
	ProgressTicker progressTimer;
	/**
	 * Posted on the seek bar with a one-second delay by updateSeekBar, and only while playing.
	 */
	Runnable progressRunnable;

	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;

	
	///////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////
	public Audio71393() {
		// The connections and runnables are created once per instance and hold a reference to this
		// activity.
		super();
		audioServiceConnection = new AudioServiceConnectionAlt2(this);

		audioCacheServiceConnection = new CacheServiceConnectionAlt4(this);

		// The ticker is given the blink runnable it repeats. The progress runnable is a separate
		// object that updateSeekBar posts.
		progressTimer = new ProgressTicker(
				new BlinkRunnableAlt3(this));
		progressRunnable = new ProgressUpdateRunnableAlt(this);

	}

	/**
	 * Declared after the constructor but assigned inside it. Every bindService and unbindService
	 * call goes through this one object, so unbinding matches the earlier bind.
	 */
	private ServiceConnection audioServiceConnection;

	
	///////////////////////////////////////////////////////////////////////////
	// Methods
	///////////////////////////////////////////////////////////////////////////
	private String describeTrack(AudioItem item) {
		// Builds "title (album, artist, year) url" from the non-empty parts and wraps the result
		// in listening_to. For example, title "Song", no album, artist "Band" and year "1999"
		// gives "Song (Band, 1999)", followed by the URL when isUriShown is true. A null item, or
		// one with neither title nor URL, still goes through listening_to.
		String trackDescription = "";
		if (item != null) {
			// Construct the description
			String title = item.getTitle();
			// A title is required for the details in parentheses. Without it, album, artist and
			// year are dropped and only a non-empty URL is used.
			if (title != null && title.length() > 0) {
				// Title
				trackDescription = title;

				// Album, artist, year
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// The parentheses are added only when at least one of album, artist or year is
				// present, so a bare title never gets "()".
				if (hasAlbum || hasArtist || hasYear) {
					// Yes? Then add an open parenthesis
					trackDescription += " (";

					if (hasAlbum) {
						// Yes? Then add the album
						trackDescription += album;

						// If there is also an artist, add a comma
						if (hasArtist) {
							trackDescription += ", " + artist;
						}

						// If there is also a year, add a comma
						if (hasYear) {
							trackDescription += ", " + year;
						}
					} else if (hasArtist) {
						// If no album but an artist, add the artist
						trackDescription += artist;

						// If there is also a year, add a comma
						if (hasYear) {
							trackDescription += ", " + year;
						}
					} else if (hasYear) {
						// If no album or artist but a year, add the year
						trackDescription += year;
					}

					// Add a closing parenthesis
					trackDescription += ")";
				}

				// URL
				if (item.isUriShown()) {
					// The title is non-empty on this branch, so the space always separates the URL
					// from the text before it.
					if (trackDescription.length() > 0) {
						trackDescription += " ";
					}
					trackDescription += item.getUrl();
				}
			} else {
				// Otherwise just check for a URL
				String url = item.getUrl();
				if (url != null && url.length() > 0) {
					trackDescription = item.getUrl();
				}
			}
		}

		// The wrapping step runs on every path, whatever was built above.
		trackDescription = getString(
				R.string.listening_to, trackDescription);
		return trackDescription;
	}

	/**
	 * Each failed precondition shows a long toast and changes nothing. The preconditions are:
	 * external storage mounted, a playlist loaded, a valid index, not a live stream, and telephony
	 * present for a ringtone. On the toast paths, getSoundTypeName throws for any type other than
	 * the three RingtoneManager types.
	 */
	private void setAsSound(int trackIndex, int type) {
		if (Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					// The live-stream check comes before the telephony check. A live stream chosen
					// as a ringtone on a device without telephony therefore gets the live-stream
					// message.
					if (item.getSource().isLiveStream()) {
						// A live stream can't be set as a sound
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// Start a service to set the ringtone
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE",
								type);
						// The item, the playlist folder and the sound type go to
						// SetRingtoneService. The activity hears back through SetRingtoneReceiver.
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to read the saved playlist file, subject to maxAge. The
	 * answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. On
	 * PLAYLIST_NOT_LOADED the receiver falls back to expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		// The action and extra keys must match what Audio71393_PlaylistManager reads. The action
		// is built from the same pieces as the broadcast names that onStart registers.
		Intent intent = new Intent(
				"com.lorsalin.freeonline12."
				+ "Audio71393" + ".PlaylistManager.action.LOAD",
				null,
				this, Audio71393_PlaylistManager.class);
		intent.putExtra(
				"com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILE_PATH);
		intent.putExtra(
				"com.lorsalin.freeonline12.PlaylistManager."
					+ "extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * The first call creates the adapter; later calls swap the new playlist into the existing one
	 * so the list keeps its views. A null listView makes the call do nothing at all.
	 */
	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			// Regenerate the list view adapter
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio71393));
			} else {
				// Replace the existing playlist in the ListAdapter object
				PlaylistAdapter playlistAdapter =
						((PlaylistAdapter)getListAdapter());
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				// Restores the row and pixel offset stored by savePlaybackPosition. A fresh
				// install gives row 0 at offset 0.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// This auto-play check runs at most once per pending sync. It plays track 0 when the
			// service always auto-plays, or when it auto-plays new playlists and is not already on
			// this one.
			if (needsPlaylistSync && playlist != null &&
					audioService != null) {
				boolean isPlayingPlaylist =
						playlist.matches(audioService.getPlaylist());
				// With shouldAutoPlay true, track 0 is started even when the service is already on
				// this playlist. With only isActive true, it starts only when the service is on
				// another list.
				if (audioService.shouldAutoPlay() ||
						(audioService.isActive() && !isPlayingPlaylist)) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}

	private void updateShuffleIcon(PlayOrder playMode) {
		// Any PlayOrder other than SHUFFLE shows the off icon. A missing indicator view makes the
		// call do nothing.
		ImageView view = (ImageView)findViewById(
				R.id.indicator_shuffle);
		if (view != null) {
			switch (playMode) {
			case SEQUENTIAL:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, updates the icon,
	 * and stores the enum name. getShuffleMode reads the stored name back with valueOf, so
	 * renaming a PlayOrder constant makes a previously stored value throw.
	 */
	private void setShuffleMode(PlayOrder playMode,
			String message) {
		// The activity's own list is reordered first, so that the isSame check below can tell
		// whether the service shares this very object.
		if (playlist != null) {
			playlist.setPlayOrder(playMode);
			if (playMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		if (audioService != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				audioServicePlaylist.setPlayOrder(playMode);
				if (playMode == PlayOrder.SHUFFLE) {
					boolean needShuffle = true;

					if (playlist != null) {
						// When the service holds the very same Playlist object, it was already
						// shuffled above. A second shuffle would reorder it again.
						if (audioServicePlaylist.isSame(playlist)) {
							needShuffle = false;
						}
					}
					
					if (needShuffle) {
						audioServicePlaylist.shuffle();
					}
				}
			}
		}

		updateShuffleIcon(playMode);

		SharedPreferences prefs = getSharedPreferences(
				PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playMode.name());
				// commit writes synchronously, so an immediate getShuffleMode sees the new value.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView view = (ImageView)findViewById(
				R.id.indicator_repeat);
		if (view != null) {
			switch (repeatMode) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service and the playlist, then stores it under REPEAT_MODE. The same
	 * valueOf rule as PLAYLIST_MODE applies when it is read back.
	 */
	private void setRepeatMode(RepeatMode repeatMode,
			String message) {
		// Unlike setShuffleMode, the repeat mode goes to the service through its own setter rather
		// than to the service's playlist object.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		
		SharedPreferences prefs = getSharedPreferences(
				PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	 * One Toast is reused, so a quick series of mode changes replaces the visible message instead
	 * of queueing several toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(
						this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when playback is on and the
	 * service is playing this activity's playlist; playback of another playlist shows play here.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isPlayingPlaylist =
				isPlaying && isPlayingPlaylist();
		// The two buttons are looked up once and cached. onStop does not clear these references.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Whether the given track has been downloaded to the cache
	final boolean isTrackCached(String uri) {
		// False when the cache service is not bound or the URI is null or empty.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * The index is both the playlist index and the adapter position, so the adapter must already
	 * be set. Resume is turned off so that the service starts the chosen track rather than a saved
	 * position.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem musicTrack = (AudioItem)(getListAdapter().getItem(index));
		if (musicTrack != null) {
			// Update the service
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
				// setPlaylist and refreshPlaylist run before the intent is sent, so TRACK_INDEX
				// refers to this playlist when the service handles it.
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				playIntent.putExtra(
						"com.lorsalin.freeonline12."
						+ "extra.TRACK_INDEX",
						index);
				startService(playIntent);

				// Start monitoring changes
				trackTitleView = null;	// Just in case
				// When the service is not bound yet, the same play intent is used to bind.
				// Otherwise the seek bar is refreshed at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(playIntent, audioServiceConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	// Hands the new playlist to the audio service, keeping the service's
	// current track selected where possible
	final void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens without a service or a list. When the service holds no playlist yet, the
		// new list is handed over directly, with no index or player state copied.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				// Callers pass the activity's playlist as newPlaylist, so in practice this
				// compares the service's list with the new one. A service that is playing a
				// playlist from another source keeps it untouched.
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's stored index is trusted only if it still points at the item
					// the service is actually playing. Otherwise the item is searched for in the
					// new list, first as an object and then by URI. An index that is still -1 or
					// out of range is not applied.
					if (index == -1 ||
							!AudioItem.isSame(servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						// Example: the stored index is -1 while the service plays item X. X is
						// then searched for in newPlaylist; if it sits at position 6 there, 6 is
						// applied below. If neither the object nor its URL is found, the index
						// stays -1 and the new list keeps its own current index. A stored index
						// that passes the check is applied as it is.
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							// First try to match the item itself
							index = newPlaylist.indexOf(serviceItem);
							if (index == -1) {
								// Try to match by URI
								index = newPlaylist.indexOfUri(serviceItem.getUrl());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied across so that the new list shows the same playing or
				// paused state as the old one.
				newPlaylist.setState(audioService.getState());
			}
			// Reached whenever the early return was not taken. This includes the case where the
			// service list already matched the activity's list, in which no index is carried over.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	private void setTotalTimeText(String timeText) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(
					R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeText);
		}
	}

	/**
	 * Throws IllegalArgumentException for any type other than the ringtone, notification and alarm
	 * constants.
	 */
	private String getSoundTypeName(int type) {
		String typeName = null;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return typeName;
	}

	void setCurrentTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(
					R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * statusText is updated even when no title view exists yet, so the text still survives a
	 * rotation.
	 */
	final void setTrackTitle(String titleText) {
		statusText = titleText;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(titleText);
		}
	}
	
	/**
	 * Builds an empty template playlist with the stored modes and asks the manager service to fill
	 * it from the resource arrays. With SAVE_AFTER_EXPANDING the service also writes the result to
	 * PLAYLIST_FILE_PATH. The refresh spinner stays up until a PLAYLIST_EXPANDED broadcast or an
	 * ERROR_EXPANDING status.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.lorsalin.freeonline12."
				+ "Audio71393" + ".PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(), Audio71393_PlaylistManager.class);
		// The modes come from preferences, so the template carries the stored choice. The receiver
		// applies them again when PLAYLIST_EXPANDED arrives.
		Playlist tempPlaylist = new PlaylistBuilder(this)
			.setId("Audio71393/playlist_496514_529499_71393")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (tempPlaylist != null) {
			// The template is handed over through a static setter, and this must happen before
			// startService so that the service finds it.
			Audio71393_PlaylistManager.setCurrentPlaylist(tempPlaylist);
			// These are the same four resource arrays that onCreate uses to build a non-expandable
			// playlist directly.
			intent.putExtra(
					"com.lorsalin.freeonline12."
					+ "PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio71393_track_files);
			intent.putExtra(
					"com.lorsalin.freeonline12."
					+ "PlaylistManager."
					+ "extra.TITLES_RES_ID",
					R.array.Audio71393_track_titles);
			intent.putExtra(
					"com.lorsalin.freeonline12."
					+ "PlaylistManager."
					+ "extra.DESCRIPTIONS_RES_ID",
					R.array.Audio71393_track_descriptions);
			intent.putExtra(
					"com.lorsalin.freeonline12."
					+ "PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio71393_track_types);
			intent.putExtra(
					"com.lorsalin.freeonline12."
					+ "PlaylistManager.extra.FILENAME",
					PLAYLIST_FILE_PATH);
			intent.putExtra(
					"com.lorsalin.freeonline12."
					+ "PlaylistManager."
					+ "extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this,
					R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
					.show();
			// Even on failure, the current playlist is pushed to the list.
			refreshListAdapter(getListView());	// In case it's needed
		}
	}

	/**
	 * The stored preference wins. The fallbacks to the playlist, the service or OFF apply only
	 * when no preferences object is available. An unknown stored name makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(
				PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			// With no stored key, the default name OFF is parsed, so a fresh install reads OFF
			// without consulting the playlist or the service.
			repeatMode = RepeatMode.valueOf(
					prefs.getString("REPEAT_MODE",
							RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			// Fall back on the playlist and service, if possible
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				// Default to off
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Same rules as getRepeatMode. The default is SEQUENTIAL.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder playMode = null;
		SharedPreferences prefs = getSharedPreferences(
				PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			// The parse happens on every call, so each menu preparation and icon update rereads
			// the stored value.
			playMode = PlayOrder.valueOf(
					prefs.getString("PLAYLIST_MODE",
							PlayOrder.SEQUENTIAL.name()));
		}
		if (playMode == null) {
			// Fall back on the playlist and service, if possible
			if (playlist != null) {
				playMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playMode = audioService.getPlayOrder();
			} else {
				// Default to sequential play
				playMode = PlayOrder.SEQUENTIAL;
			}
		}

		return playMode;
	}

	/**
	 * Stores the first visible row and its top offset in pixels. For example, row 12 scrolled 30
	 * px under the top edge gives listIndex 12 and listTop -30, which refreshListAdapter restores.
	 * An empty list stores 0 and 0.
	 */
	private void savePlaybackPosition() {
		// Save the current view position
		int index = getListView().getFirstVisiblePosition();
		// The first visible child is the top row. Its top is zero or negative when the row is
		// partly scrolled off.
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState",
							playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously. This runs in every onPause and before a refresh
				// expansion, so the position is on disk before the new list arrives.
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and its playlist has the same source as this activity's.
	 * Callers rely on this to know audioService is non-null.
	 */
	final boolean isPlayingPlaylist() {
		boolean isPlayingPlaylist = false;
		if (audioService != null) {
			if (playlist != null) {
				isPlayingPlaylist =
						playlist.matches(audioService.getPlaylist());
			}
		}
		return isPlayingPlaylist;
	}

	// Stops the blinking of the time display and shows it again
	final void stopTimeBlink() {
		// Does nothing until the current-time view has been looked up. The view is made visible
		// again because a blink may have left it hidden.
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	final void startTimeBlink() {
		// The receiver calls this after a list update while the track is paused. stopTimeBlink
		// stops the timer and makes the time visible again.
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	/**
	 * Telephony is assumed when the system service is missing. Only PHONE_TYPE_NONE counts as no
	 * telephony.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = true;
		TelephonyManager telephonyService =
				(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (telephonyService != null) {
			if (telephonyService.getPhoneType() ==
					TelephonyManager.PHONE_TYPE_NONE) {
				hasTelephony = false;
			}
		}
		return hasTelephony;
	}
	
	/**
	 * The share text is chosen in this order. First, the service's now-playing text plus the track
	 * URL, skipping the no_track placeholder. Second, the activity playlist's current item. Last,
	 * the theme name.
	 */
	private Intent createShareIntent() {
		String currentPlayingText = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 &&
					!nowPlaying.equals(getString(R.string.no_track))) {
				currentPlayingText = getString(R.string.listening_to, nowPlaying);
			}

			// Add the URL
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.isUriShown()) {
					String url = audioItem.getUrl();
					if (currentPlayingText.length() > 0) {
						currentPlayingText += " ";
					}
					currentPlayingText += url;
				}
			}
		} else if (playlist != null &&
				playlist.getCurrentIndex() != -1) {
			// Used only when the service has no track. A current index of -1 means nothing is
			// selected, and the theme fallback below is used instead.
			currentPlayingText = describeTrack(
					playlist.getCurrentItem());
		}
		
		// Use the current theme name if there's no track
		if (currentPlayingText.length() == 0) {
			currentPlayingText = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, themeResId));
		}
		
		// Share the current playing track
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, currentPlayingText);
		return shareIntent;
	}

	/**
	 * Before the options menu exists there is no refresh item, so the request is remembered in
	 * progressPending. onCreateOptionsMenu replays it, and onSaveInstanceState carries it across a
	 * rotation.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
					R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void resetSeekBar() {
		// Only the bar and the current-time text are reset. The total time and the play/pause
		// buttons are left as they are.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	final void hideRefreshProgress() {
		// Works before the menu exists. Clearing progressPending stops onCreateOptionsMenu from
		// showing the spinner later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * The seek bar is looked up again on every call because onStop clears the cached reference.
	 * The bar is enabled only while the service plays this playlist. A position or duration of -1
	 * is shown as "0:00".
	 */
	final void updateSeekBar() {
		int seekPosition = -1;
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			boolean seekBarEnabled = false;
			if (audioService != null) {
				if (isPlayingPlaylist()) {
					seekBarEnabled = true;
					seekBar.setEnabled(true);
					if (audioService.hasTrack()) {
						seekBar.setMax(audioService.getDuration());
						// The title is taken from the service only when no title view is cached.
						// After onStop or playTrack clears the cache, the next update rewrites the
						// title.
						if (trackTitleView == null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						seekPosition = audioService.getPosition();
						if (seekPosition != -1) {
							seekBar.setProgress(seekPosition);
							setCurrentTimeText(
									TimeFormatter.format(seekPosition));
						} else {
							seekBar.setProgress(0);
							setCurrentTimeText("0:00");
						}
						int totalTime = audioService.getDuration();
						if (totalTime != -1) {
							setTotalTimeText(
									TimeFormatter.format(totalTime));
						} else {
							setTotalTimeText("0:00");
						}
						// The progressRunnable is posted one second ahead, and only while playing,
						// so a paused track does not keep rescheduling it.
						if (audioService.isPlaying()) {
							seekBar.postDelayed(progressRunnable, 1000L);
						}
					} else {
						seekBar.setProgress(0);
					}
					// A new listener is attached on every update and replaces the previous one.
					seekBar.setOnSeekBarChangeListener(
							new SeekBarListener71393(this));

					updatePlayPauseButtons(audioService.isPlaying());
				}
			}
			// Covers three cases: no service, no playlist, and a service on another list. In those
			// cases the play and pause buttons are not touched here.
			if (!seekBarEnabled) {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist goes to the manager through the static setter before startService, as in
	 * expandPlaylist. The save result arrives as PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		// Write the updated playlist to disk
		Intent intent = new Intent(
				"com.lorsalin.freeonline12."
				+ "Audio71393" + ".PlaylistManager.action.SAVE",
				null,
				this, Audio71393_PlaylistManager.class);
		intent.putExtra(
				"com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILE_PATH);
		Audio71393_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}

	final void updateModeIcons() {
		// Both modes are read from preferences rather than from the playlist, so the icons always
		// show the stored choice.
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}

	
	///////////////////////////////////////////////////////////////////////////
	// Activity
	///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// ActivityTracker is told before super, which may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Each control returns after sending its intent. With no bound service, play, pause and
		// stop fall through and do nothing.
		if (view != null) {
			final int id = view.getId();
			// Play hands this activity's playlist to the service and starts at its current index,
			// or at 0 without a playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					Intent intent;
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
	
					intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent.putExtra(
							"com.lorsalin.freeonline12."
							+ "extra.TRACK_INDEX",
							(playlist != null ? playlist.getCurrentIndex() : 0));
					// PLAYER_TYPE 0 is the same value onStart sends when it binds.
					intent.putExtra(
							"com.lorsalin.freeonline12."
							+ "extra.PLAYER_TYPE",
							0);
					startService(intent);
					return;
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
					return;
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(),
							null,
							this, audioService.getClass());
					startService(intent);
					return;
				}
			} else if (id == R.id.prev) {
				// When the service plays this playlist, previous and next are delegated to it.
				// Otherwise only the local selection moves and the list is redrawn; nothing starts
				// playing.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
					return;
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter =
								(BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Audio71393.this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					return;
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
					return;
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter =
								(BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Audio71393.this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					return;
				}
			} else if (id == R.id.indicator_shuffle_box) {
				final PlayOrder currentShuffleMode =
						getShuffleMode();
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (currentShuffleMode == PlayOrder.SEQUENTIAL) {
					// Turn on shuffle modes
					setShuffleMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					// Turn off shuffle mode
					setShuffleMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				final RepeatMode currentRepeatMode = getRepeatMode();
				// Tapping cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				switch (currentRepeatMode) {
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

	/**
	 * The menu item id is the list position and the group id selects the action. The groups are
	 * set in onCreateContextMenu, so the numbers here must match the ones used there.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		final int id = item.getItemId();
		if (id != -1) {
			// This is the desired track within the playlist
			int index = id + positionOffset;
	
			// Get the group id
			int groupId = item.getGroupId();
	
			switch (groupId) {
			case 1:
				// Set the ringtone
				if (ringtoneEnabled) {
					// The switch is checked again even though onCreateContextMenu adds the item
					// only when it is on.
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				// Set the notification sound
				if (notificationEnabled) {
					setAsSound(index,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				// Set the alarm sound
				if (alarmEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Share
				if (shareEnabled) {
					// The intent stays null when the playlist or item is missing, so only the
					// toast appears and no chooser is started.
					Intent intent = null;
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(index);
						if (item1 != null) {
							String currentPlayingText = describeTrack(item1);
							
							// Use the current theme name if there's no
							// track
							if (currentPlayingText.length() == 0) {
								currentPlayingText = getString(R.string.listening_to,
										ActionBarHelper.getAppName(this, themeResId));
							}
							
							// Share the current playing track
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT,
									currentPlayingText);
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
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				// Get and show info on this track
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						item1.getSource().isLiveStream();
						trackInfoItem = item1;
						// Only the item is stored here. onPrepareDialog for the progress dialog
						// reads it and starts the matching fetch task.
						showDialog(DIALOG_TRACK_INFO_PROGRESS_ID);
					}
				}
				break;
			case 11:
				// Play and cache this track
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null && item1.isCacheable() &&
							!item1.getSource().isLiveStream()) {
						// With the cache service bound, the download is called directly. Otherwise
						// a DOWNLOAD intent starts the service. The two paths differ only in how
						// the AUTOPLAY flag is passed.
						if (audioCacheService != null) {
							audioCacheService.download(item1.getUrl(),
									false, true);
						} else {
							Intent intent = new Intent(
									"com.lorsalin.freeonline12." + "AudioCache"
											+ ".action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.lorsalin.freeonline12.extra.FROM_URI",
									item1.getUrl());
							intent.putExtra(
									"com.lorsalin.freeonline12.extra.AUTOPLAY",
									true);
	
							startService(intent);
						}
					} 
				}
				break;
			case 12:
				// Cache this track
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null && item1.isCacheable() &&
							!item1.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item1.getUrl(),
									false, false);
						} else {
							Intent intent = new Intent(
									"com.lorsalin.freeonline12." + "AudioCache"
											+ ".action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.lorsalin.freeonline12.extra.FROM_URI",
									item1.getUrl());
							intent.putExtra(
									"com.lorsalin.freeonline12.extra.AUTOPLAY",
									false);
	
							startService(intent);
						}
					} 
				}
				break;
			case 13:
				// Cancel the download of this track
				if (playlist != null && audioCacheService != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						// Cancelling needs the bound cache service. Unlike download and delete,
						// there is no intent fallback.
						audioCacheService.cancelDownload(item1.getUrl());
					}
				}
				break;
			case 14:
				// Play this track
				playTrack(index);
				break;
			case 15:
				// Play this track
				playTrack(index);
				break;
			case 16:
				// Pause this track
				if (audioService != null && playlist != null &&
						playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(index)) {
					// Reached only when the chosen row is the current track of the playlist the
					// service is playing. Choosing any other row does nothing.
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					Intent intent = new Intent(
							audioService.getPauseAction(),
							null, this,
							audioService.getClass());
					startService(intent);
				}
				break;
			case 17:
				// Stop this track
				if (audioService != null && playlist != null &&
						playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(index)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getStopAction(),
							null, this,
							audioService.getClass());
					startService(intent);
				}
				break;
			case 18:
				// Restart this track from the beginning
				if (audioService != null) {
					if (playlist != null) {
						boolean modified = false;
						// The current track is rewound in the player as well as in the saved
						// position. Any other track only has its saved position reset to 0.
						// Nothing is reset while audioService is null, even if the cache service
						// is bound.
						if (playlist.matches(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(index)) {
							// Reset the player to the beginning of the
							// track
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);

							// Reset the saved position of the track too
							if (audioCacheService != null) {
								audioCacheService
										.setProgress(playlist.getItemUri(index),
												0);
							}
							modified = true;
						} else if (audioCacheService != null) {
							// Just reset the saved position of the track
							audioCacheService
									.setProgress(playlist.getItemUri(index),
											0);
							modified = true;
						}
	
						if (modified) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			case 19:
				// Delete the cached file
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						if (audioCacheService != null) {
							// With the cache service bound, the file is deleted directly.
							// Otherwise a DELETE intent starts the service with the item's URL.
							audioCacheService.deleteItem(item1.getUrl());
						} else {
							Intent intent = new Intent(
									"com.lorsalin.freeonline12." + "AudioCache"
											+ ".action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.lorsalin.freeonline12.extra.FROM_URI",
									item1.getUrl());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown group ids go to the superclass, whose answer becomes the result.
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must provide the list and the music_controls stub. The stub is inflated next,
		// so the control lookups below find their views.
		setContentView(R.layout.audio_list);
		
		// Inflate the footer
		ViewStub musicControls = (ViewStub)
				findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID as the inflated id, the inflated root keeps the id given in its
			// layout.
			musicControls.setInflatedId(View.NO_ID);
			View controls = musicControls.inflate();
			if (controls == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView titleView =
						(TextView)controls.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A parse failure only leaves the default title color, so it is ignored.
						int color = Color.parseColor("#bebebe");
						titleView.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// Just ignore it; the title text will be the
						// wrong color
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
		
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton)findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View panel = findViewById(R.id.indicator_shuffle_box);
		if (panel != null) {
			panel.setOnClickListener(this);
		}

		panel = findViewById(R.id.indicator_repeat_box);
		if (panel != null) {
			panel.setOnClickListener(this);
		}

		// Set distinctive action bar colors
		if (themeResId == -1) {
			// Looked up only once per instance, because the field starts at -1.
			themeResId = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false,
					themeStyles.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeResId);
		}
		
		// Connect popup menu to the ListView
		ListView tempListView = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(tempListView);

		// ARGB value with alpha 0x7f out of 0xff, so roughly half transparent.
		int frostColor = 0x7f333333;
		
		panel = findViewById(R.id.background_frosting);
		if (panel != null) {
			panel.setBackgroundColor(frostColor);
		}
        
		// Restore data from before any rotation or killing of the process
		boolean restored = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			// "restored" means the track-info dialog was open or a fetch was running. In that case
			// the playlist load below passes 0 instead of the one-day limit.
			restored = showingTrackInfo;
			trackInfoItem =
					savedInstanceState.getParcelable(
							"GettingTrackInfo");
			if (trackInfoItem != null) {
				restored = true;
			}
			trackInfoTitle =
					savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum =
					savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist =
					savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear =
					savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast =
					savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDetail =
					savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY =
					savedInstanceState.getInt(
							"TrackInfoScrollY",
							0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// These three flags restore the refresh item and its spinner after rotation.
			// onCreateOptionsMenu reads them when the menu is rebuilt.
			progressPending =
					savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction =
					savedInstanceState.getBoolean(
							"NeedRefreshAction");
			playlistExpandable =
					savedInstanceState.getBoolean(
							"PlaylistIsExpandable");
		}

		needsPlaylistSync = false;
		// A new request is started only when the manager is idle. If it is busy, only the
		// expandable flag is recomputed, and only on a fresh start, because otherwise the saved
		// value was restored above. The spinner is shown if an expansion is still running.
		if (!Audio71393_PlaylistManager.isLoadingOrExpanding(this)) {
			// See whether the playlist is expandable
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Audio71393_track_types,
					R.array.Audio71393_track_files);
			if (playlistExpandable) {
				// An expandable playlist needs the Refresh action
				needRefreshAction = true;
				loadPlaylist(
						(!showingTrackInfo && !restored)
							? AUDIO_LIST_MAX_AGE
							: 0L);
			} else {
				// Build the playlist from the resource arrays
				playlist = new PlaylistBuilder(this)
					.setId("Audio71393/playlist_496514_529499_71393")
					.addTracks(this,
						R.array.Audio71393_track_files,
						R.array.Audio71393_track_titles,
						R.array.Audio71393_track_descriptions,
						R.array.Audio71393_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				// A non-expandable list is complete at this point, so the adapter is filled at
				// once. An expandable one waits for the manager's broadcast.
				refreshListAdapter(tempListView);
			}
		} else {
			if (savedInstanceState == null) {
				// Look to see whether the playlist is expandable
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Audio71393_track_types,
						R.array.Audio71393_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio71393_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		
		// Set the volume control stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		
		UiHelper.init(this);
		
		// Record the current screen orientation, to be checked later
		final WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Item ids are list positions; onContextItemSelected adds positionOffset to turn them into
	 * playlist indices. For an invalid index no header or items are added.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo)menuInfo;
		// The cast relies on registerForContextMenu having been called on the ListView in
		// onCreate, which supplies an AdapterContextMenuInfo.
		int index = info.position + positionOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
		        AudioItem item = playlist.getItem(index);
		        if (item != null) {
		        	menu.setHeaderTitle(item.getTitle());
		        	menu.add(6, info.position, 0,
		        			R.string.audio_context_menu_track_info);
		        } else {
		        	menu.setHeaderTitle(R.string.audio_context_menu_title);
		        }
	
		        // Add menu items according to the settings
		        if (ringtoneEnabled && hasTelephony()) {
			        // There's no ringtone on tablets or WiFi-only devices
		        	menu.add(1, info.position, 0,
					        R.string.audio_context_menu_ringtone);
		        }
		        if (notificationEnabled) {
		        	menu.add(2, info.position, 0,
		        			R.string.audio_context_menu_notification_sound);
		        }
		        if (alarmEnabled) {
		        	menu.add(3, info.position, 0,
		        			R.string.audio_context_menu_alarm_sound);
		        }
		        if (shareEnabled) {
		        	menu.add(4, info.position, 0,
				    		R.string.audio_context_menu_share);
		        }
		        // A cached track offers delete (group 19), and any other offers download (group
		        // 12). The check needs the bound cache service, so without it every cacheable
		        // track shows download.
		        if (item != null && item.isCacheable() &&
		        		!item.getSource().isLiveStream()) {
		        	boolean kept = isTrackCached(item.getUrl());
		        	menu.add(kept ? 19 : 12, info.position, 0,
		        			kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
		        }
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The framework calls this once per id and then reuses the dialog, calling only
		// onPrepareDialog on later showings. That is why the contents are filled there.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT_ID:
			dialog = AboutDialogs.createAboutDialog(this);
			break;		
		case DIALOG_TRACK_INFO_ID:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Replaced on each creation. onPrepareDialog and onSaveInstanceState read this view
			// afterwards.
			trackInfoView = inflater.inflate(
						R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DismissClickListener71393(this))
					.setOnCancelListener(new DismissCancelListener71393(this))
					.create();
			break;
	
		case DIALOG_TRACK_INFO_PROGRESS_ID:
			// Show a waiting dialog while getting the info
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(
					getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			// Cancelling the wait dialog goes through CancelLoadListener rather than just
			// dismissing it.
			progress.setOnCancelListener(
					new CancelLoadListener71393(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		// The screen's own menu is inflated first and the shared default menu second. Each removal
		// below works on the combined menu.
		final MenuInflater inflater = getSupportMenuInflater();
		
		// Add the share item, if present
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share intent is built when the menu is created, so it describes the track that was
		// current at that moment.
		if (showShareAction) {
			// Share
			// Locate MenuItem with ShareActionProvider
			MenuItem item = menu.findItem(R.id.share);

			if (item != null) {
				// Fetch and store ShareActionProvider
				ShareActionProvider provider =
						(ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					// Connect the share history XML file
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);   
				}
			}
		} else {
			// Remove the share option
			menu.removeItem(R.id.share);
		}

		// Add the default items
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only for expandable playlists. A spinner requested earlier is
		// applied as soon as the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The running track-info task is cancelled, and the references to the service and the frosting
	 * drawables are dropped so they do not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view,
			int position, long id) {
		int index = position + positionOffset;
		// Negative indices, from a header row or a negative offset, are ignored.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handled starts true, and each case that leaves the item to others sets it to false.
		// ActionBarHelper and then super are tried, and a true from either makes the result true.
		boolean handled = true;
	    switch (item.getItemId()) {
	    case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(
						audioService.getStopAction(),
						null,
						this, audioService.getClass());
				startService(intent);
			}
	    	break;
	    // Saving the scroll position first lets refreshListAdapter restore it once the expanded
	    // list arrives.
	    case R.id.refresh:
			// Save the playback position
			savePlaybackPosition();

			// Expand the playlist
			expandPlaylist();
	    	break;
	    case R.id.share:
	    	Intent intent = createShareIntent();
			startActivity(intent);
	    	break;
	    case R.id.shuffle_mode_on:
	    	setShuffleMode(PlayOrder.SHUFFLE, null);
	    	// The shuffle items report false after changing the mode, so the action bar helper and
	    	// super still see the selection.
	    	handled = false;
	    	break;
	    case R.id.shuffle_mode_off:
	    	setShuffleMode(PlayOrder.SEQUENTIAL, null);
	    	handled = false;
	    	break;
	    case R.id.repeat_mode_off:
	    	// The repeat items are handled only once a playlist is loaded. Otherwise they are
	    	// passed on unhandled.
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.OFF, null);
	    	} else {
	        	handled = false;
	    	}
	    	break;
	    case R.id.repeat_mode_single:
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.ONE_TRACK, null);
	    	} else {
	        	handled = false;
	    	}
	    	break;
	    case R.id.repeat_mode_all:
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    	} else {
	        	handled = false;
	    	}
	    	break;
	    case R.id.goto_current_track:
			// This item only shows a message and never moves the list.
			Toast.makeText(this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			break;
	    default:
	    	handled = false;
	        break;
	    }

	    if (handled || ActionBarHelper.handleOptionsItem(this, item) ||
	    		super.onOptionsItemSelected(item)) {
	    	handled = true;
	    }

	    return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		
		super.onPause();
		
		// The scroll position is saved on every pause so that refreshListAdapter can restore it
		// later.
		savePlaybackPosition();

		retainingConfig = false;
	}

	/**
	 * The track-info dialog fills each optional field and hides its heading, divider and value
	 * when the field is empty. The progress dialog starts the fetch that matches the item's type
	 * and stores the task for onDestroy to cancel.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO_ID) {
			if (showingTrackInfo && trackInfoView != null) {
				// The title always shows, falling back to track_has_no_title. Each of the other
				// four fields shows or hides its heading, line and value together.
				TextView valueView =
						(TextView)trackInfoView.findViewById(R.id.title_text);
				if (valueView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						valueView.setText(trackInfoTitle);
					} else {
						valueView.setText(
								getString(R.string.track_has_no_title));
					}
				}
	
				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				valueView =
						(TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackInfoArtist);
						valueView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}
	
				headingView =
						trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				valueView =
						(TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackInfoAlbum);
						valueView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}
	
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				valueView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackInfoYear);
						valueView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}
	
				headingView =
						trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				valueView =
						(TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackInfoShoutcast);
						valueView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}
	
				headingView =
						trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				valueView =
						(TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDetail != null &&
						trackInfoDetail.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (valueView != null) {
						valueView.setText(trackInfoDetail);
						valueView.setVisibility(View.VISIBLE);
						
						// Scroll to the bookmarked position
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so that it runs after the dialog has been laid
							// out; scrolling earlier would have no height to scroll in.
							scrollView.post(new ScrollToPositionRunnable71393(this, scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (valueView != null) {
						valueView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_TRACK_INFO_PROGRESS_ID) {
			// Get the item for which to get the track info
			AudioItem musicTrack = trackInfoItem;
			if (musicTrack != null) {
				if (musicTrack.getSource().isLiveStream()) {
					// A live stream is queried remotely by its URL. The task is stored before
					// execute so that onDestroy can cancel it.
					trackInfoItem = musicTrack;

					// Get the stream info
					NowPlayingInfoCallbackAlt streamCallback =
							new NowPlayingInfoCallbackAlt(this, musicTrack);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(streamCallback);
					trackInfoTask = task;
					task.execute(musicTrack.getUrl());
				} else {
					// Save the relevant fields as part of the instance state,
					// in case the device is rotated and the onCreateDialog()/
					// onPrepareDialog() calls are made on the new orientation
					trackInfoItem = musicTrack;
		
					// Get the track info
					TrackInfoCallback71393 callback =
							new TrackInfoCallback71393(this,
									musicTrack);
					// Asset tracks are opened by descriptor under the playlist folder. Any other
					// track passes its URL to the file task.
					if (musicTrack.isAsset()) {
						AssetTrackInfoTask task =
								new AssetTrackInfoTask(callback);
						trackInfoTask = task;
		
						// Getting the track info can take a while, so run it
						// as an AsyncTask.
						AssetFileDescriptor afd = null;
						try {
							// Connect to the asset
							String filename = musicTrack.getUrl();
							// Assets are opened as "folder/filename", for example "audio" and
							// "a.mp3" give "audio/a.mp3". A null or empty folder uses the filename
							// alone.
							String subfolder = playlist != null ? playlist.getFolder() : null;
							String filepath;
							if (subfolder != null &&
									!"".equals(subfolder)) {
								filepath = subfolder + "/" +
										filename; 
							} else {
								filepath = filename; 
							}
							afd = getAssets().openFd(filepath);
							task.execute(afd);
						} catch (IOException e) {
							// When the asset cannot be opened, no task runs. The fields are
							// cleared, so a rotation does not restart the fetch, and
							// ResetDisplayRunnable71393 is posted for the item.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ResetDisplayRunnable71393(this, musicTrack));
							}
						}
					} else {
						FileTrackInfoTask task =
								new FileTrackInfoTask(callback);
						trackInfoTask = task;
		
						// Getting the track info can take a while, so run it
						// as an AsyncTask.
						task.execute(musicTrack.getUrl());
					}
				}
			} else {
				// No item to fetch means the failure handling is posted and no task is started.
				if (handler != null) {
					handler.post(new TrackInfoFailedRunnable71393(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before each display of the menu. A mode changed from the indicator buttons
        // therefore shows as checked here the next time.
        MenuItem shuffleGroup =
        		menu.findItem(R.id.shuffle_mode);
        if (shuffleGroup != null) {
        	SubMenu shuffleMenu = shuffleGroup.getSubMenu();
        	if (shuffleMenu != null) {
    			// Only the item matching the stored mode is checked. Any non-SEQUENTIAL mode
    			// checks "on".
    			int itemId = (getShuffleMode() == PlayOrder.SEQUENTIAL)
    					? R.id.shuffle_mode_off
    					: R.id.shuffle_mode_on;
        		MenuItem item =
        				shuffleMenu.findItem(itemId);
        		if (item != null) {
    				item.setChecked(true);
        		}
        	}
        }
        MenuItem repeatGroup =
        		menu.findItem(R.id.repeat_mode);
        if (repeatGroup != null) {
        	SubMenu repeatMenu = repeatGroup.getSubMenu();
        	if (repeatMenu != null) {
    			RepeatMode repeatMode =
    					getRepeatMode();
    			int itemId;

    			switch (repeatMode) {
    			case OFF:
    				itemId = R.id.repeat_mode_off;
    				break;
    			case ONE_TRACK:
    				itemId = R.id.repeat_mode_single;
    				break;
    			case ALL_TRACKS:
    				itemId = R.id.repeat_mode_all;
    				break;
    			default:
    				itemId = R.id.repeat_mode_off;
    				break;
    			}

        		MenuItem item =
        				repeatMenu.findItem(itemId);
        		if (item != null) {
    				item.setChecked(true);
        		}
        	}
        }

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists the manager's last status is read again. EXPANDED runs the
	 * expansion again, and SAVED reloads from the file with the one-day limit. Any other status
	 * does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// Update the playlist if needed
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio71393_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(AUDIO_LIST_MAX_AGE);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
		
		// The list state is applied in onResume and then cleared, so it is applied only once.
		listState = outState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Restore the list position, if available
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause clears the flag again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Each key written here must match the key read in onCreate or onRestoreInstanceState. The
	 * scroll offset is stored only while the dialog is showing and its view exists; otherwise
	 * onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the ListView state (= includes scroll position)
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Save DIALOG_TRACK_INFO_PROGRESS_ID state
		if (trackInfoItem != null) {
			// Only a non-null item is stored. After rotation, onCreate treats its presence as a
			// fetch in progress and loads the playlist with max age 0.
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		// Save DIALOG_TRACK_INFO_ID state
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null) {
					trackInfoScrollY = view.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDetail);

		// Save refresh action state
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		// Distinctive action bar colors
		ActionBarHelper.updateTheme(
				getSupportActionBar(), themeResId);

		// See what type of audio player should be used
		playerType = PodcastPreferences.getPlayerType(this);

		// Connect to the audio service
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent(
					"com.lorsalin.freeonline12.audio" + ".action.START",
					null, this, AudioService.class);
			intent.putExtra("com.lorsalin.freeonline12."
					+ "extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Monitor the audio service
		if (audioServiceReceiver == null) {
			IntentFilter filter =
					new IntentFilter(
							"com.lorsalin.freeonline12."
							+ "broadcast.STATE_CHANGED");
			filter.addAction("com.lorsalin.freeonline12."
					+ "broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lorsalin.freeonline12."
					+ "broadcast.POSITION_CHANGED");
			filter.addAction("com.lorsalin.freeonline12."
					+ "broadcast.TRACK_CHANGED");
			filter.addAction("com.lorsalin.freeonline12."
					+ "broadcast.ERROR");
			// Broadcasts sent without categories still match these filters. A filter rejects only
			// intents that carry categories the filter lacks.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio71393$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Monitor the ringtone service
		if (setRingtoneReceiver == null) {
			IntentFilter filter =
					new IntentFilter(
							"com.lorsalin.freeonline12."
							+ "SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lorsalin.freeonline12."
					+ "SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio71393$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		// Monitor the PlaylistManager service
		if (playlistManagerReceiver == null) {
			IntentFilter filter =
					new IntentFilter(
							"com.lorsalin.freeonline12."
							+ "Audio71393"
							+ ".PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lorsalin.freeonline12."
					+ "Audio71393"
					+ ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lorsalin.freeonline12."
					+ "Audio71393"
					+ ".PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lorsalin.freeonline12."
					+ "Audio71393"
					+ ".PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lorsalin.freeonline12."
					+ "Audio71393"
					+ ".PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver =
					new Audio71393$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Runs last so that the seek bar reflects a service that was bound on an earlier start.
		updateSeekBar();
}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is written back on stop unless a save is already in progress.
		if (playlistExpandable &&
				!Audio71393_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		// Unbinding uses the same connection objects that were passed to bindService. The
		// audioService reference itself is kept until onDestroy.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(audioCacheServiceConnection);
			cacheServiceBound = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		// Stop receiving updates from PlaylistManager service
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clear cached views
		trackTitleView = null;
		// Both cached views are looked up again on next use, by setTrackTitle and updateSeekBar.
		seekBar = null;

		// Also clears progressPending, so a spinner is not replayed after a restart.
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
