/*
 * Runs a player screen for one fixed playlist: it lists the tracks and lets the user play, pause,
 * skip, shuffle, repeat, share, download, inspect a track or set it as a ringtone, while showing
 * the playing track's progress. The playlist is either built straight from resource arrays or,
 * when Playlist.isExpandable allows it, loaded from or expanded into a JSON file by the
 * Audio71444_PlaylistManager service, whose answers come back by broadcast. onStart binds
 * AudioService and AudioCacheService and registers three receivers, which call back into
 * package-private members such as setTrackTitle, updateSeekBar and syncWithAudioService; onStop
 * undoes all of this and drops cached views. The receivers and click handlers share the playlist,
 * audioService and statusText, and the shuffle and repeat choices live in a shared preferences
 * file read by getShuffleMode and getRepeatMode.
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
 * The UI for audio 71444 is implemented via this class.
 */
public class Audio71444 extends SherlockListActivity implements
        View.OnClickListener {

    private static boolean initialized = true;

    /**
     * One helper shared by all instances. onCreate asks it whether the action bar shows the
     * home-as-up arrow.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    // Context menu groups:
    private static final int MENUGROUP_SET_RINGTONE = 1;
    /**
     * Group ids must stay distinct, because onContextItemSelected picks the action by group while
     * the item id carries the list row position.
     */
    private static final int MENUGROUP_SET_NOTIFICATION_SOUND = 2;
    private static final int MENUGROUP_SET_ALARM_SOUND = 3;
    private static final int MENUGROUP_SHARE = 4;
    private static final int MENUGROUP_TRACK_INFO = 6;
    private static final int MENUGROUP_DOWNLOAD_AND_STREAM = 11;
    private static final int MENUGROUP_DOWNLOAD = 12;
    private static final int MENUGROUP_CLEAR_CACHED = 13;
    private static final int MENUGROUP_PLAY_CACHED = 14;
    private static final int MENUGROUP_STEAM_AND_DOWNLOAD = 15;
    private static final int MENUGROUP_PAUSE = 16;
    private static final int MENUGROUP_STOP = 17;
    private static final int MENUGROUP_REWIND = 18;
    private static final int MENUGROUP_DELETE_DOWNLOADED = 19;

    // Dialog ids:
    private static final int DIALOG_ABOUT = 0;
    /**
     * Ids passed to showDialog. onCreateDialog builds each of these dialogs once per activity
     * instance, and onPrepareDialog fills it before every showing.
     */
    private static final int DIALOG_SHOW_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    // Set while the activity is retaining its configuration:
    private boolean retainingConfiguration;

    /**
     * -1 means the theme has not been read yet. onCreate fills it from ActionBarHelper.getThemeId,
     * and it is then passed to the theme and app-name helper calls.
     */
    int displayType = -1;

    // Offset added to list positions to get playlist indexes:
    private int listOffset;

    // Current bookmark info for restoring the list view's position after exit and
    // reentry
    private Parcelable listState;

    // The list of tracks.
    Playlist playlist;

    /**
     * Cancelled and cleared in onStop if still set.
     */
    private CacheRefreshTask6 pendingTask;

    PlaylistLoader playlistLoader;

    // The audio service that plays tracks in the list.
    AudioService audioService;

    // The audio cache service:
    AudioCacheService audioCacheService;

    // The type of player to use:
    private PlayerType playerType = PlayerType.STREAM;

    // Flag indicating if binding to the Audio Service has been requested:
    private boolean bindRequested = false;

    /**
     * Display rotation as read at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Created on first use by showToast and then reused, so quick repeated mode changes replace
     * the shown text instead of queuing new toasts.
     */
    private Toast toast = null;

    // Flag indicating if the Audio Service is bound:
    boolean serviceBound = false;

    // Whether the blinking current time shows on the next tick:
    boolean blinkVisible;

    /**
     * onStart binds the cache service only while this is false, and onStop unbinds and clears it.
     */
    boolean cacheServiceBound = false;

    /**
     * When true, the next refreshList call that has both a playlist and a bound service restarts
     * the first track if the service is active, then clears the flag. onCreate starts it as false.
     */
    boolean pendingSync;

    // Context menu and share options:
    private boolean ringtoneEnabled = true;
    /**
     * The ringtone, notification, alarm and share flags each hide their context-menu entry and
     * also block the matching handler in onContextItemSelected. shareMenuEnabled controls the
     * action-bar share item instead.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Released in onDestroy by clearing both of its drawables and then the reference.
     */
    private ImageView backgroundImage;
    /**
     * Shared with the receivers. updateSeekBar looks it up again on each call, and onStop sets it
     * to null so no update reaches it while the activity is stopped.
     */
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Looked up lazily by setTrackTitle. Setting it to null forces a new lookup and also tells
     * updateSeekBar to re-read the title from the service.
     */
    private TextView trackTitleView;
    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing. It is saved
     * across recreation, and the receivers compare it with no_track to decide whether to blank the
     * title.
     */
    String statusText;

    /**
     * Builds "title (artist, album, year)", leaving out empty parts, and adds a space and
     * the URI when the item has a visible URI. For example, title "Psalm 23", no artist, album
     * "Psalms" and year "1999" give "Psalm 23 (Psalms, 1999)". With no title the URI alone is used.
     * A null track or a null URI gives "". The result is always wrapped in R.string.listening_to.
     */
    private String formatTrackLabel(AudioItem currentTrack) {
        String title = "";
        if (currentTrack != null) {
            title = currentTrack.getTitle();
            if ((title != null) && (title.length() > 0)) {
                String artist = currentTrack.getArtist();
                String album = currentTrack.getAlbum();
                String year = currentTrack.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Only the details present are listed, separated by commas in artist, album, year
                // order. For example, artist "Choir" and year "2001" with no album give " (Choir,
                // 2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (currentTrack.isUriShown()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += currentTrack.getUrl();
                }
            } else {
                // With no title the URL stands in, and a null URL becomes empty text so the format
                // call never receives null.
                title = currentTrack.getUrl();
                if ((title == null) || (title.length() == 0)) {
                    title = "";
                } else {
                    title = currentTrack.getUrl();
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * position is a playlist index that already includes listOffset. The request is sent only when
     * external storage is mounted, the item is valid and not a live stream, and, for the phone
     * ringtone alone, the device has a phone radio. Each refusal is reported by a long toast.
     * SetRingtoneService does the work, and its result broadcasts reach SetRingtoneReceiver.
     */
    private void setRingtone(int position, int type) {
        final String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            AudioItem audioItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist
                            .getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        Toast.makeText(Audio71444.this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        boolean allowSetRingtone = true;
                        // Notification and alarm sounds are allowed on any device. Only
                        // TYPE_RINGTONE needs hasCellularNetwork, which also answers true when no
                        // TelephonyManager is available.
                        if (!hasCellularNetwork()
                                && (type == RingtoneManager.TYPE_RINGTONE)) {
                            allowSetRingtone = false;
                        }
                        if (allowSetRingtone) {
                            Intent intent = new Intent(Audio71444.this,
                                    SetRingtoneService.class);
                            intent.putExtra(
                                    "com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM",
                                    audioItem);
                            intent.putExtra(
                                    "com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra(
                                    "com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE",
                                    type);

                            startService(intent);
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(Audio71444.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audio71444.this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            // getRingtoneTypeName throws IllegalArgumentException for any type other than the
            // three RingtoneManager constants, so only those may be passed in.
            Toast.makeText(
                    Audio71444.this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to read the playlist from its JSON file, passing the maximum age in
     * milliseconds. The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
     * receiver turns the second into expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.lorsalin.freeonline12.Audio71444.PlaylistManager.action.LOAD",
                null, this, Audio71444_PlaylistManager.class);
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                "Audio71444_playlist.json");
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Does nothing without a list view. The adapter is created on the first call; after that it is
     * only given the current playlist.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(
                        this, playlist, R.layout.audio_list_row_audio71444));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll saved by saveListPosition, defaulting to row 0 at offset 0. For
            // example, saved values 5 and -20 put row 5 at the top, shifted up by 20 pixels.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int currentTrack = prefs.getInt("listIndex", 0);
                int currentYPosition = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(
                        currentTrack, currentYPosition);
            }

            // isStarting can be true only when isActive already is, so in effect the first track
            // is restarted whenever the service reports itself active. The flag is cleared only
            // once both a playlist and a service exist, so an earlier call leaves it set for a
            // later one.
            if (pendingSync) {
                if (playlist != null) {
                    if (audioService != null) {
                        Playlist activePlaylist = audioService
                                .getPlaylist();
                        boolean isAudioServicePlaylist = playlist
                                .matches(activePlaylist);
                        boolean isPlaying = audioService.isActive();
                        boolean isStarting = (audioService.isActive()
                                && !isAudioServicePlaylist);
                        if (isPlaying || isStarting) {
                            playTrack(0);
                        }
                        pendingSync = false;
                    }
                }
            }
        }
    }

    /**
     * A missing icon view is skipped. Any order other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIcon(PlayOrder playOrder) {
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            switch (playOrder) {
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
     * Applies the order to the activity's playlist and to the service's playlist, which may be a
     * different object, then stores the order and may show a toast. The service's list is
     * reshuffled only when the activity has no playlist or hasSameOrder reports that the two
     * orders differ.
     */
    private void setShuffleMode(PlayOrder playOrder, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService
                    .getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    if (!audioServicePlaylist
                            .hasSameOrder(playlist)) {
                        audioServicePlaylist.shuffle();
                    }
                } else {
                    audioServicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(playOrder);
        // getShuffleMode reads back this shared file and the PLAYLIST_MODE key. The stored text is
        // a PlayOrder constant name, which its valueOf needs.
        SharedPreferences prefs = getSharedPreferences(
                "com.lorsalin.freeonline12.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }

        // Menu items pass null and change the mode silently, while the on-screen indicator passes
        // a message.
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch (repeatMode) {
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
     * Unlike shuffle, repeat is set on the service itself and then on the activity's playlist.
     * getRepeatMode reads the REPEAT_MODE key back.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getSharedPreferences(
                "com.lorsalin.freeonline12.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "",
                        Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Shows pause and hides play only when forceShowPause is true and this activity's playlist is
     * the one the service plays; otherwise it does the reverse. Both buttons are looked up lazily,
     * and a missing one is skipped.
     */
    void updatePlayPauseButtons(boolean forceShowPause) {
        boolean isCurrentPlaylist = forceShowPause && isPlaylistActive();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isCurrentPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isCurrentPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Start playing the specified track.
    void playTrack(int pTrackIndex) {
        // Sets the playlist's current index and then reads the item from the list adapter, so an
        // adapter must already be set, as refreshList does. With a bound service it hands over the
        // playlist, turns auto-resume off and sends the play action with the track index. If the
        // service is not yet bound it binds with the same intent; otherwise it refreshes the seek
        // bar at once.
        if (playlist != null) {
            playlist.setCurrentIndex(pTrackIndex);
        }
        AudioItem track = (AudioItem) getListAdapter()
                .getItem(pTrackIndex);

        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        Audio71444.this, audioService.getClass());
                intent.putExtra(
                        "com.lorsalin.freeonline12.extra.TRACK_INDEX",
                        pTrackIndex);
                startService(intent);

                trackTitleView = null; // Force the title to be
                                       // re-got from the audio
                                       // service
                if (!serviceBound) {
                    // bindRequested stops onStart from issuing a second bind while this one is
                    // pending.
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Looks up the total-time view lazily. Without that view in the layout this does nothing.
     */
    private void setTotalTime(String label) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(label);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeName = "";
        switch (ringtoneType) {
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
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    /**
     * Used by the receivers. It lazily looks up the elapsed-time view, which stopProgressTicker
     * also needs.
     */
    void setCurrentTime(String label) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(label);
        }
    }

    /**
     * statusText is updated before the view check, so a later onSaveInstanceState keeps the title
     * even when the view is missing.
     */
    final void setTrackTitle(String value) {
        statusText = value;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(value);
        }
    }

    /**
     * The template carries the fixed playlist id, the current shuffle and repeat modes, and this
     * class as owner. It is stored as the manager's current playlist before the EXPAND request,
     * which names the resource arrays to read and asks the manager to save the result to the JSON
     * file. The answer is PLAYLIST_EXPANDED, or ERROR with ERROR_EXPANDING, and either one hides
     * the refresh spinner started here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.lorsalin.freeonline12.Audio71444.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audio71444_PlaylistManager.class);

        Playlist playlistTemplate = new PlaylistBuilder(this).setId(
                "Audio71444/playlist_496514_529499_71444")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(this.getClass().getName()).build();
        if (playlistTemplate != null) {
            Audio71444_PlaylistManager.setCurrentPlaylist(playlistTemplate);

            intent.putExtra(
                    "com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio71444_track_files);
            intent.putExtra(
                    "com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio71444_track_titles);
            intent.putExtra(
                    "com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio71444_track_descriptions);
            intent.putExtra(
                    "com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio71444_track_types);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                    "Audio71444_playlist.json");
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shows the spinner on the refresh action, or records it in progressPending if the
            // menu does not exist yet.
            showRefreshProgress();
        } else {
            Toast.makeText(Audio71444.this,
                    R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            // If the builder returns null, the current list is redrawn instead.
            refreshList(getListView());
        }
    }

    /**
     * Preferences take priority, and a missing key gives OFF. The playlist and then the service
     * are consulted only if getSharedPreferences returned null. The stored text must be a
     * RepeatMode constant name, since valueOf throws for anything else.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.lorsalin.freeonline12.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs
                    .getString("REPEAT_MODE",
                            RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                } else {
                    repeatMode = RepeatMode.OFF;
                }
            }
        }
        return repeatMode;
    }

    /**
     * Same lookup as getRepeatMode, but with the PLAYLIST_MODE key and a default of SEQUENTIAL.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.lorsalin.freeonline12.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            playOrder = PlayOrder
                    .valueOf(prefs.getString("PLAYLIST_MODE",
                            PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else {
                if (audioService != null) {
                    playOrder = audioService.getPlayOrder();
                } else {
                    playOrder = PlayOrder.SEQUENTIAL;
                }
            }
        }
        return playOrder;
    }

    /**
     * Records the first visible row and its pixel offset, which refreshList restores, plus the
     * playlist's player state and current index. An empty list gives offset 0 because there is no
     * child view.
     */
    private void saveListPosition() {
        int currentTrack = getListView().getFirstVisiblePosition();
        View firstItem = getListView().getChildAt(0);
        int currentYPosition = (firstItem == null) ? 0 : firstItem.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", currentTrack);
                editor.putInt("listTop", currentYPosition);
                if (playlist != null) {
                    editor.putString("playerState",
                            playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    // Returns true if the audio service's current playlist is not null, and
    // matches the current playlist displayed by this activity.
    final boolean isPlaylistActive() {
        // The service is tested first, so getPlaylist is never called on null. A null service
        // playlist is passed to matches as it is.
        return audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    /**
     * True unless the telephony manager reports PHONE_TYPE_NONE. A null manager also gives true,
     * which keeps the ringtone option available.
     */
    private boolean hasCellularNetwork() {
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return mgr == null
                || mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * When the service holds a track, the text comes from the service whichever playlist it plays:
     * its now-playing text wrapped in listening_to, unless empty or no_track, plus the item URL
     * when the item shows it. Without a service track, the playlist's current item goes through
     * formatTrackLabel. An empty result falls back to listening_to with the app name.
     */
    private Intent createShareIntent() {
        String shareString = "";
        String extraString = null;
        if (audioService != null && audioService.hasTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if ((nowPlaying != null) && (nowPlaying.length() > 0)
                    && (!nowPlaying.equals(getString(R.string.no_track)))) {
                shareString = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem cachedTrack = audioService.getCurrentItem();
            if ((cachedTrack != null) && cachedTrack.isUriShown()) {
                if (shareString.length() > 0) {
                    shareString += " ";
                }
                shareString += cachedTrack.getUrl();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            AudioItem currentTrack = playlist.getCurrentItem();
            shareString = formatTrackLabel(currentTrack);
        }
        if (shareString.length() == 0) {
            extraString = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, displayType));
        } else {
            extraString = shareString;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, extraString);
        return shareIntent;
    }

    /**
     * The refresh action in the current options menu. It is null before the menu is built and when
     * the refresh item was removed.
     */
    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;
    /**
     * Set when the spinner was requested before refreshMenuItem existed. onCreateOptionsMenu then
     * shows it, and the flag is saved across recreation.
     */
    private boolean progressPending;

    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Called by the playlist receiver and by onStop. Clearing progressPending also cancels a
     * spinner requested before the menu was built.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * The bar is disabled unless this activity's playlist is the one being played. With a track
     * loaded, the maximum is the duration, the position and both time labels are filled (a -1
     * reading shows 0:00), and positionRunnable is posted one second later while playing. A new
     * change listener is attached on every call, and the play/pause buttons follow isPlaying.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService == null) || (!isPlaylistActive())) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // A null title view means the title has to be re-read from the service, as
                    // after playTrack or onStop.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPosition = -1;

                    currentPosition = audioService.getPosition();

                    if (currentPosition == -1) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    }

                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTime(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(positionRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * The intent names only the file. The playlist to write is set as the manager's current
     * playlist right before the service starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.lorsalin.freeonline12.Audio71444.PlaylistManager.action.SAVE",
                null, this, Audio71444_PlaylistManager.class);
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                "Audio71444_playlist.json");
        Audio71444_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Hands the given playlist to the audio service, keeping the service's
    // current track where the new playlist contains it.
    void syncWithAudioService(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.sync();
                if (!currentPlaylist.isSame(playlist)) {
                    // When the service's playlist is a different playlist, the method returns
                    // before setPlaylist, so the service keeps playing its own list.
                    if (!currentPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int trackIndex = currentPlaylist.getCurrentIndex();
                    // The service playlist's index is kept only if the item at that index is the
                    // one the service plays. Otherwise the service's item is looked up in the new
                    // playlist, first as an item and then by URL. For example, a track that moved
                    // from index 3 to index 5 is found at 5.
                    if (trackIndex == -1
                            || !AudioItem.isSame(currentPlaylist.getItem(trackIndex),
                                    audioService.getCurrentItem())) {
                        // As a backup, look up the audio service's
                        // current track in the new playlist.
                        AudioItem currentAudioItem = audioService.getCurrentItem();
                        if (currentAudioItem != null) {
                            trackIndex = newPlaylist.indexOf(currentAudioItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentAudioItem.getUrl());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new playlist takes the service's playback state, so the list rows show that
                // state.
                newPlaylist.setState(audioService.getState());
            }
            // Also reached when the service had no playlist, in which case the new one is
            // installed without any index matching.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    void updateModeIndicators() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at that URI's
     * cache path.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    // **************
    // TRACK INFO START
    // *************

    boolean showingTrackInfo = false;
    /**
     * Inflated by onCreateDialog for the track-info dialog. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Details shown by the track-info dialog, where a null or empty value hides that row. They are
     * saved and restored across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The item whose info is being fetched. It is set before the progress dialog is shown and
     * saved, so a recreated activity can resume the fetch.
     */
    AudioItem trackInfoItem;
    /**
     * The running info task, cancelled in onDestroy.
     */
    TrackInfoTask trackInfoLoader;
    /**
     * Scroll offset of the description view. It is saved while the dialog is showing and applied
     * through ScrollToPositionTask3.
     */
    int trackInfoScrollY;

    // ************
    // TRACK INFO END
    // **************

    // **********************
    // BROADCAST RECEIVERS START
    // **********************

    private Audio71444$AudioServiceReceiver audioServiceReceiver;

    /**
     * Each receiver is created and registered in onStart while null, and unregistered and nulled
     * in onStop, so one start/stop pair registers it once.
     */
    private Audio71444$SetRingtoneReceiver setRingtoneReceiver;
    private Audio71444$PlaylistManagerReceiver playlistManagerReceiver;

    // **********************
    // BROADCAST RECEIVERS END
    // **********************

    private final Handler handler = new Handler();

    /**
     * The same connection objects are used for every bind and unbind, because unbindService must
     * receive the object that was used to bind.
     */
    private ServiceConnection audioConnection = new AudioServiceConnectionAlt(this);

    private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);

    // ******************
    // PROGRESS TICKER START
    // ******************

    ProgressTicker progressTicker = new ProgressTicker(
            new IndicatorBlinkerAlt(Audio71444.this));

    /**
     * Posted by updateSeekBar with a one-second delay while the service is playing.
     */
    Runnable positionRunnable = new ProgressUpdaterAlt(this);

    /**
     * Nothing is stopped until the elapsed-time view has been looked up. Otherwise the ticker
     * stops and the view is made visible, ending any blink.
     */
    void stopProgressTicker() {
        if (progressTicker != null && timeCurrent != null) {
            progressTicker.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    void startProgressTicker() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /**
     * Sets the bar to 0 and the elapsed time to 0:00; the Stopped state uses this.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    // ****************
    // PROGRESS TICKER END
    // ****************

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // The tracker is told before the default back handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Play hands this playlist to the service and sends the playlist's current index with
        // player type 0. Pause and stop only forward the action.
        if (v != null) {
            switch (v.getId()) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        int currentTrack = playlist.getCurrentIndex();
                        trackIndex = currentTrack;
                    }
                    intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra(
                            "com.lorsalin.freeonline12.extra.PLAYER_TYPE",
                            0);
                    startService(intent);
                }
                break;

            case R.id.pause:
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                break;

            case R.id.prev:
                // When this playlist is active, previous and next go to the service. Otherwise
                // only the playlist's cursor moves and the list is redrawn, and playback does not
                // start.
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter arrayAdapter = (BaseAdapter) getListAdapter();
                    if (arrayAdapter != null) {
                        arrayAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio71444.this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
                break;

            case R.id.next:
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter arrayAdapter = (BaseAdapter) getListAdapter();
                    if (arrayAdapter != null) {
                        arrayAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio71444.this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
                break;

            case R.id.indicator_shuffle_box:
                // Toggles between the two orders and shows a toast for the new state.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
                break;

            case R.id.indicator_repeat_box:
                // If repeat mode is off, set to single; if repeat mode is
                // single, set
                // to continuous; if repeat mode is continuous, set to off.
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
                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.Activity#onContextItemSelected(android.view.MenuItem item)
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        // The item id holds the list row position set by onCreateContextMenu, and adding
        // listOffset turns it into a playlist index. An item id of -1 or an unknown group goes to
        // the superclass. Each known group reports handled even when its action was skipped.
        boolean handled = false;

        final int baseId = item.getItemId();
        if (baseId != -1) {
            final int itemId = listOffset + baseId;
            switch (item.getGroupId()) {

            // The item is stored before the progress dialog is shown, because onPrepareDialog
            // reads trackInfoItem to start the fetch.
            case MENUGROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem trackInfoItem = playlist
                            .getItem(itemId);
                    if (trackInfoItem != null) {
                        trackInfoItem.getSource().isLiveStream();
                        this.trackInfoItem = trackInfoItem;
                        showDialog(DIALOG_GET_TRACK_INFO);
                    }
                }
                handled = true;
                break;

            // Clearing needs a bound cache service; without one, nothing happens.
            case MENUGROUP_CLEAR_CACHED:
                if (playlist != null) {
                    if (audioCacheService != null) {
                        AudioItem audioItem = playlist
                                .getItem(itemId);
                        if (audioItem != null) {
                            audioCacheService.deleteItem(audioItem.getUrl());
                        }
                    }
                }
                handled = true;
                break;

            case MENUGROUP_SET_RINGTONE:
                if (ringtoneEnabled) {
                    setRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;

            case MENUGROUP_SET_NOTIFICATION_SOUND:
                if (notificationEnabled) {
                    setRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;

            case MENUGROUP_SET_ALARM_SOUND:
                if (alarmEnabled) {
                    setRingtone(itemId, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;

            // Builds a plain-text share from formatTrackLabel, falling back to listening_to with
            // the app name when that text is empty.
            case MENUGROUP_SHARE:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist
                                .getItem(itemId);
                        if (audioItem != null) {
                            String shareString = formatTrackLabel(audioItem);
                            if (shareString.length() == 0) {
                                shareString = getString(
                                        R.string.listening_to,
                                        ActionBarHelper.getAppName(this,
                                                displayType));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                        } else {
                            Toast.makeText(Audio71444.this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Audio71444.this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                handled = true;
                break;

            case MENUGROUP_PLAY_CACHED:
                // Play the track specified by the menu item:
                playTrack(itemId);
                handled = true;
                break;

            case MENUGROUP_STEAM_AND_DOWNLOAD:
                // Play the track specified by the menu item:
                playTrack(itemId);
                handled = true;
                break;

            // Pause and stop act only on the row that is the current track of the playlist the
            // service is playing.
            case MENUGROUP_PAUSE:
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(itemId)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);

                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case MENUGROUP_STOP:
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(itemId)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);

                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            // On the row being played, the service seeks to 0 and any cached progress is reset. On
            // any other row only the cached progress is reset, which needs the cache service. The
            // list is redrawn only when something changed.
            case MENUGROUP_REWIND:
                if (audioService != null && playlist != null) {
                    boolean updated;
                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                        }
                        updated = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
                        updated = true;
                    } else {
                        updated = false;
                    }

                    if (updated) {
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;

            // Without a bound cache service, the deletion is sent to AudioCacheService as a DELETE
            // intent instead.
            case MENUGROUP_DELETE_DOWNLOADED:
                if (playlist != null) {
                    AudioItem audioItem = playlist
                            .getItem(itemId);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUrl());
                        } else {
                            Intent intent = new Intent(
                                    "com.lorsalin.freeonline12.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
                                    audioItem.getUrl());
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;

            // Only cacheable, non-live items are downloaded. The last download argument matches
            // the AUTOPLAY extra on the intent path: true here, and false for a plain download.
            case MENUGROUP_DOWNLOAD_AND_STREAM:
                if (playlist != null) {
                    AudioItem audioItem = playlist
                            .getItem(itemId);
                    if (audioItem != null) {
                        boolean canCacheTrack = audioItem.isCacheable();
                        if (canCacheTrack) {
                            if (!audioItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUrl(),
                                            false, true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem
                                            .getUrl());
                                    intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY",
                                            true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                handled = true;
                break;

            case MENUGROUP_DOWNLOAD:
                if (playlist != null) {
                    AudioItem audioItem = playlist
                            .getItem(itemId);
                    if (audioItem != null) {
                        boolean canCacheTrack = audioItem.isCacheable();
                        if (canCacheTrack) {
                            if (!audioItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUrl(),
                                            false, false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem
                                            .getUrl());
                                    intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY",
                                            false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                handled = true;
                break;

            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the controls into the stub. View.NO_ID lets the inflated layout keep its own
        // id, and the title colour is set on its track_title view. If inflate returns null the
        // stub is hidden, and a colour that fails to parse leaves the default.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView track_title = (TextView) v.findViewById(R.id.track_title);
                if (track_title != null) {
                    try {
                        track_title.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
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
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        // The theme is read only once per instance.
        if (displayType == -1) {
            displayType = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false,
                    homeAsUpHelper.shouldUseHomeAsUp(Audio71444.this, "classic"));
            ActionBarHelper.applyTheme(Audio71444.this, actionBar, displayType);
        }

        ListView listView = getListView();

        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }

        boolean gettingTrackInfo = false;
        // Restores what onSaveInstanceState wrote. A saved trackInfoItem means a fetch was in
        // progress.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                gettingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt(
                    "TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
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

        pendingSync = false;

        // When the manager is idle, an expandable playlist is requested from the file with a
        // one-day maximum age, or age 0 while track info is being restored. A fixed playlist is
        // built directly from the resource arrays and shown. While the manager is busy its result
        // arrives by broadcast, so only the flags and the spinner are set here.
        if (!(Audio71444_PlaylistManager.isLoadingOrExpanding(this))) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio71444_track_types,
                    R.array.Audio71444_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = 0L;
                if (!(showingTrackInfo || gettingTrackInfo)) {
                    maxAge = 1000 * 60 * 60 * 24; // 1 day to milliseconds
                } else {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setId(
                                "Audio71444/playlist_496514_529499_71444")
                        .addTracks(this, R.array.Audio71444_track_files,
                                R.array.Audio71444_track_titles,
                                R.array.Audio71444_track_descriptions,
                                R.array.Audio71444_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(this.getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // The expandable flag is recomputed only on a fresh start; after recreation the saved
            // value stands.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio71444_track_types,
                        R.array.Audio71444_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio71444_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Allow volume change with physical buttons:
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        UiHelper.init(this);

        // Records the display rotation at creation in lastRotation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
     * android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Entries carry the list row as their item id, and onContextItemSelected adds listOffset
        // back. Rows outside the playlist get no entries. The ringtone entry also needs a phone
        // radio, and a cacheable non-live track offers delete when its file is already cached and
        // download otherwise.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int selectedPosition = info.position + listOffset;

        if (playlist != null) {
            if (playlist.isValidIndex(selectedPosition)) {
                // Create the context menu:
                AudioItem item = playlist
                        .getItem(selectedPosition);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(MENUGROUP_TRACK_INFO, info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneEnabled && hasCellularNetwork()) {
                    menu.add(MENUGROUP_SET_RINGTONE, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }

                if (notificationEnabled) {
                    menu.add(MENUGROUP_SET_NOTIFICATION_SOUND, info.position,
                            0, R.string.audio_context_menu_notification_sound);
                }

                if (alarmEnabled) {
                    menu.add(MENUGROUP_SET_ALARM_SOUND, info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }

                if (shareEnabled) {
                    menu.add(MENUGROUP_SHARE, info.position, 0,
                            R.string.audio_context_menu_share);
                }
                if (item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
                    boolean kept = isTrackCached(item.getUrl());
                    menu.add(kept ? MENUGROUP_DELETE_DOWNLOADED : MENUGROUP_DOWNLOAD, info.position, 0,
                            kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        // Managed dialogs: this runs once per id, and onPrepareDialog supplies the content.
        // Cancelling the progress dialog goes to CancelLoadTaskListener.
        Dialog dialog = null;
        int dialogLayout = R.layout.audio_track_info;

        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogs.createAboutDialog(Audio71444.this);
            break;

        case DIALOG_GET_TRACK_INFO: {
            ProgressDialog progressDialog = new ProgressDialog(Audio71444.this);
            dialog = progressDialog;

            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog
                    .setOnCancelListener(new CancelLoadTaskListener(
                            Audio71444.this));
            break;
        }

        case DIALOG_SHOW_TRACK_INFO:
            LayoutInflater factory = LayoutInflater.from(this);
            // The inflated view is kept so that onPrepareDialog and onSaveInstanceState can reach
            // its fields.
            trackInfoView = factory.inflate(dialogLayout, null);
            dialog = new AlertDialog.Builder(Audio71444.this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new PlayerDialogClickListener(Audio71444.this))
                    .setOnCancelListener(
                            new PlayerDialogCancelListener(Audio71444.this)).create();
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.actionbarsherlock.app.SherlockListActivity#onCreateOptionsMenu(com.
     * actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The share provider gets an intent built when the menu is created, so it reflects the
        // track at that moment.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Set up the share menu
        if (shareMenuEnabled) {
            MenuItem actionItem = menu.findItem(R.id.share);
            if (actionItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) actionItem
                        .getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Add the rest of the menu items
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only for expandable playlists. A spinner requested before the
        // menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return (super.onCreateOptionsMenu(menu));
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Stops a running info task and drops the service and image references. The background
        // image's drawables are cleared so the view holds no bitmap.
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        trackInfoItem = null;
        audioService = null;

        // The following ensures that we don't leak the background image.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.ListActivity#onListItemClick(android.widget.ListView, android.
     * view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row position plus listOffset gives the playlist index; negative results are ignored.
        int selectedTrack = listOffset + position;
        if (selectedTrack >= 0) {

            playTrack(selectedTrack);
        }
        super.onListItemClick(l, v, position, id);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected(com
     * .actionbarsherlock.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(
            com.actionbarsherlock.view.MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        Audio71444.this, audioService.getClass());
                startService(intent);
            }
            handled = true;

            break;

        // The scroll position is saved first, because expanding replaces the list and refreshList
        // then restores that position.
        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;

        // The shuffle choices leave handled false, so the return value then comes from
        // ActionBarHelper and the superclass.
        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;

        // Repeat choices apply only when a playlist exists.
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

        // This item only shows a no_current_track toast.
        case R.id.goto_current_track:
            Toast.makeText(Audio71444.this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }

        // Items not handled here go to ActionBarHelper first and then to the superclass.
        if (handled || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        // The position is saved on every pause so that refreshList can restore it.
        saveListPosition();
        retainingConfiguration = false;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Each optional detail shows its heading, divider and text only when non-empty, and hides
        // all three otherwise. The title row instead falls back to track_has_no_title.
        super.onPrepareDialog(id, dialog);
        TextView tv = null;
        if (id == DIALOG_SHOW_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if ((trackInfoTitle != null)
                            && (trackInfoTitle.length() > 0)) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView
                        .findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
                TextView albumText = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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

                View shoutcastHeading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null)
                        && (trackInfoShoutcast.length() > 0)) {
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

                View descriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView
                        .findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if ((trackInfoDescription != null)
                        && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is applied through a posted task, so it runs after the dialog
                        // lays out.
                        ScrollView sv = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (sv != null) {
                            sv.post(new ScrollToPositionTask3(
                                    this, sv));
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
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // Starts the fetch for the stored item. A live stream is queried by URL with
            // RemoteTrackInfoTask, an asset is opened from the app's assets, and other items are
            // read from their file. A missing item posts an error toast.
            final AudioItem item = trackInfoItem;

            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    trackInfoItem = item;

                    StreamMetadataDialogListenerAlt callback = new StreamMetadataDialogListenerAlt(
                            this, item);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
                    trackInfoLoader = remoteTask;
                    remoteTask.execute(new String[] { item.getUrl() });
                } else {
                    trackInfoItem = item;

                    TrackInfoCallback4 callback = new TrackInfoCallback4(
                            this, item);
                    if (item.isAsset()) {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
                        trackInfoLoader = assetTask;
                        try {
                            String trackInfoFilePath = item.getUrl();
                            // Asset paths are relative to the playlist folder when that folder is
                            // non-empty. For example, folder audio and file a.mp3 give
                            // audio/a.mp3.
                            String folderPath = (playlist != null) ? playlist
                                    .getFolder() : null;
                            if ((folderPath != null)
                                    && (!("".equals(folderPath)))) {
                                trackInfoFilePath = folderPath + "/"
                                        + item.getUrl();
                            }
                            AssetFileDescriptor afd = getAssets().openFd(
                                    trackInfoFilePath);
                            assetTask.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) {
                            // If the asset cannot be opened, the fetch is dropped and its state
                            // reset through a posted task.
                            e.printStackTrace();
                            trackInfoLoader = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ResetTrackInfoTask(this
                                        , item));
                            }
                        }
                    } else {
                        FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
                        trackInfoLoader = fileTask;
                        fileTask.execute(new String[] { item.getUrl() });
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new TrackInfoErrorToast2(this));
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.actionbarsherlock.app.SherlockListActivity#onPrepareOptionsMenu(com
     * .actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu opens, checks the submenu items that match the stored modes. An
        // unknown repeat mode checks off.
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
            if (shuffleSubMenu != null) {
                MenuItem modeMenuItem = shuffleSubMenu
                        .findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
            if (repeatSubMenu != null) {
                int idSelection = R.id.repeat_mode_off;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                case OFF:
                    idSelection = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    idSelection = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    idSelection = R.id.repeat_mode_all;
                    break;
                default:
                    idSelection = R.id.repeat_mode_off;
                    break;
                }
                MenuItem modeMenuItem = repeatSubMenu
                        .findItem(idSelection);
                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Whether the playlist comes from the manager. It is saved across recreation and checked in
     * onRestart and onStop.
     */
    private boolean playlistExpandable;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        // For an expandable playlist, a manager status of EXPANDED expands again and SAVED reloads
        // with a one-day maximum age: 24 × 60 × 60 × 1000 = 86,400,000 ms, the same value onCreate
        // uses.
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio71444_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it once and clears it.
        listState = savedInstanceState.getParcelable("listState");
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Restore the saved list state
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // onPause sets this back to false.
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here match those read in onCreate and onRestoreInstanceState.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll is stored only while the dialog is showing; otherwise onCreate reads 0.
        if (showingTrackInfo && (trackInfoView != null)) {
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
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        // Binds the audio service once per start. bindRequested stops a second bind while one is
        // pending, and onStop clears both flags. The player type preference is read on each start,
        // receivers are registered only while null, and the seek bar is brought up to date last.
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), displayType);
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.lorsalin.freeonline12.audio.action.START", null, this
                    , AudioService.class);
            intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE",
                    0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
            intentFilter
                    .addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter
                    .addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio71444$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio71444$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.lorsalin.freeonline12.Audio71444.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.lorsalin.freeonline12.Audio71444.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.lorsalin.freeonline12.Audio71444.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.lorsalin.freeonline12.Audio71444.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.lorsalin.freeonline12.Audio71444.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio71444$PlaylistManagerReceiver(
                    this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        updateSeekBar();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is saving or expanding.
        if (playlistExpandable) {
            boolean isPlaylistExpanded = Audio71444_PlaylistManager
                    .isSavingOrExpanding(this);
            if (!isPlaylistExpanded) {
                savePlaylist();
            }
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        // Clearing bindRequested lets the next onStart bind again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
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

        // Prevent use of these views while the activity is inactive:
        trackTitleView = null;
        seekBar = null;

        // Drops the spinner and any pending spinner request.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onUserLeaveHint()
     */
    @Override
    protected void onUserLeaveHint() {
    }

    // Members the helpers reach: the track-info state they reset, the pending
    // sync and the playlist task they clear.
    void clearTrackInfoItem() {
        trackInfoItem = null;
    }

    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    void clearTrackInfoLoader() {
        trackInfoLoader = null;
    }

    void clearPendingSync() {
        pendingSync = false;
    }

    void clearPlaylistTask() {
        playlistLoader = null;
    }
}
