/*
 * Shows one audio playlist as a list with playback controls, and drives playback through a bound
 * AudioService while an AudioCacheService handles downloads of cacheable tracks. The playlist is
 * either built straight from string-array resources or, when those resources need expanding,
 * requested from Audio71434_PlaylistManager by intent. In that case the Playlist object passes
 * through the manager's static current-playlist slot, and PlaylistManagerReceiver adopts the
 * result when the matching broadcast arrives. onStart binds both services and registers three
 * broadcast receivers, and onStop saves an expandable playlist before unbinding and unregistering
 * them. Shuffle and repeat choices persist in a shared preferences file, while list scroll
 * position and player state live in the activity's own preferences.
 */
package com.lorsalin.freeonline12;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
 * Implements View.OnClickListener so the play, pause, prev, next, shuffle and repeat controls
 * wired in onCreate all route to onClick, which switches on the view id. Much of the state below
 * is package-private so the static receiver classes at the end, which hold a reference to the
 * activity, can read and change it directly.
 */
public class Audio71434 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabled = true;
    /**
     * Shared by every instance; onCreate asks it, with the key "classic", whether the action bar
     * home button should act as up navigation.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    /**
     * Cancelled with interruption allowed and then cleared in onStop.
     */
    private CacheRefreshTask3 cacheRefreshTask;
    /**
     * Content view of the track info dialog (id 2): inflated in onCreateDialog, filled in
     * onPrepareDialog, read for its scroll offset in onSaveInstanceState, and set back to null
     * after the dialog is dismissed or cancelled.
     */
    private View trackInfoView;

    /**
     * Vertical scroll offset of the track info text; captured from the live scroll view on save,
     * restored from the bundle with a default of 0 in onCreate, and reapplied when the dialog is
     * prepared.
     */
    int trackInfoScrollY;
    /**
     * The track info strings here are saved and restored with the instance state, and
     * onPrepareDialog shows each labelled row only when its string is non-null and non-empty, so a
     * null field simply hides that row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose details are being fetched; set before dialog 3 is shown and saved as
     * GettingTrackInfo. A non-null value restored in onCreate counts as showing track info, which
     * makes the initial load use a max age of 0.
     */
    AudioItem trackInfoItem;
    /**
     * Background fetch for the track info; cancelled and cleared when the progress dialog is
     * cancelled and again in onDestroy.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Whether the playlist must be expanded by the playlist manager rather than built from
     * resources; it decides whether onStop saves the playlist and whether onRestart reloads or
     * re-expands it, and it survives recreation through the saved state.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next updateListAdapter call with a bound service may start track 0, and it
     * then clears this flag so the sync runs once; onCreate starts it as false.
     */
    boolean needsPlaylistSync;
    
    /**
     * Set when the activity hands back a non-configuration instance and reset in the next onPause.
     */
    private boolean retainingInstance;

    /**
     * True while the track info dialog is meant to be visible; cleared by the dialog's OK and
     * cancel handlers and checked before onPrepareDialog fills the view.
     */
    boolean trackInfoShowing;
    /**
     * Added to list positions to form playlist indexes on the list-click and context-menu paths;
     * at its default of 0 the two are the same.
     */
    private int listOffset;

    /**
     * The activity's own playlist, replaced when the playlist manager reports a loaded or expanded
     * list. The service may hold the same object or a different one, which isPlayingPlaylist tells
     * apart by comparing order.
     */
    Playlist playlist;
    PlaylistLoader playlistLoader;
    /**
     * Looked up again on every updateSeekBar call and dropped in onStop, so a view from an earlier
     * layout is not kept.
     */
    SeekBar seekBar;
    /**
     * Found lazily by setCurrentTime; the state receiver makes it visible again each time it stops
     * playerRefresher.
     */
    TextView currentTimeView;

    /**
     * These views are found with findViewById on first use and then reused; onStop drops
     * trackTitleView so it is looked up again.
     */
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing so it can be
     * saved and restored. The receivers compare it with the no_track string before clearing the
     * title.
     */
    String statusText;

    /**
     * Null until the service connection supplies it and again after onDestroy. Calls into it here
     * sit behind null checks or behind isPlayingPlaylist, which itself requires it.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * onStart binds the cache service only while this is false, and onStop unbinds and clears it.
     */
    boolean cacheServiceBound;

    /**
     * When non-null, downloads, deletions and progress resets call the cache service directly;
     * otherwise the download and delete paths send it an intent instead.
     */
    AudioCacheService audioCacheService;

    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * -1 means unresolved; onCreate fills it from ActionBarHelper once, and later theme and
     * app-name calls reuse it.
     */
    int themeId = -1;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast kept for showToast so successive messages reuse the same object.
     */
    private Toast toast = null;
    /**
     * serviceBound and serviceBinding together stop onStart from binding twice: each bind call
     * sets serviceBinding first, and onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Feature switches for the context menu entries and the share action; onCreateContextMenu adds
     * an entry only when its switch is on, and onContextItemSelected checks the same switch again
     * before acting.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    boolean blinkVisible = false;

    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Created along with the activity, so its runnables run on the thread that built the activity;
     * onPrepareDialog posts its error toasts through it.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation captured at the end of onCreate; it stays -1 until then or when no display
     * is returned.
     */
    private int displayRotationValue = -1;

    /**
     * These connection objects receive this activity and are reused for every bind and unbind,
     * which must pass the same instance.
     */
    private ServiceConnection serviceConnection = new AudioServiceConnection71434(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection71434(this);
    /**
     * Started when playback pauses and stopped when it plays, stops or prepares; each stop is
     * followed by making currentTimeView visible again.
     */
    ProgressTicker playerRefresher = new ProgressTicker(new CurrentTimeToggle(this));
    /**
     * Posted on the seek bar one second after updateSeekBar finds the service playing.
     */
    Runnable seekUpdater = new SeekBarUpdater71434(this);

    /**
     * Builds "title (artist, album, year)", leaving out empty parts, and appends the uri for link
     * items. For example, title "Psalms", artist "Ps", no album and year "23" gives "Psalms (Ps,
     * 23)". An item without a title falls back to its uri, and the result is always wrapped in the
     * listening_to string.
     */
    private String describeItem(final AudioItem item) {
        String topic = "";

        // A null item leaves topic empty, so the result is listening_to with an empty argument.
        if (item != null) {
            topic = item.getTitle();
            if (topic != null && topic.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean includeArtist = artist != null && artist.length() > 0;
                boolean includeAlbum = album != null && album.length() > 0;
                boolean includeYear = year != null && year.length() > 0;

                // The comma list starts with the first non-empty part: album "Live" and year "7"
                // with no artist turn title "Song" into "Song (Live, 7)".
                if (includeArtist || includeAlbum || includeYear) {
                    topic += " (";
                    if (includeArtist) {
                        topic += artist;
                        if (includeAlbum) {
                            topic += ", " + album;
                        }
                        if (includeYear) {
                            topic += ", " + year;
                        }
                    } else if (includeAlbum) {
                        topic += album;
                        if (includeYear) {
                            topic += ", " + year;
                        }
                    } else if (includeYear) {
                        topic += year;
                    }
                    topic += ")";
                }

                // The uri is appended only on the titled path; the untitled path below already
                // uses the uri as the whole topic.
                if (item.isUriShown()) {
                    if (topic.length() > 0) {
                        topic += " ";
                    }
                    topic += item.getUrl();
                }
            } else {
                // Without a title the uri stands in for it; with neither, topic is reset to empty.
                String url = item.getUrl();
                if (url != null && url.length() > 0) {
                    topic = item.getUrl();
                } else {
                    topic = "";
                }
            }
        }

        return getString(R.string.listening_to, topic);
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that item is a
     * valid index, that the track is not a live stream, and that a ringtone request has a phone;
     * each failure shows its own toast. Only when every check passes does it start
     * SetRingtoneService with the item, the playlist folder and the ringtone type.
     */
    private void setRingtone(final int item, final int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            AudioItem trackItem = null;

            if (playlist != null) {
                // An out-of-range index leaves trackItem null, which falls through to the
                // could-not-get-item toast.
                if (playlist.isValidIndex(item)) {
                    trackItem = playlist.getItem(item);
                }
                if (trackItem != null) {
                    if (trackItem.getSource().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item together with the playlist folder and the
                        // RingtoneManager type constant.
                        Intent intent = new Intent(this,
                                SetRingtoneService.class);

                        intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM",
                                trackItem);

                        intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());

                        intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE",
                                type);

                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * ListView state taken from the bundle in onRestoreInstanceState, held until onResume applies
     * it.
     */
    private Parcelable listState;
    /**
     * Refresh action item; null until onCreateOptionsMenu runs, or when the menu drops the refresh
     * item, which is why showProgress may have to defer.
     */
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps the refresh item; true for expandable playlists and carried
     * across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Set when showProgress runs before the refresh item exists; onCreateOptionsMenu then replays
     * the request, and the flag survives recreation.
     */
    private boolean progressPending;

    /**
     * Asks the playlist manager service to load the saved playlist file, passing maxAge in
     * milliseconds. onCreate passes 0 when track info is being restored, and otherwise 24 * 60 *
     * 60 * 1000 = 86,400,000, one day. PlaylistManagerReceiver handles this manager's LOADED and
     * NOT_LOADED broadcasts, and NOT_LOADED triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        final Intent intent = new Intent(
                "com.lorsalin.freeonline12.Audio71434.PlaylistManager.action.LOAD",
                null, this, Audio71434_PlaylistManager.class);

        intent.putExtra(
                "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                "Audio71434_playlist.json");

        intent.putExtra(
                "com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);

        startService(intent);
    }

    /**
     * Installs the playlist into the list, restores the saved scroll position and performs the
     * one-time playback sync; a null listView makes the whole call a no-op.
     */
    private void updateListAdapter(final ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls swap the playlist into the existing
            // adapter, so the ListView keeps the same adapter object.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio71434));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Reads the first visible row and its pixel offset written by saveListPosition; with
            // nothing saved, both default to 0, the top of the list.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                final int pos = settings.getInt("listIndex", 0);
                final int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(pos, top);
            }

            // Track 0 starts only when the service is idle, or stopped while holding a playlist in
            // a different order; a stopped service already on this playlist is left alone. Either
            // way the flag is then cleared.
            if (needsPlaylistSync && playlist != null
                    && audioService != null) {
                boolean isPlaylistLoaded = playlist.hasSameOrder(audioService
                        .getPlaylist());

                if (audioService.isIdle()
                        || (audioService.isStopped() && !isPlaylistLoaded)) {
                    playTrack(0);
                }
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    void updateShuffleIndicator(PlayOrder order) {
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);

        if (shuffle != null) {
            switch (order) {
            case SEQUENTIAL:
                shuffle.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffle.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffle.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the order to both the activity's playlist and the service's playlist, updates the
     * icon, persists the choice and optionally shows a toast. When the service's list still has
     * the same order as the just-shuffled activity list, for instance because they are the same
     * object, it is not shuffled again. A service list in a different order, or one with no
     * activity playlist beside it, gets its own shuffle.
     */
    private void setShuffleMode(PlayOrder mode, final String message) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    if (!servicePlaylist.hasSameOrder(playlist)) {
                        // only shuffle the service's playlist when its order
                        // differs from ours
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        // Stored under PLAYLIST_MODE in the shared AudioActivity preferences file, which
        // getShuffleMode reads; commit writes synchronously before the toast.
        SharedPreferences mPrefs = getSharedPreferences(
                "com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
        if (mPrefs != null) {
            SharedPreferences.Editor editor = mPrefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF and any unlisted mode show the off icon; ONE_TRACK and ALL_TRACKS each have their own
     * icon.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeat != null) {
            switch (mode) {
            case OFF:
                repeat.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeat.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeat.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeat.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Sets the mode on the service first, then on the activity's playlist, then updates the icon
     * and stores the name under REPEAT_MODE for getRepeatMode; a null or empty message skips the
     * toast.
     */
    private void setRepeatMode(RepeatMode mode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences mPrefs = getSharedPreferences(
                "com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
        if (mPrefs != null) {
            SharedPreferences.Editor editor = mPrefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Creates the single Toast on first use with empty text, then only swaps its text, so one
     * Toast object serves every message.
     */
    private void showToast(final String message) {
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
     * Keeps play and pause mutually exclusive: pause shows only when isState is true and the
     * service is playing this activity's playlist, and play shows in every other case, including a
     * service bound to another playlist.
     */
    private void updatePlayPauseButtons(final boolean isState) {
        boolean isPlaylistAndState = false;
        if (isState) {
            isPlaylistAndState = isPlayingPlaylist();
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaylistAndState) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaylistAndState) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether a cached copy of the given track exists.
    boolean isCached(final String uri) {
        // False without a bound cache service or with a null or empty uri; otherwise the cache
        // service maps the uri to a path, and whether that file exists decides.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Makes position current, hands the whole playlist to the service with auto-resume off, and
     * starts the service's play action for that index. Clearing trackTitleView makes the next
     * updateSeekBar look the view up again and refresh the title from the service. Nothing is sent
     * while the service is not yet connected, and a list adapter must already be set.
     */
    private void playTrack(final int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // position is used here as an adapter position and above as a playlist index, so the two
        // must agree.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);

                final Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());

                intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX",
                        position);

                startService(intent);

                trackTitleView = null;

                // When this activity is not yet connected, it binds with the same play intent;
                // once bound, the seek bar is refreshed at once.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }

        }
    }

    // Brings the service's playlist in line with a newly loaded playlist.
    private void syncServicePlaylist(final Playlist newPlaylist) {
        // The receivers assign activity.playlist = newPlaylist before calling, so the matches
        // check below compares against the new list as well. If the service holds a playlist that
        // does not match and whose order differs from newPlaylist, the method returns without
        // handing the new list over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.sync();

                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.hasSameOrder(newPlaylist)) {
                        return;
                    }

                    // Keeps the service's index when it still points at the item the service is
                    // playing; otherwise looks that item up in newPlaylist, first by item and then
                    // by uri. For example, a service index of -1 with the current item found at 4
                    // in the new list makes 4 current.
                    int currentTrack = servicePlaylist.getCurrentIndex();

                    if (currentTrack == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(currentTrack),
                                    audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();

                        if (item != null) {
                            currentTrack = newPlaylist.indexOf(item);

                            if (currentTrack == -1) {
                                // No match, so try matching by the uri.
                                currentTrack = newPlaylist.indexOfUri(item.getUrl());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }

                    // A failed lookup leaves -1, which is not a valid index, so the new list keeps
                    // its own current index.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }

                // The new list takes on the service's playback state whenever the service had a
                // playlist.
                newPlaylist.setState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    private void setTotalTime(final String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, so callers pass only these constants.
     */
    private String getRingtoneTypeName(int type) {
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
    
    void setCurrentTime(final String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * statusText is updated before the view lookup, so the text is remembered even when no title
     * view is present.
     */
    final void setTrackTitle(final String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Starts an expansion: builds an empty playlist carrying the fixed id, the persisted shuffle
     * and repeat modes and this class as owner, parks it in the manager's static slot, and sends
     * the EXPAND intent with the four resource arrays and the file to save into.
     * PlaylistManagerReceiver hides the progress shown here on PLAYLIST_EXPANDED or on an
     * ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent(
                "com.lorsalin.freeonline12.Audio71434.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio71434_PlaylistManager.class);

        // This local playlist shadows the field; the field changes only when the expanded result
        // is broadcast back.
        Playlist playlist = new PlaylistBuilder(this)
                .setId("Audio71434/playlist_496514_529499_71434")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();

        if (playlist != null) {
            // The playlist goes into the static slot before startService, so it is in place when
            // the intent is handled.
            Audio71434_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra(
                    "com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio71434_track_files);

            intent.putExtra(
                    "com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio71434_track_titles);

            intent.putExtra(
                    "com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio71434_track_descriptions);

            intent.putExtra(
                    "com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio71434_track_types);

            intent.putExtra(
                    "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                    "Audio71434_playlist.json");

            intent.putExtra(
                    "com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(intent);

            showProgress();
        } else {
            // A null build leaves the field playlist in place and just refreshes the list from it.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();

            updateListAdapter(getListView());
        }
    }

    
    
    /**
     * Reads REPEAT_MODE from the shared preferences, defaulting to OFF. RepeatMode.valueOf never
     * returns null and throws IllegalArgumentException on an unknown stored name, so the playlist,
     * service and OFF fallbacks run only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode result = null;

        SharedPreferences mPrefs = getSharedPreferences(
                "com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
        if (mPrefs != null) {
            final String modeName = mPrefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name());

            result = RepeatMode.valueOf(modeName);
        }

        if (result == null) {
            if (playlist != null) {
                result = playlist.getRepeatMode();
            } else if (audioService != null) {
                result = audioService.getRepeatMode();
            } else {
                result = RepeatMode.OFF;
            }
        }

        return result;
    }

    /**
     * Same scheme as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default; the
     * fallbacks apply only when the preferences object is null.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder result = null;

        SharedPreferences mPrefs = getSharedPreferences(
                "com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
        if (mPrefs != null) {
            final String modeName = mPrefs.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name());

            result = PlayOrder.valueOf(modeName);
        }

        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlayOrder();
            } else if (audioService != null) {
                result = audioService.getPlayOrder();
            } else {
                result = PlayOrder.SEQUENTIAL;
            }
        }

        return result;
    }

    /**
     * Records the first visible row and the pixel offset of its top edge, plus the playlist's
     * player state and current index, in the activity's own preferences. For example, row 12
     * scrolled up by 30 pixels stores listIndex 12 and listTop -30, which updateListAdapter feeds
     * back as setSelectionFromTop(12, -30). An empty list has no child, so top falls back to 0.
     */
    private void saveListPosition() {
        final int pos = getListView().getFirstVisiblePosition();
        final View v = getListView().getChildAt(0);
        final int top = (v == null) ? 0 : v.getTop();
        final SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", pos);
                editor.putInt("listTop", top);
                
                // Player state and current track are written only when a playlist exists;
                // otherwise the earlier values stay in place.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState()
                            .name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when both objects exist and the service's playlist has the same order as the
     * activity's; the controls use it to choose between commanding the service and changing the
     * local list.
     */
    final boolean isPlayingPlaylist() {
        boolean result = false;

        if (audioService != null && playlist != null) {
            result = playlist
                    .hasSameOrder(audioService.getPlaylist());
        }

        return result;
    }

    /**
     * Returns false only when a TelephonyManager is available and reports PHONE_TYPE_NONE; with no
     * manager, the device counts as having a phone.
     */
    private boolean hasPhone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return (tm == null || ( tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE ));
    }

    /**
     * Builds the ACTION_SEND text. While the service has a track, it uses the service's
     * now-playing text (unless that is the no_track string) plus the uri when the item shows it.
     * Otherwise it uses the description of the playlist's current item, and as a last resort
     * listening_to with the app name.
     */
    private Intent createShareIntent() {
        String listening = "";

        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null
                    && trackTitle.length() > 0
                    && trackTitle
                            .equals(getString(R.string.no_track)) == false) {
                listening = getString(R.string.listening_to, trackTitle);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isUriShown()) {
                    if (listening.length() > 0) {
                        listening += " ";
                    }
                    listening += item.getUrl();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            listening = describeItem(playlist.getCurrentItem());
        }

        // Reached when the service text was empty or no_track and no uri was added, or when
        // neither source applied.
        if (listening.length() == 0) {
            listening = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeId));
        }

        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, listening);

        return sendIntent;
    }

    /**
     * If the refresh item does not exist yet, the request is remembered in progressPending, and
     * onCreateOptionsMenu replays it once the item is created.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Works without a refresh item and always clears any deferred request.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Refreshes the seek bar, the times, the title and the play/pause buttons from the service,
     * but only when the service plays this activity's playlist; otherwise the bar is just
     * disabled. Positions and durations are formatted by TimeFormatter, and -1 is shown as 0:00.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        // The title is refreshed only after something has cleared trackTitleView,
                        // such as playTrack or onStop.
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    final int dur = audioService.getDuration();
                    if (dur != -1) {
                        setTotalTime(TimeFormatter.format(dur));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // While the service is playing, seekUpdater is scheduled one second later.
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A fresh listener replaces the previous one on each call.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                            boolean fromUser) {
                        // Only user drags seek. setProgress calls from this class and from the
                        // receivers also fire onProgressChanged, and the fromUser check keeps them
                        // from seeking the player.
                        if (fromUser) {
                            if (audioService != null
                                    && audioService.hasTrack()) {
                                audioService
                                        .seekTo(progress);
                            }
                        }
                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Puts the activity's playlist in the manager's static slot and asks the manager to save it to
     * the same JSON file that loadPlaylist reads.
     */
    final void savePlaylist() {
        final Intent intent = new Intent(
                "com.lorsalin.freeonline12.Audio71434.PlaylistManager.action.SAVE",
                null, this, Audio71434_PlaylistManager.class);

        intent.putExtra(
                "com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                "Audio71434_playlist.json");

        Audio71434_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent pendingIntent) {
        super.onActivityResult(requestCode, resultCode, pendingIntent);

    }

    @Override
    public void onBackPressed() {
        // The activity tracker is told before the default back handling runs.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Handles the music control buttons by id; a null view or any other id is ignored.
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                // Play hands the current playlist to the service and starts it at the playlist's
                // current index, or at 0 without a playlist, with player type 0.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    final Intent intent = new Intent(
                            audioService.getPlayAction(), null, this,
                            audioService.getClass());

                    intent.putExtra(
                            "com.lorsalin.freeonline12.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);

                    intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE",
                            0);

                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent intent = new Intent(
                            audioService.getPauseAction(), null, this,
                            audioService.getClass());

                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent intent = new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass());

                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only when it plays this playlist; otherwise
                // they just move the local current index and redraw the list, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    final Intent intent = new Intent(
                            audioService.getPreviousAction(), null, this,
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
                    final Intent intent = new Intent(
                            audioService.getNextAction(), null, this,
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
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles: SEQUENTIAL becomes SHUFFLE, and anything else becomes
                // SEQUENTIAL.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast
                // for each step.
                RepeatMode mode = getRepeatMode();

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

    @Override
    public boolean onContextItemSelected(
            android.view.MenuItem item) {
        // The menu item id carries the list position set in onCreateContextMenu, and the group id
        // names the action; listOffset turns the position into a playlist index. Handled groups
        // return true even when a guard skipped the action, and unknown groups go to the
        // superclass.
        boolean result;
        AudioItem trackItem = null;

        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;

            switch (item.getGroupId()) {

            case 1: // ringtone
                if (ringtoneEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2: // notification
                if (notificationEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3: // alarm
                if (alarmEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4: // share
                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (playlist != null) {
                        // The shared text comes from describeItem, so it describes the chosen row
                        // rather than the track now playing.
                        trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            String topic = "";

                            topic = describeItem(trackItem);

                            if (topic.length() == 0) {
                                topic = getString(R.string.listening_to,
                                        ActionBarHelper.getAppName(this, themeId));
                            }

                            Intent sendIntent = new Intent();

                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, topic);
                            shareIntent = sendIntent;
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;

            case 6: // Track Info
                if (playlist != null) {
                    trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        trackItem.getSource().isLiveStream();

                        // Only the item is stored here; showDialog(3) opens the progress dialog,
                        // and onPrepareDialog starts the matching fetch task.
                        trackInfoItem = trackItem;
                        showDialog(3);
                    }
                }
                break;

            case 11: // Download & Play
                if (playlist != null) {
                    trackItem = playlist.getItem(position);
                    // Downloads are offered only for cacheable, non-live items.
                    if (trackItem != null && trackItem.isCacheable()
                            && !trackItem.getSource().isLiveStream()) {

                        if (audioCacheService != null) {
                            // The cache service is already running, so
                            // call it directly.
                            audioCacheService
                                    .download(trackItem.getUrl(),
                                            false,
                                            true);
                        } else {
                            // Without a bound cache service the request goes by intent, with
                            // FROM_URI naming the track; AUTOPLAY is true here and false in the
                            // download-only case below.
                            Intent intent = new Intent(
                                    "com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra(
                                    "com.lorsalin.freeonline12.extra.FROM_URI",
                                    trackItem.getUrl());

                            intent.putExtra(
                                    "com.lorsalin.freeonline12.extra.AUTOPLAY",
                                    true);

                            startService(intent);
                        }
                    }
                }
                break;

            case 12: // Download Only
                // Same as Download & Play, except that AUTOPLAY and the last argument of the
                // direct call are false.
                if (playlist != null) {
                    trackItem = playlist.getItem(position);
                    if (trackItem != null && trackItem.isCacheable()
                            && !trackItem.getSource().isLiveStream()) {

                        if (audioCacheService != null) {
                            // The cache service is already running, so
                            // call it directly.
                            audioCacheService
                                    .download(trackItem.getUrl(),
                                            false,
                                            false);
                        } else {
                            Intent intent = new Intent(
                                    "com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra(
                                    "com.lorsalin.freeonline12.extra.FROM_URI",
                                    trackItem.getUrl());

                            intent.putExtra(
                                    "com.lorsalin.freeonline12.extra.AUTOPLAY",
                                    false);

                            startService(intent);
                        }
                    }
                }
                break;

            case 13:
                // Deletes the cached copy only through a bound cache service; unlike group 19,
                // there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        audioCacheService.deleteItem(trackItem
                                .getUrl());
                    }
                }
                break;

            case 14: // Play
                playTrack(position);
                break;

            case 15:
                playTrack(position);
                break;

            case 16: // pause, if this is the current track
                // Pause and stop act only when the service plays this playlist and the chosen row
                // is its current track; other rows are ignored.
                if (audioService != null && playlist != null) {
                    boolean isPlaylistAndState = false;

                    isPlaylistAndState = playlist
                            .hasSameOrder(audioService.getPlaylist());

                    if (isPlaylistAndState) {
                        if (playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);

                            final Intent intent = new Intent(
                                    audioService.getPauseAction(), null,
                                    this, audioService.getClass());

                            startService(intent);
                        }
                    }
                }
                break;

            case 17: // stop, if this is the current track
                if (audioService != null && playlist != null) {
                    boolean isPlaylistAndState = false;

                    isPlaylistAndState = playlist
                            .hasSameOrder(audioService.getPlaylist());

                    if (isPlaylistAndState) {
                        if (playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);

                            final Intent intent = new Intent(
                                    audioService.getStopAction(), null,
                                    this, audioService.getClass());

                            startService(intent);
                        }
                    }
                }
                break;

            case 18:
                // Resets the saved progress for the row's uri to 0. For the track now playing, it
                // also seeks the player to 0; for other rows, it needs a bound cache service. The
                // list is redrawn whenever either branch ran.
                if (audioService != null && playlist != null) {
                    boolean isPlaylistAndState = false;

                    isPlaylistAndState = playlist
                            .hasSameOrder(audioService.getPlaylist());

                    boolean removed = false;

                    if (isPlaylistAndState && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getItemUri(position), 0);
                        }

                        removed = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getItemUri(position), 0);
                            removed = true;
                        }
                    }
                    if (removed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19: // delete the cached copy
                // Deletes the cached copy directly when the cache service is bound, and otherwise
                // sends a DELETE intent carrying the uri.
                if (playlist != null) {
                    trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService
                                    .deleteItem(trackItem.getUrl());
                        } else {
                            Intent intent = new Intent(
                                    "com.lorsalin.freeonline12.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra(
                                    "com.lorsalin.freeonline12.extra.FROM_URI",
                                    trackItem.getUrl());

                            startService(intent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the layout and controls, restores saved state, and then picks the playlist
        // source. It either waits on a load or expansion already in progress, requests a load of
        // an expandable playlist, or builds a fixed playlist straight from the resource arrays.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID, the inflated controls keep the id from their own layout instead of
            // taking the stub's.
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControls = musicControlsStub.inflate();
            if (musicControls == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) musicControls
                        .findViewById(R.id.track_title);

                if (trackTitle != null) {
                    // Color.parseColor throws IllegalArgumentException for text it cannot parse,
                    // and the catch then leaves the default colour.
                    try {
                        trackTitle.setTextColor(Color
                                .parseColor("#bebebe"));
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

        final ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }

        final ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }

        View shuffle = findViewById(R.id.indicator_shuffle_box);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }

        View repeat = findViewById(R.id.indicator_repeat_box);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }
        
        // Resolved only once; a value already set is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false,
                    homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView lv = getListView();

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv);

        View both = findViewById(R.id.background_frosting);
        if (both != null) {
            both.setBackgroundColor(0x7F333333);
        }
        
        boolean showingTrackInfo = false;

        // Everything in this block is restored only on recreation; a fresh start keeps the field
        // defaults.
        if (savedInstanceState != null) {
            showingTrackInfo = trackInfoShowing = savedInstanceState
                    .getBoolean("ShowingTrackInfo");

            trackInfoItem = savedInstanceState
                    .getParcelable("GettingTrackInfo");

            // A fetch that was still running counts as showing track info, even if the dialog flag
            // was false.
            if (trackInfoItem != null) {
                showingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");

            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");

            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");

            trackInfoYear = savedInstanceState.getString("TrackInfoYear");

            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");

            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The restored status text is pushed back into the title view at once.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        // Cleared before choosing a source, so this creation never starts track 0 by itself.
        needsPlaylistSync = false;
        // When the manager is already loading or expanding, no new request is sent. Expandability
        // is recomputed only on a fresh start, since a recreated activity restored it above.
        if (Audio71434_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio71434_track_types,
                        R.array.Audio71434_track_files);

                needRefreshAction = playlistExpandable;
            }

            // A running expansion gets the progress indicator back, deferred until the menu exists
            // if need be.
            if (Audio71434_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio71434_track_types,
                    R.array.Audio71434_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // maxAge is 0 when track info is shown or being fetched, and one day, 24 * 60 * 60
                // * 1000 ms, otherwise.
                loadPlaylist(trackInfoShowing || showingTrackInfo ? 0 : 24 * 60 * 60
                        * 1000);
            } else {
                // The playlist cannot be expanded, so build it directly
                // from the resources.

                playlist = new PlaylistBuilder(this)
                        .setId("Audio71434/playlist_496514_529499_71434")
                        .addTracks(this,
                                R.array.Audio71434_track_files,
                                R.array.Audio71434_track_titles,
                                R.array.Audio71434_track_descriptions,
                                R.array.Audio71434_track_types)
                        .setLoadMode(
                                PlaylistLoadMode.AUTOMATIC).setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(this.getClass().getName()).build();

                // Shown at once, since no manager request was made for this list.
                updateListAdapter(lv);
            }
        }

        // Volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        UiHelper.init(this);

        // Records the current rotation; a null display leaves -1.
        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Display d = w.getDefaultDisplay();

        if (d != null) {
            displayRotationValue = d.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        // Each added item takes info.position as its id and a group number naming the action,
        // matching the switch in onContextItemSelected. No items are added unless listId is a
        // valid playlist index.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listId = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(listId)) {
            AudioItem trackItem = playlist.getItem(listId);

            // A null track still gets the menu, under a generic header and without the track info
            // entry.
            if (trackItem != null) {
                menu.setHeaderTitle(trackItem.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, checked through hasPhone.
            if (ringtoneEnabled && hasPhone()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
            // For cacheable, non-live tracks, the entry depends on isCached: a cached file offers
            // delete (group 19), and otherwise download only (group 12).
            if (trackItem != null && trackItem.isCacheable() && !trackItem.getSource().isLiveStream()) {
                boolean kept = isCached(trackItem.getUrl());
                menu.add(kept ? 19 : 12, info.position, 0,
                        kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog ids: 0 is the about dialog, 2 the track info details and 3 the progress shown
        // while the details are fetched.
        Dialog dialog = null;

        switch (id) {
        case 0:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
            
        case 2:
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // removeDialog discards the dialog, so the next showDialog(2)
                                    // builds and inflates a fresh one; trackInfoView is nulled on
                                    // a later pass of the handler's loop.
                                    removeDialog(2);

                                    Handler handler = new Handler();
                                    handler.post(new Runnable() {
                                        public void run() {
                                            trackInfoView = null;
                                        }
                                    });

                                    trackInfoShowing = false;
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cancelling does the same clean-up as pressing OK.
                                    trackInfoShowing = false;
                                    removeDialog(2);
                                    Handler handler = new Handler();
                                    handler.post(new Runnable() {
                                        public void run() {
                                            trackInfoView = null;
                                        }
                                    });
                                }
                            }).create();
            break;

        case 3:
            // The progress dialog's cancel listener below stops the fetch and forgets the item.
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);

            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancel the task (on cancel, onPostExecute does not get
                    // called)
                    if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;
                    }
                    // Clearing trackInfoItem also keeps a later save from recording a fetch in
                    // progress.
                    trackInfoItem = null;
                    removeDialog(3);
                }
            });
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The screen's own menu is inflated first and the default menu after it.
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem shareAction = menu.findItem(R.id.share);
            if (shareAction != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareAction
                        .getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built now, so it reflects what is playing when the menu
                    // is created.
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item stays only for expandable playlists, and a progress request made before
        // the menu existed is applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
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

        // Stops any running track info fetch, then drops the service reference and the album art
        // drawables.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        
        this.audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView l, final View v,
            int position, final long id) {
        // Turns the row position into a playlist index and plays it; negative indexes are ignored.
        int listId = listOffset + position;
        if (listId >= 0) {
            playTrack(listId);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items this switch marks handled stop here. Others, including the shuffle items, which
        // leave handled false, also go to ActionBarHelper and then to the superclass.
        boolean handled = false;

        int menuItem = item.getItemId();
        switch (menuItem) {
        case R.id.stop:
            if (audioService != null) {
                final Intent intent = new Intent(
                        audioService.getStopAction(), null, this,
                        audioService.getClass());

                startService(intent);
            }
            handled = true;
            break;
        case R.id.refresh:
            // The list position is saved first so updateListAdapter can restore it after the
            // expanded playlist arrives.
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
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
            // Repeat items count as handled only when a playlist exists.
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
            boolean foundTrack = false;

            if (playlist != null && audioService != null) {
            }

            if (!foundTrack) {
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
            }
            handled = true;
            break;
        }

        return handled || ActionBarHelper.handleOptionsItem(Audio71434.this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        // Saving the scroll position and player state here lets updateListAdapter restore them
        // after recreation or a reload.
        saveListPosition();

        retainingInstance = false;

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs each time a managed dialog is shown: for 2 it copies the track info strings into
        // the inflated view, and for 3 it starts the task that fetches them.
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            boolean autoSet = trackInfoShowing;

            // Fills the view only while the dialog is meant to be showing and its view exists.
            if (autoSet && trackInfoView != null) {
                ScrollView sv;
                final TextView titleText = (TextView) trackInfoView
                        .findViewById(R.id.title_text);

                if (titleText != null) {
                    // An empty or null title shows the track_has_no_title text instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                final View artistHeading = trackInfoView
                        .findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView
                        .findViewById(R.id.artist_line);
                final TextView artistText = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);

                // Artist, album, year, shoutcast and description each follow one pattern: heading,
                // divider line and text become visible with the value set, or all three are
                // hidden.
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

                final View albumHeading = trackInfoView
                        .findViewById(R.id.album_heading);
                final View albumLine = trackInfoView
                        .findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView
                        .findViewById(R.id.album_text);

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

                final View yearHeading = trackInfoView
                        .findViewById(R.id.year_heading);
                final View yearLine = trackInfoView
                        .findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView
                        .findViewById(R.id.year_text);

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

                final View shoutcastHeading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);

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

                final View descriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView
                        .findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);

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
                        // Once the description is set, the saved scroll offset is applied in a
                        // runnable posted to the scroll view, which runs later on the UI thread.
                        sv = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (sv != null) {
                            sv.post(new Runnable() {
                                @Override
                                public void run() {
                                    sv.scrollTo(0, trackInfoScrollY);
                                }
                            });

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
        } else if (id == 3) {
            // Chooses the fetch by source: a live stream by its url, an asset through a file
            // descriptor opened from the app's assets, and anything else by its url as a file.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    trackInfoItem = item;
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(
                            new RemoteTrackInfoListener(this, item));

                    trackInfoTask = task;
                    task.execute(item.getUrl());
                } else {
                    trackInfoItem = item;
                    TrackInfoCallback2 listener = new TrackInfoCallback2(this, item);
                    if (item.isAsset()) {
                        AssetTrackInfoTask task = new AssetTrackInfoTask(
                                listener);

                        trackInfoTask = task;
                        try {
                            // Asset names are relative to the playlist folder: folder "audio" and
                            // url "a.mp3" open "audio/a.mp3", and an empty or null folder uses the
                            // url alone.
                            String item_fname = item.getUrl();
                            if (playlist == null) {
                                // A missing playlist takes the same IOException path as a missing
                                // asset.
                                throw new IOException("Playlist not loaded");
                            }
                            String audioFolder = playlist
                                    .getFolder();

                            if (audioFolder != null && !"".equals(audioFolder)) {
                                item_fname = audioFolder + "/" + item_fname;
                            }

                            task.execute(getAssets().openFd(item_fname));
                        } catch (IOException e) {
                            // On failure, the task and item are cleared and an error toast is
                            // posted.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Audio71434.this,
                                                R.string.error_could_not_get_selected_item,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } else {
                        FileTrackInfoTask task = new FileTrackInfoTask(
                                listener);

                        trackInfoTask = task;
                        task.execute(item.getUrl());
                    }
                }
            } else {
                // With no item stored, a no_track toast is posted instead.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String errorText = getString(R.string.no_track);

                            Toast.makeText(Audio71434.this, errorText,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu items that match the persisted shuffle and repeat modes each time the
        // menu is about to be shown.
        boolean result = false;

        // Check appropriate shuffle menu item
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu shuffleMode = shuffleMenu.getSubMenu();

            if (shuffleMode != null) {
                int shuffleId = getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;

                MenuItem mode = shuffleMode.findItem(shuffleId);

                if (mode != null) {
                    mode.setChecked(true);
                }
            }
        }

        // Check appropriate repeat menu item
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu repeatMode = repeatMenu.getSubMenu();

            if (repeatMode != null) {
                int repeatId;
                RepeatMode mode = getRepeatMode();

                switch (mode) {
                case OFF:
                    repeatId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    repeatId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    repeatId = R.id.repeat_mode_all;
                    break;
                default:
                    repeatId = R.id.repeat_mode_off;
                    break;
                }

                MenuItem item = repeatMode.findItem(repeatId);

                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed: an EXPANDED status repeats the expansion, and a
        // SAVED status reloads the file with a one-day max age; other statuses keep the current
        // list.
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Audio71434_PlaylistManager
                    .getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, after onCreate has set up the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared after use, so a later resume without a restore does not reapply it.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is retaining state; onPause clears the flag again.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The ListView state is saved as well and also kept in listState.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        // An unfinished fetch is saved, so onCreate treats track info as showing.
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        savedInstanceState.putBoolean("ShowingTrackInfo", trackInfoShowing);
        // The scroll offset is read from the live view only while the dialog shows; otherwise none
        // is saved, and onCreate falls back to 0.
        if (trackInfoShowing && trackInfoView != null) {
            View scrollViewTemp = (View) trackInfoView
                    .findViewById(R.id.scrollview);
            if (scrollViewTemp != null) {
                trackInfoScrollY = scrollViewTemp.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);

        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);

        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);

        savedInstanceState.putString("TrackInfoYear", trackInfoYear);

        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);

        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        // The pending progress flag, the refresh flag and expandability are saved so onCreate can
        // skip recomputing them on recreation.
        savedInstanceState
                .putBoolean("StartProgressWhenActionReady", progressPending);

        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);

        savedInstanceState.putBoolean("PlaylistIsExpandable",
                playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);

    }

    @Override
    protected void onStart() {
        // Reconnects what onStop released: binds the audio and cache services, registers the three
        // receivers, then refreshes the seek bar.
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);
        
        // Binds with the START intent and player type 0; serviceBinding is set first, so a second
        // onStart before the connection arrives does not bind again.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent(
                    "com.lorsalin.freeonline12.audio.action.START", null, this,
                    AudioService.class);

            intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE",
                    0);

            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null, so a repeated
        // onStart does not register it twice; onStop unregisters and nulls them.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.lorsalin.freeonline12.broadcast.STATE_CHANGED");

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

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.lorsalin.freeonline12.Audio71434.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.lorsalin.freeonline12.Audio71434.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lorsalin.freeonline12.Audio71434.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lorsalin.freeonline12.Audio71434.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lorsalin.freeonline12.Audio71434.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Refreshes the controls now; if the service is not connected yet, the bar is just
        // disabled.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is written out on stop unless the manager reports a save or an
        // expansion under way.
        if (playlistExpandable && !Audio71434_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // Unbinding resets both binding flags, so the next onStart binds afresh.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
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

        // Cached views are dropped so the next start looks them up again, and the progress
        // indicator is cleared.
        trackTitleView = null;
        seekBar = null;
        hideProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Updates the controls from the audio service's broadcasts. Every broadcast is ignored unless
     * the service is playing this activity's playlist, so a service playing a different playlist
     * leaves this screen unchanged.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Audio71434 activity;

        public AudioServiceReceiver(Audio71434 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();

            if (activity.isPlayingPlaylist()) {
                if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED"
                        .equals(action)) {
                    String state = intent
                            .getStringExtra("com.lorsalin.freeonline12.extra.STATE");

                    intent.getIntExtra(
                            "com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);

                    // The state arrives as an enum name; PlaybackState.valueOf throws for a
                    // missing or unknown name.
                    PlaybackState playerState = PlaybackState
                            .valueOf(state);

                    switch (playerState) {
                    // Playing refreshes the bar and shows pause; the ticker is stopped and the
                    // current time made visible.
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);

                        if (activity.playerRefresher != null
                                && activity.currentTimeView != null) {

                            activity.playerRefresher.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Paused shows play and starts the ticker.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.playerRefresher != null) {
                            activity.playerRefresher.start();
                        }
                        break;

                    // Stopped resets the bar and the time, and clears the title unless it already
                    // shows the no_track text.
                    case Stopped:
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity
                                    .findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");

                        activity.updatePlayPauseButtons(false);

                        if (activity.playerRefresher != null
                                && activity.currentTimeView != null) {

                            activity.playerRefresher.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (activity.statusText != null
                                && !activity.statusText
                                        .equals(activity
                                                .getString(R.string.no_track))) {
                            // Clear any status text other than "no track"
                            activity.setTrackTitle("");
                        }
                        break;

                    // Preparing shows the service's now-playing text, shows pause, stops the
                    // ticker and resets the bar.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService
                                    .getNowPlayingText());
                        }

                        activity.updatePlayPauseButtons(true);

                        if (activity.playerRefresher != null
                                && activity.currentTimeView != null) {

                            activity.playerRefresher.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;

                    default:
                        break;
                    }

                    // After any state change the list is redrawn.
                    BaseAdapter adapter = (BaseAdapter) activity
                            .getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED"
                        .equals(action)) {
                    // Position updates are dropped while the activity has no seek bar reference,
                    // for example after onStop.
                    if (activity.seekBar != null) {

                        int position = intent
                                .getIntExtra(
                                        "com.lorsalin.freeonline12.extra.SEEK_POSITION",
                                        0);

                        activity.seekBar.setProgress(position);

                        activity.setCurrentTime(TimeFormatter.format(position));
                    }
                } else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED"
                        .equals(action)) {
                    String nowPlayingText = intent
                            .getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");

                    // An empty text becomes no_track; a non-empty text while the service is
                    // stopped is blanked, unless the title already reads no_track.
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = activity
                                .getString(R.string.no_track);
                    } else if ((activity.audioService != null)
                            && (activity.audioService.getState() == PlaybackState.Stopped)) {

                        if (activity.statusText != null
                                && !activity.statusText
                                        .equals(activity
                                                .getString(R.string.no_track))) {
                            // Clear any status text other than "no track"
                            nowPlayingText = "";
                        }
                    }

                    activity.setTrackTitle(nowPlayingText);
                } else if ("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED"
                        .equals(action)) {
                    // nothing to do when the track changes
                } else if ("com.lorsalin.freeonline12.broadcast.ERROR"
                        .equals(action)) {
                    String errorMessage = intent
                            .getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");

                    // A null error message leaves the title as it is.
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Adopts playlists delivered by the playlist manager service and stops the progress indicator.
     * LOADED and EXPANDED share one flow: note whether the service was playing the old list,
     * install the new list with the persisted modes, sync it to the service, refresh the list and
     * indicators, and give it to the service if it was playing the old one.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio71434 activity;
        
        public PlaylistManagerReceiver(Audio71434 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            boolean isPlaylistAndState = false;

            if ("com.lorsalin.freeonline12.Audio71434.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {

                // Computed before the field is replaced. With a bound service that has no
                // playlist, the flag stays true, so the new list is handed to it.
                isPlaylistAndState = activity.audioService != null;

                if (isPlaylistAndState) {
                    if (activity.audioService.getPlaylist() != null) {
                        isPlaylistAndState = activity.audioService
                                .getPlaylist().hasSameOrder(activity.playlist);
                    }
                }

                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder shuffleMode = activity.getShuffleMode();

                Playlist newPlaylist = Audio71434_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    // The new list takes the persisted repeat and shuffle modes before it is
                    // synced or shown.
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(shuffleMode);

                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    activity.updateShuffleIndicator(activity
                            .getShuffleMode());
                    activity.updateRepeatIndicator(activity
                            .getRepeatMode());
                    // Only the loaded path saves here; expansion was requested with
                    // SAVE_AFTER_EXPANDING set.
                    activity.savePlaylist();

                    if (isPlaylistAndState) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }

                    activity.updateSeekBar();
                    // If the service is paused on this playlist, the ticker is restarted.
                    if (activity.audioService != null && activity.isPlayingPlaylist()) {
                        
                        if (activity.audioService.getState() == PlaybackState.Paused) {
                            if (activity.playerRefresher != null) {
                                activity.playerRefresher.start();
                            }
                        }
                    }
                }

            } else if ("com.lorsalin.freeonline12.Audio71434.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {

                // A playlist that could not be loaded is built by expansion instead.
                activity.expandPlaylist();
            } else if ("com.lorsalin.freeonline12.Audio71434.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {

                isPlaylistAndState = activity.audioService != null;

                if (isPlaylistAndState) {
                    if (activity.audioService.getPlaylist() != null) {
                        isPlaylistAndState = activity.audioService
                                .getPlaylist().hasSameOrder(activity.playlist);
                    }
                }

                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder shuffleMode = activity.getShuffleMode();

                Playlist newPlaylist = Audio71434_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(shuffleMode);

                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    activity.updateShuffleIndicator(activity
                            .getShuffleMode());
                    activity.updateRepeatIndicator(activity
                            .getRepeatMode());

                    if (isPlaylistAndState) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                }
                
                // Progress is hidden even when the manager returned no playlist.
                activity.hideProgress();
            } else if ("com.lorsalin.freeonline12.Audio71434.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // Nothing to do once the playlist is saved.

            } else if ("com.lorsalin.freeonline12.Audio71434.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusName = intent
                        .getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");

                // Only ERROR_EXPANDING needs action here; PlaylistStatus.valueOf throws on an
                // unknown status name.
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus
                            .valueOf(statusName);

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

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions and
     * unregistered in onStop; onReceive only tells the two actions apart.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio71434 activity;

        public SetRingtoneReceiver(Audio71434 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();

            if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET"
                    .equals(action)) {
            } else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR"
                    .equals(action)) {
            }
        }
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio71434 activity;

        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }
}
