/*
 * Shows one fixed playlist, whose tracks come from resource arrays, as a list with transport
 * controls that drive AudioService through intents. onCreate either builds the list directly from
 * those arrays or, when it is expandable, asks Audio71429_PlaylistManager to load or expand it,
 * and then waits for the broadcast that the playlist receiver handles. The shared fields playlist
 * and audioService are read by clicks, menus and receivers, and isPlaylistActive compares them to
 * decide whether service events and controls apply to this screen. onStart binds the services and
 * registers three receivers; onStop undoes each of them, saves an expandable list and drops cached
 * views.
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
 * Playlist screen with transport controls. It binds to AudioService for playback and starts the
 * playlist manager, cache and ringtone services with intents. It listens for their broadcasts
 * between onStart and onStop. Shuffle and repeat modes are stored in the
 * "com.lorsalin.freeonline12.AudioActivity" preferences, so they outlive any single playlist
 * object.
 */
public class Audio71429 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Builds "title (album, artist, year)" from whichever of those three are non-empty, then
	 * appends the URL after a space when isUriShown. For example, title "Song", no album, artist
	 * "A" and year "1999" give "Song (A, 1999)". Without a title, the URL stands alone even when
	 * isUriShown is false. A null item gives an empty string. The result is always wrapped in the
	 * listening_to string resource.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String s = "";
		if (item != null) {
			s = item.getTitle();
			if (s != null && s.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean includeAlbum = (album != null && album.length() > 0);
				boolean includeArtist = (artist != null && artist.length() > 0);
				boolean includeYear = (year != null && year.length() > 0);
				// The parentheses are added only when at least one of the three fields is present.
				if (includeAlbum || includeArtist || includeYear) {
					s += " (";
					if (includeAlbum) {
						s += album;
						if (includeArtist) {
							s += ", " + artist;
						}
						if (includeYear) {
							s += ", " + year;
						}
					} else if (includeArtist) {
						s += artist;
						if (includeYear) {
							s += ", " + year;
						}
					} else if (includeYear) {
						s += year;
					}
					s += ")";
				}
				if (item.isUriShown()) {
					if (s.length() > 0) {
						s += " ";
					}
					s += item.getUrl();
				}
			} else {
				String uri = item.getUrl();
				if (uri != null && uri.length() > 0) {
					s = item.getUrl();
				} else {
					s = "";
				}
			}
		}
		return getString(R.string.listening_to, s);
	}
	
	/**
	 * position is a playlist index, with listOffset already added. ringtoneType must be a RingtoneManager type
	 * (see getTypeLabel); any other value throws, even in the no-storage branch, because the label
	 * is resolved for the toast. The checks run in order: storage mounted, playlist present, valid
	 * index, not a live source, and telephony for TYPE_RINGTONE. The work itself runs in
	 * SetRingtoneService, which reports back by broadcast.
	 */
	private void setRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (! Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, 
				getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
				Toast.LENGTH_LONG).show();
		} else {
			if (playlist != null) {
				// An index outside the playlist gives a null item, which shows the "could not get
				// selected item" toast.
				AudioItem audioItem =
					playlist.isValidIndex(position)
						? playlist.getItem(position)
						: null;
				if (audioItem != null) {
					if (audioItem.getSource().isLiveStream()) {
						Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
							Toast.LENGTH_LONG).show();
					} else if (! hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					} else {
						// The item is sent as a parcelable extra together with the playlist folder
						// and the requested type.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Asks the manager service to LOAD the saved json file and passes maxAgeMillis through
	 * unchanged. onCreate and onRestart pass one day, which is 24*60*60*1000 = 86,400,000 ms.
	 * onCreate passes 0 when it is restoring a track-info dialog. The outcome arrives as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71429.PlaylistManager.action.LOAD", null, this,
			Audio71429_PlaylistManager.class);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71429_playlist.json");
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Dispatches on the view id. Play hands the activity's list to the service before the play
	 * intent, so pressing play switches the service to this list. Prev and next go through the
	 * service only when this list is active; otherwise they only move the local selection. The
	 * shuffle box toggles between the two orders. The repeat box cycles OFF to ONE_TRACK to
	 * ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(
						audioService.getPlayAction(),
						null,
						this,
						audioService.getClass());
					// With no playlist, track index 0 is requested.
					intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
						audioService.getPauseAction(),
						null,
						this,
						audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// isPlaylistActive also guarantees that audioService is non-null.
				if (isPlaylistActive()) {
					Intent intent = new Intent(
						audioService.getPreviousAction(),
						null,
						this,
						audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// With no active playback, the move only changes the highlighted index;
					// nothing starts playing.
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistActive()) {
					Intent intent = new Intent(
						audioService.getNextAction(),
						null,
						this,
						audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				final RepeatMode repeatMode = getRepeatMode();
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
	 * Creates the PlaylistAdapter on the first call; later calls swap the current playlist into
	 * the existing adapter. It then restores the scroll position saved by savePlaybackPosition. A
	 * null listView does nothing at all. The scroll is applied to getListView(), not to the
	 * argument.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
					this, 
					playlist,
					R.layout.audio_list_row_audio71429));
			} else {
				// The cast requires the adapter to be the PlaylistAdapter that this method
				// installs.
				PlaylistAdapter audioListAdapter = (PlaylistAdapter) getListAdapter();
				if (audioListAdapter != null) {
					audioListAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
			if (sharedPreferences != null) {
				// The defaults of 0 and 0 put the list at its top when nothing has been saved yet.
				int listIndex = sharedPreferences.getInt("listIndex", 0);
				int listTop = sharedPreferences.getInt("listTop", 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(listIndex, listTop);
			}
			// needsPlaylistSync is one-shot and is cleared after its first pass here.
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||, so track 0 plays whenever the service is active, or
				// when it is paused on a different list.
				if (audioService.isActive() || audioService.isPaused() && ! isCurrentPlaylist) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the "off" icon. A layout without the indicator is left
	 * unchanged.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (mode) {
			case SEQUENTIAL:
				imageView.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
				
			case SHUFFLE:
				imageView.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
				
			default:
				imageView.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the order to the activity's list and to the service's list, which may be separate
	 * objects. Turning shuffle on reshuffles the activity list first. The service list is
	 * reshuffled only when it is not in the same order as that freshly shuffled list. The chosen
	 * mode is then saved under PLAYLIST_MODE, which getShuffleMode reads back. A null or empty
	 * message shows no toast, which is how the options menu calls it.
	 */
	private void setShuffleMode(PlayOrder mode, String s) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
		if (serviceList != null) {
			serviceList.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				if (playlist == null || ! serviceList.hasSameOrder(playlist)) {
					serviceList.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(
			"com.lorsalin.freeonline12.AudioActivity",
			MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the next getShuffleMode call already sees the
				// new value.
				editor.commit();
			}
		}
		if (s != null && s.length() > 0) {
			showToast(s);
		}
	}
	
	/**
	 * Any unrecognised mode shows the "off" icon, the same as OFF.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (repeatMode) {
			case OFF:
				imageView.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
				
			case ONE_TRACK:
				imageView.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
				
			case ALL_TRACKS:
				imageView.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
				
			default:
				imageView.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Sets the mode on the service through its own setter and on the activity's list, then saves
	 * it under REPEAT_MODE, where getRepeatMode reads it back. A null message shows no toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String s) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences(
			"com.lorsalin.freeonline12.AudioActivity",
			MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (s != null && s.length() > 0) {
			showToast(s);
		}
	}
	
	/**
	 * Reuses a single Toast, so a new message replaces the previous text instead of queueing
	 * another toast.
	 */
	private void showToast(String s) {
		if (s != null && s.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(s);
				statusToast.show();
			}
		}
	}
	
	/**
	 * Exactly one of play and pause is visible. Pause shows only when playing is true and this
	 * list is the one the service holds, so a service playing another list leaves play showing
	 * here. Both buttons are looked up once and cached.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlaylistActive();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * True only when the cache service is bound and the file at its cache path exists. The context
	 * menu uses it to offer Delete or Download.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null
			&& uri != null
			&& uri.length() > 0
			&& new File(audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Needs a list adapter; the item fetched from it only gates whether anything is sent. The
	 * service gets this list, auto-resume off, and a play intent carrying the index.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(
					audioService.getPlayAction(),
					null,
					this,
					audioService.getClass());
				intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", index);
				startService(intent);
				// Clearing the cached title view makes updatePlaybackUi refresh the title from the
				// service.
				trackTitleView = null;
				// Binding with the same intent and setting bindRequested stops onStart from
				// issuing a second bind.
				if (! serviceBound) {
					bindRequested = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}
	
	/*
	 * Hands the freshly loaded playlist to the service, keeping the
	 * service's current track and playback state when both lists match.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.sync();
				// When the service's list is in the same order as the activity's list, only its
				// state is carried over; the index is left alone.
				if (! currentPlaylist.hasSameOrder(playlist)) {
					// A service list that does not match the new list is left untouched, and the
					// new list is not handed over.
					if (! currentPlaylist.matches(newPlaylist)) {
						return;
					}
					int currentIndex = currentPlaylist.getCurrentIndex();
					// The service's index is kept when it still points at the item being played.
					// Otherwise the item is searched for in the new list, first as an object and
					// then by URL. For example, a service at index 3 whose item now sits at 5
					// moves the new list to 5.
					if (currentIndex == -1
						|| ! AudioItem.isSame(
							currentPlaylist.getItem(currentIndex),
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUrl());
							}
						} else {
							currentIndex = -1;
						}
					}
					// A result of -1, or any other invalid index, leaves the new list's own
					// current index unchanged.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The playback state is copied whenever the service already had a list.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}
	
	/**
	 * Looks up the label once and caches it; a layout without the label is ignored.
	 */
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}
	
	/**
	 * Maps the RingtoneManager type to a label. Any other value throws IllegalArgumentException.
	 * Context-menu group 3 passes TYPE_ALARM.
	 */
	private String getTypeLabel(int ringtoneType) {
		String s;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			s = getString(R.string.alarm_sound);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			s = getString(R.string.notification_sound);
			break;
			
		case RingtoneManager.TYPE_RINGTONE:
			s = getString(R.string.ringtone);
			break;
			
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return s;
	}
	
	/**
	 * Caching the label here is what enables startProgressUpdater and stopProgressUpdater, which
	 * do nothing while currentTimeView is null.
	 */
	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	/**
	 * statusText keeps the last title even when the view is missing. It is saved across recreation
	 * and compared to the "no track" placeholder by the receiver.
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
	 * Static so that the service receiver can format positions without an instance.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}
	
	/**
	 * Starts the ticker only once currentTimeView exists; both start and stop leave the label
	 * visible.
	 */
	void startProgressUpdater() {
		if (progressUpdater != null && currentTimeView != null) {
			progressUpdater.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	void stopProgressUpdater() {
		if (progressUpdater != null && currentTimeView != null) {
			progressUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Also caches the seek bar lookup that onStop cleared.
	 */
	void resetPosition() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Both indicators take their values from the stored preferences.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	private static boolean interactionEnabled = true;
	/**
	 * Static, so it is shared by every instance; onCreate asks it whether to enable home-as-up.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	
	private Audio71429$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CancellableTask backgroundTask;
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * Track-info dialog contents, saved in onSaveInstanceState and restored in onCreate so the
	 * dialog can be refilled after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose details are being fetched. Context group 6 sets it, onPrepareDialog consumes
	 * it, and it is saved as "GettingTrackInfo".
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running fetch task; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * True when Playlist.isExpandable accepts the resource arrays. It selects loading through the
	 * manager, reloading on restart and saving on stop.
	 */
	private boolean playlistExpandable;
	boolean needsPlaylistSync;
	private boolean retainingInstance;
	private Parcelable savedListState;
	/**
	 * When expansion starts before the menu exists, refreshInProgress remembers to show the
	 * spinner once onCreateOptionsMenu finds this item.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to every list position to turn it into a playlist index.
	 */
	private int listOffset;
	Playlist playlist;
	PlaylistLoader playlistLoader;
	/**
	 * Cleared in onStop and looked up again by updatePlaybackUi or resetPosition.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Mirror of the last title set, saved under "StatusText".
	 */
	String statusText;
	/**
	 * May be null, so most uses check it first; onDestroy sets it to null.
	 */
	AudioService audioService;
	private Audio71429$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Audio71429$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Stays -1 until onCreate looks the theme up.
	 */
	int themeId = -1;
	/**
	 * Refreshed from preferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast statusToast = null;
	/**
	 * bindRequested blocks a second bindService call while one is pending; onStop resets both
	 * flags when the service was bound.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	/**
	 * Gate the matching context-menu entries and their handlers; all start enabled.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareOptionEnabled = true;
	
	boolean blinkVisible = false;
	/**
	 * Created with the activity on the main thread; it posts the track-info fallback and the error
	 * toast.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	private ServiceConnection audioServiceConnection = new Audio71429PlaybackConnection(this);
	private ServiceConnection cacheServiceConnection = new Audio71429CacheConnection(this);
	/**
	 * Started only while the service is paused and stopped in every other state.
	 */
	ProgressTicker progressUpdater = new ProgressTicker(new Audio71429BlinkTask(this));
	/**
	 * Posted one second after updatePlaybackUi sees the service playing.
	 */
	Runnable positionUpdater = new Audio71429ProgressTask(this);
	
	/**
	 * Publishes an empty list, built with the same id and the current modes as onCreate's direct
	 * build, as the manager's current playlist. It then asks the manager to EXPAND it from the
	 * four resource arrays and save afterwards. Completion arrives as PLAYLIST_EXPANDED or as an
	 * ERROR status.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71429.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Audio71429_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setId("Audio71429/playlist_496514_529499_71429")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		// If building fails, a toast is shown and whatever list is current is displayed.
		if (newPlaylist != null) {
			Audio71429_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio71429_track_files);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio71429_track_titles);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio71429_track_descriptions);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio71429_track_types);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71429_playlist.json");
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// Shows the spinner now, or defers it until the menu exists.
			showExpandingProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * The stored preference always wins, defaulting to OFF when the key is absent; an unknown
	 * stored name makes valueOf throw. The playlist and service fallbacks run only when no
	 * preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(
			"com.lorsalin.freeonline12.AudioActivity",
			MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	/**
	 * Same rule as getRepeatMode: the stored PLAYLIST_MODE wins and defaults to SEQUENTIAL, with
	 * the fallbacks used only when preferences are unavailable.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences(
			"com.lorsalin.freeonline12.AudioActivity",
			MODE_PRIVATE);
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
	 * Uses the service's now-playing text when it has a track, skipping the placeholder, and
	 * appends the URL when it is shown. Otherwise it describes the current playlist item, and as a
	 * last resort the app name. For example, the text "Song" with a shown URL gives
	 * listening_to("Song") followed by a space and the URL.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
				&& ! trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.isUriShown()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += audioItem.getUrl();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}
	
	/**
	 * If the menu item exists, the spinner is swapped in and the pending flag is cleared.
	 * Otherwise the flag is set so onCreateOptionsMenu calls back here later.
	 */
	private void showExpandingProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
				R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	final void hideExpandingProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	/**
	 * Looks the seek bar up on every call. It is enabled only while the service holds this list.
	 * With a track, the bar's maximum is the duration, a position of -1 shows 0 and 0:00, and a
	 * duration of -1 shows 0:00. positionUpdater is scheduled one second ahead only while playing.
	 * A fresh seek listener is installed on every call.
	 */
	final void updatePlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlaylistActive()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// A null title view, which playTrack forces, triggers a refresh from the
					// service.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new Audio71429SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * The intent carries only the file name; the list itself goes through setCurrentPlaylist just
	 * before the request.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71429.PlaylistManager.action.SAVE", null, this,
			Audio71429_PlaylistManager.class);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71429_playlist.json");
		Audio71429_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Saves the list's scroll position as its first visible row and that row's top offset, which
	 * is 0 when no row is laid out. It also saves the player state and current track when a list
	 * exists. For example, row 7 scrolled up by 20 pixels saves listIndex 7 and listTop -20, which
	 * updateListAdapter restores with setSelectionFromTop(7, -20).
	 */
	private void savePlaybackPosition() {
		int newIndex = getListView().getFirstVisiblePosition();
		View newView = getListView().getChildAt(0);
		int newTop = newView == null ? 0 : newView.getTop();
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", newIndex);
				editor.putInt("listTop", newTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * The gate for every control and broadcast that should affect this screen only while its own
	 * list is the service's list.
	 */
	final boolean isPlaylistActive() {
		return audioService != null
			&& playlist != null
			&& playlist.matches(audioService.getPlaylist());
	}
	
	private boolean hasTelephony() {
		boolean hasTelephony = false;
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			// A device without a phone radio reports PHONE_TYPE_NONE.
			if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				hasTelephony = false;
			} else {
				hasTelephony = true;
			}
			
		} else {
			/*
			 * If we can't determine whether the device has telephony, assume
			 * that it does.
			 */
			hasTelephony = true;
		}
		return hasTelephony;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before the default back handling finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * The menu item id is the list position. listOffset is added here to get the playlist index.
	 * Group ids select the action: 1, 2 and 3 set ringtone, notification and alarm; 4
	 * shares; 6 shows track info; 11 to 19 are cache and playback actions. A disabled menu still
	 * consumes the selection.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		
		int index = item.getItemId();
		
		// An id of -1 is passed straight to the superclass.
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneMenuEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
				
			case 2:
				if (notificationMenuEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
				
			case 3:
				if (alarmMenuEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
				
			case 4:
				if (shareMenuEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String shareText =
								buildNowPlayingText(audioItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to,
									ActionBarHelper.getAppName(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
							
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
				
			// Only records the item and shows the progress dialog; onPrepareDialog starts the
			// actual fetch.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();
						pendingTrackItem = audioItem;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
				handled = true;
				break;
				
			// The bound cache service downloads directly. Otherwise a DOWNLOAD intent is started,
			// whose AUTOPLAY extra matches the third download argument. Live streams and items
			// that cannot be cached are skipped.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						boolean isDownloadable =
							audioItem.isCacheable()
							&& audioItem.getSource().isLiveStream() == false;
						if (isDownloadable) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUrl(), false, true);
							} else {
								Intent downloadIntent = new Intent(
									"com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
									audioItem.getUrl());
								downloadIntent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY",
									true);
								startService(downloadIntent);
							}
						}
					}
				}
				handled = true;
				break;
				
			// Same as group 11, but without autoplay.
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						boolean isDownloadable =
							audioItem.isCacheable()
							&& audioItem.getSource().isLiveStream() == false;
						if (isDownloadable) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUrl(), false, false);
							} else {
								Intent downloadIntent = new Intent(
									"com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
									audioItem.getUrl());
								downloadIntent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY",
									false);
								startService(downloadIntent);
							}
						}
					}
				}
				handled = true;
				break;
				
			// Cancelling works only through a bound cache service; there is no intent path.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUrl());
					}
				}
				handled = true;
				break;
				
			// Groups 14 and 15 both play the selected track.
			case 14:
				playTrack(index);
				handled = true;
				break;
				
			case 15:
				playTrack(index);
				handled = true;
				break;
				
			// Pauses only when the item is the current track of the list the service is playing.
			case 16:
				if (audioService != null
					&& playlist != null
					&& playlist.matches(audioService.getPlaylist())) {
					if (playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
				
			// Stops only under the same condition as the pause above.
			case 17:
				if (audioService != null
					&& playlist != null
					&& playlist.matches(audioService.getPlaylist())) {
					if (playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
				
			// For the current track of the active list, this seeks to 0 and clears its cached
			// progress. For any other item, only the cached progress is reset. Either way the list
			// is redrawn.
			case 18:
				if (audioService != null
					&& playlist != null) {
					boolean updateList = false;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						updateList = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						updateList = true;
					}
					if (updateList) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
				
			// Deletes through the bound cache service, or through a DELETE intent when it is not
			// bound.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUrl());
						} else {
							Intent deleteIntent = new Intent(
								"com.lorsalin.freeonline12.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
								audioItem.getUrl());
							startService(deleteIntent);
						}
					}
				}
				handled = true;
				break;
				
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Inflates the controls, wires up the buttons, applies the theme and restores the dialog
	 * state. It then chooses the playlist source. If the manager is already busy, it waits for its
	 * broadcast. If the list is expandable, it loads the saved file. Otherwise it builds the list
	 * directly and shows it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// setInflatedId(View.NO_ID) keeps the id from the controls layout, so findViewById(R.id.play) and
		// the others still work after inflation.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		View controlsView = null;
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			viewStub.setInflatedId(View.NO_ID);
			controlsView = viewStub.inflate();
			if (controlsView == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView textView =
					(TextView) controlsView.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						textView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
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
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null) {
			shuffleIndicatorBox.setOnClickListener(this);
		}
		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null) {
			repeatIndicatorBox.setOnClickListener(this);
		}
		
		// The theme id is looked up only while it is still unset.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(
				actionBar, false,
				themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		View frostedLayer = findViewById(R.id.background_frosting);
		if (frostedLayer != null) {
			frostedLayer.setBackgroundColor(0x7f333333);
		}
		
		boolean isLoading = false;
		boolean hasPendingItem = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				hasPendingItem = true;
			}
			// isLoading is true when either track-info dialog was open before recreation.
			isLoading = showingTrackInfo | hasPendingItem;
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
			// Restored so the spinner reappears once the menu has been rebuilt.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsPlaylistSync = false;
		// With the manager already loading or expanding, no new request is sent. Flags are only
		// computed on a fresh start, and the spinner shows if an expansion is underway.
		if (Audio71429_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Audio71429_track_types,
					R.array.Audio71429_track_files);
			}
			if (Audio71429_PlaylistManager.isExpanding(this)) {
				showExpandingProgress();
			}
		} else {
			playlistExpandable =
				Playlist.isExpandable(
					this, R.array.Audio71429_track_types, R.array.Audio71429_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// One day is 24*60*60*1000 = 86,400,000 ms; 0 is passed when a track-info dialog
				// is being restored.
				long maxAge = ! isLoading ? 24 * 60 * 60 * 1000 /*millis*/ : 0 /*millis*/;
				loadPlaylist(maxAge);
			} else {
				// A non-expandable list is built directly from the resource arrays, with the same
				// id and the stored modes.
				PlaylistBuilder builder = new PlaylistBuilder(this)
					.setId("Audio71429/playlist_496514_529499_71429")
					.addTracks(
						this,
						R.array.Audio71429_track_files,
						R.array.Audio71429_track_titles,
						R.array.Audio71429_track_descriptions,
						R.array.Audio71429_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName());
				playlist = builder.build();
				updateListAdapter(listView);
			}
		}
		
		// The volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);
		UiHelper.init(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}
	
	/**
	 * Each item uses the list position as its id and a group id to select the action that
	 * onContextItemSelected runs. The ringtone entry appears only on devices with telephony. A
	 * cacheable, non-live item gets Delete (group 19) when cached or Download (group 12)
	 * otherwise. An invalid index adds no items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast requires the menu to come from the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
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
			if (audioItem != null && audioItem.isCacheable() && audioItem.getSource().isLiveStream() == false) {
				boolean kept = isCached(audioItem.getUrl());
				menu.add(kept ? 19 : 12, info.position, 0,
						kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
			}
		}
	}
	
	/**
	 * GET_TRACK_INFO is the wait dialog shown while fetching; TRACK_INFO shows the result.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_GET_TRACK_INFO = 3;
	private static final int DIALOG_TRACK_INFO = 2;

	/**
	 * The framework calls this once per id and calls onPrepareDialog before each showing.
	 * TRACK_INFO keeps its content view in trackInfoView, which onPrepareDialog and
	 * onSaveInstanceState read.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
			
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			final View content = factory.inflate(R.layout.audio_track_info, null);
			trackInfoView = content;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(content);
			builder.setPositiveButton(
				android.R.string.ok,
				new Audio71429ClickResetListener(this));
			builder.setOnCancelListener(new Audio71429CancelResetListener(this));
			dialog = builder.create();
			break;
			
		case DIALOG_GET_TRACK_INFO:
			ProgressDialog waitForTrackInfoDialog = new ProgressDialog(this);
			dialog = waitForTrackInfoDialog;
			waitForTrackInfoDialog.setMessage(getString(R.string.getting_track_info));
			waitForTrackInfoDialog.setIndeterminate(true);
			waitForTrackInfoDialog.setOnCancelListener(new Audio71429CancelLoadListener(this));
			break;
			
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The share provider gets an intent built from what is playing when the menu is created. The
	 * refresh item is kept only when needRefreshAction is set, and a deferred spinner is applied
	 * to it here.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareOptionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider =
					(ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showExpandingProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any track-info fetch, drops the service reference and detaches the album-art
	 * drawables.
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
		this.audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * A negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	
	/**
	 * Refresh saves the scroll position, then re-expands the list. The shuffle items leave handled
	 * false, so they still pass on to ActionBarHelper and the superclass. The repeat items change
	 * the mode only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
				Intent intent = new Intent(
					audioService.getStopAction(),
					null,
					this,
					audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		}
		
		case R.id.refresh: {
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		}
		
		case R.id.share: {
			startActivity(createShareIntent());
			handled = true;
			break;
		}
		
		case R.id.shuffle_mode_on: {
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		}
		
		case R.id.shuffle_mode_off: {
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		}
		
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}
		
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}
		
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}
		
		// Always reports that there is no current track.
		case R.id.goto_current_track: {
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		
		}

		if (! handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Saving on every pause gives updateListAdapter a position to restore.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaybackPosition();
		retainingInstance = false;
	}
	
	/**
	 * TRACK_INFO fills in the title and shows each field's heading, line and text only when the
	 * value is non-empty; the title falls back to track_has_no_title. GET_TRACK_INFO picks a fetch
	 * task. A live stream uses the remote task by URL. An asset is opened inside the playlist
	 * folder, so folder "audio" and URL "a.mp3" open "audio/a.mp3". Any other item uses the file
	 * task. Failing to open an asset clears the state and posts a fallback task. A missing item
	 * posts an error toast.
	 */
	@Override
	protected void onPrepareDialog (int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)
					trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading =
					trackInfoView.findViewById(R.id.artist_heading);
				View artistLine =
					trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)
					trackInfoView.findViewById(R.id.artist_text);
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

				View albumHeading =
					trackInfoView.findViewById(R.id.album_heading);
				View albumLine =
					trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)
					trackInfoView.findViewById(R.id.album_text);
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

				View yearHeading =
					trackInfoView.findViewById(R.id.year_heading);
				View yearLine =
					trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)
					trackInfoView.findViewById(R.id.year_text);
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

				View shoutcastHeading =
					trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine =
					trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)
					trackInfoView.findViewById(R.id.shoutcast_text);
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
				
				View descriptionHeading =
					trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine =
					trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)
					trackInfoView.findViewById(R.id.description_text);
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
						ScrollView scrollview = (ScrollView)
							trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
							// The scroll task is posted, so it runs after this method returns and
							// the description text is set.
							scrollview.post(new Audio71429ScrollTask(this, scrollview));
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
		} else if (id == DIALOG_GET_TRACK_INFO) {
			final AudioItem item = pendingTrackItem;
			
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					pendingTrackItem = item;
					Audio71429MetadataCallback callback = new Audio71429MetadataCallback(this, item);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
					trackInfoTask = task;
					task.execute(new String[] { item.getUrl() });
				} else {
					pendingTrackItem = item;
					
					Audio71429TrackInfoCallback callback = new Audio71429TrackInfoCallback(this, item);
					
					if (item.isAsset()) {
						AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
						trackInfoTask = task;
						try {
							String asset = item.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && ! "".equals(folder)) {
								asset = folder + "/" + asset;
							}
							AssetFileDescriptor assetFd = getAssets().openFd(asset);
							task.execute(new AssetFileDescriptor[] { assetFd });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new Audio71429TrackInfoTask(this, item));
							}
						}
					} else {
						FileTrackInfoTask task = new FileTrackInfoTask(callback);
						trackInfoTask = task;
						task.execute(new String[] { item.getUrl() });
					}
				}
			} else if (handler != null) {
				handler.post(new Audio71429ErrorToastTask(this));
			}
		}
	}
	
	/**
	 * Checks the sub-menu entry that matches the stored mode; an unknown repeat mode checks "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeGroup = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeGroup != null) {
			SubMenu subMenu = shuffleModeGroup.getSubMenu();
			if (subMenu != null) {
				PlayOrder shuffleMode = getShuffleMode();
				int shuffleModeItem = shuffleMode == PlayOrder.SEQUENTIAL
					? R.id.shuffle_mode_off
					: R.id.shuffle_mode_on;
				MenuItem item = subMenu.findItem(shuffleModeItem);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		MenuItem repeatModeGroup = menu.findItem(R.id.repeat_mode);
		if (repeatModeGroup != null) {
			SubMenu subMenu = repeatModeGroup.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int repeatModeItem;
				switch (repeatMode) {
				case OFF:
					repeatModeItem = R.id.repeat_mode_off;
					break;
					
				case ONE_TRACK:
					repeatModeItem = R.id.repeat_mode_single;
					break;
					
				case ALL_TRACKS:
					repeatModeItem = R.id.repeat_mode_all;
					break;
					
				default:
					repeatModeItem = R.id.repeat_mode_off;
					break;
				}
				MenuItem item = subMenu.findItem(repeatModeItem);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Only for expandable lists. The manager's status decides what happens: EXPANDED expands the
	 * list again, SAVED reloads it with a one-day age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio71429_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 24 * 60 * 60 * 1000 /*millis*/;
				loadPlaylist(maxAge);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Held until onResume, which applies it once and then clears it.
		savedListState = bundle.getParcelable("listState");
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
		// Only sets the flag; onPause clears it.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * The keys mirror what onCreate reads. The dialog scroll offset is written only while the
	 * dialog is showing, so otherwise onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		savedListState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", savedListState);
		if (pendingTrackItem != null) {
			bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}
	
	/**
	 * Binds the audio service once, guarded by bindRequested, with the START action, and binds the
	 * cache service. It registers the three receivers, each only if it is not already held, so
	 * repeated starts never register twice. Finally it refreshes the playback UI.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		
		if (! serviceBound && ! bindRequested) {
			bindRequested = true;
			Intent intent = new Intent(
				"com.lorsalin.freeonline12.audio.action.START",
				null,
				this,
				AudioService.class);
			intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0); 
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio71429$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio71429$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.lorsalin.freeonline12.Audio71429.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71429.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71429.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lorsalin.freeonline12.Audio71429.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lorsalin.freeonline12.Audio71429.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio71429$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		updatePlaybackUi();
	}
	
	/**
	 * Saves an expandable list unless the manager is already saving or expanding it. It then
	 * cancels background work, unbinds both services and unregisters the three receivers, clearing
	 * each field so onStart recreates it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && ! Audio71429_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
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
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Dropping the cached views makes the next start look them up again from the current
		// layout.
		trackTitleView = null;
		seekBar = null;
		
		// Clearing the spinner here resets refreshInProgress before the instance is stopped.
		hideExpandingProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
