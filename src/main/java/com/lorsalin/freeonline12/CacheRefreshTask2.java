/*
 * Runs in the background to bring the cache records of the activity's playlist in line with
 * preferences, files on disk and the playback service, then redraws the list on the UI thread if
 * any record changed. Each item may lose its available mark, get a queued download started, or
 * have its PLAYING, STREAMING, PAUSED or STOPPED status set from the service's current item. With
 * no service bound, the walk only fixes availability. doInBackground returns a Boolean change flag
 * that onPostExecute reads.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {
    /**
     * Assigned before execute; it is used without a null check on the background thread.
     */
    Audio71432 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean listNeedsUpdate = false;
        if (activity.playlist != null && activity.cacheService != null) {
            boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
            // Read once per run; a preference toggled mid-walk applies next time.
            boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
            if (activity.audioService != null) {
                // The current-item updates further down only happen when the service plays the
                // same playlist this screen shows.
                boolean listEqualsPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                // When the lists differ, the current-item comparison never matters, because every
                // use of isCurrentItem is paired with listEqualsPlaylist.
                AudioItem currentItem = listEqualsPlaylist?
                        activity.audioService.getCurrentItem() : AudioItem.empty();
                int n = activity.playlist.size();
                int i = 0;
                // A cancel stops the walk before the next item, and onPostExecute is then skipped
                // in favour of onCancelled.
                while (i < n && !isCancelled()) {
                    AudioItem item = activity.playlist.getItem(i);
                    // A null item is skipped; the index still moves on.
                    if (item != null) {
                        String itemKey = item.getKey();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if (activity.cacheService.contains(itemKey)) {
                            CacheItem cacheItem = activity.cacheService.getItem(itemKey);
                            // Example: with caching on and the file present the mark stays; with
                            // caching off, or the file missing, it is cleared and the list
                            // flagged.
                            if (cacheItem.isAvailable() &&
                                    (!cacheEnabled ||
                                            !activity.isCachedFileAvailable(itemKey))) {
                                activity.cacheService.setAvailable(itemKey, false);
                                listNeedsUpdate = true;
                            }
                            CacheState status = cacheItem.getState();
                            // Auto-cache downloads only cacheable, non-local items in QUEUED
                            // state, and the download alone does not flag the list.
                            if (autoCacheEnabled && status == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    activity.cacheService.download(item.getKey(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING ||
                                    status == CacheState.STREAMING) && (!listEqualsPlaylist || !isCurrentItem)) {
                                activity.cacheService.setStatus(itemKey, CacheState.STOPPED);
                                listNeedsUpdate = true;
                            }
                        }
                        // The current item mirrors the service: streaming gives STREAMING, other
                        // playback PLAYING, pause PAUSED; with the service stopped no status is
                        // written here.
                        if (listEqualsPlaylist && isCurrentItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(itemKey, CacheState.STREAMING);
                                    listNeedsUpdate = true;
                                } else {
                                    activity.cacheService.setStatus(itemKey, CacheState.PLAYING);
                                    listNeedsUpdate = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(itemKey, CacheState.PAUSED);
                                listNeedsUpdate = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // Without a playback service only availability is corrected; statuses and
                // downloads stay as they are.
                int n = activity.playlist.size();
                int i = 0;
                while (i < n && !isCancelled()) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String itemKey = item.getKey();
                        if (activity.cacheService.contains(itemKey) &&
                                activity.cacheService.getItem(itemKey).isAvailable() &&
                                (!cacheEnabled ||
                                        !activity.isCachedFileAvailable(itemKey))) {
                            activity.cacheService.setAvailable(itemKey, false);
                            listNeedsUpdate = true;
                        }
                    }
                    i++;
                }
            }
        }
        // Wrapped in a Boolean because the untyped AsyncTask carries results as Object.
        return new Boolean(listNeedsUpdate);
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean listNeedsUpdate = ((Boolean) result).booleanValue();
        // Redraws only when something changed and the task was not cancelled.
        if (!isCancelled() && listNeedsUpdate) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Empty: a cancelled run leaves the list as drawn even if records changed first.
     */
    @Override
    protected final void onCancelled() { }
}
