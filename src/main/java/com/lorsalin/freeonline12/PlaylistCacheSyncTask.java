package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Task for checking cache status for playlist items against cache status values in the audio
 * service. */
final class PlaylistCacheSyncTask extends AsyncTask
{
    /** Activity that created this task. */
    Audio71442 activity;
    
    /** Method that is called back on background thread to do work. */
    protected final Object doInBackground(Object[] unused)
    {
        // Stays false unless a cache entry is changed below, and the UI thread redraws the list
        // only when it is true. If either the playlist or the audio cache service is null, nothing
        // is checked and false is returned.
        boolean playStateChanged = false;
        // Need playlist and audio cache service
        if ((activity.playlist != null) && (activity.audioCacheService != null))
        {
            // Check cache keep preference setting and queued download setting
            boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
            // Both preferences are read once per run, so a change made while the loop runs takes
            // effect on the next run.
            boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
            // Get current track if audio service is active
            if (activity.audioService != null)
            {
                // See if this is the audio service's playlist, in which case get current track
                boolean playlistChanged =
                    activity.playlist.matches(activity.audioService.getPlaylist());
                // playlistChanged is true only when this activity's playlist is the one the audio
                // service holds. Otherwise currentAudio is AudioItem.empty(), and the play state
                // below is never written.
                AudioItem currentAudio = playlistChanged ?
                    activity.audioService.getCurrentItem() : AudioItem.empty();
                // Go through all items in playlist. Set status to stopped for items not playing,
                // and to playing, paused or streaming for the current item if it is this playlist.
                // If download queue is enabled, set queued file download requests.
                int count = activity.playlist.size();
                // isCancelled is checked before each item, so a cancelled run stops early and
                // keeps the changes it already made.
                for (int index = 0; (index < count) && !isCancelled(); ++index)
                {
                    AudioItem item = activity.playlist.getItem(index);
                    // Null entries are skipped.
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
                                // A played flag is kept only when cacheEnabled is on and isCachedFileAvailable
                                // returns true for the name. In every other case it is cleared.
                                if (!cacheEnabled ||
                                    !activity.isCachedFileAvailable(name))
                                {
                                    activity.audioCacheService.setAvailable(name, false);
                                    playStateChanged = true;
                                }
                            }
                            CacheState cacheState = audioCacheItem.getState();
                            // When queueing is on, queued entries are passed to the download
                            // queue, but only downloadable items whose source is not local. When
                            // queueing is off, queued entries are left as they are.
                            if (autoCacheEnabled && (cacheState == CacheState.QUEUED))
                            {
                                // Queue download of the item
                                if (item.isCacheable() && !item.getSource().isLocal())
                                    activity.audioCacheService.download(item.getKey(), false,
                                                                       false);
                            }
                            else
                            {
                                // An entry still marked playing or streaming is reset to stopped
                                // unless it is the service's current item in this playlist. This
                                // clears marks left by earlier tracks.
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
                            // This runs even when the cache has no entry for the name. Because the
                            // state is written on every run, a service that is playing or paused
                            // on this playlist always makes the result true. Streaming takes
                            // precedence over playing, and a stopped service writes nothing here.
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
                // With no audio service bound, only played flags are reconciled. Playing and
                // streaming states are left untouched.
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
                                    !activity.isCachedFileAvailable(name))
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
        // The result is boxed so onPostExecute can cast the Object result back. It is never null.
        return new Boolean(playStateChanged);
    }

    /** Method that is called back on UI thread if cancelled. */
    protected final void onCancelled()
    {
    }

    /** Method that is called back on UI thread with background result. */
    protected final void onPostExecute(Object result)
    {
        // Unboxing cannot fail because doInBackground always returns a Boolean.
        Boolean playStateChanged = (Boolean)result;
        // Check if task was cancelled and update if play state changed
        if (!isCancelled())
        {
            // Only a run that changed cache state triggers a redraw.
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
