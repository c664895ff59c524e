/*
 * Background sweep over the activity's playlist that reconciles cache entries with the player.
 * With a playback service present, it marks entries unavailable, queues downloads for queued
 * remote items when auto-cache is on, stops stale playing or streaming states, and sets the
 * current item's state from the service. Without a service, only availability is checked. The
 * sweep returns whether any entry changed, and onPostExecute refreshes the list adapter only in
 * that case.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Drops cache entries whose files are gone and syncs cache states with the player.
final class CacheRefreshTask13 extends AsyncTask {
    /**
     * Must be assigned before execute, since the constructor leaves it null and doInBackground
     * reads it at once.
     */
    Audio71422 audio;

    CacheRefreshTask13() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Reporting false means onPostExecute leaves the list untouched.
        if (audio.playlist == null || audio.audioCacheService == null) {
            return new Boolean(false);
        }
        boolean wasModified = false;
        boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
        boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
        int size;
        int i;
        if (audio.audioService != null) {
            // The current item counts only when this activity's list is the one the service is
            // playing. Otherwise AudioItem.empty() stands in for it in the isSameAs checks.
            boolean isPlayingList = audio.playlist.matches(audio.audioService.getPlaylist());
            AudioItem currentItem = isPlayingList ? audio.audioService.getCurrentItem() : AudioItem.empty();
            size = audio.playlist.size();
            i = 0;
            // Stops early once cancelled. AsyncTask then calls onCancelled instead of
            // onPostExecute, so the partial result is dropped.
            while (i < size && !isCancelled()) {
                AudioItem item = audio.playlist.getItem(i);
                if (item != null) {
                    String mediaId = item.getKey();
                    boolean isCurrentMediaId = item.isSameAs(currentItem);

                    if (audio.audioCacheService.contains(mediaId)) {
                        CacheItem cacheItem = audio.audioCacheService.getItem(mediaId);
                        // An available entry is marked unavailable unless cacheEnabled holds and
                        // isCached returns true for it.
                        if (cacheItem.isAvailable() && !(cacheEnabled && audio.isCached(mediaId))) {
                            audio.audioCacheService.setAvailable(mediaId, false);
                            wasModified = true;
                        }
                        CacheState state = cacheItem.getState();
                        // Under auto-cache, a queued entry starts a download only for a cacheable
                        // item whose source is not local. A queued entry never reaches the stop
                        // branch below.
                        if (autoCacheEnabled && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getSource().isLocal()) {
                                audio.audioCacheService.download(item.getKey(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isPlayingList || !isCurrentMediaId)) {
                            audio.audioCacheService.setStatus(mediaId, CacheState.STOPPED);
                            wasModified = true;
                        }
                    }
                    // Runs even when the cache has no entry for the item. A playing service sets
                    // STREAMING when it streams and PLAYING when it does not, a paused one sets
                    // PAUSED, and any other service state leaves the entry alone.
                    if (isPlayingList && isCurrentMediaId) {
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.audioCacheService.setStatus(mediaId, CacheState.STREAMING);
                                wasModified = true;
                            } else {
                                audio.audioCacheService.setStatus(mediaId, CacheState.PLAYING);
                                wasModified = true;
                            }
                        } else if (audio.audioService.isPaused()) {
                            audio.audioCacheService.setStatus(mediaId, CacheState.PAUSED);
                            wasModified = true;
                        }
                    }
                }
                i++;
            }
        } else {
            // With no playback service there is no current item, so only the availability rule
            // applies.
            size = audio.playlist.size();
            i = 0;
            while (i < size && !isCancelled()) {
                AudioItem item2 = audio.playlist.getItem(i);
                if (item2 != null) {
                    String mediaId = item2.getKey();
                    if (audio.audioCacheService.contains(mediaId)) {
                        if (audio.audioCacheService.getItem(mediaId).isAvailable()) {
                            if (!(cacheEnabled && audio.isCached(mediaId))) {
                                audio.audioCacheService.setAvailable(mediaId, false);
                                wasModified = true;
                            }
                        }
                    }
                }
                i++;
            }
        }
        return new Boolean(wasModified);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean modified = (Boolean) result;
        // The list is redrawn only when the sweep changed some entry.
        if (!isCancelled() && modified) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
