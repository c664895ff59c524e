/*
 * Walks the activity's playlist on a background thread and brings each track's cache entry in line
 * with the cache preferences and with what the playback service is doing. doInBackground reads the
 * shared audio fields directly and returns a Boolean saying whether any entry changed.
 * onPostExecute then runs on the UI thread and redraws the list only for a true result. Cancelling
 * stops the walk between items.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * This task is used to verify the cache status.
 * 
 * <p>
 * Checks all tracks in the playlist in the background.
 * </p>
 */
final class Audio71419CacheRefreshTask extends AsyncTask<Void, Object, Object>
{
    /**
     * Must be set before execute is called, since doInBackground dereferences it without a check.
     */
    Audio71419 audio;

    @Override
    protected Object doInBackground(Void... params)
    {
	int n;
	AudioItem item;
	boolean cacheEnabled;
	boolean autoCacheEnabled;
	boolean changed = false;
	// With no playlist or no cache service, nothing is checked and the result is false.
	if (audio.playlist == null || audio.audioCacheService == null)
	{
	    if (audio.playlist == null || audio.audioCacheService == null)
	    {
	    }
	}
	else
	{
	    cacheEnabled = PlaybackPrefs.isCacheEnabled();
	    autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
	    // Without a playback service only availability is corrected, and the return below skips
	    // the playback-state pass that needs audioService.
	    if (audio.audioService == null)
	    {
		n = audio.playlist.size();
		for (int i = 0; i < n; i++)
		{
		    // Checking once per item lets a cancel stop a long playlist promptly; the partial
		    // result is not shown.
		    if (isCancelled())
		    {
			break;
		    }

		    item = audio.playlist.getItem(i);
		    if (item != null)
		    {
			String key = item.getKey();

			if (audio.audioCacheService.contains(key))
			{
			    CacheItem cacheItem = audio.audioCacheService
				    .getItem(key);
			    if (cacheItem.isAvailable())
			    {
				// An available entry stays available only when caching is on and its key is
				// pinned.
				if (!cacheEnabled
					|| !audio.isCached(key))
				{
				    audio.audioCacheService.setAvailable(key,
					    false);
				    changed = true;
				}
			    }
			}
		    }
		}
		return new Boolean(changed);
	    }

	    boolean isPlayServicePlaylist = audio.playlist
		    .matches(audio.audioService.getPlaylist());
	    // serviceItem is the service's current track only when both show the same playlist,
	    // otherwise it is AudioItem.empty().
	    AudioItem serviceItem = (isPlayServicePlaylist) ? audio.audioService
		    .getCurrentItem() : AudioItem.empty();

	    n = audio.playlist.size();
	    for (int i = 0; i < n; i++)
	    {
		if (isCancelled())
		{
		    break;
		}

		item = audio.playlist.getItem(i);
		if (item != null)
		{
		    String key = item.getKey();
		    boolean isSameCached = item.isSameAs(serviceItem);

		    if (audio.audioCacheService.contains(key))
		    {
			CacheItem cacheItem = audio.audioCacheService
				.getItem(key);

			if (cacheItem.isAvailable())
			{
			    if (!cacheEnabled
				    || !audio.isCached(key))
			    {
				audio.audioCacheService.setAvailable(key, false);
				changed = true;
			    }
			}

			CacheState state = cacheItem.getState();
			// Queued, non-local items that need a download are started only when auto-cache is
			// on.
			if (autoCacheEnabled && state == CacheState.QUEUED)
			{
			    if (item.isCacheable()
				    && !item.getSource().isLocal())
			    {
				audio.audioCacheService.download(key, false,
					false);
			    }
			}
			else if (state == CacheState.PLAYING
				|| state == CacheState.STREAMING)
			{
			    // An entry still marked playing or streaming that is not the service's current
			    // track is set to STOPPED; for example, after the service moves to another track,
			    // the old row is stopped and changed becomes true.
			    if (!isPlayServicePlaylist || !isSameCached)
			    {
				audio.audioCacheService.setStatus(key,
					CacheState.STOPPED);
				changed = true;
			    }
			}
		    }

		    // The current track then takes STREAMING, PLAYING or PAUSED from the service; if the
		    // service is neither playing nor paused, its status is not touched here.
		    if (isPlayServicePlaylist && isSameCached)
		    {
			if (audio.audioService.isPlaying())
			{
			    if (audio.audioService.isStreaming())
			    {
				audio.audioCacheService.setStatus(key,
					CacheState.STREAMING);

				changed = true;
			    }
			    else
			    {
				audio.audioCacheService.setStatus(key,
					CacheState.PLAYING);

				changed = true;
			    }
			}
			else if (audio.audioService.isPaused())
			{
			    audio.audioCacheService.setStatus(key,
				    CacheState.PAUSED);
			    changed = true;
			}
		    }
		}
	    }

	}
	return new Boolean(changed);
    }

    /**
     * An empty body means a cancelled run has no UI follow-up, since AsyncTask calls this instead
     * of onPostExecute.
     */
    protected void onCancelled()
    {
    }

    @Override
    protected void onPostExecute(Object result)
    {
	Boolean changed = (Boolean) result;
	// A true result calls notifyDataSetChanged so the rows re-read their cache states.
	if (!isCancelled())
	{
	    if (changed)
	    {
		BaseAdapter baseAdapter = (BaseAdapter) audio.getListAdapter();
		if (baseAdapter != null)
		{
		    baseAdapter.notifyDataSetChanged();
		}
	    }
	}
    }
}
