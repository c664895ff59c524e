/*
 * Runs a playlist screen. It builds or loads the track list, shows it through a PlaylistAdapter,
 * and forwards play, pause, stop, skip and per-row menu commands to AudioService and
 * AudioCacheService, mostly as service intents. Service state comes back through the three
 * receivers, which call refreshPlaybackUi, setTrackTitle, syncWithService and the indicator
 * updaters here. Expandable lists go through Audio71390_PlaylistManager: loadPlaylist or
 * expandPlaylist start it, it answers by broadcast, and the playlist itself is passed through its
 * static setter and getter. isPlayingPlaylist gates most of the playback UI, so the controls drive
 * the service only when its list matches this one.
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
import android.graphics.drawable.Drawable;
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
 * List screen for one playlist, with a playback strip bound to AudioService. The service binding
 * and the three broadcast receivers are set up in onStart and torn down in onStop. Track-info
 * text, scroll positions and refresh flags survive recreation through the instance bundle. Shuffle
 * and repeat modes persist in the "com.lorsalin.freeonline12.AudioActivity" preferences.
 */
public class Audio71390 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	private static boolean firstLaunch = true;
	/**
	 * Static, so one instance serves every activity; onCreate asks it whether the action bar uses
	 * home-as-up for the "classic" key.
	 */
	private static HomeAsUpHelper themeResolver = new HomeAsUpHelper();
	
	/**
	 * Set when the track-info dialog is created and filled by onPrepareDialog; onSaveInstanceState
	 * reads the offset of its scroll view.
	 */
	private View trackInfoView;
	/**
	 * Stays -1 until onCreate resolves the theme id. After that it is used for action bar styling
	 * and for the app name in share texts.
	 */
	int currentTheme = -1;
	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item, and null again when that item is
	 * removed. While it is null, showRefreshProgress records its request in
	 * refreshProgressPending.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Vertical scroll of the track-info dialog, saved only while the dialog shows and restored
	 * from the bundle in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Metadata shown by onPrepareDialog, where a null or empty value hides that row. All six are
	 * written to the instance bundle.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
		trackInfoShoutcast, trackInfoDescription;
	/**
	 * One toast is reused by showToast, so a new message replaces the text on screen instead of
	 * queuing a second toast.
	 */
	private Toast toast = null;
	/**
	 * The item whose info is being fetched. It is saved as GettingTrackInfo so a recreated
	 * activity knows a fetch was under way.
	 */
	AudioItem pendingTrackItem;
	boolean showingTrackInfo;
	/**
	 * The running info task; onDestroy cancels it.
	 */
	TrackInfoTask currentInfoTask;
	/**
	 * Set when the spinner is requested before the refresh menu item exists; onCreateOptionsMenu
	 * shows it later.
	 */
	private boolean refreshProgressPending;
	/**
	 * Decides whether the refresh action stays in the options menu; it is true for expandable
	 * playlists.
	 */
	private boolean refreshActionNeeded;
	private boolean playlistExpandable;
	/**
	 * When true, the next refreshList may start track 0 on the service and then clears the flag;
	 * onCreate resets it to false.
	 */
	boolean playlistSyncPending;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configRetained;
	/**
	 * List scroll state taken from the bundle and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Added to list row positions to give playlist indices in every row handler.
	 */
	private int positionOffset;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheRefreshTask11 cacheRefreshTask;
	Playlist playlist;
	PlaylistLoader playlistLoader;

	boolean cacheServiceBound;
	/**
	 * bindRequested keeps onStart from binding again while a bind is outstanding; onStop clears
	 * both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	AudioCacheService cacheService;
	AudioService audioService;
	/**
	 * Feature switches for the context and options menus. All start true and gate both the menu
	 * entries and their handlers.
	 */
	private boolean ringtoneEnabled = true, notificationEnabled = true,
		alarmEnabled = true, shareEnabled = true, shareMenuEnabled = true;
	boolean blinkVisible = false;
	/**
	 * Bound to the looper of the thread that constructs the activity; it posts the track-info
	 * fallback and error runnables.
	 */
	private final Handler handler = new Handler();
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The last text passed to setTrackTitle, kept even when no title view exists. It is saved as
	 * StatusText and compared with no_track by the service receiver.
	 */
	String statusText;
	/**
	 * Stays -1 until onCreate reads the rotation of the default display.
	 */
	private int displayRotation = -1;

	/**
	 * The connection callbacks live in separate classes that receive this activity.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnectionAlt(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt3(this);
	private Audio71390$AudioServiceReceiver audioServiceReceiver;
	private Audio71390$SetRingtoneReceiver ringtoneReceiver;
	private Audio71390$PlaylistManagerReceiver playlistReceiver;
	/**
	 * A ticker over BlinkRunnableAlt2; the service receiver starts it on Paused and stops it on
	 * the other states.
	 */
	ProgressTicker delayedTask = new ProgressTicker(new BlinkRunnableAlt2(this));
	/**
	 * Posted on the seek bar one second after refreshPlaybackUi finds the service playing.
	 */
	Runnable progressUpdater = new AudioProgressUpdater2(this);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override 
	public void onBackPressed() {
		// Lets ActivityTracker see the back press before the default handling runs.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		// A null view is ignored. Otherwise the view id selects one action, and each branch
		// returns.
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.play) {
			// Play, pause and stop do nothing until the service is bound.
			if (audioService != null) {
				// The list is pushed to the service before the play intent, so TRACK_INDEX is read
				// against it; without a playlist, index 0 is sent.
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
				playIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", 
					(playlist != null) ? playlist.getCurrentIndex() : 0);
				playIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
				startService(playIntent);
			}
			return;
		}
		if (id == R.id.pause) {
			if (audioService != null) {
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, 
					audioService.getClass());
				startService(pauseIntent);
			}
			return;
		}
		if (id == R.id.stop) {
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
					audioService.getClass());
				startService(stopIntent);
			}
			return;
		}
		if (id == R.id.prev) {
			// isPlayingPlaylist implies audioService is non-null. When the service is playing
			// another list, only this list's cursor moves and the rows redraw; playback is left
			// alone.
			if (isPlayingPlaylist()) {
				Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, 
					audioService.getClass());
				startService(prevIntent);
			} else {
				BaseAdapter adapter;
				if (playlist != null) {
					playlist.moveToPrevious();
					adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
						this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			}
			return;
		}
		if (id == R.id.next) {
			// Same split as the previous-track branch, using moveToNext with MANUAL advance.
			if (isPlayingPlaylist()) {
				Intent nextIntent = new Intent(audioService.getNextAction(), null, this,
					audioService.getClass());
				startService(nextIntent);
			} else {
				BaseAdapter adapter;
				if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
						this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			}
			return;
		}
		if (id == R.id.indicator_shuffle_box) {
			// Any order other than SEQUENTIAL counts as shuffled, so a tap always lands on either
			// SHUFFLE or SEQUENTIAL.
			if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
				setPlaylistMode(
					PlayOrder.SHUFFLE, 
					getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(
					PlayOrder.SEQUENTIAL,
					getString(R.string.audio_shuffle_is_off));
			}
			return;
		}
		if (id == R.id.indicator_repeat_box) {
			RepeatMode mode = getRepeatMode();
			// Cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast at each
			// step.
			switch (mode) {
				case OFF:
					setRepeatMode(
						RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
					return;
				case ONE_TRACK:
					setRepeatMode(
						RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
					return;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, 
						getString(R.string.repeat_is_off));
					return;
				default:
					break;
			}
		}
	}

	/**
	 * Returns true for every group it recognises, even when a missing playlist, service or flag
	 * turns the action into a no-op. Unknown groups and id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AudioItem audioItem;
		int itemId = item.getItemId();
		if (itemId != -1) {
			// The item id holds the list row the context menu was opened for.
			int listPosition = positionOffset + itemId;
			switch (item.getGroupId()) {
				case 1:  // Ringtone
					if (ringtoneEnabled) {
						setRingtoneForItem(listPosition, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:  // Notification sound
					if (notificationEnabled) {
						setRingtoneForItem(listPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:  // Alarm sound
					if (alarmEnabled) {
						setRingtoneForItem(listPosition, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:  // Share
					if (shareEnabled) {
						// Builds a plain-text ACTION_SEND from buildTrackLabel, and uses
						// listening_to with the app name when the label is empty. On error it
						// shows a toast and sends nothing.
						Intent sendIntent = null;
						if (playlist != null) {
							audioItem = playlist.getItem(listPosition);
							if (audioItem != null) {
								String label = buildTrackLabel(audioItem);
								if (label.length() == 0) {
									label = getString(
										R.string.listening_to,
										ActionBarHelper.getAppName(this, currentTheme));
								}
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, label);
							} else {
								Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
								this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						}
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
					break;
				case 6:  // Track info
					if (playlist != null) {
						audioItem = playlist.getItem(listPosition);
						if (audioItem != null) {
							audioItem.getSource().isLiveStream();
							// The item is stored before showDialog because onPrepareDialog reads
							// pendingTrackItem to choose and start the fetch task.
							pendingTrackItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case 11:  // Download, then play
					// Live streams and non-cacheable items are skipped without a message. The
					// bound cache service is used when present; otherwise AudioCacheService is
					// started with a DOWNLOAD intent carrying the URL and AUTOPLAY true.
					if (playlist != null) {
						audioItem = playlist.getItem(listPosition);
						if ((audioItem != null) && audioItem.isCacheable()) {
							if (! audioItem.getSource().isLiveStream()) {
								if (cacheService != null) {
									cacheService.download(audioItem.getUrl(), false, true);
								} else {
									Intent requestIntent = new Intent(
										"com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", 
										null, getApplicationContext(), 
										AudioCacheService.class);
									requestIntent.putExtra(
										"com.lorsalin.freeonline12.extra.FROM_URI", 
										audioItem.getUrl());
									requestIntent.putExtra(
										"com.lorsalin.freeonline12.extra.AUTOPLAY", 
										true);
									startService(requestIntent);
								}
							}
						}
					}
					break;
				case 12:  // Download only
					// Same as group 11, except AUTOPLAY is false.
					if (playlist != null) {
						audioItem = playlist.getItem(listPosition);
						if ((audioItem != null) && audioItem.isCacheable()) {
							if (! audioItem.getSource().isLiveStream()) {
								if (cacheService != null) {
									cacheService.download(audioItem.getUrl(), false, false);
								} else {
									Intent requestIntent = new Intent(
										"com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", 
										null, getApplicationContext(), 
										AudioCacheService.class);
									requestIntent.putExtra(
										"com.lorsalin.freeonline12.extra.FROM_URI", 
										audioItem.getUrl());
									requestIntent.putExtra(
										"com.lorsalin.freeonline12.extra.AUTOPLAY", 
										false);
									startService(requestIntent);
								}
							}
						}
					}
					break;
				case 13:
					// Cancelling needs the bound cache service; there is no intent fallback.
					if ((playlist != null) && (cacheService != null)) {
						AudioItem audio = playlist.getItem(listPosition);
						if (audio != null) {
							cacheService.cancelDownload(audio.getUrl());
						}
					}
					break;
				case 14:
					playTrack(listPosition);
					break;
				case 15:
					playTrack(listPosition);
					break;
				case 16:
					// Acts only when the row is the current index of the list the service is
					// playing. Auto-resume is turned off before the pause intent is sent. Group 17
					// does the same with stop.
					if ((audioService != null) && (playlist != null) &&
							playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, 
							audioService.getClass());
						startService(pauseIntent);
					}
					break;
				case 17:
					if ((audioService != null) && (playlist != null) &&
							playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
						startService(stopIntent);
					}
					break;
				case 18:
					// For the row now playing, the service seeks to 0 and, when a cache service is
					// bound, the stored progress for its key is reset. For any other row only the
					// stored progress is reset, which needs the cache service. The rows redraw
					// only when something changed.
					if ((audioService != null) && (playlist != null)) {
						boolean changed;
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemKey(listPosition), 0);
							}
							changed = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getItemKey(listPosition), 0);
							changed = true;
						} else {
							changed = false;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:  // Delete the downloaded copy
					// Deletes through the bound cache service, or starts AudioCacheService with a
					// DELETE intent when it is not bound.
					if (playlist != null) {
						audioItem = playlist.getItem(listPosition);
						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.deleteItem(audioItem.getUrl());
							} else {
								Intent requestIntent = new Intent(
									"com.lorsalin.freeonline12.AudioCache.action.DELETE", 
									null, getApplicationContext(), 
									AudioCacheService.class);
								requestIntent.putExtra(
									"com.lorsalin.freeonline12.extra.FROM_URI", 
									audioItem.getUrl());
								startService(requestIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Inflates the playback strip into the stub. NO_ID keeps the inflated layout's own id, and
		// a null result hides the stub.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView)inflated.findViewById(R.id.track_title);
				if (textView != null) {
					// If Color.parseColor rejects the string, the exception is swallowed and the title
					// keeps the layout's color.
					try {
						textView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		// The controls are looked up after the strip is inflated; play and pause are cached in
		// fields for updatePlayPauseButtons.
		if (playButton == null) {
			playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton imgButton = (ImageButton)this.findViewById(R.id.prev);
		if (imgButton != null) {
			imgButton.setOnClickListener(this);
		}
		imgButton = (ImageButton)this.findViewById(R.id.next);
		if (imgButton != null) {
			imgButton.setOnClickListener(this);
		}
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		// Resolved once; a value that is already set is kept.
		if (currentTheme == -1) {
			currentTheme = ActionBarHelper.getThemeId((Context)this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar,
				false, themeResolver.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, currentTheme);
		}
		ListView listView = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		View target = findViewById(R.id.background_frosting);
		if (target != null) {
			target.setBackgroundColor(0x7F333333);
		}
		boolean gotTrackInfoTask = false;
		// Restores the track-info state, title and refresh flags written by onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(
				"ShowingTrackInfo");
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable(
				"GettingTrackInfo");
			if (pendingTrackItem != null) {
				gotTrackInfoTask = true;
			}
			trackInfoTitle = savedInstanceState.getString(
				"TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString(
				"TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString(
				"TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString(
				"TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString(
				"TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString(
				"TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(
				"TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString(
				"StatusText");
			// setTrackTitle also writes the text back into statusText.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshProgressPending = savedInstanceState.getBoolean(
				"StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState.getBoolean(
				"NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean(
				"PlaylistIsExpandable");
		}
		playlistSyncPending = false;
		// When the manager is idle, the list is loaded or built here. While it is loading or
		// expanding, its broadcast will hand the list to PlaylistManagerReceiver, so only the
		// flags and the spinner are set.
		if (! Audio71390_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Audio71390_track_types,
				R.array.Audio71390_track_files);
			if (playlistExpandable) {
				refreshActionNeeded = true;
				long maxAgeMillis = 0;
				// Example: a restored dialog or fetch gives 0; otherwise the value is 86,400,000
				// ms, which is 24 × 60 × 60 × 1000.
				if (showingTrackInfo || gotTrackInfoTask) {
					maxAgeMillis = 0;
				} else {
					// One day
					maxAgeMillis = 86400000L;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				// A list that isn't expandable is built directly from the resource arrays, with
				// the saved shuffle and repeat modes and the same id that expandPlaylist uses.
				playlist = new PlaylistBuilder(this)
					.setId("Audio71390/playlist_496514_529499_71390")
					.addTracks(this, R.array.Audio71390_track_files,
							R.array.Audio71390_track_titles,
							R.array.Audio71390_track_descriptions,
							R.array.Audio71390_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				refreshList(listView);
			}
		} else {
			// On recreation the flags from the bundle are kept; only a fresh start computes them
			// again.
			if (savedInstanceState == null) {
				refreshActionNeeded = playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio71390_track_types, 
					R.array.Audio71390_track_files);
			}
			if (Audio71390_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// The volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		UiHelper.init(this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE))
			.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(
			ContextMenu menu, 
			View listView,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The cast holds because the context menu is registered only on the list view. Items take
		// info.position as their id, and onContextItemSelected adds positionOffset back. An
		// invalid index adds no items.
		super.onCreateContextMenu(menu, listView, menuInfo);
		AdapterView.AdapterContextMenuInfo info = 
			(AdapterView.AdapterContextMenuInfo)menuInfo;
		AudioItem audioItem;
		int listPosition = positionOffset + info.position;
		if (playlist != null) {
			if (playlist.isValidIndex(listPosition)) {
				audioItem = playlist.getItem(listPosition);
				// The row position is passed on as the item id.
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
					menu.add(
						6,
						info.position, 
						0,
						R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry appears only when hasTelephony is true; setRingtoneForItem
				// checks again before acting.
				if (ringtoneEnabled && hasTelephony()) {
					menu.add(
						1, 
						info.position,
						0,
						R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(
						2, 
						info.position,
						0,
						R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(
						3, 
						info.position,
						0,
						R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(
						4, 
						info.position,
						0,
						R.string.audio_context_menu_share);
				}
				// Cacheable items that aren't streams get one entry: group 19 (delete) when
				// isCached finds the file, or group 12 (download only) otherwise.
				if ((audioItem != null) && audioItem.isCacheable() && ! audioItem.getSource().isLiveStream()) {
					boolean kept = isCached(audioItem.getUrl());
					menu.add(
						kept ? 19 : 12, 
						info.position,
						0,
						kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater factory;
		ProgressDialog progressDialog;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				factory = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog can fill this view each time the dialog
				// shows.
				trackInfoView = 
					factory.inflate(R.layout.audio_track_info, null);
				dialog = 
					new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
							new DialogOkFlagListener(this))
						.setOnCancelListener(
							new DialogCancelFlagListener(this))
						.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				// An indeterminate spinner; cancelling goes to DialogCancelTaskListener. The fetch
				// itself starts in onPrepareDialog.
				progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(
					getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(
					new DialogCancelTaskListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu resource.
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider receives an intent built now from the current track. When sharing is
		// off, the item is removed.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = 
					(ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(
						createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when refreshActionNeeded is set, and a spinner requested
		// before the menu existed is shown now.
		if (refreshActionNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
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
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		// Cancels the info fetch and drops the references to the service and the album art.
		if (currentInfoTask != null) {
			currentInfoTask.cancel(true);
			currentInfoTask = null;
		}
		pendingTrackItem = null;
		this.audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int listPosition = positionOffset + position;
		// Negative indices are ignored.
		if (listPosition >= 0) {
			playTrack(listPosition);
		}
		super.onListItemClick(l, v, position, id);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(
						audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first because refreshList restores it from
				// listIndex and listTop when the expanded list arrives.
				savePosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				// The shuffle items leave handled false, so the item is also offered to
				// ActionBarHelper and then to the superclass.
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// The repeat items count as handled only when a playlist exists.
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
				Toast.makeText(
					this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		// Fall back to the inherited behavior if we didn't handle the event.
		return handled || ActionBarHelper.handleOptionsItem(this, item) ||
			super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saves the scroll offset and track index each time the screen leaves the foreground.
		savePosition();
		configRetained = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		View titleView, contentsView;
		ScrollView scrollView;
		if (id == DIALOG_TRACK_INFO) {
			// Filled only while showingTrackInfo is true. The title falls back to
			// track_has_no_title. Every other field shows its heading, line and text when
			// non-empty, and hides all three otherwise.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textView = (TextView)trackInfoView.findViewById(
						R.id.title_text);
					if (textView != null) {
						if ((trackInfoTitle != null) && 
								(trackInfoTitle.length() > 0)) {
							textView.setText(trackInfoTitle);
						} else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}
					titleView = trackInfoView.findViewById(
						R.id.artist_heading);
					contentsView = trackInfoView.findViewById(
						R.id.artist_line);
					textView = (TextView)trackInfoView.findViewById(
						R.id.artist_text);
					if ((trackInfoArtist != null) && 
							(trackInfoArtist.length() > 0)) {
						if (titleView != null) {
							titleView.setVisibility(View.VISIBLE);
						}
						if (contentsView != null) {
							contentsView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (titleView != null) {
							titleView.setVisibility(View.GONE);
						}
						if (contentsView != null) {
							contentsView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					titleView = trackInfoView.findViewById(R.id.album_heading);
					contentsView = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)trackInfoView.findViewById(
						R.id.album_text);
					if ((trackInfoAlbum != null) && 
							(trackInfoAlbum.length() > 0)) {
						if (titleView != null) {
							titleView.setVisibility(View.VISIBLE);
						}
						if (contentsView != null) {
							contentsView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (titleView != null) {
							titleView.setVisibility(View.GONE);
						}
						if (contentsView != null) {
							contentsView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					titleView = trackInfoView.findViewById(R.id.year_heading);
					contentsView = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (titleView != null) {
							titleView.setVisibility(View.VISIBLE);
						}
						if (contentsView != null) {
							contentsView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (titleView != null) {
							titleView.setVisibility(View.GONE);
						}
						if (contentsView != null) {
							contentsView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					titleView = trackInfoView.findViewById(R.id.shoutcast_heading);
					contentsView = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && 
							(trackInfoShoutcast.length() > 0)) {
						if (titleView != null) {
							titleView.setVisibility(View.VISIBLE);
						}
						if (contentsView != null) {
							contentsView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (titleView != null) {
							titleView.setVisibility(View.GONE);
						}
						if (contentsView != null) {
							contentsView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					titleView = trackInfoView.findViewById(R.id.description_heading);
					contentsView = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && 
							(trackInfoDescription.length() > 0)) {
						if (titleView != null) {
							titleView.setVisibility(View.VISIBLE);
						}
						if (contentsView != null) {
							contentsView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll view is handed to ScrollToPositionRunnable7 through a
								// post, so it runs later on the UI thread.
								scrollView.post(
									new ScrollToPositionRunnable7(this, scrollView));
							}
						}
					} else {
						if (titleView != null) {
							titleView.setVisibility(View.GONE);
						}
						if (contentsView != null) {
							contentsView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Three sources are possible. Items where getSource().isLiveStream() is true use the remote task
			// with the getUrl() value. Items where isAsset() is true use an asset descriptor. All others use the file
			// task. The task is kept in currentInfoTask so onDestroy can cancel it.
			AudioItem trackItem = pendingTrackItem;
			if (trackItem != null) {
				if (trackItem.getSource().isLiveStream()) {
					pendingTrackItem = trackItem;
					StreamMetadataCallbackAlt callback = 
						new StreamMetadataCallbackAlt(this, trackItem);
					RemoteTrackInfoTask task;
					currentInfoTask = task = new RemoteTrackInfoTask(callback);
					task.execute(trackItem.getUrl());
				} else {
					pendingTrackItem = trackItem;
					TrackInfoCallback11 callback = 
						new TrackInfoCallback11(this, trackItem);
					if (trackItem.isAsset()) {
						AssetTrackInfoTask task;
						currentInfoTask = task = new AssetTrackInfoTask(callback);
						try {
							AssetFileDescriptor afd = null;
							String fileName = trackItem.getUrl();
							// Example: folder "music" and URL "a.mp3" open the asset
							// "music/a.mp3"; a null or empty folder opens "a.mp3".
							String folder = playlist != null ? playlist.getFolder() : null;
							if ((folder != null) && (! "".equals(folder))) {
								fileName = folder + "/" + fileName;
							}
							afd = getAssets().openFd(fileName);
							task.execute(afd);
						} catch (IOException e) {
							// When the open fails, the task and item are cleared and a fallback
							// runnable is posted with the item.
							e.printStackTrace();
							currentInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFallbackRunnable2(this, trackItem));
							}
						}
					} else {
						FileTrackInfoTask task;
						currentInfoTask = task = new FileTrackInfoTask(callback);
						task.execute(trackItem.getUrl());
					}
				}
			} else if (handler != null) {
				// With no pending item, an error runnable is posted instead of a task.
				handler.post(new TrackInfoErrorRunnable10(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the saved shuffle and repeat modes; an unknown
		// repeat mode checks "off".
		boolean sequential = (getPlaylistMode() == PlayOrder.SEQUENTIAL);
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		SubMenu submenu;
		if (menuItem != null) {
			submenu = menuItem.getSubMenu();
			if (submenu != null) {
				int itemId;
				if (sequential) {
					itemId = R.id.shuffle_mode_off;
				} else {
					itemId = R.id.shuffle_mode_on;
				}
				menuItem = submenu.findItem(itemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			submenu = menuItem.getSubMenu();
			if (submenu != null) {				
				RepeatMode mode = getRepeatMode();
				int itemId;
				switch (mode) {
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
				}
				menuItem = submenu.findItem(itemId);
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
		// Only expandable lists reload. EXPANDED status starts a new expansion, and SAVED starts a
		// load with a one-day max age; any other status leaves the list alone.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio71390_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// One day
				long maxAgeMillis = 86400000L;
				loadPlaylist(maxAgeMillis);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only stored here; onResume applies it to the list view.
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
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state also stays in the field, besides going into the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", 
				pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", 
			showingTrackInfo);
		// The scroll offset is written only while the dialog shows; otherwise the key is absent
		// and onCreate falls back to 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", 
						trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", 
			trackInfoTitle);
		outState.putString("TrackInfoAlbum", 
			trackInfoAlbum);
		outState.putString("TrackInfoArtist", 
			trackInfoArtist);
		outState.putString("TrackInfoYear", 
			trackInfoYear);
		outState.putString("TrackInfoShoutcast", 
			trackInfoShoutcast);
		outState.putString("TrackInfoDescription", 
			trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
			refreshProgressPending);
		outState.putBoolean("NeedRefreshAction",
			refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable",
			playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), currentTheme);
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds once per start; the intent carries the START action and player type 0.
		if ((! serviceBound) && (! bindRequested)) {
			bindRequested = true;
			Intent audioServiceIntent = new Intent(
				"com.lorsalin.freeonline12.audio.action.START", 
				null,
				this,
				AudioService.class);
			audioServiceIntent.putExtra(
				"com.lorsalin.freeonline12.extra.PLAYER_TYPE",
				0);
			bindService(audioServiceIntent, 
				audioConnection, 
				Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound whenever cacheServiceBound is false.
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when null. This pairs with onStop, which
		// unregisters and nulls it. Each filter lists exactly the actions its receiver handles.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio71390$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio71390$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.lorsalin.freeonline12.Audio71390.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71390.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71390.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lorsalin.freeonline12.Audio71390.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lorsalin.freeonline12.Audio71390.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio71390$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// Brings the strip up to date with whatever the service already holds.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Expandable lists are saved unless the manager is already saving or expanding.
		if (playlistExpandable && (! Audio71390_PlaylistManager.isSavingOrExpanding(this))) {
			savePlaylist();
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// Unbinds and clears both bind flags so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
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
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// The view references are cleared so setTrackTitle and refreshPlaybackUi look the views up
		// again.
		trackTitleView = null;
		seekBar = null;
		// Also clears refreshProgressPending, so the spinner is not shown again after a restart.
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	// Playlist mode is defined as order or shuffle mode in this activity.
	final PlayOrder getPlaylistMode() {
		// An absent key gives SEQUENTIAL. valueOf never returns null, so the fallback chain below
		// runs only when no preferences object comes back. A stored name that isn't a PlayOrder
		// constant makes valueOf throw.
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences(
			"com.lorsalin.freeonline12.AudioActivity",
			Context.MODE_PRIVATE);
		if (prefs != null) {
			String modeName = prefs.getString(
				"PLAYLIST_MODE",
				PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(modeName);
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

	final RepeatMode getRepeatMode() {
		// Same pattern as getPlaylistMode, under REPEAT_MODE and defaulting to OFF.
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
			"com.lorsalin.freeonline12.AudioActivity",
			Context.MODE_PRIVATE);
		if (prefs != null) {
			String modeName = prefs.getString(
				"REPEAT_MODE",
				RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeName);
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

	final void expandPlaylist() {
		Intent expandIntent = new Intent(
			"com.lorsalin.freeonline12.Audio71390.PlaylistManager.action.EXPAND",
			null,
			getApplicationContext(),
			Audio71390_PlaylistManager.class);
		// The shell has the shared id and modes but no tracks. It is published through
		// setCurrentPlaylist, and the manager fills it from the four resource arrays, saves it to
		// Audio71390_playlist.json and answers with PLAYLIST_EXPANDED or ERROR.
		Playlist playlist = new PlaylistBuilder(this)
			.setId("Audio71390/playlist_496514_529499_71390")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (playlist != null) {
			Audio71390_PlaylistManager.setCurrentPlaylist(playlist);
			expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio71390_track_files);
			expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio71390_track_titles);
			expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio71390_track_descriptions);
			expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio71390_track_types);
			expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
				"Audio71390_playlist.json");
			expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
				true);
			startService(expandIntent);
			// The spinner stays until hideRefreshProgress runs, from the receiver or from onStop.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	private void loadPlaylist(long maxAgeMillis) {
		// The manager answers with PLAYLIST_LOADED or with PLAYLIST_NOT_LOADED; the second makes
		// the receiver call expandPlaylist.
		Intent loadIntent = new Intent(
			"com.lorsalin.freeonline12.Audio71390.PlaylistManager.action.LOAD",
			null,
			this,
			Audio71390_PlaylistManager.class);
		loadIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", 
			"Audio71390_playlist.json");
		loadIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS",
			maxAgeMillis);
		startService(loadIntent);
	}

	final void savePlaylist() {
		Intent saveIntent = new Intent(
			"com.lorsalin.freeonline12.Audio71390.PlaylistManager.action.SAVE",
			null,
			this,
			Audio71390_PlaylistManager.class);
		saveIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", 
			"Audio71390_playlist.json");
		// The intent carries only the filename, so the list is first published through the
		// manager's static setter.
		Audio71390_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	final void refreshList(ListView listView) {
		if (listView != null) {
			// Creates the adapter once; after that only its playlist is swapped.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(
					this,
					playlist,
					R.layout.audio_list_row_audio71390);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the offsets written by savePosition; both default to 0, the top of the
			// list.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt(
					"listIndex",
					0);
				int top = prefs.getInt(
					"listTop",
					0);
				ListView lv = getListView();
				lv.setSelectionFromTop(index, top);
			}
			// A pending sync starts track 0 when the service asks to auto-play, or when it is
			// active on a different list; the flag is cleared either way.
			if (playlistSyncPending && (playlist != null) && (audioService != null)) {
				boolean isSameList = playlist.matches(
					audioService.getPlaylist());
				if (audioService.shouldAutoPlay() || (audioService.isActive() && ! isSameList)) {
					playTrack(0);
				}
				playlistSyncPending = false;
			}
		}
	}

	void updateShuffleIndicator(PlayOrder order) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			Drawable drawable;
			// Any order other than SHUFFLE shows the off icon.
			switch (order) {
				case SEQUENTIAL:
					drawable = getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off);
					imageView.setImageDrawable(drawable);
					break;
				case SHUFFLE:
					drawable = getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on);
					imageView.setImageDrawable(drawable);
					break;
				default:
					drawable = getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off);
					imageView.setImageDrawable(drawable);
					break;
			}
		}
	}

	private void setPlaylistMode(PlayOrder newOrder, String message) {
		// This local holds the service's list, while the field keeps the activity's own list.
		Playlist playlist = null;
		if (this.playlist != null) {
			this.playlist.setPlayOrder(newOrder);
			// Reordering happens only when switching to SHUFFLE; switching to SEQUENTIAL keeps the
			// current order.
			if (newOrder == PlayOrder.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		if (audioService != null) {
			playlist = audioService.getPlaylist();
		}
		// When shuffling, shuffle() runs on the service's list only if isSame() doesn't match it to the
		// activity's list, which was already handled above.
		if (playlist != null) {
			playlist.setPlayOrder(newOrder);
			if (newOrder == PlayOrder.SHUFFLE) {
				if ((this.playlist == null) ||
						! playlist.isSame(this.playlist)) {
					playlist.shuffle();
				}
			}
		}
		updateShuffleIndicator(newOrder);
		// Saved under PLAYLIST_MODE with commit, which blocks until the write is done, so
		// getPlaylistMode returns the new value straight away.
		SharedPreferences prefs = getSharedPreferences(
			"com.lorsalin.freeonline12.AudioActivity",
			Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(
					"PLAYLIST_MODE",
					newOrder.name());
				editor.commit();
			}
		}
		// The menu paths pass null and show no toast; the indicator taps pass a message.
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}


	void updateRepeatIndicator(RepeatMode mode) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			Drawable drawable;
			// Any mode not listed falls back to the off icon.
			switch (mode) {
				case OFF:
					drawable = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off);
					imageView.setImageDrawable(drawable);
					break;
				case ONE_TRACK:
					drawable = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one);
					imageView.setImageDrawable(drawable);
					break;
				case ALL_TRACKS:
					drawable = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all);
					imageView.setImageDrawable(drawable);
					break;
				default:
					drawable = getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off);
					imageView.setImageDrawable(drawable);
					break;
			}
		}
	}


	private void setRepeatMode(RepeatMode mode, String message) {
		// Unlike setPlaylistMode, the mode goes to the service itself rather than to its playlist.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(
			"com.lorsalin.freeonline12.AudioActivity",
			Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(
					"REPEAT_MODE",
					mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	final void refreshPlaybackUi() {
		// Looked up again on each call because onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is disabled unless the service is playing this list.
			if ((audioService == null) || (! isPlayingPlaylist())) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is set here only when trackTitleView is null, which onStop and
					// playTrack arrange.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position or duration of -1 shows 0 and "0:00".
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						updateTotalTimeText(TimeFormatter.format(duration));
					} else {
						updateTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// The updater is posted only while playing, so a paused track shows a
						// fixed position.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	void updatePlayPauseButtons(boolean isNowPlaying) {
		// When both buttons exist, exactly one is visible; pause shows only while the service is
		// playing this list.
		boolean showPauseButton = isNowPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Example: title "T", album "A", artist "B", no year gives "T (A, B)". When isUriShown() is true, the
	 * getUrl() value is appended after a space. With no title, the getUrl() value is used alone. The result
	 * is always wrapped in the listening_to string.
	 */
	private String buildTrackLabel(AudioItem item) {
		String label = "";
		if (item != null) {
			label = item.getTitle();
			if ((label != null) && (label.length() > 0)) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum, hasArtist, hasYear;
				hasAlbum = ((album != null) && (album.length() > 0));
				hasArtist = ((artist != null) && (artist.length() > 0));
				hasYear = ((year != null) && (year.length() > 0));
				// Example: no album, artist "B" and year "Y" give "T (B, Y)"; a year alone gives
				// "T (Y)".
				if (hasAlbum || hasArtist || hasYear) {
					label += " (";
					if (hasAlbum) {
						label += album;
						if (hasArtist) {
							label += ", " + artist;
						}
						if (hasYear) {
							label += ", " + year;
						}
					} else {
						if (hasArtist) {
							label += artist;
							if (hasYear) {
								label += ", " + year;
							}
						} else if (hasYear) {
							label += year;
						}
					}
					label += ")";
				}
				if (item.isUriShown()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += item.getUrl();
				}
			} else {
				label = item.getUrl();
				if ((label != null) && (label.length() > 0)) {
					label = item.getUrl();
				} else {
					label = "";
				}
			}
		}
		return getString(R.string.listening_to, label);
	}

	/**
	 * Requires mounted external storage and an item that getSource() does not mark as a stream.
	 * TYPE_RINGTONE also requires hasTelephony; notification and alarm sounds skip that check.
	 */
	private void setRingtoneForItem(int listPosition, int type) {
		Intent ringtoneIntent;
		AudioItem item = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				if (playlist.isValidIndex(listPosition)) {
					item = playlist.getItem(listPosition);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(
							this, 
							getString(R.string.unable_to_set_live_stream,
								describeRingtoneType(type)),
							Toast.LENGTH_LONG).show();
					} else {
						// The service receives the item, the playlist folder and the
						// RingtoneManager type.
						if (hasTelephony() || (type != RingtoneManager.TYPE_RINGTONE)) {
							ringtoneIntent = new Intent(
								this,
								SetRingtoneService.class);
							ringtoneIntent.putExtra(
								"com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", 
								item);
							ringtoneIntent.putExtra(
								"com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
							ringtoneIntent.putExtra(
								"com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", 
								type);
							startService(ringtoneIntent);
						} else {
							Toast.makeText(this, 
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(
						this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(
					this,
					R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
				this, 
				getString(R.string.unable_to_set_no_external_storage,
					describeRingtoneType(type)),
				Toast.LENGTH_LONG).show();
		}
	}

	private Intent createShareIntent() {
		Intent intent = null;
		AudioItem item;
		String title = "";
		// With a service track, the now-playing text is wrapped in listening_to unless it is empty
		// or equals no_track, and the URL is appended when isUriShown is true. Without one, the
		// label of the local current item is used, and index -1 gives no label.
		if ((audioService != null) && audioService.hasTrack()) {
			title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0) && 
					(! title.equals(getString(R.string.no_track)))) {
				title = getString(R.string.listening_to, title);
			} else {
				title = "";
			}
			item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isUriShown()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUrl();
				}
			}
		} else {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				title = buildTrackLabel(playlist.getCurrentItem());
			}
		}
		// An empty text falls back to listening_to with the app name.
		if (title.length() == 0) {
			title = getString(
				R.string.listening_to, 
				ActionBarHelper.getAppName(this, currentTheme));
		}
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, title);
		return intent;
	}


	private void showRefreshProgress() {
		// Without the menu item, the request waits in refreshProgressPending until
		// onCreateOptionsMenu runs.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
				R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	final void setTrackTitle(String title) {
		// statusText is updated first, so the text survives recreation even when the view isn't
		// inflated.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private void updateTotalTimeText(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	private String describeRingtoneType(int type) {
		String name;
		// Only the three RingtoneManager types are accepted; any other value throws
		// IllegalArgumentException.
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

	private void savePosition() {
		// Example: first visible row 5, scrolled 12 px above the list top, stores listIndex 5 and
		// listTop -12, which setSelectionFromTop reproduces. An empty list stores a top of 0.
		int listIndex = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		int top = (listItem == null) ? 0 : listItem.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(
					"listIndex",
					listIndex);
				editor.putInt(
					"listTop",
					top);
				if (playlist != null) {
					editor.putString(
						"playerState",
						playlist.getPlayerState().name());
					editor.putInt(
						"currentTrack",
						playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// True only when the service is bound and its list matches this one.
		return ((audioService != null) && 
			(playlist != null) && 
			playlist.matches(audioService.getPlaylist()));
	}

	final boolean isCached(String uri) {
		// A null or empty URI, or an unbound cache service, counts as not cached; otherwise the
		// file at the cache service's path must exist.
		return (cacheService != null) && (uri != null) && (uri.length() > 0) &&
			new File(cacheService.getPath(uri)).exists();
	}

	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The row is read from the adapter at the same index that was set on the playlist.
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				// Auto-resume is turned off before the play intent goes out with TRACK_INDEX.
				audioService.setAutoResume(false);
				Intent playIntent = new Intent(
					audioService.getPlayAction(),
					null, this, audioService.getClass());
				playIntent.putExtra(
					"com.lorsalin.freeonline12.extra.TRACK_INDEX", index);
				startService(playIntent);
				// Cleared so refreshPlaybackUi sets the title from the service.
				trackTitleView = null;
				// If the service isn't bound yet, it is bound with the play intent; otherwise the
				// strip is refreshed now.
				if (! serviceBound) {
					bindRequested = true;
					bindService(playIntent, 
						audioConnection, 
						Context.BIND_AUTO_CREATE);
				} else {
					refreshPlaybackUi();
				}
			}
		}
	}

	final void syncWithService(Playlist indicatorPlaylist) {
		if ((audioService != null) && (indicatorPlaylist != null)) {
			Playlist svcPlaylist = audioService.getPlaylist();
			if (svcPlaylist != null) {
				Playlist.sync();
				// When the service's list is a different object from the activity's playlist field
				// but matches indicatorPlaylist, the service's position is carried over. A list
				// that doesn't match returns before anything is handed over.
				if (! svcPlaylist.isSame((Object)playlist)) {
					if (! svcPlaylist.matches(indicatorPlaylist)) {
						return;
					}
					int index = svcPlaylist.getCurrentIndex();
					// The service's index is used only if it points at the service's current item.
					// Otherwise the new list is searched by item, then by getUrl() value. -1 means no
					// match, and then nothing is selected.
					if ((index == -1) || (! AudioItem.isSame(
							svcPlaylist.getItem(index),
							audioService.getCurrentItem()))) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = indicatorPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = indicatorPlaylist.indexOfUri(
									audioItem.getUrl());
							}
						} else {
							index = -1;
						}
					}
					// An index outside the new list, including -1, leaves that list's current
					// index unchanged.
					if (indicatorPlaylist.isValidIndex(index)) {
						indicatorPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied whenever the service holds a list.
				indicatorPlaylist.setState(audioService.getState());
			}
			// Also reached when the service has no list, so the service ends up with
			// indicatorPlaylist unless the match check returned early.
			audioService.setPlaylist(indicatorPlaylist);
			audioService.refreshPlaylist();
		}
	}

	// True when the device has telephony (or its type can't be checked).
	private boolean hasTelephony() {
		boolean isIdle = true;
		TelephonyManager telephonyManager = 
			(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			// PHONE_TYPE_NONE gives false; any other phone type gives true.
			isIdle = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
		}
		return isIdle;
	}
}
