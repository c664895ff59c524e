/*
 * Runs a playlist screen: a list of tracks with play, pause, previous, next, shuffle and repeat
 * controls, a seek bar with time labels, a per-row context menu and a track-info dialog. Playback
 * lives in AudioService; the activity calls the bound instance directly to hand over playlists and
 * modes, and sends play, pause, stop, next and previous as startService intents, while caching
 * goes to AudioCacheService the same two ways. The playlist is either built straight from resource
 * arrays or loaded, expanded and saved by Audio71443_PlaylistManager, which passes it through a
 * static slot that the manager receiver reads back. onStart binds both services and registers
 * three receivers, onStop undoes all of that and drops cached views, and the receivers and helper
 * classes reach back into package-private fields and methods.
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

public class Audio71443 extends SherlockListActivity implements android.view.View.OnClickListener{
   /**
    * File name the playlist manager loads from, expands into and saves to for this screen.
    */
   static final  String FILENAME = "Audio71443_playlist.json";
   /**
    * Shuffle and repeat modes are stored as enum names under these keys in one shared preferences
    * file, separate from the per-activity preferences that hold the list scroll position.
    */
   static final String PREFERENCES_FILENAME = "com.lorsalin.freeonline12.AudioActivity";
   static final String REPEAT_MODE_KEY = "REPEAT_MODE";
   static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
   /**
    * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and the share paths pass
    * it when asking for the app name.
    */
   int themeId = -1;
 @SuppressWarnings("unused")
    private PlayerType audioStreamType = PlayerType.STREAM;
   private Toast toast = null;
   /**
    * seekBar, currentTimeView and trackTitleView are looked up lazily with findViewById; onStop
    * sets seekBar and trackTitleView to null so they are fetched again after a restart.
    */
   SeekBar seekBar;
   TextView currentTimeView;
   private TextView totalTimeView;
   private TextView trackTitleView;
   private View trackInfoView;
   private ImageView backgroundImage;
   private Audio71443$AudioServiceReceiver audioServiceReceiver;
   private Audio71443$PlaylistManagerReceiver playlistManagerReceiver;
   private Audio71443$SetRingtoneReceiver ringtoneReceiver;
   private PlaylistCacheRefreshTask cacheRefreshTask;
   private ImageButton playButton;
   private ImageButton pauseButton;
   /**
    * Last text passed to setTrackTitle, kept even when the view is missing; the audio receiver
    * compares it with the no-track string and onSaveInstanceState saves it.
    */
   String statusText;
   private Parcelable listState;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   int trackInfoScrollY;
   /**
    * serviceConnected and bindRequested together keep onStart and playTrack from binding
    * AudioService twice; bindRequested is set before each bindService and both are cleared in
    * onStop when connected.
    */
   boolean cacheServiceBound;
   boolean serviceConnected = false;
   private boolean bindRequested = false;
   Playlist playlist;
   /**
    * Item whose track info is being fetched; onContextItemSelected sets it before showDialog,
    * onPrepareDialog reads it, and onSaveInstanceState keeps it under GettingTrackInfo.
    */
   AudioItem pendingTrackItem;
   PlaylistLoader playlistLoader;
   private boolean playlistExpandable;
   /**
    * When true, the next refreshListAdapter that has both a playlist and a service may start track
    * 0 and then clears it; onCreate resets it to false.
    */
   boolean needsPlaylistSync;
   private boolean retainingConfig;
   AudioService audioService;
   /**
    * Added to every list position before it is used as a playlist index.
    */
   private int playlistOffset;
   /**
    * Switches for the ringtone, notification, alarm and share context entries and for the share
    * action; each starts true.
    */
   private boolean ringtoneMenuEnabled = true;
   private boolean notificationMenuEnabled = true;
   private boolean alarmMenuEnabled = true;
   private boolean contextShareEnabled = true;
   private boolean shareActionEnabled = true;
   /**
    * Records a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
    * can show it once the item is found; it is also saved across recreation.
    */
   private boolean refreshInProgress;
   private MenuItem refreshMenuItem;
   /**
    * Decides whether the refresh item stays in the options menu; it is set for expandable
    * playlists.
    */
   private boolean needRefreshAction;
   TrackInfoTask infoTask;
   boolean showingTrackInfo;
   boolean blinkVisible = false;
   AudioCacheService audioCacheService;
   /**
    * Main-thread handler that onPrepareDialog uses to post the track-info dialog or error
    * runnables after the current call returns.
    */
   private final Handler handler = new Handler();
   /**
    * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
    */
   private static final int ABOUT_DIALOG = 0;
   static final int TRACK_INFO_DIALOG = 2;
   private static final int TRACK_INFO_PROGRESS_DIALOG = 3;
   private int displayRotation = -1;

   private static boolean sEnabled = true;
   private static HomeAsUpHelper sThemeHelper = new HomeAsUpHelper();

   /**
    * Builds the listening-to text for one item: the title, then a parenthesised list of whichever
    * of artist, album and year are non-empty, then the URL when the item shows it. For example
    * title Song, artist A, empty album and year 1999 gives Song (A, 1999). With no title only the
    * URL is used, and a null item or one with neither title nor URL gives the template filled with
    * an empty string.
    */
   private String describeItem(AudioItem item) {
      String currentTrack = "";
      if (item != null) {
         currentTrack = item.getTitle();
         if ((currentTrack != null) && (currentTrack.length() > 0)) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean validArtist = false;
            if ((artist != null) && (artist.length() > 0)) {
               validArtist = true;
            }
            boolean validAlbum = false;
            if ((album != null) && (album.length() > 0)) {
               validAlbum = true;
            }
            boolean validYear = false;
            if ((year != null) && (year.length() > 0)) {
               validYear = true;
            }
            // The branches pick the first non-empty field to start the list so no leading comma
            // appears; album and year follow with a comma each.
            if (validArtist || validAlbum || validYear) {
               currentTrack += " (";
               if (validArtist) {
                  currentTrack += artist;
                  if (validAlbum) {
                     currentTrack += ", " + album;
                  }
                  if (validYear) {
                     currentTrack += ", " + year;
                  }
               } else if (validAlbum) {
                  currentTrack += album;
                  if (validYear) {
                     currentTrack += ", " + year;
                  }
               } else if (validYear) {
                  currentTrack += year;
               }
               currentTrack += ")";
            }
            if (item.isUriShown()) {
               if (currentTrack.length() > 0) {
                  currentTrack += " ";
               }
               currentTrack += item.getUrl();
            }
         } else {
            // With no title the URL stands alone, and a null or empty URL becomes the empty
            // string.
            currentTrack = item.getUrl();
            if ((currentTrack != null) && (currentTrack.length() > 0)) {
               currentTrack = item.getUrl();
            } else {
               currentTrack = "";
            }
         }
      }
      // Every branch ends in the listening_to format string with the built text as its argument.
      currentTrack = this.getString(R.string.listening_to, currentTrack);
      return currentTrack;
   }

   // True when there is no telephony manager or the device has a phone radio.
   private boolean hasTelephony() {
      TelephonyManager telMan = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
      return (telMan == null) || (telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
   }

   /**
    * RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM are the only types used by
    * setRingtone. Any other code throws, including
    * from setRingtone's error toasts.
    */
   private String ringtoneTypeLabel(int ringtoneType) {
      String label;
      switch (ringtoneType) {
         case RingtoneManager.TYPE_RINGTONE:
            label = this.getString(R.string.ringtone);
            break;
         case RingtoneManager.TYPE_NOTIFICATION:
            label = this.getString(R.string.notification_sound);
            break;
         case RingtoneManager.TYPE_ALARM:
            label = this.getString(R.string.alarm_sound);
            break;
         default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
      return label;
   }

   /**
    * Checks, in order, that external storage is mounted, that a playlist exists, that position is
    * a valid index, that the item is not a live stream and, for ringtones only, that telephony is
    * present; the first failing check shows a long toast and stops. When every check passes,
    * SetRingtoneService is started with the item, the playlist folder and the ringtone type as
    * extras.
    */
   private void setRingtone(int position, int ringtoneType) {
      String storageState = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(storageState)) {
         if (this.playlist != null) {
            AudioItem item = null;
            // An invalid index leaves item null, which ends in the could-not-get-item toast
            // instead of an exception.
            if (this.playlist.isValidIndex(position)) {
               item = this.playlist.getItem(position);
            } 
            if (item != null) {
               TrackLocationType trackType = item.getSource();
               if (trackType.isLiveStream()) {
                  Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
               } else {
                  // Only TYPE_RINGTONE depends on hasTelephony. It is refused when a telephony manager
                  // reports no phone radio; notification and alarm sounds are still allowed.
                  if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  } else {
                     Intent intent = new Intent(this, SetRingtoneService.class);
                     intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", item);
                     intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                     intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                     this.startService(intent);
                  }
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         } 
      } else {
         // This message also calls ringtoneTypeLabel, so an unsupported type throws here as well.
         Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
      } 
   }

   /**
    * Asks the playlist manager to load FILENAME, passing maxCacheAge as the MAX_AGE_MILLISECS
    * extra; callers pass 86400000 ms, which is 24 hours, or 0 while track info is shown or being
    * fetched.
    */
   private void loadPlaylist(long maxCacheAge) {
      Intent intent = new Intent("com.lorsalin.freeonline12.Audio71443.PlaylistManager.action.LOAD", null, this, Audio71443_PlaylistManager.class);
      intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", FILENAME);
      intent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAge);
      this.startService(intent);
   }

   /**
    * Creates the PlaylistAdapter on first use and otherwise swaps in the current playlist, then
    * restores the scroll saved by saveListPosition (index and top offset, both defaulting to 0). A
    * null listView makes the whole call do nothing. When needsPlaylistSync is set and both a
    * playlist and a service exist, track 0 may be started, and the flag is cleared either way so
    * this happens at most once per sync.
    */
   void refreshListAdapter(ListView listView) {
      if (listView != null) {
         if (this.getListAdapter() == null) {
            this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio71443));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(this.playlist);
            }
         }
         SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
         if (settings != null) {
            int index = settings.getInt("listIndex", 0);
            int top = settings.getInt("listTop", 0);
            this.getListView().setSelectionFromTop(index, top);
         }
         if (this.needsPlaylistSync && (this.playlist != null) && (this.audioService != null)) {
            boolean playingPlaylist = this.playlist.matches(this.audioService.getPlaylist());
            // && binds tighter than ||, so an idle service alone starts track 0, while a stopped
            // one does so only when it holds another playlist; a service stopped on this same
            // playlist is left alone.
            if (this.audioService.isIdle() || this.audioService.isStopped() && !playingPlaylist) {
               this.playTrack(0);
            }
            this.needsPlaylistSync = false;
         }
      }
   }

   // Hands the freshly loaded playlist to the service, keeping the service's current track where possible.
   void attachPlaylistToService(Playlist newPlaylist) {
      if ((this.audioService != null) && (newPlaylist != null)) {
         Playlist servicePlaylist = this.audioService.getPlaylist();
         // With no playlist in the service, the new playlist is handed over without copying any
         // index or state.
         if (servicePlaylist != null) {
            Playlist.sync();
            // If the service holds this.playlist the index carry-over is skipped; if it holds a
            // playlist matching neither this.playlist nor newPlaylist, the method returns without
            // touching the service.
            if (!servicePlaylist.matches(this.playlist)) {
               if (!servicePlaylist.matches(newPlaylist)) {
                  return;
               }
               int currentIndex = servicePlaylist.getCurrentIndex();
               // The service's own index is trusted only when its item is the same as the
               // service's current item; otherwise that current item is searched in the new
               // playlist, first as an item and then by URL, so a track that moved from index 3 to
               // 5 is found at 5. When both searches give -1, isValidIndex below leaves the new
               // playlist's index as it was.
               if ((currentIndex == -1) || (!AudioItem.isSame(servicePlaylist.getItem(currentIndex), this.audioService.getCurrentItem()))) {
                  AudioItem currentItem = this.audioService.getCurrentItem();
                  if (currentItem != null) {
                     currentIndex = newPlaylist.indexOf(currentItem);
                     if (currentIndex == -1) {
                        currentIndex = newPlaylist.indexOfUri(currentItem.getUrl());
                     }
                  } else {
                     currentIndex = -1;
                  }
               }
               if (newPlaylist.isValidIndex(currentIndex)) {
                  newPlaylist.setCurrentIndex(currentIndex);
               }
            }
            // The new playlist takes the service's playback state whenever the service already had
            // a playlist.
            newPlaylist.setState(this.audioService.getState());
         }
         this.audioService.setPlaylist(newPlaylist);
         this.audioService.refreshPlaylist();
      }
   }

   /**
    * True only when the cache service is bound, the URI is non-empty and a file exists at the
    * cache path for it; onCreateContextMenu uses it to offer delete instead of download.
    */
   boolean isCachedLocally(String uri) {
      return (this.audioCacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(this.audioCacheService.getPath(uri)).exists();
   }

   /**
    * Reuses a single Toast, created on first use, and only changes its text, so quick mode changes
    * update one toast; null or empty text shows nothing.
    */
   private void showToast(String text) {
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
    * Any order other than SHUFFLE shows the off icon, and a missing indicator view is skipped; a
    * null mode would throw in the enum switch.
    */
   void updateShuffleIcon(PlayOrder mode) {
      ImageView indicatorShuffle = (ImageView)this.findViewById(R.id.indicator_shuffle);
      if (indicatorShuffle != null) {
         switch (mode) {
            case SEQUENTIAL:
               indicatorShuffle.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
            case SHUFFLE:
               indicatorShuffle.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
               break;
            default:
               indicatorShuffle.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
         }
      }
   }

   /**
    * Applies the order to the activity's playlist and to the service's playlist, stores it under
    * PLAYLIST_MODE_KEY and updates the icon. For SHUFFLE, the activity's playlist is shuffled, and
    * the service's playlist is shuffled too only when it does not match the activity's, so a
    * matching pair is shuffled once.
    */
   private void applyShuffleMode(PlayOrder mode, String toastMessage) {
      if (this.playlist != null) {
         this.playlist.setPlayOrder(mode);
         if (mode == PlayOrder.SHUFFLE) {
            this.playlist.shuffle();
         }
      }
      Playlist servicePlaylist = null;
      if (this.audioService != null) {
         servicePlaylist = this.audioService.getPlaylist();
      }
      if (servicePlaylist != null) {
         servicePlaylist.setPlayOrder(mode);
         if ((mode == PlayOrder.SHUFFLE) && ((this.playlist == null) || !servicePlaylist.matches(this.playlist)))  {
            servicePlaylist.shuffle();
         }
      }
      this.updateShuffleIcon(mode);
      SharedPreferences settings = this.getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);
      if (settings != null) {
         SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            editor.putString(PLAYLIST_MODE_KEY, mode.name());
            // commit writes synchronously, so the next getShuffleMode call, for example on the
            // next toggle, already sees the new value.
            editor.commit();
         }
      }
      if ((toastMessage != null) && (toastMessage.length() > 0)) {
         this.showToast(toastMessage);
      }
   }

   /**
    * OFF and any unlisted mode show the off icon; ONE_TRACK and ALL_TRACKS have their own icons.
    */
   void updateRepeatIcon(RepeatMode mode) {
      ImageView indicatorRepeat = (ImageView)this.findViewById(R.id.indicator_repeat);
      if (indicatorRepeat != null) {
         switch (mode) {
        case OFF:
            indicatorRepeat.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
          case ONE_TRACK:
            indicatorRepeat.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
            break;
          case ALL_TRACKS:
            indicatorRepeat.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
            break;
          default:
            indicatorRepeat.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         }
      }
   }



  /**
   * Sets the mode on the service and on the activity's playlist independently, each only if
   * present, then stores it under REPEAT_MODE_KEY so getRepeatMode returns it even when no
   * playlist is loaded.
   */
  private void applyRepeatMode(RepeatMode mode, String toastMessage) {
      if (this.audioService != null) {
         this.audioService.setRepeatMode(mode);
      }
      if (this.playlist != null) {
         this.playlist.setRepeatMode(mode);
      }
      this.updateRepeatIcon(mode);
      SharedPreferences settings = this.getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE) ;
      if (settings != null) {
         SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            editor.putString(REPEAT_MODE_KEY, mode.name());
            editor.commit();
         }
      }
      if ((toastMessage != null) && (toastMessage.length() > 0)) {
         this.showToast(toastMessage);
      }
   }


  /**
   * Exactly one of play and pause is visible: pause only when playing is true and this screen's
   * playlist is the service's, so a service busy with another playlist still shows play here.
   */
  void updatePlayPauseButtons(boolean playing) {
      boolean playHidden = false;
      if (playing && this.isPlayingPlaylist()) {
         playHidden = true;
      }
      if (this.playButton == null) {
         this.playButton  = (ImageButton) this.findViewById(R.id.play);
      }
      if (this.playButton != null) {
         if (playHidden) {
            this.playButton.setVisibility(View.GONE);
         } else {
            this.playButton.setVisibility(View.VISIBLE);
         }
      }
      if (this.pauseButton == null) {
         this.pauseButton  = (ImageButton) this.findViewById(R.id.pause);
      }
      if (this.pauseButton != null) {
         if (playHidden) {
            this.pauseButton.setVisibility(View.VISIBLE);
         } else {
            this.pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Marks position as current, hands the playlist to the service, turns auto-resume off and sends
    * the play action with TRACK_INDEX. The item is read from the list adapter, so an adapter must
    * already be set. Nothing is sent when audioService is null; otherwise an unconnected service
    * is also bound with the same intent, and a connected one gets an immediate seek bar refresh.
    */
   private void playTrack(int position) {
      if (this.playlist != null) {
         this.playlist.setCurrentIndex(position);
      }
      AudioItem item = (AudioItem) this.getListAdapter().getItem(position);
      if (item != null) {
         if (this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", position);
            startService(intent);  // Start playing in case not already doing so
            // A null trackTitleView makes the next refreshSeekBar set the title from the service's
            // now-playing text.
            this.trackTitleView = null;
            if (!this.serviceConnected) {
               this.bindRequested = true;
               this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
            } else {
               this.refreshSeekBar();
            }
         }
      }
   }

   private void setTotalTime(String timeText) {
      if (this.totalTimeView == null) {
         this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
      }
      if (this.totalTimeView != null) {
         this.totalTimeView.setText(timeText);
      }
   }

   void setCurrentTime(String timeText) {
      if (this.currentTimeView == null) {
         this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
      }
      if (this.currentTimeView != null) {
         this.currentTimeView.setText(timeText);
      }
   }

   /**
    * statusText is updated before the view lookup, so the text is kept and saved even while the
    * view cannot be found.
    */
   final void setTrackTitle(String text) {
      this.statusText = text;
      if (this.trackTitleView == null) {
         this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
      }
      if (this.trackTitleView != null) {
         this.trackTitleView.setText(text);
      }
   }


  /**
   * Builds a playlist with this screen's id, automatic load mode, the stored shuffle and repeat
   * modes and this class as owner, without adding tracks, places it in the manager's slot and asks
   * the manager to expand it from the four resource arrays and save it to FILENAME, showing the
   * refresh spinner meanwhile. When the builder returns null, a toast is shown and the list is
   * refreshed with the current playlist.
   */
  final void expandPlaylist() {
      Intent expandIntent = new Intent("com.lorsalin.freeonline12.Audio71443.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio71443_PlaylistManager.class);
  	  Playlist bundledPlaylist = (new PlaylistBuilder(this)).setId("Audio71443/playlist_496514_529499_71443").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
  	  if (bundledPlaylist != null) {
  			// The intent carries only resource ids and the filename, not the playlist, so the
  			// playlist goes through setCurrentPlaylist before the service is started.
  			Audio71443_PlaylistManager.setCurrentPlaylist(bundledPlaylist);
			expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", R.array.Audio71443_track_files);
			expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio71443_track_titles);
			expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio71443_track_descriptions);
			expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio71443_track_types);
			expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", Audio71443.FILENAME);
			expandIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(expandIntent);
			this.showRefreshProgress();
  	  } else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		this.refreshListAdapter(this.getListView());
    	}
  }

 /**
  * The stored name wins, with OFF when nothing is stored. valueOf never returns null, so the
  * fallback to the playlist, then the service, then OFF runs only when getSharedPreferences
  * returns null, and an unknown stored name throws.
  */
 final RepeatMode getRepeatMode() {
      RepeatMode mode = null;
      SharedPreferences settings = this.getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE) ;
      if (settings != null) {
         mode = RepeatMode.valueOf(settings.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
      }
      if (mode == null) {
         if (this.playlist != null) {
            mode = this.playlist.getRepeatMode();
         } else if (this.audioService != null) {
            mode = this.audioService.getRepeatMode();
         } else {
            mode = RepeatMode.OFF;
         }
      }
      return mode;
   }

   /**
    * Same lookup as getRepeatMode for the play order, defaulting to SEQUENTIAL under
    * PLAYLIST_MODE_KEY.
    */
   final PlayOrder getShuffleMode() {
      PlayOrder mode = null;
      SharedPreferences settings = this.getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE) ;
      if (settings != null) {
         mode = PlayOrder.valueOf(settings.getString(PLAYLIST_MODE_KEY, PlayOrder.SEQUENTIAL.name()));
      }
      if (mode == null) {
         if (this.playlist != null) {
            mode = this.playlist.getPlayOrder();
         } else if (this.audioService != null) {
            mode = this.audioService.getPlayOrder();
         } else {
            mode = PlayOrder.SEQUENTIAL;
         }
      }
      return mode;
   }


  /**
   * Stores the first visible row and its pixel top so refreshListAdapter can restore the exact
   * scroll; row 7 scrolled 12 pixels above the top saves 7 and -12. With no visible child the top
   * is 0, and with a playlist the player state and current index are stored too.
   */
  private void saveListPosition() {
      int index = this.getListView().getFirstVisiblePosition();
      View listView = this.getListView().getChildAt(0);
      int top = (listView == null) ? 0 : listView.getTop();
      SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
      if (settings != null) {
         SharedPreferences.Editor editor = settings.edit();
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
    * True only with a service, a loaded playlist and a match between them; the receivers, the
    * buttons and refreshSeekBar all gate on it.
    */
   final boolean isPlayingPlaylist() {
      return ((this.audioService != null) && (this.playlist != null) && this.playlist.matches(this.audioService.getPlaylist())) ? true : false;
   }

 /**
  * Builds a text/plain ACTION_SEND intent. When the service has a track it uses the now-playing
  * text, unless empty or the no-track string, plus the item URL when the item shows it; otherwise
  * the playlist's current item is described. If nothing was produced, the text falls back to
  * listening to the app name.
  */
 private Intent createShareIntent() {
      String trackStatus = "";
      if ((this.audioService != null) && this.audioService.hasTrack()) {
         String nowPlayingText = this.audioService.getNowPlayingText();
         if ((nowPlayingText != null) && (nowPlayingText.length() > 0) && (!nowPlayingText.equals(this.getString(R.string.no_track)))) {
            trackStatus = this.getString(R.string.listening_to, nowPlayingText);
         }
         AudioItem currentItem = this.audioService.getCurrentItem();
         if ((currentItem != null) && currentItem.isUriShown()) {
            if (trackStatus.length() > 0) {
               trackStatus += " ";
            }
            trackStatus +=  currentItem.getUrl();
         }
      } else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
         trackStatus = this.describeItem(this.playlist.getCurrentItem());
      }
      if (trackStatus.length() == 0) {
         String stationName = ActionBarHelper.getAppName(this, this.themeId);
         trackStatus = this.getString(R.string.listening_to, stationName);
      }
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, trackStatus);
      return intent;
   }

 /**
  * With the refresh item present the spinner shows now and the pending flag clears; without it the
  * flag records the request, and onCreateOptionsMenu calls back here once the item is found.
  */
 private void showRefreshProgress() {
      if (this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         this.refreshInProgress = false;
      } else {
         this.refreshInProgress = true;
      }
   }

  /**
   * The flag is cleared even when there is no item, so a spinner request does not outlive onStop.
   */
  final void hideRefreshProgress() {
      if (this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(null);
      }
      this.refreshInProgress = false;
   }

 /**
  * Refetches the seek bar view on every call. While this playlist is being played it enables the
  * bar; with a track it sets max to the duration, progress and current time to the position (or 0
  * and 0:00 for -1), total time to the duration (or 0:00 for -1), and posts seekTicker after 1000
  * ms while playing. Without a track only progress is zeroed. When another or no playlist is
  * playing the bar is simply disabled.
  */
 final void refreshSeekBar() {
      this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
      if (this.seekBar != null) {
         if ((this.audioService != null) && this.isPlayingPlaylist()) {
            this.seekBar.setEnabled(true);
            if (this.audioService.hasTrack()) {
               this.seekBar.setMax(this.audioService.getDuration());
               if (this.trackTitleView == null) {
                  this.setTrackTitle(this.audioService.getNowPlayingText());
               }
               int currentPosition = this.audioService.getPosition();
               if (currentPosition != -1) {
                  this.seekBar.setProgress(currentPosition);
                  this.setCurrentTime(TimeFormatter.format(currentPosition));
               } else {
                  this.seekBar.setProgress(0);
                  this.setCurrentTime("0:00");
               }
               int duration = this.audioService.getDuration();
               if (duration != -1) {
                  this.setTotalTime(TimeFormatter.format(duration));
               } else {
                  this.setTotalTime("0:00");
               }
               if (this.audioService.isPlaying()) {
                  this.seekBar.postDelayed(this.seekTicker, 1000);
               }
            } else {
               this.seekBar.setProgress(0);
            }
            // A new listener and the play/pause state are applied on every call that finds this
            // playlist playing, with or without a track.
            this.seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener2(this));
            this.updatePlayPauseButtons(this.audioService.isPlaying());
         } else {
            this.seekBar.setEnabled(false);
         }
      }
   }

 /**
  * Drives the blinking of the current-time view through IndicatorBlinker; started while paused and
  * stopped for the other playback states.
  */
 ProgressTicker timeTicker = new ProgressTicker(new IndicatorBlinker(this));

  /**
   * Kept in a final field because unbindService must receive the same connection object that
   * bindService was given.
   */
  private final ServiceConnection playerConnection = new AudioServiceConnection4(this);

  /**
   * Posted on the seek bar 1000 ms after refreshSeekBar whenever the service is playing.
   */
  Runnable seekTicker = new ProgressUpdater3(this);

  private final ServiceConnection cacheConnection = new CacheServiceConnection7(this);

  /**
   * Puts this.playlist into the manager's slot before starting the save, since the intent carries
   * only the filename.
   */
  final void savePlaylist() {
      Intent saveIntent = new Intent("com.lorsalin.freeonline12.Audio71443.PlaylistManager.action.SAVE", null, this, Audio71443_PlaylistManager.class);
      saveIntent.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", FILENAME);
      Audio71443_PlaylistManager.setCurrentPlaylist(this.playlist);
      this.startService(saveIntent);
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
  * Dispatches the control buttons by view id. Play re-hands the playlist to the service and starts
  * it at the playlist's current index (0 without a playlist) with PLAYER_TYPE 0; pause and stop
  * only send their actions, and all three need a service. Previous and next go through the service
  * only when it plays this playlist; otherwise they move the playlist's own cursor and redraw the
  * list without starting playback. The shuffle box toggles the order and the repeat box cycles
  * OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
  */
 @Override
 public void onClick(View v) {
      if (v != null) {
         int id = v.getId();
         if (id == R.id.play) {
            if (this.audioService != null) {
               this.audioService.setPlaylist(this.playlist);
               this.audioService.refreshPlaylist();
               Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
               intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
               intent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
               startService(intent);
            }
         } else if (id == R.id.pause) {
            if (this.audioService != null) {
               Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
               startService(intent);
            }
         } else if (id == R.id.stop) {
            if (this.audioService != null) {
               Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
               startService(intent);
            }
         } else if (id == R.id.prev) {
            if (this.isPlayingPlaylist()) {
               Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
               startService(intent);
            } else if (this.playlist != null){
               this.playlist.moveToPrevious();
               BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (id == R.id.next) {
            if (this.isPlayingPlaylist()) {
               Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
               startService(intent);
            } else if (this.playlist != null) { 
               this.playlist.moveToNext(AdvanceMode.MANUAL);
               BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (id == R.id.indicator_shuffle_box) {
            PlayOrder shuffleMode = this.getShuffleMode();
            // Any order other than SEQUENTIAL counts as on, so the toggle always leads back to
            // SEQUENTIAL.
            if (shuffleMode == PlayOrder.SEQUENTIAL) {
               this.applyShuffleMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
               this.applyShuffleMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
         } else if (id == R.id.indicator_repeat_box) {
            RepeatMode repeatMode = this.getRepeatMode();
            switch(repeatMode) {
               case OFF:
                  this.applyRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                  break;
               case ONE_TRACK:
                  this.applyRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                  break;
               case ALL_TRACKS:
                  this.applyRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                  break;
               default:
                  break;
            }
         }
      }
   }

 /**
  * The item id carries the list position and the group id selects the action; playlistOffset turns
  * the position into a playlist index. An id of -1 and any unknown group go to the superclass, and
  * every handled group reports the item as consumed.
  */
 @Override
 public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean consumed;
      int position = item.getItemId();
      if (position != -1) {
         consumed = true;
         position += this.playlistOffset;
         Intent intent;
         Intent downloadIntent;
         // Group ids: 1-3 ringtone types, 4 share, 6 track info, 11-19 playback and cache actions
         switch (item.getGroupId()) {
            // Groups 1, 2 and 3 map to the ringtone, notification and alarm types.
            case 1:
               if (this.ringtoneMenuEnabled) {
                  this.setRingtone(position, RingtoneManager.TYPE_RINGTONE);
               }
               break;
            case 2:
               if (this.notificationMenuEnabled) {
                  this.setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;
            case 3:
               if (this.alarmMenuEnabled) {
                  this.setRingtone(position, RingtoneManager.TYPE_ALARM);
               }
               break;
            case 4:
               if (this.contextShareEnabled) {
                  // The shared text is built for the long-pressed row with describeItem, not for
                  // the track currently playing.
                  intent = null;
                  if (this.playlist != null) {
                     AudioItem row = this.playlist.getItem(position);
                     if (row != null) {
                        String trackStatus = this.describeItem(row);
                        if (trackStatus.length() == 0) {
                           String stationName = ActionBarHelper.getAppName(this, this.themeId);
                           trackStatus = this.getString(R.string.listening_to, stationName);
                        }
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, trackStatus);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                  } else {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
                  if (intent != null) {
                     this.startActivity(intent);
                  }
               }
               break;
            case 6:
               if (this.playlist != null) {
                  AudioItem item1 = this.playlist.getItem(position);
                  if (item1 != null) {
                     // showDialog cannot carry the item, so it is parked in pendingTrackItem;
                     // onPrepareDialog for the progress dialog reads it and starts the lookup.
                     this.pendingTrackItem = item1; 
                     this.showDialog(TRACK_INFO_PROGRESS_DIALOG);
                  }
               }
               break;
            // Groups 11 and 12 differ only in the autoplay flag; the bound cache service is called
            // directly, otherwise a DOWNLOAD intent starts it. Live streams and non-cacheable
            // items are skipped.
            case 11:
               if (this.playlist != null) {
                  AudioItem item1 = this.playlist.getItem(position);
                  if ((item1 != null) && item1.isCacheable() && (!item1.getSource().isLiveStream())) {
                     if (this.audioCacheService != null) {
                        this.audioCacheService.download(item1.getUrl(), false, true);
                     } else {
                        downloadIntent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item1.getUrl());
                        downloadIntent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", true);
                        this.startService(downloadIntent);
                     }
                  }
               }
               break;
            case 12:
               if (this.playlist != null) {
                  AudioItem item1 = this.playlist.getItem(position);
                  if ((item1 != null) && item1.isCacheable() && (!item1.getSource().isLiveStream())) {
                     if (this.audioCacheService != null) {
                        this.audioCacheService.download(item1.getUrl(), false, false);
                     } else {
                        downloadIntent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", item1.getUrl());
                        downloadIntent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
                        this.startService(downloadIntent);
                     }
                  }
               }
               break;
            case 13:
               // Cancelling needs the bound cache service; without it nothing happens.
               if ((this.playlist != null) && (this.audioCacheService != null))   {
                  AudioItem item1 = this.playlist.getItem(position);
                  if (item1 != null) {
                     this.audioCacheService.cancelDownload(item1.getUrl());
                  }
               }
               break;
            case 14:
               this.playTrack(position);
               break;
            case 15:
               this.playTrack(position);
               break;
            // Pause and stop act only when this row is the current track of the playlist the
            // service holds; other rows are ignored.
            case 16:
               if ((this.audioService != null) && (this.playlist != null)) {
                  boolean playingPlaylist = (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position));
                  if (playingPlaylist) {
                     this.audioService.refreshPlaylist();
                     this.audioService.setAutoResume(false);
                     intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                     startService(intent);
                  }
               }
               break;
            case 17:
               if ((this.audioService != null) && (this.playlist != null)) {
                  boolean playingPlaylist = (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position));
                  if (playingPlaylist) {
                     this.audioService.refreshPlaylist();
                     this.audioService.setAutoResume(false);
                     intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                     startService(intent);
                  }
               }
               break;
            // For the current track being played the service seeks to 0 and the cached progress is
            // reset as well; for any other row only the cached progress is reset, which needs the
            // bound cache service. The list is redrawn only when something changed.
            case 18:
               if ((this.audioService != null) && (this.playlist != null)) {
                  boolean playingPlaylist = (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position));
                  boolean updated = false;
                  if (playingPlaylist) {
                     this.audioService.refreshPlaylist();
                     this.audioService.setAutoResume(false);
                     this.audioService.seekTo(0);
                     if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getItemKey(position), 0);
                     }
                     updated = true;
                  } else if (this.audioCacheService != null) {
                     this.audioCacheService.setProgress(this.playlist.getItemKey(position), 0);
                     updated = true;
                  }
                  if (updated) {
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                           adapter.notifyDataSetChanged();
                        }
                  }
               }
               break;
            case 19:
               if (this.playlist != null) {
                   AudioItem audioItem = this.playlist.getItem(position);
                   if (audioItem != null) {
                       // Deletion goes to the bound cache service directly, or through a DELETE
                       // intent when it is not bound.
                       if (audioCacheService != null) {
                           audioCacheService.deleteItem(audioItem.getUrl());
                       } else {
                           intent = new Intent("com.lorsalin.freeonline12.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioItem.getUrl());
                           this.startService(intent);
                       }
                   }
               }
               break;
            default:
               consumed = super.onContextItemSelected(item);
            }
      } else {
         consumed = super.onContextItemSelected(item);
      }

      return consumed;
   }

 /**
  * Inflates the controls stub, wires the buttons to onClick, applies the theme, registers the list
  * for context menus and restores track-info and refresh state, then obtains a playlist. With the
  * manager idle, an expandable playlist is loaded from its file and a plain one is built directly
  * from the four resource arrays and shown. With the manager busy only the refresh flags are set,
  * and the spinner is shown if it is expanding.
  */
 @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.audio_list);
      ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
      if (stub != null) {
         stub.setLayoutResource(R.layout.music_controls);
         // NO_ID keeps the id the inflated layout declares, so findViewById still finds the
         // panel's own views.
         stub.setInflatedId(View.NO_ID);
         final View panel = stub.inflate();
         if (panel == null) {
            stub.setVisibility(View.GONE);
         } else {
            TextView trackStatus = (TextView) panel.findViewById(R.id.track_title);
            if (trackStatus != null) {
               try {
                  trackStatus.setTextColor(Color.parseColor("#bebebe"));
               } catch (IllegalArgumentException e) {
               }

            }
         }
      }
      if (this.playButton == null) {
         this.playButton  = (ImageButton) this.findViewById(R.id.play);
      }
      if (this.playButton != null) {
         this.playButton.setOnClickListener(this);
      }
      if (this.pauseButton == null) {
         this.pauseButton  = (ImageButton) this.findViewById(R.id.pause);
      }
      if (this.pauseButton != null) {
         this.pauseButton.setOnClickListener(this);
      }
      ImageButton prevButton  = (ImageButton) this.findViewById(R.id.prev);
      if (prevButton != null) {
         prevButton.setOnClickListener(this);
      }
      ImageButton nextButton  = (ImageButton) this.findViewById(R.id.next);
      if (nextButton != null) {
         nextButton.setOnClickListener(this);
      }
      View indicatorShuffleBox = this.findViewById(R.id.indicator_shuffle_box);
      if (indicatorShuffleBox != null) {
         indicatorShuffleBox.setOnClickListener(this);
      }
      View indicatorRepeatBox = this.findViewById(R.id.indicator_repeat_box);
      if (indicatorRepeatBox != null) {
         indicatorRepeatBox.setOnClickListener(this);
      }
      if (this.themeId == -1) {
         this.themeId = ActionBarHelper.getThemeId(this);
      }
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
          ActionBarHelper.configure(actionBar, false, (sThemeHelper.shouldUseHomeAsUp(this, "classic")));
         ActionBarHelper.applyTheme(this, actionBar, themeId);
      }
      ListView listView = this.getListView();
      this.registerForContextMenu(listView);
      View frosting = this.findViewById(R.id.background_frosting);
      if (frosting != null) {
         // An ARGB colour with alpha 0x7f, about half opaque, laid over the background.
         frosting.setBackgroundColor(0x7f333333);
      }
      boolean showingTrackInfoTemp = false;
      if (savedInstanceState != null) {
         this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         this.pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
         // A saved pending item means a track-info lookup was interrupted, which also forces
         // maxCacheAge to 0 below.
         if (this.pendingTrackItem != null) {
            showingTrackInfoTemp = true;
         }
         this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         String statusText = savedInstanceState.getString("StatusText");
         if (statusText != null) {
            this.setTrackTitle(statusText);
         }
         this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      this.needsPlaylistSync = false;
      if (!Audio71443_PlaylistManager.isLoading(this)) {
         this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio71443_track_types, R.array.Audio71443_track_files);
         if (this.playlistExpandable) {
            this.needRefreshAction = true;
            // 0 is passed when track info was showing or pending; otherwise 86400000 ms, which is
            // 24 hours.
            long maxCacheAge = (this.showingTrackInfo || showingTrackInfoTemp) ? 0L : 86400000L;
            this.loadPlaylist(maxCacheAge);
         } else {
            this.playlist = (new PlaylistBuilder(this)).setId("Audio71443/playlist_496514_529499_71443").addTracks(this, R.array.Audio71443_track_files,R.array.Audio71443_track_titles,R.array.Audio71443_track_descriptions,R.array.Audio71443_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
            this.refreshListAdapter(listView);
         }
      } else {
        // On recreation the saved bundle already restored these flags, so they are recomputed only
        // on a fresh start.
        if (savedInstanceState == null) {
           this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio71443_track_types, R.array.Audio71443_track_files);
           this.needRefreshAction = this.playlistExpandable;
      }
         if (Audio71443_PlaylistManager.isExpanding(this)) {
            this.showRefreshProgress();
         }
      }
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC); // Change hardware volume keys to music
      ActivityTracker.onCreate(this);
      UiHelper.init(this);
      WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      if (display != null) {
         this.displayRotation = display.getRotation();
      }
   }

 /**
  * Builds the per-row menu; each entry's item id is the raw list position and its group id the
  * action, which onContextItemSelected decodes. Rows outside the playlist get no entries at all.
  * Cacheable items that are not live streams get delete (group 19) when already cached and
  * download without autoplay (group 12) otherwise.
  */
 @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      // The cast holds because only the list view is registered for context menus in onCreate.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      int playlistIndex = info.position + this.playlistOffset;
      if ((this.playlist == null) || (! this.playlist.isValidIndex(playlistIndex))) {
         return;
      }
      AudioItem item =  this.playlist.getItem(playlistIndex);
      if (item != null) {
         menu.setHeaderTitle(item.getTitle());
         menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);       
      } else {
         menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (this.ringtoneMenuEnabled) {
         // The ringtone entry is offered only where setRingtone would accept TYPE_RINGTONE.
         if (this.hasTelephony()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
         }
      }
      if (this.notificationMenuEnabled) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (this.alarmMenuEnabled) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (this.contextShareEnabled) {
         menu.add(4, info.position, 0, R.string.audio_context_menu_share);       
      }
      if ((item != null) && item.isCacheable() && !item.getSource().isLiveStream()) {
         boolean kept = isCachedLocally(item.getUrl());
         menu.add(kept ? 19 : 12, info.position, 0,
                 kept ? R.string.audio_context_menu_delete : R.string.audio_context_menu_download);
      }
   }

 /**
  * showDialog calls this once per id; the inflated track-info view is kept in trackInfoView so
  * onPrepareDialog can fill it and onSaveInstanceState can read its scroll.
  */
 @Override
   protected Dialog onCreateDialog(final int id) {
      Dialog dialog;
      switch (id) {
         case ABOUT_DIALOG:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
         case TRACK_INFO_DIALOG:
            this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                  .setTitle(R.string.track_info_dialog_title)
                  .setView(this.trackInfoView)
                  .setPositiveButton(android.R.string.ok, new DismissDialogOnClick(this))
                  .setOnCancelListener(new DismissDialogOnCancel(this));
            dialog = builder.create();
            break;
         case TRACK_INFO_PROGRESS_DIALOG:
            // Indeterminate because the lookup started in onPrepareDialog reports no progress; its
            // cancel listener is given this activity.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(this.getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTrackInfoOnCancel(this));
            dialog = progressDialog;
            break;
         default:
            dialog = super.onCreateDialog(id);
            break;
      }
      return dialog;
   }

   /**
    * The share provider gets an intent built now, so it reflects the track at menu creation. The
    * refresh item is kept only when needRefreshAction is set, and a spinner requested earlier is
    * shown at that point.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = this.getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      if (this.shareActionEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
            if (shareActionProvider != null) {
               shareActionProvider.setShareHistoryFileName("share_history.xml");
               Intent shareIntent = this.createShareIntent();
               shareActionProvider.setShareIntent(shareIntent);
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }
      inflater.inflate(R.menu.default_options_menu, menu); 
      if (this.needRefreshAction) {
         this.refreshMenuItem = menu.findItem(R.id.refresh);
         if (this.refreshInProgress) {
            this.showRefreshProgress();
         }
      } else {
         this.refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(menu);
   }

 /**
  * Cancels any running track-info task, allowing interruption, and drops the pending item, the
  * service and the background image's drawables.
  */
 @Override
   protected void onDestroy() {
      ActivityTracker.onDestroy(this);
      super.onDestroy();
      if (this.infoTask != null) {
         this.infoTask.cancel(true);
         this.infoTask = null;
      }
      this.pendingTrackItem = null;
      this.audioService = null;
      if (this.backgroundImage != null) {
         this.backgroundImage.setImageDrawable(null);
         this.backgroundImage.setBackgroundDrawable(null);
         this.backgroundImage = null;
      }
   }

 /**
  * Negative indices are skipped; any other tapped row is played.
  */
 @Override
   protected void onListItemClick(ListView lv, View v, int position, long id) {
      int playlistIndex = position + this.playlistOffset;
      if (playlistIndex >= 0) {
         this.playTrack(playlistIndex);
      }
      super.onListItemClick(lv, v, position, id);
   }

 /**
  * Shuffle items apply the mode but leave consumed false, so the item still reaches
  * ActionBarHelper and the superclass. Repeat items are applied and consumed only when a playlist
  * exists. Stop, refresh, share and go-to-current are always consumed.
  */
 @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean consumed = false;
      switch (item.getItemId()) {
         case R.id.stop :
        if (this.audioService != null) {
          Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
          startService(intent);
         }
        consumed = true;
         break;
         case R.id.refresh:
            // The scroll is saved first so the rebuilt list returns to the same rows.
            this.saveListPosition();
            this.expandPlaylist();
            consumed = true;
            break;
         case R.id.share:
            Intent shareIntent = this.createShareIntent();
            this.startActivity(shareIntent);
            consumed = true;
            break;
        case R.id.shuffle_mode_on:
          this.applyShuffleMode(PlayOrder.SHUFFLE, null);
          break;
        case R.id.shuffle_mode_off:
          this.applyShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
          if (this.playlist != null) {
            this.applyRepeatMode(RepeatMode.OFF, null);
            consumed = true;
          }
          break;
        case R.id.repeat_mode_single:
          if (this.playlist != null) {
            this.applyRepeatMode(RepeatMode.ONE_TRACK, null);
            consumed = true;
          }
          break;
        case R.id.repeat_mode_all:
          if (this.playlist != null) {
            this.applyRepeatMode(RepeatMode.ALL_TRACKS, null);
            consumed = true;
          }
          break;
             case R.id.goto_current_track:
               Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
               consumed = true;
               break;
      }
      if (!consumed) {
         consumed = ActionBarHelper.handleOptionsItem(this, item);
      }
      if (!consumed) {
         consumed = super.onOptionsItemSelected(item);
      }
      return consumed;
   }

 @Override
   protected void onPause() {
      ActivityTracker.onPause(this);
      super.onPause();
      // Saving here keeps the scroll even when the activity is later destroyed without onStop
      // finishing.
      this.saveListPosition();
      this.retainingConfig = false;   
   }

 /**
  * For the info dialog, only filled while showingTrackInfo is set, an empty title becomes the
  * no-title string, and each of artist, album, year, shoutcast and description shows its heading,
  * line and text when non-empty and hides all three otherwise.
  */
 @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      switch (id) {
         case TRACK_INFO_DIALOG:
            if (this.showingTrackInfo && (this.trackInfoView != null)) {
               TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
               if (titleText != null) {
                  if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
                     titleText.setText(this.trackInfoTitle);
                  } else {
                     titleText.setText(this.getString(R.string.track_has_no_title));
                  }
               }
               View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
               View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
               TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
               if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
                  if (artistHeading != null) {
                     artistHeading.setVisibility(View.VISIBLE);
                  }
                  if (artistLine != null) {
                     artistLine.setVisibility(View.VISIBLE);
                  }
                  if (artistText != null) {
                     artistText.setText(this.trackInfoArtist);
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
               View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
               View albumLine = this.trackInfoView.findViewById(R.id.album_line);
               TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
               if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
                  if (albumHeading != null) {
                     albumHeading.setVisibility(View.VISIBLE);
                  }
                  if (albumLine != null) {
                     albumLine.setVisibility(View.VISIBLE);
                  }
                  if (albumText != null) {
                     albumText.setText(this.trackInfoAlbum);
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
               View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
               View yearLine = this.trackInfoView.findViewById(R.id.year_line);
               TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
               if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
                  if (yearHeading != null) {
                     yearHeading.setVisibility(View.VISIBLE);
                  }
                  if (yearLine != null) {
                     yearLine.setVisibility(View.VISIBLE);
                  }
                  if (yearText != null) {
                     yearText.setText(this.trackInfoYear);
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
               View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
               View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
               TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
               if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
                  if (shoutcastHeading != null) {
                     shoutcastHeading.setVisibility(View.VISIBLE);
                  }
                  if (shoutcastLine != null) {
                     shoutcastLine.setVisibility(View.VISIBLE);
                  }
                  if (shoutcastText != null) {
                     shoutcastText.setText(this.trackInfoShoutcast);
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
               View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
               View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
               TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
               if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
                  if (descriptionHeading != null) {
                     descriptionHeading.setVisibility(View.VISIBLE);
                  }
                  if (descriptionLine != null) {
                     descriptionLine.setVisibility(View.VISIBLE);
                  }
                  if (descriptionText != null) {
                     descriptionText.setText(this.trackInfoDescription);
                     descriptionText.setVisibility(View.VISIBLE);
                     ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                     if (scrollView != null) {
                        // Posted so the stored scroll is applied after the dialog has been laid
                        // out.
                        scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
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
            break;
         case TRACK_INFO_PROGRESS_DIALOG:
            // Starts the lookup: RemoteTrackInfoTask for live streams, AssetTrackInfoTask on a file
            // descriptor for assets, and FileTrackInfoTask on the location otherwise. The task is kept
            // in infoTask so onDestroy can cancel it.
            AudioItem trackInfoItem = this.pendingTrackItem;
            if (trackInfoItem != null) {
               TrackLocationType loc = trackInfoItem.getSource();
               if (loc.isLiveStream()) {
                  this.pendingTrackItem = trackInfoItem;
                  StreamMetadataDialogListener listener = new StreamMetadataDialogListener(this,  trackInfoItem);
                  RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
                  this.infoTask = task;
                  task.execute(trackInfoItem.getUrl());
               } else {
                  this.pendingTrackItem = trackInfoItem;
                  TrackTagDialogListener listener = new TrackTagDialogListener(this, trackInfoItem);
                  if (trackInfoItem.isAsset()) {
                     AssetTrackInfoTask task = new AssetTrackInfoTask(listener);
                     this.infoTask = task;
                     try {
                        String name = trackInfoItem.getUrl();
                        String folder = this.playlist != null ? this.playlist.getFolder() : null;
                        // A non-empty playlist folder is prefixed to the asset name, so folder a
                        // and name b.mp3 open a/b.mp3.
                        if ((folder != null) && !"".equals(folder)) {
                           name = folder + "/" + name;
                        }
                        task.execute(this.getAssets().openFd(name));
                     } catch (IOException e) {
                        e.printStackTrace();
                        this.infoTask = null;
                        this.pendingTrackItem = null;
                        if (this.handler != null) {
                           this.handler.post(new TrackInfoDialogRunnable(this, trackInfoItem));
                        }
                     }
                  } else {
                     FileTrackInfoTask task = new FileTrackInfoTask(listener);
                     this.infoTask = task;
                     task.execute(trackInfoItem.getUrl());
                  }
               }
            } else {
               // With no pending item, for example after it was cleared, TrackInfoErrorRunnable2
               // is posted.
               if (this.handler != null) {
                  this.handler.post(new TrackInfoErrorRunnable2(this));
               }
            }
            break;
         default:
            break;
      }
   }
   
 /**
  * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu is
  * shown.
  */
 @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
      if (modeItem != null) {
         SubMenu modeMenu = modeItem.getSubMenu();
         if (modeMenu != null) {
            PlayOrder mode = this.getShuffleMode();
             int modeId = (mode == PlayOrder.SEQUENTIAL) ?  R.id.shuffle_mode_off : R.id.shuffle_mode_on;
            MenuItem item = modeMenu.findItem(modeId);
            if (item != null) {
               item.setChecked(true);
            }
         }
      }
      modeItem = menu.findItem(R.id.repeat_mode);
      if (modeItem != null) {
         SubMenu modeMenu = modeItem.getSubMenu();
         if (modeMenu != null) {
            RepeatMode mode = this.getRepeatMode();
            int modeId = R.id.repeat_mode_off;
            switch (mode) {
               case OFF:
                  modeId = R.id.repeat_mode_off;
                  break;
               case ONE_TRACK:
                  modeId = R.id.repeat_mode_single;
                  break;
               case ALL_TRACKS:
                  modeId = R.id.repeat_mode_all;
                  break;
               default:
                  modeId = R.id.repeat_mode_off;
                  break;
            }
            MenuItem item = modeMenu.findItem(modeId);
            if (item != null) {
               item.setChecked(true);
            }
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }


  /**
   * Only for expandable playlists: an EXPANDED status expands again and a SAVED one reloads with
   * the 24-hour limit; any other status does nothing.
   */
  @Override
   protected void onRestart() {
      super.onRestart();
      if (this.playlistExpandable) {
         ActivityTracker.onRestart();
         PlaylistStatus status = Audio71443_PlaylistManager.getStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            this.loadPlaylist(86400000L);
         }
      }
   }

 @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // Kept until onResume, which applies it to the list view and clears it.
      this.listState = savedInstanceState.getParcelable("listState");
   }

 @Override
   protected void onResume() {
      super.onResume();
      if (this.listState != null) {
         this.getListView().onRestoreInstanceState(this.listState);
         this.listState = null;
      }
      ActivityTracker.onResume(this);
   }

 @Override
   public Object onRetainNonConfigurationInstance() {
      // Set here and cleared in onPause.
      this.retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

 /**
  * Saves the list scroll, the track-info texts, the info dialog's scroll while it shows, the
  * refresh flags and the title, under the keys onCreate reads back.
  */
 @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      this.listState = this.getListView().onSaveInstanceState();
      outState.putParcelable("listState", this.listState);
      if (this.pendingTrackItem != null) {
         outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
      }
      outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      if (this.showingTrackInfo && (this.trackInfoView != null)) {
         View scrollHost = this.trackInfoView.findViewById(R.id.scrollview);
         if (scrollHost != null) {
            this.trackInfoScrollY = scrollHost.getScrollY();
            outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
         }
      }
      outState.putString("TrackInfoTitle", this.trackInfoTitle);
      outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
      outState.putString("TrackInfoArtist", this.trackInfoArtist);
      outState.putString("TrackInfoYear", this.trackInfoYear);
      outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      outState.putString("TrackInfoDescription", this.trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
      outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
      outState.putString("StatusText", this.statusText);
   }

/**
 * Binds AudioService unless a bind is connected or pending, binds the cache service unless bound,
 * registers each of the three receivers that is not already registered, then refreshes the seek
 * bar. The receivers exist only between onStart and onStop, so broadcasts sent while stopped are
 * missed and this refresh catches up.
 */
@Override
   protected void onStart() {
      super.onStart();
      ActivityTracker.onStart(this);
      ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeId);
      this.audioStreamType = PodcastPreferences.getPlayerType(this);
      if (!this.serviceConnected && !this.bindRequested) {
         this.bindRequested = true;
         Intent startServiceIntent = new Intent("com.lorsalin.freeonline12.audio.action.START", null, this, AudioService.class);
         startServiceIntent.putExtra("com.lorsalin.freeonline12.extra.PLAYER_TYPE", 0);
         bindService(startServiceIntent, playerConnection, BIND_AUTO_CREATE);
      }
      if (!cacheServiceBound) {
         bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
      }
      if (this.audioServiceReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.lorsalin.freeonline12.broadcast.STATE_CHANGED");
         intentFilter.addAction("com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.lorsalin.freeonline12.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.lorsalin.freeonline12.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.lorsalin.freeonline12.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         this.audioServiceReceiver = new Audio71443$AudioServiceReceiver(this);
         if (this.audioServiceReceiver != null) {
            this.registerReceiver(this.audioServiceReceiver, intentFilter);
         }
      }
		if (this.ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.lorsalin.freeonline12.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Audio71443$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				this.registerReceiver(this.ringtoneReceiver, intentFilter);
			}
		}
      if (this.playlistManagerReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.lorsalin.freeonline12.Audio71443.PlaylistManager.broadcast.PLAYLIST_LOADED");
         intentFilter.addAction("com.lorsalin.freeonline12.Audio71443.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         intentFilter.addAction("com.lorsalin.freeonline12.Audio71443.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intentFilter.addAction("com.lorsalin.freeonline12.Audio71443.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         intentFilter.addAction("com.lorsalin.freeonline12.Audio71443.PlaylistManager.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         this.playlistManagerReceiver = new Audio71443$PlaylistManagerReceiver(this);
         if (this.playlistManagerReceiver != null) {
            this.registerReceiver(this.playlistManagerReceiver, intentFilter);
         }
      }
      this.refreshSeekBar();
   }

 @Override
   protected void onStop() {
      super.onStop();
      // An expandable playlist is saved unless the manager is already saving it.
      if (this.playlistExpandable && !Audio71443_PlaylistManager.isSaving(this)) {
         this.savePlaylist();
      }
      if (this.cacheRefreshTask != null) {
         this.cacheRefreshTask.cancel(true);
         this.cacheRefreshTask = null;
      }
      // AudioService is unbound only when connected; both flags are reset so onStart binds again.
      if (this.serviceConnected) {
         this.unbindService(this.playerConnection);
         this.serviceConnected = false;
         this.bindRequested = false;
      }
      if (cacheServiceBound) {
         unbindService(cacheConnection);
         cacheServiceBound = false;
      }
      if (this.audioServiceReceiver != null) {
         this.unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }
		if (this.ringtoneReceiver != null) {
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
      if (this.playlistManagerReceiver != null) {
         this.unregisterReceiver(this.playlistManagerReceiver);
         this.playlistManagerReceiver = null;
      }
      // Cached views are dropped so lookups after a restart find the current views.
      this.trackTitleView = null;
      this.seekBar = null;
      this.hideRefreshProgress();
      ActivityTracker.onStop(this);
   }

 @Override
   protected void onUserLeaveHint() {
      // Nothing happens when the user leaves this screen.
   }

   // Members the helpers reach: the track-info state they reset, the blinking,
   // the mode icons and the first play after a sync.
   void clearPendingTrackInfo() {
      this.pendingTrackItem = null;
   }

   void resetTrackInfoScroll() {
      this.trackInfoScrollY = 0;
   }

   void clearTrackInfoTask() {
      this.infoTask = null;
   }

   /**
    * Same start as the Paused branch of the audio receiver, for helpers that need it.
    */
   void startBlinking() {
      if (this.timeTicker != null) {
         this.timeTicker.start();
      }
   }

   void updateModeIcons() {
      this.updateShuffleIcon(this.getShuffleMode());
      this.updateRepeatIcon(this.getRepeatMode());
   }

   /**
    * Plays list position 0 through playTrack, so a service and an adapter must be present for
    * anything to happen.
    */
   void playFirstTrack() {
      this.playTrack(0);
   }

   void clearPlaylistSync() {
      this.needsPlaylistSync = false;
   }

   void clearPlaylistLoader() {
      this.playlistLoader = null;
   }
}
