/*
 * Shows a list of audio tracks and acts as the front end of a bound playback service and a bound
 * cache service, with play, pause, previous and next buttons, shuffle and repeat toggles, a seek
 * bar, a share action and per-track context actions. In onCreate the playlist is either built
 * straight from four parallel resource arrays, or, when Playlist.isExpandable says so, requested
 * from Audio71418_PlaylistManager by intent. onStart binds both services and registers three
 * broadcast receivers, and onStop saves the playlist, unbinds and unregisters them. Play order and
 * repeat mode live in a shared preferences file and are pushed to both the activity's playlist and
 * the service whenever they change. Scroll position and track-info dialog state are kept across
 * recreation through preferences and the instance-state bundle.
 */
package com.lorsalin.freeonline12;

import android.content.Intent;

import java.io.File;

/**
 * The activity is the click listener for its own control buttons and indicator boxes; onCreate
 * wires them and onClick tells them apart by view id.
 */
public class Audio71418 extends
	com.actionbarsherlock.app.SherlockListActivity implements
	android.view.View.OnClickListener {
	private static boolean sEnabled = true;
	/**
	 * Static, so one helper is shared by every instance; onCreate asks it whether the action bar
	 * should show home-as-up for the "classic" style.
	 */
	private static com.lorsalin.freeonline12.HomeAsUpHelper homeAsUpHelper = new com.lorsalin.freeonline12.HomeAsUpHelper();
	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it once through
	 * ActionBarHelper and reuses it for the action bar, share text and onStart.
	 */
	int themeId = -1;

	/**
	 * Null means the receiver is not registered; onStart creates and registers it only when null,
	 * and onStop unregisters it and sets it back to null, so each start and stop pair registers
	 * once.
	 */
	private com.lorsalin.freeonline12.Audio71418$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private com.lorsalin.freeonline12.CacheRefreshTask71418 cacheRefreshTask;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private com.lorsalin.freeonline12.PlayerType playerType = com.lorsalin.freeonline12.PlayerType.STREAM;

	/**
	 * The playlist shown in the list; it stays null after onCreate when the playlist is
	 * expandable, because a load is requested instead of built here, so most users of it check for
	 * null.
	 */
	com.lorsalin.freeonline12.Playlist activePlaylist;

	/**
	 * Created lazily by showToast and reused, so toggles replace the text of one toast.
	 */
	private android.widget.Toast toast = null;

	/**
	 * Null until the connection delivers the service and set back to null in onDestroy; every use
	 * checks it first.
	 */
	com.lorsalin.freeonline12.AudioService audioService;
	/**
	 * Reset to false in onStop after unbinding, so the next onStart binds again.
	 */
	boolean serviceBound = false;
	boolean cacheBound;
	/**
	 * Set when a bind has been asked for, so onStart and playTrack do not bind a second time
	 * before the connection reports back.
	 */
	private boolean bindRequested = false;
	/**
	 * Looked up again on every refreshSeekBar and cleared in onStop, so a stale view is not kept
	 * across a stop.
	 */
	android.widget.SeekBar seekBar;

	/**
	 * Null while unbound; the download and delete context actions then fall back to starting
	 * AudioCacheService with an intent.
	 */
	com.lorsalin.freeonline12.AudioCacheService cacheService;

	/**
	 * These views are found lazily by their setters and cached after the first successful lookup.
	 */
	android.widget.TextView currentTimeView;
	private android.widget.TextView totalTimeView;
	private android.widget.TextView trackTitleView;
	private android.widget.ImageView artView;

	private com.lorsalin.freeonline12.Audio71418$SetRingtoneReceiver setRingtoneReceiver;
	private com.lorsalin.freeonline12.Audio71418$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Feature switches that decide which context-menu entries and the share menu item appear; they
	 * are all true here and also guard the matching actions in onContextItemSelected.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareTrackEnabled = true;
	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;

	/**
	 * Created on the thread that builds the activity, so runnables posted to it run on the UI
	 * thread.
	 */
	private final android.os.Handler handler = new android.os.Handler();

	private android.widget.ImageButton playButton;
	private android.widget.ImageButton pauseButton;

	/**
	 * Holds the display rotation read at the end of onCreate; -1 means it was not read.
	 */
	private int rotation = -1;

	/**
	 * The track-info fields are written by onSaveInstanceState and read back in onCreate, so the
	 * info dialog and a fetch in progress survive recreation.
	 */
	boolean showingTrackInfo;
	com.lorsalin.freeonline12.AudioItem trackInfoItem;
	int trackInfoScrollY;
	java.lang.String trackInfoTitle;
	java.lang.String trackInfoAlbum;
	java.lang.String trackInfoArtist;
	java.lang.String trackInfoYear;
	java.lang.String trackInfoShoutcast;
	java.lang.String trackInfoDescription;
	private android.view.View trackInfoView;
	com.lorsalin.freeonline12.TrackInfoTask trackInfoTask;

	/**
	 * Added to a list position to get the playlist index; with its default of 0 the two are the
	 * same.
	 */
	private int listOffset;
	java.lang.String statusText;
	/**
	 * Carries the ListView's saved state from onRestoreInstanceState to onResume, where it is
	 * applied once and cleared.
	 */
	private android.os.Parcelable listState;

	/**
	 * Present only when the menu was built with needRefreshAction set; otherwise
	 * onCreateOptionsMenu sets it to null and removes the refresh item.
	 */
	private com.actionbarsherlock.view.MenuItem refreshMenuItem;
	/**
	 * True when a spinner was asked for before the refresh item existed; onCreateOptionsMenu then
	 * shows it, and the value is saved in the bundle.
	 */
	private boolean progressPending;
	/**
	 * Decides whether the refresh menu item is kept; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;

	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfig;

	/**
	 * Consumed and cleared by bindPlaylistToList once both a playlist and the service exist;
	 * onCreate resets it to false.
	 */
	boolean pendingScroll;
	com.lorsalin.freeonline12.PlaylistLoader playlistLoader;
	boolean playbackRequested;

	/**
	 * Both connections are built with this activity, and onStart binds and onStop unbinds them.
	 */
	private android.content.ServiceConnection audioConnection = new com.lorsalin.freeonline12.AudioServiceConnection71418(
		this);
	private android.content.ServiceConnection cacheConnection = new com.lorsalin.freeonline12.CacheServiceConnection71418(
		this);

	/**
	 * The ticker wraps a blink runnable; startProgressTicker and stopProgressTicker drive it, and
	 * both do nothing until currentTimeView has been looked up.
	 */
	com.lorsalin.freeonline12.ProgressTicker progressTicker = new com.lorsalin.freeonline12.ProgressTicker(
		new com.lorsalin.freeonline12.BlinkVisibilityRunnable71418(
			this));

	/**
	 * Posted one second later by refreshSeekBar while the service is playing.
	 */
	java.lang.Runnable progressRunnable = new com.lorsalin.freeonline12.ProgressUpdateRunnable71418(
		this);

	/**
	 * Puts activePlaylist into the list, creating a PlaylistAdapter on the first call and swapping
	 * the playlist into the existing adapter afterwards. It then restores the scroll position
	 * stored by saveListPosition, 0 and 0 when none was saved, and finally handles a pending
	 * autoplay. A null ListView makes the whole call a no-op.
	 */
	void bindPlaylistToList(android.widget.ListView listview) {
		if (listview != null) {
			if (getListAdapter() == null) {
				setListAdapter(new com.lorsalin.freeonline12.PlaylistAdapter(
					this, activePlaylist,
					com.lorsalin.freeonline12.R.layout.audio_list_row_audio71418));
			} else {
				com.lorsalin.freeonline12.PlaylistAdapter adapter = (com.lorsalin.freeonline12.PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(activePlaylist);
				}
			}
			// getPreferences uses the activity's own private preferences, the same store
			// saveListPosition writes listIndex and listTop to.
			android.content.SharedPreferences prefs = getPreferences(android.content.Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// The pending request is only acted on once both the playlist and the service exist;
			// otherwise it stays set for a later call.
			if (pendingScroll && activePlaylist != null
				&& audioService != null) {
				boolean sameList = activePlaylist.matches(audioService.getPlaylist());
				// && binds tighter than ||, so shouldAutoPlay alone starts track 0; otherwise the
				// service must be idle and hold a different list. For example, idle with a
				// matching list does nothing, idle with another list plays track 0.
				if (audioService.shouldAutoPlay() || audioService.isIdle() && !sameList) {
					playTrack(0);
				}
				// Cleared whether or not playback started, so the autoplay check runs at most once
				// per request.
				pendingScroll = false;
			}
		}
	}

	/**
	 * Asks the playlist manager service to expand the playlist from the track resource arrays,
	 * save the result to the JSON file and report back by broadcast. The spinner is shown
	 * meanwhile. If the builder returns null, a toast is shown and the current playlist is bound
	 * again instead.
	 */
	final void expandPlaylist() {
		android.content.Intent intent = new android.content.Intent(
			"com.lorsalin.freeonline12.Audio71418.PlaylistManager.action.EXPAND",
			null, getApplicationContext(),
			com.lorsalin.freeonline12.Audio71418_PlaylistManager.class);
		// No tracks are added here; the manager gets the four resource array ids through the
		// intent extras and fills the list itself.
		com.lorsalin.freeonline12.Playlist playlist = new com.lorsalin.freeonline12.PlaylistBuilder(
			this)
			.setId("Audio71418/playlist_496514_529499_71418")
			.setLoadMode(
				com.lorsalin.freeonline12.PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (playlist != null) {
			// The playlist is handed over through a static setter before startService, because the
			// intent carries only resource ids and the file name.
			com.lorsalin.freeonline12.Audio71418_PlaylistManager
				.setCurrentPlaylist(playlist);
			intent.putExtra(
				"com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
				com.lorsalin.freeonline12.R.array.Audio71418_track_files);
			intent.putExtra(
				"com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
				com.lorsalin.freeonline12.R.array.Audio71418_track_titles);
			intent.putExtra(
				"com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				com.lorsalin.freeonline12.R.array.Audio71418_track_descriptions);
			intent.putExtra(
				"com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				com.lorsalin.freeonline12.R.array.Audio71418_track_types);
			intent.putExtra(
				"com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
				"Audio71418_playlist.json");
			intent.putExtra(
				"com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
			// showProgressAction runs after the request is sent; when the menu is not built yet it
			// only marks the spinner as pending.
			startService(intent);
			showProgressAction();
		} else {
			android.widget.Toast.makeText(this,
				com.lorsalin.freeonline12.R.string.unable_to_expand_playlist,
				android.widget.Toast.LENGTH_LONG).show();
			bindPlaylistToList(getListView());
		}
	}

	/**
	 * Hands activePlaylist to the manager through the static setter and asks it to save to
	 * Audio71418_playlist.json; onStop calls it when the playlist is expandable and the manager is
	 * neither saving nor expanding.
	 */
	final void savePlaylist() {
		android.content.Intent intent = new android.content.Intent(
			"com.lorsalin.freeonline12.Audio71418.PlaylistManager.action.SAVE",
			null, this,
			com.lorsalin.freeonline12.Audio71418_PlaylistManager.class);
		intent.putExtra(
			"com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
			"Audio71418_playlist.json");
		com.lorsalin.freeonline12.Audio71418_PlaylistManager
			.setCurrentPlaylist(activePlaylist);
		startService(intent);
	}

	/**
	 * Asks the manager to load the saved playlist file, passing ms as the maximum age. onCreate
	 * passes 0 when track info was showing or being fetched and 86400000 (24 hours) otherwise;
	 * onRestart passes 24 hours.
	 */
	private void requestPlaylistLoad(long ms) {
		android.content.Intent intent = new android.content.Intent(
			"com.lorsalin.freeonline12.Audio71418.PlaylistManager.action.LOAD",
			null, this,
			com.lorsalin.freeonline12.Audio71418_PlaylistManager.class);
		intent.putExtra(
			"com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
			"Audio71418_playlist.json");
		intent.putExtra(
			"com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS",
			ms);
		startService(intent);
	}

	/**
	 * Reads the play order from PLAYLIST_MODE in the shared preferences file, defaulting to
	 * SEQUENTIAL. Enum.valueOf throws for an unknown name instead of returning null, so the
	 * fallback chain below only runs when the preferences object itself is null.
	 */
	final com.lorsalin.freeonline12.PlayOrder getPlayOrder() {
		com.lorsalin.freeonline12.PlayOrder playorder = null;
		android.content.SharedPreferences prefs = getSharedPreferences(
			"com.lorsalin.freeonline12.AudioActivity",
			android.content.Context.MODE_PRIVATE);
		if (prefs != null) {
			playorder = com.lorsalin.freeonline12.PlayOrder.valueOf(prefs
				.getString(
					"PLAYLIST_MODE",
					com.lorsalin.freeonline12.PlayOrder.SEQUENTIAL.name()));
		}
		// The fallback prefers the activity's playlist, then the service, then SEQUENTIAL.
		if (playorder == null) {
			if (activePlaylist != null) {
				playorder = activePlaylist.getPlayOrder();
			} else if (audioService != null) {
				playorder = audioService.getPlayOrder();
			} else {
				playorder = com.lorsalin.freeonline12.PlayOrder.SEQUENTIAL;
			}
		}
		return playorder;
	}

	/**
	 * Swaps the shuffle indicator image; only SHUFFLE gets the on image, and every other order
	 * gets the off image. Nothing happens when the layout has no indicator view.
	 */
	void updateShuffleIndicator(
		com.lorsalin.freeonline12.PlayOrder playorder) {
		android.widget.ImageView indicator = ((android.widget.ImageView) findViewById(com.lorsalin.freeonline12.R.id.indicator_shuffle));
		if (indicator != null) {
			switch (playorder) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(
					com.lorsalin.freeonline12.R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(
					com.lorsalin.freeonline12.R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				indicator.setImageDrawable(getResources().getDrawable(
					com.lorsalin.freeonline12.R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to both the activity's playlist and the service's, then updates the
	 * indicator and persists the choice. It toasts message only when non-empty; menu paths pass null to
	 * stay silent.
	 */
	private void applyPlayOrder(
		com.lorsalin.freeonline12.PlayOrder playorder, java.lang.String message) {
		if (activePlaylist != null) {
			activePlaylist.setPlayOrder(playorder);
			// Switching to shuffle also reorders the activity's playlist right away.
			if (playorder == com.lorsalin.freeonline12.PlayOrder.SHUFFLE) {
				activePlaylist.shuffle();
			}
		}
		com.lorsalin.freeonline12.Playlist playlist = null;
		if (audioService != null) {
			playlist = audioService.getPlaylist();
		}
		if (playlist != null) {
			playlist.setPlayOrder(playorder);
			// The service's playlist is reshuffled when there is no activity playlist, or when
			// hasSameOrder reports that its order differs from the activity's.
			if (playorder == com.lorsalin.freeonline12.PlayOrder.SHUFFLE
				&& (activePlaylist != null ? !playlist
					.hasSameOrder(activePlaylist) : true)) {
				playlist.shuffle();
			}
		}
		updateShuffleIndicator(playorder);
		android.content.SharedPreferences prefs = getSharedPreferences(
			"com.lorsalin.freeonline12.AudioActivity",
			android.content.Context.MODE_PRIVATE);
		if (prefs != null) {
			android.content.SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playorder.name());
				// commit writes synchronously, so getPlayOrder sees the new value right after this
				// call.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same lookup as getPlayOrder for REPEAT_MODE, defaulting to OFF; valueOf throws rather than
	 * returning null, so the fallback runs only without a preferences object.
	 */
	final com.lorsalin.freeonline12.RepeatMode getRepeatMode() {
		com.lorsalin.freeonline12.RepeatMode repeatmode = null;
		android.content.SharedPreferences prefs = getSharedPreferences(
			"com.lorsalin.freeonline12.AudioActivity",
			android.content.Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatmode = com.lorsalin.freeonline12.RepeatMode.valueOf(prefs
				.getString("REPEAT_MODE",
					com.lorsalin.freeonline12.RepeatMode.OFF.name()));
		}
		if (repeatmode == null) {
			if (activePlaylist != null) {
				repeatmode = activePlaylist.getRepeatMode();
			} else if (audioService != null) {
				repeatmode = audioService.getRepeatMode();
			} else {
				repeatmode = com.lorsalin.freeonline12.RepeatMode.OFF;
			}
		}
		return repeatmode;
	}

	/**
	 * Chooses the repeat indicator image: off, one or all; any other value shows the off image.
	 */
	void updateRepeatIndicator(
		com.lorsalin.freeonline12.RepeatMode repeatmode) {
		android.widget.ImageView indicator = ((android.widget.ImageView) findViewById(com.lorsalin.freeonline12.R.id.indicator_repeat));
		if (indicator != null) {
			switch (repeatmode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(
					com.lorsalin.freeonline12.R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				indicator.setImageDrawable(getResources()
					.getDrawable(
						com.lorsalin.freeonline12.R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(
					com.lorsalin.freeonline12.R.drawable.ic_indicator_repeat_all));
				break;

			default:
				indicator.setImageDrawable(getResources().getDrawable(
					com.lorsalin.freeonline12.R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Like applyPlayOrder, but the mode is set on the service itself rather than on its playlist,
	 * and then on the activity's playlist. The indicator is updated and REPEAT_MODE saved, and a
	 * toast is shown only for a non-empty message; onClick passes one, the options menu passes
	 * null.
	 */
	private void applyRepeatMode(
		com.lorsalin.freeonline12.RepeatMode repeatmode, java.lang.String message) {
		// Each target is updated independently, so a missing service or playlist still lets the
		// other one and the stored preference change.
		if (audioService != null) {
			audioService.setRepeatMode(repeatmode);
		}
		if (activePlaylist != null) {
			activePlaylist.setRepeatMode(repeatmode);
		}
		updateRepeatIndicator(repeatmode);
		android.content.SharedPreferences prefs = getSharedPreferences(
			"com.lorsalin.freeonline12.AudioActivity",
			android.content.Context.MODE_PRIVATE);
		if (prefs != null) {
			android.content.SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatmode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * A single Toast is reused, so quick repeated taps replace its text instead of queueing
	 * several.
	 */
	private void showToast(java.lang.String text) {
		if (text != null && text.length() > 0) {
			// The toast is built with empty text and the real text set below, so the same object
			// serves every later message.
			if (toast == null) {
				toast = android.widget.Toast.makeText(this, "", android.widget.Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Pause shows only when playing is true and the service holds this playlist; otherwise play
	 * shows. Both buttons are looked up lazily and cached.
	 */
	void setPlayingControls(boolean playing) {
		boolean showPause = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = ((android.widget.ImageButton) findViewById(com.lorsalin.freeonline12.R.id.play));
		}
		if (playButton != null) {
			if (showPause)
				playButton.setVisibility(android.view.View.GONE);
			else
				playButton.setVisibility(android.view.View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = ((android.widget.ImageButton) findViewById(com.lorsalin.freeonline12.R.id.pause));
		}
		if (pauseButton != null) {
			if (showPause)
				pauseButton.setVisibility(android.view.View.VISIBLE);
			else
				pauseButton.setVisibility(android.view.View.GONE);
		}
	}

	/**
	 * Plays the playlist track at index through the service. The list adapter must already be set, because
	 * the item is read from it.
	 */
	private void playTrack(int index) {
		if (activePlaylist != null) {
			// The index is stored on the playlist before the service gets it, so the service sees
			// the chosen track as current.
			activePlaylist.setCurrentIndex(index);
		}
		com.lorsalin.freeonline12.AudioItem item = (com.lorsalin.freeonline12.AudioItem) getListAdapter()
			.getItem(index);
		if (item != null && audioService != null) {
			// The service is given the activity's playlist and told to refresh before the play
			// intent starts, so the TRACK_INDEX extra refers to this list.
			audioService.setPlaylist(activePlaylist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
			android.content.Intent intent = new android.content.Intent(
				audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the cached title view makes the next refreshSeekBar look it up again and
			// fill it from the service's now-playing text.
			trackTitleView = null;
			// When not yet bound the same play intent is used to bind, and bindRequested stops
			// onStart from binding again; when bound, the seek bar is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, android.content.Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}

	/**
	 * The ticker runs only once the current-time view has been found, which setCurrentTime does on
	 * its first call.
	 */
	void startProgressTicker() {
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.start();
			currentTimeView.setVisibility(android.view.View.VISIBLE);
		}
	}

	void stopProgressTicker() {
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.stop();
			currentTimeView.setVisibility(0);
		}
	}

	/**
	 * True only when the bound service currently holds a playlist that matches the activity's; it
	 * gates the pause button, the seek bar and whether previous and next go to the service.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null
			&& activePlaylist != null
			&& activePlaylist.matches(audioService.getPlaylist());
	}

	/**
	 * Saves the scroll position as the first visible row plus that row's pixel offset. For
	 * example, with row 5 scrolled 20 pixels above the top, it stores listIndex 5 and listTop -20,
	 * which bindPlaylistToList passes to setSelectionFromTop. Player state and current track are
	 * added when a playlist exists.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		android.view.View childView = getListView().getChildAt(0);
		// With no child views, such as an empty list, the offset defaults to 0.
		int top = childView == null ? 0 : childView.getTop();
		android.content.SharedPreferences prefs = getPreferences(android.content.Context.MODE_PRIVATE);
		if (prefs != null) {
			android.content.SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (activePlaylist != null) {
					// getPlayerState is stored by enum name, and currentTrack holds the playlist
					// index, which may be -1.
					editor.putString("playerState", activePlaylist.getPlayerState()
						.name());
					editor.putInt("currentTrack", activePlaylist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Without a TelephonyManager the device counts as
	 * phone-capable.
	 */
	private boolean isPhoneCapable() {
		android.telephony.TelephonyManager telephonymanager = (android.telephony.TelephonyManager) getSystemService(android.content.Context.TELEPHONY_SERVICE);
		return telephonymanager == null
			|| telephonymanager.getPhoneType() != android.telephony.TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Sets playlist item index as sound type, a RingtoneManager TYPE_ constant. It needs mounted
	 * external storage, a playlist and a valid index. Live streams are refused, and ringtones are
	 * refused on devices without telephony. SetRingtoneService does the work.
	 */
	private void setTrackAsSound(int index, int type) {
		// The checks run in order: external storage, playlist, a valid index, live stream, then
		// telephony; the first one to fail shows its own toast.
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			if (activePlaylist != null) {
				com.lorsalin.freeonline12.AudioItem item = null;
				// An invalid index leaves item null, which leads to the
				// could-not-get-selected-item toast.
				if (activePlaylist.isValidIndex(index)) {
					item = activePlaylist.getItem(index);
				}
				if (item != null) {
					// getSoundTypeName fills the toast text, so it must receive one of the three
					// supported types.
					if (item.getSource().isLiveStream()) {
						android.widget.Toast
							.makeText(
								this,
								getString(
									com.lorsalin.freeonline12.R.string.unable_to_set_live_stream,
									new Object[] { getSoundTypeName(type) }),
								android.widget.Toast.LENGTH_LONG).show();
					} else if (!isPhoneCapable()
						&& type == android.media.RingtoneManager.TYPE_RINGTONE) {
						android.widget.Toast
							.makeText(
								this,
								com.lorsalin.freeonline12.R.string.unable_to_set_ringtone_on_wifi,
								android.widget.Toast.LENGTH_LONG).show();
					} else {
						android.content.Intent intent = new android.content.Intent(
							this,
							com.lorsalin.freeonline12.SetRingtoneService.class);
						intent.putExtra(
							"com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM",
							item);
						intent.putExtra(
							"com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER",
							activePlaylist.getFolder());
						intent.putExtra(
							"com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE",
							type);
						startService(intent);
					}
				} else {
					android.widget.Toast
						.makeText(
							this,
							com.lorsalin.freeonline12.R.string.error_could_not_get_selected_item,
							android.widget.Toast.LENGTH_LONG)
						.show();
				}
			} else {
				android.widget.Toast.makeText(this,
					com.lorsalin.freeonline12.R.string.error_no_playlist,
					android.widget.Toast.LENGTH_LONG).show();
			}
		} else {
			android.widget.Toast
				.makeText(
					this,
					getString(
						com.lorsalin.freeonline12.R.string.unable_to_set_no_external_storage,
						new Object[] { getSoundTypeName(type) }),
					android.widget.Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps a RingtoneManager type to its display string. Any other value throws
	 * IllegalArgumentException; the callers in onContextItemSelected pass only ringtone,
	 * notification or alarm.
	 */
	private java.lang.String getSoundTypeName(int type) {
		java.lang.String name;
		switch (type) {
		case android.media.RingtoneManager.TYPE_RINGTONE:
			name = getString(com.lorsalin.freeonline12.R.string.ringtone);
			break;

		case android.media.RingtoneManager.TYPE_NOTIFICATION:
			name = getString(com.lorsalin.freeonline12.R.string.notification_sound);
			break;

		case android.media.RingtoneManager.TYPE_ALARM:
			name = getString(com.lorsalin.freeonline12.R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException((new StringBuilder("Invalid type: "))
				.append(type).toString());
		}
		return name;
	}

	// True when a cached copy of the given track exists on disk.
	boolean isCached(java.lang.String uri) {
		// Needs a bound cache service and a non-empty uri; otherwise it returns false without
		// touching the disk.
		return cacheService != null && uri != null && uri.length() > 0
			&& new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Makes the service use a newly loaded playlist while keeping the track it is on. If the
	 * service holds no playlist, the new one is handed over directly. If it holds a playlist other
	 * than the activity's, the new one must match it, and the current track is carried over by
	 * index or by looking up the service's current item. The service's state is then copied onto
	 * the new playlist before it is handed over and refreshed.
	 */
	void mergePlaylist(com.lorsalin.freeonline12.Playlist playlist) {
		if (audioService != null && playlist != null) {
			com.lorsalin.freeonline12.Playlist servicePlaylist = audioService
				.getPlaylist();
			if (servicePlaylist != null) {
				com.lorsalin.freeonline12.Playlist
					.sync();
				// When the service already holds the activity's own playlist, index syncing is
				// skipped and only the state is copied.
				if (!servicePlaylist.isSame(activePlaylist)) {
					if (!servicePlaylist.matches(playlist)) {
						// A different list is left alone: the method returns without replacing the
						// service's playlist.
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service list's own index is trusted only if it points at the item the
					// service is playing. Otherwise the item is searched for in the new list,
					// first as an item, then by URL, and -1 means not found.
					if (index == -1
						|| !com.lorsalin.freeonline12.AudioItem
							.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						com.lorsalin.freeonline12.AudioItem audioitem = audioService
							.getCurrentItem();
						index = -1;
						if (audioitem != null) {
							index = playlist.indexOf(audioitem);
							if (index == -1) {
								index = playlist.indexOfUri(audioitem.getUrl());
							}
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current index
					// as it was.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				playlist.setState(audioService.getState());
			}
			// Reached both after a merge and when the service had no playlist, so in both cases
			// the service ends up holding the passed playlist.
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Finds the seek bar again and fills it from the service, but only while the service holds
	 * this playlist; otherwise the bar is disabled. Position and duration use the same units,
	 * since both go to the bar and through TimeFormatter. A value of -1 means unknown and is shown
	 * as 0:00.
	 */
	final void refreshSeekBar() {
		seekBar = ((android.widget.SeekBar) findViewById(com.lorsalin.freeonline12.R.id.seekbar));
		if (seekBar != null) {
			// Also enables the bar for a playlist that is loaded but has no track yet; the
			// progress is then set to 0.
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is only filled when the cached view was cleared, which playTrack
					// and onStop do.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(com.lorsalin.freeonline12.TimeFormatter
							.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(com.lorsalin.freeonline12.TimeFormatter
							.format(duration));
					} else {
						setTotalTime("0:00");
					}
					// While playing, progressRunnable is scheduled one second later to keep the
					// bar moving.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new AudioSeekListener71418 replaces the listener on every refresh.
				seekBar
					.setOnSeekBarChangeListener(new com.lorsalin.freeonline12.AudioSeekListener71418(
						this));
				boolean playing = audioService.isPlaying();
				setPlayingControls(playing);
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * ActivityTracker is told before super, which may finish the activity.
	 */
	public void onBackPressed() {
		com.lorsalin.freeonline12.ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	protected void onActivityResult(int requestCode, int resultCode,
		Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the screen and the playlist. It inflates the controls stub, wires the buttons,
	 * applies the theme and restores saved state. Then, if the playlist manager is idle, it either
	 * requests a load of an expandable playlist or builds the playlist from resources and binds
	 * it. If the manager is busy, the work it is doing is left alone and only the spinner is
	 * shown.
	 */
	public void onCreate(android.os.Bundle bundle) {
		super.onCreate(bundle);
		setContentView(com.lorsalin.freeonline12.R.layout.audio_list);
		// The player controls come from a ViewStub that is given the music_controls layout before
		// inflating.
		android.view.ViewStub stub = ((android.view.ViewStub) findViewById(com.lorsalin.freeonline12.R.id.music_controls));
		if (stub != null) {
			stub.setLayoutResource(com.lorsalin.freeonline12.R.layout.music_controls);
			// The inflated controls keep their own root id.
			stub.setInflatedId(android.view.View.NO_ID);
			android.view.View stubView = stub.inflate();
			if (stubView == null) {
				// The stub is hidden when nothing was inflated.
				stub.setVisibility(android.view.View.GONE);
			} else {
				android.widget.TextView textview = (android.widget.TextView) stubView
					.findViewById(com.lorsalin.freeonline12.R.id.track_title);
				if (textview != null) {
					// A parse failure is caught and ignored, and the title keeps the color from
					// its layout.
					try {
						textview.setTextColor(android.graphics.Color
							.parseColor("#bebebe"));
					} catch (java.lang.IllegalArgumentException e) {
					}
				}
			}
		}
		if (playButton == null) {
			playButton = ((android.widget.ImageButton) findViewById(com.lorsalin.freeonline12.R.id.play));
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = ((android.widget.ImageButton) findViewById(com.lorsalin.freeonline12.R.id.pause));
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		android.widget.ImageButton prevButton = (android.widget.ImageButton) findViewById(com.lorsalin.freeonline12.R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		android.widget.ImageButton nextButton = (android.widget.ImageButton) findViewById(com.lorsalin.freeonline12.R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		android.view.View shuffleBox = findViewById(com.lorsalin.freeonline12.R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		android.view.View repeatBox = findViewById(com.lorsalin.freeonline12.R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		// The theme id is resolved only while it still holds its -1 default.
		if (themeId == -1) {
			themeId = com.lorsalin.freeonline12.ActionBarHelper
				.getThemeId(this);
		}
		com.actionbarsherlock.app.ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			com.lorsalin.freeonline12.ActionBarHelper
				.configure(
					actionbar,
					false,
					homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
			com.lorsalin.freeonline12.ActionBarHelper
				.applyTheme(this, actionbar, themeId);
		}
		android.widget.ListView listview = getListView();
		registerForContextMenu(listview);
		// Records whether track info was showing or being fetched before recreation; if so, the
		// load below uses a max age of 0 rather than 24 hours.
		boolean showingTrackInfoStoredState = false;
		android.view.View frosting = findViewById(com.lorsalin.freeonline12.R.id.background_frosting);
		if (frosting != null) {
			// An ARGB value whose top byte 0x7f makes the dark grey about half transparent.
			frosting.setBackgroundColor(0x7f333333);
		}
		if (bundle != null) {
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			showingTrackInfoStoredState = showingTrackInfo;
			// A saved item means a track-info fetch was running, which counts as showing track
			// info.
			trackInfoItem = (com.lorsalin.freeonline12.AudioItem) bundle.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				showingTrackInfoStoredState = true;
			}
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		// Any earlier autoplay request is cleared on each create.
		pendingScroll = false;
		// When the manager is neither loading nor expanding, this activity starts the work.
		// Otherwise the manager's running job is left to finish, and its broadcast is received
		// once onStart registers the receiver.
		if (!com.lorsalin.freeonline12.Audio71418_PlaylistManager
			.isLoadingOrExpanding(this)) {
			playlistExpandable = com.lorsalin.freeonline12.Playlist
				.isExpandable(
					this,
					com.lorsalin.freeonline12.R.array.Audio71418_track_types,
					com.lorsalin.freeonline12.R.array.Audio71418_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge;
				// 86400000 ms is 24 hours.
				if (showingTrackInfo || showingTrackInfoStoredState) {
					maxAge = 0L;
				} else {
					maxAge = 86400000L;
				}
				requestPlaylistLoad(maxAge);
			} else {
				// A non-expandable playlist is built directly from the files, titles, descriptions
				// and track-type arrays, with the stored play order and repeat mode, and shown at
				// once.
				activePlaylist = new com.lorsalin.freeonline12.PlaylistBuilder(
					this)
					.setId("Audio71418/playlist_496514_529499_71418")
					.addTracks(
						this,
						com.lorsalin.freeonline12.R.array.Audio71418_track_files,
						com.lorsalin.freeonline12.R.array.Audio71418_track_titles,
						com.lorsalin.freeonline12.R.array.Audio71418_track_descriptions,
						com.lorsalin.freeonline12.R.array.Audio71418_track_types)
					.setLoadMode(
						com.lorsalin.freeonline12.PlaylistLoadMode.AUTOMATIC)
					.setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
					.build();
				bindPlaylistToList(listview);
			}
		} else {
			// With a saved bundle the flags were already restored above, so they are recomputed
			// only on a fresh launch.
			if (bundle == null) {
				playlistExpandable = com.lorsalin.freeonline12.Playlist
					.isExpandable(
						this,
						com.lorsalin.freeonline12.R.array.Audio71418_track_types,
						com.lorsalin.freeonline12.R.array.Audio71418_track_files);
				needRefreshAction = playlistExpandable;
			}
			// During an expansion the spinner is requested; if the menu does not exist yet, it is
			// shown when the menu is created.
			if (com.lorsalin.freeonline12.Audio71418_PlaylistManager
				.isExpanding(this)) {
				showProgressAction();
			}
		}
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
		com.lorsalin.freeonline12.ActivityTracker.onCreate(this);
		com.lorsalin.freeonline12.UiHelper.init(this);
		android.view.Display display = ((android.view.WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE))
			.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Handles the control buttons and indicator boxes by view id. The shuffle box toggles between
	 * SEQUENTIAL and SHUFFLE, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, OFF, each with
	 * a toast. Play, pause and stop are sent to the service as start intents and need it to be
	 * bound. Previous and next go to the service only when it plays this list; otherwise they move
	 * the list's own current index and redraw the rows.
	 */
	public void onClick(android.view.View view) {
		if (view != null) {
			switch (view.getId()) {
			case com.lorsalin.freeonline12.R.id.indicator_shuffle_box:
				// Any order other than SEQUENTIAL counts as on, so a tap switches it to
				// SEQUENTIAL.
				if (getPlayOrder() == com.lorsalin.freeonline12.PlayOrder.SEQUENTIAL) {
					applyPlayOrder(
						com.lorsalin.freeonline12.PlayOrder.SHUFFLE,
						getString(com.lorsalin.freeonline12.R.string.audio_shuffle_is_on));
				} else {
					applyPlayOrder(
						com.lorsalin.freeonline12.PlayOrder.SEQUENTIAL,
						getString(com.lorsalin.freeonline12.R.string.audio_shuffle_is_off));
				}
				break;

			case com.lorsalin.freeonline12.R.id.indicator_repeat_box:
				// getRepeatMode reads the stored value, so the cycle starts from what was last
				// saved even if the service differs.
				com.lorsalin.freeonline12.RepeatMode repeatmode = getRepeatMode();
				switch (repeatmode) {
				default:
					break;

				case OFF:
					applyRepeatMode(
						com.lorsalin.freeonline12.RepeatMode.ONE_TRACK,
						getString(com.lorsalin.freeonline12.R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					applyRepeatMode(
						com.lorsalin.freeonline12.RepeatMode.ALL_TRACKS,
						getString(com.lorsalin.freeonline12.R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					applyRepeatMode(com.lorsalin.freeonline12.RepeatMode.OFF,
						getString(com.lorsalin.freeonline12.R.string.repeat_is_off));
					break;
				}
				break;

			case com.lorsalin.freeonline12.R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(activePlaylist);
					audioService.refreshPlaylist();
					android.content.Intent playIntent = new android.content.Intent(
						audioService.getPlayAction(), null, this, audioService.getClass());
					// Plays the playlist's current index, or 0 when there is no playlist.
					int trackIndex = 0;
					if (activePlaylist != null) {
						trackIndex = activePlaylist.getCurrentIndex();
					}
					playIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra(
						"com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
				break;

			case com.lorsalin.freeonline12.R.id.pause:
				if (audioService != null) {
					android.content.Intent pauseIntent = new android.content.Intent(
						audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				break;

			case com.lorsalin.freeonline12.R.id.stop:
				if (audioService != null) {
					android.content.Intent stopIntent = new android.content.Intent(
						audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;

			case com.lorsalin.freeonline12.R.id.prev:
				// When the service plays this list, the move is left to the service; otherwise
				// only the local cursor moves and no playback starts.
				if (isPlayingThisPlaylist()) {
					android.content.Intent prevIntent = new android.content.Intent(
						audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else if (activePlaylist != null) {
					// The adapter is redrawn so the row marking the current track follows the
					// move.
					activePlaylist.moveToPrevious();
					android.widget.BaseAdapter adapter = (android.widget.BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					android.widget.Toast
						.makeText(
							this,
							com.lorsalin.freeonline12.R.string.error_no_playlist,
							android.widget.Toast.LENGTH_LONG)
						.show();
				}
				break;

			case com.lorsalin.freeonline12.R.id.next:
				if (isPlayingThisPlaylist()) {
					android.content.Intent nextIntent = new android.content.Intent(
						audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else if (activePlaylist != null) {
					activePlaylist.moveToNext(com.lorsalin.freeonline12.AdvanceMode.MANUAL);
					android.widget.BaseAdapter adapter = (android.widget.BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					android.widget.Toast
						.makeText(
							this,
							com.lorsalin.freeonline12.R.string.error_no_playlist,
							android.widget.Toast.LENGTH_LONG)
						.show();
				}
				break;
			}
		}
	}

	/**
	 * Inflates the activity menu and then the default menu into the same Menu. The share provider
	 * is given a history file and a share intent built now from the current track. The refresh
	 * item is kept only when needRefreshAction is set.
	 */
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.MenuInflater actionMenu = getSupportMenuInflater();
		actionMenu.inflate(com.lorsalin.freeonline12.R.menu.audio_list_options_menu, menu);
		// With sharing off, the item is removed rather than left without a provider.
		if (shareMenuEnabled) {
			com.actionbarsherlock.view.MenuItem shareItem = menu
				.findItem(com.lorsalin.freeonline12.R.id.share);
			if (shareItem != null) {
				com.actionbarsherlock.widget.ShareActionProvider share = ((com.actionbarsherlock.widget.ShareActionProvider) shareItem
					.getActionProvider());
				if (share != null) {
					share.setShareHistoryFileName("share_history.xml");
					share.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(com.lorsalin.freeonline12.R.id.share);
		}
		actionMenu.inflate(com.lorsalin.freeonline12.R.menu.default_options_menu, menu);
		// The refresh item is kept and remembered, and a spinner requested earlier, while the menu
		// did not exist, is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu
				.findItem(com.lorsalin.freeonline12.R.id.refresh);
			if (progressPending) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(com.lorsalin.freeonline12.R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handles this activity's menu items; anything it leaves unselected goes to
	 * ActionBarHelper.handleOptionsItem and then to the superclass.
	 */
	public boolean onOptionsItemSelected(
		com.actionbarsherlock.view.MenuItem item) {
		boolean itemSelected = false;
		switch (item.getItemId()) {
		case com.lorsalin.freeonline12.R.id.share:
			startActivity(buildShareIntent());
			itemSelected = true;
			break;

		// The shuffle entries leave itemSelected false, so after the order is applied the item
		// still reaches ActionBarHelper and super.
		case com.lorsalin.freeonline12.R.id.shuffle_mode_on:
			applyPlayOrder(com.lorsalin.freeonline12.PlayOrder.SHUFFLE, null);
			break;

		case com.lorsalin.freeonline12.R.id.shuffle_mode_off:
			applyPlayOrder(com.lorsalin.freeonline12.PlayOrder.SEQUENTIAL, null);
			break;

		case com.lorsalin.freeonline12.R.id.repeat_mode_off:
			// Repeat entries act only with a playlist; without one they fall through to the
			// helpers below.
			if (activePlaylist != null) {
				applyRepeatMode(com.lorsalin.freeonline12.RepeatMode.OFF, null);
				itemSelected = true;
			}
			break;

		case com.lorsalin.freeonline12.R.id.repeat_mode_single:
			if (activePlaylist != null) {
				applyRepeatMode(
					com.lorsalin.freeonline12.RepeatMode.ONE_TRACK, null);
				itemSelected = true;
			}
			break;

		case com.lorsalin.freeonline12.R.id.repeat_mode_all:
			if (activePlaylist != null) {
				applyRepeatMode(
					com.lorsalin.freeonline12.RepeatMode.ALL_TRACKS, null);
				itemSelected = true;
			}
			break;

		// This entry only shows the no-current-track toast.
		case com.lorsalin.freeonline12.R.id.goto_current_track:
			android.widget.Toast
				.makeText(
					this,
					com.lorsalin.freeonline12.R.string.no_current_track,
					android.widget.Toast.LENGTH_LONG).show();
			itemSelected = true;
			break;
		case com.lorsalin.freeonline12.R.id.stop:
			if (audioService != null) {
				android.content.Intent stopIntent = new android.content.Intent(
					audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			itemSelected = true;
			break;
		case com.lorsalin.freeonline12.R.id.refresh:
			// The scroll position is saved before expanding, so bindPlaylistToList can restore it
			// when the expanded list comes back.
			saveListPosition();
			expandPlaylist();
			itemSelected = true;
			break;
		default:
			itemSelected = false;
			break;
		}
		// The fallback chain stops at the first handler that returns true.
		if (!itemSelected) {
			itemSelected = com.lorsalin.freeonline12.ActionBarHelper
				.handleOptionsItem(this, item);
			if (!itemSelected) {
				itemSelected = super.onOptionsItemSelected(item);
			}
		}
		return itemSelected;
	}

	/**
	 * Runs each time the menu is shown and ticks the shuffle and repeat submenu entries matching
	 * the stored values; a missing submenu or entry is skipped.
	 */
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.MenuItem shuffleItem = menu
			.findItem(com.lorsalin.freeonline12.R.id.shuffle_mode);
		if (shuffleItem != null) {
			com.actionbarsherlock.view.SubMenu shuffleSubMenu = shuffleItem
				.getSubMenu();
			if (shuffleSubMenu != null) {
				int id;
				// Any order other than SEQUENTIAL ticks the on entry.
				if (getPlayOrder() == com.lorsalin.freeonline12.PlayOrder.SEQUENTIAL) {
					id = com.lorsalin.freeonline12.R.id.shuffle_mode_off;
				} else {
					id = com.lorsalin.freeonline12.R.id.shuffle_mode_on;
				}
				com.actionbarsherlock.view.MenuItem shuffleChoice = shuffleSubMenu
					.findItem(id);
				if (shuffleChoice != null) {
					shuffleChoice.setChecked(true);
				}
			}
		}
		com.actionbarsherlock.view.MenuItem repeatItem = menu
			.findItem(com.lorsalin.freeonline12.R.id.repeat_mode);
		if (repeatItem != null) {
			com.actionbarsherlock.view.SubMenu repeatMenu = repeatItem
				.getSubMenu();
			if (repeatMenu != null) {
				com.lorsalin.freeonline12.RepeatMode repeatmode = getRepeatMode();
				int mode_items = 0;
				switch (repeatmode) {
				case OFF:
					mode_items = com.lorsalin.freeonline12.R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					mode_items = com.lorsalin.freeonline12.R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					mode_items = com.lorsalin.freeonline12.R.id.repeat_mode_all;
					break;

				default:
					mode_items = com.lorsalin.freeonline12.R.id.repeat_mode_off;
					break;
				}

				com.actionbarsherlock.view.MenuItem repeatChoice = repeatMenu
					.findItem(mode_items);
				if (repeatChoice != null) {
					repeatChoice.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For dialog 2 it fills the track-info view from the trackInfo fields. For dialog 3, the
	 * progress dialog, it starts the task that fetches the info: a remote task for live streams,
	 * an asset task for asset tracks and a file task for the rest. With no item, an error runnable
	 * is posted instead.
	 */
	protected void onPrepareDialog(int id, android.app.Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				android.widget.TextView textview = (android.widget.TextView) trackInfoView
					.findViewById(com.lorsalin.freeonline12.R.id.title_text);
				if (textview != null) {
					if (trackInfoTitle != null
						&& trackInfoTitle.length() > 0) {
						textview.setText(trackInfoTitle);
					} else {
						textview.setText(getString(com.lorsalin.freeonline12.R.string.track_has_no_title));
					}
				}
				// 8 is the value of View.GONE and 0 of View.VISIBLE, so each section's variable is
				// passed straight to setVisibility: hidden unless its text is non-empty.
				byte headingSeparation = 8;
				android.view.View headingRuler = trackInfoView.findViewById(com.lorsalin.freeonline12.R.id.artist_heading);
				android.view.View separatorRuler = trackInfoView.findViewById(com.lorsalin.freeonline12.R.id.artist_line);
				android.widget.TextView descriptionTextView = (android.widget.TextView) trackInfoView
					.findViewById(com.lorsalin.freeonline12.R.id.artist_text);
				// The same pattern repeats for artist, album, year, shoutcast and description; a
				// null or empty string hides the heading, the rule and the text together.
				int description = headingSeparation;
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					description = 0;
				}
				if (headingRuler != null) {
					headingRuler.setVisibility(description);
				}
				if (separatorRuler != null) {
					separatorRuler.setVisibility(description);
				}
				if (descriptionTextView != null) {
					if (description == 0) {
						descriptionTextView.setText(trackInfoArtist);
					}
					descriptionTextView.setVisibility(description);
				}
				headingRuler = trackInfoView.findViewById(com.lorsalin.freeonline12.R.id.album_heading);
				separatorRuler = trackInfoView.findViewById(com.lorsalin.freeonline12.R.id.album_line);
				descriptionTextView = (android.widget.TextView) trackInfoView
					.findViewById(com.lorsalin.freeonline12.R.id.album_text);
				description = headingSeparation;
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					description = 0;
				}
				if (headingRuler != null) {
					headingRuler.setVisibility(description);
				}
				if (separatorRuler != null) {
					separatorRuler.setVisibility(description);
				}
				if (descriptionTextView != null) {
					if (description == 0) {
						descriptionTextView.setText(trackInfoAlbum);
					}
					descriptionTextView.setVisibility(description);
				}
				headingRuler = trackInfoView.findViewById(com.lorsalin.freeonline12.R.id.year_heading);
				separatorRuler = trackInfoView.findViewById(com.lorsalin.freeonline12.R.id.year_line);
				descriptionTextView = (android.widget.TextView) trackInfoView
					.findViewById(com.lorsalin.freeonline12.R.id.year_text);
				description = headingSeparation;
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					description = 0;
				}
				if (headingRuler != null) {
					headingRuler.setVisibility(description);
				}
				if (separatorRuler != null) {
					separatorRuler.setVisibility(description);
				}
				if (descriptionTextView != null) {
					if (description == 0) {
						descriptionTextView.setText(trackInfoYear);
					}
					descriptionTextView.setVisibility(description);
				}
				headingRuler = trackInfoView.findViewById(com.lorsalin.freeonline12.R.id.shoutcast_heading);
				separatorRuler = trackInfoView.findViewById(com.lorsalin.freeonline12.R.id.shoutcast_line);
				descriptionTextView = (android.widget.TextView) trackInfoView
					.findViewById(com.lorsalin.freeonline12.R.id.shoutcast_text);
				description = headingSeparation;
				if (trackInfoShoutcast != null
					&& trackInfoShoutcast.length() > 0) {
					description = 0;
				}
				if (headingRuler != null) {
					headingRuler.setVisibility(description);
				}
				if (separatorRuler != null) {
					separatorRuler.setVisibility(description);
				}
				if (descriptionTextView != null) {
					if (description == 0) {
						descriptionTextView.setText(trackInfoShoutcast);
					}
					descriptionTextView.setVisibility(description);
				}
				headingRuler = trackInfoView.findViewById(com.lorsalin.freeonline12.R.id.description_heading);
				separatorRuler = trackInfoView.findViewById(com.lorsalin.freeonline12.R.id.description_line);
				descriptionTextView = (android.widget.TextView) trackInfoView
					.findViewById(com.lorsalin.freeonline12.R.id.description_text);
				description = headingSeparation;
				if (trackInfoDescription != null
					&& trackInfoDescription.length() > 0) {
					description = 0;
				}
				if (headingRuler != null) {
					headingRuler.setVisibility(description);
				}
				if (separatorRuler != null) {
					separatorRuler.setVisibility(description);
				}
				if (descriptionTextView != null) {
					if (description == 0) {
						descriptionTextView.setText(trackInfoDescription);
					}
					descriptionTextView.setVisibility(description);
					// The scroll runnable is posted only when the description section is visible,
					// and posting defers it to a later pass of the message queue instead of
					// running it now.
					if (description == 0) {
						android.widget.ScrollView scrollview = (android.widget.ScrollView) trackInfoView
							.findViewById(com.lorsalin.freeonline12.R.id.scrollview);
						if (scrollview != null) {
							scrollview
								.post(new com.lorsalin.freeonline12.ScrollToPositionRunnable71418(
									this, scrollview));
						}
					}
				}
			}
		} else if (id == 3) {
			// The chosen task is stored in trackInfoTask, so onDestroy can cancel it.
			if (trackInfoItem != null) {
				if (trackInfoItem.getSource().isLiveStream()) {
					com.lorsalin.freeonline12.AudioItem audioitem = trackInfoItem;
					com.lorsalin.freeonline12.RemoteTrackInfoTask audiotrackinfotask = new com.lorsalin.freeonline12.RemoteTrackInfoTask(
						new com.lorsalin.freeonline12.StreamMetadataCallback71418(
							this, audioitem));
					trackInfoTask = audiotrackinfotask;
					audiotrackinfotask
						.execute(new java.lang.String[] { audioitem.getUrl() });
				} else {
					com.lorsalin.freeonline12.AudioItem item = trackInfoItem;
					com.lorsalin.freeonline12.TrackInfoCallback71418 callback = new com.lorsalin.freeonline12.TrackInfoCallback71418(
						this, item);
					// Asset tracks are opened through AssetManager.openFd, prefixing the playlist
					// folder when it is set; for example folder "music" and url "a.mp3" give
					// "music/a.mp3".
					if (item.isAsset()) {
						com.lorsalin.freeonline12.AssetTrackInfoTask assetTask = new com.lorsalin.freeonline12.AssetTrackInfoTask(
							callback);
						trackInfoTask = assetTask;
						try {
							java.lang.String filename = item.getUrl();
							java.lang.String folder = activePlaylist != null ? activePlaylist
								.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								filename = (new StringBuilder()).append(folder)
									.append("/").append(filename).toString();
							}
							java.lang.String path = filename;
							assetTask
								.execute(new android.content.res.AssetFileDescriptor[] { getAssets()
									.openFd(path) });
						} catch (java.io.IOException ioexception) {
							// If opening fails, the task and item are cleared and a reset runnable
							// is posted with the failed item, so the fetch does not stay pending.
							ioexception.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler
									.post(new com.lorsalin.freeonline12.ResetTrackInfoRunnable71418(
										this, item));
						}
					} else {
						// Non-asset tracks pass their URL string to the file task.
						com.lorsalin.freeonline12.FileTrackInfoTask fileTask = new com.lorsalin.freeonline12.FileTrackInfoTask(
							callback);
						trackInfoTask = fileTask;
						fileTask
							.execute(new java.lang.String[] { item.getUrl() });
					}
				}
			} else if (handler != null) {
				// With no item to fetch, the error runnable is posted rather than run inside
				// onPrepareDialog.
				handler
					.post(new com.lorsalin.freeonline12.TrackInfoErrorRunnable71418(
						this));
			}
		}
	}

	/**
	 * Builds the managed dialogs: 0 is the about dialog, 2 the track-info dialog and 3 an
	 * indeterminate progress dialog. The platform calls this once per id and onPrepareDialog
	 * before each showing, so per-showing content is filled there.
	 */
	protected android.app.Dialog onCreateDialog(int id) {
		android.app.Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = com.lorsalin.freeonline12.AboutDialogs.createAboutDialog(this);
			break;

		case 2:
			android.view.LayoutInflater layoutinflater = android.view.LayoutInflater
				.from(this);
			// The inflated view is kept, so onPrepareDialog can fill it and onSaveInstanceState
			// can read its scroll position.
			trackInfoView = layoutinflater.inflate(
				com.lorsalin.freeonline12.R.layout.audio_track_info, null);
			dialog = new android.app.AlertDialog.Builder(this)
				.setTitle(
					com.lorsalin.freeonline12.R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(
					android.R.string.ok,
					new com.lorsalin.freeonline12.ClickFlagResetListener71418(
						this))
				.setOnCancelListener(
					new com.lorsalin.freeonline12.CancelFlagResetListener71418(
						this)).create();
			break;

		case 3:
			android.app.ProgressDialog progressdialog = new android.app.ProgressDialog(
				this);
			dialog = progressdialog;
			// Cancelling the progress dialog runs CancelTaskListener71418.
			progressdialog
				.setMessage(getString(com.lorsalin.freeonline12.R.string.getting_track_info));
			progressdialog.setIndeterminate(true);
			progressdialog
				.setOnCancelListener(new com.lorsalin.freeonline12.CancelTaskListener71418(
					this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Stops a running track-info task with interruption and drops the references to the item and
	 * the service.
	 */
	protected void onDestroy() {
		com.lorsalin.freeonline12.ActivityTracker.onDestroy(this);
		super.onDestroy();
		// Cancelled so that a running fetch does not keep working for a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (artView != null) {
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}

	/**
	 * Group ids name the action: 1 ringtone, 2 notification, 3 alarm, 4 share, 6 track info, 12
	 * download, 19 delete the offline copy. The item id carries the list position, and
	 * onContextItemSelected adds listOffset back. Ringtone is offered only on phone-capable devices.
	 */
	public void onCreateContextMenu(android.view.ContextMenu contextmenu,
		android.view.View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
		super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
		android.widget.AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (android.widget.AdapterView.AdapterContextMenuInfo) contextmenuinfo;
		// The list position plus listOffset gives the playlist index; menu items still carry the
		// raw position as their id.
		int index = adaptercontextmenuinfo.position + listOffset;
		if (activePlaylist != null && activePlaylist.isValidIndex(index)) {
			com.lorsalin.freeonline12.AudioItem audioitem = activePlaylist
				.getItem(index);
			if (audioitem != null) {
				contextmenu.setHeaderTitle(audioitem.getTitle());
				// The track-info entry is offered only when the item could be read.
				contextmenu.add(6,
					adaptercontextmenuinfo.position, 0,
					com.lorsalin.freeonline12.R.string.audio_context_menu_track_info);
			} else {
				contextmenu
					.setHeaderTitle(com.lorsalin.freeonline12.R.string.audio_context_menu_title);
			}
			// Ringtone also needs telephony; notification and alarm need only their switches.
			if (ringtoneEnabled && isPhoneCapable()) {
				contextmenu
					.add(1, adaptercontextmenuinfo.position, 0,
						com.lorsalin.freeonline12.R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				contextmenu
					.add(2,
						adaptercontextmenuinfo.position,
						0,
						com.lorsalin.freeonline12.R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				contextmenu
					.add(3,
						adaptercontextmenuinfo.position, 0,
						com.lorsalin.freeonline12.R.string.audio_context_menu_alarm_sound);
			}
			if (shareTrackEnabled) {
				contextmenu.add(4, adaptercontextmenuinfo.position, 0,
					com.lorsalin.freeonline12.R.string.audio_context_menu_share);
			}
			// Offered for cacheable tracks that are not live streams: delete when a copy is on
			// disk, download otherwise.
			if (audioitem != null && audioitem.isCacheable() && !audioitem.getSource().isLiveStream()) {
				boolean kept = isCached(audioitem.getUrl());
				contextmenu.add(kept ? 19 : 12, adaptercontextmenuinfo.position, 0,
						kept ? com.lorsalin.freeonline12.R.string.audio_context_menu_delete : com.lorsalin.freeonline12.R.string.audio_context_menu_download);
			}
		}
	}

	/**
	 * Runs the action chosen from the context menu. The group id picks the action and the item id,
	 * plus listOffset, is the playlist index. An id of -1, or a group not listed here, goes to the
	 * superclass. Besides the groups added by onCreateContextMenu, it handles 11 (download and
	 * autoplay), 13 (cancel a download), 14 and 15 (play), 16 (pause), 17 (stop) and 18 (rewind to
	 * the start).
	 */
	public boolean onContextItemSelected(android.view.MenuItem menuitem) {
		boolean contextSel = false;
		int index = menuitem.getItemId();
		// Any id other than -1 marks the item handled, even when the chosen action then finds
		// nothing to do.
		if (index != -1) {
			contextSel = true;
			index = index + listOffset;
			switch (menuitem.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setTrackAsSound(index, android.media.RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationEnabled) {
					setTrackAsSound(index, android.media.RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmEnabled) {
					setTrackAsSound(index, android.media.RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				if (shareTrackEnabled) {
					android.content.Intent shareIntent = null;
					if (activePlaylist != null) {
						final AudioItem item = activePlaylist.getItem(index);
						if (item != null) {
							java.lang.String shareText = formatNowPlaying(item);
							// If the formatted text is empty, the share falls back to the
							// listening-to string with the app name.
							if (shareText.length() == 0) {
								shareText = getString(
									com.lorsalin.freeonline12.R.string.listening_to,
									new Object[] { com.lorsalin.freeonline12.ActionBarHelper
										.getAppName(this, themeId) });
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT,
								shareText);
						} else {
							android.widget.Toast
								.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									1).show();
						}
					} else {
						android.widget.Toast.makeText(this,
							R.string.error_no_playlist, android.widget.Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			case 6:
				if (activePlaylist != null) {
					AudioItem item = activePlaylist.getItem(index);
					if (item != null) {
						item.getSource().isLiveStream();
						trackInfoItem = item;
						showDialog(3);
					}
				}
				break;

			case 11:
				if (activePlaylist != null) {
					final AudioItem item = activePlaylist.getItem(index);
					if (item != null && item.isCacheable()) {
						if (!item.getSource().isLiveStream()) {
							if (cacheService != null) {
								// The intent fallback sends the same request with AUTOPLAY true,
								// matching the third argument here.
								cacheService.download(item.getUrl(), false, true);
							} else {
								final Intent intent = new Intent(
									"com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
								intent.putExtra(
									"com.lorsalin.freeonline12.extra.FROM_URI",
									item.getUrl());
								intent.putExtra(
									"com.lorsalin.freeonline12.extra.AUTOPLAY",
									true);
								startService(intent);
							}
						}
					}
				}
				break;

			case 12:
				if (activePlaylist != null) {
					final AudioItem item = activePlaylist.getItem(index);
					if (item != null && item.isCacheable()) {
						if (!item.getSource().isLiveStream()) {
							if (cacheService != null) {
								// Same as group 11, but with autoplay off in both the call and the
								// intent fallback.
								cacheService.download(item.getUrl(), false,
									false);
							} else {
								final Intent intent = new Intent(
									"com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
								intent.putExtra(
									"com.lorsalin.freeonline12.extra.FROM_URI",
									item.getUrl());
								intent.putExtra(
									"com.lorsalin.freeonline12.extra.AUTOPLAY",
									false);
								startService(intent);
							}
						}
					}
				}
				break;

			case 13:
				// Cancelling needs the bound cache service; there is no intent fallback.
				if (activePlaylist != null && cacheService != null) {
					final AudioItem item = activePlaylist.getItem(index);
					if (item != null) {
						cacheService.cancelDownload(item.getUrl());
					}
				}
				break;

			// Groups 14 and 15 both play the track at once.
			case 14:
				playTrack(index);
				break;

			case 15:
				playTrack(index);
				break;

			case 16:
				// 16, 17 and 18 act on the service only when index is the current track of the list it
				// is playing.
				if (audioService != null && activePlaylist != null) {
					boolean current = activePlaylist.matches(audioService
						.getPlaylist()) ? activePlaylist
						.isCurrentIndex(index) : false;
					if (current) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						android.content.Intent pauseIntent = new android.content.Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;

			case 17:
				if (audioService != null && activePlaylist != null) {
					boolean current = activePlaylist.matches(audioService
						.getPlaylist()) ? activePlaylist
						.isCurrentIndex(index) : false;
					if (current) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						android.content.Intent stopIntent = new android.content.Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
						startService(stopIntent);
					}
				}
				break;

			case 18:
				if (audioService != null && activePlaylist != null) {
					// For the current track, playback is rewound to 0 and any cached progress
					// cleared. For any other track only the cached progress is cleared, which
					// needs the cache service.
					boolean reset = false;
					if (activePlaylist.matches(audioService
						.getPlaylist())
						? activePlaylist.isCurrentIndex(index)
						: false) {
						reset = true;
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(activePlaylist
								.getItemUri(index), 0);
						}
					} else if (cacheService != null) {
						reset = true;
						cacheService.setProgress(activePlaylist
							.getItemUri(index), 0);
					}
					// The rows are redrawn only when something was reset, so a row showing
					// progress picks up the change.
					if (reset) {
						android.widget.BaseAdapter baseadapter = (android.widget.BaseAdapter) getListAdapter();
						if (baseadapter != null) {
							baseadapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Removes the cached copy directly when the cache service is bound, otherwise through
			// a DELETE intent to AudioCacheService.
			case 19:
				if (activePlaylist != null) {
					final AudioItem item = activePlaylist.getItem(index);
					if (item != null) {
						if (cacheService != null) {
							cacheService.deleteItem(item.getUrl());
						} else {
							final Intent intent = new Intent(
								"com.lorsalin.freeonline12.AudioCache.action.DELETE",
								null, getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra(
								"com.lorsalin.freeonline12.extra.FROM_URI",
								item.getUrl());
							startService(intent);
						}
					}
				}
				break;

			default:
				contextSel = super.onContextItemSelected(menuitem);
				break;
			}
		} else {
			contextSel = super.onContextItemSelected(menuitem);
		}
		return contextSel;
	}

	/**
	 * Sets the seek bar and the current-time text back to zero, looking up the seek bar if it was
	 * cleared.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = ((android.widget.SeekBar) findViewById(R.id.seekbar));
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Puts an indeterminate progress view in the refresh item. When the item does not exist yet,
	 * it sets progressPending instead, and onCreateOptionsMenu shows the spinner once the menu is
	 * built.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem
				.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Clears the spinner and any pending request, so a later menu creation does not show it again.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	protected void onUserLeaveHint() {
	}

	/**
	 * Undoes what onStart set up. It saves an expandable playlist unless the manager is already
	 * saving or expanding, cancels the cache refresh task, unbinds both services and unregisters
	 * the three receivers. Each field is reset so the next onStart sets it up again.
	 */
	protected void onStop() {
		super.onStop();
		// The save is skipped while the manager is busy, so two jobs do not run on the same
		// playlist file at once.
		if (playlistExpandable
			&& !com.lorsalin.freeonline12.Audio71418_PlaylistManager
				.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// Both flags are reset together, so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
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
		// The cached views are dropped, so the next refreshSeekBar and setTrackTitle find them
		// again.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		com.lorsalin.freeonline12.ActivityTracker.onStop(this);
	}

	/**
	 * The list position is saved on every pause, so a later bindPlaylistToList restores it even
	 * after the process is gone.
	 */
	protected void onPause() {
		com.lorsalin.freeonline12.ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * Only marks that a configuration change is in progress; the superclass supplies the returned
	 * object.
	 */
	public java.lang.Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Binds the audio service unless it is bound or a bind is already pending, and binds the cache
	 * service when unbound. It registers receivers for service, ringtone and playlist-manager
	 * broadcasts, then refreshes the seek bar, which stays disabled until the service connects.
	 */
	protected void onStart() {
		super.onStart();
		com.lorsalin.freeonline12.ActivityTracker.onStart(this);
		com.lorsalin.freeonline12.ActionBarHelper
			.updateTheme(getSupportActionBar(), themeId);
		playerType = com.lorsalin.freeonline12.PodcastPreferences
			.getPlayerType(this);
		// The bind uses the START action; BIND_AUTO_CREATE creates the service if it is not
		// running.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			android.content.Intent startIntent = new android.content.Intent(
				"com.lorsalin.freeonline12.audio.action.START", null, this,
				com.lorsalin.freeonline12.AudioService.class);
			startIntent.putExtra(
				"com.lorsalin.freeonline12.extra.PLAYER_TYPE",
				0);
			bindService(startIntent, audioConnection,
				android.content.Context.BIND_AUTO_CREATE);
		}
		// The cache bind sets no flag here, so cacheBound must be set elsewhere or a later onStart
		// binds again.
		if (!cacheBound) {
			bindService(new android.content.Intent(this, com.lorsalin.freeonline12.AudioCacheService.class), cacheConnection, android.content.Context.BIND_AUTO_CREATE);
		}
		// The service receiver handles state, now-playing text, position, track changes and
		// errors; the filter needs the default category to match.
		if (audioServiceReceiver == null) {
			android.content.IntentFilter audiofilter = (new android.content.IntentFilter(
				"com.lorsalin.freeonline12.broadcast.STATE_CHANGED"));
			audiofilter
				.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audiofilter
				.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
			audiofilter
				.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
			audiofilter
				.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
			audiofilter
				.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new com.lorsalin.freeonline12.Audio71418$AudioServiceReceiver(
				this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audiofilter);
			}
		}
		if (setRingtoneReceiver == null) {
			android.content.IntentFilter rtfilter = (new android.content.IntentFilter(
				"com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET"));
			rtfilter
				.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
			rtfilter
				.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new com.lorsalin.freeonline12.Audio71418$SetRingtoneReceiver(
				this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, rtfilter);
			}
		}
		if (playlistManagerReceiver == null) {
			android.content.IntentFilter playlistFilter = (new android.content.IntentFilter(
				"com.lorsalin.freeonline12.Audio71418.PlaylistManager.broadcast.PLAYLIST_LOADED"));
			playlistFilter
				.addAction("com.lorsalin.freeonline12.Audio71418.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter
				.addAction("com.lorsalin.freeonline12.Audio71418.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter
				.addAction("com.lorsalin.freeonline12.Audio71418.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter
				.addAction("com.lorsalin.freeonline12.Audio71418.PlaylistManager.broadcast.ERROR");
			playlistFilter
				.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new com.lorsalin.freeonline12.Audio71418$PlaylistManagerReceiver(
				this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}
		// Run last, so the seek bar reflects the service if it is already connected.
		refreshSeekBar();
	}

	/**
	 * Runs only for expandable playlists: an EXPANDED status expands again and a SAVED status
	 * loads the file with a 24-hour max age.
	 */
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			com.lorsalin.freeonline12.ActivityTracker.onRestart();
			com.lorsalin.freeonline12.PlaylistStatus playlistStatus = com.lorsalin.freeonline12.Audio71418_PlaylistManager
				.getStatus(this);
			// Any other status leaves the playlist as it is.
			if (playlistStatus == com.lorsalin.freeonline12.PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == com.lorsalin.freeonline12.PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	/**
	 * The list state is only stored here and applied in onResume, after onStart has run.
	 */
	protected void onRestoreInstanceState(android.os.Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		listState = bundle.getParcelable("listState");
	}

	/**
	 * The list state is applied once and then cleared, so a later resume does not jump back to it.
	 */
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		com.lorsalin.freeonline12.ActivityTracker.onResume(this);
	}

	/**
	 * Writes the keys that onCreate and onRestoreInstanceState read back. The track-info scroll
	 * position is taken from the dialog only while it is showing; otherwise the last stored value
	 * is saved.
	 */
	public void onSaveInstanceState(android.os.Bundle bundle) {
		super.onSaveInstanceState(bundle);
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			bundle.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// getScrollY is read from the dialog's scroll view, which onPrepareDialog uses when
		// restoring.
		if (showingTrackInfo && trackInfoView != null) {
			android.view.View view = trackInfoView
				.findViewById(com.lorsalin.freeonline12.R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view
					.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription",
			trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", progressPending);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);

	}

	/**
	 * Plays the tapped row's track; a negative index is ignored, but the superclass is still
	 * called.
	 */
	protected void onListItemClick(android.widget.ListView listview,
		android.view.View view, int position, long id) {
		int index = position + listOffset;
		// With listOffset at 0, positions are never negative, so every tap plays.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listview, view, position, id);
	}

	/**
	 * Builds the "listening to" text for an item. A title with details becomes "title (artist,
	 * album, year)", skipping empty parts; remote items also get their URL appended. For example,
	 * title "Song", artist "A", no album and year "1999" give "Song (A, 1999)". Without a title
	 * the URL is used, or an empty string, and a null item gives an empty string.
	 */
	private java.lang.String formatNowPlaying(
		com.lorsalin.freeonline12.AudioItem audioitem) {
		java.lang.String text;
		boolean hasAlbum;
		boolean hasYear;
		if (audioitem != null) {
			text = audioitem.getTitle();
			if (text != null && text.length() > 0) {
				java.lang.String artist = audioitem.getArtist();
				java.lang.String album = audioitem.getAlbum();
				java.lang.String year = audioitem.getYear();
				boolean hasArtist;
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				} else {
					hasArtist = false;
				}
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				} else {
					hasAlbum = false;
				}
				if (year != null && year.length() > 0) {
					hasYear = true;
				} else {
					hasYear = false;
				}
				// The parentheses are added only when at least one detail is present, so a title
				// alone stays bare.
				if (hasArtist || hasAlbum || hasYear) {
					java.lang.String details = text + " (";
					if (hasArtist) {
						details += artist;
						if (hasAlbum) {
							details += ", " + album;
						}
						if (hasYear) {
							details += ", " + year;
						}
					} else if (hasAlbum) {
						details += album;
						if (hasYear) {
							details += ", " + year;
						}
					} else if (hasYear) {
						details += year;
					}
					text = details + ")";
				}
				// text is a non-empty title here, so the URL always follows a space.
				if (audioitem.isRemote()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += audioitem.getUrl();
				}
			} else {
				// Without a title there is no URL suffix, because the URL itself becomes the text.
				java.lang.String url = audioitem.getUrl();
				if (url != null && url.length() > 0) {
					text = audioitem.getUrl();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		// Every branch goes through the listening_to format, so even an empty text returns the
		// formatted string.
		return getString(
			com.lorsalin.freeonline12.R.string.listening_to,
			new Object[] { text });
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. With a track in the service it uses the service's
	 * now-playing text; otherwise it formats the playlist's current item, and if the result is
	 * still empty it names the app instead.
	 */
	private android.content.Intent buildShareIntent() {
		java.lang.String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			java.lang.String nowPlaying = audioService.getNowPlayingText();
			// Now-playing text equal to the no_track string is treated as empty.
			if (nowPlaying != null
				&& nowPlaying.length() > 0
				&& !nowPlaying
					.equals(getString(com.lorsalin.freeonline12.R.string.no_track))) {
				shareText = getString(
					com.lorsalin.freeonline12.R.string.listening_to,
					new Object[] { nowPlaying });
			}
			com.lorsalin.freeonline12.AudioItem audioitem = audioService
				.getCurrentItem();
			if (audioitem != null && audioitem.isRemote()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += audioitem.getUrl();
			}
		} else if (activePlaylist != null && activePlaylist.getCurrentIndex() != -1) {
			// Used only when the service has no track and the playlist has a current index.
			shareText = formatNowPlaying(activePlaylist
				.getCurrentItem());
		}
		// Reached when nothing useful was found, for example a service track with no text that is
		// not remote.
		if (shareText.length() == 0) {
			shareText = getString(
				com.lorsalin.freeonline12.R.string.listening_to,
				new Object[] { com.lorsalin.freeonline12.ActionBarHelper
					.getAppName(this, themeId) });
		}
		android.content.Intent intent = new android.content.Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * The text is also stored in statusText, which is saved in the bundle and shown again by
	 * onCreate.
	 */
	final void setTrackTitle(java.lang.String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = ((android.widget.TextView) findViewById(com.lorsalin.freeonline12.R.id.track_title));
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * The total-time view is looked up on first use; if it is not in the layout, nothing is shown.
	 */
	private void setTotalTime(java.lang.String time) {
		if (totalTimeView == null) {
			totalTimeView = ((android.widget.TextView) findViewById(com.lorsalin.freeonline12.R.id.time_total));
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * The view is kept in currentTimeView, which the progress ticker methods also require.
	 */
	void setCurrentTime(java.lang.String time) {
		if (currentTimeView == null) {
			currentTimeView = ((android.widget.TextView) findViewById(com.lorsalin.freeonline12.R.id.time_current));
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
}
