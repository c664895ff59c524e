/*
 * Shows one fixed track set as a list with transport buttons, a seek bar, shuffle and repeat
 * indicators, and per-row context actions. An expandable playlist is requested from
 * Audio71431_PlaylistManager with LOAD or EXPAND intents and arrives later through
 * PlaylistManagerReceiver; a plain one is built from resource arrays in onCreate. Commands reach
 * AudioService as action intents, and AudioServiceReceiver turns its broadcasts back into title,
 * time and button updates. onStart binds both services and registers three receivers, and onStop
 * undoes all of it, so the service fields are only usable between those two calls. Modes live in a
 * shared preferences file.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * Playlist screen for one fixed track set. Playback goes to AudioService by binding and action
 * intents. Downloads go to AudioCacheService, and the playlist is loaded, expanded and saved
 * through Audio71431_PlaylistManager, which reports back by broadcast.
 */
public class Audio71431 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Static, so every instance shares it. onCreate only asks it whether the action bar should
	 * show home-as-up for the "classic" style.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog. They must
	 * stay distinct, since each id maps to exactly one cached dialog.
	 */
	static final int ABOUT_DIALOG = 0;
	static final int TRACK_INFO_DIALOG = 2;
	static final int LOADING_TRACK_INFO_DIALOG = 3;

	// Context menu group ids
	private static final int CONTEXT_MENU_ID_SET_RINGTONE = 1;
	private static final int CONTEXT_MENU_ID_SET_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_ID_SET_ALARM = 3;
	private static final int CONTEXT_MENU_ID_SHARE = 4;
	private static final int CONTEXT_MENU_ID_TRACK_INFO = 6;
	/**
	 * Download, cancel, play-when-downloaded and delete act through the cache service. The other
	 * groups act on playback, sharing, track info or the system sounds.
	 */
	private static final int CONTEXT_MENU_ID_PLAY_WHEN_DOWNLOADED = 11;
	private static final int CONTEXT_MENU_ID_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_ID_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_ID_PLAY = 14;
	private static final int CONTEXT_MENU_ID_PLAY_TRACK = 15;
	private static final int CONTEXT_MENU_ID_PAUSE = 16;
	private static final int CONTEXT_MENU_ID_STOP = 17;
	private static final int CONTEXT_MENU_ID_RESET_PROGRESS = 18;
	private static final int CONTEXT_MENU_ID_DELETE_DOWNLOADED_FILE = 19;

	private boolean retainingConfig;
	/**
	 * Saved and restored with the instance state. While true, onCreate asks for a playlist max age
	 * of 0, and onPrepareDialog fills the info dialog from the fields below.
	 */
	boolean showingTrackInfo;
	/**
	 * Track metadata shown in the info dialog. A null or empty value hides that field's heading,
	 * line and text in onPrepareDialog. All of them survive recreation through onSaveInstanceState
	 * and onCreate.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoUrl;
	/**
	 * Non-null while info for this item is being fetched. onSaveInstanceState stores it, and
	 * onDestroy and a failed asset open clear it.
	 */
	AudioItem trackInfoItem;
	/**
	 * Scroll offset of the info dialog's scroll view. It is read in onSaveInstanceState only while
	 * the dialog is showing, and is restored in onCreate with 0 as the default.
	 */
	int trackInfoScrollY;
	/**
	 * Inflated once in onCreateDialog and kept. onPrepareDialog and onSaveInstanceState look up
	 * its children, so both do nothing until the dialog has been created.
	 */
	View trackInfoView;
	/**
	 * The running info task. It is kept so onDestroy can cancel it, and it is cleared when an
	 * asset cannot be opened.
	 */
	TrackInfoTask trackInfoTask;
	
	/**
	 * -1 means not yet resolved. onCreate reads the theme from ActionBarHelper.
	 */
	int themeMode = -1;
	
	/**
	 * Null until onCreate builds it or PlaylistManagerReceiver installs the manager's result, so
	 * nearly every method checks it before use.
	 */
	Playlist playlist;
	/**
	 * This is set when a load must also decide whether to start playback. refreshList clears it
	 * after the first check with a bound service.
	 */
	boolean pendingInitialLoad;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created lazily by showToast and then reused for every later message.
	 */
	private Toast toast = null;
	
	/**
	 * In this class it is only read, and cleared in onDestroy. It is filled in, together with
	 * serviceBound, through the connection object that receives this activity, so it stays null
	 * until a bind completes.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * True from the bind request until onStop unbinds. It prevents a second bind while the first
	 * connection is still pending.
	 */
	private boolean bindRequested = false;
	/**
	 * Built with this activity so it can reach the package-private fields. The same object is used
	 * for the bind in onStart and for the first-play bind in playTrack, and onStop unbinds it.
	 */
	private ServiceConnection serviceConnection = new AudioServiceConnection71431(this);
	/**
	 * Registered in onStart and unregistered and nulled in onStop. The null check in onStart keeps
	 * a second registration from happening.
	 */
	private AudioServiceReceiver audioReceiver;
	/**
	 * These flags are never changed in this class. They gate the ringtone, notification, alarm and
	 * share context entries, and the share action item in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;
	
	/**
	 * Null while unbound. Download and delete then fall back to intents, while cancel and progress
	 * reset do nothing without it.
	 */
	AudioCacheService cacheService;
	boolean cacheBound;
	/**
	 * Bound in onStart whenever cacheBound is false and unbound in onStop.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection71431(this);
	
	/**
	 * Created with the activity on the main thread. onPrepareDialog posts error and reset tasks
	 * through it so they run after dialog preparation returns.
	 */
	private final Handler handler = new Handler();
	
	PlaylistLoader playlistLoader;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * List view state waiting to be applied in onResume. It is set to null once applied.
	 */
	private Parcelable listState;
	
	/**
	 * The view fields below are looked up lazily by their setters. onStop clears seekBar and
	 * trackTitle, and playTrack clears timeTotal, so the next access finds them again.
	 */
	TextView currentTimeView;
	private TextView timeTotal;
	SeekBar seekBar;
	private TextView trackTitle;
	private ImageView backgroundFrosting;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private int lastRotation = -1;
	/**
	 * The last text passed to setTrackTitle. It is saved in the instance state and compared
	 * against the no-track string in AudioServiceReceiver before a title is cleared.
	 */
	String statusText;
	
	/**
	 * Blinks the current time while playback is paused. startProgressBlink and stopProgressBlink
	 * start and stop it, and the stop path also makes the time visible again.
	 */
	ProgressTicker progressController = new ProgressTicker(new BlinkTask71431(this));
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar, and only while the service reports
	 * it is playing.
	 */
	Runnable progressRunnable = new ProgressUpdater71431(this);
		
	/**
	 * Registered for the ringtone service's RINGTONE_SET and ERROR broadcasts in onStart and
	 * dropped in onStop.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * Set in onCreateOptionsMenu when the refresh item is kept, and set to null when the item is
	 * removed. While it is null, spinner requests are only remembered.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * A spinner request made while refreshMenuItem was null. It is saved across recreation and
	 * replayed by onCreateOptionsMenu.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps its refresh item. It becomes true only for expandable
	 * playlists, either on a fresh start or from the saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * Decided once from the track resource arrays. It gates reloading in onRestart and saving in
	 * onStop.
	 */
	private boolean playlistExpandable;
    /**
     * Added to list rows to get playlist indexes, in onListItemClick and the context menu.
     */
    private int listOffset;
    
    /**
     * Cancelled and cleared in onStop if present.
     */
    private CacheRefreshTask pendingTask;
	
	/**
	 * Builds "title (artist, album, year)" with the missing parts skipped, wrapped in the
	 * listening_to string. For example, title "Song", artist empty, album "Best", year "1999"
	 * gives "Song (Best, 1999)". With no title, only the file name is used. With neither, the
	 * format receives an empty string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String s = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				s = title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean isArtistDefined = artist != null && artist.length() > 0;
				boolean isAlbumDefined = album != null && album.length() > 0;
				boolean isYearDefined = year != null && year.length() > 0;
				// The parts are joined with ", " inside one pair of brackets. For example, artist
				// "A" with year "1999" and no album gives "Song (A, 1999)".
				if (isArtistDefined || isAlbumDefined || isYearDefined) {
					s += " (";
					if (isArtistDefined) {
						s += artist;
						if (isAlbumDefined) {
							s += ", " + album;
						}
						if (isYearDefined) {
							s += ", " + year;
						}
					} else if (isAlbumDefined) {
						s += album;
						if (isYearDefined) {
							s += ", " + year;
						}						
					} else if (isYearDefined) {
						s += year;
					}
					s += ")";
				}
				// Web links also append their file name after the title text.
				if (item.isUriShown()) {
					if (s.length() > 0) {
						s += " ";
					}
					s += item.getKey();
				}
			} else {
				// With no title, the key stands alone as the file name, and the link suffix used
				// for titled web items is not added.
				String fileName = item.getKey();
				if (fileName != null && fileName.length() > 0) {
					s = item.getKey();
				}
			}
		}
		// Even an empty s is passed through listening_to, so callers always get the formatted
		// string.
		s = getString(R.string.listening_to, s);
		
		return s;
	}
	
	/**
	 * Checks, in order, mounted storage, the playlist, the item, live streams and telephony, and
	 * shows a toast for the first check that fails. Otherwise it passes the item, the playlist
	 * folder and the RingtoneManager type to SetRingtoneService and returns without waiting.
	 */
	private void setAsRingtone(int position, int type) {
		// A read-only mount reports a different state from MEDIA_MOUNTED, so it also ends in the
		// no-external-storage toast.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (playlist != null) {
				// An out-of-range position leaves item null, which ends in the could-not-get-item
				// toast instead of an exception.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams have no fixed file, so they are refused for every sound type.
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), 
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, 
								R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra(
								"com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", 
								item);
						intent.putExtra(
								"com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", 
								playlist.getFolder());
						intent.putExtra(
								"com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", 
								type);
						// Returns at once. Success or failure comes back as a broadcast to
						// SetRingtoneReceiver, if it is registered at that moment.
						startService(intent);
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
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), 
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * maxAgeMillis is passed to the manager as MAX_AGE_MILLISECS. The caller uses a day normally
	 * and 0 while track info is shown or about to be.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		/*
		 * The playlist isn't returned here; the playlist manager reports
		 * the result through a broadcast handled by PlaylistManagerReceiver.
		 */
		Intent intent = new Intent(
				"com.lorsalin.freeonline12.Audio71431.PlaylistManager.action.LOAD", 
				null, 
				this, 
				Audio71431_PlaylistManager.class);
		// expandPlaylist and savePlaylist use the same file name, so load, expand and save all
		// work on one stored playlist.
		intent.putExtra(
				"com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", 
				"Audio71431_playlist.json");
		intent.putExtra(
				"com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", 
				maxAgeMillis);
		// Returns at once. The playlist field keeps its old value, often null, until
		// PLAYLIST_LOADED arrives, and PLAYLIST_NOT_LOADED triggers an expansion instead.
		startService(intent);
	}

	/**
	 * The list position is restored from getPreferences, which savePlaylistPosition writes under
	 * listIndex and listTop.
	 */
	private void refreshList(ListView list) {
		// A null list does nothing, and the pending auto-play check below is skipped as well.
		if (list != null) {
	        // The adapter is created once and afterwards only given the new playlist, so the list
	        // view keeps the same adapter object across reloads.
	        if (getListAdapter() == null) {
	        	setListAdapter(new PlaylistAdapter(
	        			this, 
	        			playlist, 
	        			R.layout.audio_list_row_audio71431));
	        } else {
	        	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	        	if (adapter != null) {
	        		adapter.setPlaylist(playlist);
	        	}
	        }
	        // The saved row and pixel offset are reapplied on every refresh, which also returns
	        // the list to where the user was before a manual expansion.
	        SharedPreferences settings = getPreferences(MODE_PRIVATE);
	        if (settings != null) {
	        	int listIndex = settings.getInt("listIndex", 0);
	        	int listTop = settings.getInt("listTop", 0);
	        	getListView().setSelectionFromTop(listIndex, listTop);
	        }
	        // This runs only once per pending load. It restarts from track 0 when the service is
	        // waiting to start, or is active on a different playlist.
	        if (pendingInitialLoad && playlist != null &&
	        		audioService != null) {
	        	boolean isPlayingCurrentPlaylist = 
	        			playlist.matches(audioService.getPlaylist());
	        	if (audioService.shouldAutoPlay() || 
	        			(audioService.isActive() && !isPlayingCurrentPlaylist)) {
	        		// Start with the first track of the freshly loaded playlist
	        		playTrack(0);
	        	}
	        	// Cleared whether or not playTrack ran, so later refreshes in this instance never
	        	// restart playback on their own.
	        	pendingInitialLoad = false;
	        }
		}
	}
	
	/**
	 * mode must not be null. getShuffleMode never returns null, and any value other than SHUFFLE
	 * shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the mode to this screen's playlist, then the service's playlist, then the indicator
	 * and the stored preference, and finally shows the message. The options menu passes null, so
	 * menu changes show no toast.
	 */
	private void setShuffleMode(PlayOrder mode, String message) {
		/*
		 * Set the playback mode of this activity's playlist.
		 */
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// Choosing SHUFFLE always reshuffles, even when the playlist was already in
				// shuffle order.
				playlist.shuffle();
			}
		}
		
		/*
		 * Set the playback mode of the current audioService playlist.
		 */
		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null) {
			// The service's playlist may be a different list, for example one started from another
			// screen. It still receives the same mode.
			currentPlaylist.setPlayOrder(mode);
			// The activity playlist was already shuffled above. The service playlist is shuffled
			// again only when its order differs from that one, so a service playlist already in
			// the same order keeps it. With no activity playlist it is always shuffled.
			if (mode == PlayOrder.SHUFFLE) {
				boolean doShuffle;
				if (playlist == null) {
					doShuffle = true;
				} else if (currentPlaylist.hasSameOrder(playlist)) {
					doShuffle = false;
				} else {
					doShuffle = true;
				}
				if (doShuffle) {
					currentPlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(mode);
		
		// The mode is stored by enum name. getShuffleMode reads it back with valueOf, so renaming
		// a PlayOrder constant makes a stored value throw on read.
		SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the stored mode is in place before the indicator
				// toggle or the menu reads it again.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * mode must not be null, which getRepeatMode guarantees. Each mode has its own icon, and
	 * unknown values fall back to the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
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
	 * The service is given the mode itself rather than through its playlist, and this screen's
	 * playlist is updated separately. Both happen before the indicator and the preference, and a
	 * null or empty message shows no toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		
		SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Stored under REPEAT_MODE by enum name and read back by getRepeatMode with
				// valueOf, so renaming a RepeatMode constant breaks an existing stored value.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * One Toast is reused, so quick mode changes replace its text instead of queueing several
	 * toasts.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				// Created once with empty text. Each later call only replaces the text and shows
				// it again.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
			
	/**
	 * The pause button shows only when playback is active and the service is on this screen's
	 * playlist. In every other case the play button shows.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean isCurrentList = isPlaying && isPlayingCurrentPlaylist();
		
		// Both buttons are looked up on first use and kept, because onStop does not clear them.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isCurrentList) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isCurrentList) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns whether the cache service holds a local copy of the given file.
	 */
	boolean isCachedFileAvailable(String fileName) {
		// Always false while the cache service is unbound, so the context menu then offers
		// Download even when a copy is on disk.
		return cacheService != null && fileName != null && fileName.length() > 0
				&& new File(cacheService.getPath(fileName)).exists();
	}
	
	/**
	 * The item comes from the list adapter, so the adapter must already be set. A trackIndex
	 * outside the adapter is not guarded here.
	 */
	void playTrack(int trackIndex) {
		// Play specific track in the playlist
		if (playlist != null) {
			// The cursor moves before the service gets the playlist, so the service receives it
			// with the chosen track already current.
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		// Without a bound service nothing is started, because the play action and the service
		// class both come from the service object.
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);

    		// Start the service
			Intent intent = new Intent(
					audioService.getPlayAction(), 
					null,
					Audio71431.this,
					audioService.getClass());
			// The chosen row travels in TRACK_INDEX, and the same intent, with this extra, is
			// reused for bindService below.
			intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", trackIndex);
			startService(intent);

			// Cleared so setTotalTime looks the view up again.
			timeTotal = null;
			// On the first play the service may not be bound yet. bindRequested stops onStart from
			// binding a second time, and the seek bar is refreshed once the connection is made.
			if (!serviceBound) {			
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
	    		updateSeekBar();
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track selected when the new playlist contains it.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens when the service is unbound or no playlist is given, and the service
		// keeps what it had.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				// Must run before the isIdenticalTo and isSamePlaylist comparisons below.
				Playlist.sync();
				// This compares against the playlist field, not newPlaylist. The receivers assign
				// the field before calling, so in those paths the two are the same object.
				if (!oldPlaylist.isSame(playlist)) {
					// The service is playing some other playlist, so it keeps that one and
					// newPlaylist is not handed over.
					if (!oldPlaylist.matches(newPlaylist)) {
						return;
					}
					// Example: the service is on track 4, but its item changed after a reload.
					// Track 4 then no longer matches the current item, so the item's index is
					// looked up in newPlaylist.
					int index = oldPlaylist.getCurrentIndex();
					// The stored index is trusted only when it still points at the item the
					// service is playing. Otherwise the item is looked up in the new playlist by
					// identity, then by file name. If both lookups fail, the index stays -1 and
					// the new playlist's own current index is kept.
					if (index == -1 || 
							!AudioItem.isSame(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getKey());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied whenever the service already had a playlist, even a
				// different-looking one that passed the isSamePlaylist check.
				newPlaylist.setState(audioService.getState());
			}
			// Reached when the service had no playlist, when it was already on this one, or when
			// its list matches newPlaylist. Only the non-matching case returns early.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Both modes come from preferences, so the indicators follow the stored values rather than
	 * whatever the loaded playlist carried.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Used when a Stopped broadcast arrives. The total time label is left as it was.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	// Stops blinking the current time and shows it again
	private void stopProgressBlink() {
		// Nothing happens until currentTimeView has been looked up, so a blink started before the
		// first time update is not stopped here.
		if (progressController != null && currentTimeView != null) {
			progressController.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	// Blinks the current time while playback is paused
	void startProgressBlink() {
		// startProgressBlink is called on a Paused broadcast and when a paused playlist is loaded.
		if (progressController != null) {
			progressController.start();
		}
	}
	
	/**
	 * Looks the view up again whenever playTrack has cleared timeTotal.
	 */
	private void setTotalTime(String s) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(s);
		}
	}
	
	/**
	 * Only the three RingtoneManager types are accepted. Any other value throws.
	 */
	private String getRingtoneTypeName(int type) {
		String s;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				s = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				s = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				s = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return s;
	}
	
	/**
	 * Looked up once and kept, since onStop does not clear this view.
	 */
	void setCurrentTime(String s) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(s);
		}
	}
	
	/**
	 * statusText is updated even when the view cannot be found, so the text is still saved in the
	 * instance state and restored in onCreate.
	 */
	final void setTrackTitle(String s) {
		this.statusText = s;
		if (trackTitle == null) {
			trackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(s);
		}
	}
	
	final void expandPlaylist() {
		/*
		 * The playlist isn't actually returned here, but it will be loaded by
		 * the receiver in this class when a broadcast is sent with the 
		 * results from the playlist manager.
		 */
		Intent intent = new Intent(
				"com.lorsalin.freeonline12.Audio71431.PlaylistManager.action.EXPAND", 
				null, 
				getApplicationContext(), 
				Audio71431_PlaylistManager.class);
		// The built playlist has no track resources of its own. The resource ids go in the intent
		// instead, and the manager expands from them.
		Playlist finalPlaylist = new PlaylistBuilder(this)
		.setId("Audio71431/playlist_496514_529499_71431")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlayOrder(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();
		// A null build shows a toast and redraws with whatever playlist is already held, and the
		// manager is not started.
		if (finalPlaylist != null) {
			// The playlist is handed to the manager through a static before startService, so the
			// service can find it when the intent arrives. Keep this order.
			Audio71431_PlaylistManager.setCurrentPlaylist(finalPlaylist);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", R.array.Audio71431_track_files);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio71431_track_titles);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio71431_track_descriptions);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio71431_track_types);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71431_playlist.json");
			// The same file name as loadPlaylist, with the flag set to true, so the manager is
			// asked to store the expanded result where the next load looks.
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner is hidden again by PLAYLIST_EXPANDED, by an ERROR broadcast with
			// ERROR_EXPANDING, or by onStop.
			showRefreshProgress();
		} else {
			Toast.makeText(this, 
					R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * The stored preference always wins over the playlist and the service whenever preferences are
	 * available. With nothing stored, the default name OFF is used.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences settings = getSharedPreferences(
				"com.lorsalin.freeonline12.AudioActivity", 
				MODE_PRIVATE);
		if (settings != null) {
			// valueOf never returns null and throws for a stored name that is not a RepeatMode
			// constant. The fallbacks below are reached only when no preferences object is
			// returned.
			mode = RepeatMode.valueOf(settings.getString(
					"REPEAT_MODE", 
					RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	/**
	 * Same lookup order as getRepeatMode, with SEQUENTIAL as the value when nothing has been
	 * stored yet.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			// valueOf never returns null and throws for a stored name that is not a PlayOrder
			// constant. The fallbacks below are reached only when no preferences object is
			// returned.
			mode = PlayOrder.valueOf(settings.getString(
					"PLAYLIST_MODE", 
					PlayOrder.SEQUENTIAL.name()));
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
	
	/**
	 * This uses the per-activity preferences, separate from the shared AudioActivity file that
	 * holds the modes. It records the first visible row and its pixel offset so the scroll
	 * position can be restored exactly.
	 */
	private void savePlaylistPosition() {		
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // With no rows laid out, the first child is null and the offset is taken as 0.
        int top = (v == null) ? 0 : v.getTop();

        // These per-activity preferences are read back by refreshList under the same listIndex and
        // listTop keys.
        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
        	SharedPreferences.Editor editor = state.edit();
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
	 * False while the service is unbound or the playlist is not loaded yet. Seek bar updates,
	 * button states, prev and next, and all service broadcasts are gated on this check.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && 
				playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * Returns true when no TelephonyManager is available, or when the phone type is anything other
	 * than PHONE_TYPE_NONE.
	 */
	private boolean hasTelephony() {
		TelephonyManager mgr = (TelephonyManager) 
				getSystemService(Context.TELEPHONY_SERVICE);
		return mgr == null || mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Order of preference: the service's now-playing text when prepared, plus the link for web
	 * items; then the activity playlist's current item. The listening_to string with the app name
	 * is used if both give nothing.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		// The service branch needs a bound service that reports a track. Otherwise the text is
		// built from the local playlist's current item.
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && 
					!trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isUriShown()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += audioItem.getKey();
			}
		} else {
			// An index of -1 means there is no current track, so nothing local is used.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				String nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
				if (nowPlayingText != null) {
					shareText = nowPlayingText;
				}
			}
		}
		if (shareText.length() == 0) {
			String appName = ActionBarHelper.getAppName(this, themeMode);
			shareText = getString(R.string.listening_to, appName);
		}
		
		// A plain-text ACTION_SEND, which both the share action provider and the share menu item
		// hand to the chooser.
		Intent intent = new Intent(Intent.ACTION_SEND); 
        intent.setType("text/plain"); 
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        
        return intent;
	}

	/**
	 * The options menu may not exist yet, for example during onCreate. In that case the request is
	 * remembered in refreshInProgress and replayed by onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	/**
	 * This also clears a deferred request, so a spinner asked for before the menu existed is
	 * dropped once this runs.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	final void updateSeekBar() {
		// The bar is looked up on every call, because onStop clears the field and this method runs
		// again from onStart.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service plays this activity's playlist. While the
			// track is still preparing, the bar sits at 0.
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					
					// The title is filled from the service only when the title view has not been
					// looked up yet, as after onStop. Otherwise the broadcasts keep it current.
					if (trackTitle == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int position = audioService.getPosition();
					// A position or duration of -1 means unknown and is shown as 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					// The same variable is reused for the duration, with the same -1 rule.
					position = audioService.getDuration();
					if (position != -1) {
						setTotalTime(TimeFormatter.format(position));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// Progress is polled once a second only while playing. Paused or stopped
						// states schedule nothing here.
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every refresh and replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				// With the service on this playlist, the buttons follow its playing state.
				// Otherwise the buttons are left as they are and only the bar is disabled.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Called after every PLAYLIST_LOADED and from onStop for expandable playlists, and returns
	 * without waiting for the manager.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.lorsalin.freeonline12.Audio71431.PlaylistManager.action.SAVE", 
				null, 
				this, 
				Audio71431_PlaylistManager.class);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71431_playlist.json");
		// The static handoff must happen before startService so the manager saves this playlist
		// and not an earlier one.
		Audio71431_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onBackPressed() {
		// ActivityTracker is told before the superclass handles the back press.
		ActivityTracker.onBackPressed(this);		
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		// A null view is ignored. Play, pause and stop do nothing without a bound service, and no
		// message is shown.
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
	    		if (audioService != null) {
	    			// Play first hands this screen's playlist to the service, so it replaces
	    			// whatever list the service had before.
	    			audioService.setPlaylist(playlist);
		    		audioService.refreshPlaylist();
		    		
		    		Intent intent = new Intent(
		    				audioService.getPlayAction(), 
		    				null, 
		    				Audio71431.this,
		    				audioService.getClass());
		    		int index;
		    		if (playlist != null) {
		    			// The current playlist index is sent. Index 0 is used only when there is
		    			// no playlist.
		    			index = playlist.getCurrentIndex();
		    		} else {
		    			index = 0;
		    		}
		    		intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", index);
		    		intent.putExtra(
		    				"com.lorsalin.freeonline12.extra.PLAYER_TYPE", 
		    				0);
					startService(intent);
		    	}			
			} else if (viewId == R.id.pause) {
	    		if (audioService != null) {
	    			// Pause and stop go to the service without checking which playlist it holds.
	    			startService(new Intent(
	    					audioService.getPauseAction(), 
	    					null, 
	    					Audio71431.this,
	    					audioService.getClass()));
	    		}			
			} else if (viewId == R.id.stop) {
	    		if (audioService != null) {
	    			startService(new Intent(
	    					audioService.getStopAction(), 
	    					null, 
	    					Audio71431.this,
	    					audioService.getClass()));
	    		}			
	    	} else if (viewId == R.id.prev) {
	    		// When the service is on this playlist, it moves the track. Otherwise only the
	    		// local cursor moves, and the list is redrawn to show it.
	    		if (isPlayingCurrentPlaylist()) {
	    			startService(new Intent(
	    					audioService.getPreviousAction(), 
	    					null, 
	    					Audio71431.this,
	    					audioService.getClass()));
	    		} else if (playlist != null) {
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
	    	} else if (viewId == R.id.next) {
	    		if (isPlayingCurrentPlaylist()) {
	    			startService(new Intent(
	    					audioService.getNextAction(), 
	    					null, 
	    					Audio71431.this,
	    					audioService.getClass()));
	    		} else if (playlist != null) {
		    		// Moves only the local cursor. The service is not told, and the next play
		    		// press starts from this index.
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
	    	} else if (viewId == R.id.indicator_shuffle_box) {
	        	// The toggle reads the stored mode. SEQUENTIAL turns shuffle on, and any other
	        	// value turns it off.
	        	PlayOrder mode = getShuffleMode();
	        	if (mode == PlayOrder.SEQUENTIAL) {
	        		setShuffleMode(
	        				PlayOrder.SHUFFLE, 
	        				getString(R.string.audio_shuffle_is_on));
	        	} else {
	        		setShuffleMode(
	        				PlayOrder.SEQUENTIAL, 
	        				getString(R.string.audio_shuffle_is_off));	        		
	        	}
	    	} else if (viewId == R.id.indicator_repeat_box) {
	        	// Each step shows its own toast, so repeated clicks show the new mode each time.
	        	RepeatMode mode = getRepeatMode();
	        	// Each click moves to the next repeat mode: OFF to ONE_TRACK to ALL_TRACKS and
	        	// back to OFF.
	        	switch (mode) {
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
		boolean isProcessed;
		int index = item.getItemId();
		if (index != -1) {
			// Item ids hold raw list rows, as set in onCreateContextMenu, so the offset is added
			// here. An id of -1 is not one of this screen's items and goes to the superclass.
			index += listOffset;
			switch (item.getGroupId()) {
			case CONTEXT_MENU_ID_SET_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_ID_SET_NOTIFICATION:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_ID_SET_ALARM:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_MENU_ID_SHARE:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						// The row is read from the playlist at the offset index, and the share
						// text is built from that row, not from the track that is playing.
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String currentTrackText = buildNowPlayingText(audioItem);
							// buildNowPlayingText always wraps its text in listening_to, so this
							// length is 0 only if that string itself formats to empty.
							String shareText = currentTrackText.length() != 0 ? 
									currentTrackText : 
									getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeMode));
							
							intent = new Intent(Intent.ACTION_SEND); 
					        intent.setType("text/plain"); 
					        intent.putExtra(Intent.EXTRA_TEXT, shareText);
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
			case CONTEXT_MENU_ID_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();
	    				// Must be set before showDialog, because onPrepareDialog for the loading
	    				// dialog reads trackInfoItem.
	    				trackInfoItem = audioItem;
	    				// onPrepareDialog then chooses and starts the remote, asset or file info
	    				// task for this item.
	    				showDialog(LOADING_TRACK_INFO_DIALOG);
					}
				}
				break;
			case CONTEXT_MENU_ID_PLAY:
				// PLAY and PLAY_TRACK both start the chosen row through playTrack, which needs a
				// bound service.
				playTrack(index);
				break;
			case CONTEXT_MENU_ID_PLAY_TRACK:
				playTrack(index);
				break;
			case CONTEXT_MENU_ID_STOP:
				if (audioService != null && playlist != null) {
					boolean isCurrentPlaylist = 
							playlist.matches(audioService.getPlaylist());
					// Stop and pause apply only when the chosen row is the service's current track
					// in this same playlist. Other rows do nothing.
					if (isCurrentPlaylist && 
							playlist.isCurrentIndex(index)) {
		    			audioService.refreshPlaylist();
		    			audioService.setAutoResume(false);
			    		startService(new Intent(
			    				audioService.getStopAction(), 
			    				null, 
			    				Audio71431.this,
			    				audioService.getClass()));
					}
				}
				break;
			case CONTEXT_MENU_ID_PAUSE:
				if (audioService != null && playlist != null) {
					boolean isCurrentPlaylist = 
							playlist.matches(audioService.getPlaylist());
					if (isCurrentPlaylist && 
							playlist.isCurrentIndex(index)) {
		    			audioService.refreshPlaylist();
		    			audioService.setAutoResume(false);
			    		startService(new Intent(
			    				audioService.getPauseAction(), 
			    				null, 
			    				Audio71431.this,
			    				audioService.getClass()));
					}
				}
				break;
			case CONTEXT_MENU_ID_RESET_PROGRESS:
				if (audioService != null && playlist != null) {
					boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
					boolean isCurrentTrack = isCurrentPlaylist &&
							playlist.isCurrentIndex(index);
					// Set only when some progress was actually reset, so the list is redrawn only
					// in that case.
					boolean updateLists = false;

					// Reset progress indicator
					if (isCurrentTrack) {
		    			audioService.refreshPlaylist();
		    			audioService.setAutoResume(false);
		    			// The current track is rewound in the service, and its stored position is
		    			// also cleared.
		    			audioService.seekTo(0);
		    			if (cacheService != null) {
		    				cacheService.setProgress(
		    						playlist.getItemKey(index),
		    						0);
		    			}
		    			updateLists = true;
		    		} else if (cacheService != null) {
	    				cacheService.setProgress(
	    						playlist.getItemKey(index),
	    						0);
	    				updateLists = true;
		    		}					
					if (updateLists) {
			    		BaseAdapter adapter = (BaseAdapter) getListAdapter();
			    		if (adapter != null) {
			    			adapter.notifyDataSetChanged();
			    		}
					}
				}
				break;
			case CONTEXT_MENU_ID_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && 
							!audioItem.getSource().isLiveStream()) {
						// When bound, the service is called directly. Otherwise the same request
						// goes out as an intent. The third download argument matches the AUTOPLAY
						// extra used in the intent path.
						if (cacheService != null) {
							// Live streams and non-cacheable items are skipped before this point,
							// and the second argument is false on both download paths.
							cacheService.download(audioItem.getKey(), false, false);
						} else {
		    				Intent cacheIntent = new Intent(
									"com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", 
									null, 
									getApplicationContext(), 
									AudioCacheService.class);
		    				cacheIntent.putExtra(
		    						"com.lorsalin.freeonline12.extra.FROM_URI", 
		    						audioItem.getKey());
		    				cacheIntent.putExtra(
		    						"com.lorsalin.freeonline12.extra.AUTOPLAY", 
		    						false);
		    				startService(cacheIntent);
						}
					}
				}
				break;
			case CONTEXT_MENU_ID_CANCEL_DOWNLOAD:
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Cancelling needs a bound cache service, because no intent is sent for
						// it.
						cacheService.cancelDownload(audioItem.getKey());
					}
				}
				break;
			case CONTEXT_MENU_ID_PLAY_WHEN_DOWNLOADED:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && 
							!audioItem.getSource().isLiveStream()) {
						if (cacheService != null) {
							// The third argument is true here, matching the AUTOPLAY extra in the
							// intent path below.
							cacheService.download(audioItem.getKey(), false, true);
						} else {
		    				Intent cacheIntent = new Intent(
									"com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", 
									null, 
									getApplicationContext(), 
									AudioCacheService.class);
		    				cacheIntent.putExtra(
		    						"com.lorsalin.freeonline12.extra.FROM_URI", 
		    						audioItem.getKey());
		    				cacheIntent.putExtra(
		    						"com.lorsalin.freeonline12.extra.AUTOPLAY", 
		    						true);
		    				startService(cacheIntent);
						}
					}
				}
				break;
			case CONTEXT_MENU_ID_DELETE_DOWNLOADED_FILE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (cacheService != null) {
							// Deletion, like download, falls back to a DELETE intent with the same
							// FROM_URI extra when the service is unbound.
							cacheService.deleteItem(audioItem.getKey());
						} else {
		    				Intent cacheIntent = new Intent(
									"com.lorsalin.freeonline12.AudioCache.action.DELETE", 
									null, 
									getApplicationContext(), 
									AudioCacheService.class);
		    				cacheIntent.putExtra(
		    						"com.lorsalin.freeonline12.extra.FROM_URI", 
		    						audioItem.getKey());
		    				startService(cacheIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			// Every group handled above counts as processed, even when its enabled flag was off
			// and nothing happened.
			isProcessed = true;
		} else {
			isProcessed = super.onContextItemSelected(item);
		}
		return isProcessed;
	}
	
	/**
	 * Builds the controls and theme, restores saved state, then either asks the playlist manager
	 * for the list or builds it from resources. The saved flags must be restored before the
	 * manager check, because the busy branch keeps them instead of recomputing.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        {
        	// The controls bar is inflated from a ViewStub, and each listener below is attached
        	// only when its button is present in that layout.
        	ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        	if (stub != null) {
	        	stub.setLayoutResource(R.layout.music_controls);
	        	// An inflated id of View.NO_ID lets the inflated layout keep its own
	        	// root id.
	        	stub.setInflatedId(View.NO_ID);
	        	View v = stub.inflate();
	        	if (v == null) {
	        		stub.setVisibility(View.GONE);
	        	} else {
 		        	TextView tv = (TextView) v.findViewById(R.id.track_title);
		            if (tv != null) {
		            	// If the colour string fails to parse, the title keeps its layout colour.
		            	try {
		            		int color = Color.parseColor("#bebebe");
			            	tv.setTextColor(color);
			            } catch (IllegalArgumentException e) {
			            }
		            }
	        	}
        	}
            // play and pause are kept in fields for updatePlayPauseButtons, while prev, next and
            // the indicator boxes only get this activity as their listener.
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
    		View v = findViewById(R.id.indicator_shuffle_box);
    		if (v != null) {
    			v.setOnClickListener(this);
    		}
    		v = findViewById(R.id.indicator_repeat_box);
    		if (v != null) {
    			v.setOnClickListener(this);
    		}
        }
        
        // Only -1 on first creation, since the field starts at -1. The resolved theme is reused by
        // onStart and by the app name in share text.
        if (themeMode == -1) {
        	themeMode = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	boolean useHomeAsUp = themeHelper.shouldUseHomeAsUp(this, "classic");
        	ActionBarHelper.configure(actionBar, false, useHomeAsUp);
        	ActionBarHelper.applyTheme(this, actionBar, themeMode);
        }
        
        ListView list = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu, whose item ids hold the
        // row.
        registerForContextMenu(list);
        View v = findViewById(R.id.background_frosting);
        if (v != null) {
        	v.setBackgroundColor(2134061875);
        }
        boolean isGoingToShowTrackInfo = false;
        // Every key read here is written by onSaveInstanceState. A missing key gives false, null
        // or 0.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	// A non-null item means a track info load was in progress. It makes the playlist load
        	// below use a max age of 0.
        	trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        	if (trackInfoItem != null) {
        		isGoingToShowTrackInfo = true;
        	}
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoUrl = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	statusText = savedInstanceState.getString("StatusText");
	        if (statusText != null) {
	        	setTrackTitle(statusText);
	        }
	        // This restores a refresh spinner that was requested before the menu existed.
	        // onCreateOptionsMenu shows it once the refresh item is found.
	        refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        /*
         *  Check if playlist was still being built or was saved on disk.
         */
    	pendingInitialLoad = false;
        // When the manager is not busy, this decides between loading the stored expanded playlist
        // and building the fixed one now. In the first case playlist stays null until
        // PLAYLIST_LOADED arrives.
        if (!Audio71431_PlaylistManager.isLoadingOrExpanding(this)) {
        	// Computed from the track types and files arrays, and it decides whether the manager
        	// or the resource arrays supply the playlist.
        	playlistExpandable = Playlist.isExpandable(
        			this, 
        			R.array.Audio71431_track_types, 
        			R.array.Audio71431_track_files);
			if (playlistExpandable) {
				/*
				 * Try to load from storage.
				 */
				needRefreshAction = true;
				long maxAgeMillis;
				// Zero is passed when a track info dialog is showing or was being loaded before
				// recreation. Otherwise one day is used.
				if (!showingTrackInfo && !isGoingToShowTrackInfo) {
					maxAgeMillis = DateUtils.DAY_IN_MILLIS;
				} else {
					maxAgeMillis = 0;
				}
				// Returns at once, so the list stays empty until PLAYLIST_LOADED is received after
				// onStart registers the receiver.
				loadPlaylist(maxAgeMillis);			
			} else {
				/*
				 * Expansion not possible; use the built-in playlist now
				 */
				playlist = new PlaylistBuilder(this)
				.setId("Audio71431/playlist_496514_529499_71431")
				.addTracks(
						this, 
						R.array.Audio71431_track_files, 
						R.array.Audio71431_track_titles, 
						R.array.Audio71431_track_descriptions, 
						R.array.Audio71431_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
				// The resource path fills the list immediately, because no manager broadcast will
				// follow.
				refreshList(list);
			}
        } else {
        	// After recreation playlistExpandable and needRefreshAction come from the saved state.
        	// They are only recomputed on a fresh start.
        	if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this, 
						R.array.Audio71431_track_types, 
						R.array.Audio71431_track_files);
    			needRefreshAction = playlistExpandable;
        	}
        	/*
        	 * Sync in progress, show progress in action capable devices.
        	 */
        	if (Audio71431_PlaylistManager.isExpanding(this)) {
    			// Only an expansion shows the spinner. A plain load that is still running shows
    			// nothing.
    			showRefreshProgress();
        	}
        }
        // Volume keys then adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        UiHelper.init(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
        Display display = wm.getDefaultDisplay();
        if (display != null) {
        	lastRotation = display.getRotation();
        }
    }
	
	@Override
	public void onCreateContextMenu(
			ContextMenu menu, 
			View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The cast assumes the menu comes from the list view registered in onCreate, the only view
		// registered here.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu item id stores the raw list row, not the playlist index; onContextItemSelected
		// adds listOffset again. For example, with listOffset 2, row 3 is checked here as index 5,
		// and item id 3 is handled later as index 5.
		int offsetPosition = info.position + listOffset;
		if (playlist != null) {
			// Rows outside the playlist get no header and no items at all.
			if (playlist.isValidIndex(offsetPosition)) {
				AudioItem audioItem = playlist.getItem(offsetPosition);
				if (audioItem != null) {
					// The track info entry needs an item, while the sound and share entries are
					// added even when the item is null.
					menu.setHeaderTitle(audioItem.getTitle());
					menu.add(
							CONTEXT_MENU_ID_TRACK_INFO, 
							info.position, 
							0, 
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry is offered only when hasTelephony() returns true, the
				// same test setAsRingtone applies.
				if (ringtoneEnabled && hasTelephony()) {
					menu.add(
							CONTEXT_MENU_ID_SET_RINGTONE, 
							info.position, 
							0, 
							R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(
							CONTEXT_MENU_ID_SET_NOTIFICATION, 
							info.position, 
							0, 
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(
							CONTEXT_MENU_ID_SET_ALARM, 
							info.position, 
							0, 
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(
							CONTEXT_MENU_ID_SHARE, 
							info.position, 
							0, 
							R.string.audio_context_menu_share);
				}
				// Cacheable items that are not live streams get exactly one cache entry, Delete
				// when the cached file exists and Download otherwise.
				if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
					boolean kept = isCachedFileAvailable(audioItem.getUrl());
					menu.add(kept ? CONTEXT_MENU_ID_DELETE_DOWNLOADED_FILE : CONTEXT_MENU_ID_DOWNLOAD, info.position, 0,
							kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog creates each id once and caches the result. onPrepareDialog then runs before
		// every showing, so fresh content belongs there, not here.
		Dialog dialog;
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated without a parent and kept in a field, so onPrepareDialog and
			// onSaveInstanceState can find its children.
			trackInfoView = inflater.inflate(
					R.layout.audio_track_info, 
					null);
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.track_info_dialog_title).setView(
							this.trackInfoView).setPositiveButton(
									android.R.string.ok,
									new ClickDismissListener71431(
											this)).setOnCancelListener(
													new CancelFlagListener71431(
															this)).create();
			break;
		case LOADING_TRACK_INFO_DIALOG:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelTaskListener(this));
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
		// The share provider receives its intent only when the menu is built, so its text is the
		// one current at that moment.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = 
						(ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName(
							"share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The default items are inflated after the screen's own items and appear after them.
		inflater.inflate(R.menu.default_options_menu, menu);
		// Without needRefreshAction the refresh item is removed and refreshMenuItem is cleared, so
		// later spinner requests are only remembered.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// This shows the spinner that showRefreshProgress deferred while refreshMenuItem was
			// still null.
			if (refreshInProgress) {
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
		// ActivityTracker is told before the superclass is destroyed, and the references below are
		// released afterwards.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		// A track info load still running is cancelled so it does not report back to this
		// destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Dropping the item and the service reference stops later callbacks from finding them
		// through this activity.
		trackInfoItem = null;
		audioService = null;
        if (backgroundFrosting != null) {
        	backgroundFrosting.setImageDrawable(null);
        	backgroundFrosting.setBackgroundDrawable(null);
        	backgroundFrosting = null;
        }
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        // Negative indexes from the offset are ignored. Indexes past the end are not checked here.
        if (index >= 0) {
        	playTrack(index);
        }
        
        // The superclass is called whether or not a track was started.
        super.onListItemClick(l, v, position, id);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		int id = item.getItemId();
    	boolean consumed = false;
    	switch (id) {
    	// Stop is consumed even while the service is unbound, although nothing is sent then.
    	case R.id.stop:
    		if (audioService != null) {
    			startService(new Intent(
    					audioService.getStopAction(), 
    					null, 
    					Audio71431.this, 
    					audioService.getClass()));
    		}
    		consumed = true;
    		break;
		case R.id.refresh:
			// The scroll position is saved before expanding, so refreshList can restore it when
			// the expanded list arrives.
			savePlaylistPosition();
			this.expandPlaylist();
			consumed = true;
			break;
		case R.id.share:
			// Built fresh on each press, so the text follows the track current at that moment.
			Intent intent = createShareIntent();
			startActivity(intent);
			consumed = true;
			break;
		// The shuffle items leave consumed false, so they are also passed to ActionBarHelper and
		// the superclass.
		case R.id.shuffle_mode_on:
        	setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
        	setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
	    	// Without a playlist the repeat items are not applied and are passed on as unconsumed.
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.OFF, null);
	    		consumed = true;
	    	}
			break;
		case R.id.repeat_mode_single:
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.ONE_TRACK, null);
	    		consumed = true;
	    	}
			break;
		case R.id.repeat_mode_all:
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    		consumed = true;
	    	}
			break;
		// This item always shows the no-current-track toast and is consumed.
		case R.id.goto_current_track:
    		Toast.makeText(this, 
    				R.string.no_current_track, 
    				Toast.LENGTH_LONG).show();
    		consumed = true;
			break;
		}
		if (!consumed) {
			// Unhandled items go to ActionBarHelper first and reach the superclass only if it
			// declines them.
			consumed = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
    	return consumed;
	}
	
	@Override
	protected void onPause() {
		// The scroll position is saved on every pause, and refreshList restores it on the next
		// refresh.
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaylistPosition();
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Each metadata field shows its heading, divider line and text together when non-empty,
		// and hides all three otherwise.
		if (id == TRACK_INFO_DIALOG) {
			// When showingTrackInfo is false nothing is updated, and the dialog keeps its earlier
			// content.
			if (showingTrackInfo && trackInfoView != null) {
				TextView headingTextView = (TextView) trackInfoView.findViewById(
						R.id.title_text);
				if (headingTextView != null) {
			        // An empty title shows the track_has_no_title text instead of hiding the row,
			        // unlike the other fields.
			        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
			        	headingTextView.setText(trackInfoTitle);
		            } else {
		            	headingTextView.setText(
		            			getString(R.string.track_has_no_title));
		            }
				}
	            View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
	            View artistLineView = trackInfoView.findViewById(R.id.artist_line);
	            TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
	            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	            	if (artistHeadingView != null) {
	            		artistHeadingView.setVisibility(View.VISIBLE);
	            	}
	            	if (artistLineView != null) {
	            		artistLineView.setVisibility(View.VISIBLE);
	            	}
	            	if (artistTextView != null) {
		            	artistTextView.setText(trackInfoArtist);
		            	artistTextView.setVisibility(View.VISIBLE);
	            	}
	            } else {
	            	if (artistHeadingView != null) {
	            		artistHeadingView.setVisibility(View.GONE);
	            	}
	            	if (artistLineView != null) {
	            		artistLineView.setVisibility(View.GONE);
	            	}
	            	if (artistTextView != null) {
		            	artistTextView.setVisibility(View.GONE);
	            	}
	            }
	            View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
	            View albumLineView = trackInfoView.findViewById(R.id.album_line);
	            TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
	            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	            	if (albumHeadingView != null) {
		            	albumHeadingView.setVisibility(View.VISIBLE);
	            	}
	            	if (albumLineView != null) {
	            		albumLineView.setVisibility(View.VISIBLE);
	            	}
	            	if (albumTextView != null) {
		            	albumTextView.setText(trackInfoAlbum);
		            	albumTextView.setVisibility(View.VISIBLE);
	            	}
	            } else {
	            	if (albumHeadingView != null) {
	            		albumHeadingView.setVisibility(View.GONE);
	            	}
	            	if (albumLineView != null) {
	            		albumLineView.setVisibility(View.GONE);
	            	}
	            	if (albumTextView != null) {
		            	albumTextView.setVisibility(View.GONE);
	            	}
	            }
	            View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
	            View yearLineView = trackInfoView.findViewById(R.id.year_line);
	            TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
	            if (trackInfoYear != null && trackInfoYear.length() > 0) {
	            	if (yearHeadingView != null) {
		            	yearHeadingView.setVisibility(View.VISIBLE);
	            	}
	            	if (yearLineView != null) {
	            		yearLineView.setVisibility(View.VISIBLE);
	            	}
	            	if (yearTextView != null) {
		            	yearTextView.setText(trackInfoYear);
		            	yearTextView.setVisibility(View.VISIBLE);
	            	}
	            } else {
	            	if (yearHeadingView != null) {
	            		yearHeadingView.setVisibility(View.GONE);
	            	}
	            	if (yearLineView != null) {
	            		yearLineView.setVisibility(View.GONE);
	            	}
	            	if (yearTextView != null) {
		            	yearTextView.setVisibility(View.GONE);
	            	}
	            }
	            View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
	            View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
	            TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	            	if (shoutcastHeadingView != null) {
	            		shoutcastHeadingView.setVisibility(View.VISIBLE);
	            	}
	            	if (shoutcastLineView != null) {
	            		shoutcastLineView.setVisibility(View.VISIBLE);
	            	}
	            	if (shoutcastTextView != null) {
	            		shoutcastTextView.setText(trackInfoShoutcast);
	            		shoutcastTextView.setVisibility(View.VISIBLE);
	            	}
	            } else {
	            	if (shoutcastHeadingView != null) {
	            		shoutcastHeadingView.setVisibility(View.GONE);
	            	}
	            	if (shoutcastLineView != null) {
	            		shoutcastLineView.setVisibility(View.GONE);
	            	}
	            	if (shoutcastTextView != null) {
	            		shoutcastTextView.setVisibility(View.GONE);
	            	}
	            }
	            View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
	            View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
	            TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
	            if (trackInfoUrl != null && trackInfoUrl.length() > 0) {
	            	if (descriptionHeadingView != null) {
	            		descriptionHeadingView.setVisibility(View.VISIBLE);
	            	}
	            	if (descriptionLineView != null) {
	            		descriptionLineView.setVisibility(View.VISIBLE);
	            	}
	            	if (descriptionTextView != null) {
	            		descriptionTextView.setText(trackInfoUrl);
	            		descriptionTextView.setVisibility(View.VISIBLE);
	            		ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
	            		if (scrollView != null) {
	            			// This is posted so the scroll is applied after the description text
	            			// has been laid out.
	            			scrollView.post(new ScrollToPositionTask(this, scrollView));
	            		}
	            	}
	            } else {
	            	if (descriptionHeadingView != null) {
	            		descriptionHeadingView.setVisibility(View.GONE);
	            	}
	            	if (descriptionLineView != null) {
	            		descriptionLineView.setVisibility(View.GONE);
	            	}
	            	if (descriptionTextView != null) {
	            		descriptionTextView.setVisibility(View.GONE);
	            	}
	            }
			}
		} else if (id == LOADING_TRACK_INFO_DIALOG) {
			// A new task starts every time this dialog is prepared, so each showDialog call
			// fetches the info again.
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				// Live streams are read remotely by URL. Assets are opened from the APK, and other
				// items are read as files. trackInfoTask is kept so onDestroy can cancel it.
				boolean canUseRemoteFile = audioItem.getSource().isLiveStream();
	            if (canUseRemoteFile) {
    				trackInfoItem = audioItem;
	                StreamInfoListener71431 callback = new StreamInfoListener71431(
	                        this, 
	                        audioItem);
	            	RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
	            	trackInfoTask = task;
	            	// The remote task receives the item key as its only argument.
	            	task.execute(new String[] {audioItem.getKey()});
	            } else {
    				trackInfoItem = audioItem;
	                TrackInfoListener71431 callback = new TrackInfoListener71431(
	                        this, 
	                        audioItem);
	                if (audioItem.isAsset()) {
	                	AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
	                	trackInfoTask = task;
	                	try {
		                	// Example: with folder "audio" and key "a.mp3", the asset
		                	// "audio/a.mp3" is opened. With no folder, the bare key is used.
		                	String fileName = audioItem.getKey();
		                	String folderName = null;
		                	if (playlist != null) {
		                		folderName = playlist.getFolder();
		                	}
		                	// An asset path is prefixed with the playlist folder. For example,
		                	// folder "audio" and file "a.mp3" open "audio/a.mp3".
		                	if (folderName != null && !"".equals(folderName)) {
		                		fileName = folderName + "/" + fileName;
		                	}
	                        // openFd throws IOException for a missing asset or one stored
	                        // compressed in the package, which leads to the reset path below.
	                        AssetFileDescriptor afd = getAssets().openFd(fileName);
	                        task.execute(afd);
	                	} catch (IOException e) {
	                		e.printStackTrace();
	                		trackInfoTask = null;
    	    				trackInfoItem = null;
    	    				if (handler != null) {
    	    					// The failure is reported through a posted task, so it runs after
    	    					// this preparation has finished.
    	    					handler.post(new ResetPlaybackTask71431(this, audioItem));
    	    				}
	                	}
	                } else {
	                	FileTrackInfoTask task = new FileTrackInfoTask(callback);
	                	trackInfoTask = task;
	                	// Items that are neither live nor assets are read by key through the file
	                	// task.
	                	task.execute(new String[] {audioItem.getKey()});
	                }
	            }
			} else {
				if (handler != null) {
					// With no item there is nothing to fetch, so the error task is posted instead.
					handler.post(new ShowTrackInfoErrorTask71431(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu opens, the entry for the stored mode is checked, so the menu always
		// agrees with the indicators.
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
			if (shuffleModeMenu != null) {
				int id;
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				} else {
					id = R.id.shuffle_mode_on;					
				}
				MenuItem menuItem = shuffleModeMenu.findItem(id);
				if (menuItem != null) { 
					menuItem.setChecked(true);
				}
			}
		}
		
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
			if (repeatModeMenu != null) {
				int id;
				RepeatMode mode = getRepeatMode();
				// Unknown repeat values check the off entry, the same fallback the indicator uses.
				switch (mode) {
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
				MenuItem menuItem = repeatModeMenu.findItem(id);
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
		
		// Only expandable playlists are reloaded. A finished expansion is redone, and a saved one
		// is reloaded unless it is older than a day.
		if (playlistExpandable) {
			// ActivityTracker hears about restarts only for expandable playlists.
			ActivityTracker.onRestart();
			// The stored status decides the action. Any status other than EXPANDED or SAVED does
			// nothing here.
			PlaylistStatus stage = Audio71431_PlaylistManager.readStatus(this);
			if (stage == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (stage == PlaylistStatus.SAVED) {
				/*
				 * Load the saved playlist; one older than a day is not used.
				 */
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// The list state is only stored here and is applied in onResume, then cleared so it is
		// used once.
		listState = savedInstanceState.getParcelable("listState");
	}

    @Override
    protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(
					listState);
			listState = null;
		}
		
		ActivityTracker.onResume(this);		
    }
    
	@Override
	public Object onRetainNonConfigurationInstance() {
		// This is reset to false in onPause.
		retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// listState is also kept in the field, so a later onResume in this same instance applies
		// it once and then clears it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// A track whose info was still loading is saved so onCreate can reopen the loading dialog.
		if (trackInfoItem != null) {
			// This is written only when a fetch is pending, so after recreation the getParcelable
			// in onCreate returns null otherwise.
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the info dialog is showing and its view exists.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollViewContainer = trackInfoView.findViewById(R.id.scrollview);
			if (scrollViewContainer != null) {
				trackInfoScrollY = scrollViewContainer.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoUrl);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		// The title text is restored in onCreate through setTrackTitle.
		outState.putString("StatusText", statusText);
	}
	
	@Override
    protected void onStart() {
        super.onStart();
		ActivityTracker.onStart(this);
		
		// The theme is reapplied on every start, using the value resolved in onCreate.
		ActionBarHelper.updateTheme(
				getSupportActionBar(), 
				themeMode);
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Binding happens once per start. onStop clears both flags after unbinding, so the next
		// onStart binds again.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
	    	Intent intent = new Intent(
	    			"com.lorsalin.freeonline12.audio.action.START", 
	    			null, 
	    			this, 
	    			AudioService.class);
			intent.putExtra(
					"com.lorsalin.freeonline12.extra.PLAYER_TYPE", 
					0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache bind has no separate requested flag, so cacheBound alone guards against
		// binding twice.
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioReceiver == null) {
			// The five service broadcasts handled in AudioServiceReceiver. Each is ignored there
			// unless the service is on this playlist.
			IntentFilter intentFilter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver(this);
	    	if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
	    	}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
	    	if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
	    	}
		}	
	    /*
		 * Set up a broadcast receiver for handling playlist-related results 
		 * from the playlist manager.
		 */		
		if (playlistReceiver == null) {
			// A manager result sent while this receiver is not registered is not delivered to it,
			// so loads finishing while stopped are missed.
			IntentFilter intentFilter = new IntentFilter("com.lorsalin.freeonline12.Audio71431.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.lorsalin.freeonline12.Audio71431.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.lorsalin.freeonline12.Audio71431.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.lorsalin.freeonline12.Audio71431.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.lorsalin.freeonline12.Audio71431.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
	    	if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
	    	}
		}
		
        // Runs before the bind completes, so the bar stays disabled until the service is known and
        // the broadcasts refresh it.
        updateSeekBar();
    }
	
	@Override
	protected void onStop() {
        // Saving happens first, before the receivers go away and before the services are unbound.
        super.onStop();
		
        // The playlist is saved on every stop unless the manager is already saving it.
        if (playlistExpandable && !Audio71431_PlaylistManager.isSavingOrExpanding(this)) {
        	savePlaylist();
        }
        // A pending task is cancelled so it cannot finish after this stop.
        if (pendingTask != null) {
        	pendingTask.cancel(true);
        	pendingTask = null;
        }
        // bindRequested is cleared only together with serviceBound.
        if (serviceBound) {
	        unbindService(serviceConnection);
	        serviceBound = false;
	        bindRequested = false;
        }
        if (cacheBound) {
         unbindService(cacheConnection);
         cacheBound = false;
        }
        // Each receiver is registered once in onStart and dropped here. Clearing the field lets
        // the next onStart register it again.
        if (audioReceiver != null) {
        	unregisterReceiver(audioReceiver);
        	audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
        	unregisterReceiver(playlistReceiver);
        	playlistReceiver = null;
        }
        // These are dropped so the next access looks the views up again. setTrackTitle and
        // updateSeekBar both re-find them.
        trackTitle = null;
    	seekBar = null;
    	// Hides any spinner and drops a deferred request, so nothing is replayed when the menu is
    	// rebuilt.
    	hideRefreshProgress();
        // ActivityTracker is told last, after everything above has been released.
        ActivityTracker.onStop(this);
    }
	
	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Turns AudioService broadcasts into UI updates on the given activity. It reads and writes the
	 * activity's package-private fields directly.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		
		final Audio71431 audio;
		
		/**
		 * Creates a new {@code AudioServiceReceiver}.
		 * 
		 * @param audio the audio stream player this receiver will communicate with
		 */
		public AudioServiceReceiver(final Audio71431 audio) {
			super();
			this.audio = audio;
		}
		
		@Override
	    public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Service broadcasts are ignored unless the service is playing this activity's
			// playlist, so another list's playback does not move this screen's controls.
			if (audio.isPlayingCurrentPlaylist()) {
				if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
					String currentStateName = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
					intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
					// valueOf throws if the state extra is missing or not a PlaybackState name.
					PlaybackState currentState = PlaybackState.valueOf(currentStateName);
			        switch (currentState) {
					case Stopped:
						audio.resetSeekBar();
						audio.updatePlayPauseButtons(false);
						audio.stopProgressBlink();
					    // An old title is cleared on stop, but a title already showing the
					    // no-track text is left as is.
					    if (audio.statusText != null && 
					    		!(audio.statusText.equals(audio.getString(R.string.no_track)))) {
					    	audio.setTrackTitle("");
					    }
						break;
					// Preparing shows the pause button and a zeroed bar and time while the track
					// loads.
					case Preparing:
						if (audio.audioService != null) {
							audio.setTrackTitle(audio.audioService.getNowPlayingText());
			            }
						audio.updatePlayPauseButtons(true);
						audio.stopProgressBlink();
						if (audio.seekBar != null) {
							audio.seekBar.setProgress(0);
						}
			            audio.setCurrentTime("0:00");
						break;
					case Playing:
			            // Playing re-reads everything through updateSeekBar, which also restarts
			            // the one-second poll.
			            audio.updateSeekBar();
						audio.updatePlayPauseButtons(true);
						audio.stopProgressBlink();
						break;
					// Paused leaves the bar where it is and starts blinking the time.
					case Paused:
						audio.updatePlayPauseButtons(false);
						audio.startProgressBlink();
						break;
					default:
						break;
					}
			        
					// The list is redrawn after every state change, so the rows can follow the new
					// state.
					BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
					// Position updates are dropped while seekBar is null, as after onStop until
					// updateSeekBar finds the bar again.
					if (audio.seekBar != null) {
						// A missing extra gives position 0, shown as the start of the track.
						int position = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
						audio.seekBar.setProgress(position);
						audio.setCurrentTime(TimeFormatter.format(position));
					}
				
				} else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
					// Empty text is shown as the no-track string. Non-empty text after a stop
					// replaces the title with an empty string, unless the title already shows
					// no-track.
					if (text == null || text.length() == 0) {
						text = audio.getString(R.string.no_track);
					} else if (audio.audioService != null && audio.audioService.getState() == 
							PlaybackState.Stopped) {
						// Clear the status once playback has stopped
						if (audio.statusText != null && 
								!(audio.statusText.equals(audio.getString(R.string.no_track)))) {
							text = "";
						}
					}
					audio.setTrackTitle(text);
			        
	            } else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)) {
	            	
	            } else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
					String text = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
					// A null message leaves the title unchanged.
					if (text != null) {
						audio.setTrackTitle(text);
					}
	            }
			}
		}			

	}

	/**
	 * Installs the playlist that the manager handed over through its static getter, then refreshes
	 * the list and the service. It holds the activity directly.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		
		final Audio71431 audio;
		
		/**
		 * Creates a new {@code PlaylistManagerReceiver}.
		 * 
		 * @param audio the audio stream player this receiver will communicate with
		 */
		public PlaylistManagerReceiver(final Audio71431 audio) {
			super();
			this.audio = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// isPlayingCurrentAudioList is computed before the playlist field is replaced, so it
			// compares against the old list. It is also true when the service has no playlist yet.
			if ("com.lorsalin.freeonline12.Audio71431.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(
					action)) {
				// Initialize playlist settings and list view
				boolean isPlayingCurrentAudioList = audio.audioService != null &&
						(audio.audioService.getPlaylist() == null ||
						audio.audioService.getPlaylist().matches(audio.playlist));

				// The modes are read before the swap. With preferences present they come from
				// storage and do not depend on the old list.
				RepeatMode repeatMode = audio.getRepeatMode();
		        PlayOrder playOrder = audio.getShuffleMode();
				Playlist newPlaylist = Audio71431_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					// The stored repeat and shuffle modes override whatever modes the loaded
					// playlist carries.
					audio.playlist = newPlaylist;
					audio.playlist.setRepeatMode(repeatMode);
					audio.playlist.setPlayOrder(playOrder);
					audio.syncServicePlaylist(audio.playlist);
					
					/*
					 * Update UI
					 */
					audio.refreshList(audio.getListView());
					audio.updateModeIndicators();
					
					// A loaded playlist is saved straight back through the playlist manager.
					audio.savePlaylist();
					
					if (isPlayingCurrentAudioList) {
						audio.audioService.setPlaylist(audio.playlist);
						audio.audioService.refreshPlaylist();
					}
					// Refreshed after the service has the new list, so the bar and buttons reflect
					// it.
					audio.updateSeekBar();
					
					// The time display is restored to blinking when the loaded list is the one
					// paused in the service.
					if (audio.audioService != null && 
							audio.isPlayingCurrentPlaylist() && 
							audio.audioService.getState() == 
							PlaybackState.Paused) {
						audio.startProgressBlink();
					}
				}			
	    	} else if ("com.lorsalin.freeonline12.Audio71431.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".
	    			equals(action)) {
				// Download a fresh playlist
				audio.expandPlaylist();
	    	} else if ("com.lorsalin.freeonline12.Audio71431.PlaylistManager.broadcast.PLAYLIST_EXPANDED".
	    			equals(action)) {
				// Initialize playlist settings and list view
				boolean isPlayingCurrentAudioList = audio.audioService != null &&
						(audio.audioService.getPlaylist() == null ||
						audio.audioService.getPlaylist().matches(audio.playlist));

				// Same steps as PLAYLIST_LOADED, except that no save or seek bar refresh follows.
				RepeatMode repeatMode = audio.getRepeatMode();
		        PlayOrder playOrder = audio.getShuffleMode();
				Playlist newPlaylist = Audio71431_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					audio.playlist = newPlaylist;
					audio.playlist.setRepeatMode(repeatMode);
					audio.playlist.setPlayOrder(playOrder);
					audio.syncServicePlaylist(audio.playlist);
					
					/*
					 * Update UI
					 */
					audio.refreshList(audio.getListView());
					audio.updateModeIndicators();
					// The service is handed the list again only when it was on the old list or had
					// none.
					if (isPlayingCurrentAudioList) {
						audio.audioService.setPlaylist(audio.playlist);
						audio.audioService.refreshPlaylist();
					}
				}
				// The progress indicator is hidden even when the manager returned no playlist.
				audio.hideRefreshProgress();
	    	} else if ("com.lorsalin.freeonline12.Audio71431.PlaylistManager.broadcast.PLAYLIST_SAVED".
	    			equals(action)) {
	    		
	    	} else if ("com.lorsalin.freeonline12.Audio71431.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only ERROR_EXPANDING has an effect. Other statuses, and a missing status extra,
				// are ignored.
				String statusName = intent.getStringExtra(
						"com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws if the status extra is not a PlaylistStatus constant name.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
					case ERROR_EXPANDING:
						audio.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
	    	}
		}
	}

	/**
	 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is
	 * between onStart and onStop.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		
		final Audio71431 audio;
		
		/**
		 * Creates a new {@code SetRingtoneReceiver}.
		 * 
		 * @param audio the audio stream player this receiver will communicate with
		 */
		public SetRingtoneReceiver(final Audio71431 audio) {
			super();
			this.audio = audio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
