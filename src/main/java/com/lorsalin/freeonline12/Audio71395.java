/*
 * Runs the list screen for one fixed playlist described by the Audio71395 resource arrays.
 * onCreate either builds the playlist directly or, for expandable playlists, asks
 * Audio71395_PlaylistManager to load the saved JSON file, and the list appears when the reply
 * broadcast arrives. onStart binds AudioService and AudioCacheService and registers three
 * receivers; onStop saves, unbinds and unregisters, so service and broadcast state is live only
 * between the two. Taps, buttons and menus become intents to AudioService, SetRingtoneService or
 * AudioCacheService, and those services' broadcasts update the controls through static bridges.
 * Shuffle and repeat live in one shared preferences file and are reapplied to every playlist built
 * or installed.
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
 * Lists the tracks of one playlist with play, pause, previous and next controls plus shuffle and
 * repeat indicators. Playback runs in a bound AudioService. Loading, expanding and saving the
 * playlist go through Audio71395_PlaylistManager, and the results come back as broadcasts to
 * receivers registered between onStart and onStop.
 */
public class Audio71395 extends SherlockListActivity implements View.OnClickListener {
	private static boolean autoStartEnabled = true;
	/**
	 * Shared by all instances. onCreate asks it, passing the "classic" key, whether the action bar
	 * shows home-as-up.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	/**
	 * This field and the other two receiver fields are non-null exactly between onStart and
	 * onStop. onStart registers a receiver only while its field is null, so no receiver is
	 * registered twice.
	 */
	private Audio71395$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * If set, it is cancelled with interrupt and cleared in onStop.
	 */
	private CacheStateSyncTask cacheRefreshTask;
	/**
	 * Content view of dialog 2, inflated in onCreateDialog the first time that dialog is needed.
	 * Until then it is null, and onPrepareDialog and onSaveInstanceState skip their work.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog. onSaveInstanceState refreshes and writes it only
	 * while the dialog is showing, and onCreate restores it with 0 as the default.
	 */
	int trackInfoScrollY;
	/**
	 * These strings fill dialog 2, where an empty or null value hides its row. Each is saved and
	 * restored under its own key; trackInfoUrl is saved under TrackInfoDescription and fills the
	 * description row.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoUrl;
	/**
	 * The item whose info is being fetched. The context menu sets it before showDialog(3), and it
	 * is cleared when an asset cannot be opened, in onDestroy and by clearTrackInfoItem. A
	 * non-null value in saved state makes onCreate treat a lookup as unfinished.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running lookup task, held so onDestroy can cancel it; clearCurrentTask drops it.
	 */
	TrackInfoTask loadTask;
	/**
	 * Whether the resource arrays define tracks the manager must expand. It chooses between
	 * building the playlist in onCreate and loading it through the manager, and it gates saving in
	 * onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * onCreate and clearListRefresh clear it. While it is true, the next updatePlaylistView may
	 * restart playback at track 0 and then clears it.
	 */
	boolean pendingSync;
	private boolean retainingConfiguration;
	private Parcelable savedListState;
	/**
	 * The refresh action item. It is null before the options menu exists and when the menu has no
	 * refresh entry; spinner requests made then are kept in refreshInProgress.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * A spinner request that came in with no menu item to show it on. It is saved as
	 * StartProgressWhenActionReady, so the request survives recreation.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps its refresh entry. It is set for expandable playlists and
	 * saved as NeedRefreshAction.
	 */
	private boolean refreshActionPending;
	/**
	 * True while dialog 2 is showing. It decides whether the dialog's scroll is saved and, after
	 * recreation, whether onCreate loads with a max age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to every list position to get a playlist index. Nothing in this class assigns it, so
	 * it stays 0 and positions equal indexes.
	 */
	private int listOffset;
	/**
	 * The playlist shown here. It is null until onCreate builds it or PlaylistManagerReceiver
	 * installs one, and most actions check it first.
	 */
	Playlist playlist;
	PlaylistLoader playlistLoader;
	/**
	 * Looked up again by each updateSeekBar call and cleared in onStop, so the receivers and
	 * resetSeekBar must allow null.
	 */
	SeekBar seekBar;
	/**
	 * Found lazily by setCurrentTime. The progress ticker methods do nothing while it is still
	 * null.
	 */
	TextView timeCurrentView;
	private TextView totalTimeView;
	/**
	 * Found lazily by setTrackTitle. playTrack and onStop clear it, and updateSeekBar treats null
	 * as the cue to copy the service's title.
	 */
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The last text passed to setTrackTitle, kept even when no title view exists. It is saved as
	 * StatusText and compared with the no_track placeholder by the service receiver.
	 */
	String statusText;
	/**
	 * Null before the player service is available and again after onDestroy; nearly every playback
	 * action checks it first.
	 */
	AudioService audioService;
	private Audio71395$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Guards bindService in onStart and unbindService in onStop for the cache service; onStop
	 * clears it.
	 */
	boolean cacheServiceBound;
	/**
	 * While it is null, delete and download fall back to started-service intents, cancel does
	 * nothing and isCached returns false.
	 */
	AudioCacheService cacheService;
	private Audio71395$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Stays -1 until onCreate fills it from ActionBarHelper.getThemeId. After that it is passed
	 * to the action bar helpers as the theme index and to getAppName for share text.
	 */
	int ringtoneTypeIndex = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * This and bindPending together gate binding: onStart binds only when both are false, and
	 * onStop clears both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindPending = false;
	/**
	 * This flag and the four after it start true. A false value leaves its entry out of the menu.
	 * For the ringtone, notification, alarm and share entries, onContextItemSelected then does
	 * nothing but still reports the item handled.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	boolean blinkVisible = false;
	/**
	 * Created while the activity is constructed, so it posts to the main thread. onPrepareDialog
	 * uses it to report track info failures there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int displayRotationIndex = -1;
	/**
	 * Used for both the START bind in onStart and the PLAY bind in playTrack. onStop unbinds it
	 * only while serviceConnected is true.
	 */
	private ServiceConnection serviceConnection = new PlayerServiceConnection7(this);
	/**
	 * Connection to AudioCacheService, bound in onStart while cacheServiceBound is false.
	 */
	private ServiceConnection playlistServiceConnection = new CacheServiceConnection22(this);
	/**
	 * Started and stopped by the service receiver as the playback state changes.
	 * startProgressTicker only starts it once timeCurrentView has been looked up.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable14(this));
	/**
	 * Reposted by updateSeekBar one second at a time while the service is actually playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable10(this);

	/**
	 * Static so the broadcast receivers format positions the same way updateSeekBar does.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}
	
	/**
	 * Builds the share line for an item: the title, then album, artist and year in parentheses
	 * with empty parts skipped, then the URI when the item has now-playing text. Example: title
	 * "Intro", album "A", no artist and year "1990" give "Intro (A, 1990)". With no title, the URI
	 * alone is used and the metadata is skipped. A null item still yields the listening_to text
	 * around an empty label.
	 */
	private String formatTrackLabel(AudioItem item) {
		String label = "";
		
		if (item != null) {
			// The title is the base of the label. The metadata suffix and the URI are added only
			// after a non-empty title.
			label = item.getTitle();
			if (label == null || label.length() == 0) {
				String uri = item.getUrl();
				// An item with neither title nor URI gives an empty label, and the result is then
				// the listening_to text around nothing.
				label = (uri != null && uri.length() > 0) ? item.getUrl() : "";
			}
			else {			
				String album = item.getAlbum();
				String artist = item.getArtist();			
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;				
				boolean hasYear = year != null && year.length() > 0;

				// The parentheses open only when at least one part is present, so the label never
				// ends in "()".
				if (hasAlbum || hasArtist || hasYear) {
					label += " (";
					// Example: album "A" and artist "B" without a year give " (A, B)"; artist "B"
					// and year "1990" without an album give " (B, 1990)".
					if (hasAlbum) {
						label += album;
						if (hasArtist) {
							label += (", " + artist);
						}
						if (hasYear) {
							label += (", " + year);
						}						
					}
					else if (hasArtist) {
						label += artist;
						if (hasYear) {
							label += (", " + year);
						}						
					}
					else if (hasYear) {
						label += year;
					}
					label += ")";
				}

				// A single space is added only if something comes before the URI.
				if (item.isUriShown()) {
					if (label.length() > 0) {
						label += " ";
					}
					// Example: "Intro (A, 1990)" with the URI shown becomes "Intro (A, 1990)", a
					// space, then the URI.
					label += item.getUrl();
				}
			}
		}
		
		// The label is the format argument of listening_to, so even an empty label returns that
		// text.
		return getString(R.string.listening_to, label);
	}
	
	/**
	 * Checks run in this order: external storage mounted, playlist loaded, index valid, item not a
	 * live stream, and for TYPE_RINGTONE a phone radio present. Each failure shows a long toast
	 * and starts nothing. ringtoneType must be one of the three RingtoneManager types, because
	 * getRingtoneTypeName throws on anything else. The outcome arrives later as a broadcast to
	 * SetRingtoneReceiver.
	 */
	private void setRingtone(int listIndex, int ringtoneType) {
		// Storage is checked first. Without mounted external storage, even a missing playlist or a
		// live stream gets the storage message.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				// An index outside the playlist leaves item null and falls through to the
				// could-not-get-item toast.
				if (playlist.isValidIndex(listIndex)) {
					item = playlist.getItem(listIndex);
				}
				if (item != null) {
					// Live streams are refused before the phone check, so a ringtone request from
					// a stream on a phone-less device gets the live stream message.
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if ((!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						// Notification and alarm sounds skip this check, so they can be set
						// without a phone radio.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", item);
						// The folder goes along with the item. For assets, onPrepareDialog
						// likewise puts this folder in front of the item's URI.
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						// Nothing is shown here on success; the result comes back later as a
						// broadcast.
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();								
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();			
			}				
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();				
		}		
		
	}

	/**
	 * Asks the playlist manager to load the saved playlist file. The reply is PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED, handled by PlaylistManagerReceiver. maxAgeMillis is passed through as
	 * MAX_AGE_MILLISECS; callers use 86400000 (24 hours) or 0.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71395.PlaylistManager.action.LOAD", 
				null, this, Audio71395_PlaylistManager.class);
		// savePlaylist and expandPlaylist use the same file name, so all three must change
		// together.
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71395_playlist.json");
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		// The call returns at once, and the reply arrives later as a broadcast.
		startService(intent);
	}
	
	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, so the ListView
	 * keeps one adapter instance. It then restores the scroll position written by
	 * savePlaybackPosition.
	 */
	private void updatePlaylistView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				// The adapter gets this activity, the current playlist and the row layout used for
				// each track.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio71395));
			}
			else {
				// The cast relies on this method being the one that installs the adapter.
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Both values default to 0, which scrolls to the top when nothing has been saved
				// yet.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
			    // The scroll is restored on every update, not only on first show, so a reloaded or
			    // expanded playlist opens where the user left it.
			    getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// When a refresh was requested, playback restarts at track 0 if the service is playing
			// anything or is paused on a different playlist. A pause on this same playlist is left
			// alone. The flag is cleared either way, so this runs at most once per request.
			if (pendingSync && playlist != null && audioService != null) {
				// Example: a service playing any list restarts at 0, and so does one paused on
				// another list. A service paused on this list, or stopped, is left as it is.
				boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isPlaying() ||
					(audioService.isPaused() && !isSamePlaylist)) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}

	/**
	 * Static bridges like this one give the receiver and callback classes access to the activity's
	 * private members.
	 */
	static void showPlaylist(Audio71395 activity, ListView listView) {
		activity.updatePlaylistView(listView);
	}
	
	private void updateShuffleIndicator(PlayOrder shuffleMode) {
		// The view is looked up on each call; a layout without the indicator skips the update.
		ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
		
		if (shuffleView != null) {
			// Any mode other than SHUFFLE, including an unexpected one, shows the "off" icon.
			switch (shuffleMode) {
			case SEQUENTIAL:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}
	
	/**
	 * Applies the order to the activity playlist and to the playlist held by the service, then
	 * updates the indicator, stores the choice and optionally shows a toast. A null or empty
	 * toastText stays silent, as the options menu uses it.
	 */
	private void setShuffleMode(PlayOrder playOrder, String toastText) {		
		if (playlist != null) {
			// If Sequential play order, then we make the playlist sequential.
			// If Shuffle play order, then we shuffle the playlist.
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		// The service playlist gets the same order even when it differs from this activity's
		// playlist.
		Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
		if (servicePlaylist != null) {
			// Example: when the service holds this same playlist, its order is set, but shuffle
			// runs only on the activity's playlist above.
			servicePlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				// Don't shuffle the service playlist again if it already holds this playlist.
				if ((playlist == null) || (!servicePlaylist.matches(playlist))) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playOrder);
	
		// Save the play mode.
		SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored as the enum constant name. getShuffleMode parses it with
				// PlayOrder.valueOf, which throws IllegalArgumentException on an unknown name, so
				// renaming a constant makes previously stored values unreadable.
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
	    }		
		
		if (toastText != null && toastText.length() > 0) {		
			showToast(toastText);
		}		
	}	
	
	
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			// An unknown mode shows the off icon, as OFF does.
			switch (repeatMode) {
			case OFF:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:					
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}
	
	/**
	 * Mirrors setShuffleMode for repeat: updates the service, then the activity playlist, the
	 * indicator, the stored preference and the optional toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {		
		if (audioService != null) {
			// The service gets the repeat mode itself, while setShuffleMode sets play order on the
			// service's playlist.
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
	
		// Save the repeat mode.
		SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Read back with RepeatMode.valueOf in getRepeatMode, so the same naming
				// constraint as PLAYLIST_MODE applies.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
	    }		
		
		if (toastText != null && toastText.length() > 0) {		
			showToast(toastText);
		}		
	}
	
	/**
	 * Reuses one Toast, so repeated taps on the indicators replace the message instead of queueing
	 * one toast per tap. Null or empty text shows nothing.
	 */
	private void showToast(String text) {
	    if (text != null && text.length() > 0) {
	    	if (toast == null) {
	    		// Created once with empty text and a short duration; later calls only change the
	    		// text and show it again.
	    		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    	}
	    	if (toast != null) {
	    		toast.setText(text);
	    		toast.show();
	    	}
	    }		
	}			
	
	/**
	 * Exactly one of play and pause is visible. Pause shows only while playing and while the
	 * service holds this activity's playlist; playback of another playlist shows play here.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		// Example: playing is true but the service holds another playlist, so play is visible and
		// pause is gone.
		boolean showPauseButton = playing && isPlayingPlaylist();
		if (playButton == null) {
			// The lookup repeats for as long as the cached button is still null.
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean isUpdateOnPlayEnabled() {
		return true;
	}

	/**
	 * Returns false without a bound cache service or for a null or empty URI. Otherwise it checks
	 * that the cache file exists on disk.
	 */
	static boolean isCached(Audio71395 activity, String uri) {
		// Only the file's existence is checked, at the path the cache service gives for the URI.
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getPath(uri)).exists();
	}
	
	private void setTotalTime(String totalTime) {
		// Found lazily and then cached, like the other text views.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}		
	}
	
	/**
	 * Makes listIndex current, hands this playlist to the service and sends a PLAY intent carrying
	 * the index. The index is also used directly on the adapter, so it must be valid for the list.
	 * Without a connected service, only the current index changes.
	 */
	private void playTrack(int listIndex) {
		if (playlist != null) {
			// Stored even when no service is bound, so the play button later starts from this
			// index.
			playlist.setCurrentIndex(listIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(listIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			// Auto resume is switched off here, as it is before the context menu's pause, stop and
			// reset requests.
			audioService.setAutoResume(false);
			
    		// Send PLAY intent.
			Intent intent = new Intent(audioService.getPlayAction(), 
					null, this, audioService.getClass());
    		intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", listIndex);
    		// The service's playlist was replaced just above, so the index in the intent refers to
    		// this playlist.
    		startService(intent);
    			    		
    		// updateSeekBar copies the service's track title only when this view is null. Clearing
    		// it here makes the next update show the newly started track, and setTrackTitle looks
    		// the view up again.
    		trackTitleView = null;
    			
    		// Bind to the service if we are not bound yet.
    		if (!serviceConnected) {
    			// The PLAY intent is reused for binding. bindPending stops onStart from issuing a
    			// second bind before the connection arrives.
    			bindPending = true;
			    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    		}
    		else {
    			// When already bound, the seek bar is refreshed at once instead of waiting for a
    			// connection.
    			updateSeekBar();
    		}
		}    	
	}
	
	// Brings the service's playlist in line with a newly loaded or expanded playlist.
	static void syncServicePlaylist(Audio71395 activity, Playlist newPlaylist) {
        // Nothing happens without a service or without a new playlist.
        if (activity.audioService != null && newPlaylist != null) {
        	Playlist servicePlaylist = activity.audioService.getPlaylist();
        	
        	if (servicePlaylist != null) {
        		Playlist.sync();
        		// When the service already holds the activity's current playlist, only the
        		// playback state is copied. Otherwise the service is touched only if its playlist
        		// is the same as the new one.
        		if (!servicePlaylist.isSame(activity.playlist)) {
        			if (!servicePlaylist.matches(newPlaylist)) {
        				return;
        			}

        			// The service's index is kept if it still points at the service's current
        			// item. Otherwise the current item is looked up in the new playlist, first by
        			// equality and then by URI. The result is -1 if the item is not found or
        			// nothing is current, and an index not valid for the new playlist is not
        			// applied.
        			int currentIndex = servicePlaylist.getCurrentIndex();
        			// Example: the service is at index 2 and its item 2 is still the current item,
        			// so 2 is kept. If item 2 is now another track, the current item is searched
        			// for in the new playlist; if it is found at 5, then 5 is used.
        			if (currentIndex == -1 || 
        					!AudioItem.isSame(servicePlaylist.getItem(currentIndex), 
        							activity.audioService.getCurrentItem())) {
        				AudioItem currentItem = activity.audioService.getCurrentItem();
        				if (currentItem != null) {
        					// The URI lookup runs only when indexOf finds nothing.
        					currentIndex = newPlaylist.indexOf(currentItem);
        					if (currentIndex == -1) {
        						currentIndex = newPlaylist.indexOfUri(currentItem.getUrl());
        					}
        				}
        				else {
        					currentIndex = -1;
        				}
        			}

        			// An index of -1, or one past the end, leaves the new playlist's own current
        			// index unchanged.
        			if (newPlaylist.isValidIndex(currentIndex)) {
        				newPlaylist.setCurrentIndex(currentIndex);
        			}
        		}

    			// Remember the player state of the service.
       		 	newPlaylist.setState(activity.audioService.getState());        		 
        	}
        	// Also reached when the service had no playlist, so a newly loaded playlist is always
        	// pushed to a connected service.
        	activity.audioService.setPlaylist(newPlaylist);
        	activity.audioService.refreshPlaylist();        	
        }
	}

	static void setPlayPauseButtons(Audio71395 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	static boolean isPositionFallbackEnabled() {
		return false;
	}
	
	void setCurrentTime(String currentTime) {
		// Looked up on first use. Once found, this view also lets the progress ticker methods
		// work.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(currentTime);
		}		
	}
	
	/**
	 * Returns the display name for the three RingtoneManager types. Any other value throws
	 * IllegalArgumentException, including on setRingtone's error toast paths.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName = null;
		// Only these three types are accepted. RingtoneManager also defines TYPE_ALL, which throws
		// here.
		switch(ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	static boolean isNowPlayingTextEnabled() {
		return true;
	}

	/**
	 * Each clear or reset helper below returns the value it just stored: null, 0 or false.
	 */
	static AudioItem clearTrackInfoItem(Audio71395 activity) {
		activity.trackInfoItem = null;
		return null;
	}

	static boolean isCacheStatusEnabled() {
		return false;
	}

	static int resetTrackInfoScrollY(Audio71395 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static TrackInfoTask clearCurrentTask(Audio71395 activity) {
		activity.loadTask = null;
		return null;
	}

	static void showCurrentTime(Audio71395 activity, String currentTime) {
		activity.setCurrentTime(currentTime);
	}

	/**
	 * Does nothing until timeCurrentView has been found, which happens the first time
	 * setCurrentTime runs.
	 */
	static void startProgressTicker(Audio71395 activity) {
		if (activity.progressTicker != null && activity.timeCurrentView != null) {
			// Both start and stop leave the time view visible.
			activity.progressTicker.start();
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks the seek bar up again if onStop or startup left it null, then shows position zero as
	 * 0:00.
	 */
	static void resetSeekBar(Audio71395 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		// This runs even without a bar, so the time text always ends up showing 0:00.
		activity.setCurrentTime("0:00");
	}

	static void stopProgressTicker(Audio71395 activity) {
		if (activity.progressTicker != null && activity.timeCurrentView != null) {
			activity.progressTicker.stop();
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	static void updateIndicators(Audio71395 activity) {
		// Both icons follow the stored preferences, not the playlist's own modes.
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio71395 activity) {
		activity.playTrack(0);
	}

	static boolean clearListRefresh(Audio71395 activity) {
		activity.pendingSync = false;
		return false;
	}

	static PlaylistLoader clearPlaylistLoader(Audio71395 activity) {
		activity.playlistLoader = null;
		return null;
	}

    @Override
    public void onBackPressed() {
    	// The tracker is told before the default handling finishes the activity.
    	ActivityTracker.onBackPressed(this);
    	super.onBackPressed();
    }
	
    /**
     * Cancels a running track info task with interrupt, then releases the service reference and
     * the album art drawables. The service itself is unbound in onStop.
     */
    @Override
    protected void onDestroy() {
    	ActivityTracker.onDestroy(this);
    	
        super.onDestroy();
        
        if (loadTask != null) {
        	// cancel(true) lets AsyncTask interrupt the worker thread if the task is running.
        	loadTask.cancel(true);
        	loadTask = null;
        }
        trackInfoItem = null;
        audioService = null;
    	if (albumArtView != null) {
	        albumArtView.setImageDrawable(null);
	        albumArtView.setBackgroundDrawable(null);
	        albumArtView = null;
    	}
    }

    /**
     * List scroll and player state are saved on every pause, so they survive if the process is
     * killed in the background.
     */
    @Override
    protected void onPause() {
    	ActivityTracker.onPause(this);
    	
    	super.onPause();
		// This runs on every pause, including one that comes before a configuration change.
		savePlaybackPosition();
		retainingConfiguration = false;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set when the activity is being kept across a configuration change; onPause resets it.
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	// The layout supplies the stub, the list, the indicator boxes and the background; any that
    	// are missing are skipped below.
    	setContentView(R.layout.audio_list);
    	
    	// The controls layout is inflated into the stub at runtime. If inflation yields nothing,
    	// the stub is hidden.
    	ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
	    if (musicControls != null) {
	    	musicControls.setLayoutResource(R.layout.music_controls);
	    	// NO_ID lets the inflated root keep its own id from music_controls instead of taking
	    	// the stub's id.
	    	musicControls.setInflatedId(ViewStub.NO_ID);
	    	
	    	// A ViewStub can inflate only once, because it removes itself from the hierarchy;
	    	// onCreate is the only caller.
	    	View viewInflated = musicControls.inflate();
	    	if (viewInflated == null) {
		    	musicControls.setVisibility(View.GONE);
	    	}
	    	else {
	    		TextView trackTitle = (TextView) viewInflated.findViewById(R.id.track_title);
	    		if (trackTitle != null) {
	    			try {
	    				// parseColor throws IllegalArgumentException on a string it cannot parse,
	    				// and the catch below absorbs it.
	    				trackTitle.setTextColor(Color.parseColor("#bebebe"));
	    			}
	    			catch (IllegalArgumentException e) {
	    				// Keep the default color
	    			}
	    		}
	    	}
	    }
	    
	    // The buttons are looked up once here and cached. updatePlayPauseButtons repeats the
	    // lookup if they are still null.
	    if (playButton == null) {
	    	playButton = (ImageButton) findViewById(R.id.play);
	    }
	    if (playButton != null) {
	    	// Every control, the two indicator boxes included, is handled by onClick, which
	    	// dispatches on the view id.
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
	    
        View shuffleView = findViewById(R.id.indicator_shuffle_box);
        if (shuffleView != null) {
        	shuffleView.setOnClickListener(this);
        }
        View repeatView = findViewById(R.id.indicator_repeat_box);
        if (repeatView != null) {
        	repeatView.setOnClickListener(this);
        }                

        // Read only once per instance; a value already set is kept.
        if (ringtoneTypeIndex == -1) {
        	ringtoneTypeIndex = ActionBarHelper.getThemeId((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false,
                    themeHelper.shouldUseHomeAsUp(this, "classic"));
            // The index read above selects the theme; onStart applies it again through
            // updateTheme.
            ActionBarHelper.applyTheme(this, actionBar, ringtoneTypeIndex);
        }

        ListView lv = getListView();
        // From here on, long presses on rows open onCreateContextMenu.
        registerForContextMenu(lv);

        View background = findViewById(R.id.background_frosting);
        if (background != null) {
        	// ARGB value: alpha 0x7f (127 of 255, about half transparent) over grey 0x333333.
        	background.setBackgroundColor(0x7f333333);
        }
		
        // needDialog is true when the saved state had a track info lookup running or its dialog
        // open. In that case the playlist load below passes a max age of 0.
        boolean needDialog = false;
        if (savedInstanceState != null) {
        	// Restore value of members from saved state
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        	// Example: a rotation with dialog 2 open saves ShowingTrackInfo as true, and a
        	// rotation during a lookup saves a non-null GettingTrackInfo. Either makes needDialog
        	// true.
        	needDialog = trackInfoItem != null || showingTrackInfo;
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");    	    	
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");    	    	
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");    	    	
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");    	    	
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");    	    	
        	trackInfoUrl = savedInstanceState.getString("TrackInfoDescription");    	    	
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	
        	statusText = savedInstanceState.getString("StatusText");    	    	
        	if (statusText != null) {
        	    // setTrackTitle writes the text back to statusText as it shows it.
        	    setTrackTitle(statusText);
        	}
        	
            // These keys must match onSaveInstanceState exactly. Missing booleans read as false
            // and missing strings as null.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            boolean needActionButton = savedInstanceState.getBoolean("NeedRefreshAction");
            refreshActionPending = needActionButton;
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared on every create, so no restart request carries over from the saved state.
        pendingSync = false;
        // A load already running, for example across a rotation, is not started again. Only a
        // fresh start recomputes whether the resources define expandable tracks; a restored
        // instance keeps the saved flag.
        if (Audio71395_PlaylistManager.isLoading(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this, R.array.Audio71395_track_types, 
                        R.array.Audio71395_track_files);
                refreshActionPending = playlistExpandable;
            }

            // The spinner is shown only if the running operation is an expansion, not a plain
            // load.
            if (Audio71395_PlaylistManager.isExpanding(this)) {
                // This early there is no menu item, so showRefreshProgress only sets
                // refreshInProgress, and onCreateOptionsMenu acts on it later.
                showRefreshProgress();
            }
        }
        else {        	
            // Expandable playlists arrive asynchronously from the manager and are shown by
            // PlaylistManagerReceiver. Otherwise the playlist is built here from the resource
            // arrays and shown at once.
            playlistExpandable = Playlist.isExpandable(
                    this, R.array.Audio71395_track_types, 
                    R.array.Audio71395_track_files);
            if (playlistExpandable) {
            	// The refresh action is offered only for expandable playlists.
            	refreshActionPending = true;
            	// 86400000 ms is 24 hours (24 x 60 x 60 x 1000).
            	loadPlaylist(!showingTrackInfo && !needDialog ? 86400000L : 0L);
            }
            else {
				// Shuffle and repeat come from the stored preferences, so a rebuilt playlist keeps
				// the user's last choice.
				playlist = new PlaylistBuilder(
						this)
						.setId("Audio71395/playlist_496514_529499_71395")
						.addTracks(this, R.array.Audio71395_track_files, 
								R.array.Audio71395_track_titles, R.array.Audio71395_track_descriptions,
								R.array.Audio71395_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();

	        	// Expandable playlists reach this same method later, through showPlaylist from the
	        	// receiver.
	        	updatePlaylistView(lv);	            			
            }
        }        
	
    	// The hardware volume keys adjust the music stream while this activity is in front, even
    	// when nothing is playing.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	        
        ActivityTracker.onCreate(this);
        UiHelper.init(this);
        
    	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	if (display != null) {
    		// getRotation returns one of the Surface rotation constants.
    		displayRotationIndex = display.getRotation();
    	}
    }
    
    /**
     * Every key written here is read back in onCreate, except listState, which
     * onRestoreInstanceState reads. "GettingTrackInfo" and "TrackInfoScrollY" are written only
     * when there is something to save; onCreate then reads null and 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	// Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is killed and restarted.    	
        super.onSaveInstanceState(outState);
        
        // Also kept in the field, so if this instance resumes without being recreated, onResume
        // restores this same scroll.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (trackInfoItem != null) {
        	outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	if (showingTrackInfo && trackInfoView != null) {
            View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScrollView != null) {
                // The dialog's scroll offset is captured only while it is showing; otherwise the
                // field keeps its last value and is not written.
                trackInfoScrollY = trackInfoScrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }    		
    	}	
        outState.putString("TrackInfoTitle", trackInfoTitle);    	    	
        outState.putString("TrackInfoAlbum", trackInfoAlbum);    	    	
        outState.putString("TrackInfoArtist", trackInfoArtist);    	    	
        outState.putString("TrackInfoYear", trackInfoYear);    	    	
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);    	    	
        outState.putString("TrackInfoDescription", trackInfoUrl);    	    	
        // Saving the pending spinner request lets the recreated menu show the spinner for a
        // refresh that is still running.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", refreshActionPending);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // The title line; onCreate shows it again only when it is non-null.
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

    	// Only stored here. onResume applies it, after onCreate may have set the adapter.
    	savedListState = savedInstanceState.getParcelable("listState");	    
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Applied once and then cleared, so later resumes without saved state keep the current
        // scroll.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
        	savedListState = null;
        }
        ActivityTracker.onResume(this);
    }

    /**
     * Runs only for expandable playlists. An expanded result is expanded again, and a saved one is
     * reloaded with the 24-hour limit. Any other status leaves the list as it is.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	if (playlistExpandable) {
    		ActivityTracker.onRestart();
    		// The manager is asked for its status on each restart of an expandable playlist.
    		PlaylistStatus status = Audio71395_PlaylistManager.getStatus(this);
    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		}
    		else if (status == PlaylistStatus.SAVED) {
    			loadPlaylist(86400000L);
    		}
    	}
    }

	/**
	 * Item ids carry the adapter position, and onContextItemSelected adds listOffset back. Group
	 * ids 1 to 4, 6, 12 and 19 select the action there. Entries are added only for a valid playlist
	 * index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The cast relies on the ListView registered in onCreate supplying AdapterContextMenuInfo.
        int listIndex = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(listIndex)) {	        		        			        	
        	AudioItem item = playlist.getItem(listIndex);
    	    boolean added = false;
        	if (item != null) {
				menu.setHeaderTitle(item.getTitle());							
        	    // Each entry's item id is the adapter position, not the playlist index.
        	    menu.add(6, info.position, 0, 
	        	        		R.string.audio_context_menu_track_info);
				added = true;
			}
			
			// A null item gets the generic header instead of a track title.
			if (!added) {
        	    menu.setHeaderTitle(R.string.audio_context_menu_title);
			}							

        	// The ringtone entry is hidden on devices without a phone radio, where setRingtone
        	// would refuse it.
        	if (ringtoneMenuEnabled) {
        		if (hasPhoneService()) {
		        	menu.add(1, info.position, 0, 
		        		R.string.audio_context_menu_ringtone);
        		}
        	}
        	if (notificationMenuEnabled) {
				menu.add(2, info.position, 0, 
	        		R.string.audio_context_menu_notification_sound);
        	}
        	if (alarmMenuEnabled) {
				menu.add(3, info.position, 0, 
	        		R.string.audio_context_menu_alarm_sound);
        	}
        	if (shareMenuEnabled) {
				menu.add(4, info.position, 0, 
	        		R.string.audio_context_menu_share);
        	}
        	if (item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
        		// Example: a cached file offers delete (group 19), otherwise download (group 12).
        		// Live streams and non-cacheable items get neither entry.
        		boolean kept = isCached(this, item.getUrl());
				menu.add(kept ? 19 : 12, info.position, 0, 
	        		kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
        	}			        
        }
	}
	
    /**
     * Dispatches on the group id set by onCreateContextMenu; the item id is the list position.
     * Known groups return true even when the action was disabled or the item was missing. Unknown
     * groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		
		// Group ids 1 to 4 are ringtone, notification, alarm and share.
		final int TYPE_TRACK_INFO = 6;
		final int TYPE_DOWNLOAD_AND_PLAY = 11;
		final int TYPE_DOWNLOAD = 12;
		final int TYPE_CANCEL_DOWNLOAD = 13;
		final int TYPE_PLAY = 14;
		final int TYPE_PLAY_NEXT = 15;
		final int TYPE_PAUSE = 16;
		final int TYPE_STOP = 17;
		final int TYPE_RESET_POSITION = 18;
		final int TYPE_DELETE_CACHED_FILE = 19;
		
		int id = item.getItemId();
		// An id of -1 carries no position, so the item is left to the superclass.
		if (id != -1) {
			// The item id holds the list position.
			int listIndex = listOffset + id;

        	// Groups 1 to 3 share setRingtone with different RingtoneManager types. The other
        	// groups act on the chosen playlist item through the cache service or the player
        	// service.
        	switch (item.getGroupId()) {
        	case 1:
        		if (ringtoneMenuEnabled) {
        			setRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
        		}
        		handled = true;
        		break;
        	case 2:
        		if (notificationMenuEnabled) {
        			setRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
        		}			        		
        		handled = true;
        		break;
        	case 3:
        		if (alarmMenuEnabled) {
        			setRingtone(listIndex, RingtoneManager.TYPE_ALARM);
        		}			        		
        		handled = true;
        		break;			        		
        	case 4:
        		if (shareMenuEnabled) {
        			Intent intent = null;
        			
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							// The label describes the row that was long-pressed, not the current
							// track as in the action bar's share.
							String shareText = formatTrackLabel(audioItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, 
										ActionBarHelper.getAppName(this, ringtoneTypeIndex));
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
						}
						else {										
        					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();								
						}
					}
					else {
        				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();			
					}				
				
					if (intent != null) {
						// No intent is started when a toast was shown instead.
						startActivity(intent);
					}
        		}			        		
        		handled = true;
        		break;			        		
        	case TYPE_TRACK_INFO:
        		if (playlist != null) {
        			AudioItem audioItem = playlist.getItem(listIndex);
        			if (audioItem != null) {
        				audioItem.getSource().isLiveStream();
        				// Stored for onPrepareDialog(3), which starts the lookup each time the
        				// progress dialog is shown.
        				trackInfoItem = audioItem;
        				showDialog(3);			        			
        			}
        		}
				handled = true;
        		break;

			case TYPE_DELETE_CACHED_FILE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null) { 
					    // A connected cache service is called directly. Otherwise the request goes
					    // out as a started-service intent carrying the URI.
					    if (cacheService != null) {
					        cacheService.deleteItem(audioItem.getUrl());
					    }
                        else {
                            Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", 
                                    null, getApplicationContext(), AudioCacheService.class);                                
                            intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
                            startService(intent);
                        }
					}
				}
				handled = true;
				break;
			case TYPE_PLAY:
				playTrack(listIndex);
				handled = true;
				break;
			case TYPE_PLAY_NEXT:
				// Play next starts the chosen track at once, the same as play.
				playTrack(listIndex);
				handled = true;
				break;
			case TYPE_PAUSE:
				// Pause, stop and reset act on the service only when it holds this playlist and
				// the entry is playable.
				if (audioService != null && 
						playlist != null && 
						(playlist.matches(audioService.getPlaylist()) && 
						playlist.isValidIndex(listIndex))) {
					// refreshPlaylist and setAutoResume run before the pause intent is sent, as in
					// playTrack.
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getPauseAction(), 
							null, this, audioService.getClass());				    				
					startService(intent);
				}
				handled = true;
				break;
			case TYPE_STOP:
				if (audioService != null && 
						playlist != null && 
						(playlist.matches(audioService.getPlaylist()) && 
						playlist.isValidIndex(listIndex))) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass());				    				
					startService(intent);
				}
				handled = true;
				break;
			case TYPE_DOWNLOAD_AND_PLAY:
        		if (playlist != null) {
        			AudioItem audioItem = playlist.getItem(listIndex);
        			// Live streams and items not marked downloadable are skipped without a
        			// message.
        			if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
        				if (cacheService != null) {
        					// The last argument matches the intent path's AUTOPLAY extra: true
        					// here, false for a plain download.
        					cacheService.download(audioItem.getUrl(), false, true);
        				}
        				else {
        				    Intent intent = 
        				            new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", 
		        				            null, getApplicationContext(), AudioCacheService.class);				        							        				            
	                        intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
	                        intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
	                        // Used when the cache service is not bound; startService starts that
	                        // service to handle the download.
	                        startService(intent);
        				}
        			}
        		}
				handled = true;
        		break;
        		
        	case TYPE_DOWNLOAD:
        		if (playlist != null) {
        			AudioItem audioItem = playlist.getItem(listIndex);
        			if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
        				if (cacheService != null) {
        					cacheService.download(audioItem.getUrl(), false, false);
        				}
        				else {
        				    Intent intent = 
        				            new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", 
		        				            null, getApplicationContext(), AudioCacheService.class);				        							        				            
	                        intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
	                        intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
	                        startService(intent);
        				}
        			}
        		}
				handled = true;
        		break;
        		
        	case TYPE_CANCEL_DOWNLOAD:
        		// Cancelling needs a connected cache service; without one, nothing happens.
        		if (playlist != null && cacheService != null) {
        			AudioItem audioItem = playlist.getItem(listIndex);
        			if (audioItem != null) {
        				cacheService.cancelDownload(audioItem.getUrl());
        			}
        		}
				handled = true;
        		break;
        	case TYPE_RESET_POSITION:
        		if (audioService != null && playlist != null) {
	        		// When the service plays this playlist, the live position is rewound along
	        		// with the stored progress. Otherwise only the stored progress is reset, and
	        		// without a cache service nothing changes. The list is redrawn only when
	        		// something was reset.
	        		boolean positionSet = false;
	        		if (playlist.matches(audioService.getPlaylist()) && 
							playlist.isValidIndex(listIndex)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						// seekTo acts on the service's current track. listIndex only chooses which
						// stored progress is reset.
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(listIndex), 0);
						}
						positionSet = true;
	        		}
	        		else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(listIndex), 0);
	        			positionSet = true;
	        		}
	        		if (positionSet) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
	        		}
        		}
        		
				handled = true;
        		break;
        	default:
        		// Unknown groups return the superclass result directly instead of going through
        		// handled.
        		return super.onContextItemSelected(item);            			
        	}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
        
		return handled;
	}
	
	/**
	 * The share and refresh entries are conditional. Refresh stays only while refreshActionPending
	 * is set. If a refresh started before this menu existed, refreshInProgress makes the spinner
	 * show now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater actionBarInflater = getSupportMenuInflater();
		actionBarInflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
	            ShareActionProvider shareProvider = (ShareActionProvider) 
	                    shareItem.getActionProvider();
	            if (shareProvider != null) {
	            	// The share provider keeps a history file of the chosen share targets.
	            	shareProvider.setShareHistoryFileName("share_history.xml");
	                // The intent is built once here, so its text reflects the track at the time
	                // the menu was created.
	                Intent shareIntent = createShareIntent();
	                shareProvider.setShareIntent(shareIntent);
	            }		            
	        }
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		actionBarInflater.inflate(R.menu.default_options_menu, menu);
		
		if (refreshActionPending) {
			// Kept so later show and hide calls can swap its action view.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				// A request made before the menu existed is applied now, and showRefreshProgress
				// then clears refreshInProgress.
				showRefreshProgress();
			}
		}
	    else {
			refreshMenuItem = null;
	    	// With the entry removed, refreshMenuItem stays null and spinner requests are only
	    	// remembered.
	    	menu.removeItem(R.id.refresh);
	    }

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Checks the submenu entries matching the stored modes each time the menu opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeButton = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeButton != null) {
			SubMenu shuffleModeSubMenu = shuffleModeButton.getSubMenu();
			if (shuffleModeSubMenu != null) {
				// Read from preferences each time the menu opens, so a change made through the
				// indicator boxes shows here too.
				PlayOrder shuffleMode = getShuffleMode();
				// Any mode other than SEQUENTIAL checks the "on" entry.
				MenuItem shuffleModeItem = shuffleModeSubMenu.findItem(
					shuffleMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off 
							: R.id.shuffle_mode_on);
				if (shuffleModeItem != null) {
					shuffleModeItem.setChecked(true);
				}
			}
		}
		
		MenuItem repeatModeButton = menu.findItem(R.id.repeat_mode);
		if (repeatModeButton != null) {
			SubMenu repeatModeSubMenu = repeatModeButton.getSubMenu();
			if (repeatModeSubMenu != null) {
				RepeatMode playMode = getRepeatMode();
				int id = -1;
				switch (playMode) {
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
				}
				MenuItem repeatModeItem = repeatModeSubMenu.findItem(id);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}
		
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.stop:
			{
				if (audioService != null) {
					// Stop is sent even when the service holds another playlist.
					Intent intent = new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass());				    				
					startService(intent);
        		}				
			}
			break;
			
			case R.id.refresh:
				// Scroll and player state are saved before the playlist is expanded and reloaded.
				savePlaybackPosition();
				expandPlaylist();
				break;

			case R.id.share:
				// A fresh intent is built here, so this path uses the current track rather than
				// the one current when the menu was created.
				startActivity(createShareIntent());
				break;
				
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				// These cases leave handled false, so after the mode is set the item still goes to
				// ActionBarHelper.handleOptionsItem and the superclass.
				handled = false;
				break;
				
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				handled = false;
				break;
				
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				}
				else {
					// Without a playlist, nothing is stored and the item falls through like an
					// unknown one.
					handled = false;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				else {
					handled = false;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				else {
					handled = false;
				}				
				break;
				
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();			
				break;
				
			default:
				handled = false;
				break;
		}
		
		// The order is this switch, then ActionBarHelper, then the superclass; the first true
		// result ends the chain.
		return handled || ActionBarHelper.handleOptionsItem(this, item) ||
			super.onOptionsItemSelected(item);
	}

	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasPhoneService() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		boolean hasPhone = (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		
		return hasPhone;
	}
	
    /**
     * Saves the list scroll as the first visible position plus the pixel top of its row;
     * updatePlaylistView restores it with setSelectionFromTop. Example: if row 12 is first and
     * scrolled 30 px above the top, it stores 12 and -30. These go to the activity's own
     * preferences, separate from the shared file holding the modes. Player state and current track
     * are stored only when a playlist exists.
     */
    private void savePlaybackPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		// An empty list has no child, so the top is 0.
		int listTop = (listItem == null)? 0: listItem.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					// Stored as is, including -1 when nothing is current.
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
	            // commit writes synchronously, so the values are on disk before onPause returns.
	            editor.commit();
			}
	    }		
	}
    
    /**
     * The text is kept in statusText so onSaveInstanceState can carry it over.
     */
    final void setTrackTitle(String title) {
    	// Stored first, so the text is kept even when no title view exists.
    	statusText = title;

    	if (trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(title);
    	}
    }
    
    /**
     * Looks the seek bar up on every call. The bar is enabled only while the service holds this
     * playlist, and its change listener is replaced each time.
     */
    final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isActive()) {											
					// The duration is the bar's max, so the positions set below are on the same
					// scale.
					seekBar.setMax(audioService.getDuration());
					
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					// The service reports -1 when it has no position or duration yet; both then
					// show as 0:00.
					int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
						
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					
					// The next refresh is scheduled one second later only while actually playing,
					// so polling stops when paused.
					if (audioService.isPlaying()) {				        
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				}
				else {
					// The service holds this playlist but is not active: the bar stays enabled at
					// 0, and the time texts keep their last values.
					seekBar.setProgress(0);
				}
		        
		        seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener3(this));
		        // On every refresh, the buttons follow the service's actual playing flag.
		        updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				// Without a service, or with the service on another list, the bar is disabled and
				// keeps its progress.
				seekBar.setEnabled(false);
			}
		}
    }
    
    /**
     * True whenever the service holds this playlist, whether it is playing, paused or stopped.
     */
    final boolean isPlayingPlaylist() {
    	return (audioService != null) && 
    		(playlist != null) && 
    		playlist.matches(audioService.getPlaylist());
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	/**
	 * The share text comes from the first source available. First is the service's current title,
	 * ignored if it is the no_track placeholder, plus the URI when the item has now-playing text.
	 * Next is the label of this playlist's current item. Last is the listening_to text around the
	 * fallback title.
	 */
	private Intent createShareIntent() {
		String body = "";
		if (audioService != null && audioService.isActive()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				// Example: now-playing text "Song" gives listening_to formatted with "Song". If
				// the item shows its URI, a space and the URI follow.
				body = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.isUriShown()) {
					if (body.length() > 0) {
						body += " ";
					}
					body += audioItem.getUrl();
				}
			}										
		}
		else {
			// Without an active service, the playlist's current item is used unless its index is
			// -1.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem currentItem = playlist.getCurrentItem();
				body = formatTrackLabel(currentItem);
			}
		}
		if (body.length() == 0) {
			// The app name comes from ActionBarHelper with the stored theme index.
			body = getString(R.string.listening_to, 
					ActionBarHelper.getAppName(this, ringtoneTypeIndex));
		}
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		
		return intent;
	}
	
	/**
	 * Hands the manager an empty playlist with the stored modes, plus the resource array ids; the
	 * manager fills it and saves it after expanding. The spinner stays until PLAYLIST_EXPANDED, or
	 * an ERROR with ERROR_EXPANDING, arrives.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.lorsalin.freeonline12.Audio71395.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), Audio71395_PlaylistManager.class);	
		
		// Same id, owner and modes as the playlist built in onCreate, but with no tracks; the
		// manager adds them from the resource ids below.
		Playlist playlist1 = new PlaylistBuilder(
				this)
				.setId("Audio71395/playlist_496514_529499_71395")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (playlist1 != null) {
			// Published before startService. The receiver reads the result back through
			// getCurrentPlaylist.
			Audio71395_PlaylistManager.setCurrentPlaylist(playlist1);
		
			// These are the four arrays onCreate uses for the direct build, so both paths describe
			// the same tracks.
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio71395_track_files);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio71395_track_titles);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio71395_track_descriptions);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio71395_track_types);
			// The same file name as loadPlaylist and savePlaylist.
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71395_playlist.json");
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	    	// With no playlist object, the list is redrawn with whatever playlist is current.
	    	updatePlaylistView(getListView());
		}
	}
	
	/**
	 * Reads the stored mode, defaulting to OFF. valueOf never returns null, so the fallbacks below
	 * run only when no preferences object is returned. An unknown stored name throws
	 * IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		
		SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
    	    String repeatModeStr = prefs.getString("REPEAT_MODE", 
    	    		RepeatMode.OFF.name());
    	    // Example: nothing stored gives the default "OFF" and so RepeatMode.OFF; a stored
    	    // "ALL_TRACKS" gives ALL_TRACKS.
    	    repeatMode = RepeatMode.valueOf(repeatModeStr);
		}			
		
		if (repeatMode == null) {
			if (playlist != null) {
				return playlist.getRepeatMode();
			}
			else if (audioService != null) {
				return audioService.getRepeatMode();
			}
			else {
				return RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}
	
	/**
	 * Same as getRepeatMode, for play order, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = null;
		
		SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
    	    String shuffleModeStr = prefs.getString("PLAYLIST_MODE", 
    	    		PlayOrder.SEQUENTIAL.name());
    	    // Example: with no stored value, the default name yields SEQUENTIAL and the playlist
    	    // plays in list order.
    	    shuffleMode = PlayOrder.valueOf(shuffleModeStr);
		}			
		
		if (shuffleMode == null) {
			if (playlist != null) {
				return playlist.getPlayOrder();
			}
			else if (audioService != null) {
				return audioService.getPlayOrder();
			}
			else {
				return PlayOrder.SEQUENTIAL;
			}
		}
		
		return shuffleMode;
	}
		
	/**
	 * Publishes this playlist to the manager, then asks it to write the playlist to the shared
	 * playlist file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71395.PlaylistManager.action.SAVE", 
				null, this, Audio71395_PlaylistManager.class);	
		
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71395_playlist.json");
		// The manager saves the playlist it holds, so this playlist is published before
		// startService; a null playlist is published as is.
		Audio71395_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Before the menu exists there is no item to show a spinner on. The request is remembered in
	 * refreshInProgress, and onCreateOptionsMenu shows it later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			// The indeterminate progress layout replaces the refresh icon until
			// hideRefreshProgress clears the action view.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;	            			
		}
		else {
			refreshInProgress = true;
		}
	}

	/**
	 * Also clears a remembered request, so a later menu creation does not show a stale spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			// A null action view brings back the item's normal icon.
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        
        ActivityTracker.onStart(this);
	        
        // Applies the theme index that onCreate read.
        ActionBarHelper.updateTheme(getSupportActionBar(), ringtoneTypeIndex);
        
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds with a START intent using player type 0. bindPending blocks a second bind until
        // onStop clears it.
        if (!serviceConnected && !bindPending) {
        	bindPending = true;
		    Intent intent = new Intent("com.lorsalin.freeonline12.audio.action.START", 
					null, this, AudioService.class);            		
		    // The player type is always 0, as in the play button's intent.
		    intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
		    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
		    bindService(new Intent(this, AudioCacheService.class), playlistServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Each receiver is registered once per start, then unregistered and cleared in onStop, so
        // registration stays balanced.
        if (audioServiceReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
        	filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED"); 
        	filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
        	filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
        	filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
        	// An intent with no categories, or with only DEFAULT, matches these filters.
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioServiceReceiver = new Audio71395$AudioServiceReceiver(this);
        	if (audioServiceReceiver != null)
        	    registerReceiver(audioServiceReceiver, filter); 
        }
        
        if (setRingtoneReceiver == null) {
        	IntentFilter filter2 = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
        	filter2.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
        	filter2.addCategory(Intent.CATEGORY_DEFAULT);
        	setRingtoneReceiver = new Audio71395$SetRingtoneReceiver(this);
        	if (setRingtoneReceiver != null) {
	        	registerReceiver(setRingtoneReceiver, filter2);                	        		
        	}
       	}

        if (playlistManagerReceiver == null) {
        	IntentFilter filter2 = new IntentFilter(
        			"com.lorsalin.freeonline12.Audio71395.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter2.addAction("com.lorsalin.freeonline12.Audio71395.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter2.addAction("com.lorsalin.freeonline12.Audio71395.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter2.addAction("com.lorsalin.freeonline12.Audio71395.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter2.addAction("com.lorsalin.freeonline12.Audio71395.PlaylistManager.broadcast.ERROR");
        	filter2.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new Audio71395$PlaylistManagerReceiver(this);
        	
        	if (playlistManagerReceiver != null) {
	        	registerReceiver(playlistManagerReceiver, filter2);         	
        	}
        }
        
        // While audioService is still null, this only disables the seek bar.
        updateSeekBar();
    }
    
	/**
	 * Saves an expandable playlist unless the manager is already saving, then undoes what onStart
	 * set up: the binding, the three receivers and the cached views.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// Skipped while the manager is already saving, so two saves of the same file are not
		// started.
		if (playlistExpandable && !Audio71395_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (cacheRefreshTask != null) {
			// cancel(true) may interrupt the task if it is running.
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		
		if (serviceConnected) {			
		    unbindService(serviceConnection);			    		    		    
		    // Clearing both flags lets the next onStart bind again.
		    serviceConnected = false;
		    bindPending = false;
		}
		if (cacheServiceBound) {
		    unbindService(playlistServiceConnection);
		    cacheServiceBound = false;
		}
		
    	if (audioServiceReceiver != null) {	        
        	// Unregistering balances the registration in onStart. Broadcasts sent while stopped
        	// are not received, and the next onStart refreshes the seek bar.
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

    	// Cleared so the next start looks them up again in the current layout.
    	trackTitleView = null;
    	seekBar = null;

    	// This also clears refreshInProgress.
    	hideRefreshProgress();
    	
    	ActivityTracker.onStop(this);
    }
	
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Position plus listOffset gives the playlist index; negative results are ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
    	int listIndex = listOffset + position;
    	// Example: with listOffset at 0, a tap on row 3 plays track 3.
    	if (listIndex >= 0) {
    		playTrack(listIndex);
    	}
    	super.onListItemClick(listView, view, position, id);
    }
    
    /**
     * Managed dialogs are created once and reused, so per-show content is filled in here. Dialog 2
     * shows the collected track info, and dialog 3 starts a lookup for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	if (id == 2) {
    		// Nothing is filled until dialog 2's view exists and the info is marked as showing.
    		if (showingTrackInfo && trackInfoView != null) {
    			TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
    			if (titleText != null) {
    				// Empty fields hide their heading, divider line and text together. The title
    				// instead falls back to track_has_no_title.
    				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
    					titleText.setText(trackInfoTitle);
    				}
    				else {
    					titleText.setText(getString(R.string.track_has_no_title));
    				}
    			}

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

    			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
    			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
    			TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
    			if (trackInfoUrl != null && trackInfoUrl.length() > 0) {
    				if (descriptionHeading != null) {
    					descriptionHeading.setVisibility(View.VISIBLE);
    				}
    				if (descriptionLine != null) {
    					descriptionLine.setVisibility(View.VISIBLE);
    				}
    				if (descriptionText != null) {
    					descriptionText.setText(trackInfoUrl);
    					descriptionText.setVisibility(View.VISIBLE);

    					ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
    					if (scrollView != null) {
    						// Posted so it runs after the description has been laid out.
    						scrollView.post(new ScrollToPositionAction(this, scrollView));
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
    	}
    	else if (id == 3) {
    		AudioItem item = trackInfoItem;
    		if (item != null) {
				// Live streams are queried remotely by URI, assets through a file descriptor under
				// the playlist folder, and anything else as a file path. The task is kept in
				// loadTask so onDestroy can cancel it.
				if (item.getSource().isLiveStream()) {
					// trackInfoItem is assigned again, so saved state records the lookup as
					// running.
					trackInfoItem = item;
					MetadataCallback3 metadataCallback = 
							new MetadataCallback3(this, item);
			    	RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(metadataCallback);
			    	loadTask = remoteTask;
			    	String[] tasks = new String[1];
			        tasks[0] = item.getUrl();
			        // The URL is the task's only parameter.
			        remoteTask.execute(tasks);
				}
				else {
					trackInfoItem = item;
			    	TrackInfoCallback13 resultCallback = new TrackInfoCallback13(this, item);
					if (item.isAsset()) {
						AssetTrackInfoTask assetTask = new AssetTrackInfoTask(resultCallback);
						loadTask = assetTask;
						try {
							String fromPath = item.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "audio" and URI "a.mp3" give "audio/a.mp3"; a null
							// or empty folder leaves "a.mp3".
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fromPath : fromPath;
							AssetFileDescriptor[] tasks = new AssetFileDescriptor[1];
							// openFd throws IOException when the asset is missing or cannot be
							// opened as a file descriptor.
							tasks[0] = getAssets().openFd(assetPath);
							assetTask.execute(tasks);
						}
						catch (IOException e) {
							// The asset could not be opened: the lookup state is cleared and the
							// error report is posted to the main thread.
							e.printStackTrace();
							
			    			loadTask = null;
			    			trackInfoItem = null;
							if (handler != null) {
				        		handler.post(new ResetStateRunnable(this, item));
							}								
						}
					}
					else {
						FileTrackInfoTask fileTask = new FileTrackInfoTask(resultCallback);
						loadTask = fileTask;
						String[] tasks = new String[1];
						tasks[0] = item.getUrl();
						// The item's URI is the task's only parameter.
						fileTask.execute(tasks);
					}
				}
				
			} else {
	    		// With no item there is nothing to look up, so TrackInfoErrorRunnable11 is posted instead.
	    		if (handler != null) {
		        	handler.post(new TrackInfoErrorRunnable11(this));
	    		}	           		    			
    		}
    	}
    }
    
    /**
     * Ids: 0 is the about dialog, 2 track info and 3 the track info progress. The track info view
     * is kept in trackInfoView for onPrepareDialog and for saving its scroll.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        
    	switch (id) {
    	case 0:
    	    dialog = AboutDialogs.createAboutDialog(this);
    		break;
    	case 2:
    		LayoutInflater layoutInflater = LayoutInflater.from(this);
    		trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
    		// Built once. The OK button and the cancel action each get their own listener, built
    		// with this activity.
    		dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)					
				.setPositiveButton(android.R.string.ok, new ClickFlagListener3(this))
                .setOnCancelListener(new CancelFlagListener4(this))
				.create();
    		break;
    	case 3:
        	final ProgressDialog progressDialog = new ProgressDialog(this);
        	dialog = progressDialog;
        	progressDialog.setMessage(this.getString(R.string.getting_track_info));
        	// Indeterminate, so only a spinner and the message are shown.
        	progressDialog.setIndeterminate(true);
        	progressDialog.setOnCancelListener(new CancelTaskListener6(this));
    		break;
    	default:
    	    // Other ids go to the superclass, which returns null for ids it does not manage.
    	    dialog = super.onCreateDialog(id);
    	}
    	
    	return dialog;
    }

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Hands over this playlist and starts at its current index, or at 0 without a
					// playlist.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), 
							null, this, audioService.getClass());				    				
		    		intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX",
		    				playlist != null ? playlist.getCurrentIndex() : 0);
		    		// Player type 0, as in onStart's bind.
		    		intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);    				
		    		startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), 
							null, this, audioService.getClass());				    				
					// Pause is sent even when the service holds another playlist, unlike prev and
					// next.
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass());				    				
					startService(intent);
				}
			}			
			else if (id == R.id.prev) {
				// When the service holds another playlist, prev and next only move this list's
				// current entry and redraw it; nothing starts playing.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), 
							null, this, audioService.getClass());				    				
					startService(intent);
				}
				else {
					if (playlist != null) {
						// Only the current index moves; the redraw lets the rows reflect it.
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
					}					
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), 
							null, this, audioService.getClass());				    				
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();				
					}					
				}
			}						
			else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two orders. Repeat cycles OFF, ONE_TRACK,
				// ALL_TRACKS, then OFF again.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode playMode = getRepeatMode();
				switch (playMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
					
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
					
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				// Any other mode leaves the setting as it is.
				default:
					break;
				}
			}
		}
	}
}
