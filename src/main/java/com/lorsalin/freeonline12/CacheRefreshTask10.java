/*
 * Reconciles the cache service's availability flags and per-item states with the activity's
 * playlist and the playback service, in the background. doInBackground reads the activity's
 * playlist, cacheService and audioService and returns whether it changed anything. onPostExecute
 * refreshes the list adapter only for a true result. If no audio service is bound, only
 * availability is reconciled; otherwise stale playing states are stopped, queued items can be
 * downloaded, and the current item mirrors the service.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask10 extends AsyncTask<Void, Void, Boolean> {

    Audio71389 activity;

    @Override
    protected final Boolean doInBackground(Void... unused) {
        boolean changed = false;
        // Either field may be null, for example after the cache connection clears cacheService on
        // disconnect; the task then reports no change.
        if (activity.playlist == null || activity.cacheService == null) {
            return changed;
        }

        // Preferences are read once, so a settings change during the loop does not split items
        // between old and new rules.
        final boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
        final boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();

        if (activity.audioService != null) {
            final boolean isSamePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
            // An empty item stands in as current when the service plays a different playlist;
            // isCurrentItem is only used together with isSamePlaylist.
            final AudioItem playingItem = isSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
            final int count = activity.playlist.size();
            // The loop ends once the task is cancelled. Earlier writes remain, and the adapter
            // refresh is skipped.
            for (int i = 0; i < count && !isCancelled(); i++) {
                final AudioItem item = activity.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                final String itemId = item.getKey();
                final boolean isCurrentItem = item.isSameAs(playingItem);
                if (activity.cacheService.contains(itemId)) {
                    CacheItem cachedItem = activity.cacheService.getItem(itemId);
                    if (cachedItem.isAvailable()) {
                        // A downloaded entry loses that flag unless caching is on and the item
                        // is protected.
                        boolean keep = cacheEnabled && activity.isCachedFile(itemId);
                        if (!keep) {
                            activity.cacheService.setAvailable(itemId, false);
                            changed = true;
                        }
                    }
                    CacheState cacheState = cachedItem.getState();
                    // Auto-cache downloads only queued items that are cacheable and not live
                    // streams; a download alone does not mark the run as changed.
                    if (autoCacheEnabled && cacheState == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getSource().isLiveStream()) {
                            activity.cacheService.download(item.getKey(), false, false);
                        }
                    } else {
                        // Any item still marked PLAYING or STREAMING that is not the service's
                        // current item is set to STOPPED.
                        if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                            if (!isSamePlaylist || !isCurrentItem) {
                                activity.cacheService.setStatus(itemId, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                }

                // The current item takes STREAMING, PLAYING or PAUSED from the service, even
                // without a cache entry. While playing, this marks a change on every run; when
                // neither playing nor paused, the state is kept.
                if (isSamePlaylist && isCurrentItem) {
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.cacheService.setStatus(itemId, CacheState.STREAMING);
                            changed = true;
                        } else {
                            activity.cacheService.setStatus(itemId, CacheState.PLAYING);
                            changed = true;
                        }
                    } else {
                        if (activity.audioService.isPaused()) {
                            activity.cacheService.setStatus(itemId, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // With no audio service, playback states stay as they are and only availability flags
            // are reconciled.
            int count = activity.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    final String itemId = item.getKey();
                    if (activity.cacheService.contains(itemId) && activity.cacheService.getItem(itemId).isAvailable()) {
                        boolean keep = cacheEnabled && activity.isCachedFile(itemId);
                        if (!keep) {
                            activity.cacheService.setAvailable(itemId, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled() {
        // No-op: cancellation is handled by isCancelled() checks in doInBackground
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // Refreshes the adapter only if the run was not cancelled and wrote a change.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
