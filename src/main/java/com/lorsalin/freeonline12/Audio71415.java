/*
 * Runs a list screen that plays a fixed set of tracks through a bound AudioService. It builds or
 * loads the playlist, shows it in a list, and mirrors playback state in a seek bar, time labels, a
 * title and play/pause buttons. When the track resources are expandable,
 * Audio71415_PlaylistManager loads the playlist from a saved file or expands it into one, and its
 * answers arrive as broadcasts at Audio71415$PlaylistManagerReceiver, while service state arrives
 * through Audio71415$AudioServiceReceiver. onStart binds the audio and cache services and
 * registers the receivers, and onStop undoes each step and drops the cached seek bar and title
 * views so they are looked up again. Shuffle and repeat modes live in shared preferences and are
 * copied onto both the activity's playlist and the service's playlist.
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

public class Audio71415 extends SherlockListActivity implements View.OnClickListener {
    private static boolean hasTrackInfoFlag = true;

    /**
     * Shared by all instances. onCreate asks it whether the action bar should show home-as-up for
     * the "classic" style.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

    private Audio71415$PlaylistManagerReceiver playlistManagerReceiver;
    private CacheSyncTaskB cacheRefreshTask;
    /**
     * Inflated each time onCreateDialog builds the track-info dialog. onPrepareDialog fills its
     * fields, and onSaveInstanceState reads the dialog's scroll offset from it.
     */
    private View trackInfoDialogView;
    /**
     * The vertical scroll of the track-info dialog. It is saved under "TrackInfoScrollY" while the
     * dialog shows and is reset through resetTrackInfoScroll.
     */
    int trackInfoScrollY;
    /**
     * Metadata shown by the track-info dialog. A null or empty value hides that field's heading,
     * divider line and text in onPrepareDialog, and all six values survive recreation through the
     * saved-instance bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. When onCreate restores it as non-null, the playlist
     * load is requested with a zero max age instead of the one-day age.
     */
    AudioItem trackInfoItem;
    /**
     * The running info task; onDestroy cancels it with interruption.
     */
    TrackInfoTask trackInfoLoader;
    /**
     * True when the track resources can be expanded into a saved playlist. In that case the
     * playlist goes through Audio71415_PlaylistManager, is saved in onStop and is reloaded in
     * onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next bindListAdapter call that has both a playlist and a service may restart
     * playback at track 0; the flag is cleared there and in onCreate.
     */
    boolean pendingPlaylistSync;
    private boolean retainingInstance;
    /**
     * List scroll state taken in onRestoreInstanceState and applied in onResume. It is then set to
     * null so it is applied only once.
     */
    private Parcelable savedListState;
    /**
     * The refresh menu item. It is null until onCreateOptionsMenu runs, and it stays null when
     * that method removes the refresh action.
     */
    private MenuItem refreshItem;
    /**
     * Set when expansion progress was requested before refreshItem existed, so that
     * onCreateOptionsMenu can show the progress then. It is saved across recreation.
     */
    private boolean refreshActionPending;
    /**
     * Whether the options menu keeps the refresh item. onCreate sets it only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;

    // Offset between list rows and playlist indexes.
    private int positionOffset;

    /**
     * The activity's playlist. It is null until building, loading or expansion delivers one, which
     * is why almost every user checks it first.
     */
    Playlist playlist;
    PlaylistLoader playlistLoader;
    /**
     * Cleared in onStop and looked up again by refreshPlayerControls and resetSeekBar. The
     * receivers check it for null before use.
     */
    SeekBar seekBar;
    /**
     * Found lazily by setCurrentTime. Until then the progress-timer helpers do nothing.
     */
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundFrostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing. It is saved
     * across recreation, and the service receiver compares it with the no_track string.
     */
    String statusText;
    /**
     * The bound service, set through the connection object. It is null before binding and after
     * onDestroy, and the transport actions check it for null.
     */
    AudioService audioService;
    private Audio71415$AudioServiceReceiver audioServiceReceiver;
    /**
     * Guards the cache binding, so onStart binds only when the service is not bound and onStop
     * unbinds only when it is.
     */
    boolean cacheServiceBound;
    /**
     * When null, download and delete requests are sent as intents to AudioCacheService instead of
     * direct calls. Cancelling a download and resetting progress need the bound service.
     */
    AudioCacheService cacheService;
    private Audio71415$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means the theme has not been looked up yet; onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast statusToast = null;
    /**
     * serviceBound records an established binding and bindRequested a bindService call already
     * made. Together they keep onStart and playTrack from binding twice, and onStop resets both
     * after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Feature switches for the context-menu sound and share entries and for the share action in
     * the options menu. Each entry is offered and acted on only when its switch is true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    boolean blinkVisible = false;
    /**
     * Created with the activity, so runnables posted from onPrepareDialog run on the thread that
     * built the activity.
     */
    private final Handler uiHandler = new Handler();
    private int lastRotation = -1;

    /**
     * Each of these objects receives this activity so it can update the activity's fields.
     * refreshPlayerControls posts the position runnable one second ahead while the service is
     * playing.
     */
    private ServiceConnection audioServiceConnection = new PlayerServiceConnection9(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection26(this);
    ProgressTicker progressTimer = new ProgressTicker(new ToggleVisibilityRunnable(this));
    Runnable positionRunnable = new ProgressUpdateRunnable12(this);

    // Context menu group ids; the item id of each entry is the list position.
    private static final int MENU_GROUP_LIST_ITEM_RINGTONE = 1;
    private static final int MENU_GROUP_LIST_ITEM_NOTIFICATION = 2;
    private static final int MENU_GROUP_LIST_ITEM_ALARM = 3;
    private static final int MENU_GROUP_LIST_ITEM_SHARE = 4;
    private static final int MENU_GROUP_LIST_ITEM_TRACK_INFO = 6;
    private static final int MENU_GROUP_LIST_ITEM_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GROUP_LIST_ITEM_DOWNLOAD = 12;
    private static final int MENU_GROUP_LIST_ITEM_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_LIST_ITEM_PLAY_TRACK = 14;
    private static final int MENU_GROUP_LIST_ITEM_PLAY = 15;
    private static final int MENU_GROUP_LIST_ITEM_PAUSE = 16;
    private static final int MENU_GROUP_LIST_ITEM_STOP = 17;
    private static final int MENU_GROUP_LIST_ITEM_RESTART = 18;
    private static final int MENU_GROUP_LIST_ITEM_DELETE_CACHED = 19;

    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    /**
     * The service receiver uses this to turn a POSITION_CHANGED seek position into the
     * current-time label.
     */
    static String formatPosition(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds the text placed inside the listening_to format. With a title, the non-empty parts
     * among artist, album and year are joined by commas inside parentheses, and the URL is added
     * after a space when isUriShown() is true. For example, title "Song", artist "Band", no album
     * and year "1999" gives "Song (Band, 1999)". Without a title only the URL is used, or "" when
     * it is null or empty; a null item also gives "".
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
            nowPlayingText = item.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlayingText += " (";
                    if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasAlbum) {
                            nowPlayingText += ", ";
                            nowPlayingText += album;
                        }
                        if (hasYear) {
                            nowPlayingText += ", ";
                            nowPlayingText += year;
                        }
                    }
                    else if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasYear) {
                            nowPlayingText += ", ";
                            nowPlayingText += year;
                        }
                    }
                    else if (hasYear) {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }
                if (item.isUriShown()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUrl();
                }
            }
            else {
                nowPlayingText = item.getUrl();
                if (nowPlayingText == null || nowPlayingText.length() <= 0) {
                    nowPlayingText = "";
                }
                else {
                    nowPlayingText = item.getUrl();
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Make a track the currently selected ringtone, notification sound or alarm sound.
     * @param index  Index in playlist.
     * @param ringtoneType  Type of sound to set: RingtoneManager.TYPE_RINGTONE,
     *                      RingtoneManager.TYPE_NOTIFICATION or RingtoneManager.TYPE_ALARM.
     */
    private void setTrackAs(int index, int ringtoneType) {
        // Setting a sound requires external storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The checks run in this order: external storage mounted, playlist present, index
            // valid and item non-null, item not a live stream, then telephony for ringtones. Each
            // failure shows its own long toast.
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                            getTypeLabel(ringtoneType)),
                            Toast.LENGTH_LONG
                        ).show();
                    }
                    else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
                    {
                        // SetRingtoneService does the work from the item, the playlist folder and
                        // the type. Its outcome is broadcast back as RINGTONE_SET or ERROR to the
                        // receiver registered in onStart.
                        Intent serviceIntent =
                            new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra(
                            "com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra(
                            "com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
                        serviceIntent.putExtra(
                            "com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
                        startService(serviceIntent);
                    }
                    else {
                        Toast.makeText(
                            this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG
                        ).show();
                    }
                }
                else {
                    Toast.makeText(
                        this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG
                    ).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage,
                getTypeLabel(ringtoneType)),
                Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Asks Audio71415_PlaylistManager to load the saved playlist file, passing the oldest
     * acceptable age in milliseconds. Callers pass 86400000 (24 × 60 × 60 × 1000, one day) or 0.
     * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second makes the
     * receiver call expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent serviceIntent = new Intent(
            "com.lorsalin.freeonline12.Audio71415.PlaylistManager.action.LOAD", null, this,
                Audio71415_PlaylistManager.class);
        serviceIntent.putExtra(
            "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
            "Audio71415_playlist.json");
        serviceIntent.putExtra(
            "com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillisecs);
        startService(serviceIntent);
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist, so the
     * list keeps a single adapter. It then restores the scroll position saved by saveListPosition,
     * which is the row index and pixel top and defaults to 0 and 0.
     */
    private void bindListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this,
                    playlist, R.layout.audio_list_row_audio71415));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // A pending sync restarts playback at track 0 when the service is preparing, or when
            // it is paused on a list with a different order. In every case the flag is cleared, so
            // each request acts at most once.
            if (pendingPlaylistSync && playlist != null && audioService != null) {
                boolean isSamePlaylist =
                    playlist.hasSameOrder(audioService.getPlaylist());
                if (audioService.isPreparing() ||
                    (audioService.isPaused() && !isSamePlaylist))
                {
                    playTrack(0);
                }
                pendingPlaylistSync = false;
            }
        }
    }

    /**
     * Lets the playlist receiver rebind the adapter after it replaces the playlist.
     */
    static void refreshListAdapter(Audio71415 activity, ListView listView) {
        activity.bindListAdapter(listView);
    }

    /**
     * Any order other than SHUFFLE, including unknown values, shows the off icon.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the activity's playlist and, when present, to the service's playlist,
     * reshuffling on SHUFFLE. It then updates the indicator and stores mode.name() under
     * PLAYLIST_MODE, which getShuffleMode reads back. A null or empty toastMessage shows nothing,
     * and the menu paths pass null.
     */
    private void setShuffleMode(PlayOrder mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlayOrder(mode);
            // The service's copy is shuffled on its own only when the activity has no playlist or
            // when matches() reports that the two differ.
            if (mode == PlayOrder.SHUFFLE) {
                if (playlist == null ||
                    !audioServicePlaylist.matches(playlist))
                {
                    audioServicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs =
            getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putString("PLAYLIST_MODE", mode.name());
                prefsEdit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * OFF and any unlisted mode share the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Follows the same order as setShuffleMode: service, then activity playlist, then indicator,
     * then REPEAT_MODE in the shared preferences. Either object may be null without stopping the
     * rest.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs =
            getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putString("REPEAT_MODE", mode.name());
                prefsEdit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Show a message with a Toast, reusing the toast if possible (to avoid delays from
     * building up after many quick key presses).
     */
    private void showToast(String msg) {

        if (msg != null && msg.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(msg);
                statusToast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible: pause while playing, play otherwise. The flag is
     * ANDed with isPlayingPlaylist(), so a service playing another playlist shows the play button.
     * Both buttons are looked up lazily and then kept.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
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
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A track counts as cached only when the cache service is bound, the URL is non-empty, and a
     * file exists at the path the service gives for that URL.
     */
    static boolean isTrackCached(Audio71415 activity, String url) {
        return activity.cacheService != null && url != null && url.length() > 0
            && new File(activity.cacheService.getPath(url)).exists();
    }

    /**
     * Moves the playlist cursor, hands the playlist to the service and starts it with the
     * TRACK_INDEX extra. The item comes from the list adapter at the same position, so adapter
     * rows and playlist indexes must line up. With a null item or no service, only the cursor
     * moves.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                this, audioService.getClass());
            intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropping the title view makes refreshPlayerControls look it up again and reset the
            // title from the service's now-playing text.
            trackTitleView = null;
            // When not yet bound, the same play intent is used for binding. When already bound,
            // the controls are refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                refreshPlayerControls();
            }
        }
    }

    /**
     * Bring the service's playlist in line with a newly loaded playlist, keeping the
     * current track position and playback state.
     */
    static void syncServicePlaylistWithActivityPlaylist(Audio71415 activity,
            Playlist newPlaylist) {
        // Nothing happens when there is no service or no new playlist. When the service has no
        // playlist yet, the new one is simply installed below.
        if (activity.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.sync();
                // If the service's playlist already matches, its cursor is not carried over. If
                // its order differs from the new playlist, the method returns without touching the
                // service at all.
                if (!servicePlaylist.matches(activity.playlist)) {
                    if (!servicePlaylist.hasSameOrder(newPlaylist)) {
                        return;
                    }
                    // The index is the service's current index when that entry is the item
                    // actually playing. Otherwise the item is looked up in the new list, first as
                    // an item and then by URL. For example, if index 3 holds a different item than
                    // getCurrentItem() and that item sits at 5 in the new list, the new cursor
                    // becomes 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            activity.audioService.getCurrentItem())) {
                        AudioItem currentItem = activity.audioService.getCurrentItem();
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
                    // An index that is not valid, -1 included, leaves the new playlist's cursor
                    // where it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's current playback state.
                newPlaylist.setState(activity.audioService.getState());
            }
            // The new playlist is installed and refreshed whenever the early return was not taken.
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refreshPlaylist();
        }
    }

    static void setPlayButtonsState(Audio71415 activity, boolean isPlaying) {
        activity.updatePlayPauseButtons(isPlaying);
    }

    /**
     * Finds the label lazily; a layout without it ignores the call.
     */
    private void setTotalTime(String timeString) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(timeString);
        }
    }

    /**
     * Only the three RingtoneManager types have labels, and any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int ringtoneType) {
        String typeLabel;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeLabel = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeLabel;
    }

    /**
     * The first successful call also sets timeCurrentView, which the progress-timer helpers need.
     */
    private void setCurrentTime(String timeString) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeString);
        }
    }

    static AudioItem clearTrackInfoItem(Audio71415 activity) {
        activity.trackInfoItem = null;
        return null;
    }

    /**
     * statusText is updated even when the view is missing, so the receivers' comparisons and the
     * saved state always see the latest text.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    static int resetTrackInfoScroll(Audio71415 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Ask Audio71415_PlaylistManager to expand the playlist from the track resources and
     * save it; the result arrives as a broadcast.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
            "com.lorsalin.freeonline12.Audio71415.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio71415_PlaylistManager.class);
        // The builder gets the id, modes and owner but no tracks; the track data goes to the
        // manager as resource array ids. The playlist must be the manager's current playlist
        // before the service starts, because the PLAYLIST_EXPANDED handler reads it back through
        // getCurrentPlaylist.
        Playlist playlist = new PlaylistBuilder(this)
                .setId("Audio71415/playlist_496514_529499_71415")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (playlist != null) {
            Audio71415_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio71415_track_files);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio71415_track_titles);
            intent.putExtra(
                "com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio71415_track_descriptions);
            intent.putExtra(
                "com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio71415_track_types);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                "Audio71415_playlist.json");
            intent.putExtra(
                "com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showExpandingProgress();
        }
        else {
            // If the builder returns null, a toast is shown and the list is bound to whatever
            // playlist the activity already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    static TrackInfoTask clearTrackInfoLoader(Audio71415 activity) {
        activity.trackInfoLoader = null;
        return null;
    }

    /**
     * Reads REPEAT_MODE from the shared preferences and defaults to OFF. The playlist, then the
     * service, then OFF are used only if the preferences object is null. A stored name that is not
     * a RepeatMode constant makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs =
            getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString(
                "REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            }
            else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                }
                else {
                    repeatMode = RepeatMode.OFF;
                }
            }
        }
        return repeatMode;
    }

    /**
     * Uses the same lookup as getRepeatMode, under the key PLAYLIST_MODE and with SEQUENTIAL as
     * the default.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder shuffleMode = null;
        SharedPreferences prefs =
            getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            shuffleMode = PlayOrder.valueOf(prefs.getString(
                "PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlayOrder();
            }
            else {
                if (audioService != null) {
                    shuffleMode = audioService.getPlayOrder();
                }
                else {
                    shuffleMode = PlayOrder.SEQUENTIAL;
                }
            }
        }
        return shuffleMode;
    }

    /**
     * Stores the first visible row and its top pixel offset in the activity's private preferences,
     * which bindListAdapter restores. For example, row 7 scrolled 40 px above the top stores
     * listIndex 7 and listTop -40. With a playlist, its player state and current index are stored
     * as well.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View listItem = getListView().getChildAt(0);
        int listTop = (listItem == null) ? 0 : listItem.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putInt("listIndex", listIndex);
                prefsEdit.putInt("listTop", listTop);
                if (playlist != null) {
                    prefsEdit.putString("playerState", playlist.getPlayerState().name());
                    prefsEdit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsEdit.commit();
            }
        }
    }

    static void showCurrentTime(Audio71415 activity, String timeString) {
        activity.setCurrentTime(timeString);
    }

    /**
     * @return {@code true} if the list of tracks is playing.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null &&
            playlist != null &&
            playlist.hasSameOrder(audioService.getPlaylist());
    }

    /**
     * Needs both the ticker and the current-time label, so before setCurrentTime has found the
     * label the call does nothing.
     */
    static void startProgressTimer(Audio71415 activity) {
        if (activity.progressTimer != null && activity.timeCurrentView != null) {
            activity.progressTimer.start();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return {@code true} if the device has telephony (so a ringtone can be set).
     */
    private boolean hasTelephony() {
        // A missing TelephonyManager counts as telephony being present; only PHONE_TYPE_NONE gives
        // false.
        TelephonyManager telephonyManager =
            (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ||
            telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. With a service track, the text is listening_to
     * around its now-playing text, left out when that equals no_track, followed by the URL when
     * shown. Otherwise the playlist's current item is described by buildNowPlayingText, and an
     * empty result falls back to listening_to with the app name.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0
                    && !trackName.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriShown()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUrl();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = buildNowPlayingText(playlist.getCurrentItem());
        }
        String shareText = text.length() == 0
            ? getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId))
            : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    private void showExpandingProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshActionPending = false;
        }
        else {
            // The refresh item doesn't exist yet; onCreateOptionsMenu() shows the
            // progress once it has been created.
            refreshActionPending = true;
        }
    }

    /**
     * Looks the seek bar up if onStop dropped it, then sets it and the time label to zero.
     */
    static void resetSeekBar(Audio71415 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    /**
     * Also cancels a pending request, so a later onCreateOptionsMenu does not show progress.
     */
    final void hideExpandingProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshActionPending = false;
    }

    /**
     * Looks the seek bar up again on each call and enables it only while the service is on this
     * playlist. With a track loaded, the max and progress come from the service's duration and
     * position, and a -1 from either shows 0:00. While playing, the position runnable is posted
     * one second later. A new SeekBarListener13 is attached on each call.
     */
    final void refreshPlayerControls() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is reset from the service only when the title view reference was
                    // dropped, as playTrack and onStop do.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentTime = audioService.getPosition();
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        setCurrentTime(TimeFormatter.format(currentTime));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTime(TimeFormatter.format(totalTime));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(positionRunnable, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener13(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands this activity's playlist to the manager through its static setter, then starts SAVE
     * with the same file name that loading and expansion use.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
            "com.lorsalin.freeonline12.Audio71415.PlaylistManager.action.SAVE", null, this,
            Audio71415_PlaylistManager.class);
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
            "Audio71415_playlist.json");
        Audio71415_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * After stopping, the label is forced visible so it cannot stay hidden partway through a
     * toggle. As with startProgressTimer, nothing happens before the label has been found.
     */
    static void stopProgressTimer(Audio71415 activity) {
        if (activity.progressTimer != null && activity.timeCurrentView != null) {
            activity.progressTimer.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The indicators follow the stored preferences, not the playlist's own fields.
     */
    static void refreshModeIndicators(Audio71415 activity) {
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio71415 activity) {
        activity.playTrack(0);
    }

    static boolean clearPendingPlaylistSync(Audio71415 activity) {
        activity.pendingPlaylistSync = false;
        return false;
    }

    static PlaylistLoader clearPlaylistLoader(Audio71415 activity) {
        activity.playlistLoader = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * The transport buttons send intents to the service class, using the action names the service
     * supplies. updatePlayPauseButtons leaves only one of play and pause visible.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play puts the activity's playlist back into the service and starts at its
                // current index, or at 0 without a playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                    intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX",
                        (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // When the service is not on this playlist, previous and next only move this
                // playlist's cursor and redraw the rows; they start no playback.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(
                            this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
               }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                        this, audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(
                            this, R.string.error_no_playlist, Toast.LENGTH_LONG
                        ).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Shuffle switches between the two orders and shows a toast naming the new state.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Each click steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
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
     * The item id carries the list row the entry was created for and the group id carries the
     * action. Adding positionOffset turns the row into a playlist index. An id of -1 and unknown
     * groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean rc = true;
        int position = item.getItemId();
        if (position != -1) {
            position += positionOffset;
            switch (item.getGroupId()) {
                case MENU_GROUP_LIST_ITEM_RINGTONE:
                    if (ringtoneEnabled) {
                        setTrackAs(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case MENU_GROUP_LIST_ITEM_NOTIFICATION:
                    if (notificationSoundEnabled) {
                        setTrackAs(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case MENU_GROUP_LIST_ITEM_ALARM:
                    if (alarmSoundEnabled) {
                        setTrackAs(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // The share text describes the chosen row, not the track the service is playing.
                case MENU_GROUP_LIST_ITEM_SHARE:
                    if (shareEnabled) {
                        Intent shareIntent;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);
                                String shareText = text.length() == 0
                                    ? getString(R.string.listening_to,
                                        ActionBarHelper.getAppName(this, themeId))
                                    : text;
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            else {
                                Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        }
                        else {
                            Toast.makeText(
                                this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // Track info is fetched by showing the progress dialog; onPrepareDialog sees
                // trackInfoItem and starts the loader task.
                case MENU_GROUP_LIST_ITEM_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;
                // Download-and-play and download differ only in the last download() argument and
                // the AUTOPLAY extra. Live streams and items that are not cacheable are ignored,
                // and without a bound cache service the request is sent as an intent.
                case MENU_GROUP_LIST_ITEM_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null &&
                            audioItem.isCacheable() &&
                            !audioItem.getSource().isLiveStream())
                        {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUrl(), false, true);
                            }
                            else {
                                Intent downloadIntent = new Intent(
                                    "com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra(
                                    "com.lorsalin.freeonline12.extra.FROM_URI",
                                    audioItem.getUrl());
                                downloadIntent.putExtra(
                                    "com.lorsalin.freeonline12.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case MENU_GROUP_LIST_ITEM_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null &&
                            audioItem.isCacheable() && !audioItem.getSource().isLiveStream())
                        {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUrl(), false, false);
                            }
                            else {
                                Intent downloadIntent = new Intent(
                                    "com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra(
                                    "com.lorsalin.freeonline12.extra.FROM_URI",
                                    audioItem.getUrl());
                                downloadIntent.putExtra(
                                    "com.lorsalin.freeonline12.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case MENU_GROUP_LIST_ITEM_CANCEL_DOWNLOAD:
                    // Cancelling needs the bound cache service and has no intent fallback.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    break;
                case MENU_GROUP_LIST_ITEM_PLAY_TRACK:
                    playTrack(position);
                    break;
                case MENU_GROUP_LIST_ITEM_PLAY:
                    playTrack(position);
                    break;
                case MENU_GROUP_LIST_ITEM_PAUSE:
                    // Pause and stop act only on the row that is the current track of the playlist
                    // the service is playing.
                    if (audioService != null && playlist != null
                            && playlist.hasSameOrder(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position))
                    {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case MENU_GROUP_LIST_ITEM_STOP:
                    if (audioService != null && playlist != null
                            && playlist.hasSameOrder(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position))
                    {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                // Restart seeks to 0 when the row is the current track of the playing list, and
                // also clears any cache progress stored for the row's URI. Other rows only get
                // their cache progress reset. Without a cache service, those rows are neither
                // reset nor redrawn.
                case MENU_GROUP_LIST_ITEM_RESTART:
                    if (audioService != null && playlist != null) {
                        boolean refreshList;
                        if (playlist.hasSameOrder(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position))
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(
                                    playlist.getItemUri(position), 0);
                            }
                            refreshList = true;
                        }
                        else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            refreshList = true;
                        }
                        else {
                            refreshList = false;
                        }
                        if (refreshList) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // The cached copy is deleted through the bound service or, when there is none,
                // with a DELETE intent.
                case MENU_GROUP_LIST_ITEM_DELETE_CACHED:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUrl());
                            }
                            else {
                                Intent deleteIntent = new Intent(
                                    "com.lorsalin.freeonline12.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra(
                                    "com.lorsalin.freeonline12.extra.FROM_URI",
                                    audioItem.getUrl());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    rc = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            rc = super.onContextItemSelected(item);
        }
        return rc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls layout is inflated into the stub; if inflation returns null, the stub is
        // hidden instead.
        ViewStub vs = (ViewStub)findViewById(
            R.id.music_controls);
        if (vs != null) {
            vs.setLayoutResource(R.layout.music_controls);
            // The inflated layout keeps its own root id.
            vs.setInflatedId(View.NO_ID);
            View inflatedView = vs.inflate();
            if (inflatedView != null) {
                TextView tv = (TextView)inflatedView.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        // parseColor throws on a malformed string, and the catch leaves the
                        // default text color.
                        tv.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                    }
                }
            }
            else {
                vs.setVisibility(View.GONE);
            }
        }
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
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null) {
            shuffleIndicatorBox.setOnClickListener(this);
        }
        View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null) {
            repeatIndicatorBox.setOnClickListener(this);
        }

        // A theme id that is already set is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(
                actionBar,
                false,
                themeHelper.shouldUseHomeAsUp(this, "classic")
            );
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // The top byte of the ARGB value is the alpha, 0x7f, so the gray tint is about half
            // opaque.
            frostingView.setBackgroundColor(0x7f333333);
        }

        boolean getTrackInfoWhenReady = false;
        // Restores track-info, title and refresh-progress state from a previous instance. A saved
        // trackInfoItem means info fetching should resume.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                getTrackInfoWhenReady = true;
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
            refreshActionPending =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // When the manager is already loading or expanding, no new request is made because its
        // broadcast will bring the playlist; progress is shown only while it is expanding.
        pendingPlaylistSync = false;
        if (!Audio71415_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                this, R.array.Audio71415_track_types,
                R.array.Audio71415_track_files);
            // Expandable resources go through the manager and enable the refresh action. Otherwise
            // the playlist is built directly from the four resource arrays and bound at once.
            if (playlistExpandable) {
                needRefreshAction = true;
                if ((!showingTrackInfo && !getTrackInfoWhenReady)) {
                    // Reuse the saved playlist if it is less than a day old.
                    loadPlaylist(86400000L);
                }
                else {
                    // While track info is showing or pending, the load is requested with a max age
                    // of 0.
                    loadPlaylist(0);
                }
            }
            else {
                playlist = new PlaylistBuilder(this)
                        .setId("Audio71415/playlist_496514_529499_71415")
                        .addTracks(this,
                            R.array.Audio71415_track_files,
                            R.array.Audio71415_track_titles,
                            R.array.Audio71415_track_descriptions,
                            R.array.Audio71415_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                bindListAdapter(listView);
            }
        }
        else {
            // A restored instance already has playlistExpandable and needRefreshAction from the
            // bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                    this, R.array.Audio71415_track_types,
                    R.array.Audio71415_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio71415_PlaylistManager.isExpanding(this)) {
                showExpandingProgress();
            }
        }
        // The hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        UiHelper.init(this);
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Entries are added with the list row as their item id, and onContextItemSelected adds
     * positionOffset back. Rows that are not valid playlist indexes get no entries. Cacheable
     * items that are not live streams offer delete when isTrackCached finds their file and
     * download otherwise.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(MENU_GROUP_LIST_ITEM_TRACK_INFO, info.position, 0,
                    R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs both its switch and telephony, the same condition
            // setTrackAs checks.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(MENU_GROUP_LIST_ITEM_RINGTONE, info.position, 0,
                    R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(MENU_GROUP_LIST_ITEM_NOTIFICATION, info.position, 0,
                    R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(MENU_GROUP_LIST_ITEM_ALARM, info.position, 0,
                    R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(MENU_GROUP_LIST_ITEM_SHARE, info.position, 0,
                    R.string.audio_context_menu_share);
            }
            if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                boolean kept = isTrackCached(this, audioItem.getUrl());
                menu.add(kept ? MENU_GROUP_LIST_ITEM_DELETE_CACHED : MENU_GROUP_LIST_ITEM_DOWNLOAD, info.position, 0,
                        kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
            }
        }
    }

    /**
     * Builds each dialog once per id. Content is filled in onPrepareDialog, which runs before
     * every showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            trackInfoDialogView = LayoutInflater.from(this).inflate(
                R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).
                setTitle(R.string.track_info_dialog_title).
                setView(trackInfoDialogView).
                setPositiveButton(android.R.string.ok, new DialogClickListener5(this)).
                setOnCancelListener(new DialogCancelListener7(this)).
                create();
                break;
        case DIALOG_TRACK_INFO_PROGRESS:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new TaskCancelListener3(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share action provider gets the intent createShareIntent builds at the time the menu is
     * created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider =
                    (ShareActionProvider)item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshItem is captured here so showExpandingProgress can swap its action view. A
        // request made before this point is shown now through refreshActionPending.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshActionPending) {
                showExpandingProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task and drops the service reference and the frosting drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundFrostingView != null) {
            backgroundFrostingView.setImageDrawable(null);
            backgroundFrostingView.setBackgroundDrawable(null);
            backgroundFrostingView = null;
        }
    }

    /**
     * Tapping a row plays it; a row that maps to a negative playlist index is ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int playlistPosition = position + positionOffset;
        if (playlistPosition >= 0) {
            playTrack(playlistPosition);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * rc true means the item was handled here; false lets ActionBarHelper and then the superclass
     * see it. The shuffle items return false even after applying the mode, and the repeat items
     * fall through when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                    startService(intent);
                }
                break;
            // Refresh saves the scroll position first, so bindListAdapter can restore it after the
            // expanded playlist arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                break;
            case R.id.share:
                startActivity(createShareIntent());
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                rc = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                rc = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else {
                    rc = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else {
                    rc = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else {
                    rc = false;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(
                    this, R.string.no_current_track, Toast.LENGTH_LONG
                ).show();
                break;
            default:
                rc = false;
                break;
        }
        return rc || ActionBarHelper.handleOptionsItem(this, item)
            || super.onOptionsItemSelected(item);
    }

    /**
     * The list position is saved on every pause, so the next bindListAdapter call restores it.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * For the info dialog, each of artist, album, year, shoutcast and description shows its
     * heading, divider line and text only when its value is non-empty, and hides all three
     * otherwise. A missing title shows track_has_no_title.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoDialogView != null) {
                TextView trackTitleView =
                    (TextView)trackInfoDialogView.findViewById(R.id.title_text);
                if (trackTitleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        trackTitleView.setText(trackInfoTitle);
                    }
                    else {
                        trackTitleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistTitleView =
                    trackInfoDialogView.findViewById(R.id.artist_heading);
                View artistTitleLine =
                    trackInfoDialogView.findViewById(R.id.artist_line);
                TextView artistView =
                    (TextView)trackInfoDialogView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistTitleView != null) {
                        artistTitleView.setVisibility(View.VISIBLE);
                    }
                    if (artistTitleLine != null) {
                        artistTitleLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistTitleView != null) {
                        artistTitleView.setVisibility(View.GONE);
                    }
                    if (artistTitleLine != null) {
                        artistTitleLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                View albumTitleView =
                    trackInfoDialogView.findViewById(R.id.album_heading);
                View albumTitleLine =
                    trackInfoDialogView.findViewById(R.id.album_line);
                TextView albumView =
                    (TextView)trackInfoDialogView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumTitleView != null) {
                        albumTitleView.setVisibility(View.VISIBLE);
                    }
                    if (albumTitleLine != null) {
                        albumTitleLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumTitleView != null) {
                        albumTitleView.setVisibility(View.GONE);
                    }
                    if (albumTitleLine != null) {
                        albumTitleLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                View yearTitleView =
                    trackInfoDialogView.findViewById(R.id.year_heading);
                View yearTitleLine =
                    trackInfoDialogView.findViewById(R.id.year_line);
                TextView yearView =
                    (TextView)trackInfoDialogView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearTitleView != null) {
                        yearTitleView.setVisibility(View.VISIBLE);
                    }
                    if (yearTitleLine != null) {
                        yearTitleLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearTitleView != null) {
                        yearTitleView.setVisibility(View.GONE);
                    }
                    if (yearTitleLine != null) {
                        yearTitleLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                View shoutcastTitleView =
                    trackInfoDialogView.findViewById(R.id.shoutcast_heading);
                View shoutcastTitleLine =
                    trackInfoDialogView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView =
                    (TextView)trackInfoDialogView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastTitleView != null) {
                        shoutcastTitleView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTitleLine != null) {
                        shoutcastTitleLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastTitleView != null) {
                        shoutcastTitleView.setVisibility(View.GONE);
                    }
                    if (shoutcastTitleLine != null) {
                        shoutcastTitleLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                View descriptionTitleView =
                    trackInfoDialogView.findViewById(R.id.description_heading);
                View descriptionTitleLine =
                    trackInfoDialogView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView)trackInfoDialogView
                    .findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionTitleView != null) {
                        descriptionTitleView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTitleLine != null) {
                        descriptionTitleLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        // The scroll is posted, so it runs after the description text has been set
                        // and the view has handled its queued work.
                        final ScrollView scrollView =
                            (ScrollView)trackInfoDialogView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollRunnable6(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionTitleView != null) {
                        descriptionTitleView.setVisibility(View.GONE);
                    }
                    if (descriptionTitleLine != null) {
                        descriptionTitleLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_TRACK_INFO_PROGRESS) {
            // For the progress dialog, the loader is chosen by source: live streams by URL through
            // RemoteTrackInfoTask, assets through an asset file descriptor, and anything else by
            // file path. Each task's callback is given the item.
            final AudioItem currentItem = trackInfoItem;
            if (currentItem != null) {
                if (currentItem.getSource().isLiveStream()) {
                    trackInfoItem = currentItem;
                    StreamInfoCallback8 streamInfoCallback = new StreamInfoCallback8(this,
                        currentItem);
                    RemoteTrackInfoTask remoteInfoTask =
                        new RemoteTrackInfoTask(streamInfoCallback);
                    trackInfoLoader = remoteInfoTask;
                    remoteInfoTask.execute(currentItem.getUrl());
                }
                else {
                    trackInfoItem = currentItem;
                    TrackInfoCallback15 trackInfoCallback =
                        new TrackInfoCallback15(this, currentItem);
                    if (currentItem.isAsset()) {
                        AssetTrackInfoTask assetInfoTask =
                            new AssetTrackInfoTask(trackInfoCallback);
                        trackInfoLoader = assetInfoTask;
                        try {
                            // Asset names are relative to the playlist folder when one is set. For
                            // example, folder "tracks" and URL "a.mp3" open "tracks/a.mp3".
                            String trackName = currentItem.getUrl();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                trackName = folder + "/" + trackName;
                            }
                            assetInfoTask.execute(getAssets().openFd(trackName));
                        }
                        catch (IOException e) {
                            // If the asset cannot be opened, the task and item are cleared and
                            // ShowTrackInfoRunnable9 is posted with the item instead of a task
                            // result.
                            e.printStackTrace();
                            trackInfoLoader = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new ShowTrackInfoRunnable9(
                                    Audio71415.this, currentItem));
                            }
                        }
                    }
                    else {
                        FileTrackInfoTask fileInfoTask =
                            new FileTrackInfoTask(trackInfoCallback);
                        trackInfoLoader = fileInfoTask;
                        fileInfoTask.execute(currentItem.getUrl());
                    }
                }
            }
            else if (uiHandler != null) {
                // With no item to describe, UnableToGetInfoRunnable2 is posted.
                uiHandler.post(new UnableToGetInfoRunnable2(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * opens. An unlisted repeat mode checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
            if (shuffleSubMenu != null) {
                PlayOrder shuffleMode = getShuffleMode();
                int checkedItem = (shuffleMode == PlayOrder.SEQUENTIAL ?
                    R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                MenuItem shuffleModeMenuItem = shuffleSubMenu.findItem(checkedItem);
                if (shuffleModeMenuItem != null) shuffleModeMenuItem.setChecked(true);
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
            if (repeatSubMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int checkedItem;
                switch (repeatMode) {
                case OFF:
                default:
                    checkedItem = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    checkedItem = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    checkedItem = R.id.repeat_mode_all;
                    break;
                }
                MenuItem repeatModeMenuItem = repeatSubMenu.findItem(checkedItem);
                if (repeatModeMenuItem != null) repeatModeMenuItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, continues from the manager's last recorded status: EXPANDED
     * expands again and SAVED reloads with the one-day age. Any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio71415_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The list state is kept here and applied in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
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
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state, the pending info item, the dialog scroll offset (only while the
     * info dialog is showing), the info fields, the refresh flags and the title text. onCreate
     * reads the same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoDialogView != null) {
            View view = trackInfoDialogView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshActionPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service with a START intent unless it is bound or a bind is pending, binds
     * the cache service, and registers the three receivers. Each receiver is registered only while
     * its field is null, and onStop unregisters it and sets the field to null, so repeated starts
     * register each receiver once.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent serviceIntent = new Intent("com.lorsalin.freeonline12.audio.action.START",
                null, this, AudioService.class);
            serviceIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio71415$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio71415$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.lorsalin.freeonline12.Audio71415.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                "com.lorsalin.freeonline12.Audio71415.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                "com.lorsalin.freeonline12.Audio71415.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                "com.lorsalin.freeonline12.Audio71415.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                "com.lorsalin.freeonline12.Audio71415.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio71415$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Controls are refreshed last; the seek bar reference may have been dropped by onStop and
        // is looked up again here.
        refreshPlayerControls();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then
     * cancels, unbinds and unregisters everything onStart set up.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable &&
            !Audio71415_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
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
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped so the next refresh looks them up again.
        trackTitleView = null;
        seekBar = null;

        // Progress is hidden and any pending progress request is cleared before the tracker is
        // told.
        hideExpandingProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
