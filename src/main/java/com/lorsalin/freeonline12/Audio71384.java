/*
 * Shows one audio playlist as a list with transport controls, a seek bar, shuffle and repeat
 * toggles and a per-track context menu, and drives playback by sending action intents to
 * AudioService. onStart binds AudioService and AudioCacheService and registers receivers for
 * player, ringtone and playlist manager broadcasts; onStop unbinds and unregisters them, so the
 * two methods must stay paired. The playlist is either built straight from resource arrays in
 * onCreate or, when expandable, loaded or expanded by Audio71384_PlaylistManager, whose result
 * PlaylistManagerReceiver installs into the playlist field and syncs with the service. Shuffle and
 * repeat choices live in the AudioActivity shared preferences, which getPlayOrder and
 * getRepeatMode read back on each call. Track details are fetched by a background task started
 * when the progress dialog is prepared, and the fetched fields, list position and status text are
 * saved in the instance bundle to survive recreation.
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

public class Audio71384 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing; it is saved
	 * under StatusText, reapplied in onCreate, and compared with the no_track string by
	 * AudioServiceReceiver before it blanks the title.
	 */
	String statusText = null;
	
	/**
	 * Player service instance; callers check it for null, directly or through isPlayingCurrent,
	 * before use. onDestroy clears it, while onStop unbinds without clearing it.
	 */
	AudioService audioService = null;
    /**
     * Cache service used for direct download, delete, cancel and progress reset calls; while it is
     * null the context menu starts AudioCacheService with DELETE or DOWNLOAD intents instead,
     * cancel and progress reset are skipped, and isCached reports false.
     */
    AudioCacheService audioCacheService = null;
	private AudioServiceReceiver audioServiceReceiver = null;
	private PlaylistManagerReceiver playlistManagerReceiver = null;
	private SetRingtoneReceiver setRingtoneReceiver = null;
	/**
	 * -1 means the theme id has not been looked up yet; onCreate fills it once from
	 * ActionBarHelper, and onStart and the app-name share fallback reuse it.
	 */
	private int actionBarTheme = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private int displayRotation = -1;
	/**
	 * One Toast reused by showToast so that quick successive shuffle or repeat messages replace
	 * each other instead of queueing up.
	 */
	private Toast toast = null;
	
	/**
	 * Request to restart playback from track 0 when the list is next filled; onCreate clears it
	 * and updateList consumes it, starting playback only when the service is playing, or is paused
	 * on a different playlist.
	 */
	boolean needsPlaylistSync;
	
	/**
	 * Whether the options menu keeps the refresh item; it follows playlistExpandable and is saved
	 * in the bundle, because onCreate does not recompute it when the playlist manager is busy and
	 * a saved state exists.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether the playlist goes through Audio71384_PlaylistManager (load, expand, save) instead of
	 * being built directly from the resource arrays; it gates saving in onStop and reloading in
	 * onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Added to list positions to turn them into playlist indexes in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected; context menu item ids hold the raw position,
	 * so the offset is added once, on selection.
	 */
	private int listOffset;
	/**
	 * ListView scroll state taken from the bundle in onRestoreInstanceState and applied a single
	 * time in onResume, which then clears it.
	 */
	private Parcelable listState;
	/**
	 * Set when the activity is being kept across a configuration change through
	 * onRetainNonConfigurationInstance, and cleared again in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Refresh action item; null before the menu is built or when the refresh entry was removed.
	 * showRefreshProgress and hideRefreshProgress swap its action view for a spinner and back.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers that the refresh spinner was asked for while refreshItem was still null;
	 * onCreateOptionsMenu shows the spinner once the item exists, and the flag is saved across
	 * recreation.
	 */
	private boolean startProgressOnReady;
	/**
	 * Feature switches, all starting true, that decide which context menu entries appear and
	 * whether the matching selection is acted on; shareMenuEnabled decides instead whether the
	 * action bar share item stays in the menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Playlist shown in the list; null until onCreate builds it from resources or
	 * PlaylistManagerReceiver installs a loaded or expanded one.
	 */
	Playlist playlist = null;
	boolean loadPending = false;
	PlaylistLoader playlistLoader = null;

	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheSyncTask4 cacheSyncTask;
	private ImageView albumArtView;

    /**
     * Content view of the track info dialog, created in onCreateDialog and filled in
     * onPrepareDialog; onSaveInstanceState reads the scroll offset from it.
     */
    private View trackInfoView = null;
	/**
	 * Item whose details are being fetched, set by the track info menu entry before the progress
	 * dialog is shown; it is saved under GettingTrackInfo so a recreated activity knows a fetch
	 * was under way, and cleared when opening an asset fails and in onDestroy.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running details task started in onPrepareDialog; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoLoader;
	/**
	 * True while the track info dialog is on screen; onPrepareDialog fills the dialog only when it
	 * is set, and it is saved and restored with the bundle.
	 */
	boolean showingTrackInfo;
    /**
     * Detail texts shown in the track info dialog; a null or empty value hides that row with its
     * heading and divider, and all six are written to the bundle in onSaveInstanceState.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoShoutcast;
    String trackInfoDescription;
	String trackInfoYear;
    /**
     * Vertical scroll of the dialog's scroll view, captured in onSaveInstanceState while the
     * dialog shows and reapplied through ScrollRunnable3 when the description row is filled.
     */
    int trackInfoScrollY;

    /**
     * Dialog ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int TRACK_INFO_PROGRESS_DIALOG = 3;

	/**
	 * Context menu group ids; the group picks the action in onContextItemSelected, while the item
	 * id carries the list position.
	 */
	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_ALARM = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_LISTEN = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_REWIND = 18;
	private static final int CONTEXT_MENU_DELETE = 19;
	/**
	 * Download groups: DOWNLOAD asks for playback after the download and DOWNLOAD_NO_AUTOPLAY does
	 * not; onCreateContextMenu offers the latter.
	 */
	private static final int CONTEXT_MENU_DOWNLOAD = 11;
	private static final int CONTEXT_MENU_DOWNLOAD_NO_AUTOPLAY = 12; 
	private static final int CONTEXT_MENU_DOWNLOAD_CANCEL = 13;

	/**
	 * Bundle keys written in onSaveInstanceState and read in onCreate, except SAVED_LIST_STATE,
	 * which onRestoreInstanceState reads.
	 */
	private static final String SAVED_LIST_STATE = "listState";
	private static final String SAVED_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String SAVED_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String SAVED_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String SAVED_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String SAVED_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String SAVED_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String SAVED_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String SAVED_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String SAVED_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	private static final String SAVED_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String SAVED_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String SAVED_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String SAVED_STATUS_TEXT = "StatusText";

	private static boolean checkedValidity = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar should show home-as-up.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * Whether playerConnection is bound; onStop unbinds and clears it, and playTrack binds again
	 * with its start intent while it is false.
	 */
	boolean serviceBound = false;
	/**
	 * Set when bindService has been called for the player so that onStart does not call
	 * bindService again while it stays set; onStop resets it together with serviceBound.
	 */
	private boolean bindRequested = false;

    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;

    /**
     * Main-thread handler used by onPrepareDialog to post the blank-info and error runnables after
     * a failed or impossible fetch.
     */
    private final Handler handler = new Handler();

    /**
     * Blinks the current time while paused: AudioServiceReceiver and PlaylistManagerReceiver start
     * it on the Paused state, and showCurrentTime stops it and makes the time visible again.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable9(this));
    /** Whether the blinking current time shows on the next tick. */
    boolean blinkVisible;
    /**
     * Posted on the seek bar with a one second delay when refreshPlayerUi finds the service
     * playing.
     */
    Runnable positionUpdater = new ProgressRunnable3(this);
    
    /**
     * Connections for the player and cache services, bound in onStart and unbound in onStop.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection9(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection16(this);
	boolean cacheServiceBound;

	/**
	 * Builds a label for the given track.
	 * @param item  An AudioItem object representing the currently selected item; may be null 
	 * @return A String containing the information to be shown to the user, wrapped in the listening_to text 
	 */
	private String buildTrackLabel(AudioItem item) {
		// The label is the title, then an optional subtitle in parentheses, then the URL when the
		// item shows it; a null item, or one with neither title nor URL, gives an empty label that
		// is still wrapped in listening_to.
		String trackLabel;
		String title = null;
		String subtitle = null;
		String url = null;
		boolean showUri = false;
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Only present parts are joined with ", ": artist "A" and year "1999" give " (A,
				// 1999)", and album "B" alone gives " (B)".
				if (hasArtist || hasAlbum || hasYear) {
					subtitle = "";
					subtitle += " (";
					if (hasArtist) {
						subtitle += artist;
						if (hasAlbum)
							subtitle += ", " + album;
						if (hasYear)
							subtitle += ", " + year;
					}
					else if (hasAlbum) {
						subtitle += album;
						if (hasYear)
							subtitle += ", " + year;
					}
					else if (hasYear) {
						subtitle += year;
					}
					subtitle += ")";
				}
	            if (item.isUriShown()) {
	                showUri = true;
	                url = item.getUrl();
	            }
			}
			else {
				// Without a title the URL becomes the label, and no subtitle or URL suffix is
				// added.
				title = item.getUrl();
				if (title != null && title.length() > 0) {
					title = item.getUrl();
				}
				else {
					title = "";
				}
			}
		}
		else {
			title = "";
		}
		trackLabel = title;
		if (subtitle != null && subtitle.length() > 0) {
			trackLabel += subtitle;
		}
		// Example: title "Song", subtitle " (A)" and URL "a.mp3" give "Song (A) a.mp3"; the
		// separating space is skipped when the label before it is empty.
		if (showUri) {
			if (trackLabel.length() > 0) {
				trackLabel += " ";
			}
			trackLabel += url;
		}

		String nowPlaying = this.getString(R.string.listening_to, trackLabel);
		return nowPlaying;
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for ringtones, the device has a phone; the first failure
	 * shows a toast, otherwise SetRingtoneService is started with the item, the playlist folder
	 * and the type. SetRingtoneReceiver is registered for its RINGTONE_SET and ERROR broadcasts.
	 * The type must be TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM, because getRingtoneLabel
	 * throws for other values when a message needs it.
	 */
	private void setSoundAs(int trackIndex, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(Audio71384.this, this.getString(R.string.unable_to_set_live_stream, getRingtoneLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					}
		            else if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
				    {
				    	Toast.makeText(Audio71384.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				    }
					else {
						Intent intent = new Intent(Audio71384.this, SetRingtoneService.class);
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						Audio71384.this.startService(intent);
					}
				}
				else {
					Toast.makeText(Audio71384.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(Audio71384.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			String msg = this.getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(ringtoneType));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks Audio71384_PlaylistManager to load Audio71384_playlist.json, passing the largest
	 * accepted age of the saved file; PlaylistManagerReceiver handles the PLAYLIST_LOADED and
	 * PLAYLIST_NOT_LOADED broadcasts, and the latter leads to expandPlaylist. onRestart passes a
	 * day, and onCreate passes a day or 0 while track info is shown or being restored.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		// Ask the playlist manager to load the saved playlist
		Intent loadIntent = new Intent("com.lorsalin.freeonline12.Audio71384.PlaylistManager.action.LOAD", null, Audio71384.this, Audio71384_PlaylistManager.class);
		loadIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71384_playlist.json");
		loadIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		this.startService(loadIntent);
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
	
	/**
	 * Routes the control buttons; play, pause and stop go to AudioService as started-service
	 * intents and do nothing while audioService is null, whereas prev and next fall back to moving
	 * the list's current track.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// The playlist is handed to the service first so the service plays this list,
				// starting at the list's current index, or at 0 without a playlist, with player
				// type 0.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					// Start the service
					Intent startIntent = new Intent(audioService.getPlayAction(), null, Audio71384.this, audioService.getClass());
					int startTrack = 0;
					if (playlist != null) {
						startTrack = playlist.getCurrentIndex();
					}
					startIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", startTrack);
					startIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
					Audio71384.this.startService(startIntent);
				}
			}
			else if (id == R.id.pause) {
	            if (audioService != null) {
					Audio71384.this.startService(new Intent(audioService.getPauseAction(), null, Audio71384.this, audioService.getClass()));
	            }
	        } 
	        else if (id == R.id.stop) {
	            if (audioService != null) {
					Audio71384.this.startService(new Intent(audioService.getStopAction(), null, Audio71384.this, audioService.getClass()));
	            }
	        }
	        else if ((id == R.id.prev)) {
				// When the service is playing this playlist it moves the track itself; otherwise
				// only the highlighted row moves and the adapter is told to redraw.
				if (isPlayingCurrent()) {
					Audio71384.this.startService(new Intent(audioService.getPreviousAction(), null, Audio71384.this, audioService.getClass()));
				}
				else if (playlist != null) {
					// This playlist is not playing, so only the list's current track moves
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Audio71384.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
	        }
	        else if ((id == R.id.next)) {
				if (isPlayingCurrent()) {
					Audio71384.this.startService(new Intent(audioService.getNextAction(), null, Audio71384.this, audioService.getClass()));
				}
				else if (playlist != null) {
					// This playlist is not playing, so only the list's current track moves
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Audio71384.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
	        }
	        else if (id == R.id.indicator_shuffle_box) {
				// Toggle shuffle
				if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
					setPlayOrder(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlayOrder(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
	        }
	        else if (id == R.id.indicator_repeat_box) {
				// Cycle through the repeat modes
				RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, showing a toast that names
				// the new mode.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
	        }
		}
	}
    
    /**
     * Acts on a context menu choice by its group id; every handled group marks the item processed
     * even when a missing playlist or service makes it do nothing, so only unknown groups and an
     * id of -1 reach the superclass.
     */
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = false;
		int index = item.getItemId();
		// The id holds the list position set in onCreateContextMenu, and listOffset turns it into
		// a playlist index.
		if (index != -1) {
			index += listOffset; 
			// Groups from PLAY to DOWNLOAD_CANCEL are handled here, although onCreateContextMenu
			// adds only track info, ringtone, notification, alarm, share and download only or delete.
			switch (item.getGroupId()) {
			case CONTEXT_MENU_RINGTONE:
				processed = true;
				if (this.ringtoneEnabled) {
					setSoundAs(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_NOTIFICATION:
				processed = true;
				if (this.notificationEnabled) {
					setSoundAs(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_ALARM:
				processed = true;
				if (this.alarmEnabled) {
					setSoundAs(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Shares the selected track's label as plain text; an empty label falls back to
			// listening_to with the app name.
			case CONTEXT_MENU_SHARE:
				processed = true;
				if (this.shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String message = buildTrackLabel(audioItem);
							if (message.length() == 0)
								message = getString(R.string.listening_to, 
										ActionBarHelper.getAppName(this, actionBarTheme));
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
						}
						else {
							Toast.makeText(Audio71384.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(Audio71384.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Only stores the item and shows the progress dialog; onPrepareDialog for that dialog
			// picks and starts the details task.
			case CONTEXT_MENU_TRACK_INFO:
				processed = true;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();
						trackInfoItem = audioItem;
						// Show the dialog
						showDialog(TRACK_INFO_PROGRESS_DIALOG);
					}
				}
				break;
			case CONTEXT_MENU_PLAY:
				this.playTrack(index);
				processed = true;
				break;
			case CONTEXT_MENU_LISTEN:
				this.playTrack(index);
				processed = true;
				break;
			// Pause, stop and rewind affect the service only when the selected row is the current
			// track of the playlist the service holds; auto-resume is switched off before the
			// action.
			case CONTEXT_MENU_PAUSE:
				if (audioService != null && playlist != null) {
					boolean isPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isPlaying) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Audio71384.this, audioService.getClass());
						this.startService(pauseIntent);
					}
				}
				processed = true;
				break;
			case CONTEXT_MENU_STOP:
				if (audioService != null && playlist != null) {
					boolean isPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isPlaying) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, Audio71384.this, audioService.getClass());
						this.startService(stopIntent);
					}
				}
				processed = true;
				break;
			// Rewinding seeks the service to 0 when the row is playing and, independently, resets
			// the cached listening progress for the row's URI to 0 whenever the cache service is
			// bound, then redraws the rows so their progress updates.
			case CONTEXT_MENU_REWIND:
				if (audioService != null && playlist != null) {
					boolean isPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					boolean seekBarChanged = false;
					if (isPlaying) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						seekBarChanged = true;
					}
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						seekBarChanged = true;
					}
				    if (seekBarChanged) {
	                	BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                	if (adapter != null) {
	                    	adapter.notifyDataSetChanged();
	                	}
				    }
				}
				processed = true;
				break;
			// Delete goes straight to the bound cache service, or, while it is not bound, is sent
			// to AudioCacheService as a DELETE intent with the URI in FROM_URI.
			case CONTEXT_MENU_DELETE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUrl());
						}
						else {
							// Let the cache service delete the file
							Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
							startService(intent);
						}
					}
				}
				processed = true;
				break;
			// Only cacheable items that are not live streams are downloaded; this group passes
			// true both as the last download argument and as the AUTOPLAY extra.
			case CONTEXT_MENU_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) { 
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUrl(), false, true);
							}
							else {
								// Let the cache service download the file
								Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
								intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				processed = true;
				break;
			// Same as DOWNLOAD but passing false in both paths.
			case CONTEXT_MENU_DOWNLOAD_NO_AUTOPLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) { 
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUrl(), false, false);
							}
							else {
								// Let the cache service download the file
								Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
								intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				processed = true;
				break;
			// Cancelling needs the bound cache service; with it unbound the choice is consumed
			// without effect.
			case CONTEXT_MENU_DOWNLOAD_CANCEL:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUrl());
					}
				}
				processed = true;
				break;
			}
		}
		if (!processed) {
			// If nothing was processed, call the superclass
			processed = super.onContextItemSelected(item);
		}
		return processed;
	}

    /**
     * Inflates the layout and controls, wires the buttons and action bar, restores saved fields,
     * then gets a playlist: built at once from resource arrays, or requested from
     * Audio71384_PlaylistManager when expandable. If the manager is already loading or expanding,
     * no request is sent and the activity waits for the manager's broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Inflate the music controls which are contained in a separate layout file.
		setContentView(R.layout.audio_list);
		// The controls live in a ViewStub; if inflation returns null the stub is hidden instead.
		ViewStub controlsView = (ViewStub)findViewById(R.id.music_controls);
		if (controlsView != null) {
			controlsView.setLayoutResource(R.layout.music_controls);
			controlsView.setInflatedId(android.view.View.NO_ID);
			View view = controlsView.inflate();
			if (view == null) {
				controlsView.setVisibility(View.GONE);
			}
			else {
				TextView trackTextView = (TextView)view.findViewById(R.id.track_title);
				if (trackTextView != null) {
					// parseColor throws IllegalArgumentException for a malformed string, in which
					// case the title keeps its default color.
					try {
						int trackTextColor = Color.parseColor("#bebebe");
						trackTextView.setTextColor(trackTextColor);
					}
					catch (IllegalArgumentException e) {
					}
				}
			}
		}
        // Buttons are looked up only when not yet cached, and each control that is found gets this
        // activity as click listener; missing views are skipped.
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
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
        	prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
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
		// Resolved once; a value already set is kept.
		if (actionBarTheme == -1) {
			actionBarTheme = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
        	ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
		}

        // Populate the list view, which must be initialized by the superclass
		ListView playlistView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(playlistView);
    	
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			int frostingColor = 0x7F333333; // translucent dark grey
			frostingView.setBackgroundColor(frostingColor);
		}
        
		boolean restoringTrackInfo = false;
		// Track info fields are restored before any playlist request, because restoringTrackInfo
		// decides below which age limit a load request carries, and onPrepareDialog later shows
		// these values.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SAVED_SHOWING_TRACK_INFO);
		    Bundle bundle = savedInstanceState;
			trackInfoItem = bundle.getParcelable(SAVED_GETTING_TRACK_INFO);
			// True if a details fetch was under way or the dialog was showing when the state was
			// saved.
			restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = bundle.getString(SAVED_TRACK_INFO_TITLE);
			trackInfoAlbum = bundle.getString(SAVED_TRACK_INFO_ALBUM);
			trackInfoArtist = bundle.getString(SAVED_TRACK_INFO_ARTIST);
			trackInfoYear = bundle.getString(SAVED_TRACK_INFO_YEAR);
			trackInfoShoutcast = bundle.getString(SAVED_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = bundle.getString(SAVED_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = bundle.getInt(SAVED_TRACK_INFO_SCROLLY, 0);
        	// The restored status text is shown at once, so the title appears before any player
        	// broadcast arrives.
        	statusText = bundle.getString(SAVED_STATUS_TEXT);
        	if (statusText != null) {
        		setTrackTitle(statusText);
        	}
			startProgressOnReady = bundle.getBoolean(SAVED_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = bundle.getBoolean(SAVED_NEED_REFRESH_ACTION);
			playlistExpandable = bundle.getBoolean(SAVED_PLAYLIST_EXPANDABLE);
		}
    	
		// Cleared before any playlist is installed, so updateList starts no playback unless the
		// flag is set again.
		needsPlaylistSync = false;
        // With the manager idle, an expandable playlist is requested from it, and a fixed one is
        // built here with the stored shuffle and repeat modes and shown at once through
        // updateList.
        if (!Audio71384_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio71384_track_types, R.array.Audio71384_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Passes 0 instead of the one-day limit while track info is shown or being
				// restored.
				boolean refreshList = !showingTrackInfo && !restoringTrackInfo;
		        // Load the playlist; a saved one older than a day is not used
		        loadPlaylist(refreshList ? 86400000L : 0L);
	    	}
			else {
				 // Create the playlist from the resources
		        playlist = new PlaylistBuilder(this)
					.setId("Audio71384/playlist_496514_529499_71384")
					.addTracks(this, R.array.Audio71384_track_files, R.array.Audio71384_track_titles, R.array.Audio71384_track_descriptions, R.array.Audio71384_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlayOrder(getPlayOrder())
					.setRepeatMode(getRepeatMode())
					.setOwner(this.getClass().getName())
					.build();		        
	        	updateList(playlistView);
			}
		}
		else {
	    	// On a fresh start with the manager busy, the flags are recomputed here; after
	    	// recreation the values read from the bundle stand.
	    	if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio71384_track_types, R.array.Audio71384_track_files);
				needRefreshAction = playlistExpandable;
	    	}
	    	// A running expansion shows the refresh spinner, which is deferred through
	    	// startProgressOnReady until the menu exists.
	    	if (Audio71384_PlaylistManager.isExpanding(this)) {
	    		showRefreshProgress();
	    	}
        }
		// Set normal expected behavior for hardware controls
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

        UiHelper.init(this);
        
        // The default display's rotation is stored in displayRotation; a null display leaves it at
        // -1.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
	}
    
    /**
     * Builds the per-row menu: item ids are the raw list position and groups name the action;
     * nothing is added when there is no playlist or the index is invalid.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Example: with listOffset 2, the row at position 3 describes playlist index 5, while the
		// items still carry id 3.
		int trackIndex = info.position;
		// Add the offset for position numbering
		trackIndex += listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(trackIndex)) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null) {
					String trackTitle = item.getTitle();
					menu.setHeaderTitle(trackTitle);
					menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry also needs a phone; notification, alarm and share depend only
				// on their switches.
				if (ringtoneEnabled && hasPhone()) {
					menu.add(CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(CONTEXT_MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(CONTEXT_MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
				}
				// Cacheable non-live items get Delete when a file already exists in the cache,
				// otherwise Download without autoplay; since isCached is false while the cache
				// service is unbound, Download is offered then.
				if (item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
					boolean kept = isCached(item.getUrl());
					menu.add(kept ? CONTEXT_MENU_DELETE : CONTEXT_MENU_DOWNLOAD_NO_AUTOPLAY, info.position, 0,
							kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
				}
			}
		}
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case TRACK_INFO_DIALOG:
			LayoutInflater factory = LayoutInflater.from(this);
			// Inflates a new view for each created dialog and stores it in trackInfoView for
			// onPrepareDialog; OK and cancel go to InfoDialogClickListener and
			// InfoDialogCancelListener.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
            	.setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new InfoDialogClickListener(this))
                .setOnCancelListener(new InfoDialogCancelListener(this))
                .create();
            break;
		case ABOUT_DIALOG:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case TRACK_INFO_PROGRESS_DIALOG:
			// Indeterminate wait dialog; cancelling it goes to TaskCancelListener2, and preparing
			// it starts the details task.
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setOnCancelListener(new TaskCancelListener2(this));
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

		// The share provider gets its intent once, when the menu is built, so it reflects the
		// track playing at that moment; share history is kept in share_history.xml.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");  
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu); // Load common options
		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is shown now that the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
	    	if (startProgressOnReady) {
	    		showRefreshProgress();
	    	}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}	
	    return super.onCreateOptionsMenu(menu);
	}

	
    /**
     * Cancels the details task and drops the item, the service reference and the album art
     * drawables so they are not held after destruction.
     */
    @Override
    protected void onDestroy() {
    	ActivityTracker.onDestroy(this);
    	super.onDestroy();
        
        if (trackInfoLoader != null) {
        	trackInfoLoader.cancel(true);
        	trackInfoLoader = null;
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
     * Turns the clicked position into a playlist index and plays it; negative indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
        super.onListItemClick(l, v, position, id);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		switch (item.getItemId()) {
    	case R.id.stop:
            if (audioService != null) {
            	Intent stopIntent = new Intent(audioService.getStopAction(), null, Audio71384.this, audioService.getClass());
    			this.startService(stopIntent);
            }
            processed = true;
        	break;
		case R.id.refresh:
			// The scroll position is saved first so updateList can restore it after the expanded
			// list replaces the old one.
			savePosition();
			expandPlaylist();
			processed = true;
			break;

		case R.id.share:
			this.startActivity(buildShareIntent());
			processed = true;
	    	break;

		// The shuffle cases leave processed false, so the item also goes to
		// ActionBarHelper.handleOptionsItem and the superclass.
		case R.id.shuffle_mode_on:
			setPlayOrder(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlayOrder(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat choices count as handled only with a playlist; without one they fall through
			// to ActionBarHelper and the superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				processed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				processed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				processed = true;
			}
			break;
			
		// This entry shows the no_current_track toast unconditionally.
		case R.id.goto_current_track:
			Toast.makeText(Audio71384.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			processed = true;
			break;
		}
		// Unhandled items go first to ActionBarHelper for the shared options, then to the
		// superclass.
		if (!processed) {
			processed = ActionBarHelper.handleOptionsItem(this, item);
			if (!processed) {
				processed = super.onOptionsItemSelected(item);
			}
		}
		return processed;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause(); // Required call
		// Saves the list position and player state on each pause, for updateList to restore later.
		savePosition();
		retainingConfig = false;
	}

	/**
	 * Runs before each showing of a dialog: for the info dialog it fills the text rows, and for
	 * the progress dialog it starts a new details task, so each showDialog of the progress dialog
	 * begins a fresh fetch.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            // Rows are filled only once the dialog is marked showing and its view exists.
            if (showingTrackInfo) {
            	if (trackInfoView != null) {
	                TextView infoView = null;
	                infoView = (TextView) trackInfoView.findViewById(R.id.title_text);
	                if (infoView != null) {
	                	// An empty or null title shows the track_has_no_title text instead.
	                	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	                		infoView.setText(trackInfoTitle);
	                	}
	                	else {
	                		String title = getString(R.string.track_has_no_title);
	                		infoView.setText(title);
	                	}
	                }
	                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
	                infoView = (TextView) trackInfoView.findViewById(R.id.artist_text);
	                // Artist, album, year, shoutcast and description follow one pattern: heading,
	                // divider and text appear for a non-empty value and are hidden otherwise, so a
	                // reused dialog keeps no rows from an earlier track.
	                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	                	if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
	                	if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
	                	if (infoView != null) {
	                		infoView.setText(trackInfoArtist);
	                		infoView.setVisibility(View.VISIBLE);
	                	}
	                }
	                else {
	                	if (artistHeading != null) artistHeading.setVisibility(View.GONE);
	                	if (artistLine != null) artistLine.setVisibility(View.GONE);
	                	if (infoView != null) {
	                		infoView.setVisibility(View.GONE);
	                	}
	                }
	                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
	                infoView = (TextView) trackInfoView.findViewById(R.id.album_text);
	                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	                	if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
	                	if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
	                	if (infoView != null) {
	                		infoView.setText(trackInfoAlbum);
	                		infoView.setVisibility(View.VISIBLE);
	                	}
	                }
	                else {
	                	if (albumHeading != null) albumHeading.setVisibility(View.GONE);
	                	if (albumLine != null) albumLine.setVisibility(View.GONE);
	                	if (infoView != null) {
	                		infoView.setVisibility(View.GONE);
	                	}
	                }
	                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
	                infoView = (TextView) trackInfoView.findViewById(R.id.year_text);
	                if (trackInfoYear != null && trackInfoYear.length() > 0) {
	                	if (yearHeading != null) {
	                		yearHeading.setVisibility(View.VISIBLE);
	                	}
	                	if (yearLine != null) {
	                		yearLine.setVisibility(View.VISIBLE);
	                	}
	                	if (infoView != null) {
	                		infoView.setText(trackInfoYear);
	                		infoView.setVisibility(View.VISIBLE);
	                	}
	                }
	                else {
	                	if (yearHeading != null) yearHeading.setVisibility(View.GONE);
	                	if (yearLine != null) yearLine.setVisibility(View.GONE);
	                	if (infoView != null) {
	                		infoView.setVisibility(View.GONE);
	                	}
	                }
	                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
	                infoView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	                	if (shoutcastHeading != null) {
	                		shoutcastHeading.setVisibility(View.VISIBLE);
	                	}
	                	if (shoutcastLine != null) {
	                		shoutcastLine.setVisibility(View.VISIBLE);
	                	}
	                	if (infoView != null) {
	                		infoView.setText(trackInfoShoutcast);
	                		infoView.setVisibility(View.VISIBLE);
	                	}
	                }
	                else {
	                	if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
	                	if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
	                	if (infoView != null) {
	                		infoView.setVisibility(View.GONE);
	                	}
	                }
	                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
	                infoView = (TextView) trackInfoView.findViewById(R.id.description_text);
	                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	                	if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
	                	if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
	                	if (infoView != null) {
	                		infoView.setText(trackInfoDescription);
	                		infoView.setVisibility(View.VISIBLE);
	                        // Restoring the scroll offset is posted so it runs after the scroll
	                        // view has laid out its new text.
	                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	                        if (scrollView != null) {
	                        	scrollView.post(new ScrollRunnable3(this, scrollView));
	                        }
	                	}
	                }
	                else {
	                	if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
	                	if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
	                	if (infoView != null) {
	                		infoView.setVisibility(View.GONE);
	                	}
	                }
            	}
            }
        }
        else if (id == TRACK_INFO_PROGRESS_DIALOG) {
        	// Display the dialog and then start the task to load the description
        	AudioItem audioItem = trackInfoItem;
        	// Without an item there is nothing to fetch, so the else branch posts an error toast
        	// instead.
        	if (audioItem != null) {
    			// The task is chosen by source: RemoteTrackInfoTask reads a live stream's URL,
    			// AssetTrackInfoTask an asset's file descriptor, and FileTrackInfoTask any other
    			// URL.
    			if (audioItem.getSource().isLiveStream()) {
    				trackInfoItem = audioItem;
    				StreamInfoCallback3 callback = new StreamInfoCallback3(this, audioItem);
    				RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
    				trackInfoLoader = task;
    				task.execute(audioItem.getUrl());
    			}
    			else {
    				trackInfoItem = audioItem;
    				TrackDetailsCallback callback = new TrackDetailsCallback(this, audioItem);
    				if (audioItem.isAsset()) {
    					AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
    					trackInfoLoader = task;
    					try {
    			      		String url = audioItem.getUrl();
    			      		// The playlist may still be loading, in which case no folder is used. Example:
    			      		// folder "audio" and URI "a.mp3" open "audio/a.mp3".
    			      		String folder = playlist != null ? playlist.getFolder() : null;
    			    		String uri;
    			      		if (folder == null || "".equals(folder))
    			      			uri = url;
    			      		else
    			      			uri = folder + "/" + url;
    						// openFd throws IOException when the asset is absent or cannot be
    						// opened as a file descriptor, which the catch below handles.
    						AssetFileDescriptor afd = getAssets().openFd(uri);
    						task.execute(afd); 
    					} 
    					catch (IOException e) {
    				       	e.printStackTrace();
    						// On failure the task and item are cleared, so onSaveInstanceState
    						// stores no pending fetch, and BlankInfoRunnable is posted for the
    						// item.
    						trackInfoLoader = null;
    						trackInfoItem = null;
    						if (handler != null)
    					        handler.post(new BlankInfoRunnable(this, audioItem));
    					}
    				}
    				else {
    			        FileTrackInfoTask task = new FileTrackInfoTask(callback);
    					trackInfoLoader = task;
    					task.execute(audioItem.getUrl()); 
    				}
    			}
        	}
        	else {
		        if (handler != null)
		        	handler.post(new ToastErrorRunnable(this));
        	}
        }	
	}

	/** Called to prepare the options menu contents before it is displayed */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Update the menu to show the current shuffle mode
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		// The submenu entry matching the stored play order is checked: SEQUENTIAL checks
		// shuffle_mode_off, any other order shuffle_mode_on.
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				MenuItem shuffleItem;
				if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
					shuffleItem = submenu.findItem(R.id.shuffle_mode_off);
				}
				else {
					shuffleItem = submenu.findItem(R.id.shuffle_mode_on);
				}
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		
		// Update the menu to show the current repeat mode
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				MenuItem repeatItem;
				RepeatMode repeatMode = getRepeatMode();
				int id = 0;
				// A repeat mode outside the three known values checks the off entry.
				switch (repeatMode) {
				case OFF: id = R.id.repeat_mode_off; break;
				case ONE_TRACK: id = R.id.repeat_mode_single; break;
				case ALL_TRACKS: id = R.id.repeat_mode_all; break;
				default: id = R.id.repeat_mode_off; break;
				}
				repeatItem = submenu.findItem(id);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * For expandable playlists, reads the manager's saved status: EXPANDED triggers a fresh
	 * expansion, SAVED a load accepting a file up to a day old, and other statuses change nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart(); // Required call
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio71384_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state); // Required call
		Bundle bundle = state;
		// Kept until onResume, which applies it to the ListView.
		listState = bundle.getParcelable(SAVED_LIST_STATE);
	}

	/**
	 * Restores the list position saved by onRestoreInstanceState, if any.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
        	ListView view = getListView();
        	view.onRestoreInstanceState(listState);
        	// Cleared so later resumes do not jump back to this position.
        	listState = null;
		}
		ActivityTracker.onResume(this);
	}

	/**
	 * Marks that a configuration change is under way; onPause clears the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState); // Required call
	    listState = getListView().onSaveInstanceState();
	    outState.putParcelable(SAVED_LIST_STATE, listState);
	    // Written only when a fetch is pending, so otherwise onCreate reads null for this key.
	    if (trackInfoItem != null) {
		    outState.putParcelable(SAVED_GETTING_TRACK_INFO, trackInfoItem);
	    }
	    outState.putBoolean(SAVED_SHOWING_TRACK_INFO, showingTrackInfo); 
	    // The scroll offset is captured only while the dialog shows; when it is not written,
	    // onCreate reads 0.
	    if (showingTrackInfo) {
	    	if (trackInfoView != null) {
		        View scrollView = trackInfoView.findViewById(R.id.scrollview);
		        if (scrollView != null) {
		        	trackInfoScrollY = scrollView.getScrollY();
				    outState.putInt(SAVED_TRACK_INFO_SCROLLY, trackInfoScrollY); 		
		        }
	    	}
	    }
	    outState.putString(SAVED_TRACK_INFO_TITLE, trackInfoTitle);
	    outState.putString(SAVED_TRACK_INFO_ALBUM, trackInfoAlbum);
	    outState.putString(SAVED_TRACK_INFO_ARTIST, trackInfoArtist);
	    outState.putString(SAVED_TRACK_INFO_YEAR, trackInfoYear);
	    outState.putString(SAVED_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
	    outState.putString(SAVED_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(SAVED_START_PROGRESS_WHEN_ACTION_READY, startProgressOnReady);
		outState.putBoolean(SAVED_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(SAVED_PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(SAVED_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart(); // Required call

		ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), actionBarTheme);
		playerType = PodcastPreferences.getPlayerType(this);
        // Binds the player once per start with BIND_AUTO_CREATE; bindRequested blocks a repeat
        // call until onStop resets both flags.
        if (!serviceBound && !bindRequested) {
        	bindRequested = true;
			// Bind the service
			Intent intent = new Intent("com.lorsalin.freeonline12.audio.action.START", null, Audio71384.this, AudioService.class);
			intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service binding is requested on each start while cacheServiceBound is false.
        if (!cacheServiceBound) {
        	bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
    
		// Each receiver is created and registered only if its field is null; onStop unregisters
		// and nulls them, so registrations stay balanced with stops.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED"); 
			intentFilter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
		        registerReceiver(audioServiceReceiver, intentFilter);
            }
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
		        registerReceiver(setRingtoneReceiver, intentFilter);
            }
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.lorsalin.freeonline12.Audio71384.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.lorsalin.freeonline12.Audio71384.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); 
			intentFilter.addAction("com.lorsalin.freeonline12.Audio71384.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.lorsalin.freeonline12.Audio71384.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.lorsalin.freeonline12.Audio71384.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
		    	registerReceiver(playlistManagerReceiver, intentFilter);
            }
		}

        // Brings the seek bar and buttons up to date; while audioService is null it only disables
        // the seek bar.
        refreshPlayerUi();
	}
    
	@Override
	protected void onStop() {
        super.onStop();
        
        // The expandable playlist is saved here unless the manager reports it is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Audio71384_PlaylistManager.isSavingOrExpanding(this)) {
            	savePlaylist();
        	}
        }
        
        if (cacheSyncTask != null) {
        	cacheSyncTask.cancel(true);
        	cacheSyncTask = null;
        }
        
        // Flags are reset so onStart binds again on the next start.
        if (serviceBound) {
        	// Detach our existing connection.
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
        	unbindService(cacheConnection);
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
		if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
		    playlistManagerReceiver = null;
		}
		// Dropping these cached views makes setTrackTitle and refreshPlayerUi look them up again,
		// and a null trackTitleView lets refreshPlayerUi set the title from the service.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();

        ActivityTracker.onStop(this);
	}
    
    @Override
    protected void onUserLeaveHint() {
    }
    
	/**
	 * Names the sound type for messages; values other than the three RingtoneManager types throw
	 * IllegalArgumentException.
	 */
	private String getRingtoneLabel(int type) {
		String name = null;
		switch (type) {
		case RingtoneManager.TYPE_ALARM: name = this.getString(R.string.alarm_sound); break;
		case RingtoneManager.TYPE_NOTIFICATION: name = this.getString(R.string.notification_sound); break;
		case RingtoneManager.TYPE_RINGTONE: name = this.getString(R.string.ringtone); break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Counts the device as having a phone unless TelephonyManager reports PHONE_TYPE_NONE; a null
	 * TelephonyManager also counts as a phone.
	 */
	private boolean hasPhone() {
		boolean hasPhone = true;
	    TelephonyManager telephonyManager=((TelephonyManager)getSystemService(TELEPHONY_SERVICE));
	    if (telephonyManager != null && telephonyManager.getPhoneType()==TelephonyManager.PHONE_TYPE_NONE) {
	    	hasPhone = false;
	    }
		return hasPhone;
	}

	/**
	 * Picks the message in order: the service's now-playing text wrapped in listening_to, plus the
	 * URL when the item shows it; else the label of the playlist's current item; else listening_to
	 * with the app name. The no_track text is skipped, so a URL alone can form the message.
	 * Example: text "Song" and URL "song.mp3" give listening_to of "Song", a space, then
	 * "song.mp3".
	 */
	private Intent buildShareIntent() {
		String message = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
				message = getString(R.string.listening_to, trackTitle);
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isUriShown()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += audioItem.getUrl();
            }
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = buildTrackLabel(playlist.getCurrentItem());
		}
		if (message.length() == 0)
			message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, actionBarTheme));

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		String mimeType = "text/plain";
		String extraTitle = android.content.Intent.EXTRA_TEXT;
		intent.setType(mimeType);
		intent.putExtra(extraTitle, message);
		return intent;
	}

	/**
	 * Shows the spinner in the refresh item or, before the item exists, sets startProgressOnReady
	 * so onCreateOptionsMenu shows it later.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressOnReady = false;
		}
		else {
			startProgressOnReady = true;
		}
	}

	/**
	 * Sets the seek bar to 0 and the current time to 0:00, looking the bar up again if onStop
	 * dropped it.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
        	seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTimeText("0:00");
	}

	/**
	 * Clears the spinner and any deferred spinner request.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressOnReady = false;
	}

	/**
	 * Syncs the seek bar, times and buttons with the service only when the service holds this
	 * playlist; otherwise it disables the seek bar and leaves the buttons as they are.
	 */
	final void refreshPlayerUi() {
        seekBar =(SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
        	if (audioService != null && isPlayingCurrent()) {
        		seekBar.setEnabled(true);
		        if (audioService.hasTrack()) {
		        	seekBar.setMax(audioService.getDuration());
		        	// A null trackTitleView marks the title as stale (after onStop or playTrack),
		        	// so the service's text is applied and the view is found again.
		        	if (trackTitleView == null) {
		        		setTrackTitle(audioService.getNowPlayingText());
		        	}
					int position = audioService.getPosition();
					// A position of -1 is shown as 0:00, and a duration of -1 likewise.
					if (position != -1) {
			            seekBar.setProgress(position);
			            setCurrentTimeText(TimeFormatter.format(position));
					}
					else {
			            seekBar.setProgress(0);
			            setCurrentTimeText("0:00");
					}
					int total = audioService.getDuration();
					if (total != -1) {
			            setTotalTimeText(TimeFormatter.format(total));
					}
					else {
			            setTotalTimeText("0:00");
					}
		        	// While playing, position updates begin one second later through
		        	// positionUpdater.
		        	if (audioService.isPlaying()) {
		        		seekBar.postDelayed(positionUpdater, 1000);
		        	}
		        }
		        else {
		            seekBar.setProgress(0);
		        }
			    // A new SeekBarListener7 is attached on each refresh.
			    seekBar.setOnSeekBarChangeListener(new SeekBarListener7(this));
		        setPlayingButtons(audioService.isPlaying());
        	}
        	else {
        		// Disable the seek bar
        		seekBar.setEnabled(false);
        	}
        }
	}
	
	final void savePlaylist() {
        // Ask the playlist manager to save the playlist
        Intent saveIntent = new Intent("com.lorsalin.freeonline12.Audio71384.PlaylistManager.action.SAVE", null, Audio71384.this, Audio71384_PlaylistManager.class);
        saveIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71384_playlist.json");
        // The playlist is published to the manager before the SAVE intent is sent, since the
        // intent carries only the file name.
        Audio71384_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
	}

    /**
	 * Refresh the mode indicator buttons.
	 */
	void refreshModes() {
		PlayOrder playlistMode = getPlayOrder();
		updateShuffleIndicator(playlistMode);
        RepeatMode repeatMode = getRepeatMode();
		updateRepeatIndicator(repeatMode);
	}

	/**
	 * True when the service's playlist matches this activity's; AudioServiceReceiver ignores
	 * player broadcasts otherwise.
	 */
	final boolean isPlayingCurrent() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Completely replaces the existing playlist in the adapter with the current playlist, if any.
	 * @param listView  The active ListView; may be null
	 */
	void updateList(ListView listView) {
		// Nothing happens without a ListView; the adapter is created with the row layout on the
		// first call, and later calls only swap its playlist.
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(Audio71384.this, playlist, R.layout.audio_list_row_audio71384);
				setListAdapter(adapter);
			} 
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Restores the scroll position savePosition stored in this activity's preferences,
			// defaulting to the top of the list.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
		   		getListView().setSelectionFromTop(index, top);
			}

			// Playback restarts at track 0 when the service is playing, or is paused on another
			// playlist; a paused matching playlist is left as it is.
			if (needsPlaylistSync && playlist != null && audioService != null) {
				Playlist currentPlaylist = audioService.getPlaylist();
				boolean matches = playlist.matches(currentPlaylist);
				if (audioService.isPlaying() || (audioService.isPaused() && !matches)) {
					playTrack(0);
				}
		   		// The sync request is consumed here, whether or not playback was started.
		   		needsPlaylistSync = false;
			}
		}
	}

	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			switch (playOrder) {
			case SEQUENTIAL: shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)); break;
			case SHUFFLE: shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on)); break;
			default: shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)); break;
			}
		}
	}
	
	/**
	 * Updates the playlists, the player UI and the preferences with the given play order.
	 * @param playOrder  One of the values SEQUENTIAL or SHUFFLE
	 * @param toastFormatString Text shown in a toast afterwards; nothing is shown when null or empty
	 */
	private void setPlayOrder(PlayOrder playOrder, String toastFormatString) {
		// The activity's list is shuffled each time SHUFFLE is set, even when shuffle was already
		// on.
		Playlist playPlaylist = playlist;
		if (playPlaylist != null) {
			playPlaylist.setPlayOrder(playOrder);
			// Shuffle the list
	    	if (playOrder == PlayOrder.SHUFFLE) {
	    		playPlaylist.shuffle();
	    	}
		}
		
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			// The service's list is reshuffled only when there is no activity list or hasSameOrder
			// reports that its order differs from the activity's.
			if (playOrder == PlayOrder.SHUFFLE && (playPlaylist != null ? !servicePlaylist.hasSameOrder(playPlaylist) : true))
			{
				servicePlaylist.shuffle();
			}
	    }

		updateShuffleIndicator(playOrder);
		// The choice is stored as the enum name under PLAYLIST_MODE, which getPlayOrder reads
		// back.
		SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null) {
	        	editor.putString("PLAYLIST_MODE", playOrder.name());
	        	editor.commit();
	        }
		}

		// Show the confirmation
		if (toastFormatString != null && toastFormatString.length() > 0)
			showToast(toastFormatString);
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			switch (repeatMode) {
			case OFF: repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off)); break;
			case ONE_TRACK: repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one)); break;
			case ALL_TRACKS: repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all)); break;
			default: repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off)); break;
			}
		}
	}
	
	/**
	 * Updates the service, the playlist, the player UI and the preferences with the given repeat mode.
	 * @param repeatMode  One of the values OFF, ONE_TRACK or ALL_TRACKS
	 * @param toastFormatString Text shown in a toast afterwards; nothing is shown when null or empty
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastFormatString) {
		// Tell the service
		if (audioService != null) {
			// Service, playlist, indicator and the REPEAT_MODE preference are all updated;
			// getRepeatMode reads the preference back.
			audioService.setRepeatMode(repeatMode);
		}
    	if (playlist != null) {
    		playlist.setRepeatMode(repeatMode);
    	}
        // Update the user interface and preferences
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null) {
	        	editor.putString("REPEAT_MODE", repeatMode.name());
	        	editor.commit();
	        }
		}
		// Show the confirmation
		if (toastFormatString != null && toastFormatString.length() > 0)
			showToast(toastFormatString);
	}

	private void showToast(String toastFormatString) {
		if (toastFormatString != null && toastFormatString.length() > 0) {
			// Created once with empty text and reused afterwards.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				// Reuse one Toast so repeated messages replace each other
				toast.setText(toastFormatString);
				toast.show();
			}
		}
	}

	/**
	 * Toggles the play and pause buttons.
	 * @param isPlaying  true when the state is Playing or Preparing, false otherwise
	 */
	void setPlayingButtons(boolean isPlaying) {
		// The pause button shows only while playing with this playlist in the service, otherwise
		// the play button shows, so exactly one of the two is visible when both views exist.
		boolean playingCurrent = isPlaying && isPlayingCurrent(); 
		if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
			if (playingCurrent) {
				// No play button when the current track is playing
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
			if (playingCurrent) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
        }
	}

	/** Returns whether the cache holds a file for the given URI. */
	boolean isCached(String uri) {
		// False when the cache service is unbound or the URI is null or empty; otherwise tests
		// whether a file exists at the cache path for that URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Uses the given value both to set the playlist's current index and to fetch the row from the
	 * adapter; a null adapter item stops it before any service call.
	 */
	void playTrack(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				// Listen to the new track
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
				
				// Start the service, binding it if needed
				Intent startIntent = new Intent(audioService.getPlayAction(), null, Audio71384.this, audioService.getClass());
				startIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", position);
				startService(startIntent);
				// Clearing trackTitleView makes refreshPlayerUi take the new title from the
				// service.
				trackTitleView = null;
				// When unbound, the same start intent is used for binding and refreshPlayerUi is
				// not called here; otherwise the UI updates at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					refreshPlayerUi();
				}
			}
		}
	}
	
	/**
	 * Hands the given playlist to the service. If the service's list matches neither this.playlist
	 * nor the argument, it returns without handing over. When it matches the argument but not
	 * this.playlist, the argument's current index comes from the service: its own index if that
	 * entry is the service's current item, else that item's position found by indexOf and then by
	 * URL. Example: the current item's URL b.mp3 found at index 2 sets the index to 2; -1 leaves
	 * it unchanged.
	 */
	void syncPlaylist(Playlist playlist) {
		// Hand the given playlist to the audio service, keeping the service's current track where possible
		if (audioService != null && playlist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.sync();
				if (!serviceList.matches(this.playlist)) {
					if (!serviceList.matches(playlist)) {
						return;
					}
					AudioItem serviceCurrentItem = null;
					int currentIndex = serviceList.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.isSame(serviceList.getItem(currentIndex), audioService.getCurrentItem())) {
						// Try to sync to the current item/index
						currentIndex = -1;
						serviceCurrentItem = audioService.getCurrentItem();
						if (serviceCurrentItem != null) {
							currentIndex = playlist.indexOf(serviceCurrentItem);
							if (currentIndex == -1) {
								currentIndex = playlist.indexOfUri(serviceCurrentItem.getUrl());
							}
						}
						else
							currentIndex = -1;
					}
					if (playlist.isValidIndex(currentIndex)) {
						playlist.setCurrentIndex(currentIndex);
					}
				}
				// The service's playback state is copied onto the list before it is handed over.
				playlist.setState(audioService.getState());
			}
			// Reached also when the service has no list; the argument is then handed over
			// unchanged.
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Stores the first visible row and its top offset, which updateList passes to
	 * setSelectionFromTop, plus the playlist's player state and current index under playerState
	 * and currentTrack.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt(0);
		// Example: with row 5 first and scrolled up 12 pixels, index 5 and top -12 are stored; an
		// empty list stores 0 and 0.
		int top = (child == null) ? 0 : child.getTop();
		
		// Store the list position and the player state
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
     	if (prefs != null) {
     		SharedPreferences.Editor editor = prefs.edit();
     		if (editor != null) {
     			editor.putInt("listIndex", index);
     			editor.putInt("listTop", top);
     			if (playlist != null) {
     				editor.putString("playerState", playlist.getPlayerState().name());
     				editor.putInt("currentTrack", playlist.getCurrentIndex());
     			}
     			
     			// Commit the edits!
     			editor.commit();
     		}
     	}
	}

	/**
	 * Both time setters look their view up lazily and ignore a missing view.
	 */
	void setTotalTimeText(String text) {
		if (totalTimeView == null) {
        	totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
        	totalTimeView.setText(text);
        }
	}

	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
        	currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
        	currentTimeView.setText(text);
        }
	}

	/**
	 * Sets the song title text for the UI.
	 * @param text  A string containing the text to be shown
	 */
	final void setTrackTitle(String text) {
		// statusText is updated even without a view, so the text still reaches the bundle.
		statusText = text;
		if (trackTitleView == null) {
        	trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
        	trackTitleView.setText(text);
        }
	}

	/**
	 * Stops the ticker only; showCurrentTime also makes the time visible.
	 */
	void stopProgressTicker() {
    	if (progressTicker != null) {
    		progressTicker.stop();
    	}
	}
	
	/** Stops the progress ticker and shows the current time. */
	final void showCurrentTime() {
		// Does nothing until currentTimeView has been looked up, for example by
		// setCurrentTimeText.
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.stop();
	        currentTimeView.setVisibility(TextView.VISIBLE);
		}
	}

	/**
	 * Reads REPEAT_MODE from the AudioActivity preferences, defaulting to OFF; a stored string
	 * that is not a RepeatMode name makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else
				repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}
	
	/**
	 * Reads PLAYLIST_MODE the same way, defaulting to SEQUENTIAL; a stored string that is not a
	 * PlayOrder name makes valueOf throw.
	 */
	final PlayOrder getPlayOrder() {
    	PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			}
			else
				playOrder = PlayOrder.SEQUENTIAL;
		}
		return playOrder;
	}

	/* Asks the playlist manager to expand the playlist from the resources and save it. */
    final void expandPlaylist() {
        // Builds a playlist with the id and current modes but no tracks, publishes it to the
        // manager and sends EXPAND with the resource array ids and file name; SAVE_AFTER_EXPANDING
        // asks for a save afterwards, and PLAYLIST_EXPANDED or ERROR_EXPANDING later hides the
        // spinner.
        Intent expandIntent = new Intent("com.lorsalin.freeonline12.Audio71384.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio71384_PlaylistManager.class);
        // Create the playlist to be expanded
    	Playlist playlist = new PlaylistBuilder(this)
        	.setId("Audio71384/playlist_496514_529499_71384")
        	.setLoadMode(PlaylistLoadMode.AUTOMATIC)
        	.setPlayOrder(getPlayOrder())
        	.setRepeatMode(getRepeatMode())
        	.setOwner(this.getClass().getName())
        	.build();
    	// When the build yields null, the user is told and the list is redrawn from the existing
    	// playlist.
    	if (playlist != null) {
    		Audio71384_PlaylistManager.setCurrentPlaylist(playlist);
    		expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", R.array.Audio71384_track_files);
            expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio71384_track_titles);
            expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio71384_track_descriptions);
            expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio71384_track_types);
            expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71384_playlist.json");
            expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(expandIntent);
    		showRefreshProgress();
    	}
    	else {
    		Toast.makeText(Audio71384.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		updateList(getListView());
    	}
    }
}
