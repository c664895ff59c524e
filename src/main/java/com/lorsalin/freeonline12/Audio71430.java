/*
 * Runs a list screen that shows one playlist and controls its playback through a bound audio
 * service and a bound cache service. onStart binds both services and registers three broadcast
 * receivers. Those receivers write into the package-visible fields here and call back into methods
 * such as setTrackTitle, updateSeekBar, refreshList and syncPlaylist, and onStop unbinds and
 * unregisters them again. The playlist is built either from resource arrays in onCreate or, when
 * it is expandable, by a playlist manager service that loads, expands or saves a JSON file and
 * reports back by broadcast. Buttons, the options menu and the row context menu turn user actions
 * into intents for those services, and shuffle and repeat modes persist in shared preferences that
 * are read back as the current setting.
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
import android.graphics.Color;
import android.media.AudioManager;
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

public class Audio71430 extends SherlockListActivity implements View.OnClickListener {
	// Activity state
	private static boolean flag = true;
    private boolean retainingConfig;
    /**
     * Controls whether onCreateOptionsMenu keeps the refresh item. It is saved in instance state,
     * because a recreated activity skips loading while the manager is still busy.
     */
    private boolean needRefreshAction;
    /**
     * Records that the refresh spinner was requested before the refresh menu item existed.
     * onCreateOptionsMenu then applies it, and it is saved across recreation.
     */
    private boolean progressPending;
    /**
     * A value of -1 means the theme has not been resolved yet. onCreate resolves it only in that
     * case.
     */
    int themeId = -1;
    /**
     * Added to list positions to turn them into playlist indexes, both in onListItemClick and for
     * context menu items.
     */
    private int listOffset;
    private int lastRotation;
    Playlist playlist;
    private PlayerType playbackSource = PlayerType.STREAM;
    // Services
    boolean serviceBound;
    /**
     * Set when a bind to the audio service is requested, so onStart does not issue a second
     * bindService while one is pending. onStop clears it together with serviceBound.
     */
    private boolean bindRequested;
    PlaylistLoader playlistLoader;
    private AsyncTask cacheRefreshTask;
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Started by the receiver when playback pauses. It is stopped, and the current-time view is
     * made visible again, on the Preparing, Playing and Stopped states.
     */
    ProgressTicker progressController;
    // Handlers
    private final Handler handler = new Handler();
    /**
     * Posted on the seek bar 1000 ms after updateSeekBar runs, and only while the service is
     * playing.
     */
    Runnable progressUpdater;
    private Audio71430$AudioServiceReceiver audioServiceReceiver;
    private Audio71430$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio71430$SetRingtoneReceiver setRingtoneReceiver;
    // Current activity state
    String statusText;
    boolean blinkVisible;
    boolean cacheServiceBound;
    boolean autoStartPending;
    private boolean playlistExpandable;
    // Controls on the activity
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView artworkView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Null when the menu has not been created yet or has no refresh item. In that case
     * showRefreshProgress only records the request in progressPending.
     */
    private MenuItem refreshMenuItem;
    // Menu item enablers
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareActionEnabled;
    // Status toast and track info request
    private Toast noPlaylistToast;
	/**
	 * The item whose track info is being fetched for dialog 3. It is saved as a parcelable so a
	 * recreated activity can restore the pending request.
	 */
	AudioItem pendingTrackItem;
	// Dialog management
    boolean showingTrackInfo;
    private View trackInfoView;
    int trackInfoScrollY;
    private Parcelable savedListState;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    TrackInfoTask trackInfoTask;
    private static HomeAsUpHelper themeHelper;
    static {
    	themeHelper = new HomeAsUpHelper();
    }
	
	{
		// Every context menu feature starts enabled. Both progress objects receive this activity,
		// so they can reach its views and service fields.
		noPlaylistToast = null;
		ringtoneEnabled = true;
		notificationEnabled = true;
		alarmEnabled = true;
		shareEnabled = true;
		shareActionEnabled = true;
		serviceBound = false;
		bindRequested = false;
		blinkVisible = false;
		lastRotation = -1;
		progressController = new ProgressTicker(new CurrentTimeBlinker(this));
		progressUpdater = new ProgressUpdater71430(this);
	}

	/**
	 * Builds the share text for one item from its title and whichever of album, artist and year
	 * are non-empty. For example, title "Song", no album, artist "Band" and year "1999" give "Song
	 * (Band, 1999)". When the title is empty, only the URL is used.
	 */
	private String listeningToText(AudioItem item) {
		String title = "";
		if (item != null) {
			String trackTitle = item.getTitle();
			if ((trackTitle != null) && (trackTitle.length() > 0)) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean haveAlbum = (album != null) && (album.length() > 0);
				boolean haveArtist = (artist != null) && (artist.length() > 0);
				boolean haveYear = (year != null) && (year.length() > 0);
				title = trackTitle;
				if (haveAlbum || haveArtist || haveYear) {
					title += " (";
					if (haveAlbum) {
						title += album;
						if (haveArtist) {
							title += ", " + artist;
						}
						if (haveYear) {
							title += ", " + year;
						}
					} else {
						if (haveArtist) {
							title += artist;
							if (haveYear) {
								title += ", " + year;
							}
						} else {
							if (haveYear) {
								title += year;
							}
						}
					} 
					title += ")";
				}
				if (item.isUriShown()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUrl();
				}
			} else {
				String url = item.getUrl();
				if ((url != null) && (url.length() > 0)) {
					title = item.getUrl();
				}
			}
		}
		// A null item, or one with neither title nor URL, still returns the listening_to string,
		// formatted with an empty title.
		return getString(R.string.listening_to, title);
	}
	
	/**
	 * The checks run in order: external storage mounted, playlist present, index valid, item not a
	 * live stream, and phone service present when the type is 1 (ringtone). The first check that
	 * fails shows its toast. Only when all pass is SetRingtoneService started with the item, the
	 * playlist folder and the type.
	 */
	private void startRingtoneSet(int index, int ringtoneType) {
		boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (externalStorageAvailable) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						// ringtoneTypeName throws for any type other than 1, 2 or 4, so a toast
						// path reached with another type ends in an exception.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						boolean hasPhoneService = hasPhoneService();
						// type 1 is the ringtone
						if (!hasPhoneService && (ringtoneType == 1)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent i = new Intent(this, SetRingtoneService.class);
							i.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", item);
							i.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							i.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					    	startService(i);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON file, passing startAge as the maximum
	 * accepted age in milliseconds. onCreate passes 86400000 (one day), or 0 when a track-info
	 * dialog is being restored. The receiver expands a new playlist when it gets
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long startAge) {
		Intent i = new Intent("com.lorsalin.freeonline12.Audio71430.PlaylistManager.action.LOAD", null, Audio71430.this, Audio71430_PlaylistManager.class);
		i.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71430_playlist.json");
		i.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", startAge);
		startService(i);
	}
	
	/**
	 * Creates the adapter the first time and later only swaps the playlist into it, so scroll
	 * position and views are reused. It then restores the scroll position that saveListPosition
	 * stored, and runs any pending auto-start once.
	 */
	void refreshList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(Audio71430.this, playlist, R.layout.audio_list_row_audio71430));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = Audio71430.this.getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				// getPreferences holds the index and pixel offset written by saveListPosition. For
				// example, listIndex 12 and listTop -30 scroll so row 12 sits 30 px above the top
				// edge.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (autoStartPending && (playlist != null) && (audioService != null)) {
				boolean playing = playlist.matches(audioService.getPlaylist());
				// Auto-start plays track 0 only when the service is stopped, or idle on another
				// playlist. The flag is then cleared, so later refreshes never restart playback.
				if (audioService.isStopped() || (audioService.isIdle() && !playing)) {
					playTrack(0);
				}
				autoStartPending = false;
			}
		}
	}

	/**
	 * Any order other than SHUFFLE shows the shuffle-off icon.
	 */
	void updateShuffleIndicator(PlayOrder shuffleModeIn) {
		ImageView v = (ImageView)findViewById(R.id.indicator_shuffle);
		if (v != null) {
			switch(shuffleModeIn) {
				case SEQUENTIAL:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the order to this screen's playlist and to the service's playlist, then updates the
	 * icon, persists the choice and shows the optional toast. A null or empty toastText shows
	 * nothing, which is how the options menu applies the same change silently.
	 */
	private void setShuffleMode(PlayOrder shuffleModeIn, String toastText) {
		Playlist p = null;
		if (playlist != null) {
			playlist.setPlayOrder(shuffleModeIn);
			if (shuffleModeIn == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			p = audioService.getPlaylist();
		}
		if (p != null) {
			p.setPlayOrder(shuffleModeIn);
			if (shuffleModeIn == PlayOrder.SHUFFLE) {
				// The service's playlist is shuffled separately only when its order differs from
				// the local one. A copy whose order already matches the freshly shuffled local
				// playlist is not shuffled a second time, so both keep the same order.
				if ((playlist == null) || (!p.hasSameOrder(playlist))) {
					p.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleModeIn);
		// The mode is stored by name under PLAYLIST_MODE, which getShuffleMode reads back. commit
		// writes synchronously, so a getShuffleMode call right after sees the new value.
		SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleModeIn.name());
				editor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatModeIn) {
		ImageView v = (ImageView)findViewById(R.id.indicator_repeat);
		if (v != null) {
			switch(repeatModeIn) {
				case OFF:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Repeat is set on the service itself and on the local playlist, then stored under REPEAT_MODE
	 * for getRepeatMode. The toast follows the same empty-text rule as setShuffleMode.
	 */
	private void setRepeatMode(RepeatMode repeatModeIn, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatModeIn);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatModeIn);
		}
		updateRepeatIndicator(repeatModeIn);
		SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatModeIn.name());
				editor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}

	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
			if (noPlaylistToast == null) {
				noPlaylistToast = Toast.makeText(Audio71430.this, "", Toast.LENGTH_SHORT);
			}
			if (noPlaylistToast != null) {
				noPlaylistToast.setText(text);
				noPlaylistToast.show();
			}
		}
	}

	/**
	 * The pause button shows only when the caller reports playing and the service holds this
	 * screen's playlist. Otherwise the play button shows, so exactly one of the two is visible
	 * whenever both views exist.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		if (isPlaying && isPlayingCurrentPlaylist()) {
			isPlaying = true;
		} else {
			isPlaying = false;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets the index on the local playlist and reads the item through the list adapter, so
	 * refreshList must have installed an adapter first. The playlist is then handed to the
	 * service, auto-resume is disabled, and the service's play action is started with the track
	 * index.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = ((AudioItem)getListAdapter().getItem(position));
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
				Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				i.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", position);
				startService(i);
				// Clearing the cached title view makes updateSeekBar look it up again and write
				// the service's now-playing text into it.
				trackTitleView = null;
		    	// If the service is not bound yet, the same intent is used to bind, and
		    	// updateSeekBar runs later. Otherwise the seek bar updates right away.
		    	if (!serviceBound) {
		    		bindRequested = true;
		    		bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
		    	} else {
		    		updateSeekBar();
		    	}
			}
		}
	}

	/**
	 * Hands p to the audio service and keeps its current track when the service's playlist matches
	 * p. If the service's playlist matches neither this.playlist nor p, the method returns and
	 * leaves the service untouched. When called with this.playlist, as the receiver does, a match
	 * only copies the state across before the playlist is replaced.
	 */
	void syncPlaylist(Playlist p) {
		if ((audioService != null) && (p != null)) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.sync();
				if (!currentPlaylist.matches(playlist)) {
					if (!currentPlaylist.matches(p)) {
						return;
					}
					int currentTrackIndex = currentPlaylist.getCurrentIndex();
					// The service's own index is kept only if it still points at the service's
					// current item. Otherwise the current item is looked up in p, first by item
					// and then by URL, and -1 means it was not found.
					if ((currentTrackIndex == -1) || (!AudioItem.isSame(currentPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem()))) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrackIndex = p.indexOf(currentItem);
							if (currentTrackIndex == -1) {
								currentTrackIndex = p.indexOfUri(currentItem.getUrl());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					if (p.isValidIndex(currentTrackIndex)) {
						p.setCurrentIndex(currentTrackIndex);
					}
				}
				// The service's playback state is copied onto p, so rows of the new playlist show
				// the state of the running track.
				p.setState(audioService.getState());
			}
			audioService.setPlaylist(p);
			audioService.refreshPlaylist();
		}
	}

	private void setTotalTime(String totalTimeString) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTimeString);
		}
	}

	/**
	 * Maps the ringtone type codes used by the context menu (1, 2 and 4) to display names. Any
	 * other code throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		String result;
		switch(type) {
			case 1:
				result = getString(R.string.ringtone);
				break;
			case 2:
				result = getString(R.string.notification_sound);
				break;
			case 4:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: "+type);
		}
		return result;
	}

	void setCurrentTime(String currentTimeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTimeString);
		}
	}

	/**
	 * statusText is updated even when the title view cannot be found, so saved state and the
	 * receiver's comparisons always see the latest text.
	 */
	final void setTrackTitle(String titleTextIn) {
		statusText = titleTextIn;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(titleTextIn);
		}
	}

	/**
	 * Builds an empty playlist with this screen's fixed id and current modes, and hands it to the
	 * manager through its static field. It then asks the manager to fill it from the four resource
	 * arrays and save it to the JSON file, and shows the refresh spinner. The receiver adopts the
	 * result when it gets PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist() {
		Intent i = new Intent("com.lorsalin.freeonline12.Audio71430.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio71430_PlaylistManager.class);
    	Playlist p = new PlaylistBuilder(this).setId("Audio71430/playlist_496514_529499_71430").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
    	if (p != null) {
    		Audio71430_PlaylistManager.setCurrentPlaylist(p);
    		i.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", R.array.Audio71430_track_files);
    		i.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio71430_track_titles);
    		i.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio71430_track_descriptions);
    		i.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio71430_track_types);
    		i.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71430_playlist.json");
    		i.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    		startService(i);
    		showRefreshProgress();
    	} else {
    		// If the builder returns null, nothing is sent, and the list is redrawn with whatever
    		// playlist is already held.
    		Toast.makeText(Audio71430.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
    	}
	}

	/**
	 * Returns the stored repeat mode, defaulting to OFF when none is stored. valueOf never returns
	 * null and throws on an unknown stored name, so the playlist, service and OFF fallbacks are
	 * used only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			result = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				result = RepeatMode.OFF;
			}
		}
		return result;
	}

	/**
	 * Same rule as getRepeatMode, with SEQUENTIAL as the default and PLAYLIST_MODE as the key.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder result = null;
		SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			result = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlayOrder();
			} else if (audioService != null) {
				result = audioService.getPlayOrder();
			} else {
				result = PlayOrder.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Stores the first visible row and its top offset, which refreshList restores. The child at 0
	 * is the first visible row, and an empty list stores offset 0. The player state and current
	 * track index are stored as well when a playlist exists.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View aView = getListView().getChildAt(0); 
		int relativeTop = (aView == null) ? 0 : aView.getTop(); 
		SharedPreferences settings = Audio71430.this.getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
  	    	SharedPreferences.Editor editor = settings.edit();
  	    	if (editor != null) {
  	    		editor.putInt("listIndex", listIndex);
  	    		editor.putInt("listTop", relativeTop);
  	    		if (playlist != null) {
  	    			editor.putString("playerState", playlist.getPlayerState().name());
  	    			editor.putInt("currentTrack", playlist.getCurrentIndex());
  	    		}
  	    		editor.commit();
  	    	}
		}
	}
	
	/**
	 * The gate used by the receivers and the controls. It is true only while the service is bound
	 * and holds a playlist that matches this screen's playlist.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
	}

	// True when the cache service holds a local copy of the given track.
	boolean isTrackCached(String uri) {
		// Returns false without asking the cache service when that service is unbound or the URI
		// is null or empty. Otherwise it checks whether a file exists at the path the cache
		// service gives for the URI.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getPath(uri)).exists();
	}
	
    private boolean hasPhoneService() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having phone service. Only PHONE_TYPE_NONE returns
		// false, which hides the ringtone option and blocks type 1 in startRingtoneSet.
		boolean result = ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
		return result;
    }
    
    /**
     * Chooses the share text by priority: the service's now-playing text (unless it is the
     * no-track string), with the URL added when it is shown; otherwise the current item of the
     * local playlist; and finally the app name in the listening_to format.
     */
    private Intent createShareIntent() {
		String shareText = "";
		if ((audioService != null) && (audioService.hasTrack())) {
			String nowPlaying = audioService.getNowPlayingText();
			if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
				shareText = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if ((currentItem != null) && (currentItem.isUriShown())) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += currentItem.getUrl();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			shareText = listeningToText(playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(Audio71430.this, themeId));
		}
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, shareText);
		return i;
    }

	/**
	 * When the menu item does not exist yet, the request is remembered in progressPending, and
	 * onCreateOptionsMenu shows the spinner once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * progressPending is cleared even without a menu item, so a later menu creation does not show
	 * a spinner for work that has already finished.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	final void updateSeekBar() {
   		// The view is always looked up again, because onStop sets seekBar to null and the receiver
   		// may reuse the stale field.
   		seekBar = (SeekBar) findViewById(R.id.seekbar);
   		if (seekBar != null) {
   			if ((audioService != null) && (isPlayingCurrentPlaylist())) {
   				seekBar.setEnabled(true);
   				if (audioService.hasTrack()) {
   					// The seek bar maximum is the service duration, and the receiver's
   					// POSITION_CHANGED values are written directly against it. A position of -1
   					// shows as 0 and "0:00".
   					seekBar.setMax(audioService.getDuration());
   					// The title is written only when the cached title view was cleared, as
   					// playTrack and onStop do, so a title set by a receiver is not overwritten on
   					// every refresh.
   					if (trackTitleView == null){ 
   						setTrackTitle(audioService.getNowPlayingText());
   					}
   	    			int currentPosition = audioService.getPosition();
   	    			if (currentPosition != -1) {
   	    				seekBar.setProgress(currentPosition);
   	    				setCurrentTime(TimeFormatter.format(currentPosition));
   	    			} else {
   	    				seekBar.setProgress(0);
   	    				setCurrentTime("0:00");
   	    			}
   		   			int totalTime = audioService.getDuration();
   		   			if (totalTime != -1) {
   	    				setTotalTime(TimeFormatter.format(totalTime));
   		   			} else {
   	    				setTotalTime("0:00");
   		   			}
   		   		    // The updater is posted only while playing, so a paused or stopped track does
   		   		    // not schedule ticks.
   		   		    if (audioService.isPlaying()) {
   		   		    	seekBar.postDelayed(progressUpdater, 1000);
   		   		    }
   		   		} else {
   	   				seekBar.setProgress(0);
   			   	}
   			   	// A new listener is attached on every call, and the buttons are synced to the
   			   	// service's playing flag. When the service does not hold this playlist, the bar is
   			   	// simply disabled.
   			   	seekBar.setOnSeekBarChangeListener(new SeekBarListener71430(this));
   			   	updatePlayPauseButtons(audioService.isPlaying());
   			} else {
   				seekBar.setEnabled(false);
   			}
   		}
	}

	/**
	 * The playlist is published through the manager's static field before the save request starts,
	 * because the intent itself carries only the file name.
	 */
	final void savePlaylist() {
		Intent i = new Intent("com.lorsalin.freeonline12.Audio71430.PlaylistManager.action.SAVE", null, this, Audio71430_PlaylistManager.class);
		i.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71430_playlist.json");
		Audio71430_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onBackPressed() {
    	ActivityTracker.onBackPressed(Audio71430.this);
    	super.onBackPressed();
    }

	/**
	 * Play resends the playlist and its current index (0 with no playlist), so the service resumes
	 * at the highlighted row. Prev and next go through the service only when it holds this
	 * playlist. Otherwise they just move the local index and redraw the highlight.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
		    	if (audioService != null) {
		    		audioService.setPlaylist(playlist);
		    		audioService.refreshPlaylist();
					Intent i = new Intent(audioService.getPlayAction(), null, Audio71430.this, audioService.getClass());
					i.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
					startService(i);
		    	}
			} else if (viewId == R.id.pause) {
		    	if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null, Audio71430.this, audioService.getClass());
					startService(i);
		    	}
			} else if (viewId == R.id.stop) {
		    	if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, Audio71430.this, audioService.getClass());
					startService(i);
		    	}
			} else if (viewId == R.id.prev) {
				if (isPlayingCurrentPlaylist()) {
					Intent i = new Intent(audioService.getPreviousAction(), null, Audio71430.this, audioService.getClass());
					startService(i);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
			    	Toast.makeText(Audio71430.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent i = new Intent(audioService.getNextAction(), null, Audio71430.this, audioService.getClass());
					startService(i);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
			    	Toast.makeText(Audio71430.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
	    		// The shuffle box toggles between SEQUENTIAL and SHUFFLE, and the repeat box
	    		// cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
	    		if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
	    			setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	    		} else {
	    			setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	    		}
			} else if (viewId == R.id.indicator_repeat_box) {
	    		RepeatMode repeatMode = getRepeatMode();
	    		switch(repeatMode) {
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
     * The item id is the list position and the group id selects the action. Adding listOffset
     * turns the position into a playlist index. An id of -1 and unknown groups go to the
     * superclass. Each known group returns true even when its feature is disabled, so the click is
     * consumed.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean result = false;
    	int index = item.getItemId();
    	if (index != -1) {
    		index += listOffset;
    		switch(item.getGroupId()) {
    			case 1: // ringtone
    				if (ringtoneEnabled) {
    					startRingtoneSet(index, 1);
    				}
    				result = true;
    				break;
    			case 2: // notification sound
    				if (notificationEnabled) {
    					startRingtoneSet(index, 2);
    				}
    				result = true;
    				break;
    			case 3: // alarm sound
    				if (alarmEnabled) {
    					// Alarm uses type code 4 while its menu group is 3. The group numbers and
    					// type codes are separate.
    					startRingtoneSet(index, 4);
    				}
    				result = true;
    				break;
    			case 4: // share
    				if (shareEnabled) {
    					Intent intent = null;
    					if (playlist != null) {
    						AudioItem selectedItem = playlist.getItem(index);
    						if (selectedItem != null) {
    							String shareText = listeningToText(selectedItem);
    							if (shareText.length() == 0) {
    								shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(Audio71430.this, themeId));
    							}
    				            intent = new Intent(Intent.ACTION_SEND);
    				            intent.setType("text/plain");
    				            intent.putExtra(Intent.EXTRA_TEXT, shareText);
    						} else {
    							Toast.makeText(Audio71430.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    						}
    					} else {
    						Toast.makeText(Audio71430.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    					}
    					if (intent != null) {
    						startActivity(intent);
    					}
    				}
    				result = true;
    				break;
    			case 6: // track info
    				if (playlist != null) {
    					AudioItem selectedItem = playlist.getItem(index);
    					if (selectedItem != null) {
    						selectedItem.getSource().isLiveStream();
    						pendingTrackItem = selectedItem;
    						showDialog(3);
    					}
    				}
    				result = true;
    				break;
    			case 11: // download and play
    				if (playlist != null) {
    					AudioItem selectedItem = playlist.getItem(index);
    					if ((selectedItem != null) && (selectedItem.isCacheable()) && (!selectedItem.getSource().isLiveStream())) {
    						// Groups 11 and 12 differ only in the autoplay flag. A bound cache
    						// service is called directly, and otherwise the cache service is
    						// started with a DOWNLOAD intent carrying the URL, so the download
    						// runs either way.
    						if (audioCacheService != null) {
    							audioCacheService.download(selectedItem.getUrl(), false, true);
    						} else {
        						Intent i = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        						i.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", selectedItem.getUrl());
        						i.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
        						startService(i);
    						}
    					}
    				}
    				result = true;
    				break;
    			case 12: // download only
    				if (playlist != null) {
    					AudioItem selectedItem = playlist.getItem(index);
    					if ((selectedItem != null) && (selectedItem.isCacheable()) && (!selectedItem.getSource().isLiveStream())) {
    						if (audioCacheService != null) {
    							audioCacheService.download(selectedItem.getUrl(), false, false);
    						} else {
        						Intent i = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        						i.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", selectedItem.getUrl());
        						i.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
        						startService(i);
    						}
    					}
    				}
    				result = true;
    				break;
    			case 13:
    				if ((playlist != null) && (audioCacheService != null)) {
    					AudioItem selectedItem = playlist.getItem(index);
    					if (selectedItem != null) {
    						audioCacheService.cancelDownload(selectedItem.getUrl());
    					}
    				}
    				result = true;
    				break;
    			case 14:
    				playTrack(index);
    				result = true;
    				break;
    			case 15:
    				playTrack(index);
    				result = true;
    				break;
    			case 16: // pause
    		    	// Pause and stop act only when the row is the current track of the playlist
    		    	// the service is playing. Any other row is ignored.
    		    	if ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(index))) {
       		    		audioService.refreshPlaylist();
    		    		audioService.setAutoResume(false);
    		    		Intent i = new Intent(audioService.getPauseAction(), null, Audio71430.this, audioService.getClass());
    		    		startService(i);
    		        } 
    				result = true;
    				break;
    			case 17: // stop
    		    	if ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(index))) {
       		    		audioService.refreshPlaylist();
    		    		audioService.setAutoResume(false);
    		    		Intent i = new Intent(audioService.getStopAction(), null, Audio71430.this, audioService.getClass());
    		    		startService(i);
    		    	}
    		    	result = true;
    				break;
    			case 18:
    				if ((audioService != null) && (playlist != null)) {
    					boolean modeChanged = true;
    					// For the playing track, group 18 seeks the service to 0 and resets the
    					// cached progress. For another row, only the cached progress is reset, and
    					// nothing is redrawn when the cache service is unbound.
    					if ((playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(index))) {
	       		    		audioService.refreshPlaylist();
	    		    		audioService.setAutoResume(false);
	    		    		audioService.seekTo(0);
	    					if (audioCacheService != null) {
	    						audioCacheService.setProgress(playlist.getItemUri(index), 0);
	    					}
	    				} else {
	    					if (audioCacheService != null) {
	    						audioCacheService.setProgress(playlist.getItemUri(index), 0);
	    					} else {
	    						modeChanged = false;
	    					}
	    				}
	    				if (modeChanged) {
	    			    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
	    			    	if (adapter != null) {
	    			    		adapter.notifyDataSetChanged();
	    			    	}
	    				}
    				}
    				result = true;
    				break;
    			case 19: // delete cached copy
    				if (playlist != null) {
    					AudioItem selectedItem = playlist.getItem(index);
    					if (selectedItem != null) {
    						// Deleting works like downloading: a direct call when the cache
    						// service is bound, otherwise a DELETE intent started on the cache
    						// service.
    						if (audioCacheService != null) {
    							audioCacheService.deleteItem(selectedItem.getUrl());
    						} else {
        						Intent i = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
        						i.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", selectedItem.getUrl());
        						startService(i);
    						}
    					}
    				}
    				result = true;
    				break;
    			default:
    				result = super.onContextItemSelected(item); 
    				break;
    		}
    	} else {
    		result = super.onContextItemSelected(item);
    	}
    	return result;
    }

    /**
     * Sets up the view, wires the controls and theme, restores saved state, and then decides where
     * the playlist comes from. Receivers and services are attached later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub placeHolder = (ViewStub)findViewById(R.id.music_controls);
        if (placeHolder != null) {
			placeHolder.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated controls keep their own root id instead of taking the stub's
			// id.
			placeHolder.setInflatedId(ViewStub.NO_ID);
        	View controls = placeHolder.inflate();
        	if (controls == null) {
        		placeHolder.setVisibility(View.GONE);
        	} else {
        		TextView trackTitle = (TextView)controls.findViewById(R.id.track_title); 
        		if (trackTitle != null) { 
        			try {
       					trackTitle.setTextColor(Color.parseColor("#bebebe"));
        			} catch (IllegalArgumentException e) {
        				// keep the layout's colour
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
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View t = findViewById(R.id.indicator_shuffle_box);
        if (t != null) {
        	t.setOnClickListener(this);
        }
        t = findViewById(R.id.indicator_repeat_box);
        if (t != null) {
        	t.setOnClickListener(this);
        }
        if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView lv = getListView();
		registerForContextMenu(lv);
		View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
        	frosting.setBackgroundColor(0x7f333333);
        }
        boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
	    	// A track-info request counts as being restored when either a pending item or a
	    	// showing dialog was saved. This makes the load below ask for a max age of 0.
	    	restoringTrackInfo = (pendingTrackItem != null) || showingTrackInfo;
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
	    	progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		autoStartPending = false;
		// When the manager is idle, an expandable playlist is loaded from the saved file, and a
		// fixed one is built from resources and shown at once. When the manager is still busy, no
		// new request is made, and the list is filled when the receiver handles the manager's
		// broadcast.
		if (!Audio71430_PlaylistManager.isLoadingOrExpanding(Audio71430.this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio71430_track_types, R.array.Audio71430_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(((!showingTrackInfo) && (!restoringTrackInfo)) ? 86400000L : 0L); 
			} else {
				playlist = new PlaylistBuilder(this).setId("Audio71430/playlist_496514_529499_71430").addTracks(this, R.array.Audio71430_track_files, R.array.Audio71430_track_titles, R.array.Audio71430_track_descriptions, R.array.Audio71430_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				refreshList(lv);
			}
		} else {
			if (savedInstanceState == null) {
				// Expansion flags are recomputed only on a fresh start. A recreated activity keeps
				// the values restored from the bundle.
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio71430_track_types, R.array.Audio71430_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio71430_PlaylistManager.isExpanding(Audio71430.this)) {
				showRefreshProgress();
			}
		}
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	ActivityTracker.onCreate(Audio71430.this);
    	UiHelper.init(Audio71430.this);
    	Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	if (display != null) {
    		lastRotation = display.getRotation();
    	}
    }

    /**
     * Item ids are list positions rather than playlist indexes, and onContextItemSelected adds
     * listOffset again. The ringtone entry appears only with phone service. A cacheable, non-live
     * item gets group 19 (delete) when a cached file exists and group 12 (download) otherwise.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	int listIndex = ((AdapterView.AdapterContextMenuInfo)menuInfo).position; 
       	int index = listIndex+listOffset;
    	if ((playlist != null) && (playlist.isValidIndex(index))) {
    		AudioItem item = playlist.getItem(index);
        	if (item != null) {
    			menu.setHeaderTitle(item.getTitle());
    			menu.add(6, listIndex, 0, R.string.audio_context_menu_track_info);
        	} else {
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
    		if (ringtoneEnabled && hasPhoneService()) {
    			menu.add(1, listIndex, 0, R.string.audio_context_menu_ringtone);
    		}
    		if (notificationEnabled) {
    			menu.add(2, listIndex, 0, R.string.audio_context_menu_notification_sound);
    		}
    		if (alarmEnabled) {
    			menu.add(3, listIndex, 0, R.string.audio_context_menu_alarm_sound);
    		}
       		if (shareEnabled) {
       			menu.add(4, listIndex, 0, R.string.audio_context_menu_share);
       		}
       		if ((item != null) && (item.isCacheable()) && (!item.getSource().isLiveStream())) {
       			boolean kept = isTrackCached(item.getUrl());
       			menu.add(kept ? 19 : 12, listIndex, 0,
       					kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
       		}
    	}
    }

    /**
     * Builds dialog 0 (about), dialog 2 (track info with OK and cancel listeners) and dialog 3
     * (indeterminate progress). These are created once per id, and onPrepareDialog fills them in
     * each time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
        switch(id) {
        	case 0: // about
        		dialog = AboutDialogs.createAboutDialog(this);
        		break;
        	case 2: // track info
        		trackInfoView = LayoutInflater.from(Audio71430.this).inflate(R.layout.audio_track_info, null);
       			dialog = new AlertDialog.Builder(Audio71430.this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener71430(this)).setOnCancelListener(new DialogCancelListener(this)).create();
        		break;
        	case 3: // progress while reading track info
        		dialog = new ProgressDialog(this);
        		((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
        		((ProgressDialog)dialog).setIndeterminate(true);
        		((ProgressDialog)dialog).setOnCancelListener(new ProgressDialogCancelListener71430(this));
        		break;
        	default:
        		dialog = super.onCreateDialog(id);
        		break;
        }
        return dialog;
    }

    /**
     * The share intent is built when the menu is created, so it reflects the track playing at that
     * time. The refresh item is kept only when needRefreshAction is set, and a spinner requested
     * earlier is applied as soon as the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
  	    menuInflater.inflate(R.menu.audio_list_options_menu, menu);
  	    if (shareActionEnabled) {
  	    	MenuItem item = menu.findItem(R.id.share);
  	    	if (item != null) {
  	    		ShareActionProvider shareProvider =  (ShareActionProvider)item.getActionProvider();
  	    		if (shareProvider != null) {
  	    			shareProvider.setShareHistoryFileName("share_history.xml");
  	    			Intent i = createShareIntent();
  	    			shareProvider.setShareIntent(i);
  	    		}
  	    	}
  	    } else {
  	    	menu.removeItem(R.id.share);
  	    }
		menuInflater.inflate(R.menu.default_options_menu, menu);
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
     * The running track-info task is cancelled and references to the service and artwork are
     * dropped so they are not held after destruction.
     */
    @Override
    protected void onDestroy() {
    	ActivityTracker.onDestroy(this);
    	super.onDestroy();
    	if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
    	pendingTrackItem = null;
    	audioService = null;
		if (artworkView != null) {
			artworkView.setImageDrawable(null);
			artworkView.setBackgroundDrawable(null);
			artworkView = null;
		}
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// The adapter position plus listOffset is the playlist index. Negative indexes are
    	// ignored.
    	int index = position+listOffset;
    	if (index >= 0) {
    		playTrack(index);
    	}
    	super.onListItemClick(l, v, position, id);
    }

    /**
     * The repeat items count as handled only when a playlist exists, and the shuffle items leave
     * result false. A false result passes the item on to ActionBarHelper and then to the
     * superclass. Refresh saves the list position first, so the rebuilt list can scroll back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch(item.getItemId()) {
			case R.id.stop:
		    	if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, Audio71430.this, audioService.getClass());
					startService(i);
		    	}
				result = true;
				break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				result = true;
				break;
  	    	case R.id.share:
  	    		startActivity(createShareIntent());
  	    		result = true;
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
    	  	    	result = true;
    	    	}
    			break;
    	    case R.id.repeat_mode_single:
    	    	if (playlist != null) {
    	    		setRepeatMode(RepeatMode.ONE_TRACK, null);
    	  	    	result = true;
    	    	}
    			break;
    	    case R.id.repeat_mode_all:
    	    	if (playlist != null) {
    	    		setRepeatMode(RepeatMode.ALL_TRACKS, null);
    	  	    	result = true;
    	    	}
    			break;
    	    case R.id.goto_current_track:
    	    	if (playlist != null ? audioService != null : false) {
				}
    	    	Toast.makeText(Audio71430.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    	    	result = true;
    	    	break;
			default:
				break;
		}
		// Short-circuit evaluation means an item handled here is never offered to ActionBarHelper
		// or the superclass.
		return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
    	ActivityTracker.onPause(this);
    	super.onPause();
    	// The position is saved on every pause, so refreshList can restore it after a reload or
    	// expansion.
    	saveListPosition();
    	retainingConfig = false;
    }

	/**
	 * Dialog 2 shows each field with its heading and divider, or hides all three when the value is
	 * empty. A missing title shows a placeholder instead. Dialog 3 starts the task that fetches
	 * the info for pendingTrackItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text); 
				if (titleTextView != null) { 
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View divider = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				divider = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				divider = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				divider = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the dialog has laid out the
							// description. A direct scroll could run before the content has any
							// height.
							scrollView.post(new ScrollToPositionRunnable71430(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingTrackItem;
			if (item != null) {
				// Live streams use the remote task with the stream URL. Assets are opened from the
				// APK through their file descriptor. All other items are read by the file task
				// from their URL.
				if (item.getSource().isLiveStream()) {
					pendingTrackItem = item;
					StreamInfoListener3 listener = new StreamInfoCallback71430(this, item);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
					trackInfoTask = task;
					task.execute(item.getUrl());
				} else {
					pendingTrackItem = item;
					TrackInfoListener3 listener = new TrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(listener);
						trackInfoTask = task;
						try {
							String data = item.getUrl();
							String playlistFolder = (playlist != null) ? playlist.getFolder() : null;
							if ((playlistFolder != null) && (!"".equals(playlistFolder))) {
								// For example, folder "audio" and URL "t1.mp3" open the asset
								// "audio/t1.mp3". A null or empty folder uses the URL as it is.
								data = playlistFolder+"/"+data;
							}
							task.execute(getAssets().openFd(data));
						} catch (IOException e) {
							// When the asset cannot be opened, the task and pending item are
							// cleared, and the info dialog is shown through the handler with
							// whatever the item itself holds.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable71430(this, item));
							}
						}
					} else {
						FileTrackInfoTask task = new FileTrackInfoTask(listener);
						trackInfoTask = task;
						task.execute(item.getUrl());
					}
				}
			} else {
				// With no pending item, the error runnable is posted rather than run at once, so
				// it executes after onPrepareDialog returns.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable71430(this));
				}
			}
		}
	}

    /**
     * The checked shuffle and repeat sub-items are set from the stored preferences each time the
     * menu opens, so they follow changes made through the on-screen indicators.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
  	    MenuItem item = menu.findItem(R.id.shuffle_mode);
  	    if (item != null) {
  	    	SubMenu subMenu = item.getSubMenu();
  	    	if (subMenu != null) {
  	    		int toCheckIndex = ((getShuffleMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
  	    		MenuItem subItem = subMenu.findItem(toCheckIndex);
  	    		if (subItem != null) {
  	    			subItem.setChecked(true);
  	    		}
  	    	}
  	    }
  	    item = menu.findItem(R.id.repeat_mode);
  	    if (item != null) {
  	    	SubMenu subMenu = item.getSubMenu();
  	    	if (subMenu != null) {
  	    		int toCheckIndex = 0;
  	    		RepeatMode repeatMode = getRepeatMode();
  	    		switch(repeatMode) {
  	    			case OFF:
  	    				toCheckIndex = R.id.repeat_mode_off;
  	    				break;
  	    			case ONE_TRACK:
  	    				toCheckIndex = R.id.repeat_mode_single;
  	    				break;
  	    			case ALL_TRACKS:
  	    				toCheckIndex = R.id.repeat_mode_all;
  	    				break;
  	    			default:
  	    				toCheckIndex = R.id.repeat_mode_off;
  	    				break;
  	    		}
  	    		MenuItem subItem = subMenu.findItem(toCheckIndex);
  	    		if (subItem != null) {
  	    			subItem.setChecked(true);
  	    		}
  	    	}
  	    }
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
    	// On return, an expanded playlist is expanded again, and a saved one is reloaded with a
    	// one-day maximum age. Any other status, or a non-expandable playlist, does nothing.
    	if (playlistExpandable) {
    		ActivityTracker.onRestart();
    		PlaylistStatus status = Audio71430_PlaylistManager.readStatus(Audio71430.this);
    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		} else if (status == PlaylistStatus.SAVED) {
    			loadPlaylist(86400000L);
    		}
    	}
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// The list state is held in savedListState until onResume applies it to the ListView. It
    	// is then cleared, so it is applied only once.
    	savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	if (savedListState != null) {
    		getListView().onRestoreInstanceState(savedListState);
    		savedListState = null;
    	}
    	ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Marks that the activity is being recreated for a configuration change. onPause resets
    	// the flag.
    	retainingConfig = true;
    	return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here match the ones onCreate and onRestoreInstanceState read. The dialog's
     * scroll offset is taken from the view only while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
    	if (pendingTrackItem != null) {
    		outState.putParcelable("GettingTrackInfo", pendingTrackItem);
    	}
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	if (showingTrackInfo && (trackInfoView != null)) {
			View v = trackInfoView.findViewById(R.id.scrollview);
    		if (v != null) {
    			trackInfoScrollY = v.getScrollY();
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
     * The audio service is bound with a START intent unless it is already bound or a bind is
     * pending, and the cache service is bound when it is not bound. Each receiver is registered
     * only while its field is null. onStop clears these fields, so each start registers each
     * receiver once.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	ActivityTracker.onStart(this);
    	ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
    	playbackSource = PodcastPreferences.getPlayerType(Audio71430.this);
    	if ((!serviceBound) && (!bindRequested)) {
    		bindRequested = true;
			Intent i = new Intent("com.lorsalin.freeonline12.audio.action.START", null, Audio71430.this, AudioService.class);
			i.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
			bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
    	}
    	if (!cacheServiceBound) {
    		bindService(new Intent(this, AudioCacheService.class), auxConnection, Context.BIND_AUTO_CREATE);
    	}
    	if (audioServiceReceiver == null) {
    		IntentFilter filter =  new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
    		filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
    		filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
    		filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new Audio71430$AudioServiceReceiver(this);
    		if (audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, filter);
    		}
    	}
    	if (setRingtoneReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		setRingtoneReceiver = new Audio71430$SetRingtoneReceiver(this);
    		if (setRingtoneReceiver != null) {
    			registerReceiver(setRingtoneReceiver, filter);
    		}
    	}
    	if (playlistManagerReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.Audio71430.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.lorsalin.freeonline12.Audio71430.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.lorsalin.freeonline12.Audio71430.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.lorsalin.freeonline12.Audio71430.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.lorsalin.freeonline12.Audio71430.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistManagerReceiver = new Audio71430$PlaylistManagerReceiver(this);
    		if (playlistManagerReceiver != null) {
    			registerReceiver(playlistManagerReceiver, filter);
    		}
    	}
    	updateSeekBar();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	if (playlistExpandable) {
    		// The playlist is saved on stop unless the manager is already saving or expanding,
    		// which avoids starting a second write of the same file.
    		if (!Audio71430_PlaylistManager.isSavingOrExpanding(Audio71430.this)) {
    			savePlaylist();
    		}
    	}
    	if (cacheRefreshTask != null) {
    		cacheRefreshTask.cancel(true);
    		cacheRefreshTask = null;
    	}
		// Both the unbind and the flag reset are skipped when nothing is bound, because
		// unbindService on an unbound connection throws.
		if (serviceBound) {
			unbindService(audioConnection);
	    	serviceBound = false;
	    	bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(auxConnection);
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
		// Cached views are set to null, so the next updateSeekBar, setTrackTitle or receiver call
		// looks them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
    
    /**
     * Field initializers run during construction, so both connections exist before onStart first
     * binds with them.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection(this);

    private ServiceConnection auxConnection = new AudioCacheServiceConnection71430(this);
}
