/*
 * Runs the playlist screen: a list of tracks with play, pause, previous, next, shuffle and repeat
 * controls, a seek bar and time views, a track-info dialog and a per-track context menu. Playback
 * happens in a bound AudioService and downloads in an AudioCacheService; onStart binds both and
 * registers three broadcast receivers, and onStop unbinds and unregisters them, so the receivers
 * only reach the activity between those calls. The playlist is either built straight from resource
 * arrays or, when expandable, loaded, expanded and saved by the playlist manager service, whose
 * broadcasts put the result into the playlist field. Shuffle and repeat choices persist in a
 * shared preferences file read back by getShuffleMode and getRepeatMode, while list scroll
 * position persists in the activity's own preferences.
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

public class Audio71448 extends SherlockListActivity implements
  View.OnClickListener {

  /**
   * -1 means not yet resolved; onCreate asks ActionBarHelper for the theme only while it is still
   * -1, and onStart reapplies whatever value it holds.
   */
  int themeStyle = -1;

  // Shows the current time while a track is playing
  ProgressTicker seekTicker = new ProgressTicker(new AudioBlinkTask(this));
  /**
   * Posted on the seek bar one second after refreshPlaybackUi finds the service already playing
   * this playlist.
   */
  Runnable seekUpdater = new AudioProgressUpdater(this);

  /**
   * Saved and restored across recreation; while true onCreate loads the playlist with a maximum
   * age of 0 and onPrepareDialog fills the info dialog.
   */
  boolean showingTrackInfo;
  /**
   * The track whose info dialog 3 fetches; it is parcelled into the saved state only when non-null
   * and cleared in onDestroy or when an asset cannot be opened.
   */
  AudioItem pendingTrackInfoItem;
  /**
   * Shared with the receivers: PlaylistManagerReceiver replaces it after a load or expansion, and
   * most controls fall back to toasts or do nothing while it is null.
   */
  Playlist playlist;
  /**
   * onStart binds the cache service only while this is false, and onStop unbinds only when it is
   * true, then clears it.
   */
  boolean cacheServiceBound;
  PlaylistLoader playlistLoader;
  /**
   * The running info fetch, remembered so onDestroy can cancel it with interruption.
   */
  TrackInfoTask trackInfoTask;

  // Offset from the list position to the playlist position
  private int listOffset;
  // The seek bar for the current track
  SeekBar seekBar;
  // The current time view for the current track
  TextView currentTimeView;
  // The total duration for the current track
  private TextView totalTimeView;
  // The title view for the current track
  private TextView trackTitleView;

  // The background frosting
  private ImageView frostingView;
  // The play button
  private ImageButton playButton;
  // The pause button
  private ImageButton pauseButton;
  // The display rotation when the activity was created
  private int lastRotation = -1;

  // The AudioService plays audio in the background
  AudioService audioService;
  /**
   * onStop cancels this with interruption and clears it.
   */
  private CacheSyncTask2 cacheRefreshTask;
  // The AudioCacheService downloads audio to the cache in the background
  AudioCacheService audioCacheService;

  /**
   * Each receiver field is null while unregistered; onStart creates and registers a receiver only
   * when its field is null, and onStop unregisters and nulls it, so repeated start and stop never
   * registers one twice.
   */
  private Audio71448$AudioServiceReceiver audioServiceReceiver;
  private Audio71448$SetRingtoneReceiver setRingtoneReceiver;
  private Audio71448$PlaylistManagerReceiver playlistManagerReceiver;

  private boolean retainingConfig;

  // The status text: either the current track title, or an error message ("No track", etc.)
  String statusText;
  // Details for the current song, in case we're displaying the dialog
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  // The last scroll position of the track info dialog
  int trackInfoScrollY;

  /**
   * Non-null only after onCreateOptionsMenu kept the refresh action; while null,
   * showRefreshProgress records the request in startProgressWhenReady instead.
   */
  private MenuItem refreshMenuItem;
  /**
   * List scroll state from onSaveInstanceState or onRestoreInstanceState, applied once in onResume
   * and then cleared.
   */
  private Parcelable savedListState;
  /**
   * Inflated by onCreateDialog for dialog 2; onPrepareDialog fills it, and onSaveInstanceState
   * reads its scroll position.
   */
  private View trackInfoView;

  // The stream type read from the podcast preferences
  private PlayerType playerType = PlayerType.STREAM;
  // Whether the first track should be played once the list has been refreshed
  boolean restoreSelectionPending;

  /**
   * One toast reused by showToast so a quick series of mode changes replaces the text instead of
   * queuing several toasts.
   */
  private Toast toast = null;
  /**
   * onStop unbinds the player only when this is true, and playTrack binds again when it is false.
   */
  boolean serviceBound = false;
  private boolean bindRequested = false;

  // Whether the ringtone context menu item is offered
  private boolean ringtoneMenuEnabled = true;
  // Whether the notification sound context menu item is offered
  private boolean notificationMenuEnabled = true;
  // Whether the alarm sound context menu item is offered
  private boolean alarmMenuEnabled = true;
  // Whether the share context menu item is offered
  private boolean shareMenuEnabled = true;
  // Whether the action bar share item is offered
  private boolean shareActionEnabled = true;

  boolean blinkVisible = false;

  // Whether the playlist is loaded and saved through the playlist manager
  private boolean playlistExpandable;
  /**
   * Saved across recreation so a refresh started before the menu existed still shows its progress
   * spinner once onCreateOptionsMenu runs.
   */
  private boolean startProgressWhenReady;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh action; it is set for expandable
   * playlists and saved across recreation.
   */
  private boolean needRefreshAction;
  /**
   * Runs the reset and error tasks from onPrepareDialog after that method has returned.
   */
  private final Handler handler = new Handler();
  private static HomeAsUpHelper themeSelector = new HomeAsUpHelper();

  private static boolean sEnabled = true;

  /**
   * Connection for the cache service, bound in onStart and unbound in onStop.
   */
  private ServiceConnection cacheConnection = new AudioCacheConnection(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Builds the controls, restores saved dialog and status state, then either loads the playlist
    // through the manager, builds it from resources, or waits for a load already in progress.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    // Inflate the music controls
    ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
    // Layouts without the stub skip the controls; otherwise the stub becomes music_controls, and
    // NO_ID leaves the inflated root without an id so the views inside keep their own ids for
    // later findViewById calls.
    if (musicControlsStub != null) {
      musicControlsStub.setLayoutResource(R.layout.music_controls);
      musicControlsStub.setInflatedId(View.NO_ID);
      View musicControls = musicControlsStub.inflate();
      // With nothing inflated, the stub is hidden so it takes no space.
      if (musicControls == null) {
        musicControlsStub.setVisibility(View.GONE);
      }
      else {
        TextView titleView = (TextView) musicControls.findViewById(R.id.track_title);
        if (titleView != null) {
          try {
            // A colour string that fails to parse throws IllegalArgumentException, which is caught
            // so the title keeps its default colour.
            titleView.setTextColor(Color.parseColor("#bebebe"));
          } catch (IllegalArgumentException e) {
            // Keep the default text colour
          }
        }
      }
    }

    // Buttons missing from the layout are skipped; all the controls found here route to onClick,
    // which tells them apart by view id.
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
    View shuffleBox = findViewById(R.id.indicator_shuffle_box);
    if (shuffleBox != null) {
      shuffleBox.setOnClickListener(this);
    }
    View repeatBox = findViewById(R.id.indicator_repeat_box);
    if (repeatBox != null) {
      repeatBox.setOnClickListener(this);
    }

    // The theme is resolved only once per instance, before the action bar is configured with it.
    if (themeStyle == -1) {
      themeStyle = ActionBarHelper.getThemeId(this);
    }
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      ActionBarHelper.configure(supportActionBar, false, themeSelector.shouldUseHomeAsUp(this, "classic"));
      ActionBarHelper.applyTheme(this, supportActionBar, themeStyle);
    }

    ListView listView = getListView();
    // Long presses on rows now reach onCreateContextMenu.
    registerForContextMenu(listView);

    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      // Translucent dark grey
      frosting.setBackgroundColor(0x7F333333);
    }

    // True when the info dialog was showing or being fetched before recreation; it decides the
    // maximum cache age passed to loadPlaylist.
    boolean trackInfoPending;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      trackInfoPending = pendingTrackInfoItem != null || showingTrackInfo;
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      // Only a saved title is pushed into the view; with none, the layout's text stays.
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    else {
      trackInfoPending = false;
    }
    // refreshList auto-plays the first track only when this is true, so a new instance starts
    // without that.
    restoreSelectionPending = false;

    // When the manager is not already busy, the playlist source is chosen now; otherwise the
    // broadcast from the running load or expansion supplies the playlist later.
    if (!Audio71448_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio71448_track_types,
        R.array.Audio71448_track_files);
      // An expandable playlist goes through loadPlaylist, whose answer arrives as PLAYLIST_LOADED,
      // or PLAYLIST_NOT_LOADED which triggers expandPlaylist. 86400000 ms is 24 × 60 × 60 × 1000,
      // one day of cache age.
      if (playlistExpandable) {
        needRefreshAction = true;
        // Don't let a cached playlist expire while the track info is being restored
        loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
      }
      else {
        // A fixed playlist is built at once from the four resource arrays, with the saved shuffle
        // and repeat modes, and fills the list immediately.
        playlist = new PlaylistBuilder(this)
          .setId("Audio71448/playlist_496514_529499_71448")
          .addTracks(this, R.array.Audio71448_track_files,
            R.array.Audio71448_track_titles,
            R.array.Audio71448_track_descriptions,
            R.array.Audio71448_track_types)
          .setLoadMode(PlaylistLoadMode.AUTOMATIC)
          .setPlayOrder(getShuffleMode())
          .setRepeatMode(getRepeatMode())
          .setOwner(getClass().getName())
          .build();
        refreshList(listView);
      }
    }
    else {
      // On a fresh start the expandable flags are worked out here; after recreation the saved
      // values are kept.
      if (savedInstanceState == null) {
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio71448_track_types,
          R.array.Audio71448_track_files);
      }
      // Progress is shown for an expansion already running; it is deferred until the menu exists
      // if the refresh item has not been created yet.
      if (Audio71448_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }

    // Volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityTracker.onCreate(this);
    UiHelper.init(this);
    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      lastRotation = display.getRotation();
    }
  }

  @Override
  public void onClick(View view) {
    if (view != null) {
      int id = view.getId();
      // Play hands the current playlist to the service first, so the service starts from the
      // playlist's current index, or 0 without a playlist; with the service unbound the tap does
      // nothing.
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refreshPlaylist();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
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
        // When the service is playing this playlist the service steps back itself; otherwise only
        // the local selection moves and rows are redrawn, and with no playlist a toast reports it.
        if (isPlayingPlaylist()) {
          // isPlayingPlaylist being true guarantees audioService is non-null here.
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null) {
          playlist.moveToPrevious();
          BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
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
          // MANUAL marks this as a user-requested advance rather than an automatic one at the end
          // of a track.
          playlist.moveToNext(AdvanceMode.MANUAL);
          BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
          if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.indicator_shuffle_box) {
        // Any mode other than SEQUENTIAL counts as on, so a tap switches it to SEQUENTIAL.
        if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
          setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        }
        else {
          setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (id == R.id.indicator_repeat_box) {
        // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for
        // each new mode.
        RepeatMode repeatMode = getRepeatMode();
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

  @Override
  protected void onStart() {
    super.onStart();
    ActivityTracker.onStart(this);

    // Set up the action bar
    ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

    playerType = PodcastPreferences.getPlayerType(this);

    // Set up the audio service; this will play audio in the background
    {
      // serviceBound is true when this activity has successfully bound to the service
      // bindRequested is true when the bindService call has been made
      if (!serviceBound && !bindRequested) {
        // The flag is set before binding so a second onStart before the connection arrives does
        // not bind again; onStop clears it together with serviceBound.
        bindRequested = true;
        Intent intent = new Intent("com.lorsalin.freeonline12.audio.action.START", null, this, AudioService.class);
        intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
        // BIND_AUTO_CREATE starts the player service if it is not running; the START action and
        // player type 0 go with the bind intent.
        bindService(intent, playerConnection, BIND_AUTO_CREATE);
      }
      if (!cacheServiceBound) {
        // The cache service is bound on every start while cacheServiceBound is still false.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
      }
    }

{
    // Register to receive messages from the audio player when the track changes or starts or stops playing.
    // This activity will update the display in response to these messages.
    if (audioServiceReceiver == null) {
      // The filter lists five actions in the default category; the receiver acts on the state,
      // position, text and error ones.
      IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
      filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
      filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
      filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio71448$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
}
{
    // Register to receive messages from the ringtone service when a song is set as a ringtone.
    if (setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Audio71448$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, filter);
      }
    }
}
{
    // Register to receive messages from the playlist manager when a playlist is loaded, saved or expanded.
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.Audio71448.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.lorsalin.freeonline12.Audio71448.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.lorsalin.freeonline12.Audio71448.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.lorsalin.freeonline12.Audio71448.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.lorsalin.freeonline12.Audio71448.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio71448$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
}
    // This will restore the time displays
    refreshPlaybackUi();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The list's scroll state is applied once and then dropped, so later resumes keep wherever the
    // user has scrolled since.
    if (savedListState != null) {
      getListView().onRestoreInstanceState(savedListState);
      savedListState = null;
    }
    ActivityTracker.onResume(this);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Only expandable playlists react to a restart: an EXPANDED status re-runs the expansion, a
    // SAVED status reloads from the cache file if under a day old, and any other status leaves the
    // list as is.
    if (playlistExpandable) {
      ActivityTracker.onRestart();
      PlaylistStatus status = Audio71448_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onUserLeaveHint() {
  }


  /**
   * Load the playlist from the cache.
   * @see Audio71448$PlaylistManagerReceiver
   */
  private void loadPlaylist(long maxAgeMillis) {
    // The request names the cache file and the maximum age; the manager answers with
    // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the registered receiver, which only sees it
    // between onStart and onStop.
    Intent intent = new Intent("com.lorsalin.freeonline12.Audio71448.PlaylistManager.action.LOAD",
      null, this, Audio71448_PlaylistManager.class);
    intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71448_playlist.json");
    intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }


  /**
   * Expand the playlist.
   * @see Audio71448$PlaylistManagerReceiver
   */
  final void expandPlaylist() {
    // The application context ties the request to the application rather than this activity
    // instance.
    Intent intent = new Intent("com.lorsalin.freeonline12.Audio71448.PlaylistManager.action.EXPAND",
      null, getApplicationContext(), Audio71448_PlaylistManager.class);
    // Builds an empty playlist carrying only id, load mode and modes; it is published as the
    // manager's current playlist before the request, and the manager fills it from the resource
    // arrays.
    Playlist playlist = new PlaylistBuilder(this)
      .setId("Audio71448/playlist_496514_529499_71448")
      .setLoadMode(PlaylistLoadMode.AUTOMATIC)
      // Set the shuffle and repeat modes based on saved preference or default.
      .setPlayOrder(getShuffleMode())
      .setRepeatMode(getRepeatMode())
      .setOwner(getClass().getName())
      .build();
    // If no playlist could be built, a toast reports it and the list is refreshed with the
    // playlist already held.
    if (playlist != null) {

      Audio71448_PlaylistManager.setCurrentPlaylist(playlist);

      // Initialize the playlist with the track file names, titles, descriptions, and types
      intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", R.array.Audio71448_track_files);
      intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio71448_track_titles);
      intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio71448_track_descriptions);
      intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio71448_track_types);
      intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71448_playlist.json");
      // The manager saves the expanded playlist to the same file that loadPlaylist reads, so the
      // next load can use it.
      intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);

      // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches
      // hideRefreshProgress.
      showRefreshProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }
  }

  /**
   * Save the playlist to the cache. The contents of the existing file, if any, will be overwritten.
   * @see Audio71448$PlaylistManagerReceiver
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.lorsalin.freeonline12.Audio71448.PlaylistManager.action.SAVE",
      null, this, Audio71448_PlaylistManager.class);
    intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71448_playlist.json");
    // The SAVE intent carries only the file name, so this playlist must be published as the
    // manager's current one before the request goes out.
    Audio71448_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /**
   * Show the progress indicator on the refresh action, or remember to show it once the action exists.
   */
  private void showRefreshProgress() {
    // With the menu not built yet, the request is remembered and onCreateOptionsMenu calls back
    // here once the refresh item exists.
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      startProgressWhenReady = false;
    }
    else {
      startProgressWhenReady = true;
    }
  }

  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    // Clearing the flag stops a later menu creation from showing the spinner again.
    startProgressWhenReady = false;
  }

  final PlayOrder getShuffleMode() {
    PlayOrder mode = null;
    // setShuffleMode and setRepeatMode write the same file.
    SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      // A missing key gives SEQUENTIAL; a stored name that is not a PlayOrder constant makes
      // valueOf throw.
      String modeName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
      mode = PlayOrder.valueOf(modeName);
    }
    // The playlist, then the service, then SEQUENTIAL are consulted only when no preferences
    // object was returned.
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getPlayOrder();
      }
      else if (audioService != null) {
        mode = audioService.getPlayOrder();
      } else {
        mode = PlayOrder.SEQUENTIAL;
      }
    }
    return mode;
  }

  final RepeatMode getRepeatMode() {
    RepeatMode mode = null;
    SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      // A missing key gives OFF, and the fallback chain below mirrors the one in getShuffleMode.
      String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
      mode = RepeatMode.valueOf(modeName);
    }
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getRepeatMode();
      }
      else if (audioService != null) {
        mode = audioService.getRepeatMode();
      } else {
        mode = RepeatMode.OFF;
      }
    }
    return mode;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The list state is also kept in the field, so onResume can reapply it if this instance
    // resumes without being recreated.
    savedListState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", savedListState);

    // The item is stored only when present, so onCreate reads null otherwise and no fetch is
    // resumed.
    if (pendingTrackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
    }
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is read from the live dialog only while it shows; otherwise no value is
    // written and onCreate falls back to 0.
    if (showingTrackInfo && trackInfoView != null) {
      final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
    outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    // The list state is held until onResume, when the list view is ready to take it.
    super.onRestoreInstanceState(savedInstanceState);
    // Restore the scroll position
    savedListState = savedInstanceState.getParcelable("listState");
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // onPause resets this flag to false.
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareActionEnabled) {
      MenuItem shareMenuItem = menu.findItem(R.id.share);
      if (shareMenuItem != null) {
        // The share intent is built once when the menu is created, so the provider offers the text
        // from that moment.
        ShareActionProvider shareProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
        if (shareProvider != null) {
          shareProvider.setShareHistoryFileName("share_history.xml");
          Intent shareIntent = createShareIntent();
          shareProvider.setShareIntent(shareIntent);
        }
      }
    }
    else {
      // With sharing disabled, the item is removed so it never appears.
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item is kept only for expandable playlists; a spinner requested before the menu
    // existed is shown now, and showRefreshProgress clears the pending flag.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady) {
        showRefreshProgress();
      }
    }
    else {
      // Setting this to null makes later showRefreshProgress calls defer instead of touching a
      // removed item.
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  // Prepare the track info dialog (id 2) or start fetching the track info (id 3).
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // Dialog 2 only fills views from the trackInfo fields, and only while showingTrackInfo is true
    // and the view was inflated by onCreateDialog.
    if (id == 2) {
      if (showingTrackInfo) {
        if (trackInfoView != null) {
          // Initialize the dialog
          final TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
          if (titleView != null) {
            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
              titleView.setText(trackInfoTitle);
            }
            else {
              titleView.setText(getString(R.string.track_has_no_title));
            }
          }
          {
            // Each detail section shows its heading, divider and text only when its value is
            // non-empty; otherwise all three views are hidden, so empty details leave no blank
            // rows.
            final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
            final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
            final TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
              if (artistHeadingView != null) {
                artistHeadingView.setVisibility(View.VISIBLE);
              }
              if (artistLineView != null) {
                artistLineView.setVisibility(View.VISIBLE);
              }
              if (artistView != null) {
                artistView.setText(trackInfoArtist);
                artistView.setVisibility(View.VISIBLE);
              }
            }
            else {
              if (artistHeadingView != null) {
                artistHeadingView.setVisibility(View.GONE);
              }
              if (artistLineView != null) {
                artistLineView.setVisibility(View.GONE);
              }
              if (artistView != null) {
                artistView.setVisibility(View.GONE);
              }
            }
          }
          {
            final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
            final View albumLineView = trackInfoView.findViewById(R.id.album_line);
            final TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
              if (albumHeadingView != null) {
                albumHeadingView.setVisibility(View.VISIBLE);
              }
              if (albumLineView != null) {
                albumLineView.setVisibility(View.VISIBLE);
              }
              if (albumView != null) {
                albumView.setText(trackInfoAlbum);
                albumView.setVisibility(View.VISIBLE);
              }
            }
            else {
              if (albumHeadingView != null) {
                albumHeadingView.setVisibility(View.GONE);
              }
              if (albumLineView != null) {
                albumLineView.setVisibility(View.GONE);
              }
              if (albumView != null) {
                albumView.setVisibility(View.GONE);
              }
            }
          }
          {
            final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
            final View yearLineView = trackInfoView.findViewById(R.id.year_line);
            final TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
              if (yearHeadingView != null) {
                yearHeadingView.setVisibility(View.VISIBLE);
              }
              if (yearLineView != null) {
                yearLineView.setVisibility(View.VISIBLE);
              }
              if (yearView != null) {
                yearView.setText(trackInfoYear);
                yearView.setVisibility(View.VISIBLE);
              }
            }
            else {
              if (yearHeadingView != null) {
                yearHeadingView.setVisibility(View.GONE);
              }
              if (yearLineView != null) {
                yearLineView.setVisibility(View.GONE);
              }
              if (yearView != null) {
                yearView.setVisibility(View.GONE);
              }
            }
          }
          {
            final View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
            final View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
            final TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
              if (shoutcastHeadingView != null) {
                shoutcastHeadingView.setVisibility(View.VISIBLE);
              }
              if (shoutcastLineView != null) {
                shoutcastLineView.setVisibility(View.VISIBLE);
              }
              if (shoutcastView != null) {
                shoutcastView.setText(trackInfoShoutcast);
                shoutcastView.setVisibility(View.VISIBLE);
              }
            }
            else {
              if (shoutcastHeadingView != null) {
                shoutcastHeadingView.setVisibility(View.GONE);
              }
              if (shoutcastLineView != null) {
                shoutcastLineView.setVisibility(View.GONE);
              }
              if (shoutcastView != null) {
                shoutcastView.setVisibility(View.GONE);
              }
            }
          }
          {
            final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
            final View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
            final TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
              if (descriptionHeadingView != null) {
                descriptionHeadingView.setVisibility(View.VISIBLE);
              }
              if (descriptionLineView != null) {
                descriptionLineView.setVisibility(View.VISIBLE);
              }
              if (descriptionView != null) {
                descriptionView.setText(trackInfoDescription);
                descriptionView.setVisibility(View.VISIBLE);

                // The scroll restore is posted so it runs after the dialog has laid out the new
                // description text.
                final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                // Restore the scroll position if this dialog is reopening
                if (scrollView != null) {
                  scrollView.post(new AudioStreamScrollTask(this, scrollView));
                }
              }
            }
            else {
              if (descriptionHeadingView != null) {
                descriptionHeadingView.setVisibility(View.GONE);
              }
              if (descriptionLineView != null) {
                descriptionLineView.setVisibility(View.GONE);
              }
              if (descriptionView != null) {
                descriptionView.setVisibility(View.GONE);
              }
            }
          }
        }
      }
    }
    // Start the async task to get and display the track info
    else if (id == 3) {
      // Dialog 3 starts an asynchronous fetch for pendingTrackInfoItem, picking the task by
      // source: a live stream queries its URL, an asset is opened from the app's assets, and
      // anything else is read as a file path.
      final AudioItem item = pendingTrackInfoItem;
      if (item != null) {
        if (item.getSource().isLiveStream()) {
          // Create and execute the track info task for an online stream
          pendingTrackInfoItem = item;
          AudioStreamInfoCallback callback =
            new AudioStreamInfoCallback(
              this,
              item);
          RemoteTrackInfoTask onlineTask = new RemoteTrackInfoTask(callback);
          trackInfoTask = onlineTask;
          onlineTask.execute(new String[]{item.getUrl()});
        }
        else {
          pendingTrackInfoItem = item;
          AudioStreamTrackCallback callback =
              new AudioStreamTrackCallback(
                  this,
                  item);
          if (item.isAsset()) {
            AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
            trackInfoTask = assetTask;
            try {
              String fileName = item.getUrl();
              // An asset path is prefixed by the playlist folder when there is one; for example
              // folder "music" and URL "a.mp3" open "music/a.mp3".
              String assetsPrefix = playlist != null ? playlist.getFolder() : null;
              if (assetsPrefix != null && !"".equals(assetsPrefix)) {
                fileName = assetsPrefix + "/" + fileName;
              }
              AssetFileDescriptor assetFileDescriptor = getAssets().openFd(fileName);
              // Create and execute the track info task for an asset file
              assetTask.execute(new AssetFileDescriptor[]{assetFileDescriptor});
            } catch (IOException ioException) {
              // If the asset cannot be opened, the task and item are cleared and the reset task is
              // posted to run after this method returns.
              ioException.printStackTrace();
              trackInfoTask = null;
              pendingTrackInfoItem = null;
              if (handler != null) {
                handler.post(new AudioStreamResetTask(this, item));
              }
            }
          }
          else {
            // Create and execute the track info task for a local file
            FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
            trackInfoTask = fileTask;
            fileTask.execute(new String[]{item.getUrl()});
          }
        }
      }
      else {
        // With no item to fetch, an error task is posted instead.
        if (handler != null) {
          handler.post(new AudioStreamErrorTask(this));
        }
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    if (id == 2) {
      // Inflate the track info contents
      trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      AlertDialog.Builder builder;
      {
        builder = new AlertDialog.Builder(this);
        builder
          .setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new AudioStreamClickListener(this))
          .setOnCancelListener(new AudioStreamDismissListener(this));
      }
      dialog = builder.create();
    }
    else if (id == 3) {
      // Dialog 3 is an indeterminate spinner shown while the info task runs.
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      // Cancel the task when the user cancels the dialog
      progressDialog.setOnCancelListener(new AudioStreamCancelListener(this));
    }
    else if (id == 0) {
      // Dialog 0 is the about dialog; any other id goes to the superclass.
      dialog = AboutDialogs.createAboutDialog(this);
    } else {
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    // Adds items for the track to show its info, set it as a ringtone, notification sound or alarm sound, share it, or download or delete its offline copy
    super.onCreateContextMenu(menu, view, menuInfo);
    // Item ids carry the adapter position, and onContextItemSelected adds listOffset back. Group
    // ids pick the action: 1 ringtone, 2 notification, 3 alarm, 4 share, 6 track info, 12
    // download, 19 delete the offline copy.
    AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int filePosition = adapterMenuInfo.position + listOffset;
    // Nothing is added unless the offset position is a valid playlist index.
    if (playlist != null
      && playlist.isValidIndex(filePosition)) {
      AudioItem audioItem = playlist.getItem(filePosition);
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.getTitle());
        menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone item also needs telephony; the notification, alarm and share items depend
      // only on their flags.
      if (ringtoneMenuEnabled
        && hasTelephony()) {
        menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationMenuEnabled) {
        menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmMenuEnabled) {
        menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareMenuEnabled) {
        menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
      }
      // Offline items appear only for cacheable, non-live tracks; a track already in the cache
      // gets delete (group 19), otherwise download (group 12), and with the cache service unbound
      // isTrackCached reports false so download is offered.
      if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
        boolean kept = isTrackCached(this, audioItem.getUrl());
        menu.add(kept ? 19 : 12, adapterMenuInfo.position, 0,
                kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
      }
    }
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean result = false;
    // The item id holds the adapter position, and -1 means no position.
    int position = item.getItemId();
    if (position != -1) {
      // Translate from the adapter view position to the playlist position
      position = listOffset + position;
      switch (item.getGroupId()) {
        // Set as ringtone
        case 1:
          // Each group returns true even when its flag is off, so a handled group never reaches
          // the superclass.
          if (ringtoneMenuEnabled) {
            startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
          }
          result = true;
          break;
        // Set as notification sound
        case 2:
          if (notificationMenuEnabled) {
            startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
          }
          result = true;
          break;
        // Set as alarm sound
        case 3:
          if (alarmMenuEnabled) {
            startSetRingtone(position, RingtoneManager.TYPE_ALARM);
          }
          result = true;
          break;
        // Share
        case 4:
          if (shareMenuEnabled) {
            Intent intent = null;
            if (playlist != null) {
              final AudioItem audioItem = playlist.getItem(position);
              if (audioItem != null) {
                // Builds a plain text share from the chosen track; if that text is empty the app
                // name is used instead.
                String nowPlaying = formatNowPlaying(audioItem);
                if (nowPlaying.length() == 0) {
                  String appName = ActionBarHelper.getAppName(Audio71448.this, themeStyle);
                  nowPlaying = getString(R.string.listening_to, appName);
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
              }
              else {
                Toast.makeText(Audio71448.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            }
            else {
              Toast.makeText(Audio71448.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (intent != null) {
              startActivity(intent);
            }
          }
          result = true;
          break;
        // Track info
        case 6:
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
              audioItem.getSource().isLiveStream();
              // showDialog(3) runs onCreateDialog once and onPrepareDialog on every show, which is
              // where the fetch for this item starts.
              pendingTrackInfoItem = audioItem;
              showDialog(3);
            }
          }
          result = true;
          break;
        // Download to the cache and play
        case 11:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
              // A bound cache service downloads directly; otherwise a DOWNLOAD intent with
              // AUTOPLAY true goes through startService, which starts the service if needed.
              if (audioCacheService != null) {
                audioCacheService.download(audioItem.getUrl(), false, true);
              } else {
                Intent downloadIntent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
                downloadIntent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
                startService(downloadIntent);
              }
            }
          }
          result = true;
          break;
        // Download to the cache
        case 12:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
              // Same as the previous download case but with autoplay off, both for the direct call
              // and the intent.
              if (audioCacheService != null) {
                audioCacheService.download(audioItem.getUrl(), false, false);
              } else {
                Intent downloadIntent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
                downloadIntent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
                startService(downloadIntent);
              }
            }
          }
          result = true;
          break;
        // Cancel a download
        case 13:
          // Cancelling needs the bound cache service; with it unbound nothing happens.
          if (playlist != null && audioCacheService != null) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
              audioCacheService.cancelDownload(audioItem.getUrl());
            }
          }
          result = true;
          break;
        // Play
        case 14:
          playTrack(position);
          result = true;
          break;
        case 15:
          playTrack(position);
          result = true;
          break;
        // Pause the current track
        case 16:
          // Pause applies only when the service is playing this playlist and the chosen row is the
          // current track; auto-resume is turned off first.
          if (audioService != null && playlist != null) {
            if (playlist.matches(audioService.getPlaylist())
              && playlist.isCurrentIndex(position)) {
              audioService.refreshPlaylist();
              audioService.setAutoResume(false);
              startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
          }
          result = true;
          break;
        // Stop the current track
        case 17:
          if (audioService != null && playlist != null) {
            if (playlist.matches(audioService.getPlaylist())
              && playlist.isCurrentIndex(position)) {
              audioService.refreshPlaylist();
              audioService.setAutoResume(false);
              startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
          }
          result = true;
          break;
        // Start from the beginning
        case 18:
          // For the current track the service seeks to 0 and any stored progress is reset; for
          // another track only the stored progress is reset, which needs the cache service.
          // hasNewTrack is 1 whenever something changed, and then the rows are redrawn.
          if (audioService != null && playlist != null) {
            int hasNewTrack;
            if (playlist.matches(audioService.getPlaylist())
              && playlist.isCurrentIndex(position)) {
              audioService.refreshPlaylist();
              audioService.setAutoResume(false);
              audioService.seekTo(0);
              if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getItemUri(position), 0);
              }
              hasNewTrack = 1;
            }
            else if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getItemUri(position), 0);
              hasNewTrack = 1;
            }
            else {
              hasNewTrack = 0;
            }
            if (hasNewTrack == 1) {
              BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
              if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
              }
            }
          }
          result = true;
          break;
        // Delete from the cache
        case 19:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
              // Deletion goes through the bound service, or through a DELETE intent when the
              // service is not bound.
              if (audioCacheService != null) {
                audioCacheService.deleteItem(audioItem.getUrl());
              } else {
                Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE",
                  null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
                startService(intent);
              }
            }
          }
          result = true;
          break;
      }
    }

    // Only an unhandled group reaches the superclass.
    if (!result) {
      result = super.onContextItemSelected(item);
    }

    return result;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onPause() {
    // The scroll position is saved on every pause, so refreshList can restore it after a restart
    // or recreation.
    ActivityTracker.onPause(this);
    super.onPause();

    // Store the current scroll position
    saveListPosition();

    retainingConfig = false;
  }

  @Override
  public void onBackPressed() {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  protected void onStop() {
    super.onStop();

    // An expandable playlist is saved on stop unless the manager is already saving or expanding,
    // so no second save is queued behind one in progress.
    if (playlistExpandable && !Audio71448_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    if (cacheRefreshTask != null) {
      cacheRefreshTask.cancel(true);
      cacheRefreshTask = null;
    }

    // Both flags are cleared so the next onStart binds again.
    if (serviceBound) {
      unbindService(playerConnection);
      serviceBound = false;
      bindRequested = false;
    }
    if (cacheServiceBound) {
      unbindService(cacheConnection);
      cacheServiceBound = false;
    }

    // Receivers are unregistered here, so no broadcast reaches this activity until the next
    // onStart.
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
    // Views are dropped here and looked up again by the setters or refreshPlaybackUi on next use.
    trackTitleView = null;
    seekBar = null;

    // Clears any spinner and the pending flag, so a recreated menu starts without progress.
    hideRefreshProgress();
    ActivityTracker.onStop(this);
  }

  @Override
  protected void onDestroy() {
    ActivityTracker.onDestroy(this);
    super.onDestroy();
    // An info fetch still running is cancelled with interruption when the activity goes away.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingTrackInfoItem = null;

    audioService = null;

    if (frostingView != null) {
      // Release bitmap memory
      frostingView.setImageDrawable(null);
      frostingView.setBackgroundDrawable(null);
      frostingView = null;
    }
  }

  /**
   * Build the "Listening to" text for a track: its title with artist, album and year details,
   * or its URI when it has no title.
   */
  private String formatNowPlaying(AudioItem audioItem) {
    // Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)"; the URL is
    // appended after a space when the item says it is shown, and the result goes into the
    // listening_to string.
    String nowPlaying;
    if (audioItem != null) {
      nowPlaying = audioItem.getTitle();
      if (nowPlaying != null && nowPlaying.length() > 0) {
        String artist = audioItem.getArtist();
        String album = audioItem.getAlbum();
        String year = audioItem.getYear();
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        // Details are joined with ", " in artist, album, year order, skipping empty ones.
        if (hasArtist || hasAlbum || hasYear) {
          String details = nowPlaying + " (";
          if (hasArtist) {
            details = details + artist;
            if (hasAlbum) {
              details = details + ", " + album;
            }
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          else if (hasAlbum) {
            details = details + album;
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          else if (hasYear) {
            details = details + year;
          }
          nowPlaying = details + ")";
        }
        if (audioItem.isUriShown()) {
          if (nowPlaying.length() > 0) {
            nowPlaying = nowPlaying + " ";
          }
          nowPlaying = nowPlaying + audioItem.getUrl();
        }
      }
      else {
        // Without a title the URL stands in, or the empty string when there is no URL either.
        String uri = audioItem.getUrl();
        if (uri != null && uri.length() > 0) {
          nowPlaying = audioItem.getUrl();
        }
        else {
          nowPlaying = "";
        }
      }
    }
    else {
      nowPlaying = "";
    }
    return getString(R.string.listening_to, nowPlaying);
  }

  /**
   * Create a share intent for sharing "Listening" status with other Android apps.
   *
   * @return An intent for sharing the current status.
   */
  private Intent createShareIntent() {
    String statusText = "";
    // When the service has a track, its now-playing text is used even if it is playing a different
    // playlist; text equal to no_track is skipped.
    if (audioService != null
      && audioService.hasTrack()
    ) {
      final String trackTitle = audioService.getNowPlayingText();
      if (trackTitle != null && trackTitle.length() > 0
        && !trackTitle.equals(getString(R.string.no_track))) {
        statusText = getString(R.string.listening_to, trackTitle);
      }
      AudioItem audioItem = audioService.getCurrentItem();
      if (audioItem != null) {
        if (audioItem.isUriShown()) {
          if (statusText.length() > 0) {
            statusText += " ";
          }
          statusText += audioItem.getUrl();
        }
      }
    } else if (playlist != null) {
      // Without a service track, the current playlist item is formatted; index -1 means no current
      // item.
      if (playlist.getCurrentIndex() != -1) {
        AudioItem audioItem = playlist.getCurrentItem();
        statusText = formatNowPlaying(audioItem);
      }
    }
    // With nothing found, the share falls back to "listening to" plus the app name.
    if (statusText.length() == 0) {
      String appName = ActionBarHelper.getAppName(Audio71448.this, themeStyle);
      statusText = getString(R.string.listening_to, appName);
    }

    // Share the current status with other apps
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, statusText);
    return intent;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The submenu radio items are checked from the saved modes: any non-sequential order counts as
    // shuffle on, and an unknown repeat mode checks off.
    MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleMenuItem != null) {
      SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
      if (shuffleSubMenu != null) {
        int shuffleItemId;
        if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
          shuffleItemId = R.id.shuffle_mode_off;
        } else {
          shuffleItemId = R.id.shuffle_mode_on;
        }
        MenuItem shuffleItem = shuffleSubMenu.findItem(shuffleItemId);
        if (shuffleItem != null) {
          shuffleItem.setChecked(true);
        }
      }
    }
    MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
    if (repeatMenuItem != null) {
      SubMenu repeatSubMenu  = repeatMenuItem.getSubMenu();
      if (repeatSubMenu != null) {
        int repeatItemId;
        RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode) {
          case ONE_TRACK:
            repeatItemId = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            repeatItemId = R.id.repeat_mode_all;
            break;
          case OFF:
          default:
            repeatItemId = R.id.repeat_mode_off;
        }
        MenuItem repeatItem = repeatSubMenu.findItem(repeatItemId);
        if (repeatItem != null) {
          repeatItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * The shuffle cases leave result false, so they also reach handleOptionsItem and the superclass.
   * The repeat cases consume the item only when a playlist exists.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null,
            this,
            audioService.getClass()));
        }
        result = true;
        break;
      case R.id.refresh:
        // The scroll position is saved before expanding, so refreshList restores it when the
        // expanded playlist comes back.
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
        // This item only shows a toast.
        Toast.makeText(Audio71448.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        result = true;
        break;
    }

    if (!result) {
      result =
        // Take care of the Home button
        ActionBarHelper.handleOptionsItem(Audio71448.this, item)
          || super.onOptionsItemSelected(item);
    }

    return result;
  }

  /**
   * Set the shuffle mode for this playlist.
   * @param value SHUFFLE or SEQUENTIAL.
   * @param message A message to show as a Toast notification; if null, don't show a notification.
   */
  private void setShuffleMode(PlayOrder value, String message) {
    // The activity's playlist is reshuffled each time shuffle is chosen, even if it was already
    // on.
    if (playlist != null) {
      playlist.setPlayOrder(value);
      if (value == PlayOrder.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist servicePlaylist;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    } else {
      servicePlaylist = null;
    }
    // The service playlist gets the same order; with shuffle on it is shuffled only when its order
    // differs from this playlist's, or when there is no activity playlist.
    if (servicePlaylist != null) {
      servicePlaylist.setPlayOrder(value);
      // Don't shuffle the service playlist again if it has the same tracks as this playlist
      if (value == PlayOrder.SHUFFLE
        && (playlist != null
        ? !servicePlaylist.hasSameOrder(playlist) : true)) {
        servicePlaylist.shuffle();
      }
    }

    // Update the shuffle mode indicator
    updateShuffleIndicator(value);

    // Save the mode for subsequent calls
    SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", value.name());
        // commit writes synchronously, so the next getShuffleMode call reads the new value.
        editor.commit();
      }
    }

    // Menu choices pass null and the indicator taps pass text, so only taps raise a toast.
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  private void updateShuffleIndicator(PlayOrder shuffleMode) {
    ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
    if (shuffleIndicator != null) {
      // Any order other than SHUFFLE shows the off icon.
      switch (shuffleMode) {
        case SHUFFLE:
          shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
          break;
        case SEQUENTIAL:
          shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
        default:
          shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
      }
    }
  }

  /**
   * Set the repeat mode for this playlist.
   *
   * @param value OFF, ONE_TRACK or ALL_TRACKS.
   * @param message A message to show as a Toast notification; if null, don't show a notification.
   */
  private void setRepeatMode(RepeatMode value, String message) {
    // Unlike shuffle, repeat is set on the service itself as well as on this playlist.
    if (audioService != null) {
      audioService.setRepeatMode(value);
    }
    if (playlist != null) {
      playlist.setRepeatMode(value);
    }

    // Update the repeat mode indicator
    updateRepeatIndicator(value);

    // Save the mode for subsequent calls
    SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", value.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  private void updateRepeatIndicator(RepeatMode repeatMode) {
    ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatIndicator != null) {
      // Any mode other than ONE_TRACK or ALL_TRACKS shows the off icon.
      switch (repeatMode) {
        case ONE_TRACK:
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
          break;
        case ALL_TRACKS:
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
          break;
        case OFF:
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
        default:
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
      }
    }
  }

  /**
   * Displays a message in a Toast notification. A single Toast is reused, so that selecting
   * several choices in a row only updates its text.
   *
   * @param message The message to display.
   */
  private void showToast(String message) {
    // Empty or null messages show nothing; the single toast is created on first use with empty
    // text, then its text is replaced and it is shown again.
    if (message != null && message.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  @Override
  protected void onListItemClick(ListView listView, View itemView, int position, long id) {
    // Translate from the adapter view position to the playlist position
    int trackIndex = listOffset + position;
    // Negative indexes are ignored; others go to playTrack.
    if (trackIndex >= 0) {
      playTrack(trackIndex);
    }
    super.onListItemClick(listView, itemView, position, id);
  }

  private void startSetRingtone(int position, int ringtoneType) {
    // Setting a sound needs mounted external storage; otherwise a toast names the requested sound
    // type.
    String mediaStatus = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(mediaStatus)) {
      if (playlist != null) {
        AudioItem audioItem = null;
        // An index outside the playlist leaves audioItem null and leads to the could-not-get-item
        // toast.
        if (playlist.isValidIndex(position)) {
          audioItem = playlist.getItem(position);
        }
        if (audioItem != null) {
          // Skip live streams, because we can't use them as ringtones
          if (audioItem.getSource().isLiveStream()) {
            String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
            String errorMessage = getString(R.string.unable_to_set_live_stream, ringtoneTypeName);
            Toast.makeText(Audio71448.this, errorMessage, Toast.LENGTH_LONG).show();
          }
          // A device without telephony can't have a ringtone
          else if (hasTelephony() ||
            ringtoneType != RingtoneManager.TYPE_RINGTONE) {
            // The item, the playlist folder and the sound type go to SetRingtoneService, which
            // reports back through broadcasts to SetRingtoneReceiver.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", audioItem);
            intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
          }
          else {
            // This toast appears only for a ringtone request on a device without telephony.
            Toast.makeText(Audio71448.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(Audio71448.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(Audio71448.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
      String errorMessage = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName);
      Toast.makeText(Audio71448.this, errorMessage, Toast.LENGTH_LONG).show();
    }
  }

  private String getRingtoneTypeName(int ringtoneType) {
    String ringtoneTypeName;
    switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE:
        ringtoneTypeName = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        ringtoneTypeName = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        ringtoneTypeName = getString(R.string.alarm_sound);
        break;
      // Only the three RingtoneManager types are named; any other value throws.
      default : throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return ringtoneTypeName;
  }

  private boolean hasTelephony() {
    // On a device without telephony (a tablet, say), we can't set a ringtone
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    // A missing telephony manager counts as telephony being available; only PHONE_TYPE_NONE rules
    // it out.
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Whether the given track has been downloaded to the cache.
   */
  static boolean isTrackCached(Audio71448 audioActivity, String uri) {
    // False when the cache service is unbound or the URI is empty; otherwise true only if a file
    // exists at the path the service gives for that URI.
    return audioActivity.audioCacheService != null && uri != null && uri.length() > 0
      && new File(audioActivity.audioCacheService.getPath(uri)).exists();
  }

  /**
   * Hand a newly loaded playlist to the audio service, keeping the service's current track selected.
   */
  static void syncPlaylist(Audio71448 audioActivity, Playlist newPlaylist) {
    // Without a service or a new playlist, nothing happens; a service without a playlist simply
    // takes the new one.
    if (audioActivity.audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioActivity.audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.sync();
        // If the service playlist matches the activity's playlist no index is copied; if it
        // matches neither that nor the new one, the method returns without handing anything over.
        if (!servicePlaylist.matches(audioActivity.playlist)) {
          if (!servicePlaylist.matches(newPlaylist)) {
            return;
          }
          // The service's index is kept when it still points at the service's current item;
          // otherwise that item is looked up in the new playlist by identity, then by URL.
          // Example: service index 3 holds a different item, and the item is found at 5, so the
          // new playlist moves to 5.
          int index = servicePlaylist.getCurrentIndex();
          if (index == -1
            || !AudioItem.isSame(servicePlaylist.getItem(index), audioActivity.audioService.getCurrentItem())) {
            AudioItem currentItem = audioActivity.audioService.getCurrentItem();
            if (currentItem != null) {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = newPlaylist.indexOfUri(currentItem.getUrl());
              }
            }
            else {
              index = -1;
            }
          }
          // A -1 or out-of-range index leaves the new playlist's current index unchanged.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // The service's playback state is copied so the list shows the right marker.
        newPlaylist.setState(audioActivity.audioService.getState());
      }
      audioActivity.audioService.setPlaylist(newPlaylist);
      audioActivity.audioService.refreshPlaylist();
    }
  }

  static void refreshIndicators(Audio71448 audioActivity) {
    // Both indicators are redrawn from the saved preferences, not from the playlist.
    audioActivity.updateShuffleIndicator(audioActivity.getShuffleMode());
    audioActivity.updateRepeatIndicator(audioActivity.getRepeatMode());
  }

  static void resetSeekBar(Audio71448 audioActivity) {
    // The seek bar is looked up again if onStop cleared it.
    if (audioActivity.seekBar == null) {
      audioActivity.seekBar = (SeekBar) audioActivity.findViewById(R.id.seekbar);
    }
    if (audioActivity.seekBar != null) {
      audioActivity.seekBar.setProgress(0);
    }
    audioActivity.setCurrentTime("0:00");
  }

  static void stopSeekTicker(Audio71448 audioActivity) {
    // Nothing happens without a time view; after stopping, the time view is forced visible so the
    // blink cannot leave it hidden.
    if (audioActivity.seekTicker != null && audioActivity.currentTimeView != null) {
      audioActivity.seekTicker.stop();
      audioActivity.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  static void startSeekTicker(Audio71448 audioActivity) {
    // Blink the current time
    if (audioActivity.seekTicker != null) {
      // Starting the ticker makes the current time blink through AudioBlinkTask.
      audioActivity.seekTicker.start();
    }
  }

  private void saveListPosition() {
    final ListView listView = getListView();
    // Save the current position of the list
    int listIndex = listView.getFirstVisiblePosition();
    final View topView = listView.getChildAt(0);
    // The top child's offset keeps partial scrolling; an empty list gives 0. Example: first
    // visible row 7 at top -12 is restored by refreshList with setSelectionFromTop(7, -12).
    final int listTop = topView==null ? 0 : topView.getTop();
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefsEditor = prefs.edit();
      if (prefsEditor != null) {
        prefsEditor.putInt("listIndex", listIndex);
        prefsEditor.putInt("listTop", listTop);
        if (playlist != null) {
          // The player state and current track index are stored alongside the scroll position.
          prefsEditor.putString("playerState", playlist.getPlayerState().name());
          prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        prefsEditor.commit();
      }
    }
  }

  final boolean isPlayingPlaylist() {
    // True only when the service is bound, a playlist exists, and the service's playlist matches
    // it; most controls use this to decide whether to steer the service.
    return audioService != null
      && playlist != null
      && playlist.matches(audioService.getPlaylist());
  }

  final void refreshPlaybackUi() {
    // The seek bar is found again on each call, because onStop clears the field.
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null) {
      if (audioService != null
        && isPlayingPlaylist()
      ) {
        seekBar.setEnabled(true);
        // Initialize the seek bar if the track has been prepared
        if (audioService.hasTrack()) {
          // The seek bar range is the track duration, so progress values are positions in the same
          // unit.
          seekBar.setMax(audioService.getDuration());
          // The title is set from the service only when the title view is not cached, as after
          // playTrack or onStop cleared it.
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int currentPosition = audioService.getPosition();
          // A position of -1 resets the bar and shows "0:00".
          if (currentPosition != -1) {
            seekBar.setProgress(currentPosition);
            final String currentTimeText = TimeFormatter.format(currentPosition);
            setCurrentTime(currentTimeText);
          } else {
              // Reset the seek bar
              seekBar.setProgress(0);
              setCurrentTime("0:00");
          }
          final int duration = audioService.getDuration();
          // A duration of -1 shows "0:00" as the total.
          if (duration != -1) {
              final String totalTimeText = TimeFormatter.format(duration);
            setTotalTime(totalTimeText);
          } else {
            setTotalTime("0:00");
          }

          // If the track is already playing, post the seek updater
          if (audioService.isPlaying()) {
            seekBar.postDelayed(seekUpdater, 1000L);
          }
        }
        else {
          seekBar.setProgress(0);
        }
        // Set the seek bar to control the playback
        seekBar.setOnSeekBarChangeListener(new AudioStreamSeekBarListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
      }
      else {
        seekBar.setEnabled(false);
      }
    }
  }

  void updatePlayPauseButtons(boolean isPlaying) {
    // Pause shows only when playing and the service holds this playlist; in every other case play
    // shows.
    boolean playingPlaylist = isPlaying && isPlayingPlaylist();
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      if (playingPlaylist) {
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
      if (playingPlaylist) {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  void setCurrentTime(String currentTimeText) {
    // The view is looked up lazily and cached, and the text is dropped if the layout has no such
    // view.
    if (currentTimeView == null) {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(currentTimeText);
    }
  }

  private void setTotalTime(String totalTimeText) {
    if (totalTimeView == null) {
      totalTimeView = (TextView)findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(totalTimeText);
    }
  }

  final void setTrackTitle(String title) {
    // statusText is updated even without a view, so it is saved and restored across recreation.
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(statusText);
    }
  }

  /**
   * Connection for the player service, used by onStart, onStop and playTrack.
   */
  private ServiceConnection playerConnection = new AudioPlayerConnection(this);

  /**
   * Play an audio track when it's tapped or chosen from the context menu.
   *
   * @param trackIndex The index of the audio track in the current playlist to play.
   */
  void playTrack(int trackIndex) {
    if (playlist != null) {
      // The playlist index is set before the service receives the playlist, so both agree on the
      // current track.
      playlist.setCurrentIndex(trackIndex);
    }
    // The list adapter must already be set, since the item is read from it.
    AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
    if (audioItem != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.refreshPlaylist();
        audioService.setAutoResume(false);
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", trackIndex);
        startService(intent);

        // Dropping the cached title view makes refreshPlaybackUi set the title from the service.
        trackTitleView = null;
        // If the service is not yet bound, the play intent also binds it; otherwise the controls
        // are refreshed at once.
        if (!serviceBound) {
          bindRequested = true;
          bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        } else {
          refreshPlaybackUi();
        }
      }
    }
  }

  void refreshList(ListView listView) {
    if (listView != null) {
      // The first call creates the adapter; later calls only hand it the current playlist.
      if (getListAdapter() == null) {
        // Initialize the list adapter
        setListAdapter(new PlaylistAdapter(
          this, playlist, R.layout.audio_list_row_audio71448));
      }
      else {
        // Refresh the list
        PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
        if (listAdapter != null) {
          listAdapter.setPlaylist(playlist);
        }
      }

      // Restore the scroll position
      final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        // Scroll position saved by saveListPosition is restored, starting at row 0 with offset 0
        // when nothing was saved.
        final int savedListIndex = prefs.getInt("listIndex", 0);
        final int savedListTop = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(savedListIndex, savedListTop);
      }

      // Refresh the selected track
      if (restoreSelectionPending
        && playlist != null
        && audioService != null)
      {
        // A pending restore plays the first track only if the service is stopped, or paused on
        // another playlist; the flag is then cleared so this happens once.
        boolean playingCurrentPlaylist = playlist.matches(audioService.getPlaylist());
        if (audioService.isStopped()
          || (audioService.isPaused() && !playingCurrentPlaylist)
        ) {
          playTrack(0);
        }
        restoreSelectionPending = false;
      }
    }
  }

}
