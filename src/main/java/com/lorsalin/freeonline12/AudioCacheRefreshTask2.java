/*
 * Runs in the background to bring the cache service's entries for each playlist item of Audio71383
 * in line with the cache settings and with what the audio service is playing. doInBackground
 * returns a Boolean saying whether any entry changed, and onPostExecute uses it on the UI thread
 * to refresh the list. mActivity must be set before the task is executed, and both loops stop
 * early once the task is cancelled.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioCacheRefreshTask2 extends AsyncTask {
  
  /**
   * Assigned by the creator before execute; every step reads the playlist and services through it.
   */
  Audio71383 mActivity;

  @Override
  protected final Object doInBackground(Object[] unused) {
    boolean has_cache_progress = false;
    // With no playlist or no cache service there is nothing to reconcile, so the result stays
    // false.
    if (this.mActivity.playlist != null && this.mActivity.cacheService != null) {
      boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
      boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
      // With an audio service, statuses are also matched to playback; without one, only
      // availability is checked.
      if (this.mActivity.audioService != null) {
        boolean is_current_playlist = this.mActivity.playlist.matches(this.mActivity.audioService.getPlaylist());
        AudioItem compare_item;
        // When the service is on another playlist, items are compared against an empty item
        // instead.
        if (is_current_playlist) {
          compare_item = this.mActivity.audioService.getCurrentItem();
        } else {
          compare_item = AudioItem.empty();
        }
        int count = this.mActivity.playlist.size();
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem item = this.mActivity.playlist.getItem(i);
          if (item != null) {
            String cache_key = item.getUrl();
            boolean is_current_item = item.isSameAs(compare_item);
            if (this.mActivity.cacheService.contains(cache_key)) {
              CacheItem cache_item = this.mActivity.cacheService.getItem(cache_key);
              if (cache_item.isAvailable()) {
                // the cached flag is dropped when the cached copy can no longer be used
                if (!cacheEnabled || !this.mActivity.isCached(cache_key)) {
                  this.mActivity.cacheService.setAvailable(cache_key, false);
                  has_cache_progress = true;
                }
              }
              CacheState status = cache_item.getState();
              // With auto caching on, a queued entry starts downloading, but only for cacheable
              // items from non-local sources.
              if (autoCacheEnabled && status == CacheState.QUEUED) {
                if (item.isCacheable()) {
                  if (!item.getSource().isLocal()) {
                    this.mActivity.cacheService.download(item.getUrl(), false, false);
                  }
                }
              } else {
                // An entry still marked playing or streaming that is not the current item of the
                // current playlist is reset to STOPPED.
                if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                  if (!is_current_playlist || !is_current_item) {
                    this.mActivity.cacheService.setStatus(cache_key, CacheState.STOPPED);
                    has_cache_progress = true;
                  }
                }
              }
            }
            // The current item takes its status from the service: STREAMING or PLAYING while
            // playing, PAUSED when paused, and unchanged otherwise.
            if (is_current_playlist && is_current_item) {
              if (this.mActivity.audioService.isPlaying()) {
                if (this.mActivity.audioService.isStreaming()) {
                  this.mActivity.cacheService.setStatus(cache_key, CacheState.STREAMING);
                  has_cache_progress = true;
                } else {
                  this.mActivity.cacheService.setStatus(cache_key, CacheState.PLAYING);
                  has_cache_progress = true;
                }
              } else {
                if (this.mActivity.audioService.isPaused()) {
                  this.mActivity.cacheService.setStatus(cache_key, CacheState.PAUSED);
                  has_cache_progress = true;
                }
              }
            }
          }
        }
      } else {
        int count = this.mActivity.playlist.size();
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem item = this.mActivity.playlist.getItem(i);
          if (item != null) {
            String cache_key = item.getUrl();
            if (this.mActivity.cacheService.contains(cache_key)) {
              CacheItem cache_item = this.mActivity.cacheService.getItem(cache_key);
              if (cache_item.isAvailable()) {
                if (!cacheEnabled || !this.mActivity.isCached(cache_key)) {
                  this.mActivity.cacheService.setAvailable(cache_key, false);
                  has_cache_progress = true;
                }
              }
            }
          }
        }
      }
    } else {
      if (this.mActivity.playlist != null) {
        AudioCacheService cache_service = this.mActivity.cacheService;
      }
    }
    // True when at least one entry's availability or status was changed.
    return new Boolean(has_cache_progress);
  }

  @Override
  protected final void onPostExecute(Object result) {
    Boolean has_cache_progress = (Boolean) result;
    // A cancelled task leaves the list alone; otherwise the adapter redraws only when something
    // changed.
    if (!isCancelled()) {
      if (has_cache_progress) {
        BaseAdapter adapter = (BaseAdapter) this.mActivity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  @Override
  protected final void onCancelled() {
  }

}
