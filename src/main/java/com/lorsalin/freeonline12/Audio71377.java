/*
 * Shows a playlist of audio tracks with play, pause, stop, previous, next, shuffle and repeat
 * controls, and sends each command to AudioService as a started-service intent. The list is either
 * built straight from resource arrays or, when those arrays call for expansion, loaded, expanded
 * and saved by Audio71377_PlaylistManager, which replies with broadcasts that
 * PlaylistManagerReceiver turns into a new playlist field. A bound AudioCacheService handles
 * downloads, deletions, cancels and saved positions. Receivers, bindings and the seek bar live
 * only between onStart and onStop, while the playlist, audioService and audioCacheService fields
 * are shared by every handler and so are null-checked everywhere. Track info works in two managed
 * dialogs: the progress dialog starts a probe task, and the info dialog shows the strings the
 * probe leaves in the trackInfo fields.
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

/**
 * Playlist screen with transport controls. It binds to AudioService in onStart and unbinds in
 * onStop, and registers its three broadcast receivers over the same span.
 */
public class Audio71377 
	extends SherlockListActivity
	implements View.OnClickListener {
	
	/**
	 * Ids for the managed dialogs. onCreateDialog builds them and onPrepareDialog fills them on
	 * each showDialog call.
	 */
	private static final int DIALOG_ABOUT = 0;
	/**
	 * Id 1 is never used by a constant in this class. DIALOG_GETTING_TRACK_INFO is shown first
	 * from the context menu, and its onPrepareDialog starts the probe whose result fills
	 * DIALOG_TRACK_INFO.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Saved under ShowingTrackInfo. When restored as true, onCreate loads the playlist with a max
	 * age of zero instead of one day, and onPrepareDialog fills the info view only while this is
	 * set.
	 */
	boolean trackInfoDialogShown;
	/**
	 * Created in onCreateDialog and null until then. onPrepareDialog fills it, and
	 * onSaveInstanceState reads its scroll view, so both check it for null first.
	 */
	private View trackInfoView;
	/**
	 * Probe results shown by the info dialog. A null or empty value hides that section's heading,
	 * line and text. All six strings round-trip through the saved instance state under their
	 * TrackInfo keys.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDetails;
	/**
	 * The item being probed. It must be set before showDialog(DIALOG_GETTING_TRACK_INFO). It is
	 * saved as GettingTrackInfo and cleared in onDestroy and on an asset-open failure.
	 */
	AudioItem trackInfoItem;
	/**
	 * Vertical offset of the info dialog's scroll view. It is refreshed in onSaveInstanceState
	 * only while that view exists, and defaults to 0 when the bundle has no value.
	 */
	int trackInfoScrollY;
	/**
	 * Cancelled with interruption and dropped by cancelCacheTasks, which onStop calls on every
	 * stop.
	 */
	private AsyncTask cacheUpdateTask;
	/**
	 * The running metadata probe, which is either a remote, an asset or a file task. It is
	 * cancelled with interruption in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	boolean pendingTrackInfo = false;
	
	/**
	 * Decides whether onStop saves the list and whether onRestart reloads or re-expands it. It is
	 * restored from the bundle when the manager is still busy at recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * Controls whether onCreateOptionsMenu keeps the refresh item and so whether a spinner can be
	 * shown at all. It is set when the list is expandable.
	 */
	private boolean needRefreshAction;
	
	/**
	 * The activity's own list. It stays null until the fixed list is built or a manager broadcast
	 * arrives, and PlaylistManagerReceiver replaces it wholesale, so every handler checks it
	 * before use.
	 */
	Playlist playlist;
	/**
	 * Added to a list or menu position to get the playlist index, in both the list-click and
	 * context-menu paths.
	 */
	private int playlistOffset;
	PlaylistLoader playlistLoader;
	
	/**
	 * Filled by onSaveInstanceState or onRestoreInstanceState and applied once in onResume, then
	 * set back to null.
	 */
	private Parcelable listState;
	/**
	 * Hosts the indeterminate progress action view. It is null when the menu was built without the
	 * refresh item or before the menu exists.
	 */
	private MenuItem refreshMenuItem;
    /**
     * Set when showProgress runs before the refresh menu item exists. onCreateOptionsMenu then
     * shows the spinner. The flag is saved across recreation.
     */
    private boolean progressPending;
	private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    
    /**
     * Re-looked up in refreshSeekBar and set to null in onStop, so the receivers must null-check
     * it or look it up again.
     */
    SeekBar seekBar;
    /**
     * The current-time view. setCurrentTime writes it, and the service receiver makes it visible
     * again whenever the blink ticker stops.
     */
    TextView blinkView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
    
    /**
     * The last text passed to setTrackTitle, even when the view is missing. It is saved as
     * StatusText and compared with the no_track placeholder in the service receiver.
     */
    String statusText;
	
    /**
     * Set by the connection callback and cleared in onDestroy. Play, pause and stop send nothing
     * while it is null.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
	boolean audioCacheServiceBound;
	/**
	 * When this is null, download and delete fall back to started-service intents, while cancel
	 * and the saved-position reset are skipped.
	 */
	AudioCacheService audioCacheService;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * When set, updateListAdapter may restart this list from track 0. It is cleared only once the
	 * audio service is available.
	 */
	boolean cacheRefreshPending;
	
	/**
	 * Cleared together with bindRequested in onStop, so the next onStart binds again.
	 */
	boolean audioServiceBound = false;
	/**
	 * Guards against a second bindService call while a bind is already on its way but not yet
	 * connected.
	 */
	private boolean bindRequested = false;
	
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Stays -1 when the default display cannot be read.
	 */
	private int displayRotation = -1;
	
	/**
	 * Feature switches read by the context and options menus. All start true and nothing in this
	 * class changes them, so every entry they guard is offered.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	private static boolean initialized = true;

    /**
     * Shared by all instances, and asked once per onCreate whether the action bar shows the
     * home-as-up affordance for the classic style.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	/**
	 * Asks the playlist manager service to load the saved JSON playlist. maxAge is in
	 * milliseconds; for example, 86400000 is 24 × 60 × 60 × 1000, one day. The result arrives as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		// The action, FILENAME extra and component together form the request the manager answers.
		// savePlaylist and expandPlaylist use the same file name, so all three work on one JSON
		// file.
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71377.PlaylistManager.action.LOAD", null, 
				this, Audio71377_PlaylistManager.class);

		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71377_playlist.json");
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		// startService returns at once. The outcome reaches the activity only while
		// playlistManagerReceiver is registered, which is between onStart and onStop.
		startService(intent);
	}

	/**
	 * Share text for one item. With title "T", artist "A" and year "Y" this gives "T (A, Y)". With
	 * only album and year it gives "T (Al, Y)". A remote item gets " " plus its URI appended. The
	 * result is always passed through the listening_to format.
	 */
	private String buildTitle(AudioItem item) {
		// The builder only ever receives the final formatted string. All the field logic works on
		// s.
		StringBuilder sb = new StringBuilder();
		
		// Stays empty for a null item, so the format gets an empty argument.
		String s = "";
		if (item != null) {
			s = item.getTitle();
			if (s != null && s.length() > 0) {
				String s1 = item.getArtist();
				String s2 = item.getAlbum();
				String s3 = item.getYear();
				
				boolean isArtistSet = s1 != null && s1.length() > 0;
				boolean isAlbumSet = s2 != null && s2.length() > 0;
				boolean isYearSet = s3 != null && s3.length() > 0;
				
				// The parenthesis block is added only when at least one of artist, album or year
				// is non-empty, so a track with only a title stays plain "T".
				if (isArtistSet || isAlbumSet || isYearSet) {
					s += " (";
				
					// Artist leads whenever it is set, and album and year follow after comma
					// separators. For example, artist "A" and album "Al" with no year gives "T (A,
					// Al)", and year alone gives "T (Y)".
					if (isArtistSet) {
						s += s1;
						if (isAlbumSet) {
							s += ", " + s2;
						}
						if (isYearSet) {
							s += ", " + s3;
						}
					}
					else if (isAlbumSet) {
						s += s2;
						if (isYearSet) {
							s += ", " + s3;
						}
					}
					else if (isYearSet) {
						s += s3;
					}
				
					s += ")";
				}
				
				// The URI is appended only when there is a title. Without a title, the URI is
				// already the whole text.
				if (item.isRemote()) {
					if (s.length() > 0) {
						s += " ";
					}
					s += item.getUrl();
				}
			}
			else {
				// No title - use the URI
				s = item.getUrl();
				// A null or empty URI becomes "" so the format never receives null.
				if (s == null || s.length() <= 0) {
					s = "";
				}
				else {
					s = item.getUrl();
				}
			}
		}
		
		// Every path, including a null item or an item with neither title nor URI, goes through
		// the same listening_to format call, so callers always get formatted text.
		sb.append(getString(R.string.listening_to, s));
		return sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker hears about the back press before the superclass finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play and pause swap visibility in updatePlayPauseButtons. Prev and next only move the local
	 * cursor when the service is playing some other list or is unbound.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			// Play, pause and stop all need a connected service. Without one the tap does nothing
			// and shows no message.
			if (viewId == R.id.play) {
				if (audioService != null) {
					// The service must hold this playlist before the play intent, because
					// TRACK_INDEX is an index into it.
					audioService.setPlaylist(playlist);
					// setPlaylist followed by refreshPlaylist is the same pair that playTrack, the
					// manager receiver and attachPlaylist use whenever the service's list changes.
					audioService.refreshPlaylist();
					Intent play = new Intent(audioService.getPlayAction(), null, 
							this, audioService.getClass());
					// Falls back to track 0 when there is no playlist.
					play.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", 
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					// PLAYER_TYPE 0 matches the value onStart puts on its bind intent.
					play.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
					// A started-service intent rather than a direct call, so the command also
					// starts the service and keeps it running after the activity unbinds.
					startService(play);
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent pause = new Intent(audioService.getPauseAction(), null, 
							this, audioService.getClass());
					startService(pause);
				}
			}
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent stop = new Intent(audioService.getStopAction(), null, 
							this, audioService.getClass());
					startService(stop);
				}
			}
			else if (viewId == R.id.prev) {
				// When the service plays this list, prev and next move the service's own cursor.
				// Otherwise only the local cursor moves, and the adapter redraws to show the new
				// current row.
				if (isPlayingThisPlaylist()) {
					Intent prev = new Intent(audioService.getPreviousAction(), null, 
							this, audioService.getClass());
					startService(prev);
				}
				else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter ad = (BaseAdapter)getListAdapter();
						if (ad != null) {
							ad.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent next = new Intent(audioService.getNextAction(), null, 
							this, audioService.getClass());
					startService(next);
				}
				else {
					if (playlist != null) {
						// MANUAL marks a step taken by the user, as opposed to one taken after a
						// track ends.
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter ad = (BaseAdapter)getListAdapter();
						if (ad != null) {
							ad.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two orders. Any order other than SEQUENTIAL turns
				// shuffle off.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					// The toast text is passed here. The options-menu path passes null, which
					// makes setPlaylistMode silent.
					setPlaylistMode(PlayOrder.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				RepeatMode mode = getRepeatMode();
				// The order of the cases decides the cycle, so a new RepeatMode constant would
				// need its own case here to take part in it. Until then it falls to default and
				// the tap does nothing.
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, 
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, 
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, 
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Reports telephony as present when the TelephonyManager service cannot be obtained.
	 */
	private boolean hasTelephony() {
		// Starting at true keeps the ringtone entry and action available when the telephony
		// service cannot be obtained.
		boolean hasTelephony = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			hasTelephony = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasTelephony;
	}
	
	/**
	 * The checks run in order: external storage mounted, playlist present, valid index, not a live
	 * stream, then telephony for the ringtone type only. Each failure shows its own toast.
	 */
	private void setRingtone(int index, int type) {
		// Only the exact MEDIA_MOUNTED state passes. A read-only mount reports a different state
		// and gets the no-external-storage toast.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range index leaves item null, so the request ends in the could-not-get
				// toast rather than an exception.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
								getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
						// Notification and alarm sounds need no telephony; only TYPE_RINGTONE
						// does.
						Intent ringtone = new Intent(this, SetRingtoneService.class);
						// The service receives the item, the playlist folder it is resolved
						// against and the RingtoneManager type. Its answer arrives as a
						// RINGTONE_SET or ERROR broadcast, which setRingtoneReceiver listens for.
						ringtone.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", item);
						ringtone.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", 
								playlist.getFolder());
						ringtone.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", type);
						startService(ringtone);
					}
					else {
						// Reached only for TYPE_RINGTONE on a device whose phone type is
						// PHONE_TYPE_NONE.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, 
							getRingtoneTypeName(type)), 
							Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Accepts only the three RingtoneManager types and throws IllegalArgumentException for any
	 * other type.
	 */
	private String getRingtoneTypeName(int type) {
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
			// Both toasts in setRingtone pass their type through here, so an unexpected type
			// throws before any toast is shown.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Group ids match those added in onCreateContextMenu. The menu item id is the list position,
	 * so playlistOffset is added back here.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Every known group sets this to true after acting, including when its feature flag is off
		// or its preconditions fail. Only an unknown group defers to the superclass.
		boolean handled = false;
		
	    int itemId = item.getItemId();
	    // Items created in onCreateContextMenu use the row position, which is zero or more, as
	    // their id, so -1 marks an item this activity did not add.
	    if (itemId != -1) {
			// For example, with playlistOffset 2, the entry for list row 3 acts on playlist index
			// 5.
			int index = playlistOffset + itemId;
	    	switch (item.getGroupId()) {
	    	case 1:
	    		if (ringtoneEnabled) {
		    		setRingtone(index, RingtoneManager.TYPE_RINGTONE);
	    		}
	    		// The item counts as handled even when the feature flag is off, so it never
	    		// reaches the superclass.
	    		handled = true;
	    		break;
	    	case 2:
	    		if (notificationEnabled) {
		    		setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
	    		}
	    		handled = true;
	    		break;
	    	case 3:
		    	if (alarmEnabled) {
		    		setRingtone(index, RingtoneManager.TYPE_ALARM);
		    	}
		    	handled = true;
	    		break;
	    	case 4:
		    	if (shareEnabled) {
				    AudioItem selectedItem = null;
				    Intent intent = null;
				    if (playlist != null) {
				    	selectedItem = playlist.getItem(index);
				        if (selectedItem != null) {
							String s = buildTitle(selectedItem);
							// Falls back to the app name only when the formatted title comes out
							// empty, so the share sheet never gets blank text.
							if (s.length() == 0) {
								s = getString(R.string.listening_to, 
										ActionBarHelper.getAppName(this, themeStyle));
							}
					        // Create the share intent and start the share activity
				            intent = new Intent(Intent.ACTION_SEND);
				            intent.setType("text/plain");
				            intent.putExtra(Intent.EXTRA_TEXT, s);
				        }
				        else {
				        	Toast.makeText(this, R.string.error_could_not_get_selected_item, 
				        			Toast.LENGTH_LONG).show();
				        }
				    }
				    else {
				    	Toast.makeText(this, R.string.error_no_playlist, 
				    			Toast.LENGTH_LONG).show();
				    }
				    // startActivity runs only when an item was found. The two toasts cover a
				    // missing playlist and a missing item.
				    if (intent != null) {
					    startActivity(intent);
				    }
		    	}
		    	handled = true;
	    		break;
	    	case 6:
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(index);
            		if (audioItem != null) {
            			audioItem.getSource().isLiveStream();
            			// The dialog's onPrepareDialog starts the probe for trackInfoItem, so the
            			// item must be set before showDialog.
            			trackInfoItem = audioItem;
    		            showDialog(DIALOG_GETTING_TRACK_INFO);
            		}
            	}
            	handled = true;
            	break;
	    	// Download through the bound cache service when connected, otherwise through a
	    	// started-service intent. Case 11 asks for autoplay and case 12 does not. Only
	    	// cacheable, non-live items qualify.
	    	case 11:
	            if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(index);
	    			if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
	    				if (audioCacheService != null) {
	            			audioCacheService.download(audioItem.getUrl(), 
	            					false, true);
	            		}
	            		else {
	        				Intent download = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", 
	        						null, getApplicationContext(), AudioCacheService.class);
	        				download.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
	        				download.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
	        				startService(download);
	            		}
	    			}
	    		}
	    		handled = true;
	    		break;
	    	case 12:
	            if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(index);
	    			if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
	    				if (audioCacheService != null) {
	            			audioCacheService.download(audioItem.getUrl(), 
	            					false, false);
	            		}
	            		else {
	        				Intent download = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", 
	        						null, getApplicationContext(), AudioCacheService.class);
	        				download.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
	        				download.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
	        				startService(download);
	            		}
	    			}
	    		}
	    		handled = true;
	    		break;
	    	// Cancelling needs the bound cache service. Without it the request is dropped.
	    	case 13:
	            if (playlist != null) {
	            	if (audioCacheService != null) {
		    			AudioItem audioItem = playlist.getItem(index);
	    				if (audioItem != null) {
		            		audioCacheService.cancelDownload(audioItem.getUrl());
		    			}
	            	}
	            }
	    		handled = true;
	    		break;
	    	case 14:
	            // Groups 14 and 15 both start playback at the chosen index through playTrack,
	            // which also binds when needed. onCreateContextMenu in this class adds neither
	            // group.
	            playTrack(index);
	    		handled = true;
	    		break;
	    	case 15:
	            playTrack(index);
	    		handled = true;
	    		break;
	    	// Pause and stop act only when the service is playing this playlist and the chosen row
	    	// is its current track.
	    	case 16:
	    		if (audioService != null) {
					if (playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && 
								playlist.isCurrentIndex(index)) {
							// Playing this playlist, it's the current item
			    			audioService.refreshPlaylist();
			    			audioService.setAutoResume(false);
							Intent pause = new Intent(audioService.getPauseAction(), null, 
									this, audioService.getClass());
							startService(pause);
						}
					}
	    		}
	    		handled = true;
	    		break;
	    	case 17:
	    		if (audioService != null) {
					if (playlist != null) {
						if (playlist.matches(audioService.getPlaylist()) && 
								playlist.isCurrentIndex(index)) {
							// Playing this playlist, it's the current item
			    			audioService.refreshPlaylist();
			    			audioService.setAutoResume(false);
							Intent stop = new Intent(audioService.getStopAction(), null, 
									this, audioService.getClass());
							startService(stop);
						}
					}
	    		}
	    		handled = true;
	    		break;
	    	case 18:
	    		if (audioService != null) {
					if (playlist != null) {
						// Set only when a saved position was cleared, so the list redraws only if
						// something changed.
						boolean listUpdated = false;
						if (playlist.matches(audioService.getPlaylist()) && 
								playlist.isCurrentIndex(index)) {
							// Playing this playlist, it's the current item
			    			audioService.refreshPlaylist();
			    			audioService.setAutoResume(false);
			    			// seekTo(0) rewinds the track now playing, and setProgress clears the
			    			// stored resume point, keyed by getItemKey rather than by URI, so the
			    			// row shows the start again.
			    			audioService.seekTo(0);
			            	if (audioCacheService != null) {
		            			audioCacheService.setProgress(playlist.getItemKey(index), 0);
			    			}
							listUpdated = true;
						}
						else {
							// Not playing this playlist, just reset the saved position
			            	if (audioCacheService != null) {
		            			audioCacheService.setProgress(playlist.getItemKey(index), 0);
								listUpdated = true;
			    			}
						}

						if (listUpdated) {
							// Update the current time and position of the item
				        	BaseAdapter ad = (BaseAdapter)getListAdapter();
				        	if (ad != null) {
				        		ad.notifyDataSetChanged();
				        	}
						}
					}
	    		}
	    		handled = true;
	    		break;
	    	// Delete goes through the bound cache service when connected, otherwise through a
	    	// started-service intent.
	    	case 19:
	        	if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(index);
	        		if (audioItem != null) {
		            	if (audioCacheService != null) {
		            		audioCacheService.deleteItem(audioItem.getUrl());
		            	}
		            	else {
							Intent delete = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", 
									null, getApplicationContext(), AudioCacheService.class);
							delete.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
							startService(delete);
		            	}
	        		}
	        	}
	    		handled = true;
	    		break;
	    	default:
	    		// Returns straight away, so a group not listed above gets the superclass result,
	    		// not handled.
	    		return super.onContextItemSelected(item);
	    	}
	    }
	    else {
	    	handled = super.onContextItemSelected(item);
	    }
	    return handled;
	}
	
	/**
	 * The intent carries only the file name. The playlist itself goes through the static setter,
	 * which must run before the service is started.
	 */
	final void savePlaylist() {
	    // Uses the same file name as loadPlaylist, so the next load reads what this writes.
	    Intent intent = new Intent("com.lorsalin.freeonline12.Audio71377.PlaylistManager.action.SAVE", null, 
				this, Audio71377_PlaylistManager.class);

	    // Save the playlist
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71377_playlist.json");
	    // Placed before startService so the list is already in the manager's static slot when the
	    // SAVE intent is handled.
	    Audio71377_PlaylistManager.setCurrentPlaylist(playlist);
	    startService(intent);
	}

	/**
	 * -1 means not yet resolved. onCreate fills it, and onStart and both share fallbacks read it
	 * for the theme and app name.
	 */
	int themeStyle = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // Every findViewById below searches this layout, so the content view must be set first.
	    setContentView(R.layout.audio_list);
	    
	    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
	    // Must call ViewStub's setLayoutResource() before inflating.
	    if (stub != null) {
	    	stub.setLayoutResource(R.layout.music_controls);
	    	// The inflated controls keep the id given in their own layout.
	    	stub.setInflatedId(View.NO_ID);
	        // A ViewStub can be inflated only once, so this block relies on onCreate running once
	        // per activity instance.
	        View v = stub.inflate();
	        if (v == null) {
	        	stub.setVisibility(View.GONE);
	        }
	        else {
	            // Get the colors right
	            TextView text = (TextView)v.findViewById(R.id.track_title);
	            if (text != null) {
	                try {
		                // A parse failure leaves the layout's default text color.
		                int color = Color.parseColor("#bebebe");
	                    text.setTextColor(color);
	                }
	                catch (IllegalArgumentException e) {
	                	// Ignore
	                }
	            }
			}
	    }
	    
	    // The two buttons are cached because updatePlayPauseButtons toggles their visibility on
	    // every state change. Both lookups are lazy, so either method can run first.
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
	    
		// Prev and next are not cached: their listeners are set once and nothing changes them
		// later.
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		
		button = (ImageButton)findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		
		// The clickable boxes wrap the indicator images that updateShuffleIndicator and
		// updateRepeatIndicator redraw. onClick tells them apart by the box ids.
		View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
        	view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
        	view.setOnClickListener(this);
        }
        
        // The theme style is resolved once per instance; later onCreate paths reuse it.
        if (themeStyle == -1) {
      	  themeStyle = ActionBarHelper.getThemeId(this);
        }
    	// A null action bar skips both configuration and theming. onStart still calls updateTheme
    	// with whatever getSupportActionBar returns.
    	ActionBar bar = getSupportActionBar();
    	if (bar != null) {
    		ActionBarHelper.configure(bar, false, 
    				themeHelper.shouldUseHomeAsUp(this, "classic"));
    		ActionBarHelper.applyTheme(this, bar, themeStyle);
    	}

		ListView lv = getListView();
		// Long presses on rows now reach onCreateContextMenu, whose items are handled in
		// onContextItemSelected.
		registerForContextMenu(lv);

		view = findViewById(R.id.background_frosting);
		if (view != null) {
			// ARGB value: alpha 0x7f, about half opacity, over a dark grey.
			view.setBackgroundColor(0x7f333333);
		}

		// Stays false on a fresh start, so a fresh start always uses the one-day max age when it
		// loads.
		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
	        trackInfoDialogShown = savedInstanceState.getBoolean("ShowingTrackInfo");
	        
	        trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
	        // True when a track-info probe or the track-info dialog was active before recreation.
	        restoringTrackInfo = trackInfoItem != null || trackInfoDialogShown;
	        
	        trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	        trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	        trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	        trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	        trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	        trackInfoDetails = savedInstanceState.getString("TrackInfoDescription");
	        trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	        
	        // Showing the saved title before any binding avoids a blank title bar. setTrackTitle
	        // also writes the text back into statusText.
	        statusText = savedInstanceState.getString("StatusText");
	        if (statusText != null) {
	        	setTrackTitle(statusText);
	        }
	        
			// These keys mirror the ones written in onSaveInstanceState. A missing key reads as
			// false.
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");			
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");			
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Always reset here, so a restored activity never inherits a sync request.
        cacheRefreshPending = false;
        
		// If the manager is not running, either start a load (expandable list) or build the fixed
		// list straight from the resource arrays.
		if (!Audio71377_PlaylistManager.isLoadingOrExpanding(this)) {
			// Whether a list is expandable is judged from the track types and files arrays
			// together.
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio71377_track_types, 
					R.array.Audio71377_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// Allow playlist reloading every 24 hours
				if (!trackInfoDialogShown && !restoringTrackInfo) {
					loadPlaylist(86400000);
				}
				else {
					// Zero replaces the one-day max age whenever a track-info probe or dialog was
					// active before recreation.
					loadPlaylist(0);
				}
			}
			else {
				// The fixed list takes its order and repeat settings from preferences, so it
				// agrees with the indicators and menu checks from the start.
				playlist = new PlaylistBuilder(this)
					.setId("Audio71377/playlist_496514_529499_71377")
					.addTracks(this, R.array.Audio71377_track_files, 
							R.array.Audio71377_track_titles, 
							R.array.Audio71377_track_descriptions, 
							R.array.Audio71377_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				// Force list adapter population
				updateListAdapter(lv);
			}
		}
		else {
			// On recreation, expandability comes from the saved bundle instead of being
			// recomputed.
			if (savedInstanceState == null) {
				// A fresh instance that finds the manager busy still needs these flags, because
				// the menu's refresh item depends on needRefreshAction.
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Audio71377_track_types, 
						R.array.Audio71377_track_files);
				needRefreshAction = playlistExpandable;
			}
			// A load or expand is still running, so show the spinner; it may be deferred until the
			// menu exists.
			if (Audio71377_PlaylistManager.isExpanding(this)) {
				// Only an expansion brings up the spinner here. A plain load in progress shows
				// none.
				showProgress();
			}
  		}

		// Volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Tracker and UI helper setup run after the playlist decision, so they see the final
		// layout and action bar.
		ActivityTracker.onCreate(this);
		UiHelper.init(this);

	    // Get the default display's rotation
	    WindowManager manager = (WindowManager)getSystemService(WINDOW_SERVICE);
	    // getRotation returns one of the Surface.ROTATION_ constants. The value is only stored
	    // here.
	    Display display = manager.getDefaultDisplay();
	    if (display != null) {
	    	displayRotation = display.getRotation();
	    }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    // The cast holds because only the ListView is registered for context menus.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
	    // The menu item id stores the raw list position. onContextItemSelected adds playlistOffset
	    // again.
	    int index = info.position + playlistOffset;
	    // For an invalid index nothing is added, so the menu shows neither a header nor any
	    // entries.
	    if (playlist != null && 
	    		playlist.isValidIndex(index)) {
	    	AudioItem item = playlist.getItem(index);
	    	if (item != null) {
		        menu.setHeaderTitle(item.getTitle());
		        // Track info is offered only when the item itself could be read.
		        menu.add(  6, info.position, 0, 
		        		R.string.audio_context_menu_track_info); 	// Track Info
	    	}
	    	else {
		        menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	}

	        // Ringtones can only be set on devices with telephony
	        if (ringtoneEnabled && 
	        		hasTelephony()) {
	        	menu.add(  1, info.position, 0, 
	        			R.string.audio_context_menu_ringtone); 			// Ringtone
	        }

	        if (notificationEnabled) {
		        menu.add(  2, info.position, 0, 
		        		R.string.audio_context_menu_notification_sound); 	// Notification Sound
	        }

	        if (alarmEnabled) {
		        menu.add(  3, info.position, 0, 
		        		R.string.audio_context_menu_alarm_sound); 			// Alarm Sound
	        }

	        if (shareEnabled) {
		        menu.add(  4, info.position, 0,
		        		R.string.audio_context_menu_share); 			// Share
	        }
	        // Download or delete is chosen from the cache file's current existence. A kept item
	        // offers delete (group 19), other items offer download without autoplay (group 12).
	        // With the cache service unbound, isCached is false, so download is offered.
	        if (item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
		        boolean kept = isCached(item.getUrl());
		        menu.add(kept ? 19 : 12, info.position, 0,
		        		kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
	        }
	    }
	}
	
	//
	// Options menu
	//
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share intent is built once, here, from the state at menu creation time.
		MenuInflater inflater = getSupportMenuInflater();
		// The audio menu is inflated first, so its share item can be configured or removed before
		// the default entries are added.
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
        if (shareMenuEnabled) {
	        MenuItem item = menu.findItem(R.id.share);
	        if (item != null) {
		        ShareActionProvider provider = 
		        		(ShareActionProvider)item.getActionProvider();
		        if (provider != null) {
		        	// Provider configuration: a history file name, then the share intent.
		        	provider.setShareHistoryFileName("share_history.xml");
		        	provider.setShareIntent(createShareIntent());
		        }
	        }
        }
        else {
	        menu.removeItem(R.id.share);
        }
        
        // Default entries, including refresh, follow the audio ones, so findItem(R.id.refresh)
        // below can see them.
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
	        // Kept so showProgress and hideProgress can swap its action view later.
	        refreshMenuItem = menu.findItem(R.id.refresh);
	        // The refresh item now exists, so a deferred spinner can be shown.
	        if (progressPending) {
				showProgress();
	        }
        }
        else {
            refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }

        // The superclass return value decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Checks the radio entries that match the stored shuffle and repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs every time the menu opens, so the checked radio items follow changes made through
		// the on-screen indicators.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				// Any order other than SEQUENTIAL checks the shuffle-on entry.
				MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int checkedId;
				switch (mode) {
				case OFF:
					checkedId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkedId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkedId = R.id.repeat_mode_all;
					break;
				default:
					checkedId = R.id.repeat_mode_off;
					break;
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Share text preference order: the service's now-playing text (skipping the no_track
	 * placeholder) plus the URI for a remote item; otherwise the playlist's current item;
	 * otherwise the app title.
	 */
	private Intent createShareIntent() {
		String text = "";
		// hasTrack gates the service branch. A bound service with no track falls through to the
		// playlist branch.
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			// The no_track placeholder is compared by string, so it must match the text the
			// service reports when nothing is loaded.
			if (nowPlaying != null && nowPlaying.length() > 0 && 
					!nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			// For example, now-playing "N" on a remote item with URL "u" gives the listening_to
			// text for "N", then a space, then "u". A remote item with no usable now-playing text
			// shares the bare URL.
			if (item != null && item.isRemote()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUrl();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Used only when the service is unbound or not prepared.
			text = buildTitle(playlist.getCurrentItem());
		}
		// Never sends empty text.
		if (text.length() == 0) {
			text = getString(R.string.listening_to, 
					ActionBarHelper.getAppName(this, themeStyle));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
	
	/**
	 * Applies the order to the local list and to the service's list, updates the indicator,
	 * persists the choice and shows an optional toast.
	 */
	private void setPlaylistMode(PlayOrder order, String text) {
        // The local list is updated first, so the hasSameOrder check below compares the service
        // list against the new order.
        if (playlist != null) {
        	playlist.setPlayOrder(order);
        	// The local list is reshuffled every time shuffle is chosen.
        	if (order == PlayOrder.SHUFFLE) {
        		playlist.shuffle();
        	}
        }
        // The service's list may be a different object from the local one, so it is updated
        // separately.
        Playlist p = null;
        if (audioService != null) {
        	p = audioService.getPlaylist();
        }
        if (p != null) {
            p.setPlayOrder(order);
        	if (order == PlayOrder.SHUFFLE) {
        		// We need to reshuffle only if we're changing to a different playlist
        		if (playlist != null) {
        			// The service list is reshuffled only when hasSameOrder reports false against
        			// the local list, or when there is no local list to compare with.
        			if (!p.hasSameOrder(playlist)) {
        				// Different playlist
                    	p.shuffle();
        			}
        		}
        		else {
        			p.shuffle();
        		}
        	}
        }
    	// The indicator and the preference are updated even when neither list exists, so the
    	// choice survives until a list arrives.
    	updateShuffleIndicator(order);
        // Same preferences file and key that getPlaylistMode reads. commit writes synchronously.
        SharedPreferences preferences = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
        // Options-menu calls pass null, so they change the mode without a toast.
        if (text != null && text.length() > 0) {
        	showToast(text);
        }
	}
	
    /**
     * The stored value is the enum name. Renaming a PlayOrder constant makes valueOf throw for
     * values already saved.
     */
    final PlayOrder getPlaylistMode() {
		PlayOrder order = null;
        SharedPreferences preferences = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// SEQUENTIAL is the default when nothing has been stored.
			order = PlayOrder.valueOf(preferences.getString(
					"PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}
		// valueOf never returns null, so these fallbacks run only when getSharedPreferences
		// returns null.
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				order = audioService.getPlayOrder();
			}
			else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}
	
	/**
	 * Pushes the mode to the service and the local list, then persists it under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String text) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
        if (playlist != null) {
        	playlist.setRepeatMode(mode);
        }
		updateRepeatIndicator(mode);
		
		// Save the repeat mode
		SharedPreferences preferences = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}
	
    /**
     * Reads REPEAT_MODE from the same preferences file as getPlaylistMode, with OFF as the
     * default. The playlist and service fallbacks below run only if getSharedPreferences returns
     * null.
     */
    final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences preferences = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			// Renaming a RepeatMode constant makes valueOf throw for values already saved.
			mode = RepeatMode.valueOf(preferences.getString(
					"REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
    /**
     * Maps the mode to its indicator drawable. Any value outside the three known modes shows the
     * off icon, and a layout without the indicator view skips the update.
     */
    void updateRepeatIndicator(RepeatMode mode) {
    	ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
    	if (view != null) {
	    	switch (mode) {
	    	case OFF:
	    		view.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_repeat_off));
	    		break;
	    	case ONE_TRACK:
	    		view.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_repeat_one));
	    		break;
	    	case ALL_TRACKS:
	    		view.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_repeat_all));
	    		break;
	    	default:
	    		view.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_repeat_off));
	    		break;
	    	}
    	}
    }

    /**
     * One Toast is reused, so quick taps replace the text instead of queueing messages.
     */
    private void showToast(String text) {
    	if (text != null && text.length() > 0) {
    		// The Toast is created once with empty text. setText then replaces the message for
    		// every later call.
    		if (toast == null) {
    	        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
    	    	toast.setText(text);
    	    	toast.show();
    		}
    	}
    }

    /**
     * Maps the order to the shuffle indicator drawable. SEQUENTIAL and any unknown order show the
     * off icon.
     */
    void updateShuffleIndicator(PlayOrder order) {
    	ImageView view = (ImageView)findViewById(R.id.indicator_shuffle);
    	if (view != null) {
	    	switch (order) {
	    	case SEQUENTIAL:
	    		view.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_shuffle_off));
	    		break;
	    	case SHUFFLE:
	    		view.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_shuffle_on));
	    		break;
	    	default:
	    		view.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_shuffle_off));
	    		break;
	    	}
    	}
    }

    @Override
	protected void onDestroy() {
		// The tracker is told before the superclass runs its own destroy steps.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		
		// The probe task holds a callback to this activity, so it is cancelled before the
		// references are dropped.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		trackInfoItem = null;
		
		// Receivers are already unregistered by onStop, so this mainly stops later callbacks on
		// this instance from reaching the old service object.
		audioService = null;
		
		// Clearing both drawables releases this view's references to them before the field is
		// dropped.
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}
	
	/**
	 * A negative position, after the offset is added, starts nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int index, long id) {
	    // With playlistOffset at 0, the list position and the playlist index are the same.
	    int pos = index + playlistOffset;
	    if (pos >= 0) {
	    	playTrack(pos);
	    }
		super.onListItemClick(l, v, index, id);
	}
	
	/**
	 * Creates the adapter on first use and later only swaps its playlist. The scroll position is
	 * restored from the values written by saveListPosition.
	 */
	void updateListAdapter(ListView lv) {
		if (lv != null) {
    		// The first call builds the adapter with the row layout. Later calls keep the adapter
    		// and only swap its playlist.
    		if (getListAdapter() == null) {
    			setListAdapter(new PlaylistAdapter(this, playlist, 
    					R.layout.audio_list_row_audio71377));
    		}
    		else {
    			PlaylistAdapter ad = (PlaylistAdapter)getListAdapter();
    			if (ad != null) {
    				ad.setPlaylist(playlist);
    			}
    		}
    		
    		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    		if (prefs != null) {
    			// Written by saveListPosition. Defaults of 0 put the first row at the top when
    			// nothing was saved.
    			int listIndex = prefs.getInt("listIndex", 0);
    			int listTop = prefs.getInt("listTop", 0);
    			getListView().setSelectionFromTop(listIndex, listTop);
			}
    		// Sync up the player UI to the playlist
    		if (cacheRefreshPending && playlist != null) {
    			if (audioService != null) {
    				boolean playingThis = playlist.matches(audioService.getPlaylist());
    				// Playback goes back to track 0 only when the service is idle or is busy with
    				// another list. It never interrupts this list's own playback.
    				if (audioService.isIdle() || 
    						(audioService.isActive() && !playingThis)) {
    					// Take user back to the beginning
    					playTrack(0);
    				}
    				// The flag is cleared only once a service is available, so an unbound first
    				// call keeps the request.
    				cacheRefreshPending = false;
    			}
    		}
		}
	}

	// Hands the loaded playlist to the audio service, keeping the current track if it is still there
	void attachPlaylist(Playlist newPlaylist) {
		// With no service or no new list, nothing is attached and the service keeps its old list.
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.sync();
				// Index carrying happens only when the service holds some other list object. It
				// stops entirely if the new list doesn't match the service's list.
				if (!current.isSame(playlist)) {
					// A list that does not match is left unattached, so the service keeps playing
					// from its current list.
					if (!current.matches(newPlaylist)) {
						return;
					}
					// The service list's cursor is the first guess for the track the new list
					// should point at.
					int index = current.getCurrentIndex();
					// If the service list's cursor is unset or disagrees with the item actually
					// playing, look up the playing item in the new list: first by item, then by
					// URI.
					if (index == -1 || 
							!AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
						// For example, if the service list's cursor is 4 but the service is
						// playing an item found at index 2 of the new list, the lookup returns 2
						// and the new list's cursor moves there.
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUrl());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's own current index.
					if (newPlaylist.isValidIndex(index)) {
						// setCurrentIndex runs only for an index the new list accepts.
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list inherits the service's player state before it replaces the
				// service's list.
				newPlaylist.setState(audioService.getState());
			}
			// Reached only when the service has no list, holds the same list, or holds a matching
			// one. It replaces the service's list and refreshes it.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * False when the cache service is unbound or the URI is null or empty; otherwise checks the
	 * cache file on disk.
	 */
	boolean isCached(String uri) {
		// Short-circuit order matters: getPath is called only with a bound service and a non-empty
		// URI.
		return audioCacheService != null && uri != null && uri.length() > 0 && 
				new File(audioCacheService.getPath(uri)).exists();
	}
	
	
	//
	// Options menu
	//
  
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		// Item ids come from the two inflated menu resources.
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stop = new Intent(audioService.getStopAction(), null, 
						this, audioService.getClass());
				startService(stop);
			}
			handled = true;
			break;
    	case R.id.refresh:
    		// The scroll position is saved first so updateListAdapter can restore it after the
    		// expanded list arrives.
    		saveListPosition();
		    expandPlaylist();
    		handled = true;
    		break;
	    case R.id.share:
	    	// Create the share intent and start the share activity
	    	Intent intent = createShareIntent();
	    	startActivity(intent);
	    	handled = true;
	    	break;
        // The shuffle entries leave handled false, so after the mode changes the item still goes
        // to ActionBarHelper and the superclass.
        case R.id.shuffle_mode_on:
        	setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
        	setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
        	// The repeat entries act only when a local list exists. Otherwise the item falls
        	// through unhandled and the mode does not change.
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
		// Only a toast is shown. The list is not scrolled.
		case R.id.goto_current_track:
        	Toast.makeText(this, R.string.no_current_track, 
            		Toast.LENGTH_LONG).show();
        	handled = true;
            break;
		}
		
		// A handled item stops here. Otherwise ActionBarHelper gets the first chance before the
		// superclass.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || 
				super.onOptionsItemSelected(item);
    }
    
    
    //
    // Right-click context menu
    //
    
    
    final boolean isPlayingThisPlaylist() {
    	// False when the service is unbound or there is no local playlist.
    	return audioService != null && playlist != null &&
    			playlist.matches(audioService.getPlaylist());
    }
    
    /**
     * trackIndex is a playlist index. The service gets this list and a play intent for that index,
     * then the activity binds if not yet connected.
     */
    private void playTrack(int trackIndex) {
    	// The local cursor moves even when no service is connected, so the row still shows as
    	// current.
    	if (playlist != null) {
    		playlist.setCurrentIndex(trackIndex);
    	}
        // The adapter is indexed by trackIndex, a playlist index. These two agree while
        // playlistOffset is 0.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
        if (audioItem != null) {
            // With no service connected, no play intent is sent and nothing binds from here.
            // onStart's bind is then the only one.
            if (audioService != null) {
            	audioService.setPlaylist(playlist);
            	audioService.refreshPlaylist();
            	audioService.setAutoResume(false);
            	
    	    	Intent play = new Intent(audioService.getPlayAction(), null, 
    	    			this, audioService.getClass());
    	    	play.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", trackIndex);
    	    	startService(play);

            	// Cleared so refreshSeekBar re-reads the now-playing title.
            	trackTitleView = null;
            	// startService keeps the service running independently of the binding made here.
            	if (!audioServiceBound) {
	            	// Bind to the service
		    	    bindRequested = true;
		    	    // The play intent doubles as the bind intent. bindRequested stops onStart from
		    	    // binding again before the connection arrives.
		    	    bindService(play, audioConnection, Context.BIND_AUTO_CREATE);
            	}
            	else {
            		// Already bound, so the seek bar can be refreshed at once rather than from the
            		// connection callback.
            		refreshSeekBar();
            	}
            }
        } 
    }

	/**
	 * Saves the first visible row and its pixel offset from the top, matching setSelectionFromTop
	 * in updateListAdapter.
	 */
	private void saveListPosition() {
		// Save the first visible list position
	    int listIndex = getListView().getFirstVisiblePosition();

		// Save scroll indicator position
	    int listTop = 0;
	    // getTop of the first child is zero or negative when that row is partly scrolled off.
	    // setSelectionFromTop takes the same value to land on the same pixel.
	    View firstVisibleView = getListView().getChildAt(0);
    	if (firstVisibleView != null) {
    		listTop = firstVisibleView.getTop();
    	}
	    
	    // Save the scroll position
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    		    editor.putInt("listIndex", listIndex);
    		    editor.putInt("listTop", listTop);
    		    // Player state and current track are written only when a playlist exists.
    		    if (playlist != null) {
    		    	editor.putString("playerState", 
    		    			playlist.getPlayerState().name());
    		    	// Stores -1 when the list has no current item.
    		    	editor.putInt("currentTrack", playlist.getCurrentIndex());
    		    }
    		    // commit writes synchronously, so the values are on disk before onPause returns.
    		    editor.commit();
    		}
    	}
	}
	
    @Override
	protected void onPause() {
		// The tracker is told before the superclass pause steps and before the list position is
		// saved.
		ActivityTracker.onPause(this);
		super.onPause();
		
		// Save the ListView state
		saveListPosition();
		// Cleared on every pause. It is set again only by onRetainNonConfigurationInstance.
		retainingConfig = false;
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		// Restored once, then dropped so a later resume does not jump back.
		if (listState != null) {
	        // Applying the saved ListView state restores the scroll position after a recreation or
	        // a resume.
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
    	
    	// Save the ListView state (= includes scroll position)
    	listState = getListView().onSaveInstanceState();
        // Kept in the field too, so onResume can restore the list without recreation.
        outState.putParcelable("listState", listState);
        
        // If one exists, keep track of the audio item that's being probed for track info
        if (trackInfoItem != null) {
        	// Written only when non-null, so onCreate reads null for GettingTrackInfo when no
        	// probe was running.
        	outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        // The flag is always written, so a restore can tell a closed dialog from a missing key.
        outState.putBoolean("ShowingTrackInfo", trackInfoDialogShown);
        // The scroll offset is read only while the dialog view exists; otherwise the last stored
        // value is saved.
        if (trackInfoDialogShown && trackInfoView != null) {
            View scrollView = (View)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
            	// Read from the live scroll view, so the saved value matches what the user saw at
            	// that moment.
            	int scrollY = scrollView.getScrollY();
            	trackInfoScrollY = scrollY;
            	outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDetails);
        
		// A spinner deferred for lack of a menu item survives recreation through this flag.
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Caches the total-time view on first lookup. A layout without it makes every call do nothing.
	 */
	private void setTotalTime(String timeStr) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
		    totalTimeView.setText(timeStr);
		}
	}

	/**
	 * Caches the current-time view on first lookup. The service receiver also writes through here
	 * on position and state changes.
	 */
	void setCurrentTime(String timeStr) {
		if (blinkView == null) {
			blinkView = (TextView)findViewById(R.id.time_current);
		}
		if (blinkView != null) {
		    blinkView.setText(timeStr);
		}
	}

	/**
	 * Stores the text in statusText even when the view is missing, so the saved state and the
	 * receiver's placeholder checks always see the latest title. onStop and playTrack clear the
	 * view field to force a fresh lookup.
	 */
	final void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
        	trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
	}
	
	/**
	 * The seek bar is live only while the service plays this list. A position or duration of -1
	 * shows as 0:00.
	 */
	final void refreshSeekBar() {
		// Looked up on every call because onStop sets the field to null.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	if (seekBar != null) {
	    	if (isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService != null && 
						audioService.hasTrack()) {
					// Max and progress both use the service's position units, and TimeFormatter
					// formats the same values for display.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPosition = audioService.getPosition();
					// A position of -1 from the service shows as 0:00 with the bar at its start.
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(
								TimeFormatter.format(currentPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					// Read a second time rather than reusing the max set above. A value of -1
					// shows as 0:00.
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(
								TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					
					if (audioService.isPlaying()) {
			        	// Progress ticks are scheduled only while playing, one second ahead.
			        	seekBar.postDelayed(progressUpdater, 1000);
					}
				}
	        	else {
			        seekBar.setProgress(0);
	        	}
				// A new listener is attached on every refresh, replacing the one set before.
				seekBar.setOnSeekBarChangeListener(
						new SeekBarListener71377(this));
				// isPlayingThisPlaylist already ensured audioService is non-null here.
				updatePlayPauseButtons(audioService.isPlaying());
			}
	    	else {
	    		seekBar.setEnabled(false);
	    	}
    	}
	}
	
	/**
	 * Exactly one of play and pause is visible. Pause shows only while this list is the one
	 * playing.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
        // For example, isPlaying true while the service plays another list gives false, so play
        // stays visible and pause stays hidden.
        boolean show = isPlaying && isPlayingThisPlaylist();
    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
    	if (playButton != null) {
			if (show) {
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
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
    	}
	}

    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Managed dialogs are built once by onCreateDialog and filled here before every show.
		if (id == DIALOG_TRACK_INFO) {
    		// trackInfoView exists only after onCreateDialog has built the dialog once. Each
    		// section is hidden when its text is null or empty.
    		if (trackInfoDialogShown && 
    				trackInfoView != null) {
    			// Set title
    			TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
    			if (textView != null) {
        			// Set text
            		if (trackInfoTitle != null && 
            				trackInfoTitle.length() > 0) {
            			// A missing or empty title falls back to track_has_no_title instead of
            			// hiding the title line.
            			textView.setText(trackInfoTitle);
            		}
            		else {
            			textView.setText(getString(R.string.track_has_no_title));
            		}
    			}
    			
    			// Set artist section
    			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
    			View artistLine = trackInfoView.findViewById(R.id.artist_line);
    			textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
    			// The heading, divider line and text of each section are shown or hidden together,
    			// so no empty heading is ever left on screen.
    			if (trackInfoArtist != null && 
    					trackInfoArtist.length() > 0) {
    				if (artistHeading != null) {
    					artistHeading.setVisibility(View.VISIBLE);
    				}
    				if (artistLine != null) {
    					artistLine.setVisibility(View.VISIBLE);
    				}
    				if (textView != null) {
    					textView.setText(trackInfoArtist);
    					textView.setVisibility(View.VISIBLE);
    				}
    			}
    			else {
    				if (artistHeading != null) {
    					artistHeading.setVisibility(View.GONE);
    				}
    				if (artistLine != null) {
    					artistLine.setVisibility(View.GONE);
    				}
    				if (textView != null) {
    					textView.setVisibility(View.GONE);
    				}
    			}
    			
    			// Set album section
    			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
    			View albumLine = trackInfoView.findViewById(R.id.album_line);
    			textView = (TextView)trackInfoView.findViewById(R.id.album_text);
    			// The album section follows the same show-or-hide rule as the artist section.
    			if (trackInfoAlbum != null && 
    					trackInfoAlbum.length() > 0) {
    				if (albumHeading != null) {
    					albumHeading.setVisibility(View.VISIBLE);
    				}
    				if (albumLine != null) {
    					albumLine.setVisibility(View.VISIBLE);
    				}
    				if (textView != null) {
    					textView.setText(trackInfoAlbum);
    					textView.setVisibility(View.VISIBLE);
    				}
    			}
    			else {
    				if (albumHeading != null) {
    					albumHeading.setVisibility(View.GONE);
    				}
    				if (albumLine != null) {
    					albumLine.setVisibility(View.GONE);
    				}
    				if (textView != null) {
    					textView.setVisibility(View.GONE);
    				}
    			}
    			
    			// Set year section
    			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
    			View yearLine = trackInfoView.findViewById(R.id.year_line);
    			textView = (TextView)trackInfoView.findViewById(R.id.year_text);
    			// The year section follows the same rule. Its text is shown as given.
    			if (trackInfoYear != null && 
    					trackInfoYear.length() > 0) {
    				if (yearHeading != null) {
    					yearHeading.setVisibility(View.VISIBLE);
    				}
    				if (yearLine != null) {
    					yearLine.setVisibility(View.VISIBLE);
    				}
    				if (textView != null) {
    					textView.setText(trackInfoYear);
    					textView.setVisibility(View.VISIBLE);
    				}
    			}
    			else {
    				if (yearHeading != null) {
    					yearHeading.setVisibility(View.GONE);
    				}
    				if (yearLine != null) {
    					yearLine.setVisibility(View.GONE);
    				}
    				if (textView != null) {
    					textView.setVisibility(View.GONE);
    				}
    			}
    			
    			// Set shoutcast section
    			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
    			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
    			textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
    			// The shoutcast section follows the same rule and is filled only when the probe
    			// set trackInfoShoutcast.
    			if (trackInfoShoutcast != null && 
    					trackInfoShoutcast.length() > 0) {
    				if (shoutcastHeading != null) {
    					shoutcastHeading.setVisibility(View.VISIBLE);
    				}
    				if (shoutcastLine != null) {
    					shoutcastLine.setVisibility(View.VISIBLE);
    				}
    				if (textView != null) {
    					textView.setText(trackInfoShoutcast);
    					textView.setVisibility(View.VISIBLE);
    				}
    			}
    			else {
    				if (shoutcastHeading != null) {
    					shoutcastHeading.setVisibility(View.GONE);
    				}
    				if (shoutcastLine != null) {
    					shoutcastLine.setVisibility(View.GONE);
    				}
    				if (textView != null) {
    					textView.setVisibility(View.GONE);
    				}
    			}
    			
    			// Set description section
    			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
    			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        		textView = (TextView)trackInfoView.findViewById(R.id.description_text);
        		// The description is the only section that also schedules a scroll on its scroll
        		// view.
        		if (trackInfoDetails != null && 
        				trackInfoDetails.length() > 0) {
        			if (descriptionHeading != null) {
        				descriptionHeading.setVisibility(View.VISIBLE);
        			}
        			if (descriptionLine != null) {
        				descriptionLine.setVisibility(View.VISIBLE);
        			}
        			if (textView != null) {
		        		textView.setText(trackInfoDetails);
		        		textView.setVisibility(View.VISIBLE);
	        			ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	        			if (sv != null) {
		        			// Posted so the scroll runs after the dialog has laid out its text.
		        			sv.post(new ScrollRunnable71377(this, sv));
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
        			if (textView != null) {
        				textView.setVisibility(View.GONE);
        			}
        		}
    		}
    	}
    	else if (id == DIALOG_GETTING_TRACK_INFO) {
        	// Picks a probe by item kind: live stream, packaged asset, or file path. A null item
        	// posts the error runnable instead.
        	AudioItem item = trackInfoItem;
           	// The probe is chosen by item kind: a live stream is read remotely, while stored items
           	// are read from an asset or a file path.
           	if (item != null) {
       			if (item.getSource().isLiveStream()) {
       				// Live stream - read the metadata from the remote source
       				trackInfoItem = item;
       				// Live streams use MetadataCallback. Stored items use TrackInfoCallback71377.
       				// Both callbacks receive the activity and the item.
       				MetadataCallback cb = new MetadataCallback(this, item);
       				RemoteTrackInfoTask task = new RemoteTrackInfoTask(cb);
       				trackInfoTask = task;
       				task.execute(item.getUrl());
       			}
       			else {
       				trackInfoItem = item;
       				// One callback serves both the asset and the file probe.
       				TrackInfoCallback71377 cb = new TrackInfoCallback71377(this, item);
       				if (item.isAsset()) {
       					// Asset files are located in the playlist's folder
	           			AssetTrackInfoTask task = new AssetTrackInfoTask(cb);
	           			trackInfoTask = task;
       					try {
       	           			String filename = item.getUrl();
       	           			String subfolder = playlist != null ? playlist.getFolder() : null;
							if (subfolder != null && !"".equals(subfolder)) {
								// For example, folder "f" and URI "a.mp3" open the asset
								// "f/a.mp3". A null or empty folder leaves the URI unchanged.
								filename = subfolder + "/" + filename;
							}
							// openFd throws for a missing asset and also for an asset stored
							// compressed in the package. Both cases lead to the fallback runnable.
							AssetFileDescriptor afd = getAssets().openFd(filename);
			           		task.execute(afd);
						} 
       					catch (IOException e) {
							// On failure the probe state is cleared and the info runnable is
							// posted for the item anyway.
							e.printStackTrace();
       	    				trackInfoTask = null;
       	       				trackInfoItem = null;
           					if (handler != null) {
           						handler.post(new TrackInfoFallbackRunnable71377(this, item));
           					}
						}
           			}
           			else {
           				// Anything that is neither a live stream nor an asset is treated as a file
           				// path and probed by URL.
           				FileTrackInfoTask task = new FileTrackInfoTask(cb);
           				trackInfoTask = task;
           				task.execute(item.getUrl());
           			}
       			}
    		}
    		else if (handler != null) {
    			// Without an item, the error runnable is posted in place of a probe, so the
    			// progress dialog does not wait on a probe.
    			handler.post(new TrackInfoErrorRunnable71377(this));
    		}
    	}
	}

    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// The about dialog is built by AboutDialogs with no extra state here.
		case DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
	    	// Stored in the field because onPrepareDialog and onSaveInstanceState read this view.
	    	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, 
	            null);
	    	// OK and cancel are each wired to a listener that receives the activity.
	    	dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, 
            		new ClickFlagListener71377(this))
            .setOnCancelListener(new CancelFlagListener71377(this))
            .create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog;
			// Built once and reused. onPrepareDialog starts a fresh probe each time it is shown,
			// and its cancel listener receives the activity.
			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener71377(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
    
    /**
     * Asks the manager to rebuild the list from the resource arrays and save it afterwards. The
     * spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    final void expandPlaylist() {
		// Expand the playlist - track list could be different
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71377.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), Audio71377_PlaylistManager.class);

		// An empty list carrying the same id and the current modes; the manager fills it.
		Playlist playlistToExpand = new PlaylistBuilder(this)
			.setId("Audio71377/playlist_496514_529499_71377")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		// A null builder result keeps the current list on screen with an error toast.
		if (playlistToExpand != null) {
		    Audio71377_PlaylistManager.setCurrentPlaylist(playlistToExpand);
			// Only resource ids go into the intent. The manager reads the track arrays from them.
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio71377_track_files);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio71377_track_titles);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio71377_track_descriptions);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio71377_track_types);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71377_playlist.json");
			// Asks the manager to write the expanded list to the same JSON file that loadPlaylist
			// reads.
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// Shown after startService. If the menu is not built yet, the spinner is deferred
			// through progressPending.
			showProgress();
		}
		else {
	        Toast.makeText(this, R.string.unable_to_expand_playlist, 
	        		Toast.LENGTH_LONG).show();  				
			
			// Show the current playlist
			updateListAdapter(getListView());
		}
	}
    
    /**
     * Defers the spinner through progressPending when the refresh item is not yet in the menu.
     */
    private void showProgress() {
        // setActionView replaces the refresh icon with the progress layout until hideProgress
        // clears it.
        if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
        	progressPending = true;
        }
    }

    /**
     * Always clears any deferred spinner, even without a menu item.
     */
    final void hideProgress() {
        // A null action view restores the refresh item's normal icon.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Posted from refreshSeekBar one second ahead, and only while the service reports playing.
     */
    Runnable progressUpdater = new ProgressVariantRunnable(this);

    /**
     * Created on the thread that builds the activity, the main thread, so runnables posted from
     * onPrepareDialog run on the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
	protected void onRestart() {
    	super.onRestart();
    	// A fixed list is never reloaded on restart. Only an expandable one checks the manager's
    	// stored status.
    	if (playlistExpandable) {
        	ActivityTracker.onRestart();
    		// The status is read from storage through the manager, so it reflects the last load,
    		// save or expand across process restarts.
    		PlaylistStatus status = Audio71377_PlaylistManager.readStatus(this);
    		// EXPANDED re-expands. SAVED reloads with a one-day max age. Any other status does
    		// nothing.
    		if (status == PlaylistStatus.EXPANDED) {
    	        // Redisplay the playlist UI
    			expandPlaylist();
    		}
    		else if (status == PlaylistStatus.SAVED) {
    			// Reload the playlist and update the UI
    			loadPlaylist(86400000);
    		}
    	}
    }
    
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The superclass restores the view hierarchy first. The list state kept here is applied
		// later in onResume.
		super.onRestoreInstanceState(savedInstanceState);

    	// Restore ListView state (= current scroll position)
        listState = savedInstanceState.getParcelable("listState");
	}
	
	/**
	 * Binds to the audio service and registers the receivers. Each registration happens only while
	 * its field is null, which pairs it with one unregister in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();

    	// The tracker is told before any binds or receivers are set up.
    	ActivityTracker.onStart(this);
    	
    	// Set the ActionBar icon theme
  	  	ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);
  	    
    	// Re-read on every start, so a preference changed elsewhere takes effect when the user
    	// comes back.
    	playerType = PodcastPreferences.getPlayerType(this);      	

    	// bindRequested stops repeated binds while the connection is still pending.
    	if (!audioServiceBound && !bindRequested) {
    		bindRequested = true;
			// The bind intent carries the START action and PLAYER_TYPE 0. BIND_AUTO_CREATE creates
			// the service if it is not running.
			Intent play = new Intent("com.lorsalin.freeonline12.audio.action.START", null, 
					this, AudioService.class);
			play.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
			bindService(play, audioConnection, Context.BIND_AUTO_CREATE);
    	}
    	// The cache bind has no pending flag. audioCacheServiceBound is set once the connection
    	// arrives.
    	if (!audioCacheServiceBound) {
    		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    	}
        
		// Receivers are registered after the binds are requested, so a broadcast may arrive before
		// audioService is set. The receiver's isPlayingThisPlaylist gate then ignores it.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
			filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
    		if (audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, filter);
    		}
		}

		// Ringtone results can arrive only while this receiver is registered. A result sent after
		// onStop is not received here.
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
    		if (setRingtoneReceiver != null) {
    			registerReceiver(setRingtoneReceiver, filter);
    		}
		}

		// All five manager outcomes go to one receiver, which tells them apart by action.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.lorsalin.freeonline12.Audio71377.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71377.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lorsalin.freeonline12.Audio71377.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lorsalin.freeonline12.Audio71377.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lorsalin.freeonline12.Audio71377.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
    		if (playlistManagerReceiver != null) {
    			registerReceiver(playlistManagerReceiver, filter);
    		}
		}
        
        // Resume the seekbar updates (if any)
    	refreshSeekBar();
    	
	}
	
	/**
	 * Sets audioService and the bound flag when connected. playTrack and onStart both bind through
	 * it.
	 */
	private ServiceConnection audioConnection = new PlayerVariantServiceConnection(this);
	
	/**
	 * Sets audioCacheService, which the context menu and isCached read.
	 */
	private ServiceConnection cacheConnection = new CacheVariantServiceConnection(this);
	
	/**
	 * Drives the blinking current time. The service receiver starts it on Paused and stops it on
	 * the other states.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkVariantRunnable(this));
	/** Whether the blinking current time shows on the next tick. */
	boolean blinkVisible;
    
	@Override
	protected void onStop() {
		// The playlist is saved before unbinding, while the list still reflects the last changes.
		super.onStop();
	    // Saves only an expandable list, and not while the manager is already saving.
	    if (playlistExpandable && 
	    		!Audio71377_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
	    }
		
		// Runs before unbinding the cache service, which the task reads.
		cancelCacheTasks();
		
        // Unbind from the service
        if (audioServiceBound) {
			// bindRequested is reset with the binding, so the next onStart binds again.
			unbindService(audioConnection);
			audioServiceBound = false;
			bindRequested = false;
        }
        // Cleared here so the next onStart requests a new cache bind.
        if (audioCacheServiceBound) {
        	unbindService(cacheConnection);
        	audioCacheServiceBound = false;
        }
		
        // Each receiver is unregistered and set to null, matching the null checks in onStart, so
        // each start registers exactly once.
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
		
        // Cleared so they are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;
        
        // Clears any deferred spinner too, so a stopped activity carries no pending progress into
        // its next menu.
        hideProgress();
        
		ActivityTracker.onStop(this);
	}

	/**
	 * Cancels the pass over the list's cache states: on stop, and once the cache service it reads
	 * has gone.
	 */
	void cancelCacheTasks() {
		// Interrupts the task if it is running and drops the reference, so a later call does
		// nothing.
		if (cacheUpdateTask != null) {
    		cacheUpdateTask.cancel(true);
    		cacheUpdateTask = null;
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Updates player controls from service broadcasts. It ignores all of them unless the service is
	 * playing the activity's own playlist.
	 */
	static class AudioServiceReceiver extends BroadcastReceiver {
	
		/**
		 * A strong reference to the activity. It is released when onStop unregisters and nulls the
		 * receiver.
		 */
		final Audio71377 activity;
	
		public AudioServiceReceiver(Audio71377 activity) {
			this.activity = activity;
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			// Every action, including ERROR, is ignored unless the service plays the activity's
			// own list.
			if (activity.isPlayingThisPlaylist()) {
		    	if (intentAction != null && 
		    			"com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(
		    		    		intentAction)) {
		        	// The STATE extra drives the switch below. Preparing, Stopped, Playing and
		        	// Paused each reset a different part of the controls.
		        	String state = intent.getStringExtra(
		        			"com.lorsalin.freeonline12.extra.STATE");
		        	intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
		    	    // The STATE extra must be present and name a PlayerState constant. valueOf throws
		    	    // on null or an unknown name.
		    	    switch (PlaybackState.valueOf(state)) {
			    	// Pause is shown while preparing, so a tap during buffering sends pause, not a
			    	// second play.
			    	case Preparing:
			    		if (activity.audioService != null) {
			    			activity.setTrackTitle(
			    					activity.audioService.getNowPlayingText());
			    		}

			    		// Passing true shows pause, because the gate above already confirmed this
			    		// list is playing.
			    		activity.updatePlayPauseButtons(true);
		    		
			    		// Stop blinking the current time
				        if (activity.progressTicker != null) {
				        	if (activity.blinkView != null) {
				        		activity.progressTicker.stop();
				        		activity.blinkView.setVisibility(View.VISIBLE);
				        	}
				        }
		    		
			    		if (activity.seekBar != null) {
			    			activity.seekBar.setProgress(0);
			    		}
		    		
			    		activity.setCurrentTime("0:00");
		    		
			    		break;
			    	// Stopped resets the bar and time to zero and brings back the play button.
			    	case Stopped:
			    		// Looked up again because onStop clears the activity's seekBar field.
			    		if (activity.seekBar == null) {
			    			activity.seekBar = 
			    					(SeekBar)activity.findViewById(R.id.seekbar);
			    		}
			    		if (activity.seekBar != null) {
			    			activity.seekBar.setProgress(0);
			    		}
		    		
			    		activity.setCurrentTime("0:00");
		    		
			    		// Passing false shows play and hides pause.
			    		activity.updatePlayPauseButtons(false);

						// Stop blinking the current time
				        if (activity.progressTicker != null) {
				        	if (activity.blinkView != null) {
				        		activity.progressTicker.stop();
				        		activity.blinkView.setVisibility(View.VISIBLE);
				        	}
				        }
		        	
			    		// Clears the title unless it already shows the no_track placeholder.
			    		if (activity.statusText != null && 
			    				!activity.statusText.equals(
			    						activity.getString(R.string.no_track))) {
				    		// Clear the track title
				    		activity.setTrackTitle("");
			    		}
			    		break;
			    	// refreshSeekBar sets max, position and title, and schedules the next progress
			    	// tick.
			    	case Playing:
			    		activity.refreshSeekBar();
			    		activity.updatePlayPauseButtons(true);
		        	
						// Stop blinking the current time
				        if (activity.progressTicker != null) {
				        	if (activity.blinkView != null) {
				        		activity.progressTicker.stop();
				        		activity.blinkView.setVisibility(View.VISIBLE);
				        	}
				        }
		        	
			    		break;
			    	// Pause hides the pause button and starts the blink, which runs until another
			    	// state stops it.
			    	case Paused:
			    		activity.updatePlayPauseButtons(false);
		    		
			    		// Blink the current time while paused
				        if (activity.progressTicker != null) {
				        	activity.progressTicker.start();
				        }
			        
			    		break;
			    	default:
			    		break;
			    	}
	        	
		        	// Update the controls
		        	BaseAdapter ad = (BaseAdapter)activity.getListAdapter();
		        	// Every state change redraws the rows, so the current-row marker follows the
		        	// service.
		        	if (ad != null) {
		        		ad.notifyDataSetChanged();
		        	}
		    	}
		    	else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(intentAction)) {
		    		// Ticks are dropped while the seek bar field is null, until refreshSeekBar
		    		// looks the bar up again.
		    		if (activity.seekBar != null) {
		    			int currentPosition = intent.getIntExtra(
			    				"com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
		    			activity.seekBar.setProgress(currentPosition);
		    			activity.setCurrentTime(
		        				TimeFormatter.format(currentPosition));
		    		}
		    	}
		    	else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
		    		// A missing extra is treated as empty and shows the no_track placeholder.
		    		String trackTitle = intent.getStringExtra(
		    				"com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
					// Empty text shows the placeholder. While stopped, new text blanks the title
					// unless the placeholder is showing.
					if (trackTitle == null || trackTitle.length() == 0) {
						trackTitle = activity.getString(R.string.no_track);
					}
					else if (activity.audioService != null) {
						PlaybackState trackState = activity.audioService.getState();
						if (trackState == PlaybackState.Stopped) {
							// Playback is stopped, so clear the text
							if (activity.statusText != null && 
									!activity.statusText.equals(
											activity.getString(R.string.no_track))) {
								trackTitle = "";
							}
						}
					}
		    		activity.setTrackTitle(trackTitle);
		    	}
		    	else if ("com.lorsalin.freeonline12.broadcast.ERROR".equals(intentAction)) {
		        	// Error text replaces the title only when the extra is present. A bare ERROR
		        	// broadcast changes nothing.
		        	String errorText = intent.getStringExtra(
		        			"com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
		        	if (errorText != null) {
		        		activity.setTrackTitle(errorText);
		        	}
		    	}
			}
		}
	}

	/**
	 * Receives the ringtone service's result and error broadcasts registered in onStart, matched by
	 * intent action alone.
	 */
	static class SetRingtoneReceiver 
		extends BroadcastReceiver {
	
		final Audio71377 activity;
	
		public SetRingtoneReceiver(Audio71377 activity) {
			this.activity = activity;
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
			}
			else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(intentAction)) {
			}
		}
	}

	/**
	 * Applies playlist manager results to the activity: adopts the loaded or expanded list, or falls
	 * back to expanding.
	 */
	static class PlaylistManagerReceiver 
		extends BroadcastReceiver {
	
		/**
		 * A strong reference to the activity, released when onStop unregisters this receiver.
		 */
		final Audio71377 activity;
	
		public PlaylistManagerReceiver(Audio71377 activity) {
			this.activity = activity;
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			if ("com.lorsalin.freeonline12.Audio71377.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(
					intentAction)) {
	            // Computed before activity.playlist is replaced, so the comparison is against the old
	            // list. It is true when the service is bound but has no playlist.
	            boolean isPlayingThisList = activity.audioService != null;
	            if (activity.audioService != null) {
	            	Playlist audioServicePlaylist = activity.audioService.getPlaylist();
	            	if (audioServicePlaylist != null) {
	            		isPlayingThisList = 
	            			audioServicePlaylist.matches(activity.playlist);
	            	}
	            }
				// Stored modes override whatever the loaded list carried.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playorder = activity.getPlaylistMode();
				// Update the playlist adapter and restore scroll position
	            Playlist managerPlaylist = Audio71377_PlaylistManager.getCurrentPlaylist();
	            if (managerPlaylist != null) {
	            	activity.playlist = managerPlaylist;
	    			activity.playlist.setRepeatMode(repeatMode);
	    			activity.playlist.setPlayOrder(playorder);
	    			// attachPlaylist runs before the adapter update, so the service's current
	    			// track is carried into the new list before it is drawn.
	    			activity.attachPlaylist(activity.playlist);
	        		activity.updateListAdapter(activity.getListView());
				
	    			// Update the shuffle and repeat indicator
	    			activity.updateShuffleIndicator(activity.getPlaylistMode());
	    			activity.updateRepeatIndicator(activity.getRepeatMode());
    			
	    			// Writes the list back right after loading, with the stored repeat and shuffle
	    			// modes just applied.
	    			activity.savePlaylist();
    			
	    			// Update the audio service
	    			if (isPlayingThisList) {
	    				// Only when the service was on the old list does it switch to the new one and
	    				// reset.
	    				activity.audioService.setPlaylist(
	    						activity.playlist);
	    	        	activity.audioService.refreshPlaylist();
	    			}
    	        
	    	        // Refresh the seek bar
	    	        activity.refreshSeekBar();
			    	
		    		// Restarts the paused-time blink, which the new list would otherwise lose.
		    		if (activity.audioService != null && 
		    				activity.isPlayingThisPlaylist() && 
		    				activity.audioService.getState() == PlaybackState.Paused) {
		                // Blink the current time while paused
		                if (activity.progressTicker != null) {
		    				activity.progressTicker.start();
		    			}
		    		}
	            }
			}
			else if ("com.lorsalin.freeonline12.Audio71377.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(
					intentAction)) {
				// Expand the playlist instead
				activity.expandPlaylist();
			}
			else if ("com.lorsalin.freeonline12.Audio71377.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(
					intentAction)) {
	            // Same order as the loaded branch: compare against the old list before replacing it.
	            boolean isPlayingThisList = activity.audioService != null;
	            if (activity.audioService != null) {
	            	Playlist audioServicePlaylist = activity.audioService.getPlaylist();
	            	if (audioServicePlaylist != null) {
	            		isPlayingThisList = 
	            			audioServicePlaylist.matches(activity.playlist);
	            	}
	            }
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playorder = activity.getPlaylistMode();
				// Update the playlist adapter and restore scroll position
	            Playlist managerPlaylist = Audio71377_PlaylistManager.getCurrentPlaylist();
	            // Without a list from the manager, the old list and adapter stay as they were.
	            if (managerPlaylist != null) {
	            	activity.playlist = managerPlaylist;
	    			activity.playlist.setRepeatMode(repeatMode);
	    			activity.playlist.setPlayOrder(playorder);
	    			activity.attachPlaylist(activity.playlist);
	        		activity.updateListAdapter(activity.getListView());
				
	    			// Update the shuffle and repeat indicator
	    			activity.updateShuffleIndicator(activity.getPlaylistMode());
	    			activity.updateRepeatIndicator(activity.getRepeatMode());
    			
	    			// Update the audio service
	    			if (isPlayingThisList) {
	    				// Reached only when the service was on the old list or had none. A service
	    				// playing another list keeps it.
	    				activity.audioService.setPlaylist(
	    						activity.playlist);
	    	        	activity.audioService.refreshPlaylist();
	    			}
			    }
			
				// The spinner is hidden even when the manager returned no playlist.
				activity.hideProgress();
			}
			else if ("com.lorsalin.freeonline12.Audio71377.PlaylistManager.broadcast.ERROR".equals(
					intentAction)) {
	        	String errorText = intent.getStringExtra(
	        			"com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
	        	if (errorText != null) {
	            	// STATUS must name a PlaylistStatus constant. Only ERROR_EXPANDING clears the
	            	// spinner.
	            	PlaylistStatus status = PlaylistStatus.valueOf(
	            			errorText);
	        		// Any other status leaves the spinner up. That includes load and save errors,
	        		// which do not start a spinner.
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
	}
}
