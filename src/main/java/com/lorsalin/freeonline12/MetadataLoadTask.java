/*
 * Runs a background pass over the activity's playlist that brings cache entries in line with
 * playback. Available entries are marked unavailable unless caching is on and the track is cached,
 * and queued entries may start downloading. Stale playing or streaming states become STOPPED, and
 * the service's current item gets PLAYING, STREAMING or PAUSED. doInBackground reports whether any
 * entry changed, and onPostExecute refreshes the list adapter only in that case.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// AsyncTask that syncs the cache states of the playlist items in the background
final class MetadataLoadTask extends AsyncTask {
    /**
     * This must be assigned before execute, because doInBackground reads it without a null check.
     */
    Audio71450 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Set to true on every setAvailable or setStatus call; download requests alone leave it
        // false.
        boolean updatedCache = false;
        AudioItem currentItem;
        int playlistSize;
        
        // Without a playlist or cache service there is nothing to sync, so the method returns
        // false and no refresh happens.
        if (activity.playlist == null || activity.audioCacheService == null) {
            if (activity.playlist != null) {
                AudioCacheService audioCacheService = activity.audioCacheService;
            }
            return new Boolean(false);
        }
        
        // Both preferences are read once per pass, so a change made during the pass takes effect
        // on the next run.
        boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
        boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
        
        // Without a player service, only the availability check runs and play states are left
        // untouched.
        if (activity.audioService == null) {
            // No service connected
            playlistSize = activity.playlist.size();
            // The size is captured before the loop, and the loop stops early once cancellation is
            // requested.
            for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                currentItem = activity.playlist.getItem(i);
                if (currentItem == null) continue;
                String id = currentItem.getKey();
                if (activity.audioCacheService.contains(id)) {
                    CacheItem cacheItem = activity.audioCacheService.getItem(id);
                    // Demotes entries unless caching is enabled and the track is cached. For
                    // example, with caching off, every available entry becomes unavailable.
                    if (cacheItem.isAvailable() && !(cacheEnabled && Audio71450.isTrackCached(activity, id))) {
                        activity.audioCacheService.setAvailable(id, false);
                        updatedCache = true;
                    }
                }
            }
        } else {
            // Using a service. See if it's running this playlist.
            boolean isCurrentPlaylist = activity.playlist.isSame(activity.audioService.getPlaylist());
            
            // If the service is playing another playlist, items are compared against
            // AudioItem.empty(). The state updates below also require isCurrentPlaylist.
            AudioItem currentPlayingItem;
            if (isCurrentPlaylist) {
                AudioItem item = activity.audioService.getCurrentItem();
                currentPlayingItem = item;
            } else {
                currentPlayingItem = AudioItem.empty();
            }
            
            playlistSize = activity.playlist.size();
            
            for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                currentItem = activity.playlist.getItem(i);
                if (currentItem == null) continue;
                
                String id = currentItem.getKey();
                boolean playingItem = currentItem.isSameAs(currentPlayingItem);
                
                // Update cache flags and states of items known to the cache
                if (activity.audioCacheService.contains(id)) {
                    CacheItem cacheItem = activity.audioCacheService.getItem(id);
                    
                    if (cacheItem.isAvailable() && !(cacheEnabled && Audio71450.isTrackCached(activity, id))) {
                        activity.audioCacheService.setAvailable(id, false);
                        updatedCache = true;
                    }
                    
                    CacheState cacheState = cacheItem.getState();
                    // With auto-cache on, a QUEUED entry gets a download request only if the item
                    // is cacheable and not a live stream.
                    if (autoCacheEnabled && cacheState == CacheState.QUEUED) {
                        if (currentItem.isCacheable()) {
                            if (!currentItem.getSource().isLiveStream()) {
                                activity.audioCacheService.download(currentItem.getKey(), false, false);
                            }
                        }
                    } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isCurrentPlaylist || !playingItem)) {
                        // A PLAYING or STREAMING entry that is not the service's current item is
                        // stale and is reset to STOPPED.
                        activity.audioCacheService.setStatus(id, CacheState.STOPPED);
                        updatedCache = true;
                    }
                }
                
                // Set playing or streaming states appropriately for the current item
                if (isCurrentPlaylist && playingItem) {
                    // This runs whether or not the cache knew the id. While the service plays, the
                    // current item is rewritten on every pass, so each run returns true. Streaming
                    // takes precedence over PLAYING, and a stopped service leaves the status
                    // unchanged.
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.audioCacheService.setStatus(id, CacheState.STREAMING);
                            updatedCache = true;
                        } else {
                            activity.audioCacheService.setStatus(id, CacheState.PLAYING);
                            updatedCache = true;
                        }
                    } else if (activity.audioService.isPaused()) {
                        activity.audioCacheService.setStatus(id, CacheState.PAUSED);
                        updatedCache = true;
                    }
                }
            }
        }
        
        return new Boolean(updatedCache);
    }
    
    // Method called on the UI thread after the task has been cancelled via cancel (boolean).
    @Override
    protected final void onCancelled() {
    }

    // Method called on the UI thread after doInBackground has finished.
    @Override
    protected final void onPostExecute(Object result) {
        // A cancelled task never touches the adapter, and the adapter may still be null before the
        // list is set up.
        if (!isCancelled() && ((Boolean)result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
