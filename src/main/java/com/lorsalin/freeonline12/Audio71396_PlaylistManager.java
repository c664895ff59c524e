/*
 * Runs playlist load, expand and save requests one at a time on a background worker, choosing the
 * step from the intent action, and announces each outcome with a broadcast. Each step writes its
 * status to a field and to a private preferences file, so other components can poll it through the
 * static status queries. The loaded or expanded playlist is kept in a static field that later
 * expand and save requests read, so a load or expand has to come first. A cancel request is caught
 * on the main thread, where it sets a flag and marks the store and builder the worker may be
 * using.
 */
package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass that loads, expands and saves
 * {@code Playlist}s in the background and reports the results by broadcast.
 * The current status is kept in shared preferences so that it can be
 * queried from outside the service.
 */
public class Audio71396_PlaylistManager extends IntentService {
  /**
   * The playlist that is currently loaded into memory.
   */
  private static Playlist currentPlaylist = null;

  /**
   * Loads the playlist stored in the given file. Returns <code>null</code>
   * if it could not be read or is older than <code>maxAge</code> milliseconds.
   */
  private Playlist loadPlaylist(final String filename, long maxAge) {
    // Starts as null, so only a fresh, uncancelled, successful load returns a playlist; when the
    // store reports cancellation or failure, no status is set here and LOADING stays in place.
    Playlist playlist = null;
    store = new PlaylistStore();
    if (store != null) {
      try {
        // The time is taken before the load, so the age is measured from the start of the request
        // rather than the end of reading.
        long now = System.currentTimeMillis();
        store.load(this, filename);
        if (!store.isCancelled() && !store.isFailed()) {
          // Age of the stored data: with the default max age of 86400000 ms (one day), data stored
          // two days earlier gives 172800000, which is over the limit, so the status is STALE and
          // the result is null.
          long millisecs = now - store.timestamp;
          // A max age of zero or less turns the age check off; a negative age, meaning a timestamp
          // later than now, also counts as stale.
          if (maxAge > 0 && (millisecs < 0 || millisecs > maxAge)) {
            // Stored playlist is too old
            setStatus(PlaylistStatus.STALE);
          } else {
            // Playlist object found
            playlist = store.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
      } catch (FileNotFoundException e) {
        // FileNotFoundException is caught before its parent IOException, so a missing file reports
        // NOT_FOUND rather than ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Written on the worker thread and read by onStartCommand and onDestroy on the main thread;
   * volatile makes each new store visible to the cancel path.
   */
  private volatile PlaylistStore store;
  /**
   * Builder of the most recent expansion, kept so a cancel request can reach it while it runs.
   */
  private volatile PlaylistBuilder expander;
  /**
   * Set by a cancel request and never cleared in this instance, so every later load or expand
   * handled by the same instance then reports a cancellation.
   */
  private volatile boolean cancelled;
  /**
   * Last status set by setStatus; broadcastError and the NOT_LOADED broadcast copy its name, and
   * onDestroy reads it.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Reads the status that setStatus persisted, so any component with a context can query it, even
   * while the service is not running.
   */
  static PlaylistStatus getStatus(ContextWrapper context) {
    // If no status has been cached yet, it returns UNKNOWN:
    SharedPreferences prefs = context.getSharedPreferences(
      "com.lorsalin.freeonline12.Audio71396.PlaylistManager", MODE_PRIVATE);
    // setStatus stores name(), which valueOf reverses; stored text that is not a constant name
    // would make valueOf throw IllegalArgumentException.
    return (prefs == null || !prefs.contains("STATUS")) ?
      PlaylistStatus.UNKNOWN :
      PlaylistStatus.valueOf(prefs.getString("STATUS",
        PlaylistStatus.UNKNOWN.name()));
  }

  /**
   * The static field outlives any single service instance, so a playlist loaded by one request
   * stays available to later requests in the same process.
   */
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    Audio71396_PlaylistManager.currentPlaylist = playlist;
  }

  /**
   * The string names the worker thread that IntentService creates to run onHandleIntent.
   */
  public Audio71396_PlaylistManager() {
    super("Audio71396_PlaylistManager");
  }

  /**
   * Saves the given {@code Playlist} to the given file. A PLAYLIST_SAVED
   * broadcast message is emitted after the Playlist was successfully saved,
   * an ERROR broadcast if it could not be saved.
   * @param playlist the {@code Playlist} to save, or <code>null</code> if
   * no playlist has been loaded into memory
   * @param filename the name of the file to save the playlist to
   */
  private void savePlaylist(Playlist playlist, String filename) {
    // A missing playlist or a null or empty file name ends as ERROR_SAVING with an error
    // broadcast; a null file name leaves the FILENAME extra out.
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    } else {
      setStatus(PlaylistStatus.SAVING);
      // Kept in the field rather than a local, so a cancel that arrives during the save can mark
      // it.
      store = new PlaylistStore(playlist);
      if (store == null) {
        return;
      }
      try {
        store.save(this, filename);
        // A save that was cancelled while running counts as a failure, not a success.
        if (store.isCancelled()) {
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
          return;
        }
        setStatus(PlaylistStatus.SAVED);
        final Intent broadcast =
          new Intent("com.lorsalin.freeonline12.Audio71396.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(broadcast);
        return;
      } catch (IOException e) {
        e.printStackTrace();
      }
      // Reached only after an IOException, because the success and cancel paths return early.
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /** See {@link PlaylistStatus} for a complete list. */
  private void setStatus(PlaylistStatus newStatus) {
    // The field is updated first, so a broadcast sent right after this call carries the new
    // status.
    status = newStatus;
    // Save status for later retrieval
    SharedPreferences prefs = getSharedPreferences(
      "com.lorsalin.freeonline12.Audio71396.PlaylistManager", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("STATUS", newStatus.name());
        // commit writes synchronously, so a getStatus call made right after a broadcast already
        // sees this value.
        editor.commit();
      }
    }
  }

  /**
   * Sends the current status field with an optional file name and playlist id, so callers must set
   * the failing status before calling.
   */
  private void broadcastError(String filename, String playlistId) {
    final Intent broadcast =
      new Intent("com.lorsalin.freeonline12.Audio71396.PlaylistManager.broadcast.ERROR");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    sendBroadcast(broadcast);
  }

  static boolean isExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    // True only while the persisted status says an expansion is in progress.
    return status != null && status == PlaylistStatus.EXPANDING;
  }

  static boolean isLoading(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    // EXPANDING counts as loading here, and also as saving in isSaving, so during an expansion all
    // three queries return true.
    return status != null &&
      (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return status != null &&
      (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Runs on the main thread when the intent arrives, before it is queued, so a cancel takes
    // effect while the worker is still busy with an earlier request.
    if (intent != null) {
      final String action = intent.getAction();
      if ("com.lorsalin.freeonline12.Audio71396.PlaylistManager.action.CANCEL".equals(action)) {
        cancelled = true;
        if (store != null) {
          // Marks any load or save in progress as cancelled, which the worker checks once the
          // store call returns.
          store.state = TaskState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        stopSelf(); // Insure service is stopped immediately
      }
    }
    // The cancel intent is still passed on to be queued; onHandleIntent has no work for that
    // action.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if ("com.lorsalin.freeonline12.Audio71396.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
        // LOAD needs a file name extra; the max age defaults to 86400000 ms, one day.
        long maxAge = intent.
          getLongExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if (filename != null && !"".equals(filename)) {
          Playlist playlist = loadPlaylist(filename, maxAge);
          // Cancellation is tested before the result, so a cancel wins even when a playlist was
          // read; the expander test also catches a builder cancelled during an earlier expansion
          // in this instance.
          if (cancelled || (store != null && store.isCancelled()) ||
            (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist != null) {
            if (playlist != null) {
              final Intent broadcast =
                new Intent("com.lorsalin.freeonline12.Audio71396.PlaylistManager.broadcast.PLAYLIST_LOADED");
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // The loaded playlist becomes the current one that later expand and save requests
              // use.
              setCurrentPlaylist(playlist);
              broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME",
                filename);
              sendBroadcast(broadcast);
            }
          } else {
            // Notify listeners that the playlist could not be loaded
            final Intent broadcast =
              new Intent("com.lorsalin.freeonline12.Audio71396.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // The status tells receivers why nothing was loaded, such as STALE, NOT_FOUND or
            // ERROR_LOADING, or LOADING when the store failed.
            broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.STATUS",
              status.name());
            broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(broadcast);
          }
        } else {
          // No file name given
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if ("com.lorsalin.freeonline12.Audio71396.PlaylistManager.action.EXPAND".equals(action)) {
        // EXPAND rebuilds the current playlist from four string-array resource ids; any id missing
        // from the intent defaults to 0.
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = getCurrentPlaylist();
        if (playlist != null) {
          // Taken from the source playlist and used as the id in every failure broadcast below.
          String newPlaylistId = playlist.getId();
          int filesId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesId = intent.getIntExtra("com.lorsalin.freeonline12.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
          // A null file name passes the empty-string test, so the flag then follows the extra, and
          // the later save reports ERROR_SAVING for the null name.
          boolean saveAfterExpanding = !"".equals(filename) &&
            intent.getBooleanExtra("com.lorsalin.freeonline12.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          // Execute the expansion
          Playlist expandedPlaylist = null;
          // A cancel received before this point stops the request before any resources are read.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            return;
          } else if (playlist != null) {
            Resources res = getResources();
            if (res != null) {
              // The builder starts from the source id and title, copies play order, owner and
              // repeat mode, and adds tracks from the four arrays, which are passed side by side.
              expander = new PlaylistBuilder(playlist.getId(),
                playlist.getTitle());
              if (expander != null) {
                String[] files = res.getStringArray(filesId);
                String[] titles = res.getStringArray(titlesId);
                String[] descriptions = res.getStringArray(descriptionsId);
                String[] trackTypes = res.getStringArray(trackTypesId);
                expandedPlaylist = expander
                  .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                  .setPlayOrder(playlist.getPlayOrder())
                  .setOwner(playlist.getOwner())
                  .setRepeatMode(playlist.getRepeatMode())
                  .addTracks(files, titles, descriptions, trackTypes)
                  .build();
              }
            }
          }
          // Cancellation is tested before the result, so a builder cancelled during build is
          // reported as CANCELLED_EXPANDING even if build returned a playlist.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, newPlaylistId);
          } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            if (expandedPlaylist != null) {
              final Intent broadcast =
                new Intent("com.lorsalin.freeonline12.Audio71396.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // The expanded playlist replaces the current one before receivers are told.
              setCurrentPlaylist(expandedPlaylist);
              broadcast.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.PLAYLIST_ID",
                expandedPlaylist.getId());
              sendBroadcast(broadcast);
            }
            if (saveAfterExpanding) {
              // The save runs on this same worker, moving the status to SAVING and then to SAVED
              // or ERROR_SAVING, and sends its own broadcast.
              savePlaylist(expandedPlaylist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, newPlaylistId);
          }
        } else {
          // No playlist has been loaded or expanded, so there is nothing to expand and no id to
          // report.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if ("com.lorsalin.freeonline12.Audio71396.PlaylistManager.action.SAVE".equals(action)) {
        // The current playlist, which may be null, is saved under the given name; savePlaylist
        // sets SAVING again and handles missing input.
        setStatus(PlaylistStatus.SAVING);
        Playlist playlist = getCurrentPlaylist();
        String filename = intent.getStringExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME");
        savePlaylist(playlist, filename);
      } else if ("com.lorsalin.freeonline12.Audio71396.PlaylistManager.action.CANCEL".equals(action)) {
        // Handled in onStartCommand()
      }
    }
  }

  @Override
  public void onDestroy() {
    // While the status is SAVING the store is left to finish; otherwise a running or pending store
    // is marked cancelled.
    if (status != PlaylistStatus.SAVING) {
      // Give saving a chance to finish
      if (store != null) {
        if (store.isRunning() || store.isPending()) {
          store.state = TaskState.CANCELLED;
        }
      }
    }
    // A running or pending expansion is cancelled whatever the status.
    if (expander != null) {
      if (expander.isRunning() || expander.isPending()) {
        expander.cancel();
      }
    }
    super.onDestroy();
  }
}
