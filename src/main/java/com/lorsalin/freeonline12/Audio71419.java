/*
 * Runs a single-playlist music screen whose state is shared with the receiver classes through
 * package-private fields such as playlist, audioService, seekBar and statusText. onStart binds the
 * player and cache services and registers the three receivers. onStop undoes each of those steps,
 * after first saving an expandable playlist unless the manager is already saving or expanding it,
 * so broadcasts reach the screen only between the two calls. The playlist is built straight from
 * resource arrays in onCreate or obtained from the playlist manager, whose broadcasts lead back
 * into syncPlaylist, refreshList and updateIndicators. Buttons, row taps and context menu groups
 * become start intents for the player or cache service. Track details are fetched by a task
 * started when progress dialog 3 is prepared, and info dialog 2 shows whatever the trackInfo
 * fields hold.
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
 * List screen for one fixed playlist. It shows the tracks and drives the bound AudioService
 * through start intents. It also asks Audio71419_PlaylistManager to load, expand and save the
 * playlist in "Audio71419_playlist.json". Shuffle and repeat modes live in the shared preferences
 * file "com.lorsalin.freeonline12.AudioActivity". List scroll position and player state live in
 * this activity's own preferences.
 */
public class Audio71419 extends SherlockListActivity implements View.OnClickListener {
	
	private static boolean enabled = true;
	
	/**
	 * Shared by all instances; onCreate asks it whether the action bar should show home-as-up.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private Audio71419CacheRefreshTask cacheRefreshTask;
	
	/** View with track information. */
    private View trackInfoView;
    
	/** Scroll position of the track info dialog. */
    int trackInfoScrollY;
    
    /** Title text from track info. */
    String trackInfoTitle;
    
    /** Album text from track info. */
    String trackInfoAlbum;
    
    /** Artist text from track info. */
    String trackInfoArtist;
    
    /** Year text from track info. */
    String trackInfoYear;
    
    /** SHOUTcast text from track info. */
    String trackInfoShoutcast;
    
    /** Description text from track info. */
    String trackInfoDescription;

    /** AudioItem while getting track info. */
    AudioItem trackInfoItem;
    
    /**
     * Set in onPrepareDialog for dialog 3 to whichever lookup task was started. It is cancelled
     * with interruption in onDestroy and set back to null when an asset cannot be opened.
     */
    TrackInfoTask infoTask;
    
	/** True if the playlist manager should expand the playlist when it is not locally cached. */
	private boolean playlistExpandable;
	
	/** True if the playlist needs to be synced with the playback service when it is ready. */
	boolean pendingSync;
	
	/**
	 * Created on the thread that builds the activity, which is the main thread, so runnables
	 * posted from onPrepareDialog run there after it returns.
	 */
	private final Handler handler = new Handler();
	
	/** Used to restore the list position. */
	private Parcelable listState;
	
	/** True while the activity is retaining its configuration; cleared in onPause(). */
	private boolean retainingConfig;
	
	/** The track index in the playlist that corresponds to list row 0. */
	private int listOffset;
	
	/** The refresh action menu item, if it exists. */
	private MenuItem refreshMenuItem;
	
	/** True if the refresh action menu item should display a progress indicator when it is created. */
	private boolean refreshInProgress;
	
	/** True if the refresh option menu item and ActionBar icon should be added. */
	private boolean needRefreshAction;
	
    /**
     * Wraps a blink runnable bound to this activity. startBlinking and stopBlinking are the only
     * places that start and stop it.
     */
    ProgressTicker progressTicker = new ProgressTicker(new Audio71419BlinkRunnable(this));

    /**
     * Looked up lazily by setTrackTitle. playTrack and onStop set it back to null so that the next
     * updateSeekBar rewrites the title from the service.
     */
    private TextView trackTitleView;
    
    /**
     * Looked up lazily by setCurrentTime. stopBlinking does nothing until that lookup has happened
     * at least once.
     */
    TextView timeCurrent;
    
    private TextView timeTotal;
    
    /**
     * updateSeekBar looks this up again on each call and onStop clears it. The receivers skip
     * position updates while it is null.
     */
    SeekBar seekBar;
    
    /**
     * Posted on the seek bar with a one-second delay by updateSeekBar, only while the service
     * reports it is playing.
     */
    Runnable progressRunnable = new Audio71419ProgressRunnable(this);
	
	/**
	 * onStop unbinds the player connection only while this is true, then clears it together with
	 * binding.
	 */
	boolean bound = false;
	
	/**
	 * Set when a bind is requested and cleared in onStop. onStart checks it together with bound so
	 * it does not request a second bind while one is pending.
	 */
	private boolean binding = false;
	
	/**
	 * onStart binds the cache service while this is false, and onStop unbinds it while it is true.
	 */
	boolean cacheBound;
	
	/** Allows setting ringtone from context menu. */
	private boolean ringtoneEnabled = true;
	
	/** Allows setting notification tone from context menu. */
	private boolean notificationEnabled = true;
	
	/** Allows setting alarm tone from context menu. */
	private boolean alarmEnabled = true;
	
	/** Allows sharing the now playing text from context menu. */
	private boolean shareEnabled = true;
	
	/**
	 * When false, onCreateOptionsMenu removes the share action instead of setting up its provider.
	 */
	private boolean shareMenuEnabled = true;
	
	/**
	 * Passed to both player bindService calls, in onStart and playTrack, and to unbindService in
	 * onStop.
	 */
	private ServiceConnection playerConnection = new Audio71419ServiceConnection(this);
	
	private ServiceConnection cacheConnection = new Audio71419CacheConnection(this);
	
	/**
	 * The three receivers are non-null only between registration in onStart and unregistration in
	 * onStop. The null checks in onStart keep each receiver from being registered twice.
	 */
	private Audio71419$AudioServiceReceiver audioServiceReceiver;

	private Audio71419$SetRingtoneReceiver setRingtoneReceiver;
	
	private Audio71419$PlaylistManagerReceiver playlistManagerReceiver;

    /** The configured theme. */
	int themeId = -1;
    
    private ImageView backgroundFrosting;
    
    /**
     * Cached by onCreate or showPlaying. showPlaying keeps this button and pauseButton in opposite
     * visibility.
     */
    private ImageButton playButton;
    
    private ImageButton pauseButton;
    
    /** Last orientation. */
    private int rotation = -1;

    private PlayerType playerType = PlayerType.STREAM;
    
    /** The object that manages playback state. */
    AudioService audioService;
    
    /**
     * While this is null, isCached reports false, the download and delete menu actions fall back
     * to start intents, and cancel and progress resets are skipped.
     */
    AudioCacheService audioCacheService;
    
    /** The Toast that shows information about the results of a user action. */
    private Toast statusToast = null;
    
    /** Text shown in the track title view. */
    String statusText;
    
    /**
     * Saved and restored across recreation. onPrepareDialog fills dialog 2 only while it is true,
     * and onCreate uses it to force a load with a zero age limit.
     */
    boolean showingTrackInfo;
    
    /** The current playlist that will be played. */
    Playlist playlist;
    
    PlaylistLoader playlistLoader;

    boolean blinkVisible = false;
    
    /**
     * Builds the listening-to text for an item. It is the title, followed by the non-empty artist,
     * album and year in parentheses, separated by commas, and then the URL when the item shows it;
     * without a title, the URL alone is used. For title "Song", artist "A", no album and year
     * "1999" the inner text is "Song (A, 1999)". A null item, or one with neither a title nor a
     * URL, still goes through the listening_to format with an empty argument.
     */
    private String buildTrackTitle(final AudioItem item) {
    	String title;
    	if (item != null) {
    		title = item.getTitle();
    		if (title != null && title.length() > 0) {
    			final String artist = item.getArtist();
    			final String album = item.getAlbum();
    			final String year = item.getYear();
    			final boolean hasArtist = artist != null && artist.length() > 0;
    			final boolean hasAlbum = album != null && album.length() > 0;
    			final boolean hasYear = year != null && year.length() > 0;
    			if (hasArtist || hasAlbum || hasYear) {
    				String details = title + " (";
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
    				title = details + ")";
    			}
    			// The URL is appended only on the titled branch, because the untitled branch
    			// already uses it as the whole text.
    			if (item.isUriShown()) {
    				if (title.length() > 0) {
    					title = title + " ";
    				}
    				title = title + item.getUrl();
    			}
    		} else {
    			final String uri = item.getUrl();
    			if (uri != null && uri.length() > 0) {
    				title = item.getUrl();
    			} else {
    				title = "";
    			}
    		}
    	} else {
    		title = "";
    	}
    	return getString(R.string.listening_to, title);
    }
    
    /**
     * Hands one track to SetRingtoneService after checking, in order, that external storage is
     * mounted, that a playlist exists, that the index is valid, that the track is not a live
     * stream and, for the ringtone type, that the device has telephony. Each failed check ends
     * with a long toast instead. type must be one of the three RingtoneManager constants, because
     * getRingtoneTypeName throws for any other value while building the failure messages.
     */
    private void setRingtone(final int index, final int type) {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		if (playlist != null) {
    			AudioItem item;
    			if (playlist.isValidIndex(index)) {
    				item = playlist.getItem(index);
    			} else {
    				item = null;
    			}
    			if (item != null) {
    				if (item.getSource().isLiveStream()) {
    					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    				} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
    					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    				} else {
    					Intent intent = new Intent(this, SetRingtoneService.class);
    					intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", item);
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
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Starts the playlist manager's LOAD action for the JSON file, with maxAgeMillis as the age
     * extra. Callers pass 0 while track info is involved and one day otherwise.
     * PlaylistManagerReceiver handles the results.
     */
    private void loadPlaylist(final long maxAgeMillis) {
    	Intent intent = new Intent("com.lorsalin.freeonline12.Audio71419.PlaylistManager.action.LOAD", null, this, Audio71419_PlaylistManager.class);
    	intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71419_playlist.json");
    	intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    	startService(intent);
    }
    
    /**
     * Points the list at the current playlist, creating the adapter the first time, then restores
     * the saved scroll position. When a sync is pending and both the playlist and the service
     * exist, it may start track 0, and it then clears pendingSync in either case. Nothing happens
     * when listView is null.
     */
    void refreshList(final ListView listView) {
    	if (listView != null) {
    		if (getListAdapter() == null) {
    			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio71419));
    		} else {
    			final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
    			if (adapter != null) {
    				adapter.setPlaylist(playlist);
    			}
    		}
    		// Restores the row and pixel offset that savePlaybackPosition stored. With nothing
    		// saved, the list starts at row 0 with offset 0.
    		final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    		if (prefs != null) {
    			final int listIndex = prefs.getInt("listIndex", 0);
    			final int listTop = prefs.getInt("listTop", 0);
    			getListView().setSelectionFromTop(listIndex, listTop);
    		}
    		if (pendingSync && playlist != null && audioService != null) {
    			final boolean isPlaylist = playlist.isSame(audioService.getPlaylist());
    			// Reads as shouldAutoPlay() || (isStopped() && !isPlaylist). A service that asks
    			// for autoplay always gets track 0 started, and a stopped service gets it only
    			// when it holds a different playlist.
    			if (audioService.shouldAutoPlay() || audioService.isStopped() && !isPlaylist) {
    				playTrack(0);
    			}
    			pendingSync = false;
    		}
    	}
    }
    
    /**
     * Any mode other than SHUFFLE shows the off icon. Nothing happens when the layout has no
     * shuffle indicator.
     */
    private void updateShuffleIndicator(final PlayOrder mode) {
    	final ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
    	if (indicator != null) {
    		switch (mode) {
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
     * Applies the order first to the screen's playlist, shuffling it when the order is SHUFFLE,
     * and then to the service's playlist. After that it updates the icon, stores the mode and
     * shows the message. The options menu passes null, so only the shuffle box shows a toast.
     */
    private void setShuffleMode(final PlayOrder mode, final String message) {
    	if (playlist != null) {
    		playlist.setPlayOrder(mode);
    		if (mode == PlayOrder.SHUFFLE) {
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
    		servicePlaylist.setPlayOrder(mode);
    		// The service copy is shuffled only when there is no screen playlist, or when
    		// hasSameOrder reports that its order differs from the screen playlist's order.
    		if (mode == PlayOrder.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
    			servicePlaylist.shuffle();
    		}
    	}
    	updateShuffleIndicator(mode);
    	// Stored under PLAYLIST_MODE, the key getShuffleMode reads first. commit writes
    	// synchronously, so the mode is on disk before the method returns.
    	final SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
    	if (prefs != null) {
    		final SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("PLAYLIST_MODE", mode.name());
    			editor.commit();
    		}
    	}
    	if (message != null && message.length() > 0) {
    		showStatus(message);
    	}
    }
    
    private void updateRepeatIndicator(final RepeatMode mode) {
    	final ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
    	if (indicator != null) {
    		switch (mode) {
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
     * Pushes the mode to the service and to the playlist, updates the icon and stores the mode
     * under REPEAT_MODE, which getRepeatMode reads first, so the choice survives recreation. A
     * toast appears only on the button path, because the options menu passes null.
     */
    private void setRepeatMode(final RepeatMode mode, final String message) {
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
    	updateRepeatIndicator(mode);
    	final SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
    	if (prefs != null) {
    		final SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("REPEAT_MODE", mode.name());
    			editor.commit();
    		}
    	}
    	if (message != null && message.length() > 0) {
    		showStatus(message);
    	}
    }
    
    /**
     * Creates the toast once and reuses it, so later calls only change its text. Null or empty
     * messages show nothing.
     */
    private void showStatus(final String message) {
    	if (message != null && message.length() > 0) {
    		if (statusToast == null) {
    			statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (statusToast != null) {
    			statusToast.setText(message);
    			statusToast.show();
    		}
    	}
    }
    
    /** Shows the pause button while this playlist is playing, otherwise the play button. */
    void showPlaying(final boolean playing) {
    	// For example, playing=true while the service holds another playlist still shows the play
    	// button.
    	final boolean showPause = playing && isPlayingThisPlaylist();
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
    
    /** Returns true if the given track is in the audio cache. */
    boolean isCached(final String uri) {
    	// Checks for a file at the path the cache service gives for the URI. A false result makes
    	// the context menu offer download instead of delete.
    	return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
    }
    
    /**
     * Sets the playlist's current index. If the adapter has an item at that index and a service is
     * present, it gives the playlist to the service, turns off auto-resume and sends the play
     * intent with the track index. Clearing trackTitleView makes the next updateSeekBar rewrite
     * the title.
     */
    private void playTrack(final int index) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(index);
    	}
    	// getListAdapter() is read without a null check, so the adapter must already have been
    	// set, as refreshList does.
    	if (getListAdapter().getItem(index) != null && audioService != null) {
    		audioService.setPlaylist(playlist);
    		audioService.refreshPlaylist();
    		audioService.setAutoResume(false);
    		Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    		svc.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", index);
    		startService(svc);
    		trackTitleView = null;
    		// The play intent doubles as the bind intent when no binding exists yet. When already
    		// bound, the seek bar is refreshed at once instead.
    		if (!bound) {
    			binding = true;
    			bindService(svc, playerConnection, Context.BIND_AUTO_CREATE);
    		} else {
    			updateSeekBar();
    		}
    	}
    }
    
    /**
     * Reconciles a newly loaded playlist with the one the service holds, then hands the loaded one
     * to the service. When the service's playlist no longer matches the screen's but isSame as the
     * loaded one, the current track is carried over. For example, if the service's current item is
     * found at index 5 of the loaded list, the loaded list's current index becomes 5.
     */
    void syncPlaylist(final Playlist loaded) {
    	if (audioService != null && loaded != null) {
    		final Playlist current = audioService.getPlaylist();
    		if (current != null) {
    			Playlist.sync();
    			if (!current.matches(playlist)) {
    				if (!current.isSame(loaded)) {
    					// A service playlist that neither matches the screen's nor isSame as the
    					// loaded one is left untouched, and the service is not updated.
    					return;
    				}
    				int index = current.getCurrentIndex();
    				// The service playlist's current index is kept only if its item is the
    				// service's current item. Otherwise the item is located in the loaded list,
    				// first with indexOf and then by URL.
    				if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
    					final AudioItem item = audioService.getCurrentItem();
    					if (item != null) {
    						index = loaded.indexOf(item);
    						if (index == -1) {
    							index = loaded.indexOfUri(item.getUrl());
    						}
    					} else {
    						index = -1;
    					}
    				}
    				// A -1 from failed lookups is rejected here, so the loaded list keeps its own
    				// current index.
    				if (loaded.isValidIndex(index)) {
    					loaded.setCurrentIndex(index);
    				}
    			}
    			// The loaded list takes the service's playback state whether or not the current
    			// index moved.
    			loaded.setState(audioService.getState());
    		}
    		// Also reached when the service held no playlist, in which case the service simply
    		// adopts the loaded one.
    		audioService.setPlaylist(loaded);
    		audioService.refreshPlaylist();
    	}
    }
    
    private void setTotalTime(final String text) {
    	if (timeTotal == null) {
    		timeTotal = (TextView) findViewById(R.id.time_total);
    	}
    	if (timeTotal != null) {
    		timeTotal.setText(text);
    	}
    }
    
    /**
     * Maps the three RingtoneManager types to display names. Any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(final int type) {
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
    
    void setCurrentTime(final String text) {
    	if (timeCurrent == null) {
    		timeCurrent = (TextView) findViewById(R.id.time_current);
    	}
    	if (timeCurrent != null) {
    		timeCurrent.setText(text);
    	}
    }
    
    /**
     * statusText is updated even when the view is missing, so the text is still saved in
     * onSaveInstanceState and compared by the receivers.
     */
    final void setTrackTitle(final String text) {
    	statusText = text;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(text);
    	}
    }
    
    /**
     * Installs a new playlist, built with this screen's id, stored modes and owner but without
     * addTracks, as the manager's current playlist. It then asks the manager to expand it from the
     * four track resource arrays and to save it to the JSON file, showing refresh progress
     * meanwhile. PlaylistManagerReceiver reads the result back through getCurrentPlaylist.
     */
    final void expandPlaylist() {
    	Intent intent = new Intent("com.lorsalin.freeonline12.Audio71419.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio71419_PlaylistManager.class);
    	final Playlist expanding = new PlaylistBuilder(this).setId("Audio71419/playlist_496514_529499_71419")
    			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
    			.setPlayOrder(getShuffleMode())
    			.setRepeatMode(getRepeatMode())
    			.setOwner(getClass().getName())
    			.build();
    	// If the builder returns null, the list is refreshed with whatever playlist the screen
    	// already had.
    	if (expanding != null) {
    		Audio71419_PlaylistManager.setCurrentPlaylist(expanding);
    		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", R.array.Audio71419_track_files);
    		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio71419_track_titles);
    		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio71419_track_descriptions);
    		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio71419_track_types);
    		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71419_playlist.json");
    		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    		startService(intent);
    		showRefreshProgress();
    	} else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		refreshList(getListView());
    	}
    }
    
    /**
     * The stored preference wins over the playlist and the service, and a missing key reads as
     * OFF. The stored string must be an exact RepeatMode constant name, because valueOf throws for
     * anything else.
     */
    final RepeatMode getRepeatMode() {
    	RepeatMode mode = null;
    	final SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
    	if (prefs != null) {
    		mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Reads PLAYLIST_MODE the same way, with SEQUENTIAL for a missing key. A stored string that is
     * not a PlayOrder constant name makes valueOf throw.
     */
    final PlayOrder getShuffleMode() {
    	PlayOrder mode = null;
    	final SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
    	if (prefs != null) {
    		mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
     * Records the first visible row and its top offset in pixels, which refreshList passes back to
     * setSelectionFromTop. With no child views the offset is saved as 0. When a playlist exists,
     * its player state and current index are stored as well.
     */
    private void savePlaybackPosition() {
    	final int listIndex = getListView().getFirstVisiblePosition();
    	final View firstChild = getListView().getChildAt(0);
    	final int listTop = firstChild == null ? 0 : firstChild.getTop();
    	final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    	if (prefs != null) {
    		final SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putInt("listIndex", listIndex);
    			editor.putInt("listTop", listTop);
    			if (playlist != null) {
    				editor.putString("playerState", playlist.getPlayerState().name());
    				editor.putInt("currentTrack", playlist.getCurrentIndex());
    			}
    			editor.commit();
    		}
    	}
    }
    
    /**
     * Both receivers use this to decide whether a broadcast concerns this screen. It is false
     * whenever the service or the playlist is null.
     */
    final boolean isPlayingThisPlaylist() {
    	return audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist());
    }
    
    /** Stops the paused-time blinking and leaves the current time visible. */
    void stopBlinking() {
    	// Nothing is stopped until setCurrentTime has looked up timeCurrent, so blinking started
    	// before then keeps running.
    	if (progressTicker != null && timeCurrent != null) {
    		progressTicker.stop();
    		timeCurrent.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * A missing telephony service counts as having telephony; only an explicit PHONE_TYPE_NONE
     * counts as none. That result hides the ringtone entry and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
    	final TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Prefers the service's now-playing text unless it equals the no_track string, appending the
     * URL when the current item shows it. Without a service track, it falls back to
     * buildTrackTitle for the playlist's current item.
     */
    private Intent createShareIntent() {
    	String listeningTo = "";
    	if (audioService != null && audioService.hasTrack()) {
    		final String nowPlaying = audioService.getNowPlayingText();
    		if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
    			listeningTo = getString(R.string.listening_to, nowPlaying);
    		}
    		final AudioItem item = audioService.getCurrentItem();
    		if (item != null && item.isUriShown()) {
    			if (listeningTo.length() > 0) {
    				listeningTo = listeningTo + " ";
    			}
    			listeningTo = listeningTo + item.getUrl();
    		}
    	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
    		listeningTo = buildTrackTitle(playlist.getCurrentItem());
    	}
    	// With no text from either source, the shared text is listening_to filled with the app
    	// name for the current theme.
    	final String text = listeningTo.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId)) : listeningTo;
    	Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
    	shareIntent.putExtra(Intent.EXTRA_TEXT, text);
    	return shareIntent;
    }
    
    /**
     * If the refresh item does not exist yet, the request is remembered in refreshInProgress so
     * onCreateOptionsMenu can apply it once the item has been created.
     */
    private void showRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		refreshInProgress = false;
    	} else {
    		refreshInProgress = true;
    	}
    }
    
    void resetSeekBar() {
    	if (seekBar == null) {
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	}
    	if (seekBar != null) {
    		seekBar.setProgress(0);
    	}
    	setCurrentTime("0:00");
    }
    
    /**
     * Also clears the flag, so a menu created later does not start the spinner again.
     */
    final void hideRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
    	refreshInProgress = false;
    }
    
    /**
     * Always looks the seek bar up again, because onStop sets it to null. When the service holds
     * this screen's playlist and has a track, the max is set to the duration, and the progress and
     * current time are set to the position. The total time is set to the duration.
     */
    final void updateSeekBar() {
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null) {
    		if (audioService != null && isPlayingThisPlaylist()) {
    			seekBar.setEnabled(true);
    			if (audioService.hasTrack()) {
    				seekBar.setMax(audioService.getDuration());
    				// The title is rewritten only when trackTitleView was cleared, which playTrack
    				// and onStop do.
    				if (trackTitleView == null) {
    					setTrackTitle(audioService.getNowPlayingText());
    				}
    				final int position = audioService.getPosition();
    				// A position of -1 shows 0:00 and an empty bar; a duration of -1 likewise
    				// shows 0:00 as the total.
    				if (position != -1) {
    					seekBar.setProgress(position);
    					setCurrentTime(TimeFormatter.format(position));
    				} else {
    					seekBar.setProgress(0);
    					setCurrentTime("0:00");
    				}
    				final int duration = audioService.getDuration();
    				if (duration != -1) {
    					setTotalTime(TimeFormatter.format(duration));
    				} else {
    					setTotalTime("0:00");
    				}
    				// A paused or stopped track gets no progress runnable, so the bar stays where
    				// it is until the next broadcast.
    				if (audioService.isPlaying()) {
    					seekBar.postDelayed(progressRunnable, 1000L);
    				}
    			} else {
    				seekBar.setProgress(0);
    			}
    			// A new listener is attached on every call, replacing the previous one.
    			seekBar.setOnSeekBarChangeListener(new Audio71419SeekBarListener(this));
    			showPlaying(audioService.isPlaying());
    		} else {
    			// Disabled while the service is absent or holds another playlist, so dragging the
    			// bar cannot seek another playlist's track.
    			seekBar.setEnabled(false);
    		}
    	}
    }
    
    /**
     * Saves the screen's playlist to the JSON file through the manager.
     */
    final void savePlaylist() {
    	Intent intent = new Intent("com.lorsalin.freeonline12.Audio71419.PlaylistManager.action.SAVE", null, this, Audio71419_PlaylistManager.class);
    	intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71419_playlist.json");
    	// The playlist is handed over before the intent is sent, because the SAVE intent carries
    	// only the file name.
    	Audio71419_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
    }
    
    /** Starts the blinking of the current time while paused. */
    void startBlinking() {
    	if (progressTicker != null) {
    		progressTicker.start();
    	}
    }
    
    void updateIndicators() {
    	updateShuffleIndicator(getShuffleMode());
    	updateRepeatIndicator(getRepeatMode());
    }
    
    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
    	ActivityTracker.onBackPressed(this);
    	super.onBackPressed();
    }

    /* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View view) {
    	// Play gives the screen's playlist to the service and starts at the playlist's current
    	// index. Pause and stop send only the action to the service, and every button does nothing
    	// while there is no service.
    	Intent svc = null;
    	if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(this.playlist);
					audioService.refreshPlaylist();
					svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// With no playlist, track 0 is requested.
					final int currentPos = playlist != null ? playlist.getCurrentIndex() :  0;
					svc.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", currentPos);
					svc.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
					startService(svc);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(svc);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(svc);
				}
			} else if (id == R.id.prev) {
				// Prev and next go through the service only when it holds this playlist. Otherwise
				// they only move the local current index and redraw the rows, without starting
				// playback.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter ad = (BaseAdapter)getListAdapter();
					if (ad != null) {
						ad.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter ad = (BaseAdapter)getListAdapter();
					if (ad != null) {
						ad.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The shuffle box toggles between the two orders based on the stored mode, not on
				// the playlist's own order.
				final PlayOrder currentMode = getShuffleMode();
				if (currentMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap moves one step through the cycle OFF, ONE_TRACK, ALL_TRACKS and back to
				// OFF, with a toast for the new mode.
				final RepeatMode currentMode = getRepeatMode();
				switch (currentMode) {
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
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean success = true;

		// onCreateContextMenu stores the list row as the item id and the action as the group id,
		// so the id gives the row and the group selects the action.
		final int position = item.getItemId();
		if (position != -1) {
			int index = listOffset + position;  // Accounts for scrolling of audio list.
			final int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				if (ringtoneEnabled) {
		        	// Only one item in group, don't need itemId switch.
		        	setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
				
			case 2:
				if (notificationEnabled) {
		        	setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
				
			case 3:
				if (alarmEnabled) {
		        	setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			
			case 4:
				// Brings up share dialog.
				if (shareEnabled) {
		        	// Sharing a row uses buildTrackTitle for that row, not the now-playing text
		        	// used by the share action in the options menu.
		        	Intent shareIntent = null;
		    		if (playlist != null) {
		    			final AudioItem item_ = playlist.getItem(index);
		    			if (item_ != null) {
		    				String listeningTo = buildTrackTitle(item_);
		    				
		    				// Fall back to the site name when there is no text.
		    				if (listeningTo.length() == 0) {
		    					listeningTo = getString(R.string.listening_to, ActionBarHelper.getAppName(Audio71419.this, themeId));
		    				}
			    			shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			    			shareIntent.setType("text/plain");
			    			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningTo);
		    			} else {
		    				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    			}
		    		} else {
		    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    		}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			
			// Group 6 is the track info entry. The chosen item is parked in trackInfoItem, which
			// onSaveInstanceState also keeps across recreation.
			case 6:
				if (playlist != null) {
					final AudioItem item_ = playlist.getItem(index);
					if (item_ != null) {
						item_.getSource().isLiveStream();
						// Track info will be gotten in onPrepareDialog().
						trackInfoItem = item_;
						showDialog(3);
					}
				}
				break;
				
			// Groups 11 and 12 differ only in the last download flag and the AUTOPLAY extra, true
			// for 11 and false for 12. Only cacheable items that are not live streams are sent.
			case 11:
				if (playlist != null) {
					final AudioItem item_ = playlist.getItem(index);
					if (item_ != null && item_.isCacheable() && !item_.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item_.getUrl(), false, true);
							// Leaving the switch here skips the start intent fallback below, so a
							// present cache service gets exactly one request.
							break;
						}
						Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item_.getUrl());
						intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
				break;
				
			case 12:
				if (playlist != null) {
					final AudioItem item_ = playlist.getItem(index);
					if (item_ != null && item_.isCacheable() && !item_.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item_.getUrl(), false, false);
							break;
						}
						Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item_.getUrl());
						intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
				break;
				
			// Cancelling has no start intent fallback, so it needs the cache service to be
			// present.
			case 13:
				if (playlist != null && audioCacheService != null) {
					final AudioItem item_ = playlist.getItem(index);
					if (item_ != null) {
						audioCacheService.cancelDownload(item_.getUrl());
					}
				}
				break;
				
			case 14:
				playTrack(index);
				break;
				
			case 15:
				playTrack(index);
				break;
			
			// Pause, and stop in group 17, act only when the row is the current track of the
			// playlist the service is playing.
			case 16:
				if (audioService != null && playlist != null
						&& playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					// Item selected is the current item.
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					final Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(svc);
				}
				break;
			
			case 17:
				if (audioService != null && playlist != null
						&& playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					// Item selected is the current item.
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					final Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(svc);
				}
				break;
				
			// For the current track, restart seeks to 0 and also zeroes its cached progress when
			// the cache service exists. For any other row it only zeroes the cached progress,
			// which needs the cache service. The rows are redrawn when either happened.
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed;
			        if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						// Item selected is the current item.
				        audioService.refreshPlaylist();
						audioService.setAutoResume(false);
				        audioService.seekTo(0);
				        if (audioCacheService != null) {
				        	audioCacheService.setProgress(playlist.getItemUri(index), 0);
				        }
						changed = true;
			        } else if (audioCacheService != null) {
			        	// Item selected is not the current item, reset its resume position.
			        	audioCacheService.setProgress(playlist.getItemUri(index), 0);
			        	changed = true;
			        } else {
			        	changed = false;
			        }
				    if (changed) {
						BaseAdapter ad = (BaseAdapter)getListAdapter();
		    			if (ad != null) {
		    				ad.notifyDataSetChanged();
		    			}
		    		}
				}
				
				break;
				
			// Delete calls the cache service directly when present and otherwise sends the DELETE
			// action as a start intent.
			case 19:
				if (playlist != null) {
					final AudioItem item_ = playlist.getItem(index);
					if (item_ != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(item_.getUrl());
						} else {
							Intent uncache = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							uncache.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item_.getUrl());
							startService(uncache);
						}
					}
				}
				break;
				
			default:
				// Unknown groups return the superclass's answer directly, bypassing success.
				return super.onContextItemSelected(item);
			}
		} else {
			// An item id of -1 carries no row, so the superclass handles it.
			success = super.onContextItemSelected(item);
		}
		return success;
	}

	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final int layoutId = R.layout.audio_list;
        setContentView(layoutId);
        
        // The controls layout is inflated into the stub and its title text color is set. If
        // inflation yields nothing, the stub is hidden.
        final ViewStub importStub = (ViewStub) findViewById(R.id.music_controls);
        if (importStub != null) {
        	importStub.setLayoutResource(R.layout.music_controls);
			// The inflated controls keep the id from their own layout instead
			// of taking the stub's.
			importStub.setInflatedId(View.NO_ID);
			final View inflated = importStub.inflate();
			if (inflated != null) {
				final TextView title = (TextView)inflated.findViewById(R.id.track_title);
				if (title != null) {
					try {
						title.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException x) {
						/* Ignore, keep the default text color. */
					}
				}
			} else {
				importStub.setVisibility(View.GONE);
			}
        }
        
        // Music controls.
		if (playButton == null) {
        	// Caching the buttons lets showPlaying reuse them. Every control is optional, and a
        	// missing one simply gets no listener.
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
        final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
        	prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
        	nextButton.setOnClickListener(this);
        }
        final View shuffleBox = (View)findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
        	shuffleBox.setOnClickListener(this);
        }
        final View repeatBox = (View)findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
        	repeatBox.setOnClickListener(this);
        }
        
        // Resolved once; any value other than -1 means it is already set.
        if (themeId == -1) {
        	themeId = ActionBarHelper.getThemeId((Context)this);
        }
		
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
    	ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
        // Show frosting over background image.
        final View frosting = (View)findViewById(R.id.background_frosting);
        if (frosting != null) {
           	frosting.setBackgroundColor(0x7F333333);
        }
        
        // Restores the track info, the title text and the refresh flags written in
        // onSaveInstanceState. The list position comes back separately through
        // onRestoreInstanceState and onResume.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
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
			// These keys pair with onSaveInstanceState, so a rotation during a refresh re-arms the
			// spinner once the options menu exists.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
		
        // Cleared on each creation; refreshList starts playback only while this is true.
        pendingSync = false;
        // No new request is sent while the manager is already loading or expanding, as happens
        // after a rotation.
        if (!Audio71419_PlaylistManager.isLoadingOrExpanding(this)) {
			// An expandable playlist goes through the manager and gains the refresh action. A
			// fixed playlist is built directly from the four resource arrays.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio71419_track_types, R.array.Audio71419_track_files);
	        if (playlistExpandable) {
	    		needRefreshAction = true;
	    		// Reload from storage regardless of age while track info is being shown.
	    		long maxAgeMillis = showingTrackInfo || trackInfoItem != null ? 0L : 1000L * 60L * 60L * 24L;
	            // Without track info involved, the limit is one day: 1000 × 60 × 60 × 24 =
	            // 86,400,000 ms.
	            loadPlaylist(maxAgeMillis);
	        } else {
		        playlist = new PlaylistBuilder(this).setId("Audio71419/playlist_496514_529499_71419")
		        		.addTracks(this, R.array.Audio71419_track_files, R.array.Audio71419_track_titles, R.array.Audio71419_track_descriptions, R.array.Audio71419_track_types)
		        		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		        		.setPlayOrder(getShuffleMode())
		        		.setRepeatMode(getRepeatMode())
		        		.setOwner(getClass().getName())
		        		.build();
		        // A fixed playlist needs no trip through the manager, so the list is filled right
		        // away.
		        refreshList(listView);
	        }
        } else {
        	// Only a first start recomputes expandability here; after recreation the restored
        	// flags are kept.
        	if (savedInstanceState == null) {
    			playlistExpandable = Playlist.isExpandable(this, R.array.Audio71419_track_types, R.array.Audio71419_track_files);
        		// First time through, make sure refresh action is now added to action bar.
    			needRefreshAction = playlistExpandable;
        	}
        	if (Audio71419_PlaylistManager.isExpanding(this)) {
        		// Playlist is already expanding (i.e. after rotation).
        		showRefreshProgress();
        	}
        }
        
        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onCreate(this);
        
		UiHelper.init(this);
		
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
            rotation = display.getRotation(); 
		}
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast assumes the menu was opened from the list registered in onCreate.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// position is the playlist index. info.position, the row, becomes each item's id so that
		// onContextItemSelected can add listOffset back.
		final int position = info.position + listOffset;
    	
		if (playlist != null) {
        	if (playlist.isValidIndex(position)) {
        		final AudioItem item = playlist.getItem(position);
        		if (item != null) {
        			final String title = item.getTitle();
        			menu.setHeaderTitle(title);
    				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        		} else {
        			menu.setHeaderTitle(R.string.audio_context_menu_title);
        		}
	        	// The ringtone entry appears only on devices with telephony; the other entries
	        	// depend only on their flags.
	        	if (ringtoneEnabled && hasTelephony()) {
	        		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	        	}
	        	if (notificationEnabled) {
	        		menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	        	}
	        	if (alarmEnabled) {
	        		menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	        	}
	        	if (shareEnabled) {
	        		menu.add(4, info.position, 0, R.string.audio_context_menu_share);
	        	}
	        	// Cacheable items that are not live streams get one cache entry: delete (group 19)
	        	// when the file is already cached, otherwise the non-autoplay download (group 12).
	        	if (item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
	        		boolean kept = isCached(item.getUrl());
	        		menu.add(kept ? 19 : 12, info.position, 0,
	        				kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
	        	}
        	}
    	}
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		
        // Dialog 0 is the about box, 2 is the track info view and 3 is the progress dialog shown
        // while info is fetched. Each is created once here and refilled in onPrepareDialog each
        // time it is shown.
        switch(id) {
        case 0:
        	dialog = AboutDialogs.createAboutDialog(this);
    		break;

        case 2:
    		// trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach its
    		// child views.
    		trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
    		AlertDialog.Builder builder = new AlertDialog.Builder(this)
    			.setTitle(R.string.track_info_dialog_title)
    			.setView(trackInfoView)
    			.setPositiveButton(android.R.string.ok, new Audio71419ResetFlagClickListener(this))
    			.setOnCancelListener(new Audio71419ResetFlagCancelListener(this));
    		dialog = builder.create();
    		break;

        case 3:
        	{
        		ProgressDialog progressDialog = new ProgressDialog(this);
        		dialog = progressDialog;
            	progressDialog.setMessage(getString(R.string.getting_track_info));
            	progressDialog.setIndeterminate(true);
            	progressDialog.setOnCancelListener(new Audio71419CancelLoadListener(this));
        	}
    		break;

        default:
        	dialog = super.onCreateDialog(id);
        	break;
        }

        return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent built now, so its text reflects what was playing when
		// the menu was created.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					final Intent shareIntent = createShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshMenuItem is kept only when the refresh action is wanted, and a progress request
		// made before this point is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		final boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();


        // Cancels any running info lookup with interruption and drops the item it was fetching.
        if (infoTask != null) {
        	infoTask.cancel(true);
            infoTask = null;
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
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	int index = listOffset + position;  // Accounts for scrolling of audio list.
    	// Negative indexes are ignored; playTrack still needs the adapter to have an item at that
    	// index.
    	if (index >= 0) {
    		playTrack(index);
    	}
    	super.onListItemClick(l, v, position, id);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				final Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(svc);
			}
			handled = true;
			break;
			
		case R.id.refresh:
			// The scroll position is saved first, so the list returns to the same place when
			// refreshList runs after the expansion.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
			
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
			
		// The shuffle items leave handled false, so the item is also passed to ActionBarHelper and
		// then to the superclass.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
			
		case R.id.repeat_mode_off:
			// The repeat items count as handled only when a playlist exists; without one, the mode
			// is not changed.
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
		// Items not handled above go to ActionBarHelper first and then to the superclass.
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saving on every pause keeps the scroll row and the playlist position in preferences for
		// refreshList.
		savePlaybackPosition();
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is filled from the trackInfo fields only while showingTrackInfo is set. Each
		// optional field shows its heading, line and text when non-empty and hides all three
		// otherwise, and a missing title shows the track_has_no_title text.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						String noTitle = getString(R.string.track_has_no_title);
						titleText.setText(noTitle);
					}
				}
				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView.findViewById(R.id.artist_line);
				final TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
				final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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
						// A runnable built with the scroll view is posted, so it runs on a later
						// main-thread turn, after this method has returned.
						final ScrollView layout = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (layout != null) {
							layout.post(new Audio71419ScrollRunnable(this, layout));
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
			// Dialog 3 chooses a lookup by source. Live streams go to a remote task, assets are
			// opened through the asset manager under the playlist folder, and other items are read
			// as files; each task reports through a callback built with this activity.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					trackInfoItem = item;
					StreamMetadataCallback71419 callback = new StreamMetadataCallback71419(this, item);
					RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
					infoTask = remoteTask;
					remoteTask.execute(new String[]{item.getUrl()});
				} else {
					trackInfoItem = item;
	    			Audio71419TrackDetailsCallback callback = new Audio71419TrackDetailsCallback(this, item);
					if (item.isAsset()) {
		    			AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
		    			infoTask = assetTask;
			            try {
			            	String filename_ = item.getUrl();
			            	String folder_ = playlist != null ? playlist.getFolder() : null;
		            		// For folder "music" and file "a.mp3" the asset path is "music/a.mp3".
		            		// A null or empty folder uses the file name alone.
		            		String path = folder_ != null && !"".equals(folder_) ? folder_ + "/" + filename_ : filename_;
		            		assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
			            } catch (IOException x) {
			                x.printStackTrace();

		            		// If the asset cannot be opened, the task and the item are dropped and
		            		// a runnable for the item is posted on the main thread.
		            		infoTask = null;
		            		trackInfoItem = null;
				            if (handler != null) {
				            	handler.post(new Audio71419ShowTrackRunnable(this, item));
				            }
			            }
					} else {
						FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
						infoTask = fileTask;
						fileTask.execute(new String[]{item.getUrl()});
					}
				}
			} else {
                // With no item to look up, an error runnable is posted instead of starting a task.
                if (handler != null) {
                	handler.post(new Audio71419TrackErrorRunnable(this));
                }
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Checks the submenu entries that match the stored shuffle and repeat modes each time the
		// menu is shown.
		final MenuItem shuffleHeader = menu.findItem(R.id.shuffle_mode);
		if (shuffleHeader != null) {
			final SubMenu shuffleMode = shuffleHeader.getSubMenu();
			if (shuffleMode != null) {
		        final int shuffleModeId = getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
		        final MenuItem modeItem = shuffleMode.findItem(shuffleModeId);
		        if (modeItem != null) {
			        modeItem.setChecked(true);
		        }
			}
		}
		final MenuItem repeatHeader = menu.findItem(R.id.repeat_mode);
		if (repeatHeader != null) {
			final SubMenu repeatMode = repeatHeader.getSubMenu();
			if (repeatMode != null) {
				int modeId = R.id.repeat_mode_off;
				final RepeatMode currentMode = getRepeatMode();
				switch (currentMode) {
				case OFF:
					modeId = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					modeId = R.id.repeat_mode_single;
					break;
					
				case ALL_TRACKS:
					modeId = R.id.repeat_mode_all;
					break;
					
				default:
					modeId = R.id.repeat_mode_off;
					break;
				}
		        final MenuItem modeItem = repeatMode.findItem(modeId);
		        if (modeItem != null) {
		        	modeItem.setChecked(true);
		        }
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is revisited. An EXPANDED status re-runs the expansion and a
		// SAVED status reloads the file with a one-day age limit; any other status changes
		// nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			final PlaylistStatus status = Audio71419_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 1000L * 60L * 60L * 24L;
				loadPlaylist(maxAgeMillis);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which hands it to the list view and then clears it.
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
		retainingConfig = true;
		final Object obj = super.onRetainNonConfigurationInstance();
		return obj;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// listState is also kept in the field, so the value onResume restores is always the latest
		// one saved.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog scroll offset is written only while the info dialog is showing; otherwise
		// onCreate reads the default of 0.
		if (showingTrackInfo && trackInfoView != null) {
			View infoView = trackInfoView.findViewById(R.id.scrollview);
			if (infoView != null) {
				trackInfoScrollY = infoView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
    	outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", trackInfoDescription);
		// Saved as StartProgressWhenActionReady so that onCreate can re-arm the refresh spinner.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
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

        // Binds with a START intent for AudioService. binding stays true until onStop, so the bind
        // is not requested again while the connection is pending.
        if (!bound && !binding) {
        	binding = true;
    		Intent svc = new Intent("com.lorsalin.freeonline12.audio.action.START", null, this, AudioService.class);
    		svc.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
    		this.bindService(svc, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Each receiver is created and registered only if none exists, matching the unregistering
        // and nulling in onStop.
        if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio71419$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
        }
        
        if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio71419$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				this.registerReceiver(setRingtoneReceiver, filter);
			}
        }
        
        if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.Audio71419.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71419.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71419.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lorsalin.freeonline12.Audio71419.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lorsalin.freeonline12.Audio71419.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio71419$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, filter);
			}
        }
        
       	// Refreshes the seek bar at once. It stays disabled until the service holds this screen's
       	// playlist.
       	updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // An expandable playlist is saved here unless the manager is already saving or expanding
        // it.
        if (playlistExpandable && !Audio71419_PlaylistManager.isSavingOrExpanding(this)) {
        	savePlaylist();
        }

        if (cacheRefreshTask != null) {
        	cacheRefreshTask.cancel(true);
        	cacheRefreshTask = null;
        }
        // Unbinding resets both flags, so the next onStart binds again.
        if (bound) {
        	this.unbindService(playerConnection);
        	bound = false;
        	binding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
        	this.unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
        	this.unregisterReceiver(setRingtoneReceiver);
        	setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
        	this.unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }
        
    	// Dropping the cached views forces fresh lookups after a restart, and updateSeekBar then
    	// rewrites the title.
    	trackTitleView = null;
    	seekBar = null;
		
		// Stops any refresh spinner and clears the pending flag, so the saved state does not
		// re-arm it.
		hideRefreshProgress();

		ActivityTracker.onStop(this);
    }
	
	@Override
	protected void onUserLeaveHint() {
    }

}
