/*
 * Shows a fixed audio playlist as a list with player controls and drives playback through bound
 * player and cache services. onCreate either builds the playlist from resource arrays or asks the
 * playlist manager service to load or expand it, and the manager's broadcast then replaces the
 * playlist field. onStart binds both services and registers three receivers, and onStop undoes
 * this. Playback commands go out as intents to actions supplied by the player service, and state
 * comes back through the receivers. Shuffle and repeat modes are kept in shared preferences and
 * pushed into both the activity's playlist and the service.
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

/**
 * Fields without the private modifier are read and written by the receivers and helper objects
 * built with this activity, so they act as state shared between them.
 */
public class Audio71394 extends SherlockListActivity implements View.OnClickListener {

    // Preference keys for the shuffle and repeat modes.
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    
    // Keys for the saved instance state.
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * Key under which statusText, the last title shown, is saved and restored across recreation.
     */
    private static final String NOW_PLAYING_TEXT = "StatusText";
    
    // This constant is used to save the "progressWhenReady" flag.
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    
    // This constant is used to save the "needRefreshAction" flag.
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";

    // This constant is used to save the "playlistExpandable" flag.
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Key for the ListView's own saved scroll state; onRestoreInstanceState holds it in listState
     * and onResume applies it.
     */
    private static final String LIST_STATE = "listState";

    /**
     * Shared preferences file that holds the shuffle and repeat modes; the list position and
     * player state go to getPreferences, a separate per-activity file.
     */
    private static final String PREFERENCES_FILENAME = "com.lorsalin.freeonline12.AudioActivity";
    /**
     * Used as the playlist id both when building from resources and when seeding an expansion, so
     * both paths produce a list with the same id.
     */
    private static final String PLAYLIST_FOLDER = "Audio71394/playlist_496514_529499_71394";
    /**
     * File name the playlist manager uses to load, save and expand this playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audio71394_playlist.json";
    /**
     * Extra keys attached to intents for the player and cache services.
     */
    private static final String EXTRA_TRACK_INDEX = "com.lorsalin.freeonline12.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.lorsalin.freeonline12.extra.PLAYER_TYPE";
    private static final String EXTRA_FROM_URI = "com.lorsalin.freeonline12.extra.FROM_URI";
    private static final String EXTRA_AUTOPLAY = "com.lorsalin.freeonline12.extra.AUTOPLAY";

    // Dialog IDs.
    private static final int DIALOG_ID_ABOUT = 0;
    private static final int DIALOG_ID_TRACK_INFO = 2;
    /**
     * Shown while track details load; onPrepareDialog starts the loading task each time it is
     * shown.
     */
    private static final int DIALOG_ID_GETTING_TRACK_INFO = 3;
    
    // This constant gives the minimum time between downloads of the playlist file.
    private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

    
    // This is the theme set for the main view.
    int themeId = -1;
    
    private static boolean isDefaultEnabled = true;
    /**
     * onCreate asks it whether the Action Bar should use home-as-up for this screen.
     */
    private static HomeAsUpHelper actionBarThemer = new HomeAsUpHelper();

    private ImageView backgroundFrosting;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    /**
     * Package-private because the service receiver sets its visibility when it stops the
     * elapsed-time ticker.
     */
    TextView timeCurrentView;
    private TextView timeTotalView;

    // This is the type of media player (stream vs. podcast).
    private PlayerType playerType = PlayerType.STREAM;

    // This is a toast message for displaying various UI status messages.
    private Toast toast = null;

    // These are variables for tracking whether the service is connected or it's being bound.
    boolean serviceConnected = false;
    /**
     * Set true when a bind is requested; in this class only onStop clears it, together with
     * serviceConnected. onStart binds only while both are false.
     */
    private boolean serviceBinding = false;
    
    // This is the general text to show in the player status.
    String statusText;
    
    // These properties contain the general context menu settings for this activity.
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    
    // Specifies whether the "Share" option will appear on the Action Bar.
    private boolean shareMenuShown = true;

    // This property specifies whether the playlist can be expanded from a remote file.
    private boolean playlistExpandable;
    
    // This property specifies whether there's an options menu item that lets the user refresh the
    // playlist.
    private boolean needRefreshAction;
    
    // This property specifies whether to show a progress indicator in the Action Bar (this is needed 
    // so we can still start it after the screen is rotated).
    private boolean progressWhenReady;
    
    // This is the refresh item of the options menu.
    private MenuItem refreshMenuItem;
    
    boolean suppressSync = false;

    /**
     * Added to a list position to get a playlist index in the list-click and context-menu
     * handlers.
     */
    private int listOffset;

    /**
     * The playlist manager receiver replaces this playlist when a load or expansion finishes, so
     * methods read it afresh and check it for null.
     */
    Playlist playlist;
    PlaylistLoader playlistLoader;
    /**
     * Vertical scroll of the track-info text, captured in onSaveInstanceState while the dialog
     * shows and read back in onCreate.
     */
    int trackInfoScrollY;

    /**
     * Held from onRestoreInstanceState until onResume applies it to the list, then cleared so it
     * is applied only once.
     */
    private Parcelable listState;

    /**
     * Inflated in onCreateDialog and filled with the trackInfo fields in onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Details shown in the track-info dialog; each one is saved to and restored from the instance
     * state.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;
    boolean showingTrackInfo;

    /**
     * Each receiver field is non-null only while that receiver is registered: onStart creates and
     * registers it, and onStop unregisters it and sets the field to null.
     */
    private Audio71394$AudioServiceReceiver audioServiceReceiver;
    private Audio71394$SetRingtoneReceiver setRingtoneReceiver;
    private Audio71394$PlaylistManagerReceiver playlistManagerReceiver;
    
    // This handler is used to start tasks on the main thread.
    private final Handler mainHandler = new Handler();

    /**
     * Cached seek bar; onStop clears it, and updateSeekBar looks it up again on every call.
     */
    SeekBar seekBar;

    /**
     * When true, the next updateList call that has both a playlist and the service may start track
     * 0 and then clears the flag; onCreate resets it to false.
     */
    boolean pendingSync;
    private boolean retainingConfig;

    // This is the AsyncTask that gets info about the track that's displayed in the dialog.
    TrackInfoTask loadTask;
    
    // This is the AudioItem that's used if the user selects track info from the context menu.
    AudioItem pendingTrack;
    
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheStateTask backgroundTask;

    // This object makes the current time blink while paused.
    ProgressTicker progressIndicator;
    /** Whether the blinking current time shows on the next tick. */
    boolean blinkVisible;
    
    /**
     * onStart binds the cache service only while this is false, and onStop unbinds the service and
     * clears the flag.
     */
    boolean cacheServiceBound;

    // This interface variable is needed for interacting with the download service.
    AudioCacheService audioCacheService;
    
    // This interface variable is needed for interacting with the player service.
    AudioService audioService;
    
    // This property updates the seekbar while playing.
    Runnable seekUpdater;
    
    /**
     * Rotation of the default display, recorded in onCreate; it is -1 until then.
     */
    private int displayRotation = -1;
    
    // This connection is used to attach and detach from the service that handles playback.
    private ServiceConnection playbackConnection;

    /**
     * Connection to the cache service, bound in onStart and unbound in onStop.
     */
    private ServiceConnection cacheConnection;
       
    // This constructor initializes the field variables.
    public Audio71394() {
        // Each helper receives this activity so it can work on its fields. Building the
        // connections once per instance matters because unbindService must be given the same
        // ServiceConnection that was passed to bindService.
        playbackConnection = new PlaybackConnection71394(this);
        cacheConnection = new CacheConnection2(this);
        progressIndicator = new ProgressTicker(new ProgressListener(this));
        seekUpdater = new SeekUpdater71394(this);
    }

    /**
     * Builds the share text for one item: the title, then the non-empty album, artist and year in
     * parentheses, then the URL when the item shows it, all put into the listening_to string. For
     * the title Song, no album, the artist Band and the year 1999, the name is Song (Band, 1999).
     * With no title the URL alone is used, or an empty name when there is no URL. A null item also
     * gives an empty name.
     */
    private String describeTrack(AudioItem currentAudio) {
        String name = "";
        if (currentAudio != null) {
            name = currentAudio.getTitle();
            if (name != null && name.length() > 0) {
                String album = currentAudio.getAlbum();
                String artist = currentAudio.getArtist();
                String year = currentAudio.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    name += " (";
                    if (hasAlbum) {
                        name += album;
                        if (hasArtist) {
                            name += ", " + artist;
                        }
                        if (hasYear) {
                            name += ", " + year;
                        }
                    } else if (hasArtist) {
                        name += artist;
                        if (hasYear) {
                            name += ", " + year;
                        }
                    } else if (hasYear) {
                        name += year;
                    }
                    name += ")";
                }
                // When isUriShown is set, the URL is appended after a space, even if no details
                // were added.
                if (currentAudio.isUriShown()) {
                    if (name.length() > 0) {
                        name += " ";
                    }
                    name += currentAudio.getUrl();
                }
            } else {
                name = currentAudio.getUrl();
                if (name == null || name.length() <= 0) {
                    name = "";
                } else {
                    name = currentAudio.getUrl();
                }
            }
        }
        return getString(R.string.listening_to, name);
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * is valid and that the item is not a live stream. It then hands the item, its folder and the
     * type to SetRingtoneService. Each failed check shows its own toast instead. The service's
     * reply arrives as a broadcast to the set-ringtone receiver.
     */
    private void setRingtone(int itemIndex, int type) {
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {       // external storage must be available
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
                if (audioItem != null) {
                    // Live streams are refused for every ringtone type.
                    if (audioItem.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), 
                            Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", 
                            playlist.getFolder());
                        intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // ringtoneTypeName throws for any type other than ringtone, notification or alarm, so
            // callers must pass one of those three.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), 
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file and passes the age limit
     * along. The result arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
     * handled by the playlist manager receiver.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.lorsalin.freeonline12.Audio71394.PlaylistManager.action.LOAD", null, this, 
            Audio71394_PlaylistManager.class);
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Shows the current playlist in the list. The first call creates the adapter, and later calls
     * swap the playlist into the existing adapter. It then scrolls back to the position that
     * savePlaybackPosition stored and handles a pending sync. A null list makes the whole call do
     * nothing.
     */
    void updateList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio71394));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                // Restores the first visible row and its pixel offset; with nothing stored, both
                // default to 0, the top of the list.
                getListView().setSelectionFromTop(index, top);
            }

            if (pendingSync && playlist != null && audioService != null) {
                boolean isAudioFromPlaylist = playlist.matches(audioService.getPlaylist());
                // Runs only when a playlist and the service are both present. Track 0 starts if
                // the service is idle, or is active on a different playlist, and the flag is
                // cleared whether or not playback starts.
                if (audioService.isIdle() ||
                    (audioService.isActive() && !isAudioFromPlaylist)) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * Any order other than SHUFFLE, including SEQUENTIAL, shows the off icon; a layout without the
     * indicator is skipped.
     */
    void updateShuffleIndicator(PlayOrder order) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (order) {
            case SHUFFLE:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            case SEQUENTIAL:
            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }    
        }
    }

    /**
     * Applies the order to the activity's playlist and to the service's playlist, stores it,
     * updates the indicator and shows the toast. The service's list is shuffled here only when
     * there is no activity playlist or the two lists don't match; a matching list is shuffled only
     * through the activity's playlist.
     */
    private void setShuffleMode(PlayOrder order, String toast) {
        if (playlist != null) {
            playlist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE && (playlist == null || !serviceList.matches(playlist))) {
                serviceList.shuffle();
            }
        }
        updateShuffleIndicator(order);

        // Remember the current shuffle mode.
        SharedPreferences settings = getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);
        // Stored under PLAYLIST_MODE in the shared file; getShuffleMode reads this value back
        // before it looks at any playlist.
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, order.name());
                editor.commit();
            }
        }
        // A null or empty toast text, as the options menu passes, changes the mode without a
        // message.
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Picks one of three icons; OFF and any unlisted mode show the repeat-off icon.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
            case OFF:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }    
        }
    }

    /**
     * Unlike shuffle, the repeat mode is set on the service itself rather than on the service's
     * playlist. It is then applied to the activity's playlist, shown, stored under REPEAT_MODE and
     * optionally announced in a toast.
     */
    private void setRepeatMode(RepeatMode mode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);

        // Remember the current repeat mode.
        SharedPreferences settings = getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Creates one Toast lazily and reuses it, setting new text each time, so successive messages
     * update that single instance. Null or empty messages are ignored.
     */
    private void showToast(String message) {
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

    /**
     * Shows exactly one of the two buttons. Pause shows only when isPlaying is true and the
     * service holds this playlist; play shows in every other case. Each button is looked up once
     * and then cached.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean isShown = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isShown) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isShown) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Returns true if the given track has been downloaded to the cache.
    boolean isTrackCached(String uri) {
        // False while the cache service is unbound or the URI is null or empty; otherwise it
        // checks for a file at the path the cache service derives from the URI.
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Looks up the total-time view lazily and caches it; if the layout has no such view, the text
     * is dropped.
     */
    private void setTotalTime(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);       // set total time text
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }
    
    /**
     * Marks the index as current, gives the playlist to the service and sends the service's play
     * action with the index. Clearing trackTitleView makes the next updateSeekBar reload the title
     * from the service. If the service is not connected yet, the same intent is also used to bind
     * it; otherwise the seek bar is refreshed at once.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // The adapter must already be set, since it is used without a check; list positions equal
        // playlist indexes here. If the item is null or the service is missing, nothing more
        // happens, although the playlist's index has already been set.
        AudioItem currentItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if (currentItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
            startService(intent);
            trackTitleView = null;
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    // Selects the service's current track in the new playlist and hands the playlist to the service.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Returns without any change when either the service or the new playlist is missing.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.sync();
                // When the service's list differs from the activity's but matches the new one, the
                // service's current item is located in the new list. The service's recorded index
                // is tried first and checked against the item actually playing; the new list is
                // then searched by item, and finally by URL. For example, if the recorded index is
                // -1 and the playing item sits at index 4 of the new list, index 4 becomes
                // current. An index that is still invalid leaves the new list's current index
                // unchanged.
                if (!serviceList.matches(playlist)) {
                    if (!serviceList.matches(newPlaylist)) {
                        // A service list that matches neither the old nor the new playlist is left
                        // in place; the service keeps its own list.
                        return;
                    }
                    int selected = serviceList.getCurrentIndex();
                    if (selected == -1 || !AudioItem.isSame(serviceList.getItem(selected), 
                        audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            selected = newPlaylist.indexOf(currentItem);
                            if (selected == -1) {
                                selected = newPlaylist.indexOfUri(currentItem.getUrl());
                            }
                        } else {
                            selected = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(selected)) {
                        newPlaylist.setCurrentIndex(selected);
                    }
                }
                // Copies the service's playback state so the new list reports the same state as
                // the service.
                newPlaylist.setState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Looks up the elapsed-time view lazily and caches it; if the layout has no such view, the
     * text is dropped.
     */
    void setCurrentTime(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);   // set current playback time text 
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display strings and throws
     * IllegalArgumentException for any other value.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String name = null;
        switch (ringtoneType) {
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
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }
    
    /**
     * statusText is updated even when the view is missing, because the receivers compare it with
     * the no-track placeholder and onSaveInstanceState stores it.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);     // set title text
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Starts a rebuild of the playlist from the resource arrays. An empty playlist with this
     * screen's id, modes and owner is published as the manager's static current playlist. The
     * manager is then asked to fill it from the file, title, description and type arrays and to
     * save the result. The spinner stays on until the PLAYLIST_EXPANDED or ERROR broadcast hides
     * it. If the builder returns null, a toast appears and the list is redrawn with the existing
     * playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.lorsalin.freeonline12.Audio71394.PlaylistManager.action.EXPAND", null, 
            getApplicationContext(), Audio71394_PlaylistManager.class);
        Playlist initialList = new PlaylistBuilder(this)
        .setId(PLAYLIST_FOLDER)
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlayOrder(getShuffleMode())
        .setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName())
        .build();
        if (initialList != null) {
            Audio71394_PlaylistManager.setCurrentPlaylist(initialList);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 
                R.array.Audio71394_track_files);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 
                R.array.Audio71394_track_titles);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                R.array.Audio71394_track_descriptions);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
                R.array.Audio71394_track_types);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }
        
    /**
     * Reads the stored mode, with OFF as the default. Because that default is never null, the
     * playlist, the service and OFF are consulted only when getSharedPreferences returns null. A
     * stored name that is not a RepeatMode constant makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences settings = getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);
        if (settings != null) {
            mode = RepeatMode.valueOf(settings.getString(REPEAT_MODE, RepeatMode.OFF.name()));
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
     * Same lookup as getRepeatMode, applied to the play order, with SEQUENTIAL as both the stored
     * default and the final fallback.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder mode = null;
        SharedPreferences settings = getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);
        if (settings != null) {
            mode = PlayOrder.valueOf(settings.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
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
     * Stores the first visible row and how far its top sits from the top of the list, so
     * updateList can restore the scroll with setSelectionFromTop. A top of -12 means that row is
     * scrolled 12 pixels up. When there is a playlist, it also stores the player state name and
     * the current index.
     */
    private void savePlaybackPosition() {
        // Save the current position of the list.
        int index = getListView().getFirstVisiblePosition();
        View item = getListView().getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        int top = item == null ? 0 : item.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound, a playlist exists and the service's playlist matches
     * it. The receivers and buttons use this to decide whether service events and commands concern
     * this screen.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }
    
    // Returns true unless the device reports that it has no phone radio.
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager is treated as having a phone radio.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a plain-text send intent. When the service has a track, the text comes from its
     * now-playing text plus a shown URL. Otherwise it comes from describeTrack for the playlist's
     * current item, and failing that from the app name. The no-track placeholder is never shared
     * as a track name.
     */
    private Intent createShareIntent() {
        String shareMessage = "";
        if (audioService != null && audioService.hasTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                shareMessage = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem playing = audioService.getCurrentItem();
            if (playing != null && playing.isUriShown()) {
                if (shareMessage.length() > 0) {
                    shareMessage += " ";
                }
                shareMessage += playing.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareMessage = describeTrack(playlist.getCurrentItem());
        }
        // Text that is still empty here, for example when the service's track has no text and no
        // shown URL, falls back to the app name.
        if (shareMessage.length() == 0) {
            String description = ActionBarHelper.getAppName(this, themeId);
            shareMessage = getString(R.string.listening_to, description);
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        return sendIntent;
    }

    /**
     * Until onCreateOptionsMenu has created the refresh item there is nothing to show the spinner
     * on. The request is therefore remembered in progressWhenReady and replayed there, and the
     * flag is also saved across recreation.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Clears both the spinner and any pending request, so a later menu creation does not start the
     * spinner again.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Refreshes the seek bar from the service. The bar is enabled only while the service plays
     * this playlist. Its maximum then becomes the track duration, and the position and times are
     * copied from the service; a value of -1 means unknown and shows as 0:00. On every enabled
     * call the seek listener is attached and the play and pause buttons are updated.
     */
    final void updateSeekBar() {
        // Looked up on every call because onStop drops the cached reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // A null title view, as left by playTrack or onStop, is the signal to reload
                    // the title from the service.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
    
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int trackDuration = audioService.getDuration();
                    if (trackDuration != -1) {
                        setTotalTime(TimeFormatter.format(trackDuration));
                    } else {
                        setTotalTime("0:00");
                    }
                    // While playing, the seek updater is posted to run after 1000 ms, that is one
                    // second.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    // Without a track, the bar stays enabled at position 0 and the time texts keep
                    // their previous values.
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener4(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the activity's playlist as the manager's static current playlist and asks the
     * manager to write it to the playlist file. The playlist is published before the SAVE intent
     * is started, so it is in place when the request is sent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.lorsalin.freeonline12.Audio71394.PlaylistManager.action.SAVE", null, this, 
            Audio71394_PlaylistManager.class);
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio71394_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ActivityTracker is informed before the superclass handles the back press.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    // This method is required by interface View.OnClickListener.
    @Override
    public void onClick(View view) {
        // Dispatches the control buttons. Play, pause and stop go to the service whenever it is
        // bound. Previous and next go to the service only while it plays this playlist; otherwise
        // they move the cursor of the local playlist and redraw the rows without starting
        // playback.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The playlist is handed to the service before the play action. The play
                    // intent carries the playlist's current index, or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra(EXTRA_TRACK_INDEX, 
                        playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(EXTRA_PLAYER_TYPE, 0);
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
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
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
                // Shuffle toggles between the two orders; repeat cycles from OFF to ONE_TRACK to
                // ALL_TRACKS and back to OFF, each step with a toast.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // There are three possible values to toggle between.
                RepeatMode mode = getRepeatMode();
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
                }
            }
        }
    }

    // This method is called when a context menu item is selected.
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        // The item id carries the list position set in onCreateContextMenu, and listOffset turns
        // it into a playlist index; the group id selects the action. Every listed group reports
        // the item as handled, even when its action is disabled or finds nothing to act on.
        // Unlisted groups and an item id of -1 go to the superclass.
        boolean handled = false;

        int itemId = menuItem.getItemId();
        if (itemId != -1) { 
            itemId += listOffset;
             
            switch (menuItem.getGroupId()) {
            case 1:
                // Groups 1 to 3 set the item as the ringtone, notification sound or alarm sound,
                // each behind its own enable flag.
                if (ringtoneEnabled) {
                    setRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;
            case 2:
                if (notificationEnabled) {
                    setRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;
            case 3:
                if (alarmEnabled) {
                    setRingtone(itemId, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;
            case 4:
                // Shares the chosen item's description, which can differ from the now-playing text
                // used by the options-menu share.
                if (shareEnabled) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(itemId);
                        if (currentItem != null) {
                            String shareMessage = describeTrack(currentItem);
                            if (shareMessage.length() == 0) {
                                shareMessage = getString(R.string.listening_to, 
                                    ActionBarHelper.getAppName(this, themeId));
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                handled = true;
                break;
            // Remembers the item and shows the progress dialog; onPrepareDialog then starts
            // loading the item's details.
            case 6: {
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(itemId);
                    if (currentItem != null) {
                        currentItem.getSource().isLiveStream();
                        pendingTrack = currentItem;
                        showDialog(DIALOG_ID_GETTING_TRACK_INFO);
                    }
                }
                handled = true;
                break; }
            // Groups 11 and 12 request a download of a cacheable, non-live item, with autoplay
            // true for 11 and false for 12. A bound cache service is called directly; otherwise
            // the same request goes out as a DOWNLOAD intent to the cache service.
            case 11:
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(itemId);
                    if (currentItem != null && currentItem.isCacheable()) {
                        if (!currentItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(currentItem.getUrl(), false, true);
                            } else {
                                Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", 
                                    null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(EXTRA_FROM_URI, currentItem.getUrl());
                                intent.putExtra(EXTRA_AUTOPLAY, true);
                                startService(intent);
                            }
                        }
                    }
                }
                handled = true;
                break;
            case 12: 
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(itemId);
                    if (currentItem != null && currentItem.isCacheable()) {
                        if (!currentItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(currentItem.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", 
                                    null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(EXTRA_FROM_URI, currentItem.getUrl());
                                intent.putExtra(EXTRA_AUTOPLAY, false);
                                startService(intent);
                            }
                        }
                    }
                }
                handled = true;
                break;
            // Cancelling needs the bound cache service; without it nothing happens.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem currentItem = playlist.getItem(itemId);
                    if (currentItem != null) {
                        audioCacheService.cancelDownload(currentItem.getUrl());
                    }
                }
                handled = true;
                break;
            // Deletes the cached copy, either directly or through a DELETE intent when the cache
            // service is not bound.
            case 19: 
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(itemId);
                    if (currentItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(currentItem.getUrl());
                        } else {
                            Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", null, 
                                getApplicationContext(), AudioCacheService.class);
                            intent.putExtra(EXTRA_FROM_URI, currentItem.getUrl());
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;
            // Groups 14 and 15 both play the chosen item.
            case 14:
                playTrack(itemId);
                handled = true;
                break;
            case 15:
                playTrack(itemId);
                handled = true;
                break;
            // Groups 16 and 17 pause or stop only when the chosen item is the current track of the
            // playlist the service holds; other items are ignored.
            case 16:
                if (audioService != null) {
                    boolean isCurrentTrack = playlist != null && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(itemId);
                    if (isCurrentTrack) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                handled = true;
                break;
            case 17:
                if (audioService != null) {
                    boolean stopCurrentTrack = playlist != null && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(itemId);
                    if (stopCurrentTrack) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                handled = true;
                break;
            // Rewinds the item. For the current track of the service's playlist, the service seeks
            // to 0 and any cached progress is set to zero. For another item only the cached
            // progress is zeroed, which needs the cache service. Rows are redrawn only if
            // something was reset.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean resetCurrentTrack = playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(itemId);
                    boolean reset = false;
                    if (resetCurrentTrack) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                        }
                        reset = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                        reset = true;
                    }
                    if (reset) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;
            }
            if (!handled) {
                handled = super.onContextItemSelected(menuItem);
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Builds the screen, restores the saved state and starts getting a playlist. The controls stub
     * is inflated, the buttons are wired to onClick, the theme and Action Bar are set up and the
     * list gets a context menu. If the manager is already loading or expanding, only the flags and
     * the spinner are restored. Otherwise an expandable playlist is loaded from its file, and any
     * other playlist is built from resources and shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own id.
            controls.setInflatedId(View.NO_ID);
            View inflated = controls.inflate();
            if (inflated != null) {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a string it cannot parse;
                        // the exception is caught so the default color remains.
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iaex) {
                        // Keep the default color if the color can't be parsed.
                    }
                }
            } else {
                controls.setVisibility(View.GONE);
            }
        }
        

        // Hook up the buttons to the click listener.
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
        View shuffleButton = (View) findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        View repeatButton = (View) findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        
        // -1 means no theme has been chosen yet, so the helper picks one on first creation.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, actionBarThemer.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();
        registerForContextMenu(list);
        
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB 0x7F333333 is a dark gray with alpha 0x7F out of 0xFF, roughly half
            // transparent.
            frosting.setBackgroundColor(0x7F333333);
        }

        // Both flags record whether the track-info dialog was open or still loading before
        // recreation; either one changes the age limit of the playlist load below.
        boolean wasShowingTrackInfo = false;
        boolean pendingInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            pendingTrack = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            wasShowingTrackInfo = showingTrackInfo;
            pendingInfo = pendingTrack != null;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(NOW_PLAYING_TEXT);
            if (statusText != null) {
                // Restores the title that was shown before recreation.
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        pendingSync = false;
        // While the manager is still loading or expanding, no new request is started, and the
        // flags come from the saved state or are recomputed.
        boolean expanding = Audio71394_PlaylistManager.isLoadingOrExpanding(this);
        if (!expanding) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio71394_track_types, 
                R.array.Audio71394_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // The normal limit is PLAYLIST_MAX_AGE_MILLISECS, 86,400,000 ms or 24 hours; 0 is
                // passed instead when the track-info dialog was open or loading.
                long maxAge = wasShowingTrackInfo || pendingInfo ? 0L : PLAYLIST_MAX_AGE_MILLISECS;
                loadPlaylist(maxAge);
            } else {
                // A playlist that cannot be expanded is built here from the resource arrays and
                // shown at once, with its modes read from the preferences.
                playlist = new PlaylistBuilder(this)
                .setId(PLAYLIST_FOLDER)
                .addTracks(this, R.array.Audio71394_track_files, R.array.Audio71394_track_titles, R.array.Audio71394_track_descriptions, R.array.Audio71394_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
                updateList(list);
            }
        } else {
            // On a fresh start the flags are computed here; after recreation they were already
            // restored from the bundle above.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio71394_track_types, 
                    R.array.Audio71394_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Only an expansion, not a plain load, brings the spinner back.
            if (Audio71394_PlaylistManager.isExpanding(this)) {
                // Redisplay the progress indicator in the Action Bar that was started earlier.
                showProgress();
            }
        }
        
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        UiHelper.init(this);
        
        ActivityTracker.onCreate(this);

        // Remember the current display rotation.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    // This method is called before a context menu is shown.
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the long-press menu for one row. Items use the list position as their id, and
        // nothing is added for an invalid index. The ringtone entry also needs telephony. A
        // cacheable, non-live item gets delete (group 19) if its file is already cached, and
        // download (group 12) otherwise.
        super.onCreateContextMenu(menu, view, menuInfo);
        
        // Fill in the info for the context menu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Uses the same index mapping as onContextItemSelected and onListItemClick.
        int itemIndex = listOffset + info.position;
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem audioItem = playlist.getItem(itemIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Group ids 1, 2, 3, 4, 6, 12 and 19 added here must match the case labels in
                // onContextItemSelected, and the item id must stay the list position.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
            if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                boolean kept = isTrackCached(audioItem.getUrl());
                menu.add(kept ? 19 : 12, info.position, 0,
                        kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
            }
        }
    }

    // This method creates the requested dialog.
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        // Creates each dialog once per id; content that changes from one showing to the next is
        // filled in by onPrepareDialog. Unknown ids go to the superclass.
        Dialog dialog;
        switch (dialogId) {
        case DIALOG_ID_ABOUT:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
        case DIALOG_ID_TRACK_INFO: {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
            // views.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new OkClickListener(this))
                .setOnCancelListener(new CancelListener(this))
                .create();
            break; }
        case DIALOG_ID_GETTING_TRACK_INFO: {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new ProgressCancelListener71394(this));
            break; }
        default:
            dialog = super.onCreateDialog(dialogId);
            break;
        }
        return dialog;
    }

    /**
     * Inflates this screen's menu and the default menu. The share provider receives an intent
     * built now, so its text reflects the playback state at menu creation. The refresh item is
     * kept only when needRefreshAction is set, and a spinner requested earlier through
     * showProgress is started on it here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuShown) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // File name the share provider uses to keep its history of chosen share targets.
                String shareHistoryFileName = "share_history.xml";
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName(shareHistoryFileName);
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showProgress();
            }
        } else {
            // With the field cleared, later showProgress calls only set the flag.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info load and drops the references to the pending track, the service
     * and the background image.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        pendingTrack = null;
        audioService = null;
        if (backgroundFrosting != null) {
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }
    }

    /**
     * A tap plays the row at once; the list position plus listOffset gives the playlist index, and
     * a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(list, view, position, id);
    }
    
    /**
     * Items that set handled stop here. The shuffle items, and the repeat items when there is no
     * playlist, leave it false, so the item is then also offered to ActionBarHelper and the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        case R.id.refresh:
            // The list position is saved first, so updateList can scroll back to it after the
            // expanded playlist arrives.
            savePlaybackPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            // Builds a fresh intent, so the text reflects the current track rather than the one at
            // menu creation.
            Intent sendIntent = createShareIntent();
            startActivity(sendIntent);
            handled = true;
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
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    
    /**
     * The list position and player state are saved on every pause, so updateList can restore the
     * scroll later.
     */
    @Override
    protected void onPause() {
        // The activity is about to be paused.
        ActivityTracker.onPause(this);
        
        super.onPause();
        savePlaybackPosition();
        retainingConfig = false;
    }

    // This method is called before showing a dialog.
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Fills dialogs each time they are shown. For track info, a field with text shows its
        // heading, divider and value, while an empty field hides all three; a missing title shows
        // a placeholder. For the loading dialog, the task is chosen by the item's source: a remote
        // task for live streams, an asset task on an opened file descriptor for assets, and a file
        // task otherwise. Each task reports to a callback that holds the activity and the item.
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_ID_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));                            
                        }
                    }
                    
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
                    
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
                    
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
                    
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
                    
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                            // The scroll restore is posted to the scroll view, so it runs after
                            // this method returns rather than inside it.
                            ScrollView trackInfoScroller = 
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (trackInfoScroller != null) {
                                trackInfoScroller.post(new ScrollToPositionRunnable9(this, 
                                    trackInfoScroller));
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
        } else if (id == DIALOG_ID_GETTING_TRACK_INFO) {
            if (pendingTrack != null) {
                AudioItem audioItem = pendingTrack;
                boolean isRemote = audioItem.getSource().isLiveStream();
                if (isRemote) {
                    pendingTrack = audioItem;
                    LoadFinishedCallback loadCallback = new LoadFinishedCallback(this, audioItem);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(loadCallback);
                    loadTask = remoteTask;
                    String from = audioItem.getUrl();
                    remoteTask.execute(from);
                } else {
                    pendingTrack = audioItem;
                    TrackLoadCallback trackCallback = new TrackLoadCallback(this, audioItem);
                    boolean isAsset = audioItem.isAsset();
                    if (isAsset) {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(trackCallback);
                        loadTask = assetTask;
                        try {
                            String assetName = audioItem.getUrl();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Assets inside a folder are opened by a relative path: the folder
                            // music and the URL a.mp3 give music/a.mp3. A null or empty folder
                            // leaves the URL unchanged.
                            if (folder != null && !"".equals(folder)) {
                                assetName = folder + "/" + assetName;
                            }
                            assetTask.execute(getAssets().openFd(assetName));
                        } catch (IOException ioex) {
                            // If the asset cannot be opened, the task and the pending item are
                            // cleared, so neither is saved in the instance state, and the error is
                            // shown by a task posted to the main thread.
                            ioex.printStackTrace();

                            loadTask = null;
                            pendingTrack = null;
                            if (mainHandler != null) {
                                mainHandler.post(new ShowLoadErrorTask(this, audioItem));
                            }
                        }
                    } else {
                        FileTrackInfoTask fileTask = new FileTrackInfoTask(trackCallback);
                        loadTask = fileTask;
                        fileTask.execute(audioItem.getUrl());
                    }
                }
            } else if (mainHandler != null) {
                // Without a pending item, a no-track message is posted to the main thread instead.
                mainHandler.post(new ShowNoTrackTask(this));
            }
        }
    }
    
    /**
     * Each time the menu is shown, checks the submenu entries that match the stored shuffle and
     * repeat modes; an unlisted repeat mode checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
            if (shuffleSubMenu != null) {
                MenuItem shuffleItem = shuffleSubMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL
                    ? R.id.shuffle_mode_off
                    : R.id.shuffle_mode_on);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
            if (repeatSubMenu != null) {
                MenuItem repeatItem = null;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                case ONE_TRACK:
                    repeatItem = repeatSubMenu.findItem(R.id.repeat_mode_single);
                    break;
                case ALL_TRACKS:
                    repeatItem = repeatSubMenu.findItem(R.id.repeat_mode_all);
                    break;
                case OFF:
                default:
                    repeatItem = repeatSubMenu.findItem(R.id.repeat_mode_off);
                    break;
                }
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    
    /**
     * For an expandable playlist, reads the manager's stored status when the screen comes back.
     * After an expansion it expands again, and after a save it reloads with the 24-hour age limit;
     * any other status does nothing.
     */
    @Override
    protected void onRestart() {
        // The activity is about to become visible.
        super.onRestart();
        
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio71394_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
            }
        }
    }

    /**
     * Only captures the list state here; applying it waits until onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable(LIST_STATE);
    }

    @Override
    protected void onResume() {
        // The activity has become visible (it is now "resumed").
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    // This method is called when the activity is recreated for a configuration change.
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves what onCreate and onRestoreInstanceState read back: the list scroll, the item whose
     * details were loading, the track-info fields, the spinner and refresh flags, the
     * expandability flag and the title. The dialog's scroll position is saved only while the
     * track-info dialog shows.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Save the current position of the list.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, listState);

        // A null pending track is not stored, so getParcelable returns null for it on restore.
        if (pendingTrack != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingTrack);
        }
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scroller = trackInfoView.findViewById(R.id.scrollview);
                if (scroller != null) {
                    trackInfoScrollY = scroller.getScrollY();
                    outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
                }
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(NOW_PLAYING_TEXT, statusText);
    }

    /**
     * Connects the screen to the services. The player service is bound unless it is already
     * connected or a bind is in progress, and the cache service is bound unless already bound. Any
     * receiver that is not yet registered is registered, and then the seek bar is refreshed.
     */
    @Override
    protected void onStart() {
        // The activity is about to become visible.
        super.onStart();
        
        ActivityTracker.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, themeId);
        
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            // Bind to the player service.
            Intent intent = new Intent("com.lorsalin.freeonline12.audio.action.START", null, this, AudioService.class);
            // The player bind uses the START action with player type 0, the same value the play
            // button sends.
            intent.putExtra(EXTRA_PLAYER_TYPE, 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
            
        // Register the receivers.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio71394$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio71394$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                "com.lorsalin.freeonline12.Audio71394.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.lorsalin.freeonline12.Audio71394.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.lorsalin.freeonline12.Audio71394.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.lorsalin.freeonline12.Audio71394.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.lorsalin.freeonline12.Audio71394.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio71394$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Before the service connects, this only disables the seek bar.
        updateSeekBar();
    }
    
    /**
     * Undoes onStart. An expandable playlist is saved unless the manager is busy saving or
     * expanding, and the background task is cancelled. Both services are unbound, the three
     * receivers are unregistered, the cached views are dropped and the spinner is hidden.
     */
    @Override
    protected void onStop() {
        // The activity is no longer visible (it is now "stopped").
        super.onStop();

        if (playlistExpandable && !Audio71394_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        // Disconnect from the player service.
        if (serviceConnected) {
            // Unbinding happens only once the service is connected, and serviceBinding is reset
            // together with serviceConnected.
            unbindService(playbackConnection);

            serviceConnected = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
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
        
        // Dropping these views makes setTrackTitle and updateSeekBar look them up again, and the
        // null title view makes updateSeekBar reload the title.
        trackTitleView = null;
        seekBar = null;
        
        hideProgress();
        
        ActivityTracker.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
    }
}
