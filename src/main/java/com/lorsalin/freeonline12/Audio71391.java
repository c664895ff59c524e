/*
 * Runs a track-list screen with play, pause, previous, next, shuffle and repeat controls, a seek
 * bar, per-track context menus (ringtone, share, track info, cache download and delete), and a
 * track-info dialog. The playlist is either built straight from resource arrays or, when
 * expandable, loaded from or expanded into Audio71391_playlist.json by Audio71391_PlaylistManager,
 * whose broadcasts return through PlaylistManagerReceiver. Playback lives in the bound
 * AudioService, commanded by intents built from its action strings, and its broadcasts update the
 * screen through AudioServiceReceiver. onStart binds both services and registers the receivers;
 * onStop saves, unbinds, unregisters and forgets cached views, so service and view fields may be
 * null at any time. Shuffle and repeat choices persist in a shared preferences file and are
 * re-read on each use.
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

@SuppressWarnings("deprecation")
public class Audio71391 extends SherlockListActivity 
                                implements View.OnClickListener {
	private static boolean logEnabled = true;

	/**
	 * Shared by every instance; onCreate asks it whether the action bar should show home-as-up for
	 * the "classic" style.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	/** Semi-transparent grey used for the background frosting. */
	private static final int	FROSTED_TEXTURE_COLOR	= 0x7F333333;

	/**
	 * One day in seconds; callers multiply by 1000 for the cached playlist's maximum age, 86,400 s
	 * becoming 86,400,000 ms.
	 */
	private static final int PLAYLIST_CACHE_TIMEOUT_SECS = 
			60 * 60 * 24;	// one day

	/**
	 * Each receiver is created and registered in onStart only while null, and unregistered and
	 * nulled in onStop, so null means not registered.
	 */
	private Audio71391$PlaylistManagerReceiver playlistManagerReceiver;

	private Audio71391$SetRingtoneReceiver setRingtoneReceiver;

	private Audio71391$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private PlaybackCacheSyncTask cacheRefreshTask;

	/**
	 * Inflated when dialog 2 is created; onPrepareDialog fills it and onSaveInstanceState reads
	 * its scroll offset.
	 */
	private View trackInfoView;
    
	/**
	 * Scroll offset of the track-info text, restored from instance state in onCreate and refreshed
	 * in onSaveInstanceState while the dialog shows.
	 */
	int trackInfoScrollY;

    /**
     * Track-info texts for dialog 2; a null or empty value hides that row's heading, line and
     * text. All survive recreation through instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Item whose info is being fetched; set by context menu group 6, consumed when dialog 3 is
	 * prepared, saved under "GettingTrackInfo".
	 */
	AudioItem trackInfoItem;

	/**
	 * Info task started for dialog 3, kept so onDestroy can cancel it.
	 */
	TrackInfoTask pendingLoadTask;

	/**
	 * True when the playlist comes through the playlist manager; then onStop saves it and
	 * onRestart may reload or re-expand it.
	 */
	private boolean playlistExpandable;

	/**
	 * Consumed by bindListAdapter, which may start the first track and clears it once both
	 * playlist and service exist.
	 */
	boolean needsListRefresh;

	/**
	 * Set when the instance is retained for a configuration change and cleared in onPause.
	 */
	private boolean retainingConfig;

	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;

	/**
	 * The options menu's refresh item, or null when the menu is not built or refresh was removed;
	 * the progress spinner is its action view.
	 */
	private MenuItem refreshMenuItem;

	/** We are waiting for startup of the progress indicator? */
	private boolean			progressPending;

	/**
	 * Whether the options menu keeps the refresh item; set for expandable playlists and kept
	 * across recreation.
	 */
	private boolean needRefreshAction;

	/**
	 * Whether dialog 2 is showing filled info; saved across recreation and gates filling and
	 * scroll saving.
	 */
	boolean showingTrackInfo;

	/**
	 * Added to every list position to get a playlist index, both in click handling and in context
	 * menus.
	 */
	private int trackOffset;

	/** 
	 * Audio playlist we want to use. 
	 */
	Playlist playlist;

	PlaylistLoader playlistLoader;

    /**
     * Views found lazily by findViewById and cached; onStop nulls seekBar and trackTitleView so
     * the next start looks them up again.
     */
    SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundFrosting;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text given to setTrackTitle, kept even when the view is missing; compared with no_track
	 * and saved across recreation.
	 */
	String statusText;

	/**
	 * Null until the service connection supplies it and again after onDestroy, so every use is
	 * null-checked.
	 */
	AudioService audioService;

	/**
	 * Tracks the cache service binding so onStart binds once and onStop unbinds only when bound.
	 */
	boolean cacheServiceBound;

	/**
	 * Used directly for downloads, deletes, progress and cache paths when bound; otherwise the
	 * same requests go out as service intents.
	 */
	AudioCacheService audioCacheService;

	/** ID of the current theme we are using. */
	int themeId = -1;
	
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType	= PlayerType.STREAM;

	/**
	 * A single Toast reused by showToast so quick successive messages replace each other instead
	 * of queuing.
	 */
	private Toast toast = null;
	
	boolean serviceBound = false;
	
	/**
	 * Set when bindService has been requested, so onStart and playTrackAt do not bind twice;
	 * onStop clears it with serviceBound.
	 */
	private boolean bindRequested = false;
	
	/**
	 * Each flag gates one context menu entry or the share action; all start enabled.
	 */
	private boolean ringtoneMenuEnabled = true;

	private boolean notificationMenuEnabled = true;
	
	private boolean alarmMenuEnabled = true;
	
	private boolean shareMenuEnabled = true;
	
	private boolean shareActionEnabled = true;

	boolean blinkVisible = false;
	
	/** The handler we are using. */
	private final Handler uiHandler = new Handler();
	
	/** The last display rotation we saved. */
	private int lastRotation = -1;

	/** Service connection we use to bind to the {@link AudioService}. */
	private ServiceConnection	audioServiceConnection	=
			new AudioServiceConnection11(this);

	/**
	 * Connection used to bind AudioCacheService, passed to unbindService in onStop.
	 */
	private ServiceConnection	cacheServiceConnection	=
			new CacheServiceConnection20(this);

	/**
	 * Started by pauseSeekUpdater and stopped by showCurrentTime; its runnable is built on this
	 * activity.
	 */
	ProgressTicker seekUpdater = new ProgressTicker(new VisibilityToggleRunnable(this));

	/**
	 * A runnable to update the progress of our seekbar 
	 * while we are playing.
	 */
	Runnable seekUpdateRunnable = new ProgressUpdateRunnable8(this);

	/**
	 * Create description of the given media item for sharing.
	 * @param	item				An AudioItem,
	 * 								or <code>null</code>.
	 */
	private String describeItem(final AudioItem item) {
		// Builds "title (album, year, artist)" from the non-empty parts, then appends the URL when
		// the item shows its URI. With no title the URL alone is used when present. Null or empty
		// input leaves desc empty.
		String desc = "";
		if (item != null) {
			final String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				desc = title;
				
				final String album = item.getAlbum();
				final String year = item.getYear();
				final String artist = item.getArtist();

				boolean haveAlbum = ((album != null) && (album.length() > 0));
				boolean haveYear = ((year != null) && (year.length() > 0));
				boolean haveArtist = ((artist != null) && (artist.length() > 0));
				
				// Example: album "A", no year, artist "B" gives "T (A, B)"; only year "1999" gives
				// "T (1999)"; no album, year or artist adds no parentheses.
				if (haveAlbum || haveYear || haveArtist) {
					desc += " (";
					
					if (haveAlbum) {
						desc += album;
						if (haveYear) {
							desc += ", "+year;
						}

						if (haveArtist) {
							desc += ", "+artist;
						}
					} else if (haveYear) {
						desc += year;

						if (haveArtist) {
							desc += ", "+artist;
						}
					} else if (haveArtist) {
						desc += artist;
					}

					desc += ")";
				}

				if (item.isUriShown()) {
					if (desc.length() > 0) {
						desc += " ";
					}
					desc += item.getUrl();
				}
			} else {
				final String from = item.getUrl();
				if ((from != null) && (from.length() > 0)) {
					desc = item.getUrl();
				}
			}
		}
		
		// desc is wrapped in listening_to even when empty, so callers get the resource's text
		// rather than an empty string.
		final String text = 
				getString(R.string.listening_to, desc);
		return text;
	}

    /**
     * position is a playlist index, the list position plus trackOffset. Checks run in order:
     * external storage mounted, playlist present, valid index, not a live stream, and phone
     * service for TYPE_RINGTONE only. Each failure shows a long toast; otherwise
     * SetRingtoneService gets the item, the playlist folder and the type, and answers through
     * SetRingtoneReceiver.
     */
    private void setItemAsRingtone(final int position, final int ringtoneType) {
        // Only attempt to set sounds if there is an external storage 
    	// directory available.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	final Playlist playlist = this.playlist;
        	if (playlist == null) {
        		Toast.makeText(this, R.string.error_no_playlist, 
        				Toast.LENGTH_LONG).show();
        	} else {
        		// An out-of-range index becomes null, which leads to the could-not-get-item toast.
        		final AudioItem item =
                		!playlist.isValidIndex(position)
                		? null
	                	: playlist.getItem(position);
		        if (item == null) {
	        		Toast.makeText(this, R.string.error_could_not_get_selected_item, 
		        			Toast.LENGTH_LONG).show();
		        } else {
	        		if (item.getSource().isLiveStream()) {
		    			// Can't set a live stream as a ringtone, notification or alarm.
		        		Toast.makeText(this, 
		        				getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), 
		        				Toast.LENGTH_LONG).show();
		        	} else if ((!hasPhoneService()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
		    			// Without phone service ringtones can't be set.
		        		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
		        				Toast.LENGTH_LONG).show();
		    		} else {
		    			Intent playerIntent = 
		    				new Intent(this, SetRingtoneService.class);
		    			playerIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", 
		    					item);
						playerIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER",
		    					playlist.getFolder());
		    			playerIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", 
		    					ringtoneType);
		    			startService(playerIntent);
		    		}
		        }
        	}
        } else {
    		// ringtoneTypeName throws IllegalArgumentException for anything but ringtone,
    		// notification or alarm, both here and in the live-stream toast.
    		Toast.makeText(this, 
    				getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), 
    				Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Asks the playlist manager to load Audio71391_playlist.json, passing maxAgeMillis as the age
	 * limit. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
	 * PlaylistManagerReceiver. onCreate passes 0 while track info is pending and one day
	 * otherwise.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		final Intent intent = 
				new Intent("com.lorsalin.freeonline12.Audio71391.PlaylistManager.action.LOAD", null, 
						this, 
						Audio71391_PlaylistManager.class);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", 
				"Audio71391_playlist.json");
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the PlaylistAdapter on first use and afterwards only swaps the playlist into it, so
	 * the list keeps its adapter across reloads. It then restores the saved scroll position and
	 * may start playback once. A null list view skips all of it.
	 */
	void bindListAdapter(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, 
								R.layout.audio_list_row_audio71391));
			} else {
		    	final PlaylistAdapter listAdapter = 
		    			(PlaylistAdapter)(getListAdapter());
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			
			// getPreferences(MODE_PRIVATE) is this activity's private preferences. Missing values default to
			// index 0 and offset 0, i.e. the list top.
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
	    		final int listIndex = prefs.getInt("listIndex", 0);
	    		final int listTop = prefs.getInt("listTop", 0);
	    		
		    	final ListView list = getListView();
		    	// Positions getListView, not the listView argument; the values come from
		    	// savePlaybackPosition.
		    	list.setSelectionFromTop(listIndex, listTop);
			}
			
			// The flag is cleared only when playlist and service both exist, so a bind without
			// them leaves it for the next call. Example: an idle service holding another playlist,
			// or one asking for auto-play, starts track 0 here.
			if (needsListRefresh && (playlist != null) && (audioService != null)) {
				boolean playingThis = playlist.matches(audioService.getPlaylist());
				if (audioService.shouldAutoPlay() ||
						(audioService.isIdle() && (!playingThis))) {
					playTrackAt(0);
				}
				needsListRefresh = false;
			}
		}
	}
	
	private void updateShuffleIcon(final PlayOrder shuffleMode) {
		final ImageView view = (ImageView)findViewById(R.id.indicator_shuffle);
		if (view != null) {
			// Only SHUFFLE shows the "on" icon; SEQUENTIAL and any other order show "off".
			switch (shuffleMode) {
				case SEQUENTIAL:
					view.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					view.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					view.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the order to the activity's and the service's playlists, updates the icon, stores
	 * PLAYLIST_MODE, and toasts message when it is non-empty. Each SHUFFLE call reshuffles the
	 * activity playlist.
	 */
	private void applyShuffleMode(
			final PlayOrder mode, final String message) {
		final Playlist playlist = this.playlist;
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist = null;
		final AudioService service = this.audioService;
		if (service != null) {
			servicePlaylist = service.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// The service's playlist is reshuffled only when there is no activity playlist to
				// compare with, or hasSameOrder reports a different order from the one just
				// shuffled.
				boolean shufflePending = true;
				if (playlist != null) {
					shufflePending = !servicePlaylist.hasSameOrder(playlist);
				}
				if (shufflePending) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIcon(mode);
		
		final SharedPreferences settings = 
				getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// getShuffleMode reads this name back with PlayOrder.valueOf, so it must stay an
				// enum constant name; commit writes synchronously.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			} // else don't save.
		} // else don't save.
		
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	private void updateRepeatIcon(final RepeatMode repeatMode) {
		final ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
		if (view != null) {
			// ONE_TRACK and ALL_TRACKS get their own icons; OFF and any other value show the off
			// icon.
			switch (repeatMode) {
				case OFF:
					view.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					view.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					view.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					view.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets the mode on the service and the activity playlist, whichever exist, then updates the
	 * icon and stores REPEAT_MODE for getRepeatMode. A non-empty message is toasted.
	 */
	private void applyRepeatMode(
			final RepeatMode mode, final String message) {
		final AudioService service = this.audioService;
		if (service != null) {
			service.setRepeatMode(mode);
		}

		final Playlist playlist = this.playlist;
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIcon(mode);

		final SharedPreferences settings = 
				getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			} // else don't save.
		} // else don't save.
		
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Show the given text in a toast, reusing the same toast.
	 * @param 	message		The message to show.
	 */
	private void showToast(final String message) {
		// Null or empty messages are dropped; otherwise the one Toast is created on first use and
		// its text replaced on each call.
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {				
				toast = Toast.makeText(
						Audio71391.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {				
				toast.setText(message);  
				toast.show();
			}
		}
	}

    /**
     * Exactly one of play and pause ends up visible. Pause shows only when asked and the service
     * plays this playlist, so another playlist's playback still shows play.
     */
    void updatePlayPauseVisibility(final boolean showPause) {
    	final boolean actualShowPause = showPause && isPlayingThisPlaylist();
		if (playButton == null) playButton = 
				(ImageButton)findViewById(R.id.play);
		if (playButton != null) {
	    	if (actualShowPause) {
	    		playButton.setVisibility(View.GONE);
	    	} else {
	    		playButton.setVisibility(View.VISIBLE);
	    	}
	    }
		if (pauseButton == null) pauseButton = 
				(ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
	    	if (actualShowPause) {
	    		pauseButton.setVisibility(View.VISIBLE);
	    	} else {
	    		pauseButton.setVisibility(View.GONE);
	    	}
	    }
    }

	/**
	 * Is the given track available in the audio cache?
	 */
	boolean isCached(final String uri) {
		// False while the cache service is unbound or the uri is null or empty; otherwise checks
		// that the file at the cache service's path for the uri exists.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getPath(uri)).exists();
	}
    
	/**
	 * Requires the list adapter to be set, since the item is read from it rather than from the
	 * playlist. The current index is moved even when the item is null or no service is bound.
	 */
	private void playTrackAt(final int itemIndex) {
		final Playlist playlist = this.playlist;
		if (playlist != null) {
			playlist.setCurrentIndex(itemIndex);
		}
		
		final AudioItem item = 
				(AudioItem)(getListAdapter().getItem(itemIndex));
		if (item != null) {
			final AudioService service = this.audioService;
			if (service != null) {
		        // The service gets this playlist before the play intent, so TRACK_INDEX is read
		        // against it.
		        service.setPlaylist(this.playlist);
				// Start the service first and then bind to it. 
				service.refreshPlaylist();
				service.setAutoResume(false);
				Intent playerIntent = 
						new Intent(service.getPlayAction(), null, 
								this, service.getClass());
				playerIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", 
						itemIndex);
				startService(playerIntent);
				// Dropping the cached title view makes the next refreshSeekBar reset the title
				// from the service's now-playing text.
				trackTitleView = null;
				// When not yet bound, the play intent doubles as the bind intent; when bound, the
				// seek bar is refreshed at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(playerIntent, 
							audioServiceConnection, BIND_AUTO_CREATE);
				} else {
		        	refreshSeekBar();
				}
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the
	 * position and state of the playlist the service is playing.
	 */
	void syncServicePlaylist(final Playlist playlist) {
		// Installs playlist in the service. When the service already holds a different playlist
		// object that matches, the service's current track is located in the new one and its state
		// copied over first. A non-matching service playlist returns early and leaves the service
		// untouched.
		if ((audioService != null) && (playlist != null)) {
			final Playlist servicePlaylist =
					audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.sync();
				// Compared with this.playlist, not the argument; the receivers pass
				// activity.playlist, so there the two are the same.
				if (!servicePlaylist.isSame(this.playlist)) {
					if (!servicePlaylist.matches(playlist)) {
						return;
					}
					int currentTrackIndex = 
							servicePlaylist.getCurrentIndex();
					// The service's index is trusted only when the service's item at that index is
					// its current item. Otherwise the current item is looked up by identity, then
					// by URL; with no current item the index becomes -1.
					if ((currentTrackIndex == -1) ||
							(!AudioItem.isSame(
									servicePlaylist.getItem(currentTrackIndex),
									audioService.getCurrentItem()))) {
						// Look up the service's current track in the new playlist.
						final AudioItem serviceTrack = 
								audioService.getCurrentItem();
						if (serviceTrack != null) {
							currentTrackIndex = 
									playlist.indexOf(serviceTrack);
							if (currentTrackIndex == -1) { 
								currentTrackIndex = 
										playlist.indexOfUri(serviceTrack.getUrl());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					// -1 or any out-of-range result leaves the new playlist's current index as it
					// was.
					if (playlist.isValidIndex(currentTrackIndex)) {
						playlist.setCurrentIndex(currentTrackIndex);
					}
				}
				playlist.setState(audioService.getState());
			}
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
		}
	}

	private void setTotalTimeText(final String text) {
		if (totalTimeView == null) totalTimeView = 
				(TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(text);
	}

	/**
	 * The display name of the given ringtone type.
	 */
	private String ringtoneTypeName(final int ringtoneType) {
		String name;
        // Maps the three RingtoneManager types to display strings; any other value throws
        // IllegalArgumentException.
        switch (ringtoneType) {
        	case	RingtoneManager.TYPE_RINGTONE:
            	name = 
                    	getString(R.string.ringtone);
        		break;
        	case	RingtoneManager.TYPE_NOTIFICATION:
            	name = 
                    	getString(R.string.notification_sound);
        		break;
        	case	RingtoneManager.TYPE_ALARM:
            	name = 
                    	getString(R.string.alarm_sound);
        		break;
			default:
				throw new IllegalArgumentException("Invalid type: "+ringtoneType);
        }
		return name;
	}

	void setCurrentTimeText(final String text) {
		if (currentTimeView == null) currentTimeView = 
				(TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	final void setTrackTitle(final String title) {
		// Stored before the view lookup so the text survives in instance state even when the title
		// view is not present.
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds an empty playlist with the fixed id, stored modes and this class as owner, and makes
	 * it the manager's current playlist. It then sends EXPAND with the four track resource arrays
	 * and asks the manager to save to the JSON file afterwards. The progress indicator runs until
	 * PLAYLIST_EXPANDED or ERROR arrives. If build returns null, a toast is shown and the list is
	 * rebound with the existing playlist.
	 */
	final void expandPlaylist() {
    	final Intent intent = new Intent(
				"com.lorsalin.freeonline12.Audio71391.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), 
				Audio71391_PlaylistManager.class);
		
		final PlaylistBuilder playlistBuilder =
				new PlaylistBuilder(this)
				.setId("Audio71391/playlist_496514_529499_71391")
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName());
		final Playlist playlist = playlistBuilder.build();
        if (playlist != null) {
            Audio71391_PlaylistManager.setCurrentPlaylist(
            		playlist);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 
            		R.array.Audio71391_track_files);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 
            		R.array.Audio71391_track_titles);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio71391_track_descriptions);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
            		R.array.Audio71391_track_types);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", 
					"Audio71391_playlist.json");
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			
			showProgressIndicator();
		} else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, 
		        	Toast.LENGTH_LONG).show();

			bindListAdapter(getListView());
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		final SharedPreferences settings = 
				getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			// valueOf with an OFF default never yields null, so the fallbacks below run only when
			// no preferences object is returned. Stored text that is not a constant name makes
			// valueOf throw.
			repeatMode = RepeatMode.valueOf(
					settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	final PlayOrder getShuffleMode() {
		PlayOrder playlistMode = null;

		final SharedPreferences settings = 
				getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			// Same scheme as getRepeatMode: the stored PLAYLIST_MODE wins, defaulting to
			// SEQUENTIAL; the fallbacks apply only without a preferences object.
			playlistMode = PlayOrder.valueOf(
					settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		} 
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
	
	/**
	 * Store the list position and playlist status 
	 * for later retrieval.
	 */
	private void savePlaybackPosition() {
    	// listIndex is the first visible row and listTop that row's pixel offset, 0 when no row is
    	// laid out; bindListAdapter passes both to setSelectionFromTop.
    	final int listIndex = getListView().getFirstVisiblePosition();
    	final View v = getListView().getChildAt(0);
    	final int listTop = (v == null) ? 0 : (v.getTop());

    	final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
		    	editor.putInt("listIndex", listIndex);
		    	editor.putInt("listTop", listTop);
		    	final Playlist playlist = this.playlist;
		    	if (playlist != null) {
		    		editor.putString("playerState", 
	    					playlist.getPlayerState().name());
		    		editor.putInt("currentTrack", 
	    					playlist.getCurrentIndex());
	    		}
				editor.commit();
			}
		}
	}

	final boolean isPlayingThisPlaylist() {
		final AudioService service = this.audioService;
		// True only when a service is bound, a playlist exists, and the playlist matches the
		// service's.
		return (service != null) && (playlist != null) &&
			(playlist.matches(service.getPlaylist()));
	}

	void showCurrentTime() {
		// Does nothing until currentTimeView has been looked up; then the ticker stops and the
		// elapsed time is left visible.
		if ((seekUpdater != null) && (currentTimeView != null)) {
			seekUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does the device this is running on have a phone service, 
	 * or is it just a WiFi device? 
	 */
	private boolean hasPhoneService() {
		final TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE means a
		// device without it.
		return ((manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	/**
     * Create an Intent we can use to share the current playback status.
	 *
	 * @return	An <code>Intent</code> for an "ACTION_SEND" action.
	 */
	private Intent createShareIntent() {
		// Prefers the service's now-playing text unless it is empty or the no_track placeholder,
		// plus the item URL when shown. Without a service track it describes the playlist's
		// current item. An empty result falls back to "listening to" plus the app name.
		String description = "";
		if ((audioService != null) && audioService.hasTrack()) {
			String actualTitle = audioService.getNowPlayingText();
			if ((actualTitle != null) && (actualTitle.length() > 0) && 
					(!actualTitle.equals(getString(R.string.no_track)))) {
				description = getString(R.string.listening_to, actualTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.isUriShown()) {
				if (description.length() > 0) {
					description += " ";
				}
				description += item.getUrl();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			description = describeItem(playlist.getCurrentItem());
		}
		final String shareText = (description.length() == 0)
				? getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId))
				: description;
		
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain"); 
		intent.putExtra(Intent.EXTRA_TEXT, shareText);

		return intent;
	}

	private void showProgressIndicator() {
		// Before the menu exists, progressPending defers the spinner until onCreateOptionsMenu
		// finds the refresh item.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}
	
	final void hideProgressIndicator() {
		// Also clears progressPending so a menu built later does not start the spinner.
		if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
		progressPending = false;
	}

	/**
	 * Looks up the seek bar again on every call. It is enabled only while the service plays this
	 * playlist. Then max and position come from the service, with -1 shown as 0:00, the update
	 * runnable is posted one second later while playing, and the seek listener and play/pause
	 * buttons are refreshed.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is taken from the service only after the cached title view was
					// dropped, by onStop or playTrackAt, so broadcast titles are not overwritten
					// otherwise.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					final int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(
								TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					final int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTimeText(
								TimeFormatter.format(totalTime));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
			        	seekBar.postDelayed(seekUpdateRunnable, 
	        					1000L);
					}
				} else {
	            	seekBar.setProgress(0);
				}
	            seekBar.setOnSeekBarChangeListener(
	                    new StreamPlaybackSeekListener(
	                            this));
	            updatePlayPauseVisibility(audioService.isPlaying());
	        } else {
	        	seekBar.setEnabled(false);
	        }
		}
	}

	final void savePlaylist() {
		final Intent intent = 
				new Intent("com.lorsalin.freeonline12.Audio71391.PlaylistManager.action.SAVE", 
						null, 
						this, 
						Audio71391_PlaylistManager.class);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
				"Audio71391_playlist.json");
		// The manager saves its static current playlist, so this playlist is registered there
		// before the SAVE request.
		Audio71391_PlaylistManager.setCurrentPlaylist(
				playlist);
		startService(intent);
	}

	void pauseSeekUpdater() {
		if (seekUpdater != null) {
			seekUpdater.start();
		}
	}

	void refreshModeIcons() {
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}

	@Override
	protected void onActivityResult(final int requestCode, 
			final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
    public void onClick(final View v) {
    	// Play re-sends this playlist to the service and plays its current index, or 0 without a
    	// playlist. Previous and next only move the local selection and redraw rows while the
    	// service plays another playlist.
    	if (v != null) {
	    	final int id = v.getId();
	    	if (id == R.id.play) {
		        if (audioService != null) {
		        	audioService.setPlaylist(playlist);
			        audioService.refreshPlaylist();
					Intent playerIntent = 
							new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playerIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", 
							playlist != null
								? playlist.getCurrentIndex()
								: 0);
					playerIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 
							0);
					startService(playerIntent);
	        	}
	    	} else if (id == R.id.pause) {
		        if (audioService != null) {
					Intent playerIntent = 
							new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(playerIntent);
		        }
	    	} else if (id == R.id.stop) {
		        if (audioService != null) {
					Intent playerIntent = 
							new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(playerIntent);
				}
	    	} else if (id == R.id.prev) {
	    		if (isPlayingThisPlaylist()) {
			        if (audioService != null) {
						Intent playerIntent = 
								new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
						startService(playerIntent);
					}
	    		} else {
	    			if (playlist != null) {
	    				// Move to the previous track without playing.
	    				playlist.moveToPrevious();
	    				final BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    				if (adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}
	    			} else {
			        	Toast.makeText(this, R.string.error_no_playlist, 
					        	Toast.LENGTH_LONG).show();
	    			}
	    		}
	    	} else if (id == R.id.next) {
	    		if (isPlayingThisPlaylist()) {
			        if (audioService != null) {
						Intent playerIntent = 
								new Intent(audioService.getNextAction(), null, this, audioService.getClass());
						startService(playerIntent);
					}
	    		} else {
	    			if (playlist != null) {
	    				// Move to the next track without playing.
	    				playlist.moveToNext(AdvanceMode.MANUAL);
	    				final BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    				if (adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}
	    			} else {
			        	Toast.makeText(this, R.string.error_no_playlist, 
					        	Toast.LENGTH_LONG).show();
	    			}
	    		}
	    	} else if (id == R.id.indicator_shuffle_box) {
	    		// Any order other than SEQUENTIAL counts as on, so the box toggles between the
	    		// two.
	    		if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					applyShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	    		} else {
					applyShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
	    	} else if (id == R.id.indicator_repeat_box) {
	    		final RepeatMode repeatMode = getRepeatMode();
	    		// Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, toasting each new mode.
	    		switch (repeatMode) {
		    		case OFF:
		    			applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
		    			break;
		    		case ONE_TRACK:
		    			applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
		    			break;
		    		case ALL_TRACKS:
		    			applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
		    			break;
		    		default:
		    			break;
	    		}
    		}
    	}
	}

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
  		// The item id carries the raw list position set in onCreateContextMenu, and the group id
  		// selects the action; trackOffset is added here to get the playlist index. An id of -1
  		// goes to the superclass.
  		final int position = item.getItemId();
  		if (position == -1) {
  			return super.onContextItemSelected(item);
  		}
  		
  		switch (item.getGroupId()) {
	    	case 1:
		    	if (ringtoneMenuEnabled) {
					setItemAsRingtone(position + trackOffset, 
				    		RingtoneManager.TYPE_RINGTONE);
		    	}
		    	break;
	    	case 2:
		    	if (notificationMenuEnabled) {
					setItemAsRingtone(position + trackOffset, 
				    		RingtoneManager.TYPE_NOTIFICATION);
		    	}
		    	break;
	    	case 3:
		    	if (alarmMenuEnabled) {
					setItemAsRingtone(position + trackOffset, 
				    		RingtoneManager.TYPE_ALARM);
		    	}
		    	break;
	    	case 4:
		    	if (shareMenuEnabled) {
		            Intent intent = null;
		            final Playlist playlist = this.playlist;
		            if (playlist != null) {
		            	final AudioItem item1 = 
		                		playlist.getItem(position + trackOffset);
		                if (item1 != null) {
		                    String description = describeItem(item1);
		                    if (description.length() == 0) {
		    					final String themeTitle = ActionBarHelper.getAppName(this, themeId);
		    					final String text = 
		    							getString(R.string.listening_to, themeTitle);
		                        description = text;
		                    }
		                    intent = new Intent(Intent.ACTION_SEND);
		                    intent.setType("text/plain");
		                    intent.putExtra(Intent.EXTRA_TEXT, description);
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
		    	break;
	    	case 6:
		        if (playlist != null) {
		        	final AudioItem item1 = 
		            		playlist.getItem(position + trackOffset);
	           		if (item1 != null) {
		        		item1.getSource().isLiveStream();
	           			trackInfoItem = item1;
        				// Dialog 3's preparation starts the info task for trackInfoItem.
        				showDialog(3);
	           		}
	           	}
	    		break;
	    	case 11:
		        if (playlist != null) {
		        	final AudioItem item1 = 
		            		playlist.getItem(position + trackOffset);
	           		if ((item1 != null) && item1.isCacheable() && !item1.getSource().isLiveStream()) {
        				final boolean autoPlay = true;
	        			// With the cache service bound the download is requested directly and
	        			// break leaves the switch; otherwise a DOWNLOAD intent starts the service.
	        			// Group 11 asks for auto-play, group 12 does not.
	        			if (audioCacheService != null) {
	        				audioCacheService.download(
	        						item1.getUrl(), 
	        						false, autoPlay);
	        				break;
	        			}
        				final Intent intent =
        					new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", 
        						null, getApplicationContext(), AudioCacheService.class);
        				intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
        						item1.getUrl());
        				intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY",
        						autoPlay);
        				startService(intent);
	           		}
	           	}
	    		break;
	    	case 12:
		        if (playlist != null) {
		        	final AudioItem item1 = 
		            		playlist.getItem(position + trackOffset);
	           		if ((item1 != null) && item1.isCacheable() && !item1.getSource().isLiveStream()) {
        				final boolean autoPlay = false;
	        			if (audioCacheService != null) {
	        				audioCacheService.download(
	        						item1.getUrl(), 
	        						false, autoPlay);
	        				break;
	        			}
        				final Intent intent =
        					new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", 
        						null, getApplicationContext(), AudioCacheService.class);
        				intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
        						item1.getUrl());
        				intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY",
        						autoPlay);
        				startService(intent);
	           		}
	           	}
	    		break;
	    	case 13:
		        // Cancelling needs a bound cache service; there is no intent fallback here.
		        if ((playlist != null) && (audioCacheService != null)) {
		        	final AudioItem item1 = 
		            		playlist.getItem(position + trackOffset);
	           		if (item1 != null) {
		    			audioCacheService.cancelDownload(
		    					item1.getUrl());
	           		}
	           	}
	    		break;
	    	case 14:
	    		playTrackAt(position + trackOffset);
	    		break;
	    	case 15:
		        playTrackAt(position + trackOffset);
		        break;
	    	case 16:
		        // Pause (16) and stop (17) act only when the row is the current track of the
		        // playlist the service is playing.
		        if ((audioService != null) && (playlist != null) && playlist
                        .matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position + trackOffset)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					Intent playerIntent = 
							new Intent(audioService.getPauseAction(), null, 
									this, audioService.getClass());
					startService(playerIntent);
		        }
	    		break;
	    	case 17:
		        if ((audioService != null) && (playlist != null) && playlist
                        .matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position + trackOffset)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					Intent playerIntent = 
							new Intent(audioService.getStopAction(), null, 
									this, audioService.getClass());
					startService(playerIntent);
		        }
	    		break;
	    	case 18:
		        if ((audioService != null) && (playlist != null)) {
		        	boolean playlistViewRefreshNeeded = false;
		            // The current track of the service's playlist is rewound with seekTo(0) and
		            // its cached progress reset. Any other row only has its cached progress reset,
		            // and only when the cache service is bound. Rows are redrawn only if something
		            // changed.
		            if (playlist
                            .matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position + trackOffset)) {
						audioService.refreshPlaylist();
		                audioService.setAutoResume(false);
		            	audioService.seekTo(0);
		                
		    			if (audioCacheService != null) {
					    	audioCacheService.setProgress(
					    			playlist.getItemUri(position + trackOffset), 0);
		    			}
		            	playlistViewRefreshNeeded = true;
		            } else if (audioCacheService != null) {
				    	audioCacheService.setProgress(
				    			playlist.getItemUri(position + trackOffset), 0);
	                	playlistViewRefreshNeeded = true;
		            }		        		
		            if (playlistViewRefreshNeeded) {			            
		            	final BaseAdapter adapter = (BaseAdapter)(getListAdapter());
		            	if (adapter != null) {			            
		            		adapter.notifyDataSetChanged();
		            	}
		            }
		        }
	    		break;
	    	case 19:
		    	if (playlist != null) {
		    		final AudioItem item1 = 
		    				playlist.getItem(position + trackOffset);
		    		if (item1 != null) {
		    			// A bound cache service deletes directly and break leaves the switch;
		    			// otherwise a DELETE intent starts it.
		    			if (audioCacheService != null) {
			    			audioCacheService.deleteItem(
			    					item1.getUrl());
			    			break;
		    			}
	        			final Intent intent =
	        					new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", 
	        						null, getApplicationContext(), AudioCacheService.class);
	        			intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
	        						item1.getUrl());
	        			startService(intent);
		    		}
		    	}
		    	break;
	        default:
    	        return super.onContextItemSelected(item);
        }
    	
		return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
    	// The controls layout is inflated in place of the stub; a null result hides the stub.
    	if (controlsStub != null) {
    		controlsStub.setLayoutResource(R.layout.music_controls);
    		// The inflated controls keep the id from their own layout.
    		controlsStub.setInflatedId(View.NO_ID);
    		
    		final View controls = controlsStub.inflate();
    		if (controls == null) {
    			controlsStub.setVisibility(View.GONE);
    		} else {
            	final TextView trackTitleLabel = (TextView)controls.findViewById(R.id.track_title);
            	if (trackTitleLabel != null) {
					try {
						// parseColor throws IllegalArgumentException on a malformed string, so the
						// label keeps its default color in that case.
						trackTitleLabel.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color.
					}
            	}
    		}
    	}

    	// Wire up the playback controls.
		if (playButton == null) playButton = 
				(ImageButton)findViewById(R.id.play);
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
		if (pauseButton == null) pauseButton = 
				(ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = 
                (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
        	prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = 
                (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
        	nextButton.setOnClickListener(this);
        }

        final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
        	shuffleBox.setOnClickListener(this);
        }

        final View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
        	repeatBox.setOnClickListener(this);
        }

		// -1 means no theme chosen yet; a retained value is kept.
		if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);

      	final ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
    		ActionBarHelper.configure(actionBar,
    				false,
    				themeHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
    	}
        
      	final ListView list = getListView();

		registerForContextMenu(list);
      	
        final View frosting = 
                findViewById(R.id.background_frosting);
        if (frosting != null) {
        	frosting.setBackgroundColor(FROSTED_TEXTURE_COLOR);
        }

        boolean trackInfoPending;
      	if (savedInstanceState != null) {
    		showingTrackInfo = 
            		savedInstanceState.getBoolean("ShowingTrackInfo");
    		trackInfoItem = 
            		savedInstanceState.getParcelable("GettingTrackInfo");
    		// Track info is pending when the saved state held an item being fetched or the dialog
    		// was showing; that disables the cached load below.
    		trackInfoPending = (trackInfoItem != null) || showingTrackInfo;
    		trackInfoTitle = 
            		savedInstanceState.getString("TrackInfoTitle");
    		trackInfoAlbum = 
            		savedInstanceState.getString("TrackInfoAlbum");
    		trackInfoArtist = 
            		savedInstanceState.getString("TrackInfoArtist"); 
    		trackInfoYear = 
            		savedInstanceState.getString("TrackInfoYear"); 
    		trackInfoShoutcast = 
            		savedInstanceState.getString("TrackInfoShoutcast"); 
    		trackInfoDescription = 
            		savedInstanceState.getString("TrackInfoDescription"); 
    		trackInfoScrollY =
            		savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = 
					savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending =
					savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = 
					savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable =
					savedInstanceState.getBoolean("PlaylistIsExpandable");
      	} else {
      		trackInfoPending = false;
      	}

      	needsListRefresh = false;
      	// With the manager idle, an expandable playlist is loaded from the JSON cache, whose
      	// result arrives via PlaylistManagerReceiver. A fixed playlist is built from the resource
      	// arrays and bound right away. While the manager is busy only flags and the spinner are
      	// set, and its pending broadcast finishes the work.
      	if (!Audio71391_PlaylistManager.isLoadingOrExpanding(this)) {
      		playlistExpandable = Playlist.isExpandable(Audio71391.this, 
        			R.array.Audio71391_track_types, 
        			R.array.Audio71391_track_files);
        	if (playlistExpandable) {
        		needRefreshAction = true;
        		// Reload from the cache unless the track info is being shown.
        		loadPlaylist(!showingTrackInfo && !trackInfoPending
        				? PLAYLIST_CACHE_TIMEOUT_SECS * 1000L
        				: 0L);
        	} else {
				playlist = new PlaylistBuilder(this)
				.setId("Audio71391/playlist_496514_529499_71391")
			    	.addTracks(this,
		    			R.array.Audio71391_track_files,
		    			R.array.Audio71391_track_titles,
		    			R.array.Audio71391_track_descriptions,
		    			R.array.Audio71391_track_types)
		    	    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
		    	    .setPlayOrder(getShuffleMode())
		    	    .setRepeatMode(getRepeatMode())
		    	    .setOwner(getClass().getName()).build();
			    
			    bindListAdapter(list);
        	}
      	} else {
      		if (savedInstanceState == null) {
      			// Recomputed only on a fresh start; a recreated activity keeps the flags restored
      			// from instance state.
      			needRefreshAction = playlistExpandable = Playlist.isExpandable(Audio71391.this, 
            			R.array.Audio71391_track_types, 
            			R.array.Audio71391_track_files);
      		}
			if (Audio71391_PlaylistManager.isLoadingOrExpanding(this)) {
				showProgressIndicator();
			}
      	}

      	setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onCreate(this);
        
		UiHelper.init(this);

		final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
    }

    @Override
    public void onCreateContextMenu(
            final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast assumes the menu comes from the list view registered in onCreate. itemIndex
        // includes trackOffset, but each menu item id stores the raw position, because
        // onContextItemSelected adds trackOffset itself.
        final AdapterView.AdapterContextMenuInfo info = 
        		(AdapterView.AdapterContextMenuInfo) menuInfo;
        final int itemIndex = 
        		info.position + trackOffset;
        
        if ((playlist != null) && playlist.isValidIndex(itemIndex)) {
			final AudioItem item = 
    				playlist.getItem(itemIndex);
	        if (item != null) {
	        	final String title = item.getTitle();
	            menu.setHeaderTitle(title);
		        menu.add(6, 
	                    info.position, 0, 
	                    R.string.audio_context_menu_track_info);
	        } else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
	        
	        // The ringtone entry is offered only on devices with phone service, matching the check
	        // in setItemAsRingtone.
	        if (ringtoneMenuEnabled && hasPhoneService()) {
	        	menu.add(1, 
	                    info.position, 0, 
	                    R.string.audio_context_menu_ringtone);
	        }
	        if (notificationMenuEnabled) {
	        	menu.add(2, 
	                    info.position, 0, 
	                    R.string.audio_context_menu_notification_sound);
	        }
	        if (alarmMenuEnabled) {
	        	menu.add(3, 
	                    info.position, 0, 
	                    R.string.audio_context_menu_alarm_sound);
	        }
	        if (shareMenuEnabled) {
	        	menu.add(4, 
	                    info.position, 0, 
	                    R.string.audio_context_menu_share);
	    	}
	        // Only cacheable, non-live items get a cache entry: delete (group 19) when the file is
	        // cached, download without auto-play (group 12) otherwise.
	        if ((item != null) && item.isCacheable() && !item.getSource().isLiveStream()) {
	        	final boolean kept = isCached(item.getUrl());
	        	menu.add(kept ? 19 : 12, 
	                    info.position, 0, 
	                    kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
	        }
        }
    }

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		// Id 0 is the about dialog, 2 the track-info view that onPrepareDialog fills, and 3 the
		// indeterminate progress shown while onPrepareDialog starts the info task.
		switch (id) {
			case 0:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
				
	        case 2: {
	            LayoutInflater inflater = LayoutInflater.from(this);
	            trackInfoView = 
	                    inflater.inflate(
	                            R.layout.audio_track_info, null);
                dialog = 
                        new AlertDialog.Builder(this)
					        .setTitle(R.string.track_info_dialog_title)
					        .setView(trackInfoView)
                            .setPositiveButton(android.R.string.ok, 
                                    new StreamDialogOkListener(
                                            this))
                            .setOnCancelListener(new StreamDialogCancelFlagListener(this))
                           .create();
	            break;
	        }
	        
	        case 3: {
                final ProgressDialog progressDialogForTrackInfo =
                        new ProgressDialog(this);
                dialog = progressDialogForTrackInfo; 
                progressDialogForTrackInfo
                        .setMessage(
                                getString(R.string.getting_track_info));
                progressDialogForTrackInfo
                        .setIndeterminate(true);
                progressDialogForTrackInfo
                        .setOnCancelListener(
                                new StreamDialogCancelTaskListener(
                                        this));
		        break;
	        }
	        
			default:
		    	dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
    }

	@Override
    public boolean onCreateOptionsMenu(final Menu menu) {
    	final MenuInflater inflater = 
    			getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share intent is built when the menu is created, so it reflects the playback state at
		// that moment.
		if (shareActionEnabled) {
			final MenuItem shareItem = 
					menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider actionProvider = 
						(ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
        
    	inflater.inflate(R.menu.default_options_menu, menu);
        
        // Refresh is kept only for expandable playlists; a spinner requested before the menu
        // existed is started now.
        if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressIndicator();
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
		
		
		// Cancelling the info task keeps it from calling back into a destroyed activity.
		if (pendingLoadTask != null) {
			pendingLoadTask.cancel(true);
			pendingLoadTask = null;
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
	protected void onListItemClick(
			final ListView listView, final View v, 
			final int positionArg, final long id) {
		final int position =
				trackOffset + positionArg;
		
		// Negative positions are ignored; the superclass is still notified.
		if (position >= 0) {
			playTrackAt(position);
		}
		
		super.onListItemClick(listView, v, positionArg, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		final int itemId = item.getItemId();
		switch (itemId) {
			case R.id.stop:
				AudioService serviceTemp = null;
				serviceTemp = audioService;
		        if (serviceTemp != null) {
					Intent playerIntent = 
							new Intent(serviceTemp.getStopAction(), null, this, serviceTemp.getClass());
					startService(playerIntent);
				}
		    break;
		
	        case R.id.refresh: {
	            // Expand the playlist again.
	        	savePlaybackPosition();
	        	expandPlaylist();
		    break;
	        }
			case R.id.share: {				
				startActivity(createShareIntent());
			break;
			}
			case R.id.shuffle_mode_on:
	    		applyShuffleMode(PlayOrder.SHUFFLE, null);
				// The shuffle entries are applied but reported unhandled, so ActionBarHelper and
				// the superclass still see them.
				handled = false;
			break;
			case R.id.shuffle_mode_off:
	    		applyShuffleMode(PlayOrder.SEQUENTIAL, null);
				handled = false;
			break;
			case R.id.repeat_mode_off:
				// Without a playlist the repeat choice is not applied and falls through to
				// ActionBarHelper and the superclass.
				if (playlist != null) {
		    		applyRepeatMode(RepeatMode.OFF, null);
				} else {
					handled = false;
				}
			break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
		    		applyRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					handled = false;
				}
			break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
		    		applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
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
		// Unhandled items go to ActionBarHelper first, then the superclass.
		return (handled || ActionBarHelper.handleOptionsItem(this, item)) ||
				super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();

		// Runs on every pause so bindListAdapter can restore the list's scroll position later.
		savePlaybackPosition();
        
		retainingConfig = false;
	}

	@Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
		// Dialog 2 is filled only while showingTrackInfo is set and its view exists. The title
		// always shows, using the no-title text when empty. Artist, album, year, shoutcast and
		// description each show their heading, line and text only when non-empty, otherwise all
		// three are GONE.
		if (id == 2) {
    		if ((showingTrackInfo) && (trackInfoView != null)) {
    	        {
    	        	final TextView trackInfoTitleView = 
    	                    (TextView)trackInfoView.findViewById(
    	                            	R.id.title_text);
	    	        if (trackInfoTitleView != null) {
	    	        	if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
		    	        	trackInfoTitleView.setText(trackInfoTitle);
	    	        	} else {
		    	        	trackInfoTitleView.setText(
		    	        			getString(
		    	        					R.string.track_has_no_title));
	    	        	}
	    	        }
    	        }
    	        
    	        {
        	        final View trackInfoArtistViewHeading = 
                            trackInfoView.findViewById(
                            		R.id.artist_heading);
        	        final View trackInfoArtistViewLine = 
                            trackInfoView.findViewById(
                            		R.id.artist_line);
        	        final TextView trackInfoArtistView = 
                            (TextView)trackInfoView.findViewById(
                            		R.id.artist_text);
	    	        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
    					if (trackInfoArtistViewHeading  != null) {
	                		trackInfoArtistViewHeading.setVisibility(View.VISIBLE);
    					}
						if (trackInfoArtistViewLine != null) {
							trackInfoArtistViewLine.setVisibility(View.VISIBLE);
						}

						if (trackInfoArtistView != null) {
    	        			trackInfoArtistView.setText(
    	        					trackInfoArtist);
			                trackInfoArtistView.setVisibility(View.VISIBLE);
	    	        	}
    	        	} else {
	    					if (trackInfoArtistViewHeading  != null) {
								trackInfoArtistViewHeading.setVisibility(View.GONE);
	    					}
							if (trackInfoArtistViewLine != null) {
								trackInfoArtistViewLine.setVisibility(View.GONE);
							}
    						if (trackInfoArtistView != null) {
			        			trackInfoArtistView.setVisibility(View.GONE);
	    	        		}
    	        	}
    	        }
    	        
    	        {
        	        final View trackInfoAlbumViewHeading = 
                            trackInfoView.findViewById(
                            		R.id.album_heading);
        	        final View trackInfoAlbumViewLine = 
                            trackInfoView.findViewById(
                            		R.id.album_line);
        	        final TextView trackInfoAlbumView = 
                            (TextView)trackInfoView.findViewById(
                            		R.id.album_text);
	    	        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
    					if (trackInfoAlbumViewHeading  != null) {
	                		trackInfoAlbumViewHeading.setVisibility(View.VISIBLE);
    					}
						if (trackInfoAlbumViewLine != null) {
							trackInfoAlbumViewLine.setVisibility(View.VISIBLE);
						}

						if (trackInfoAlbumView != null) {
    	        			trackInfoAlbumView.setText(
    	        					trackInfoAlbum);
			                trackInfoAlbumView.setVisibility(View.VISIBLE);
	    	        	}
    	        	} else {
	    					if (trackInfoAlbumViewHeading  != null) {
								trackInfoAlbumViewHeading.setVisibility(View.GONE);
	    					}
							if (trackInfoAlbumViewLine != null) {
								trackInfoAlbumViewLine.setVisibility(View.GONE);
							}
    						if (trackInfoAlbumView != null) {
			        			trackInfoAlbumView.setVisibility(View.GONE);
	    	        		}
    	        	}
    	        }
    	        
    	        {
        	        final View trackInfoYearViewHeading = 
                            trackInfoView.findViewById(
                            		R.id.year_heading);
        	        final View trackInfoYearViewLine = 
                            trackInfoView.findViewById(
                            		R.id.year_line);
        	        final TextView trackInfoYearView = 
                            (TextView)trackInfoView.findViewById(
                            		R.id.year_text);
	    	        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
    					if (trackInfoYearViewHeading  != null) {
	                		trackInfoYearViewHeading.setVisibility(View.VISIBLE);
    					}
						if (trackInfoYearViewLine != null) {
							trackInfoYearViewLine.setVisibility(View.VISIBLE);
						}

						if (trackInfoYearView != null) {
    	        			trackInfoYearView.setText(
    	        					trackInfoYear);
			                trackInfoYearView.setVisibility(View.VISIBLE);
	    	        	}
    	        	} else {
	    					if (trackInfoYearViewHeading  != null) {
								trackInfoYearViewHeading.setVisibility(View.GONE);
	    					}
							if (trackInfoYearViewLine != null) {
								trackInfoYearViewLine.setVisibility(View.GONE);
							}
    						if (trackInfoYearView != null) {
			        			trackInfoYearView.setVisibility(View.GONE);
	    	        		}
    	        	}
    	        }
    	        
    	        {
        	        final View trackInfoShoutcastViewHeading = 
                            trackInfoView.findViewById(
                            		R.id.shoutcast_heading);
        	        final View trackInfoShoutcastViewLine = 
                            trackInfoView.findViewById(
                            		R.id.shoutcast_line);
        	        final TextView trackInfoShoutcastView = 
                            (TextView)trackInfoView.findViewById(
                            		R.id.shoutcast_text);
	    	        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
    					if (trackInfoShoutcastViewHeading  != null) {
	                		trackInfoShoutcastViewHeading.setVisibility(View.VISIBLE);
    					}
						if (trackInfoShoutcastViewLine != null) {
							trackInfoShoutcastViewLine.setVisibility(View.VISIBLE);
						}

						if (trackInfoShoutcastView != null) {
    	        			trackInfoShoutcastView.setText(
    	        					trackInfoShoutcast);
			                trackInfoShoutcastView.setVisibility(View.VISIBLE);
	    	        	}
    	        	} else {
	    					if (trackInfoShoutcastViewHeading  != null) {
								trackInfoShoutcastViewHeading.setVisibility(View.GONE);
	    					}
							if (trackInfoShoutcastViewLine != null) {
								trackInfoShoutcastViewLine.setVisibility(View.GONE);
							}
							if (trackInfoShoutcastView != null) {
			        			trackInfoShoutcastView.setVisibility(View.GONE);
	    	        		}
    	        	}
    	        }
    	        
    	        {
        	        final View trackInfoDescriptionViewHeading = 
                            trackInfoView.findViewById(
                            		R.id.description_heading);
        	        final View trackInfoDescriptionViewLine = 
                            trackInfoView.findViewById(
                            		R.id.description_line);
        	        final TextView trackInfoDescriptionView = 
                            (TextView)trackInfoView.findViewById(
                            		R.id.description_text);
	    	        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
    					if (trackInfoDescriptionViewHeading  != null) {
	                		trackInfoDescriptionViewHeading.setVisibility(View.VISIBLE);
    					}
						if (trackInfoDescriptionViewLine != null) {
							trackInfoDescriptionViewLine.setVisibility(View.VISIBLE);
						}

						if (trackInfoDescriptionView != null) {
    	        			trackInfoDescriptionView.setText(
    	        					trackInfoDescription);
			                trackInfoDescriptionView.setVisibility(View.VISIBLE);

							// The saved scroll offset can only be applied after layout, so the
							// scroll is posted rather than run now.
							final ScrollView scrollView = 
									(ScrollView)trackInfoView.findViewById(
											R.id.scrollview);
							if (scrollView != null) {
					            // Restore the saved scroll position once laid out.
					            scrollView.post(
					            		new StreamScrollToPositionRunnable(
					            				this, scrollView));
							}
	    	        	}
    	        	} else {
	    					if (trackInfoDescriptionViewHeading  != null) {
								trackInfoDescriptionViewHeading.setVisibility(View.GONE);
	    					}
							if (trackInfoDescriptionViewLine != null) {
								trackInfoDescriptionViewLine.setVisibility(View.GONE);
							}
							if (trackInfoDescriptionView != null) {
			        			trackInfoDescriptionView.setVisibility(View.GONE);
	    	        		}
    	        	}
    	        }
    		}
		} else if (id == 3) {
			// Picks the loader by source: live streams use RemoteTrackInfoTask on the URL, assets
			// use AssetTrackInfoTask on a descriptor, other items use FileTrackInfoTask on the
			// URL. Each task is kept in pendingLoadTask for cancellation.
			final AudioItem item = 
					trackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					trackInfoItem = item;
				    final MetadataCallback2 callback =
	        				new MetadataCallback2(this, item);
				    final RemoteTrackInfoTask task =
				    		new RemoteTrackInfoTask(callback);
				    pendingLoadTask = task;
				    task.execute(new String[] { item.getUrl() });
				} else {
					trackInfoItem = item;
				    final StreamInfoCallback5 callback =
	        				new StreamInfoCallback5(this, item);
					if (item.isAsset()) {
						final AssetTrackInfoTask task =
				        		new AssetTrackInfoTask(callback);
						pendingLoadTask = task;
						try {
							final String from = 
									item.getUrl();
							final String audioFolder = playlist != null ? playlist.getFolder() : null;
							final String fileName;
							// Example: folder "audio" and URL "a.mp3" open "audio/a.mp3"; a null
							// or empty folder opens the URL as given.
							if ((audioFolder != null) && (!"".equals(audioFolder))) {
								fileName = audioFolder+"/"+from;
							} else {
								fileName = from;
							}
							final AssetFileDescriptor assetFileDescriptor =
									getAssets().openFd(fileName);
							task.execute(new AssetFileDescriptor[] { assetFileDescriptor });
						} catch (IOException e) {
							// On a failed asset open the pending task and item are cleared and a
							// fallback runnable gets the item, posted to run after this call.
							e.printStackTrace();
							
							pendingLoadTask = null;
							trackInfoItem = null;
				        	if (uiHandler != null) {
						    	uiHandler.post(
				        				new StreamInfoFallbackRunnable(Audio71391.this, item));
							}
						}
					} else {
						final FileTrackInfoTask task =
				        		new FileTrackInfoTask(callback);
						pendingLoadTask = task;
						task.execute(new String[] { item.getUrl() });
					}
				}
			} else {
            	// No item to describe: an error toast is posted instead.
            	if (uiHandler != null) {
        	    	uiHandler.post(
                    		new ErrorToastRunnable(this));
    			}
			}
		}
    }

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem shuffleItem = 
				menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			final SubMenu shuffleMenu = 
					shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				final PlayOrder shuffleMode = 
						getShuffleMode();
				MenuItem currentModeItem;
				// Checks the submenu entry for the stored order: SEQUENTIAL checks "off", any
				// other order checks "on".
				final int modeId =
						shuffleMode == PlayOrder.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				currentModeItem = shuffleMenu.findItem(modeId);
				if (currentModeItem != null) {
					currentModeItem.setChecked(true);
				}
			}
		}

		final MenuItem repeatItem = 
				menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			final SubMenu repeatMenu = 
					repeatItem.getSubMenu();
			if (repeatMenu != null) {
				final RepeatMode repeatMode = 
						getRepeatMode();
				MenuItem currentModeItem;
				int modeId;
				// ONE_TRACK and ALL_TRACKS check their own entries; OFF and any other value check
				// "off".
				switch (repeatMode) {
					case ONE_TRACK:
						modeId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						modeId = R.id.repeat_mode_all;
						break;
					case OFF:
					default:
						modeId = R.id.repeat_mode_off;
						break;
				}
				currentModeItem = repeatMenu.findItem(modeId);
				if (currentModeItem != null) {
					currentModeItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    protected void onRestart() {
        super.onRestart();
		
		// Only expandable playlists are refreshed: an EXPANDED status re-expands and SAVED reloads
		// with the one-day limit; any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
	        final PlaylistStatus expandStatus = 
	        		Audio71391_PlaylistManager.readStatus(this);
	        if (expandStatus == PlaylistStatus.EXPANDED) {
	        	expandPlaylist();
	        } else if (expandStatus == PlaylistStatus.SAVED) {
	        	loadPlaylist(PLAYLIST_CACHE_TIMEOUT_SECS * 1000L);
	        }
		}
    }

	@Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = 
				savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Applied once, then dropped so a later resume does not jump back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = 
					null;
		}
		
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration-change retain; onPause clears the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		// Every key written here must match what onCreate and onRestoreInstanceState read back.
		outState.putParcelable("listState", listState);
		
		if (trackInfoItem != null) {
	        outState.putParcelable("GettingTrackInfo", 
	        		trackInfoItem);
		}
        outState.putBoolean("ShowingTrackInfo", 
        		showingTrackInfo);
		// The scroll offset is saved only while the info dialog is showing; otherwise the restored
		// value stays as it was.
		if (showingTrackInfo && (trackInfoView != null)) {
	    	final View scrollView = 
	    			trackInfoView
	    					.findViewById(R.id.scrollview);
	    	if (scrollView != null) {
		    	trackInfoScrollY = scrollView.getScrollY();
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
    
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);
        
		final ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateTheme(
        		actionBar,
        		themeId);
		
		playerType = 
				PodcastPreferences.getPlayerType(this);
		
		// The audio service is bound with a START intent only when neither bound nor requested, so
		// repeated starts do not bind twice.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			final Intent i = 
					new Intent("com.lorsalin.freeonline12.audio.action.START", 
					null, this, AudioService.class);
			i.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
			this.bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			this.bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

        // Receivers are registered only when missing, pairing with the unregister-and-null in
        // onStop.
        if (audioServiceReceiver == null) {
	        final IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
	        filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
	        filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
	        filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Audio71391$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
		        registerReceiver(audioServiceReceiver, filter);
	        }
        }
    	
        if (setRingtoneReceiver == null) {
	        final IntentFilter filter = 
	        		new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new Audio71391$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) {
		        registerReceiver(setRingtoneReceiver, filter);
	        }
        }
    	
        if (playlistManagerReceiver == null) {
	        final IntentFilter filter = 
	        		new IntentFilter("com.lorsalin.freeonline12.Audio71391.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.lorsalin.freeonline12.Audio71391.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.lorsalin.freeonline12.Audio71391.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.lorsalin.freeonline12.Audio71391.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.lorsalin.freeonline12.Audio71391.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = 
	        		new Audio71391$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
		        registerReceiver(playlistManagerReceiver, filter);
	        }
        }

        // Runs last so the seek bar reflects a service that may already be bound from earlier.
        refreshSeekBar();
	}

	@Override
    protected void onStop() {
		super.onStop();
        
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if ((playlistExpandable == true) && (!Audio71391_PlaylistManager.isSavingOrExpanding(this))) {
			savePlaylist();
		}
		
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// Clearing both flags lets the next onStart bind afresh.
		if (serviceBound) {
			this.unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			this.unbindService(cacheServiceConnection);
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
        
    	// Cached views are dropped so the next start looks them up again, and the spinner is
    	// stopped because the menu may be rebuilt.
    	trackTitleView = null;
    	
    	seekBar = null;
    	
    	hideProgressIndicator();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
