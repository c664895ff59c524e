/*
 * Reconciles Audio71384's playlist with the audio cache service in the background. It clears
 * availability for entries that can no longer be used and starts queued downloads when auto
 * caching is on. It also sets each entry's status from what the audio service is playing. The
 * Boolean result tells onPostExecute whether to redraw the list on the UI thread.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask {
  
  /**
   * Must be assigned before execute; the task reads the playlist and both services through it.
   */
  Audio71384 mActivity;
  
  @Override
  protected final Object doInBackground(Object[] unused) {
    boolean has_cache_progress = false;
    if (this.mActivity.playlist != null) {
      // Nothing is checked without a cache service, so the task reports no change.
      if (this.mActivity.audioCacheService != null) {
        boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
        boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
        // Playback status is only matched when the audio service is bound; otherwise the second
        // loop checks availability alone.
        if (this.mActivity.audioService != null) {
          boolean is_current_playlist = this.mActivity.playlist.matches(this.mActivity.audioService.getPlaylist());
          AudioItem compare_item;
          // Items of a playlist the service isn't playing are compared against an empty item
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
              if (this.mActivity.audioCacheService.contains(cache_key)) {
                CacheItem cache_item = this.mActivity.audioCacheService.getItem(cache_key);
                if (cache_item.isAvailable()) {
                  // the cached flag is dropped when the cached copy can no longer be used
                  if (!cacheEnabled || !this.mActivity.isCached(cache_key)) {
                    this.mActivity.audioCacheService.setAvailable(cache_key, false);
                    has_cache_progress = true;
                  }
                }
                CacheState status = cache_item.getState();
                // A queued entry is downloaded only with auto caching on and only for cacheable
                // items whose source isn't local.
                if (autoCacheEnabled && status == CacheState.QUEUED) {
                  if (item.isCacheable()) {
                    if (!item.getSource().isLocal()) {
                      this.mActivity.audioCacheService.download(item.getUrl(), false, false);
                    }
                  }
                } else {
                  // Playing or streaming marks left on any item other than the service's current
                  // one are reset to STOPPED.
                  if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                    if (!is_current_playlist || !is_current_item) {
                      this.mActivity.audioCacheService.setStatus(cache_key, CacheState.STOPPED);
                      has_cache_progress = true;
                    }
                  }
                }
              }
              // The service's current item gets STREAMING, PLAYING or PAUSED from its state; a
              // stopped service leaves the status as it was.
              if (is_current_playlist && is_current_item) {
                if (this.mActivity.audioService.isPlaying()) {
                  if (this.mActivity.audioService.isStreaming()) {
                    this.mActivity.audioCacheService.setStatus(cache_key, CacheState.STREAMING);
                    has_cache_progress = true;
                  } else {
                    this.mActivity.audioCacheService.setStatus(cache_key, CacheState.PLAYING);
                    has_cache_progress = true;
                  }
                } else {
                  if (this.mActivity.audioService.isPaused()) {
                    this.mActivity.audioCacheService.setStatus(cache_key, CacheState.PAUSED);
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
              if (this.mActivity.audioCacheService.contains(cache_key)) {
                CacheItem cache_item = this.mActivity.audioCacheService.getItem(cache_key);
                if (cache_item.isAvailable()) {
                  if (!cacheEnabled || !this.mActivity.isCached(cache_key)) {
                    this.mActivity.audioCacheService.setAvailable(cache_key, false);
                    has_cache_progress = true;
                  }
                }
              }
            }
          }
        }
      } else {
        if (this.mActivity.playlist != null) {
          AudioCacheService cache_service = this.mActivity.audioCacheService;
        }
      }
    }
    // True if any availability or status was written, so the list only redraws when needed.
    return new Boolean(has_cache_progress);
  }

  @Override
  protected final void onPostExecute(Object result) {
    Boolean has_cache_progress = (Boolean) result;
    // After cancellation the result is dropped and the adapter isn't touched.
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
