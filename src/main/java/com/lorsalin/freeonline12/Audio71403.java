/*
 * Shows one fixed list of tracks with player controls and drives a separate AudioService that
 * plays them. onCreate either builds the playlist straight from resource arrays or, when it is
 * expandable, asks Audio71403_PlaylistManager to load or expand it, and the result returns as a
 * broadcast to Audio71403$PlaylistManagerReceiver. onStart binds the audio and cache services and
 * registers three receivers, and onStop unbinds and unregisters them. List taps, buttons and the
 * context and options menus become Intents sent with startService to the audio, cache, ringtone or
 * playlist services, while service broadcasts update the seek bar, title and buttons. Shuffle and
 * repeat modes live in a SharedPreferences file and are copied onto whichever playlist is current;
 * track info for the dialog is read by background tasks and kept across recreation in the saved
 * Bundle.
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

public class Audio71403 extends SherlockListActivity
        implements View.OnClickListener {
    private static boolean initialized = true;
    /**
     * Shared by every instance; onCreate asks it with the "classic" key whether the action bar
     * shows the home-as-up affordance.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    /**
     * -1 means not resolved yet; onCreate fills it from ActionBarHelper.getThemeId, and it is
     * passed to applyTheme, updateTheme and getAppName.
     */
    int themeIndex = -1;

    /**
     * Replaced from PodcastPreferences.getPlayerType(this) on every onStart, so this initial value lasts only
     * until the first start.
     */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * Ids for showDialog and onCreateDialog; DIALOG_GETTING_TRACK_INFO shows a spinner while a
     * task reads metadata, and DIALOG_TRACK_INFO shows the trackInfo fields filled in
     * onPrepareDialog.
     */
    static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * The activity's own playlist, null until onCreate builds it or the playlist manager receiver
     * delivers one. Controls compare it with the service's playlist through matches() to decide
     * whether they act on the service or only on this list.
     */
    Playlist playlist;
    PlaylistLoader playlistLoader;

    /**
     * Package-visible so the audio receiver can move it; updateSeekBar looks it up again on each
     * call and onStop sets it to null.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by setCurrentTimeText; stopBlinking does nothing until this view has been
     * found.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Cached title view; playTrack and onStop set it to null, and updateSeekBar treats null as
     * "title not shown yet" and reloads the now-playing text.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;

    /**
     * updatePlayPauseButtons makes one of these visible and hides the other; both are looked up
     * again if still null.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Null until showMessage first needs a Toast, then reused for every later message.
     */
    private Toast toast = null;

    /**
     * Last text given to setTrackTitle; saved under STATUS_TEXT and compared with the no_track
     * string by the audio receiver.
     */
    String statusText;

    // Audio service:
    AudioService audioService;
    /**
     * Each receiver field is non-null exactly while registered: onStart creates and registers it
     * only when null, onStop unregisters it and sets it back to null.
     */
    private Audio71403$AudioServiceReceiver audioReceiver;
    private Audio71403$SetRingtoneReceiver ringtoneReceiver;

    /**
     * While null, downloads and deletes go out as startService Intents instead, cancelling a
     * download does nothing, and isCached() answers false.
     */
    AudioCacheService cacheService;
    /**
     * onStart binds the cache service whenever this is false; onStop clears it after unbinding.
     */
    boolean cacheServiceBound;

    private Audio71403$PlaylistManagerReceiver playlistReceiver;

    // Context menu groups that are supported:
    final int CONTEXT_MENU_RINGTONE = 1;
    /**
     * The group id carries the action and the item id carries the list position, so
     * onContextItemSelected can recover both from one MenuItem.
     */
    final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
    final int CONTEXT_MENU_ALARM_SOUND = 3;
    final int CONTEXT_MENU_SHARE = 4;
    final int CONTEXT_MENU_TRACK_INFO = 6;
    final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    final int CONTEXT_MENU_DOWNLOAD = 12;
    final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    final int CONTEXT_MENU_PLAY_NOW = 14;
    final int CONTEXT_MENU_START_PLAYBACK = 15;
    final int CONTEXT_MENU_PAUSE = 16;
    final int CONTEXT_MENU_STOP = 17;
    final int CONTEXT_MENU_RESET_POSITION = 18;
    final int CONTEXT_MENU_DELETE_FILE = 19;

    /**
     * Together with bindRequested, keeps onStart from calling bindService again while a bind is
     * pending or established; onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Feature switches, all true here; each one both hides its context menu entry and guards the
     * handler for that entry.
     */
    private boolean enableRingtone = true;
    private boolean enableNotificationSound = true;
    private boolean enableAlarmSound = true;

    /**
     * Controls the action bar share provider in onCreateOptionsMenu, separate from enableShare for
     * the context menu.
     */
    private boolean enableShare = true;
    private boolean enableShareAction = true;

    boolean blinkVisible = false;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it
     * during track info loading run on the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * List scroll state carried from onSaveInstanceState or onRestoreInstanceState into onResume,
     * where it is applied once and cleared.
     */
    private Parcelable listState;

    /**
     * Non-null only when needRefresh was true at the last onCreateOptionsMenu; showLoading and
     * hideLoading swap its action view.
     */
    private MenuItem refreshItem;
    /**
     * Records a showLoading() call made before the menu existed; onCreateOptionsMenu shows the
     * progress then, and the flag survives recreation in the Bundle.
     */
    private boolean progressPending;
    /**
     * True when the playlist is expandable; decides whether the refresh item stays in the options
     * menu.
     */
    private boolean needRefresh;

    /**
     * Whether the track arrays go through the playlist manager; controls saving in onStop and
     * reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshListView with a service may restart playback at track 0; onCreate
     * clears it and refreshListView clears it after that check.
     */
    boolean needsPlaylistSync;

    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;

    /**
     * onPrepareDialog fills the track info dialog only while this is true; the value is saved in
     * the Bundle under "ShowingTrackInfo".
     */
    boolean showingTrackInfo;

    // Display rotation recorded in onCreate(), or -1 if it could not be read:
    private int displayRotationValue = -1;

    // Types of things that can be set as ringtones in the context menu:
    static final int TYPE_RINGTONE = 1;
    /**
     * The values 1, 2 and 4 go to SetRingtoneService as RINGTONE_TYPE; getRingtoneTypeName throws
     * for any other value.
     */
    static final int TYPE_NOTIFICATION_SOUND = 2;
    static final int TYPE_ALARM_SOUND = 4;

    // Delay between updates of the seekbar:
    private static final int UPDATE_DELAY = 1000;

    /**
     * Added to list positions to get playlist indexes; with its default of 0, list position 3 is
     * playlist index 3.
     */
    private int firstItemOffset;

    /**
     * Cancelled and cleared in onStop.
     */
    private Audio71403RefreshTask loadTask;

    // Track info dialog contents:
    private View trackInfoView;
    /**
     * Scroll offset of the description in the track info dialog; saved in onSaveInstanceState and
     * read back when the dialog is prepared again.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched; saved as a Parcelable so a recreated activity fetches it
     * again, and cleared when an asset cannot be opened.
     */
    AudioItem pendingTrackInfo;
    /**
     * The running metadata task; onDestroy cancels it and drops the reference.
     */
    TrackInfoTask trackInfoTask;

    /**
     * One object per service is used for both bindService and unbindService, which must receive
     * the same connection instance.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnectionAlt2(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt5(this);
    /**
     * Ticker around StatusIndicatorBlinkerAlt: startBlinking starts it for the paused state, and
     * stopBlinking stops it and makes currentTimeView visible again.
     */
    ProgressTicker seekBarUpdater = new ProgressTicker(new StatusIndicatorBlinkerAlt(this));
    /**
     * Posted on the seek bar UPDATE_DELAY milliseconds later by updateSeekBar while the service is
     * playing.
     */
    Runnable progressRunnable = new ProgressUpdaterAlt3(this);

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The layout must hold the list and the music_controls stub; views missing from it are
        // tolerated by the null checks below.
        setContentView(R.layout.audio_list);

        // Inflate player controls ViewStub:
        final ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        // The stub becomes the music_controls layout; View.NO_ID leaves the inflated root with its
        // own id, and the controls inside are found with findViewById afterwards.
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            final View inflated = viewStub.inflate();
            // If nothing was inflated, the stub is hidden so it takes no space.
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                final TextView statusText =
                        (TextView) inflated.findViewById(R.id.track_title);
                if (statusText != null) {
                    try {
                        statusText.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default color if the color is not valid.
                    }
                }
            }
        }

        // A button already cached in the field is kept; each control found sends its clicks to
        // onClick, which dispatches by view id.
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

        // Click listener for the prev button:
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        // Click listener for the next button:
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        // Tapping the shuffle or repeat indicator box cycles that mode in onClick.
        View box = findViewById(R.id.indicator_shuffle_box);
        if (box != null) {
            box.setOnClickListener(this);
        }
        box = findViewById(R.id.indicator_repeat_box);
        if (box != null) {
            box.setOnClickListener(this);
        }

        // The theme id is looked up only once per instance, while it is still -1.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false,
                    themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView lv = getListView();
        // Long presses on rows now call onCreateContextMenu, which is why the menu code can cast
        // menuInfo to AdapterContextMenuInfo.
        registerForContextMenu(lv);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // ARGB 0x7f333333 is a dark grey at about half opacity laid over the background.
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        // Local flag kept apart from the field: it also turns true when a track info fetch was
        // under way, and it only shortens the playlist age limit below.
        boolean showingTrackInfo = false;

        if (icicle != null) {
            // Activity is being recreated. Get track info dialog contents if it was open:
            showingTrackInfo =
                    this.showingTrackInfo =
                            icicle.getBoolean("ShowingTrackInfo");
            // A fetch that was in progress when the state was saved counts as showing track info.
            pendingTrackInfo =
                    icicle.getParcelable("GettingTrackInfo");
            if (pendingTrackInfo != null) {
                showingTrackInfo = true;
            }
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            // Puts the saved title back at once, before any service broadcast arrives.
            statusText = icicle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // These keys are the constants near the end of the class, written by
            // onSaveInstanceState.
            progressPending = icicle.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefresh = icicle.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = icicle.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        needsPlaylistSync = false;
        // If the manager is already loading or expanding, its result will arrive by broadcast, so
        // no new request is started.
        if (!Audio71403_PlaylistManager.isLoadingOrExpanding(this)) {
            // Playlist.isExpandable(...) over the types and files arrays decides whether the manager expands
            // the playlist or it is built directly below.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio71403_track_types, R.array.Audio71403_track_files);
            if (playlistExpandable) {
                // Keeps the refresh item in the menu so the user can expand the playlist again.
                needRefresh = true;
                // Accept a saved playlist up to a day old, unless track info is being shown:
                long maxAgeMillis = this.showingTrackInfo || showingTrackInfo ? 0 : 1000 * 60 * 60 * 24;
                // maxAgeMillis is 1000*60*60*24 = 86,400,000 ms, or 0 when either track info flag
                // is set; the manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
                // latter makes the receiver expand.
                loadPlaylist(maxAgeMillis);
            } else {
                // The playlist is not expandable:
                playlist = new PlaylistBuilder(this)
                .setId("Audio71403/playlist_496514_529499_71403")
                .addTracks(this, R.array.Audio71403_track_files, R.array.Audio71403_track_titles, R.array.Audio71403_track_descriptions, R.array.Audio71403_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();

                // Creates the adapter for the new playlist and restores the saved scroll position.
                refreshListView(lv);
            }
        } else {
            // The playlist manager service is already running.
            if (icicle == null) {
                // On a fresh start while the manager is busy the flags are computed again; after
                // recreation they come from the Bundle instead.
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio71403_track_types, R.array.Audio71403_track_files);
                needRefresh = playlistExpandable;
            }

            // Check if the playlist is being expanded:
            if (Audio71403_PlaylistManager.isExpanding(this)) {
                // Shows the spinner for an expansion started before this instance existed;
                // PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING hides it.
                showLoading();
            }
        }

        // The volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        UiHelper.init(this);

        // Remember display rotation:
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // getRotation() gives a Surface.ROTATION_* value; the field keeps -1 when no display
            // is returned.
            displayRotationValue = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because only the ListView was registered for context menus in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The playlist index is the list position plus firstItemOffset, while every menu item
        // stores the raw list position as its item id.
        int pos = info.position + firstItemOffset;
        if (playlist != null && playlist.isValidIndex(pos)) {
            // Set the context menu header:
            AudioItem oneItem = playlist.getItem(pos);
            if (oneItem != null) {
                menu.setHeaderTitle(oneItem.getTitle());
                // Track info is offered only for an item that exists.
                menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Determine which items to include in the menu:
            if (enableRingtone && isPhoneAvailable()) {
                // isPhoneAvailable() is true when there is no TelephonyManager or the phone type
                // is not NONE.
                menu.add(CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (enableNotificationSound) {
                menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (enableAlarmSound) {
                menu.add(CONTEXT_MENU_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (enableShare) {
                menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
            // Cacheable items that are not live streams get one entry: delete when the cached file
            // exists, download otherwise.
            if (oneItem != null && oneItem.isCacheable() && !oneItem.getSource().isLiveStream()) {
                // isCached returns false without a bound cache service, so then download is
                // offered even for a file already kept.
                boolean kept = isCached(this, oneItem.getUrl());
                menu.add(kept ? CONTEXT_MENU_DELETE_FILE : CONTEXT_MENU_DOWNLOAD, info.position, 0,
                        kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        // The item id is the list position stored by onCreateContextMenu; an id of -1 goes to the
        // superclass.
        int id = item.getItemId();

        if (id != -1) {
            int pos = id + firstItemOffset;
            int groupId = item.getGroupId();
            switch (groupId) {
                // Every known group returns true even when its feature flag is off or nothing
                // could be done, so the selection is consumed.
                case CONTEXT_MENU_RINGTONE:
                    // Set selected item as ringtone:
                    if (enableRingtone) {
                        setAsRingtone(pos, TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_NOTIFICATION_SOUND:
                    // Set selected item as notification sound:
                    if (enableNotificationSound) {
                        setAsRingtone(pos, TYPE_NOTIFICATION_SOUND);
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_ALARM_SOUND:
                    // Set selected item as alarm sound:
                    if (enableAlarmSound) {
                        setAsRingtone(pos, TYPE_ALARM_SOUND);
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_SHARE:
                    if (enableShare) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem track;
                            track = playlist.getItem(pos);
                            if (track != null) {
                                // describeTrack gives the listening_to text built from the title,
                                // album, artist, year and, where shown, the URI.
                                String message = describeTrack(track);
                                if (message.length() == 0) {
                                    // Share the name of the app if there is nothing to describe:
                                    message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
                                }
                                // A plain-text ACTION_SEND lets the user pick any app that accepts
                                // shared text.
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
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
                    handled = true;
                    break;
                case CONTEXT_MENU_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(pos);
                        if (track != null) {
                            track.getSource().isLiveStream();
                            // onPrepareDialog reads pendingTrackInfo and starts the fetch, so it
                            // must be set before showDialog.
                            pendingTrackInfo = track;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(pos);
                        // Downloads only items where isCacheable() holds and that are not live streams.
                        // This is the same getSource().isLiveStream() test that setAsRingtone uses.
                        if (track != null && track.isCacheable() &&
                                !track.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                // The third argument matches the AUTOPLAY extra of the Intent path
                                // below, true for download-and-play.
                                cacheService.download(track.getUrl(), false, true);
                            } else {
                                // Without a bound cache service the same request goes out as a
                                // DOWNLOAD Intent that starts AudioCacheService.
                                Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", track.getUrl());
                                intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(pos);
                        if (track != null && track.isCacheable() &&
                                !track.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                // Same as download-and-play but with autoplay false, in both the
                                // direct call and the Intent.
                                cacheService.download(track.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", track.getUrl());
                                intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_CANCEL_DOWNLOAD:
                    // Cancelling needs the bound cache service; there is no Intent path for it.
                    if (playlist != null && cacheService != null) {
                        AudioItem track = playlist.getItem(pos);
                        if (track != null) {
                            cacheService.cancelDownload(track.getUrl());
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_PLAY_NOW:
                    // Both play actions go to playTrack, which sets the index, hands over the
                    // playlist and starts the service.
                    playTrack(pos);
                    handled = true;
                    break;
                case CONTEXT_MENU_START_PLAYBACK:
                    playTrack(pos);
                    handled = true;
                    break;
                case CONTEXT_MENU_PAUSE:
                    // Pause and stop act only when the service plays this activity's playlist and
                    // playlist.isCurrentIndex(pos) holds. Otherwise nothing is sent.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                        // The service refreshes its playlist and autoresume is switched off before
                        // the pause Intent is sent, in the same order as the stop case below.
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(),
                                null,
                                this, audioService.getClass()));
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_STOP:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(),
                                null,
                                this, audioService.getClass()));
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_RESET_POSITION:
                    if (audioService != null && playlist != null) {
                        boolean updateList = false;
                        // For the track being played the service seeks to 0 and the cached
                        // progress is reset; for any other track only the cached progress under
                        // getItemKey(pos) is reset, which needs the cache service.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemKey(pos), 0);
                            }
                            updateList = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemKey(pos), 0);
                            updateList = true;
                        }

                        // There is no listener for position changes, so force the list to update:
                        if (updateList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_DELETE_FILE:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(pos);
                        if (track != null) {
                            // Delete file:
                            if (cacheService != null) {
                                // Deletes through the bound service if present, otherwise through
                                // a DELETE Intent with the same FROM_URI extra.
                                cacheService.deleteItem(track.getUrl());
                            } else {
                                Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", track.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                default:
                    // Unknown groups go to the superclass, which decides whether the item was
                    // handled.
                    return super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                // The view is kept in trackInfoView because onPrepareDialog and
                // onSaveInstanceState reach into it; a managed dialog is created once per id but
                // prepared before every show.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this))
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Audio71403ClickListener(this))
                        .setOnCancelListener(new Audio71403CancelListener(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Indeterminate spinner; cancelling it goes to Audio71403CancelLoadListener.
                ProgressDialog pdialog = new ProgressDialog(this);
                dialog = pdialog;
                pdialog.setMessage(getString(R.string.getting_track_info));
                pdialog.setIndeterminate(true);
                pdialog.setOnCancelListener(new Audio71403CancelLoadListener(this));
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
        // The menu is built in two parts, this activity's items first and default_options_menu
        // afterwards; the share and refresh items are removed again when disabled.
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (enableShareAction) {
            // Connect the share menu item with the current share Intent:
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    // The provider records picked apps in share_history.xml; its Intent is built
                    // here, from whatever is playing when the menu is created.
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // refreshItem is kept only when needRefresh is set; a showLoading() that ran before the
        // menu existed is replayed now.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showLoading();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Check the current shuffle mode in its submenu:
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                // Any order other than SEQUENTIAL checks the "on" item.
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        // Check the current repeat mode in its submenu:
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                // Modes come from preferences, not the playlist, so the menu shows the saved
                // choice even before a playlist exists.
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
     * Items not marked handled still go to ActionBarHelper.handleOptionsItem(this, item) and then the superclass.
     * This includes the shuffle items after they change the mode. Repeat items change nothing
     * without a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    // Stop is sent to the service whichever playlist it is playing.
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first; the expanded playlist is shown through
                // refreshListView, which restores it from the same preferences.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                // No lookup is done for this item; it only shows the no_current_track message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // Short-circuit order: the helper and then the superclass are asked only if the item is
        // not handled yet.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        if (trackInfoTask != null) {
            // cancel(true) asks the running task to stop and the reference is dropped, together
            // with the pending track.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfo = null;
        audioService = null;
        // Release the background image's drawables:
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int item, long id) {
        // The list position plus firstItemOffset gives the playlist index; negative results play
        // nothing.
        int pos = item + firstItemOffset;
        if (pos >= 0) {
            playTrack(pos);
        }
        super.onListItemClick(l, v, item, id);
    }

    final void expandPlaylist() {
        Intent intent = new Intent("com.lorsalin.freeonline12.Audio71403.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Audio71403_PlaylistManager.class);
        // An empty playlist with the fixed id, modes and owner; the manager gets it through the
        // static setPlaylist and the four track arrays as resource ids in the extras.
        Playlist expandedPlaylist =  new PlaylistBuilder(this)
        .setId("Audio71403/playlist_496514_529499_71403")
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlayOrder(getShuffleMode())
        .setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName())
        .build();
        // The else branch runs only if build() returns null, and then the current playlist stays
        // on screen.
        if (expandedPlaylist != null) {
            Audio71403_PlaylistManager.setPlaylist(expandedPlaylist);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", R.array.Audio71403_track_files);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio71403_track_titles);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio71403_track_descriptions);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio71403_track_types);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71403_playlist.json");
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            // The answer comes back as PLAYLIST_EXPANDED or ERROR to the playlist manager
            // receiver, which hides the progress shown next.
            startService(intent);

            // Expanding the playlist:
            showLoading();
        } else {
            // Could not expand playlist error:
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            // Still show the playlist that is available:
            refreshListView(getListView());
        }
    }

    private void updateRepeatIcon(RepeatMode type) {
        ImageView img = (ImageView) findViewById(R.id.indicator_repeat);
        if (img != null) {
            // Any mode without its own case gets the "off" icon.
            switch (type) {
                case OFF:
                    img.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    img.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    img.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    img.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            // Service, playlist, icon and preferences are updated in turn, so the mode is
            // consistent whichever of them exist.
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Update indicator icon:
        updateRepeatIcon(mode);

        // Persist setting, whether or not the audio service is running and
        // the playlist loaded yet:
        SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by enum name and read back with RepeatMode.valueOf, which throws for an
                // unknown name, so renaming a constant breaks a saved value.
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // Toast confirmation:
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    private void updateShuffleIcon(PlayOrder type) {
        ImageView img = (ImageView) findViewById(R.id.indicator_shuffle);
        if (img != null) {
            // Any order without its own case gets the "off" icon.
            switch (type) {
                case SEQUENTIAL:
                    img.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    img.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    img.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Switching to SHUFFLE reshuffles with shuffle(). The service's playlist is reshuffled only
     * when p.isSame(playlist) is false; when it is true, only playlist.shuffle() above runs.
     */
    private void setShuffleMode(PlayOrder mode, String message) {
        // Change current playback order of the playlist:
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // A new order is drawn on every call with SHUFFLE, including from the options menu
                // when shuffle was already on.
                playlist.shuffle();
            }
        }
        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }
        if (p != null) {
            p.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                boolean syncPlaylists = true;
                if (playlist != null) {
                    syncPlaylists = !p.isSame(playlist);
                }
                if (syncPlaylists) {
                    p.shuffle();
                }
            }
        }

        // Update indicator icon:
        updateShuffleIcon(mode);

        // Persist setting, whether or not the audio service is running and
        // the playlist loaded yet:
        SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // PLAYLIST_MODE holds the PlayOrder name that getShuffleMode reads back.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Toast confirmation:
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    private void loadPlaylist(long maxAgeMillis) {
        // Sends the file name and maxAgeMillis to the manager's LOAD action; the answer arrives as
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.lorsalin.freeonline12.Audio71403.PlaylistManager.action.LOAD", null, this, Audio71403_PlaylistManager.class);
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71403_playlist.json");
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Loads the ListView.
     *
     * @param lv The ListView.
     */
    private void refreshListView(ListView lv) {
        if (lv != null) {
            // The first call creates the PlaylistAdapter with the row layout; later calls only
            // swap its playlist, so the adapter set here must stay a PlaylistAdapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio71403));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Restore the saved scroll position:
                int listIndex = prefs.getInt("listIndex", 0);
                // listIndex and listTop are written by savePlaybackState; with nothing saved the
                // list starts at (0, 0), the top.
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Now that the playlist has been loaded, sync up the playlist in the audio
            // service with the playlist in this activity:
            if (needsPlaylistSync && playlist != null && audioService != null) {
                Playlist p = audioService.getPlaylist();
                // record is true when the service already holds a playlist matching this one.
                boolean record = playlist.matches(p);
                // Read as shouldAutoPlay() || (isActive() && !record): for example, a service that
                // is active on another playlist starts this list's first track, while one active
                // on a matching playlist is left alone.
                if (audioService.shouldAutoPlay() ||
                        audioService.isActive() && !record) {
                        // Start over from the beginning of the new playlist:
                        playTrack(0);
                }
                // Cleared after one check, so a sync request restarts playback at most once.
                needsPlaylistSync = false;
            }
        }
    }

    // Displays a message in a Toast.
    private void showMessage(String text) {
        if (text != null && text.length() > 0) {
            // The Toast is created once with empty text and then reused; each message replaces its
            // text before it is shown.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Pause shows only when playing is true and the service plays this activity's playlist;
        // for example, playing=true with another playlist in the service still shows play.
        boolean showPause = false;
        if (playing && isPlayingPlaylist()) {
            showPause = true;
        }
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

    // Play selected track:
    private void playTrack(int pos) {
        if (playlist != null) {
            // The index is set before the service gets the playlist, so the service sees the
            // chosen track as current.
            playlist.setCurrentIndex(pos);
        }
        // An adapter must already be set, as refreshListView does; a null adapter throws
        // NullPointerException here.
        AudioItem track = (AudioItem) getListAdapter().getItem(pos);

        if (track != null) {
            // Without a service reference nothing plays and no bind is attempted.
            if (audioService != null) {
                // Hand the playlist to the audio service:
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // TRACK_INDEX carries the same index set on the playlist above.
                intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", pos);
                startService(intent);
                // Dropping the cached title view makes the next updateSeekBar load the now-playing
                // text again.
                trackTitleView = null;

                if (!serviceBound) {
                    bindRequested = true;
                    // The play Intent is reused for binding; BIND_AUTO_CREATE creates the service
                    // if needed.
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    private void setTotalTimeText(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private String getRingtoneTypeName(int type) {
        String name = null;
        switch (type) {
            case TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case TYPE_NOTIFICATION_SOUND:
                name = getString(R.string.notification_sound);
                break;
            case TYPE_ALARM_SOUND:
                name = getString(R.string.alarm_sound);
                break;
            default:
                // Only the three TYPE_* values have names, so callers pass nothing else.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    private void setCurrentTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    final void setTrackTitle(String name) {
        // statusText is stored even when the view is missing, so the title still reaches the
        // Bundle.
        statusText = name;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(name);
        }
    }

    final PlayOrder getShuffleMode() {
        PlayOrder outMode = null;

        SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            // valueOf turns the stored name back into a PlayOrder, defaulting to SEQUENTIAL when
            // nothing was saved, and throws for an unknown name; outMode stays null only when
            // getSharedPreferences returns null.
            outMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }

        // If the mode could not be restored from preferences, get the mode from the
        // playlist or the audio service, or use SEQUENTIAL:
        if (outMode == null) {
            if (playlist != null) {
                outMode = playlist.getPlayOrder();
            } else if (audioService != null){
                outMode = audioService.getPlayOrder();
            } else {
                outMode = PlayOrder.SEQUENTIAL;
            }
        }
        return outMode;
    }

    final RepeatMode getRepeatMode() {
        RepeatMode outMode = null;

        SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            // Same pattern as getShuffleMode, with the key REPEAT_MODE and the default OFF.
            outMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        // If the mode could not be restored from preferences, get the mode from the
        // playlist or the audio service, or use OFF:
        if (outMode == null) {
            if (playlist != null) {
                outMode = playlist.getRepeatMode();
            } else if (audioService != null){
                outMode = audioService.getRepeatMode();
            } else {
                outMode = RepeatMode.OFF;
            }
        }
        return outMode;
    }

    private void savePlaybackState() {
        // Retrieve current list view index and offset so they can be restored later:
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop;
        View v = getListView().getChildAt(0);
        // Pixel offset of the first visible row's top, negative when that row is partly scrolled
        // off; 0 for an empty list.
        listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (playlist != null) {
                    // Player state and current index go into the same activity preferences as the
                    // scroll position, and only when a playlist exists.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only with a bound service, a loaded playlist, and playlist.matches(...) holding for the
     * service's playlist. Most controls and every audio broadcast check this first.
     */
    final boolean isPlayingPlaylist() {
        Playlist currentPlaylist = null;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }
        return audioService != null &&
        playlist != null &&
        playlist.matches(currentPlaylist);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saving in onPause stores the scroll position before the process may be killed in the
        // background.
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Runs before each show; while showingTrackInfo is false the dialog keeps what it
                // showed last.
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        // Display Track info in dialog:
                        TextView titleText = (TextView)
                                trackInfoView.findViewById(R.id.title_text);
                        if (titleText != null) {
                            // An empty title shows track_has_no_title instead.
                            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                                titleText.setText(trackInfoTitle);
                            } else {
                                titleText.setText(getString(R.string.track_has_no_title));
                            }
                        }

                        // Display artist area if not blank:
                        View artistHeading =
                                trackInfoView.findViewById(R.id.artist_heading);
                        View artistLine =
                                trackInfoView.findViewById(R.id.artist_line);
                        TextView artistText = (TextView)
                                trackInfoView.findViewById(R.id.artist_text);
                        // Each section (artist, album, year, shoutcast, description) has a
                        // heading, a line and a text; all three are hidden when the value is null
                        // or empty, so only known fields appear.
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

                        // Display album area if not blank:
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

                        // Display year area if not blank:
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

                        // Display shoutcast area if not blank:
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

                        // Display description area if not blank:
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
                                // Only the description section restores its scroll, since
                                // onSaveInstanceState takes trackInfoScrollY from this scroll
                                // view.
                                ScrollView scrollView =
                                        (ScrollView)
                                        trackInfoView.findViewById
                                        (R.id.scrollview);
                                if (scrollView != null) {
                                    // Restore the scroll position once laid out.
                                    scrollView.post(new Audio71403ScrollTask(this, scrollView));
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
                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // pendingTrackInfo comes from onContextItemSelected or the Bundle; a null track
                // posts Audio71403TrackErrorTask instead.
                AudioItem track = pendingTrackInfo;
                if (track != null) {
                    // getSource().isLiveStream() marks a live stream, whose info is fetched from its URI.
                    if (track.getSource().isLiveStream()) {
                        // Get stream info asynchronously:
                        pendingTrackInfo = track;
                        // Live streams are queried by URL through RemoteTrackInfoTask, which
                        // reports to StreamInfoCallbackAlt.
                        StreamInfoCallbackAlt streamCallback = new StreamInfoCallbackAlt(this, track);
                        RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(streamCallback);
                        // The task is stored before execute so onDestroy can cancel it.
                        trackInfoTask = remoteTask;
                        remoteTask.execute(new String[] {track.getUrl()});
                    } else {
                        pendingTrackInfo = track;
                        // Assets and ordinary files share Audio71403TrackInfoCallback and differ
                        // only in how the audio is opened.
                        Audio71403TrackInfoCallback callback = new Audio71403TrackInfoCallback(this, track);
                        if (track.isAsset()) {
                            // Read metadata asynchronously from the asset file:
                            AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
                            trackInfoTask = assetTask;
                            try {
                                String path = track.getUrl();
                                if (playlist == null) {
                                    throw new IOException("Playlist not loaded");
                                }
                                // The playlist must be loaded here, because getFolder() gives the asset
                                // folder. For example, folder "x" and path "a.mp3" open "x/a.mp3",
                                // while a null or empty folder opens "a.mp3".
                                String audioFolder = playlist.getFolder();
                                String fullPath = audioFolder != null && !"".equals(audioFolder)
                                        ? audioFolder + "/" + path : path;
                                // openFd throws an IOException for a missing asset or one stored
                                // compressed, and the catch below then reports empty info.
                                assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(fullPath)});
                            } catch (IOException e) {
                                // Tell user that the track information is not available:
                                e.printStackTrace();
                                // Both references are cleared so no task that never started looks
                                // pending.
                                trackInfoTask = null;
                                pendingTrackInfo = null;
                                if (handler != null) {
                                    // Posted to the main-thread handler, so the empty info is
                                    // shown after onPrepareDialog has returned.
                                    handler.post(new Audio71403EmptyInfoTask(this, track));
                                }
                            }
                        } else {
                            // Read metadata asynchronously from the audio file:
                            FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
                            trackInfoTask = fileTask;
                            // Ordinary files are read by the path from getUrl().
                            fileTask.execute(new String[] {track.getUrl()});
                        }
                    }
                } else {
                    if (handler != null) {
                        handler.post(new Audio71403TrackErrorTask(this));
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore list view state:
        if (listState != null) {
            // Applied once after the list is filled, then cleared so a later resume does not jump
            // back.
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
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Remember the state of the list view:
        listState = getListView().onSaveInstanceState();
        // The state is also kept in the field, and onRestoreInstanceState reads it back from the
        // Bundle.
        bundle.putParcelable("listState", listState);
        if (pendingTrackInfo != null) {
            // Written only when non-null; onCreate's getParcelable then returns null.
            bundle.putParcelable("GettingTrackInfo", pendingTrackInfo);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                final View scrollView =
                        trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    // Taken from the dialog view only while it shows; when not written, onCreate's
                    // getInt default gives 0.
                    trackInfoScrollY = scrollView.getScrollY();
                    bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressPending);
        bundle.putBoolean(NEED_REFRESH_ACTION, needRefresh);
        bundle.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        // STATUS_TEXT is "StatusText", the key onCreate reads directly.
        bundle.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

        streamType = PodcastPreferences.getPlayerType(this);

        // bindRequested stops a second bind while the first is still pending.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // Bind to this activity's audio service:
            Intent audioIntent = new Intent("com.lorsalin.freeonline12.audio.action.START", null, this, AudioService.class);
            // The PLAYER_TYPE extra is 0, the same value onClick sends with play Intents.
            audioIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
            bindService(audioIntent, playerConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            // BIND_AUTO_CREATE creates the cache service if it is not running.
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Hook up the audio service listener:
        if (audioReceiver == null) {
            // Each receiver is registered only when its field is null, so repeated starts do not
            // register twice.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
            // Adding CATEGORY_DEFAULT lets broadcasts carrying that category match; broadcasts
            // without categories match anyway.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio71403$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        // Hook up the ringtone set listener:
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio71403$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Hook up the playlist manager listener:
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lorsalin.freeonline12.Audio71403.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.lorsalin.freeonline12.Audio71403.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lorsalin.freeonline12.Audio71403.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lorsalin.freeonline12.Audio71403.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lorsalin.freeonline12.Audio71403.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio71403$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Update the state of all the widgets in this Activity:
        updateSeekBar();
    }

    final void hideLoading() {
        if (refreshItem != null) {
            // Clearing the action view brings back the refresh icon, and progressPending is
            // cleared so onCreateOptionsMenu does not show the progress again.
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    final void updateSeekBar() {
        // Looked up again on every call because onStop sets the field to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only for this activity's playlist; if the service plays another
            // playlist it stays disabled.
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {  // There is a track loaded.
                    // Max is the duration, so positions from the service map straight to progress.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentTime = audioService.getPosition();
                    // A position of -1 is shown as progress 0 and 0:00.
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        setCurrentTimeText(TimeFormatter.format(currentTime));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTimeText(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    // Schedule progress updates while playing:
                    if (audioService.isPlaying()) {
                        // Schedules progressRunnable 1000 ms (UPDATE_DELAY) later on the bar's
                        // message queue; nothing is scheduled while paused or stopped.
                        seekBar.postDelayed(progressRunnable, UPDATE_DELAY);
                    }
                } else {
                    // There is no track loaded.
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new Audio71403SeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.lorsalin.freeonline12.Audio71403.PlaylistManager.action.SAVE", null, this, Audio71403_PlaylistManager.class);
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71403_playlist.json");
        // The playlist reaches the manager through a static setter rather than the Intent, so it
        // is set before startService; expandPlaylist uses the same setter.
        Audio71403_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only expandable playlists are saved, and only when Audio71403_PlaylistManager.isSavingOrExpanding(this) is
        // false.
        if (playlistExpandable &&
                !Audio71403_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancel asynchronous load task, if any is active:
        if (loadTask != null) {
            // cancel(true) asks the task to stop even if it is running.
            loadTask.cancel(true);
            loadTask = null;
        }

        if (serviceBound) {
            // Unbinding happens only when bound, because unbindService throws
            // IllegalArgumentException for a connection that is not bound.
            unbindService(playerConnection);
            serviceBound = false;
            // Resetting bindRequested lets the next onStart bind again.
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }

        if (audioReceiver != null) {
            // Unregistering here matches the registration in onStart, so onReceive no longer
            // reaches this activity once it has stopped.
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Views are dropped so the next start looks them up again; a null trackTitleView also
        // makes updateSeekBar reload the title.
        trackTitleView = null;
        seekBar = null;

        // Clears any spinner so the stopped activity leaves no progress pending.
        hideLoading();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only for expandable playlists: an EXPANDED manager status starts a new expansion, a
        // SAVED status loads the file with the one-day limit of 86,400,000 ms, and other statuses
        // do nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = Audio71403_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored in the onResume() method.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Local copy of the service field used for the null check and every call below.
                AudioService audioService2 = audioService;
                if (audioService2 != null) {
                    // Resume playing:
                    audioService2.setPlaylist(playlist);
                    // Play hands this playlist to the service and resumes at
                    // playlist.getCurrentIndex(), or at 0 without a playlist.
                    audioService2.refreshPlaylist();

                    Intent intent = new Intent(audioService2.getPlayAction(),
                            null,
                            this,
                            audioService2.getClass());
                    // Use the playlist index set previously:
                    intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // While the service plays this playlist, prev and next go to it; otherwise only
                // the playlist's current index moves and the list redraws, and nothing plays.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder mode = getShuffleMode();
                // Toggles between the two orders; the message confirms the new one.
                if (mode == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; any other mode is
                // left unchanged.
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
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Set selected item as ringtone:
    private void setAsRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        // External storage must be mounted; otherwise the message names the sound type through
        // getRingtoneTypeName.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                // An invalid position leaves selectedItem null and shows the selection error.
                if (playlist.isValidIndex(position)) {
                    selectedItem = playlist.getItem(position);
                }
                if (selectedItem != null) {
                    if (selectedItem.getSource().isLiveStream()) {   // Check if it is a live stream.
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isPhoneAvailable() && type == TYPE_RINGTONE) {
                        // Only the ringtone type needs telephony; notification and alarm sounds
                        // are allowed without it.
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // SetRingtoneService gets the item, the playlist folder and the type; its
                        // RINGTONE_SET or ERROR broadcast goes to the ringtone receiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    // We were unable to get the selected item.
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // External storage is not available.
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    // Saved instance state keys:
    static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    /**
     * Keys shared by onSaveInstanceState and onCreate; changing one loses that value on the next
     * recreation.
     */
    static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    static final String STATUS_TEXT = "StatusText";

    // Shows the expanding progress indicator:
    private void showLoading() {
        // With the menu present the progress view replaces the refresh icon at once; otherwise
        // progressPending defers it to onCreateOptionsMenu.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            // Show it once the refresh action exists:
            progressPending = true;
        }
    }

    private Intent createShareIntent() {
        String message = "";
        // The service's track comes first, even when it belongs to another playlist; this
        // playlist's current item is used only when the service has no track.
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            // The no_track placeholder is not shared as a title.
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, trackTitle);
            }
            AudioItem track = audioService.getCurrentItem();
            if (track != null) {
                // For items where isUriShown() holds, the URI is appended after the text.
                if (track.isUriShown()) {
                    if (message.length() > 0) {
                        message += " ";
                    }
                    message += track.getUrl();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem track = playlist.getCurrentItem();
            // describeTrack returns text already wrapped in listening_to.
            message = describeTrack(track);
        }
        if (message.length() == 0) {
            // Share the name of the app if the current track has not been set yet:
            message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * Builds "title (album, artist, year)" from the parts present. For example, title T, artist R
     * and year Y give "T (R, Y)", and a title alone gives "T". Without a title the URI from getUrl() is
     * used. The result is always wrapped in listening_to.
     */
    private String describeTrack(AudioItem track) {
        String message = "";
        if (track != null) {
            String title = track.getTitle();
            if (title != null && title.length() > 0) {
                String album = track.getAlbum();
                String artist = track.getArtist();
                String year = track.getYear();
                boolean albumExists = (album != null && album.length() > 0);
                boolean artistExists = (artist != null && artist.length() > 0);
                boolean yearExists = (year != null && year.length() > 0);
                // For example, album A and year Y without an artist give "T (A, Y)", and an artist
                // alone gives "T (R)".
                if (albumExists || artistExists || yearExists) {
                    message = title + " (";
                    if (albumExists) {
                        message += album;
                        if (artistExists) {
                            message += ", " + artist;
                        }
                        if (yearExists) {
                            message += ", " + year;
                        }
                    } else {
                        if (artistExists) {
                            message += artist;
                            if (yearExists) {
                                message += ", " + year;
                            }
                        } else {
                            if (yearExists) {
                                message += year;
                            }
                        }
                    }
                    message += ")";
                } else {
                    message = title;
                }
                // The URI follows the text only for titled items; an untitled item shows its URI
                // already.
                if (track.isUriShown()) {
                    if (message.length() > 0) {
                        message += " ";
                    }
                    message += track.getUrl();
                }
            } else {
                title = track.getUrl();
                // With neither title nor URI the message stays empty and listening_to is formatted
                // with an empty argument.
                if (title != null && title.length() > 0) {
                    message = track.getUrl();
                }
            }
        }
        return (getString(R.string.listening_to, message));
    }

    private boolean isPhoneAvailable() {
        TelephonyManager telephoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as available; only PHONE_TYPE_NONE, as on a device
        // without a phone radio, gives false.
        return (telephoneManager == null ||
                telephoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    // Static helpers used by the broadcast receivers and callbacks:

    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Gives the receiver classes access to the private refreshListView.
     */
    static void refreshList(Audio71403 activity, ListView lv) {
        activity.refreshListView(lv);
    }

    static boolean isSeekBarUpdateEnabled() {
        return true;
    }

    /**
     * False without a bound cache service or with a null or empty URI. Otherwise true only if the
     * file at cacheService.getPath(uri) exists.
     */
    static boolean isCached(Audio71403 activity, String uri) {
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getPath(uri)).exists();
    }

    // Aligns the new playlist's current track with the audio service and hands it over:
    static void syncServicePlaylist(Audio71403 activity, Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. When current.isSame(activity.playlist)
        // and current.matches(newPlaylist) are both false, the method returns before the handover and
        // the service keeps its old playlist.
        if (activity.audioService != null && newPlaylist != null) {
            Playlist current = activity.audioService.getPlaylist();
            if (current != null) {
                Playlist.sync();
                // The playlist manager receiver assigns activity.playlist first and passes it as
                // newPlaylist, so there this test compares the service's playlist with the new
                // one; when they are the same, the index search is skipped and only the state is
                // copied.
                if (!current.isSame(activity.playlist)) {
                    if (!current.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept while it still points at the item being played;
                    // otherwise that item is searched in the new playlist, first with indexOf and
                    // then by URI.
                    int currentTrackIndex = current.getCurrentIndex();
                    if (currentTrackIndex == -1
                            || !AudioItem.isSame(current.getItem(currentTrackIndex), activity.audioService.getCurrentItem())) {
                        // Find the audio service's current track in the new playlist:
                        AudioItem currentTrack = activity.audioService.getCurrentItem();
                        if (currentTrack != null) {
                            currentTrackIndex = newPlaylist.indexOf(currentTrack);
                            if (currentTrackIndex == -1) {
                                // Fall back to searching by URI:
                                currentTrackIndex = newPlaylist.indexOfUri(currentTrack.getUrl());
                            }
                        } else {
                            currentTrackIndex = -1;
                        }
                    }
                    // -1 or any index outside the new playlist leaves its own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                // The service's playback state from getState() is copied to the new playlist before the
                // handover.
                newPlaylist.setState(activity.audioService.getState());
            }
            // Also reached when the service had no playlist, which hands the new one over without
            // index or state changes.
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refreshPlaylist();
        }
    }

    static void showPlaying(Audio71403 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    static boolean isPositionLoggingEnabled() {
        return false;
    }

    static boolean isTitleUpdateEnabled() {
        return true;
    }

    static AudioItem clearPendingTrackInfo(Audio71403 activity) {
        activity.pendingTrackInfo = null;
        return null;
    }

    static boolean isCacheAutoplayEnabled() {
        return false;
    }

    static int resetTrackInfoScroll(Audio71403 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static TrackInfoTask clearTrackInfoTask(Audio71403 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    static void setCurrentTime(Audio71403 activity, String time) {
        activity.setCurrentTimeText(time);
    }

    static void stopBlinking(Audio71403 activity) {
        // Stops the ticker and makes the time visible again in case a blink left it hidden;
        // nothing happens until currentTimeView has been looked up.
        if (activity.seekBarUpdater != null && activity.currentTimeView != null) {
            activity.seekBarUpdater.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    static void resetSeekBar(Audio71403 activity) {
        // Looks the seek bar up again if onStop set the field to null.
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTimeText("0:00");
    }

    static void startBlinking(Audio71403 activity) {
        if (activity.seekBarUpdater != null) {
            activity.seekBarUpdater.start();
        }
    }

    static void updateModeIcons(Audio71403 activity) {
        // Icons follow the modes in preferences, not the playlist's own fields.
        activity.updateShuffleIcon(activity.getShuffleMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio71403 activity) {
        activity.playTrack(0);
    }

    static boolean clearPlaylistSync(Audio71403 activity) {
        activity.needsPlaylistSync = false;
        return false;
    }

    static PlaylistLoader clearPlaylistLoader(Audio71403 activity) {
        activity.playlistLoader = null;
        return null;
    }
}
