/*
 * Shows a playlist of bundled audio tracks with play, pause, seek, shuffle and repeat controls,
 * driving a bound AudioService and AudioCacheService through intents and direct calls. The
 * playlist is either built from resource arrays in onCreate or obtained from
 * Audio71399_PlaylistManager, whose load and expand results come back as broadcasts to the
 * playlist receiver. The audio receiver turns service broadcasts into title, seek bar and button
 * updates, and these helpers share the package-visible fields such as playlist, audioService,
 * seekBar and statusText. onStart binds services and registers receivers, onStop undoes both, and
 * the shuffle and repeat modes persist in shared preferences.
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

public class Audio71399 extends SherlockListActivity implements View.OnClickListener {

    // Members.
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * One Toast is reused, so quick successive mode toggles replace the shown text instead of
     * queueing several toasts.
     */
    private Toast toast = null;
    AudioService audioService = null;
    /**
     * serviceBound is cleared in onStop. bindingPending is set before each bindService call in
     * this class, and onStart binds only when both are false, so a bind already in flight is not
     * repeated.
     */
    boolean serviceBound = false;
    private boolean bindingPending = false;
    boolean actionBarAutoHide = false;
    private static boolean defaultEnabled = true;
    private static HomeAsUpHelper helperInstance = new HomeAsUpHelper();
    /**
     * Cancelled and dropped in onStop if set.
     */
    private AsyncTask cacheRefreshTask = null;
    /**
     * True when the track resources need the playlist manager to expand them. It selects the load
     * path in onCreate, the save in onStop and the reload in onRestart, and it is kept across
     * recreation through the Bundle.
     */
    private boolean playlistExpandable = false;
    /**
     * Whether the options menu keeps its Refresh item; set when the playlist is expandable and
     * kept across recreation.
     */
    private boolean needRefreshAction = false;
    boolean cacheServiceBound;
    AudioCacheService audioCacheService = null;
    /**
     * Set when the activity hands over a non-configuration instance and cleared again in onPause.
     */
    private boolean retainingConfiguration = false;
    /**
     * List scroll state read in onRestoreInstanceState, applied once in onResume, then cleared.
     */
    private Parcelable savedListState;
    /**
     * Remembers a spinner request made before the Refresh menu item exists; onCreateOptionsMenu
     * replays it once the item is found.
     */
    private boolean startProgressWhenReady = false;
    private MenuItem refreshMenuItem = null;
    /**
     * The activity's own playlist. The playlist receiver replaces it, and most checks compare it
     * with the service's playlist through matches.
     */
    Playlist playlist = null;
    /**
     * The first four flags gate which context-menu entries are added and whether a chosen entry
     * acts; shareActionEnabled decides whether the options menu keeps its share action. All start
     * true.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationSoundAllowed = true;
    private boolean alarmSoundAllowed = true;
    private boolean shareAllowed = true;
    private boolean shareActionEnabled = true;
    /**
     * Each receiver is non-null exactly while it is registered: onStart creates and registers it,
     * and onStop unregisters it and sets the field back to null.
     */
    private Audio71399$PlaylistManagerReceiver playlistManagerReceiver = null;
    private Audio71399$AudioServiceReceiver audioServiceReceiver = null;
    private Audio71399$SetRingtoneReceiver setRingtoneReceiver = null;
    /**
     * -1 means the theme has not been looked up yet; onCreate then fills it from ActionBarHelper.
     */
    int themeIndex = -1;
    /**
     * LISTINDEX, LISTTOP, PLAYERSTATE and CURRENTTRACK key the activity's private preferences
     * written by savePlaybackPosition; the remaining keys name entries in the instance-state
     * Bundle.
     */
    private static final String LISTINDEX = "listIndex";
    private static final String LISTTOP = "listTop";
    private static final String PLAYERSTATE = "playerState";
    private static final String CURRENTTRACK = "currentTrack";
    private static final String GETTINGTRACKINFO = "GettingTrackInfo";
    private static final String SHOWINGTRACKINFO = "ShowingTrackInfo";
    private static final String TRACKINFOSCROLLY = "TrackInfoScrollY";
    private static final String TRACKINFOTITLE = "TrackInfoTitle";
    private static final String TRACKINFOALBUM = "TrackInfoAlbum";
    private static final String TRACKINFOARTIST = "TrackInfoArtist";
    private static final String TRACKINFOYEAR = "TrackInfoYear";
    private static final String TRACKINFOSHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACKINFODESCRIPTION = "TrackInfoDescription";
    private static final String STARTPROGRESSWHENACTIONREADY = "StartProgressWhenActionReady";
    private static final String NEEDREFRESHACTION = "NeedRefreshAction";
    private static final String PLAYLISTISEXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUSTEXT = "StatusText";
    private static final String LISTSTATE = "listState";
    /**
     * The views below are looked up lazily with findViewById and cached. onStop nulls
     * trackTitleView and seekBar, and playTrack nulls trackTitleView, so the next use looks them
     * up again.
     */
    private ImageButton playButton = null;
    private ImageButton pauseButton = null;
    private TextView trackTitleView = null;
    TextView currentTimeView = null;
    private TextView totalTimeView = null;
    SeekBar seekBar = null;
    /**
     * Released in onDestroy, which clears its image and background first.
     */
    private ImageView backgroundFrostingView = null;
    /**
     * The running track-info lookup started by onPrepareDialog; cancelled in onDestroy.
     */
    TrackInfoTask trackInfoTask = null;
    /**
     * Inflated when dialog 2 is created; onPrepareDialog fills it and onSaveInstanceState reads
     * its scroll position.
     */
    private View trackInfoView = null;
    /**
     * Added to a list row to get the playlist index; at 0, row 3 maps to playlist index 3.
     */
    private int listOffset = 0;
    /**
     * The track-info fields are saved and restored across recreation and shown by onPrepareDialog
     * for dialog 2, where each row is hidden when its text is empty.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;
    boolean needsPlaylistSync;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is set before dialog 3 is shown and saved under
     * GETTINGTRACKINFO, so a recreated activity knows a lookup was under way.
     */
    AudioItem pendingTrackInfoItem;
    PlaylistLoader playlistLoader;

    /**
     * The last title text, written by setTrackTitle and restored in onCreate; the receivers
     * compare it with the no-track string before blanking the title.
     */
    String statusText;
    /**
     * Display rotation captured at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Builds a "listening to" sentence for an item. With a title, any non-empty artist, album and
     * year follow in parentheses, separated by commas, and the URL is appended when the item shows
     * its URI; title Intro, artist Band and album Live give Intro (Band, Live). Without a title
     * the URL alone is used, or an empty string. A null item formats an empty name.
     */
    final private String describeItem(AudioItem item) {
        String itemName = "";
        if (item != null) {
            itemName = item.getTitle();
            if (itemName != null && itemName.length() > 0) {
                String itemArtist = item.getArtist();
                String itemAlbum = item.getAlbum();
                String itemYear = item.getYear();
                boolean hasArtist = (itemArtist !=null && itemArtist.length() > 0);
                boolean hasAlbum = (itemAlbum !=null && itemAlbum.length() > 0);
                boolean hasYear = (itemYear !=null && itemYear.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    itemName += " (";

                    if (hasArtist)
                        itemName += itemArtist;
                    if (hasAlbum) {
                        if (hasArtist)
                            itemName += ", ";
                        itemName += itemAlbum;
                    }
                    if (hasYear) {
                        if (hasArtist || hasAlbum)
                            itemName += ", ";
                        itemName += itemYear;
                    }

                    itemName += ")";
                }
                if (item.isUriShown()) {
                    if (itemName.length() > 0)
                        itemName += " ";
                    itemName += item.getUrl();
                }
            }
            else {
                itemName = item.getUrl();
                if (itemName != null && itemName.length() > 0)
                    itemName = item.getUrl();
                else
                    itemName = "";
            }
        }
        itemName = this.getString(R.string.listening_to, itemName);
        return itemName;
    }

    /**
     * Checks run in order, and each failing check shows a long toast and returns. External storage
     * must be mounted, a playlist must exist, the index must be valid, and the item must not be a
     * live stream. A ringtone also needs a device whose phone type is not NONE. Only then is
     * SetRingtoneService started with the item, the playlist folder and the type.
     */
    private final void setAsRingtone(int index, int ringtoneType) {
        String sdCardState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(sdCardState)) {
            String message = this.getString(R.string.unable_to_set_no_external_storage,
                                            ringtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(index))
                item = playlist.getItem(index);
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    String message = this.getString(R.string.unable_to_set_live_stream,
                                                    ringtoneTypeName(ringtoneType));
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    return;
                }
                // Notification and alarm sounds are allowed without telephony; only the ringtone
                // type is refused there.
                if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this,
                                   R.string.unable_to_set_ringtone_on_wifi,
                                   Toast.LENGTH_LONG).show();
                    return;
                }
                Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                serviceIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM",
                                       item); 
                serviceIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER",
                                       playlist.getFolder());
                serviceIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE",
                                       ringtoneType); 
                startService(serviceIntent);
            }
            else
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist if it is no older than the given
     * age. onCreate and onRestart pass 86400000 ms, which is 24 hours, and onCreate passes 0 while
     * track info is involved. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast.
     */
    private void loadPlaylist(long allowableAgeMilliseconds) {
        Intent serviceIntent = new Intent("com.lorsalin.freeonline12.Audio71399.PlaylistManager.action.LOAD", null,
                                          this, Audio71399_PlaylistManager.class);
        serviceIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                               "Audio71399_playlist.json");
        serviceIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS",
                               allowableAgeMilliseconds);
        startService(serviceIntent);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, so the list keeps
     * one adapter. The scroll position saved by savePlaybackPosition is then reapplied. A pending
     * sync starts track 0 when the service asks to auto-play, or when the service is idle and
     * holds a different playlist; the flag is then cleared so this happens once.
     */
    void updateListAdapter(ListView lv) {
        if (lv != null) {
            if (this.getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio71399);
                this.setListAdapter(adapter);
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            SharedPreferences savedState = this.getPreferences(MODE_PRIVATE);
            if (savedState != null) {
                int listIndex = savedState.getInt(LISTINDEX, 0);
                int listTop = savedState.getInt(LISTTOP, 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (this.needsPlaylistSync && playlist != null && audioService != null) {
                boolean matchesService = playlist.matches(audioService.getPlaylist());
                if (audioService.shouldAutoPlay() ||
                    (audioService.isIdle() && !matchesService))
                    this.playTrack(0);
                this.needsPlaylistSync = false;
            }
        }
    }

    /**
     * Any play order other than SHUFFLE shows the shuffle-off icon; a missing indicator view is
     * skipped.
     */
    void updateShuffleIndicator(PlayOrder pMode) {
        ImageView indicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (pMode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the activity's playlist, reshuffling it for SHUFFLE, then to the
     * service's playlist. The service list is reshuffled only when hasSameOrder reports a
     * difference from the activity's list or the activity has none, so a matching order is kept.
     * The mode is then shown and stored with a synchronous commit. A toast appears only for a
     * non-empty prompt, and the menu paths pass null for no toast.
     */
    private void setPlaylistMode(PlayOrder pMode, String toastPrompt) {
        if (playlist != null) {
            playlist.setPlayOrder(pMode);
            if (pMode == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(pMode);
            if (pMode == PlayOrder.SHUFFLE) {
                boolean shouldGenerateOrder = false;
                if (playlist != null)
                    shouldGenerateOrder = (!servicePlaylist.hasSameOrder(playlist));
                else
                    shouldGenerateOrder = true;
                if (shouldGenerateOrder)
                    servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(pMode);
        SharedPreferences settings = this.getSharedPreferences("com.lorsalin.freeonline12.AudioActivity",
                                                               Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // getPlaylistMode reads this value back on every call, so the stored preference
                // decides the mode later shown and applied.
                editor.putString("PLAYLIST_MODE", pMode.name());
                editor.commit();
            }
        }
        if (toastPrompt != null && toastPrompt.length() > 0)
            this.showToast(toastPrompt);
    }

    /**
     * Unknown modes fall back to the repeat-off icon; a missing indicator view is skipped.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service and on the activity's playlist, updates the indicator and
     * stores the mode under REPEAT_MODE for getRepeatMode; a null or empty prompt shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String toastPrompt) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);	

        updateRepeatIndicator(mode);

        SharedPreferences settings = this.getSharedPreferences("com.lorsalin.freeonline12.AudioActivity",
                                                               Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastPrompt != null && toastPrompt.length() > 0)
            this.showToast(toastPrompt);
    }

    /**
     * The toast is created once with empty text and then reused; null or empty messages are
     * ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * When both buttons exist, exactly one of them is visible. Pause shows only when the caller
     * says playing and the activity's playlist is the service's; playing=true with another
     * playlist loaded still shows Play.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean actuallyPlaying = false;
        if (playing && isPlayingPlaylist())
            actuallyPlaying = true;
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (actuallyPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (actuallyPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Whether the cache service holds a downloaded file for the given URI.
     */
    boolean isCached(String uri) {
        // False while the cache service is unbound or the URI is null or empty; otherwise the file
        // at the path the service maps the URI to must exist.
        return audioCacheService != null && uri != null && uri.length() > 0 &&
            new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Marks the position as current, then hands the playlist to the service, refreshes it, turns
     * auto-resume off and starts the play action with TRACK_INDEX. The item comes from the list
     * adapter, so the position must be a valid row. Nulling trackTitleView makes the next
     * updatePlayerControls reset the title from the service. If the service is not bound yet, the
     * same intent is used to bind; otherwise the controls refresh at once. Without a service only
     * the current index changes.
     */
    void playTrack(int position) {
        if (playlist != null)
            playlist.setCurrentIndex(position);
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(),
                                              null, this, audioService.getClass());
            serviceIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX",
                                   position);
            this.startService(serviceIntent);
            trackTitleView = null;
            if (!serviceBound) {
                bindingPending = true;
                bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else
                updatePlayerControls();
        }
    }

    /**
     * Hands a newly loaded playlist to the service, carrying over its current track and play state.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens while the service is unbound or the new list is null. With no service
        // playlist, the new list is handed over directly without copying state.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.sync();
                // If the service plays a list that matches neither the activity's list nor the new
                // one, it is left alone and the method returns without handing anything over.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist))
                        return;
                    // The service's current index is trusted only if the item there is the item
                    // the service is actually playing. Otherwise the playing item is searched for
                    // in the new list, first by identity and then by URL: if it sits at index 5 of
                    // the service list but at 2 of the new one, index 2 becomes current. For -1 or
                    // an index the new list rejects, its current index is left unchanged.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 ||
                        !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1)
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUrl());
                        }
                        else
                            trackIndex = -1;
                    }
                    if (newPlaylist.isValidIndex(trackIndex))
                        newPlaylist.setCurrentIndex(trackIndex);
                }
                // The service's play state is copied so the new list reports the state the service
                // is in.
                newPlaylist.setState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Looks the total-time view up on first use; a missing view is skipped.
     */
    private void setTotalTimeText(String timeText) {
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(timeText);
    }

    /**
     * Ticks a ProgressBlinker for this activity. The receivers start it while paused and stop it
     * on other states, after which they force the time view visible.
     */
    ProgressTicker progressUpdater =
        new ProgressTicker(new ProgressBlinker(this));
    /** Whether the blinking current time shows on the next tick. */
    boolean blinkVisible;
    /**
     * Posts track-info results to the main thread from onPrepareDialog's fallback paths.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Maps a RingtoneManager type to its display name. Any other type throws
     * IllegalArgumentException; setAsRingtone receives only the three handled types from the
     * context menu.
     */
    final private String ringtoneTypeName(int type) {
        String nameOfType = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                nameOfType = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                nameOfType = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                nameOfType = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return nameOfType;
    }


    void setCurrentTimeText(String timeText) {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(timeText);
    }

    /**
     * statusText is updated even when the title view is missing, so saved state and the receivers'
     * no-track comparisons stay current.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }
    
    /**
     * Starts a rebuild of the playlist from the resource arrays. A playlist built without added
     * tracks, holding the fixed id, the saved modes and this class as owner, is published through
     * the manager's static slot before the EXPAND intent starts. The intent itself carries only
     * resource ids, the file name and the save-after-expanding flag. The spinner then shows until
     * the playlist receiver sees PLAYLIST_EXPANDED or ERROR_EXPANDING. If building fails, a toast
     * appears and the list is refreshed with the current playlist.
     */
    final void expandPlaylist() {
        Intent playlistIntent = new Intent("com.lorsalin.freeonline12.Audio71399.PlaylistManager.action.EXPAND", null, getApplicationContext(),
                                           Audio71399_PlaylistManager.class);
        Playlist expandingPlaylist = new PlaylistBuilder(this).setId("Audio71399/playlist_496514_529499_71399").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (expandingPlaylist != null) {
            Audio71399_PlaylistManager.setCurrentPlaylist(expandingPlaylist);
            playlistIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID",
                                              R.array.Audio71399_track_files);
            playlistIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID",
                                              R.array.Audio71399_track_titles);
            playlistIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                              R.array.Audio71399_track_descriptions);
            playlistIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                              R.array.Audio71399_track_types);
            playlistIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                                              "Audio71399_playlist.json");
            playlistIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true); 
            this.startService(playlistIntent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(this.getListView());
        }
    }

    /**
     * The preference decides: the stored REPEAT_MODE name, or OFF when none is stored. The stored
     * value must be a RepeatMode name, as setRepeatMode writes it, or valueOf throws. The
     * playlist, then the service, then OFF are consulted only when the preferences object is null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences settings = this.getSharedPreferences("com.lorsalin.freeonline12.AudioActivity",
                                                               Context.MODE_PRIVATE);
        if (settings != null)
            mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if (mode == null) {
            if (playlist != null)
                mode = playlist.getRepeatMode();
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = RepeatMode.OFF;
        }
        return mode;
    }

    /**
     * Same scheme as getRepeatMode, using PLAYLIST_MODE and a SEQUENTIAL default.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences settings = this.getSharedPreferences("com.lorsalin.freeonline12.AudioActivity",
                                                               Context.MODE_PRIVATE);
        if (settings != null)
            mode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE",
                                                        PlayOrder.SEQUENTIAL.name()));
        if (mode == null) {
            if (playlist != null)
                mode = playlist.getPlayOrder();
            else if (audioService != null)
                mode = audioService.getPlayOrder();
            else
                mode = PlayOrder.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top offset in pixels, so updateListAdapter can restore
     * the scroll with setSelectionFromTop; row 4 scrolled up by 12 pixels saves 4 and -12. A list
     * with no child view saves offset 0. With a playlist, its player state name and current index
     * are stored too.
     */
    private void savePlaybackPosition() {
        int lastListIndex = this.getListView().getFirstVisiblePosition();
        View topView = this.getListView().getChildAt(0);
        int lastListTop = topView == null ? 0 : topView.getTop();
        SharedPreferences savedState = this.getPreferences(MODE_PRIVATE);
        if (savedState != null) {
            SharedPreferences.Editor editor = savedState.edit();
            if (editor != null) {
                editor.putInt(LISTINDEX, lastListIndex);
                editor.putInt(LISTTOP, lastListTop);
                if (playlist != null) {
                    editor.putString(PLAYERSTATE, playlist.getPlayerState().name());
                    editor.putInt(CURRENTTRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * The receivers and controls use this to test that the service is playing this screen's list;
     * false while unbound or without a playlist.
     */
    final boolean isPlayingPlaylist() {
        boolean isPlaying = (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
        return isPlaying;
    }

    /**
     * Assumes a phone when the telephony service is unavailable; only PHONE_TYPE_NONE counts as no
     * phone.
     */
    private boolean isPhone() {
        boolean phone = true;
        TelephonyManager phoneManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneManager != null) {
            if (phoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                phone = false;
            else
                phone = true;
        }
        return phone;
    }

    /**
     * With a service track, the text is "listening to" plus the now-playing text, left out when it
     * is the no-track message, followed by the item's URL when the item shows its URI. Otherwise
     * the playlist's current item is described with describeItem. If no text results, the app name
     * fills the listening_to format. The result is a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String shareMessage = "";
        if (audioService != null && audioService.hasTrack()) {
            String audioTitle = audioService.getNowPlayingText();
            if (audioTitle != null && audioTitle.length() > 0 &&
                !audioTitle.equals(getString(R.string.no_track)))
                shareMessage = this.getString(R.string.listening_to, audioTitle);
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.isUriShown()) {
                if (shareMessage.length() > 0)
                    shareMessage += " ";
                shareMessage += currentItem.getUrl();
            }
        }
        else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem currentItem = playlist.getCurrentItem();
                shareMessage = describeItem(currentItem);
            }
        }
        if (shareMessage.length() == 0)
            shareMessage = this.getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeIndex));
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
        return shareIntent;
    }

    /**
     * The Refresh item exists only after onCreateOptionsMenu has run; until then the request is
     * remembered in startProgressWhenReady and replayed there.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        }
        else
            this.startProgressWhenReady = true;
    }

    /**
     * Also drops any pending request, so a spinner asked for before the menu existed does not
     * appear later.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null)
            this.refreshMenuItem.setActionView(null);
        this.startProgressWhenReady = false;
    }

    /**
     * Looks the seek bar up again every time, since onStop nulls it. The bar is enabled when this
     * screen's playlist is the service's and disabled otherwise. With a track, its maximum is the
     * service duration, a position or duration of -1 shows 0:00, and the seek updater is posted
     * one second ahead only while playing. The title is set from the service only when
     * trackTitleView is not cached, which playTrack and onStop arrange. A new seek listener is
     * attached on each call.
     */
    final void updatePlayerControls() {
        seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1)
                        setTotalTimeText(TimeFormatter.format(duration));
                    else
                        setTotalTimeText("0:00");
                    if (audioService.isPlaying())
                        seekBar.postDelayed(seekUpdateRunnable, 1000);
                }
                else
                    seekBar.setProgress(0);
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerTwo(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Connection helpers built with this activity; the audio one serves both onStart's bind and
     * playTrack's bind and is unbound in onStop.
     */
    private ServiceConnection audioServiceConnection =
        new PlaybackServiceConnection5(this);

    private ServiceConnection audioCacheServiceConnection =
        new CacheServiceConnection23(this);

    /**
     * Posted on the seek bar by updatePlayerControls one second ahead while playing.
     */
    Runnable seekUpdateRunnable = new ProgressUpdater9(this);

    /**
     * Save the playlist.
     */
    final void savePlaylist() {
        // The SAVE intent carries only the file name; the playlist itself is published through the
        // manager's static slot just before the service starts.
        Intent playlistIntent = new Intent("com.lorsalin.freeonline12.Audio71399.PlaylistManager.action.SAVE",
                                           null, this, Audio71399_PlaylistManager.class);
        playlistIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                                           "Audio71399_playlist.json");
        Audio71399_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(playlistIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent audioIntent) {
        super.onActivityResult(requestCode, resultCode, audioIntent);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /*
     * OnClickListener
     */
    @Override
    public void onClick(View v) {
        // Routes the control buttons. Play hands the activity's playlist to the service and starts
        // at its current index, or at 0 without a playlist, with player type 0. Pause and Stop
        // only send the service's actions and do nothing while unbound.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null,
                                                    this, audioService.getClass());
                    startIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX",
                                         (playlist != null ? playlist.getCurrentIndex() : 0));
                    startIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE",
                                         0);
                    startService(startIntent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getPauseAction(),
                                                    null, this, audioService.getClass());
                    startService(startIntent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getStopAction(),
                                                    null, this, audioService.getClass());
                    startService(startIntent);
                }
            }
            else if (id == R.id.prev) {
                // Previous and Next go through the service only when it is playing this list;
                // otherwise they move the playlist's current index locally and redraw the rows, so
                // nothing starts playing.
                if (this.isPlayingPlaylist()) {
                    Intent startIntent = new Intent(audioService.getPreviousAction(),
                                                    null, this, audioService.getClass());
                    startService(startIntent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.next) {
                if (this.isPlayingPlaylist()) {
                    Intent startIntent = new Intent(audioService.getNextAction(),
                                                    null, this, audioService.getClass());
                    startService(startIntent);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                    if (listAdapter != null)
                        listAdapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, with any other stored order
                // switching to SEQUENTIAL; the toast states the new setting.
                PlayOrder pMode = this.getPlaylistMode();
                if (pMode == PlayOrder.SEQUENTIAL)
                    this.setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                else
                    this.setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
            else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, announcing
                // each step.
                RepeatMode mode = this.getRepeatMode();
                switch (mode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /*
     * OnContextMenuSelectedListener
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Recognised groups return true, and unknown groups return the superclass's answer, as
        // does an id of -1. The playlist index is the stored row plus listOffset, matching the row
        // taken from menuInfo.position in onCreateContextMenu.
        boolean status = false;
        // The list position is stored in the item ID (which can be -1);
        // the group ID selects the action.
        int id = item.getItemId();
        if (id != -1) {
            int index = id + listOffset;
            // Handle item selection
            int groupId = item.getGroupId();
            // Groups 1 to 3 set a ringtone, a notification sound or an alarm sound, each guarded
            // by its flag, so a disabled entry does nothing.
            switch (groupId) {
                case 1:
                    if (ringtoneAllowed)
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    if (notificationSoundAllowed)
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    if (alarmSoundAllowed)
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                case 4:
                    // Share builds a plain-text ACTION_SEND from describeItem for the chosen item,
                    // falling back to the app name; a missing playlist or item shows a toast
                    // instead.
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(index);
                            if (item1 != null) {
                                String shareMessage = describeItem(item1);
                                if (shareMessage.length() == 0) {
                                    String appName =
                                        ActionBarHelper.getAppName(this, themeIndex);
                                    shareMessage = this.getString(R.string.listening_to, appName);
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                            }
                            else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        if (shareIntent != null)
                            this.startActivity(shareIntent);
                    }
                    break;
                case 6:
                    // Track info stores the item and opens progress dialog 3. onPrepareDialog then
                    // starts the lookup and picks remote, asset or file loading there, so both
                    // branches here act the same.
                    if (playlist != null) {
                        AudioItem trackInfoItem = playlist.getItem(index);
                        if (trackInfoItem != null) {
                            if (trackInfoItem.getSource().isLiveStream()) {
                                pendingTrackInfoItem = trackInfoItem;
                                this.showDialog(3);
                            }
                            else {
                                pendingTrackInfoItem = trackInfoItem;
                                this.showDialog(3);
                            }
                        }
                    }
                    break;
                case 11:
                    // Groups 11 and 12 download a cacheable, non-live item, 11 with auto-play and
                    // 12 without. A bound cache service is called directly; otherwise a DOWNLOAD
                    // intent starts the service with the URI and the same auto-play flag.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable() &&
                            !audioItem.getSource().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUrl(),
                                                                false,
                                                                true);
                            }
                            else {
                                Intent cacheIntent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null,
                                                                getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
                                                     audioItem.getUrl());
                                cacheIntent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
                                this.startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable() &&
                            !audioItem.getSource().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.getUrl(),
                                                                false,
                                                                false);
                            }
                            else {
                                Intent cacheIntent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null,
                                                                getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
                                                     audioItem.getUrl());
                                cacheIntent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
                                this.startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling a download needs the cache service bound; otherwise nothing
                    // happens.
                    if (playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                            this.audioCacheService.cancelDownload(audioItem.getUrl());
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the chosen row through playTrack.
                    this.playTrack(index);
                    break;
                case 15:
                    this.playTrack(index);
                    break;
                case 16:
                    // Pause and stop act only when the chosen row is the current track of the list
                    // the service is playing.
                    if (audioService != null && playlist != null) {
                        boolean inPlaylist = playlist.matches(audioService.getPlaylist());
                        if (inPlaylist && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            Intent startIntent = new Intent(audioService.getPauseAction(),
                                                            null, this, audioService.getClass());
                            startService(startIntent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean inPlaylist = playlist.matches(audioService.getPlaylist());
                        if (inPlaylist && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            Intent startIntent = new Intent(audioService.getStopAction(),
                                                            null, this, audioService.getClass());
                            startService(startIntent);
                        }
                    }
                    break;
                case 18:
                    // Restarting the current track seeks the service to 0 and, with the cache
                    // bound, resets its stored progress. For any other row only the cached
                    // progress is reset, which needs the cache service. The rows are redrawn when
                    // either case ran.
                    if (audioService != null && playlist != null) {
                        boolean inPlaylist = playlist.matches(audioService.getPlaylist());
                        boolean reloadNeeded = false;
                        if (inPlaylist && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                String trackURI = playlist.getItemUri(index);
                                this.audioCacheService.setProgress(trackURI, 0);
                            }
                            reloadNeeded = true;
                        }
                        else if (this.audioCacheService != null) {
                            String trackURI = playlist.getItemUri(index);
                            this.audioCacheService.setProgress(trackURI, 0);
                            reloadNeeded = true;
                        }
                        if (reloadNeeded) {
                            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        // Deleting a cached copy calls the cache service when it is bound;
                        // otherwise a DELETE intent starts it with the item's URI.
                        AudioItem downloadedItem = playlist.getItem(index);
                        if (downloadedItem != null) {
                            if (this.audioCacheService != null)
                                this.audioCacheService.deleteItem(downloadedItem.getUrl());
                            else {
                                Intent cacheIntent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", null,
                                                                getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI",
                                                     downloadedItem.getUrl());
                                this.startService(cacheIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Reached for every recognised group, even when the action was refused or did nothing.
            status = true;
        }
        else {
            status = super.onContextItemSelected(item);
        }
        return status;
    }

    /*
     * Activity callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the list screen, its inflated controls, button listeners, theme and context
        // menu, then restores saved state and obtains the playlist. Service binding and receiver
        // registration wait for onStart.
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.audio_list);

        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // The inflated controls keep the id from their own layout.
            viewStub.setInflatedId(View.NO_ID);
            View controlsView = viewStub.inflate();
            if (controlsView == null)
                viewStub.setVisibility(View.GONE);
            else {
                TextView trackTitle = (TextView)controlsView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // If Color.parseColor throws, the title keeps its default color.
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Play, pause, previous, next and the two indicator boxes all report to onClick; missing
        // views are skipped.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);
        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null)
            shuffleButton.setOnClickListener(this);
        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null)
            repeatButton.setOnClickListener(this);

        if (themeIndex == -1)
            themeIndex = ActionBarHelper.getThemeId((Context)this);

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, 
                                   helperInstance.shouldUseHomeAsUp(this,
                                                                    "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView lv = this.getListView();
        this.registerForContextMenu(lv);

        View frostingView = findViewById(R.id.background_frosting);
        // 0x7f333333 is a dark grey with alpha 0x7f out of 0xff, about half opaque.
        if (frostingView != null)
            frostingView.setBackgroundColor(0x7f333333);

        boolean gettingTrackInfo = false;
        // After recreation, the track-info dialog state, title text, spinner request and playlist
        // flags come back from the Bundle; a saved pending item means a lookup was under way.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWINGTRACKINFO);
            pendingTrackInfoItem =
                (AudioItem)savedInstanceState.getParcelable(GETTINGTRACKINFO);
            if (pendingTrackInfoItem != null)
                gettingTrackInfo = true;
            trackInfoTitle =
                savedInstanceState.getString(TRACKINFOTITLE);
            trackInfoAlbum =
                savedInstanceState.getString(TRACKINFOALBUM);
            trackInfoArtist =
                savedInstanceState.getString(TRACKINFOARTIST);
            trackInfoYear =
                savedInstanceState.getString(TRACKINFOYEAR);
            trackInfoShoutcast =
                savedInstanceState.getString(TRACKINFOSHOUTCAST);
            trackInfoDescription =
                savedInstanceState.getString(TRACKINFODESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACKINFOSCROLLY, 0);
            statusText = savedInstanceState.getString(STATUSTEXT);
            if (statusText != null)
                this.setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean(STARTPROGRESSWHENACTIONREADY);
            needRefreshAction = savedInstanceState.getBoolean(NEEDREFRESHACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLISTISEXPANDABLE);
        }
        needsPlaylistSync = false;

        // With the manager idle, an expandable playlist is loaded from its saved file, accepting a
        // copy up to 24 hours old, with the maximum age set to 0 when track info was showing or
        // being fetched. A plain playlist is built straight from the resource arrays and shown at
        // once.
        if (!Audio71399_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                Playlist.isExpandable(this, R.array.Audio71399_track_types, R.array.Audio71399_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long loadRecency = 86400000L;
                if (showingTrackInfo || gettingTrackInfo)
                    loadRecency = 0L;
                this.loadPlaylist(loadRecency);
            }
            else {
                PlaylistBuilder builder = new PlaylistBuilder(this).setId("Audio71399/playlist_496514_529499_71399").addTracks(this, R.array.Audio71399_track_files, R.array.Audio71399_track_titles, R.array.Audio71399_track_descriptions, R.array.Audio71399_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(getClass().getName());
                playlist = builder.build();
                updateListAdapter(lv);
            }
        }
        else {
            // With the manager still busy, the result is left to the playlist receiver registered
            // in onStart. The flags are recomputed only on a fresh start, since a recreated
            // activity restored them from the Bundle, and an expansion in progress shows the
            // spinner.
            if (savedInstanceState == null) {
                playlistExpandable =
                    Playlist.isExpandable(this, R.array.Audio71399_track_types, R.array.Audio71399_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio71399_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        UiHelper.init(this);
        WindowManager windowMgr = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowMgr.getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Builds entries only for a valid playlist index. Each entry stores the raw list row as its
     * item id, and onContextItemSelected adds listOffset again. The ringtone entry also requires a
     * phone. A cacheable non-live item gets Delete (group 19) when a cached file exists and
     * Download (group 12) otherwise.
     */
    @Override
    public void onCreateContextMenu(ContextMenu topMenu,
                                   View v, ContextMenu.ContextMenuInfo inputMenuInfo) {
        super.onCreateContextMenu(topMenu, v, inputMenuInfo);
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)inputMenuInfo;
        int index = menuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                topMenu.setHeaderTitle(item.getTitle());
                topMenu.add(6,
                                      menuInfo.position,
                                      ContextMenu.NONE,
                                      R.string.audio_context_menu_track_info);
            }
            else
                topMenu.setHeaderTitle(R.string.audio_context_menu_title);

            if (ringtoneAllowed && isPhone())
                topMenu.add(1,
                                  menuInfo.position,
                                  ContextMenu.NONE,
                                  R.string.audio_context_menu_ringtone);
            if (notificationSoundAllowed)
                topMenu.add(2,
                                  menuInfo.position,
                                  ContextMenu.NONE,
                                  R.string.audio_context_menu_notification_sound);
            if (alarmSoundAllowed)
                topMenu.add(3,
                                  menuInfo.position,
                                  ContextMenu.NONE,
                                  R.string.audio_context_menu_alarm_sound);
            if (shareAllowed)
                topMenu.add(4,
                                  menuInfo.position,
                                  ContextMenu.NONE,
                                  R.string.audio_context_menu_share);
            if (item != null && item.isCacheable() &&
                !item.getSource().isLiveStream()) {
                boolean kept = isCached(item.getUrl());
                topMenu.add(kept ? 19 : 12,
                                  menuInfo.position,
                                  ContextMenu.NONE,
                                  kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
            }
        }
    }

    /*
     * Handle dynamic dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 shows track info in a view kept in trackInfoView, 0 is the about dialog, and 3
        // is an indeterminate progress dialog whose cancel listener is built with this activity;
        // other ids go to the superclass.
        Dialog dialog;
        switch (id) {
            case 2:
                LayoutInflater dialogInflater = LayoutInflater.from(this);
                trackInfoView =
                    dialogInflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder trackInfoBuilder = new AlertDialog.Builder(this);
                dialog =
                    trackInfoBuilder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoOkListener4(this)).setOnCancelListener(new DialogCancelListener6(this)).create();
                break;
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener7(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share provider gets the share intent built now, so its text reflects the track at
        // menu creation. Refresh is kept only when needRefreshAction is set, and a spinner request
        // made earlier is replayed on it. Otherwise the item is removed and refreshMenuItem
        // cleared, so later spinner calls are only remembered.
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                showRefreshProgress();
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels a running lookup and drops the service and view references held by this
        // activity.
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (this.backgroundFrostingView != null) {
            this.backgroundFrostingView.setImageDrawable(null);
            this.backgroundFrostingView.setBackgroundDrawable(null);
            this.backgroundFrostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View clickedView,
                                   int position, long id) {
        // Negative indices are ignored; any other row starts playback through playTrack.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, clickedView, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items that leave status false fall through to ActionBarHelper and then to the
        // superclass. The shuffle items apply their mode and still report false; the repeat items
        // need a playlist. Refresh saves the scroll position and then rebuilds the playlist.
        boolean status = true;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getStopAction(),
                                                    null, this, audioService.getClass());
                    startService(startIntent);
                }
                break;
            case R.id.share:
                Intent shareIntent = this.createShareIntent();
                startActivity(shareIntent);
                break;
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlayOrder.SHUFFLE, null);
                status = false;
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                status = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                    this.setRepeatMode(RepeatMode.OFF, null);
                else
                    status = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                else
                    status = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                else
                    status = false;
                break;
            case R.id.goto_current_track:
                // This entry only shows the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.refresh:
                this.savePlaybackPosition();
                this.expandPlaylist();
                break;
            default:
                status = false;
                break;
        }
        if (!status)
            status = ActionBarHelper.handleOptionsItem(this, item);
        if (!status)
            status = super.onOptionsItemSelected(item);
        return status;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saving on every pause keeps the scroll position and current track for updateListAdapter
        // after the activity returns.
        this.savePlaybackPosition();
        this.retainingConfiguration = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only while showingTrackInfo is set. Each field's heading, rule and
        // text are shown together when the text is non-empty and hidden together otherwise; a
        // missing title shows the no-title text instead.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleView.setText(trackInfoTitle);
                    else
                        titleView.setText(this.getString(R.string.track_has_no_title));
                }
                View artistHeading = (View)trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = (View)trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View albumHeading = (View)trackInfoView.findViewById(R.id.album_heading);
                View albumLine = (View)trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View yearHeading = (View)trackInfoView.findViewById(R.id.year_heading);
                View yearLine = (View)trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = (View)trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = (View)trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = (View)trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView =
                            (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // Posting lets the saved scroll offset be applied after the dialog has
                        // laid out its text.
                        if (scrollView != null)
                            scrollView.post(new DeferredScrollRestorer(this, scrollView));
                    }
                }
                else {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3) {
            // Dialog 3 starts the lookup for pendingTrackInfoItem: live streams with
            // RemoteTrackInfoTask on the URL, assets through a file descriptor, and other items by
            // path with FileTrackInfoTask. Without a pending item, an error runnable is posted to
            // the main thread.
            AudioItem itemToPlay = pendingTrackInfoItem;
            if (itemToPlay != null) {
                if (itemToPlay.getSource().isLiveStream()) {
                    pendingTrackInfoItem = itemToPlay;
                    TrackInfoLoadCallback2 loadCallback =
                        new TrackInfoLoadCallback2(this,
                                                                       itemToPlay);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(loadCallback);
                    trackInfoTask = task;
                    task.execute(itemToPlay.getUrl());
                }
                else {
                    pendingTrackInfoItem = itemToPlay;
                    TrackInfoCallback14 callback =
                        new TrackInfoCallback14(this, itemToPlay);
                    if (itemToPlay.isAsset()) {
                        AssetTrackInfoTask assetTask =
                            new AssetTrackInfoTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            // Asset paths are prefixed with the playlist folder when it is
                            // non-empty; folder audio and URL a.mp3 open audio/a.mp3.
                            String localPath = itemToPlay.getUrl();
                            String relativePath = localPath;
                            String audioFolder = this.playlist.getFolder();
                            if (audioFolder != null && !"".equals(audioFolder))
                                relativePath = audioFolder + "/" + localPath;
                            AssetFileDescriptor afd = this.getAssets().openFd(relativePath);
                            assetTask.execute(afd);
                        }
                        catch (IOException e) {
                            // An asset that cannot be opened clears the lookup and posts
                            // ShowTrackInfoRunnable7 for the item instead.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (this.uiHandler != null)
                                this.uiHandler.post(new ShowTrackInfoRunnable7(this,
                                                                 itemToPlay));
                        }
                    }
                    else {
                        FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
                        trackInfoTask = fileTask;
                        fileTask.execute(itemToPlay.getUrl());
                    }
                }
            }
            else if (this.uiHandler != null)
                this.uiHandler.post(new TrackInfoErrorRunnable13(this));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry that matches the stored modes each time the menu opens; any
        // order other than SEQUENTIAL checks shuffle-on.
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu subMenu = shuffleMenu.getSubMenu();
            if (subMenu != null) {
                boolean shuffleModeOn = false;
                PlayOrder pMode = this.getPlaylistMode();
                if (pMode != PlayOrder.SEQUENTIAL)
                    shuffleModeOn = true;
                int subMenuItemID = R.id.shuffle_mode_off;
                if (shuffleModeOn)
                    subMenuItemID = R.id.shuffle_mode_on;
                MenuItem checkedItem = subMenu.findItem(subMenuItemID);
                if (checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu subMenu = repeatMenu.getSubMenu();
            if (subMenu != null) {
                int itemToCheckID = R.id.repeat_mode_off;
                RepeatMode mode = this.getRepeatMode();
                switch (mode) {
                    case OFF:
                        itemToCheckID = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemToCheckID = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemToCheckID = R.id.repeat_mode_all;
                        break;
                    default:
                        itemToCheckID = R.id.repeat_mode_off;
                }
                MenuItem checkedItem = subMenu.findItem(itemToCheckID);
                if (checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist is reloaded. After an expanded status it is expanded again;
        // after a saved status it is loaded with the 24-hour window; other statuses keep the
        // current list.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status =Audio71399_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                this.expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                this.loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable(LISTSTATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list scroll state is restored once and then dropped, so later resumes keep the
        // current scroll.
        if (this.savedListState != null) {
            this.getListView().onRestoreInstanceState(this.savedListState);
            this.savedListState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The dialog scroll is captured only while track info is showing; the track-info strings
        // are saved regardless, so a reopened dialog can refill them.
        this.savedListState = this.getListView().onSaveInstanceState();
        outState.putParcelable(LISTSTATE, this.savedListState);
        if (this.pendingTrackInfoItem != null)
            outState.putParcelable(GETTINGTRACKINFO, this.pendingTrackInfoItem);
        outState.putBoolean(SHOWINGTRACKINFO, showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    int scrollY = scrollView.getScrollY();
                    this.trackInfoScrollY = scrollY;
                    outState.putInt(TRACKINFOSCROLLY, trackInfoScrollY);
                }
            }
        }
        outState.putString(TRACKINFOTITLE, this.trackInfoTitle);
        outState.putString(TRACKINFOALBUM, this.trackInfoAlbum);
        outState.putString(TRACKINFOARTIST, this.trackInfoArtist);
        outState.putString(TRACKINFOYEAR, this.trackInfoYear);
        outState.putString(TRACKINFOSHOUTCAST, this.trackInfoShoutcast);
        outState.putString(TRACKINFODESCRIPTION, this.trackInfoDescription);
        outState.putBoolean(STARTPROGRESSWHENACTIONREADY, this.startProgressWhenReady);
        outState.putBoolean(NEEDREFRESHACTION, this.needRefreshAction);
        outState.putBoolean(PLAYLISTISEXPANDABLE, this.playlistExpandable);
        outState.putString(STATUSTEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBar actionBar = this.getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, themeIndex);
        streamType = PodcastPreferences.getPlayerType(this);
        // Binds the audio service with the START action unless it is bound or a bind is pending,
        // and binds the cache service unless it is bound. Each receiver is registered once,
        // guarded by its null field. The controls then refresh, and the service may still be
        // unbound at that point because binding completes later.
        if (!this.serviceBound && !this.bindingPending) {
            this.bindingPending = true;
            Intent startIntent = new Intent("com.lorsalin.freeonline12.audio.action.START", null,
                                            this, AudioService.class);
            startIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE",
                                 0);
            bindService(startIntent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound)
            bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection,
                        Context.BIND_AUTO_CREATE);
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter =
                new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Audio71399$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null)
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter intentFilter =
                new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new Audio71399$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, intentFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter =
                new IntentFilter("com.lorsalin.freeonline12.Audio71399.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.lorsalin.freeonline12.Audio71399.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.lorsalin.freeonline12.Audio71399.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.lorsalin.freeonline12.Audio71399.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.lorsalin.freeonline12.Audio71399.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Audio71399$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }
        this.updatePlayerControls();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding.
        // Services are then unbound, receivers unregistered and cached views dropped, so onStart
        // and later lookups rebuild them.
        if (playlistExpandable && !Audio71399_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (this.cacheRefreshTask != null) {
            this.cacheRefreshTask.cancel(true);
            this.cacheRefreshTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingPending = false;
        }
        if (cacheServiceBound) {
            unbindService(audioCacheServiceConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            this.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            this.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        this.hideRefreshProgress();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
