/*
 * Shows one fixed set of audio tracks in a ListView and controls a separately bound AudioService
 * by sending it start-service intents for play, pause, stop, previous and next. Broadcast
 * receivers are registered in onStart and removed in onStop. They carry playback state, seek
 * position, now-playing text and playlist-manager results back into the seek bar, time views,
 * title line and list adapter. Shuffle and repeat choices are saved in shared preferences and
 * copied onto both this screen's playlist and the service's playlist. Long-pressing a track offers
 * ringtone, share, track-info and cache actions; track info runs through progress dialog 3 and
 * then info dialog 2.
 */
package com.lorsalin.freeonline12;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Audio71433 extends SherlockListActivity implements View.OnClickListener {

    private static boolean autoStartEnabled = true;
    /**
     * Feature switches for the ringtone, notification, alarm and share context-menu entries. Each
     * is checked once when onCreateContextMenu adds its entry and again in onContextItemSelected
     * before the action runs. Nothing in this class assigns them after initialisation.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Read in onCreateOptionsMenu: when true the share item gets a ShareActionProvider with an
     * intent from createShareIntent; when false the share item is removed from the inflated menu.
     */
    private boolean shareMenuEnabled = true;
    boolean blinkVisible = false;
    /**
     * Built while the activity object is constructed on the main thread, so runnables posted from
     * onPrepareDialog run later on the main thread, after dialog preparation has returned, rather
     * than inside it.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate; it stays -1 if the window manager returns
     * no default display.
     */
    private int lastRotation = -1;

    /**
     * Connection used for both AudioService binds, the one in onStart and the one in playTrack.
     * The same instance must be passed to unbindService in onStop so the framework can match and
     * release that binding.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection22(this);

    /**
     * Connection for the AudioCacheService binding that onStart makes while cacheBound is false;
     * onStop unbinds it through this same object and clears cacheBound.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection71433(this);
    /** Whether the cache connection holds the bound AudioCacheService. */
    boolean cacheBound;

    /**
     * Drives the current-time view while playback is paused.
     */
    ProgressTicker progressTicker = new ProgressTicker(new ProgressTickCallback(this));

    /**
     * Runnable that is posted while audio is playing to update the seek bar.
     */
    Runnable seekBarUpdater = new SeekBarUpdateRunnable71433(this);

    // For UI styling.
    static private HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    /**
     * Theme id from ActionBarHelper, looked up once in onCreate while it is still -1, then passed
     * to applyTheme, updateTheme and getAppName.
     */
    int themeIndex = -1;

    /**
     * If this is set, then the next time onResume() runs it will restore the
     * ListView position to the point saved here.
     */
    private Parcelable savedListState;

    /**
     * Reference to the refresh action bar button, so we can hide/show the
     * progress indicator.
     */
    private MenuItem refreshMenuItem;

    /**
     * If true, then we need to start the progress indicator once the options
     * menu has been created.
     */
    private boolean refreshPending;

    /**
     * If this field is true, then we need to show the refresh action button in
     * the action bar.
     */
    private boolean needRefreshAction;

    /**
     * True if the track info dialog is showing, false if not.
     */
    boolean showingTrackInfo;

    /**
     * Offset to apply to ListView index numbers when passing them around to
     * other methods.
     */
    private int listOffset;

    /**
     * Loaded playlist.
     */
    Playlist playlist;

    PlaylistLoader playlistLoader;

    /**
     * How to play the tracks.
     */
    private PlayerType playMode = PlayerType.STREAM;

    // UI widgets.
    SeekBar seekBar;
    /**
     * Widget references are filled lazily by findViewById on first use and then reused. onStop
     * clears trackTitleView and seekBar, so the next use after a restart looks them up again.
     */
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView artView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Reused toast for short messages.
     */
    private Toast toast = null;

    /**
     * The current status text that we're displaying.
     */
    String statusText;

    /**
     * Whether or not the service is bound to us.
     */
    boolean serviceBound = false;

    /**
     * Whether or not we called bindService() and are still waiting for the
     * connection.
     */
    private boolean bindRequested = false;

    /**
     * The audio service that plays tracks for us.
     */
    AudioService audioService;

    /**
     * The audio cache service.
     */
    AudioCacheService audioCacheService;

    /**
     * The audio service receiver listens for all messages coming from the
     * audio service (playing a new track, playback stopped due to error, and
     * so on).
     */
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Receives the result of the SetRingtoneService.
     */
    private SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Receives the results of the playlist manager.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Has the audio service been started already?
     */
    boolean serviceStarted;

    /**
     * When non-null at onStop it is cancelled with interruption allowed and the reference dropped.
     */
    private AsyncTask cacheRefreshTask;

    /**
     * Relevant UI elements in the track info dialog.
     */
    private View trackInfoView;

    /**
     * The current track info that will be shown in the info dialog.
     */
    String trackInfoTitle;

    /**
     * The scroll position if track info is showing.
     */
    int trackInfoScrollY;
    /**
     * Track metadata that onPrepareDialog writes into dialog 2. Together with trackInfoScrollY,
     * these are saved in onSaveInstanceState and read back in onCreate, so the dialog can be
     * filled again after the activity is recreated.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being gathered: set just before showDialog(3), saved as a parcelable
     * so a recreated activity knows a lookup was pending, and cleared when the asset cannot be
     * opened and in onDestroy.
     */
    AudioItem trackInfoItem;
    /**
     * The metadata task most recently started by onPrepareDialog for dialog 3; onDestroy cancels
     * it and drops the reference.
     */
    TrackInfoTask trackInfoTask;

    /**
     * If enabled, then the playlist can be expanded by the playlist manager.
     */
    private boolean playlistExpandable;

    /**
     * If true, the audio service gets synced with the playlist the next time
     * the list view is updated.
     */
    boolean needsPlaylistSync;

    /**
     * Set true when onRetainNonConfigurationInstance runs and reset to false on every onPause.
     */
    private boolean configurationRetained;

    /**
     * Receives audio service messages.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Activity whose views and playback fields the receiver updates. The receiver is
         * registered in onStart and unregistered in onStop, so its callbacks arrive only while the
         * activity is started.
         */
        final Audio71433 activity;

        public AudioServiceReceiver(Audio71433 a) {
            activity = a;
        }

        /**
         * Every broadcast is ignored unless the service's playlist matches this activity's
         * playlist. Playback of another playlist therefore never changes this screen's buttons,
         * seek bar or title.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (activity.isPlayingPlaylist()) {
                if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(action)) {
                    // Handle the player going from paused to started, started to
                    // stopped, and more.
                    String act = intent.getStringExtra("com.lorsalin.freeonline12.extra.STATE");
                    intent.getIntExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
                    // PlaybackState.valueOf throws IllegalArgumentException for an unknown name
                    // and NullPointerException when the STATE extra is absent, so the sender has
                    // to include a valid state name.
                    switch (PlaybackState.valueOf(act)) {
                        // A new track is being prepared: the title is refreshed from the service,
                        // the pause button is shown, and position and time are reset to zero
                        // before any duration is known.
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            activity.stopProgressTicker();
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setTimeCurrent("0:00");
                            break;

                        // Stopped resets the position, shows the play button and clears the title
                        // line, except when the no-track message is on screen or there is no
                        // status text at all.
                        case Stopped:
                            activity.resetSeekBar();
                            activity.updatePlayPauseButtons(false);
                            activity.stopProgressTicker();

                            if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                // Don't clear out the "no track" status.
                                activity.setTrackTitle("");
                            }
                            break;

                        // updateSeekBar pulls duration and position from the service and posts
                        // seekBarUpdater, which keeps the bar moving while playing.
                        case Playing:
                            activity.updateSeekBar();
                            activity.updatePlayPauseButtons(true);
                            activity.stopProgressTicker();
                            break;

                        // While paused the ticker drives the current-time view.
                        // stopProgressTicker, called for the other states, forces that view
                        // visible again.
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            activity.startProgressTicker();
                            break;

                        default:
                            break;
                    }

                    // Each row is redrawn so its markers follow the new state. The cast needs the
                    // list adapter to be a BaseAdapter; before updatePlaylistView has set one, the
                    // null check skips the redraw.
                    BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }

                } else if ("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED".equals(action)) {
                    // This is received when the seek position changes.
                    if (activity.seekBar != null) {
                        // Position in the same unit as the bar's maximum, which updateSeekBar
                        // takes from getDuration; a missing extra gives 0, shown as the start of
                        // the track.
                        int seekPosition = intent.getIntExtra("com.lorsalin.freeonline12.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(seekPosition);
                        activity.setTimeCurrent(TimeFormatter.format(seekPosition));
                    }

                } else if ("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String newTitle = intent.getStringExtra("com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT");
                    // An empty or absent text becomes the no-track string. Any other text is
                    // replaced by "" while the service is stopped, unless the no-track message is
                    // already showing.
                    if ((newTitle == null) || (newTitle.length() == 0)) {
                        newTitle = activity.getString(R.string.no_track);
                    } else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped) && (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        // Blank the title while stopped.
                        newTitle = "";
                    }

                    activity.setTrackTitle(newTitle);

                } else if (!"com.lorsalin.freeonline12.broadcast.TRACK_CHANGED".equals(action)
                        && "com.lorsalin.freeonline12.broadcast.ERROR".equals(action)) {
                    // A missing ERROR_MESSAGE extra leaves the current title unchanged.
                    String message = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
                    if (message != null) {
                        activity.setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Receives the result of any ringtone applied by the SetRingtoneService.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {

        final Audio71433 activity;

        public SetRingtoneReceiver(Audio71433 a) {
            activity = a;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Neither result needs any handling here.
            if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Receives messages from the audio cache service.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

        Audio71433 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receives updates about our Playlist from the playlist manager.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * Registered in onStart for five playlist-manager actions. Each handler takes the result
         * from Audio71433_PlaylistManager.getPlaylist(), a static slot, rather than from the
         * intent; the intent only says which step finished.
         */
        final Audio71433 activity;

        public PlaylistManagerReceiver(Audio71433 a) {
            activity = a;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.lorsalin.freeonline12.Audio71433.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // If the audio service is playing our list (or none), then
                // after setting the new play list we also hand it to the service.
                boolean resetAudioPlaylist = false;
                // This check runs against the old playlist, before activity.playlist is replaced,
                // so it records whether the service was idle or following this screen when the new
                // list arrived.
                if (activity.audioService != null) {
                    Playlist audioPlaylist = activity.audioService.getPlaylist();
                    if ((audioPlaylist == null) || audioPlaylist.matches(activity.playlist)) {
                        resetAudioPlaylist = true;
                    }
                }

                // Both modes are read before the new playlist is assigned. getRepeatMode and
                // getShuffleMode read preferences first, and the new list is then given those
                // stored modes.
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playOrder = activity.getShuffleMode();
                Playlist newPlaylist = Audio71433_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    // Apply the modes stored in the preferences.
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);
                    // syncAudioServicePlaylist hands the new list to a bound service and copies
                    // over the service's current index and state. The one exception is a service
                    // holding an unrelated, non-matching playlist, which it leaves alone.
                    activity.syncAudioServicePlaylist(activity.playlist);

                    // Installs or refreshes the adapter and restores the saved scroll position; if
                    // needsPlaylistSync is set, this may also start track 0.
                    activity.updatePlaylistView(activity.getListView());

                    // Update UI button settings.
                    activity.updateModeIndicators();

                    // Writes the newly loaded list back through the manager's SAVE action.
                    activity.savePlaylist();

                    // Reached only when the service had no playlist or a matching one; any other
                    // playback is left running. audioService is non-null here because
                    // resetAudioPlaylist is set only inside the non-null branch above.
                    if (resetAudioPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                    activity.updateSeekBar();
                    // Restarts the paused-time ticker when the service is paused on this playlist,
                    // matching what a Paused broadcast would have done.
                    if ((activity.audioService != null) && activity.isPlayingPlaylist() && (activity.audioService.getState() == PlaybackState.Paused)) {
                        activity.startProgressTicker();
                    }
                }
            } else if ("com.lorsalin.freeonline12.Audio71433.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist was usable, so the list is rebuilt from the bundled resource
                // arrays through the EXPAND action.
                activity.expandPlaylist();
            } else if ("com.lorsalin.freeonline12.Audio71433.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as PLAYLIST_LOADED except that no SAVE is sent, since expandPlaylist
                // already asked for saving after expansion. The refresh spinner is stopped at the
                // end whether or not a playlist came back.
                boolean resetAudioPlaylist = false;
                if (activity.audioService != null) {
                    Playlist audioPlaylist = activity.audioService.getPlaylist();
                    if ((audioPlaylist == null) || audioPlaylist.matches(activity.playlist)) {
                        resetAudioPlaylist = true;
                    }
                }

                // See comments in the above broadcast intent message handler.
                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playOrder = activity.getShuffleMode();
                Playlist newPlaylist = Audio71433_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);
                    activity.syncAudioServicePlaylist(activity.playlist);

                    activity.updatePlaylistView(activity.getListView());

                    // Update UI button settings.
                    activity.updateModeIndicators();

                    if (resetAudioPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                }

                activity.hideProgressIndicator();
            } else if (!"com.lorsalin.freeonline12.Audio71433.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.lorsalin.freeonline12.Audio71433.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING is acted on, by stopping the refresh spinner.
                // PlaylistStatus.valueOf throws IllegalArgumentException for a string that is not
                // one of its constants.
                String statusText = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideProgressIndicator();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds the "listening to" text for the given item.
     */
    private String buildTrackLabel(AudioItem item) {
        // The label is passed to the listening_to format string. With no item, or an item with
        // neither title nor URL, the label passed in is the empty string.
        String track = null;
        if (item != null) {
            track = item.getTitle();
            // Without a title the URL alone is used; artist, album, year and the shown-URI suffix
            // are added only when there is a title.
            boolean hasTitle = ((track != null) && (track.length() > 0));
            if (hasTitle) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));
                // Non-empty parts are joined with ", " inside parentheses, and empty parts are
                // skipped. For title "T", artist "P" and year "E", the label is "T (P, E)".
                if (hasArtist || hasAlbum || hasYear) {
                    String trackName = track + " (";
                    if (hasArtist) {
                        trackName += artist;
                        if (hasAlbum) {
                            trackName += ", " + album;
                        }
                        if (hasYear) {
                            trackName += ", " + year;
                        }
                    } else if (hasAlbum) {
                        trackName += album;
                        if (hasYear) {
                            trackName += ", " + year;
                        }
                    } else if (hasYear) {
                        trackName += year;
                    }
                    track = trackName + ")";
                }
                // When the item asks for its URI to be shown, it is appended after a space. For
                // example, title T with artist P and URL u gives "T (P) u".
                if (item.isUriShown()) {
                    if (track.length() > 0) {
                        track += " ";
                    }
                    track += item.getUrl();
                }
            } else {
                String url = item.getUrl();
                if ((url != null) && (url.length() > 0)) {
                    track = item.getUrl();
                } else {
                    track = "";
                }
            }
        } else {
            track = "";
        }

        return getString(R.string.listening_to, track);
    }

    /**
     * Applies the audio item at the given position as ringtone, notification
     * or alarm sound.
     *
     * @param position position to isolate the audio item
     */
    private void setAsRingtone(int position, int ringtoneType) {
        // Checks run in order: external storage mounted, playlist present, index valid, item not a
        // live stream and, for TYPE_RINGTONE only, a phone radio present. The first check that
        // fails shows a long toast, and no service is started.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        // getRingtoneTypeName accepts the three RingtoneManager types that callers
                        // pass here; any other value would throw before the toast is built.
                        String msg = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
                        toast.show();
                    } else if (!hasPhoneRadio() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        String msg = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        // SetRingtoneService gets the item, the playlist folder and the
                        // RingtoneManager type. Its result comes back as a RINGTONE_SET or ERROR
                        // broadcast to SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            String msg = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMilliSecs
     * on unchanged. The reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED and is handled by
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
        Intent intent = new Intent("com.lorsalin.freeonline12.Audio71433.PlaylistManager.action.LOAD", null, this, Audio71433_PlaylistManager.class);
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71433_playlist.json");
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(intent);
    }

    /**
     * Updates the list of tracks. Sets up the list view and populates it using
     * the current play list.
     * @param listView the ListView from the view hierarchy
     */
    private void updatePlaylistView(ListView listView) {
        if (listView == null) {
            return;
        }

        // The first call creates the adapter around the current playlist; later calls reuse it and
        // only swap in the playlist, which may be a new object after a load or expand.
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio71433));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Reposition the list back to where it used to be.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            // Restores the scroll position written by saveListPosition, which uses the activity's
            // own preferences file rather than the shared AudioActivity one; with nothing saved, 0
            // and 0 put the first row at the top.
            int listIndex = preferences.getInt("listIndex", 0);
            int listTop = preferences.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
        }

        // Start playing from the first track if the audio service is stopped,
        // or paused on another playlist.
        if (needsPlaylistSync && (playlist != null) && (audioService != null)) {
            boolean servicePlayingOurList = playlist.matches(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !servicePlayingOurList)) {
                playTrack(0);
            }
            needsPlaylistSync = false;
        }
    }

    /**
     * Update the "shuffle" button.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        // A missing indicator view is ignored. playOrder must be non-null, since a switch on a
        // null enum throws NullPointerException.
        ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    // Unknown setting.
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Set the specified shuffle mode.
     *
     * @param playOrder the new play order
     * @param indicator_msg message to display to the user
     */
    private void setShuffleMode(PlayOrder playOrder, String indicator_msg) {

        // The local playlist calls shuffle each time SHUFFLE is chosen, including when it was
        // already in shuffle order.
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // Also update the audio service's playlist. Its shuffle order is only
        // reset if it is not equivalent to ours.
        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        // The service's copy gets the new order too. It is reshuffled only when it does not match
        // the local playlist, or when there is no local playlist; a matching copy keeps its
        // current order.
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    if (!audioServicePlaylist.matches(playlist)) {
                        audioServicePlaylist.shuffle();
                    }
                } else {
                    audioServicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(playOrder);

        // Stored as the enum name under PLAYLIST_MODE in the AudioActivity preferences, which
        // getShuffleMode reads first. commit writes synchronously on the calling thread.
        SharedPreferences sharedPrefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }

        if ((indicator_msg != null) && (indicator_msg.length() > 0)) {
            showToast(indicator_msg);
        }
    }

    /**
     * Update the "repeat" button.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {

        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    // Unknown setting.
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Set the specified repeat mode.
     *
     * @param repeatMode new repeat mode
     * @param indicator_msg message to display to the user
     */
    private void setRepeatMode(RepeatMode repeatMode, String indicator_msg) {
        // Unlike shuffle, repeat is applied to the service itself and not to the service's
        // playlist object, then to the local playlist.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences sharedPrefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if ((indicator_msg != null) && (indicator_msg.length() > 0)) {
            showToast(indicator_msg);
        }
    }

    /**
     * Show the specified message to the user.
     *
     * @param indicator_msg message to display
     */
    private void showToast(String indicator_msg) {
        // One Toast is created on first use and reused, so quick repeated taps replace the text on
        // screen instead of queueing one toast per tap.
        if ((indicator_msg != null) && (indicator_msg.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(indicator_msg);
                toast.show();
            }
        }
    }

    /**
     * Update the state of the play and pause buttons.
     */
    private void updatePlayPauseButtons(boolean isServicePlaying) {
        // Pause shows only when the service is playing and its playlist matches this one. In every
        // other case play shows, so while another playlist is playing this screen offers play.
        boolean canPlay = isServicePlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (canPlay) {
                // Playing something already.
                playButton.setVisibility(View.GONE);
            } else {
                // Not playing anything.
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (canPlay) {
                // Playing something already.
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tells the audio service to play the track at the given position.
     */
    void playTrack(int position) {
        // The index is set first, so the playlist handed to the service already points at the
        // chosen track.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The item is read through the list adapter, so an adapter must already be set by
        // updatePlaylistView; getListAdapter() returning null here would throw
        // NullPointerException.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if ((audioItem != null) && (audioService != null)) {

            // Tell the audio service to play this track.
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            // The action name comes from the service and the intent targets the service's own
            // class, so startService delivers the TRACK_INDEX extra to the running service.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", position);
            startService(intent);

            // Force the track title view to be looked up again.
            trackTitleView = null;

            // When not yet bound, the same intent is reused to bind, and bindRequested keeps
            // onStart from binding a second time; when already bound, the seek bar is refreshed at
            // once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Makes the audio service play from the given playlist, keeping its
     * current track where the playlists match.
     */
    private void syncAudioServicePlaylist(Playlist newPlaylist) {
        // Does nothing until both the service and the new playlist exist.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist audioPlaylist = audioService.getPlaylist();
            // When the service has no playlist yet, no index or state is copied; the new list is
            // simply handed over below.
            if (audioPlaylist != null) {
                Playlist.sync();
                // If the service's playlist is not the same as this activity's playlist field, it
                // must at least match newPlaylist; otherwise the method returns before handing
                // anything to the service.
                if (!audioPlaylist.isSame(playlist)) {
                    if (!audioPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int currentIndex = audioPlaylist.getCurrentIndex();
                    // The stored index is kept only if it is set and points at the item the
                    // service is playing. Otherwise that item is searched for in newPlaylist,
                    // first as an item and then by URL. Example: stored index -1 and current item
                    // X at position 5 in newPlaylist gives currentIndex 5.
                    if ((currentIndex == -1) || !AudioItem.isSame(audioPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        // Find the audio service's current track in the new playlist.
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentIndex = newPlaylist.indexOf(audioItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(audioItem.getUrl());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1, or one outside newPlaylist, is not applied, so newPlaylist
                    // keeps whatever current index it had.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // newPlaylist takes the service's playback state before being handed over, so both
                // report the same state.
                newPlaylist.setState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Show the total time for the current track.
     */
    private void setTimeTotal(String ts) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(ts);
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String str;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                str = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                str = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                str = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return str;
    }

    /**
     * Show the current time location for the play position of the current
     * track.
     */
    void setTimeCurrent(String ts) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(ts);
        }
    }

    /**
     * Returns whether the given URI has been stored in the audio cache.
     */
    boolean isCachedFile(String uri) {
        // False while the cache service is unbound or for a null or empty URI. Otherwise it checks
        // whether a file exists at the path the cache service derives from the URI.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Update the visible track title.
     *
     * @param title title to display
     */
    final void setTrackTitle(String title) {
        // statusText is updated even when the view cannot be found, so the value saved in
        // onSaveInstanceState and compared in AudioServiceReceiver stays current.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Asks the playlist manager to expand the playlist.
     */
    final void expandPlaylist() {
        // An empty playlist with the fixed id, the stored modes and this class as owner is placed
        // in the manager's static slot. The intent names the resource arrays to read tracks from
        // and sets SAVE_AFTER_EXPANDING to true. The spinner started below is stopped by the
        // PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING status.
        Intent intent = new Intent("com.lorsalin.freeonline12.Audio71433.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio71433_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this).setId("Audio71433/playlist_496514_529499_71433").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (playlist != null) {
            Audio71433_PlaylistManager.setPlaylist(playlist);

            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", R.array.Audio71433_track_files);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio71433_track_titles);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio71433_track_descriptions);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio71433_track_types);
            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71433_playlist.json");

            intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showProgressIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updatePlaylistView(getListView());
        }
    }

    /**
     * Get the repeat mode. First read the last known setting from the
     * preferences; if that is unavailable, fall back to the playlist, then
     * the audio service.
     *
     * @return repeat mode setting
     */
    final RepeatMode getRepeatMode() {
        // valueOf throws IllegalArgumentException if the stored string is not a RepeatMode name,
        // and a missing key gives OFF. The fallbacks below are reached only when
        // getSharedPreferences returns null.
        RepeatMode repeatMode = null;
        SharedPreferences sharedPrefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            repeatMode = RepeatMode.valueOf(sharedPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Get the shuffle mode. First read the last known setting from the
     * preferences; if that is unavailable, fall back to the playlist, then
     * the audio service.
     *
     * @return shuffle mode setting
     */
    final PlayOrder getShuffleMode() {
        // Same lookup as getRepeatMode under the PLAYLIST_MODE key: a missing key gives
        // SEQUENTIAL, a bad name throws, and the fallbacks run only without a preferences object.
        PlayOrder playOrder = null;

        SharedPreferences sharedPrefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            playOrder = PlayOrder.valueOf(sharedPrefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }

        return playOrder;
    }

    /**
     * Saves the first visible row and its pixel offset. For example, row 12 scrolled 30 pixels up
     * gives listIndex 12 and listTop -30, which setSelectionFromTop restores exactly. An empty
     * list gives offset 0. The player state and current index are stored alongside when there is a
     * playlist.
     */
    private void saveListPosition() {
        // Save the current scroll position on the list.
        int listIndex = getListView().getFirstVisiblePosition();
        View firstRow = getListView().getChildAt(0);
        int listTop = (firstRow == null) ? 0 : firstRow.getTop();
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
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
     * True whenever both exist and the service's playlist matches this one, whatever the playback
     * state, so a paused or stopped service on this list still counts.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing telephony service counts as having a radio, so only a reported PHONE_TYPE_NONE
     * hides or refuses the ringtone option.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Creates and returns a new share intent.
     */
    private Intent createShareIntent() {
        // Text comes from the service's now-playing title when it has a track, otherwise from the
        // playlist's current item; the item's URL is appended after a space when it asks to be
        // shown.
        String text = "";

        if ((audioService != null) && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if ((audioItem != null) && audioItem.isUriShown()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += audioItem.getUrl();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            text = buildTrackLabel(playlist.getCurrentItem());
        }
        // Falls back to the app name when no source gave text, for example when the title is the
        // no-track string and no URL is shown.
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Show the indeterminate progress indicator.
     */
    private void showProgressIndicator() {
        // If the options menu has not been built yet, the request is remembered in refreshPending
        // and replayed by onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            // The refresh item is not there yet; show it once the menu is created.
            refreshPending = true;
        }
    }

    /**
     * Hide the indeterminate progress indicator.
     */
    final void hideProgressIndicator() {
        // refreshPending is cleared too, so a later menu creation does not restart a spinner that
        // was already dismissed.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        refreshPending = false;
    }

    /**
     * Unlike updateSeekBar, this keeps a cached seek bar and only sets progress and the time text
     * back to zero.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    private void stopProgressTicker() {
        // Needs both the ticker and an already cached time view; until setTimeCurrent has looked
        // the view up, this call stops nothing.
        if ((progressTicker != null) && (timeCurrentView != null)) {
            progressTicker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called for the Paused broadcast and after a playlist load while the service is paused on
     * this list.
     */
    void startProgressTicker() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /**
     * Both modes come from preferences, so the icons show what was last saved rather than the
     * service's own values.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Update the seek bar for the audio player service.
     */
    final void updateSeekBar() {
        // The seek bar is looked up again on every call instead of reusing the cached field, which
        // onStop clears.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only while this screen's playlist is the one the service holds;
            // before binding it stays disabled.
            if ((audioService != null) && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    // getDuration becomes the bar's maximum, so positions from getPosition and
                    // POSITION_CHANGED share its unit; -1 for either value is shown as 0:00.
                    seekBar.setMax(audioService.getDuration());

                    // The title is filled only when the view has not been looked up yet, for
                    // example after playTrack or onStop cleared it.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setTimeCurrent(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }
                    // When paused or stopped no update is posted; the progress ticker covers the
                    // paused case instead.
                    if (audioService.isPlaying()) {
                        // Schedule an update after 1 second has passed.
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                } else {
                    // No media loaded yet.
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener71433(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // No service connection yet.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands the playlist to the playlist manager to save it to disk.
     */
    final void savePlaylist() {
        // The playlist travels through the manager's static slot. It is set before startService so
        // it is in place when the SAVE action is handled.
        Intent intent = new Intent("com.lorsalin.freeonline12.Audio71433.PlaylistManager.action.SAVE", null, this, Audio71433_PlaylistManager.class);
        intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71433_playlist.json");
        Audio71433_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker is told before the default handling, which finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int actionId = v.getId();
            if (actionId == R.id.play) {
                // Play hands the local playlist to the service again and asks it to play the
                // playlist's current index, or 0 when there is no playlist; nothing happens before
                // the service is bound.
                if (audioService != null) {
                    // Update player parameters.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    // Launch or resume playing.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (actionId == R.id.pause) {
                // Pause and stop are sent whenever the service is bound, even if it is playing a
                // different playlist.
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (actionId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (actionId == R.id.prev) {
                // When the service is not on this playlist, previous and next only move the
                // current entry and redraw the rows, without starting playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    // Move to previous entry, but don't start playing.
                    playlist.moveToPrevious();
                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (actionId == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    // Move to next entry, but don't start playing.
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (actionId == R.id.indicator_shuffle_box) {
                // The toggle is based on the saved preference, not on the playlist's own setting,
                // so the two always flip together.
                PlayOrder playOrder = getShuffleMode();
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (actionId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; each step saves the
                // new mode and shows a toast.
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

    /**
     * Performs the operation chosen from a track's context menu (such as
     * "share," "set as ringtone," etc.).
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem aItem) {
        boolean status;
        // onCreateContextMenu stores the row position as the item id and the action as the group
        // id, so the id gives the row and the group chooses the action.
        int item_id = aItem.getItemId();
        if (item_id != -1) {
            // Item ID returned by ListView includes header, but the
            // underlying data does not, so apply listOffset here.
            int position = listOffset + item_id;
            int group_id = aItem.getGroupId();
            switch (group_id) {
                // Each gated action re-checks its switch; a disabled switch leaves the item
                // handled without doing anything.
                case 1:     // Ringtone
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:     // Notification
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:     // Alarm sound
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:     // Share
                    // The text is built from the long-pressed row rather than the playing track,
                    // unlike the action-bar share.
                    Intent intent = null;
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String text = buildTrackLabel(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                        ActionBarHelper.getAppName(this, themeIndex));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                            } else {
                                Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                    break;

                // Stores the item and opens progress dialog 3, whose onPrepareDialog case starts
                // the metadata task for trackInfoItem.
                case 6:     // Track info.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            item.getSource().isLiveStream();
                            trackInfoItem = item;
                            // Progress dialog while the track info is gathered.
                            showDialog(3);
                        }
                    }
                    break;

                // Download-and-play and plain download skip live streams and non-cacheable items
                // without a message. They call the bound cache service directly, or start it with
                // a DOWNLOAD intent, differing only in the third argument and the AUTOPLAY extra.
                case 11:    // Download and play
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if ((item != null) && item.isCacheable() && !item.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUrl(), false, true);
                            } else {
                                Intent intent2 = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item.getUrl());
                                intent2.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
                                startService(intent2);
                            }
                        }
                    }
                    break;

                case 12:    // Download
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if ((item != null) && item.isCacheable() && !item.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUrl(), false, false);
                            } else {
                                Intent intent2 = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item.getUrl());
                                intent2.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
                                startService(intent2);
                            }
                        }
                    }
                    break;

                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:    // Cancel download
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUrl());
                        }
                    }
                    break;

                // Groups 14 and 15 both start playback of the chosen row through playTrack.
                case 14:    // Play current
                    playTrack(position);
                    break;

                case 15:    // Play track
                    playTrack(position);
                    break;

                // Pause and stop act only when the row is the current track of the playlist the
                // service is playing.
                case 16:    // Pause
                    if ((audioService != null) && (playlist != null)) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                case 17:    // Stop
                    if ((audioService != null) && (playlist != null)) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                // The position is reset in the service when the row is its current track, and in
                // the cache service's saved progress when bound; rows are redrawn if either
                // happened.
                case 18:    // Reset play position
                    if ((audioService != null) && (playlist != null)) {
                        boolean setTrackPosition = false;
                        boolean playing = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                        if (playing) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            setTrackPosition = true;
                        }

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            setTrackPosition = true;
                        }

                        // Redraw the play list.
                        if (setTrackPosition) {
                            BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Removal uses the bound cache service when available and otherwise starts it with
                // a DELETE intent for the item's URL.
                case 19:    // Remove from cache
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item.getUrl());
                            } else {
                                Intent intent2 = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item.getUrl());
                                startService(intent2);
                            }
                        }
                    }
                    break;

                // Unknown groups go to the superclass and return its answer without reaching
                // status = true.
                default:
                    return super.onContextItemSelected(aItem);
            }
            status = true;
        } else {
            status = super.onContextItemSelected(aItem);
        }

        return status;
    }

    /**
     * Sets up the controls, restores the saved state and loads or builds the
     * playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The music controls are inflated from a ViewStub into the activity layout, so later
        // findViewById calls for play, pause, the seek bar and the time views find them.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID lets the inflated controls keep the ID from their own layout.
            viewStub.setInflatedId(View.NO_ID);
            View view = viewStub.inflate();
            if (view == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                // parseColor throws IllegalArgumentException for a malformed string, which is
                // caught so the title keeps its themed colour.
                TextView textView = (TextView) view.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        textView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default color.
                    }
                }
            }
        }

        // Click handling for play, pause, previous, next and the two indicator boxes goes to
        // onClick; any of these views missing from the layout is skipped.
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
        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        // Looked up only while still -1, so a value already set is kept.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId((Context) this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        // Set up the context menu for the play list.
        ListView listView = getListView();
        // Long-pressing a row then opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        view = findViewById(R.id.background_frosting);
        if (view != null) {
            // 0x7F333333 is ARGB: alpha 0x7F, about half opaque, over the grey 0x333333.
            view.setBackgroundColor(0x7F333333);
        }

        boolean loadInfo = false;
        // Restores track-info state so a dialog open before recreation can be rebuilt; loadInfo is
        // true when a lookup was pending or the info dialog was showing.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            loadInfo = (trackInfoItem != null) || showingTrackInfo;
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
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsPlaylistSync = false;

        // When the manager is idle, an expandable playlist is loaded from its saved JSON and a
        // fixed one is built directly from the resource arrays. While the manager is busy, its
        // result is left to the receiver registered in onStart.
        if (!Audio71433_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio71433_track_types, R.array.Audio71433_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                if (showingTrackInfo || loadInfo) {
                    // Don't let the saved playlist expire while track info is in use.
                    loadPlaylist(0L);
                } else {
                    // 24 hours in milliseconds.
                    loadPlaylist(24 * 60 * 60 * 1000);
                }
            } else {
                // The fixed playlist gets the same id as in expandPlaylist, the stored modes and
                // this class as owner.
                playlist = new PlaylistBuilder(this).setId("Audio71433/playlist_496514_529499_71433").addTracks(this, R.array.Audio71433_track_files, R.array.Audio71433_track_titles, R.array.Audio71433_track_descriptions, R.array.Audio71433_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                updatePlaylistView(listView);
            }
        } else {
            // On a fresh start the expandable flag is computed from resources; after recreation
            // the value restored from the bundle is kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio71433_track_types, R.array.Audio71433_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio71433_PlaylistManager.isExpanding(this)) {
                // Still expanding the playlist.
                showProgressIndicator();
            }
        }

        // Volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        UiHelper.init(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the context menu options that can be applied to each item in the
     * list.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast relies on the menu coming from the ListView registered in onCreate, which
        // supplies AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // position includes listOffset for the playlist lookup, but each entry stores
        // info.position without it, and onContextItemSelected adds the offset back.
        int position = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Track info is offered only for rows that resolve to an item.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Phones can set a ringtone, WiFi-only devices can not.
            if (ringtoneEnabled && hasPhoneRadio()) {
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
            // Cacheable, non-live items get one cache entry: Remove from cache (group 19) when the
            // cached file exists, otherwise Download (group 12).
            if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                boolean kept = isCachedFile(audioItem.getUrl());
                menu.add(kept ? 19 : 12, info.position, 0,
                        kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
            }
        }
    }

    /**
     * Creates the about (0), track info (2) and progress (3) dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog ret;
        switch (id) {
            case 0:
                ret = AboutDialogs.createAboutDialog(this);
                break;

            case 2:
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position; a managed dialog is created
                // once per id, so later showings reuse this view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                ret = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoOkListener71433(this))
                    .setOnCancelListener(new TrackInfoCancelListener71433(this))
                    .create();
                break;

            case 3:
                // Cancelling this indeterminate dialog goes to its cancel listener, which is given
                // this activity.
                ProgressDialog progress = new ProgressDialog(this);
                ret = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new TrackInfoProgressCancelListener71433(this));
                break;

            default:
                ret = super.onCreateDialog(id);
                break;
        }

        return ret;
    }

    /**
     * Create the option menu for the current activity.
     *
     * @param menu menu with options
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The provider's intent reflects the track at the moment the menu is created.
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        // refreshMenuItem is captured before showProgressIndicator replays a pending spinner;
        // otherwise the request would only be remembered again.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancel any outstanding track info task and release references.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

        // cancel(true) also interrupts the task's worker thread if it is running.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;

        this.audioService = null;

        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }

    /**
     * Handle user track selection.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Item ID returned by ListView includes header, but the
        // underlying data does not, so apply listOffset here.
        int trackPosition = listOffset + position;
        // With listOffset 0 each row position is the playlist index; a negative result is ignored
        // but still passed to the superclass.
        if (trackPosition >= 0) {
            playTrack(trackPosition);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handle option selection events.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // handled stays false for the shuffle items, and for repeat items when there is no
        // playlist, so those also reach ActionBarHelper and the superclass.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // Reload the playlist.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                // This intent is built at tap time, so it reflects the current track even if the
                // menu's provider intent is older.
                Intent newIntent = createShareIntent();
                startActivity(newIntent);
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
            default:
                break;
        }

        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();
        // Saving on each pause lets updatePlaylistView restore the scroll position after the
        // activity is recreated.
        saveListPosition();

        configurationRetained = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // A managed dialog calls this before each showing, so dialog 2 is refilled and dialog 3
        // starts a new lookup each time it appears.
        switch (id) {
            case 2:     // Track info
                // Fields are filled only when showingTrackInfo is set. Each optional field hides
                // its heading, divider and text together when empty, so no blank section remains.
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            text.setText(trackInfoTitle);
                        } else {
                            text.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View header = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    header = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    header = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    header = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    header = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);

                            ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                                // The scroll is posted so it runs after layout, when the
                                // ScrollView knows its content height.
                                scroller.post(new ScrollToDescriptionRunnable(this, scroller));
                            }
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case 3:     // Progress while gathering track info
                // The task depends on the item: live streams read info from the network, assets
                // open a file descriptor under the playlist folder, and anything else reads from a
                // file path.
                AudioItem audioItem = trackInfoItem;
                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        trackInfoItem = audioItem;

                        // Stream info is read from the network asynchronously.
                        StreamInfoListener2 callback = new StreamInfoListener2(this, audioItem);
                        RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{audioItem.getUrl()});
                    } else {
                        trackInfoItem = audioItem;
                        TrackInfoListener71433 callback = new TrackInfoListener71433(this, audioItem);

                        if (audioItem.isAsset()) {
                            AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
                            trackInfoTask = task;
                            try {
                                String filename = audioItem.getUrl();
                                String startSubFolder = (playlist != null) ? playlist.getFolder() : null;
                                // Asset paths are prefixed with the playlist folder; for example
                                // folder music and URL a.mp3 give music/a.mp3, while a null or
                                // empty folder leaves the URL as is.
                                if ((startSubFolder != null) && !"".equals(startSubFolder)) {
                                    filename = startSubFolder + "/" + filename;
                                }
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new IoErrorRunnable(this, audioItem));
                                }
                            }
                        } else {
                            // Load from the file system.
                            FileTrackInfoTask task = new FileTrackInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{audioItem.getUrl()});
                        }
                    }
                } else if (uiHandler != null) {
                    // With no item, a runnable is posted and no task is started.
                    uiHandler.post(new NullItemRunnable71433(this));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Checks the current play order and repeat mode in the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Ticks the submenu entries that match the saved modes each time the menu is shown; an
        // unknown repeat value ticks OFF.
        MenuItem m = menu.findItem(R.id.shuffle_mode);
        if (m != null) {
            SubMenu subMenu = m.getSubMenu();
            if (subMenu != null) {
                PlayOrder playOrder = getShuffleMode();
                MenuItem checked = subMenu.findItem((playOrder == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checked != null) {
                    checked.setChecked(true);
                }
            }
        }

        m = menu.findItem(R.id.repeat_mode);
        if (m != null) {
            SubMenu subMenu = m.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeat = getRepeatMode();
                int resId;
                switch (repeat) {
                    case OFF:
                        resId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                    default:
                        resId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem checked = subMenu.findItem(resId);
                if (checked != null) {
                    checked.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Checks whether there is work for the playlist manager to pick up.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists check the manager's stored status: EXPANDED triggers a new
        // expand and SAVED a reload with a 24-hour age limit, and any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio71433_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // 24 hours in milliseconds.
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the ListView and then clears it, so it is
        // applied once.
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
        configurationRetained = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in savedListState, so an onResume that follows without
        // recreation applies it as well.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        // Written only while a lookup is pending, so onCreate reads null otherwise.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while the info dialog is showing; otherwise the bundle
        // carries no TrackInfoScrollY and onCreate uses 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View view = trackInfoView.findViewById(R.id.scrollview);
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

        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service and starts listening for its events and
     * those of the ringtone service and the playlist manager.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

        playMode = PodcastPreferences.getPlayerType(this);

        // Connect to the audio service.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.lorsalin.freeonline12.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null, and onStop
        // unregisters it and nulls the field, so each start registers one fresh receiver.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.lorsalin.freeonline12.Audio71433.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.lorsalin.freeonline12.Audio71433.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.lorsalin.freeonline12.Audio71433.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.lorsalin.freeonline12.Audio71433.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.lorsalin.freeonline12.Audio71433.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // After a fresh bind audioService can still be null here, in which case updateSeekBar only
        // disables the bar.
        updateSeekBar();
    }

    /**
     * Saves the playlist if needed, releases the audio service and stops
     * receiving events.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistExpandable && !Audio71433_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // Each unbind is paired with a completed bind; unbinding a connection that was never bound
        // would throw IllegalArgumentException.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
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

        // Cached views are dropped so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;

        // Also clears refreshPending, so no spinner is replayed when the menu is rebuilt.
        hideProgressIndicator();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
