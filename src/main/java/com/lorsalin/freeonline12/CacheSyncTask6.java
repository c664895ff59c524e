/*
 * Runs as a background task that reconciles the cache entry of each playlist item with the cache
 * preferences and the playback service, and reports whether any row changed. doInBackground walks
 * the playlist. It clears pruneable marks that no longer apply, starts downloads for queued
 * entries, stops stale playing or streaming states, and sets the current item's state from the
 * service. onPostExecute then refreshes the list adapter on the UI thread unless the task was
 * cancelled.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6 extends AsyncTask {
    /**
     * No constructor assigns this, so the caller must set it before execute; every step reads the
     * playlist and both services through it.
     */
    Audio71420 audio;
    
    @Override
    protected final Object doInBackground(Object[] args) {
        // Any change that alters a row's look sets this to true; a started download alone leaves
        // it false.
        boolean isListViewDirty = false;
        // Without both a playlist and a cache service nothing is checked, and the result is false.
        if (audio.playlist != null && audio.cacheService != null) {
            // Get cache preferences
            final boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
            final boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
            
            if (audio.audioService != null) {
                final boolean playingOurPlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
                // When the service plays another playlist, the current item is the empty item, and
                // the stale-state check below also tests playingOurPlaylist. As a result, every
                // playing or streaming entry in our list gets stopped.
                AudioItem currentItem =
                    playingOurPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                final int len = audio.playlist.size();
                for (int i = 0; i < len; i++) {
                    // Cancellation is checked once per item, so a cancelled pass stops between
                    // items; onPostExecute then ignores the result.
                    if (isCancelled()) {
                        break;
                    }
                    
                    final AudioItem item = audio.playlist.getItem(i);
                    // Empty slots in the playlist are skipped.
                    if (item == null) {
                        continue;
                    }
                    
                    final String itemKey = item.getKey();
                    final boolean isCurrentItem = item.isSameAs(currentItem);
                    if (audio.cacheService.contains(itemKey)) {
                        // See if we can prune the cache item
                        final CacheItem cacheItem = audio.cacheService.getItem(itemKey);
                        if (cacheItem.isAvailable()) {
                            // The pruneable flag is only ever cleared here, when caching is off or
                            // the activity refuses this key; it is never set.
                            if (!cacheEnabled || !audio.isCached(itemKey)) {
                                // Unmark as pruneable
                                audio.cacheService.setAvailable(itemKey, false);
                                isListViewDirty = true;
                            }
                        }
                        
                        // Reset queued items and stale playing states
                        final CacheState cs = cacheItem.getState();
                        // A queued entry that is cacheable and not local is downloaded; this alone
                        // does not mark the list dirty.
                        if (autoCacheEnabled && cs == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getSource().isLocal()) {
                                audio.cacheService.download(item.getKey(), false, false);
                            }
                        }
                        else if (cs == CacheState.PLAYING || cs == CacheState.STREAMING) {
                            // Example: item 3 is STREAMING in the cache while the service plays a
                            // different item of our list, so item 3 is set to STOPPED and the list
                            // is marked dirty.
                            if (!playingOurPlaylist || !isCurrentItem) {
                                audio.cacheService.setStatus(itemKey, CacheState.STOPPED);
                                isListViewDirty = true;
                            }
                        }
                    }
                    
                    // Fix state for the current item if necessary
                    if (playingOurPlaylist && isCurrentItem) {
                        // This step runs even when the item has no cache entry. Because it comes
                        // after the reset above, the current item ends as STREAMING, PLAYING or
                        // PAUSED. If the service is neither playing nor paused, the state is left
                        // alone.
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.cacheService.setStatus(itemKey, CacheState.STREAMING);
                                isListViewDirty = true;
                            }
                            else {
                                audio.cacheService.setStatus(itemKey, CacheState.PLAYING);
                                isListViewDirty = true;
                            }
                        }
                        else if (audio.audioService.isPaused()) {
                            audio.cacheService.setStatus(itemKey, CacheState.PAUSED);
                            isListViewDirty = true;
                        }
                    }
                }
            }
            else {
                // Without a playback service there is no current item to compare against, so only
                // the pruneable marks are checked and states stay as they are.
                final int len = audio.playlist.size();
                for (int i = 0; i < len; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    
                    AudioItem item = audio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    
                    final String itemKey = item.getKey();
                    if (audio.cacheService.contains(itemKey)) {
                        final CacheItem cacheItem = audio.cacheService.getItem(itemKey);
                        if (cacheItem.isAvailable()) {
                            if (!cacheEnabled || !audio.isCached(itemKey)) {
                                // Unmark as pruneable
                                audio.cacheService.setAvailable(itemKey, false);
                                isListViewDirty = true;
                            }
                        }
                    }
                }
            }
        }
        else {
            if (audio.playlist != null) {
                AudioCacheService audioCacheService = audio.cacheService;
            }
        }
        
        // The flag is boxed so onPostExecute can read it back through the untyped AsyncTask
        // result.
        return new Boolean(isListViewDirty);
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        Boolean update = (Boolean)result;
        // A cancelled task never refreshes the adapter, even though changes it already made to the
        // cache remain.
        if (!isCancelled() && update) {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Nothing is rolled back on cancel.
     */
    protected final void onCancelled() {
    }
}
