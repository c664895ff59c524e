/*
 * List screen for a fixed audio playlist, with play controls, shuffle and repeat toggles, a
 * per-track context menu and a track-info dialog. onStart binds the audio and cache services and
 * registers three broadcast receivers; onStop saves an expandable playlist and releases all of
 * them. An expandable playlist arrives asynchronously through the playlist manager and the manager
 * receiver, while a plain one is built at once from the track arrays in onCreate. Repeat mode and
 * play order live in a shared preference file read by getRepeatMode and getPlayOrder; scroll
 * position and player state go to the activity's own preferences.
 */
package com.lorsalin.freeonline12;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio71440 extends SherlockListActivity
  implements View.OnClickListener
{
  private static boolean enabled = true;
  /**
   * One helper shared by all instances; onCreate asks it whether the action bar shows home-as-up.
   */
  private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
  private AsyncTask pendingTask;
  private Audio71440$PlaylistManagerReceiver playlistManagerReceiver;
  private View trackInfoView;
  /**
   * Scroll offset of the info dialog, written to the saved state only while the dialog is showing
   * and read back as 0 when absent.
   */
  int trackInfoScrollY;
  /**
   * Track-info texts that onPrepareDialog writes into the info dialog; they survive recreation
   * through the saved-state bundle, nulls included.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info the progress dialog is fetching; saved under GettingTrackInfo so a recreated
   * activity reloads with max age 0, and cleared on destroy or when its asset cannot be opened.
   */
  AudioItem pendingItem;
  TrackInfoTask trackInfoTask;
  /**
   * Decides whether onCreate loads through the manager, whether onRestart reloads or re-expands,
   * and whether onStop saves.
   */
  private boolean playlistIsExpandable;
  /**
   * When true, the next updateListAdapter call compares the list with the service's, may start
   * track 0 and resets it to false; onCreate starts it at false.
   */
  boolean needsSync;
  private boolean retainingInstance;
  /**
   * Cached title view; onStop and playTrack clear it, and while it is null updateControls refills
   * the title from the service's now-playing text.
   */
  private TextView trackTitleView;
  /**
   * List scroll state carried from onRestoreInstanceState to onResume and then dropped.
   */
  private Parcelable listState;
  /**
   * The refresh menu entry; null until onCreateOptionsMenu runs, and also null when no refresh
   * action is wanted.
   */
  private MenuItem refreshItem;
  /**
   * Records a spinner request made before the menu existed; saved across recreation as
   * StartProgressWhenActionReady and replayed by onCreateOptionsMenu.
   */
  private boolean refreshPending;
  /**
   * Whether the refresh entry stays in the menu; it follows playlistIsExpandable.
   */
  private boolean needsRefreshAction;
  boolean showingTrackInfo;
  /**
   * Added to list positions to get playlist indexes; this class never assigns it, so positions and
   * indexes are equal.
   */
  private int listOffset;
  Playlist playlist;
  PlaylistLoader playlistLoader;
  SeekBar seekBar;
  TextView timeCurrent;
  private TextView timeTotal;
  private ImageView frostingView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Last title text; the receivers compare it with the no-track string and it is saved across
   * recreation.
   */
  String statusText;
  AudioService audioService;
  private Audio71440$AudioServiceReceiver audioServiceReceiver;
  boolean cacheServiceBound;
  AudioCacheService audioCacheService;
  private Audio71440$SetRingtoneReceiver setRingtoneReceiver;
  /**
   * -1 marks a theme not yet resolved; onCreate fills it from ActionBarHelper once.
   */
  int themeId = -1;
  private PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;
  boolean bound = false;
  /**
   * Set while a bindService call is in flight so onStart does not bind twice; onStop resets it
   * together with bound.
   */
  private boolean binding = false;
  /**
   * These feature flags all start true and nothing here changes them; they gate the context menu
   * entries and the share menu item.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  boolean blinkVisible = false;
  /**
   * Created with the activity, so runnables posted from onPrepareDialog run on the thread that
   * built it.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation taken at the end of onCreate.
   */
  private int rotation = -1;
  private ServiceConnection audioConnection = new AudioServiceConnection71440(this);
  private ServiceConnection cacheConnection = new CacheServiceConnection71440(this);
  /**
   * Started when the service pauses and stopped by the other state broadcasts.
   */
  ProgressTicker progressTicker = new ProgressTicker(new ProgressTickerListener(this));
  /**
   * Posted by updateControls one second ahead while the service is playing.
   */
  Runnable seekUpdater = new SeekBarUpdater71440(this);

  /**
   * Builds share text for one item, always wrapped in the listening_to string, even for a null
   * item, which gives an empty argument.
   */
  private String buildListeningText(AudioItem item)
  {
    String text = "";
    if (item != null) {
      text = item.getTitle();
      // With no title the URL alone is used, and album, artist, year and the URI flag are ignored.
      if ((text == null) || (text.length() <= 0)) {
        text = item.getUrl();
        if ((text == null) || (text.length() <= 0)) {
          text = "";
        } else {
          text = item.getUrl();
        }
      } else {
        String album = item.getAlbum();
        String artist = item.getArtist();
        String year = item.getYear();

        int hasAlbum = (album != null) && (album.length() > 0) ? 1 : 0;
        int hasArtist = (artist != null) && (artist.length() > 0) ? 1 : 0;
        int hasYear = (year != null) && (year.length() > 0) ? 1 : 0;

        // Non-empty metadata is joined with ", " inside one pair of parentheses in album, artist,
        // year order. Example: title "Song", no album, artist "Band", year "1999" gives "Song
        // (Band, 1999)"; with no metadata no parentheses are added.
        if ((hasAlbum != 0) || (hasArtist != 0) || (hasYear != 0)) {
          text = text + " (";
          if (hasAlbum != 0) {
            text = text + album;
            if (hasArtist != 0) {
              text = text + ", " + artist;
            }
            if (hasYear != 0)
              text = text + ", " + year;
          }
          else if (hasArtist != 0) {
            text = text + artist;
            if (hasYear != 0)
              text = text + ", " + year;
          }
          else if (hasYear != 0) {
            text = text + year;
          }
          text = text + ")";
        }
        // A shown URI follows the title text after one space.
        if (item.isUriShown()) {
          if (text.length() > 0) {
            text = text + " ";
          }
          text = text + item.getUrl();
        }
      }
    }

    return getString(R.string.listening_to, new Object[] { text });
  }

  /**
   * type is a RingtoneManager type: TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. Any other makes
   * getTypeName throw before a toast can show. index is a playlist index, and an invalid index
   * reports that the selected item could not be read.
   */
  private void setRingtone(final int index, final int type)
  {
    // External storage is checked first; its message names the requested type through getTypeName.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      if (this.playlist != null) {
        AudioItem item = null;
        if (this.playlist.isValidIndex(index))
          item = this.playlist.getItem(index);
        // Live streams are refused for every type, and a ringtone, but not a notification or alarm
        // sound, is refused without telephony; otherwise SetRingtoneService receives the item, the
        // playlist folder and the type.
        if (item != null)
          if (item.getSource().isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getTypeName(type) }), Toast.LENGTH_LONG).show();
          }
          else if ((!hasTelephony()) && (type == RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
            intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
        else
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      }
      else
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show(); 
    }
    else
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getTypeName(type) }), Toast.LENGTH_LONG).show();
  }

  /**
   * Asks the playlist manager to load the saved JSON playlist. maxAge is the maximum age in
   * milliseconds: onCreate passes 0 or 86 400 000 (24 hours), and onRestart passes 3600000 * 24,
   * which is the same value. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
   */
  private void requestLoad(long maxAge)
  {
    Intent intent = new Intent("com.lorsalin.freeonline12.Audio71440.PlaylistManager.action.LOAD", null, this, Audio71440_PlaylistManager.class);
    // expandPlaylist and savePlaylist use the same file name, so all three address one stored
    // playlist.
    intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71440_playlist.json");
    intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }

  /**
   * Binds the playlist to the list, restores the saved scroll position and runs the one-time sync
   * check. A null listView skips everything. The first call creates a PlaylistAdapter; later calls
   * swap the playlist into the existing adapter.
   */
  void updateListAdapter(ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio71440));
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(this.playlist);
        }
      }

      // listIndex and listTop come from saveScrollState; with nothing saved the list goes to row 0
      // at offset 0.
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        int index = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }

      // Track 0 starts when the service asks for auto-play, or when it is active on a different
      // playlist; needsSync is cleared either way, so this check happens once per request.
      if ((this.needsSync) && (this.playlist != null) && (this.audioService != null)) {
        boolean sameList = this.playlist.matches(this.audioService.getPlaylist());
        if ((this.audioService.shouldAutoPlay()) || ((this.audioService.isActive()) && (!sameList))) {
          playTrack(0);
        }
        this.needsSync = false;
      }
    }
  }

  void updatePlayOrderIndicator(PlayOrder order)
  {
    // Any order other than SHUFFLE shows the off icon.
    ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
    if (indicator != null)
      switch (order) {
      case SEQUENTIAL:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      case SHUFFLE:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        break;
      default:
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
      }
  }

  /**
   * Applies a play order to the activity's and the service's playlists, redraws the icon, stores
   * the order and toasts message when non-empty. Choosing SHUFFLE reshuffles the activity's list;
   * the service's list is reshuffled only when there is no activity playlist or the two orders
   * differ afterwards.
   */
  private void applyPlayOrder(PlayOrder order, String message)
  {
    if (this.playlist != null) {
      this.playlist.setPlayOrder(order);
      if (order == PlayOrder.SHUFFLE) {
        this.playlist.shuffle();
      }
    }
    Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
    if (servicePlaylist != null) {
      servicePlaylist.setPlayOrder(order);
      if (order == PlayOrder.SHUFFLE) {
        if ((this.playlist == null) || (!servicePlaylist.hasSameOrder(this.playlist)))
          servicePlaylist.shuffle();
      }
    }
    updatePlayOrderIndicator(order);
    // Same preference file and key that getPlayOrder reads, and commit writes synchronously, so
    // the next read returns this order.
    SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", order.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  void updateRepeatIndicator(RepeatMode mode)
  {
    ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
    if (indicator != null)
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
      }
  }

  /**
   * Pushes the mode to the service and the playlist, redraws the icon and stores the name under
   * REPEAT_MODE, where getRepeatMode reads it.
   */
  private void applyRepeatMode(RepeatMode mode, String message)
  {
    if (this.audioService != null) {
      this.audioService.setRepeatMode(mode);
    }
    if (this.playlist != null) {
      this.playlist.setRepeatMode(mode);
    }
    updateRepeatIndicator(mode);
    SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  /**
   * Reuses one Toast, changing its text on each call; null or empty text shows nothing.
   */
  private void showToast(String text)
  {
    if ((text != null) && (text.length() > 0)) {
      if (this.toast == null) {
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (this.toast != null) {
        this.toast.setText(text);
        this.toast.show();
      }
    }
  }

  /**
   * The pause button is shown only when the caller reports playing and this activity's playlist is
   * the service's. Otherwise the play button is shown. Exactly one of the two is visible.
   */
  void updatePlayPauseButtons(boolean playing) {
    int showPause = (playing) && (isPlayingTrack()) ? 1 : 0;
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null) {
      if (showPause != 0) {
        this.playButton.setVisibility(View.GONE);
      } else {
        this.playButton.setVisibility(View.VISIBLE);
      }
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null)
      if (showPause != 0) {
        this.pauseButton.setVisibility(View.VISIBLE);
      } else {
        this.pauseButton.setVisibility(View.GONE);
      }
  }

  // True when the cache service holds a file for the given URI.
  boolean isCached(String uri)
  {
    return (this.audioCacheService != null) && (uri != null) && (uri.length() > 0) && (new File(this.audioCacheService.getPath(uri)).exists());
  }

  /**
   * Starts playback of the playlist track at index through the service. The item is read from the list
   * adapter, so an adapter must already be set. Does nothing until the service is connected.
   */
  private void playTrack(int index)
  {
    if (this.playlist != null) {
      // The chosen index is set on the playlist before the service is handed it and refreshed.
      this.playlist.setCurrentIndex(index);
    }
    AudioItem item = (AudioItem)getListAdapter().getItem(index);
    if (item != null)
      if (this.audioService != null) {
        this.audioService.setPlaylist(this.playlist);
        this.audioService.refreshPlaylist();
        this.audioService.setAutoResume(false);

        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", index);
        startService(intent);
        // Clearing the cached title view makes the next updateControls take the title from the
        // service's now-playing text.
        this.trackTitleView = null;
        // When not yet bound, the same play intent is used to bind; when bound, the controls are
        // refreshed straight away.
        if (!this.bound) {
          this.binding = true;
          bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
        } else {
          updateControls();
        }
      }
  }

  // Hands the given playlist to the audio service, keeping the service's current track selected when both lists share a source.
  void syncServicePlaylist(Playlist newPlaylist)
  {
    if ((this.audioService != null) && (newPlaylist != null)) {
      Playlist servicePlaylist = this.audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.sync();
        // If the service already holds a match for this.playlist the index is left alone; if it
        // matches neither this.playlist nor the new list, the method returns without handing the
        // new list over.
        if (!servicePlaylist.matches(this.playlist)) {
          if (!servicePlaylist.matches(newPlaylist)) {
            return;
          }
          // The service's index is kept only when it points at the item actually playing;
          // otherwise the playing item is looked up in the new list by identity, then by URI,
          // giving -1 when neither finds it or nothing is playing.
          int index = servicePlaylist.getCurrentIndex();
          if ((index == -1) || (!AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem()))) {
            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null) {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = newPlaylist.indexOfUri(currentItem.getUrl());
              }
            } else {
              index = -1;
            }
          }
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // Whenever the service already had a playlist, the new list takes on the service's
        // playback state.
        newPlaylist.setState(this.audioService.getState());
      }
      this.audioService.setPlaylist(newPlaylist);
      this.audioService.refreshPlaylist();
    }
  }

  void setTimeCurrent(String time)
  {
    if (this.timeCurrent == null) {
      this.timeCurrent = ((TextView)findViewById(R.id.time_current));
    }
    if (this.timeCurrent != null)
      this.timeCurrent.setText(time);
  }

  private void setTimeTotal(String time)
  {
    if (this.timeTotal == null) {
      this.timeTotal = ((TextView)findViewById(R.id.time_total));
    }
    if (this.timeTotal != null)
      this.timeTotal.setText(time);
  }

  /**
   * Maps the RingtoneManager types to display names. Any other code throws
   * IllegalArgumentException.
   */
  private String getTypeName(int type)
  {
    String name = "";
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
   * statusText changes even when the view cannot be found, so saved state and the receivers'
   * no-track checks follow the latest title.
   */
  final void setTrackTitle(String title)
  {
    this.statusText = title;
    if (this.trackTitleView == null) {
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (this.trackTitleView != null)
      this.trackTitleView.setText(title);
  }

  /**
   * Publishes a playlist with this screen's fixed id, current modes and owner but no tracks added,
   * and asks the manager to fill it from the four track arrays and save it afterwards; the
   * receiver acts on PLAYLIST_EXPANDED or an ERROR. If the builder returns null the list is
   * rebound with the existing playlist instead.
   */
  final void expandPlaylist()
  {
    Intent intent = new Intent("com.lorsalin.freeonline12.Audio71440.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio71440_PlaylistManager.class);

    Playlist newPlaylist = new PlaylistBuilder(this).setId("Audio71440/playlist_496514_529499_71440").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
    if (newPlaylist != null) {
      Audio71440_PlaylistManager.setCurrentPlaylist(newPlaylist);
      intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", R.array.Audio71440_track_files);
      intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio71440_track_titles);
      intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio71440_track_descriptions);
      intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio71440_track_types);
      intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71440_playlist.json");
      intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      // The spinner waits in refreshPending if the options menu does not exist yet.
      showRefreshProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateListAdapter(getListView());
    }
  }

  /**
   * Reads REPEAT_MODE from the shared preference file with OFF as default. A stored name that is
   * not a RepeatMode constant makes valueOf throw; the playlist, service and OFF fallbacks run
   * only when no preferences object is returned.
   */
  final RepeatMode getRepeatMode()
  {
    RepeatMode mode = null;

    SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    if (mode == null) {
      if (this.playlist != null)
        mode = this.playlist.getRepeatMode();
      else if (this.audioService != null)
        mode = this.audioService.getRepeatMode();
      else {
        mode = RepeatMode.OFF;
      }
    }
    return mode;
  }

  /**
   * Same pattern as getRepeatMode, using the PLAYLIST_MODE key and a SEQUENTIAL default.
   */
  final PlayOrder getPlayOrder()
  {
    PlayOrder order = null;
    SharedPreferences prefs = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      order = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    }
    if (order == null) {
      if (this.playlist != null)
        order = this.playlist.getPlayOrder();
      else if (this.audioService != null)
        order = this.audioService.getPlayOrder();
      else {
        order = PlayOrder.SEQUENTIAL;
      }
    }
    return order;
  }

  /**
   * Records the first visible row and its pixel offset from the list top, which updateListAdapter
   * passes to setSelectionFromTop, plus the player state and current track. These go to the
   * activity's own preferences, not the file holding repeat and shuffle.
   */
  private void saveScrollState()
  {
    int index = getListView().getFirstVisiblePosition();

    View firstRow = getListView().getChildAt(0);
    // With no rows laid out the offset is 0.
    int top = firstRow == null ? 0 : firstRow.getTop();

    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);

        if (this.playlist != null) {
          editor.putString("playerState", this.playlist.getPlayerState().name());
          editor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }

        editor.commit();
      }
    }
  }

  /**
   * Requires a connected service whose playlist matches this activity's; the service receiver and
   * the prev and next buttons depend on it.
   */
  final boolean isPlayingTrack()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist()));
  }

  /**
   * Returns true when no TelephonyManager is available or when the phone type is anything other
   * than PHONE_TYPE_NONE.
   */
  private boolean hasTelephony()
  {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * Builds share text from the service's now-playing text when it has a track, otherwise from the
   * playlist's current item, and falls back to the app name inside listening_to.
   */
  private Intent createShareIntent()
  {
    String text = "";
    String nowPlaying;
    if ((this.audioService != null) && (this.audioService.hasTrack())) {
      nowPlaying = this.audioService.getNowPlayingText();
      // The no-track placeholder counts as empty, so it is never quoted in the shared text.
      if ((nowPlaying == null) || (nowPlaying.length() <= 0) || (nowPlaying.equals(getString(R.string.no_track)))) {
        text = "";
      }
      else {
        text = getString(R.string.listening_to, new Object[] { nowPlaying });
      }
      AudioItem currentItem = this.audioService.getCurrentItem();
      // A shown URI is appended even when the text is empty, in which case the URL alone is
      // shared.
      if ((currentItem != null) && (currentItem.isUriShown())) {
        if (text.length() > 0) {
          text = text + " ";
        }
        text = text + currentItem.getUrl();
      }
    } else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
      AudioItem item = this.playlist.getCurrentItem();
      text = buildListeningText(item);
    }
    if (text.length() == 0) {
      text = getString(R.string.listening_to, new Object[] { ActionBarHelper.getAppName(this, this.themeId) });
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    return intent;
  }

  /**
   * Swaps in an indeterminate progress view when the refresh item exists; otherwise the request
   * waits in refreshPending.
   */
  private void showRefreshProgress() {
    if (this.refreshItem != null) {
      this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      this.refreshPending = false;
    } else {
      this.refreshPending = true;
    }
  }

  /**
   * Also clears the pending flag, so a spinner requested before the menu existed is not shown
   * afterwards.
   */
  final void hideRefreshProgress() {
    if (this.refreshItem != null) {
      this.refreshItem.setActionView(null);
    }
    this.refreshPending = false;
  }

  /**
   * Rebinds the seek bar, time labels and buttons to the service's current track. The bar is
   * looked up on every call because onStop clears it. Without a connected service on this playlist
   * it is only disabled; with one but no track it is enabled at 0. A position or duration of -1
   * shows 0:00. A new SeekListener is attached on each call.
   */
  final void updateControls()
  {
    this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (this.seekBar != null)
      if ((this.audioService != null) && (isPlayingTrack())) {
        this.seekBar.setEnabled(true);
        if (this.audioService.hasTrack()) {
          this.seekBar.setMax(this.audioService.getDuration());
          if (this.trackTitleView == null) {
            setTrackTitle(this.audioService.getNowPlayingText());
          }
          int position = this.audioService.getPosition();
          if (position != -1) {
            this.seekBar.setProgress(position);
            setTimeCurrent(TimeFormatter.format(position));
          } else {
            this.seekBar.setProgress(0);
            setTimeCurrent("0:00");
          }
          int duration = this.audioService.getDuration();
          if (duration != -1) {
            setTimeTotal(TimeFormatter.format(duration));
          } else {
            setTimeTotal("0:00");
          }
          // Each call made while playing posts seekUpdater once, one second ahead.
          if (this.audioService.isPlaying())
            this.seekBar.postDelayed(this.seekUpdater, 1000L);
        }
        else {
          this.seekBar.setProgress(0);
        }
        this.seekBar.setOnSeekBarChangeListener(new SeekListener71440(this));
        updatePlayPauseButtons(this.audioService.isPlaying());
      } else {
        this.seekBar.setEnabled(false);
      }
  }

  /**
   * The playlist is published to the manager before the SAVE intent starts, since the intent
   * carries only the file name.
   */
  final void savePlaylist()
  {
    Intent intent = new Intent("com.lorsalin.freeonline12.Audio71440.PlaylistManager.action.SAVE", null, this, Audio71440_PlaylistManager.class);
    intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71440_playlist.json");
    Audio71440_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(intent);
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onBackPressed()
  {
    // ActivityTracker is told before the default back handling runs.
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Routes the control buttons. Play hands the activity's playlist to the service and asks it to
   * play the current index, or 0 without a playlist; pause and stop only send the service's
   * actions and do nothing while it is unbound.
   */
  public void onClick(View view)
  {
    if (view != null) {
      int id = view.getId();
      if (id == R.id.play) {
        if (this.audioService != null) {
          this.audioService.setPlaylist(this.playlist);
          this.audioService.refreshPlaylist();

          Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
          intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
          intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
      }
      else if (id == R.id.pause) {
        if (this.audioService != null) {
          Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
          startService(intent);
        }
      }
      else if (id == R.id.stop) {
        if (this.audioService != null) {
          Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
          startService(intent);
        }
      }
      else if (id == R.id.prev) {
        // Prev and next go through the service only while it plays this playlist; otherwise they
        // move the local current index and redraw the rows, and with no playlist they show an
        // error.
        if (isPlayingTrack()) {
          Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
          startService(intent);
        }
        else if (this.playlist != null) {
          this.playlist.moveToPrevious();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.next) {
        if (isPlayingTrack()) {
          Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
          startService(intent);
        }
        else if (this.playlist != null) {
          this.playlist.moveToNext(AdvanceMode.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.indicator_shuffle_box) {
        // Shuffle flips between SEQUENTIAL and SHUFFLE; repeat cycles OFF, ONE_TRACK, ALL_TRACKS,
        // back to OFF, each step toasting the new mode.
        if (getPlayOrder() == PlayOrder.SEQUENTIAL)
          applyPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        else {
          applyPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (id == R.id.indicator_repeat_box) {
        RepeatMode mode = getRepeatMode();
        switch (mode) {
        case OFF:
          applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
        }
      }
    }
  }

  /**
   * Dispatches context choices by group id; the item id holds the list position and listOffset
   * turns it into a playlist index. Each group listed is reported handled whether or not its
   * conditions let it act, and other groups or an id of -1 go to super.
   */
  public boolean onContextItemSelected(android.view.MenuItem menuItem)
  {
    boolean handled = false;
    int position = menuItem.getItemId();
    if (position != -1) {
      int index = position + this.listOffset;
      switch (menuItem.getGroupId()) {
      // If the item is the service's current track it is sought to 0 and its cached progress
      // reset; otherwise only the cached progress is reset when the cache service is bound. The
      // rows redraw only when one of these happened.
      case 18:
        if ((this.audioService != null) && (this.playlist != null)) {
          boolean reset = false;
          if ((this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index)))
          {
            reset = true;
            this.audioService.refreshPlaylist();
            this.audioService.setAutoResume(false);
            this.audioService.seekTo(0);
            if (this.audioCacheService != null)
              this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
          }
          else if (this.audioCacheService != null) {
            reset = true;
            this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
          }
          if (reset) {
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
        }
        handled = true;
        break;
      // Groups 17 and 16 stop or pause the service, but only for the current track of the playlist
      // the service holds.
      case 17:
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index))) {
          this.audioService.refreshPlaylist();
          this.audioService.setAutoResume(false);
          Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
          startService(intent);
        }
        handled = true;
        break;
      case 16:
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index))) {
          this.audioService.refreshPlaylist();
          this.audioService.setAutoResume(false);
          Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
          startService(intent);
        }
        handled = true;
        break;
      // Groups 15 and 14 both start playback at the chosen index.
      case 15:
        playTrack(index);
        handled = true;
        break;
      case 14:
        playTrack(index);
        handled = true;
        break;
      // Cancelling needs the bound cache service; while it is unbound nothing happens.
      case 13:
        if ((this.playlist != null) && (this.audioCacheService != null)) {
          AudioItem item = this.playlist.getItem(index);
          if (item != null) {
            this.audioCacheService.cancelDownload(item.getUrl());
          }
        }
        handled = true;
        break;
      // Groups 12 and 11 download a cacheable, non-live item and differ only in the autoplay flag,
      // false for 12 and true for 11. With the cache service unbound, the same request goes out as
      // a DOWNLOAD intent to AudioCacheService.
      case 12:
        if (this.playlist != null) {
          AudioItem item = this.playlist.getItem(index);
          if ((item != null) && (item.isCacheable()) && (!item.getSource().isLiveStream())) {
            if (this.audioCacheService != null) {
              this.audioCacheService.download(item.getUrl(), false, false);
            } else {
              Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

              intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item.getUrl());
              intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
              startService(intent);
            }
          }
        }
        handled = true;
        break;
      case 11:
        if (this.playlist != null) {
          AudioItem item = this.playlist.getItem(index);
          if ((item != null) && (item.isCacheable()) && (!item.getSource().isLiveStream())) {
            if (this.audioCacheService != null) {
              this.audioCacheService.download(item.getUrl(), false, true);
            } else {
              Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

              intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item.getUrl());
              intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
              startService(intent);
            }
          }
        }
        handled = true;
        break;
      // Group 19 deletes the cached copy, directly or through a DELETE intent when the service is
      // unbound.
      case 19:
        if (this.playlist != null) {
          AudioItem item = this.playlist.getItem(index);
          if (item != null) {
            if (this.audioCacheService != null) {
              this.audioCacheService.deleteItem(item.getUrl());
            } else {
              Intent intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

              intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item.getUrl());
              startService(intent);
            }
          }
        }
        handled = true;
        break;
      // Stores the item and opens the progress dialog (id 3), whose onPrepareDialog starts the
      // info fetch for pendingItem.
      case 6:
        if (this.playlist != null) {
          AudioItem item = this.playlist.getItem(index);
          if (item != null) {
            item.getSource().isLiveStream();
            this.pendingItem = item;
            showDialog(3);
          }
        }
        handled = true;
        break;
      // Groups 3, 2 and 1 pass the alarm, notification and ringtone types to setRingtone, each only while its
      // feature flag is on.
      case 3:
        if (this.alarmEnabled) {
          setRingtone(index, RingtoneManager.TYPE_ALARM);
        }
        handled = true;
        break;
      case 2:
        if (this.notificationEnabled) {
          setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
        }
        handled = true;
        break;
      case 1:
        if (this.ringtoneEnabled) {
          setRingtone(index, RingtoneManager.TYPE_RINGTONE);
        }
        handled = true;
        break;
      // Sharing one row uses buildListeningText, falls back to the app name when that is empty,
      // and starts the send activity only when an item was found.
      case 4:
        if (this.shareEnabled) {
          Intent intent = null;
          if (this.playlist != null) {
            AudioItem item = this.playlist.getItem(index);
            if (item != null) {
              String text = buildListeningText(item);
              if (text.length() == 0) {
                text = getString(R.string.listening_to, new Object[] { ActionBarHelper.getAppName(this, this.themeId) });
              }
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, text);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (intent != null)
            startActivity(intent);
        }
        handled = true;
        break;
      }
    }
    if (!handled) {
      handled = super.onContextItemSelected(menuItem);
    }
    return handled;
  }

  /**
   * Inflates the controls, wires the click listeners, themes the action bar and restores
   * track-info and refresh state. Then it starts a load through the manager, builds the playlist
   * directly, or, if the manager is already busy, waits for its broadcast.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      // The inflated layout keeps its own root ID.
      stub.setInflatedId(View.NO_ID);
      View controls = stub.inflate();
      if (controls == null) {
        stub.setVisibility(View.GONE);
      } else {
        TextView title = (TextView)controls.findViewById(R.id.track_title);
        if (title != null)
          try {
            title.setTextColor(Color.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException e) {
          }
      }
    }
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null) {
      this.playButton.setOnClickListener(this);
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this);
    }
    ImageButton button = (ImageButton)findViewById(R.id.prev);
    if (button != null) {
      button.setOnClickListener(this);
    }
    button = (ImageButton)findViewById(R.id.next);
    if (button != null) {
      button.setOnClickListener(this);
    }

    View box = findViewById(R.id.indicator_shuffle_box);
    if (box != null) {
      box.setOnClickListener(this);
    }
    box = findViewById(R.id.indicator_repeat_box);
    if (box != null) {
      box.setOnClickListener(this);
    }
    if (this.themeId == -1)
      this.themeId = ActionBarHelper.getThemeId(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.configure(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));

      ActionBarHelper.applyTheme(this, actionBar, this.themeId);
    }

    ListView listView = getListView();
    registerForContextMenu(listView);
    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      frosting.setBackgroundColor(2134061875);
    }
    // True when a fetch was in progress or the info dialog was showing; either makes the load
    // below use max age 0.
    boolean trackInfoOpen = false;
    if (savedInstanceState != null) {
      this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.pendingItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      if (this.pendingItem != null) {
        trackInfoOpen = true;
      }
      else {
        trackInfoOpen = this.showingTrackInfo;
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
        setTrackTitle(this.statusText);
      this.refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

      this.needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    this.needsSync = false;
    // Only when the manager is idle: an expandable playlist is requested from the saved JSON,
    // while a plain one is built from the arrays and bound at once.
    if (!Audio71440_PlaylistManager.isLoadingOrExpanding(this)) {
      this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio71440_track_types, R.array.Audio71440_track_files);

      if (this.playlistIsExpandable) {
        this.needsRefreshAction = true;
        requestLoad((this.showingTrackInfo) || (trackInfoOpen) ? 0L : 86400000L);
      }
      else {
        this.playlist = new PlaylistBuilder(this).setId("Audio71440/playlist_496514_529499_71440").addTracks(this, R.array.Audio71440_track_files, R.array.Audio71440_track_titles, R.array.Audio71440_track_descriptions, R.array.Audio71440_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

        updateListAdapter(listView);
      }
    } else {
      // While the manager is busy the playlist will come through the receiver; a fresh start still
      // works out the refresh action, and a running expansion shows the spinner.
      if (savedInstanceState == null) {
        this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio71440_track_types, R.array.Audio71440_track_files);

        this.needsRefreshAction = this.playlistIsExpandable;
      }
      if (Audio71440_PlaylistManager.isExpanding(this))
        showRefreshProgress();
    }
    // The hardware volume keys adjust media volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityTracker.onCreate(this);
    UiHelper.init(this);
    WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    if (display != null)
      this.rotation = display.getRotation();
  }

  /**
   * Entries use the raw list position as item id, and onContextItemSelected adds listOffset to it.
   * Nothing is added for an invalid index; the info entry needs a non-null item, and the cache
   * entry offers delete when isCached finds the file and download otherwise.
   */
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int index = info.position + this.listOffset;
    if ((this.playlist != null) && (this.playlist.isValidIndex(index))) {
      AudioItem item = this.playlist.getItem(index);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry appears only when hasTelephony() is true, which is the same condition
      // setRingtone checks for TYPE_RINGTONE.
      if ((this.ringtoneEnabled) && (hasTelephony())) {
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (this.notificationEnabled) {
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (this.alarmEnabled) {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (this.shareEnabled)
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      if ((item != null) && (item.isCacheable()) && (!item.getSource().isLiveStream())) {
        boolean kept = isCached(item.getUrl());
        menu.add(kept ? 19 : 12, info.position, 0,
                kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
      }
    }
  }

  /**
   * Creates the track-info dialog (id 2), the about dialog (id 0) and an indeterminate progress
   * dialog (id 3) for info fetches; other ids go to super. The info view is kept so
   * onPrepareDialog and onSaveInstanceState can reach its fields.
   */
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id) {
    case 2:
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoOkListener71440(this)).setOnCancelListener(new TrackInfoCancelListener71440(this)).create();

      break;
    case 0:
      dialog = AboutDialogs.createAboutDialog(this);
      break;
    case 3:
      dialog = new ProgressDialog(this);
      ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
      ((ProgressDialog)dialog).setIndeterminate(true);
      ((ProgressDialog)dialog).setOnCancelListener(new FetchCancelListener(this));
      break;
    default:
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (this.shareMenuEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();

        if (provider != null) {
          provider.setShareHistoryFileName("share_history.xml");

          // The share provider gets its intent only here, so its text reflects playback when the
          // menu was created.
          provider.setShareIntent(createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item is kept only when a refresh action is wanted, and a spinner requested
    // earlier is shown now.
    if (this.needsRefreshAction) {
      this.refreshItem = menu.findItem(R.id.refresh);
      if (this.refreshPending) {
        showRefreshProgress();
      }
    } else {
      this.refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  protected void onDestroy()
  {
    ActivityTracker.onDestroy(this);
    super.onDestroy();
    // A running info fetch is cancelled so it cannot report into a destroyed activity's fields.
    if (this.trackInfoTask != null) {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }
    this.pendingItem = null;
    this.audioService = null;
    if (this.frostingView != null) {
      this.frostingView.setImageDrawable(null);
      this.frostingView.setBackgroundDrawable(null);
      this.frostingView = null;
    }
  }

  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    // Negative indexes are ignored; with listOffset at 0 the index equals the position.
    int index = position + this.listOffset;
    if (index >= 0)
      playTrack(index);
    super.onListItemClick(l, v, position, id);
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = false;
    switch (item.getItemId()) {
    case R.id.stop:
      if (this.audioService != null) {
        Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

        startService(intent);
      }
      handled = true;
      break;
    case R.id.refresh:
      // Scroll position is saved first, so updateListAdapter returns the list to it when the
      // expanded playlist is bound.
      saveScrollState();
      expandPlaylist();
      handled = true;
      break;
    case R.id.share:
      startActivity(createShareIntent());
      handled = true;
      break;
    // The shuffle items leave handled false, so ActionBarHelper and super also see them.
    case R.id.shuffle_mode_on:
      applyPlayOrder(PlayOrder.SHUFFLE, null);
      break;
    case R.id.shuffle_mode_off:
      applyPlayOrder(PlayOrder.SEQUENTIAL, null);
      break;
    // Repeat choices are handled only with a playlist; without one they fall through to
    // ActionBarHelper and super.
    case R.id.repeat_mode_off:
      if (this.playlist != null) {
        applyRepeatMode(RepeatMode.OFF, null);
        handled = true;
      }
      break;
    case R.id.repeat_mode_single:
      if (this.playlist != null) {
        applyRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
      }
      break;
    case R.id.repeat_mode_all:
      if (this.playlist != null) {
        applyRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
      }
      break;
    case R.id.goto_current_track:
      // This entry always reports that there is no current track.
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
    }
    return (handled) || (ActionBarHelper.handleOptionsItem(this, item)) || (super.onOptionsItemSelected(item));
  }

  protected void onPause()
  {
    ActivityTracker.onPause(this);
    super.onPause();
    // Saving on every pause lets the next updateListAdapter restore the scroll position.
    saveScrollState();
    this.retainingInstance = false;
  }

  /**
   * For the info dialog, fills the title or a no-title message and shows or hides each optional
   * field. For the progress dialog, starts a TrackInfoTask for pendingItem: remote for live
   * streams, asset for packaged assets, file otherwise.
   */
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 2) {
      // Fields are filled only while showingTrackInfo is true.
      if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
        TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
          if ((this.trackInfoTitle == null) || (this.trackInfoTitle.length() <= 0))
            titleText.setText(getString(R.string.track_has_no_title));
          else {
            titleText.setText(this.trackInfoTitle);
          }
        }

        View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        // Each optional field hides its heading, rule and text together when empty and
        // shows all three otherwise.
        if ((this.trackInfoArtist == null) || (this.trackInfoArtist.length() <= 0)) {
          if (artistHeading != null)
            artistHeading.setVisibility(View.GONE);
          if (artistLine != null)
            artistLine.setVisibility(View.GONE);
          if (artistText != null)
            artistText.setVisibility(View.GONE);
        } else {
          if (artistHeading != null)
            artistHeading.setVisibility(View.VISIBLE);
          if (artistLine != null)
            artistLine.setVisibility(View.VISIBLE);
          if (artistText != null) {
            artistText.setText(this.trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
        View albumLine = this.trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum == null) || (this.trackInfoAlbum.length() <= 0)) {
          if (albumHeading != null)
            albumHeading.setVisibility(View.GONE);
          if (albumLine != null)
            albumLine.setVisibility(View.GONE);
          if (albumText != null)
            albumText.setVisibility(View.GONE);
        } else {
          if (albumHeading != null)
            albumHeading.setVisibility(View.VISIBLE);
          if (albumLine != null)
            albumLine.setVisibility(View.VISIBLE);
          if (albumText != null) {
            albumText.setText(this.trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }
        View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
        View yearLine = this.trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear == null) || (this.trackInfoYear.length() <= 0)) {
          if (yearHeading != null)
            yearHeading.setVisibility(View.GONE);
          if (yearLine != null)
            yearLine.setVisibility(View.GONE);
          if (yearText != null)
            yearText.setVisibility(View.GONE);
        } else {
          if (yearHeading != null)
            yearHeading.setVisibility(View.VISIBLE);
          if (yearLine != null)
            yearLine.setVisibility(View.VISIBLE);
          if (yearText != null) {
            yearText.setText(this.trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }
        View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast == null) || (this.trackInfoShoutcast.length() <= 0)) {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.GONE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.GONE);
          if (shoutcastText != null)
            shoutcastText.setVisibility(View.GONE);
        } else {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.VISIBLE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.VISIBLE);
          if (shoutcastText != null) {
            shoutcastText.setText(this.trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }
        View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription == null) || (this.trackInfoDescription.length() <= 0)) {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.GONE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.GONE);
          if (descriptionText != null)
            descriptionText.setVisibility(View.GONE);
        } else {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.VISIBLE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.VISIBLE);
          if (descriptionText != null) {
            descriptionText.setText(this.trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);

            // The scroll runs later through post rather than during preparation.
            if (scrollView != null)
              scrollView.post(new ScrollRunnable71440(this, scrollView));
          }
        }
      }
    }
    else if (id == 3) {
      AudioItem item = this.pendingItem;
      if (item != null)
      {
        if (item.getSource().isLiveStream()) {
          this.pendingItem = item;
          RemoteCallback remoteCallback = new RemoteCallback(this, item);
          RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(remoteCallback);
          this.trackInfoTask = remoteTask;
          remoteTask.execute(new String[] { item.getUrl() });
        } else {
          this.pendingItem = item;
          LocalCallback localCallback = new LocalCallback(this, item);
          if (item.isAsset()) {
            AssetTrackInfoTask assetTask = new AssetTrackInfoTask(localCallback);
            this.trackInfoTask = assetTask;
            try {
              String path = item.getUrl();
              // Asset paths get the playlist folder as prefix when one is set: folder "audio" and
              // URL "a.mp3" open "audio/a.mp3".
              String folder = this.playlist != null ? this.playlist.getFolder() : null;
              if ((folder != null) && (!"".equals(folder))) {
                path = folder + "/" + path;
              }
              assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });

            }
            catch (IOException e) {
              // If the asset cannot be opened, the task and pending item are cleared and the error
              // is reported through the handler.
              e.printStackTrace();
              this.trackInfoTask = null;
              this.pendingItem = null;
              if (this.handler != null)
                this.handler.post(new ErrorRunnable71440(this, item));
            }
          }
          else {
            FileTrackInfoTask fileTask = new FileTrackInfoTask(localCallback);
            this.trackInfoTask = fileTask;
            fileTask.execute(new String[] { item.getUrl() });
          }
        }
      }
      else if (this.handler != null)
        this.handler.post(new NullItemRunnable71440(this));
    }
  }

  /**
   * Checks the submenu entries matching the stored play order and repeat mode; any repeat mode not
   * listed checks the off entry.
   */
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null) {
      SubMenu shuffleMenu = shuffleItem.getSubMenu();
      if (shuffleMenu != null) {
        int shuffleId = getPlayOrder() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        MenuItem shuffleChoice = shuffleMenu.findItem(shuffleId);
        if (shuffleChoice != null) {
          shuffleChoice.setChecked(true);
        }
      }
    }
    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null) {
      SubMenu repeatMenu = repeatItem.getSubMenu();
      if (repeatMenu != null) {
        RepeatMode mode = getRepeatMode();
        int repeatId;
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
        }
        MenuItem repeatChoice = repeatMenu.findItem(repeatId);
        if (repeatChoice != null) {
          repeatChoice.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  protected void onRestart()
  {
    super.onRestart();
    // Expandable playlists only: EXPANDED status re-expands, SAVED reloads with a one-day limit,
    // and any other status does nothing.
    if (this.playlistIsExpandable) {
      ActivityTracker.onRestart();
      PlaylistStatus status = Audio71440_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (status == PlaylistStatus.SAVED)
        requestLoad(3600000 * 24);
    }
  }

  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    this.listState = savedInstanceState.getParcelable("listState");
  }

  protected void onResume() {
    super.onResume();
    // The saved list state is applied here, once, and then dropped.
    if (this.listState != null) {
      getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }
    ActivityTracker.onResume(this);
  }

  public Object onRetainNonConfigurationInstance() {
    this.retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Keys match those read in onCreate and onRestoreInstanceState. TrackInfoScrollY is written only
   * while the info dialog is showing; otherwise it is absent and onCreate reads 0.
   */
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    this.listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", this.listState);
    if (this.pendingItem != null) {
      outState.putParcelable("GettingTrackInfo", this.pendingItem);
    }
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
      View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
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
    outState.putBoolean("StartProgressWhenActionReady", this.refreshPending);

    outState.putBoolean("NeedRefreshAction", this.needsRefreshAction);

    outState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);

    outState.putString("StatusText", this.statusText);
  }

  /**
   * Binds the audio service with a START intent unless already bound or binding, binds the cache
   * service, and registers each receiver only if it is not already registered.
   */
  protected void onStart() {
    super.onStart();
    ActivityTracker.onStart(this);
    ActionBarHelper.updateTheme(getSupportActionBar(), this.themeId);

    this.playerType = PodcastPreferences.getPlayerType(this);

    if ((!this.bound) && (!this.binding)) {
      this.binding = true;

      Intent intent = new Intent("com.lorsalin.freeonline12.audio.action.START", null, this, AudioService.class);

      intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);

      bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
    }
    if (!cacheServiceBound) {
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    if (this.audioServiceReceiver == null) {
      IntentFilter audioFilter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");

      audioFilter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");

      audioFilter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");

      audioFilter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");

      audioFilter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");

      audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
      this.audioServiceReceiver = new Audio71440$AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null) {
        registerReceiver(this.audioServiceReceiver, audioFilter);
      }
    }
    if (this.setRingtoneReceiver == null) {
      IntentFilter ringtoneFilter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");

      ringtoneFilter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");

      ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
      this.setRingtoneReceiver = new Audio71440$SetRingtoneReceiver(this);

      if (this.setRingtoneReceiver != null) {
        registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
      }
    }
    if (this.playlistManagerReceiver == null) {
      IntentFilter managerFilter = new IntentFilter("com.lorsalin.freeonline12.Audio71440.PlaylistManager.broadcast.PLAYLIST_LOADED");

      managerFilter.addAction("com.lorsalin.freeonline12.Audio71440.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

      managerFilter.addAction("com.lorsalin.freeonline12.Audio71440.PlaylistManager.broadcast.PLAYLIST_SAVED");

      managerFilter.addAction("com.lorsalin.freeonline12.Audio71440.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

      managerFilter.addAction("com.lorsalin.freeonline12.Audio71440.PlaylistManager.broadcast.ERROR");

      managerFilter.addCategory(Intent.CATEGORY_DEFAULT);
      this.playlistManagerReceiver = new Audio71440$PlaylistManagerReceiver(this);
      if (this.playlistManagerReceiver != null) {
        registerReceiver(this.playlistManagerReceiver, managerFilter);
      }
    }

    // Binding completes later, so this call may find no service and only disable the seek bar.
    updateControls();
  }

  /**
   * Releases what onStart took. An expandable playlist is saved unless the manager is already
   * saving or expanding.
   */
  protected void onStop() {
    super.onStop();
    if (this.playlistIsExpandable) {
      if (!Audio71440_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylist();
      }
    }
    if (this.pendingTask != null) {
      this.pendingTask.cancel(true);
      this.pendingTask = null;
    }
    if (this.bound) {
      unbindService(this.audioConnection);
      this.bound = false;
      this.binding = false;
    }
    if (cacheServiceBound) {
      unbindService(cacheConnection);
      cacheServiceBound = false;
    }
    if (this.audioServiceReceiver != null) {
      unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.setRingtoneReceiver != null) {
      unregisterReceiver(this.setRingtoneReceiver);
      this.setRingtoneReceiver = null;
    }
    if (this.playlistManagerReceiver != null) {
      unregisterReceiver(this.playlistManagerReceiver);
      this.playlistManagerReceiver = null;
    }
    // Clearing the cached views forces fresh lookups after the next start.
    this.trackTitleView = null;
    this.seekBar = null;
    hideRefreshProgress();
    ActivityTracker.onStop(this);
  }

  protected void onUserLeaveHint()
  {
  }
}
