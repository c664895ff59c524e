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

/**
 * Playlist screen with playback controls. It binds to AudioService and registers its three
 * receivers in onStart, and undoes both in onStop. The list shown is either built directly from
 * resource arrays or loaded and expanded through Audio71440_PlaylistManager.
 */
public class Audio71440 extends SherlockListActivity
  implements View.OnClickListener
{
  private static boolean enabled = true;
  private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
  private AsyncTask pendingTask;
  private Audio71440$PlaylistManagerReceiver playlistManagerReceiver;
  private View trackInfoView;
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  AudioItem pendingItem;
  TrackInfoTask trackInfoTask;
  private boolean playlistIsExpandable;
  boolean needsSync;
  private boolean retainingInstance;
  private TextView trackTitleView;
  private Parcelable listState;
  private MenuItem refreshItem;
  private boolean refreshPending;
  private boolean needsRefreshAction;
  boolean showingTrackInfo;
  private int listOffset;
  Playlist playlist;
  PlaylistLoader pendingRequest;
  SeekBar seekBar;
  TextView timeCurrent;
  private TextView timeTotal;
  private ImageView frostingView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  String statusText;
  AudioService audioService;
  private Audio71440$AudioServiceReceiver audioServiceReceiver;
  boolean cacheServiceBound;
  AudioCacheService audioCacheService;
  private Audio71440$SetRingtoneReceiver setRingtoneReceiver;
  /**
   * -1 means the theme has not been resolved yet; onCreate looks it up only while it is still -1.
   */
  int themeId = -1;
  private PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;
  boolean bound = false;
  private boolean binding = false;
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  boolean cacheServiceBinding = false;
  private final Handler handler = new Handler();
  /**
   * Stays -1 until onCreate reads the default display's rotation.
   */
  private int rotation = -1;
  private ServiceConnection audioConnection = new AudioServiceConnection71440(this);
  private ServiceConnection cacheConnection = new CacheServiceConnection71440(this);
  ProgressTicker progressTicker = new ProgressTicker(new ProgressTickerListener(this));
  Runnable seekUpdater = new SeekBarUpdater71440(this);

  /**
   * Builds the share text for one item. Example: title "Intro", album "Live", no artist, year
   * "1999", URI "intro.mp3" gives "Intro (Live, 1999) intro.mp3", wrapped in listening_to. A null
   * item formats an empty string.
   */
  private String buildListeningText(AudioItem paramAudioItem)
  {
    String str = "";
    if (paramAudioItem != null) {
      str = paramAudioItem.getTitle();
      // With no title, only the URI is used and album, artist and year are ignored. If both are
      // empty, the text is empty.
      if ((str == null) || (str.length() <= 0)) {
        str = paramAudioItem.getUrl();
        if ((str == null) || (str.length() <= 0)) {
          str = "";
        } else {
          str = paramAudioItem.getUrl();
        }
      } else {
        String str1 = paramAudioItem.getAlbum();
        String str2 = paramAudioItem.getArtist();
        String str3 = paramAudioItem.getYear();

        int i = (str1 != null) && (str1.length() > 0) ? 1 : 0;
        int j = (str2 != null) && (str2.length() > 0) ? 1 : 0;
        int k = (str3 != null) && (str3.length() > 0) ? 1 : 0;

        // The parentheses are added only when at least one of album, artist or year is non-empty,
        // and the parts are comma-separated in that order.
        if ((i != 0) || (j != 0) || (k != 0)) {
          str = str + " (";
          if (i != 0) {
            str = str + str1;
            if (j != 0) {
              str = str + ", " + str2;
            }
            if (k != 0)
              str = str + ", " + str3;
          }
          else if (j != 0) {
            str = str + str2;
            if (k != 0)
              str = str + ", " + str3;
          }
          else if (k != 0) {
            str = str + str3;
          }
          str = str + ")";
        }
        // The URI goes after the title and details, separated by one space.
        if (paramAudioItem.isUriShown()) {
          if (str.length() > 0) {
            str = str + " ";
          }
          str = str + paramAudioItem.getUrl();
        }
      }
    }

    return getString(R.string.listening_to, new Object[] { str });
  }

  /**
   * paramInt2 is a type code: 1 ringtone, 2 notification, 4 alarm. Any other code makes
   * getTypeName throw before a toast can show. paramInt1 is a playlist index, and an invalid index
   * reports that the selected item could not be read.
   */
  private void setRingtone(final int paramInt1, final int paramInt2)
  {
    // External storage must be mounted; otherwise nothing is sent to SetRingtoneService.
    if ("mounted".equals(Environment.getExternalStorageState())) {
      if (this.playlist != null) {
        AudioItem localAudioItem = null;
        if (this.playlist.isValidIndex(paramInt1))
          localAudioItem = this.playlist.getItem(paramInt1);
        if (localAudioItem != null)
          if (localAudioItem.getSource().isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getTypeName(paramInt2) }), Toast.LENGTH_LONG).show();
          }
          else if ((!isWifiOnly()) && (paramInt2 == 1)) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else {
            // The item, the playlist folder and the type travel in the intent. The outcome comes
            // back as a broadcast to SetRingtoneReceiver.
            Intent localIntent = new Intent(this, SetRingtoneService.class);
            localIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", localAudioItem);
            localIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
            localIntent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", paramInt2);
            startService(localIntent);
          }
        else
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      }
      else
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show(); 
    }
    else
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getTypeName(paramInt2) }), Toast.LENGTH_LONG).show();
  }

  /**
   * Asks the playlist manager to load the saved JSON playlist. paramLong is the maximum age in
   * milliseconds: onCreate passes 0 or 86 400 000 (24 hours), and onRestart passes 3600000 * 24,
   * which is the same value. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
   */
  private void requestLoad(long paramLong)
  {
    Intent localIntent1 = new Intent("com.lorsalin.freeonline12.Audio71440.PlaylistManager.action.LOAD", null, this, Audio71440_PlaylistManager.class);
    localIntent1.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71440_playlist.json");
    // The value must stay a long, because the manager reads it under MAX_AGE_MILLISECS.
    localIntent1.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", paramLong);
    startService(localIntent1);
  }

  /**
   * Creates the adapter the first time and afterwards only swaps its playlist, then restores the
   * scroll position that saveScrollState stored. Does nothing when the list view is null.
   */
  void updateListAdapter(ListView paramListView) {
    if (paramListView != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio71440));
      } else {
        PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)getListAdapter();
        if (localPlaylistAdapter != null) {
          localPlaylistAdapter.setPlaylist(this.playlist);
        }
      }

      // These are the activity-private preferences that saveScrollState writes; with no saved
      // values the list goes to row 0 with offset 0.
      SharedPreferences localSharedPreferences = getPreferences(MODE_PRIVATE);
      if (localSharedPreferences != null) {
        int i = localSharedPreferences.getInt("listIndex", 0);
        int j = localSharedPreferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(i, j);
      }

      // needsSync is one-shot: it is cleared after a single sync attempt, whether or not a track
      // was started.
      if ((this.needsSync) && (this.playlist != null) && (this.audioService != null)) {
        boolean bool = this.playlist.matches(this.audioService.getPlaylist());
        // Track 0 starts when the service reports loaded, or when it is active on a different
        // source than this playlist.
        if ((this.audioService.shouldAutoPlay()) || ((this.audioService.isActive()) && (!bool))) {
          playTrack(0);
        }
        this.needsSync = false;
      }
    }
  }

  void updatePlayOrderIndicator(PlayOrder paramPlayOrder)
  {
    ImageView localImageView = (ImageView)findViewById(R.id.indicator_shuffle);
    if (localImageView != null)
      switch (paramPlayOrder) {
      case SEQUENTIAL:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      case SHUFFLE:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        break;
      default:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
      }
  }

  /**
   * Applies the order to the activity's playlist and to the service's current one. It then
   * persists the order under PLAYLIST_MODE, which getPlayOrder reads back. Menu callers pass a
   * null message so no toast appears.
   */
  private void applyPlayOrder(PlayOrder paramPlayOrder, String paramString)
  {
    if (this.playlist != null) {
      this.playlist.setPlayOrder(paramPlayOrder);
      if (paramPlayOrder == PlayOrder.SHUFFLE) {
        this.playlist.shuffle();
      }
    }
    // The service may hold a different playlist, or none at all.
    Object localObject = this.audioService != null ? this.audioService.getPlaylist() : null;
    if (localObject != null) {
      ((Playlist)localObject).setPlayOrder(paramPlayOrder);
      if (paramPlayOrder == PlayOrder.SHUFFLE) {
        // The service's list is shuffled separately only when it does not hold the same items as
        // the activity's list, so a shared list is not reshuffled a second time.
        if ((this.playlist == null) || (!((Playlist)localObject).hasSameOrder(this.playlist)))
          ((Playlist)localObject).shuffle();
      }
    }
    updatePlayOrderIndicator(paramPlayOrder);
    SharedPreferences localSharedPreferences = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
    if (localSharedPreferences != null) {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null) {
        localEditor.putString("PLAYLIST_MODE", paramPlayOrder.name());
        localEditor.commit();
      }
    }
    // An empty or null message skips the toast.
    if ((paramString != null) && (paramString.length() > 0))
      showToast(paramString);
  }

  void updateRepeatIndicator(RepeatMode paramRepeatMode)
  {
    ImageView localImageView = (ImageView)findViewById(R.id.indicator_repeat);
    if (localImageView != null)
      switch (paramRepeatMode) {
      case OFF:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      case ONE_TRACK:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        break;
      case ALL_TRACKS:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        break;
      default:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
      }
  }

  /**
   * Repeat mode goes to the service, the playlist, the indicator and the REPEAT_MODE preference.
   * Each part is skipped where it is null.
   */
  private void applyRepeatMode(RepeatMode paramRepeatMode, String paramString)
  {
    if (this.audioService != null) {
      this.audioService.setRepeatMode(paramRepeatMode);
    }
    if (this.playlist != null) {
      this.playlist.setRepeatMode(paramRepeatMode);
    }
    updateRepeatIndicator(paramRepeatMode);
    SharedPreferences localSharedPreferences = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
    if (localSharedPreferences != null) {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null) {
        localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
        localEditor.commit();
      }
    }
    if ((paramString != null) && (paramString.length() > 0))
      showToast(paramString);
  }

  /**
   * One Toast is created lazily and reused, so repeated taps replace its text rather than stacking
   * new toasts. Null or empty text is ignored.
   */
  private void showToast(String paramString)
  {
    if ((paramString != null) && (paramString.length() > 0)) {
      if (this.toast == null) {
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (this.toast != null) {
        this.toast.setText(paramString);
        this.toast.show();
      }
    }
  }

  /**
   * The pause button is shown only when the caller reports playing and this activity's playlist is
   * the service's. Otherwise the play button is shown. Exactly one of the two is visible.
   */
  void updatePlayPauseButtons(boolean paramBoolean) {
    int i = (paramBoolean) && (isPlayingTrack()) ? 1 : 0;
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null) {
      if (i != 0) {
        this.playButton.setVisibility(View.GONE);
      } else {
        this.playButton.setVisibility(View.VISIBLE);
      }
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null)
      if (i != 0) {
        this.pauseButton.setVisibility(View.VISIBLE);
      } else {
        this.pauseButton.setVisibility(View.GONE);
      }
  }

  // True when the cache service holds a file for the given URI.
  boolean isCached(String paramString)
  {
    return (this.audioCacheService != null) && (paramString != null) && (paramString.length() > 0) && (new File(this.audioCacheService.getPath(paramString)).exists());
  }

  /**
   * Starts playback of playlist index paramInt through the service. The item is read from the list
   * adapter, so an adapter must already be set. Does nothing until the service is connected.
   */
  private void playTrack(int paramInt)
  {
    if (this.playlist != null) {
      this.playlist.setCurrentIndex(paramInt);
    }
    // A null item at this position means no play request is sent.
    AudioItem localAudioItem = (AudioItem)getListAdapter().getItem(paramInt);
    if (localAudioItem != null)
      if (this.audioService != null) {
        this.audioService.setPlaylist(this.playlist);
        this.audioService.refreshPlaylist();
        this.audioService.setAutoResume(false);

        Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        localIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", paramInt);
        startService(localIntent);
        // Clearing the cached title view makes the next updateControls fetch the title from the
        // service again, because it sets the title only while this view is null.
        this.trackTitleView = null;
        // When not yet bound, it binds and marks binding so onStart does not bind a second time.
        // Otherwise the controls are refreshed immediately.
        if (!this.bound) {
          this.binding = true;
          bindService(localIntent, this.audioConnection, BIND_AUTO_CREATE);
        } else {
          updateControls();
        }
      }
  }

  // Hands the given playlist to the audio service, keeping the service's current track selected when both lists share a source.
  void syncServicePlaylist(Playlist paramPlaylist)
  {
    if ((this.audioService != null) && (paramPlaylist != null)) {
      Playlist localPlaylist = this.audioService.getPlaylist();
      if (localPlaylist != null) {
        Playlist.sync();
        if (!localPlaylist.matches(this.playlist)) {
          if (!localPlaylist.matches(paramPlaylist)) {
            // A playlist from another source leaves the service's playlist untouched; this return
            // also skips setPlaylist and prepare below.
            return;
          }
          int i = localPlaylist.getCurrentIndex();
          // If the service's index does not point at its current item, the item is searched in the
          // new list, first by identity and then by URI. -1 means not found.
          if ((i == -1) || (!AudioItem.isSame(localPlaylist.getItem(i), this.audioService.getCurrentItem()))) {
            AudioItem localAudioItem = this.audioService.getCurrentItem();
            if (localAudioItem != null) {
              i = paramPlaylist.indexOf(localAudioItem);
              if (i == -1) {
                i = paramPlaylist.indexOfUri(localAudioItem.getUrl());
              }
            } else {
              i = -1;
            }
          }
          // An index that is not found (-1) leaves the new list's own index unchanged.
          if (paramPlaylist.isValidIndex(i)) {
            paramPlaylist.setCurrentIndex(i);
          }
        }
        // The playback state is copied so the new list reflects what the service is doing.
        paramPlaylist.setState(this.audioService.getState());
      }
      this.audioService.setPlaylist(paramPlaylist);
      this.audioService.refreshPlaylist();
    }
  }

  void setTimeCurrent(String paramString)
  {
    if (this.timeCurrent == null) {
      this.timeCurrent = ((TextView)findViewById(R.id.time_current));
    }
    if (this.timeCurrent != null)
      this.timeCurrent.setText(paramString);
  }

  private void setTimeTotal(String paramString)
  {
    if (this.timeTotal == null) {
      this.timeTotal = ((TextView)findViewById(R.id.time_total));
    }
    if (this.timeTotal != null)
      this.timeTotal.setText(paramString);
  }

  /**
   * Maps the ringtone type codes 1, 2 and 4 to display names. Any other code throws
   * IllegalArgumentException.
   */
  private String getTypeName(int paramInt)
  {
    String str = "";
    switch (paramInt) {
    case 1:
      str = getString(R.string.ringtone);
      break;
    case 2:
      str = getString(R.string.notification_sound);
      break;
    case 4:
      str = getString(R.string.alarm_sound);
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + paramInt);
    }
    return str;
  }

  /**
   * The text is also kept in statusText, which is saved with the instance state and restored in
   * onCreate.
   */
  final void setTrackTitle(String paramString)
  {
    this.statusText = paramString;
    if (this.trackTitleView == null) {
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (this.trackTitleView != null)
      this.trackTitleView.setText(paramString);
  }

  /**
   * Asks the playlist manager to build the playlist from the track resource arrays and to save it
   * as JSON afterwards. The refresh spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING
   * status arrives.
   */
  final void expandPlaylist()
  {
    Intent localIntent = new Intent("com.lorsalin.freeonline12.Audio71440.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio71440_PlaylistManager.class);

    // Only the name, load mode, order, repeat mode and owner are set here; the manager fills in
    // the tracks.
    Playlist localPlaylist = new PlaylistBuilder(this).setId("Audio71440/playlist_496514_529499_71440").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
    if (localPlaylist != null) {
      // The skeleton playlist is handed over through this static setter; the intent itself carries
      // only resource IDs and the filename.
      Audio71440_PlaylistManager.setCurrentPlaylist(localPlaylist);
      localIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", R.array.Audio71440_track_files);
      localIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio71440_track_titles);
      localIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio71440_track_descriptions);
      localIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio71440_track_types);
      localIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71440_playlist.json");
      localIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(localIntent);
      showRefreshProgress();
    } else {
      // If no playlist could be built, the list is redrawn with whatever playlist the activity
      // already holds.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateListAdapter(getListView());
    }
  }

  /**
   * The stored preference wins, and OFF is the default when nothing is stored.
   */
  final RepeatMode getRepeatMode()
  {
    RepeatMode localRepeatMode = null;

    SharedPreferences localSharedPreferences = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
    if (localSharedPreferences != null) {
      // valueOf never returns null and throws on a stored name that is not a RepeatMode constant.
      localRepeatMode = RepeatMode.valueOf(localSharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    // So the playlist and service fallbacks run only when no SharedPreferences object is returned.
    if (localRepeatMode == null) {
      if (this.playlist != null)
        localRepeatMode = this.playlist.getRepeatMode();
      else if (this.audioService != null)
        localRepeatMode = this.audioService.getRepeatMode();
      else {
        localRepeatMode = RepeatMode.OFF;
      }
    }
    return localRepeatMode;
  }

  /**
   * Same rules as getRepeatMode: the PLAYLIST_MODE preference wins, and SEQUENTIAL is the default.
   * The fallbacks run only when no SharedPreferences object is returned.
   */
  final PlayOrder getPlayOrder()
  {
    PlayOrder localPlayOrder = null;
    SharedPreferences localSharedPreferences = getSharedPreferences("com.lorsalin.freeonline12.AudioActivity", MODE_PRIVATE);
    if (localSharedPreferences != null) {
      localPlayOrder = PlayOrder.valueOf(localSharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    }
    if (localPlayOrder == null) {
      if (this.playlist != null)
        localPlayOrder = this.playlist.getPlayOrder();
      else if (this.audioService != null)
        localPlayOrder = this.audioService.getPlayOrder();
      else {
        localPlayOrder = PlayOrder.SEQUENTIAL;
      }
    }
    return localPlayOrder;
  }

  /**
   * Saves the list position that updateListAdapter restores with setSelectionFromTop. Example: row
   * 12 scrolled 30 px past the top stores listIndex 12 and listTop -30.
   */
  private void saveScrollState()
  {
    int i = getListView().getFirstVisiblePosition();

    View localView = getListView().getChildAt(0);
    // An empty list has no child 0, so the offset stored is 0.
    int j = localView == null ? 0 : localView.getTop();

    SharedPreferences localSharedPreferences = getPreferences(MODE_PRIVATE);
    if (localSharedPreferences != null) {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null) {
        localEditor.putInt("listIndex", i);
        localEditor.putInt("listTop", j);

        // The player state and current track are stored only when a playlist exists.
        if (this.playlist != null) {
          localEditor.putString("playerState", this.playlist.getPlayerState().name());
          localEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }

        localEditor.commit();
      }
    }
  }

  /**
   * This is true whenever the service's current playlist has the same source as this activity's
   * playlist, even while paused or stopped. Broadcast handling and the prev/next buttons depend on
   * it.
   */
  final boolean isPlayingTrack()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist()));
  }

  /**
   * Returns true when no TelephonyManager is available or when the phone type is anything other
   * than 0 (PHONE_TYPE_NONE). "phone" is Context.TELEPHONY_SERVICE.
   */
  private boolean isWifiOnly()
  {
    TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService("phone");
    return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * Share text priority: the service's track title plus URI, then the activity's current item,
   * then the app label. The no_track placeholder counts as no title.
   */
  private Intent createShareIntent()
  {
    String str1 = "";
    String str3;
    if ((this.audioService != null) && (this.audioService.hasTrack())) {
      str3 = this.audioService.getNowPlayingText();
      if ((str3 == null) || (str3.length() <= 0) || (str3.equals(getString(R.string.no_track)))) {
        str1 = "";
      }
      else {
        str1 = getString(R.string.listening_to, new Object[] { str3 });
      }
      AudioItem localAudioItem2 = this.audioService.getCurrentItem();
      if ((localAudioItem2 != null) && (localAudioItem2.isUriShown())) {
        if (str1.length() > 0) {
          str1 = str1 + " ";
        }
        str1 = str1 + localAudioItem2.getUrl();
      }
    } else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
      // This branch runs only when the service has no track and the playlist has a selected index,
      // meaning the index is not -1.
      AudioItem localAudioItem1 = this.playlist.getCurrentItem();
      str1 = buildListeningText(localAudioItem1);
    }
    // Every earlier source came up empty, so the text falls back to "listening to" the app label.
    if (str1.length() == 0) {
      str1 = getString(R.string.listening_to, new Object[] { ActionBarHelper.getAppName(this, this.themeId) });
    }
    Intent localIntent = new Intent("android.intent.action.SEND");
    localIntent.setType("text/plain");
    localIntent.putExtra("android.intent.extra.TEXT", str1);
    return localIntent;
  }

  /**
   * If the options menu has not been created yet, the request is only remembered.
   * onCreateOptionsMenu replays it, and it survives recreation as StartProgressWhenActionReady.
   */
  private void showRefreshProgress() {
    if (this.refreshItem != null) {
      this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      this.refreshPending = false;
    } else {
      this.refreshPending = true;
    }
  }

  final void hideRefreshProgress() {
    if (this.refreshItem != null) {
      this.refreshItem.setActionView(null);
    }
    this.refreshPending = false;
  }

  /**
   * Syncs the seek bar, times and buttons with the service. The seek bar is enabled only while
   * this activity's playlist is the service's.
   */
  final void updateControls()
  {
    // The seek bar is looked up on every call because onStop clears the cached reference.
    this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (this.seekBar != null)
      if ((this.audioService != null) && (isPlayingTrack())) {
        this.seekBar.setEnabled(true);
        if (this.audioService.hasTrack()) {
          this.seekBar.setMax(this.audioService.getDuration());
          if (this.trackTitleView == null) {
            setTrackTitle(this.audioService.getNowPlayingText());
          }
          int i = this.audioService.getPosition();
          // A position or duration of -1 means unknown and is shown as 0:00.
          if (i != -1) {
            this.seekBar.setProgress(i);
            setTimeCurrent(TimeFormatter.format(i));
          } else {
            this.seekBar.setProgress(0);
            setTimeCurrent("0:00");
          }
          int j = this.audioService.getDuration();
          if (j != -1) {
            setTimeTotal(TimeFormatter.format(j));
          } else {
            setTimeTotal("0:00");
          }
          // Polling continues only while playing, with seekUpdater scheduled one second (1000 ms)
          // later.
          if (this.audioService.isPlaying())
            this.seekBar.postDelayed(this.seekUpdater, 1000L);
        }
        else {
          this.seekBar.setProgress(0);
        }
        // A new listener is installed on every refresh.
        this.seekBar.setOnSeekBarChangeListener(new SeekListener71440(this));
        updatePlayPauseButtons(this.audioService.isPlaying());
      } else {
        this.seekBar.setEnabled(false);
      }
  }

  /**
   * Hands the current playlist to the manager through the static setter before starting the save,
   * because the intent carries only the filename.
   */
  final void savePlaylist()
  {
    Intent localIntent = new Intent("com.lorsalin.freeonline12.Audio71440.PlaylistManager.action.SAVE", null, this, Audio71440_PlaylistManager.class);
    localIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "Audio71440_playlist.json");
    Audio71440_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(localIntent);
  }

  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
  }

  public void onBackPressed()
  {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Handles the control buttons. Prev and next go to the service only while it plays this
   * activity's playlist. Otherwise they just move the activity's own selection and redraw the
   * list.
   */
  public void onClick(View paramView)
  {
    if (paramView != null) {
      int i = paramView.getId();
      if (i == R.id.play) {
        if (this.audioService != null) {
          this.audioService.setPlaylist(this.playlist);
          this.audioService.refreshPlaylist();

          Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
          // With no playlist, index 0 is requested.
          localIntent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
          localIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
          startService(localIntent);
        }
      }
      else if (i == R.id.pause) {
        if (this.audioService != null) {
          Intent localIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
          startService(localIntent);
        }
      }
      else if (i == R.id.stop) {
        if (this.audioService != null) {
          Intent localIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
          startService(localIntent);
        }
      }
      else if (i == R.id.prev) {
        if (isPlayingTrack()) {
          Intent localIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
          startService(localIntent);
        }
        else if (this.playlist != null) {
          this.playlist.moveToPrevious();
          BaseAdapter localBaseAdapter = (BaseAdapter)getListAdapter();
          if (localBaseAdapter != null)
            localBaseAdapter.notifyDataSetChanged();
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (i == R.id.next) {
        if (isPlayingTrack()) {
          Intent localIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
          startService(localIntent);
        }
        else if (this.playlist != null) {
          this.playlist.moveToNext(AdvanceMode.MANUAL);
          BaseAdapter localBaseAdapter = (BaseAdapter)getListAdapter();
          if (localBaseAdapter != null)
            localBaseAdapter.notifyDataSetChanged();
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (i == R.id.indicator_shuffle_box) {
        // Tapping the shuffle box toggles between SEQUENTIAL and SHUFFLE based on the stored
        // order.
        if (getPlayOrder() == PlayOrder.SEQUENTIAL)
          applyPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        else {
          applyPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (i == R.id.indicator_repeat_box) {
        // Tapping the repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
        RepeatMode localRepeatMode = getRepeatMode();
        switch (localRepeatMode) {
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
   * The group ID selects the action, and the item ID is the row position set in
   * onCreateContextMenu. Every handled group returns true even when it does nothing; unknown
   * groups and ID -1 go to super.
   */
  public boolean onContextItemSelected(android.view.MenuItem paramMenuItem)
  {
    boolean bool = false;
    int i = paramMenuItem.getItemId();
    if (i != -1) {
      // The row position plus listOffset gives the playlist index, matching onCreateContextMenu
      // and onListItemClick.
      int j = i + this.listOffset;
      switch (paramMenuItem.getGroupId()) {
      // Rewinds to 0 if the item is the one playing and resets the cached progress. If it is not
      // playing, only the cached progress is reset, and only when the cache service is bound.
      case 18:
        if ((this.audioService != null) && (this.playlist != null)) {
          boolean bool1 = false;
          if ((this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(j)))
          {
            bool1 = true;
            this.audioService.refreshPlaylist();
            this.audioService.setAutoResume(false);
            this.audioService.seekTo(0);
            if (this.audioCacheService != null)
              this.audioCacheService.setProgress(this.playlist.getItemUri(j), 0);
          }
          else if (this.audioCacheService != null) {
            bool1 = true;
            this.audioCacheService.setProgress(this.playlist.getItemUri(j), 0);
          }
          if (bool1) {
            BaseAdapter localBaseAdapter = (BaseAdapter)getListAdapter();
            if (localBaseAdapter != null)
              localBaseAdapter.notifyDataSetChanged();
          }
        }
        bool = true;
        break;
      // Groups 17 and 16 stop or pause only when the row is the track the service is currently on.
      case 17:
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(j))) {
          this.audioService.refreshPlaylist();
          this.audioService.setAutoResume(false);
          Intent localIntent3 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
          startService(localIntent3);
        }
        bool = true;
        break;
      case 16:
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(j))) {
          this.audioService.refreshPlaylist();
          this.audioService.setAutoResume(false);
          Intent localIntent2 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
          startService(localIntent2);
        }
        bool = true;
        break;
      // Groups 15 and 14 both play the selected index.
      case 15:
        playTrack(j);
        bool = true;
        break;
      case 14:
        playTrack(j);
        bool = true;
        break;
      // Cancelling needs the bound cache service; without it nothing happens.
      case 13:
        if ((this.playlist != null) && (this.audioCacheService != null)) {
          AudioItem localAudioItem4 = this.playlist.getItem(j);
          if (localAudioItem4 != null) {
            this.audioCacheService.cancelDownload(localAudioItem4.getUrl());
          }
        }
        bool = true;
        break;
      // Groups 12 and 11 download a cacheable, non-live item. Group 11 sets autoplay and group 12
      // does not.
      case 12:
        if (this.playlist != null) {
          AudioItem localAudioItem3 = this.playlist.getItem(j);
          if ((localAudioItem3 != null) && (localAudioItem3.isCacheable()) && (!localAudioItem3.getSource().isLiveStream())) {
            if (this.audioCacheService != null) {
              this.audioCacheService.download(localAudioItem3.getUrl(), false, false);
            } else {
              // With the cache service not bound, the request goes to AudioCacheService as a
              // started-service intent instead.
              Intent localIntent1 = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

              localIntent1.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", localAudioItem3.getUrl());
              localIntent1.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
              startService(localIntent1);
            }
          }
        }
        bool = true;
        break;
      case 11:
        if (this.playlist != null) {
          AudioItem localAudioItem2 = this.playlist.getItem(j);
          if ((localAudioItem2 != null) && (localAudioItem2.isCacheable()) && (!localAudioItem2.getSource().isLiveStream())) {
            if (this.audioCacheService != null) {
              this.audioCacheService.download(localAudioItem2.getUrl(), false, true);
            } else {
              Intent localIntent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

              localIntent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", localAudioItem2.getUrl());
              localIntent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
              startService(localIntent);
            }
          }
        }
        bool = true;
        break;
      // Deletes the item's cached file, either directly or through an intent when the cache
      // service is not bound.
      case 19:
        if (this.playlist != null) {
          AudioItem localAudioItem1 = this.playlist.getItem(j);
          if (localAudioItem1 != null) {
            if (this.audioCacheService != null) {
              this.audioCacheService.deleteItem(localAudioItem1.getUrl());
            } else {
              Intent localIntent4 = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

              localIntent4.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", localAudioItem1.getUrl());
              startService(localIntent4);
            }
          }
        }
        bool = true;
        break;
      // Stores the item and opens dialog 3, whose onPrepareDialog starts the track-info fetch.
      case 6:
        if (this.playlist != null) {
          AudioItem localAudioItem1 = this.playlist.getItem(j);
          if (localAudioItem1 != null) {
            localAudioItem1.getSource().isLiveStream();
            this.pendingItem = localAudioItem1;
            showDialog(3);
          }
        }
        bool = true;
        break;
      // Groups 3, 2 and 1 pass the type codes 4, 2 and 1 to setRingtone, each only while its
      // feature flag is on.
      case 3:
        if (this.alarmEnabled) {
          setRingtone(j, 4);
        }
        bool = true;
        break;
      case 2:
        if (this.notificationEnabled) {
          setRingtone(j, 2);
        }
        bool = true;
        break;
      case 1:
        if (this.ringtoneEnabled) {
          setRingtone(j, 1);
        }
        bool = true;
        break;
      // Shares one row's text. When buildListeningText gives an empty string, the app label is
      // used instead.
      case 4:
        if (this.shareEnabled) {
          Intent localIntent = null;
          if (this.playlist != null) {
            AudioItem localAudioItem1 = this.playlist.getItem(j);
            if (localAudioItem1 != null) {
              String str = buildListeningText(localAudioItem1);
              if (str.length() == 0) {
                str = getString(R.string.listening_to, new Object[] { ActionBarHelper.getAppName(this, this.themeId) });
              }
              localIntent = new Intent("android.intent.action.SEND");
              localIntent.setType("text/plain");
              localIntent.putExtra("android.intent.extra.TEXT", str);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (localIntent != null)
            startActivity(localIntent);
        }
        bool = true;
        break;
      }
    }
    if (!bool) {
      bool = super.onContextItemSelected(paramMenuItem);
    }
    return bool;
  }

  /**
   * Sets up the views and restores dialog state. It then either builds the playlist from resources
   * or asks the manager to load it; a load or expansion already running is left to finish.
   */
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.audio_list);

    ViewStub localViewStub = (ViewStub)findViewById(R.id.music_controls);
    if (localViewStub != null) {
      localViewStub.setLayoutResource(R.layout.music_controls);
      // The inflated layout keeps its own root ID.
      localViewStub.setInflatedId(View.NO_ID);
      View localView = localViewStub.inflate();
      // If inflation yields no view, the stub is hidden.
      if (localView == null) {
        localViewStub.setVisibility(View.GONE);
      } else {
        TextView localTextView = (TextView)localView.findViewById(R.id.track_title);
        // An unparseable colour leaves the title's default colour in place.
        if (localTextView != null)
          try {
            localTextView.setTextColor(Color.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException localIllegalArgumentException) {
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
    ImageButton localImageButton = (ImageButton)findViewById(R.id.prev);
    if (localImageButton != null) {
      localImageButton.setOnClickListener(this);
    }
    localImageButton = (ImageButton)findViewById(R.id.next);
    if (localImageButton != null) {
      localImageButton.setOnClickListener(this);
    }

    View localView = findViewById(R.id.indicator_shuffle_box);
    if (localView != null) {
      localView.setOnClickListener(this);
    }
    localView = findViewById(R.id.indicator_repeat_box);
    if (localView != null) {
      localView.setOnClickListener(this);
    }
    // Only the first onCreate resolves the theme; a value already set is kept.
    if (this.themeId == -1)
      this.themeId = ActionBarHelper.getThemeId(this);
    ActionBar localActionBar = getSupportActionBar();
    if (localActionBar != null) {
      ActionBarHelper.configure(localActionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));

      ActionBarHelper.applyTheme(this, localActionBar, this.themeId);
    }

    ListView localListView = getListView();
    registerForContextMenu(localListView);
    View localView1 = findViewById(R.id.background_frosting);
    if (localView1 != null) {
      localView1.setBackgroundColor(2134061875);
    }
    boolean bool = false;
    // An item saved under GettingTrackInfo, or an open track-info dialog, makes the load below use
    // a max age of 0.
    if (paramBundle != null) {
      this.showingTrackInfo = paramBundle.getBoolean("ShowingTrackInfo");
      this.pendingItem = ((AudioItem)paramBundle.getParcelable("GettingTrackInfo"));
      if (this.pendingItem != null) {
        bool = true;
      }
      else {
        bool = this.showingTrackInfo;
      }

      this.trackInfoTitle = paramBundle.getString("TrackInfoTitle");
      this.trackInfoAlbum = paramBundle.getString("TrackInfoAlbum");
      this.trackInfoArtist = paramBundle.getString("TrackInfoArtist");
      this.trackInfoYear = paramBundle.getString("TrackInfoYear");
      this.trackInfoShoutcast = paramBundle.getString("TrackInfoShoutcast");
      this.trackInfoDescription = paramBundle.getString("TrackInfoDescription");
      this.trackInfoScrollY = paramBundle.getInt("TrackInfoScrollY", 0);
      this.statusText = paramBundle.getString("StatusText");
      if (this.statusText != null)
        setTrackTitle(this.statusText);
      this.refreshPending = paramBundle.getBoolean("StartProgressWhenActionReady");

      this.needsRefreshAction = paramBundle.getBoolean("NeedRefreshAction");
      this.playlistIsExpandable = paramBundle.getBoolean("PlaylistIsExpandable");
    }

    // needsSync always starts false here.
    this.needsSync = false;
    // If the manager is already loading or expanding, no second request is made. Its broadcast
    // will deliver the playlist.
    if (!Audio71440_PlaylistManager.isLoadingOrExpanding(this)) {
      this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio71440_track_types, R.array.Audio71440_track_files);

      if (this.playlistIsExpandable) {
        this.needsRefreshAction = true;
        // 0 when track info was open or pending, otherwise 86 400 000 ms (24 hours).
        requestLoad((this.showingTrackInfo) || (bool) ? 0L : 86400000L);
      }
      else {
        // A non-expandable playlist is built synchronously from the four resource arrays, and the
        // list is filled at once.
        this.playlist = new PlaylistBuilder(this).setId("Audio71440/playlist_496514_529499_71440").addTracks(this, R.array.Audio71440_track_files, R.array.Audio71440_track_titles, R.array.Audio71440_track_descriptions, R.array.Audio71440_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

        updateListAdapter(localListView);
      }
    } else {
      // After recreation the flags come from the saved bundle, so they are recomputed only on a
      // fresh start.
      if (paramBundle == null) {
        this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio71440_track_types, R.array.Audio71440_track_files);

        this.needsRefreshAction = this.playlistIsExpandable;
      }
      // A spinner is shown only while expanding, not while plain loading.
      if (Audio71440_PlaylistManager.isExpanding(this))
        showRefreshProgress();
    }
    // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys adjust media volume on this
    // screen.
    setVolumeControlStream(3);
    ActivityTracker.onCreate(this);
    UiHelper.init(this);
    WindowManager localWindowManager = (WindowManager)getSystemService("window");
    Display localDisplay = localWindowManager.getDefaultDisplay();
    if (localDisplay != null)
      this.rotation = localDisplay.getRotation();
  }

  /**
   * Offers per-track actions for valid indices. The item ID is the raw row position;
   * onContextItemSelected adds listOffset back.
   */
  public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
    AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramContextMenuInfo;
    int i = localAdapterContextMenuInfo.position + this.listOffset;
    if ((this.playlist != null) && (this.playlist.isValidIndex(i))) {
      AudioItem localAudioItem = this.playlist.getItem(i);
      if (localAudioItem != null) {
        paramContextMenu.setHeaderTitle(localAudioItem.getTitle());
        // The track-info entry is added only for a non-null item.
        paramContextMenu.add(6, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
      }
      else {
        paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry appears only when isWifiOnly() is true, which is the same condition
      // setRingtone checks for type 1.
      if ((this.ringtoneEnabled) && (isWifiOnly())) {
        paramContextMenu.add(1, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (this.notificationEnabled) {
        paramContextMenu.add(2, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (this.alarmEnabled) {
        paramContextMenu.add(3, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (this.shareEnabled)
        paramContextMenu.add(4, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
      if ((localAudioItem != null) && (localAudioItem.isCacheable()) && (!localAudioItem.getSource().isLiveStream())) {
        boolean kept = isCached(localAudioItem.getUrl());
        paramContextMenu.add(kept ? 19 : 12, localAdapterContextMenuInfo.position, 0,
                kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
      }
    }
  }

  /**
   * Dialog IDs: 0 is the about dialog, 2 shows track info, and 3 is the progress dialog shown
   * while track info is fetched.
   */
  protected Dialog onCreateDialog(int paramInt)
  {
    Dialog localObject;
    switch (paramInt) {
    case 2:
      // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its fields.
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      localObject = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(17039370, new TrackInfoOkListener71440(this)).setOnCancelListener(new TrackInfoCancelListener71440(this)).create();

      break;
    case 0:
      localObject = AboutDialogs.createAboutDialog(this);
      break;
    case 3:
      localObject = new ProgressDialog(this);
      ((ProgressDialog)localObject).setMessage(getString(R.string.getting_track_info));
      ((ProgressDialog)localObject).setIndeterminate(true);
      ((ProgressDialog)localObject).setOnCancelListener(new FetchCancelListener(this));
      break;
    default:
      localObject = super.onCreateDialog(paramInt);
    }
    return localObject;
  }

  /**
   * The share provider receives a snapshot intent built when the menu is created. The refresh item
   * is kept only when needsRefreshAction is set, and a pending spinner is replayed.
   */
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    MenuInflater localMenuInflater = getSupportMenuInflater();
    localMenuInflater.inflate(R.menu.audio_list_options_menu, paramMenu);
    if (this.shareMenuEnabled) {
      MenuItem localMenuItem = paramMenu.findItem(R.id.share);
      if (localMenuItem != null) {
        ShareActionProvider localShareActionProvider = (ShareActionProvider)localMenuItem.getActionProvider();

        if (localShareActionProvider != null) {
          localShareActionProvider.setShareHistoryFileName("share_history.xml");

          localShareActionProvider.setShareIntent(createShareIntent());
        }
      }
    } else {
      paramMenu.removeItem(R.id.share);
    }
    localMenuInflater.inflate(R.menu.default_options_menu, paramMenu);
    // Keeping refreshItem is what lets showRefreshProgress attach the spinner later.
    if (this.needsRefreshAction) {
      this.refreshItem = paramMenu.findItem(R.id.refresh);
      if (this.refreshPending) {
        showRefreshProgress();
      }
    } else {
      this.refreshItem = null;
      paramMenu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(paramMenu);
  }

  /**
   * Cancels any running track-info fetch and drops references. Unbinding and unregistering already
   * happen in onStop.
   */
  protected void onDestroy()
  {
    ActivityTracker.onDestroy(this);
    super.onDestroy();
    AudioService localAudioService = this.audioService;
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

  /**
   * The row position plus listOffset is the playlist index; negative indices do not start
   * playback.
   */
  protected void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong)
  {
    int i = paramInt + this.listOffset;
    if (i >= 0)
      playTrack(i);
    super.onListItemClick(paramListView, paramView, paramInt, paramLong);
  }

  /**
   * Items not marked handled here fall through to ActionBarHelper and then to super.
   */
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    boolean bool = false;
    switch (paramMenuItem.getItemId()) {
    case R.id.stop:
      if (this.audioService != null) {
        Intent localIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

        startService(localIntent);
      }
      bool = true;
      break;
    case R.id.refresh:
      saveScrollState();
      expandPlaylist();
      bool = true;
      break;
    case R.id.share:
      startActivity(createShareIntent());
      bool = true;
      break;
    // The shuffle items leave bool false, so ActionBarHelper and super also see them.
    case R.id.shuffle_mode_on:
      applyPlayOrder(PlayOrder.SHUFFLE, null);
      break;
    case R.id.shuffle_mode_off:
      applyPlayOrder(PlayOrder.SEQUENTIAL, null);
      break;
    // The repeat items act only when a playlist exists; otherwise they fall through unhandled.
    case R.id.repeat_mode_off:
      if (this.playlist != null) {
        applyRepeatMode(RepeatMode.OFF, null);
        bool = true;
      }
      break;
    case R.id.repeat_mode_single:
      if (this.playlist != null) {
        applyRepeatMode(RepeatMode.ONE_TRACK, null);
        bool = true;
      }
      break;
    case R.id.repeat_mode_all:
      if (this.playlist != null) {
        applyRepeatMode(RepeatMode.ALL_TRACKS, null);
        bool = true;
      }
      break;
    // This always shows no_current_track and reports the item as handled.
    case R.id.goto_current_track:
      if (this.playlist != null) {
        AudioService localAudioService = this.audioService;
      }
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      bool = true;
    }
    return (bool) || (ActionBarHelper.handleOptionsItem(this, paramMenuItem)) || (super.onOptionsItemSelected(paramMenuItem));
  }

  /**
   * Saves the scroll position on every pause so updateListAdapter can restore it.
   */
  protected void onPause()
  {
    ActivityTracker.onPause(this);
    super.onPause();
    saveScrollState();
    this.retainingInstance = false;
  }

  /**
   * Dialog 2 is filled from the stored track-info strings. Dialog 3 starts the fetch for
   * pendingItem.
   */
  protected void onPrepareDialog(int paramInt, Dialog paramDialog) {
    super.onPrepareDialog(paramInt, paramDialog);
    if (paramInt == 2) {
      if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
        TextView localTextView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (localTextView != null) {
          // An empty title shows the track_has_no_title text.
          if ((this.trackInfoTitle == null) || (this.trackInfoTitle.length() <= 0))
            localTextView.setText(getString(R.string.track_has_no_title));
          else {
            localTextView.setText(this.trackInfoTitle);
          }
        }

        View localView1 = this.trackInfoView.findViewById(R.id.artist_heading);
        View localView2 = this.trackInfoView.findViewById(R.id.artist_line);
        TextView localTextView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        // Each optional field hides its heading, rule and text together when empty and
        // shows all three otherwise.
        if ((this.trackInfoArtist == null) || (this.trackInfoArtist.length() <= 0)) {
          if (localView1 != null)
            localView1.setVisibility(View.GONE);
          if (localView2 != null)
            localView2.setVisibility(View.GONE);
          if (localTextView2 != null)
            localTextView2.setVisibility(View.GONE);
        } else {
          if (localView1 != null)
            localView1.setVisibility(View.VISIBLE);
          if (localView2 != null)
            localView2.setVisibility(View.VISIBLE);
          if (localTextView2 != null) {
            localTextView2.setText(this.trackInfoArtist);
            localTextView2.setVisibility(View.VISIBLE);
          }
        }
        View localView3 = this.trackInfoView.findViewById(R.id.album_heading);
        View localView4 = this.trackInfoView.findViewById(R.id.album_line);
        TextView localTextView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum == null) || (this.trackInfoAlbum.length() <= 0)) {
          if (localView3 != null)
            localView3.setVisibility(View.GONE);
          if (localView4 != null)
            localView4.setVisibility(View.GONE);
          if (localTextView3 != null)
            localTextView3.setVisibility(View.GONE);
        } else {
          if (localView3 != null)
            localView3.setVisibility(View.VISIBLE);
          if (localView4 != null)
            localView4.setVisibility(View.VISIBLE);
          if (localTextView3 != null) {
            localTextView3.setText(this.trackInfoAlbum);
            localTextView3.setVisibility(View.VISIBLE);
          }
        }
        View localView5 = this.trackInfoView.findViewById(R.id.year_heading);
        View localView6 = this.trackInfoView.findViewById(R.id.year_line);
        TextView localTextView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear == null) || (this.trackInfoYear.length() <= 0)) {
          if (localView5 != null)
            localView5.setVisibility(View.GONE);
          if (localView6 != null)
            localView6.setVisibility(View.GONE);
          if (localTextView4 != null)
            localTextView4.setVisibility(View.GONE);
        } else {
          if (localView5 != null)
            localView5.setVisibility(View.VISIBLE);
          if (localView6 != null)
            localView6.setVisibility(View.VISIBLE);
          if (localTextView4 != null) {
            localTextView4.setText(this.trackInfoYear);
            localTextView4.setVisibility(View.VISIBLE);
          }
        }
        View localView7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View localView8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView localTextView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast == null) || (this.trackInfoShoutcast.length() <= 0)) {
          if (localView7 != null)
            localView7.setVisibility(View.GONE);
          if (localView8 != null)
            localView8.setVisibility(View.GONE);
          if (localTextView5 != null)
            localTextView5.setVisibility(View.GONE);
        } else {
          if (localView7 != null)
            localView7.setVisibility(View.VISIBLE);
          if (localView8 != null)
            localView8.setVisibility(View.VISIBLE);
          if (localTextView5 != null) {
            localTextView5.setText(this.trackInfoShoutcast);
            localTextView5.setVisibility(View.VISIBLE);
          }
        }
        View localView9 = this.trackInfoView.findViewById(R.id.description_heading);
        View localView10 = this.trackInfoView.findViewById(R.id.description_line);
        TextView localTextView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription == null) || (this.trackInfoDescription.length() <= 0)) {
          if (localView9 != null)
            localView9.setVisibility(View.GONE);
          if (localView10 != null)
            localView10.setVisibility(View.GONE);
          if (localTextView6 != null)
            localTextView6.setVisibility(View.GONE);
        } else {
          if (localView9 != null)
            localView9.setVisibility(View.VISIBLE);
          if (localView10 != null)
            localView10.setVisibility(View.VISIBLE);
          if (localTextView6 != null) {
            localTextView6.setText(this.trackInfoDescription);
            localTextView6.setVisibility(View.VISIBLE);
            ScrollView localScrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);

            // The scroll is applied in a posted runnable so it runs after layout.
            if (localScrollView != null)
              localScrollView.post(new ScrollRunnable71440(this, localScrollView));
          }
        }
      }
    }
    else if (paramInt == 3) {
      // A null pending item posts NullItemRunnable instead of starting a task.
      AudioItem localAudioItem = this.pendingItem;
      if (localAudioItem != null)
      {
        // Live streams are queried remotely by URI. Assets are opened from the APK. Other items
        // are read as files by URI.
        if (localAudioItem.getSource().isLiveStream()) {
          this.pendingItem = localAudioItem;
          RemoteCallback localRemoteCallback = new RemoteCallback(this, localAudioItem);
          RemoteTrackInfoTask localRemoteTrackInfoTask = new RemoteTrackInfoTask(localRemoteCallback);
          this.trackInfoTask = localRemoteTrackInfoTask;
          localRemoteTrackInfoTask.execute(new String[] { localAudioItem.getUrl() });
        } else {
          this.pendingItem = localAudioItem;
          LocalCallback localLocalCallback = new LocalCallback(this, localAudioItem);
          if (localAudioItem.isAsset()) {
            AssetTrackInfoTask localAssetTrackInfoTask = new AssetTrackInfoTask(localLocalCallback);
            this.trackInfoTask = localAssetTrackInfoTask;
            try {
              String str = localAudioItem.getUrl();
              // Example: folder "audio" and URI "t1.mp3" open the asset "audio/t1.mp3"; a null or
              // empty folder uses the URI as is.
              String folder = this.playlist != null ? this.playlist.getFolder() : null;
              if ((folder != null) && (!"".equals(folder))) {
                str = folder + "/" + str;
              }
              localAssetTrackInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(str) });

            }
            catch (IOException localIOException) {
              // On failure the task and pending item are cleared, and ErrorRunnable is posted so
              // it runs after this callback returns.
              localIOException.printStackTrace();
              this.trackInfoTask = null;
              this.pendingItem = null;
              if (this.handler != null)
                this.handler.post(new ErrorRunnable71440(this, localAudioItem));
            }
          }
          else {
            FileTrackInfoTask localFileTrackInfoTask = new FileTrackInfoTask(localLocalCallback);
            this.trackInfoTask = localFileTrackInfoTask;
            localFileTrackInfoTask.execute(new String[] { localAudioItem.getUrl() });
          }
        }
      }
      else if (this.handler != null)
        this.handler.post(new NullItemRunnable71440(this));
    }
  }

  /**
   * Checks the shuffle and repeat submenu entries that match the stored preferences.
   */
  public boolean onPrepareOptionsMenu(Menu paramMenu)
  {
    MenuItem localMenuItem1 = paramMenu.findItem(R.id.shuffle_mode);
    if (localMenuItem1 != null) {
      SubMenu localSubMenu1 = localMenuItem1.getSubMenu();
      if (localSubMenu1 != null) {
        // Any order other than SEQUENTIAL checks the shuffle-on entry.
        int i = getPlayOrder() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        MenuItem localMenuItem2 = localSubMenu1.findItem(i);
        if (localMenuItem2 != null) {
          localMenuItem2.setChecked(true);
        }
      }
    }
    MenuItem localMenuItem3 = paramMenu.findItem(R.id.repeat_mode);
    if (localMenuItem3 != null) {
      SubMenu localSubMenu2 = localMenuItem3.getSubMenu();
      if (localSubMenu2 != null) {
        RepeatMode localRepeatMode = getRepeatMode();
        int j;
        switch (localRepeatMode) {
        case OFF:
          j = R.id.repeat_mode_off;
          break;
        case ONE_TRACK:
          j = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS:
          j = R.id.repeat_mode_all;
          break;
        default:
          j = R.id.repeat_mode_off;
        }
        MenuItem localMenuItem4 = localSubMenu2.findItem(j);
        if (localMenuItem4 != null) {
          localMenuItem4.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(paramMenu);
  }

  /**
   * Only expandable playlists are refreshed here. An EXPANDED status triggers expansion again,
   * while a SAVED status reloads with a 24-hour (86 400 000 ms) max age.
   */
  protected void onRestart()
  {
    super.onRestart();
    if (this.playlistIsExpandable) {
      ActivityTracker.onRestart();
      PlaylistStatus localPlaylistStatus = Audio71440_PlaylistManager.getStatus(this);
      if (localPlaylistStatus == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (localPlaylistStatus == PlaylistStatus.SAVED)
        requestLoad(3600000 * 24);
    }
  }

  /**
   * The list state is applied in onResume and cleared there, so it is restored only once.
   */
  protected void onRestoreInstanceState(Bundle paramBundle) {
    super.onRestoreInstanceState(paramBundle);
    this.listState = paramBundle.getParcelable("listState");
  }

  protected void onResume() {
    super.onResume();
    if (this.listState != null) {
      getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }
    ActivityTracker.onResume(this);
  }

  /**
   * Sets the flag that onPause clears.
   */
  public Object onRetainNonConfigurationInstance() {
    this.retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * The keys written here must match the ones onCreate and onRestoreInstanceState read.
   */
  public void onSaveInstanceState(Bundle paramBundle) {
    super.onSaveInstanceState(paramBundle);
    this.listState = getListView().onSaveInstanceState();
    paramBundle.putParcelable("listState", this.listState);
    // GettingTrackInfo is written only while a fetch is pending; its presence makes onCreate
    // reload with a max age of 0.
    if (this.pendingItem != null) {
      paramBundle.putParcelable("GettingTrackInfo", this.pendingItem);
    }
    paramBundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
      View localView = this.trackInfoView.findViewById(R.id.scrollview);
      if (localView != null) {
        this.trackInfoScrollY = localView.getScrollY();
        paramBundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    paramBundle.putString("TrackInfoTitle", this.trackInfoTitle);
    paramBundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
    paramBundle.putString("TrackInfoArtist", this.trackInfoArtist);
    paramBundle.putString("TrackInfoYear", this.trackInfoYear);
    paramBundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    paramBundle.putString("TrackInfoDescription", this.trackInfoDescription);
    paramBundle.putBoolean("StartProgressWhenActionReady", this.refreshPending);

    paramBundle.putBoolean("NeedRefreshAction", this.needsRefreshAction);

    paramBundle.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);

    paramBundle.putString("StatusText", this.statusText);
  }

  /**
   * Binds to the service and registers the receivers. Each step is guarded so a repeated onStart
   * does not bind or register twice.
   */
  protected void onStart() {
    super.onStart();
    ActivityTracker.onStart(this);
    ActionBarHelper.updateTheme(getSupportActionBar(), this.themeId);

    this.playerType = PodcastPreferences.getPlayerType(this);

    // binding stays true until the connection callback or onStop clears it, which prevents a
    // second bind in the meantime.
    if ((!this.bound) && (!this.binding)) {
      this.binding = true;

      Intent localIntent = new Intent("com.lorsalin.freeonline12.audio.action.START", null, this, AudioService.class);

      localIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);

      bindService(localIntent, this.audioConnection, BIND_AUTO_CREATE);
    }
    if (!cacheServiceBound) {
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    // Every receiver registered here is unregistered and set to null in onStop.
    if (this.audioServiceReceiver == null) {
      IntentFilter localIntentFilter1 = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");

      localIntentFilter1.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");

      localIntentFilter1.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");

      localIntentFilter1.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");

      localIntentFilter1.addAction("com.lorsalin.freeonline12.broadcast.ERROR");

      localIntentFilter1.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new Audio71440$AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null) {
        registerReceiver(this.audioServiceReceiver, localIntentFilter1);
      }
    }
    if (this.setRingtoneReceiver == null) {
      IntentFilter localIntentFilter3 = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");

      localIntentFilter3.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");

      localIntentFilter3.addCategory("android.intent.category.DEFAULT");
      this.setRingtoneReceiver = new Audio71440$SetRingtoneReceiver(this);

      if (this.setRingtoneReceiver != null) {
        registerReceiver(this.setRingtoneReceiver, localIntentFilter3);
      }
    }
    if (this.playlistManagerReceiver == null) {
      IntentFilter localIntentFilter4 = new IntentFilter("com.lorsalin.freeonline12.Audio71440.PlaylistManager.broadcast.PLAYLIST_LOADED");

      localIntentFilter4.addAction("com.lorsalin.freeonline12.Audio71440.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

      localIntentFilter4.addAction("com.lorsalin.freeonline12.Audio71440.PlaylistManager.broadcast.PLAYLIST_SAVED");

      localIntentFilter4.addAction("com.lorsalin.freeonline12.Audio71440.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

      localIntentFilter4.addAction("com.lorsalin.freeonline12.Audio71440.PlaylistManager.broadcast.ERROR");

      localIntentFilter4.addCategory("android.intent.category.DEFAULT");
      this.playlistManagerReceiver = new Audio71440$PlaylistManagerReceiver(this);
      if (this.playlistManagerReceiver != null) {
        registerReceiver(this.playlistManagerReceiver, localIntentFilter4);
      }
    }

    updateControls();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding. It then
   * unbinds, unregisters, and drops cached views so they are looked up again after restart.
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
    // Only an established binding is undone; a bind still in progress leaves binding set.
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
    // These cached views are cleared so the next updateControls and setTrackTitle look them up
    // again.
    this.trackTitleView = null;
    this.seekBar = null;
    hideRefreshProgress();
    ActivityTracker.onStop(this);
  }

  protected void onUserLeaveHint()
  {
    AudioService localAudioService = this.audioService;
  }
}
