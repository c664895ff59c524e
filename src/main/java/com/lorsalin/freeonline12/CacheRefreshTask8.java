/*
 * Background pass that brings the cache service's per-item records in line with the Audio71385
 * playlist, the current preferences and the playback service. For each playlist item found in the
 * cache, it may clear the available flag, start a queued download or stop a stale PLAYING or
 * STREAMING record. It also marks the current item as PLAYING, STREAMING or PAUSED. doInBackground
 * returns whether any record changed, and onPostExecute then refreshes the list adapter unless the
 * task was cancelled. The audio field must be assigned before execute, since the constructor
 * leaves it null.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask8 extends AsyncTask {
    Audio71385 audio;

    CacheRefreshTask8() {
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        boolean z;
        // Without a playlist or a bound cache service there is nothing to reconcile, and the
        // result is false.
        if (this.audio.playlist != null && this.audio.audioCacheService != null) {
            boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
            boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
            // With a playback service, records are also compared against the playing item; without
            // one, only the availability rule runs.
            if (this.audio.audioService != null) {
                boolean isSameAs = this.audio.playlist.matches(this.audio.audioService.getPlaylist());
                // When the playlists differ, the comparison uses AudioItem.empty(), and since the
                // check below also requires isSameAs, no entry counts as current.
                AudioItem currentItem = isSameAs ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.audio.playlist.size();
                z = false;
                // isCancelled is checked before each item, so a cancel stops the pass midway and
                // keeps the changes already made.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem itemAt = this.audio.playlist.getItem(i);
                    if (itemAt != null) {
                        String key = itemAt.getKey();
                        boolean matches = itemAt.isSameAs(currentItem);
                        if (this.audio.audioCacheService.contains(key)) {
                            CacheItem item = this.audio.audioCacheService.getItem(key);
                            // With caching off, every available entry is marked unavailable; with
                            // it on, items in use are kept.
                            if (item.isAvailable() && (!cacheEnabled || !this.audio.isCachedFile(key))) {
                                this.audio.audioCacheService.setAvailable(key, false);
                                z = true;
                            }
                            CacheState cacheState = item.getState();
                            // QUEUED records are acted on only with auto-caching on; otherwise
                            // they fall to the else-if, which a QUEUED state never satisfies.
                            if (autoCacheEnabled && cacheState == CacheState.QUEUED) {
                                // Queued entries start downloading only for cacheable items whose
                                // source is not local. Starting a download does not
                                // count as a change.
                                if (itemAt.isCacheable() && !itemAt.getSource().isLocal()) {
                                    this.audio.audioCacheService.download(itemAt.getKey(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isSameAs || !matches)) {
                                this.audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                z = true;
                            }
                        }
                        // Runs whether or not the key had a cache record; a service that is
                        // neither playing nor paused leaves the record's status as it was.
                        if (isSameAs && matches) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                } else {
                                    this.audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                }
                                z = true;
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                z = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service, only the same availability rule applies and no
                // status is touched.
                int size2 = this.audio.playlist.size();
                z = false;
                for (int i2 = 0; i2 < size2 && !isCancelled(); i2++) {
                    AudioItem itemAt2 = this.audio.playlist.getItem(i2);
                    if (itemAt2 != null) {
                        String key2 = itemAt2.getKey();
                        if (this.audio.audioCacheService.contains(key2) && this.audio.audioCacheService.getItem(key2).isAvailable() && (!cacheEnabled || !this.audio.isCachedFile(key2))) {
                            this.audio.audioCacheService.setAvailable(key2, false);
                            z = true;
                        }
                    }
                }
            }
        } else {
            z = false;
        }
        // Boxed because the raw AsyncTask passes an Object result to onPostExecute.
        return new Boolean(z);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // A cancelled task or a pass with no change leaves the list alone, and a missing adapter
        // is skipped.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.audio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
