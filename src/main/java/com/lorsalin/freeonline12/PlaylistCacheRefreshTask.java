package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Task for checking cache status for a playlist and refreshing the currently visible items. */
final class PlaylistCacheRefreshTask extends AsyncTask
{
    /** Activity that created this task. */
    Audio71443 activity;
    
    /** Method that is called back on background thread to do work. */
    protected final Object doInBackground(Object[] unused)
    {
        // Stays false unless a cache entry is changed below, and the list is redrawn only when it
        // is true. If the playlist or the cache service is null, nothing is checked.
        boolean playStateChanged = false;
        // Need playlist and audio cache service
        if ((activity.playlist != null) && (activity.audioCacheService != null))
        {
            // Check cache keep preference setting and queued download setting
            boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
            // Both preferences are read once per run, so a change during the loop applies on the
            // next run.
            boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
            // Get current track if audio service is active
            if (activity.audioService != null)
            {
                // See if this is the audio service's playlist, in which case get current track
                boolean playlistChanged =
                    activity.playlist.matches(activity.audioService.getPlaylist());
                // playlistChanged is true only when this playlist is the one the audio service
                // holds. Otherwise currentAudio is AudioItem.empty() and no play state is written.
                AudioItem currentAudio = playlistChanged ?
                    activity.audioService.getCurrentItem() : AudioItem.empty();
                // Go through all items in playlist. Set status to stopped for items not playing,
                // and to playing, paused or streaming for the current item if it is this playlist.
                // If download queue is enabled, set queued file download requests.
                int count = activity.playlist.size();
                // Cancellation is checked before each item, so a cancelled run keeps the changes
                // already made.
                for (int index = 0; (index < count) && !isCancelled(); ++index)
                {
                    AudioItem item = activity.playlist.getItem(index);
                    if (item != null)
                    {
                        String name = item.getKey();
                        boolean isCurrentAudio = item.isSameAs(currentAudio) ? true : false;
                        // Check state against audio cache service state
                        if (activity.audioCacheService.contains(name))
                        {
                            // See if the played flag should be cleared
                            CacheItem audioCacheItem = activity.audioCacheService.getItem(name);
                            if (audioCacheItem.isAvailable())
                            {
                                // A played flag survives only when cacheEnabled is on and
                                // isCachedLocally returns true for the name.
                                if (!cacheEnabled ||
                                    !activity.isCachedLocally(name))
                                {
                                    activity.audioCacheService.setAvailable(name, false);
                                    playStateChanged = true;
                                }
                            }
                            CacheState cacheState = audioCacheItem.getState();
                            // Only downloadable, non-local items are queued, and only when
                            // queueing is enabled. When queueing is off, queued entries stay as
                            // they are.
                            if (autoCacheEnabled && (cacheState == CacheState.QUEUED))
                            {
                                // Queue download of the item
                                if (item.isCacheable() && !item.getSource().isLocal())
                                    activity.audioCacheService.download(item.getKey(), false,
                                                                       false);
                            }
                            else
                            {
                                // Playing or streaming marks on anything other than the service's
                                // current item in this playlist are reset to stopped.
                                if ((cacheState == CacheState.PLAYING) ||
                                    (cacheState == CacheState.STREAMING))
                                {
                                    // See if this is not current audio or not current playlist
                                    if (!playlistChanged || !isCurrentAudio)
                                    {
                                        activity.audioCacheService.setStatus(name, CacheState.STOPPED);
                                        playStateChanged = true;
                                    }
                                }
                            }
                        }
                        // If current audio, record its current play state in the cache
                        if (playlistChanged && isCurrentAudio)
                        {
                            // This runs even without a cache entry for the name. Writing the state
                            // on every run makes the result true whenever the service plays or
                            // pauses this playlist. Streaming takes precedence over playing, and
                            // stopped writes nothing.
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                {
                                    activity.audioCacheService.setStatus(name,
                                                                       CacheState.STREAMING);
                                    playStateChanged = true;
                                }
                                else
                                {
                                    activity.audioCacheService.setStatus(name, CacheState.PLAYING);
                                    playStateChanged = true;
                                }
                            }
                            else if (activity.audioService.isPaused())
                            {
                                activity.audioCacheService.setStatus(name, CacheState.PAUSED);
                                playStateChanged = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Check against audio cache service state to see if the played flag should be
                // cleared
                int count = activity.playlist.size();
                // Without an audio service, only played flags are reconciled and play states are
                // left alone.
                for (int ndx = 0; (ndx < count) && !isCancelled(); ++ndx)
                {
                    AudioItem item = activity.playlist.getItem(ndx);
                    if (item != null)
                    {
                        String name = item.getKey();
                        if (activity.audioCacheService.contains(name))
                        {
                            CacheItem audioCacheItem = activity.audioCacheService.getItem(name);
                            if (audioCacheItem.isAvailable())
                            {
                                if (!cacheEnabled ||
                                    !activity.isCachedLocally(name))
                                {
                                    activity.audioCacheService.setAvailable(name, false);
                                    playStateChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            if (activity.playlist != null)
            {
                AudioCacheService cacheService = activity.audioCacheService;
            }
        }
        // The result is boxed for the Object-typed onPostExecute and is never null.
        return new Boolean(playStateChanged);
    }

    /** Method that is called back on UI thread if cancelled. */
    protected final void onCancelled()
    {
    }

    /** Method that is called back on UI thread with background result. */
    protected final void onPostExecute(Object result)
    {
        // The cast and unboxing cannot fail because doInBackground always returns a Boolean.
        Boolean playStateChanged = (Boolean)result;
        // Check if task was cancelled and update if play state changed
        if (!isCancelled())
        {
            if (playStateChanged)
            {
                // Force playlist redraw
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
