/*
 * A background pass matches each playlist track's cache entry against the preferences and the live
 * playback state, and reports whether anything changed. With a service it also re-sends downloads
 * stuck as queued, stops playing or streaming entries that are not the current track, and marks
 * the current track as streaming, playing or paused. Without a service it only clears
 * availability. The list is redrawn after the pass only if the task was not cancelled and
 * something changed.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CancellableTask extends AsyncTask
{
    /**
     * Must be assigned before execute, because doInBackground dereferences it without a null
     * check.
     */
    Audio71429 activity;

    @Override
    protected final Object doInBackground(Object... params)
    {
        // Set by every cache write in the pass; the list is redrawn only when it is true.
        boolean cacheChanged = false;

        if (this.activity.playlist != null && this.activity.audioCacheService != null)
        {
            // Both settings are read once, so every track in the pass is judged by the same
            // values.
            boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
            boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();

            if (this.activity.audioService != null)
            {
                boolean samePlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());

                // Outside the service's playlist, AudioItem.empty() is used as the current item,
                // and the later status updates also require samePlaylist.
                AudioItem currentTrack = (samePlaylist) ? this.activity.audioService.getCurrentItem() : AudioItem.empty();

                int queueSize = this.activity.playlist.size();

                for (int i = 0; i < queueSize; ++i)
                {
                    // Cancellation is checked once per track, so a cancelled task finishes the
                    // track in progress and then stops.
                    if (this.isCancelled())
                    {
                        break;
                    }
                    else
                    {
                        AudioItem track = this.activity.playlist.getItem(i);

                        if (track != null)
                        {
                            String trackUrl = track.getKey();
                            boolean isTrackCurrent = track.isSameAs(currentTrack);

                            if (this.activity.audioCacheService.contains(trackUrl))
                            {
                                // Cache state to test.
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(trackUrl);

                                // Clears the cached flag on every cached track. A protected track
                                // keeps its flag only when caching is on.
                                if (cacheItem.isAvailable() &&
                                    !(cacheEnabled && this.activity.isCached(trackUrl)))
                                {
                                    this.activity.audioCacheService.setAvailable(trackUrl, false);
                                    cacheChanged = true;
                                }

                                // Example: with auto-cache on, a queued, cacheable, non-local
                                // track is sent to download again; a PLAYING entry that is not the
                                // current track becomes STOPPED.
                                CacheState state = cacheItem.getState();

                                // Look for tracks stuck as queued.
                                if (autoCacheEnabled && state == CacheState.QUEUED)
                                {
                                    // Only cacheable tracks that are not local are
                                    // downloaded. Other queued entries are left as they are.
                                    if (track.isCacheable() && !track.getSource().isLocal())
                                    {
                                        // A download does not set cacheChanged, so by itself it
                                        // does not redraw the list.
                                        this.activity.audioCacheService.download(track.getKey(), false, false);
                                    }
                                }
                                // Check for orphaned active tracks.
                                else if (
                                    (state == CacheState.PLAYING ||
                                    state == CacheState.STREAMING) &&
                                    (!samePlaylist || !isTrackCurrent))
                                {
                                    this.activity.audioCacheService.setStatus(trackUrl, CacheState.STOPPED);
                                    cacheChanged = true;
                                }
                            }

                            // setStatus is reached even when contains() was false above.
                            if (samePlaylist && isTrackCurrent)
                            {
                                // A service that is neither playing nor paused leaves the current
                                // track's status unchanged.
                                if (this.activity.audioService.isPlaying())
                                {
                                    if (this.activity.audioService.isStreaming())
                                    {
                                        this.activity.audioCacheService.setStatus(
                                            trackUrl, CacheState.STREAMING);
                                        cacheChanged = true;
                                    }
                                    else
                                    {
                                        this.activity.audioCacheService.setStatus(
                                            trackUrl, CacheState.PLAYING);
                                        cacheChanged = true;
                                    }
                                }
                                else if (this.activity.audioService.isPaused())
                                {
                                    this.activity.audioCacheService.setStatus(trackUrl, CacheState.PAUSED);
                                    cacheChanged = true;
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // With no service there is no playback state to check, so only the availability
                // rule runs.
                int queueSize = this.activity.playlist.size();

                for (int i = 0; i < queueSize; ++i)
                {
                    if (this.isCancelled())
                    {
                        break;
                    }
                    else
                    {
                        AudioItem track = this.activity.playlist.getItem(i);

                        if (track != null)
                        {
                            String trackUrl = track.getKey();

                            if (this.activity.audioCacheService.contains(trackUrl) &&
                                this.activity.audioCacheService.getItem(trackUrl).isAvailable() &&
                                !(cacheEnabled && this.activity.isCached(trackUrl)))
                            {
                                this.activity.audioCacheService.setAvailable(trackUrl, false);
                                cacheChanged = true;
                            }
                        }
                    }
                }
            }
        }

        // The result is boxed because the raw AsyncTask passes results as Object.
        return new Boolean(cacheChanged);
    }

    /**
     * Nothing is undone on cancel: writes already made to the cache stay, and the list is not
     * redrawn.
     */
    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean cacheChanged = (Boolean) result;

        // A cancelled task skips the redraw even if it changed entries before it stopped.
        if (!this.isCancelled())
        {
            if (cacheChanged)
            {
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
