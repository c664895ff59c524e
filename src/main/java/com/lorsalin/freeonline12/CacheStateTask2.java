/*
 * Does the same cache reconciliation as the Audio71427 refresh task, here for Audio71426. On a
 * background thread it clears availability flags for items that are not pinned. With the audio
 * service bound, it also downloads queued entries, stops stale playing or streaming entries, and
 * marks the current track as streaming, playing or paused. Each step that changes state sets
 * changed, and onPostExecute then calls notifyDataSetChanged unless the task was cancelled.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask2 extends AsyncTask {
	/**
	 * Must be set before execute. It is dereferenced directly in doInBackground and onPostExecute.
	 */
	Audio71426 activity;

	@Override
	protected final Object doInBackground(final Object[] params) {
		boolean changed = false;
		if (activity.playlist != null && activity.audioCacheService != null) {
			boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
			boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
			if (activity.audioService != null) {
				AudioItem currentItem;
				boolean matches = activity.playlist.matches(this.activity.audioService.getPlaylist());
				// If the playlists differ, an empty item stands in for the current one, so no item
				// matches.
				if (matches) {
					currentItem = activity.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}
				int size = activity.playlist.size();

				for (int position = 0; position < size && !this.isCancelled(); ++position) {
					AudioItem item = activity.playlist.getItem(position);
					if (item != null) {
						String key = item.getKey();
						boolean sameAsPlaylist = item.isSameAs(currentItem);

						if (activity.audioCacheService.contains(key)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(key);
							// Drop the availability flag unless caching is on and the item is pinned
							if (cacheItem.isAvailable() && !(cacheEnabled && activity.isCached(key))) {
								activity.audioCacheService.setAvailable(key, false);
								changed = true;
							}

							CacheState cacheItemStatus = cacheItem.getState();
							// Auto-cache only affects QUEUED entries, and local or non-cacheable
							// items are never downloaded.
							if (autoCacheEnabled && cacheItemStatus == CacheState.QUEUED) {
								if (item.isCacheable() && !item.getSource().isLocal()) {
									activity.audioCacheService.download(item.getKey(), false, false);
								}
							} else if ((cacheItemStatus == CacheState.PLAYING || cacheItemStatus == CacheState.STREAMING) && (!matches || !sameAsPlaylist)) {
								activity.audioCacheService.setStatus(key, CacheState.STOPPED);
								changed = true;
							}
						}

						// Only the service's current track is updated. Setting a status while
						// neither playing nor paused is skipped.
						if (matches && sameAsPlaylist) {
							boolean audioServicePlaying = activity.audioService.isPlaying();
							if (audioServicePlaying) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setStatus(key, CacheState.STREAMING);
									changed = true;
								} else {
									activity.audioCacheService.setStatus(key, CacheState.PLAYING);
									changed = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setStatus(key, CacheState.PAUSED);
								changed = true;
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
								changed = true;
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

		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(final Object o) {
		Boolean result = (Boolean) o;
		// The adapter is notified only for a true result from a task that was not cancelled.
		if (!this.isCancelled() && result) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
