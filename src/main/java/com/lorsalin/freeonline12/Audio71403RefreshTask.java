package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Asynchronous task that updates the cache and play states of the playlist
 * items.
 */
final class Audio71403RefreshTask extends AsyncTask {
	/**
	 * Reference to parent activity.
	 */
	Audio71403 audio;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Object doInBackground(Object[] params) {
		// First, check that the cache service and playlist is available.
		boolean changed = false;
		// If either is missing nothing can be checked. The result is false, so onPostExecute
		// leaves the list alone.
		if (null == audio.playlist || null == audio.cacheService) {
			// Done
			return new Boolean(changed);
		}
		// Read caching preferences
		final boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
		final boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
		// Without a bound audio service only the availability check in the else branch runs, and
		// play states are left unchanged.
		if (null != audio.audioService) {
			// Check if the audio service plays the current playlist. If it
			// does, get its current item
			final boolean audioServiceInCurrentPlaylist = audio.playlist
					.matches(audio.audioService.getPlaylist());
			// When the service plays a different playlist, comparing against AudioItem.empty()
			// makes itemIsPlaying false for every item here.
			AudioItem playingItem = audioServiceInCurrentPlaylist ? audio.audioService
					.getCurrentItem() : AudioItem.empty();
			final int messageCount = audio.playlist.size();
			// Cancellation is checked before each item, so a cancelled refresh stops early.
			// Changes already made to the cache service are kept.
			for (int ix = 0; ix < messageCount && !isCancelled(); ix++) {
				AudioItem item = audio.playlist.getItem(ix);
				// Null entries are skipped without stopping the loop.
				if (null != item) {
					final String fileName = item.getKey();
					boolean itemIsPlaying = item.isSameAs(playingItem);
					if (audio.cacheService.contains(fileName)) {
						final CacheItem cacheItem = audio.cacheService
								.getItem(fileName);
						if (cacheItem.isAvailable()) {
							// Mark item unavailable unless caching is enabled
							// and it is cached for streaming
							if (!cacheEnabled
									|| !Audio71403.isCached(audio, fileName)) {
								audio.cacheService.setAvailable(fileName, false);
								changed = true;
							}
						}
						final CacheState cacheState = cacheItem.getState();
						if (autoCacheEnabled && cacheState == CacheState.QUEUED) {
							// Download queued items that aren't local
							if (item.isCacheable() && !item.getSource().isLocal()) {
								audio.cacheService.download(item.getKey(), false,
										false);
							} // if
						} else if (cacheState == CacheState.PLAYING
								|| cacheState == CacheState.STREAMING) {
							// Only the service's current item may stay
							// STREAMING or PLAYING
							if (!audioServiceInCurrentPlaylist
									|| !itemIsPlaying) {
								// Items that are current in this playlist keep PLAYING or
								// STREAMING here. The block below rewrites their state from the
								// service.
								audio.cacheService.setStatus(fileName,
										CacheState.STOPPED);
								changed = true;
							}
						}
					}
					// This runs whether or not the cache holds fileName, because it sits outside
					// the contains check.
					if (audioServiceInCurrentPlaylist && itemIsPlaying) {
						// A current item that is neither playing nor paused keeps its cache state.
						if (audio.audioService.isPlaying()) {
							// changed is set even when the state was already the same, so the list
							// is refreshed on every run while the current item plays or is paused.
							if (audio.audioService.isStreaming()) {
								// Update play status for streaming item
								audio.cacheService.setStatus(fileName,
										CacheState.STREAMING);
								changed = true;
							} else {
								// Update play status for regular item
								audio.cacheService.setStatus(fileName,
										CacheState.PLAYING);
								changed = true;
							}
						} else if (audio.audioService.isPaused()) {
							// Update play status for paused item
							audio.cacheService.setStatus(fileName,
									CacheState.PAUSED);
							changed = true;
						}
					}
				} // if
			}
		} else {
			final int messageCount = audio.playlist.size();
			for (int ix = 0; ix < messageCount && !isCancelled(); ix++) {
				AudioItem item = audio.playlist.getItem(ix);
				if (null != item) {
					final String fileName = item.getKey();
					if (audio.cacheService.contains(fileName)) {
						final CacheItem cacheItem = audio.cacheService
								.getItem(fileName);
						if (cacheItem.isAvailable()) {
							// Mark item unavailable unless caching is enabled
							// and it is cached for streaming
							if (!cacheEnabled
									|| !Audio71403.isCached(audio, fileName)) {
								audio.cacheService.setAvailable(fileName, false);
								changed = true;
							}
						}
					}
				} // if
			}
		}

		// Done
		return new Boolean(changed);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected final void onCancelled() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(Result)
	 */
	@Override
	protected final void onPostExecute(Object result) {
		// Refresh the list only if something changed and the task wasn't
		// cancelled
		final Boolean changedResult = (Boolean) result;
		// doInBackground always returns a non-null Boolean, so the unboxing here cannot meet null.
		if (!isCancelled() && changedResult) {
			final BaseAdapter listAdapter = (BaseAdapter) audio
					.getListAdapter();
			// No refresh happens if the activity has no adapter set yet.
			if (null != listAdapter) {
				listAdapter.notifyDataSetChanged();
			} // if
		}
	}

}
