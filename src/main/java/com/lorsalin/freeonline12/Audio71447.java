/*
 * Lists audio tracks defined by resource arrays and plays them through a bound AudioService, with
 * per-track caching through AudioCacheService and ringtone setting through SetRingtoneService. The
 * playlist is either built at once from those arrays or, when Playlist.isExpandable says so,
 * loaded, expanded and saved as a JSON file by Audio71447_PlaylistManager. That manager's
 * broadcasts reach PlaylistManagerReceiver, which installs the list into the playlist field, the
 * adapter and the service. onStart binds both services and registers three receivers, and onStop
 * saves, unbinds and unregisters them, so service updates reach the UI only between those two
 * calls. Buttons and menus mostly send action intents to the service, while shuffle and repeat
 * choices are stored in SharedPreferences and read back by getPlayOrder and getRepeatMode.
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
import android.content.res.AssetManager;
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
 * Listing and playback activity for Audio71447.
 */
public class Audio71447 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static, so every instance of this activity shares it; onCreate asks it whether the action
	 * bar should show home-as-up.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	private static boolean isActive = true;

    /**
     * -1 means not resolved yet; onCreate fills it once from ActionBarHelper.getThemeId, and
     * onStart, the share text and the context-menu share fallback reuse it.
     */
    int themeId = -1;

    /**
     * The list shown on screen. It is null until onCreate builds it or PlaylistManagerReceiver
     * installs a loaded or expanded one, so nearly every method checks it before use.
     */
    Playlist playlist;
	/**
	 * Vertical scroll offset of the track-info dialog's ScrollView; onSaveInstanceState captures
	 * it and onCreate reads it back under TrackInfoScrollY.
	 */
	int scrollY;
	/**
	 * Added to adapter positions to turn them into playlist indices in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected; at its default of zero the two numberings
	 * coincide.
	 */
	private int listOffset;
	/**
	 * These six strings feed the track-info dialog in onPrepareDialog, where an empty or null
	 * value hides that row, and they round-trip through the saved instance state.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * Item whose track information is being fetched: context-menu group 6 sets it, onPrepareDialog
	 * for SOURCE_INFO_DIALOG starts the lookup for it, and it is saved as GettingTrackInfo so a
	 * restart can show that a lookup was running.
	 */
	AudioItem pendingItem;
	/**
	 * Inflated once in onCreateDialog for TRACK_INFO_DIALOG; it stays null until that dialog has
	 * first been created, so onPrepareDialog and onSaveInstanceState both check it.
	 */
	private View trackInfoView;
	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int rotation = -1;
	/**
	 * Whether the options menu keeps its refresh item; it is true only for expandable playlists
	 * and is saved as NeedRefreshAction.
	 */
	private boolean needsRefresh;
	/**
	 * Set when a progress spinner is wanted before the refresh menu item exists;
	 * onCreateOptionsMenu sees it and replays showRefreshProgress.
	 */
	private boolean refreshPending;
	/**
	 * The refresh menu item, or null before the menu is built or when the item was removed;
	 * showRefreshProgress and hideRefreshProgress swap its action view.
	 */
	private MenuItem refreshItem;

	// Context menu features
	private boolean allowRingtone = true;
	/**
	 * Each flag gates both adding its entry in onCreateContextMenu and acting on it in
	 * onContextItemSelected, so turning one off hides the entry and ignores stray selections.
	 */
	private boolean allowNotification = true;
	private boolean allowAlarm = true;
	private boolean allowShare = true;

	// Share action provider
	private boolean showShareAction = true;

	// Preferences

	private static final String PREFS_NAME = "com.lorsalin.freeonline12.AudioActivity";
	/**
	 * Preference keys holding enum names in the PREFS_NAME file; this file is separate from
	 * getPreferences, which holds the list scroll position.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";

    // Dialogs
	private static final int ABOUT_DIALOG = 0;
	/**
	 * Ids passed to showDialog; onCreateDialog builds and onPrepareDialog fills the dialog for
	 * each id.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int SOURCE_INFO_DIALOG = 3;

	// Broadcast receivers and background tasks
	private PlaylistManagerReceiver playlistReceiver;
    /**
     * Each receiver field is non-null exactly while it is registered: onStart creates and
     * registers it, and onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver serviceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private AudioCacheRefreshTask refreshTask;

	PlaylistLoader playlistLoader;

	// Volatile state

	private Parcelable listState;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One Toast reused by showToast, so rapid mode changes replace the visible text instead of
	 * queueing several toasts.
	 */
	private Toast toast = null;

	/**
	 * Track the service binding.
	 */
	AudioService audioService;
    /**
     * Set through cacheConnection; while it is null, the cache actions in onContextItemSelected
     * fall back to sending intents to AudioCacheService.
     */
    AudioCacheService cacheService;
	/**
	 * onStop clears bound together with bindPending. bindPending keeps onStart and playTrack from
	 * sending a second bindService while one request is still in flight.
	 */
	boolean bound = false;
	private boolean bindPending = false; // true while the binding request is pending
	/**
	 * Checked in onStart before binding and in onStop before unbinding the cache service.
	 */
	boolean cacheBound;

	boolean blinkVisible = false;

	private ImageView imageView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Created on the main thread, so posted tasks such as AudioResetInfoTask run there after
	 * onPrepareDialog returns.
	 */
	private final Handler handler = new Handler();

	// Service connections
	private ServiceConnection playerConnection = new PlaybackServiceConnectionV2(this);
	/**
	 * Each connection holds this activity; onStop must pass these same instances to unbindService.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnectionV2(this);

	// Controls the flash of the current time readout
	ProgressTicker ticker = new ProgressTicker(new BlinkRunnableV2(this));

	// Updates the progress of the currently playing audio
	Runnable progressRunnable = new ProgressUpdateRunnableV2(this);

	//////////////////////////////////////////////////////

    private void setRingtone(int listPosition, int sound) {
		// Checks run in order: external storage mounted, playlist present, index valid, item not a
		// live stream, and no ringtone on a device without telephony. Each failed check shows a
		// long toast and stops. Only when all pass does it start SetRingtoneService, whose result
		// comes back as a broadcast to SetRingtoneReceiver.
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(listPosition)) {
					item = playlist.getItem(listPosition);
				}

				if (item != null) {
					// When the item's getSource().isLiveStream() holds, the live-stream message is shown instead of
					// starting the service.
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream,
							getRingtoneLabel(sound)),
							Toast.LENGTH_LONG).show();
					} else if (!isPhone() && (sound == RingtoneManager.TYPE_RINGTONE)) {
						// Only TYPE_RINGTONE needs phone hardware; notification and alarm sounds
						// go on to the service on any device.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The service gets the item, the playlist folder and the RingtoneManager
						// type as extras.
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						// Put data into the intent container
						setRingtoneIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", sound);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getRingtoneLabel throws IllegalArgumentException for any type other than the three
			// RingtoneManager constants, and every caller here passes one of them.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(sound)), Toast.LENGTH_LONG).show();
		}
	}

    /**
	 * @param expireMillis Maximum age of the cached playlist file in milliseconds
	 */
	private void loadPlaylist(long expireMillis) {
		// Asks the playlist manager to load the JSON file if it is younger than expireMillis. The
		// answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in PlaylistManagerReceiver, and
		// the second case goes on to expandPlaylist. onCreate passes one day, or 0 when a
		// track-info dialog is being restored.
		Intent loadIntent = new Intent("com.lorsalin.freeonline12.Audio71447.PlaylistManager.action.LOAD", null, this, Audio71447_PlaylistManager.class);

		// Put data into the intent container
		loadIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71447_playlist.json");
		loadIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", expireMillis);

		// Start the service
		startService(loadIntent);
	}

    /**
     * Does nothing for a null view. The first call creates the PlaylistAdapter; later calls keep
     * that adapter and hand it the new playlist. It then scrolls back to the position saved by
     * saveListPosition and, once, decides whether playback must start.
     */
    private void bindList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio71447));
			} else {
				// The cast relies on this method being the only place that sets the list adapter.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Use the preferences to restore the old position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// With nothing saved yet both default to 0, which scrolls to the top of the list.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// needsPlaylistSync is one-shot: it is cleared after use, so later rebinds never restart
			// playback.
			if (needsPlaylistSync && playlist != null && audioService != null) {
				// Example: the service wants auto-play, so track 0 starts. If the service is
				// active on another list, track 0 also starts. If it is active on this list, or
				// idle without auto-play, nothing starts.
				boolean mustStartPlayback = false;
				boolean isOurPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.shouldAutoPlay()) {
					mustStartPlayback = true;
				} else if (audioService.isActive()) {
					mustStartPlayback = !isOurPlaylist;
				}
				if (mustStartPlayback) {
					// Start playing the current list
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}

    /**
     * Maps SEQUENTIAL to the off icon and SHUFFLE to the on icon; any other order also shows off.
     * A missing indicator view is skipped.
     */
    private void updateShuffleIcon(PlayOrder order) {
		ImageView i = (ImageView) findViewById(R.id.indicator_shuffle);

		if (i != null) {
			switch (order) {
				case SEQUENTIAL:
					i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

    private void setPlayOrder(PlayOrder order, String toastMessage) {
		// Applies the order to the local list and to the service's list, reshuffling each when the
		// order is SHUFFLE. It then updates the icon, stores the order and shows the toast. A null
		// or empty toastMessage shows nothing, which is how the options menu calls it.
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		// The service may hold a list other than this activity's, and that list gets the same
		// order too.
		Playlist p = null;
		if (audioService != null) {
			p = audioService.getPlaylist();
		}
		if (p != null) {
			p.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				// The service's list is reshuffled only when there is no local playlist or
				// p.isSame(playlist) is false.
				if (playlist != null ? p.isSame(playlist) == false : true) {
					p.shuffle();
				}
			}
		}

		updateShuffleIcon(order);

		// Stored as the enum name; getPlayOrder reads it back with PlayOrder.valueOf, which throws
		// IllegalArgumentException if the stored text no longer names a constant.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Store the shuffle mode
				editor.putString(PLAYLIST_MODE, order.name());
				// commit writes synchronously, so a getPlayOrder call right after sees the new
				// value.
				editor.commit();
			}
		}

		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; any other value shows the off icon.
     */
    private void updateRepeatIcon(RepeatMode mode) {
		ImageView i = (ImageView) findViewById(R.id.indicator_repeat);

		if (i != null) {
			switch (mode) {
				case OFF:
					i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					i.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

    /**
     * Unlike setPlayOrder, the repeat mode is set on the service itself rather than on its
     * playlist, then on the local list. After that it updates the icon, stores the mode and shows
     * an optional toast.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);

		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Store the repeat mode
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}

		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

    /**
     * Makes the shared toast on first use with empty text, then sets the message and shows it;
     * null or empty messages are ignored.
     */
    private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

    /**
     * Builds the "listening to" line. Example: title "Intro", album "A", no artist and year "B"
     * give "Intro (A, B)". If isUriShown() holds, a space and the URL follow. An empty title falls
     * back to the URL alone. A null item yields the format with an empty title.
     */
    private String buildTitle(AudioItem item) {
		String title = "";
		if (item != null) {
			title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				boolean hasAlbum = false;
				boolean hasArtist = false;
				boolean hasYear = false;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();


				if ((album != null) && (album.length() > 0)) {
					hasAlbum = true;
				}
				if ((artist != null) && (artist.length() > 0)) {
					hasArtist = true;
				}
				if ((year != null) && (year.length() > 0)) {
					hasYear = true;
				}

				// Example with no album, artist "X" and year "Y": extra becomes " (X, Y)". With
				// only a year "Y" it becomes " (Y)".
				if (hasAlbum || hasArtist || hasYear) {
					String extra = " (";
					if (hasAlbum) {
						extra += album;
						if (hasArtist) {
							extra += ", " + artist;
						}
						if (hasYear) {
							extra += ", " + year;
						}
					} else if (hasArtist) {
						extra += artist;
						if (hasYear) {
							extra += ", " + year;
						}
					} else if (hasYear) {
						extra += year;
					}
					extra += ")";
					title += extra;
				}

				if (item.isUriShown()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUrl();
				}
			} else {
				// An untitled item gets its URL alone, with no album, artist or year appended, and
				// an empty string when the URL is missing too.
				String url = item.getUrl();
				if ((url != null) && (url.length() > 0)) {
					title = item.getUrl();
				} else {
					title = "";
				}
			}
		}
		return getString(R.string.listening_to, title);
	}

    /**
     * One-shot flag read by bindList. onCreate clears it, and bindList clears it after use, so
     * only a flag set after creation can trigger auto-play there.
     */
    boolean needsPlaylistSync;
    /**
     * Marks position as current in the local list, and if the service is connected, hands it this
     * list and sends its play action with the index. The item is read from the adapter at the same
     * position, so a null item or a missing service sends nothing.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem selectedItem = (AudioItem)getListAdapter().getItem(position);
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);

            // Start playing the selected item
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", position);
            startService(playIntent);
            // Dropping the cached title view makes refreshSeekBar, which sets the title only when
            // this view is null, show the new now-playing text.
            trackTitleView = null;
            // Binds with the same play intent when not yet bound, and sets bindPending so onStart
            // won't bind again; an already bound service only needs the seek bar redrawn.
            if (!bound) {
                // Bind service
                bindPending = true;
                bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    /**
     * Looks the view up lazily and caches it; when the layout has no such view the text is
     * dropped.
     */
    void setCurrentTime(String text) {
		if (currentTime == null) {
			currentTime = (TextView) findViewById(R.id.time_current);
		}
		if (currentTime != null) {
			currentTime.setText(text);
		}
	}

    /**
     * showCurrentTime does nothing until this cache has been filled by a setCurrentTime call.
     */
    TextView currentTime;

    private TextView totalTime;
    /**
     * Same lazy lookup as setCurrentTime, for the total-duration label.
     */
    private void setTotalTime(String text) {
		if (totalTime == null) {
			totalTime = (TextView) findViewById(R.id.time_total);
		}
		if (totalTime != null) {
			totalTime.setText(text);
		}
	}

    private TextView trackTitleView;
    String statusText;
    /**
     * statusText is recorded even when the view is missing, so onSaveInstanceState can store the
     * title and the receivers can compare it with the no_track placeholder.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Picks the user-facing label shown in the ringtone error toasts.
     */
    private String getRingtoneLabel(int ringtoneType) {
		String label;
		switch (ringtoneType) {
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
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return label;
	}

    /**
     * Result of Playlist.isExpandable, saved as PlaylistIsExpandable. It controls the reload in
     * onRestart and the save in onStop.
     */
    private boolean expandable;
    /**
     * Builds an empty playlist with the same id, order, repeat mode and owner, hands it to the
     * manager, and sends EXPAND with the resource array ids so the manager fills and saves it. The
     * local variable shadows the field, so the shown list changes only when PLAYLIST_EXPANDED
     * arrives in PlaylistManagerReceiver.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.lorsalin.freeonline12.Audio71447.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio71447_PlaylistManager.class);

        Playlist playlist = new PlaylistBuilder(this)
                .setId("Audio71447/playlist_496514_529499_71447")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();

        // When no playlist could be built, an error toast shows and the current list is bound
        // again.
        if (playlist != null) {
            Audio71447_PlaylistManager.setCurrentPlaylist(playlist);

            // Put data into the intent container
            expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", R.array.Audio71447_track_files);
			expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio71447_track_titles);
            expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio71447_track_descriptions);
			expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio71447_track_types);
            expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71447_playlist.json");
            // Saving after expansion writes the same file that loadPlaylist reads, so the next
            // start can load it instead of expanding.
            expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            // The spinner stays until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status.
            startService(expandIntent);
            // Show the progress
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindList(getListView());
        }
    }

    /**
     * The stored preference wins, and OFF is the default when nothing was stored. valueOf throws
     * IllegalArgumentException if the stored name matches no RepeatMode constant.
     */
    final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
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
     * Same lookup as getRepeatMode, reading PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    final PlayOrder getPlayOrder() {
		PlayOrder order = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			order = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}

		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else if (audioService != null) {
				order = audioService.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;
			}
		}

		return order;
	}

    /**
	 * Get the current item position and top offset in the list and store the
	 * values in shared preferences.
	 */
	private void saveListPosition() {
		// Save the old position
		int index = getListView().getFirstVisiblePosition();
		// top is the pixel offset of the first visible row and is negative when that row is partly
		// scrolled off. Example: index 5 and top -12 make bindList call setSelectionFromTop(5,
		// -12), which shows row 5 with 12 pixels hidden above.
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// Player state and current index are stored only when a playlist exists.
				if (playlist != null) {
                    // Playlist state
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

    /**
     * True only when the service is connected, a local list exists and the service's list matches
     * it. Button visibility, prev and next, the seek bar and every AudioServiceReceiver update
     * depend on this check.
     */
    final boolean isPlayingPlaylist() {
		return ((audioService != null) && (playlist != null)) && playlist.matches(audioService.getPlaylist());
	}

    /**
     * Only a TelephonyManager reporting PHONE_TYPE_NONE makes this false. A missing manager or any
     * other phone type counts as a phone.
     */
    private boolean isPhone() {
		boolean isPhone = false;
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) {
			// If there's no phone service available, then allow the ringtone anyway
			isPhone = true;
		}
		return isPhone;
	}

	/**
	 * Picks the share text in order: the service's now-playing text (skipping the no_track
	 * placeholder) plus the URL when isUriShown holds, then the local current item through
	 * buildTitle, then the app name. The first branch is taken whenever the service has a track,
	 * even from another list.
	 */
	private Intent createShareIntent() {
		String tagStatus = "";
		if ((audioService != null) && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			// The no_track placeholder is skipped, so it is never shared as if it were a title.
			if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
				tagStatus = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isUriShown()) {
					if (tagStatus.length() > 0) {
						tagStatus += " ";
					}
					tagStatus += item.getUrl();
				}
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			// Used only when the service has no track and the local list has a current index other
			// than -1.
			tagStatus = buildTitle(playlist.getCurrentItem());
		}
		// Last resort: "listening to" plus the text ActionBarHelper.getAppName gives for this theme.
		if (tagStatus.length() == 0) {
			tagStatus = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId));
		}

		// Create the share intent
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, tagStatus);
		return intent;
	}

    /**
     * Shows the spinner at once when the refresh item exists; otherwise it records the request so
     * onCreateOptionsMenu can show it later.
     */
    private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

    /**
     * Also clears the pending request, so a menu built later won't show a spinner that is no
     * longer wanted.
     */
    final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshPending = false;
	}

    /**
     * Found again on every refreshSeekBar call and cleared in onStop, so it never points at a view
     * from an earlier start.
     */
    SeekBar seekBar;
    /**
     * Enabled only while the service plays this list. Its maximum and progress come from the
     * service's duration and position, where -1 shows 0:00. A progress update is scheduled 1000 ms
     * later only while playing, and the listener and play buttons are refreshed on each call.
     */
    final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					// Set the maximum value
					seekBar.setMax(audioService.getDuration());
					// Fills in the title only when the cached view is gone, for example after
					// playTrack or onStop dropped it.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int duration = audioService.getPosition();
					if (duration != -1) {
						seekBar.setProgress(duration);
						setCurrentTime(TimeFormatter.format(duration));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int newDuration = audioService.getDuration();
					if (newDuration != -1) {
						setTotalTime(TimeFormatter.format(newDuration));
					} else {
						setTotalTime("0:00");
					}
					// Update the progress bar
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new AudioSeekBarListener(this));
				updatePlayButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

    /**
     * Puts the current list into the manager's static slot before starting the SAVE service, which
     * writes the same JSON file loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.lorsalin.freeonline12.Audio71447.PlaylistManager.action.SAVE", null, this, Audio71447_PlaylistManager.class);

		// Put data into the intent container
		saveIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71447_playlist.json");
        Audio71447_PlaylistManager.setCurrentPlaylist(playlist);

		// Start the service
		startService(saveIntent);
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when showPause is true and the
     * service is playing this activity's list, so another list's playback still shows play.
     */
    private void updatePlayButtons(boolean showPause) {
		boolean playing = showPause && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

    /**
	 * Hand the given playlist to the service, keeping the service's current track selected in it.
	 */
	private void syncServicePlaylist(Playlist list) {
		// Does nothing when the service is not connected or list is null.
		if (audioService != null && list != null) {
			// Playlist handover rules: with no list in the service, the new list is handed over as
			// is. Otherwise, unless oldList.isSame(playlist) holds, the old list must satisfy matches(list)
			// or the method returns and the service keeps its list.
			Playlist oldList = audioService.getPlaylist();
			if (oldList != null) {
				Playlist.sync();
				if (!(oldList.isSame(playlist))) {
					if (!oldList.matches(list)) {
						return;
					}
					// The old list's index is kept only when it is set (not -1) and its item
					// matches the service's current item. Otherwise the current item is looked up
					// in the new list, first as an item, then by its URL.
					int position = oldList.getCurrentIndex();
					// Example: the old index is 3, but the item there differs from the service's
					// current item. That item is then found in the new list at 7, so the new
					// list's index becomes 7. When neither the item nor its URL is found, position
					// stays -1 and the new list's index is left alone.
					if (position == -1 || !AudioItem.isSame(oldList.getItem(position), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							position = list.indexOf(current);
							if (position == -1) {
								// Try by file name, too
								position = list.indexOfUri(current.getUrl());
							}
						} else {
							position = -1;
						}
					}

					if (list.isValidIndex(position)) {
						list.setCurrentIndex(position);
					}
				}

				// Runs whenever the service already had a list, so the new list takes over the
				// service's playback state.
				list.setState(audioService.getState());
			}

			// Reached when the service had no list, when the old list is the same as this
			// activity's, or when it matched the new one.
			audioService.setPlaylist(list);
			audioService.refreshPlaylist();
		}
	}

    /**
     * Stops the blinking and forces the time readout visible; it does nothing until setCurrentTime
     * has cached the view.
     */
    private void showCurrentTime() {
		if (ticker != null && currentTime != null) {
			ticker.stop();
			currentTime.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Puts the seek bar and the current-time readout back to zero, looking up the seek bar if
     * needed.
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

    /**
     * Starts the ticker, which drives the blinking of the time readout while paused;
     * showCurrentTime stops it again.
     */
    void pauseTicker() {
		if (ticker != null) {
			ticker.start();
		}
	}

    /**
     * Both icons come from the stored preferences, not from the service's live modes.
     */
    void updateModeIcons() {
		updateShuffleIcon(getPlayOrder());
		updateRepeatIcon(getRepeatMode());
	}

    /**
	 * Whether the cache service holds a file for the given URI.
	 */
	boolean isCached(String uri) {
		// False for a null or empty URI, or when no cache service is bound; otherwise checks that
		// the file at cacheService.getPath(uri) exists.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}

    //////////////////////////////////////////////////////
	// Activity overrides

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before super, which may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

    @Override
	public void onClick(View view) {
		// Play hands the local list to the service and plays its current index (0 when there is no
		// list), with player type 0. Pause and stop just send the service's action. Views without
		// a matching id are ignored.
		if (view != null) {
			int i = view.getId();
			if (i == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					// Start the selected track
					Intent songIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = 0;
					if (playlist != null) {
						index = playlist.getCurrentIndex();
					}
					songIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", index);
					songIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
					startService(songIntent);
				}
			} else if (i == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (i == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (i == R.id.prev) {
				// While the service plays this list, it steps the track. Otherwise only the local
				// current index moves and the rows are redrawn, with no playback started.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (i == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (i == R.id.indicator_shuffle_box) {
				// Toggle the shuffle mode
				PlayOrder order = getPlayOrder();
				// SEQUENTIAL becomes SHUFFLE, and any other stored order becomes SEQUENTIAL.
				if (order == PlayOrder.SEQUENTIAL) {
					setPlayOrder(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				} else {
					setPlayOrder(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			} else if (i == R.id.indicator_repeat_box) {
				// Toggle the repeat mode
				RepeatMode mode = getRepeatMode();
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its own
				// toast.
				switch (mode) {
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

    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The menu item's id holds the adapter position set in onCreateContextMenu, and its group
		// id picks the action. Groups 1 to 3 set sounds, 4 shares, 6 shows track info, 11 and 12
		// download, 13 cancels, 14 and 15 play, 16 pauses, 17 stops, 18 resets progress and 19
		// deletes. Other groups and the id -1 go to the superclass.
		boolean result = true;

		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
			switch (item.getGroupId()) {
				case 1:
					if (allowRingtone) {
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (allowNotification) {
						setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (allowAlarm) {
						setRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (allowShare) {
						Intent intent = null;

						if (playlist != null) {
							AudioItem selected = playlist.getItem(position);
							if (selected != null) {
								String selectedTitle = buildTitle(selected);
								// Falls back to the app name when the built text is empty.
								if (selectedTitle.length() == 0) {
									selectedTitle = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId));
								}
								// Create the share intent
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, selectedTitle);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				// Only stores the item and shows the progress dialog; onPrepareDialog then starts
				// the matching lookup task.
				case 6:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null) {
							boolean local = selected.getSource().isLiveStream();
							pendingItem = selected;
							showDialog(SOURCE_INFO_DIALOG);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						// Caching applies only to items where isCacheable() holds and getSource().isLiveStream() is false. A
						// bound cache service is called directly; otherwise the same request goes
						// out as a DOWNLOAD intent.
						if ((selected != null) && selected.isCacheable()) {
							if (!selected.getSource().isLiveStream()) {
								if (cacheService != null) {
									// The third argument matches the AUTOPLAY extra of the intent
									// branch: true here, false in group 12.
									cacheService.download(selected.getUrl(), false, true);
								} else {
									// Cache file and auto-play
									Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", selected.getUrl());
									intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if ((selected != null) && selected.isCacheable()) {
							if (!selected.getSource().isLiveStream()) {
								if (cacheService != null) {
									cacheService.download(selected.getUrl(), false, false);
								} else {
									// Cache file and skip auto-play
									Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", selected.getUrl());
									intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null) {
							// Needs a bound cache service; without one, the cancel request is
							// dropped.
							cacheService.cancelDownload(selected.getUrl());
						}
					}
					break;
				case 14:
					playTrack(position);
					break;
				case 15:
					// Start playing the file
					playTrack(position);
					break;
				case 16:
					boolean doPlay = false;
					if ((audioService != null) && (playlist != null)) {
						// Pause is sent only when this playlist is the service's list and
						// playlist.isCurrentIndex(position) holds.
						doPlay = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					}
					if (doPlay) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case 17:
					boolean doStop = false;
					if ((audioService != null) && (playlist != null)) {
						doStop = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
					}
					if (doStop) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case 18:
					// When position is the current track of the list the service plays, playback
					// seeks to 0 and the cached progress for that item is zeroed. Otherwise only
					// the cached progress is zeroed, and only with a bound cache service. The rows
					// are redrawn only when something was reset.
					boolean doReset = false;
					if ((audioService != null) && (playlist != null)) {
						doReset = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (doReset) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemKey(position), 0);
							}
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getItemKey(position), 0);
							doReset = true;
						}
					}
					if (doReset) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null) {
							// A bound service deletes directly; otherwise a DELETE intent carries
							// the URL.
							if (cacheService != null) {
								// Delete the cache file
								cacheService.deleteItem(selected.getUrl());
							} else {
								// Delete the cache file
								Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", selected.getUrl());
								startService(intent);
							}
						}
					}
					break;
				default:
					result = super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up views, listeners, theme and context menu, restores dialog and status fields,
		// then starts or builds the playlist. Services and receivers wait for onStart.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate the playback view
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated layout keeps its own view ids, which the later findViewById
			// calls for play, pause and the labels depend on.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				// Set the color of the audio bar text
				TextView textView = (TextView) inflated.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// parseColor throws IllegalArgumentException for a malformed string; the
						// catch leaves the default text color.
						textView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// Connect the music control buttons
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

		ImageButton btn = (ImageButton) findViewById(R.id.prev);
		if (btn != null) {
			btn.setOnClickListener(this);
		}

		btn = (ImageButton) findViewById(R.id.next);
		if (btn != null) {
			btn.setOnClickListener(this);
		}

		View v = findViewById(R.id.indicator_shuffle_box);
		if (v != null) {
			v.setOnClickListener(this);
		}

		v = findViewById(R.id.indicator_repeat_box);
		if (v != null) {
			v.setOnClickListener(this);
		}

        // Resolved only once per instance.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId((Context) this);
        }
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		// Activate the context menu
		ListView lv = getListView();
		registerForContextMenu(lv);

		// Prepare the background frosting for the beveled box
		View w = findViewById(R.id.background_frosting);
		if (w != null) {
			w.setBackgroundColor(2134061875);
		}

		boolean showingInfo = false;
		// A saved pendingItem also counts as showing info, which forces a fresh load of the
		// playlist below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingInfo = showingTrackInfo;
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				showingInfo = true;
			}
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			expandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsPlaylistSync = false;
		// If the manager is already loading or expanding, no new request is sent; the list then
		// arrives through PlaylistManagerReceiver.
		boolean isInitialized = Audio71447_PlaylistManager.isLoadingOrExpanding(this);
		if (!isInitialized) {
			expandable = Playlist.isExpandable(this, R.array.Audio71447_track_types, R.array.Audio71447_track_files);
			if (expandable) {
				needsRefresh = true;
				// 86400000 ms is 24 x 60 x 60 x 1000, one day; 0 forces a fresh load when a
				// track-info dialog is being restored.
				long expiration = 86400000; // One day
				if (showingTrackInfo || showingInfo) {
					expiration = 0;
				}

				loadPlaylist(expiration);
			} else {
				// Build the playlist and populate the list of tracks
				playlist = new PlaylistBuilder(this)
                        .setId("Audio71447/playlist_496514_529499_71447")
                        .addTracks(this, R.array.Audio71447_track_files,
                                R.array.Audio71447_track_titles,
                                R.array.Audio71447_track_descriptions,
                                R.array.Audio71447_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getPlayOrder())
						.setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
				// A list that cannot be expanded is built at once from the resource arrays and
				// bound with no service round trip.
				bindList(lv);
			}
		} else {
			// After a restart these flags already came from the bundle; only a fresh creation
			// recomputes them.
			if (savedInstanceState == null) {
				expandable = Playlist.isExpandable(this, R.array.Audio71447_track_types, R.array.Audio71447_track_files);
				needsRefresh = expandable;
			}
			boolean refreshing = Audio71447_PlaylistManager.isExpanding(this);
			if (refreshing) {
				// Shown whenever Audio71447_PlaylistManager.isExpanding(this) holds at creation.
				showRefreshProgress();
			}
		}

		// Handle audio stream volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		UiHelper.init(this);

		// Save the rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The rotation is read only when a default display is returned.
		if (display != null) {
			rotation = display.getRotation();
		}
	}

    @Override
	public void onCreateContextMenu(ContextMenu menu, View audioTextView, ContextMenu.ContextMenuInfo menuInfo) {
		// Builds the menu only for a valid playlist index. The item ids carry info.position
		// without listOffset, and onContextItemSelected adds it back. Groups 11, 13 to 18 are
		// never added here, so only 1, 2, 3, 4, 6, 12 and 19 can come back from this menu.
		super.onCreateContextMenu(menu, audioTextView, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		position += listOffset;

		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (allowRingtone && isPhone()) {
				// Only add the Set as ringtone feature for phones
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (allowNotification) {
				// The set as notification sound feature doesn't
				// require the phone hardware.
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (allowAlarm) {
				// The set as alarm feature doesn't require the phone hardware.
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (allowShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
			// Cacheable items that are not live streams get one entry: delete (19) when the cache
			// file exists, or download without auto-play (12) when it does not.
			if ((item != null) && item.isCacheable() && !item.getSource().isLiveStream()) {
				boolean kept = isCached(item.getUrl());
				menu.add(kept ? 19 : 12, info.position, 0,
						kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
			}
		}
	}

    @Override
	protected Dialog onCreateDialog(int id) {
		// Each dialog is created once per id and then reused; onPrepareDialog fills it on every
		// showing.
		switch (id) {
			case ABOUT_DIALOG:
				return AboutDialogs.createAboutDialog(this);
			case TRACK_INFO_DIALOG:
				{
					LayoutInflater inflater = LayoutInflater.from(this);
					// Inflated without a parent and kept in a field so onPrepareDialog and
					// onSaveInstanceState can reach its views.
					trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

					return new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new AudioDismissClickListener(this))
					.setOnCancelListener(new AudioDismissCancelListener(this))
					.create();
				}
			case SOURCE_INFO_DIALOG:
				{
					// An indeterminate progress dialog shows while a lookup task runs; canceling
					// it goes to AudioCancelTaskListener.
					ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(this.getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
					progressDialog.setOnCancelListener(new AudioCancelTaskListener(this));
					return progressDialog;
				}
			default:
				return super.onCreateDialog(id);
		}
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the list menu and then the default menu into the same Menu. The share
		// provider's intent is built once here, so it reflects the track that was playing when the
		// menu was made.
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.audio_list_options_menu, menu);

		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		mi.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable lists, and a spinner requested before the
		// menu existed is shown now.
		if (needsRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

    @Override
	protected void onDestroy() {
		// Cancels any running track-info task and drops the item, service reference and image
		// drawables so nothing keeps this activity alive.
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;

		if (imageView != null) {
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
			imageView = null;
		}
	}

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter position plus listOffset gives the playlist index; negative results are
		// ignored.
		int index = position + listOffset;
		if (index >= 0) {
			// Play the selected track
			playTrack(index);
		}

        super.onListItemClick(l, v, position, id);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// The cases that set result to true stop here. The others fall through to
		// ActionBarHelper.handleOptionsItem and then the superclass.
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				result = true;
				break;
			// The position is saved first so that bindList, when the expanded list arrives,
			// scrolls back to it.
			case R.id.refresh:
				// Force a refresh, regardless of the expiration date
				saveListPosition();
				expandPlaylist();
				result = true;
				break;
			case R.id.share:
				// Share the text of this item using a visual intent resolver
				Intent intent = createShareIntent();
				startActivity(intent);
				result = true;
				break;
			case R.id.shuffle_mode_on:
				setPlayOrder(PlayOrder.SHUFFLE, null);
				// result stays false, so the selection also reaches ActionBarHelper.handleOptionsItem and the
				// superclass.
				result = false;
				break;
			case R.id.shuffle_mode_off:
				setPlayOrder(PlayOrder.SEQUENTIAL, null);
				result = false;
				break;
			// The repeat choices are handled only when a playlist exists; otherwise the selection
			// falls through to the helper and superclass.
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
            // No jump is made; only a toast is shown.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
			default:
				result = false;
				break;
		}

		// Assume that result = true means that the menu-selected action has been handled.
		return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

    @Override
	protected void onPause() {
		// The list position is saved on every pause, and retaining, which
		// onRetainNonConfigurationInstance sets, is cleared again.
		ActivityTracker.onPause(this);
		super.onPause();

		// Save the position
		saveListPosition();
		retaining = false;
	}

    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// For the track-info dialog, each of artist, album, year, shoutcast and description shows
		// its heading, separator and text only when the value is non-empty, and hides all three
		// otherwise. The title falls back to a no-title string. For the source-info dialog, it
		// starts the lookup task for pendingItem.
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView trackInfoLabel = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (trackInfoLabel != null) {
					if ((trackTitle != null) && (trackTitle.length() > 0)) {
						trackInfoLabel.setText(trackTitle);
					} else {
						trackInfoLabel.setText(getString(R.string.track_has_no_title));
					}
				}

				View trackHeader = trackInfoView.findViewById(R.id.artist_heading);
				View trackSeparator = trackInfoView.findViewById(R.id.artist_line);
				TextView trackInfoValueLabel = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackArtist != null) && (trackArtist.length() > 0)) {
					if (trackHeader != null) {
						trackHeader.setVisibility(View.VISIBLE);
					}
					if (trackSeparator != null) {
						trackSeparator.setVisibility(View.VISIBLE);
					}
					if (trackInfoValueLabel != null) {
						trackInfoValueLabel.setText(trackArtist);
						trackInfoValueLabel.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackHeader != null) {
						trackHeader.setVisibility(View.GONE);
					}
					if (trackSeparator != null) {
						trackSeparator.setVisibility(View.GONE);
					}
					if (trackInfoValueLabel != null) {
						trackInfoValueLabel.setVisibility(View.GONE);
					}
				}

				trackHeader = trackInfoView.findViewById(R.id.album_heading);
				trackSeparator = trackInfoView.findViewById(R.id.album_line);
				trackInfoValueLabel = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackAlbum != null) && (trackAlbum.length() > 0)) {
					if (trackHeader != null) {
						trackHeader.setVisibility(View.VISIBLE);
					}
					if (trackSeparator != null) {
						trackSeparator.setVisibility(View.VISIBLE);
					}
					if (trackInfoValueLabel != null) {
						trackInfoValueLabel.setText(trackAlbum);
						trackInfoValueLabel.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackHeader != null) {
						trackHeader.setVisibility(View.GONE);
					}
					if (trackSeparator != null) {
						trackSeparator.setVisibility(View.GONE);
					}
					if (trackInfoValueLabel != null) {
						trackInfoValueLabel.setVisibility(View.GONE);
					}
				}

				trackHeader = trackInfoView.findViewById(R.id.year_heading);
				trackSeparator = trackInfoView.findViewById(R.id.year_line);
				trackInfoValueLabel = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackYear != null) && (trackYear.length() > 0)) {
					if (trackHeader != null) {
						trackHeader.setVisibility(View.VISIBLE);
					}
					if (trackSeparator != null) {
						trackSeparator.setVisibility(View.VISIBLE);
					}
					if (trackInfoValueLabel != null) {
						trackInfoValueLabel.setText(trackYear);
						trackInfoValueLabel.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackHeader != null) {
						trackHeader.setVisibility(View.GONE);
					}
					if (trackSeparator != null) {
						trackSeparator.setVisibility(View.GONE);
					}
					if (trackInfoValueLabel != null) {
						trackInfoValueLabel.setVisibility(View.GONE);
					}
				}

				trackHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
				trackSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
				trackInfoValueLabel = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackShoutcast != null) && (trackShoutcast.length() > 0)) {
					if (trackHeader != null) {
						trackHeader.setVisibility(View.VISIBLE);
					}
					if (trackSeparator != null) {
						trackSeparator.setVisibility(View.VISIBLE);
					}
					if (trackInfoValueLabel != null) {
						trackInfoValueLabel.setText(trackShoutcast);
						trackInfoValueLabel.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackHeader != null) {
						trackHeader.setVisibility(View.GONE);
					}
					if (trackSeparator != null) {
						trackSeparator.setVisibility(View.GONE);
					}
					if (trackInfoValueLabel != null) {
						trackInfoValueLabel.setVisibility(View.GONE);
					}
				}

				trackHeader = trackInfoView.findViewById(R.id.description_heading);
				trackSeparator = trackInfoView.findViewById(R.id.description_line);
				trackInfoValueLabel = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackDescription != null) && (trackDescription.length() > 0)) {
					if (trackHeader != null) {
						trackHeader.setVisibility(View.VISIBLE);
					}
					if (trackSeparator != null) {
						trackSeparator.setVisibility(View.VISIBLE);
					}
					if (trackInfoValueLabel != null) {
						trackInfoValueLabel.setText(trackDescription);
						trackInfoValueLabel.setVisibility(View.VISIBLE);
						// Posting defers the scroll task until after the view has had its layout
						// pass.
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new AudioScrollToTask(this, sv));
						}
					}
				} else {
					if (trackHeader != null) {
						trackHeader.setVisibility(View.GONE);
					}
					if (trackSeparator != null) {
						trackSeparator.setVisibility(View.GONE);
					}
					if (trackInfoValueLabel != null) {
						trackInfoValueLabel.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == SOURCE_INFO_DIALOG) {
			// Read the description of the currently selected AudioItem's media file
			if (pendingItem != null) {
				// A missing pendingItem goes to the else branch, which posts
				// AudioTrackInfoErrorTask.
				AudioItem item = pendingItem;
				// Chooses the lookup: remote for items where getSource().isLiveStream() holds;
				// otherwise asset or file depending on isAsset(). infoTask is kept so onDestroy can cancel it.
				boolean stream = item.getSource().isLiveStream();
				if (stream) {
					// Get the track information
					pendingItem = item;
					StreamInfoCallbackV2 callback = new StreamInfoCallbackV2(this, item);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
					infoTask = task;
					task.execute(item.getUrl());
				} else {
					pendingItem = item;
					AudioTrackInfoCallback callback = new AudioTrackInfoCallback(this, item);

					boolean isAsset = item.isAsset();

					if (isAsset) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
						infoTask = task;
						try {
							AssetFileDescriptor afd;
							String filename = item.getUrl();
							String baseFolder = (playlist != null) ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder (getFolder()) when one is set.
							// Example: folder "f" and file "a.mp3" open "f/a.mp3".
							if ((baseFolder != null) && !("".equals(baseFolder))) {
								// Prepend the filename with the folder name
								filename = baseFolder + "/" + filename;
							}
							AssetManager amgr = getAssets();
							// openFd throws an IOException when the asset path cannot be opened as
							// a file descriptor.
							afd = amgr.openFd(filename);
							task.execute(afd);
						} catch (IOException e) {
							// On failure, both the task and the item are cleared so a later
							// showing does not reuse them, and AudioResetInfoTask is posted for
							// the item.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new AudioResetInfoTask(this, item));
							}
						}
					} else {
						FileTrackInfoTask task = new FileTrackInfoTask(callback);
						infoTask = task;
						task.execute(item.getUrl());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new AudioTrackInfoErrorTask(this));
				}
			}
		}
	}

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Update the shuffle mode menu item
		MenuItem mi = menu.findItem(R.id.shuffle_mode);
		// Checks the submenu entry matching the stored order: off for SEQUENTIAL and on for
		// anything else.
		if (mi != null) {
			SubMenu sm = mi.getSubMenu();
			if (sm != null) {
				PlayOrder shuffleMode = getPlayOrder();
				int id = R.id.shuffle_mode_on;
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				}
				MenuItem mi2 = sm.findItem(id);
				if (mi2 != null) {
					mi2.setChecked(true);
				}
			}
		}

		// Update the repeat mode menu item
		mi = menu.findItem(R.id.repeat_mode);
		if (mi != null) {
			SubMenu sm = mi.getSubMenu();
			if (sm != null) {
				RepeatMode repeatMode = getRepeatMode();
				int id = R.id.repeat_mode_off;
				// A value outside the three cases keeps the off entry checked.
				switch (repeatMode) {
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					case OFF:
						id = R.id.repeat_mode_off;
						break;
				}
				MenuItem mi2 = sm.findItem(id);
				if (mi2 != null) {
					mi2.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

    @Override
	protected void onRestart() {
		super.onRestart();

		// Applies only to expandable lists. An EXPANDED status re-runs expansion, SAVED reloads
		// with a one-day limit, and any other status does nothing.
		if (expandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio71447_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				// Reload the playlist (in case the expanded version is different)
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long expiration = 86400000; // One day
				loadPlaylist(expiration);
			}
		}
	}

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list view and clears it, so it is used once.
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

    private boolean retaining;
    @Override
	public Object onRetainNonConfigurationInstance() {
		retaining = true;
		return super.onRetainNonConfigurationInstance();
	}

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list view's own state is saved alongside the scroll position that saveListPosition
		// stores in preferences.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while the track-info dialog is showing and
		// its view exists.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				// Get the ScrollView, in case it needs to be scrolled when the dialog is shown
				View w = trackInfoView.findViewById(R.id.scrollview);
				if (w != null) {
					scrollY = w.getScrollY();
					outState.putInt("TrackInfoScrollY", scrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needsRefresh);
		outState.putBoolean("PlaylistIsExpandable", expandable);
		outState.putString("StatusText", statusText);
	}

    @Override
	protected void onStart() {
		// Binds the player service with a START intent unless it is bound or a bind is pending,
		// binds the cache service unless it is bound, registers the three receivers, and redraws
		// the seek bar.
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);
		if (!bound && !bindPending) {
			bindPending = true;
			// Bind the music player service
			Intent playIntent = new Intent("com.lorsalin.freeonline12.audio.action.START", null, this, AudioService.class);
			playIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
			bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Rebinding happens on each start while cacheBound is false.
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Registered only here and removed in onStop, so the UI receives service broadcasts only
		// while started.
		if (serviceReceiver == null) {
			// Create a service receiver, and filter by actions of interest
			IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			serviceReceiver = new AudioServiceReceiver(this);
			if (serviceReceiver != null) {
				// Register the broadcast receivers
				registerReceiver(serviceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			// Create a service receiver, and filter by actions of interest
			IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				// Register the broadcast receivers
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			// Create a service receiver, and filter by actions of interest
			IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.Audio71447.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71447.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71447.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lorsalin.freeonline12.Audio71447.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lorsalin.freeonline12.Audio71447.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				// Register the broadcast receiver
				registerReceiver(playlistReceiver, filter);
			}
		}

		// The seek bar stays disabled when audioService has not connected yet.
		refreshSeekBar();
	}

    @Override
	protected void onStop() {
		// The playlist is saved first, then tasks, bindings and receivers are released in the
		// reverse of onStart. Cached views are dropped and the refresh spinner is hidden.
		super.onStop();

		// An expandable list is saved only when the manager is not already saving or expanding.
		if (expandable) {
			// An expandable playlist is saved on stop unless Audio71447_PlaylistManager.isSavingOrExpanding(this)
			// holds.
			if (!Audio71447_PlaylistManager.isSavingOrExpanding(this)) {
				// Save the playlist
				savePlaylist();
			}
		}

		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}

		// bindPending is cleared with bound so the next onStart binds again.
		if (bound) {
			unbindService(playerConnection);
			bound = false;
			bindPending = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}

		if (serviceReceiver != null) {
			unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The next start looks these views up afresh, and refreshSeekBar also resets the title
		// because trackTitleView is null.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

    @Override
	protected void onUserLeaveHint() {
	}

    //////////////////////////////////////////////////////
	// Track info task
	boolean showingTrackInfo; // Keep track of the task state
	/**
	 * The running lookup task; onPrepareDialog replaces it for each source-info request and
	 * onDestroy cancels it.
	 */
	TrackInfoTask infoTask;

    //////////////////////////////////////////////////////
	// Broadcast receivers

	/**
	 * Broadcast receiver for the audio cache service.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio71447 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Nothing to do
		}

	}

	/**
	 * Broadcast receiver for the audio service.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Audio71447 activity;

		/**
		 * Holds the activity for the whole registration; onStop unregisters the receiver before
		 * the activity is torn down.
		 */
		public AudioServiceReceiver(Audio71447 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast is ignored unless the service is playing this activity's list, so
			// another list's playback never changes this screen.
			String action = intent.getAction();
			if (activity.isPlayingPlaylist()) {
				if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
					// The player type extra is read but not used.
					intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);

					// valueOf throws for a null or unknown state string. Preparing resets the time
					// and shows pause; Stopped resets and blanks the title unless it is the
					// no_track text; Playing redraws the seek bar; Paused shows play and starts
					// the blink.
					switch (PlaybackState.valueOf(state)) {
						case Preparing:
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							activity.updatePlayButtons(true);

							// Make the time visible, in case it had been hidden
							activity.showCurrentTime();
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTime("0:00");
							break;
						case Stopped:
							activity.resetSeekBar();
							activity.updatePlayButtons(false);
							activity.showCurrentTime();
							if (activity.statusText != null && !(activity.statusText.equals(activity.getString(R.string.no_track)))) {
								activity.setTrackTitle("");
							}
							break;
						case Playing:
							// A service state change is a good time to refresh
							activity.refreshSeekBar();
							activity.updatePlayButtons(true);
							activity.showCurrentTime();
							break;
						case Paused:
							activity.updatePlayButtons(false);
							activity.pauseTicker();
							break;
						default:
							break;
					}
					// Refresh the list rows
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// A missing extra moves the bar to 0.
						int position = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setCurrentTime(TimeFormatter.format(position));
					}
				} else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");

					// An empty text becomes the no_track placeholder. While the service is
					// stopped, real text is blanked unless the shown title is already that
					// placeholder.
					if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
						nowPlayingText = activity.getString(R.string.no_track);
					} else {
						if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)) {
							if ((activity.statusText != null) && !(activity.statusText.equals(activity.getString(R.string.no_track)))) {
								// The player is stopped, so mask out the prior text
								nowPlayingText = "";
							}
						}
					}
					activity.setTrackTitle(nowPlayingText);
				} else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)) {
					// Nothing to do
				} else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
					// Only a non-null message replaces the title.
					String message = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
					if (message != null) {
						activity.setTrackTitle(message);
					}
				}
			}
		}

	}

	/**
	 * Broadcast receiver for the playlist manager service.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio71447 activity;

		/**
		 * Drives the playlist's arrival: load and expand results install a new list, NOT_LOADED
		 * starts expansion, and ERROR with ERROR_EXPANDING hides the spinner.
		 */
		public PlaylistManagerReceiver(Audio71447 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// audioServiceMatches is computed before activity.playlist is replaced, so it compares
			// the service's list with the old local list. The stored repeat mode and order then
			// override whatever the loaded file held.
			if ("com.lorsalin.freeonline12.Audio71447.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Bind to the playlist
				boolean audioServiceMatches = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlayOrder();

				Playlist list = Audio71447_PlaylistManager.getCurrentPlaylist();
				if (list != null) {
					activity.playlist = list;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);

					activity.syncServicePlaylist(activity.playlist);

					// Update the UI
					activity.bindList(activity.getListView());
					activity.updateModeIcons();

					// The loaded list, now carrying the stored modes, is written back to the file.
					activity.savePlaylist();

					if (audioServiceMatches) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}

					// A service state change is a good time to refresh
					activity.refreshSeekBar();

					// A paused service playing this list gets the blinking time readout straight
					// away.
					if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
						activity.pauseTicker();
					}
				}
			} else if ("com.lorsalin.freeonline12.Audio71447.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				activity.expandPlaylist();
			} else if ("com.lorsalin.freeonline12.Audio71447.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Bind to the expanded playlist
				boolean audioServiceMatches = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().matches(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getPlayOrder();

				Playlist list = Audio71447_PlaylistManager.getCurrentPlaylist();
				if (list != null) {
					activity.playlist = list;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);

					activity.syncServicePlaylist(activity.playlist);

					// Update the UI
					activity.bindList(activity.getListView());
					activity.updateModeIcons();

					if (audioServiceMatches) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
				}
				activity.hideRefreshProgress();
			} else if ("com.lorsalin.freeonline12.Audio71447.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do
			} else if ("com.lorsalin.freeonline12.Audio71447.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only an ERROR_EXPANDING status hides the spinner; valueOf throws for an unknown
				// status name.
				String statusString = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}

	}

	/**
	 * Broadcast receiver for setting the ringtone.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Audio71447 activity;

		/**
		 * Both ringtone results are received but cause no UI change.
		 */
		public SetRingtoneReceiver(Audio71447 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Nothing to do
			} else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action)) {
				// Nothing to do
			}
		}

	}

}
