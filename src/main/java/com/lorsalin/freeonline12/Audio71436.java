/*
 * Shows a list of audio tracks and controls their playback through a bound AudioService, with
 * track caching through a bound AudioCacheService. The playlist is either built directly from
 * resource arrays or loaded and expanded by the Audio71436_PlaylistManager service, whose results
 * come back through Audio71436$PlaylistManagerReceiver. onStart binds both services and registers
 * three receivers, and onStop unbinds and unregisters them, so the receivers only change the
 * controls while the screen is started. Shuffle and repeat modes are kept in the shared
 * preferences file "com.lorsalin.freeonline12.AudioActivity" and copied to both the local playlist
 * and the service's playlist. The context menu sets tracks as ringtones, shares them, shows their
 * track info and downloads or deletes their cached copies.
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

public class Audio71436 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sEnabled = true;
    /**
     * The activity's own playlist. The receivers replace it when the manager loads or expands it,
     * and isPlayingPlaylist compares it with the service's playlist to decide whether the controls
     * act on the service.
     */
    Playlist playlist;
    /**
     * Null until the player connection supplies the service, and set to null again in onDestroy;
     * every use checks for null first.
     */
    AudioService audioService;
    private Audio71436$AudioServiceReceiver audioReceiver;
    private Audio71436$SetRingtoneReceiver ringtoneReceiver;
    private Audio71436$PlaylistManagerReceiver playlistReceiver;
    PlaylistLoader playlistLoader;
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show refresh progress that came before the refresh menu item existed;
     * onCreateOptionsMenu replays it once the item is created.
     */
    private boolean progressVisible;
    /**
     * Whether the options menu keeps the refresh item. It is set for expandable playlists and
     * saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track resource arrays describe a playlist that has to be loaded or expanded by
     * the manager service, rather than built directly.
     */
    private boolean playlistExpandable;
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it in from ActionBarHelper.
     */
    int themeStyle = -1;
    private PlayerType playerType = PlayerType.STREAM;
    TextView timeCurrentView;
    private TextView timeTotalView;
    boolean blinkVisible;
    /**
     * The last text passed to setTrackTitle. It is saved in the instance state and compared with
     * the no_track string by the receivers.
     */
    String statusText;
    private Toast toast = null;
    private ImageButton playButton;
    private ImageButton pauseButton;
    SeekBar seekBar;
    /**
     * serviceBound is true while the player connection is bound; serviceStarted keeps onStart from
     * binding a second time before serviceBound is set. onStop resets both.
     */
    boolean serviceBound = false;
    private boolean serviceStarted = false;
    private AsyncTask cacheRefreshTask;
    /**
     * The list scroll state taken in onSaveInstanceState, and restored once in onResume.
     */
    private Parcelable listState;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * Whether the track info dialog is showing, and its scroll offset, both saved across
     * recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * The item whose track info dialog 3 is fetching, and the task fetching it. onDestroy cancels
     * the task.
     */
    AudioItem pendingItem;
    TrackInfoTask pendingTask;
    /**
     * Values shown by the track info dialog (id 2) in onPrepareDialog. They are saved and restored
     * across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * When true, the next updateListView call that has a service starts track 0 and then clears
     * the flag.
     */
    boolean playlistSyncPending;
    /**
     * Added to adapter positions to turn them into playlist indices when rows are clicked or used
     * from the context menu.
     */
    private int listOffset;
    /**
     * Switches for each context menu action; the menu only offers, and the handler only carries
     * out, actions whose switch is on.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    AudioCacheService cacheService;
    boolean suppressRefresh = false;
    /**
     * Runs error actions from onPrepareDialog after the dialog has finished being prepared.
     */
    private final Handler uiHandler = new Handler();
    private int displayRotation = -1;
    private ServiceConnection playerConnection = new PlayerConnection(this);
    private ServiceConnection cacheConnection = new CacheConnection71436(this);
    /** Whether the cache connection holds the bound AudioCacheService. */
    boolean cacheBound;
    /**
     * The audio receiver starts this ticker when playback pauses, and stops it when playback is
     * preparing, playing or stopped.
     */
    ProgressTicker progressTicker = new ProgressTicker(new TickerCallback71436(this));
    /**
     * Posted to the seek bar one second after refreshSeekBar while the service is playing.
     */
    Runnable seekBarUpdater = new SeekBarUpdater71436(this);
    private TextView trackTitleView;
    private ImageView backgroundFrosting;

    /**
     * Builds the "listening to" text from an item's metadata. With a title, the album, artist and
     * year that are present go in parentheses, and the URL is appended when isUriShown() holds.
     * Without a title, the URL is used on its own. For example, title "Song", no album, artist
     * "Band" and year "1999" gives "Song (Band, 1999)". A null item, or one with no title and no
     * URL, formats an empty label.
     */
    private String buildTrackLabel(AudioItem item) {
        String label = "";

        if (item != null) {
            String title = item.getTitle();

            if ((title != null) && (title.length() > 0)) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = false;
                boolean hasArtist = false;
                boolean hasYear = false;

                if ((album != null) && (album.length() > 0)) {
                    hasAlbum = true;
                }

                if ((artist != null) && (artist.length() > 0)) {
                    hasArtist = true;
                }

                if ((year != null) && (year.length() > 0)) {
                    hasYear = true;
                }

                // The album, artist and year are joined in that order with ", ", and any that are
                // empty are skipped.
                if (hasAlbum || hasArtist || hasYear) {
                    label += title + " (";

                    if (hasAlbum) {
                        label += album;

                        if (hasArtist) {
                            label += ", " + artist;
                        }

                        if (hasYear) {
                            label += ", " + year;
                        }
                    } else if (hasArtist) {
                        label += artist;

                        if (hasYear) {
                            label += ", " + year;
                        }
                    } else if (hasYear) {
                        label += year;
                    }

                    label += ")";
                } else {
                    label = title;
                }

                if (item.isUriShown()) {
                    if (label.length() > 0) {
                        label += " ";
                    }

                    label += item.getUrl();
                }
            } else {
                String url = item.getUrl();

                if ((url != null) && (url.length() > 0)) {
                    label = item.getUrl();
                } else {
                    label = "";
                }
            }
        }

        return getString(R.string.listening_to, label);
    }

    /**
     * Each check shows its own long toast on failure, in this order: external storage is mounted,
     * a playlist exists, the index gives an item, the item is not a live stream, and a ringtone
     * has telephony. Only when all checks pass is SetRingtoneService started with the item, the
     * playlist folder and the type.
     */
    private void setAsRingtone(int trackIndex, int type) {
        final String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;

            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }

                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream,
                                ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Without telephony only the ringtone type is refused; notification and
                        // alarm sounds are still allowed.
                        if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent srs = new Intent(this, SetRingtoneService.class);
                            srs.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM",
                                    item);
                            srs.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            srs.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(srs);
                        }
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
                            ringtoneTypeName(type)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the manager service to load the saved playlist JSON, no older than maxAgeMillis. The
     * results handled by Audio71436$PlaylistManagerReceiver include NOT_LOADED, which falls back
     * to expandPlaylist.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent si = new Intent("com.lorsalin.freeonline12.Audio71436.PlaylistManager.action.LOAD", null, this, Audio71436_PlaylistManager.class);
        si.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71436_playlist.json");
        si.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(si);
    }

    void updateListView(ListView view) {
        if (view != null) {
            // The adapter is created only the first time; after that the same adapter is given the
            // new playlist, so list callbacks keep pointing at one adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio71436));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            final SharedPreferences state = getPreferences(MODE_PRIVATE);

            if (state != null) {
                // Restores the position that saveListPosition stored: the first visible row and
                // its pixel offset from the top. For example, index 5 and top -12 show row 5
                // scrolled up by 12 pixels.
                final int listIndex = state.getInt("listIndex", 0);
                final int listTop = state.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (playlistSyncPending && (playlist != null) && (audioService != null)) {
                final boolean samePlaylist = playlist.matches(audioService.getPlaylist());

                // Track 0 starts only when the service is idle, or active on a different playlist.
                // The flag is then cleared so the automatic start happens at most once.
                if (audioService.isIdle() || (audioService.isActive() && !samePlaylist)) {
                    playTrack(0);
                }

                playlistSyncPending = false;
            }
        }
    }

    void updateShuffleIcon(PlayOrder mode) {
        final ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);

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
     * Applies the order to both the local playlist and the service's playlist. The service's
     * playlist is reshuffled only when hasSameOrder reports that it differs from the local one, or
     * when there is no local playlist. The mode is saved as PLAYLIST_MODE, which getShuffleMode
     * reads back, so it survives restarts.
     */
    private void setShuffleMode(PlayOrder mode, String toastMsg) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);

            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        final Playlist other = (audioService != null) ? audioService.getPlaylist() : null;

        if (other != null) {
            other.setPlayOrder(mode);

            if (mode == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    if (!other.hasSameOrder(playlist)) {
                        other.shuffle();
                    }
                } else {
                    other.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);
        final SharedPreferences state = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);

        if (state != null) {
            final SharedPreferences.Editor editor = state.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes the preference synchronously, so getShuffleMode sees the new mode
                // straight away.
                editor.commit();
            }
        }

        if ((toastMsg != null) && (toastMsg.length() > 0)) {
            showToast(toastMsg);
        }
    }

    void updateRepeatIcon(RepeatMode mode) {
        final ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatIcon != null) {
            switch (mode) {
            case OFF:
                repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK:
                repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS:
                repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            default:
                repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Sets the mode on the service and on the local playlist, updates the icon and saves the mode
     * as REPEAT_MODE, which getRepeatMode reads back.
     */
    private void setRepeatMode(RepeatMode mode, String toastMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIcon(mode);

        final SharedPreferences state = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);

        if (state != null) {
            final SharedPreferences.Editor editor = state.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((toastMsg != null) && (toastMsg.length() > 0)) {
            showToast(toastMsg);
        }
    }

    /**
     * A single Toast is created once and reused, so repeated mode toggles replace its text instead
     * of queueing new toasts. Null or empty messages are ignored.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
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
     * The pause button replaces the play button only when isPlaying is true and the service is
     * playing this activity's playlist. For example, when the service is playing some other
     * playlist, the play button stays visible.
     */
    void updatePlayButtons(boolean isPlaying) {
        final boolean switchButtons = isPlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (switchButtons) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (switchButtons) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** Whether the cache service holds a local file for the given track URL. */
    boolean isCached(String url) {
        // The cached copy is looked for at the path the cache service gives for the URL. A missing
        // service, or a null or empty URL, counts as not cached.
        return (cacheService != null) && (url != null) && (url.length() > 0)
                && new File(cacheService.getPath(url)).exists();
    }

    private void setTotalTimeText(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }

        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException, so callers must pass one of them.
     */
    private String ringtoneTypeName(int type) {
        String typeName;

        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeName;
    }

    /**
     * The view is looked up once and kept; a missing view makes the call do nothing.
     */
    void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    final void setTrackTitle(String title) {
        // statusText is updated even when the title view cannot be found, so the saved instance
        // state still holds the latest title.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds an empty playlist with this screen's id, modes and owner, and gives it to the manager
     * through its static setPlaylist. Then it sends EXPAND with the resource arrays and
     * SAVE_AFTER_EXPANDING, and shows refresh progress until an EXPANDED broadcast or an
     * ERROR_EXPANDING status arrives. If the builder returns null, the list is refreshed with the
     * existing playlist instead.
     */
    final void expandPlaylist() {
        final Intent si = new Intent("com.lorsalin.freeonline12.Audio71436.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio71436_PlaylistManager.class);
        final Playlist pl = new PlaylistBuilder(this).setId("Audio71436/playlist_496514_529499_71436")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();

        if (pl != null) {
            Audio71436_PlaylistManager.setPlaylist(pl);
            si.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", R.array.Audio71436_track_files);
            si.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio71436_track_titles);
            si.putExtra(
                    "com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio71436_track_descriptions);
            si.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio71436_track_types);
            si.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71436_playlist.json");
            si.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(si);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * The saved REPEAT_MODE preference wins, with OFF when the key is missing. The playlist, the
     * service and OFF are used only if the preferences are null. A stored name that is not a
     * RepeatMode constant makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        final SharedPreferences state = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);

        if (state != null) {
            mode = RepeatMode.valueOf(state.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Same lookup order as getRepeatMode, using PLAYLIST_MODE and defaulting to SEQUENTIAL.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder mode = null;
        final SharedPreferences state = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);

        if (state != null) {
            mode = PlayOrder.valueOf(state.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
     * Stores the first visible row and its top offset, which is 0 when the list has no rows, in
     * the activity's private preferences for updateListView. It also stores the playlist's player
     * state and current index when a playlist exists.
     */
    private void saveListPosition() {
        final int index = getListView().getFirstVisiblePosition();
        View item = getListView().getChildAt(0);
        final int top = (item == null) ? 0 : item.getTop();
        final SharedPreferences state = getPreferences(MODE_PRIVATE);

        if (state != null) {
            final SharedPreferences.Editor editor = state.edit();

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
     * True only when both playlists exist and matches() pairs them. Every playback control uses
     * this to decide whether to talk to the service or only change the local playlist.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null)
                && (playlist != null)
                && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager is treated as having telephony; only PHONE_TYPE_NONE counts as no
     * telephony.
     */
    private boolean hasTelephony() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * The share text comes from the first source that gives one. First is the service's
     * now-playing text, unless it is the no_track string, followed by the URL when the current
     * item shows it. Next is the label of the local playlist's current item. Last is "listening
     * to" with the app name.
     */
    private Intent createShareIntent() {
        String shareTitle = "";

        if ((audioService != null) && audioService.hasTrack()) {
            final String trackName = audioService.getNowPlayingText();

            if ((trackName != null) && (trackName.length() > 0)
                    && !trackName.equals(getString(R.string.no_track))) {
                shareTitle = getString(R.string.listening_to, trackName);
            }

            final AudioItem item = audioService.getCurrentItem();

            if ((item != null) && item.isUriShown()) {
                if (shareTitle.length() > 0) {
                    shareTitle += " ";
                }

                shareTitle += item.getUrl();
            }
        } else if ((playlist != null)
                && (playlist.getCurrentIndex() != -1)) {
            shareTitle = buildTrackLabel(playlist.getCurrentItem());
        }

        if (shareTitle.length() == 0) {
            shareTitle = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeStyle));
        }

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
        return shareIntent;
    }

    /**
     * If the refresh menu item does not exist yet, the request is only recorded in
     * progressVisible; onCreateOptionsMenu shows the progress later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressVisible = false;
    }

    /**
     * The seek bar is looked up again on every call, because onStop sets it to null. It is enabled
     * only when the service is playing this playlist. When a track is loaded, the maximum,
     * position and times come from the service, and a position or duration of -1 shows "0:00". The
     * one-second updater is posted only while the service is playing.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if ((audioService != null) && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is taken from the service only when the title view has been
                    // dropped, which onStop and playTrack both do.
                    if (trackTitleView == null) {
                        final String trackName = audioService.getNowPlayingText();
                        setTrackTitle(trackName);
                    }

                    final int position = audioService.getPosition();

                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    final int duration = audioService.getDuration();

                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is installed on every refresh, replacing the earlier one.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener71436(this));

                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist is stored in the manager's static slot before SAVE is sent, so the service
     * writes the current playlist.
     */
    final void savePlaylistFile() {
        final Intent si = new Intent("com.lorsalin.freeonline12.Audio71436.PlaylistManager.action.SAVE", null, this, Audio71436_PlaylistManager.class);
        si.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71436_playlist.json");
        Audio71436_PlaylistManager.setPlaylist(playlist);
        startService(si);
    }

    /**
     * Hands a newly loaded playlist to the audio service, carrying over the
     * current track and player state when the service plays the same source.
     */
    void syncWithService(Playlist newPlaylist) {
        // With no service playlist, the new playlist is handed over as it is. When the service
        // plays something that matches neither the local playlist nor the new one, the method
        // returns without replacing the service's playlist.
        if ((audioService != null) && (newPlaylist != null)) {
            final Playlist current = audioService.getPlaylist();

            if (current != null) {
                Playlist.sync();

                if (!current.matches(playlist)) {
                    if (!current.matches(newPlaylist)) {
                        return;
                    }

                    // The service's current index is reused only when it still points at the item
                    // the service is playing. Otherwise the item is looked up in the new playlist,
                    // first with indexOf and then by URL. For example, a service item at 3 that
                    // sits at 7 in the new playlist gives index 7.
                    int index = current.getCurrentIndex();

                    if ((index == -1)
                            || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem item = audioService.getCurrentItem();

                        if (item != null) {
                            index = newPlaylist.indexOf(item);

                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1, or one outside the new playlist, leaves the new playlist's
                    // own current index as it is.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The service's playback state is copied whenever the service had a playlist, even
                // when the index was not remapped.
                newPlaylist.setState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();

            if (id == R.id.play) {
                // The local playlist is handed to the service before the play intent is sent, so
                // the track index refers to this playlist. The index is 0 when there is no
                // playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    final int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", trackIndex);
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
                // When the service is playing this playlist, the service moves to the previous
                // track; otherwise only the local playlist's selection moves and the list is
                // redrawn.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the saved mode, not on
                // the playlist's own mode.
                PlayOrder order = getShuffleMode();

                if (order == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each change with
                // its own toast.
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
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        // onCreateContextMenu uses the adapter position as the item id and the action as the group
        // id. Adding listOffset turns the position back into a playlist index.
        final int index = item.getItemId();

        if (index != -1) {
            handled = true;
            final int position = listOffset + index;

            // menu groups are the ids used when the context menu is built
            switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (notificationEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (alarmEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (playlist != null) {
                        final AudioItem pli = playlist.getItem(position);

                        if (pli != null) {
                            String shareTitle = buildTrackLabel(pli);

                            if (shareTitle.length() == 0) {
                                shareTitle = getString(
                                        R.string.listening_to,
                                        ActionBarHelper.getAppName(this, themeStyle));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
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

            // Remembers the item and opens progress dialog 3; onPrepareDialog then starts the task
            // that reads its track info.
            case 6:
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(position);

                    if (item2 != null) {
                        item2.getSource().isLiveStream();
                        pendingItem = item2;
                        showDialog(3);
                    }
                }
                break;

            // Downloads only cacheable items that are not live streams, with autoplay on in this
            // group and off in group 12. It calls the bound cache service directly, or starts
            // AudioCacheService with a DOWNLOAD intent when the service is not bound.
            case 11:
                if (playlist != null) {
                    final AudioItem item3 = playlist.getItem(position);

                    if ((item3 != null) && item3.isCacheable()
                            && !item3.getSource().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(item3.getUrl(), false, true);
                        } else {
                            final Intent ds = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            ds.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item3.getUrl());
                            ds.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
                            startService(ds);
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    final AudioItem item4 = playlist.getItem(position);

                    if ((item4 != null) && item4.isCacheable()
                            && !item4.getSource().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(item4.getUrl(), false, false);
                        } else {
                            final Intent ds = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            ds.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item4.getUrl());
                            ds.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
                            startService(ds);
                        }
                    }
                }
                break;

            case 13:
                if (playlist != null) {
                    if (cacheService != null) {
                        final AudioItem item5 = playlist.getItem(position);

                        if (item5 != null) {
                            cacheService.cancelDownload(item5.getUrl());
                        }
                    }
                }
                break;

            case 14:
                playTrack(position);
                break;

            case 15:
                playTrack(position);
                break;

            // Pausing (group 16) and stopping (group 17) act only when the chosen row is the
            // current track of the playlist the service is playing, and they turn off auto-resume
            // first.
            case 16:
                if ((audioService != null) && (playlist != null)
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                if ((audioService != null) && (playlist != null)
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            // Rewinds the chosen track. It seeks to 0 when the track is the one being played, and
            // sets the cache's saved progress for its URI to 0 when the cache service is bound.
            // The list is redrawn only if something changed.
            case 18:
                if ((audioService != null) && (playlist != null)) {
                    boolean positionChanged = false;

                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);

                        if (cacheService != null) {
                            cacheService.setProgress(
                                    playlist.getItemUri(position), 0);
                        }

                        positionChanged = true;
                    } else {
                        if (cacheService != null) {
                            cacheService.setProgress(
                                    playlist.getItemUri(position), 0);
                            positionChanged = true;
                        }
                    }

                    if (positionChanged) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deletes the cached copy directly through the bound service, or with a DELETE intent
            // when the service is not bound.
            case 19:
                if (playlist != null) {
                    final AudioItem item6 = playlist.getItem(position);

                    if (item6 != null) {
                        if (cacheService != null) {
                            cacheService.deleteItem(item6.getUrl());
                        } else {
                            final Intent cis = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            cis.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item6.getUrl());
                            startService(cis);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
            }
        }

        // Any item id other than -1 counts as handled, except for groups that fall to the default
        // branch.
        return handled || super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Inflates the music controls into the stub. If the inflate returns null the stub is
        // hidden; otherwise the track title is drawn in light grey.
        final ViewStub progressView = (ViewStub) findViewById(R.id.music_controls);

        if (progressView != null) {
            progressView.setLayoutResource(R.layout.music_controls);
            progressView.setInflatedId(View.NO_ID);
            final View realView = progressView.inflate();

            if (realView == null) {
                progressView.setVisibility(View.GONE);
            } else {
                final TextView trackView = (TextView) realView.findViewById(R.id.track_title);

                if (trackView != null) {
                    try {
                        trackView.setTextColor(Color
                                .parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default text colour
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

        ImageButton button = (ImageButton) findViewById(R.id.prev);

        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);

        if (button != null) {
            button.setOnClickListener(this);
        }

        View view = (View) findViewById(R.id.indicator_shuffle_box);

        if (view != null) {
            view.setOnClickListener(this);
        }

        view = (View) findViewById(R.id.indicator_repeat_box);

        if (view != null) {
            view.setOnClickListener(this);
        }

        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId((Context) this);
        }

        final ActionBar bar = getSupportActionBar();

        if (bar != null) {
            ActionBarHelper.configure(
                    bar,
                    false,
                    themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, bar, themeStyle);
        }

        final ListView lv = getListView();
        registerForContextMenu(lv);
        final View frosting = findViewById(R.id.background_frosting);
        boolean hasTrackInfo = false;

        if (frosting != null) {
            // 0x7F333333 is ARGB: dark grey at about half opacity.
            frosting.setBackgroundColor(0x7F333333);
        }

        // Restores the track info fields, the title and the menu flags. A pending track info item
        // means its info was still being fetched when the activity was recreated.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingItem != null) {
                hasTrackInfo = true;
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

            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        playlistSyncPending = false;

        // If the manager is already expanding, its broadcast will supply the playlist. Otherwise
        // an expandable playlist is loaded from its saved file, and a plain one is built straight
        // from the four resource arrays and shown.
        if (!Audio71436_PlaylistManager.isExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio71436_track_types,
                    R.array.Audio71436_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // a saved playlist is reused for up to one day
                loadPlaylist(showingTrackInfo || hasTrackInfo ? 0
                        : 86400000L);
            } else {
                playlist = new PlaylistBuilder(this).setId("Audio71436/playlist_496514_529499_71436")
                        .addTracks(this, R.array.Audio71436_track_files,
                                R.array.Audio71436_track_titles,
                                R.array.Audio71436_track_descriptions,
                                R.array.Audio71436_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
                updateListView(lv);
            }
        } else {
            // On a fresh start the expandable flag is worked out again; after recreation the
            // restored value is kept. Progress is shown while the manager is still busy.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio71436_track_types,
                        R.array.Audio71436_track_files);
            }

            if (Audio71436_PlaylistManager.isLoadingOrExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        UiHelper.init(this);
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The item id stays the adapter position, and onContextItemSelected adds listOffset again.
        // The menu is built only for a valid playlist index.
        final int position = info.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(position)) {
            final AudioItem item = playlist.getItem(position);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs telephony as well as its switch, the same rule
            // setAsRingtone enforces.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2,
                        info.position, 0,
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
            // Cacheable items that are not live streams get Delete (group 19) when already cached,
            // and Download (group 12, no autoplay) when not.
            if ((item != null) && item.isCacheable() && !item.getSource().isLiveStream()) {
                boolean kept = isCached(item.getUrl());
                menu.add(kept ? 19 : 12, info.position, 0,
                        kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case 0:
            // about dialog
            dialog = AboutDialogs.createAboutDialog(this);
            break;

        case 2:
            // track info dialog
            trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new TrackInfoOkListener71436(this))
                    .setOnCancelListener(new TrackInfoCancelListener71436(this))
                    .create();
            break;

        case 3:
            // progress while track info is read
            final ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new ProgressCancelListener(this));
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share intent is built when the menu is created, so it carries the track that was
        // current at that moment.
        if (shareMenuEnabled) {
            final MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                final ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();

                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    final Intent intent = createShareIntent();
                    shareProvider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists. Any progress that was deferred
        // is shown now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressVisible) {
                showRefreshProgress();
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

        // The track info task is cancelled and references are released, so no late callback
        // reaches this destroyed activity.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        pendingItem = null;
        audioService = null;

        if (backgroundFrosting != null) {
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position,
            long id) {
        final int actualPosition = listOffset + position;

        if (actualPosition >= 0) {
            playTrack(actualPosition);
        }

        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shuffle items leave handled false, so ActionBarHelper and super still receive them.
        // The repeat items count as handled only when a playlist exists.
        boolean handled = false;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass()));
            }

            handled = true;
            break;

        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            final Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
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

            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }

        return handled || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The list position is saved on every pause, so updateListView can restore it after the
        // playlist is rebuilt.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // For each field of the track info dialog, the heading, divider and text are shown
        // together when the value is non-empty and hidden together otherwise. A missing title
        // shows track_has_no_title instead.
        if (id == 2) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView tv = (TextView) trackInfoView
                        .findViewById(R.id.title_text);

                if (tv != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);

                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);

                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView
                        .findViewById(R.id.description_text);

                if ((trackInfoDescription != null)
                        && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        final ScrollView sv = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);

                        if (sv != null) {
                            // Posted so that the scroll runs after the current layout pass, once
                            // the description text has been measured.
                            sv.post(new ScrollRunnable71436(this, sv));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Picks a reader for the item: a remote task for live streams, an asset task for
            // packaged assets and a file task otherwise. Each task reports back through its
            // callback.
            final AudioItem item = pendingItem;

            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    pendingItem = item;
                    final LiveInfoCallback callback = new LiveInfoCallback(
                            this, item);
                    final RemoteTrackInfoTask streamTask = new RemoteTrackInfoTask(
                            callback);
                    pendingTask = streamTask;
                    streamTask.execute(item.getUrl());
                } else {
                    pendingItem = item;
                    final TrackInfoCallback71436 callback = new TrackInfoCallback71436(
                            this, item);

                    if (item.isAsset()) {
                        final AssetTrackInfoTask assetTask = new AssetTrackInfoTask(
                                callback);
                        pendingTask = assetTask;

                        try {
                            String url = item.getUrl();
                            final String folder = (playlist != null) ? playlist.getFolder() : null;

                            // Asset paths are relative to the playlist folder when it is set. For
                            // example, folder "audio" and URL "a.mp3" open "audio/a.mp3".
                            if ((folder != null) && !"".equals(folder)) {
                                url = folder + "/" + url;
                            }

                            final AssetFileDescriptor fileDesc = getAssets()
                                    .openFd(url);
                            assetTask.execute(fileDesc);
                        } catch (IOException e) {
                            // The pending state is cleared before the error action is posted, so
                            // the failed fetch leaves nothing behind.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(new IoErrorAction(this, item));
                            }
                        }
                    } else {
                        final FileTrackInfoTask fileTask = new FileTrackInfoTask(
                                callback);
                        pendingTask = fileTask;
                        fileTask.execute(item.getUrl());
                    }
                }
            } else {
                // Opening dialog 3 with no pending item posts the generic error action.
                if (uiHandler != null) {
                    uiHandler.post(new ErrorAction(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);

        if (item != null) {
            final SubMenu subMenu = item.getSubMenu();

            if (subMenu != null) {
                // The submenu entry checked is the one that matches the saved mode, so the menu
                // agrees with the indicator icons.
                MenuItem submenuItem = subMenu
                        .findItem((getShuffleMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);

                if (submenuItem != null) {
                    submenuItem.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);

        if (item != null) {
            final SubMenu subMenu = item.getSubMenu();

            if (subMenu != null) {
                MenuItem submenuItem = null;
                RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;

                switch (mode) {
                case OFF:
                    id = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    id = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    id = R.id.repeat_mode_all;
                    break;

                default:
                    id = R.id.repeat_mode_off;
                    break;
                }

                submenuItem = subMenu.findItem(id);

                if (submenuItem != null) {
                    submenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed on restart, based on the status the manager last
        // recorded: EXPANDED expands again, and SAVED reloads with the one-day limit.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio71436_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The saved list state is applied once and then dropped, so later resumes keep the user's
        // current scroll.
        if (listState != null) {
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
        ListView view = getListView();
        listState = view.onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && (trackInfoView != null)) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressVisible);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);
        playerType = PodcastPreferences.getPlayerType(this);

        // Binding happens once per start. The AudioService is bound with its START action and
        // player type 0, and the cache service is bound only when not already bound.
        if (!serviceBound && !serviceStarted) {
            serviceStarted = true;
            final Intent intent = new Intent("com.lorsalin.freeonline12.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when null. onStop unregisters it and sets
        // it to null, so every start registers it exactly once.
        if (audioReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
            filter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio71436$AudioServiceReceiver(this);

            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio71436$SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.Audio71436.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.lorsalin.freeonline12.Audio71436.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lorsalin.freeonline12.Audio71436.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lorsalin.freeonline12.Audio71436.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lorsalin.freeonline12.Audio71436.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio71436$PlaylistManagerReceiver(this);

            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // The seek bar is refreshed with whatever service state is available at the end of
        // onStart.
        refreshSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist file is saved on stop only when the manager is not already saving or
        // expanding.
        if (playlistExpandable
                && !Audio71436_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistFile();
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // Unbinding resets serviceStarted too, so the next onStart binds again.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceStarted = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioReceiver != null) {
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

        // Cached views are dropped, so the next refresh looks them up again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Sets the local current index, then hands the playlist to the service and sends play for that
     * index with auto-resume off. The adapter must have an item at that index. If the service is
     * not bound yet, the play intent is also used to bind; otherwise the seek bar is refreshed
     * straight away.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        if ((AudioItem) getListAdapter().getItem(index) != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);
                final Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", index);
                startService(intent);
                // The title view is dropped so that refreshSeekBar reloads the title from the
                // service for the new track.
                trackTitleView = null;

                if (!serviceBound) {
                    serviceStarted = true;
                    bindService(intent, playerConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    refreshSeekBar();
                }
            }
        }
    }
}
