package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Task used to walk the playlist and update the cache state of its items.
 * 
 * Cached items that are not in use are made unavailable, queued downloads
 * are started if the queue is enabled, and the state of the current item
 * is refreshed.
 */
final class CacheSyncTask3 extends AsyncTask<Void, Void, Boolean>
{
	/**
	 * Must be set before execute(); both doInBackground and onPostExecute use it without a null
	 * check.
	 */
	Audio71380 activity;
	
	@Override
	protected final Boolean doInBackground(Void... params)
	{
		// Set whenever a cache entry's availability or status is written; onPostExecute refreshes
		// the list only when this is true.
		boolean modified = false;

		// Without a playlist or cache service nothing is walked and false is returned, so the
		// views are not refreshed.
		if (activity.playlist != null && activity.audioCacheService != null)
		{
			boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
			boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
			boolean playlistIsCurrent = false;

			// Walk the playlist
			if (activity.audioService != null)
			{
				// Determine if this playlist is being played
				playlistIsCurrent = activity.playlist.matches(activity.audioService
						.getPlaylist());

				// If necessary, get the current audio item
				AudioItem compareItem = playlistIsCurrent ? activity.audioService.getCurrentItem() : AudioItem.empty();

				int size = activity.playlist.size();

				// Cancellation is checked between items; changes already written to the cache
				// service stay.
				for (int i = 0; i < size && !isCancelled(); i++)
				{
					// When this playlist is not the one being played, compareItem is the empty
					// item.
					boolean isCurrentItem = false;

					AudioItem item = activity.playlist.getItem(i);
					if (item != null)
					{
						String filename = item.getKey();

						isCurrentItem = item.isSameAs(compareItem);

						if (activity.audioCacheService.contains(filename))
						{
							CacheItem cacheItem = activity.audioCacheService.getItem(filename);
							if (cacheItem.isAvailable())
							{
								// Check if cached item can be released
								boolean itemInUse = cacheEnabled && activity.isCached(filename);

								// With caching disabled, itemInUse is always false, so every
								// cached entry is made unavailable.
								if (!itemInUse)
								{
									activity.audioCacheService.setAvailable(filename, false);
									modified = true;
								}
							}

							// Check if queued download can be started
							CacheState state = cacheItem.getState();
							// A queued entry starts downloading only if the queue preference is
							// on, the item is streamable and it is not local.
							if (autoCacheEnabled && state == CacheState.QUEUED)
							{
								if (item.isCacheable() && !item.getSource().isLocal())
								{
									// Start download
									activity.audioCacheService.download(item.getKey(), false, false);
								}
							}
							else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
							{
								// A PLAYING or STREAMING mark left on any item other than the
								// current item of the playing playlist is reset to STOPPED.
								if (!playlistIsCurrent || !isCurrentItem)
								{
									activity.audioCacheService.setStatus(filename, CacheState.STOPPED);
									modified = true;
								}
							}
						}
						
						// This runs whether or not the cache contains the file, and after the
						// reset above, so the current item ends with the live state.
						if (playlistIsCurrent && isCurrentItem)
						{
							if (activity.audioService.isPlaying())
							{
								boolean updated = false;
								
								if (activity.audioService.isStreaming())
								{
									activity.audioCacheService.setStatus(filename, CacheState.STREAMING);
									updated = true;
								}
								else
								{
									activity.audioCacheService.setStatus(filename, CacheState.PLAYING);
									updated = true;
								}
								
								// Both branches set updated, so a playing current item always
								// marks the result modified.
								modified = modified || updated;
							}
							else if (activity.audioService.isPaused())
							{
								activity.audioCacheService.setStatus(filename, CacheState.PAUSED);
								modified = true;
							}
						}
					}
				}
			}
			else
			{
				// Service not connected so no need to check if playing
				int size = activity.playlist.size();

				// Without the playback service only the availability pass runs; statuses and
				// queued downloads are left as they are.
				for (int i = 0; i < size && !isCancelled(); i++)
				{
					AudioItem item = activity.playlist.getItem(i);
					if (item != null)
					{
						String filename = item.getKey();

						if (activity.audioCacheService.contains(filename))
						{
							CacheItem cacheItem = activity.audioCacheService.getItem(filename);
							if (cacheItem.isAvailable())
							{
								// Check if cached item can be released
								boolean itemInUse = cacheEnabled && activity.isCached(filename);

								if (!itemInUse)
								{
									activity.audioCacheService.setAvailable(filename, false);
									modified = true;
								}
							}
						}
					}
				}
			}
		}

		return new Boolean(modified);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Boolean result)
	{
		// A cancelled task leaves the list views untouched even if entries were changed.
		if (!isCancelled())
		{
			if (result)
			{
				// Update the playlist's views
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
	}
}
