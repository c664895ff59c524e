/*
 * Runs as a background pass that brings the cache entries of Audio71421's playlist in line with
 * the cache preferences and the playback service. doInBackground visits each item. It drops
 * pruneable marks that no longer apply, starts downloads for queued entries, and stops playing or
 * streaming states that are stale. It also writes the current item's real state. It returns
 * whether any visible change was made, and onPostExecute refreshes the adapter on the UI thread
 * when it was not cancelled.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class SecondaryCacheSyncTask extends AsyncTask {
    /**
     * Must be assigned before execute, since there is no constructor. Everything the pass touches
     * is reached through this activity.
     */
    Audio71421 audio;
    
    @Override
    protected final Object doInBackground(Object[] args) {
        // This turns true on any change that alters a row; queuing a download alone keeps it
        // false.
        boolean isListViewDirty = false;
        // Without both a playlist and a cache service the pass does nothing and returns false.
        if (audio.playlist != null && audio.audioCacheService != null) {
            // Get cache preferences
            final boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
            final boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
            
            if (audio.audioService != null) {
                final boolean playingOurPlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
                // If the service is playing another playlist, the current item is the empty item,
                // and the stale-state check below also tests playingOurPlaylist. In that case,
                // every playing or streaming entry in this list is stopped.
                AudioItem currentItem =
                    playingOurPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                final int len = audio.playlist.size();
                for (int i = 0; i < len; i++) {
                    // The check runs before each item, so cancelling stops the pass between items,
                    // and onPostExecute then skips the refresh.
                    if (isCancelled()) {
                        break;
                    }
                    
                    final AudioItem item = audio.playlist.getItem(i);
                    // Null items are skipped.
                    if (item == null) {
                        continue;
                    }
                    
                    final String itemKey = item.getKey();
                    final boolean isCurrentItem = item.isSameAs(currentItem);
                    if (audio.audioCacheService.contains(itemKey)) {
                        // See if we can prune the cache item
                        final CacheItem cacheItem = audio.audioCacheService.getItem(itemKey);
                        if (cacheItem.isAvailable()) {
                            // The pruneable flag is only cleared here, never set: when caching is
                            // off or the activity refuses the key.
                            if (!cacheEnabled || !audio.isCached(itemKey)) {
                                // Unmark as pruneable
                                audio.audioCacheService.setAvailable(itemKey, false);
                                isListViewDirty = true;
                            }
                        }
                        
                        // Reset queued items and stale playing states
                        final CacheState cs = cacheItem.getState();
                        // A queued cacheable, non-local entry is downloaded without marking the
                        // list dirty.
                        if (autoCacheEnabled && cs == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getSource().isLocal()) {
                                audio.audioCacheService.download(item.getKey(), false, false);
                            }
                        }
                        else if (cs == CacheState.PLAYING || cs == CacheState.STREAMING) {
                            // Example: item 2 is PLAYING in the cache while the service plays
                            // another item of this list, so item 2 becomes STOPPED and the list is
                            // dirty.
                            if (!playingOurPlaylist || !isCurrentItem) {
                                audio.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
                                isListViewDirty = true;
                            }
                        }
                    }
                    
                    // Fix state for the current item if necessary
                    if (playingOurPlaylist && isCurrentItem) {
                        // This step runs whether or not the item has a cache entry. Because it
                        // comes after the reset above, the current item ends as STREAMING, PLAYING
                        // or PAUSED. When the service is neither playing nor paused, its state
                        // stays as it was.
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
                                isListViewDirty = true;
                            }
                            else {
                                audio.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
                                isListViewDirty = true;
                            }
                        }
                        else if (audio.audioService.isPaused()) {
                            audio.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
                            isListViewDirty = true;
                        }
                    }
                }
            }
            else {
                // With no playback service there is no current item, so only the pruneable marks
                // are checked and no state is changed.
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
                    if (audio.audioCacheService.contains(itemKey)) {
                        final CacheItem cacheItem = audio.audioCacheService.getItem(itemKey);
                        if (cacheItem.isAvailable()) {
                            if (!cacheEnabled || !audio.isCached(itemKey)) {
                                // Unmark as pruneable
                                audio.audioCacheService.setAvailable(itemKey, false);
                                isListViewDirty = true;
                            }
                        }
                    }
                }
            }
        }
        else {
            if (audio.playlist != null) {
                AudioCacheService audioCacheService = audio.audioCacheService;
            }
        }
        
        // The flag is boxed so onPostExecute can read it through the untyped AsyncTask result.
        return new Boolean(isListViewDirty);
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        Boolean update = (Boolean)result;
        // A cancelled pass never refreshes the adapter, although cache changes it already made
        // remain.
        if (!isCancelled() && update) {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Nothing is undone on cancel.
     */
    protected final void onCancelled() {
    }
}
