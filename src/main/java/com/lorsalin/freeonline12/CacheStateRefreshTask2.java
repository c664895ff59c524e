/*
 * Reconciles cache entries for each item in the activity's playlist on a background thread, then
 * refreshes the list if anything changed. doInBackground reads the cache and auto-cache
 * preferences. When the audio service is bound, it clears stale availability flags and starts
 * queued downloads. It stops items marked playing or streaming that are not the service's current
 * track, and sets the current track to streaming, playing or paused. Without the audio service,
 * only the availability flags are cleared. onPostExecute notifies the list adapter only if the
 * task was not cancelled and returned true.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask2 extends AsyncTask {
	/**
	 * Must be assigned before execute, because doInBackground uses it without a null check.
	 */
	Audio71427 activity;

	@Override
	protected final Object doInBackground(final Object[] params) {
		boolean langCheck = Boolean.FALSE;
		if (activity.playlist != null && activity.audioCacheService != null) {
			boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
			boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
			if (activity.audioService != null) {
				boolean matchesAudioListing = activity.playlist.matches(activity.audioService.getPlaylist());
				AudioItem emptyListItem;
				// The service's current item counts only when the two playlists match. Otherwise
				// an empty item is used, so no entry counts as current and any playing or
				// streaming entry is stopped.
				if (matchesAudioListing) {
					emptyListItem = activity.audioService.getCurrentItem();
				} else {
					emptyListItem = AudioItem.empty();
				}

				int listItemSize = activity.playlist.size();
				// isCancelled is checked on every step, so a cancelled task stops part way. Null
				// items are skipped.
				for (int j = 0; j < listItemSize && !isCancelled(); ++j) {
					AudioItem listItem = activity.playlist.getItem(j);
					if (listItem != null) {
						String trackName = listItem.getKey();
						boolean trackListingMatch = listItem.isSameAs(emptyListItem);
						if (activity.audioCacheService.contains(trackName)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(trackName);
							// Drop the availability flag unless caching is on and the item is pinned
							if (cacheItem.isAvailable() && !(cacheEnabled && activity.isCached(trackName))) {
								activity.audioCacheService.setAvailable(trackName, false);
								langCheck = true;
							}

							CacheState status = cacheItem.getState();
							// A queued entry is downloaded only with auto-cache on, and only if
							// the item is cacheable and not from a local source. This step does
							// not set the change flag.
							if (autoCacheEnabled && status == CacheState.QUEUED) {
								if (listItem.isCacheable() && !listItem.getSource().isLocal()) {
									activity.audioCacheService.download(listItem.getKey(), false, false);
								}
							} else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!matchesAudioListing || !trackListingMatch)) {
								activity.audioCacheService.setStatus(trackName, CacheState.STOPPED);
								langCheck = true;
							}
						}

						if (matchesAudioListing && trackListingMatch) {
							boolean audio3 = activity.audioService.isPlaying();
							if (audio3) {
								boolean streaming = activity.audioService.isStreaming();
								if (streaming) {
									activity.audioCacheService.setStatus(trackName, CacheState.STREAMING);
									langCheck = true;
								} else {
									activity.audioCacheService.setStatus(trackName, CacheState.PLAYING);
									langCheck = true;
								}
							} else {
								boolean paused = activity.audioService.isPaused();
								if (paused) {
									activity.audioCacheService.setStatus(trackName, CacheState.PAUSED);
									langCheck = true;
								}
							}
						}
					}
				}
			} else {
				int index = 0;

				for (int size = activity.playlist.size(); index < size && !this.isCancelled(); ++index) {
					AudioItem item = activity.playlist.getItem(index);
					if (item != null) {
						String key = item.getKey();
						if (activity.audioCacheService.contains(key)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(key);
							if (cacheItem.isAvailable() && !(cacheEnabled && activity.isCached(key))) {
								activity.audioCacheService.setAvailable(key, false);
								langCheck = true;
							}
						}
					}
				}
			}
		} else {
			if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
		}

		return new Boolean(langCheck);

	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(final Object o) {
		boolean result = (Boolean) o;

		// A cancelled task or a false result leaves the list as it is.
		if (!this.isCancelled() && result) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	}
}
