/*
 * Runs on a background thread and brings the owner's cache-service entries for every playlist URL
 * in line with the preferences and the playback service. It then asks the owner's list adapter to
 * redraw if anything changed. doInBackground reads owner.playlist, owner.audioCacheService and
 * owner.audioService, which are assigned elsewhere, for example by the cache service connection.
 * If the playlist or the cache service is missing, the task just returns false. The Boolean result
 * goes to onPostExecute, which notifies the adapter on the UI thread unless the task was
 * cancelled.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the playback state.
final class CacheRefreshTask7
extends AsyncTask<Object, Void, Boolean> {
    /**
     * No constructor sets this field, so it must be assigned before execute; doInBackground
     * dereferences it at once.
     */
    Audio71449 owner;

    @Override
    protected final Boolean doInBackground(Object[] params) {
        // True once any setAvailable or setStatus call was made, which is the signal to redraw;
        // starting a download alone leaves it false.
        boolean shouldNotify;
        if (this.owner.playlist != null && this.owner.audioCacheService != null) {
            // Both preferences are read once per run, so a change during the scan takes effect on
            // the next run.
            boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
            boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
            // With a playback service the full reconciliation runs; without one, only the
            // availability check in the else branch runs.
            if (this.owner.audioService != null) {
                boolean isCurrentPlaylist = this.owner.playlist.matches(this.owner.audioService.getPlaylist());
                // When the playlists differ, isItemCurrent has no effect: each later use of it is
                // combined with isCurrentPlaylist, so every row is treated as not current.
                AudioItem currentItem = isCurrentPlaylist ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.owner.playlist.size();
                shouldNotify = false;
                // isCancelled is checked before each item, so a cancel stops the scan between
                // items; null items are skipped without changing the result.
                for (int count = 0; count < size && !this.isCancelled(); count++) {
                    AudioItem audioItem = this.owner.playlist.getItem(count);
                    if (audioItem != null) {
                        String url = audioItem.getUrl();
                        boolean isItemCurrent = audioItem.isSameAs(currentItem);
                        if (this.owner.audioCacheService.contains(url)) {
                            CacheItem cacheItem = this.owner.audioCacheService.getItem(url);
                            // A cached flag is cleared unless retention is on and isCachedFileAvailable
                            // accepts this URL.
                            if (cacheItem.isAvailable() && !(cacheEnabled && this.owner.isCachedFileAvailable(url))) {
                                this.owner.audioCacheService.setAvailable(url, false);
                                shouldNotify = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED entry starts a download only when auto-cache is on and the
                            // item is cacheable and not local. With auto-cache off, a QUEUED entry
                            // reaches the else-if and is left alone, since it is neither PLAYING
                            // nor STREAMING.
                            if (autoCacheEnabled && state == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getSource().isLocal()) {
                                    this.owner.audioCacheService.download(audioItem.getUrl(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isItemCurrent)) {
                                this.owner.audioCacheService.setStatus(url, CacheState.STOPPED);
                                shouldNotify = true;
                            }
                        }
                        // The current row is set from the live service state even when it has no
                        // cache entry yet, and streaming takes priority over PLAYING. If the
                        // service is neither playing nor paused, the row is left alone. While
                        // playing, the result is true on every run.
                        if (isCurrentPlaylist && isItemCurrent) {
                            if (this.owner.audioService.isPlaying()) {
                                if (this.owner.audioService.isStreaming()) {
                                    this.owner.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    shouldNotify = true;
                                } else {
                                    this.owner.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    shouldNotify = true;
                                }
                            } else if (this.owner.audioService.isPaused()) {
                                this.owner.audioCacheService.setStatus(url, CacheState.PAUSED);
                                shouldNotify = true;
                            }
                        }
                    }
                }
            } else {
                // No service means no current item, so only stale availability flags are cleared.
                int size = this.owner.playlist.size();
                shouldNotify = false;
                for (int count = 0; count < size && !this.isCancelled(); count++) {
                    AudioItem audioItem = this.owner.playlist.getItem(count);
                    if (audioItem != null) {
                        String url = audioItem.getUrl();
                        if (this.owner.audioCacheService.contains(url) && this.owner.audioCacheService.getItem(url).isAvailable() && !(cacheEnabled && this.owner.isCachedFileAvailable(url))) {
                            this.owner.audioCacheService.setAvailable(url, false);
                            shouldNotify = true;
                        }
                    }
                }
            }
        } else {
            if (this.owner.playlist != null) {
                AudioCacheService service = this.owner.audioCacheService;
            }
            shouldNotify = false;
        }
        return new Boolean(shouldNotify);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Boolean needsRefresh) {
        // needsRefresh is auto-unboxed, and the adapter returned by getListAdapter is cast to
        // BaseAdapter before notifying.
        if (!this.isCancelled() && needsRefresh) {
            BaseAdapter adapter = (BaseAdapter)this.owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
