/*
 * Shows a fixed playlist of tracks as a list and drives a bound AudioService through startService
 * intents to play, pause, stop and skip them. It also offers per-track context actions for
 * caching, ring tones, sharing and a track-info dialog. onStart binds the audio and cache services
 * and registers three receivers that update this activity through its package-visible fields and
 * helpers; onStop unbinds and unregisters them. The playlist is either built straight from
 * resource arrays in onCreate or, when expandable, loaded or expanded by
 * Audio71401_PlaylistManager and delivered back through its receiver. Shuffle and repeat choices
 * live in shared preferences and are read back wherever a mode is needed.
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

public class Audio71401 extends SherlockListActivity implements View.OnClickListener {
	
	private static boolean sFirstRun = true;
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	
	private View trackInfoView;
	/**
	 * Vertical scroll of the track-info dialog, saved in onSaveInstanceState and restored in
	 * onCreate so a recreated dialog can reopen at the same place.
	 */
	int trackInfoScrollY;
	/**
	 * Track-info values shown by onPrepareDialog; each is saved and restored across recreation,
	 * and a null or empty value hides its row.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Track whose info was requested from the context menu; onPrepareDialog starts the lookup for
	 * it, and a non-null value survives recreation under the GettingTrackInfo key.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Running track-info lookup, cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	
	/**
	 * True when the resource track list needs the playlist manager; it gates the load in onCreate,
	 * the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, bindListView may start track 0 and then clears it; onCreate resets it to false.
	 */
	boolean pendingSync;
	private boolean retainingConfig;
	/**
	 * List scroll state captured by onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Set when refresh progress was requested before the refresh menu item existed;
	 * onCreateOptionsMenu replays it.
	 */
	private boolean refreshProgressPending;
	/**
	 * Whether the options menu keeps its refresh item.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	boolean showingTrackInfo;
	/**
	 * Added to list-view positions to turn them into playlist indices in click and context-menu
	 * handling.
	 */
	private int playlistOffset;
	
	PlaylistLoader playlistLoader;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private PlaylistCacheTask loadTask;
	
	/**
	 * Playlist shown here; the receivers replace it and compare it with the service's playlist to
	 * decide whether playback belongs to this screen.
	 */
	Playlist playlist;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImageView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	/**
	 * -1 means the theme id is not resolved yet; onCreate fills it in.
	 */
	int themeStyle = -1;
	private PlayerType playbackMode = PlayerType.STREAM;
	/**
	 * One toast reused by showToast, so quick taps replace its text instead of queueing several
	 * toasts.
	 */
	private Toast statusToast = null;
	/**
	 * Last title passed to setTrackTitle, kept even when no title view exists; the service
	 * receiver compares it with the no-track text.
	 */
	String statusText;
		
	/**
	 * Whether the audio service binding is live; onStop clears it after unbinding.
	 */
	boolean serviceConnected = false;
	/**
	 * Stops a second bindService call while a bind is still in flight.
	 */
	private boolean serviceBindPending = false;
	boolean cacheServiceConnected;
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection8(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection24(this);
	private Audio71401$AudioServiceReceiver audioServiceReceiver;
	private Audio71401$SetRingtoneReceiver ringtoneReceiver;
	private Audio71401$PlaylistManagerReceiver playlistManagerReceiver;
	
	AudioService audioService;
	AudioCacheService audioCacheService;
	
    /**
     * These flags decide which per-track context menu entries are offered and which are acted on.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true; 

    boolean blinkVisible = false;
    
	/**
	 * Posts track-info results back onto the thread that created the activity.
	 */
	private final Handler handler = new Handler();
	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;
	
    /**
     * Builds the share and now-playing text for one item: the title, then whichever of artist,
     * album and year are non-empty inside parentheses, then the URL for remote items. With no
     * title, the URL alone is used. For title T, no artist, album B and year Y the inner text is T
     * (B, Y). The result always goes through the listening_to format string, so a null item still
     * yields that string with an empty argument.
     */
    private String buildDisplayTitle(AudioItem item) {
        String displayTitle = "";
        if (item != null) {
            displayTitle = item.getTitle();
            if ((displayTitle != null) && (displayTitle.length() > 0)) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String date = item.getYear();
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasDate = ((date != null) && (date.length() > 0));        
                if (hasArtist || hasAlbum || hasDate) {
                    displayTitle += " (";        
                    if (hasArtist) {
                        displayTitle += artist;
                        if (hasAlbum) {
                            displayTitle += ", " + album; 
                        }
                        if (hasDate) {
                            displayTitle += ", " + date; 
                        }
                    }
                    else {
                        if (hasAlbum) {
                            displayTitle += album;
                            if (hasDate) {
                                displayTitle += ", " + date; 
                            }
                        }
                        else if (hasDate) {
                            displayTitle += date;
                        }
                    }
                    displayTitle += ")";
                }
                // Reached only when a title exists; the no-title branch below already shows the
                // URL, so it is not added twice.
                if (item.isRemote()) {
                    if (displayTitle.length() > 0) {
                    	displayTitle += " ";
                    }
                    displayTitle += item.getUrl();
                }
            }
            else {
                String url = item.getUrl();
                if ((url != null) && (url.length() > 0)) {
                    displayTitle = item.getUrl();
                }
                else {
                    displayTitle = "";
                }
            }
        }
        return getString(R.string.listening_to, displayTitle);
    }
    
	/**
	 * Checks, in order, that external storage is mounted, that the position is a valid index, that
	 * the track is not a live stream and, for a phone ring tone only, that the device has
	 * telephony. Each failure shows a toast and stops. On success, SetRingtoneService gets the
	 * item, the playlist folder and the type, and reports back by broadcast.
	 */
	private void startSetRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams are refused for all three ring tone types, with the type's
					// label in the message.
					boolean isLiveStream = item.getSource().isLiveStream();
					if (isLiveStream) {
						String messageString = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType));
						Toast.makeText(this, messageString, Toast.LENGTH_LONG).show();
					}
					else {
						boolean telephonySupported = hasTelephony();
						boolean ignoreItem = false;
						if (telephonySupported == false) {
							// Without telephony only the phone ring tone is refused; notification
							// and alarm sounds still go ahead.
							if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
								Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
								ignoreItem = true;
							}
						}
						if (ignoreItem == false) {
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
			String messageString = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)); 
		    Toast.makeText(this, messageString, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing a maximum age in
	 * milliseconds; callers pass one day or 0. The answer comes back as a broadcast handled by
	 * Audio71401$PlaylistManagerReceiver.
	 */
	private void loadPlaylistIfStale(long maxAgeMillis) {
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71401.PlaylistManager.action.LOAD",
								 null,
								 this,
								 Audio71401_PlaylistManager.class);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71401_playlist.json");
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Attaches the playlist to the list: the first call creates the adapter, and later calls only
	 * swap its playlist. It then restores the scroll position written by savePlaybackPosition and,
	 * if a sync is pending, may start playback. A null listView skips everything, including
	 * clearing pendingSync.
	 */
	final void bindListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio71401));
			}
			else {
				// Any adapter already set must be a PlaylistAdapter, or this cast throws.
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null){
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// Stored as the first visible row and its top offset in pixels; missing keys put
				// row 0 at the top.
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(listIndex, listTop);
			}
			if (pendingSync && (playlist != null) && (audioService != null)) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean stateBelongsToActivity = playlist.matches(servicePlaylist);
				// Track 0 starts when the service is idle, or when it is stopped on a different
				// playlist; a service stopped on this playlist, or busy with any playlist, is left
				// alone.
				if (audioService.isIdle()
						|| (audioService.isStopped() && (stateBelongsToActivity == false)) ) {
					playTrackAt(0);
				}
				// Cleared even when nothing was started, so the check runs at most once per
				// request.
				pendingSync = false;
			}
		}
	}

	/** Hands a newly loaded playlist to the service, keeping the service's current track where possible. */
	void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			// A service with no playlist simply takes the new one below.
			if (servicePlaylist != null) {
				Playlist.sync();
				// While the service is still on the list this activity showed, the new list keeps
				// its own index and only the state is copied.
				if (!servicePlaylist.matches(playlist)) {
					// A service on an unrelated playlist is left untouched.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int serviceTrackIndex = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only while it still points at the service's
					// current item; otherwise that item is searched for in the new list, first as
					// an item and then by URL.
					if ((serviceTrackIndex == -1) || (AudioItem.isSame(servicePlaylist.getItem(serviceTrackIndex), audioService.getCurrentItem()) == false)) {
						AudioItem audioServiceItem = audioService.getCurrentItem();
						if (audioServiceItem != null) {
							serviceTrackIndex = newPlaylist.indexOf(audioServiceItem);
							if (serviceTrackIndex == -1) {
								serviceTrackIndex = newPlaylist.indexOfUri(audioServiceItem.getUrl());
							}
						}
						else {
							serviceTrackIndex = -1;
						}
					}
					// An index of -1 (no match, or no current item) leaves the new list's current
					// index unchanged.
					if (newPlaylist.isValidIndex(serviceTrackIndex)) {
						newPlaylist.setCurrentIndex(serviceTrackIndex);
					}
				}
				// The new list takes the service's playback state, so the screen shows the same
				// state after the swap.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/** True when the cache service holds a local copy of the given track. */
	boolean isTrackCached(String uri) {
		// False whenever the cache service is unbound or the URI is null or empty, so the context
		// menu then offers download instead of delete; the path comes from the cache service.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Any order other than SHUFFLE shows the shuffle-off icon.
	 */
	void updateShuffleIndicator(PlayOrder shuffleMode) {
		ImageView indicatorShuffle = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) {
			switch (shuffleMode) {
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
     * Applies the order to the activity's list and to the service's list, persists it under
     * PLAYLIST_MODE and shows the optional toast. Turning shuffle on reshuffles the activity list
     * on every call.
     */
    private void setShuffleMode(PlayOrder mode, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				boolean sharedShuffleState = false;
				if (playlist != null) {
					// The service list is reshuffled only when hasSameOrder reports a different
					// order from the activity list, so a list already in the activity's order is
					// not shuffled a second time.
					sharedShuffleState = servicePlaylist.hasSameOrder(playlist);
				}
				if (sharedShuffleState == false) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// This is the store getPlaylistMode reads, so the choice survives restarts; commit writes
		// it synchronously.
		SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
		    	editor.putString("PLAYLIST_MODE", mode.name());
		    	editor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
    }
	
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicatorRepeat = (ImageView)findViewById(R.id.indicator_repeat);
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
	 * Same flow as setShuffleMode, except that the service takes the mode directly rather than
	 * through its playlist; the mode is persisted under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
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
		    	editor.putString("REPEAT_MODE", mode.name());
		    	editor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}

	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}
	
	/**
	 * Pause is shown and play hidden only when play is requested and the service holds this
	 * activity's playlist; otherwise the reverse. Buttons are looked up lazily, and a missing one
	 * is skipped.
	 */
	void updatePlayPauseButtons(boolean play) {
		boolean playing = play && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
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
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Makes position current, hands the whole playlist to the service and starts that track with
	 * TRACK_INDEX. The list adapter must already be set by bindListView, since its getItem is
	 * called unconditionally, and position is used as both the playlist and the adapter index.
	 * Clearing trackTitleView makes the next updateSeekBar refetch the title from the service. If
	 * the binding is not live yet, the same intent is also used to bind.
	 */
	void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", position);
				startService(intent);
				trackTitleView = null;
	            if (!serviceConnected) {
	                serviceBindPending = true;
	                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
	            }
	            else {
	                updateSeekBar();
	            }
			}
		}
	}

	private void setTotalTimeText(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to labels; any other type throws
	 * IllegalArgumentException, so callers must pass one of those three.
	 */
	private String getRingtoneTypeLabel(int type) {
		String label;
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
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	/**
	 * Finds the time view on first use and caches it; in a layout without that view, this does
	 * nothing.
	 */
	void setCurrentTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * statusText is updated even when no title view is found, so saved state and the receiver's
	 * no-track checks still see the latest title.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Posted on the seek bar by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable71401(this);
	/**
	 * Blinking indicator: started while paused, stopped when preparing, playing or stopped.
	 */
	ProgressTicker progressIndicator = new ProgressTicker(new BlinkRunnable15(this));
	
	/**
	 * Rebuilds the playlist from the resource arrays through the manager. An empty playlist with
	 * the fixed id and the current modes becomes the manager's current playlist, and the intent
	 * carries the array ids, the file name and a request to save afterwards. The refresh spinner
	 * stays up until the manager's EXPANDED or ERROR broadcast. The local playlist shadows the
	 * field, which is replaced only when the receiver handles PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71401.PlaylistManager.action.EXPAND",
								   null,
								   getApplicationContext(),
								   Audio71401_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist playlist = builder.setId("Audio71401/playlist_496514_529499_71401")
									.setLoadMode(PlaylistLoadMode.AUTOMATIC)
									.setPlayOrder(getPlaylistMode())
									.setRepeatMode(getRepeatMode())
									.setOwner(this.getClass().getName())
									.build();
		if (playlist != null) {
			Audio71401_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", R.array.Audio71401_track_files);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio71401_track_titles);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio71401_track_descriptions);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio71401_track_types);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71401_playlist.json");
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			// If the builder yields nothing, the existing list is rebound and no manager work
			// starts.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListView(this.getListView());
		}
	}
	
	/**
	 * Preferences win and default to OFF when nothing is stored; valueOf throws if the stored name
	 * is not a RepeatMode constant. The playlist, service and OFF fallbacks apply only when the
	 * preferences cannot be opened.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			String mode = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(mode);
		}
		if (repeatMode == null) {
			if (this.playlist != null) {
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
     * Same lookup as getRepeatMode, but for PLAYLIST_MODE, defaulting to SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode() {
    	PlayOrder playOrder = null;
		SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			String mode = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			playOrder = PlayOrder.valueOf(mode);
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
     * Saves the first visible row and the pixel offset of its top edge for bindListView's
     * setSelectionFromTop; a first row 5 scrolled 12 pixels up is stored as 5 and -12. With no
     * child views the offset is 0. The player state name and current index are stored alongside.
     */
    private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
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
	 * True when the service's playlist matches this activity's, whether or not audio is currently
	 * sounding.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
	}

    /**
     * Telephony is assumed when the TelephonyManager cannot be obtained; only a phone type of NONE
     * counts as no telephony.
     */
    private boolean hasTelephony() {
    	boolean hasTelephony = true;
    	TelephonyManager telService = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	if (telService != null){
    		if (telService.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
    			hasTelephony = false;
    		}
    	}
    	return hasTelephony;
    }
	
    /**
     * Text comes from the first usable source: an active service's now-playing text (unless it is
     * the no-track text) plus the remote URL; else the activity's current item through
     * buildDisplayTitle; else the app name. An active service with nothing to report also falls
     * back to the app name.
     */
    private Intent buildShareIntent() {
		Intent intent = null;
		String text = "";
		if ((audioService != null) && audioService.isActive()) {
			String titleVal = audioService.getNowPlayingText();
			if ((titleVal != null) && (titleVal.length() > 0) && (titleVal.equals(getString(R.string.no_track)) == false)) {
				text += getString(R.string.listening_to, titleVal);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isRemote()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUrl();
				}
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			text = buildDisplayTitle(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
		}
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Before the options menu exists, the request is only remembered; onCreateOptionsMenu calls
	 * back here once the refresh item is found.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else {
			refreshProgressPending = true;
		}
	}

	/**
	 * Clears the pending flag too, so a spinner requested before the menu existed is not shown
	 * later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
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
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// The service starts from the activity's current index, or 0 with no playlist;
					// the playlist is handed over first so the index refers to it.
					intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
                // Skip commands go to the service only when it holds this playlist; otherwise only
                // the activity's cursor moves and the list is redrawn, with no playback.
                if (isPlayingPlaylist()) {
                	startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                	startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
			}
            else if (id == R.id.indicator_shuffle_box) {
            	if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
            		setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            	}
            	else {
            		setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            	}
            }
            else if (id == R.id.indicator_repeat_box) {
            	// Each tap cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
            	RepeatMode mode = getRepeatMode();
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
            	}
            }
		}
	}
	
	/**
	 * Menu item ids carry the list position and group ids select the action; playlistOffset turns
	 * the position into a playlist index. Every group handled here reports handled even when
	 * nothing could be done, while unknown groups or an id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			int position = index + this.playlistOffset;
			switch (item.getGroupId()) {
				case 14:
				case 15:
					playTrackAt(position);
					handled = true;
					break;
				case 1:
					if (ringtoneMenuEnabled) {
						startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				case 2:
					if (notificationMenuEnabled) {
						startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				case 3:
					if (alarmMenuEnabled) {
						startSetRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				case 4:
					Intent shareIntent = null;
					if (shareMenuEnabled) {
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null) {
								String text = buildDisplayTitle(selectedItem);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else {
							    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
						    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					handled = true;
					break;
				case 16:
					boolean pause = false;
					if ((audioService != null) && (playlist != null)) {
						Playlist servicePlaylist = audioService.getPlaylist();
						boolean stateBelongsToActivity = playlist.matches(servicePlaylist);
						// Pause here, like stop below, acts only on the row the service is
						// currently playing from this playlist.
						if (stateBelongsToActivity && playlist.isCurrentIndex(position)) {
							pause = true;
						}
					}
					if (pause) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					handled = true;
					break;
				case 17:
					boolean stop = false;
					if ((audioService != null) && (playlist != null)) {
						Playlist servicePlaylist = audioService.getPlaylist();
						boolean stateBelongsToActivity = playlist.matches(servicePlaylist);
						if (stateBelongsToActivity && playlist.isCurrentIndex(position)) {
							stop = true;
						}
					}
					if (stop) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					handled = true;
					break;
				case 18:
					if ((audioService != null) && (playlist != null)) {
						boolean restart = false;
						boolean progressUpdated = false;
						Playlist servicePlaylist = audioService.getPlaylist();
						boolean stateBelongsToActivity = playlist.matches(servicePlaylist);
						if (stateBelongsToActivity && playlist.isCurrentIndex(position)) {
							restart = true;
						}
						// Restarting the current track seeks to 0 and clears its cached progress;
						// for any other row, only the cached progress is cleared, and only while
						// the cache service is bound.
						if (restart) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(position), 0);
							}
							progressUpdated = true;
						}
						else {
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(position), 0);
								progressUpdated = true;
							}
						}
						if (progressUpdated) {
							BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
					break;
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						// Only cacheable, non-live items are downloaded. When the cache service is
						// unbound, the request goes out as a DOWNLOAD intent with AUTOPLAY true,
						// while the next group sends false.
						if ((audioItem != null) && audioItem.isCacheable()) {
							if (audioItem.getSource().isLiveStream() == false) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUrl(), false, true);
								}
								else {
									Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD",
															null,
															getApplicationContext(),
															AudioCacheService.class);
									intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
									intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					handled = true;
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if ((audioItem != null) && audioItem.isCacheable()) {
							if (audioItem.getSource().isLiveStream() == false) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUrl(), false, false);
								}
								else {
									Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD",
															null,
															getApplicationContext(),
															AudioCacheService.class);
									intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
									intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					handled = true;
					break;
				case 13:    
					if (playlist != null) {
						// Cancelling needs a bound cache service; unlike download and delete,
						// there is no intent fallback.
						if (audioCacheService != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								audioCacheService.cancelDownload(audioItem.getUrl());
							}
						}
					}
					handled = true;
					break;
				case 19:
	        		if (playlist != null) {
	           			AudioItem audioItem = playlist.getItem(position);
	        			if (audioItem != null) {
	        				if (audioCacheService != null) {
	        					audioCacheService.deleteItem(audioItem.getUrl());
	        				}
	        				else {
								Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE",
														null,
														getApplicationContext(),
														AudioCacheService.class);
								intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
								startService(intent);
	        				}
	        			}
	        		}
					handled = true;
					break;
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getSource().isLiveStream();
							// showDialog leads to onPrepareDialog, which starts the lookup for
							// this item.
							pendingTrackInfoItem = audioItem;
							showDialog(PROGRESS_DIALOG);
						}
					}
					handled = true;
					break;
				default:
					handled = super.onContextItemSelected(item);
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the control panel, wires listeners, restores saved dialog and title state, then picks
	 * the playlist source. When the manager is idle, an expandable playlist is loaded if at most a
	 * day old, with age 0 when a track-info dialog was open or pending; otherwise the list is
	 * built from the resource arrays and bound at once. When the manager is busy no new request is
	 * sent, and playlist stays null until its broadcast arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlPanelPlaceholder = (ViewStub)findViewById(R.id.music_controls);
		if (controlPanelPlaceholder != null) {
			controlPanelPlaceholder.setLayoutResource(R.layout.music_controls);
			// An inflated id of View.NO_ID lets the inflated layout keep its own root id.
			controlPanelPlaceholder.setInflatedId(View.NO_ID);
			View inflated = controlPanelPlaceholder.inflate();
			if (inflated == null) {
				controlPanelPlaceholder.setVisibility(View.GONE);
			}
			else {
				TextView tv = (TextView)inflated.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						int clr = Color.parseColor("#bebebe");
				        tv.setTextColor(clr);
					}
					catch (IllegalArgumentException e) {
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
		View box = findViewById(R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		box = findViewById(R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}
		ListView lv = getListView();
		// The long-press menu for rows is built by onCreateContextMenu.
		registerForContextMenu(lv);
		View bgFrosting = findViewById(R.id.background_frosting);
		if (bgFrosting != null) {
			int frostColor = 0x7F333333;
			bgFrosting.setBackgroundColor(frostColor);
		}
		boolean gettingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfo = false;
			// A pending track-info item survives recreation; its presence also drops the load's
			// maximum age to 0 below.
			this.pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (this.pendingTrackInfoItem != null ) {
				gettingTrackInfo = true;
			}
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
			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingSync = false;
		if (Audio71401_PlaylistManager.isLoadingOrExpanding(this) == false) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio71401_track_types, R.array.Audio71401_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAgeMillis = 86400000; // 86400000 = 1 day
				if (showingTrackInfo || gettingTrackInfo) {
					maxAgeMillis = 0;
				}
				loadPlaylistIfStale(maxAgeMillis);
			}
			else {
		        PlaylistBuilder builder = new PlaylistBuilder(this);
		        playlist = builder.setId("Audio71401/playlist_496514_529499_71401")
								  .addTracks(this, 
								  		R.array.Audio71401_track_files, 
								  		R.array.Audio71401_track_titles, 
								  		R.array.Audio71401_track_descriptions, 
								  		R.array.Audio71401_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
								  .setPlayOrder(getPlaylistMode())
								  .setRepeatMode(getRepeatMode())
								  .setOwner(this.getClass().getName())
								  .build();
				bindListView(lv);
			}
		}
		else {
			// A restored bundle already carries these flags, so only a first start computes them
			// here.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio71401_track_types, R.array.Audio71401_track_files);
				needRefreshAction = playlistExpandable;
			}
			// A running expansion gets its spinner back, and the manager's EXPANDED or ERROR
			// broadcast will remove it.
			if (Audio71401_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		UiHelper.init(this);
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Offers entries for the long-pressed row: track info when an item exists, then ring tone
	 * (only with telephony), notification, alarm and share, then download or delete for cacheable
	 * non-live items depending on whether a cached copy exists. Item ids hold the raw list
	 * position, to which onContextItemSelected adds playlistOffset again.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast relies on the menu coming from the list registered in onCreate, which supplies
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position;
		position += this.playlistOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem item = playlist.getItem(position);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneMenuEnabled && hasTelephony()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationMenuEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmMenuEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareMenuEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
				if (item != null && item.isCacheable() && item.getSource().isLiveStream() == false) {
					boolean kept = isTrackCached(item.getUrl());
					menu.add(kept ? 19 : 12, info.position, 0,
							kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
				}
			}
		}
	}

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int PROGRESS_DIALOG = 3;
	private static final int LOAD_DIALOG = 2;
	private static final int ABOUT_DIALOG = 0;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS_DIALOG:
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelTaskListener71401(this));
			dialog = pd;
			break;
		case LOAD_DIALOG:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll offset.
			trackInfoView = inflater.inflate(R.layout.audio_track_info,
										  	null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new LoadDismissListener71401(this))
				.setOnCancelListener(new LoadCancelListener71401(this))
				.create();
			break;
		case ABOUT_DIALOG:
			dialog = AboutDialogs.createAboutDialog(this);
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
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built when the menu is created, so it reflects the
					// playback state at that moment.
					Intent shareIntent = buildShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// A refresh spinner requested before the menu existed is replayed now that the item can be
		// found.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshProgress();
			}		
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels the track-info task and drops the service and background image references so they
	 * are not held past destruction.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		pendingTrackInfoItem = null;
		
		audioService = null;

		if (backgroundImageView != null) {
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// Negative playlist positions, which only a negative offset could produce, are ignored.
		int playlistPosition = position + playlistOffset;
		if (playlistPosition >= 0) {
			playTrackAt(playlistPosition);
		}
		super.onListItemClick(listView, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.refresh:
				// The scroll position is saved first so bindListView can restore it when the
				// expanded playlist arrives.
				savePlaybackPosition();
				expandPlaylist();
				handled = true;
				break;
			// The shuffle entries leave handled false, so the item is still passed to the helper
			// and the superclass below.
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
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		// The action bar helper and then the superclass see the item only when it was not handled
		// here.
		return (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Runs on every pause, so bindListView always has a recent scroll position.
		savePlaybackPosition();
		retainingConfig = false;
	}

	/**
	 * For the info dialog, each row's heading, line view and text are shown only when the value is
	 * non-empty, and the description also restores the saved scroll. For the progress dialog, the
	 * lookup task is chosen by item kind: live streams by URL, assets through a file descriptor,
	 * and other items as files by URL.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == LOAD_DIALOG) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						tv.setText(trackInfoTitle);
					}
					else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted rather than run now, so it executes after the current dialog
							// preparation finishes.
							scrollView.post(new ScrollToPositionRunnable71401(this, scrollView));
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
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == PROGRESS_DIALOG) {
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					pendingTrackInfoItem = item;
					StreamInfoCallback6 callback = new StreamInfoCallback6(this, item);
					RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
					trackInfoTask = remoteTask;
					remoteTask.execute(item.getUrl());
				}
				else {
					pendingTrackInfoItem = item;
					TrackDetailsCallback71401 callback = new TrackDetailsCallback71401(this, item);
					if (item.isAsset()) {
						AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
						trackInfoTask = assetTask;
						try {
							String src = item.getUrl();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// A non-empty playlist folder prefixes the asset path: folder f and
							// URL a.mp3 open f/a.mp3.
							if ((folder != null) && ("".equals(folder) == false)) {
								src = folder + "/" + src;
							}
					        AssetFileDescriptor afd = getAssets().openFd(src);
					        assetTask.execute(afd);
						}
						catch (IOException e1) {
							// If the asset cannot be opened, the pending state is cleared and
							// ShowTrackInfoRunnable71401 is posted with the item instead of a task
							// result.
							e1.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable71401(this, item));
							}
						}
					}
					else {
						FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
						trackInfoTask = fileTask;
						fileTask.execute(item.getUrl());
					}
				}
			}
			else {
				// With no pending item, an error runnable is posted instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable71401(this));
				}
			}
		}
	}

	/**
	 * Checks the shuffle and repeat submenu entries that match the modes stored in preferences, so
	 * the menu mirrors the indicator icons.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem( R.id.shuffle_mode );
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder mode = getPlaylistMode();
				int itemId = (mode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = subMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
    	item = menu.findItem( R.id.repeat_mode );
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int itemId = 0;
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
				item = subMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Only an expandable playlist is refreshed: an EXPANDED status expands again, a SAVED status
	 * reloads if older than a day, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio71401_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 86400000; // 86400000 = 1 day
				loadPlaylistIfStale(maxAgeMillis);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied once and cleared, so a later resume does not jump back to it.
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is saved only while the dialog is showing; otherwise no
		// offset is stored and onCreate restores 0.
		if (showingTrackInfo && (trackInfoView != null)) {
    		View scrollableView = trackInfoView.findViewById(R.id.scrollview);
    		if (scrollableView != null) {
    			trackInfoScrollY = scrollableView.getScrollY();
    			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(this.getSupportActionBar(), themeStyle);
    	playbackMode = PodcastPreferences.getPlayerType(this);
		// Binds once per start; the pending flag stops a second bind before the connection reports
		// back.
		if (!serviceConnected && !serviceBindPending) {
			serviceBindPending = true;
			Intent intent = new Intent("com.lorsalin.freeonline12.audio.action.START",
									   null,
									   this,
									   AudioService.class);
			intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (!cacheServiceConnected) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
        // Receivers are created and registered only after onStop has cleared them, pairing each
        // registration with one unregister.
        if (audioServiceReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
        	filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
        	filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
        	filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio71401$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
        	filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio71401$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
       	if (playlistManagerReceiver == null) {
       		IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.Audio71401.PlaylistManager.broadcast.PLAYLIST_LOADED");
       		filter.addAction("com.lorsalin.freeonline12.Audio71401.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
       		filter.addAction("com.lorsalin.freeonline12.Audio71401.PlaylistManager.broadcast.PLAYLIST_SAVED");
       		filter.addAction("com.lorsalin.freeonline12.Audio71401.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
       		filter.addAction("com.lorsalin.freeonline12.Audio71401.PlaylistManager.broadcast.ERROR");
       		filter.addCategory(Intent.CATEGORY_DEFAULT);
       		playlistManagerReceiver = new Audio71401$PlaylistManagerReceiver(this);
       		if (playlistManagerReceiver != null) {
       			registerReceiver(playlistManagerReceiver, filter);
       		}
       	}
		// Refreshes the seek bar for whatever the service state is now.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			// No save is requested while the manager reports it is saving or expanding.
			if (Audio71401_PlaylistManager.isSavingOrExpanding(this) == false) {
				savePlaylist();
			}
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceConnected) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBindPending = false;
		}
		if (cacheServiceConnected) {
			unbindService(cacheServiceConnection);
			cacheServiceConnected = false;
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
		// Cached views are dropped so later calls look them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * The SAVE intent carries only the file name; the playlist itself reaches the manager through
	 * setCurrentPlaylist, which therefore has to be called before the service handles the intent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71401.PlaylistManager.action.SAVE",
								 null,
								 this,
								 Audio71401_PlaylistManager.class);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71401_playlist.json");
		Audio71401_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Always looks the seek bar up again, enables it only while the service holds this playlist,
	 * and fills the position and total time from the service; a position or duration of -1 shows
	 * 0:00. While playing, it schedules seekUpdater after 1000 ms. A new listener is attached on
	 * each call, and the title is taken from the service after playTrackAt or onStop has cleared
	 * the title view.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isActive()) {
					int total = audioService.getDuration();
					seekBar.setMax(total);
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTimeText(TimeFormatter.format(pos));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int dur = audioService.getDuration();
					if (dur != -1) {
						setTotalTimeText(TimeFormatter.format(dur));
					}
					else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener71401(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}
	
}
