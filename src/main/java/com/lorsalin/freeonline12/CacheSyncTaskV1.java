/*
 * Runs in the background for Audio71445. It matches each playlist item's cache entry against the
 * playback service and the cache preferences, then redraws the list when something changed.
 * doInBackground uses the activity's playlist, cacheService and audioService and writes
 * availability and states into cacheService. The Boolean it returns decides, in onPostExecute on
 * the UI thread, whether the adapter is notified.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskV1 extends AsyncTask {

    /**
     * This field is not set by a constructor and must be assigned before execute, since
     * doInBackground dereferences it right away.
     */
    Audio71445 activity;

    // Brings the cached items' states in line with the playback service; the result tells whether the list needs redrawing.
    @Override
    protected final Object doInBackground(Object[] aobj)
    {
        boolean changed;
        // Without a playlist or a cache service, nothing is changed and the result is false.
        if (activity.playlist != null && activity.cacheService != null)
        {
            boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
            boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
            if (activity.audioService != null)
            {
                // Here the playlists are compared with hasSameOrder. If they differ, currentItem
                // is the empty item, the status block below is skipped and PLAYING or STREAMING
                // entries are stopped.
                boolean samePlaylist = activity.playlist.hasSameOrder(activity.audioService.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist)
                    currentItem = activity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int size = activity.playlist.size();
                changed = false;
                // The loop stops early once the task is cancelled and keeps whatever it changed
                // before that.
                for (int i = 0; i < size && !isCancelled(); i++)
                {
                    AudioItem audioitem = activity.playlist.getItem(i);
                    if (audioitem != null)
                    {
                        String s = audioitem.getKey();
                        boolean isCurrent = audioitem.isSameAs(currentItem);
                        if (activity.cacheService.contains(s))
                        {
                            CacheItem cacheitem = activity.cacheService.getItem(s);
                            // An item in use is skipped here only while cacheEnabled is on.
                            if (cacheitem.isAvailable() && !(cacheEnabled && activity.isCachedFileAvailable(s)))
                            {
                                activity.cacheService.setAvailable(s, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // With auto-cache on, a queued cacheable item that is not local starts a
                            // download. This branch never sets changed.
                            if (autoCacheEnabled && cachestate == CacheState.QUEUED)
                            {
                                if (audioitem.isCacheable() && !audioitem.getSource().isLocal())
                                    activity.cacheService.download(audioitem.getKey(), false, false);
                            } else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // A leftover PLAYING or STREAMING entry becomes STOPPED once its
                                // item is not current or the playlists differ.
                                activity.cacheService.setStatus(s, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // For the current item the cache status follows the service: STREAMING or
                        // PLAYING while playing, and PAUSED when paused. In any other state it is
                        // left unchanged. This step runs even when the cache service has no entry
                        // for the key. For example, a current PLAYING entry whose service now
                        // streams is not stopped above and becomes STREAMING here.
                        if (samePlaylist && isCurrent)
                        {
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                {
                                    activity.cacheService.setStatus(s, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    activity.cacheService.setStatus(s, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused())
                            {
                                activity.cacheService.setStatus(s, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // With no playback service, only availability is updated. Any available entry is
                // set unavailable unless cacheEnabled is on and isCachedFileAvailable confirms the
                // file.
                int size = activity.playlist.size();
                changed = false;
                for (int i = 0; i < size && !isCancelled(); i++)
                {
                    AudioItem audioitem = activity.playlist.getItem(i);
                    if (audioitem != null)
                    {
                        String s = audioitem.getKey();
                        if (activity.cacheService.contains(s) && activity.cacheService.getItem(s).isAvailable() && !(cacheEnabled && activity.isCachedFileAvailable(s)))
                        {
                            activity.cacheService.setAvailable(s, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if (activity.playlist != null)
            {
                AudioCacheService service = activity.cacheService;
            }
            changed = false;
        }
        // The result is boxed to pass through the untyped AsyncTask to onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        obj = (Boolean)obj;
        // The redraw happens only for a run that was not cancelled and found a change, and only if
        // an adapter is set.
        if (!isCancelled() && ((Boolean)obj).booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
