/*
 * Shows a list of audio tracks with play, pause, seek, shuffle and repeat controls, and drives a
 * separately running audio service through action intents sent to the service class. The playlist
 * is either built at once from resource arrays or, when it is expandable, loaded and expanded by a
 * playlist manager service that reports back through broadcasts handled by
 * PlaylistManagerReceiver. onStart binds the audio and cache services and registers three
 * receivers; onStop saves, unbinds and unregisters them in turn, so the activity reacts to service
 * broadcasts only while started. Shuffle and repeat choices are kept in a named shared-preferences
 * file and read back by getShuffleMode and getRepeatMode, while list scroll position and player
 * state go to the activity's own preferences.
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

public class Audio71379 extends SherlockListActivity implements View.OnClickListener {

	private static boolean sDefaultFlag = true;

	/**
	 * Receives the ringtone service's result broadcasts while the activity is started; both
	 * recognised actions are accepted without any further step being taken.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		/**
		 * The activity this receiver was registered by, set once in the constructor.
		 */
		final Audio71379 activity;
		
		public SetRingtoneReceiver(Audio71379 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Do nothing
    		}
    		else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action)) {
    			// Do nothing
    		}
		} // onReceive
		
	} // class SetRingtoneReceiver

	/**
	 * Reacts to the playlist manager's broadcasts: a loaded or expanded playlist replaces the
	 * activity's playlist, a failed load starts an expansion, and an expansion error hides the
	 * progress spinner.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio71379 activity;
		
		public PlaylistManagerReceiver(Audio71379 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(final Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.lorsalin.freeonline12.Audio71379.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist field is replaced, so the match is tested against
				// the old playlist; it is true when the service has no playlist at all or its
				// playlist matches the one being replaced.
				final boolean wasPlaying = (activity.audioService != null 
						&& (activity.audioService.getPlaylist() == null
								|| activity.audioService.getPlaylist().matches(activity.playlist)));
				// The modes are captured before the swap so the newly received playlist is given
				// the user's persisted shuffle and repeat choice rather than whatever it carried.
				final RepeatMode repeatMode = activity.getRepeatMode();
				final PlayOrder playOrder = activity.getShuffleMode();
				final Playlist newPlaylist;
				// The manager exposes its result through a static holder; a null result leaves the
				// current playlist and list untouched.
				newPlaylist = Audio71379_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					// applyPlaylist runs before updateList so that any index carried over from the
					// service is already set when the adapter redraws the rows.
					activity.applyPlaylist(activity.playlist);
					activity.updateList(activity.getListView());
					activity.updateShuffleIndicator(activity.getShuffleMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());
					// Only the loaded path writes the playlist back out; the expanded path leaves
					// saving to the manager.
					activity.savePlaylist();
					// Re-points the service at the new playlist object only when it was following
					// this activity's playlist or had none.
					if (wasPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
					activity.updateSeekBar();
					// When the service is paused on this playlist the ticker is restarted so the
					// current time resumes blinking after the list rebuild.
					if (activity.audioService != null && activity.isPlayingThisPlaylist() 
							&& activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTicker != null) activity.progressTicker.start();
					}
				}
			}
			else if ("com.lorsalin.freeonline12.Audio71379.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A failed load falls back to expanding the playlist from its resource arrays,
				// which also shows the progress spinner.
				activity.expandPlaylist();
			}
			else if ("com.lorsalin.freeonline12.Audio71379.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same check as in the loaded case, made before the playlist field is replaced.
				final boolean wasPlaying = (activity.audioService != null 
						&& (activity.audioService.getPlaylist() == null
								|| activity.audioService.getPlaylist().matches(activity.playlist)));
				final RepeatMode repeatMode = activity.getRepeatMode();
				final PlayOrder playOrder = activity.getShuffleMode();
				final Playlist newPlaylist;
				newPlaylist = Audio71379_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					activity.applyPlaylist(activity.playlist);
					activity.updateList(activity.getListView());
					activity.updateShuffleIndicator(activity.getShuffleMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());
					if (wasPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
				}
				// Runs whether or not a new playlist was obtained, so the spinner started by
				// expandPlaylist is always dismissed here.
				activity.hideProgress();
			}
			else if ("com.lorsalin.freeonline12.Audio71379.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Do nothing
			}
			else if ("com.lorsalin.freeonline12.Audio71379.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status travels as an enum constant name; valueOf throws
				// IllegalArgumentException if the string is not a PlaylistStatus name.
				String statusStr = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
				if (statusStr != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
					// Only an expansion error needs handling, because expandPlaylist is the step
					// that showed the spinner.
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgress();
						break;
					default:
						break;
					}
				}
			}
		}
		
	} // class PlaylistManagerReceiver
	
	/**
	 * Updates the player controls from audio service broadcasts, but every broadcast is ignored
	 * unless the service is playing this activity's playlist.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
    	final Audio71379 activity;

    	public AudioServiceReceiver(Audio71379 activity) {
    		super();
    		this.activity = activity;
    	}
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		final String action = intent.getAction();
    		if (activity.isPlayingThisPlaylist()) {
	    		if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
	    			final String stateStr = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
	    			intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
	    			// The extra carries a PlaybackState constant name, so the broadcast must
	    			// include it for valueOf to succeed.
	    			switch (PlaybackState.valueOf(stateStr)) {
	    			case Preparing:
	    				if (activity.audioService != null) {
		    				// While preparing, the service already knows the text of the track
		    				// being prepared, so the title is taken from it directly.
		    				activity.setTrackTitle(activity.audioService.getNowPlayingText());
	    				}
	    				activity.updatePlayPauseButtons(true);
						if (activity.progressTicker != null && activity.currentTimeView != null) {
							// Stopping the ticker and forcing the time view visible undoes any
							// blink that left it hidden while paused.
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
	    				if (activity.seekBar != null) activity.seekBar.setProgress(0);
	    				activity.setCurrentTime("0:00");
	    				break;
	    			case Stopped:
	    				if (activity.seekBar == null) {
	    					// onStop clears the cached seek bar, so it is looked up again before
	    					// being reset to zero.
	    					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
	    				}
	    				if (activity.seekBar != null) activity.seekBar.setProgress(0);
	    				activity.setCurrentTime("0:00");
	    				activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null && activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
	    				// The title is cleared on stop unless it already shows the no-track text,
	    				// matching the rule used for now-playing text below.
	    				if (activity.statusText != null) {
    						if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
    							activity.setTrackTitle("");
    						}
	    				}
	    				break;
	    			case Playing:
	    				// updateSeekBar re-reads duration and position from the service and
	    				// schedules the periodic position update while playing.
	    				activity.updateSeekBar();
	    				activity.updatePlayPauseButtons(true);
						if (activity.progressTicker != null && activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
	    				break;
	    			case Paused:
	    				activity.updatePlayPauseButtons(false);
	    				// The ticker blinks the current time for as long as playback stays paused.
	    				if (activity.progressTicker != null) activity.progressTicker.start();
	    				break;
	    			default:
	    				break;
	    			}
	    			// Rows are redrawn after any state change so the list reflects the new state
	    			// of the current track.
	    			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	    			if (adapter != null) adapter.notifyDataSetChanged();
	    		}
	    		else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
	    			// Update seekbar and text
	    			if (activity.seekBar != null) {
	    				// The position shares the seek bar's scale, whose maximum updateSeekBar
	    				// set from the service's duration.
	    				final int seekPosition = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
	    				activity.seekBar.setProgress(seekPosition);
	    				activity.setCurrentTime(TimeFormatter.format(seekPosition));
	    			}
	    		}
	    		else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    			String text = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
	    			if (text != null && text.length() != 0) {
	    				// A stopped player keeps the title cleared unless it already shows "No track"
	    				if (activity.audioService != null) {
		    				if (activity.audioService.getState() == PlaybackState.Stopped
		    						&& activity.statusText != null) {
	    						if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
	    							text = "";
	    						}
			    			}
	    				}
	    			}
	    			else {
	    				// A missing or empty text shows the no-track string, so the title view is
	    				// never left blank by this broadcast.
	    				text = activity.getString(R.string.no_track);
	    			}
	    			activity.setTrackTitle(text);
	    		}
	    		else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)) {
	    			// Nothing to do
	    		}
	    		else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
	    			// Errors replace the track title only when a message is supplied.
	    			String errorMsg = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
	    			if (errorMsg != null) {
	    				activity.setTrackTitle(errorMsg);
	    			}
	    		}
    		} // if (isPlayingThisPlaylist
    	} // onReceive
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
    	Audio71379 activity;

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// Cache broadcasts need no handling here
    	} // onReceive
	}

	/**
	 * Shared by all instances; onCreate asks it whether the action bar home button acts as up for
	 * the classic style.
	 */
	private static HomeAsUpHelper sThemeHelper = new HomeAsUpHelper();
	
    /**
     * -1 marks the theme as not yet resolved; onCreate fills it in once from ActionBarHelper.
     */
    int themeStyle = -1;

    /**
     * When set, updateList may start track 0 so the service follows this playlist; onCreate clears
     * it and updateList clears it once it has been acted on.
     */
    boolean needsSync;
    /**
     * Set when showProgress is asked for before the refresh menu item exists; onCreateOptionsMenu
     * replays it and it survives recreation through the saved state.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item; it is set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Chooses between manager-driven loading and a playlist built directly from resources, and
     * also gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Null when the menu is not yet created or the refresh item was removed; showProgress and
     * hideProgress swap its action view.
     */
    private MenuItem refreshMenuItem;

	/**
	 * May stay null until a playlist manager broadcast delivers one, so every use is null-checked.
	 */
	Playlist playlist;
	/**
	 * List scroll state captured on save and restored once in onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * Added to list positions to turn them into playlist indexes in clicks and context menus.
	 */
	private int listOffset;
	
	PlaylistLoader playlistLoader;
	
    /**
     * Refreshed from PodcastPreferences each time the activity starts.
     */
    private PlayerType playerType = PlayerType.STREAM;
    
	/**
	 * Cancelled and cleared in onStop.
	 */
	private AsyncTask cacheRefreshTask;
	/**
	 * Inflated when dialog 2 is created and filled in each time onPrepareDialog runs for it.
	 */
	private View trackInfoView;
	/**
	 * A single toast reused by showToast so repeated toggles replace its text instead of queuing
	 * new toasts.
	 */
	private Toast toast = null;
	
	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean configChanging;
    
	/**
	 * Track info shown in dialog 2; these values, the scroll offset and the pending item are
	 * written in onSaveInstanceState and read back in onCreate so the dialog survives recreation.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear;
	String trackInfoShoutcast, trackInfoDescription;
	/**
	 * Last title text shown, kept even when the title view is missing; receivers compare it
	 * against the no-track string.
	 */
	String statusText;
	/**
	 * The item whose details dialog 3 is loading; it is parcelled into the saved state while set.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running info task, cancelled in onDestroy.
	 */
	TrackInfoTask infoLoadTask;

	/**
	 * Views are looked up lazily and cached; onStop drops the seek bar and title view so they are
	 * found again later.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
    
    /**
     * bindRequested stops onStart from binding again while a bind is pending; onStop resets both
     * flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    AudioService audioService;
    
    /**
     * These flags decide both which context menu entries are added and whether their handlers act.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;

    /**
     * When false, the share item is removed from the options menu.
     */
    private boolean shareEnabled = true;
    
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    
    private AudioServiceReceiver audioReceiver;
    
    boolean cacheServiceBound;
    AudioCacheService cacheService;
    /**
     * Each connection object is given this activity when it is built.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection71379(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection71379(this);
    boolean hasPendingUpdate = false;
	
	/**
	 * Created with the activity, so posted runnables run on the thread that created it.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Recorded from the default display in onCreate.
	 */
	private int displayRotation = -1;

	// Blinks the current time while playback is paused
	ProgressTicker progressTicker = new ProgressTicker(new PositionCallback(this));
	/** Whether the blinking current time shows on the next tick. */
	boolean blinkVisible;

	/**
	 * Posted to the seek bar one second later by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdateTask = new SeekUpdateRunnable(this);

    /**
     * Builds the share text for an item as its title plus artist, album and year in parentheses,
     * with the URL appended when the item asks for it. For title "Song", artist "A", no album and
     * year "1999" the inner text is "Song (A, 1999)". Without a title the URL alone is used, and a
     * null item gives an empty inner text; the result is always passed through the listening_to
     * format string.
     */
    private String describeItem(AudioItem item) {
		String itemText;
		if (item != null) {
			itemText = item.getTitle();
			if (itemText != null && itemText.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Each part is added only when non-empty, and commas appear only between parts
				// that are present.
				if (hasArtist || hasAlbum || hasYear) {
					itemText += " (";
					if (hasArtist) {
						itemText += artist;
						if (hasAlbum) itemText += ", " + album;
						if (hasYear) itemText += ", " + year;
					}
					else if (hasAlbum) {
						itemText += album;
						if (hasYear) itemText += ", " + year;
					}
					else if (hasYear) {
						itemText += year;
					}
					itemText += ")";
				}
				// The URL is appended only in the titled branch; the untitled branch already shows
				// it.
				if (item.isUriShown()) {
					if (itemText.length() > 0) itemText += " ";
					itemText += item.getUrl();
				}
			}
			else {
				String uri = item.getUrl();
				if (uri != null && uri.length() > 0) {
					itemText = item.getUrl();
				}
				else {
					itemText = "";
				}
			}
		}
		else {
			itemText = "";
		}
		return getString(R.string.listening_to, itemText);
    }
    
    /**
     * Hands the item at a playlist position to SetRingtoneService as a ringtone, notification or
     * alarm sound. It requires mounted external storage, a playlist, a valid index and a non-live
     * item, and a ringtone also needs telephony; each failed condition shows its own toast
     * instead. The service's outcome arrives later as a broadcast to SetRingtoneReceiver.
     */
    private void setRingtone(int position, int ringtoneType) {
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    		if (playlist != null) {
		    	AudioItem item = null;
		    	if (playlist.isValidIndex(position)) item = playlist.getItem(position);
		    	if (item != null) {
		    		if (item.getSource().isLiveStream()) {
		    			// getRingtoneTypeName throws for any type other than the three
		    			// RingtoneManager types used by the callers.
		    			String typeString = getRingtoneTypeName(ringtoneType);
		    			String error = getString(R.string.unable_to_set_live_stream, typeString);
		    			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		    		}
		    		else {
		    			// Disallow setting ringtone if it is not possible to make and receive
		    			// phone calls (such as when going over WIFI with no telephony)
		    			if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
		    				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		    			}
						else {
							// The item, its playlist folder and the sound type travel as extras,
							// so the service works without access to this activity.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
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
    		String typeString = getRingtoneTypeName(ringtoneType);
			String error = getString(R.string.unable_to_set_no_external_storage, typeString);
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    	}
    }
    
	/**
	 * Passes results straight to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, refusing copies older than the
	 * given age in milliseconds; the outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast.
	 */
	private void startPlaylistLoad(long expirationTime) {
        Intent i = new Intent("com.lorsalin.freeonline12.Audio71379.PlaylistManager.action.LOAD", null, this,
        		Audio71379_PlaylistManager.class);
        i.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71379_playlist.json");
        i.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationTime);
        startService(i);
	}
	
	/**
	 * The tracker is told before the superclass handles back, which may finish the activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the control buttons by view id. Play hands this playlist to the service before
	 * starting the play action at the playlist's current index, or index 0 without a playlist;
	 * pause and stop do nothing unless the service is bound. Previous and next go through the
	 * service only when it is playing this playlist, and otherwise just move the selection locally
	 * and redraw the rows. Shuffle toggles between sequential and shuffle, and repeat cycles off,
	 * one track, all tracks, then off again.
	 */
	@Override
    public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
    			if (audioService != null) {
	    			// Setting the playlist first makes the play action apply to this activity's
	    			// tracks even when the service was following another playlist.
	    			audioService.setPlaylist(playlist);
	    			audioService.refreshPlaylist();
	        		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	        		intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
	        		intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
	        		startService(intent);
    			}
			}
			else if (id == R.id.pause) {
    			if (audioService != null) {
	    			Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	        		startService(intent);
    			}
			}
			else if (id == R.id.stop) {
    			if (audioService != null) {
	    			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	        		startService(intent);
    			}
			}
			else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					// isPlayingThisPlaylist has already ensured audioService is non-null here.
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					// Just update the list/selected item
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					// Just update the list/selected item
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
	    		if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
	        		setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	    		}
	    		else {
	        		setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	    		}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycle from none to repeat current to repeat all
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

	/**
	 * The menu item id holds the list position and the group id the action, as set in
	 * onCreateContextMenu; adding listOffset turns the position into a playlist index, so position
	 * 3 with offset 0 acts on item 3. An id of -1 goes to the superclass, and unknown groups
	 * return the superclass result directly. Groups 1 to 3 set sounds, 4 shares, 6 shows info, 11
	 * and 12 cache with or without autoplay, 13 cancels caching, 14 and 15 play, 16 pauses, 17
	 * stops, 18 rewinds and 19 deletes the cached copy.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int itemNum = item.getItemId();
    	if (itemNum != -1) {
	    	itemNum += listOffset;
	    	AudioItem audioItem = null;
	    	Intent intent = null;
	    	switch (item.getGroupId()) {
	    	case 1:
	    		if (ringtoneAllowed) {
	    			setRingtone(itemNum, RingtoneManager.TYPE_RINGTONE);
	    		}
	    		break;
	    	case 2:
	    		if (notificationAllowed) {
	    			setRingtone(itemNum, RingtoneManager.TYPE_NOTIFICATION);
	    		}
	    		break;
	    	case 3:
	    		if (alarmAllowed) {
	    			setRingtone(itemNum, RingtoneManager.TYPE_ALARM);
	    		}
	    		break;
	    	case 4:
	    		if (shareAllowed) {
		    		if (playlist != null) {
		    			audioItem = playlist.getItem(itemNum);
				    	if (audioItem != null) {
				    		// describeItem formats the text with the listening_to string; the app
				    		// name is used instead only if that yields an empty string.
				    		String itemText = describeItem(audioItem);
				    		if (itemText.length() == 0) {
				    			itemText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
				    		}
						    intent = new Intent(Intent.ACTION_SEND);
						    intent.setType("text/plain");
						    intent.putExtra(Intent.EXTRA_TEXT, itemText);
				    	}
				    	else {
				    		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				    	}
		    		}
		    		else {
		    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    		}
				    if (intent != null) {
				    	startActivity(intent);
				    }
	    		}
	    		break;
	    	case 6:
	    		if (playlist != null) {
	    			audioItem = playlist.getItem(itemNum);
	    			if (audioItem != null) {
	    				audioItem.getSource().isLiveStream();
	    				// The item is stored before showing dialog 3 because onPrepareDialog reads
	    				// it to choose and start the info task.
	    				pendingTrackInfoItem = audioItem;
			        	showDialog(3);
	    			}
	    		}
	    		break;
	    	case 11:
	    		// Start playback after caching
	    		if (playlist != null) {
	    			audioItem = playlist.getItem(itemNum);
	    			if (audioItem != null) {
	    				if (audioItem.isCacheable()) {
	    					if (audioItem.getSource().isLiveStream()) {
	    						// No point caching a live stream
	    					}
	    					else {
	    						// With the cache service bound the download is requested directly;
	    						// otherwise the same request is sent as a DOWNLOAD intent with
	    						// AUTOPLAY set to true.
	    						if (cacheService != null) {
		    						cacheService.download(audioItem.getUrl(), false, true);
	    						}
	    						else {
	    		                	intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", 
	    		                			null, getApplicationContext(), AudioCacheService.class);
	    		    				intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
	    		    				intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
	    		    				startService(intent);
	    						}
	    					}
	    				}
	    			}
	    		}
	    		break;
	    	case 12:
	    		// Cache
	    		if (playlist != null) {
	    			audioItem = playlist.getItem(itemNum);
	    			if (audioItem != null) {
	    				if (audioItem.isCacheable()) {
	    					if (audioItem.getSource().isLiveStream()) {
	    						// No point caching a live stream
	    					}
	    					else {
	    						// Same two paths as above, with AUTOPLAY false so the item is only
	    						// stored.
	    						if (cacheService != null) {
		    						cacheService.download(audioItem.getUrl(), false, false);
	    						}
	    						else {
	    		                	intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", 
	    		                			null, getApplicationContext(), AudioCacheService.class);
	    		    				intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
	    		    				intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
	    		    				startService(intent);
	    						}
	    					}
	    				}
	    			}
	    		}
	    		break;
	    	case 13:
	    		// Cancel caching
	    		if (playlist != null) {
	    			// Cancelling needs the bound cache service; without it this group does
	    			// nothing.
	    			if (cacheService != null) {
		    			audioItem = playlist.getItem(itemNum);
		    			if (audioItem != null) {
		    				cacheService.cancelDownload(audioItem.getUrl());
		    			}
	    			}
	    		}
	    		break;
	    	case 14:
	    		// Start playback
	    		playTrack(itemNum);
	    		break;
	    	case 15:
	    		playTrack(itemNum);
				break;
	    	case 16:
	    		if (audioService != null && playlist != null) {
	    			// Pause, stop and rewind act only when the chosen row is the current track of
	    			// the playlist the service is playing.
	    			boolean playingThis = playlist.matches(audioService.getPlaylist());
	    			boolean playing = playingThis && playlist.isCurrentIndex(itemNum);
	    			if (playing) {
						audioService.refreshPlaylist();
						// Auto resume is turned off before the service is paused.
						audioService.setAutoResume(false);
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	            		startService(intent);
	    			}
	    		}
				break;
	    	case 17:
	    		if (audioService != null && playlist != null) {
	    			boolean playingThis = playlist.matches(audioService.getPlaylist());
	    			boolean playing = playingThis && playlist.isCurrentIndex(itemNum);
	    			if (playing) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	            		startService(intent);
	    			}
	    		}
	    		break;
	    	case 18:
	    		if (audioService != null && playlist != null) {
	    			boolean audioChanged = false;
	    			boolean playingThis = playlist.matches(audioService.getPlaylist());
	    			boolean playing = playingThis && playlist.isCurrentIndex(itemNum);
	    			if (playing) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
	    				// Rewinding the playing track seeks the service to 0 and also resets the
	    				// stored cache progress for that item.
	    				audioService.seekTo(0);
	    				if (cacheService != null) {
			    			cacheService.setProgress(playlist.getItemKey(itemNum), 0);
	    				}
	    				audioChanged = true;
	    			}
	    			else if (cacheService != null) {
		    			cacheService.setProgress(playlist.getItemKey(itemNum), 0);
	    				audioChanged = true;
	    			}
	    			if (audioChanged) {
	    				BaseAdapter adapter = (BaseAdapter) getListAdapter();
	    				if (adapter != null) adapter.notifyDataSetChanged();
	    			}
	    		}
	    		break;
	    	case 19:
	    		// Delete
	    		if (playlist != null) {
	    			audioItem = playlist.getItem(itemNum);
	    			if (audioItem != null) {
		    			// Deleting goes to the bound cache service directly, otherwise it is sent
		    			// as a DELETE intent.
		    			if (cacheService != null) {
		    				cacheService.deleteItem(audioItem.getUrl());
		    			}
		    			else {
		                	intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", 
		                			null, getApplicationContext(), AudioCacheService.class);
		    				intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
		    				startService(intent);
		    			}
	    			}
	    		}
	    		break;
	    	default:
	    		return super.onContextItemSelected(item);
	    	}
			handled = true;
		}
    	else {
    		handled = super.onContextItemSelected(item);
    	}
    	return handled;
	}

	/**
	 * Sets up the layout, control listeners, theme and context menu, restores the track-info and
	 * status state from a saved bundle, and then chooses how the playlist is obtained. When the
	 * manager is idle, an expandable playlist is requested from it and a plain one is built at
	 * once from resource arrays; when the manager is busy the list waits for its broadcast.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
        	// The stub is pointed at the controls layout before inflating so the same list layout
        	// can host them.
        	viewStub.setLayoutResource(R.layout.music_controls);
        	// The inflated controls keep the id from their own layout.
        	viewStub.setInflatedId(View.NO_ID);
        	View controlView = viewStub.inflate();
        	if (controlView == null) {
        		// If inflation gives no view the stub is hidden.
        		viewStub.setVisibility(View.GONE);
        	}
        	else {
        		TextView textView = (TextView) controlView.findViewById(R.id.track_title);
        		if (textView != null) {
        			// parseColor throws IllegalArgumentException for a malformed colour string; it
        			// is caught so the title keeps its default colour.
        			try {
            			textView.setTextColor(Color.parseColor("#bebebe"));
        			}
        			catch (IllegalArgumentException e) {
        				
        			}
    			}
        	}
        }
        
        if (this.playButton == null) this.playButton = (ImageButton) findViewById(R.id.play);
        if (this.playButton != null) this.playButton.setOnClickListener(this);
        if (this.pauseButton == null) this.pauseButton = (ImageButton) findViewById(R.id.pause);
        if (this.pauseButton != null) this.pauseButton.setOnClickListener(this);
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) prev.setOnClickListener(this);
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) next.setOnClickListener(this);
        
        View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (indicatorShuffleBox != null) indicatorShuffleBox.setOnClickListener(this);
        View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
        if (indicatorRepeatBox != null) indicatorRepeatBox.setOnClickListener(this);
        
        // The theme is resolved only once per instance.
        if (themeStyle == -1) themeStyle = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();
        // The list must be registered so a long press calls onCreateContextMenu.
        registerForContextMenu(listView);

        View rootView = findViewById(R.id.background_frosting);
        if (rootView != null) rootView.setBackgroundColor(0x7F333333);

        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending item or an open info dialog both count as a track-info request being
			// restored.
			gettingTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Re-applying the saved status puts the last title back into the view after
            // recreation.
            if (statusText != null) setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        needsSync = false;
        
        // While the manager is loading or expanding, the playlist is not rebuilt here. The list
        // is filled when a manager broadcast arrives.
        boolean loaded = Audio71379_PlaylistManager.isLoadingOrExpanding(this);
        if (!loaded) {
	    	playlistExpandable = Playlist.isExpandable(this, R.array.Audio71379_track_types, R.array.Audio71379_track_files);
	    	if (playlistExpandable) {
	    		needRefreshAction = true;
	        	// Normally the saved copy may be up to 86400000 ms old, one day; while a
	        	// track-info dialog is being restored a maximum age of 0 is passed instead.
	        	startPlaylistLoad(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
	    	}
	    	else {
	    		// A plain playlist is built from the four resource arrays with the persisted
	    		// shuffle and repeat modes and shown straight away.
	    		playlist = new PlaylistBuilder(this)
	    			.setId("Audio71379/playlist_496514_529499_71379")
	    			.addTracks(this, R.array.Audio71379_track_files, R.array.Audio71379_track_titles, R.array.Audio71379_track_descriptions, R.array.Audio71379_track_types)
	    	 		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	    	  		.setPlayOrder(getShuffleMode())
	    	  		.setRepeatMode(getRepeatMode())
	                .setOwner(getClass().getName())
	                .build();
	    	    updateList(listView);
	    	}
        }
        else {
        	// Without a saved bundle the flags are recomputed; with one, the values restored above
        	// are kept.
        	if (savedInstanceState == null) {
		    	playlistExpandable = Playlist.isExpandable(this, R.array.Audio71379_track_types, R.array.Audio71379_track_files);
		    	needRefreshAction = playlistExpandable;
        	}
	    	if (Audio71379_PlaylistManager.isExpanding(this)) {
	        	// showProgress only records the request until the options menu creates the refresh
	        	// item.
	        	showProgress();
	    	}
        }

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);

		UiHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
		
    } // onCreate
	
	/**
	 * Builds the long-press menu for one row. Each entry's item id is the raw list position, which
	 * onContextItemSelected turns back into a playlist index. The ringtone entry is offered only
	 * when the device has telephony, and a cacheable, non-live item gets delete when it is already
	 * cached or download otherwise.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast relies on the menu coming from the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int position = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
    		AudioItem item = playlist.getItem(position);
	    	if (item != null) {
	    		menu.setHeaderTitle(item.getTitle());
	        	menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	    	}
	    	else {
	    		menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	}
	    	if (ringtoneAllowed && hasTelephony()) {
	    		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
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
	    		// isCached reports false while the cache service is unbound, so download is
	    		// offered in that case.
	    		boolean kept = isCached(item.getUrl());
	    		menu.add(kept ? 19 : 12, info.position, 0,
	    				kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
	    	}
        }
    }

	/**
	 * Creates the dialogs once per id: 0 is the about dialog, 2 shows track details and 3 is a
	 * cancellable spinner shown while details load; their contents are set in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			// About
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2:
			// Track info
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			    	.setTitle(R.string.track_info_dialog_title)
			        .setView(trackInfoView)
			        .setPositiveButton(android.R.string.ok, new TrackInfoOkListener2(this))
			        .setOnCancelListener(new TrackInfoCancelListener3(this))
			        .create();
			break;
		case 3: {
			// Getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new ProgressCancelListener2(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Inflates the list menu and then the default menu. The share provider gets an intent built
	 * from what is playing at the moment the menu is created. The refresh item is kept only when
	 * needRefreshAction is set, and a spinner requested earlier is shown once the item exists.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareEnabled) {
	        MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
				    shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
        }
        else {
        	menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	// Replays a showProgress call that arrived before the menu existed.
        	if (progressPending) showProgress();
        }
        else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Cancels any running info task and drops references held by the activity once it is
	 * destroyed.
	 */
	@Override
    protected void onDestroy() {

		ActivityTracker.onDestroy(this);
		
        super.onDestroy();
        

    	if (infoLoadTask != null) {
    		infoLoadTask.cancel(true);
    		infoLoadTask = null;
    	}
    	pendingTrackInfoItem = null;
    	audioService = null;
		if (backgroundView != null) {
	    	backgroundView.setImageDrawable(null);
	    	backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
    }

	/**
	 * List positions are shifted by listOffset into playlist indexes; a negative result is
	 * ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	int offset = position + listOffset;
    	if (offset >= 0) {
    		playTrack(offset);
    	}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles the options menu. Refresh saves the scroll position before re-expanding so
	 * updateList can restore it after the rebuild. The shuffle entries leave handled false, so
	 * those items are also passed to ActionBarHelper and then the superclass; repeat entries count
	 * as handled only with a playlist.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
    	Intent intent = null;
        switch (item.getItemId()) {
        
        case R.id.stop:
        	if (audioService != null) {
        		intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        		startService(intent);
        	}
            handled = true;
            break;

        case R.id.refresh:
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
        	// This entry always shows the no-current-track toast.
        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	handled = true;
        	break;
    	}
        if (!handled) {
        	handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!handled) handled = super.onOptionsItemSelected(item);
        return handled;
    }

	/**
	 * Saves the scroll position and player state each time the activity leaves the foreground.
	 */
	@Override
    protected void onPause() {
		ActivityTracker.onPause(this);
        super.onPause();
        savePosition();
		configChanging = false;
    }

	/**
	 * Fills dialogs before they are shown. For dialog 2, each of artist, album, year, stream
	 * details and description shows its heading, divider and text only when the value is
	 * non-empty. For dialog 3 the loader is chosen by source: live streams use a remote task on
	 * the URL, assets open a descriptor inside the playlist folder, and other items use a file
	 * task on the URL.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						}
        				else {
        					// An empty or missing title shows a placeholder rather than hiding the
        					// row.
        					textView.setText(getString(R.string.track_has_no_title));
        				}
					}
        			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        			View artistLine = trackInfoView.findViewById(R.id.artist_line);
        			textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
    				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
    					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
    					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
    					if (textView != null) {
    						textView.setText(trackInfoArtist);
    						textView.setVisibility(View.VISIBLE);
    					}
    				}
    				else {
    					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
    					if (artistLine != null) artistLine.setVisibility(View.GONE);
    					if (textView != null) textView.setVisibility(View.GONE);
    				}
        			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        			View albumLine = trackInfoView.findViewById(R.id.album_line);
        			textView = (TextView) trackInfoView.findViewById(R.id.album_text);
    				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
    					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
    					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
    					if (textView != null) {
    						textView.setText(trackInfoAlbum);
    						textView.setVisibility(View.VISIBLE);
    					}
    				}
    				else {
    					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
    					if (albumLine != null) albumLine.setVisibility(View.GONE);
    					if (textView != null) textView.setVisibility(View.GONE);
    				}
        			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        			View yearLine = trackInfoView.findViewById(R.id.year_line);
        			textView = (TextView) trackInfoView.findViewById(R.id.year_text);
    				if (trackInfoYear != null && trackInfoYear.length() > 0) {
    					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
    					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
    					if (textView != null) {
    						textView.setText(trackInfoYear);
    						textView.setVisibility(View.VISIBLE);
    					}
    				}
    				else {
    					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
    					if (yearLine != null) yearLine.setVisibility(View.GONE);
    					if (textView != null) textView.setVisibility(View.GONE);
    				}
        			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        			textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
    				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
    					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
    					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
    					if (textView != null) {
    						textView.setText(trackInfoShoutcast);
    						textView.setVisibility(View.VISIBLE);
    					}
    				}
    				else {
    					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
    					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
    					if (textView != null) textView.setVisibility(View.GONE);
    				}
        			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        			textView = (TextView) trackInfoView.findViewById(R.id.description_text);
    				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
    					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
    					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
    					if (textView != null) {
    						textView.setText(trackInfoDescription);
    						textView.setVisibility(View.VISIBLE);
    						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
    						if (sv != null) {
    							// Posted so the scroll happens after the new text has been laid
    							// out.
    							sv.post(new ScrollToTopRunnable(this, sv));
    						}
    					}
    				}
    				else {
    					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
    					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
    					if (textView != null) textView.setVisibility(View.GONE);
    				}
				}
			}
		}
		else if (id == 3) {
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					pendingTrackInfoItem = item;
					// Results reach the activity through the callback object, which is given the
					// item being loaded.
					StreamInfoCallback71379 response = new StreamInfoCallback71379(this, item);
					RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(response);
					infoLoadTask = remoteTask;
					remoteTask.execute(item.getUrl());
				}
				else {
					pendingTrackInfoItem = item;
					TrackInfoCallback71379 response = new TrackInfoCallback71379(this, item);
					if (item.isAsset()) {
						AssetTrackInfoTask assetTask = new AssetTrackInfoTask(response);
						infoLoadTask = assetTask;
						try {
							String fileName = item.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							// A non-empty folder is prefixed, so folder "music" and URL "a.mp3"
							// open "music/a.mp3" from the assets.
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							AssetFileDescriptor afd = getAssets().openFd(fileName);
		    				assetTask.execute(afd);
						}
						catch (IOException e) {
							// If the asset cannot be opened the task is abandoned, the pending
							// item cleared, and the error is posted to run after dialog
							// preparation finishes.
							e.printStackTrace();
							infoLoadTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new ErrorRunnable71379(this, item));
							}
						}
					}
					else {
						FileTrackInfoTask fileTask = new FileTrackInfoTask(response);
						infoLoadTask = fileTask;
	    				fileTask.execute(item.getUrl());
					}
				}
			}
			else {
				if (handler != null) {
					// Without a pending item a no-track runnable is posted instead of starting a
					// task.
					handler.post(new NoTrackRunnable71379(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the persisted shuffle and repeat modes each time the
	 * menu opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu submenu = shuffleItem.getSubMenu();
			if (submenu != null) {
				int id = PlayOrder.SEQUENTIAL == getShuffleMode() 
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem selectedItem = submenu.findItem(id);
				if (selectedItem != null) selectedItem.setChecked(true);
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    	if (repeatItem != null) {
    		SubMenu submenu = repeatItem.getSubMenu();
    		if (submenu != null) {
    			RepeatMode mode = getRepeatMode();
    			int id;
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
    			MenuItem selectedItem = submenu.findItem(id);
    			if (selectedItem != null) selectedItem.setChecked(true);
    		}
    	}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for expandable playlists: an expanded status expands again and a saved status reloads
	 * the file with a one-day maximum age; any other status leaves the list as it is.
	 */
	@Override
    protected void onRestart() {
		super.onRestart();
       	if (playlistExpandable) {
			ActivityTracker.onRestart();

	    	PlaylistStatus status = Audio71379_PlaylistManager.readStatus(this);
	    	if (status == PlaylistStatus.EXPANDED) {
	    		expandPlaylist();
	    	}
	    	else if (status == PlaylistStatus.SAVED) {
	    		startPlaylistLoad(86400000L);
	    	}
       	}
    }
    
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        // Kept for onResume, where the list view is known to be ready.
        listState = savedInstanceState.getParcelable("listState");
	}

	@Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
        	// Restored once and then cleared so a later resume does not jump back.
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        }
        
		ActivityTracker.onResume(this);
    }

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here must match those read in onCreate and onRestoreInstanceState. The
	 * track-info scroll offset is captured only while that dialog is showing, and the pending item
	 * only while it is set.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
    		outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with its start action unless it is bound or a bind is pending, and
	 * the cache service unless bound. Each receiver is created and registered only when its field
	 * is null, so a second onStart without an onStop does not register it twice. The seek bar is
	 * then refreshed from the service.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

		playerType = PodcastPreferences.getPlayerType(this);

    	Intent intent;
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			intent = new Intent("com.lorsalin.freeonline12.audio.action.START", null, 
					this, AudioService.class);
	        // The player type extra is 0 regardless of the playerType read just above.
	        intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioReceiver == null) {
	        // Register for broadcasts from the audio service
	    	final IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
	    	filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
	    	filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
	    	filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioReceiver = new AudioServiceReceiver(this);
	    	if (audioReceiver != null) {
	    		registerReceiver(audioReceiver, filter);
	    	}
		}
		
		if (ringtoneReceiver == null) {
	        // Register for broadcasts from the ringtone service
	    	final IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
	    	filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	ringtoneReceiver = new SetRingtoneReceiver(this);
	    	if (ringtoneReceiver != null) {
	    		registerReceiver(ringtoneReceiver, filter);
	    	}
		}
		
        // Register for broadcasts from the playlist manager
		if (playlistReceiver == null) {
	    	final IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.Audio71379.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    	filter.addAction("com.lorsalin.freeonline12.Audio71379.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    	filter.addAction("com.lorsalin.freeonline12.Audio71379.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    	filter.addAction("com.lorsalin.freeonline12.Audio71379.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    	filter.addAction("com.lorsalin.freeonline12.Audio71379.PlaylistManager.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	playlistReceiver = new PlaylistManagerReceiver(this);
	    	if (playlistReceiver != null) {
	    		registerReceiver(playlistReceiver, filter);
	    	}
		}
		
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
	 * the cache task, unbinds both services and unregisters all three receivers, each guarded so
	 * nothing is unbound or unregistered twice. Cached views are dropped and the spinner hidden
	 * last.
	 */
	@Override
	protected void onStop() {
		super.onStop();
        
		if (playlistExpandable) {
			// Make sure an expandable playlist is written out before the activity leaves the
			// screen, unless the manager is already saving or expanding it.
			if (!Audio71379_PlaylistManager.isSavingOrExpanding(this)) {
		    	savePlaylist();
			}
		}

    	if (cacheRefreshTask != null) {
    		cacheRefreshTask.cancel(true);
    		cacheRefreshTask = null;
    	}
    	
        if (serviceBound) {
        	unbindService(audioConnection);
        	serviceBound = false;
        	bindRequested = false;
        }
        if (cacheServiceBound) {
        	unbindService(cacheConnection);
        	cacheServiceBound = false;
        }
        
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
		
        trackTitleView = null;
        seekBar = null;
        
        hideProgress();

        ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the service maps it to.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}
	
	/**
	 * Creates the adapter the first time and afterwards just gives it the current playlist, then
	 * restores the saved scroll position. When needsSync is set and both playlist and service
	 * exist, track 0 starts if the service is stopped, or paused on another playlist, and the flag
	 * is cleared.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
	    	if (getListAdapter() == null) {
	    		setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio71379));
	    	}
	    	else {
	    		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	    		if (adapter != null) adapter.setPlaylist(playlist);
	    	}
	    	
	    	SharedPreferences settings = getPreferences(MODE_PRIVATE);
	    	if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
	    	    // The index and pixel offset come from savePosition, defaulting to the top of the
	    	    // list.
	    	    getListView().setSelectionFromTop(listIndex, listTop);
	    	}
	        if (needsSync && playlist != null && audioService != null) {
	        	boolean playingThis = playlist.matches(audioService.getPlaylist());
	        	if (audioService.isStopped()  
	        			|| (audioService.isPaused() && !playingThis)) {
			        playTrack(0);
	        	}
    			needsSync = false;
	        }
		}
	}

	/**
	 * Picks the shuffle icon for the mode; any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			// Update the indicator icon
			switch (playOrder) {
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
	 * Applies a play order to the activity's playlist and to the service's playlist, refreshes the
	 * icon, persists the order name and shows an optional toast. The service copy is reshuffled
	 * only when its order differs from the activity's playlist or there is none.
	 */
	private void setShuffleMode(PlayOrder playOrder, String toastMessage) {

		// Apply the order to both this activity's playlist and the service's playlist
    	if (playlist != null) {
    		playlist.setPlayOrder(playOrder);
    			if (playOrder == PlayOrder.SHUFFLE) {
    				playlist.shuffle();
    			}
    	}
    	Playlist servicePlaylist = null;
    	if (audioService != null) {
    		servicePlaylist = audioService.getPlaylist();
    	}
    	if (servicePlaylist != null) {
    		servicePlaylist.setPlayOrder(playOrder);
    		if (playOrder == PlayOrder.SHUFFLE) {
    			if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
    				servicePlaylist.shuffle();
    			}
    		}
    	}
    	
    	updateShuffleIndicator(playOrder);

		SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				// commit writes synchronously, so getShuffleMode reads the new value straight
				// after.
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Picks the repeat icon; an unexpected mode shows the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			// Update the indicator icon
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
	 * Sets the mode on the service and the playlist where present, updates the icon and persists
	 * the mode name for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode,  String toastMessage) {
    	if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(repeatMode);
    	}
    	updateRepeatIndicator(repeatMode);

		SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Reuses one toast so a new message replaces the shown one; null or empty messages are
	 * ignored.
	 */
	private void showToast(String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
	    	if (toast == null) toast = Toast.makeText(Audio71379.this, "", Toast.LENGTH_SHORT);
	    	if (toast != null) {
	    		toast.setText(toastMessage);
	    		toast.show();
	    	}
		}
	}
  
    /**
     * Exactly one of the two buttons is visible: pause only when playing and the service is on
     * this playlist, play otherwise.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = isPlaying && isPlayingThisPlaylist();
		if (this.playButton == null) this.playButton = (ImageButton) findViewById(R.id.play);
        if (this.playButton != null) {
        	if (showPause) this.playButton.setVisibility(View.GONE);
        	else this.playButton.setVisibility(View.VISIBLE);
        }
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
		if (this.pauseButton != null) {
			if (showPause) this.pauseButton.setVisibility(View.VISIBLE);
			else this.pauseButton.setVisibility(View.GONE);
		}
    }
    
	/**
	 * Marks the position as current, then hands the playlist to the service and starts playback of
	 * that index with auto resume off. The item is taken from the list adapter, so an adapter must
	 * already be set. Clearing the title view makes the next updateSeekBar rewrite the title from
	 * the service; when the service is not bound it is bound with the same play intent.
	 */
	private void playTrack(int position) {
		if (playlist != null) playlist.setCurrentIndex(position);
    	AudioItem item = (AudioItem) getListAdapter().getItem(position);
    	if (item != null && audioService != null) {
	    	audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
    		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    		intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", position);
	        startService(intent);
    		trackTitleView = null;
	        if (!serviceBound) {
	        	bindRequested = true;
	        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	        }
	        else {
		        updateSeekBar();
	        }
    	}
	}
    
	/**
	 * Hands a new playlist to the service while keeping its current track. If the service is on a
	 * playlist that matches the new one but not the activity's playlist, its index is reused when
	 * it still holds the service's current item; otherwise the item is searched for by identity
	 * and then by URL, so an item at 7 in the new list makes 7 current. A service playlist
	 * matching neither returns without changes. From PlaylistManagerReceiver the argument is the
	 * activity's own playlist field.
	 */
	private void applyPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int pos = servicePlaylist.getCurrentIndex();
					if (pos == -1 || !AudioItem.isSame(servicePlaylist.getItem(pos), 
							audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						pos = -1;
						if (item != null) {
							pos = newPlaylist.indexOf(item);
							if (pos == -1) {
								pos = newPlaylist.indexOfUri(item.getUrl());
							}
						}
					}
		    		if (newPlaylist.isValidIndex(pos)) {
		    			newPlaylist.setCurrentIndex(pos);
		    		}
				}
				// The new playlist takes the service's playback state so rows show it correctly.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
    
    /**
     * Looks the view up lazily and ignores the call if the layout lacks it.
     */
    private void setTotalTime(String totalTimeStr) {
    	if (totalTimeView == null) {
    		totalTimeView = (TextView) findViewById(R.id.time_total);
    	}
    	if (totalTimeView != null) totalTimeView.setText(totalTimeStr);
    }

	/**
	 * Maps a RingtoneManager type to its label; any other type throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String typeString = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeString = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeString = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeString = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeString;
	}

    void setCurrentTime(String currTimeStr) {
    	if (currentTimeView == null) {
    		currentTimeView = (TextView) findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null) currentTimeView.setText(currTimeStr);
    }

    /**
     * statusText is updated even when the title view is missing, so the value still reaches the
     * saved state and the receivers' checks.
     */
    final void setTrackTitle(String title) {
    	this.statusText = title;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) trackTitleView.setText(title);
    }
    
	/**
	 * Registers a playlist with the same id and persisted modes, and no tracks added here, as the
	 * manager's current playlist, then sends the EXPAND request with the four resource array ids
	 * and the save file name. The result arrives as a PLAYLIST_EXPANDED or ERROR broadcast, and
	 * the spinner shown here is hidden by either.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71379.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), Audio71379_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
			.setId("Audio71379/playlist_496514_529499_71379")
	 		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	  		.setPlayOrder(getShuffleMode())
	  		.setRepeatMode(getRepeatMode())
	        .setOwner(getClass().getName())
	        .build();
		if (playlist != null) {
			Audio71379_PlaylistManager.setCurrentPlaylist(playlist);
	        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", R.array.Audio71379_track_files);
	        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio71379_track_titles);
	        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio71379_track_descriptions);
	        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio71379_track_types);
	        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71379_playlist.json");
	        // Asks the manager to save the expanded playlist itself, which is why the expanded
	        // path in the receiver does not save.
	        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		}
		else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		updateList(getListView());
		}
	}

	/**
	 * Reads the persisted repeat mode name, defaulting to OFF; the playlist, the service and
	 * finally OFF are consulted only when no preferences object is returned. The stored name must
	 * be a RepeatMode constant for valueOf to accept it.
	 */
	final RepeatMode getRepeatMode() {
    	RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
    
	/**
	 * Same pattern as getRepeatMode for the play order, with SEQUENTIAL as the stored default and
	 * final fallback.
	 */
	final PlayOrder getShuffleMode() {
    	PlayOrder playOrder = null;
		SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			String name = PlayOrder.SEQUENTIAL.name();
			playOrder = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", name));
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			}
			else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}
    
	/**
	 * Stores the first visible row and the pixel offset of its top edge, so a list scrolled until
	 * row 5 sits 12 px above the top saves 5 and -12, which updateList passes to
	 * setSelectionFromTop. The playlist's player state and current index are stored alongside when
	 * a playlist exists.
	 */
	private void savePosition() {
		int position = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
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
	 * The guard for every action that should affect the service only when it is playing the
	 * playlist shown here.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null 
	    		&& playlist.matches(audioService.getPlaylist());
    }
    
	/**
	 * A missing TelephonyManager counts as having telephony; only a phone type of NONE returns
	 * false.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE; 
	}

	/**
	 * Prefers the service's now-playing text, skipping the no-track string and adding the URL when
	 * the current item shows it. Without a service track it describes the playlist's current item,
	 * and any empty result falls back to the app name in the listening_to format.
	 */
	private Intent createShareIntent() {
		String text = "";
    	if (audioService != null && audioService.hasTrack()) {
    		String title = audioService.getNowPlayingText();
    		if (title != null) {
    			if (title.length() > 0) {
    				if (!title.equals(getString(R.string.no_track))) {
    					text = getString(R.string.listening_to, title);
    				}
    			}
    		}
    		AudioItem item = audioService.getCurrentItem();
    		if (item != null && item.isUriShown()) {
    			if (text.length() > 0) {
    				text += " ";
    			}
    			text += item.getUrl();
    		}
    	}
    	else if (playlist != null && playlist.getCurrentIndex() != -1) {
        	AudioItem item = playlist.getCurrentItem();
    		text = describeItem(item);
    	}
    	
    	if (text.length() == 0) {
    		text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
    	}
    	
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        
        return intent;
	}

	/**
	 * Puts a spinner on the refresh item, or records the request when the item does not exist yet.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}
    
	/**
	 * Clearing progressPending also cancels a request that had not been shown yet.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

    /**
     * Looks up the seek bar on every call and enables it only while the service plays this
     * playlist. The maximum comes from the duration, a position of -1 shows 0:00, and a total of
     * -1 shows 0:00 as the length. While playing, the periodic position update is posted one
     * second later, and the play or pause button is set from the service.
     */
    final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
        	final AudioService service = audioService;
			if (service != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
        		if (service.hasTrack()) {
        			seekBar.setMax(service.getDuration());
        			// A null title view means the title is stale, so it is rewritten from the
        			// service.
        			if (trackTitleView == null) setTrackTitle(service.getNowPlayingText());
    	    		int playedPosition = service.getPosition();
    	    		if (playedPosition != -1) {
    	    			seekBar.setProgress(playedPosition);
    	    			setCurrentTime(TimeFormatter.format(playedPosition));
    	    		}
	    			else {
	    				seekBar.setProgress(0);
	    				setCurrentTime("0:00");
	    			}
        			int total = service.getDuration();
	    			if (total != -1) {
	    				setTotalTime(TimeFormatter.format(total));
	    			}
	    			else {
	    				setTotalTime("0:00");
	    			}
        			if (service.isPlaying()) {
        	    		seekBar.postDelayed(seekUpdateTask, 1000);
        			}
        		}
        		else {
        			// No track yet
    				seekBar.setProgress(0);
        		}
        		// A fresh listener is attached on each call, replacing the previous one.
        		seekBar.setOnSeekBarChangeListener(new SeekBarListener71379(this));
        		updatePlayPauseButtons(service.isPlaying());
        	}
        	else {
				seekBar.setEnabled(false);
        	}
        }
    }
    
	/**
	 * Sets the manager's static current playlist before starting the SAVE request, since the
	 * manager reads the playlist from there.
	 */
	final void savePlaylist() {
        Intent intent = new Intent("com.lorsalin.freeonline12.Audio71379.PlaylistManager.action.SAVE", 
        		null, Audio71379.this, Audio71379_PlaylistManager.class);
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71379_playlist.json");
		Audio71379_PlaylistManager.setCurrentPlaylist(playlist);
	    startService(intent);
	}

} // Audio71379
