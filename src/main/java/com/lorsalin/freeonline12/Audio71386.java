/*
 * Keeps one playlist on screen and in step with AudioService, through package-visible fields
 * (playlist, audioService, seekBar, seekTicker, statusText) that the three receivers and the
 * connection objects also use. State is kept in three places. Shuffle and repeat modes live in the
 * shared AudioActivity preferences file, the list scroll position in the activity's own
 * preferences, and the track-info and spinner state in the instance bundle. Playlists pass to and
 * from Audio71386_PlaylistManager through its static current playlist, which must be set before a
 * save or expand intent is started. onStart and onStop pair binding with receiver registration,
 * and the cached views are dropped in onStop and looked up again later.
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
 * Screen that lists the playlist's tracks and drives playback. It sends start intents to
 * AudioService and also binds to it. It asks the playlist manager service to load, expand and save
 * the list, and learns the results through receivers registered in onStart.
 */
public class Audio71386 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugLogging = true;

    /**
     * Static, so one helper serves every instance; onCreate asks it whether to show home-as-up.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    private boolean retainingConfiguration;

    /**
     * Context menu group ids. onContextItemSelected switches on the group id and reads the row
     * position from the item id, so every value here must be distinct.
     */
    private static final int MENU_CONTEXT_RINGTONE = 1;
    private static final int MENU_CONTEXT_NOTIFICATION_SOUND = 2;
    private static final int MENU_CONTEXT_ALARM_SOUND = 3;
    private static final int MENU_CONTEXT_SHARE = 4;
    private static final int MENU_CONTEXT_TRACK_INFO = 6;
    private static final int MENU_CONTEXT_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_CONTEXT_DOWNLOAD = 12;
    private static final int MENU_CONTEXT_CANCEL_DOWNLOAD = 13;
    private static final int MENU_CONTEXT_PLAY = 14;
    private static final int MENU_CONTEXT_RESUME = 15;
    private static final int MENU_CONTEXT_PAUSE = 16;
    private static final int MENU_CONTEXT_STOP = 17;
    private static final int MENU_CONTEXT_MARK_NOT_HEARD = 18;
    private static final int MENU_CONTEXT_DELETE_DOWNLOAD = 19;

    /**
     * Ids for showDialog; onCreateDialog builds these dialogs and onPrepareDialog fills them.
     */
    protected static final int DLG_ABOUT_BOX = 0;
    protected static final int DLG_TRACK_INFO = 2;
    protected static final int DLG_REMOTE_TRACK_INFO = 3;

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms. The long literal keeps the product from being computed
     * in int.
     */
    private static final long DAY_IN_MILLISECONDS = 1000L * 60 * 60 * 24;

    /**
     * Null until onCreate builds it from resources or a manager broadcast supplies one, so nearly
     * every method checks it for null first. PlaylistManagerReceiver replaces it on load or
     * expand.
     */
    Playlist playlist;

    PlaylistLoader playlistLoader;

    /**
     * Added to adapter positions to get playlist indexes. It is private and never assigned here,
     * so it stays 0 and row positions equal playlist indexes.
     */
    private int listOffset;

    private ImageView backgroundImageView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Package-visible so AudioServiceReceiver can move it. onStop clears it, and
     * refreshPlayerControls or the Stopped branch finds it again.
     */
    SeekBar seekBar;
    /**
     * Found lazily by setElapsedTime; the receiver also forces it visible after stopping the
     * ticker.
     */
    TextView currentTimeView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    /**
     * The last text passed to setTrackTitle. It is saved as StatusText, and the receivers compare
     * it with the no_track placeholder.
     */
    String statusText;
    /**
     * Checked for null before each use in this class; onDestroy sets it back to null.
     */
    AudioService audioService;
    /**
     * While this is null, cache actions fall back to start intents for AudioCacheService, and
     * isCachedFile reports false.
     */
    AudioCacheService audioCacheService;
    /**
     * Carries the list's saved scroll state from onRestoreInstanceState to onResume.
     */
    private Parcelable listState;

    /**
     * Saved and restored with the bundle. When it is set, onCreate passes a max age of 0 to
     * loadPlaylist instead of one day.
     */
    boolean showingTrackInfo;
    /**
     * These texts fill the track-info dialog in onPrepareDialog. They are saved in the bundle so
     * the dialog can be refilled after the activity is recreated.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDetails;
    private View trackInfoView;
    /**
     * The running info fetch, if any. onPrepareDialog replaces it each time the remote dialog is
     * prepared, and onDestroy cancels it.
     */
    TrackInfoTask trackLoadTask;
    /**
     * Read from the bundle in onCreate, and written in onSaveInstanceState only while the dialog
     * is open.
     */
    int trackInfoScrollY;
    /**
     * The item whose info is wanted. It is saved as GettingTrackInfo, and a non-null value after a
     * restore counts as track info being restored.
     */
    AudioItem trackInfoItem;

    private Audio71386$AudioServiceReceiver audioServiceReceiver;
    private Audio71386$SetRingtoneReceiver ringtoneReceiver;
    private Audio71386$PlaylistManagerReceiver playlistReceiver;
    private CacheRefreshTask9 backgroundTask;
    /**
     * onStart binds the cache service only while this is false; onStop unbinds and clears it.
     */
    boolean cacheBound;
    /**
     * These two flags together keep bindService from being called twice. onStart binds only when
     * neither is set, and onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;

    /**
     * Feature switches checked both when the context menu is built and again when an entry is
     * chosen. shareMenuEnabled alone governs the share item in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is saved and restored across
     * recreation.
     */
    private boolean needRefreshAction;
    /**
     * True when the resource arrays need expanding by the manager. It gates saving in onStop and
     * reloading in onRestart, and survives recreation through the bundle.
     */
    private boolean playlistExpandable;
    /**
     * The refresh item from onCreateOptionsMenu, or null when that item was removed or the menu
     * isn't built yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when the spinner is asked for before the refresh menu item exists. onCreateOptionsMenu
     * shows the spinner once the item is created.
     */
    private boolean progressIndicatorPending;

    boolean blinkVisible = false;

    /**
     * Created on the thread that constructs the activity, so runnables posted from onPrepareDialog
     * run on that thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Stays -1 until onCreate reads the rotation from the default display.
     */
    private int displayRotation = -1;

    private ServiceConnection audioServiceConnection = new AltAudioServiceConnection(this);

    private ServiceConnection cacheServiceConnection = new AltCacheServiceConnection(this);

    /**
     * refreshPlayerControls posts this on the seek bar one second ahead, only while the service is
     * playing.
     */
    Runnable progressUpdater = new AltProgressUpdater(this);

    /**
     * Created on first use by showToast and kept for reuse.
     */
    private Toast toast = null;

    /**
     * Started while playback is paused and stopped on every other state change.
     */
    ProgressTicker seekTicker = new ProgressTicker(new AltBlinkRunnable(this));

    /**
     * When true, the next refreshList with a bound service may start track 0; refreshList then
     * clears it.
     */
    boolean needsPlaylistSync;
    /**
     * -1 means the theme style is not resolved yet; onCreate looks it up only then.
     */
    int themeStyle = -1;
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Builds the controls, restores saved state, then either starts a playlist load or builds the
     * list from resources. Nothing is started while the playlist manager is already busy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The controls used below live in music_controls, which is inflated into the stub next.
        setContentView(R.layout.audio_list);

        // If the stub isn't in the layout, the lookups below return null and each listener is
        // skipped.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated view keeps the id from its own layout, so the later
            // findViewById calls for the controls still work.
            stub.setInflatedId(View.NO_ID);
            // inflate replaces the stub with the layout's root view and returns it.
            View v = stub.inflate();
            if (v != null) {
                TextView textView = (TextView) v.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // If the color can't be parsed, the exception is swallowed and the
                        // layout's own color stays.
                        textView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                        // Do nothing
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
            }
        }

        // The buttons are looked up only when the field is still null. updatePlayPauseButtons uses
        // the same lazy lookup.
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

        // prev and next are kept only as locals, because onClick tells every button apart by view
        // id.
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        // The listeners go on the boxes around the indicators, and onClick switches on these box
        // ids, not on the icon ids.
        View shuffleBox = (View) findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = (View) findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // themeStyle is also used by onStart to update the theme and by the share texts for the
        // app name.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId((Context) this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.configure(ab, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, ab, themeStyle);
        }

        ListView listView = getListView();
        // Long-pressing a row then calls onCreateContextMenu for it.
        registerForContextMenu(listView);

        View v = findViewById(R.id.background_frosting);
        if (v != null) {
            // ARGB: alpha 0x7f (127 of 255, roughly half opaque) over gray 0x333333.
            v.setBackgroundColor(0x7f333333);
        }

        boolean restoringTrackInfo;

        if (savedInstanceState != null) { // Not a new start - restore our previous state
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a track-info fetch was in progress or its dialog was open. It changes the
            // load age below.
            restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDetails = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Writing the saved title now puts it on screen before any broadcast arrives.
            statusText = savedInstanceState.getString("StatusText");
            if (null != statusText) {
                setTrackTitle(statusText);
            }

            // A spinner request made before recreation carries over, so onCreateOptionsMenu can
            // still show it.
            progressIndicatorPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        // Cleared on every creation, so the refreshList call below won't start track 0 during this
        // onCreate.
        needsPlaylistSync = false;
        // When the manager is already loading or expanding, its result will arrive by broadcast,
        // so no second load is started.
        if (!Audio71386_PlaylistManager.isLoading(this)) {
            // Only start loading when the playlist manager isn't already busy
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio71386_track_types,
                    R.array.Audio71386_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A plain start accepts a saved playlist up to one day old. When track info is
                // shown or being restored, the age passed is 0 instead.
                loadPlaylist((!showingTrackInfo && !restoringTrackInfo) ? DAY_IN_MILLISECONDS : 0L);
            } else {
                // A list that can't be expanded is built right away from the resource arrays, so
                // the adapter can be filled at once.
                playlist = new PlaylistBuilder(this)
                        .setId("Audio71386/playlist_496514_529499_71386")
                        .addTracks(this, R.array.Audio71386_track_files,
                                R.array.Audio71386_track_titles,
                                R.array.Audio71386_track_descriptions,
                                R.array.Audio71386_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // After a restore these flags already came from the bundle. Only a fresh start
            // computes them here.
            if (savedInstanceState == null) {
                // Chained assignment, so both flags take the same result.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio71386_track_types, R.array.Audio71386_track_files);
            }

            // The spinner is deferred through progressIndicatorPending if the menu isn't built
            // yet.
            if (Audio71386_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        UiHelper.init(this);

        WindowManager winman = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = winman.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Creates the adapter once and afterwards only swaps its playlist. It restores the scroll
     * position saved by savePlaybackPosition, and it may start track 0 when needsPlaylistSync is
     * set.
     */
    void refreshList(ListView lv) {
        // A null list view makes the whole call do nothing, including the needsPlaylistSync check.
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio71386));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // getPreferences is this activity's own file, separate from the AudioActivity file
            // that stores the modes.
            SharedPreferences savedState = getPreferences(MODE_PRIVATE);
            if (null != savedState) {
                // Defaults of 0 and 0 put row 0 flush at the top on a first run.
                int index = savedState.getInt("listIndex", 0);
                int top = savedState.getInt("listTop", 0);

                // Restores the first visible row and its pixel offset. For example, index 12 and
                // top -30 put row 12 at the top, scrolled 30 px up.
                getListView().setSelectionFromTop(index, top);
            }

            if (needsPlaylistSync && playlist != null && audioService != null) {
                boolean playingSame = playlist.matches(audioService.getPlaylist());
                // && binds tighter than ||. Playback starts if the service is idle, or if it is
                // active on a different playlist.
                if (audioService.isIdle() || audioService.isActive() && !playingSame) {
                    // playTrack also gives the service this list before starting it.
                    playTrack(0);
                }
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the "off" icon.
     */
    void updateShuffleIcon(PlayOrder mode) {
        // The icon is looked up on every call rather than cached. A null mode would throw in the
        // switch, but getShuffleMode never returns null.
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the activity's list and to the service's list. It saves the order under
     * PLAYLIST_MODE, where getShuffleMode reads it back.
     */
    private void setShuffleMode(PlayOrder mode, String toastMessage) {
        // Choosing SHUFFLE reshuffles the activity's list on every call, even when the order was
        // already SHUFFLE.
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        // When the service is unbound or holds no list, only the activity's side changes.
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The service's list is reshuffled only when its order doesn't already match the
                // activity's list, or when the activity has no list.
                if (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        // This file name is shared by the shuffle and repeat getters and setters; all four must
        // use the same one.
        SharedPreferences savedState = getSharedPreferences(
                "com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
        if (savedState != null) {
            SharedPreferences.Editor editor = savedState.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a getShuffleMode call right after this sees the
                // new value.
                editor.commit();
            }
        }
        // The options menu passes null, so only the indicator clicks in onClick show a toast.
        if (null != toastMessage && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    void updateRepeatIcon(RepeatMode mode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch (mode) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Pushes the mode to the service and to the playlist, then saves it under REPEAT_MODE for
     * getRepeatMode.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        // The service takes the repeat mode itself, whereas play order is set on the service's
        // playlist object.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);
        SharedPreferences savedState = getSharedPreferences(
                "com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
        if (savedState != null) {
            SharedPreferences.Editor editor = savedState.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        // As with shuffle, only onClick passes a message.
        if (null != toastMessage && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Reuses one Toast, so quick repeated toggles replace the shown text instead of queuing
     * several toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                // Created once with empty text; setText swaps the message on later calls.
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when playback is running and the
     * service holds this screen's playlist.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean playingPlaylist = playing && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False when the cache service isn't bound or the URI is null or empty. Otherwise it checks
     * whether the cached file exists on disk.
     */
    boolean isCachedFile(String uri) {
        // onCreateContextMenu uses this to offer delete instead of download. The order of the &&
        // terms matters, because getPath is reached only when the service exists and the URI is
        // non-empty.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Makes index the current track and gives the service this playlist. It then starts playback
     * by intent, binding first if not yet bound.
     */
    void playTrack(int index) {
        if (playlist != null) {
            // The index is set even when nothing is started below, so the chosen row still becomes
            // current.
            playlist.setCurrentIndex(index);
        }
        // The item is read from the adapter, which holds the same playlist set in refreshList.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null && audioService != null) {
            // The service gets this playlist before the play intent, so it plays from this list.
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            // Auto-resume is turned off because the user chose this track explicitly.
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    Audio71386.this, audioService.getClass());
            // The index also goes in the intent, besides the setCurrentIndex call above.
            intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", index);
            // startService keeps the service running after this screen unbinds in onStop.
            startService(intent);
            // Clearing the cached view makes refreshPlayerControls look it up again and rewrite the
            // title, since it only sets the title while this field is null.
            trackTitleView = null;
            // While the activity is unbound, the play intent doubles as the bind intent, and
            // bindPending keeps onStart from binding a second time.
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlayerControls();
            }
        }
    }

    // Brings the service's playlist in line with a freshly loaded one, keeping its position and state
    void syncServicePlaylist(Playlist newList) {
        if (audioService != null && newList != null) {
            // With no list in the service yet, the new list is simply handed over below.
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.sync();
                // When the service already holds the activity's list, no index recovery is needed.
                // Only the state and the list itself are handed over below.
                if (!current.isSame(playlist)) {
                    if (!current.matches(newList)) {
                        // The service is playing some other playlist, so it is left untouched.
                        return;
                    }
                    int currentIndex = current.getCurrentIndex();
                    // The stored index can't be trusted if it is -1 or points at a different item
                    // than the one playing. The item is then found in the new list, first as an
                    // item and then by URI.
                    if (currentIndex == -1
                            || !AudioItem.isSame(current.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Example: the playing item sits at index 4 in the old list and at 6
                            // in the new one. indexOf gives 6, which then becomes the new list's
                            // current index.
                            currentIndex = newList.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newList.indexOfUri(currentItem.getUrl());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new list's current index
                    // unchanged.
                    if (newList.isValidIndex(currentIndex)) {
                        newList.setCurrentIndex(currentIndex);
                    }
                }
                // Carries the service's playback state over so the rows show the right state after
                // the swap.
                newList.setState(audioService.getState());
            }
            // Also reached when the service held no list; only the early return above leaves the
            // service alone.
            audioService.setPlaylist(newList);
            audioService.refreshPlaylist();
        }
    }

    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE gives
        // false.
        boolean hasPhoneService = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasPhoneService;
    }

    /**
     * Asks the manager to load the saved playlist file, accepting it only if it is younger than
     * maxAge ms. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge) {
        // The action and extra names are plain strings that must agree with the manager's. The
        // file name matches the one used by expandPlaylist and savePlaylist.
        Intent intent = new Intent("com.lorsalin.freeonline12.Audio71386.PlaylistManager.action.LOAD", null,
                this, Audio71386_PlaylistManager.class);

        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71386_playlist.json");
        // Sent as a long, so the receiving side must read it as a long extra.
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
    }

    /**
     * Rebuilds the list from the resource arrays through the manager and saves the result to the
     * playlist file. The spinner runs until PLAYLIST_EXPANDED or an ERROR broadcast arrives.
     */
    final void expandPlaylist() {
        // Built on the application context, while load and save use the activity; both intents
        // name the same service class.
        Intent intent = new Intent("com.lorsalin.freeonline12.Audio71386.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio71386_PlaylistManager.class);
        // Only the folder and the modes are set here; the manager adds tracks from the resource
        // ids passed below.
        Playlist newList = new PlaylistBuilder(this)
                .setId("Audio71386/playlist_496514_529499_71386")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (newList != null) {
            // The list is passed through this static before startService, so the service finds it
            // when it handles the intent.
            Audio71386_PlaylistManager.setCurrentPlaylist(newList);
            // Resource ids, not the arrays themselves, go in the intent, so the manager reads the
            // arrays on its own side.
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio71386_track_files);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio71386_track_titles);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio71386_track_descriptions);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio71386_track_types);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71386_playlist.json");
            // Saving after the expand writes the playlist file that later calls to loadPlaylist
            // look for.
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressIndicator();
        } else {
            // If no list could be built, the current list is redrawn unchanged.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    private void setTotalTime(String time) {
        // Found lazily and cached, like the title and elapsed-time views.
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    /**
     * Only ringtone, notification and alarm types are valid; anything else throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        // setRingtone calls this only while building its no-storage and live-stream toasts, so an
        // invalid type throws only on those paths.
        String name = null;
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

    /**
     * Refuses with a toast when external storage isn't mounted, there is no playlist, the index is
     * invalid, or the item is a live stream. It also refuses a ringtone on a device without phone
     * service. Otherwise it hands the item to SetRingtoneService.
     */
    private void setRingtone(int index, int type) {
        String external = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED passes; a read-only mount or missing storage gets the no-storage
        // toast.
        if (Environment.MEDIA_MOUNTED.equals(external)) {
            if (playlist != null) {
                // An invalid index gives null, which leads to the could-not-get-item toast.
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(
                                Audio71386.this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Only the ringtone type needs phone service; notification and alarm
                        // sounds are still allowed without it.
                        if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(
                                    Audio71386.this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // AudioItem is Parcelable (onCreate reads one from the bundle), so it
                            // travels in the intent together with the folder and the type.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent
                                    .putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(Audio71386.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audio71386.this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Audio71386.this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the share text, for example "Title (Artist, 2010, Team)". Missing extras are left out
     * along with their commas. A shareable URI is appended after a space.
     */
    private String getListeningToText(AudioItem item) {
        String text = "";
        if (null != item) {
            text = item.getTitle();
            // Without a title, the URI alone is used and artist, year and album are ignored. With
            // neither, the argument is empty.
            if (null == text || text.length() == 0) {
                text = item.getUrl();
                if (null != text && text.length() > 0) {
                    text = item.getUrl();
                } else {
                    text = "";
                }
            } else {
                String artist = item.getArtist();
                String year = item.getYear();
                String album = item.getAlbum();
                boolean hasArtist = null != artist && artist.length() > 0;
                boolean hasYear = null != year && year.length() > 0;
                boolean hasAlbum = null != album && album.length() > 0;
                // Example: with no artist, year 2010 and album Live, the text becomes "Title
                // (2010, Live)". With only the album it is "Title (Live)".
                if (hasArtist || hasYear || hasAlbum) {
                    StringBuilder sb = new StringBuilder(text);
                    sb.append(" (");
                    if (hasArtist) {
                        sb.append(artist);
                        if (hasYear) {
                            sb.append(", ");
                            sb.append(year);
                        }
                        if (hasAlbum) {
                            sb.append(", ");
                            sb.append(album);
                        }
                    } else if (hasYear) {
                        sb.append(year);
                        if (hasAlbum) {
                            sb.append(", ");
                            sb.append(album);
                        }
                    } else if (hasAlbum) {
                        sb.append(album);
                    }
                    sb.append(")");
                    text = sb.toString();
                }
                // Only the titled path appends the URI; for an untitled item the URI is already
                // the whole text.
                if (item.isUriShown()) {
                    StringBuilder sb = new StringBuilder(text);
                    if (sb.length() > 0) {
                        sb.append(" ");
                    }
                    sb.append(item.getUrl());
                    text = sb.toString();
                }
            }
        }

        // The result is always wrapped in listening_to, even when the argument is empty.
        text = getString(R.string.listening_to, text);

        return text;
    }

    /**
     * Prefers the service's current track, skipping the no_track placeholder, and appends a
     * shareable URI. Next it uses the playlist's current item. If the text is still empty, it
     * falls back to the app name.
     */
    private Intent createShareIntent() {
        final String SHARE_TYPE = "text/plain";
        String text = null;
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            // Excluding the placeholder keeps the no_track text itself out of what is shared.
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, trackTitle);
            } else {
                // An empty start here still ends as the app-name text below, unless a shown URI is
                // appended.
                text = "";
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isUriShown()) {
                    StringBuilder sb = new StringBuilder(text);
                    if (sb.length() > 0) {
                        sb.append(" ");
                    }
                    sb.append(item.getUrl());
                    text = sb.toString();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Reached when the service is unbound or has no track. The list's current item is then
            // described the same way as a context-menu share.
            text = getListeningToText(playlist.getCurrentItem());
        }

        if (text == null || text.length() == 0) {
            // Example: with no service track and no current index, the text is listening_to filled
            // with the app name.
            text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(SHARE_TYPE);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * The refresh item exists only after onCreateOptionsMenu. Until then the request is kept in
     * progressIndicatorPending.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            // The indeterminate progress layout replaces the refresh icon in the action bar.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressIndicatorPending = false;
        } else {
            progressIndicatorPending = true;
        }
    }

    /**
     * Also clears a pending request, so a menu created later doesn't show a stale spinner.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            // Passing null removes the action view, so the item shows its normal icon again.
            refreshMenuItem.setActionView(null);
        }
        progressIndicatorPending = false;
    }

    /**
     * Looks up the seek bar again on every call, because onStop clears the field. The bar is
     * enabled only while the service holds this playlist.
     */
    final void refreshPlayerControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                int duration;
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The max is set before the progress below, because setProgress clamps to the
                    // current max.
                    seekBar.setMax(audioService.getDuration());
                    if (null == trackTitleView) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    // -1 means the position is unknown and is shown as 0:00. Duration -1 below is
                    // treated the same way.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setElapsedTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setElapsedTime("0:00");
                    }
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // The progress updater is scheduled one second out only while actually
                        // playing.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    // With no track loaded, the bar stays enabled at 0 and the time labels keep
                    // their last text.
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener3(this));

                // The buttons follow isPlaying, so a paused track shows the play button.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * statusText is kept even when the view can't be found, so onSaveInstanceState can still save
     * it.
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

    void setElapsedTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Hands the playlist to the manager through the static before starting it, as expandPlaylist
     * does.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.lorsalin.freeonline12.Audio71386.PlaylistManager.action.SAVE", null,
                this, Audio71386_PlaylistManager.class);

        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71386_playlist.json");

        Audio71386_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The stored value defaults to OFF, so the fallbacks below run only if getSharedPreferences
     * returns null. valueOf throws IllegalArgumentException for a stored name that isn't a
     * RepeatMode.
     */
    final RepeatMode getRepeatMode() {
        SharedPreferences savedState = getSharedPreferences(
                "com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
        RepeatMode mode = null;
        if (savedState != null) {
            // Example: REPEAT_MODE stored as ONE_TRACK gives ONE_TRACK. With nothing stored it
            // gives OFF, and the playlist and service values are not consulted.
            mode = RepeatMode.valueOf(savedState.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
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
     * The stored value defaults to SEQUENTIAL, so the fallbacks run only if getSharedPreferences
     * returns null. An unknown stored name makes valueOf throw.
     */
    final PlayOrder getShuffleMode() {
        SharedPreferences savedState = getSharedPreferences(
                "com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
        PlayOrder mode = null;
        if (savedState != null) {
            // Example: with nothing stored this gives SEQUENTIAL; after setShuffleMode(SHUFFLE),
            // the stored SHUFFLE is read back here.
            mode = PlayOrder.valueOf(savedState.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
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
     * Saves the list scroll position that refreshList restores, together with the playback state
     * and current index. For example, row 12 shown 30 px above the top is stored as listIndex 12,
     * listTop -30.
     */
    private void savePlaybackPosition() {
        ListView lv = getListView();
        // getFirstVisiblePosition is the adapter position of the top row, whether or not it is
        // partly hidden. getTop of child 0 tells how far that row is cut off.
        int index = lv.getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child 0, so the offset is 0.
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences savedState = getPreferences(MODE_PRIVATE);
        if (savedState != null) {
            SharedPreferences.Editor editor = savedState.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // The playlist's state and current index are stored beside the scroll values,
                    // but only when a list exists.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are stored before onPause returns.
                editor.commit();
            }
        }
    }

    /**
     * True only when both the service and the playlist exist and the service holds this same
     * playlist. Every caller that then uses audioService relies on this.
     */
    final boolean isPlayingPlaylist() {
        boolean playing = audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist());
        return playing;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Reported to ActivityTracker before the default handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * The track-info view is kept in a field so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // With showDialog, this runs once per id and the dialog is reused afterwards, while
        // onPrepareDialog runs before every show.
        switch (id) {
            case DLG_ABOUT_BOX:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case DLG_TRACK_INFO: {
                // Inflated without a parent, since the dialog supplies the container.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(
                                R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickFlagListener2(this))
                        .setOnCancelListener(new CancelFlagListener3(this));
                dialog = builder.create();
                break;
            }
            case DLG_REMOTE_TRACK_INFO: {
                // This dialog is the spinner shown while a fetch runs. The fetch itself is started
                // in onPrepareDialog.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadListener3(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        // Cancelled with interrupt allowed, so no fetch result arrives after the activity is gone.
        if (trackLoadTask != null) {
            trackLoadTask.cancel(true);
            trackLoadTask = null;
        }

        trackInfoItem = null;

        // Only the reference is dropped here; the unbinding already happened in onStop.
        audioService = null;

        // Dropping the drawables lets their bitmaps be freed along with the activity.
        if (backgroundImageView != null) {
            backgroundImageView.setImageDrawable(null);
            backgroundImageView.setBackgroundDrawable(null);
            backgroundImageView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        // Negative positions are ignored.
        int adjustedPosition = position + listOffset;
        if (adjustedPosition >= 0) {
            // playTrack sets the index and starts playback for the tapped row.
            playTrack(adjustedPosition);
        }
        super.onListItemClick(lv, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                // This stop is sent whichever playlist the service holds, unlike the context-menu
                // stop.
                if (this.audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            Audio71386.this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so refreshList can restore it after the
                // expanded list arrives.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share: {
                startActivity(createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on:
                // handled stays false, so after the mode is set the item also goes to
                // ActionBarHelper and the superclass.
                setShuffleMode(PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // With no playlist, the repeat item isn't handled here, the mode stays as it is,
                // and the item falls through to the helpers.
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
                // This item only shows the no_current_track toast.
                Toast.makeText(Audio71386.this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        if (!handled) {
            // Items not handled above go to ActionBarHelper first, then to the superclass.
            handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The scroll position is saved on every pause, so it survives the process being killed.
        savePlaybackPosition();
        retainingConfiguration = false;
    }

    /**
     * For track info, each optional field hides its heading, divider and text together when empty.
     * For the remote dialog, every prepare starts a new fetch for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DLG_TRACK_INFO) {
            // Nothing is filled unless showingTrackInfo is set and onCreateDialog has already
            // built the view.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                // The title view always stays visible; only its text changes.
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                        // A missing or empty title shows a placeholder instead of being hidden
                        // like the other fields.
                        titleText.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleText.setText(trackInfoTitle);
                    }
                }
                // The same three view variables are reused for artist, album, year, shoutcast and
                // description in turn.
                View headerView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headerView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headerView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headerView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDetails != null && trackInfoDetails.length() > 0) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDetails);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Posted instead of run now, so it runs after the new description has
                            // been laid out.
                            sv.post(new ScrollToRunnable3(this, sv));
                        }
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DLG_REMOTE_TRACK_INFO) {
            // Only the item set by the context menu or restored from the bundle is fetched.
            AudioItem ai = trackInfoItem;
            if (null != ai) {
                // Live streams are read with RemoteTrackInfoTask. Assets are opened through the
                // AssetManager, and anything else is read from its URI as a file.
                if (ai.getSource().isLiveStream()) {
                    // It stays set while the fetch runs, so onSaveInstanceState records it as
                    // GettingTrackInfo.
                    trackInfoItem = ai;
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(
                            new AltStreamInfoCallback(this, ai));
                    // Kept in trackLoadTask so onDestroy can cancel it.
                    trackLoadTask = remoteTask;
                    remoteTask.execute(new String[] {ai.getUrl()});
                } else {
                    trackInfoItem = ai;
                    TrackInfoCallback9 callback = new TrackInfoCallback9(this, ai);
                    if (ai.isAsset()) {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
                        trackLoadTask = assetTask;
                        try {
                            String file = ai.getUrl();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // The asset path is the playlist folder plus the file, e.g. "a/b" and
                            // "c.mp3" give "a/b/c.mp3". A null or empty folder uses the file name
                            // alone.
                            String projectedName = folder != null && !"".equals(folder)
                                    ? folder + "/" + file : file;
                            // openFd throws IOException when the asset can't be opened, which the
                            // catch below handles.
                            assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(projectedName)});
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            // If the asset can't be opened, the fetch state is cleared so a
                            // restore doesn't retry it.
                            trackLoadTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new ShowTrackInfoRunnable5(this, ai));
                            }
                        }
                    } else {
                        FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
                        trackLoadTask = fileTask;
                        fileTask.execute(new String[] {ai.getUrl()});
                    }
                }
            } else {
                if (mainHandler != null) {
                    // With no item to fetch, the error runnable is posted, so it runs after the
                    // current dialog call returns.
                    mainHandler.post(new TrackInfoErrorRunnable8(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the saved shuffle and repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null) {
            SubMenu shuffleModeMenu = shuffleMode.getSubMenu();
            if (shuffleModeMenu != null) {
                // Any order other than SEQUENTIAL checks the shuffle-on entry.
                MenuItem item = shuffleModeMenu
                        .findItem(getShuffleMode() == PlayOrder.SEQUENTIAL
                                ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu repeatModeMenu = repeatMode.getSubMenu();
            if (repeatModeMenu != null) {
                int menuItemId = R.id.repeat_mode_off;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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
                MenuItem item = repeatModeMenu.findItem(menuItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable lists only: status EXPANDED expands again and SAVED reloads with a one-day
     * age limit. Any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio71386_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DAY_IN_MILLISECONDS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        // Kept until onResume, which applies it to the list view.
        listState = outState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            // Cleared so the saved scroll state is applied only once.
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here must match the ones onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list view saves its own scroll state, and the same object is also kept in listState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Written only when non-null, so on restore getParcelable gives null and no fetch is
        // assumed.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the track-info dialog is open.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDetails);

        // The pending flag is saved, not the spinner itself; onCreateOptionsMenu shows the spinner
        // again from it.
        outState.putBoolean("StartProgressWhenActionReady", progressIndicatorPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the service once, registers the three receivers, and refreshes the playback
     * controls. onStop undoes the binding and the receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

        playerType = PodcastPreferences.getPlayerType(this);

        // bindPending stops a second bind while one started by playTrack or an earlier onStart is
        // still pending.
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent startup = new Intent("com.lorsalin.freeonline12.audio.action.START", null,
                    this, AudioService.class);
            startup.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
            bindService(startup, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null. onStop unregisters it and
        // clears the field, so registration stays paired with onStop.
        if (audioServiceReceiver == null) {
            // AudioServiceReceiver branches on exactly these five actions.
            IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio71386$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio71386$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            // These five actions match the branches in PlaylistManagerReceiver.
            IntentFilter filter = new IntentFilter(
                    "com.lorsalin.freeonline12.Audio71386.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.lorsalin.freeonline12.Audio71386.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lorsalin.freeonline12.Audio71386.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lorsalin.freeonline12.Audio71386.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lorsalin.freeonline12.Audio71386.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio71386$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // While audioService is still null, this only disables the seek bar.
        refreshPlayerControls();
    }

    /**
     * The expandable list is saved unless the manager is already saving or expanding. The service
     * is unbound and the receivers are removed, so no broadcast reaches a stopped screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio71386_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            // Both flags are cleared, so the next onStart binds again.
            serviceBound = false;
            bindPending = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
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

        // These cached views are dropped; later calls look them up again.
        trackTitleView = null;
        seekBar = null;

        // Ends any spinner from a running expand. On recreation, onCreate shows it again if the
        // manager is still expanding.
        hideProgressIndicator();

        ActivityTracker.onStop(this);
    }

    /**
     * Play gives the service this playlist and starts the current index, or 0 when there is no
     * list. Shuffle toggles between its two modes, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS,
     * then OFF again.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Unlike playTrack, auto-resume is left as it is and no bind is attempted.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            Audio71386.this, audioService.getClass());
                    // Uses the list's current index, which prev and next move while another list
                    // is playing.
                    intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // isPlayingPlaylist guarantees audioService is non-null here. Otherwise only the
                // list's cursor moves and the rows redraw; nothing plays.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, Audio71386.this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, Audio71386.this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Audio71386.this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder currentMode = getShuffleMode();
                // Anything other than SEQUENTIAL counts as on, so this toggle always goes back to
                // SEQUENTIAL from any other order.
                if (currentMode == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode currentMode = getRepeatMode();
                switch (currentMode) {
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

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * The group id selects the action and the item id is the row position set in
     * onCreateContextMenu. The enabled flags are checked again here. Unknown groups go to the
     * superclass and are not marked handled.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int menuId = item.getItemId();
        // An id of -1 means no row, so it goes straight to the superclass.
        if (menuId != -1) {
            // With listOffset at 0, the item id is the playlist index, so row 3 acts on item 3.
            int pos = listOffset + menuId;
            int groupId = item.getGroupId();
            switch (groupId) {
                case MENU_CONTEXT_RINGTONE:
                    if (ringtoneEnabled) {
                        setRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case MENU_CONTEXT_NOTIFICATION_SOUND:
                    if (notificationSoundEnabled) {
                        setRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case MENU_CONTEXT_ALARM_SOUND:
                    if (alarmSoundEnabled) {
                        setRingtone(pos, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case MENU_CONTEXT_SHARE:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            // getItem runs here without an isValidIndex check; onCreateContextMenu
                            // added entries only for rows that passed it.
                            AudioItem audioItem = playlist.getItem(pos);
                            if (audioItem != null) {
                                String text = getListeningToText(audioItem);
                                if (text == null || text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeStyle));
                                }
                                // Built like createShareIntent's intent, but for the long-pressed
                                // row instead of the current track.
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(Audio71386.this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Audio71386.this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case MENU_CONTEXT_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem item0 = playlist.getItem(pos);
                        if (item0 != null) {
                            item0.getSource().isLiveStream();
                            trackInfoItem = item0;
                            // Both live and stored items use the same dialog; onPrepareDialog
                            // picks how the fetch runs.
                            showDialog(DLG_REMOTE_TRACK_INFO);
                        }
                    }
                    break;
                case MENU_CONTEXT_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem item0 = playlist.getItem(pos);
                        // Live streams and items that can't be cached are skipped without a
                        // message.
                        if (item0 != null && item0.isCacheable() && !item0.getSource().isLiveStream()) {
                            // A bound cache service is called directly. Otherwise
                            // AudioCacheService is started with the URI and AUTOPLAY true.
                            if (audioCacheService != null) {
                                audioCacheService
                                        .download(item0.getUrl(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
                                        item0.getUrl());
                                intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case MENU_CONTEXT_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem item0 = playlist.getItem(pos);
                        if (item0 != null && item0.isCacheable() && !item0.getSource().isLiveStream()) {
                            // Same as download-and-play, but the intent path sends AUTOPLAY false.
                            if (audioCacheService != null) {
                                audioCacheService
                                        .download(item0.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
                                        item0.getUrl());
                                intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case MENU_CONTEXT_CANCEL_DOWNLOAD:
                    // Cancelling needs the bound service; unlike download and delete, there is no
                    // intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    break;
                case MENU_CONTEXT_PLAY:
                    // Play and resume both start the row through playTrack.
                    playTrack(pos);
                    break;
                case MENU_CONTEXT_RESUME:
                    playTrack(pos);
                    break;
                case MENU_CONTEXT_PAUSE:
                    // Acts only on the current track of the playlist the service is playing; any
                    // other row is ignored.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);

                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                Audio71386.this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case MENU_CONTEXT_STOP:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);

                        Intent intent = new Intent(audioService.getStopAction(), null,
                                Audio71386.this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case MENU_CONTEXT_MARK_NOT_HEARD:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // For the track that is playing, playback also seeks to the start. Other
                        // rows only reset their stored position, and only while the cache service
                        // is bound. The rows redraw only when something changed.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                // The cache service keeps progress under getItemKey, not under the
                                // URI.
                                audioCacheService.setProgress(
                                        playlist.getItemKey(pos), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getItemKey(pos), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case MENU_CONTEXT_DELETE_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            // Delete falls back to a DELETE intent while the cache service is
                            // unbound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUrl());
                            } else {
                                Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
                                        audioItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Offers entries only for a valid index, and the ringtone entry only with phone service. The
     * item id is info.position without the offset, because onContextItemSelected adds listOffset
     * itself.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // For a ListView the menu info is an AdapterContextMenuInfo, so this cast holds.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(MENU_CONTEXT_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is hidden without phone service, and setRingtone checks again if
            // it is chosen.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(MENU_CONTEXT_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(MENU_CONTEXT_NOTIFICATION_SOUND, info.position,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(MENU_CONTEXT_ALARM_SOUND, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(MENU_CONTEXT_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
            // Cacheable, non-live items get exactly one of download or delete, chosen by
            // isCachedFile. While the cache service is unbound, this is always download.
            if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                boolean kept = isCachedFile(audioItem.getUrl());
                menu.add(kept ? MENU_CONTEXT_DELETE_DOWNLOAD : MENU_CONTEXT_DOWNLOAD, info.position, 0,
                        kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
            }
        }
    }

    /**
     * The share item is removed when sharing is disabled. The refresh item is kept only when
     * needRefreshAction is set, and a pending spinner is attached to it right away.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = true;

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    // setShareHistoryFileName names the file the provider uses to rank recent
                    // share targets.
                    provider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built from whatever track is current when the menu is
                    // created.
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            // Kept so showProgressIndicator and hideProgressIndicator can change its action view.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressIndicatorPending) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            // With the item removed, refreshMenuItem stays null, so spinner requests only set
            // progressIndicatorPending.
            menu.removeItem(R.id.refresh);
        }

        result = super.onCreateOptionsMenu(menu);

        return result;
    }

}
