package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Async task that refreshes cache state for all items in the current
 * playlist against the active playing or paused item.
 * <p>
 * Runs on a background thread to avoid blocking the UI while checking
 * each item's cache status. Returns a {@link Boolean} indicating
 * whether any cached items were modified.
 */
final class CacheRefreshTask9 extends AsyncTask<Object, Object, Object> {
    /**
     * Scans the playlist and updates cached item availability and states,
     * and syncs the playing/paused state of the active item. Aborts early
     * if the task is cancelled.
     *
     * @param params Unused
     * @return {@link Boolean#TRUE} if any cache items were modified;
     *         {@link Boolean#FALSE} otherwise
     */
    @Override
    protected Object doInBackground(Object[] params) {
        boolean hasChanges = false;

        // Bail out early when there is nothing to process
        if (audio.playlist == null || audio.audioCacheService == null) {
            return Boolean.valueOf(hasChanges);
        }

        // Preferences are read once per run, so a change during the scan applies only to the next
        // run.
        boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
        boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();

        // When the service is bound, also track the active item
        if (audio.audioService != null) {
            Playlist activePlaylist = audio.audioService.getPlaylist();
            // When the service plays a different list, every PLAYING or STREAMING entry here
            // becomes STOPPED and the active-item sync never runs.
            boolean isSameList = audio.playlist.matches(activePlaylist);
            AudioItem activeItem = isSameList ?
                    audio.audioService.getCurrentItem() : AudioItem.empty();
            int count = audio.playlist.size();
            // Cancellation is checked only between items, so the current item finishes first;
            // hasChanges still reports the work done so far.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = audio.playlist.getItem(i);
                // Null entries are skipped but still count toward size.
                if (item != null) {
                    String key = item.getKey();
                    boolean isActiveItem = item.isSameAs(activeItem);
                    if (audio.audioCacheService.contains(key)) {
                        CacheItem cacheItem = audio.audioCacheService.getItem(key);
                        // A pinned entry is marked unavailable when caching is disabled, or when
                        // its file is not kept.
                        if (cacheItem.isAvailable() && (!cacheEnabled ||
                                !audio.isCachedFile(key))) {
                            audio.audioCacheService.setAvailable(key, false);
                            hasChanges = true;
                        }
                        CacheState status = cacheItem.getState();
                        // QUEUED entries are downloaded only when auto-cache is on and the
                        // item is cacheable and not local; this branch never sets hasChanges.
                        if (autoCacheEnabled && status == CacheState.QUEUED) {
                            if (item.isCacheable() &&
                                    !item.getSource().isLocal()) {
                                audio.audioCacheService.download(
                                        item.getKey(), false, false);
                            }
                        } else if (status == CacheState.PLAYING ||
                                status == CacheState.STREAMING) {
                            // Only the service's current item in the same list may keep a playing
                            // or streaming status.
                            if (!isSameList || !isActiveItem) {
                                audio.audioCacheService.setStatus(
                                        key, CacheState.STOPPED);
                                hasChanges = true;
                            }
                        }
                    }
                    // Sync playing or paused flags on the active item
                    if (isSameList && isActiveItem) {
                        // A service that is neither playing nor paused leaves the status
                        // unchanged.
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.audioCacheService.setStatus(
                                        key, CacheState.STREAMING);
                                hasChanges = true;
                            } else {
                                audio.audioCacheService.setStatus(
                                        key, CacheState.PLAYING);
                                hasChanges = true;
                            }
                        } else if (audio.audioService.isPaused()) {
                            audio.audioCacheService.setStatus(
                                    key, CacheState.PAUSED);
                            hasChanges = true;
                        }
                    }
                }
            }
        // Service is not bound; run the unbound scan path
        } else {
            // Without a bound service only the pinned-availability check runs; statuses are never
            // touched.
            int count = audio.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = audio.playlist.getItem(i);
                if (item != null) {
                    String key = item.getKey();
                    if (audio.audioCacheService.contains(key)) {
                        CacheItem cacheItem = audio.audioCacheService.getItem(key);
                        if (cacheItem.isAvailable() && (!cacheEnabled ||
                                !audio.isCachedFile(key))) {
                            audio.audioCacheService.setAvailable(key, false);
                            hasChanges = true;
                        }
                    }
                }
            }
        }

        return Boolean.valueOf(hasChanges);
    }

    /** No additional cleanup on cancellation; handled inline at each loop check. */
    @Override
    protected void onCancelled() {
    }

    /**
     * If cache changes were made and the task was not cancelled, notifies the list
     * adapter so the UI reflects the updated cache state.
     *
     * @param result {@link Boolean#TRUE} if cache items were modified;
     *               {@link Boolean#FALSE} otherwise
     */
    @Override
    protected void onPostExecute(Object result) {
        // A cancelled task never notifies the adapter, even if entries changed before it stopped.
        boolean changed = isCancelled() ? false : ((Boolean) result).booleanValue();
        if (changed) {
            // The cast throws unless the list adapter is a BaseAdapter; a null adapter just skips
            // the refresh.
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /** Hosting activity whose playlist and cache state are scanned. */
    Audio71386 audio;
}
