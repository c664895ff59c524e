/*
 * Runs a list screen for one playlist, with play, pause, stop, previous and next controls, track
 * selection, and shuffle and repeat toggles. Playback runs in a bound AudioService, driven by
 * intents whose actions the service supplies. A separately bound AudioCacheService manages offline
 * copies. An expandable playlist is loaded or expanded by the playlist manager service and arrives
 * later through a broadcast receiver; any other playlist is built from resource arrays in
 * onCreate. onStart binds the services and registers three receivers, and onStop saves the
 * playlist, unbinds the services and unregisters the receivers. Shuffle and repeat choices are
 * stored in shared preferences and read back at each use.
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

public class Audio71422 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Set when a bind to the audio service is issued, so that onStart does not bind a second time
     * before serviceBound turns true. onStop clears it together with serviceBound.
     */
    private boolean                             bindRequested;
    /**
     * Added to a list row position to get the playlist index in onListItemClick and both
     * context-menu methods; no method here writes it, so rows and indexes coincide.
     */
    private int                                 listOffset;
    /**
     * Shared by all instances; asked in onCreate whether the action bar shows the home-as-up
     * arrow.
     */
    private static HomeAsUpHelper               themeHelper = new HomeAsUpHelper();
    private Audio71422$PlaylistManagerReceiver  playlistManagerReceiver;
    /**
     * Cancelled and cleared in onStop if set.
     */
    private CacheRefreshTask13                  loadTask;
    private View                                trackInfoView;
    /**
     * True when the track resources need expanding by the playlist manager. In that case playlists
     * arrive by broadcast, are saved in onStop and are reloaded or expanded again in onRestart.
     * Saved across recreation.
     */
    private boolean                             playlistIsExpandable;
    /**
     * Set to true in onRetainNonConfigurationInstance and back to false in onPause.
     */
    private boolean                             retainingConfig;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and then cleared.
     */
    private Parcelable                          listState;
    /**
     * The refresh action item while the options menu shows it, else null. showRefreshProgress and
     * hideRefreshProgress swap its action view between a spinner and nothing.
     */
    private MenuItem                            refreshMenuItem;
    /**
     * Records a spinner request made before the refresh item existed, so onCreateOptionsMenu can
     * show the spinner once the item is created. Saved across recreation.
     */
    private boolean                             progressPending;
    /**
     * Whether the options menu keeps the refresh item. It is true only for an expandable playlist,
     * and is saved across recreation.
     */
    private boolean                             needsRefresh;
    private Audio71422$AudioServiceReceiver     audioServiceReceiver;
    /**
     * Looked up lazily by setTotalTime.
     */
    private TextView                            timeTotal;
    /**
     * Cached title view. It is nulled in playTrack and onStop so that setTrackTitle and
     * updateSeekBar look it up again.
     */
    private TextView                            trackTitle;
    private ImageButton                         playButton;
    private ImageButton                         pauseButton;
    private Audio71422$SetRingtoneReceiver      setRingtoneReceiver;
    private static boolean                      enabledFlag = true;
    private ImageView                           frostingView;
    private ServiceConnection                   playerConnection;
    private ServiceConnection                   cacheConnection;
    /**
     * A single Toast reused by showToast, so quick successive mode changes replace the visible
     * text instead of queueing new toasts.
     */
    private Toast                               toast = null;

    /**
     * The last text passed to setTrackTitle, kept even when no title view exists. It is saved and
     * restored across recreation, and the receiver compares it with the no-track string.
     */
    String                                      statusText;
    /**
     * The bound playback service. It is null until the connection supplies it and again after
     * onDestroy, so every use checks it first.
     */
    AudioService                                audioService;
    /**
     * -1 marks the theme as not yet read; onCreate fills it from ActionBarHelper and it is reused
     * when the action bar is themed and when the app name is looked up.
     */
    int                                         themeId = -1;
    /**
     * Saved across recreation; a true value makes onCreate request a playlist load with zero
     * maximum age.
     */
    boolean                                     showingTrackInfo;
    /**
     * Read from PodcastPreferences at each onStart.
     */
    private PlayerType                          playerType = PlayerType.STREAM;
    boolean                                     serviceBound = false;
    TextView                                    timeCurrent;
    Playlist                                    playlist;
    PlaylistLoader                              pendingPlaylistTask;
    SeekBar                                     seekBar;
    boolean                                     cacheServiceBound;
    /**
     * When true, updateListAdapter may start track 0 once both the playlist and the service exist,
     * and clears the flag after checking. onCreate resets it to false.
     */
    boolean                                     startPlaybackPending;
    private boolean                             ringtoneEnabled = true;
    private boolean                             notificationSoundEnabled = true;
    private boolean                             alarmSoundEnabled = true;
    private boolean                             shareEnabled = true;
    private boolean                             showShareAction = true;
    /**
     * The bound cache service, or null. The cache actions call it directly when it is set, and
     * otherwise send intents to start it.
     */
    AudioCacheService                           audioCacheService;
    boolean                                     blinkVisible = false;

    /**
     * The item whose info dialog is being prepared. It is saved in the instance state, so a
     * recreated activity resumes the lookup for the same item.
     */
    AudioItem                                   trackInfoItem;
    /**
     * trackInfoTitle and the five fields after it hold the fetched track details. onPrepareDialog
     * shows each one in dialog 2, hiding the row of any that is null or empty.
     */
    String                                      trackInfoTitle;
    String                                      trackInfoAlbum;
    String                                      trackInfoArtist;
    String                                      trackInfoYear;
    String                                      trackInfoShoutcast;
    String                                      trackInfoDescription;
    /**
     * Scroll offset of the info dialog's scroll view, captured in onSaveInstanceState and read
     * back in onCreate.
     */
    int                                         trackInfoScrollY;
    /**
     * The running info lookup; onDestroy cancels it, and a failed asset open clears it.
     */
    TrackInfoTask                               trackInfoTask;

    /**
     * File name the share action provider uses to keep its own history of chosen targets.
     */
    private static final String                 SHARE_HISTORY_FILE = "share_history.xml";

    /**
     * Bound to the thread that creates the activity, the main thread for an activity; the info
     * dialog's fallback and error tasks are posted to it.
     */
    private final Handler                       handler = new Handler();
    /**
     * Drives a VisibilityBlinkTask so the current-time label blinks while playback is paused.
     * Started and stopped by the receivers.
     */
    ProgressTicker                              progressTicker;
    /**
     * Posted to the seek bar one second after updateSeekBar finds the service playing.
     */
    Runnable                                    progressRunnable;

    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int                                 lastRotation = -1;

    /**
     * Each instance gets its own service connections, ticker and progress task, each built around
     * this activity.
     */
    public Audio71422()
    {
        this.bindRequested = false;

        this.playerConnection = new SecondaryAudioServiceConnection(this);
        this.cacheConnection = new SecondaryCacheServiceConnection(this);
        this.progressTicker = new ProgressTicker(new VisibilityBlinkTask(this));
        this.progressRunnable = new ProgressUpdateTask2(this);
    }

    /**
     * Builds the share text for one item from its title, with any non-empty album, artist and year
     * joined by ", " in parentheses, followed by the URL when the item asks for it. An untitled
     * item uses its URL alone. For example, title "Song", album "Live", no artist and year "1999"
     * give "Song (Live, 1999)". The result always goes through the listening_to string, even when
     * the label is empty.
     */
    private String buildTrackLabel(AudioItem item)
    {
        String buf;

        if (item != null)
        {
            String label = item.getTitle();

            if (label != null && label.length() > 0)
            {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // Details are added only when at least one of the three exists, so a bare title
                // carries no empty parentheses.
                if (hasAlbum || hasArtist || hasYear)
                {
                    String details = "";

                    if (hasAlbum)
                    {
                        details += album;

                        if (hasArtist)
                        {
                            details += ", " + artist;
                        }

                        if (hasYear)
                        {
                            details += ", " + year;
                        }
                    }
                    else
                    {
                        if (hasArtist)
                        {
                            details += artist;

                            if (hasYear)
                            {
                                details += ", " + year;
                            }
                        }
                        else
                        {
                            if (hasYear)
                            {
                                details += year;
                            }
                        }
                    }

                    label += " (" + details + ")";
                }

                // The URL is appended only to titled items; the untitled branch below already uses
                // the URL as the whole label.
                if (item.isUriShown())
                {
                    if (label.length() > 0)
                    {
                        label += " ";
                    }

                    label += item.getUrl();
                }
            }
            else
            {
                // An untitled item with a null or empty URL gets an empty label.
                String fileName = item.getUrl();

                if (fileName != null && fileName.length() > 0)
                {
                    label = item.getUrl();
                }
                else
                {
                    label = "";
                }
            }

            buf = label;
        }
        else
        {
            buf = "";
        }

        return getString(R.string.listening_to, buf);
    }

    // Whether the given URI has a cached copy on disk.
    final boolean isCached(String uri)
    {
        // Needs a bound cache service and a non-empty URI. The file check then runs on the local
        // path the cache service gives for that URI.
        return this.audioCacheService != null
            && uri != null
            && uri.length() > 0
            && new File(this.audioCacheService.getPath(uri)).exists();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The tracker is told before the default back handling finishes the activity.
        ActivityTracker.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();

            if (id == R.id.play)
            {
                // Play first gives the service this screen's playlist, so it plays this list even
                // when it was holding another.
                if (this.audioService != null)
                {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();

                    Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Track 0 is sent when there is no playlist; otherwise the playlist's current
                    // index goes, which may be -1 when nothing is selected.
                    int trackIndex = 0;

                    if (this.playlist != null)
                    {
                        trackIndex = this.playlist.getCurrentIndex();
                    }

                    playIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
                    this.startService(playIntent);
                }
            }
            else if (id == R.id.pause)
            {
                if (this.audioService != null)
                {
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());

                    this.startService(pauseIntent);
                }
            }
            else if (id == R.id.stop)
            {
                if  (this.audioService != null)
                {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

                    this.startService(stopIntent);
                }
            }
            else if (id == R.id.prev)
            {
                // While the service plays this playlist, previous and next go to the service.
                // Otherwise only the activity's playlist cursor moves and the list redraws to mark
                // the new current row, without starting playback.
                if  (isPlayingPlaylist())
                {
                    Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());

                    this.startService(prevIntent);
                }
                else
                {
                    if (this.playlist != null)
                    {
                        this.playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();

                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next)
            {
                if  (isPlayingPlaylist())
                {
                    Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());

                    this.startService(nextIntent);
                }
                else
                {
                    if (this.playlist != null)
                    {
                        this.playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();

                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // The shuffle box toggles between two orders: SEQUENTIAL becomes SHUFFLE, and any
                // other order becomes SEQUENTIAL.
                PlayOrder playMode = getShuffleMode();

                if (playMode == PlayOrder.SEQUENTIAL)
                {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                RepeatMode repeatMode = getRepeatMode();

                // The repeat box cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS
                // to OFF, announcing each step in a toast.
                switch (repeatMode)
                {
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
     * Applies a play order to both the activity's playlist and the service's, then updates the
     * indicator, stores the choice under PLAYLIST_MODE and shows the toast if one is given.
     * Switching to shuffle reshuffles the playlists at that moment.
     */
    private void setShuffleMode(PlayOrder newMode, String toastMessage)
    {
        Playlist sPlaylist = null;
        Playlist aPlaylist = null;

        if (this.playlist != null)
        {
            sPlaylist = this.playlist;
            sPlaylist.setPlayOrder(newMode);

            if (newMode == PlayOrder.SHUFFLE)
            {
                sPlaylist.shuffle();
            }
        }

        if (this.audioService != null)
        {
            aPlaylist = this.audioService.getPlaylist();
        }

        if (aPlaylist != null)
        {
            aPlaylist.setPlayOrder(newMode);

            // When the service holds the same playlist object as the activity, it was already
            // shuffled above, so it is not shuffled a second time. A different service playlist,
            // or one with no activity playlist beside it, is shuffled here.
            if (newMode == PlayOrder.SHUFFLE)
            {
                boolean isService = true;

                if (sPlaylist != null)
                {
                    isService = !aPlaylist.isSame(sPlaylist);
                }

                if (isService)
                {
                    aPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(newMode);

        // The same file and key that getShuffleMode reads. commit writes synchronously, so the
        // next read sees the new order.
        SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);

        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }

    /**
     * Shows the on icon only for SHUFFLE; every other order shows the off icon. Does nothing when
     * the indicator view is absent from the layout.
     */
    void updateShuffleIndicator(PlayOrder playMode)
    {
        View view = findViewById(R.id.indicator_shuffle);

        if (view != null)
        {
            ImageView imageView = (ImageView)view;

            switch (playMode)
            {
            case SEQUENTIAL:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

            default:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Picks one of three repeat icons; any mode outside the three cases falls back to the off
     * icon.
     */
    void updateRepeatIndicator(RepeatMode playMode)
    {
        View view = findViewById(R.id.indicator_repeat);

        if (view != null)
        {
            ImageView imageView = (ImageView)view;

            switch (playMode)
            {
            case OFF:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            default:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * The service takes the repeat mode directly, not through its playlist as with shuffle; the
     * activity's playlist is updated too. Then the indicator, the REPEAT_MODE preference and the
     * optional toast follow.
     */
    private void setRepeatMode(RepeatMode newMode, String toastMessage)
    {
        if (this.audioService != null)
        {
            this.audioService.setRepeatMode(newMode);
        }

        Playlist sPlaylist = null;

        if (this.playlist != null)
        {
            sPlaylist = this.playlist;
            sPlaylist.setRepeatMode(newMode);
        }

        updateRepeatIndicator(newMode);

        SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);

        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null)
            {
                // The same key getRepeatMode reads, holding the enum constant's name.
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
        {
            showToast(toastMessage);
        }
    }

    /**
     * The Toast is created once with empty text and then reused, so each call replaces the message
     * being shown. Null or empty messages show nothing.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (this.toast == null)
            {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null)
            {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below can find the controls.
        setContentView(R.layout.audio_list);

        boolean showingTrackInfoTemp = false;

        // The controls stub is replaced by the music_controls layout. If inflation returns no
        // view, the stub is hidden instead.
        ViewStub playerControlsPlaceholder =
        (ViewStub)findViewById(R.id.music_controls);

        if (playerControlsPlaceholder != null)
        {
            playerControlsPlaceholder.setLayoutResource(R.layout.music_controls);
            // The inflated controls keep the id given in their own layout.
            playerControlsPlaceholder.setInflatedId(View.NO_ID);
            View playerControlsView = playerControlsPlaceholder.inflate();

            if (playerControlsView == null)
            {
                playerControlsPlaceholder.setVisibility(View.GONE);
            }
            else
            {
                TextView textView = (TextView)playerControlsView.findViewById(R.id.track_title);

                if (textView != null)
                {
                    try
                    {
                        // Color.parseColor throws IllegalArgumentException on a malformed string;
                        // the catch then keeps the layout's color.
                        textView.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                }
            }
        }

        // The play and pause buttons are cached in fields, which updatePlayPauseButtons reuses and
        // fills lazily if they are still null.
        if (this.playButton == null)
        {
            this.playButton = (ImageButton)findViewById(R.id.play);
        }

        if (this.playButton != null)
        {
            // All six controls share this activity as listener; onClick tells them apart by view
            // id.
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null)
        {
            this.pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (this.pauseButton != null)
        {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);

        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);

        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }

        View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);

        if (shuffleIndicatorBox != null)
        {
            shuffleIndicatorBox.setOnClickListener(this);
        }

        View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);

        if (repeatIndicatorBox != null)
        {
            repeatIndicatorBox.setOnClickListener(this);
        }

        if (this.themeId == -1)
        {
            // Read once per instance; -1 means it has not been read yet.
            this.themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            // The helper decides the home-as-up setting for the "classic" style.
            ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeId);
        }

        ListView lv = getListView();
        // A long press on a row opens the menu that onCreateContextMenu builds.
        registerForContextMenu(lv);

        View frostingView = findViewById(R.id.background_frosting);

        if (frostingView != null)
        {
            // Tints the frosting layer with a translucent color; in the ARGB value, the top byte
            // 0x7F sets the alpha to about half.
            frostingView.setBackgroundColor(0x7F333333);
        }

        // Restores the info dialog contents, the status text and the refresh flags. A saved
        // trackInfoItem means a lookup was under way, and that counts as showing track info for
        // the load decision below.
        if (savedInstanceState != null)
        {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfoTemp = this.showingTrackInfo;
            this.trackInfoItem =
            (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

            if (this.trackInfoItem != null)
            {
                showingTrackInfoTemp = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");

            if (this.statusText != null)
            {
                // The restored title is shown at once, before the service reconnects.
                setTrackTitle(this.statusText);
            }

            this.progressPending =
            savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Automatic playback is switched off on each creation.
        this.startPlaybackPending = false;

        // If the manager is not already loading, the playlist is either requested from the
        // manager, for an expandable list, or built here from resources. If it is loading, the
        // result arrives through the receiver that onStart registers.
        if (!Audio71422_PlaylistManager.isLoading(this))
        {
            this.playlistIsExpandable =
            Playlist.isExpandable(
                this,
                R.array.Audio71422_track_types,
                R.array.Audio71422_track_files);

            if (this.playlistIsExpandable)
            {
                // Load the saved playlist; a track info dialog forces a fresh load.
                needsRefresh = true;

                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, sent as the maximum age of the
                // saved playlist.
                long maxAgeMillis = 24 * 60 * 60 * 1000;

                if (this.showingTrackInfo || showingTrackInfoTemp)
                {
                    // A track info dialog being shown or restored sends a maximum age of 0
                    // instead.
                    maxAgeMillis = 0;
                }

                loadPlaylist(maxAgeMillis);
            }
            else
            {
                // The fixed playlist takes the stored shuffle and repeat modes; its id and owner
                // tie it to this activity's class, and expandPlaylist uses the same id.
                this.playlist =
                new PlaylistBuilder(this)
                .setId("Audio71422/playlist_496514_529499_71422")
                .addTracks(
                    this,
                    R.array.Audio71422_track_files,
                    R.array.Audio71422_track_titles,
                    R.array.Audio71422_track_descriptions,
                    R.array.Audio71422_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();

                // Binding the adapter also restores the saved scroll position.
                updateListAdapter(lv);
            }
        }
        else
        {
            // On a fresh start during a load, expandability decides whether the refresh item
            // appears; a restored instance keeps its saved flags.
            if (savedInstanceState == null)
            {
                this.playlistIsExpandable =
                Playlist.isExpandable(
                    this,
                    R.array.Audio71422_track_types,
                    R.array.Audio71422_track_files);
                this.needsRefresh = this.playlistIsExpandable;
            }

            if (Audio71422_PlaylistManager.isExpanding(this))
            {
                    // If the options menu does not exist yet, this only sets progressPending, and
                    // onCreateOptionsMenu shows the spinner later.
                    showRefreshProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        UiHelper.init(this);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (display != null)
        {
            // Read from the default display through the window manager.
            int rotation = display.getRotation();
            this.lastRotation = rotation;
        }
    }

    /**
     * Offers track info, the sound and share actions and the offline copy's download or delete
     * for the long-pressed row. Group ids 1, 2, 3, 4, 6, 12 and 19 select the action in
     * onContextItemSelected. The item id is the row position, and listOffset is added again there.
     * Nothing is added for a row outside the playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The playlist index is the row position plus listOffset; the menu items themselves carry
        // only the row position.
        int index = info.position + this.listOffset;

        if (this.playlist != null && this.playlist.isValidIndex(index))
        {
            AudioItem item = this.playlist.getItem(index);

            if (item != null)
            {
                String title = item.getTitle();

                menu.setHeaderTitle(title);
                menu.add(
                    6,
                    info.position,
                    0,
                    R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry appears only on devices that report a phone type, as
            // isPhoneAvailable checks.
            if (this.ringtoneEnabled && isPhoneAvailable())
            {
                menu.add(
                    1,
                    info.position,
                    0,
                    R.string.audio_context_menu_ringtone);
            }

            if (this.notificationSoundEnabled)
            {
                menu.add(
                    2,
                    info.position,
                    0,
                    R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmSoundEnabled)
            {
                menu.add(
                    3,
                    info.position,
                    0,
                    R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareEnabled)
            {
                menu.add(
                    4,
                    info.position,
                    0,
                    R.string.audio_context_menu_share);
            }
            // Live streams and items that cannot be cached get no offline entry. For the others,
            // the file check picks delete, group 19, or download, group 12, so only one of the two
            // appears.
            if (item != null && item.isCacheable() && !item.getSource().isLiveStream())
            {
                boolean kept = isCached(item.getUrl());
                menu.add(kept ? 19 : 12, info.position, 0,
                        kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        boolean retVal = false;
        // onCreateContextMenu uses the row position as the item id, so listOffset is added back
        // below.
        int itemId = menuItem.getItemId();

        // An item id of -1 goes straight to the superclass. Otherwise the group id picks the
        // action, and every listed group returns true even when its guard skips the action.
        if (itemId != -1)
        {
            int trackIndex = this.listOffset + itemId;

            switch (menuItem.getGroupId())
            {
            case 1:
                // The enable flags are checked here as well as when the menu was built.
                if (this.ringtoneEnabled)
                {
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                }

                break;

            case 2:
                if (this.notificationSoundEnabled)
                {
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;

            case 3:
                if (this.alarmSoundEnabled)
                {
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                }

                break;

            case 4:
                if (this.shareEnabled)
                {
                    Intent intent = null;

                    if (this.playlist != null)
                    {
                        // Sharing builds a plain-text send intent from the row's label. Without an
                        // item or playlist, a toast explains the failure and nothing is started.
                        AudioItem audioItem = this.playlist.getItem(trackIndex);

                        if (audioItem != null)
                        {
                            String text = this.buildTrackLabel(audioItem);

                            if (text.length() == 0)
                            {
                                String title = ActionBarHelper.getAppName(this, this.themeId);
                                text = getString(R.string.listening_to, title);
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }

                break;

            case 6:
                // Track info.
                if (this.playlist != null)
                {
                    AudioItem audioItem = this.playlist.getItem(trackIndex);

                    if (audioItem != null)
                    {
                        audioItem.getSource().isLiveStream();
                        this.trackInfoItem = audioItem;
                        // Dialog 3 is the progress dialog. Its onPrepareDialog step starts the
                        // info lookup for trackInfoItem.
                        showDialog(3);
                    }
                }

                break;

            case 11:
                // Download to the cache and play afterwards.
                if (this.playlist != null)
                {
                    AudioItem audioItem = this.playlist.getItem(trackIndex);

                    if (audioItem != null)
                    {
                        // Only cacheable items that are not live streams are downloaded. With a
                        // bound cache service the download is called directly; otherwise a
                        // DOWNLOAD intent carrying the URI and the AUTOPLAY flag starts the
                        // service. Group 11 passes true for the last argument and AUTOPLAY, and
                        // group 12 below passes false for both.
                        if (audioItem.isCacheable() && !audioItem.getSource().isLiveStream())
                        {
                            if (this.audioCacheService != null)
                            {
                                this.audioCacheService.download(audioItem.getUrl(), false, true);
                            }
                            else
                            {
                                Intent intent =
                                    new Intent(
                                        "com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);

                                intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                        }
                    }
                }

                break;

            case 12:
                // Download to the cache only.
                if (this.playlist != null)
                {
                    AudioItem audioItem = this.playlist.getItem(trackIndex);

                    if (audioItem != null)
                    {
                        if (audioItem.isCacheable() && !audioItem.getSource().isLiveStream())
                        {
                            if (this.audioCacheService != null)
                            {
                                this.audioCacheService.download(audioItem.getUrl(), false, false);
                            }
                            else
                            {
                                Intent intent =
                                    new Intent(
                                        "com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);

                                intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                }

                break;

            case 13:
                // Stop caching.
                if (this.playlist != null)
                {
                    // Cancelling needs the bound cache service; without it this group does
                    // nothing.
                    if (this.audioCacheService != null)
                    {
                        AudioItem audioItem = this.playlist.getItem(trackIndex);

                        if (audioItem != null)
                        {
                            this.audioCacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                }

                break;

            case 14:
                // Groups 14 and 15 both play the row through playTrack.
                this.playTrack(trackIndex);
                break;

            case 15:
                this.playTrack(trackIndex);
                break;

            case 16:
                // Pause the track if it is the one currently playing.
                if (this.audioService != null && this.playlist != null)
                {
                    // Acts only when the service holds this playlist and the row is its current
                    // track. Auto-resume is turned off before the pause intent is sent.
                    if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex))
                    {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoResume(false);

                        Intent pauseIntent =
                            new Intent(
                                this.audioService.getPauseAction(),
                                null,
                                this,
                                this.audioService.getClass());

                        this.startService(pauseIntent);
                    }
                }

                break;

            case 17:
                // Stop the track if it is the one currently playing.
                if (this.audioService != null && this.playlist != null)
                {
                    if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex))
                    {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoResume(false);

                        Intent stopIntent =
                            new Intent(
                                this.audioService.getStopAction(),
                                null,
                                this,
                                this.audioService.getClass());

                        this.startService(stopIntent);
                    }
                }

                break;

            case 18:
                if (this.audioService != null && this.playlist != null)
                {
                    // Resets the item's saved progress to 0 under its item key. When the row is
                    // the track the service is on, playback is also sought to 0. Any reset redraws
                    // the list.
                    boolean markedTrack = false;
                    AudioService aService = this.audioService;

                    if (this.playlist.matches(aService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex))
                    {
                        // The track is playing: rewind it and reset its saved position.
                        aService.refreshPlaylist();
                        aService.setAutoResume(false);
                        aService.seekTo(0);

                        if (this.audioCacheService != null)
                        {
                            this.audioCacheService.setProgress(this.playlist.getItemKey(trackIndex), 0);
                        }

                        markedTrack = true;
                    }
                    else if (this.audioCacheService != null)
                    {
                        this.audioCacheService.setProgress(this.playlist.getItemKey(trackIndex), 0);
                        markedTrack = true;
                    }

                    if (markedTrack)
                    {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();

                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                break;

            case 19:
                // Delete the cached copy.
                if (this.playlist != null)
                {
                    AudioItem audioItem = this.playlist.getItem(trackIndex);

                    if (audioItem != null)
                    {
                        if (this.audioCacheService != null)
                        {
                            // Deletion calls the bound cache service directly; otherwise a DELETE
                            // intent with the URI starts the service.
                            this.audioCacheService.deleteItem(audioItem.getUrl());
                        }
                        else
                        {
                            Intent intent =
                                new Intent(
                                    "com.lorsalin.freeonline12.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                            intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
                            this.startService(intent);
                        }
                    }
                }

                break;

            default:
                // Groups with no case return the superclass result directly and skip setting
                // retVal.
                return super.onContextItemSelected(menuItem);
            }

            retVal = true;
        }
        else
        {
            retVal = super.onContextItemSelected(menuItem);
        }

        return retVal;
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        // Three ids are handled: 0 for the about dialog, 2 for the track info content and 3 for
        // the progress dialog shown while info loads. Any other id goes to the superclass.
        switch (id)
        {
        case 0:
            dialog = AboutDialogs.createAboutDialog(this);
            break;

        case 2:
            int resId = R.layout.audio_track_info;
            LayoutInflater inflater = LayoutInflater.from(this);
            // The inflated view is kept in trackInfoView, so that onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll position.
            this.trackInfoView = inflater.inflate(resId, null);

            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(this.trackInfoView)
            .setPositiveButton(android.R.string.ok, new DismissFlagListener(this))
            .setOnCancelListener(new CancelFlagListener6(this))
            .create();

            break;

        case 3:
            {
                ProgressDialog d = new ProgressDialog(this);

                dialog = d;
                d.setMessage(getString(R.string.getting_track_info));
                d.setIndeterminate(true);
                // Cancelling the progress dialog goes to CancelTaskListener10, which receives this
                // activity.
                d.setOnCancelListener(new CancelTaskListener10(this));
            }

            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share action provider gets an intent built from the state when the menu is created.
        // The share menu item in onOptionsItemSelected builds a fresh one each time it is chosen.
        if (this.showShareAction)
        {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null)
            {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();

                if (provider != null)
                {
                    provider.setShareHistoryFileName(SHARE_HISTORY_FILE);
                    Intent sendIntent = createShareIntent();

                    provider.setShareIntent(sendIntent);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        // The default menu is inflated second, so its items follow the audio items.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needsRefresh is set, and a spinner requested earlier
        // is shown on it now.
        if (this.needsRefresh)
        {
            this.refreshMenuItem = menu.findItem(R.id.refresh);

            if (this.progressPending)
            {
                showRefreshProgress();
            }
        }
        else
        {
            // Cleared so that showRefreshProgress and hideRefreshProgress do not touch an item
            // that was removed.
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        // Cancels any running info lookup, then drops the item and service references.
        if (this.trackInfoTask != null)
        {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.trackInfoItem = null;
        this.audioService = null;

        if (this.frostingView != null)
        {
            // The frosting view's image and background are cleared before the reference is
            // dropped.
            this.frostingView.setImageDrawable(null);
            this.frostingView.setBackgroundDrawable(null);
            this.frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // With listOffset 0, row 3 plays track 3; negative indexes are skipped.
        int trackIndex = position + this.listOffset;

        // Skip index labels.
        if (trackIndex >= 0)
        {
            this.playTrack(trackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Makes the index current, then asks the service to play it with auto-resume off. If the
     * service is not bound yet, the same play intent is used to bind it.
     */
    private void playTrack(int trackIndex)
    {
        if (this.playlist != null)
        {
            this.playlist.setCurrentIndex(trackIndex);
        }

        // The item is read from the list adapter at the playlist index. A null item or a missing
        // service starts nothing, although the current index has already been set.
        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);

        if (item != null)
        {
            if (this.audioService != null)
            {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.refreshPlaylist();
                this.audioService.setAutoResume(false);

                Intent playIntent =
                    new Intent(
                        this.audioService.getPlayAction(),
                        null,
                        this,
                        this.audioService.getClass());

                playIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", trackIndex);

                startService(playIntent);

                // Clearing the cached title view makes updateSeekBar set the title from the
                // service's now-playing text.
                this.trackTitle = null;

                if (!this.serviceBound)
                {
                    this.bindRequested = true;
                    // The binding flows through playerConnection; bindRequested keeps onStart from
                    // issuing a second bind.
                    bindService(playIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
                }
                else
                {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Returns true unless the telephony manager reports PHONE_TYPE_NONE; when no telephony manager
     * is available it also returns true.
     */
    private boolean isPhoneAvailable()
    {
        boolean retVal = true;

        TelephonyManager tmgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);

        if (tmgr != null)
        {
            switch (tmgr.getPhoneType())
            {
            case TelephonyManager.PHONE_TYPE_NONE:
                retVal = false;
                break;

            default:
                retVal = true;
                break;
            }
        }

        return retVal;
    }

    /**
     * Needs mounted external storage, a playlist, a valid index and an item that is not a live
     * stream. It then starts SetRingtoneService with the item, the playlist's folder and the sound
     * type. Each failed check ends in a toast, and a ringtone request on a device without a phone
     * is refused.
     */
    private void setAsSound(int trackIndex, int ringtoneType)
    {
        String message = null;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            if (this.playlist != null)
            {
                AudioItem item = null;

                if (this.playlist.isValidIndex(trackIndex))
                {
                    item = this.playlist.getItem(trackIndex);
                }

                if (item != null)
                {
                    // Ensure that the item is not a live stream.

                    if (!item.getSource().isLiveStream())
                    {
                        if (!this.isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                        {
                            Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);

                            setRingtoneIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                            setRingtoneIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(setRingtoneIntent);
                        }
                    }
                    else
                    {
                        // The message names the sound type through getSoundTypeName, e.g. the
                        // alarm string for TYPE_ALARM.
                        message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings. Any other type throws
     * IllegalArgumentException, so callers must pass only those three.
     */
    private String getSoundTypeName(int ringtoneType)
    {
        String retVal = null;

        switch (ringtoneType)
        {
        case RingtoneManager.TYPE_ALARM:
            retVal = getString(R.string.alarm_sound);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            retVal = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_RINGTONE:
            retVal = getString(R.string.ringtone);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return retVal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retVal = false;

        RepeatMode repeatMode;

        switch (item.getItemId())
        {
        case R.id.stop:
            if  (this.audioService != null)
            {
                Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

                this.startService(stopIntent);
            }

            retVal = true;
            break;

        case R.id.refresh:
            // The scroll position is saved before expanding, because updateListAdapter restores it
            // from preferences when the expanded playlist arrives.
            savePosition();
            expandPlaylist();
            retVal = true;
            break;

        case R.id.share:
            Intent sendIntent = createShareIntent();

            startActivity(sendIntent);
            retVal = true;
            break;

        // The shuffle items change the order but leave retVal false, so they still pass through
        // the fallback below.
        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            // The repeat items act only when a playlist exists; without one they fall through to
            // the fallback below.
            if (this.playlist != null)
            {
                repeatMode = RepeatMode.OFF;

                setRepeatMode(repeatMode, null);
                retVal = true;
            }

            break;

        case R.id.repeat_mode_single:
            if (this.playlist != null)
            {
                repeatMode = RepeatMode.ONE_TRACK;

                setRepeatMode(repeatMode, null);
                retVal = true;
            }

            break;

        case R.id.repeat_mode_all:
            if (this.playlist != null)
            {
                repeatMode = RepeatMode.ALL_TRACKS;

                setRepeatMode(repeatMode, null);
                retVal = true;
            }

            break;

        case R.id.goto_current_track:
            // Always answers with the no-current-track toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

            retVal = true;
            break;

        default:
            break;
        }

        boolean haveHandled = retVal;
        boolean forwardOnSuccess = true;

        if (!haveHandled)
        {
            // handleOptionsItem returns true when ActionBarHelper took the item; super is asked only
            // when it did not.
            forwardOnSuccess = !ActionBarHelper.handleOptionsItem(this, item);

            if (forwardOnSuccess)
            {
                haveHandled = super.onOptionsItemSelected(item);
            }
            else
            {
                haveHandled = true;
            }
        }

        // A true result from the helper or the superclass marks the item as handled.
        if (haveHandled)
        {
            retVal = true;
        }

        return retVal;
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);

        super.onPause();
        // The list position, player state and current track are stored on each pause, so a restart
        // can restore them.
        savePosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 shows the fetched fields. The title falls back to a no-title string, and each
        // other field shows its heading, divider and text only when non-empty, otherwise all three
        // are hidden.
        if (id == 2)
        {
            if (this.showingTrackInfo && this.trackInfoView != null)
            {
                TextView titleText;
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);

                if (textView != null)
                {
                    titleText = textView;

                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
                    {
                        titleText.setText(this.trackInfoTitle);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null)
                    {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null)
                    {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (yearText != null)
                    {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null)
                    {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null)
                        {
                            // The scroll restore is posted so it runs after the view has been laid
                            // out.
                            scrollView.post(new ScrollToPositionTask5(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3)
        {
            // Dialog 3 starts a lookup. Live streams go by URL to a remote task, asset items open
            // a file descriptor, and other items go by URL to a file task. The results reach
            // callbacks that receive this activity and the item.
            AudioItem item = this.trackInfoItem;

            if (item != null)
            {
                if (item.getSource().isLiveStream())
                {
                    this.trackInfoItem = item;

                    SecondaryMetadataResultHandler resultHandler = new SecondaryMetadataResultHandler(this, item);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(resultHandler);

                    this.trackInfoTask = remoteTask;
                    remoteTask.execute(new String[] { item.getUrl() });
                }
                else
                {
                    this.trackInfoItem = item;

                    TrackInfoCallback17 callback = new TrackInfoCallback17(this, item);

                    // Asset items are opened by path inside the app's assets.
                    if (item.isAsset())
                    {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);

                        this.trackInfoTask = assetTask;

                        try
                        {
                            AssetFileDescriptor afd;
                            String filePath = item.getUrl();
                            // A non-empty folder is prefixed: folder "audio" and URI "track1.mp3"
                            // open "audio/track1.mp3". A playlist still loading gives no folder.
                            String assetsFolder = this.playlist != null ? this.playlist.getFolder() : null;

                            if (assetsFolder != null && !"".equals(assetsFolder))
                            {
                                filePath = assetsFolder + "/" + filePath;
                            }

                            afd = getAssets().openFd(filePath);
                            assetTask.execute(new AssetFileDescriptor[] { afd });
                        }
                        catch (IOException ioe)
                        {
                            // If the asset cannot be opened, the task and item are dropped and
                            // TrackInfoFallbackTask is posted to the handler with the item.
                            ioe.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;

                            if (this.handler != null)
                            {
                                this.handler.post(
                                    new TrackInfoFallbackTask(this, item));
                            }
                        }
                    }
                    else
                    {
                        FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);

                        this.trackInfoTask = fileTask;
                        fileTask.execute(new String[] { item.getUrl() });
                    }
                }
            }
            else
            {
                // With no item to look up, TrackInfoErrorTask3 is posted to the handler instead.
                if (this.handler != null)
                {
                    this.handler.post(new TrackInfoErrorTask3(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Before each display, the submenu entry matching each stored mode is checked. Any order
        // other than SEQUENTIAL checks shuffle-on, and repeat modes outside the three cases check
        // off.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

        if (shuffleItem != null)
        {
            SubMenu shuffleSubmenu = shuffleItem.getSubMenu();

            if (shuffleSubmenu != null)
            {
                PlayOrder playMode = getShuffleMode();
                int menuItemId = 0;

                if (playMode == PlayOrder.SEQUENTIAL)
                {
                    menuItemId = R.id.shuffle_mode_off;
                }
                else
                {
                    menuItemId = R.id.shuffle_mode_on;
                }

                MenuItem selectedItem = shuffleSubmenu.findItem(menuItemId);

                if (selectedItem != null)
                {
                    selectedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);

        if (repeatItem != null)
        {
            SubMenu repeatSubmenu = repeatItem.getSubMenu();

            if (repeatSubmenu != null)
            {
                RepeatMode repeatMode = getRepeatMode();
                int menuItemId;

                switch (repeatMode)
                {
                case OFF:
                    menuItemId = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    menuItemId = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    menuItemId = R.id.repeat_mode_all;
                    break;

                default:
                    menuItemId = R.id.repeat_mode_off;
                    break;
                }

                MenuItem selectedItem = repeatSubmenu.findItem(menuItemId);

                if (selectedItem != null)
                {
                    selectedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists react. An EXPANDED status triggers a new expand, SAVED
        // triggers a load with a one-day limit, and any other status changes nothing.
        if (this.playlistIsExpandable)
        {
            ActivityTracker.onRestart();

            PlaylistStatus status = Audio71422_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The state is held until onResume applies it to the list view.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (this.listState != null)
        {
            ListView listView = getListView();

            // Applied once; clearing the field keeps a later resume from jumping back to the old
            // scroll position.
            listView.onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks the instance as retained, then returns the superclass value.
        this.retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        ListView listView;

        super.onSaveInstanceState(outState);
        listView = getListView();
        // The keys written here match those read back in onCreate and onRestoreInstanceState.
        this.listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", this.listState);

        if (this.trackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

        // The scroll position is captured only while the info dialog is showing; otherwise the
        // TrackInfoScrollY key is not written.
        if (this.showingTrackInfo && this.trackInfoView != null)
        {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null)
            {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityTracker.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, this.themeId);
        // The player type is re-read at each start.
        this.playerType = PodcastPreferences.getPlayerType(this);

        // Binds only when the service is neither bound nor already requested, using the START
        // action with player type 0.
        if (!serviceBound && !this.bindRequested)
        {
            this.bindRequested = true;

            Intent bindIntent =
                new Intent("com.lorsalin.freeonline12.audio.action.START", null, this, AudioService.class);

            bindIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
            bindService(bindIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound whenever cacheServiceBound is false; onStop unbinds it only
        // when that flag is set.
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null. onStop unregisters it and
        // nulls the field, so each start and stop pair registers it once.
        if (this.audioServiceReceiver == null)
        {
            IntentFilter filter;

            filter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Audio71422$AudioServiceReceiver(this);

            if (this.audioServiceReceiver != null)
            {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.setRingtoneReceiver == null)
        {
            IntentFilter filter;

            filter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new Audio71422$SetRingtoneReceiver(this);

            if (this.setRingtoneReceiver != null)
            {
                registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null)
        {
            IntentFilter filter =
                new IntentFilter("com.lorsalin.freeonline12.Audio71422.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.lorsalin.freeonline12.Audio71422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lorsalin.freeonline12.Audio71422.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lorsalin.freeonline12.Audio71422.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lorsalin.freeonline12.Audio71422.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Audio71422$PlaylistManagerReceiver(this);

            if (this.playlistManagerReceiver != null)
            {
                registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        // If the service is not connected yet, this disables the seek bar until a later call finds
        // the playlists matching.
        this.updateSeekBar();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // An expandable playlist is saved on each stop unless the manager is already saving.
        if (this.playlistIsExpandable && !Audio71422_PlaylistManager.isSaving(this))
        {
            savePlaylist();
        }

        if (this.loadTask != null)
        {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }

        if (serviceBound)
        {
            // Unbinding happens only after the connection reported a bind, and clearing
            // bindRequested lets the next onStart bind again.
            unbindService(playerConnection);
            serviceBound = false;
            this.bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }

        if (this.audioServiceReceiver != null)
        {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null)
        {
            unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null)
        {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // The cached views are dropped; setTrackTitle and updateSeekBar look them up again later.
        this.trackTitle = null;
        this.seekBar = null;
        // The spinner is removed and any pending spinner request is cleared.
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    /**
     * Asks the manager to load Audio71422_playlist.json within the given maximum age. The answer
     * comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent loadIntent =
            new Intent(
                "com.lorsalin.freeonline12.Audio71422.PlaylistManager.action.LOAD",
                null,
                this,
                Audio71422_PlaylistManager.class);

        loadIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71422_playlist.json");
        loadIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(loadIntent);
    }

    /**
     * The first call creates the PlaylistAdapter; later calls give the existing adapter the new
     * playlist. Both then scroll to the position savePosition stored. Does nothing when the list
     * view is null.
     */
    void updateListAdapter(ListView view)
    {
        if (view != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio71422));
            }
            else
            {
                PlaylistAdapter pAdapter = (PlaylistAdapter)getListAdapter();

                if (pAdapter != null)
                {
                    pAdapter.setPlaylist(this.playlist);
                }
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);

            if (settings != null)
            {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top);
            }

            if (this.startPlaybackPending)
            {
                if (this.playlist != null && this.audioService != null)
                {
                    boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());

                    // With playback pending, track 0 starts if the service asks for auto-play, or
                    // if it is active on a different playlist. For example, a service playing
                    // another list with shouldAutoPlay false still switches to this list.
                    if (this.audioService.shouldAutoPlay() || (!samePlaylist && this.audioService.isActive()))
                    {
                        playTrack(0);
                    }

                    // The flag is cleared only when both the playlist and the service existed, so
                    // an earlier call without them leaves the request pending.
                    this.startPlaybackPending = false;
                }
            }
        }
    }

    private void savePosition()
    {
        int firstVisibleListItemIndex = getListView().getFirstVisiblePosition();

        View topView = getListView().getChildAt(0);
        // The top offset of the first visible row, or 0 when the list has no rows. With
        // setSelectionFromTop, it restores the exact scroll position.
        int scrollTop = (topView == null) ? 0 : topView.getTop();

        SharedPreferences settings = getPreferences(MODE_PRIVATE);

        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null)
            {
                editor.putInt("listIndex", firstVisibleListItemIndex);
                editor.putInt("listTop", scrollTop);

                if (this.playlist != null)
                {
                    // The player state and current track are saved only when a playlist exists.
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Makes the playlist the manager's current one before sending SAVE, because the intent carries
     * only the file name.
     */
    final void savePlaylist()
    {
        Intent saveIntent =
            new Intent(
                "com.lorsalin.freeonline12.Audio71422.PlaylistManager.action.SAVE",
                null,
                this,
                Audio71422_PlaylistManager.class);

        saveIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71422_playlist.json");
        Audio71422_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(saveIntent);
    }

    /**
     * True only when both the service and the playlist exist and they match. It gates the
     * receivers, the seek bar and the previous and next controls.
     */
    final boolean isPlayingPlaylist()
    {
        boolean retVal = false;

        if (this.audioService != null)
        {
            if (this.playlist != null)
            {
                retVal = this.playlist.matches(this.audioService.getPlaylist());
            }
        }

        return retVal;
    }

    /**
     * The text comes from the service's now-playing text, unless that is the no-track string,
     * followed by the URL when the item shows it. Without a service track, the label of the
     * playlist's current item is used. If the text is still empty, the app name goes in the
     * listening_to string.
     */
    private Intent createShareIntent()
    {
        String text = "";

        if (this.audioService != null && this.audioService.hasTrack())
        {
            AudioService aService = this.audioService;
            String trackName = aService.getNowPlayingText();

            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track)))
            {
                text = getString(R.string.listening_to, trackName);
            }

            AudioItem audioItem = aService.getCurrentItem();

            if (audioItem != null)
            {
                if (audioItem.isUriShown())
                {
                    if (text.length() > 0)
                    {
                        text += " ";
                    }

                    text += audioItem.getUrl();
                }
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1)
        {
            // Only used when the playlist has a current index other than -1.
            text = buildTrackLabel(this.playlist.getCurrentItem());
        }

        if (text.length() == 0)
        {
            String title = ActionBarHelper.getAppName(this, this.themeId);

            text = getString(R.string.listening_to, title);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        return intent;
    }

    /**
     * Builds an empty playlist with the same id, modes and owner, and publishes it as the
     * manager's current playlist. The expand intent carries the resource array ids, the file name
     * and save-after-expand, and the spinner is shown. If building fails, a toast appears and the
     * adapter is rebound to the existing playlist.
     */
    final void expandPlaylist()
    {
        Intent expandIntent =
            new Intent(
                "com.lorsalin.freeonline12.Audio71422.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio71422_PlaylistManager.class);

        PlaylistBuilder builder =
        new PlaylistBuilder(this)
        .setId("Audio71422/playlist_496514_529499_71422")
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlayOrder(getShuffleMode())
        .setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName());

        Playlist playlist = builder.build();

        if (playlist != null)
        {
            Audio71422_PlaylistManager.setCurrentPlaylist(playlist);
            expandIntent.putExtra(
                "com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio71422_track_files);
            expandIntent.putExtra(
                "com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio71422_track_titles);
            expandIntent.putExtra(
                "com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio71422_track_descriptions);
            expandIntent.putExtra(
                "com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio71422_track_types);
            expandIntent.putExtra(
                "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                "Audio71422_playlist.json");
            expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    final void setTrackTitle(String title)
    {
        // statusText is recorded even when no title view exists, so it can be saved and restored.
        this.statusText = title;

        if (this.trackTitle == null)
        {
            this.trackTitle = (TextView)findViewById(R.id.track_title);
        }

        if (this.trackTitle != null)
        {
            this.trackTitle.setText(title);
        }
    }

    private void setTotalTime(String timeText)
    {
        if (this.timeTotal == null)
        {
            // Looked up lazily; the time label is set only when the layout contains it.
            this.timeTotal = (TextView)findViewById(R.id.time_total);
        }

        if (this.timeTotal != null)
        {
            this.timeTotal.setText(timeText);
        }
    }

    void setCurrentTime(String timeText)
    {
        if (this.timeCurrent == null)
        {
            this.timeCurrent = (TextView)findViewById(R.id.time_current);
        }

        if (this.timeCurrent != null)
        {
            this.timeCurrent.setText(timeText);
        }
    }

    /**
     * The seek bar is looked up again on every call. It is enabled only while the service plays
     * this playlist. With a track loaded, the maximum is the duration, a position of -1 shows
     * 0:00, and the next update is posted after 1000 ms while playing. A new change listener is
     * attached on each call.
     */
    final void updateSeekBar()
    {
        SeekBar sb = (SeekBar)findViewById(R.id.seekbar);

        this.seekBar = sb;

        if (sb != null)
        {
            if (this.audioService != null && isPlayingPlaylist())
            {
                sb.setEnabled(true);

                if (this.audioService.hasTrack())
                {
                    int max = this.audioService.getDuration();

                    sb.setMax(max);

                    // A title is set from the service only when no title view is cached, which is
                    // the state playTrack and onStop leave.
                    if (this.trackTitle == null)
                    {
                        setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    int position = this.audioService.getPosition();

                    if (position != -1)
                    {
                        sb.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else
                    {
                        sb.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int total = this.audioService.getDuration();

                    // A duration of -1 is shown as 0:00.
                    if (total != -1)
                    {
                        setTotalTime(TimeFormatter.format(total));
                    }
                    else
                    {
                        setTotalTime("0:00");
                    }

                    if (this.audioService.isPlaying())
                    {
                        sb.postDelayed(this.progressRunnable, 1000);
                    }
                }
                else
                {
                    sb.setProgress(0);
                }

                // SeekBarListener16 receives this activity.
                sb.setOnSeekBarChangeListener(new SeekBarListener16(this));

                updatePlayPauseButtons(this.audioService.isPlaying());
            }
            else
            {
                sb.setEnabled(false);
            }
        }
    }

    void updatePlayPauseButtons(boolean isPlaying)
    {
        // Pause shows only while playing this playlist; in every other case play shows, so exactly
        // one of the two buttons is visible.
        boolean hasButton = (isPlaying && isPlayingPlaylist());

        if (this.playButton == null)
        {
            this.playButton = (ImageButton)findViewById(R.id.play);
        }

        if (this.playButton != null)
        {
            if (hasButton)
            {
                this.playButton.setVisibility(View.GONE);
            }
            else
            {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null)
        {
            this.pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (this.pauseButton != null)
        {
            if (hasButton)
            {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * If the refresh item exists, the spinner replaces it now; otherwise progressPending records
     * the request for onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if (this.refreshMenuItem != null)
        {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        }
        else
        {
            this.progressPending = true;
        }
    }

    /**
     * Clears the spinner and the pending request together, so the spinner is not shown again when
     * the menu is next created.
     */
    final void hideRefreshProgress()
    {
        if (this.refreshMenuItem != null)
        {
            this.refreshMenuItem.setActionView(null);
        }

        this.progressPending = false;
    }

    /**
     * Reads REPEAT_MODE, defaulting to OFF. valueOf either returns a constant or throws on an
     * unknown name, so the fallbacks below run only when the preferences object is null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;

        SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);

        if (settings != null)
        {
            String name = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());

            repeatMode = RepeatMode.valueOf(name);
        }

        if (repeatMode == null)
        {
            if (this.playlist != null)
            {
                repeatMode = this.playlist.getRepeatMode();
            }
            else if (this.audioService != null)
            {
                repeatMode = this.audioService.getRepeatMode();
            }
            else
            {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Reads PLAYLIST_MODE, defaulting to SEQUENTIAL. As in getRepeatMode, the fallbacks to the
     * playlist, then the service, then SEQUENTIAL apply only when the preferences object is null.
     */
    final PlayOrder getShuffleMode()
    {
        PlayOrder shuffleSetting = null;

        SharedPreferences settings = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);

        if (settings != null)
        {
            String name = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());

            shuffleSetting = PlayOrder.valueOf(name);
        }

        if (shuffleSetting == null)
        {
            if (this.playlist != null)
            {
                shuffleSetting = this.playlist.getPlayOrder();
            }
            else if (this.audioService != null)
            {
                shuffleSetting = this.audioService.getPlayOrder();
            }
            else
            {
                shuffleSetting = PlayOrder.SEQUENTIAL;
            }
        }

        return shuffleSetting;
    }
}
