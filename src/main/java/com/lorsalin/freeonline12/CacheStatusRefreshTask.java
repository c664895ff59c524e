/*
 * Walks the activity's playlist on an AsyncTask background thread, bringing the cache service's
 * per-item availability and playback state in line with the preferences and the player service,
 * then redraws the list on the UI thread if anything changed. With a player service it also resets
 * stale PLAYING or STREAMING marks, queues downloads for QUEUED remote items when auto-cache is
 * on, and writes the live state of the current item; without one it only clears availability. The
 * activity field is read at once in doInBackground, so it must be assigned before execute().
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** 
 * Refresh cache status of the playlist items in a background thread.
 * <p>
 * The result of this task is whether some cache status changed, in which
 * case the list adapter (if there is one) is refreshed.
 * </p>
 */
final class CacheStatusRefreshTask
extends AsyncTask
{
    Audio71400 activity;

    @Override
    protected final Object doInBackground(final Object... params)
    {
        // Any single write to the cache service sets this, and one write is enough to trigger one
        // adapter refresh.
        boolean result = false;

        // With no playlist or no cache service nothing is read or written and the result stays
        // false.
        if (activity.playlist != null &&
            activity.audioCacheService != null)
        {
            // Preferences are read once per run, so a change made while the loop is running takes
            // effect on the next run.
            final boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
            final boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
            if (activity.audioService != null)
            {
                final boolean isPlayList =
                    activity.playlist.matches(
                        activity.audioService.getPlaylist());
                // When another playlist is playing, the empty item is compared instead, so no item
                // in this playlist counts as current.
                final AudioItem currentItem =
                    isPlayList
                        ? activity.audioService.getCurrentItem()
                        : AudioItem.empty();
                
                final int sz = activity.playlist.size();
                // Cancelling stops the loop early; statuses already written stay written.
                for (int i = 0;
                     i < sz && !isCancelled();
                     ++i)
                {
                    final AudioItem item = activity.playlist.getItem(i);
                    // Null entries are skipped without touching the cache.
                    if (item == null)
                    {
                        continue;
                    }
                    final String cacheKey = item.getKey();
                    final boolean isCurrentItem =
                        item.isSameAs(currentItem);

                    if (activity.audioCacheService.contains(
                            cacheKey))
                    {
                        final CacheItem cacheItem =
                            activity.audioCacheService.getItem(
                                cacheKey);
                        // Mark an available item unavailable unless
                        // caching is on and the activity accepts it.
                        if (cacheItem.isAvailable()
                            && !(cacheEnabled
                                && activity.isCached(
                                    cacheKey)))
                        {
                            activity.audioCacheService.setAvailable(
                                cacheKey,
                                false);
                            result = true;
                        }

                        final CacheState state =
                            cacheItem.getState();
                        // A QUEUED item takes this branch only with auto-cache on. Otherwise it
                        // reaches the else-if, which does not match QUEUED, so it is left as is.
                        if (autoCacheEnabled
                            && state == CacheState.QUEUED)
                        {
                            // Only cacheable items that are not local are handed to download;
                            // local or non-cacheable QUEUED items are left as they are.
                            if (item.isCacheable())
                            {
                                if (!item.getSource().isLocal())
                                {
                                    activity.audioCacheService.download(
                                        item.getKey(),
                                        false,
                                        false);
                                }                   
                            }
                        }
                        else if (
                            state == CacheState.PLAYING
                            || state == CacheState.STREAMING)
                        {
                            // Only the current item of the playing
                            // playlist keeps its playing state.
                            if (!isPlayList
                                || !isCurrentItem)
                            {
                                activity.audioCacheService.setStatus(
                                    cacheKey,
                                    CacheState.STOPPED);
                                result = true;
                            }
                        }
                    }
                    
                    // Runs whether or not the key is in the cache and writes on every run while
                    // the item plays or is paused, so result is true each time; e.g. a streaming
                    // current item is set to STREAMING and the list is redrawn again.
                    if (isPlayList
                        && isCurrentItem)
                    {
                        if (activity.audioService.isPlaying())
                        {
                            if (activity.audioService.isStreaming())
                            {
                                activity.audioCacheService.setStatus(
                                    cacheKey,
                                    CacheState.STREAMING);
                                result = true;
                            }
                            else
                            {
                                activity.audioCacheService.setStatus(
                                    cacheKey,
                                    CacheState.PLAYING);
                                result = true;
                            }
                        }
                        else if (activity.audioService.isPaused())
                        {
                            activity.audioCacheService.setStatus(
                                cacheKey,
                                CacheState.PAUSED);
                            result = true;
                        }
                    }
                }
            }
            else
            {
                // Without a player service no item is current, so only the availability pass runs.
                final int sz = activity.playlist.size();
                for (int i = 0;
                     i < sz && !isCancelled();
                     ++i)
                {
                    final AudioItem item = activity.playlist.getItem(i);
                    if (item == null)
                    {
                        continue;
                    }
                    final String cacheKey = item.getKey();
                    if (activity.audioCacheService.contains(
                            cacheKey))
                    {
                        final CacheItem cacheItem =
                            activity.audioCacheService.getItem(
                                cacheKey);
                        if (cacheItem.isAvailable()
                            && !(cacheEnabled
                                && activity.isCached(
                                    cacheKey)))
                        {
                            activity.audioCacheService.setAvailable(
                                cacheKey,
                                false);
                            result = true;
                        }
                    }
                }
            }
        }
        
        // Boxed so the untyped AsyncTask can carry it; onPostExecute unboxes it.
        return new Boolean(result);
    }

    @Override
    protected final void onCancelled()
    {
        // Cancellation is not an error.
    }

    /**
     * Runs on the UI thread after doInBackground; AsyncTask calls onCancelled instead when the
     * task was cancelled, so the isCancelled check here is a second guard.
     */
    @Override
    protected final void onPostExecute(
            final Object result)
    {
        // Refresh the list adapter only if some cache status changed.
        if (!isCancelled() && (Boolean) result)
        {
            // The cast assumes the activity's list adapter is a BaseAdapter; a null adapter is
            // skipped.
            final BaseAdapter listAdapter =
                (BaseAdapter) activity.getListAdapter();
            if (listAdapter != null)
            {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
