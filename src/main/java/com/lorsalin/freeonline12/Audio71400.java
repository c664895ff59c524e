/*
 * Hosts the playlist screen: a track list with transport, shuffle and repeat controls, plus a
 * per-track context menu for playback, caching, track info, sharing and ringtones. onStart binds
 * AudioService and AudioCacheService and registers three broadcast receivers, and onStop undoes
 * both. Receivers and helper runnables update the screen through package-private fields such as
 * playlist, audioService and seekBar. The playlist is either built from resource arrays or loaded,
 * expanded and saved by Audio71400_PlaylistManager, whose results arrive as broadcasts. Shuffle
 * and repeat modes live in shared preferences and are copied into both the local and the service's
 * playlist.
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

public class Audio71400 extends SherlockListActivity implements View.OnClickListener {

    private static boolean firstStart = true;

    /**
     * Shared by every instance; onCreate asks it whether the action bar shows home-as-up.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

    /**
     * Registered in onStart, then unregistered and nulled in onStop; null means not registered,
     * which keeps onStart from registering it twice.
     */
    private Audio71400$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Passed to bindService by onStart and playTrack, and to unbindService by onStop.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection71400(this);
	private ServiceConnection cacheConnection = new CacheConnection3(this);

	/**
	 * Stays -1 until onCreate records the default display's rotation.
	 */
	private int displayRotation = -1;

	/**
	 * True when the track resources must be expanded through the playlist manager. It is saved
	 * across recreation and gates the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;

	/**
	 * The receivers start this ticker when playback pauses and stop it on the other handled
	 * states.
	 */
	ProgressTicker progressUpdater = new ProgressTicker(new BlinkTimeRunnable(this));
	/**
	 * Posted one second ahead by updatePlayerControls while the service is playing.
	 */
	Runnable seekBarUpdaterRunnable = new ProgressUpdateRunnable11(this);

    /**
     * Cancelled and cleared in onStop.
     */
    private CacheStatusRefreshTask backgroundTask;

	/**
	 * The list this screen shows. It can be a different object from the service's, so sync checks
	 * go through matches rather than identity.
	 */
	Playlist playlist;

	PlaylistLoader playlistLoader;

	/**
	 * Carries list scroll state from onRestoreInstanceState to onResume, which applies it once and
	 * clears it.
	 */
	private Parcelable listState;

	/**
	 * Package-private so the receivers can update it; onStop nulls it and updatePlayerControls
	 * finds it again.
	 */
	SeekBar seekBar;
	/**
	 * Looked up lazily by setTimeCurrent; the receivers also toggle its visibility.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundFrostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;

	/**
	 * Stays -1 until onCreate resolves the theme id, which then drives action bar styling and the
	 * app name used in share text.
	 */
	int themeStyle = -1;

	/**
	 * Reread from preferences on each onStart.
	 */
	private PlayerType sourceType = PlayerType.STREAM;

	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved in
	 * instance state, and the receivers compare it with the no-track string.
	 */
	String statusText;

	/**
	 * Reused by showToast so successive mode messages update one toast instead of creating many.
	 */
	private Toast toast = null;

	/**
	 * Created with the activity, so runnables posted to it run on the thread that built the
	 * activity; used to report track-info results.
	 */
	private final Handler handler = new Handler();

	/**
	 * Cleared in onDestroy; uses check it for null, directly or through isPlayingCurrentPlaylist.
	 */
	AudioService audioService;
	private Audio71400$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Cleared by onStop after unbinding, together with serviceBindRequested, which keeps onStart
	 * from binding again while a request is pending.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;

	/**
	 * When null, cache actions fall back to starting AudioCacheService with an explicit action
	 * intent.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	boolean cacheServiceBindRequested = false;
	
	private Audio71400$SetRingtoneReceiver ringtoneReceiver;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the spinner should show but the refresh menu item does not exist yet;
	 * onCreateOptionsMenu shows the spinner once the item is inflated.
	 */
	private boolean progressIndicatorPending;
	/**
	 * Whether the options menu keeps the refresh item. onCreate sets it from playlistExpandable,
	 * and it is saved across recreation.
	 */
	private boolean needRefreshAction;
	private boolean shareActionEnabled = true;

	/**
	 * When true, the next refreshListAdapter may start track 0 and then clears it; onCreate resets
	 * it to false.
	 */
	boolean pendingSync;

	// Track details stuff:

	private View trackInfoView;
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
    /**
     * Added to list positions to turn them into playlist indices.
     */
    private int headerOffset;
    TrackInfoTask trackInfoTask;

	/**
	 * Scroll offset of the track-info dialog. onSaveInstanceState captures it and
	 * ScrollToPositionRunnable10 restores it.
	 */
	int trackInfoScrollY;
	/**
	 * Shown by onPrepareDialog and saved across recreation so the track-info dialog can be
	 * rebuilt.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	
	
	/**
	 * Gates for the context-menu entries and their handlers; an entry is offered and acted on only
	 * while its flag is true.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	
	/**
	 * Builds a plain-text ACTION_SEND intent. With a track loaded in the service, the text is the
	 * listening_to string around its now-playing text, followed by the item's URL when isUriShown.
	 * Otherwise formatTrackTitle formats the local playlist's current item. If neither source
	 * yields text, the app name fills the listening_to string instead.
	 */
	private Intent createShareIntent() {
		String trackTitle;
		trackTitle = "";
		if( audioService != null && audioService.hasTrack() ) {
			String nowPlaying = audioService.getNowPlayingText();
	
			// The no-track placeholder is not worth sharing, so it leaves trackTitle empty.
			if( nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)) ) {
				trackTitle = getString(R.string.listening_to, nowPlaying);
			}
	
			AudioItem currentItem = audioService.getCurrentItem();
			if( currentItem != null && currentItem.isUriShown() ) {
				if( trackTitle.length() > 0 ) {
					trackTitle = trackTitle + " ";
				}
				trackTitle = trackTitle + currentItem.getUrl();
			}
		}
		else if( playlist != null && playlist.getCurrentIndex() != -1 ) {
			AudioItem item = playlist.getCurrentItem();
			trackTitle = formatTrackTitle(item);
		}
		
		if( trackTitle.length() == 0 ) {
			// Fallback when neither the service nor the local playlist produced any text.
			trackTitle = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
		}

		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, trackTitle);
		
		return i;
	}

	/**
	 * Formats an item as its title plus a bracketed list of album, artist and year, joined by
	 * commas and skipping empty parts. The URL follows when isUriShown, and the whole is wrapped
	 * in the listening_to string. Title "Song", empty album, artist "Band" and year "1999" give
	 * "Song (Band, 1999)". An item without a title falls back to its URL alone, and a null item
	 * gives an empty argument.
	 */
	private String formatTrackTitle( AudioItem item ) {
		String trackTitle = "";
		if( item != null ) {
			String nowPlaying = item.getTitle();

			if( nowPlaying != null && nowPlaying.length() > 0 ) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0 ;
				boolean hasYear = year != null && year.length() > 0 ;
				
				// Brackets appear only when at least one of the three parts is present.
				if( hasAlbum || hasArtist || hasYear ) {
					nowPlaying = nowPlaying + " (";
					
					if( hasAlbum ) {
						nowPlaying = nowPlaying + album;
						if( hasArtist ) {
							nowPlaying = nowPlaying + ", " + artist;
						}
						if( hasYear ) {
							nowPlaying = nowPlaying + ", " + year;
						}
					}
					else if( hasArtist ) {
						nowPlaying = nowPlaying + artist;
						if( hasYear ) {
							nowPlaying = nowPlaying + ", " + year;
						}
					}
					else if( hasYear ) {
						nowPlaying = nowPlaying + year;
					}

					nowPlaying = nowPlaying + ")";
				}
				
				trackTitle = nowPlaying;
			
				if( item.isUriShown() ) {
					//	Is shoutcast stream
					String shoutcastUri = item.getUrl();
					if( trackTitle.length() > 0 ) {
						trackTitle = trackTitle + " ";
					}
					trackTitle = trackTitle + shoutcastUri;
				}
			}
			else {
				//	No title
				String uri = item.getUrl();
				if( uri != null && uri.length() > 0 ) {
					trackTitle = item.getUrl();
				}
			}
		}
		
		return getString(R.string.listening_to, trackTitle);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if( view != null ) {
			int viewId = view.getId();
	
			if( viewId == R.id.play ) {
				if( audioService != null ) {
					// The shown list goes to the service first, so the play action plays this list
					// at its current index, or at index 0 with no playlist.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			}
			else if( viewId == R.id.pause ) {
				if( audioService != null ) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			}
			else if( viewId == R.id.stop ) {
				if( audioService != null ) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			}
			else if( viewId == R.id.prev ) {
				if( isPlayingCurrentPlaylist() ) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				}
				else if( playlist != null ) {
					// Only the local cursor moves here; the list is redrawn so the rows reflect
					// the new current index.
					playlist.moveToPrevious();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if( viewId == R.id.next ) {
				if( isPlayingCurrentPlaylist() ) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				}
				else if( playlist != null ) {
					playlist.moveToNext(AdvanceMode.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if( viewId == R.id.indicator_shuffle_box ) {
				PlayOrder playOrder = getPlaylistMode();
	
				if( playOrder == PlayOrder.SEQUENTIAL ) {
					// setPlaylistMode persists the choice, so getPlaylistMode returns it on the
					// next tap.
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if( viewId == R.id.indicator_repeat_box ) {
				// Each tap advances the cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				RepeatMode repeatMode = getRepeatMode();
	
				switch( repeatMode ) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean consumed = false;
	
		int index = item.getItemId();
	
		if( index != -1 ) {
			consumed = true;
	
			index = index + headerOffset;	//	Adjust for any headers in list view
	
			final int menuGroupId = item.getGroupId();
	
			switch( menuGroupId ) {
				case MENU_GROUP_RINGTONE:
					if( ringtoneAllowed ) {
						setTrackAs(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case MENU_GROUP_NOTIFICATION_SOUND:
					if( notificationAllowed ) {
						setTrackAs(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case MENU_GROUP_ALARM_SOUND:
					if( alarmAllowed ) {
						setTrackAs(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case MENU_GROUP_SHARE:
					if( shareAllowed ) {
						// Shares the picked item rather than the current one, using the same
						// formatting as createShareIntent.
						Intent i = null;
						if( playlist != null ) {
							AudioItem audioItem = playlist.getItem(index);
							if( audioItem != null ) {
								String title = formatTrackTitle(audioItem);
								if( title.length() == 0 ) {
									title = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
								}
		
								i = new Intent(android.content.Intent.ACTION_SEND);
								i.setType("text/plain");
								i.putExtra(android.content.Intent.EXTRA_TEXT, title);
							}
							else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
									.show();
						}
						if( i != null ) {
							startActivity(i);
						}
					}
					break;
				case MENU_GROUP_PLAY:
					playTrack(index);
					break;
				case MENU_GROUP_TRACK_INFO:
					if( playlist != null ) {
						AudioItem audioItem = playlist.getItem(index);
						
						if( audioItem != null ) {
							audioItem.getSource().isLiveStream();

							trackInfoItem = audioItem;
							// Showing this progress dialog makes onPrepareDialog start the
							// metadata task for trackInfoItem.
							showDialog(DIALOG_ID_GETTING_TRACK_INFO);
						}
					}
					break;
				case MENU_GROUP_PLAY_NEXT:
					playTrack(index);
					break;
				case MENU_GROUP_PAUSE:
					if( audioService != null ) {
						// Acts only when the picked row is the current track of the service's
						// list, which must match the shown one; any other row is ignored.
						if( playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index) ) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
	
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;
				case MENU_GROUP_STOP:
					if( audioService != null ) {
						if( playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index) ) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
	
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
				case MENU_GROUP_DELETE_TRACK:
					// Resets the item's saved playback progress to zero. For the service's current
					// track, the service also seeks to the start. For any other track, only the
					// cache service can clear it, and nothing changes without it.
					if( audioService != null && playlist != null ) {
						boolean handled = false;
	
						boolean deleteFromAudioService = false;
						if( playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index) ) {
							deleteFromAudioService = true;
						}
						if( deleteFromAudioService ) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
	
							if( audioCacheService != null ) {
								audioCacheService.setProgress(playlist.getItemKey(index), 0);
							}
							handled = true;
						}
						else {
							if( audioCacheService != null ) {
								audioCacheService.setProgress(playlist.getItemKey(index), 0);
								handled = true;
							}
						}
						if( handled ) {
							final BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if( adapter != null ) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case MENU_GROUP_CACHE_TRACK:
					if( playlist != null ) {
						AudioItem audioItem = playlist.getItem(index);
						if( audioItem != null && audioItem.isCacheable() ) {
							// Live streams are never downloaded. The bound service is preferred;
							// otherwise a DOWNLOAD intent carries the URL with AUTOPLAY true.
							if( !audioItem.getSource().isLiveStream() ) {
								if( audioCacheService != null ) {
									audioCacheService.download(audioItem.getUrl(), false, true);
								}
								else {
									Intent downloadIntent = new Intent(
											"com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
											audioItem.getUrl());
									downloadIntent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY",
											true);
									this.startService(downloadIntent);
								}
							}
						}
					}
					break;
				case MENU_GROUP_CACHE_ONLY:
					if( playlist != null ) {
						AudioItem audioItem = playlist.getItem(index);
						if( audioItem != null && audioItem.isCacheable() ) {
							// Same as caching a track, but with AUTOPLAY false in the intent and
							// false as the last argument to download.
							if( !audioItem.getSource().isLiveStream() ) {
								if( audioCacheService != null ) {
									audioCacheService.download(audioItem.getUrl(), false, false);
								}
								else {
									Intent downloadIntent = new Intent(
											"com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
											audioItem.getUrl());
									downloadIntent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY",
											false);
									this.startService(downloadIntent);
								}
							}
						}
					}
					break;
				case MENU_GROUP_CANCEL_DOWNLOAD:
					if( playlist != null && audioCacheService != null ) {
						AudioItem audioItem = playlist.getItem(index);
						if( audioItem != null ) {
							audioCacheService.cancelDownload(audioItem.getUrl());
						}
					}
					break;
				case MENU_GROUP_DELETE:
					// Removes the cached copy, through the bound service or through a DELETE
					// intent when it is not bound.
					if( playlist != null ) {
						AudioItem audioItem = playlist.getItem(index);
						if( audioItem != null ) {
							if( audioCacheService != null ) {
								audioCacheService.deleteItem(audioItem.getUrl());
							}
							else {
								Intent deleteFileIntent = new Intent(
										"com.lorsalin.freeonline12.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								deleteFileIntent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
										audioItem.getUrl());
								this.startService(deleteFileIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
		}
		else {
			consumed = super.onContextItemSelected(item);
		}
	
		return consumed;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		//	Inflate the music controls into their stub
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		
		if( stub != null ) {
			stub.setLayoutResource(R.layout.music_controls);
			// The inflated controls keep the root id from their own layout.
			stub.setInflatedId(View.NO_ID);
			View inflatedView = stub.inflate();
			if( inflatedView == null ) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitleView = (TextView) inflatedView.findViewById(R.id.track_title);
				
				if (trackTitleView != null) {
					try {
						// Color.parseColor throws IllegalArgumentException on bad input; the title then
						// keeps its layout color.
						trackTitleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException iaex) {
						//	Leave at default color
					}
				}
			}
		}
		
		if( playButton == null ) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if( playButton != null ) {
			playButton.setOnClickListener(this);
		}

		if( pauseButton == null ) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if( pauseButton != null ) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if( button != null ) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);
		if( button != null ) {
			button.setOnClickListener(this);
		}

		View box = findViewById(R.id.indicator_shuffle_box);
		if( box != null ) {
			box.setOnClickListener(this);
		}

		box = findViewById(R.id.indicator_repeat_box);
		if( box != null ) {
			box.setOnClickListener(this);
		}

		if( themeStyle == -1 ) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}

	    ActionBar actionBar = getSupportActionBar();
	    if( actionBar != null ) {
	    	ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
	    	ActionBarHelper.applyTheme(this, actionBar, themeStyle);
	    }

	    ListView listView = getListView();

        registerForContextMenu(listView);

        View view = (View) findViewById(R.id.background_frosting);
		if( view != null ) {
			view.setBackgroundColor(0x7f333333);
		}

		// True when a track-info fetch was underway before recreation; it forces a zero max age
		// for the playlist load below.
		boolean gettingTrackInfo = false;
		if( savedInstanceState != null ) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	        trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
	        if( trackInfoItem != null ) {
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

			progressIndicatorPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingSync = false;


		if( !Audio71400_PlaylistManager.isLoadingOrExpanding(this) ) {
			//	PlaylistManager is idle: load or build the playlist here
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio71400_track_types, R.array.Audio71400_track_files);
			if( playlistExpandable ) {
				needRefreshAction = true;
				long maxAgeMillis;
				// Max age is 0 while track info is showing or being fetched; otherwise it is 86400
				// × 1000 = 86,400,000 ms, one day.
				if( showingTrackInfo || gettingTrackInfo ) {
					maxAgeMillis = 0;
				} else {
					maxAgeMillis = 86400L * 1000L;
				}

				loadPlaylist(maxAgeMillis);
			}
			else {
				// A non-expandable playlist is built here from the four resource arrays with the
				// stored play order and repeat mode, with no manager round trip.
				playlist =
	                new PlaylistBuilder(this).setId("Audio71400/playlist_496514_529499_71400")
	            		.addTracks(this, R.array.Audio71400_track_files, R.array.Audio71400_track_titles, R.array.Audio71400_track_descriptions, R.array.Audio71400_track_types)
	            		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	            		.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
	            		.setOwner(getClass().getName()).build();
	
				refreshListAdapter(listView);
			}
		}
		else {
			// On recreation these flags came from the saved bundle, so they are computed only on a
			// fresh start.
			if( savedInstanceState == null ) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio71400_track_types, R.array.Audio71400_track_files);
				needRefreshAction = playlistExpandable;
			}

			// A running expansion keeps its spinner across recreation; PLAYLIST_EXPANDED or ERROR
			// hides it.
			if( Audio71400_PlaylistManager.isExpanding(this) ) {
				showProgressIndicator();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);

		UiHelper.init(this);
	
		WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View list, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, list, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position;
		index = index + headerOffset;	//	Adjust for any headers in list view

		if( playlist != null && playlist.isValidIndex(index) ) {
		    AudioItem selectedItem = playlist.getItem(index);
		    if( selectedItem != null ) {
		        menu.setHeaderTitle(selectedItem.getTitle());
			    menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
	
			if( ringtoneAllowed && hasPhoneService() ) {
				menu.add(MENU_GROUP_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if( notificationAllowed ) {
				menu.add(MENU_GROUP_NOTIFICATION_SOUND, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if( alarmAllowed ) {
				menu.add(MENU_GROUP_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if( shareAllowed ) {
				menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
			if ((selectedItem != null) && selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
				// Download is offered only while no cached file exists; once the file is cached,
				// the entry switches to delete.
				boolean kept = isCached(selectedItem.getUrl());
				menu.add(kept ? MENU_GROUP_DELETE : MENU_GROUP_CACHE_ONLY, info.position, 0,
						kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
			}
		}
	}

	/**
	 * Dialog ids for showDialog; onCreateDialog builds each dialog the first time, and
	 * onPrepareDialog refills it on every show.
	 */
	private static final int DIALOG_ID_ABOUT = 0;
	private static final int DIALOG_ID_GET_TRACK_INFO = 2;
	private static final int DIALOG_ID_GETTING_TRACK_INFO = 3;

	//	Context menu group ids
	private static final int MENU_GROUP_RINGTONE = 1;
	/**
	 * Each group id names one action in onContextItemSelected, while the menu item id carries the
	 * list position.
	 */
	private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_ALARM_SOUND = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_CACHE_TRACK = 11;
	private static final int MENU_GROUP_CACHE_ONLY = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_PLAY = 14;
	private static final int MENU_GROUP_PLAY_NEXT = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_DELETE_TRACK = 18;
	private static final int MENU_GROUP_DELETE = 19;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch( id ) {
			case DIALOG_ID_ABOUT: {
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			}
		
			case DIALOG_ID_GET_TRACK_INFO: {
				LayoutInflater factory = LayoutInflater.from(this);
				// Kept in trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can
				// read its scroll position.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new LoadDismissListener(this))
						.setOnCancelListener(new LoadCancelListener3(this))
						.create();
				break;
			}
			
			case DIALOG_ID_GETTING_TRACK_INFO: {
				ProgressDialog ret = new ProgressDialog(this);
				dialog = ret;
				ret.setMessage(getString(R.string.getting_track_info));
				ret.setIndeterminate(true);
				// Cancelling the progress dialog is handled by CancelTaskListener8, which receives
				// the activity.
				ret.setOnCancelListener(new CancelTaskListener8(this));
				break;
			}
			
			default: {
				dialog = super.onCreateDialog(id);
			}
		}
	
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
	
		if( shareActionEnabled ) {
	        MenuItem item = menu.findItem(R.id.share);
	        if( item != null ) {
	    		ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
	    		if( provider != null ) {
		            //  Set history filename
		            provider.setShareHistoryFileName("share_history.xml");

		    		Intent i = createShareIntent();
		            provider.setShareIntent(i);
	    		}
	        }
		}
		else {
	        menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if( needRefreshAction ) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if( progressIndicatorPending ) {
				showProgressIndicator();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();


		if (trackInfoTask != null) {
	        trackInfoTask.cancel(true);
	        trackInfoTask = null;
		}
		
		trackInfoItem = null;
		audioService = null;

		if( backgroundFrostingView != null ) {
			backgroundFrostingView.setImageDrawable(null);
			backgroundFrostingView.setBackgroundDrawable(null);
			backgroundFrostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Positions below zero after the header shift are ignored.
		int index = position + headerOffset;	//	Adjust for any headers in list view
		if( index >= 0 ) {
			playTrack(index);
		}

		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		switch( item.getItemId() ) {
			case R.id.stop:
				if( audioService != null ) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass() );
					startService(stopIntent);
				}
				consumed = true;
				break;
			case R.id.refresh:
	        	// Saves the list scroll first, so refreshListAdapter can restore it when
	        	// PLAYLIST_EXPANDED arrives.
	        	savePlaybackPosition();
				expandPlaylist();
				consumed = true;
				break;
			case R.id.share:
				Intent i = createShareIntent();
				startActivity(i);
				consumed = true;
				break;
			case R.id.shuffle_mode_on:
	            setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if( playlist != null ) {
					setRepeatMode(RepeatMode.OFF, null);
					consumed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if( playlist != null ) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					consumed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if( playlist != null ) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					consumed = true;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
						.show();
				consumed = true;
				break;
			default: {
				//	Do nothing
			}
		}

		if( !consumed ) {
			consumed = ActionBarHelper.handleOptionsItem(this, item);
		}
		if( !consumed ) {
			consumed = super.onOptionsItemSelected(item);
		}
	
		return consumed;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();

		savePlaybackPosition();

		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if( id == DIALOG_ID_GET_TRACK_INFO ) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textField;
					View view;

					view = trackInfoView.findViewById(R.id.title_text);
					if (view != null) {
						textField = (TextView) view;
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textField.setText(trackInfoTitle);
						}
						else {
							textField.setText(getString(R.string.track_has_no_title));
						}
					}
	
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if(artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if(artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if(artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if(artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if(artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if(albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if(albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if(albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if(albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if(albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
	
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if(yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if(yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if(yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if(yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if(yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
	
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if(shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if(shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if(shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if(shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if(shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if(descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if(descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if(descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								//	After the text content has been set and the layout updated,
								//	make sure the viewport is scrolled to the position specified.
								scrollView.post(new ScrollToPositionRunnable10(this, scrollView));
							}
						}
					}
					else {
						if(descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if(descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if(descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if( id == DIALOG_ID_GETTING_TRACK_INFO ) {
			AudioItem audioItem = trackInfoItem;
			
			if (audioItem != null) {
		    	if (audioItem.getSource().isLiveStream()) {
		    		//	Live stream: read metadata from the stream
		    		trackInfoItem = audioItem;
		            StreamMetadataCallback71400 callback = new StreamMetadataCallback71400(this, audioItem);
		            RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
		            trackInfoTask = remoteTask;
		            remoteTask.execute(new String[]{audioItem.getUrl()});
		    	}
		    	else {
		    		//	Local audio: read metadata from the file itself
		    		trackInfoItem = audioItem;
		            TrackDetailsCallback2 callback = new TrackDetailsCallback2(this, audioItem);
		            if (audioItem.isAsset()) {
		            	AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
		            	trackInfoTask = assetTask;
		            	try {
		            		// Asset names are relative to the playlist folder: folder "audio" and
		            		// URL "a.mp3" open "audio/a.mp3", while a null or empty folder leaves
		            		// the URL as it is.
		            		String filename = audioItem.getUrl();
		            		String audioFolder = playlist != null ? playlist.getFolder() : null;
		            		if (audioFolder != null && !"".equals(audioFolder)) {
		            			filename = audioFolder + "/" + filename;
		            		}

			            	assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
		            	} catch (IOException ioex) {
		            		//	Cannot open file
		            		ioex.printStackTrace();
		            		// When the asset cannot be opened, task and item are cleared and
		            		// ShowTrackInfoRunnable8 is posted rather than run, so it executes
		            		// after this callback returns.
		            		trackInfoTask = null;
		            		trackInfoItem = null;
		
		            		if (handler != null) {
		            			handler.post(new ShowTrackInfoRunnable8(this, audioItem));
		            		}
		            	}
		            }
		            else {
		            	FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
		            	trackInfoTask = fileTask;
		            	fileTask.execute(new String[]{audioItem.getUrl()});
		            }
		    	}
		    }
		    else {
		    	// With no item to describe, TrackInfoErrorRunnable14 is posted to run after this
		    	// callback.
		    	if (handler != null) {
		    		handler.post(new TrackInfoErrorRunnable14(this));
		    	}
		    }
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem modeMenu = menu.findItem(R.id.shuffle_mode);

		if( modeMenu != null ) {
			SubMenu subMenu = modeMenu.getSubMenu();
			if( subMenu != null ) {
				PlayOrder playlistMode = getPlaylistMode();
				MenuItem playlistModeItem;

				if( playlistMode == PlayOrder.SEQUENTIAL ) {
					playlistModeItem = subMenu.findItem(R.id.shuffle_mode_off);
				}
				else {
					playlistModeItem = subMenu.findItem(R.id.shuffle_mode_on);
				}

				if( playlistModeItem != null ) {
					playlistModeItem.setChecked(true);
				}
			}
		}

		modeMenu = menu.findItem(R.id.repeat_mode);

		if( modeMenu != null ) {
			SubMenu subMenu = modeMenu.getSubMenu();
			if( subMenu != null ) {
	            int repeatId;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF: repeatId = R.id.repeat_mode_off; break;
					case ONE_TRACK: repeatId = R.id.repeat_mode_single; break;
					case ALL_TRACKS: repeatId = R.id.repeat_mode_all; break;
					default: repeatId = R.id.repeat_mode_off; break;
				}
                MenuItem item = subMenu.findItem(repeatId);
				if( item != null ) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if( playlistExpandable ) {
			ActivityTracker.onRestart();
            PlaylistStatus state = Audio71400_PlaylistManager.getStatus(this);
            if( state == PlaylistStatus.EXPANDED ) {
                expandPlaylist();
            }
            else if( state == PlaylistStatus.SAVED ) {
				loadPlaylist(86400000L);
            }
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);

		listState = bundle.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		//	Restore the list view state saved in onRestoreInstanceState
		if( listState != null ) {
			ListView list = getListView();
			list.onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a recreation through a configuration change; onPause clears the flag again.
		retainingInstance = true;
	
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		ListView list = getListView();
		listState = list.onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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

		outState.putBoolean("StartProgressWhenActionReady", progressIndicatorPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

		sourceType = PodcastPreferences.getPlayerType(this);

        if( !serviceBound && !serviceBindRequested ) {
			Intent serviceIntent = new Intent(
	        		"com.lorsalin.freeonline12.audio.action.START", null, this, AudioService.class);
	        serviceIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);

			serviceBindRequested = true;
			// The flag is set before binding with the START action and BIND_AUTO_CREATE, so a
			// second onStart does not bind again while this request is pending.
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
        if (!cacheServiceBound) {
        	bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
		

		if( audioServiceReceiver == null ) {
	        IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
	        filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
	        filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
	        filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	
	        audioServiceReceiver = new Audio71400$AudioServiceReceiver(this);
	        if( audioServiceReceiver != null )
	            registerReceiver(audioServiceReceiver, filter);
		}

		if( ringtoneReceiver == null ) {
			IntentFilter ringtoneFilter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
	        ringtoneFilter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
	        ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
	
	    	ringtoneReceiver = new Audio71400$SetRingtoneReceiver(this);
	        if( ringtoneReceiver != null ) {
	            registerReceiver(ringtoneReceiver, ringtoneFilter);
	        }
        }

		if( playlistReceiver == null ) {
			IntentFilter playlistFilter = new IntentFilter("com.lorsalin.freeonline12.Audio71400.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        playlistFilter.addAction("com.lorsalin.freeonline12.Audio71400.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        playlistFilter.addAction("com.lorsalin.freeonline12.Audio71400.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        playlistFilter.addAction("com.lorsalin.freeonline12.Audio71400.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        playlistFilter.addAction("com.lorsalin.freeonline12.Audio71400.PlaylistManager.broadcast.ERROR");
	        playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
	
	    	playlistReceiver = new Audio71400$PlaylistManagerReceiver(this);
	        if( playlistReceiver != null ) {
	            registerReceiver(playlistReceiver, playlistFilter);
	        }
		}

		updatePlayerControls();

	}

	@Override
	protected void onStop() {
		super.onStop();

		if( playlistExpandable && !Audio71400_PlaylistManager.isSavingOrExpanding(this) ) {
			savePlaylist();
		}

		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

		if( audioServiceReceiver != null ) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if( ringtoneReceiver != null ) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if( playlistReceiver != null ) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Nulled so the next lookups go through findViewById again after a restart.
		trackTitleView = null;
		seekBar = null;

		hideProgressIndicator();

		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Asks SetRingtoneService to install the track at index as ringtone, notification or alarm
	 * sound. It needs mounted external storage and a valid non-live item, and a ringtone also
	 * needs a phone service; each failure shows a toast instead. The outcome comes back as a
	 * broadcast to the ringtone receiver.
	 */
	private void setTrackAs(int index, int type) {
		if( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {
			Intent intent = null;
			if( playlist != null ) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if( item != null ) {
					if( item.getSource().isLiveStream() ) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
								Toast.LENGTH_LONG).show();
					}
					else if( hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE ) {
						intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
					else {
						Toast
								.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
										Toast.LENGTH_LONG)
								.show();
						intent = null;
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getTypeLabel(type)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Maps a RingtoneManager type to its label; any other type throws IllegalArgumentException, so
	 * callers pass only the three supported types.
	 */
	private String getTypeLabel(int type) {
		String result;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}
	
	/**
	 * Hands newPlaylist to the service while keeping the service's place in it. When the service
	 * has no playlist, the list is simply handed over. When the service's list matches neither the
	 * shown list nor newPlaylist, the method returns and the service is untouched. When it matches
	 * only newPlaylist, the service's current item is located in newPlaylist and made current.
	 */
	void mergePlaylist(Playlist newPlaylist) {
		AudioService svc = audioService;
		if( svc != null && newPlaylist != null ) {
	    	Playlist currentPlaylist = svc.getPlaylist();
	    	if( currentPlaylist != null ) {
	    		Playlist.sync();
	    	
		   		// When playlist is newPlaylist, as in the receivers' calls, a mismatch here
		   		// returns, so the index search below runs only when the two lists differ.
		   		if( !currentPlaylist.matches(playlist) ) {
		   			if( !currentPlaylist.matches(newPlaylist) ) {
		   				return;
		   			}

					//	Carry the service's current item over into the newly loaded playlist
					int newIndex = currentPlaylist.getCurrentIndex();
					// The service list's own index is reused while it still names the service's
					// current item. Otherwise the item is searched in newPlaylist with indexOf and
					// then by URL, leaving -1 when it is not found.
					if (newIndex == -1 || !AudioItem.isSame(currentPlaylist.getItem(newIndex), svc.getCurrentItem())) {
						//	Find the service's current item in the loaded playlist
						AudioItem currentItem = svc.getCurrentItem();
		    			if( currentItem != null ) {
		    				newIndex = newPlaylist.indexOf(currentItem);

	                        if( newIndex == -1 ) {
	                        	newIndex = newPlaylist.indexOfUri(currentItem.getUrl());
	                        }
		    			}
		    			else {
		    				newIndex = -1;
		    			}
	    			}

    				// An index of -1 or out of range leaves newPlaylist's own current index as it
    				// was.
    				if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
    	            }
                }

                // The service's playback state is copied in every branch that reaches here,
                // including when the service list already matched the shown one.
                newPlaylist.setState(svc.getState());
	    	}

        	svc.setPlaylist(newPlaylist);
        	svc.refreshPlaylist();
		}
	}

	/**
	 * Asks the playlist manager to load Audio71400_playlist.json no older than maxAgeMillis. The
	 * answer is a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter makes the
	 * receiver expand the playlist instead.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.lorsalin.freeonline12.Audio71400.PlaylistManager.action.LOAD", null, this,
				Audio71400_PlaylistManager.class);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71400_playlist.json");
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Binds the current playlist to the list, creating the adapter on first use and otherwise
	 * handing it the reloaded playlist. It then restores the scroll saved by savePlaybackPosition
	 * and, when a sync is pending, may start track 0.
	 */
	void refreshListAdapter(ListView listView) {
        if (listView != null) {
        	if (getListAdapter() == null) {
            	setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio71400));
			}
			else {
	        	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	        	if( adapter != null ) {
	        		//	Supply with reloaded playlist
	        		adapter.setPlaylist(playlist);
	        	}
	        }

			//	Restore scroll position
        	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        	if (prefs != null) {
        		// Defaults of 0 scroll to the top when nothing was saved.
        		int listIndex = prefs.getInt("listIndex", 0);
        		int listTop = prefs.getInt("listTop", 0);
        		getListView().setSelectionFromTop(listIndex, listTop);
        	}
        	
        	//	Resume playback from the start when a sync is pending
        	if( pendingSync && playlist != null && audioService != null ) {
		    	boolean sameAsCurrent = playlist.matches(audioService.getPlaylist());

                // Parsed as isIdle() || (isPaused() && !sameAsCurrent): an idle service starts
                // track 0, and a paused one does so only if it holds a different list. Either way,
                // the pending flag is cleared.
                if( audioService.isIdle() || audioService.isPaused() && !sameAsCurrent ) {
		            playTrack(0);
		        }
		        pendingSync = false;
        	}
		}
	}

	void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleIndicatorView = (ImageView) findViewById(R.id.indicator_shuffle);

		if( shuffleIndicatorView != null ) {
			switch( playOrder ) {
				case SEQUENTIAL: {
					shuffleIndicatorView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
				}
	
				case SHUFFLE: {
					shuffleIndicatorView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;
				}
				
				// Any other order shows the shuffle-off icon.
				default: {
					shuffleIndicatorView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
				}
			}
		}
	}

	/**
	 * Applies the order to the shown list, shuffling it for SHUFFLE, and to the service's list. It
	 * then updates the icon, stores the order under PLAYLIST_MODE for getPlaylistMode and shows
	 * the optional toast.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String toast) {
		if( playlist != null ) {
			playlist.setPlayOrder(playOrder);
		
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
	
		//	Mirror the change in the audio service's playlist
		AudioService svc = audioService;
		Playlist audioPlaylist = svc != null ? svc.getPlaylist() : null;
		if( audioPlaylist != null ) {
			audioPlaylist.setPlayOrder(playOrder);
		
			// The service's list is shuffled only when there is no local list or hasSameOrder says
			// its order differs from the local one, so a list already in the local order is not
			// shuffled again.
			if( playOrder == PlayOrder.SHUFFLE &&
				(playlist != null ? !audioPlaylist.hasSameOrder(playlist) : true) ) {
				audioPlaylist.shuffle();
			}
		}
	
		updateShuffleIndicator(playOrder);
	
		//	Persist the mode
		SharedPreferences preferences =
				getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if( preferences != null ) {
			SharedPreferences.Editor editor = preferences.edit();
			if( editor != null ) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
	
		if( toast != null && toast.length() > 0 ) {
			showToast(toast);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicatorView = (ImageView) findViewById(R.id.indicator_repeat);
	
		if( repeatIndicatorView != null ) {
			switch( repeatMode ) {
				case OFF:
					repeatIndicatorView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicatorView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicatorView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicatorView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the shown list, updates the icon and stores the mode
	 * under REPEAT_MODE, where getRepeatMode reads it.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toast) {
		if( audioService != null ) {
			audioService.setRepeatMode(repeatMode);
		}
	
		if( playlist != null ) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		//	Persist the mode
		SharedPreferences preferences =
				getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if( preferences != null ) {
			SharedPreferences.Editor editor = preferences.edit();
			if( editor != null ) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
	
		if( toast != null && toast.length() > 0 ) {
			showToast(toast);
		}
	}

	private void showToast(String message) {
		if( message != null && message.length() > 0 ) {
			if( toast == null ) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if( toast != null ) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Shows exactly one of play and pause: pause only when playing is true and this list is the
	 * service's, play otherwise.
	 */
	void updatePlayPauseButtons(final boolean playing) {
		//	If currently active audio is different than the current playlist then
		//	show the Play button only.
		boolean isPlaying = playing && isPlayingCurrentPlaylist();
	
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if( playButton != null ) {
			if( isPlaying ) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if( pauseButton != null ) {
			if( isPlaying ) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void setTimeTotal(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	void setTimeCurrent(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * statusText is updated even when the title view cannot be found, so saved state and the
	 * receivers' no-track checks still see the latest text.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Makes index current, sends the shown list to the service and starts playback of that index.
	 * The item is read from the list adapter, so an adapter must already be set. trackTitleView is
	 * cleared so updatePlayerControls takes the title from the service. If serviceBound is false,
	 * the play intent also binds the service.
	 */
	private void playTrack(int index) {
	
		if( playlist != null ) {
			playlist.setCurrentIndex(index);
		}
	
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if( audioItem != null ) {
			AudioService svc = audioService;
			
			if( svc != null ) {
		        svc.setPlaylist(playlist);
		        svc.refreshPlaylist();
		        svc.setAutoResume(false);

		        
		        Intent playIntent = 
		        	new Intent(svc.getPlayAction(), null, this, svc.getClass());
				playIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", index);
				startService(playIntent);

				trackTitleView = null;

				if( !serviceBound ) {
					//	Bind to the service so that its state can be read
					serviceBindRequested = true;
		    		bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
		    	}
				else {
					updatePlayerControls();
				}
			}
		}
	}

	/**
	 * Refreshes the seek bar, times, title and buttons from the service. The bar is disabled while
	 * the service is missing or plays another list; otherwise its max is the track duration, and a
	 * position or duration of -1 shows 0:00. The title comes from the service only when the title
	 * view is not cached, and the seek-bar updater is posted one second ahead while playing. A new
	 * seek listener is installed on each call.
	 */
	final void updatePlayerControls() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
	
		if( seekBar != null ) {
			if( audioService == null || !isPlayingCurrentPlaylist() ) {
				seekBar.setEnabled(false);
			}
			else {
				seekBar.setEnabled(true);
	
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
	
					int position = audioService.getPosition();
					if( position != -1 ) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
	
					int duration = audioService.getDuration();
					if( duration != -1 ) {
						setTimeTotal(TimeFormatter.format(duration));
					}
					else {
						setTimeTotal("0:00");
					}

					if( audioService.isPlaying() ) {
						seekBar.postDelayed(seekBarUpdaterRunnable, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
	
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener6(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE counts as
	 * none.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager =
				(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null ||
				telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Records the first visible row and its top edge so refreshListAdapter can restore the exact
	 * scroll. Row 12 scrolled 30 px above the list top stores listIndex 12 and listTop -30. The
	 * playlist's player state and current index are saved alongside.
	 */
	private void savePlaybackPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int listTop = view == null ? 0 : view.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if( preferences != null ) {
		    SharedPreferences.Editor editor = preferences.edit();
		    if( editor != null ) {		        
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
	 * Gate used by the receivers and controls: true only when both exist and the shown list
	 * matches the service's.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * The playlist travels through the manager's static current-playlist slot, not the intent, so
	 * it is set before the SAVE service starts.
	 */
	final void savePlaylist() {
		Intent intent =
				new Intent("com.lorsalin.freeonline12.Audio71400.PlaylistManager.action.SAVE", null, this,
						Audio71400_PlaylistManager.class);
		intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71400_playlist.json");
		Audio71400_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	//	True when the audio cache holds a downloaded file for the given URI
	boolean isCached(String uri) {
		// The answer is false without a bound cache service or with an empty URI; otherwise the
		// service maps the URI to a path, and the file there must exist.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * If the refresh item does not exist yet, the request is remembered and onCreateOptionsMenu
	 * shows the spinner later.
	 */
	private void showProgressIndicator() {
		if( refreshMenuItem != null ) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressIndicatorPending = false;
		}
		else {
			progressIndicatorPending = true;
		}
	}

	/**
	 * Starts an expansion. A playlist with no tracks added, the fixed id and the stored modes is
	 * published as the manager's current playlist. The intent carries the four resource array ids
	 * and the file name, and asks the manager to save after expanding. The result comes back as
	 * PLAYLIST_EXPANDED or ERROR. If the builder returns null, a toast is shown and the list is
	 * refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent =
				new Intent("com.lorsalin.freeonline12.Audio71400.PlaylistManager.action.EXPAND", null,
						getApplicationContext(), Audio71400_PlaylistManager.class);

		Playlist newPlaylist =
				new PlaylistBuilder(this)
						.setId("Audio71400/playlist_496514_529499_71400")
                		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
                		.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName()).build();
		if (newPlaylist != null) {
			Audio71400_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio71400_track_files);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio71400_track_titles);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio71400_track_descriptions);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio71400_track_types);
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71400_playlist.json");
			intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showProgressIndicator();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
					.show();

			refreshListAdapter(getListView());
		}
	}

	/**
	 * Clears both the shown spinner and any pending request, so a later menu creation does not
	 * show it again.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressIndicatorPending = false;
	}

	/**
	 * Reads REPEAT_MODE from preferences, defaulting to OFF; valueOf throws if the stored name is
	 * not a RepeatMode constant. The playlist, service and OFF fallbacks apply only when no
	 * preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
	
		SharedPreferences preferences =
				getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if( preferences != null ) {
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
	
		if( repeatMode == null ) {
			if( playlist != null ) {
				repeatMode = playlist.getRepeatMode();
			}
			else if( audioService != null ) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
	
		return repeatMode;
	}

	/**
	 * Same scheme as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
	
		SharedPreferences preferences =
				getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
		if( preferences != null ) {
			playOrder =
					PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE",
							PlayOrder.SEQUENTIAL.name()));
		}
	
		if( playOrder == null ) {
			if( playlist != null ) {
				playOrder = playlist.getPlayOrder();
			}
			else if( audioService != null ) {
				playOrder = audioService.getPlayOrder();
			}
			else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
	
		return playOrder;
	}
}
