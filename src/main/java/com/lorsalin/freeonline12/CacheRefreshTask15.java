/*
 * Runs off the main thread to bring each playlist entry's record in audioCacheService in line with
 * the cache preferences, the cache check and the player's current track. doInBackground returns a
 * Boolean telling whether any record was changed. onPostExecute reads that Boolean and, unless the
 * task was cancelled, calls notifyDataSetChanged on the activity's list adapter. The activity
 * field is never assigned in this class, so it must be set before the task is executed.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask15 extends AsyncTask {
    Audio71425 activity;

    // Brings the cache states of the playlist entries in line with the files and the player; returns whether anything changed.
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // Both preferences are read once per run, so a change made during the loop takes
            // effect only on the next run.
            boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
            boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
            if (this.activity.audioService != null) {
                // Playing, paused and streaming states are applied only when the shown playlist
                // matches the player's playlist; otherwise an empty item stands in as the current
                // item.
                boolean samePlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.activity.playlist.size();
                changed = false;
                // isCancelled is checked before each entry, so a cancel stops the loop partway and
                // keeps the changes already made to the cache service.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem entry = this.activity.playlist.getItem(i);
                    if (entry != null) {
                        String fileName = entry.getKey();
                        boolean isCurrent = entry.isSameAs(currentItem);
                        if (this.activity.audioCacheService.contains(fileName)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(fileName);
                            // An available entry is marked unavailable unless caching is on
                            // and isCached reports the file.
                            if (cacheItem.isAvailable() && !(cacheEnabled && this.activity.isCached(fileName))) {
                                this.activity.audioCacheService.setAvailable(fileName, false);
                                changed = true;
                            }
                            CacheState status = cacheItem.getState();
                            // A queued download starts only when auto-cache is on, and only for
                            // cacheable entries that are not local.
                            if (autoCacheEnabled && status == CacheState.QUEUED) {
                                if (entry.isCacheable() && !entry.getSource().isLocal()) {
                                    this.activity.audioCacheService.download(entry.getKey(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.activity.audioCacheService.setStatus(fileName, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs whether or not the entry has a cache record. Example: the
                        // current track while the player streams becomes STREAMING; a track that
                        // is neither playing nor paused keeps its status. changed is set even when
                        // the status was already the same, so while a track plays every run
                        // refreshes the list.
                        if (samePlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(fileName, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(fileName, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(fileName, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a bound player only availability is checked, and play states are left as
                // they are.
                int size = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem entry = this.activity.playlist.getItem(i);
                    if (entry != null) {
                        String fileName = entry.getKey();
                        if (this.activity.audioCacheService.contains(fileName) && this.activity.audioCacheService.getItem(fileName).isAvailable()
                                && !(cacheEnabled && this.activity.isCached(fileName))) {
                            this.activity.audioCacheService.setAvailable(fileName, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.audioCacheService;
            }
            // Without a playlist or a cache service the task reports no change.
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task skips the refresh even if it has already changed cache records.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
