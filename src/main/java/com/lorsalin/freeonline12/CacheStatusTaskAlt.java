/*
 * Runs as an AsyncTask over the playlist of the Audio71375 it holds. doInBackground walks every
 * item and brings its AudioCacheService entry in line with PlaybackPrefs and AudioService: the
 * available flag, the cache state, and a fresh download for queued items. It returns a Boolean,
 * and onPostExecute acts on it on the UI thread. The activity field must be set before the task
 * runs, because doInBackground dereferences it and nothing here assigns it.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Checks each playlist item's cache entry against the cache settings and player state off the UI
 * thread. It returns whether anything changed, so the list is redrawn only then.
 */
final class CacheStatusTaskAlt extends AsyncTask {
    /**
     * Assigned by the caller before execute. It is read on the worker thread and later on the UI
     * thread in onPostExecute.
     */
    Audio71375 activity;

    protected final Object doInBackground(Object[] unused) {
        boolean changed = false;
        // With no playlist or no bound cache service there is nothing to compare, so the result is
        // false and the list is not redrawn.
        if (activity.playlist == null || activity.audioCacheService == null) {
            if (activity.playlist != null) {
                AudioCacheService audioCacheService = activity.audioCacheService;
            }
            changed = false;
        } else {
            // The preferences are sampled once per run, so a change made mid-loop takes effect on
            // the next run.
            boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
            boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
            // With a player service, each item is also compared with what it is playing. Without
            // one, only available flags are cleared.
            if (activity.audioService != null) {
                boolean isCurrentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                // For a playlist that is not the service's, AudioItem.empty() is used as the
                // current item. The isCurrentPlaylist checks below also rule every item out as
                // current.
                AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                // The loop tests isCancelled before each item, so a cancel halts it between items
                // while earlier changes stay.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUrl();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if (activity.audioCacheService.contains(url)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(url);
                            // The cached flag is cleared when caching is off or
                            // isCached is false for this url.
                            if (cacheItem.isAvailable() && (!cacheEnabled || !activity.isCached(url))) {
                                activity.audioCacheService.setAvailable(url, false);
                                changed = true;
                            }
                            // The state is taken from the CacheItem fetched before setAvailable
                            // was called.
                            CacheState state = cacheItem.getState();
                            // With auto-cache on, a QUEUED item that is cacheable and not local
                            // is enqueued again. Otherwise a PLAYING or STREAMING mark on any item
                            // but the current one becomes STOPPED.
                            if (!autoCacheEnabled || state != CacheState.QUEUED) {
                                // Example: with auto-cache on and a QUEUED, cacheable, non-local
                                // item, a download is started. With auto-cache off and a PLAYING
                                // item that is not current, it becomes STOPPED.
                                if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                        && (!isCurrentPlaylist || !isCurrentItem)) {
                                    activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            } else if (item.isCacheable() && !item.getSource().isLocal()) {
                                // changed is not set for a download, so re-queuing alone triggers
                                // no redraw.
                                activity.audioCacheService.download(item.getUrl(), false, false);
                            }
                        }
                        // This applies even when the url has no cache entry. A current item that
                        // is neither playing nor paused keeps its previous state.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // No player service is bound, so each item only has its available flag checked.
                int count = activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUrl();
                        if (activity.audioCacheService.contains(url) && activity.audioCacheService.getItem(url).isAvailable()
                                && (!cacheEnabled || !activity.isCached(url))) {
                            activity.audioCacheService.setAvailable(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // Boxed because the raw AsyncTask hands onPostExecute an Object.
        return new Boolean(changed);
    }

    protected final void onPostExecute(Object result) {
        // A cancelled run never redraws. The cast is sound because doInBackground returns only a
        // Boolean.
        if (!isCancelled() && ((Boolean) result).booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cancelling reverts nothing; updates already sent to the cache service remain.
     */
    protected final void onCancelled() {
    }
}
