/*
 * Runs in the background to bring the cache service's entries in line with the activity's playlist
 * and the audio service's playback state, then refreshes the list if anything changed.
 * doInBackground walks each playlist item: it clears stale availability flags, starts downloads of
 * queued entries, stops entries whose track is no longer current and marks the current track as
 * streaming, playing or paused. It returns whether any flag or status was written, and
 * onPostExecute notifies the list adapter on that result.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaybackCacheSyncTask extends AsyncTask<Object, Void, Object> {
  /**
   * Must be assigned before execute, because doInBackground reads its fields without a null check.
   */
  Audio71391 activity;

  @Override
  protected Object doInBackground(Object... params) {
    boolean cacheChanged;

    // Without both a playlist and a cache service there is nothing to compare, so the result is
    // false.
    if (activity.playlist != null && activity.audioCacheService != null) {
      boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
      boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();

      if (activity.audioService != null) {
        // isPlaying means the service holds this same playlist, not that audio is running;
        // otherwise the empty item stands as current, so no track matches it.
        boolean isPlaying = activity.playlist.matches(activity.audioService.getPlaylist());
        AudioItem currentTrack = isPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
        cacheChanged = false;
        for (int i = 0, n = activity.playlist.size(); i < n; ++i) {
          // Checked for each item, so a cancel ends the walk early; writes made so far remain in
          // place.
          if (isCancelled()) {
            break;
          }
          AudioItem item = activity.playlist.getItem(i);
          if (item != null) {
            String trackId = item.getKey();
            boolean playing = item.isSameAs(currentTrack);
            // Sync a known cache entry with the playback state of its track.
            if (activity.audioCacheService.contains(trackId)) {
              // An entry stays available only while caching is enabled and the activity reports
              // the track as cached. For example, with caching off an available entry gets
              // setAvailable false and counts as a change.
              CacheItem cacheItem = activity.audioCacheService.getItem(trackId);
              // Check if the cached flag needs to be cleared.
              if (cacheItem.isAvailable() &&
                  !(cacheEnabled && activity.isCached(trackId))) {
                activity.audioCacheService.setAvailable(trackId, false);
                cacheChanged = true;
              }
              // Check the cache state.
              CacheState state = cacheItem.getState();

              // Download a queued entry.
              if (autoCacheEnabled && state == CacheState.QUEUED) {
                // Downloads start only for cacheable items with a non-local source, and starting
                // one does not count as a change.
                if (item.isCacheable() && !item.getSource().isLocal()) {
                  activity.audioCacheService.download(item.getKey(), false, false);
                }
              } else if ((state == CacheState.PLAYING ||
                            state == CacheState.STREAMING) &&
                         (!isPlaying || !playing)) {
                // A playing or streaming entry is stopped when the service does not hold this
                // playlist or the track is not the current one.
                activity.audioCacheService.setStatus(trackId, CacheState.STOPPED);
                cacheChanged = true;
              }
            }
            // Update the cache state of the current track.
            if (isPlaying && playing) {
              // The status is written on every pass for the current track, so the result is true
              // whenever it is playing or paused, even if the status was already the same; in any
              // other state it is left alone.
              if (activity.audioService.isPlaying()) {
                if (activity.audioService.isStreaming()) {
                  activity.audioCacheService.setStatus(trackId, CacheState.STREAMING);
                  cacheChanged = true;
                } else {
                  activity.audioCacheService.setStatus(trackId, CacheState.PLAYING);
                  cacheChanged = true;
                }
              } else if (activity.audioService.isPaused()) {
                activity.audioCacheService.setStatus(trackId, CacheState.PAUSED);
                cacheChanged = true;
              }
            }
          }
        }
      }
      // No audio service, so don't try to sync playback.
      else {
        // With no audio service only availability flags are reconciled; states and downloads are
        // left untouched.
        cacheChanged = false;
        for (int i = 0, n = activity.playlist.size(); i < n; ++i) {
          if (isCancelled()) {
            break;
          }
          AudioItem item = activity.playlist.getItem(i);
          if (item != null) {
            String trackId = item.getKey();
            if (activity.audioCacheService.contains(trackId)) {
              CacheItem cacheItem = activity.audioCacheService.getItem(trackId);
              if (cacheItem.isAvailable() &&
                  !(cacheEnabled && activity.isCached(trackId))) {
                activity.audioCacheService.setAvailable(trackId, false);
                cacheChanged = true;
              }
            }
          }
        }
      }
    }
    // No playlist or no cache service: nothing to sync.
    else {
      if (activity.playlist != null) {
        AudioCacheService service = activity.audioCacheService;
      }
      cacheChanged = false;
    }
    return new Boolean(cacheChanged);
  }

  @Override
  protected void onCancelled() {
  }

  @Override
  protected void onPostExecute(Object result) {
    Boolean cacheChanged = (Boolean) result;
    // The adapter is skipped when the task was cancelled or nothing changed.
    if (!isCancelled() && cacheChanged) {
      final BaseAdapter listViewWrapper =
        (BaseAdapter) activity.getListAdapter();
      if (listViewWrapper != null) {
        // onPostExecute runs on the main thread, so the list can redraw here with the updated
        // cache states.
        listViewWrapper.notifyDataSetChanged();
      }
    }
  }
}
